package unnamed;

/** Server-sent setting tables: the pair lists of message 26 and the text pairs of message -108. */
public final class Config2 {
    /** Pairs of texts (message -108, type 12). */
    public static String[][] entries = new String[0][];
    /**
     * These start as empty arrays, not null, so their lengths can be read before message 26
     * arrives.
     */
    public static short[] listA = new short[0];
    public static short[] listB = new short[0];
    /** Rows of {id, value}. */
    public static short[][] pairs = new short[0][];
}
