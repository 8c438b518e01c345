package unnamed;

/**
 * One overlay frame of the static tables (message 26): the frame index and its tile bytes, as
 * read. Also names the record prefix under which character data is kept (AnimatedSprite).
 */
public class Config3 {
    /** Record name prefix of stored character data: the data id follows it. */
    public static final String recordPrefix = "data_char";

    public byte index;
    public byte[] tiles;

    public void load(byte[] tiles, byte index) {
        // Keeps the caller's array itself, so later changes to it show here.
        this.tiles = tiles;
        this.index = index;
    }
}
