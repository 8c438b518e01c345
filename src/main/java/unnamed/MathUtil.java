package unnamed;

import com.funnysoft.langhaitac.MidletGame;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Integer math (angles in degrees, sine and cosine scaled by 1024), random numbers, list helpers
 * and the record-store helpers.
 */
public final class MathUtil {

    private static final Random rnd = new Random();

    /** sin of 0..90 degrees, times 1024. */
    private static final short[] SIN = new short[]{
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299,
            316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573,
            587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796,
            807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949,
            956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018,
            1020, 1022, 1023, 1023, 1024, 1024};

    /** Images of the second group of character parts, keyed "kind_id" (CacheEntry values). */
    public static StringMap store = new StringMap();

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** A random number from 0 to bound - 1; 0 when bound is not positive. */
    public static int randomBelow(int bound) {
        if (bound <= 0) return 0;
        // nextInt may be negative, so the sign bit is masked off before %. abs would leave
        // Integer.MIN_VALUE negative.
        return (rnd.nextInt() & 0x7fffffff) % bound;
    }

    /** A random number from min to max, both included (the arguments may come in either order). */
    public static int randomRange(int min, int max) {
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        // randomRange(3, 7) gives 3 plus 0..4. If max - min + 1 overflows, randomBelow returns 0
        // and the result is min.
        return min + randomBelow(max - min + 1);
    }

    /** A random number from -span to span. */
    public static int randomSpan(int span) {
        return randomRange(-abs(span), abs(span));
    }

    /** The angle in 0..359 degrees. */
    public static int wrapAngle(int degrees) {
        degrees %= 360;
        // Java's % keeps the sign of the dividend: -30 % 360 is -30, which becomes 330.
        return degrees < 0 ? degrees + 360 : degrees;
    }

    /** sin of the angle in degrees, times 1024. */
    public static int sin(int degrees) {
        int a = wrapAngle(degrees);
        // The other quadrants fold onto the 0..90 table: 200 degrees gives -SIN[20], which is
        // -350.
        if (a <= 90) return SIN[a];
        if (a <= 180) return SIN[180 - a];
        if (a <= 270) return -SIN[a - 180];
        return -SIN[360 - a];
    }

    /** cos of the angle in degrees, times 1024. */
    public static int cos(int degrees) {
        // cos(0) becomes sin(90), which is 1024.
        return sin(degrees + 90);
    }

    /** The direction of the vector (dx, dy) in degrees 0..359, so that cos/sin give it back. */
    public static int angle(int dx, int dy) {
        if (dx == 0 && dy == 0) return 0;
        int ax = abs(dx);
        int ay = abs(dy);
        // The angle in 0..90 of the first quadrant: the largest a with tan(a) <= ay / ax.
        int lo = 0;
        int hi = 90;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            // Cross-multiplies sin(mid) * ax <= cos(mid) * ay in longs instead of dividing.
            // Rounding mid up lets lo advance. For dx = dy = 1 the search ends at 45.
            if ((long) SIN[mid] * ax <= (long) SIN[90 - mid] * ay) lo = mid;
            else hi = mid - 1;
        }
        int a = lo;
        // A positive dy gives 0..180, matching the sign sin uses in polarOffset.
        if (dx >= 0 && dy >= 0) return a;
        if (dx < 0 && dy >= 0) return 180 - a;
        if (dx < 0) return 180 + a;
        // When a is 0 this is 360, which wraps to 0.
        return wrapAngle(360 - a);
    }

    /** The point at this angle (degrees) and radius: {x, y}. */
    public static int[] polarOffset(int degrees, int radius) {
        // The shift divides by 1024 and rounds toward negative infinity: cos(60) = 512 with radius
        // 10 gives 5120 >> 10 = 5.
        return new int[]{cos(degrees) * radius >> 10, sin(degrees) * radius >> 10};
    }

    /** The straight-line distance between two points, rounded down. */
    public static int distance(int x1, int y1, int x2, int y2) {
        // Longs keep the squares from overflowing for far-apart points.
        long dx = x2 - x1;
        long dy = y2 - y1;
        return sqrt(dx * dx + dy * dy);
    }

    private static int sqrt(long value) {
        if (value <= 0) return 0;
        // The double result may be off by one either way; the loops correct it to the exact floor.
        long r = (long) Math.sqrt((double) value);
        while (r * r > value) --r;
        while ((r + 1) * (r + 1) <= value) ++r;
        return (int) r;
    }

    /** Sorts drawables by their foot line (MapObject.depth, Entity.y), nearest to the top first. */
    public static void sortList(ObjectList list) {
        // Insertion sort is stable, so equal depths keep their order. Items that are neither kind
        // sort as depth 0.
        int n = list.size();
        for (int i = 1; i < n; ++i) {
            Object item = list.elementAt(i);
            int key = depthOf(item);
            int j = i - 1;
            while (j >= 0 && depthOf(list.elementAt(j)) > key) {
                list.setElementAt(list.elementAt(j), j + 1);
                --j;
            }
            list.setElementAt(item, j + 1);
        }
    }

    private static int depthOf(Object item) {
        if (item instanceof MapObject) return ((MapObject) item).depth;
        if (item instanceof Entity) return ((Entity) item).y;
        return 0;
    }

    public static void swap(ObjectList list, int i, int j) {
        Object t = list.elementAt(i);
        list.setElementAt(list.elementAt(j), i);
        list.setElementAt(t, j);
    }

    /** A new list with the same elements in the same order. */
    public static ObjectList copyOf(ObjectList list) {
        ObjectList copy = new ObjectList((byte) 0);
        if (list != null) {
            int n = list.size();
            for (int i = 0; i < n; ++i) copy.addElement(list.elementAt(i));
        }
        return copy;
    }

    /** Reads one byte as a signed value (-128..127); -1 at the end of the stream. */
    public static int readSigned(InputStream in) throws IOException {
        int b = in.read();
        // The cast sign-extends. A stored 0xFF also reads as -1, the same as end of stream.
        return b < 0 ? -1 : (byte) b;
    }

    /** Drops the cached part images; they are requested again from the server when needed. */
    public static void cleanup() {
        // Clears everything at once, and only after more than 64 entries.
        if (store.size() > 64) store.clear();
    }

    /**
     * Keeps client data of one kind (0 skill bar layout, 1 tutorial progress, 2 tutorial reset): in
     * the record store, and with the server for the character in play (C->S 55 {b 0, b kind, s n,
     * n bytes}), which gives it back when the character enters the world (S->C 55, EffectData).
     */
    public static void send(byte kind, byte[] data) {
        // Saved locally first, so the data is kept offline; it goes to the server only when
        // connected.
        saveRecord("cdata" + kind, data);
        if (GameMain.isConnected()) {
            PacketSender.getInstance().sendByteArray((byte) 0, kind, data);
        }
    }

    public static void saveRecord(String name, byte[] data) {
        // Record store failures are dropped silently here; loadRecord does not catch them.
        try {
            MidletGame.saveRecord(name, data);
        } catch (Exception ignore) {
        }

    }

    public static byte[] loadRecord(String name) {
        return MidletGame.loadRecord(name);
    }
}
