package unnamed;

/** A waypoint of a follower's route, in pixels. */
public class Marker {
    public int markX;
    public int markY;

    /**
     * Stores the point as given; no conversion from tiles happens here.
     */
    public Marker(int markX, int markY) {
        this.markX = markX;
        this.markY = markY;
    }
}
