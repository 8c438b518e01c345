package unnamed;

/**
 * An object the server places on the field (message -96): a gate, chest, banner or similar, kept
 * in the unit list and found again by its owner byte (charId). It is drawn from its image (the
 * trailing id) when the server sent one, otherwise as a framed box of its size, with its name.
 */
public class FieldObject extends Entity {
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public byte flagD;
    public byte flagE;
    public byte[] dataA;
    public byte[] dataB;
    /** Image id of the object. */
    public short imageRef;

    public FieldObject(byte kind, short x, short y, byte flagC, byte flagD, byte flagE, String name, String label,
            short width, short height, byte flagA, byte flagB, short[] ids, short[] values, byte[] dataA, byte[] dataB, short imageRef) {
        // The base fields and flags are set first, then the attributes. solid is cleared after
        // updateObject, so a new object is never solid.
        this.updateObject(kind, x, y, flagC, flagD, flagE, name, label, width, height, flagA, flagB, ids, dataA, dataB);
        this.setAttributes(ids, values);
        this.imageRef = imageRef;
        this.solid = false;
    }

    public boolean isFieldObject() {
        return true;
    }

    public void updateObject(byte kind, short x, short y, byte flagC, byte flagD, byte flagE, String name, String label, short width, short height,
            byte flagA, byte flagB, short[] ids, byte[] dataA, byte[] dataB) {
        // Stores its own copies of the flag bytes and keeps the data arrays by reference, besides
        // passing them all to Entity.
        super.updateObject(kind, x, y, flagC, flagD, flagE, name, label, width, height, flagA, flagB, ids, dataA, dataB);
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.flagE = flagE;
        this.dataA = dataA;
        this.dataB = dataB;
    }

    public void render(Canvas canvas) {
        if (this.hidden) {
            return;
        }
        // A negative imageRef means no image. An entry whose image field is null also falls back
        // to the box.
        ImageUtil image = this.imageRef >= 0 ? ImageStore.get(this.imageRef) : null;
        if (image != null && image.image != null) {
            // Anchored at bottom-centre, so (x, y) is the object's foot point. The box uses the
            // same anchor: width 32, height 24 at (100, 200) spans (84, 176) to (115, 199).
            canvas.drawImage(image, this.x, this.y, javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
        } else if (this.width > 0 && this.height > 0) {
            canvas.setTranslucentColor(0x303030);
            canvas.fillRect(this.x - this.width / 2, this.y - this.height, this.width, this.height);
            canvas.setColor(0xD8C8A0);
            // width - 1 and height - 1 make the frame cover exactly the filled pixels.
            canvas.drawRect(this.x - this.width / 2, this.y - this.height, this.width - 1, this.height - 1);
        }
        // The name sits 14 px above the top, with 24 standing in for a zero height: height 0 at y
        // 200 puts it at 162.
        this.drawName(canvas, this.x, this.y - (this.height > 0 ? this.height : 24) - 14);
    }
}
