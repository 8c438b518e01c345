package unnamed;

/** One recorded pointer position of a drag (screen pixels, before scaling). */
public class TouchPoint {

    public int x;
    public int y;

    /**
     * Stores the coordinates as given, with no scaling or bounds applied.
     */
    public TouchPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
