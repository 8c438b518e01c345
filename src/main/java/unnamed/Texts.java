package unnamed;

/** Plain English text of the server notices. */
public final class Texts {

    /**
     * Fixed English strings; no locale lookup happens here.
     */
    public static String ownerNotice = "The target is now yours.";
    public static String publicChat = "World";
}
