package unnamed;

/**
 * Flight of a projectile: start point, target, heading in degrees and speed; velocityX/Y are
 * 1024-scaled pixels per tick and distance is the way flown so far.
 */
public class Motion {
    public int startX;
    public int startY;
    public Entity target;
    public int angle;
    public int speed;
    public int distance;
    /**
     * A velocity of 1024 is one pixel per tick; 512 is half a pixel.
     */
    public int velocityX;
    public int velocityY;
    public boolean done;
}
