package unnamed;

import java.io.InputStream;

/**
 * The game's image: a wrapper over an lcdui Image. load gives a wrapper whose image is null
 * when the resource is missing or unreadable, so callers test image before use.
 */
public class ImageUtil {

    /** The lcdui image, or null when it could not be loaded. */
    public javax.microedition.lcdui.Image image;

    public ImageUtil() {
    }

    public ImageUtil(javax.microedition.lcdui.Image image) {
        this.image = image;
    }

    /** Loads a resource image of the game's JAR, such as "/guigame/point/close.png". */
    public static ImageUtil load(String path) {
        ImageUtil img = new ImageUtil();
        try {
            // Any failure, including a missing resource, leaves image null instead of throwing.
            img.image = javax.microedition.lcdui.Image.createImage(path);
        } catch (Exception e) {
            img.image = null;
        }
        return img;
    }

    /** Makes an image from the image-file bytes given (PNG as the server sends them). */
    public static ImageUtil decode(byte[] data) {
        ImageUtil img = new ImageUtil();
        // Null or empty bytes give a wrapper with a null image, and createImage is not called.
        if (data == null || data.length == 0) {
            return img;
        }
        try {
            img.image = javax.microedition.lcdui.Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            img.image = null;
        }
        return img;
    }

    /** Opens a resource data file of the game's JAR; null when it is not there. */
    public static InputStream openStream(String path) {
        // Resolved as by Class.getResourceAsStream: a path starting with a slash is taken from the
        // JAR root.
        return ImageUtil.class.getResourceAsStream(path);
    }

    public static int getWidth(javax.microedition.lcdui.Image image) {
        // A null image measures 0 by 0, so layout code needs no null test.
        return image == null ? 0 : image.getWidth();
    }

    public static int getHeight(javax.microedition.lcdui.Image image) {
        return image == null ? 0 : image.getHeight();
    }
}
