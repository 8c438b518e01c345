package unnamed;

/**
 * A world effect that travels in a straight line from a start point to an end point at a fixed
 * speed, after an optional delay, and then calls arrive(). Skill effects that fly from a caster to
 * a target (or back) build on it: Arc, Beam, Bolt, Curse, Drain, Leap, Spray and
 * Wave (made by SkillEffects) share it. Drawn over the units.
 */
public abstract class Missile extends Actor {
    public int startX, startY;
    public int targetX, targetY;
    /** Pixels per frame. */
    public int speed;
    /** Frames to wait before the flight starts. */
    public int delay;
    /** Fixed-point (1/1024) share of the way already travelled. */
    protected int progress;
    protected boolean arrived;

    protected Missile(int startX, int startY, int targetX, int targetY, int speed, int delay) {
        this.startX = this.x = startX;
        this.startY = this.y = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        // A non-positive speed becomes 12; otherwise progress would never grow and arrive would
        // never run.
        this.speed = speed > 0 ? speed : 12;
        this.delay = delay;
        this.layer = -1;
    }

    /** Straight-line length of the flight, at least 1. */
    protected int length() {
        int d = Entity.distance(this.startX, this.startY, this.targetX, this.targetY);
        // The minimum of 1 avoids division by zero in update and drawStreak when start equals
        // target.
        return d > 0 ? d : 1;
    }

    public void update() {
        // Delay frames do not advance tick.
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        ++this.tick;
        if (this.arrived) {
            this.afterArrival();
            return;
        }
        // Speed 12 over a length of 96 adds 128 per frame, arriving after 8 frames. The step
        // rounds down, so a flight may take an extra frame.
        this.progress += (this.speed << 10) / this.length();
        // Clamped so the last position is exactly the target.
        if (this.progress >= 1024) {
            this.progress = 1024;
        }
        this.x = this.startX + ((this.targetX - this.startX) * this.progress >> 10);
        this.y = this.startY + ((this.targetY - this.startY) * this.progress >> 10);
        // arrived is set before arrive(), so arrive runs once; later frames call afterArrival.
        if (this.progress >= 1024) {
            this.arrived = true;
            this.arrive();
        }
    }

    /** Called once on reaching the end point. By default the effect ends there. */
    protected void arrive() {
        this.removed = true;
    }

    /** Called each frame after arrival for effects that linger. */
    protected void afterArrival() {
        this.removed = true;
    }

    /** Whether the flight has started (the delay is over). */
    protected boolean started() {
        return this.delay <= 0;
    }

    /** A short streak behind the head of the flight, in the given colour. */
    protected void drawStreak(Canvas g, int color, int length) {
        int dx = this.targetX - this.startX;
        int dy = this.targetY - this.startY;
        int d = this.length();
        g.setColor(color);
        // The streak points back along the flight line, length pixels long.
        g.drawLine(this.x, this.y, this.x - dx * length / d, this.y - dy * length / d);
        g.fillRect(this.x - 1, this.y - 1, 3, 3);
    }
}
