package unnamed;

/** One name label shown on the screen (GameScene.labelEntries): an id, its text and position. */
public class LabelEntry {
    public short id;
    public String name;
    public int x;
    public int y;

    public LabelEntry(short id, String name, int x, int y) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
    }
}
