package unnamed;

/**
 * A homing shot: leaves the shooter in the direction it faces and turns toward its victim at a
 * fixed speed until it reaches it. On the hit it shows the damage and, when effectX is 0 or more,
 * the sprite effect of that type with shade effectY.
 */
public class Projectile {
    public Motion motion = new Motion();
    public Sprite sprite;
    public Entity target;
    public int damage;
    public boolean hit;
    public boolean finished;
    public int effectX = -1;
    public int effectY = -1;
    /** Position in 1/1024 px. */
    private int posX, posY;
    private int tick;

    public void update() {
        Motion m = this.motion;
        if (this.finished) {
            return;
        }
        // The first update places the shot at the motion's start point. Positions are kept shifted
        // left by 10 bits.
        if (this.tick++ == 0) {
            this.posX = m.startX << 10;
            this.posY = m.startY << 10;
        }
        Entity victim = m.target;
        // Ends without a hit when the victim is gone or after 60 updates.
        if (victim == null || victim.removed || this.tick > 60) {
            m.done = true;
            this.finished = true;
            return;
        }
        int tx = victim.x;
        // Aims at the victim's middle, half its height above its y.
        int ty = victim.y - victim.height / 2;
        int x = this.posX >> 10;
        int y = this.posY >> 10;
        int dist = Entity.distance(x, y, tx, ty);
        // Hits once the victim is within one step: speed is in 1/1024 px, so 4096 strikes within 4
        // px. With a speed of 0 or more this also catches dist 0 before the divisions below.
        if (dist <= m.speed >> 10) {
            this.strike(victim);
            return;
        }
        // Turn halfway from the current heading toward the victim on every step.
        int wantX = (int) ((long) m.speed * (tx - x) / dist);
        int wantY = (int) ((long) m.speed * (ty - y) / dist);
        // A heading of (4096,0) and a wanted (0,4096) average to (2048,2048), which is slower than
        // speed until the two line up.
        m.velocityX = (m.velocityX + wantX) / 2;
        m.velocityY = (m.velocityY + wantY) / 2;
        this.posX += m.velocityX;
        this.posY += m.velocityY;
        // Adds the nominal speed, not the length actually moved.
        m.distance += m.speed >> 10;
    }

    private void strike(Entity victim) {
        this.hit = true;
        this.finished = true;
        this.motion.done = true;
        this.posX = victim.x << 10;
        this.posY = victim.y - victim.height / 2 << 10;
        if (this.damage > 0) {
            GameScene.addDamageLabel("-" + this.damage, victim.x, victim.y - victim.height, 2, victim.id);
        }
        if (this.effectX >= 0) {
            GameScene.addSpriteEffect(this.effectX, victim.x, victim.y, this.effectY);
        }
    }

    public void draw(Canvas g) {
        // Nothing is drawn before the first update sets the position, or after the hit.
        if (this.finished || this.tick == 0) {
            return;
        }
        int x = this.posX >> 10;
        int y = this.posY >> 10;
        if (this.sprite != null && this.sprite.frameCount > 0) {
            // Frames cycle with tick; flag 2 is passed while the shot moves left.
            this.sprite.drawFrame(this.tick % this.sprite.frameCount, x, y, this.motion.velocityX < 0 ? 2 : 0, 3, g);
            return;
        }
        g.setColor(0xFFE060);
        g.fillRect(x - 2, y - 2, 4, 4);
    }
}
