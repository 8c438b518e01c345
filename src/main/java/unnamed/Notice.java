package unnamed;

/**
 * A server notice banner ("title : amount"), shown centred near the top of the screen: it slides
 * into its row (GameScene.addNotice), stays for its duration in seconds, then slides up out of
 * view and is done.
 */
public class Notice {
    public int x;
    public int y;
    /** Row the banner slides to. */
    public int targetY;
    public String title = "";
    public int amount;
    public byte color;
    public short entityId;
    /** Pixels per frame the banner slides. */
    public int speed = 4;
    public byte flags;
    public long endTime;
    public boolean done;

    public void init(short duration, byte color, String text, short amount, short entityId, short speed, byte flags) {
        this.color = color;
        this.title = text == null ? "" : text;
        this.amount = amount;
        this.entityId = entityId;
        // Zero or negative speed falls back to 4, so the banner always moves.
        this.speed = speed > 0 ? speed : 4;
        this.flags = flags;
        this.x = GameMain.centerX;
        // Starts one row above the top edge, so it slides in from off screen.
        this.y = -GameHud.rowHeight;
        this.targetY = GameMain.textMargin;
        // Duration is in seconds: 5 ends the banner 5000 ms after init, and the slide-in counts
        // toward that time.
        this.endTime = Clock.now() + duration * 1000L;
    }

    public void update() {
        if (Clock.now() < this.endTime) {
            this.y = Actor.approach(this.y, this.targetY, this.speed);
            return;
        }
        this.y -= this.speed;
        // Done once it is a full row plus the margin above the top.
        if (this.y < -GameHud.rowHeight - GameMain.textMargin) {
            this.done = true;
        }
    }
}
