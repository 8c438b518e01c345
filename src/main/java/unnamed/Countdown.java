package unnamed;

/**
 * The timed event bar shown at the bottom of the game screen: a label over a bar that fills up as
 * the end time comes nearer, with the elapsed share in percent.
 */
public class Countdown {
    /**
     * Text drawn over the bar. It starts empty rather than null.
     */
    public String label = "";
    /** Absolute end time, against Clock.now(). */
    public long endTime;
    /** Total time of the countdown in ms, the span the bar fills over. */
    public int duration = 1;
    /** Width in pixels of the bar's fill when full. */
    public int barWidth = 60;
    /** Elapsed share, 0 to 100. */
    public int percent;
    /**
     * Marks the countdown as over.
     */
    public boolean done;
}
