package unnamed;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** The program's start: MidletGame puts up its canvas, whose frames show the login screen with the server list. */
public class StartTest {

    /**
     * Passes only once the selector's pixels match. Whether this test started the program or an
     * earlier one did, the same login screen is expected.
     */
    @Test
    public void theProgramStartsOnTheLoginScreenWithTheServerListLoaded() throws Exception {
        // Started here, or started again when an earlier test started it.
        if (!GameHarness.start()) GameHarness.startAgain();
        // The server selector as the login screen draws it with the list's first entry
        // (stubs/standin/servers.txt): its text in the normal font on the screen's fill.
        final int x = GameMain.centerX - 69, y = GameMain.centerY - 69, w = 138, h = 18;
        // Drawn off-screen with the font and colours the login screen uses, so the text renders as
        // it does on the real display.
        Image expected = Image.createImage(GameMain.screenWidth, GameMain.screenHeight);
        Graphics g = expected.getGraphics();
        g.setColor(0x20304a);
        g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        g.setFont(Fonts.normal.face);
        g.setColor(0xffffff);
        g.drawString("< Local 1 >", GameMain.centerX, GameMain.centerY - 67, Graphics.TOP | Graphics.HCENTER);
        final int[] want = new int[w * h];
        // Only the w x h selector box is copied. Pixel (x + c, y + r) lands at want[r * w + c].
        expected.getRGB(want, 0, w, x, y, w, h);
        // What MicroEmulator's display shows (the frame the canvas painted), once the splash is over.
        final BufferedImage frame = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        GameHarness.waitFor("the server selector showing the list's first entry", 5000, new GameHarness.Check() {
            public boolean done() {
                // Index i is column i % w, row i / w (w = 138: i = 140 is column 2, row 1). The
                // mask compares RGB only, so alpha bytes that differ do not count.
                for (int i = 0; i < w * h; i++) if (((want[i] ^ frame.getRGB(x + i % w, y + i / w)) & 0xffffff) != 0) return false;
                return true;
            }
        });
    }
}
