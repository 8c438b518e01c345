package unnamed;

/** A named unit shown on the mini map (MiniMap.markers). */
public class MapMarker {
    public int type;
    public int x;
    public int y;
    public String name;

    /**
     * x and y are world pixels; MiniMap.dot scales them down to map pixels.
     */
    public MapMarker(int type, int x, int y, String name) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.name = name;
    }
}
