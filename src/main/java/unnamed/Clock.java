package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Time, small text and table helpers, and the server tables. servers and chatServers hold
 * {name, host} rows, filled from the server list (HttpLoader); until then they hold localhost.
 */
public final class Clock {

    /**
     * Rows are {name, host}: column 0 is the shown name, column 1 the address.
     */
    public static String[][] servers = new String[][]{{"Local", "127.0.0.1"}};
    public static String[][] chatServers = new String[][]{{"Local", "127.0.0.1"}};
    /** The screen is wider than tall. */
    public static boolean landscape;
    /** Eye images are first looked for among the bundled resources (EyeSprite reads it; nothing sets it). */
    public static boolean localEyesEnabled;
    /** Panels without tab labels draw their title a few pixels lower. */
    public static boolean offsetTitle;
    /** The server's clock flag (game time running); set by the server's settings packet. */
    public static boolean running;

    /** Sets the screen-dependent flags; runs once at start-up. */
    public static void init() {
        // A square screen counts as portrait.
        landscape = GameMain.screenWidth > GameMain.screenHeight;
        offsetTitle = !GameMain.isSmallScreen;
    }

    /** Milliseconds of the game clock. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** "yyyy-mm-dd hh:mm:ss" of now. */
    public static String getTimeString() {
        // Date and time are read by two separate calls, so just at midnight they can come from
        // different instants.
        return currentDate() + " " + currentTime();
    }

    /** "yyyy-mm-dd" of now. */
    public static String currentDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(now()));
        // Calendar.MONTH counts from 0, hence the +1; the year is not padded.
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH));
    }

    /** "hh:mm:ss" of now. */
    public static String currentTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(now()));
        return two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + ":" + two(c.get(Calendar.SECOND));
    }

    private static String two(int value) {
        // Pads only one-digit values: 7 gives "07", 12 stays "12"; negative values get no padding.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** A new rows x columns table of ints. */
    public static int[][] createGrid(int rows, int columns) {
        return new int[rows][columns];
    }

    /** The text with every occurrence of the placeholder replaced by the value. */
    public static String replace(String text, String placeholder, String value) {
        if (text == null) return null;
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        while ((at = text.indexOf(placeholder, start)) >= 0) {
            out.append(text.substring(start, at)).append(value);
            // Scanning resumes after the match, so a value that contains the placeholder is not
            // replaced again: replace("a%b%", "%", "x") gives "axbx".
            start = at + placeholder.length();
        }
        return out.append(text.substring(start)).toString();
    }

    /** Splits the text at every separator; empty parts are kept. */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // Empty parts are kept: split("a,,b,", ",") gives {"a", "", "b", ""}, and an empty text
        // gives one empty part.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
