package unnamed;

/**
 * The animated water of the current tile set. Its frames are tile-sized cells side by side in
 * "/wt/e<tileSet>.png"; the order they play in comes from the server (effectData, one byte
 * sequence per tile set) or defaults to 0, 1, 2, 3. A sequence value of 10 is the opaque cell
 * that covers the whole tile, so the map skips the tile under it.
 */
public final class EffectHelper {
    /** Frame sequences per tile set, sent by the server. */
    public static byte[][] effectData;
    /** Cell shown now (the current value of the sequence). */
    public static int state;

    private static final byte[] DEFAULT_SEQUENCE = { 0, 1, 2, 3 };
    /** Frames each cell stays up. */
    private static final int PACE = 4;
    private static ImageUtil image;
    /**
     * Held by reference. A sequence taken from effectData is the server's array itself.
     */
    private static byte[] sequence = DEFAULT_SEQUENCE;
    private static int index;
    private static int ticks;

    public static void load(int tileSetId) {
        image = ImageUtil.load("/wt/e" + tileSetId + ".png");
        sequence = DEFAULT_SEQUENCE;
        // An id out of range, or a missing or empty sequence, falls back to 0, 1, 2, 3.
        if (effectData != null && tileSetId >= 0 && tileSetId < effectData.length && effectData[tileSetId] != null && effectData[tileSetId].length > 0) {
            sequence = effectData[tileSetId];
        }
        index = 0;
        ticks = 0;
        // A new tile set always starts on its first value, with a fresh pace count.
        state = sequence[0];
    }

    public static void update() {
        // With PACE 4 each cell stays up 4 updates, so the default sequence takes 16 updates per
        // loop.
        if (++ticks < PACE) {
            return;
        }
        ticks = 0;
        // Wraps to the start after the last value.
        index = (index + 1) % sequence.length;
        state = sequence[index];
    }

    public static void draw(Canvas canvas, int x, int y) {
        // Draws nothing until the strip image is loaded.
        if (image == null || image.image == null) {
            return;
        }
        int size = GameMap.tileSize;
        // The cell is picked by its place in the strip. Value 2 with 24 px tiles starts at x 48.
        canvas.drawRegion(image, state * size, 0, size, size, 0, x, y, 0);
    }
}
