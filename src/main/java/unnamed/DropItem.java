package unnamed;

/**
 * An item lying on the map (a kind-3 unit of the position message, op 4: its template is the
 * item id). The client picks such a target up (PlayerCharacter: sendPickup for a target of
 * kind 3) and, on the server's pickup answer (op 20), turns it toward the picker (faceTowards) and
 * sets isAttacking: it then flies there and is removed.
 */
public class DropItem extends Entity {
    /** The item (template id) lying here. */
    public int itemId;
    private int flyX;
    private int flyY;

    public DropItem(int id, int itemId, int x, int y) {
        // Kind 3 marks a dropped item.
        super(id, (byte) 3, "", x, y);
        this.itemId = itemId;
        ItemDef def = ItemDef.findById((short) itemId);
        // An unknown item id keeps an empty name and icon -1, and render draws the fallback box.
        if (def != null) {
            this.name = def.name;
            this.iconId = def.iconId;
        }
        // hp 1 of 1 keeps isDead false, since that treats hp <= 0 as dead once maxHp > 0.
        this.hp = this.maxHp = 1;
        // Units can walk over a drop.
        this.solid = false;
    }

    public void faceTowards(int px, int py) {
        super.faceTowards(px, py);
        // The picker's position is kept so update can fly toward it.
        this.flyX = px;
        this.flyY = py;
    }

    public void update() {
        if (this.isAttacking) {
            int dx = this.flyX - this.x;
            int dy = this.flyY - this.y;
            // Within 8 px on both axes counts as arrived. The drop is removed and, if selected,
            // unselected.
            if (MathUtil.abs(dx) <= 8 && MathUtil.abs(dy) <= 8) {
                this.removed = true;
                if (GameScene.target == this) {
                    GameScene.selectTarget(null);
                }
                return;
            }
            // Each axis moves a third of its remaining distance and snaps once within 8 px. From
            // dx 90 the steps are 30, 20, 13, then 9, then the snap.
            this.x += MathUtil.abs(dx) <= 8 ? dx : dx / 3;
            this.y += MathUtil.abs(dy) <= 8 ? dy : dy / 3;
        }
    }

    public void render(Canvas canvas) {
        Item3 icon = ItemRegistry.getForType4((short) this.iconId);
        // The icon is drawn only once its image is loaded. Until then a plain box stands in.
        if (icon != null && icon.sprite != null && icon.sprite.image != null) {
            canvas.drawImage(icon.sprite, this.x, this.y, javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
        } else {
            canvas.setColor(0xC08040);
            canvas.fillRect(this.x - 5, this.y - 10, 10, 10);
        }
        // The name sits 26 px above the drop's base point.
        this.drawName(canvas, this.x, this.y - 26);
    }
}
