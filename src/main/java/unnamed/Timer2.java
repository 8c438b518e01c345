package unnamed;

/** The time a pet was made (Structure.timer, first commit: new Timer2()), on the frame clock. */
public class Timer2 {
    public long startTime = GameMain.frameTime;
}
