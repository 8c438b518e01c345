package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Animation data of a map effect (EffectSprite), cached by sprite id; the image arrives
 * separately (message -52, kind 111). Data layout ("data_eff" records and downloads):
 * u8 rect count, each {u8 key, s16 srcX, s16 srcY, u8 width, u8 height};
 * u8 frame count, each {u8 part count, each {u8 key, s16 offsetX, s16 offsetY}};
 * u8 order length, each u8 frame index.
 */
public class SpriteData {
    public static CacheMap cache = new CacheMap();

    public int id;
    public ImageUtil image;
    public int layer;
    /** FrameEntry source rectangles by key. */
    public CacheMap frameCache = new CacheMap();
    public Frame[] frames = new Frame[0];
    /** Frame indexes in play order. */
    public int[] frameOrder = new int[0];
    public boolean loaded;

    /** The parts of one frame. */
    public static class Frame {
        public Part[] parts = new Part[0];
    }

    /** One rectangle of a frame, drawn at an offset from the effect's anchor. */
    public static class Part {
        public int key;
        public int offsetX;
        public int offsetY;
    }

    /**
     * Empty or null data leaves no frames and loaded unset. A read error keeps the old frames and
     * order, but rectangles read before the error stay in frameCache.
     */
    public void load(int id, byte[] data) {
        this.id = id;
        if (data == null || data.length == 0) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int rectCount = in.readUnsignedByte();
            for (int i = 0; i < rectCount; ++i) {
                int key = in.readUnsignedByte();
                int srcX = in.readShort();
                int srcY = in.readShort();
                int width = in.readUnsignedByte();
                int height = in.readUnsignedByte();
                // Keys are stored as text; a repeated key replaces the earlier rectangle.
                this.frameCache.put(String.valueOf(key), new FrameEntry(srcX, srcY, width, height));
            }
            // Frames and order are built in locals and stored only after the whole record has been
            // read, so a short record never leaves half a frame list.
            Frame[] frames = new Frame[in.readUnsignedByte()];
            for (int i = 0; i < frames.length; ++i) {
                frames[i] = new Frame();
                frames[i].parts = new Part[in.readUnsignedByte()];
                for (int j = 0; j < frames[i].parts.length; ++j) {
                    Part part = new Part();
                    part.key = in.readUnsignedByte();
                    part.offsetX = in.readShort();
                    part.offsetY = in.readShort();
                    frames[i].parts[j] = part;
                }
            }
            int[] order = new int[in.readUnsignedByte()];
            for (int i = 0; i < order.length; ++i) {
                order[i] = in.readUnsignedByte();
            }
            this.frames = frames;
            this.frameOrder = order;
            this.loaded = true;
        } catch (Exception e) {
        }
    }
}
