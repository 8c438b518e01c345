package unnamed;

/**
 * Image byte tables the server sends with its static tables (message 26), stored as read.
 */
public final class ImageData {
    /**
     * Each field stays null until message 26 arrives; nothing in this class reads or decodes the
     * bytes.
     */
    public static byte[][] imageSetC;
    public static byte[][] imageSetD;
    public static byte[][] imageSetE;
    public static byte[][] imageSetF;
    public static byte[][] imageSetG;
    public static byte[][] imageSetH;
    public static byte[][] imageSetI;
    public static byte[][] imageSetJ;
    public static byte[] imageHeader;
    public static byte[] imageExtra;
    public static byte[] imageTail;
}
