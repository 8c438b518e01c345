/*
 * Keeps labelled HUD entries, each with an optional icon and an optional countdown, in two static
 * lists that updateAll prunes and drawAll paints. A state of 1 counts down to endTime against
 * Clock.now(), state 2 expires at the next check, and other states never expire on their own.
 * expireAll flags every entry so the next updateAll drops it, and drawAll skips flagged entries in
 * the meantime. pendingItems are laid out in a row beside a HUD button and activeItems in a
 * column, with text colour chosen by how much of the duration remains.
 */
package unnamed;

public final class TimedItem
{
    public static ObjectList activeItems = new ObjectList((byte) 0);
    public static ObjectList pendingItems = new ObjectList((byte) 0);

    /**
     * For state 1 this is the absolute time the countdown ends, read against Clock.now(); for
     * other states the value itself is shown, formatted as milliseconds.
     */
    public long endTime;
    public int duration;
    public String label;
    public byte type;
    public byte state;
    /**
     * Chooses the short text on a black strip under the icon instead of the long text beside it.
     */
    public boolean compact;
    private boolean expired;
    /**
     * Position in InventoryItem.pingPongFrames, kept per entry so each animated icon steps on its
     * own.
     */
    private byte frameIndex;
    public short priority;
    /**
     * -1 means text only; otherwise, together with type, it selects the registry entry whose
     * sprite is drawn.
     */
    public short iconIndex;

    public TimedItem()
    {
        frameIndex = 0;
        type = 4;
        priority = -10000;
        iconIndex = -1;
    }

    public static void updateAll()
    {
        ObjectList var_itemList = new ObjectList((byte) 0);
        Object obj = null;

        // Expired entries are collected during the scan and removed afterwards, so removal does
        // not shift the indexes still to be read; null slots are skipped.
        for (int j = activeItems.size() - 1; j > -1; j--)
        {
            if ((obj = activeItems.get(j)) != null)
            {
                TimedItem w;
                (w = (TimedItem)obj).checkExpired();

                if (w.expired)
                {
                    var_itemList.add(w);
                }
            }
        }

        for (int k = var_itemList.size() - 1; k > -1; k--)
        {
            activeItems.remove(var_itemList.get(k));
        }

        var_itemList.clear();
        TimedItem t = null;

        for (int l = pendingItems.size() - 1; l > -1; l--)
        {
            if ((t = (TimedItem)pendingItems.get(l)) != null)
            {
                TimedItem w;
                (w = t).checkExpired();

                if (w.expired)
                {
                    var_itemList.add(w);
                }
            }
        }

        for (int i1 = var_itemList.size() - 1; i1 > -1; i1--)
        {
            pendingItems.remove(var_itemList.get(i1));
        }

        var_itemList.clear();
    }

    public static void drawAll(Canvas var_canvas)
    {
        Object obj = null;
        // Pending entries run rightward from 32 pixels past HUD button 1 and 3 pixels above it,
        // moved 30 more when hasQueuedItems is true; each takes 30 pixels, and the last in the
        // list is drawn leftmost.
        int l = GameHud.buttonPositions[1][0] + 32;
        int x = GameHud.buttonPositions[1][1] - 3;

        if (GameHud.hasQueuedItems())
        {
            l += 30;
        }

        TimedItem w;
        int j;

        for (int k = pendingItems.size() - 1; k > -1; k--)
        {
            if ((w = (TimedItem)pendingItems.get(k)) != null && !w.expired)
            {
                w.drawItem(var_canvas, l, x);
                l += 30;
            }
        }

        // From here l is the column's x and x is its y: x starts at panelX plus 24, or screenWidth
        // minus 38 on the city map, and y starts at 42, plus textMargin on the city map.
        l = GameHud.panelX;
        j = 2;

        if (GameHud.isCityMap())
        {
            l = GameMain.screenWidth - 62;
            j += GameMain.textMargin;
        }

        x = j + 40;
        l += 24;

        // A target in mode 0 pushes the column 12 pixels down, for example from 42 to 54; each
        // entry then takes 18 pixels.
        if (GameScene.target != null && GameScene.target.mode == 0)
        {
            x += 12;
        }

        for (int i = activeItems.size() - 1; i > -1; i--)
        {
            if ((w = (TimedItem)activeItems.get(i)) != null && !w.expired)
            {
                w.drawItem(var_canvas, l, x);
                x += 18;
            }
        }
    }

    public static void expireAll()
    {
        Object obj = null;

        // Only flags entries; they stay in the lists until the next updateAll removes them.
        for (int j = activeItems.size() - 1; j > -1; j--)
        {
            Object obj1;

            if ((obj1 = activeItems.get(j)) != null)
            {
                ((TimedItem)obj1).expired = true;
            }
        }

        Object obj2 = null;

        for (int k = pendingItems.size() - 1; k > -1; k--)
        {
            Object obj3;

            if ((obj3 = pendingItems.get(k)) != null)
            {
                ((TimedItem)obj3).expired = true;
            }
        }
    }

    private void drawItem(Canvas var_canvas, int var_x, int var_y)
    {
        if (expired)
        {
            return;
        }

        // Nothing is drawn while a HUD layer exists but is inactive; with no layer at all, drawing
        // goes ahead.
        if (GameMain.hudLayer != null && !GameMain.hudLayer.isActive())
        {
            return;
        }

        int state;

        if (iconIndex > -1)
        {
            Item3 info = null;

            // The type picks the registry lookup; types other than 3, 4, 5, 7, 8 and 9 leave info
            // null and fall through to the badge.
            if (type == 5)
            {
                info = ItemRegistry.getForType5(iconIndex);
            }
            else if (type == 4)
            {
                info = ItemRegistry.getForType4(iconIndex);
            }
            else if (type == 3)
            {
                info = ItemRegistry.getForType3(iconIndex);
            }
            else if (type == 7)
            {
                info = ItemRegistry.getForType7(iconIndex);
            }
            else if (type == 8)
            {
                info = ItemRegistry.getForType8(iconIndex);
            }
            else if (type == 9)
            {
                info = ItemRegistry.getForType9(iconIndex);
            }

            if (info != null && info.sprite != null)
            {
                // Icons three frames tall are animated
                if (ImageUtil.getHeight(info.sprite.image) / 18 == 3)
                {
                    // Every sixth frame the index steps through pingPongFrames, wrapping by its
                    // length, which is raised to 1 only to keep the modulo defined. A
                    // 54-pixel-tall icon gives 54 / 18 = 3 and draws the 18 x 18 row at
                    // pingPongFrames[frameIndex] * 18.
                    if (GameMain.frameCounter % 6 == 0)
                    {
                        int frameCount = InventoryItem.pingPongFrames.length;

                        if (frameCount == 0)
                        {
                            frameCount = 1;
                        }

                        frameIndex = (byte)((frameIndex + 1) % frameCount);
                    }

                    var_canvas.drawRegion(info.sprite, 0, InventoryItem.pingPongFrames[frameIndex] * 18, 18, 18, 0, var_x + 10, var_y + 1, 3);
                }
                else
                {
                    var_canvas.drawImage(info.sprite, var_x + 10, var_y + 1, 3);
                }
            }
            else
            {
                Badge.draw(var_canvas, 0, var_x, var_y, 3);
            }

            // Severity 1 uses the warning font, 0 the critical font and anything else the normal
            // font, in both layouts.
            state = getSeverity();

            if (!compact)
            {
                if (state == 1)
                {
                    int j = var_x - 5;
                    int k = var_y;
                    String label = getTopText();
                    Fonts.warnFont.drawString(var_canvas, label, j, k, 1);
                }
                else if (state == 0)
                {
                    int l = var_x - 5;
                    int i1 = var_y;
                    String label = getTopText();
                    Fonts.criticalFont.drawString(var_canvas, label, l, i1, 1);
                }
                else
                {
                    int j1 = var_x - 5;
                    int k1 = var_y;
                    String label = getTopText();
                    Fonts.normalFont.drawString(var_canvas, label, j1, k1, 1);
                }

                return;
            }

            // Compact mode fills a 30 x 10 black strip 10 pixels below the slot and writes the
            // short text on it from x + 10 with anchor 2.
            var_canvas.setColor(0xFF000000);
            var_canvas.fillRect(var_x - 5, var_y + 10, 30, 10);

            if (state == 1)
            {
                int l1 = var_x + 10;
                int i2 = var_y + 10;
                String label = getBottomText();
                Fonts.warnFont.drawString(var_canvas, label, l1, i2, 2);
            }
            else if (state == 0)
            {
                int j2 = var_x + 10;
                int k2 = var_y + 10;
                String label = getBottomText();
                Fonts.criticalFont.drawString(var_canvas, label, j2, k2, 2);
            }
            else
            {
                int l2 = var_x + 10;
                int i3 = var_y + 10;
                String label = getBottomText();
                Fonts.normalFont.drawString(var_canvas, label, l2, i3, 2);
            }

            return;
        }

        // With no icon the same layouts apply, except that the long text starts at x + 15, 20
        // pixels further right.
        state = getSeverity();

        if (!compact)
        {
            if (state == 1)
            {
                int j3 = var_x + 15;
                int k3x = var_y;
                String label = getTopText();
                Fonts.warnFont.drawString(var_canvas, label, j3, k3x, 1);
            }
            else if (state == 0)
            {
                int l3 = var_x + 15;
                int i4 = var_y;
                String label = getTopText();
                Fonts.criticalFont.drawString(var_canvas, label, l3, i4, 1);
            }
            else
            {
                int j4 = var_x + 15;
                int k4 = var_y;
                String label = getTopText();
                Fonts.normalFont.drawString(var_canvas, label, j4, k4, 1);
            }

            return;
        }

        var_canvas.setColor(0xFF000000);
        var_canvas.fillRect(var_x - 5, var_y + 10, 30, 10);

        if (state == 1)
        {
            int l4 = var_x + 10;
            int i5 = var_y + 10;
            String label = getBottomText();
            Fonts.warnFont.drawString(var_canvas, label, l4, i5, 2);
        }
        else if (state == 0)
        {
            int j5 = var_x + 10;
            int k5 = var_y + 10;
            String label = getBottomText();
            Fonts.criticalFont.drawString(var_canvas, label, j5, k5, 2);
        }
        else
        {
            int l5 = var_x + 10;
            int i6 = var_y + 10;
            String label = getBottomText();
            Fonts.normalFont.drawString(var_canvas, label, l5, i6, 2);
        }
    }

    public final boolean isTimed()
    {
        if (state == 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Once expired, an entry stays expired; state 1 expires when endTime is at or before now, so
     * endTime 5000 at now 5000 gives 0 and expires.
     */
    private void checkExpired()
    {
        if (expired)
        {
            return;
        }

        if (isTimed())
        {
            expired = endTime - Clock.now() <= 0L;
        }

        if (state == 2)
        {
            expired = true;
        }
    }

    // 2 = plenty of time left, 1 = running low, 0 = almost or fully elapsed
    private byte getSeverity()
    {
        if (!isTimed())
        {
            return 2;
        }

        // Remaining time as a percentage of duration: with duration 60000, 40000 left gives 66 and
        // severity 2, 15000 gives 25 and severity 1, and 9000 gives 15 and severity 0. Values from
        // 20 to 50 inclusive count as 1, and untimed entries are always 2.
        long duration = this.duration;
        long now = Clock.now();
        long l;

        if ((l = endTime - now) <= 0L)
        {
            return 0;
        }

        long capacityPercent;

        if ((capacityPercent = l * 100L / duration) > 50L)
        {
            return 2;
        }

        if (capacityPercent < 20L)
        {
            return 0;
        }

        return 1;
    }

    private String getTopText()
    {
        long l;

        // Timed entries show the time left and others show endTime as it stands. A value of 0 or
        // less leaves just the label and a space, a null label prints as null, and the result does
        // not depend on iconIndex.
        if (isTimed())
        {
            l = endTime - Clock.now();
        }
        else
        {
            l = endTime;
        }

        if (iconIndex > -1)
        {
            return (new StringBuffer(String.valueOf(label))).append(" ").append(l > 0L ? formatLong(l, isTimed()) : "").toString();
        }

        return (new StringBuffer(String.valueOf(label))).append(" ").append(l > 0L ? formatLong(l, isTimed()) : "").toString();
    }

    private String getBottomText()
    {
        long l;

        if (isTimed())
        {
            l = endTime - Clock.now();
        }
        else
        {
            l = endTime;
        }

        if (iconIndex > -1)
        {
            return (new StringBuffer(String.valueOf(label))).append(" ").append(l > 0L ? formatShort(l, isTimed()) : "").toString();
        }

        return (new StringBuffer(String.valueOf(label))).append(" ").append(l > 0L ? formatShort(l, isTimed()) : "").toString();
    }

    private static String formatLong(long durationMs, boolean var_showLabel)
    {
        // 0x36ee80 is 3,600,000, the milliseconds in an hour, so one sixtieth of it is a minute.
        // 3,723,000 ms gives 1h:2m:3s, 125,000 gives 2m:5s, and 45,000 gives 45s, or 45 when the
        // label flag is false. Parts are not zero-padded.
        long hours = durationMs / 0x36ee80L;
        long minutes = (durationMs - hours * 0x36ee80L) / (0x36ee80L / 60L);
        long secs = (durationMs - hours * 0x36ee80L - minutes * (0x36ee80L / 60L)) / 1000L;
        Object s = null;

        if (hours <= 0L)
        {
            if (minutes > 0L)
            {
                return (new StringBuffer(String.valueOf(minutes))).append("m:").append(secs).append("s").toString();
            }
            else if (var_showLabel)
            {
                return (new StringBuffer(String.valueOf(secs))).append("s").toString();
            }
            else
            {
                return (new StringBuffer(String.valueOf(secs))).toString();
            }
        }
        else
        {
            return (new StringBuffer(String.valueOf(hours))).append("h:").append(minutes).append("m:").append(secs).append("s").toString();
        }
    }

    private static String formatShort(long durationMs, boolean var_showLabel)
    {
        // Same split as formatLong but with colons only: 3,723,000 ms gives 1:2:3 and 125,000
        // gives 2:5; under a minute, both flag branches give bare seconds, such as 45.
        long hours = durationMs / 0x36ee80L;
        long minutes = (durationMs - hours * 0x36ee80L) / (0x36ee80L / 60L);
        long secs = (durationMs - hours * 0x36ee80L - minutes * (0x36ee80L / 60L)) / 1000L;
        Object s = null;

        if (hours <= 0L)
        {
            if (minutes > 0L)
            {
                return (new StringBuffer(String.valueOf(minutes))).append(":").append(secs).toString();
            }
            else if (var_showLabel)
            {
                return (new StringBuffer(String.valueOf(secs))).toString();
            }
            else
            {
                return (new StringBuffer(String.valueOf(secs))).toString();
            }
        }
        else
        {
            return (new StringBuffer(String.valueOf(hours))).append(":").append(minutes).append(":").append(secs).toString();
        }
    }
}
