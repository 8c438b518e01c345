package unnamed;

/** The small progress bar under item icons (upgrade progress, durability). */
public class ProgressBar {

    /** Draws a bar of the given width filled value percent; style 1 is the gold bar, others green. */
    public void draw(int x, int y, int value, int width, Canvas canvas, int style) {
        // Clamped to 0..100 so the fill stays inside the bar; 50 on a 30 px bar fills 15 px.
        if (value < 0) value = 0;
        if (value > 100) value = 100;
        canvas.setColor(0x000000);
        canvas.fillRect(x, y, width, 3);
        canvas.setColor(style == 1 ? 0xffc000 : 0x40d040);
        canvas.fillRect(x, y, width * value / 100, 3);
    }
}
