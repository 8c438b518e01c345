package unnamed;

/**
 * A skill announcement over a unit (opcode 19): the skill's effect sprite plays at the unit and
 * its name rises above it. Types 3, 4 and 7 carry an extra byte, shown as a level after the name.
 */
public class SkillEffect extends Actor {
    public short spriteId;
    public String text;
    public short value;
    public byte extra;
    private Sprite image;

    public void setup(short spriteId, byte type, String text, int x, int y, short value, byte extra) {
        this.spriteId = spriteId;
        this.type = type;
        this.text = text;
        this.x = x;
        this.y = y;
        this.value = value;
        this.extra = extra;
        this.duration = 30;
        this.layer = -1;
        // The level is added only if it is above 0 and there is a name. Example: type 3 with extra
        // 2 shows "<name> 2".
        if ((type == 3 || type == 4 || type == 7) && extra > 0 && text != null) {
            this.text = text + " " + extra;
        }
    }

    public void update() {
        if (++this.tick >= this.duration) {
            this.removed = true;
        }
    }

    public void draw(Canvas g) {
        if (this.spriteId > 0) {
            if (this.image == null) {
                // The sprite is created at the first draw, not in setup.
                this.image = new Sprite(this.spriteId);
            }
            // Skipped while the sprite has no frames, so the modulo never divides by zero.
            if (this.image.frameCount > 0) {
                this.image.drawFrame(this.tick % this.image.frameCount, this.x, this.y, 0, 3, g);
            }
        }
        if (this.text != null && this.text.length() > 0 && Fonts.small != null) {
            // The name starts 50 px above the unit and rises half a pixel a frame, about 15 px
            // over the 30 frames.
            Fonts.small.drawString(g, this.text, this.x, this.y - 50 - this.tick / 2, 2);
        }
    }
}
