package unnamed;

/** The cells of one animation frame, split into the back and the front layer. */
public class FramePair {
    public ObjectList backCells;
    public ObjectList frontCells;

    public void set(ObjectList backCells, ObjectList frontCells) {
        // The lists are kept by reference, not copied.
        this.backCells = backCells;
        this.frontCells = frontCells;
    }
}
