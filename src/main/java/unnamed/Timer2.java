package unnamed;

/** A restartable stopwatch on the frame clock. */
public class Timer2 {
    public long startTime = GameMain.frameTime;

    public void restart() {
        this.startTime = GameMain.frameTime;
    }

    public long elapsed() {
        return GameMain.frameTime - this.startTime;
    }
}
