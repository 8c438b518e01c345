package unnamed;

/** Marks a reached goal (a finished upgrade) with a short flash of the screen. */
public final class GoalTracker {

    /**
     * The fade starts at full height, so it always lasts ten frames, whatever the screen size.
     */
    public static void checkGoalFlash() {
        // GameMain paints a fade that shrinks by a tenth of the screen height each frame.
        GameMain.fadeAmount = GameMain.screenHeight;
    }
}
