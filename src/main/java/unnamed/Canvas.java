package unnamed;

/**
 * The game's drawing surface: a thin layer over the lcdui Graphics of the frame being painted.
 * Images are the game's ImageUtil wrappers; a missing image (null wrapper or null image) draws
 * nothing. Translucent fills go through drawRGB with an alpha channel.
 */
public class Canvas {

    /** The lcdui Graphics of the current frame, set by GameMain.paint. */
    public javax.microedition.lcdui.Graphics graphics;

    /**
     * Zoom level of the client: pointer coordinates are divided by it, it is sent to the server
     * as the client type, and levels above 1 draw the finer details.
     */
    public static int scale = 1;

    /** Alpha (0..255) used by fillRect after setTranslucentColor; 0 means an opaque fill. */
    private int alpha;

    /**
     * Reused by every translucent fill and grown only for a wider row, so fills do not allocate
     * each frame.
     */
    private int[] rowBuffer = new int[0];

    public Canvas() {
    }

    public Canvas(javax.microedition.lcdui.Graphics graphics) {
        this.graphics = graphics;
    }

    public void setColor(int color) {
        // An opaque colour cancels any translucency set before.
        this.alpha = 0;
        this.graphics.setColor(color & 0xFFFFFF);
    }

    /** Sets the colour for the following fills at half opacity. */
    public void setTranslucentColor(int color) {
        this.graphics.setColor(color & 0xFFFFFF);
        // Stays in force for every fillRect until setColor is called.
        this.alpha = 0x80;
    }

    public void fillRect(int x, int y, int width, int height) {
        if (this.alpha != 0) {
            fillAlpha(x, y, width, height, this.alpha);
        } else {
            this.graphics.fillRect(x, y, width, height);
        }
    }

    /** A translucent box in the current colour, the backdrop of HUD messages and notices. */
    public void fillPanel(int x, int y, int width, int height) {
        // 0xA0 is about 63% opacity; the current colour and alpha state are left unchanged.
        fillAlpha(x, y, width, height, 0xA0);
    }

    /** A translucent dark box with a light border, the backdrop of the map's event timer. */
    public void drawPanel(int x, int y, int width, int height) {
        // The caller's colour is restored at the end.
        int color = this.graphics.getColor();
        this.graphics.setColor(0);
        fillAlpha(x, y, width, height, 0xA0);
        this.graphics.setColor(0xD8C8A0);
        // Width and height are each reduced by 1 because drawRect covers one pixel more than its
        // size.
        this.graphics.drawRect(x, y, width - 1, height - 1);
        this.graphics.setColor(color);
    }

    /**
     * A chat bubble: a white rounded box with a dark border whose top-left corner is at x, y and a
     * small tail pointing down-left at the speaker.
     */
    public void drawBubble(int x, int y, int width, int height) {
        javax.microedition.lcdui.Graphics g = this.graphics;
        int color = g.getColor();
        g.setColor(0xFFFFFF);
        // The box reaches 2 px past the area on the sides and 1 px above and below.
        g.fillRoundRect(x - 2, y - 1, width + 4, height + 2, 6, 6);
        g.fillTriangle(x, y + height, x + 6, y + height, x - 3, y + height + 5);
        g.setColor(0x3C2814);
        g.drawRoundRect(x - 2, y - 1, width + 4, height + 2, 6, 6);
        // The two tail edges meet at the tip (x - 3, y + height + 5); no line is drawn along the
        // tail's top, so it joins the box.
        g.drawLine(x - 3, y + height + 5, x, y + height + 1);
        g.drawLine(x - 3, y + height + 5, x + 6, y + height + 1);
        g.setColor(color);
    }

    private void fillAlpha(int x, int y, int width, int height, int a) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Only the part inside the clip is filled, so a full-screen fill stays cheap.
        javax.microedition.lcdui.Graphics g = this.graphics;
        int cx = g.getClipX();
        int cy = g.getClipY();
        // Example: with a 0..400 clip, a fill at x 350 and width 100 is cut to width 50.
        int x2 = Math.min(x + width, cx + g.getClipWidth());
        int y2 = Math.min(y + height, cy + g.getClipHeight());
        x = Math.max(x, cx);
        y = Math.max(y, cy);
        width = x2 - x;
        height = y2 - y;
        if (width <= 0 || height <= 0) {
            return;
        }
        if (this.rowBuffer.length < width) {
            this.rowBuffer = new int[width];
        }
        // Alpha goes in the top byte. The colour is read back from the Graphics, as set by
        // setColor or setTranslucentColor.
        int argb = a << 24 | g.getColor() & 0xFFFFFF;
        for (int i = 0; i < width; i++) {
            this.rowBuffer[i] = argb;
        }
        for (int j = 0; j < height; j++) {
            // One row per call, so the buffer only needs to hold a single row.
            g.drawRGB(this.rowBuffer, 0, width, x, y + j, width, 1, true);
        }
    }

    public void drawRect(int x, int y, int width, int height) {
        this.graphics.drawRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width, height);
    }

    public void clipRect(int x, int y, int width, int height) {
        this.graphics.clipRect(x, y, width, height);
    }

    public void translate(int x, int y) {
        this.graphics.translate(x, y);
    }

    public int getTranslateX() {
        return this.graphics.getTranslateX();
    }

    public int getTranslateY() {
        return this.graphics.getTranslateY();
    }

    /** Draws a whole image; the anchor is a MIDP anchor (0 is top-left, 3 the centre). */
    public void drawImage(ImageUtil img, int x, int y, int anchor) {
        if (img == null || img.image == null) {
            return;
        }
        // Anchor 0 is passed as 20, TOP | LEFT in MIDP.
        this.graphics.drawImage(img.image, x, y, anchor == 0 ? 20 : anchor);
    }

    /**
     * Draws the sx, sy, width, height part of an image with a MIDP transform. A region reaching
     * past the image is cut to the image, so a smaller image than expected does not throw.
     */
    public void drawRegion(ImageUtil img, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
        if (img == null || img.image == null) {
            return;
        }
        javax.microedition.lcdui.Image image = img.image;
        // The region is cut only when it reaches outside the image.
        if (sx < 0 || sy < 0 || sx + width > image.getWidth() || sy + height > image.getHeight()) {
            // Example: an image 64 px wide with sx 48 and width 32 draws 16 px.
            int w = Math.min(width, image.getWidth() - sx);
            int h = Math.min(height, image.getHeight() - sy);
            // A region starting before the image or lying wholly past it draws nothing.
            if (sx < 0 || sy < 0 || w <= 0 || h <= 0) {
                return;
            }
            width = w;
            height = h;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        this.graphics.drawRegion(image, sx, sy, width, height, transform, x, y, anchor == 0 ? 20 : anchor);
    }

    /**
     * Like drawRegion, but the region is copied into an ARGB buffer and transformed in software
     * before drawRGB, for the glyph and eye strips whose transparency must survive mirroring.
     */
    public void drawRegionOffscreen(ImageUtil img, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
        drawBuffered(img, sx, sy, width, height, transform, x, y, anchor, 0, 0xFFFFFF);
    }

    /** Like drawRegionOffscreen, with every visible pixel lightened: the look of a selected sprite. */
    public void drawRegionHighlighted(ImageUtil img, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
        drawBuffered(img, sx, sy, width, height, transform, x, y, anchor, 0x60, 0xFFFFFF);
    }

    /**
     * Like drawRegionOffscreen, with every pixel's red, green and blue scaled by the matching part
     * of tint (0xFFFFFF keeps the colours).
     */
    public void drawRegionTinted(ImageUtil img, int sx, int sy, int width, int height, int transform, int x, int y, int anchor, int tint) {
        drawBuffered(img, sx, sy, width, height, transform, x, y, anchor, 0, tint);
    }

    /**
     * Shared by the buffered draws. lighten 0 with tint 0xFFFFFF leaves colours unchanged.
     */
    private void drawBuffered(ImageUtil img, int sx, int sy, int width, int height, int transform, int x, int y, int anchor, int lighten, int tint) {
        if (img == null || img.image == null) {
            return;
        }
        javax.microedition.lcdui.Image image = img.image;
        // Cut to the image first; a negative sx or sy is rejected just after.
        width = Math.min(width, image.getWidth() - sx);
        height = Math.min(height, image.getHeight() - sy);
        if (sx < 0 || sy < 0 || width <= 0 || height <= 0) {
            return;
        }
        // Both buffers are allocated on every call, unlike rowBuffer.
        int[] src = new int[width * height];
        image.getRGB(src, 0, width, sx, sy, width, height);
        // Transforms 4..7 turn the region by a quarter, swapping its width and height.
        boolean turned = transform >= 4;
        int dw = turned ? height : width;
        int dh = turned ? width : height;
        int[] dst = new int[dw * dh];
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                int dx;
                int dy;
                // Codes follow MIDP Sprite: 1 flips top to bottom, 2 mirrors left to right, 3
                // turns by half, 5 and 6 turn by a quarter, 4 and 7 mirror and turn.
                switch (transform) {
                    case 1: dx = px; dy = height - 1 - py; break;
                    case 2: dx = width - 1 - px; dy = py; break;
                    case 3: dx = width - 1 - px; dy = height - 1 - py; break;
                    case 4: dx = py; dy = px; break;
                    case 5: dx = height - 1 - py; dy = px; break;
                    case 6: dx = py; dy = width - 1 - px; break;
                    case 7: dx = height - 1 - py; dy = width - 1 - px; break;
                    default: dx = px; dy = py; break;
                }
                int c = src[py * width + px];
                // Fully transparent pixels are copied as they are.
                if ((lighten != 0 || tint != 0xFFFFFF) && (c >>> 24) != 0) {
                    // Each channel is scaled by tint, raised by lighten and capped at 255. Red 200
                    // with tint red 0x80 and lighten 0x60 gives 200 * 128 / 255 + 96 = 196.
                    int r = Math.min(255, (c >> 16 & 0xFF) * (tint >> 16 & 0xFF) / 255 + lighten);
                    int g = Math.min(255, (c >> 8 & 0xFF) * (tint >> 8 & 0xFF) / 255 + lighten);
                    int b = Math.min(255, (c & 0xFF) * (tint & 0xFF) / 255 + lighten);
                    c = c & 0xFF000000 | r << 16 | g << 8 | b;
                }
                dst[dy * dw + dx] = c;
            }
        }
        // MIDP anchor bits: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM, 64 BASELINE. The offsets use
        // the size after turning.
        if ((anchor & 1) != 0) {
            x -= dw / 2;
        } else if ((anchor & 8) != 0) {
            x -= dw;
        }
        if ((anchor & 2) != 0) {
            y -= dh / 2;
        } else if ((anchor & (32 | 64)) != 0) {
            y -= dh;
        }
        // Drawn with alpha processing on, so transparent pixels stay transparent.
        this.graphics.drawRGB(dst, 0, dw, x, y, dw, dh, true);
    }
}
