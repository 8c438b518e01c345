package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The lcdui canvas that drives the game: runs the frame loop while GameMain.running, hands each
 * paint to GameMain.paint and the key and pointer events to GameMain's handlers.
 */
public final class RenderTarget extends javax.microedition.lcdui.Canvas implements Runnable {
    public Graphics graphics;

    public RenderTarget() {
        setFullScreenMode(true);
    }

    /**
     * Frame loop of 50 ms (about 20 frames a second). It ends when GameMain.running turns false or
     * the thread is interrupted.
     */
    public void run() {
        while (GameMain.running) {
            long start = System.currentTimeMillis();
            GameMain.instance.update();
            repaint();
            // Waits for the paint to finish, so the frame time includes drawing.
            serviceRepaints();
            // Example: a frame that took 30 ms sleeps 20 ms. A frame that took 48 ms or more still
            // sleeps 5 ms, which leaves the event thread time for key and pointer calls.
            long rest = 50L - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5L ? rest : 5L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        // Screens paint only what they show: what an earlier frame left must not stay.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Set before handing over: the Graphics of a paint call is valid only during that call.
        this.graphics = g;
        GameMain.instance.paint(this);
    }

    protected void keyPressed(int keyCode) {
        GameMain.instance.keyPressed(keyCode);
    }

    /**
     * MicroEmulator hands a key here when it saw no release of that key code: a held key, or a
     * capital let go after Shift (its release comes as the small letter), typed again. While a
     * field is being edited it is typed.
     */
    protected void keyRepeated(int keyCode) {
        // Outside an edit, repeats are dropped, so a held key counts once for the game.
        if (Settings2.typingField != null && Settings2.typingField.editing) GameMain.instance.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        GameMain.instance.keyReleased(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        GameMain.pointerPressed(x, y, 0);
    }

    protected void pointerReleased(int x, int y) {
        GameMain.pointerReleased(x, y, 0);
    }

    protected void pointerDragged(int x, int y) {
        GameMain.pointerDragged(x, y, 0);
    }
}
