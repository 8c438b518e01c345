package unnamed;

/**
 * A point with a free value (a counter or state). A point made by between() travels toward its
 * target point, one step per advance().
 */
public class Point {
    public int x;
    public int y;
    public int value;
    public int targetX;
    public int targetY;
    public int step = 4;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
        // The target starts at the point itself, so arrived() is true until a target is set.
        this.targetX = x;
        this.targetY = y;
    }

    public Point(int x, int y, int value) {
        this(x, y);
        this.value = value;
    }

    /** A point at from that travels toward to. */
    public static Point between(Point from, Point to) {
        Point point = new Point(from.x, from.y);
        point.targetX = to.x;
        point.targetY = to.y;
        return point;
    }

    /** Moves one step toward the target; value counts the steps taken. */
    public void advance() {
        // Each axis moves at most step px. From (0,0) toward (10,3) with step 4 the point goes to
        // (4,3), then (8,3), then (10,3).
        this.x += clamp(this.targetX - this.x);
        this.y += clamp(this.targetY - this.y);
        // value also counts calls made after arrival.
        ++this.value;
    }

    private int clamp(int d) {
        return d > this.step ? this.step : (d < -this.step ? -this.step : d);
    }

    public boolean arrived() {
        return this.x == this.targetX && this.y == this.targetY;
    }
}
