/*
 * Holds three five-frame tile animations in static arrays that every caller shares, and hands out
 * the current frame of each. setLevel loads the frames only for level 3 and clears them for any
 * other level. advance steps one shared frame index, and the three draw methods paint the frame at
 * that index, or nothing when it is not loaded. advance does nothing until setLevel has made the
 * current level 3.
 */
package unnamed;

public final class FrameCycler
{
    private static ImageUtil[] topFrames = new ImageUtil[5];
    private static ImageUtil[] glowFrames = new ImageUtil[5];
    private static ImageUtil[] dustFrames = new ImageUtil[5];

    /**
     * Starts at -100 so the first setLevel call, whatever its level, is never skipped by the
     * equality check.
     */
    private static int currentLevel = -100;
    private static int frameIndex;
    private static int tickCount;

    public static void setLevel(int var_level)
    {
        if (FrameCycler.currentLevel == var_level)
        {
            return;
        }

        // All three arrays are filled together, so a non-null top frame is enough to mark a slot
        // for clearing.
        for (int i = topFrames.length - 1; i > -1; i--)
        {
            if (topFrames[i] != null)
            {
                topFrames[i] = null;
                glowFrames[i] = null;
                dustFrames[i] = null;
            }
        }

        // Only level 3 has animated tiles
        if (var_level == 3)
        {
            String[] tileNames = {"t0.png", "t1.png", "t2.png", "t3.png", "t4.png"};
            String[] glowNames = {"g0.png", "g1.png", "g2.png", "g3.png", "g4.png"};
            String[] dustNames = {"d0.png", "d1.png", "d2.png", "d3.png", "d4.png"};
            String base = "/wt/tn/3/";

            for (int i = 0; i < 5; i++)
            {
                topFrames[i] = ImageUtil.load(base + tileNames[i]);
                glowFrames[i] = ImageUtil.load(base + glowNames[i]);
                dustFrames[i] = ImageUtil.load(base + dustNames[i]);
            }
        }

        FrameCycler.currentLevel = var_level;
    }

    public static void advance()
    {
        if (currentLevel != 3)
        {
            return;
        }

        // Step to the next frame every fourth tick
        if (++tickCount % 4 != 0)
        {
            return;
        }

        // Counts 0 to 4 and wraps: from 4 the increment gives 5, which resets to 0, so each frame
        // shows for four ticks and one full loop takes twenty.
        frameIndex = ++frameIndex > 4 ? 0 : frameIndex;
    }

    public static void drawSwamp(Canvas canvas, int x, int y)
    {
        if (topFrames[frameIndex] != null)
        {
            canvas.drawImage(topFrames[frameIndex], x, y, 0);
        }
    }

    public static void drawTileTypeB(Canvas canvas, int x, int y)
    {
        if (glowFrames[frameIndex] != null)
        {
            canvas.drawImage(glowFrames[frameIndex], x, y, 0);
        }
    }

    public static void drawTileTypeC(Canvas canvas, int x, int y)
    {
        if (dustFrames[frameIndex] != null)
        {
            canvas.drawImage(dustFrames[frameIndex], x, y, 0);
        }
    }
}
