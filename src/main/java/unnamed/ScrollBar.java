/*
 * Draws a vertical scroll track with a thumb, and turns a value against a maximum into the thumb's
 * offset. setBounds must run before setProgress, because setProgress scales by the maxTravel that
 * setBounds sets. When the value overshoots either end, the thumb is clamped there and shrinks by
 * a small bounce amount.
 */
package unnamed;

public final class ScrollBar {

    private int x;
    private int y;
    private int width;
    private int color;
    private int fillHeight;
    private int maxTravel;
    private static int segmentSize = 24;
    private static int defaultSegmentSize = 24;
    private int bounce;

    public ScrollBar() {
        bounce = 0;
    }

    public final void setBounds(int x, int y, int height, int color) {
        this.x = x;
        this.y = y;
        this.width = height;
        this.color = color;
        segmentSize = defaultSegmentSize;
        // The thumb is 24 pixels long, so it can travel over the track length minus 24.
        maxTravel = height - defaultSegmentSize;
    }

    public final void draw(Canvas g) {
        g.setColor(color);
        g.fillRect(x - 2, y - 1, 3, 1);
        g.fillRect(x - 3, y, 1, width - 1);
        g.fillRect(x + 1, y, 1, width - 1);
        g.fillRect(x - 2, (y + width) - 1, 3, 1);
        // A negative bounce, from overshooting the top, shortens the thumb in place at the top; a
        // positive one also moves it down by the same amount so it stays at the bottom end.
        if (bounce <= 0) {
            g.fillRect(x - 2, y + fillHeight, 3, segmentSize - MathUtil.abs(bounce));
        } else {
            g.fillRect(x - 2, y + fillHeight + MathUtil.abs(bounce), 3, segmentSize - MathUtil.abs(bounce));
        }
    }

    public final void setProgress(int value, int maxValue) {
        if (maxValue <= 0) {
            return;
        }
        // With maxTravel 100, value 150 and maxValue 100 this gives 150; the branch below turns
        // that into bounce (150-100)/18 = 2 and fillHeight 100.
        fillHeight = (maxTravel * value) / maxValue;
        if (fillHeight >= 0 && fillHeight <= maxTravel) {
            bounce = 0;
        } else {
            if (fillHeight > maxTravel) {
                bounce = (fillHeight - maxTravel) / 18;
                fillHeight = maxTravel;
            }
            if (fillHeight < 0) {
                bounce = fillHeight / 18;
                fillHeight = 0;
            }
            // Bounce is capped at 12 either way, so the thumb never shrinks below 12 pixels.
            if (bounce > 12) {
                bounce = 12;
            } else if (bounce < -12) {
                bounce = -12;
            }
        }
    }

}
