package unnamed;

/**
 * A full screen of the game: the one GameMain.currentScreen paints and updates. Screens are
 * action bars (their soft keys are the bar's three widgets, their labels report to onPointerUp),
 * and each remembers the screen it was entered from, which back returns to.
 */
public abstract class BaseScreen extends ActionBar {

    /** The world camera (also the scroll of full-screen maps and the character lineup). */
    public static ScrollView camera;
    /** The scroll of lists and dialogs. */
    public static ScrollView scrollView;

    /** Which screen this is, compared with the Constants screen ids. */
    public int screenId;
    /** The screen's current mode (what a list or trade screen is showing). */
    public byte mode;
    /** The screen this one was entered from. */
    public BaseScreen previousScreen;

    /** Makes this the current screen; the one it replaces is told it is left. */
    public void show() {
        // Unlike onEnter, this leaves previousScreen as it was.
        makeCurrent();
    }

    /** Makes this the current screen over the given one's place; back goes where the caller recorded. */
    public void attachTo(BaseScreen screen) {
        // The given screen is not recorded; previousScreen stays as the caller set it.
        makeCurrent();
    }

    /** Shows this screen on top of previous, which back will return to. */
    public void onEnter(BaseScreen previous) {
        // A screen never records itself as its own previous one, which would make back go nowhere.
        if (previous != this) {
            this.previousScreen = previous;
        }
        // An ItemMenu3 remembers the screen opened over it as its child; close clears that link.
        if (previous instanceof ItemMenu3 && previous != this) {
            ((ItemMenu3) previous).child = this;
        }
        makeCurrent();
    }

    private void makeCurrent() {
        BaseScreen old = GameMain.hudLayer;
        // onLeave runs only on a real change: showing the current screen again does not call it.
        if (old != null && old != this) {
            old.onLeave();
        }
        GameMain.hudLayer = this;
        // Input state is reset on every switch, even when the screen stays the same.
        GameMain.resetInputState();
    }

    /** Called when another screen replaces this one. */
    public void onLeave() {
    }

    /** Soft-key and touch polling of the screen that has the focus, run after update. */
    public void updateEffects() {
        handleNavKeys();
        handleTouchInput();
    }

    /** Runs every frame whatever has the focus. */
    public void tick() {
    }

    /** A label without a listener of its own reports here while this screen is current. */
    public void handleCommand(int type, int subType) {
        // -1 is back. The previous screen is entered with its own previous one, so repeated backs
        // walk down the chain.
        if (type == -1 && this.previousScreen != null) {
            this.previousScreen.onEnter(this.previousScreen.previousScreen);
        }
    }

    public boolean isActive() {
        return GameMain.hudLayer == this;
    }

    /** True while this is the current screen and the splash screen does not cover it. */
    public boolean isVisible() {
        return GameMain.hudLayer == this && !GameMain.splashScreen.active;
    }

    /** Leaves this screen for the one it was entered from (the world when there is none). */
    public void close() {
        // Unlinks only while the menu's child is still this screen.
        if (this.previousScreen instanceof ItemMenu3 && ((ItemMenu3) this.previousScreen).child == this) {
            ((ItemMenu3) this.previousScreen).child = null;
        }
        if (this.previousScreen != null && this.previousScreen != this) {
            this.previousScreen.onEnter(this.previousScreen.previousScreen);
        } else {
            // With no previous screen, or only itself, close returns to the world UI.
            GameMain.uiController.show();
        }
    }

    /** Whether the world (map, units, HUD) is what this screen shows. */
    public boolean isWorldView() {
        return false;
    }

    public boolean isGameplay() {
        // Gameplay follows the world view unless a subclass separates the two.
        return isWorldView();
    }

    public boolean isBattleView() {
        return false;
    }

    public boolean isTownView() {
        return false;
    }

    public boolean isFieldView() {
        return false;
    }

    public boolean isEventView() {
        return false;
    }

    public boolean isArenaView() {
        return false;
    }

    /** True while the screen is switching and should not take input. */
    public boolean isTransitioning() {
        return false;
    }

    /** True when the screen takes touches itself, so the HUD leaves them alone. */
    public boolean capturesTouch() {
        return false;
    }

    /** True when dialogs over this screen get no close button. */
    public boolean isCloseHidden() {
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean usesFullScreen() {
        return false;
    }

    public boolean isModal() {
        return false;
    }

    public boolean canClose() {
        return true;
    }

    /** True when the screen keeps ticking while another is shown over it. */
    public boolean runsInBackground() {
        return false;
    }

    /** Draws the screen this one was entered from, the background this screen is drawn over. */
    public void renderBase(Canvas canvas) {
        // Only the screen directly below is drawn here. The self check keeps a screen from drawing
        // itself.
        if (this.previousScreen != null && this.previousScreen != this) {
            this.previousScreen.renderIfActive(canvas);
        }
    }
}
