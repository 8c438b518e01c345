package unnamed;

/** One cell of an animation frame: a FrameRect drawn at (x, y), maybe mirrored, on a layer. */
public class FrameCell {
    public short x;
    public short y;
    public byte rectIndex;
    /** 1 draws the cell mirrored. */
    public byte flip;
    /** 0 is drawn behind the unit, anything else in front. */
    public byte layer;

    /**
     * flip and layer start at 0: unmirrored, behind the unit.
     */
    public FrameCell(short x, short y, byte rectIndex) {
        this.x = x;
        this.y = y;
        this.rectIndex = rectIndex;
    }
}
