package unnamed;

/** Shared resource state: the menu header label text and the low-memory check. */
public final class Resources {

    /** Text of the header label of the menus. */
    public static String hudSprites = "";

    /** True on low devices and when less than a tenth of the heap is free: effects are skipped. */
    public static boolean isLowMemory() {
        if (GameMain.isLowDevice) return true;
        Runtime rt = Runtime.getRuntime();
        // Example: with 2,000,000 bytes in the heap, less than 200,000 free counts as low.
        return rt.freeMemory() < rt.totalMemory() / 10;
    }
}
