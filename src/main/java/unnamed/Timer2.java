package unnamed;

/** The time a pet was made (Structure.timer), on the frame clock. */
public class Timer2 {
    /**
     * Stamped with the frame clock when the object is created.
     */
    public long startTime = GameMain.frameTime;
}
