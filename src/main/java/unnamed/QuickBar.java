package unnamed;

/**
 * The horizontal quick-item bar (GameMain.settingsPanel): the usable items of the bag in a row of
 * cells at the bottom of the screen. GameHud opens it (sets items' layout, visible); GameMain.update
 * feeds it the drags and taps (scrollX, velocity, selectedIndex, selectDelay, cancelled); update()
 * runs the slide-in, the fling, and uses the chosen item a few frames after the tap.
 */
public class QuickBar {

    public boolean visible;
    /** The items shown (InventoryItem), rebuilt by refresh(). */
    public ObjectList items = new ObjectList((byte) 0);
    public int x;
    public int y;
    public int width;
    public int cellWidth = 34;
    public int cellHeight = 40;
    /** Per-cell y during the slide-in (starts at the screen bottom). */
    public int[] itemY = new int[0];
    public boolean[] itemFlags = new boolean[0];
    public int selectedIndex = -1;
    public int scrollX;
    public int maxScroll;
    public int targetScroll;
    public int velocity;
    public int openTimer;
    public boolean pressed;
    public int pressTimer;
    public boolean moving;
    /** The touch area of the bar (cells plus the name line above them). */
    public int left;
    public int top;
    public int areaWidth;
    public int areaHeight;
    /** Drag state kept by GameMain.update. */
    public boolean dragging;
    public int dragStartX;
    public int dragTicks;
    public boolean wasScrolling;
    public int[] history = new int[3];
    /** Frames until the tapped cell is used. */
    public int selectDelay;
    /** A tap outside the bar: it closes on the next update. */
    public boolean cancelled;

    public QuickBar() {
    }

    /** Rebuilds the item row from the bag: the potions and other quick-use items (type 0 and 1). */
    public static void refresh() {
        QuickBar bar = GameMain.settingsPanel;
        // Nothing to rebuild before the bar exists.
        if (bar == null) return;
        bar.items.removeAllElements();
        ObjectList bag = InventoryItem.allItems;
        if (bag != null) {
            int n = bag.size();
            for (int i = 0; i < n; ++i) {
                Object o = bag.elementAt(i);
                // Keeps only InventoryItems with typeId 1 or less, in bag order.
                if (o instanceof InventoryItem && ((InventoryItem) o).typeId <= 1) bar.items.addElement(o);
            }
        }
        // A selection past the new end is dropped.
        if (bar.selectedIndex >= bar.items.size()) bar.selectedIndex = -1;
        // The row's width beyond the screen: 10 cells of 34 px on a 240 px screen give 100. It is
        // 0 when all cells fit.
        bar.maxScroll = bar.items.size() * bar.cellWidth - GameMain.screenWidth;
        if (bar.maxScroll < 0) bar.maxScroll = 0;
    }

    /** True while the bar is still sliding in; a tap outside does not close it then. */
    public boolean isBusy() {
        return this.openTimer > 40 || this.selectDelay > 0;
    }

    public void update() {
        // The touch area is rebuilt every update from the bar's position, including the 15 px name
        // line above it.
        this.left = this.x;
        this.top = this.y - 15;
        this.areaWidth = this.width;
        this.areaHeight = this.cellHeight + 15;
        if (this.openTimer > 0) --this.openTimer;
        if (this.pressed) ++this.pressTimer;
        // Slide-in: each cell rises to the bar's y, the later ones a little behind.
        this.moving = false;
        for (int i = 0; i < this.itemY.length; ++i) {
            // Cell i starts rising only once 50 - openTimer passes 2*i. Each frame it climbs half
            // its remaining gap plus 1 px: 100 px below goes 49, 24, 11, 5, 2, 0.
            if (this.itemY[i] > this.y && (50 - this.openTimer) > i * 2) {
                this.itemY[i] -= (this.itemY[i] - this.y) / 2 + 1;
                if (this.itemY[i] < this.y) this.itemY[i] = this.y;
            }
            // moving stays true while any cell is off the bar line.
            if (this.itemY[i] != this.y) this.moving = true;
        }
        // Fling: velocity is in 1/100 px per frame and slows down by a tenth each frame.
        if (!this.dragging && this.velocity != 0) {
            // Velocity 1000 moves 10 px, then 900 moves 9, and so on until it drops below 100 and
            // stops.
            this.scrollX += this.velocity / 100;
            this.velocity = this.velocity * 9 / 10;
            if (MathUtil.abs(this.velocity) < 100) this.velocity = 0;
        }
        // Clamping waits until the drag ends.
        if (!this.dragging) {
            if (this.scrollX < 0) this.scrollX = 0;
            if (this.scrollX > this.maxScroll) this.scrollX = this.maxScroll;
            this.targetScroll = this.scrollX;
        }
        // Counts down only while set. At zero the tapped item is used once and the bar closes.
        if (this.selectDelay > 0 && --this.selectDelay == 0) {
            // The index is checked again because refresh may have shrunk the list.
            if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
                InventoryItem item = (InventoryItem) this.items.elementAt(this.selectedIndex);
                PacketSender.getInstance().useItem((short) item.itemId);
            }
            this.cancelled = true;
        }
        if (this.cancelled) {
            // Closing also drops the selection and any fling.
            this.cancelled = false;
            this.visible = false;
            this.selectedIndex = -1;
            this.velocity = 0;
        }
    }

    public void paint(Canvas g) {
        int n = this.items.size();
        g.setColor(0x101010);
        g.fillRect(this.x - 1, this.y - 1, this.width + 2, this.cellHeight + 2);
        g.setClip(this.x, this.y - 15, this.width, this.cellHeight + 15);
        for (int i = 0; i < n; ++i) {
            int cx = this.x + i * this.cellWidth - this.scrollX;
            // Cells entirely outside the bar are skipped.
            if (cx + this.cellWidth < this.x || cx > this.x + this.width) continue;
            // Cells with no slide-in entry are drawn on the bar line.
            int cy = i < this.itemY.length ? this.itemY[i] : this.y;
            g.setColor(i == this.selectedIndex ? 0x806020 : 0x303030);
            g.fillRect(cx + 1, cy + 1, this.cellWidth - 2, this.cellHeight - 2);
            InventoryItem item = (InventoryItem) this.items.elementAt(i);
            item.drawPlain(g, cx + this.cellWidth / 2, cy + this.cellHeight / 2 - 4, 24, 0);
            if (Fonts.small != null) {
                Fonts.small.drawString(g, String.valueOf(item.stackCount), cx + this.cellWidth - 3, cy + this.cellHeight - 12, 1);
                if (i == this.selectedIndex && item.name != null) {
                    // The selected item's name goes in the 15 px strip above the cells, inside the
                    // clip.
                    Fonts.small.drawString(g, item.name, cx + this.cellWidth / 2, this.y - 14, 2);
                }
            }
        }
        // Restores the clip to the whole screen in translated coordinates.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), GameMain.screenWidth, GameMain.screenHeight);
    }
}
