package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The program's start: MidletGame builds GameMain, the first screen updates and paints. */
public class StartTest {

    @Test
    public void theProgramStartsOnTheLoginScreenAndPaintsAFrame() throws Exception {
        GameHarness.start();
        assertSame(GameMain.resourceLoader, GameMain.hudLayer);
        Image image = Image.createImage(GameMain.screenWidth, GameMain.screenHeight);
        RenderTarget target = new RenderTarget();
        target.graphics = image.getGraphics();
        GameMain.instance.update();
        GameMain.instance.paint(target);
        // GameMain.paint swallows exceptions: the screen's own paint shows them.
        GameMain.hudLayer.renderIfActive(new Canvas(image.getGraphics()));
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 2, 2, 1, 1);
        assertEquals(0x20304a, pixel[0] & 0xffffff);
    }
}
