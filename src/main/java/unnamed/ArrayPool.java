package unnamed;

/** Shared scratch values (two ints) reused by the drawing code instead of allocating. */
public final class ArrayPool {

    /**
     * Shared by all drawing code, so a value holds only until the next call writes it.
     */
    public static int[] values = new int[2];
}
