/*
 * Draws a framed text bubble whose bottom edge sits at an anchor point, and times how long it
 * stays up. setText trims and wraps the message and sets the width, height and lifetime.
 * renderIfActive draws the bubble each frame while sliding it up into place, and isExpired counts
 * one frame down per call. setPosition moves the anchor, minus yOffset.
 */
package unnamed;

public final class Tooltip extends ActionBar
{

    public int yOffset;
    public int lifetime;

    public static ImageUtil[] images = new ImageUtil[2];
    private boolean autoClose = true;

    public String text;
    public String[] lines;

    public int textHeight;
    private int width;
    private int slideOffset;

    private int centerX = GameMain.centerX;
    private int anchorY = GameMain.centerY;

    /**
     * Decrements on every call, so it must be called once per frame; it returns true only once
     * lifetime is 0 or below and autoClose is set.
     */
    public final boolean isExpired()
    {
        --lifetime;
        if(lifetime>0 || !autoClose) {
            return false;
        }
        return true;
    }

    public final void setText(String msg, boolean closeDirect)
    {
        this.autoClose = closeDirect;
        msg = msg.trim();
        width = Fonts.font.stringWidth(msg);
        // Clamps the box to 20 to 100 pixels; longer text wraps to that width.
        if(width > 100)
        {
            width=100;
        }
        else if(width < 20)
        {
            width = 20;
        }
        slideOffset=8;
        text = msg;
        lines = Fonts.font.wrap(msg, width);
        textHeight = GameMain.textMargin*lines.length;
        // More than two wrapped lines gets 140 frames instead of 80.
        if(lines.length > 2)
        {
            lifetime = 140;
            return;
        }
        lifetime = 80;
        return;
    }

	public final void renderIfActive(Canvas gfx) {
        try
        {
            if(slideOffset > 0)
            {
                // Starting from 8, it draws the box 6, 4, 2 and then 0 pixels below its resting
                // place over four frames.
                slideOffset-=2;
            }
            int lineCount;
            int y = anchorY-textHeight+slideOffset;
            int x = centerX-(width/2);
            gfx.setColor(0xFFFFFFFF);
            gfx.fillRect(x, y-8, width, textHeight+16);
            gfx.fillRect(x-7, y, 8, textHeight);
            gfx.fillRect(x+width, y, 8, textHeight);
            gfx.setColor(0xFF130F0D);
            // lineCount briefly holds the frame's top edge and is reused below for the line count.
            lineCount = y-8;
            gfx.fillRect(x, lineCount, width, 1);
            gfx.fillRect(x, y+textHeight+7, width, 1);
            gfx.fillRect(x-8, y, 1, textHeight);
            gfx.fillRect((x+width)+7, y, 1, textHeight);
            gfx.drawRegion(images[0], 0, 0, 8, 8, 0, x-8, lineCount, 0);
            gfx.drawRegion(images[0], 0, 8, 8, 8, 0, x+width, lineCount, 0);
            gfx.drawRegion(images[0], 0, 24, 8, 8, 0, x-8, y+textHeight, 0);
            gfx.drawRegion(images[0], 0, 16, 8, 8, 0, x+width, y+textHeight, 0);
            gfx.drawImage(images[1], ((x+(width/2))-3), (y+textHeight)+7, 0);
            if(lines == null) {
                return;
            }
            lineCount = lines.length;
            for(int i=0; i<lineCount; ++i)
            {
                Fonts.font.drawString(gfx, lines[i], x+(width/2), (y+1)+(i*GameMain.textMargin), 2);
            }
        }
        catch (Exception e)
        {
           return;
        }
	}

    public final void setPosition(int x, int y)
    {
        centerX = x;
        anchorY = y;
        // yOffset is read at this moment, so it must be set before this call.
        anchorY -= yOffset;
    }

}
