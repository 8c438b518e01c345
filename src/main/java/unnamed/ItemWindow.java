/*
 * Drives an item window with seven layouts chosen by menuType (0–6). The constructor places slot
 * centres on a ring around the panel, and open() resets the shared static state and picks which
 * buttons show. onPointerUp turns button command ids into confirmation dialogs and PacketSender
 * requests, onClick advances a result animation through the static state value, and renderIfActive
 * draws slots, items, cost text and queued effects. Most data lives in public static fields
 * (selected item, carried materials, level cost table, counts, prices), so whatever fills them
 * before open() or during the animation decides what is drawn and sent. Effects queued through
 * queueEffect, queueAnimation and queueTrack are updated and pruned at the end of every onClick.
 */
package unnamed;

public final class ItemWindow extends InfoPanel
{
    /**
     * Selects the layout and behaviour for the window's whole life; only 0 to 6 get slots, buttons
     * and animation branches. Modes 0, 3, 4, 5 and 6 share a five-slot ring with a centre slot,
     * mode 1 has two facing slots, and mode 2 has a six-slot ring around a centre slot.
     */
    private byte menuType;
    /**
     * Per-slot name cache for mode 0. drawDetailsPanel stores the name of each slotItemIds entry
     * it can resolve and keeps the previous name while the definition is not loaded, so the array
     * must be at least as long as the level's materialCounts.
     */
    public static String[] itemNames;
    /**
     * Top-left corner of the side info box, taken from contentX and contentY - 3 in the
     * constructor. The stats, details and upgrade panels are drawn from here, and the touch close
     * icon is placed relative to it.
     */
    private int panelX;
    private int panelY;
    /**
     * Cost table indexed by the selected item's progress clamped to 14, so it needs at least
     * fifteen entries. Each entry gives goldCost, gemCost and the materialCounts a step from that
     * level needs.
     */
    public static ItemEntry[] levelStats;
    /**
     * Optional alternative price per level, indexed like levelStats. When it is null, the extra
     * price text in the mode 0 question and details panel is left out.
     */
    public static int[] sellPrices;
    /**
     * Item in the centre slot for modes 0 and 3 to 6. Its progress picks the levelStats row. In
     * state 5 it is rebuilt from the inventory lists while visible is not set, so the slot shows
     * the copy after the result.
     */
    public static InventoryItem selectedItem;
    /**
     * Source item of mode 1, drawn in slot 0; the transfer command and button only appear when
     * both it and rightItem are set.
     */
    public static InventoryItem leftItem;
    /**
     * Receiving item of mode 1, drawn in slot 1 and rebuilt from the inventory when a transfer
     * finishes.
     */
    public static InventoryItem rightItem;
    /**
     * Centre item of mode 2 (slot 6). When it is null, the craft prompts offer selling rather than
     * upgrading; state 5 refreshes it through searchId.
     */
    public static InventoryItem targetItem;
    /**
     * Per-slot value compared with levelStats[level].materialCounts. A slot whose level count is
     * greater than this number is drawn in the warning font and, in mode 0, highlighted on the
     * ring. Needs at least as many entries as materialCounts.
     */
    public static int[] requiredCounts;
    /**
     * Item ids of the five ring slots in mode 0, resolved through InventoryItem.findItemById for
     * both the ring pictures and the material rows of the details panel.
     */
    public static short[] slotItemIds;
    /**
     * Parallel to requirements. An entry below the matching amount draws that requirement in the
     * warning font, both on the ring and in the upgrade list.
     */
    public static int[] requirementOwnedCounts;
    // 0 idle, 1 start, 2 gathering, 3/4 result, 5 settling, 6 finished
    public static byte state;
    /**
     * Result that state 2 waits for. Modes 0 and 3 to 6 stay in state 2 until it becomes 3 or 4,
     * then copy it into state; mode 0 also lights the centre slot while it is 4 during state 5.
     * open() resets it to 0, or to -1 in mode 1.
     */
    public static byte pendingState;
    /**
     * Marks that ring slot 4 holds an extra item. A travel effect from slot 4 is added at start
     * and a subType 11 material is drawn there. After a mode 0 result, the flag stays only while
     * an inventory entry matching upgradeItem still exists.
     */
    public static boolean hasExtraSlot;
    /**
     * Whether the side info panel is drawn. With a side panel (itemWidth > 0) open() forces it on;
     * without one, the back command toggles it and each started action turns it off.
     */
    private static boolean showActions;
    /**
     * Command 0 in most modes. Mode 0 switches it to command 7 while visible is set, and its text
     * changes per mode in open() and onClick.
     */
    private HudLabel useButton;
    private HudLabel backButton;
    /**
     * Command 3, the mode 1 transfer; shown only while both mode 1 items are set and the transfer
     * is not completed.
     */
    private HudLabel transferButton;
    /**
     * Command 4 in mode 2; its text becomes the sell label when no target item is set.
     */
    private HudLabel craftButton;
    /**
     * Mode 6 pay buttons, together with cashPayButton and gemPayButton: commands 10, 11 and 18,
     * shown through updateButtonRow according to the nonzero pay counts.
     */
    private HudLabel goldPayButton;
    private HudLabel cashPayButton;
    /**
     * Command 8 in mode 2; on touch screens it is always the first visible button.
     */
    private HudLabel sellCraftButton;
    private HudLabel gemPayButton;
    /**
     * Actors drawn over the slots by renderIfActive and updated at the end of each onClick, which
     * removes those that report removed. The list is static, so effects queued by any window
     * instance share it.
     */
    public static ObjectList effects = new ObjectList((byte) 0);
    /**
     * Message opened in the splash screen when a result animation reaches its finishing step.
     */
    public static String emptyText = "";
    /**
     * Touch-screen button row, rebuilt by open() and after each result. It is drawn and hovered
     * only while no splash, dialog or overlay is up and either margin is 1 or a side panel exists.
     */
    private ObjectList visibleButtons = new ObjectList((byte) 0);
    /**
     * Materials the player has placed, in slot order: entry j is drawn at itemCoords[j]. Mode 3
     * sends up to three of them; modes 4, 5 and 6 send the first.
     */
    public static ObjectList carriedItems = new ObjectList((byte) 0);
    /**
     * Set when a mode 1 transfer or mode 2 craft has finished. The next open() still sees it while
     * choosing buttons, so no action is offered, and then clears the finished items and this flag.
     */
    public static boolean completed;
    /**
     * The closing boolean of an opcode-23 list packet: false until a complete packet has been read,
     * so a dropped packet leaves the window marked as not ready.
     */
    public static boolean pendingFlag;
    /**
     * Set by the use and drop commands. In mode 0 it lets state 2 jump straight to pendingState
     * and keeps the end-of-result message from opening. The pay choice, open() and the end of a
     * mode 0 result clear it.
     */
    private static boolean actionPending;
    /**
     * Scroll layout shared by the sale info view and the touch stats list; mode 6 updates and
     * refreshes it on every onClick.
     */
    private TextLayout scrollList = new TextLayout();
    /**
     * Height used for the ring centre, fixed at 188 like maxX.
     */
    private int panelSize;
    /** Top-left corner of the window's panel (Layout's panel), the base of the slot ring and grid. */
    private int originX;
    private int originY;
    /** The "rebuild" picture drawn in the middle of the upgrade panel (modes 0 and 2). */
    private ImageUtil textCache;
    /** The close command (-1) of the window; the left soft key while nothing is chosen. */
    private HudLabel closeButton;
    /**
     * Where the rebuild picture is drawn: 4 px right of the panel centre, which is computed from
     * maxX and panelSize.
     */
    private int iconX;
    private int iconY;
    /**
     * Item ids and amounts a mode 2 craft consumes, one ring slot each. Null hides the craft
     * button and the upgrade list; the end of a craft sets it back to null.
     */
    public static ItemEntry[] requirements;
    /**
     * Price quoted in the command 4 prompts; craft requests confirmed from those prompts send 0 as
     * their last argument.
     */
    public static int sellValue;
    /**
     * Price quoted in the command 8 prompts; craft requests confirmed from those prompts send 1 as
     * their last argument.
     */
    public static int priceB;
    /**
     * Duration shown through GameHud.formatTime in the upgrade prompt and the upgrade list.
     */
    public static int timeLimit;
    /** Seconds left of a craft under way (opcode 77 state 5). */
    public static short timerSeconds;
    /**
     * Title of the mode 2 upgrade list and the name quoted in its upgrade prompt.
     */
    public static String targetName = "";
    /**
     * Id sent with every craft request (commands 5, 6, 16 and 17).
     */
    public static int itemId;
    /**
     * Count shown after countLabel in the craft prompts and the upgrade list.
     */
    public static short costShort;
    /**
     * Id looked up with InventoryItem.findInItems(3, searchId) in mode 2 state 5 to rebuild
     * targetItem after a craft.
     */
    public static short searchId;
    /**
     * Value text per carried item in the mode 6 stats list. It has five entries indexed like
     * carriedItems, and a slotFlags entry of 0 draws the matching text in the warning font.
     */
    public static String[] slotNames = { "", "", "", "", "" };
    public static byte[] slotFlags = new byte[5];
    /**
     * Number of 32 px columns in the content width, (contentWidth - 8) / 32. Without a side panel,
     * the mode 0 description wraps at (columnCount - 1) << 5; for example, contentWidth 200 gives
     * 6 columns and a 160 px wrap.
     */
    private int columnCount;
    /**
     * Width of the info box; the 140 default is replaced by itemWidth in the constructor.
     */
    private int bodyWidth;
    /**
     * Slot centres as [slot][x, y]: seven slots in mode 2 (6 is the centre), six in the ring modes
     * (5 is the centre) and two in mode 1.
     */
    private int[][] itemCoords;
    private int[][] slotCoords;
    /**
     * Mode 6 prices, together with cashCount and gemCount. A zero value hides that row and its pay
     * button, and a value above the player's coins, cash or gems draws its amount in the alert
     * font. refreshButtons clears all three.
     */
    public static int goldCount;
    public static int cashCount;
    public static int gemCount;
    /**
     * Item drawn in ring slot 4 in place of a subType 11 material while hasExtraSlot is set. After
     * a mode 0 result it is searched for by id in the inventory.
     */
    public static InventoryItem upgradeItem;
    /**
     * Mode 6 switch: the use command sends request code 11, the info panel shows the full item
     * info instead of the stats list, and the use label changes.
     */
    public static boolean isSale = false;
    /**
     * Extra wait of a mode 1 transfer, the left item's progress times 120, added to both the track
     * length and the time before the result.
     */
    private int waitDuration;
    /**
     * Serves two roles. It is a call counter while small, and a frameTime timestamp once state 2
     * has counted to 10. State 5 counts calls again up to 100, and the centre item stays hidden
     * while state is 5 and this value is 15 or less.
     */
    private long stateTimer;
    /**
     * Calls left in which modes 3, 5 and 6 rebuild the info box from selectedItem. State 5 sets it
     * to 1 on every call, so the box follows the refreshed item.
     */
    public static byte refreshTicks;
    /** Extra text of the item shown in the info box (kept with its lines by refreshInfo). */
    private String infoExtra;

    /**
     * Copies the selected item's text into the inherited info box fields and decides whether a
     * scroller is needed. Lines are counted as one header row plus the item's lines and texts. If
     * their height exceeds the panel height less 30 px, a Scroller gets the overflow as its range.
     * Example: textMargin 12 with ten lines and two texts gives 13 × 12 = 156 px; with panelHeight
     * 150 the limit is 120, so the range is 36.
     */
    private void refreshInfo()
    {
        // Clears the previous item's text first, so nothing stale remains when there is no
        // selected item or the new one lacks a part.
        this.labels = null;
        this.values = null;
        this.subtitles = null;
        // A null name keeps the previous header.
        if (ItemWindow.selectedItem != null && ItemWindow.selectedItem.name != null)
        {
            this.header = ItemWindow.selectedItem.name;
        }

        this.scrollBar = null;
        if (ItemWindow.selectedItem != null)
        {
            // Starts at 1 for the header row, so an item with neither lines nor texts still counts
            // one row.
            int lineCount = 1;
            this.labels = ItemWindow.selectedItem.lines;
            this.items = ItemWindow.selectedItem.subEntries;
            this.subtitles = ItemWindow.selectedItem.texts;
            this.infoExtra = ItemWindow.selectedItem.extraText;
            this.labelFonts = ItemWindow.selectedItem.lineColors;
            this.titleColor = ItemWindow.selectedItem.level;
            if (ItemWindow.selectedItem.lines != null)
            {
                lineCount = 1 + this.labels.length;
            }

            if (ItemWindow.selectedItem.texts != null)
            {
                lineCount += ItemWindow.selectedItem.texts.length;
            }

            // The overflow case returns here, so only one scroller is made when the text is too
            // long.
            if (lineCount * GameMain.textMargin > ItemWindow.panelHeight - 30)
            {
                this.scrollBar = new Scroller();
                this.scrollBar.setup(ItemWindow.contentX, ItemWindow.contentY, ItemWindow.itemWidth, ItemWindow.panelHeight, 0, 0, lineCount * GameMain.textMargin - (ItemWindow.panelHeight - 30));
                return;
            }

            // Touch screens still get a scroller, with zero range, when the text fits.
            if (GameMain.isTouchScreen)
            {
                this.scrollBar = new Scroller();
                this.scrollBar.setup(ItemWindow.contentX, ItemWindow.contentY, ItemWindow.itemWidth, ItemWindow.panelHeight, 0, 0, 0);
            }
        }
    }

    /**
     * Builds the slot layout and buttons for menuType, then runs open() and loads the centre
     * picture. label becomes the title drawn over the panel and quoted in the mode 2 sell prompts.
     */
    public ItemWindow(String label, byte type)
    {
        this.bodyWidth = 140;
        // The pending flag is static, so a value left by an earlier window is cleared before this
        // one starts.
        ItemWindow.actionPending = false;
        this.visible = false;
        this.textCache = null;
        this.menuType = type;
        this.kind = 10;
        this.title = label;

        this.originX = Layout.panelLeft;
        this.originY = Layout.panelTop;
        this.maxX = 188;
        this.panelSize = 188;

        this.columnCount = (this.contentWidth - 8) / 32;

        this.bodyWidth = ItemWindow.itemWidth;
        this.panelX = ItemWindow.contentX;
        this.panelY = ItemWindow.contentY - 3;
        // Centre of the panel from maxX and panelSize, used for the picture position; the item
        // slots below use contentWidth / 2 for x instead.
        int centerX = this.originX + this.maxX / 2;
        int centerY = this.originY + this.panelSize / 2;

        this.iconX = centerX + 4;
        this.iconY = centerY;

        // Close sends -1, which resets the pay counts before the base handler runs; back sends 1,
        // which toggles the info panel.
        this.closeButton = new HudLabel(Strings.closeLabel, -1, this);
        this.backButton = new HudLabel(Strings.backLabel, 1, this);
        if (GameMain.isTouchScreen)
        {
            // On touch screens the close button keeps its command but shows noneLabel.
            this.closeButton.setText(Strings.noneLabel);
        }

        // Mode 2 ring: ords maps each 60° step to a slot, so 0° is slot 1, 60° slot 5, 120° slot
        // 2, 180° slot 4, 240° slot 0 and 300° slot 3. The seventh entry has radius 0, which puts
        // slot 6 at the centre.
        if (this.menuType == 2)
        {
            this.itemCoords = Clock.createGrid(7, 2);
            // Slot centre = panel corner + polar offset + half the content width and half
            // panelSize.
            int[] ords = new int[] { 1, 5, 2, 4, 0, 3, 6 };
            int[] radii = new int[] { 45, 45, 45, 45, 45, 45, 0 };
            int angleDeg = 0;
            for (int idx = 0; idx < 7; idx++)
            {
                int[] point = MathUtil.polarOffset(angleDeg, radii[idx]);
                this.itemCoords[ords[idx]][0] = this.originX + point[0] + this.contentWidth / 2;
                this.itemCoords[ords[idx]][1] = this.originY + point[1] + this.panelSize / 2;
                angleDeg += 60;
            }

            this.sellCraftButton = new HudLabel(Strings.sellLabel, 8, this);
            this.craftButton = new HudLabel(Strings.upgradeLabel, 4, this);
            // With a side panel, the action button sits at its horizontal middle, 15 px above
            // contentY + panelWidth - 3. On touch screens without one, the action button takes the
            // bottom-left corner and back the bottom-right, each inset 2 px by half the button
            // size.
            if (ItemWindow.itemWidth > 0)
            {
                int actionY = ItemWindow.contentY + this.panelWidth - 3;
                int actionX = ItemWindow.contentX;
                this.craftButton.setLabel(actionX + ItemWindow.itemWidth / 2, actionY - 15, null, this.craftButton.getText());
            }
            else if (GameMain.isTouchScreen)
            {
                this.craftButton.setLabel(Constants.buttonWidth / 2 + 2, GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null, this.craftButton.getText());
                this.backButton.setLabel(GameMain.screenWidth - Constants.buttonWidth / 2 - 2, GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null, this.backButton.getText());
            }
        }

        // Ring modes: five slots on radius 45 at 20°, 90°, 160°, 225° and 315°, stored as slots 3,
        // 4, 2, 1 and 0, with slot 5 placed at the centre below.
        if (this.menuType == 0 || this.menuType == 3 || this.menuType == 5 || this.menuType == 4 || this.menuType == 6)
        {
            this.itemCoords = Clock.createGrid(6, 2);

            this.slotCoords = Clock.createGrid(6, 2);
            this.slotCoords[5][0] = centerX;
            this.slotCoords[5][1] = centerY;

            this.itemCoords = Clock.createGrid(6, 2);
            int[] angleSeq = new int[] { 20, 90, 160, 225, 315 };
            int[] radii = new int[] { 45, 45, 45, 45, 45 };
            int[] mapping = new int[] { 3, 4, 2, 1, 0 };

            for (int idx = 0; idx < angleSeq.length; idx++)
            {
                int[] point = MathUtil.polarOffset(angleSeq[idx], radii[idx]);
                this.itemCoords[mapping[idx]][0] = this.originX + point[0] + this.contentWidth / 2;
                this.itemCoords[mapping[idx]][1] = this.originY + point[1] + this.panelSize / 2;
            }

            this.itemCoords[5][0] = this.originX + this.contentWidth / 2;
            this.itemCoords[5][1] = this.originY + this.panelSize / 2;

            // A ring window starts with no extra slot, no middle soft key and the info panel
            // hidden.
            ItemWindow.hasExtraSlot = false;
            this.middleWidget = null;
            ItemWindow.showActions = false;

            // Use and drop share one position; only the use button is kept in a field.
            this.useButton = new HudLabel(Strings.useLabel, 0, this);
            HudLabel dropButton = new HudLabel(Strings.dropLabel, 9, this);
            if (ItemWindow.itemWidth > 0)
            {
                int actionY = ItemWindow.contentY + this.panelWidth - 3;
                int actionX = ItemWindow.contentX;
                this.useButton.setLabel(actionX + ItemWindow.itemWidth / 2, actionY - 15, null, this.useButton.getText());
                dropButton.setLabel(actionX + ItemWindow.itemWidth / 2, actionY - 15, null, dropButton.getText());
            }
            else if (GameMain.isTouchScreen)
            {
                this.useButton.setLabel(Constants.buttonWidth / 2 + 2, GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null, this.useButton.getText());
                dropButton.setLabel(Constants.buttonWidth / 2 + 2, GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null, dropButton.getText());
                this.backButton.setLabel(GameMain.screenWidth - Constants.buttonWidth / 2 - 2, GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null, this.backButton.getText());
            }
        }
        else if (this.menuType == 1)
        {
            // Mode 1: slot 0 at 180° (left) and slot 1 at 0° (right) of the centre, each shifted 2
            // px left and 7 px up.
            this.itemCoords = Clock.createGrid(2, 2);
            int[] angleSeq = new int[] { 180, 0 };
            int[] radii = new int[] { 45, 45 };

            for (int idx = 0; idx < angleSeq.length; idx++)
            {
                int[] point = MathUtil.polarOffset(angleSeq[idx], radii[idx]);
                this.itemCoords[idx][0] = this.originX + point[0] + this.contentWidth / 2 - 2;
                this.itemCoords[idx][1] = this.originY + point[1] + this.panelSize / 2 - 7;
            }

            // The transfer button sends command 3 and is placed like the other modes' action
            // buttons.
            this.transferButton = new HudLabel(Strings.statsLabel, 3, this);
            if (ItemWindow.itemWidth > 0)
            {
                int actionY = ItemWindow.contentY + this.panelWidth - 3;
                int actionX = ItemWindow.contentX;
                this.transferButton.setLabel(actionX + ItemWindow.itemWidth / 2, actionY - 15, null, this.transferButton.getText());
            }
            else if (GameMain.isTouchScreen)
            {
                this.transferButton.setLabel(Constants.buttonWidth / 2 + 2, GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null, this.transferButton.getText());
                this.backButton.setLabel(GameMain.screenWidth - Constants.buttonWidth / 2 - 2, GameMain.screenHeight - Constants.buttonHeight / 2 - 2, null, this.backButton.getText());
            }
        }

        // Applies the mode's first button set and resets the shared animation state.
        this.open();

        // Modes 0 to 6 all load the same centre picture.
        if (this.menuType == 5 || this.menuType == 4 || this.menuType == 3 || this.menuType == 0 || this.menuType == 1 || this.menuType == 6)
        {
            if (this.textCache == null)
            {
                this.textCache = ImageUtil.load("/guigame/interface/rebuild.png");
            }
        }
        else if (this.menuType == 2)
        {
            if (this.textCache == null)
            {
                this.textCache = ImageUtil.load("/guigame/interface/rebuild.png");
            }
        }

        // In mode 6 each pay button opens a confirmation dialog (commands 10, 11 and 18).
        if (this.menuType == 6)
        {
            this.goldPayButton = new HudLabel(Strings.equipLabel, 10, this);
            this.cashPayButton = new HudLabel(Strings.unequipLabel, 11, this);
            this.gemPayButton = new HudLabel(Strings.stashLabel, 18, this);
        }
    }

    /**
     * Handles a button's command id (event); idx carries the extra value some buttons hold, such
     * as the payment choice of the price question. Most branches end by passing the event to the
     * base panel. The branches that send a mode 6 request or a confirmed payment return first and
     * skip it.
     */
    @Override
    public final void onPointerUp(int event, int idx)
    {
        switch (event)
        {
            // Close clears the pay counts and effects through refreshButtons.
            case -1:
                this.refreshButtons();
                break;
            // Use (0) and drop (9) share one path; what it sends depends on menuType.
            case 0:
            case 9:
                ItemWindow.actionPending = true;
                if (this.menuType == 6)
                {
                    // Mode 6 picks one request in order. A sale item sends code 11, a focused item
                    // code 4, an enabled panel sendCode3(3), and otherwise the first carried item
                    // goes with code 2. With none of these, only a prompt appears.
                    if (ItemWindow.selectedItem != null && ItemWindow.isSale)
                    {
                        PacketSender.getInstance().sendUpgradeRequest((byte) 11, (short) ItemWindow.selectedItem.itemId, (byte) ItemWindow.selectedItem.actionType);
                        return;
                    }

                    // The focused and enabled flags come from the base panel and match those that
                    // choose what renderIfActive draws in mode 6.
                    if (this.focused && ItemWindow.selectedItem != null)
                    {
                        PacketSender.getInstance().sendUpgradeRequest((byte) 4, (short) ItemWindow.selectedItem.itemId, (byte) ItemWindow.selectedItem.actionType);
                        return;
                    }

                    if (this.enabled)
                    {
                        PacketSender.getInstance().sendCode3((byte) 3);
                    }
                    else if (ItemWindow.carriedItems.size() > 0)
                    {
                        // Only the first carried item is sent, even when more are placed.
                        InventoryItem firstItem = (InventoryItem) ItemWindow.carriedItems.get(0);
                        if (firstItem != null)
                        {
                            PacketSender.getInstance().sendUpgradeRequest((byte) 2, (short) firstItem.itemId, (byte) firstItem.actionType);
                        }
                    }
                    else
                    {
                        GameMain.showAlert(Strings.selectItemPrompt);
                    }

                    break;
                }

                // Mode 5 needs a selected item and at least one material; a null first entry sends
                // -1 as the material id.
                if (this.menuType == 5)
                {
                    int materialId = -1;
                    if (ItemWindow.selectedItem == null || ItemWindow.carriedItems.size() <= 0)
                    {
                        GameMain.showAlert(Strings.selectMaterialPrompt);
                    }
                    else
                    {
                        InventoryItem material = (InventoryItem) ItemWindow.carriedItems.get(0);
                        if (material != null)
                        {
                            materialId = material.itemId;
                        }

                        // Sends actionSell with the selected item and the first material, and -1
                        // for the two unused places.
                        PacketSender.getInstance().sendSwitchIntsOne(Constants.actionSell, ItemWindow.selectedItem.itemId, materialId, -1, -1);
                    }

                    break;
                }
                // Mode 4 only needs a carried item and sends its id with actionBuy.
                if (this.menuType == 4)
                {
                    if (ItemWindow.carriedItems.size() <= 0)
                    {
                        GameMain.showAlert(Strings.selectItemsPrompt);
                    }
                    else
                    {
                        InventoryItem firstItem = (InventoryItem) ItemWindow.carriedItems.get(0);
                        if (firstItem != null)
                        {
                            PacketSender.getInstance().sendSwitchIntsOne(Constants.actionBuy, firstItem.itemId, -1, -1, -1);
                        }
                    }

                    break;
                }
                // Mode 3 fills up to three material ids in carried order and leaves -1 in unused
                // places; for example, two materials with ids 40 and 41 send 40, 41, -1.
                if (this.menuType == 3)
                {
                    if (ItemWindow.selectedItem == null || ItemWindow.carriedItems.size() <= 0)
                    {
                        GameMain.showAlert(Strings.selectMaterialsPrompt);
                    }
                    else
                    {
                        int[] materialIds = new int[] { -1, -1, -1 };
                        int carriedCount = ItemWindow.carriedItems.size();
                        for (int i = 0; i < carriedCount; i++)
                        {
                            InventoryItem material = (InventoryItem) ItemWindow.carriedItems.get(i);
                            if (material != null)
                            {
                                materialIds[i] = material.itemId;
                            }
                        }

                        PacketSender.getInstance().sendSwitchIntsOne((byte) 0, ItemWindow.selectedItem.itemId, materialIds[0], materialIds[1], materialIds[2]);
                    }

                    break;
                }
                // The remaining modes ask the price question. There is one pay button for each
                // nonzero cost of the item's level, and each sends command 2 with idx 0 for gold
                // or 1 for gem.
                if (ItemWindow.selectedItem != null)
                {
                    String text = "";
                    int costCount = 0;
                    ObjectList payButtons = new ObjectList((byte) 0);
                    // Progress above 14 uses row 14, so a maximum-level item still finds a row.
                    byte level = ItemWindow.selectedItem.progress;
                    if (level > 14)
                    {
                        level = 14;
                    }

                    if (ItemWindow.levelStats[level].goldCost != 0)
                    {
                        payButtons.add(new HudLabel(Strings.goldLabel, 2, 0, this));
                        text = Strings.costQuestionPrefix + InventoryItem.abbrevNum((long) ItemWindow.levelStats[level].goldCost) + " " + Strings.goldLabel + "?";
                        costCount++;
                    }

                    if (ItemWindow.levelStats[level].gemCost != 0)
                    {
                        payButtons.add(new HudLabel(Strings.gemLabel, 2, 1, this));
                        text = Strings.costQuestionPrefix + ItemWindow.levelStats[level].gemCost + " " + Strings.gemLabel + "?";
                        costCount++;
                    }

                    // With both costs, the single-cost texts are replaced by a total. For example,
                    // goldCost 5000 and gemCost 20 leave two buttons and one text naming both.
                    // With neither cost there are no pay buttons and the text stays empty.
                    if (costCount == 2)
                    {
                        text = Strings.totalPrefix + InventoryItem.abbrevNum((long) ItemWindow.levelStats[level].goldCost) + " " + Strings.goldLabel.toUpperCase() + Strings.andText + ItemWindow.levelStats[level].gemCost + " " + Strings.gemLabel.toUpperCase();
                    }

                    // Mode 0 also offers command 15, the sell-price payment, and appends that
                    // price when sellPrices is set.
                    if (this.menuType == 0)
                    {
                        payButtons.add(new HudLabel(Strings.sellLabel, 15, this));
                        if (ItemWindow.sellPrices != null)
                        {
                            text = text + " hay " + InventoryItem.abbrevNum((long) ItemWindow.sellPrices[level]) + " BELI " + Strings.beliItemLabel + " ?";
                        }
                    }

                    GameMain.splashScreen.openMessage(payButtons, text, ListPanel.selectedId, (byte) 2, false, 0);
                }

                break;
            // Back only matters without a side panel, where it shows or hides the info panel.
            case 1:
                {
                    if (ItemWindow.itemWidth == 0)
                    {
                        // Toggles only when the mode has something to show: a selected item in
                        // modes 0 and 3, both items in mode 1, requirements in mode 2, or always
                        // in mode 6. Otherwise the panel is forced hidden.
                        if (ItemWindow.selectedItem != null && (this.menuType == 0 || this.menuType == 3) || (ItemWindow.leftItem != null && ItemWindow.rightItem != null && this.menuType == 1) || (this.menuType == 2 && ItemWindow.requirements != null) || this.menuType == 6)
                        {
                            ItemWindow.showActions = !ItemWindow.showActions;
                        }
                        else
                        {
                            ItemWindow.showActions = false;
                        }

                        // While the panel shows, the back button becomes its closer. It is
                        // relabelled noneLabel on key devices, or becomes a small close icon at
                        // the box's top-right on touch screens; hiding restores the back label at
                        // the bottom-right.
                        if (ItemWindow.showActions)
                        {
                            if (!GameMain.isTouchScreen)
                            {
                                this.backButton.setText(Strings.noneLabel);
                            }
                            else
                            {
                                // The icon sits 12 px inside the box's right edge and 14 px below
                                // its top.
                                this.backButton.setLabel(this.panelX + this.bodyWidth - 12, this.panelY + 14, GameHud.smallCloseButton, "");
                            }
                        }
                        else if (!GameMain.isTouchScreen)
                        {
                            this.backButton.setText(Strings.backLabel);
                        }
                        else
                        {
                            this.backButton.setText(Strings.backLabel);
                            this.backButton.setLabel(GameMain.screenWidth - Constants.buttonWidth / 2, GameMain.screenHeight - Constants.buttonHeight / 2, null, this.backButton.getText());
                        }
                    }

                    break;
                }
            // Payment chosen in the price question: idx (0 gold, 1 gem) goes out as the last byte
            // of request code 2.
            case 2:
                {
                    this.clearSelection();
                    if (ItemWindow.selectedItem != null)
                    {
                        GameMain.splashScreen.close();
                        // Item id 0 is sent here; the server side is expected to know the selected
                        // item from the earlier request.
                        PacketSender.getInstance().sendUpgradeRequest((byte) 2, (short) 0, (byte) idx);
                        // The Use tap's price question is answered: state 5 shows this upgrade's result.
                        ItemWindow.actionPending = false;
                        if (ItemWindow.itemWidth == 0)
                        {
                            ItemWindow.showActions = false;
                            if (!GameMain.isTouchScreen)
                            {
                                this.backButton.setText(Strings.backLabel);
                            }
                            else
                            {
                                this.backButton.setText(Strings.backLabel);
                                this.backButton.setLabel(GameMain.screenWidth - Constants.buttonWidth / 2, GameMain.screenHeight - Constants.buttonHeight / 2, null, this.backButton.getText());
                            }
                        }

                        GameMain.showDialogWithButton(Strings.dialogTitle, new HudLabel(Strings.noneLabel, -1));
                    }

                    break;
                }
            case 3:
                this.clearSelection();
                if (ItemWindow.rightItem != null && ItemWindow.leftItem != null)
                {
                    // Transfer confirmed: with both mode 1 items set, the transfer code is sent
                    // and a wait dialog opens.
                    PacketSender.getInstance().sendByteShortCode73((byte) 1, (short) 0);
                    GameMain.showDialogWithButton(Strings.dialogTitle, new HudLabel(Strings.noneLabel, -1));
                }

                break;
            // Craft button (mode 2). With no target item it builds the sell prompt confirmed by
            // command 5; otherwise it builds the upgrade prompt with target name and time,
            // confirmed by command 6. Both quote sellValue.
            case 4:
                {
                    ObjectList buttons = new ObjectList((byte) 0);
                    String text;
                    if (ItemWindow.targetItem == null)
                    {
                        // The prompt names the window title, the sellValue price and costShort.
                        text = Strings.sellStart + this.title.toUpperCase() + Strings.suffix + ": " + InventoryItem.abbrevNum((long) ItemWindow.sellValue) + " " + Strings.goldLabel + ", " + Strings.countLabel + ItemWindow.costShort + "?";
                        buttons.add(new HudLabel(Strings.sellButton, 5, 0, this));
                    }
                    else
                    {
                        text = Strings.buyStart + ItemWindow.targetName.toUpperCase() + Strings.suffix + ": " + InventoryItem.abbrevNum((long) ItemWindow.sellValue) + " " + Strings.goldLabel + ", " + Strings.countLabel + ItemWindow.costShort + ", " + Strings.timeLabel + GameHud.formatTime(ItemWindow.timeLimit) + "?.";
                        buttons.add(new HudLabel(Strings.upgradeLabel, 6, 0, this));
                    }

                    GameMain.splashScreen.openMessage(buttons, text, ListPanel.selectedId, (byte) 2, false, 0);
                    break;
                }
            // Sell confirmed: craft request 1 for itemId with 0 as the last argument; the priceB
            // variant (16) sends 1.
            case 5:
                {
                    this.clearSelection();
                    GameMain.splashScreen.close();
                    PacketSender.getInstance().sendCraftRequest((byte) 1, ItemWindow.itemId, (short) 0, 0);
                    break;
                }
            // Upgrade confirmed: craft request 3 also names the target item; nothing is sent once
            // the target is gone.
            case 6:
                {
                    this.clearSelection();
                    GameMain.splashScreen.close();
                    if (ItemWindow.targetItem != null)
                    {
                        PacketSender.getInstance().sendCraftRequest((byte) 3, ItemWindow.itemId, (short) ItemWindow.targetItem.itemId, 0);
                    }

                    break;
                }
            // Command 7 is the mode 0 use button while visible is set; it sends request code 5 for
            // the selected item and restores the back button.
            case 7:
                {
                    if (ItemWindow.selectedItem == null)
                    {
                        break;
                    }

                    this.clearSelection();
                    GameMain.splashScreen.close();
                    // selectedItem is known to be set here.
                    PacketSender.getInstance().sendUpgradeRequest((byte) 5, (short) ItemWindow.selectedItem.itemId, (byte) ItemWindow.selectedItem.actionType);
                    if (ItemWindow.itemWidth == 0)
                    {
                        ItemWindow.showActions = false;
                        if (!GameMain.isTouchScreen)
                        {
                            this.backButton.setText(Strings.backLabel);
                        }
                        else
                        {
                            this.backButton.setText(Strings.backLabel);
                            this.backButton.setLabel(GameMain.screenWidth - Constants.buttonWidth / 2, GameMain.screenHeight - Constants.buttonHeight / 2, null, this.backButton.getText());
                        }
                    }

                    GameMain.showDialogWithButton(Strings.dialogTitle, new HudLabel(Strings.noneLabel, -1));
                    break;
                }
            // Same prompts as command 4, but quoting priceB and confirmed by commands 16 and 17.
            case 8:
                {
                    ObjectList buttons = new ObjectList((byte) 0);
                    String text;
                    if (ItemWindow.targetItem == null)
                    {
                        text = Strings.sellStart + this.title.toUpperCase() + Strings.suffix + ": " + InventoryItem.abbrevNum((long) ItemWindow.priceB) + " " + Strings.sellLabel + ", " + Strings.countLabel + ItemWindow.costShort + "?";
                        buttons.add(new HudLabel(Strings.sellButton, 16, 0, this));
                    }
                    else
                    {
                        text = Strings.buyStart + ItemWindow.targetName.toUpperCase() + Strings.suffix + ": " + InventoryItem.abbrevNum((long) ItemWindow.priceB) + " " + Strings.sellLabel + ", " + Strings.countLabel + ItemWindow.costShort + ", " + Strings.timeLabel + GameHud.formatTime(ItemWindow.timeLimit) + "?.";
                        buttons.add(new HudLabel(Strings.upgradeLabel, 17, 0, this));
                    }

                    GameMain.splashScreen.openMessage(buttons, text, ListPanel.selectedId, (byte) 2, false, 0);
                    break;
                }
            // Pay confirmations 10, 11 and 18 open a confirm/cancel dialog quoting goldCount,
            // cashCount or gemCount. Confirm sends 12, 13 or 19, and cancel sends 14.
            case 10:
                {
                    ObjectList buttons = new ObjectList((byte) 0);
                    buttons.add(new HudLabel(Strings.confirmLabel, 12, this));
                    buttons.add(new HudLabel(Strings.cancelLabel, 14, this));
                    GameMain.showDialogWithListener(Strings.confirmStart + InventoryItem.abbrevNum((long) ItemWindow.goldCount) + " " + Strings.goldLabel + " " + Strings.questionEnd, buttons);
                    break;
                }
            case 11:
                {
                    ObjectList buttons = new ObjectList((byte) 0);
                    buttons.add(new HudLabel(Strings.confirmLabel, 13, this));
                    buttons.add(new HudLabel(Strings.cancelLabel, 14, this));
                    GameMain.showDialogWithListener(Strings.confirmStart + InventoryItem.abbrevNum((long) ItemWindow.cashCount) + " " + Strings.gemLabel + " " + Strings.questionEnd, buttons);
                    break;
                }
            // Confirmed payments send request code 7, 6 or 8 for the selected item, only while the
            // panel is focused.
            case 12:
                if (this.focused && ItemWindow.selectedItem != null)
                {
                    PacketSender.getInstance().sendUpgradeRequest((byte) 7, (short) ItemWindow.selectedItem.itemId, (byte) ItemWindow.selectedItem.actionType);
                    return;
                }

                break;
            case 13:
                if (this.focused && ItemWindow.selectedItem != null)
                {
                    PacketSender.getInstance().sendUpgradeRequest((byte) 6, (short) ItemWindow.selectedItem.itemId, (byte) ItemWindow.selectedItem.actionType);
                    return;
                }

                break;
            case 14:
                GameMain.clearDialogs();
                break;
            // Sell-price payment from the mode 0 question: request code 2 with choice 2, next to
            // gold 0 and gem 1.
            case 15:
                this.clearSelection();
                if (ItemWindow.selectedItem != null)
                {
                    PacketSender.getInstance().sendUpgradeRequest((byte) 2, (short) 0, (byte) 2);
                    // Both the question dialog and the splash close, since this path does not go
                    // through the pay-button branch.
                    GameMain.clearDialogs();
                    GameMain.splashScreen.close();
                }

                break;
            case 16:
                {
                    this.clearSelection();
                    GameMain.splashScreen.close();
                    PacketSender.getInstance().sendCraftRequest((byte) 1, ItemWindow.itemId, (short) 0, 1);
                    break;
                }
            case 17:
                {
                    this.clearSelection();
                    GameMain.splashScreen.close();
                    if (ItemWindow.targetItem != null)
                    {
                        PacketSender.getInstance().sendCraftRequest((byte) 3, ItemWindow.itemId, (short) ItemWindow.targetItem.itemId, 1);
                    }

                    break;
                }
            case 18:
                {
                    ObjectList buttons = new ObjectList((byte) 0);
                    buttons.add(new HudLabel(Strings.confirmLabel, 19, this));
                    buttons.add(new HudLabel(Strings.cancelLabel, 14, this));
                    GameMain.showDialogWithListener(Strings.confirmStart + InventoryItem.abbrevNum((long) ItemWindow.gemCount) + " " + Strings.sellLabel + " " + Strings.questionEnd, buttons);
                    break;
                }
            case 19:
                if (this.focused && ItemWindow.selectedItem != null)
                {
                    PacketSender.getInstance().sendUpgradeRequest((byte) 8, (short) ItemWindow.selectedItem.itemId, (byte) ItemWindow.selectedItem.actionType);
                    return;
                }

                break;
            default:
                break;
        }

        // Every case that did not return hands the event on to the base panel.
        super.onPointerUp(event, idx);
    }

    /**
     * Resets the shared animation state and sets up buttons for the current mode. Ring modes
     * choose soft keys or touch buttons from selectedItem and prompt for an item when there is
     * none. Modes 2 and 1 offer their action only while the craft or transfer is ready and not
     * completed, then clear finished data. Any other menuType only gets the back label reset.
     */
    @Override
    public final void open()
    {
        // The back button may still carry the closer label from a toggled info panel.
        this.backButton.setText(Strings.backLabel);
        if (this.menuType == 0 || this.menuType == 3 || this.menuType == 4 || this.menuType == 5 || this.menuType == 6)
        {
            ItemWindow.actionPending = false;
            ItemWindow.spareCount = 0;
            boolean flag = false;
            if (ItemWindow.itemWidth > 0)
            {
                ItemWindow.showActions = true;
            }

            if (!GameMain.isTouchScreen)
            {
                // Key devices get back and use soft keys only with a selected item, or in modes 4
                // and 6, which work from carried items. The close key always takes the middle.
                if (ItemWindow.selectedItem != null || this.menuType == 4 || this.menuType == 6)
                {
                    this.leftWidget = this.backButton;
                    this.rightWidget = this.useButton;
                }

                // The middle soft key is set even when left and right are not.
                this.middleWidget = this.closeButton;
            }
            else
            {
                // On touch screens, a side panel shows only use; without one, back and use are
                // shown.
                this.visibleButtons.clear();
                if (ItemWindow.selectedItem != null)
                {
                    if (ItemWindow.itemWidth > 0)
                    {
                        this.visibleButtons.add(this.useButton);
                        flag = true;
                    }
                    else
                    {
                        this.visibleButtons.add(this.backButton);
                        flag = true;
                        this.visibleButtons.add(this.useButton);
                    }
                }

                // Modes 4 and 6 always show the use button, once, with their own label.
                if (this.menuType == 4)
                {
                    if (!flag)
                    {
                        this.visibleButtons.add(this.useButton);
                    }

                    this.useButton.setText(Strings.mode4ActionLabel);
                }

                if (this.menuType == 6)
                {
                    if (!flag)
                    {
                        this.visibleButtons.add(this.useButton);
                    }

                    this.useButton.setText(Strings.mode6ActionLabel);
                    // In mode 6, any nonzero pay count replaces the row with pay buttons.
                    this.updateButtonRow();
                }
            }

            // Resetting state and pendingState stops an unfinished animation from carrying into
            // the reopened window.
            this.scrollBar = null;
            ItemWindow.effects.clear();
            ItemWindow.state = 0;
            ItemWindow.pendingState = 0;
            // With no item, the splash asks for one. The text depends on visible, and modes 5 and
            // 3 override it with their own.
            if (ItemWindow.selectedItem == null && (this.menuType != 4 && this.menuType != 6))
            {
                String prompt = this.visible ? Strings.altEmptyPrompt : Strings.emptyPrompt;
                if (this.menuType == 5)
                {
                    prompt = Strings.mode5EmptyPrompt;
                }

                if (this.menuType == 3)
                {
                    prompt = Strings.mode3EmptyPrompt;
                }

                GameMain.splashScreen.openMessage(null, prompt, ListPanel.selectedId, (byte) 2, false, 0);
            }

            // Positions the chosen touch buttons; on key devices the list may be empty.
            this.layoutItems(this.visibleButtons);
            return;
        }

        if (this.menuType != 1)
        {
            if (this.menuType == 2)
            {
                ItemWindow.spareCount = 0;
                if (ItemWindow.itemWidth > 0)
                {
                    ItemWindow.showActions = true;
                }

                if (!GameMain.isTouchScreen)
                {
                    // The craft action needs requirements and no finished craft; without a target
                    // item it is labelled as a sale.
                    if (!ItemWindow.completed && ItemWindow.requirements != null)
                    {
                        this.leftWidget = this.backButton;
                        this.craftButton.setText(Strings.upgradeLabel);
                        if (ItemWindow.targetItem == null)
                        {
                            this.craftButton.setText(Strings.sellButton);
                        }

                        this.rightWidget = this.craftButton;
                    }

                    this.middleWidget = this.closeButton;
                }
                else
                {
                    this.visibleButtons.clear();
                    this.visibleButtons.add(this.sellCraftButton);
                    // The same readiness test as the key-device branch, applied to the touch row.
                    if (!ItemWindow.completed && ItemWindow.requirements != null)
                    {
                        this.craftButton.setText(Strings.upgradeLabel);
                        if (ItemWindow.targetItem == null)
                        {
                            this.craftButton.setText(Strings.sellButton);
                        }

                        if (ItemWindow.itemWidth > 0)
                        {
                            this.visibleButtons.add(this.craftButton);
                        }
                        else
                        {
                            this.visibleButtons.add(this.backButton);
                            this.visibleButtons.add(this.craftButton);
                        }
                    }
                }

                this.scrollBar = null;
                ItemWindow.effects.clear();
                ItemWindow.state = 0;
                ItemWindow.pendingState = 0;
                // Cleared only after the buttons were chosen, so the first open after a finished
                // craft offers no craft action, while the next one can.
                if (ItemWindow.completed)
                {
                    ItemWindow.targetItem = null;
                    ItemWindow.completed = false;
                }

                this.layoutItems(this.visibleButtons);
            }

            // menuType values other than 0 to 6 stop here with only the back label reset.
            return;
        }

        ItemWindow.spareCount = 0;
        if (ItemWindow.itemWidth > 0)
        {
            ItemWindow.showActions = true;
        }

        // Mode 1 offers transfer only while both items are set and the previous transfer is not
        // completed.
        if (!GameMain.isTouchScreen)
        {
            if (ItemWindow.leftItem != null && ItemWindow.rightItem != null && !ItemWindow.completed)
            {
                this.leftWidget = this.backButton;
                this.rightWidget = this.transferButton;
            }

            this.middleWidget = this.closeButton;
        }
        else
        {
            this.visibleButtons.clear();
            if (!ItemWindow.completed && ItemWindow.leftItem != null && ItemWindow.rightItem != null)
            {
                if (ItemWindow.itemWidth > 0)
                {
                    this.visibleButtons.add(this.transferButton);
                }
                else
                {
                    this.visibleButtons.add(this.backButton);
                    this.visibleButtons.add(this.transferButton);
                }
            }
        }

        this.scrollBar = null;
        ItemWindow.effects.clear();
        ItemWindow.state = 0;
        // Mode 1 sets pendingState to -1; its state 2 does not read it.
        ItemWindow.pendingState = -1;
        // Finished items are dropped after the button choice, so the reopened window starts empty.
        if (ItemWindow.completed)
        {
            ItemWindow.rightItem = null;
            ItemWindow.leftItem = null;
            ItemWindow.completed = false;
        }

        // With neither item set, the splash asks the player to choose them.
        if (ItemWindow.leftItem == null && ItemWindow.rightItem == null)
        {
            GameMain.splashScreen.openMessage(null, Strings.transferPrompt, ListPanel.selectedId, (byte) 2, false, 0);
        }

        this.layoutItems(this.visibleButtons);
    }

    /**
     * Clears pay counts, effects and margin before the base reset; the info panel is hidden only
     * when there is no side panel.
     */
    @Override
    public final void refreshButtons()
    {
        if (ItemWindow.itemWidth == 0)
        {
            ItemWindow.showActions = false;
        }

        ItemWindow.spareCount = 0;
        ItemWindow.margin = 0;
        ItemWindow.effects.clear();
        ItemWindow.goldCount = 0;
        ItemWindow.cashCount = 0;
        ItemWindow.gemCount = 0;
        super.refreshButtons();
    }

    /**
     * Draws the mode 1 slots: a frame 2 px right and down of each centre, the left item in slot 0
     * and the right item in slot 1.
     */
    private void drawSlots(Canvas g)
    {
        int slotCount = this.itemCoords.length;
        for (int cur = 0; cur < slotCount; cur++)
        {
            g.drawImage(ActionBar.frameImages[7], this.itemCoords[cur][0] + 2, this.itemCoords[cur][1] + 2, 3);
            if (ItemWindow.leftItem != null && cur == 0)
            {
                ItemWindow.leftItem.drawDetailed(g, this.itemCoords[0][0], this.itemCoords[0][1], 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                // The '+ progress' labels sit 22 px outside each slot and show only while idle.
                if (ItemWindow.state == 0)
                {
                    Fonts.fontLabel.drawString(g, "+ " + ItemWindow.leftItem.progress, this.itemCoords[0][0] - 22, this.itemCoords[0][1] - 5, 2);
                }
            }

            if (ItemWindow.rightItem != null && cur == 1)
            {
                ItemWindow.rightItem.drawDetailed(g, this.itemCoords[1][0], this.itemCoords[1][1], 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                if (ItemWindow.state == 0)
                {
                    Fonts.fontLabel.drawString(g, "+ " + ItemWindow.rightItem.progress, this.itemCoords[1][0] + 22, this.itemCoords[1][1] - 5, 2);
                }
            }
        }
    }

    /**
     * Mode 6 sale view. It draws the name centred at startX + 80 within 160 px, the scroll list 35
     * px below startY, and header texts every 12 px. Then come one star per socket with its
     * inserted item, and the coloured lines.
     */
    private void drawItemInfo(Canvas g, int startX, int startY)
    {
        int listY = startY + 35;
        ActionBar.prepareFrame(g);

        if (ItemWindow.selectedItem != null && ItemWindow.selectedItem.lines != null)
        {
            ItemWindow.drawWrappedText(g, startX + 80, startY + 18, 160, ItemWindow.selectedItem.name, ItemWindow.selectedItem.level);
            GameMain.resetCanvas(g);

            // The list is sized for one 14 px row per line in a 153 px tall box.
            this.scrollList.setText(ItemWindow.selectedItem.lines.length, 14, startX, listY, this.bodyWidth, 153, true, 1);
            this.scrollList.draw(g, startX, listY, this.bodyWidth, 153);

            if (ItemWindow.selectedItem.texts != null)
            {
                int headerCount = ItemWindow.selectedItem.texts.length;
                for (int cur = 0; cur < headerCount; cur++)
                {
                    // Header text i lands at startY + 40 + 12i.
                    Constants.getFont(0).drawString(g, ItemWindow.selectedItem.texts[cur], startX + 3, startY + 18 + 12 + 10 + cur * 12, 0);
                }
            }

            // sockets is read without a null check, and headerLines[0] is used for star positions
            // when present; without header lines the stars start at the left.
            int socketCount = ItemWindow.selectedItem.subEntries.size();
            for (int i = 0; i < socketCount; i++)
            {
                ObjectProperty socket = (ObjectProperty) ItemWindow.selectedItem.subEntries.get(i);
                if (socket != null)
                {
                    int headerLength = ItemWindow.selectedItem.texts != null ? ItemWindow.selectedItem.texts[0].length() : 0;
                    Constants.starIcon.drawIcon(startX + 3 + 7 + i * 15 + headerLength * 5, startY + 18 + 12 + 12, 13, 13, g, 0);
                    if (socket.itemId != -1)
                    {
                        InventoryItem socketItem = InventoryItem.findItemById(socket.itemId);
                        if (socketItem != null)
                        {
                            if (ItemWindow.selectedItem.texts != null && ItemWindow.selectedItem.texts[0] != null)
                            {
                                socketItem.draw(g, startX + 3 + 7 + i * 15 + 1, startY + 18 + 12 + 12 + 1, 21, 1, 0);
                            }
                            else
                            {
                                socketItem.draw(g, startX + 3 + 7 + i * 15 + 1, startY + 18 + 12 + 12 + 1, 21, 1, 0);
                            }
                        }
                        else
                        {
                            // An id with no loaded definition is handed to storeCachedDef and
                            // nothing is drawn for it in this frame; the same handling recurs
                            // wherever definitions are looked up here.
                            InventoryItem.storeCachedDef(socket.itemId);
                        }
                    }
                }
            }

            // Lines start below the header texts at 15 px each; for example, startY 20 with two
            // texts puts the first line at 55 + 30 = 85.
            if (ItemWindow.selectedItem.texts != null)
            {
                listY += ItemWindow.selectedItem.texts.length * 15;
            }

            // Lines are drawn 12 px apart, so they run tighter than the 15 px step per header
            // text.
            for (int line = 0; line < ItemWindow.selectedItem.lines.length; line++)
            {
                Fonts lineFont = null;
                if (ItemWindow.selectedItem.lineColors != null)
                {
                    lineFont = Constants.getFont(ItemWindow.selectedItem.lineColors[line]);
                }

                // Without lineColors no line is drawn, since the font stays null.
                if (lineFont != null)
                {
                    lineFont.drawString(g, ItemWindow.selectedItem.lines[line], startX + 3, listY + line * 12, 0);
                }
            }
        }

        GameMain.resetCanvas(g);
    }

    /**
     * Draws the panel frame and title, the centre picture, the mode's slots and items, the queued
     * effects, then the info panel and touch buttons. This order lets effects cover the slots and
     * the panel cover both.
     */
    @Override
    public final void renderIfActive(Canvas g)
    {
        // The title tile is centred on the panel's top edge and its text sits 8 px above it.
        g.drawImage(ActionBar.keyImage, Layout.panelLeft, Layout.panelTop, 0);
        g.drawImage(ActionBar.pickLabelTile(this.title), Layout.panelLeft + Layout.panelWidth / 2, Layout.panelTop, 3);
        ActionBar.drawTextPlain(g, this.title, Layout.panelLeft + Layout.panelWidth / 2, Layout.panelTop - 8, 2);

        // While idle on key devices with margin 1, drawing is clipped to the panel inset by 2 px,
        // and the clip stays for everything drawn afterwards.
        if (ItemWindow.state == 0 && !GameMain.isTouchScreen && ItemWindow.margin == 1)
        {
            g.clipRect(this.originX + 2, this.originY + 2, this.contentWidth - 4, this.panelSize - 4);
        }

        g.drawImage(this.textCache, this.iconX, this.iconY, 3);

        // The base panel's selection is drawn before the slots, so item pictures cover it.
        this.drawSelection(g);
        if (this.menuType == 6)
        {
            ItemWindow self = this;
            int length = self.itemCoords.length;

            for (int i = 0; i < length; i++)
            {
                if (i == 5)
                {
                    g.drawImage(ActionBar.frameImages[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                }
                else
                {
                    g.drawImage(ActionBar.frameImagesAlt[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                }

                // Only the centre slot draws an item here; the outer slots show the carried
                // materials drawn below.
                if ((ItemWindow.state == 0 || i == 5) && ItemWindow.selectedItem != null)
                {
                    if (i == 5)
                    {
                        // The centre stays empty until stateTimer passes 15 in state 5, so the
                        // result effects play over an empty slot.
                        if (ItemWindow.state != 5 || self.stateTimer > 15L)
                        {
                            // Items with actionType 7 are drawn from their definition found by id;
                            // others are drawn as the selected copy itself.
                            if (ItemWindow.selectedItem.actionType == 7)
                            {
                                InventoryItem def = InventoryItem.findItemById(ItemWindow.selectedItem.itemId);
                                if (def != null)
                                {
                                    def.drawDetailed(g, self.itemCoords[i][0] - 2, self.itemCoords[i][1] - 2, 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                                }
                                else
                                {
                                    InventoryItem.storeCachedDef(ItemWindow.selectedItem.itemId);
                                }
                            }
                            else
                            {
                                ItemWindow.selectedItem.drawDetailed(g, self.itemCoords[i][0] - 2, self.itemCoords[i][1] - 2, 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                            }
                        }
                    }
                }
            }

            // Carried item j is drawn from its definition in slot j.
            int carriedCount = ItemWindow.carriedItems.size();
            InventoryItem currentItem = null;
            for (int j = 0; j < carriedCount; j++)
            {
                currentItem = (InventoryItem) ItemWindow.carriedItems.get(j);
                if (currentItem != null)
                {
                    InventoryItem def2 = InventoryItem.findItemById(currentItem.itemId);
                    if (def2 != null)
                    {
                        def2.drawDetailed(g, self.itemCoords[j][0] - 2, self.itemCoords[j][1] - 2, 28, 0, 0, 0, false, true, 0, 0, (byte) 1);
                    }
                    else
                    {
                        InventoryItem.storeCachedDef(currentItem.itemId);
                    }
                }
            }
        }
        else if (this.menuType == 5)
        {
            // Mode 5 draws like mode 6, but the centre and the carried items are drawn from the
            // entries themselves.
            ItemWindow self = this;
            int length = self.itemCoords.length;
            for (int i = 0; i < length; i++)
            {
                if (i == 5)
                {
                    g.drawImage(ActionBar.frameImages[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                }
                else
                {
                    g.drawImage(ActionBar.frameImagesAlt[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                }

                if ((ItemWindow.state == 0 || i == 5) && ItemWindow.selectedItem != null)
                {
                    if (i == 5)
                    {
                        if (ItemWindow.state != 5 || self.stateTimer > 15L)
                        {
                            ItemWindow.selectedItem.drawDetailed(g, self.itemCoords[i][0] - 3 + 1, self.itemCoords[i][1] - 2, 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                        }
                    }
                }
            }

            int carriedCount = ItemWindow.carriedItems.size();
            InventoryItem currentItem = null;
            for (int j = 0; j < carriedCount; j++)
            {
                currentItem = (InventoryItem) ItemWindow.carriedItems.get(j);
                if (currentItem != null)
                {
                    currentItem.drawDetailed(g, self.itemCoords[j][0] - 3, self.itemCoords[j][1] - 2, 28, 0, 0, 0, false, true, 0, 0, (byte) 1);
                }
            }
        }
        else if (this.menuType == 4)
        {
            ItemWindow self = this;
            int length = self.itemCoords.length;
            for (int i = 0; i < length; i++)
            {
                // Mode 4 hides the outer frames outside state 0 and draws the centre from its
                // definition.
                if (ItemWindow.state == 0 || i == 5)
                {
                    if (i == 5)
                    {
                        g.drawImage(ActionBar.frameImages[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                    }
                    else
                    {
                        g.drawImage(ActionBar.frameImagesAlt[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                    }

                    if (ItemWindow.selectedItem != null && i == 5)
                    {
                        if (ItemWindow.state != 5 || self.stateTimer > 15L)
                        {
                            InventoryItem def3 = InventoryItem.findItemById(ItemWindow.selectedItem.itemId);
                            if (def3 != null)
                            {
                                def3.drawDetailed(g, self.itemCoords[i][0] - 3, self.itemCoords[i][1] - 2, 28, 0, 0, 0, false, true, 0, 0, (byte) 1);
                            }
                            else
                            {
                                InventoryItem.storeCachedDef(ItemWindow.selectedItem.itemId);
                            }
                        }
                    }
                }
            }

            int carriedCount = ItemWindow.carriedItems.size();
            InventoryItem currentItem = null;
            // Label offsets per slot: 22 px above for slots 0, 1 and 5, 15 px left for slot 2, 15
            // px right for slot 3 and 12 px below for slot 4, each with its matching anchor.
            int[] offsetY = new int[] { -22, -22, -5, -5, 12, -22 };
            int[] offsetX = new int[] { 0, 0, -15, 15, 0, 0 };
            byte[] anchors = new byte[] { 2, 2, 1, 0, 2, 2 };
            for (int j = 0; j < carriedCount; j++)
            {
                currentItem = (InventoryItem) ItemWindow.carriedItems.get(j);
                if (currentItem != null)
                {
                    // The label position is passed to drawDetailed along with the anchor, so the
                    // item draws its own label there.
                    int labelX = self.itemCoords[j][0] + offsetX[j];
                    int labelY = self.itemCoords[j][1] + offsetY[j];
                    currentItem.drawDetailed(g, self.itemCoords[j][0] - 3, self.itemCoords[j][1] - 2, 28, 0, 0, 0, false, true, labelX, labelY, anchors[j]);
                }
            }
        }
        else if (this.menuType == 3)
        {
            ItemWindow self = this;
            int length = self.itemCoords.length;
            // Mode 3 keeps every frame visible in all states.
            for (int i = 0; i < length; i++)
            {
                if (i != 5)
                {
                    g.drawImage(ActionBar.frameImagesAlt[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                }
                else
                {
                    g.drawImage(ActionBar.frameImages[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                }

                if ((ItemWindow.state == 0 || i == 5) && ItemWindow.selectedItem != null)
                {
                    if (i == 5)
                    {
                        if (ItemWindow.state != 5 || self.stateTimer > 15L)
                        {
                            ItemWindow.selectedItem.drawDetailed(g, self.itemCoords[i][0] - 3 + 1, self.itemCoords[i][1] - 2, 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                        }
                    }
                }
            }

            int carriedCount = ItemWindow.carriedItems.size();
            InventoryItem currentItem = null;
            for (int j = 0; j < carriedCount; j++)
            {
                currentItem = (InventoryItem) ItemWindow.carriedItems.get(j);
                if (currentItem != null)
                {
                    currentItem.drawDetailed(g, self.itemCoords[j][0] - 3, self.itemCoords[j][1] - 2, 28, 0, 0, 0, false, true, 0, 0, (byte) 1);
                }
            }
        }
        else if (this.menuType == 0)
        {
            // Mode 0: outer slots and their frames show only while idle, while the centre always
            // shows.
            ItemWindow self = this;
            int length = self.itemCoords.length;
            for (int i = 0; i < length; i++)
            {
                if (ItemWindow.state == 0 || i == 5)
                {
                    if (i == 5)
                    {
                        g.drawImage(ActionBar.frameImages[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                    }
                    else
                    {
                        g.drawImage(ActionBar.frameImagesAlt[7], self.itemCoords[i][0], self.itemCoords[i][1], 3);
                    }

                    if (ItemWindow.selectedItem != null)
                    {
                        // While visible is set, the outer slots repeat the selected item and the
                        // centre shows its linked item's definition at size 21.
                        if (self.visible)
                        {
                            if (i < 5)
                            {
                                ItemWindow.selectedItem.drawDetailed(g, self.itemCoords[i][0] - 2, self.itemCoords[i][1] - 2, 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                            }
                            else if (ItemWindow.selectedItem.linkedItem != null)
                            {
                                InventoryItem def4 = InventoryItem.findItemById(ItemWindow.selectedItem.linkedItem.itemId);
                                if (def4 != null)
                                {
                                    def4.drawDetailed(g, self.itemCoords[i][0], self.itemCoords[i][1], 21, 1, 0, 1, false, true, 0, 0, (byte) 1);
                                }
                                else
                                {
                                    InventoryItem.storeCachedDef(ItemWindow.selectedItem.linkedItem.itemId);
                                }
                            }
                        }
                        else if (i < 5)
                        {
                            // Otherwise slot i shows its material when the level needs it (i < 4
                            // and count > 0), or when it is the subType 11 extra slot.
                            InventoryItem def5 = InventoryItem.findItemById(ItemWindow.slotItemIds[i]);
                            if (def5 != null)
                            {
                                byte level = ItemWindow.selectedItem.progress;
                                if (level > 14)
                                {
                                    level = 14;
                                }

                                boolean showSlot = false;
                                // Slot 4 is never checked against materialCounts, so it shows only
                                // as the extra slot.
                                if ((def5.subType == 11 && ItemWindow.hasExtraSlot) || (i < 4 && ItemWindow.levelStats[level].materialCounts[i] > 0))
                                {
                                    showSlot = true;
                                }

                                if (showSlot)
                                {
                                    // The extra slot shows upgradeItem instead of the generic
                                    // material when one is set.
                                    if (def5.subType == 11 && ItemWindow.hasExtraSlot && ItemWindow.upgradeItem != null)
                                    {
                                        ItemWindow.upgradeItem.drawPlain(g, self.itemCoords[i][0], self.itemCoords[i][1], 21, 0);
                                    }
                                    else
                                    {
                                        def5.drawPlain(g, self.itemCoords[i][0], self.itemCoords[i][1], 21, 0);
                                    }
                                }
                            }
                            else
                            {
                                InventoryItem.storeCachedDef(ItemWindow.slotItemIds[i]);
                            }
                        }
                        else if (i == 5)
                        {
                            if (ItemWindow.state != 5 || self.stateTimer > 15L)
                            {
                                ItemWindow.selectedItem.drawDetailed(g, self.itemCoords[i][0] - 2, self.itemCoords[i][1] - 2, 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                            }

                            // The +progress label sits 24 px above the centre and shows only while
                            // idle.
                            if (ItemWindow.state == 0)
                            {
                                Fonts.fontBonus.drawString(g, "+" + ItemWindow.selectedItem.progress, self.itemCoords[i][0], self.itemCoords[i][1] - 22 - 2, 2);
                            }
                        }
                    }

                    // Highlights material slots 0 to 3 whose level count exceeds requiredCounts,
                    // and the centre while state 5 runs a pendingState 4 result.
                    if (ItemWindow.selectedItem != null)
                    {
                        byte level2 = ItemWindow.selectedItem.progress;
                        if (level2 > 14)
                        {
                            level2 = 14;
                        }

                        if (i < 4)
                        {
                            if (ItemWindow.levelStats[level2].materialCounts[i] > ItemWindow.requiredCounts[i])
                            {
                                Layout.drawHighlight(g, self.itemCoords[i][0] - 14, self.itemCoords[i][1] - 14);
                            }
                        }
                        else if (i == 5 && ItemWindow.state == 5 && ItemWindow.pendingState == 4)
                        {
                            Layout.drawHighlight(g, self.itemCoords[i][0] - 14, self.itemCoords[i][1] - 14);
                        }
                    }
                }
            }
        }
        else if (this.menuType == 1)
        {
            this.drawSlots(g);
        }
        else if (this.menuType == 2)
        {
            this.drawSkillSlots(g);
        }

        // Effects are drawn after the slots so they cover them.
        int effectCount = ItemWindow.effects.size();
        Actor currentEffect = null;
        for (int e = 0; e < effectCount; e++)
        {
            currentEffect = (Actor) ItemWindow.effects.get(e);
            if (currentEffect != null)
            {
                currentEffect.draw(g);
            }
        }

        // The info panel draws when toggled on, and always when there is a side panel.
        if (ItemWindow.showActions || ItemWindow.itemWidth > 0)
        {
            int left = this.panelX;
            int top = this.panelY;

            if (this.menuType == 6)
            {
                // Mode 6: sale items show the full info. Otherwise it draws the name, then the
                // stats list when the panel is enabled with no item or focused with one.
                if (ItemWindow.isSale)
                {
                    this.drawItemInfo(g, left + 3, top);
                }
                else
                {
                    if (ItemWindow.selectedItem != null)
                    {
                        if (ItemWindow.itemWidth > 0 && ItemWindow.selectedItem.name != null)
                        {
                            ItemWindow.drawWrappedText(g, left + ItemWindow.itemWidth / 2, top - ItemWindow.cellSize / 4 + 14, ItemWindow.itemWidth, ItemWindow.selectedItem.name, ItemWindow.selectedItem.level);
                        }
                        else if (ItemWindow.selectedItem.name != null)
                        {
                            ActionBar.paintTitledBox(g, left, top, this.bodyWidth, 150, ItemWindow.selectedItem.name);
                        }
                    }

                    // These conditions match the ones the use command checks before sending code 4
                    // or sendCode3.
                    if ((ItemWindow.selectedItem == null && this.enabled) || (ItemWindow.selectedItem != null && this.focused))
                    {
                        this.drawStatsPanel(g, left, top - 10);
                    }
                }
            }
            else if (this.menuType == 4)
            {
                if (ItemWindow.selectedItem != null)
                {
                    if (ItemWindow.itemWidth > 0 && ItemWindow.selectedItem.name != null)
                    {
                        ItemWindow.drawWrappedText(g, left + ItemWindow.itemWidth / 2, top - ItemWindow.cellSize / 4 + 14, ItemWindow.itemWidth, ItemWindow.selectedItem.name, ItemWindow.selectedItem.level);
                    }
                    else if (ItemWindow.selectedItem.name != null)
                    {
                        ActionBar.paintTitledBox(g, left, top, this.bodyWidth, 150, ItemWindow.selectedItem.name);
                    }
                }
            }
            else if (this.menuType == 3 || this.menuType == 5)
            {
                if (ItemWindow.selectedItem != null)
                {
                    // Modes 3 and 5 use the base panel's box, filled by refreshInfo.
                    this.drawBox(g, false);
                }
            }
            else if (this.menuType == 0)
            {
                // Mode 0 details start 14 px below the box top.
                this.drawDetailsPanel(g, left, top + 14);
            }
            else if (this.menuType == 1)
            {
                // Mode 1 summary, hidden once completed: both names in their level fonts, a note,
                // and the left item's progress shown as 'progress - 2 > progress'.
                if (!ItemWindow.completed)
                {
                    top += 14;
                    if (ItemWindow.leftItem != null && ItemWindow.rightItem != null)
                    {
                        left += 2;
                        int lineStep = GameMain.textMargin;
                        int textY;
                        if (ItemWindow.itemWidth > 0)
                        {
                            Fonts.fontHeader.drawString(g, Strings.statsLabel, left + ItemWindow.itemWidth / 2, top - ItemWindow.cellSize / 4, 2);
                            textY = top + (ItemWindow.cellSize - GameMain.textMargin + GameMain.textMargin / 4);
                            left += 4;
                        }
                        else
                        {
                            ActionBar.paintTitledBox(g, left, top, this.bodyWidth, 100, Strings.statsLabel);
                            textY = top + (GameMain.rowHeight + 2);
                            left += 4;
                        }

                        Constants.getFont(ItemWindow.leftItem.level).drawString(g, ItemWindow.leftItem.name, left, textY, 0);
                        textY += lineStep;
                        Constants.getFont(ItemWindow.rightItem.level).drawString(g, ItemWindow.rightItem.name, left, textY, 0);
                        textY += lineStep;
                        Fonts.fontBody.drawString(g, Strings.transferNote, left, textY, 0);
                        // For example, left progress 7 shows '5 > 7' one row below the note.
                        Fonts.fontHeader.drawString(g, (ItemWindow.leftItem.progress - 2) + " > " + ItemWindow.leftItem.progress, left, textY + lineStep, 0);
                    }
                }
            }
            else if (this.menuType == 2)
            {
                // Mode 2 list starts 14 px below the box top, like the mode 0 details.
                this.drawUpgradeList(g, left, top + 14);
            }
        }

        // Same gate as handleTouchInput, so buttons are drawn only when they can be hovered.
        if (!GameMain.splashScreen.active && GameMain.currentDialog == null && GameMain.overlay == null && (ItemWindow.margin == 1 || ItemWindow.itemWidth > 0) && this.visibleButtons != null)
        {
            int buttonCount = this.visibleButtons.size();
            HudLabel currentButton = null;
            for (int b = 0; b < buttonCount; b++)
            {
                currentButton = (HudLabel) this.visibleButtons.get(b);
                if (currentButton != null)
                {
                    currentButton.draw(g, currentButton.getX(), currentButton.getY(), false);
                }
            }
        }
    }

    /**
     * Draws the mode 2 ring. Centre slot 6 shows targetItem with an 'Lv' label while idle. Slots 0
     * up to the requirement count show each requirement with its amount, in the body font when
     * requirementOwnedCounts covers it and in the warning font otherwise.
     */
    private void drawSkillSlots(Canvas g)
    {
        int slotCount = this.itemCoords.length;
        // Amount labels go 22 px above for slots 0 and 3, 14 px to the side for slots 1 and 4, and
        // 12 px below for slots 2 and 5.
        int[] offsetX = new int[] { 0, 14, 0, 0, -14, 0, 0 };
        int[] offsetY = new int[] { -22, -4, 12, -22, -4, 12, 0 };
        int[] anchors = new int[] { 2, 0, 2, 2, 1, 2, 2 };
        for (int i = 0; i < slotCount; i++)
        {
            if (i != 6)
            {
                g.drawImage(ActionBar.frameImagesAlt[7], this.itemCoords[i][0], this.itemCoords[i][1], 3);
            }
            else
            {
                g.drawImage(ActionBar.frameImages[7], this.itemCoords[i][0], this.itemCoords[i][1], 3);
            }

            // The centre keeps its item in every state, while requirement pictures show only while
            // idle.
            if (i == 6)
            {
                if (ItemWindow.targetItem != null)
                {
                    ItemWindow.targetItem.drawDetailed(g, this.itemCoords[6][0] - 3 + 1, this.itemCoords[6][1] - 2, 28, 0, 0, 0, false, false, 0, 0, (byte) 1);
                    if (ItemWindow.state == 0)
                    {
                        Fonts.fontBody.drawString(g, "Lv " + ItemWindow.targetItem.progress, this.itemCoords[6][0], this.itemCoords[6][1] - 22, 2);
                    }
                }
            }
            else if (ItemWindow.requirements != null && i < ItemWindow.requirements.length && ItemWindow.state == 0)
            {
                InventoryItem def = InventoryItem.findItemById(ItemWindow.requirements[i].itemId);
                if (def != null)
                {
                    def.drawDetailed(g, this.itemCoords[i][0] - 3, this.itemCoords[i][1] - 2, 28, 0, 0, 0, false, true, 0, 0, (byte) 1);
                    if (ItemWindow.requirementOwnedCounts[i] >= ItemWindow.requirements[i].amount)
                    {
                        Fonts.fontBody.drawString(g, "" + ItemWindow.requirements[i].amount, this.itemCoords[i][0] + offsetX[i], this.itemCoords[i][1] + offsetY[i], anchors[i]);
                    }
                    else
                    {
                        Fonts.fontWarn.drawString(g, "" + ItemWindow.requirements[i].amount, this.itemCoords[i][0] + offsetX[i], this.itemCoords[i][1] + offsetY[i], anchors[i]);
                    }
                }
                else
                {
                    InventoryItem.storeCachedDef(ItemWindow.requirements[i].itemId);
                }
            }
        }
    }

    /**
     * Appends without checking for duplicates; hasCarriedItem can tell whether the id is already
     * present.
     */
    public static void addCarriedItem(InventoryItem def)
    {
        ItemWindow.carriedItems.add(def);
    }

    /**
     * Removes carried entries whose itemId matches def's, comparing by id rather than identity;
     * def must not be null.
     */
    public static void removeCarriedItem(InventoryItem def)
    {
        int count = ItemWindow.carriedItems.size();
        InventoryItem curItem = null;
        for (int i = 0; i < count; i++)
        {
            curItem = (InventoryItem) ItemWindow.carriedItems.get(i);
            if (curItem != null && curItem.itemId == def.itemId)
            {
                ItemWindow.carriedItems.remove(curItem);
            }
        }
    }

    /**
     * True when any carried entry has def's itemId; def must not be null.
     */
    public static boolean hasCarriedItem(InventoryItem def)
    {
        int count = ItemWindow.carriedItems.size();
        InventoryItem currentItem = null;
        for (int i = 0; i < count; i++)
        {
            currentItem = (InventoryItem) ItemWindow.carriedItems.get(i);
            if (currentItem != null && currentItem.itemId == def.itemId)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the mode 6 pay row. With all three counts positive it shows three buttons. Otherwise
     * each positive count in turn replaces the row, so the last of gold, cash and gem wins.
     * Example: gold 100, cash 0, gem 5 leaves only the gem button; all zero leaves the row as it
     * was.
     */
    private void updateButtonRow()
    {
        if (ItemWindow.goldCount > 0 && ItemWindow.cashCount > 0 && ItemWindow.gemCount > 0)
        {
            this.visibleButtons.clear();
            this.visibleButtons.add(this.goldPayButton);
            this.visibleButtons.add(this.cashPayButton);
            this.visibleButtons.add(this.gemPayButton);
            return;
        }
        if (ItemWindow.goldCount > 0)
        {
            this.visibleButtons.clear();
            this.visibleButtons.add(this.goldPayButton);
        }

        if (ItemWindow.cashCount > 0)
        {
            this.visibleButtons.clear();
            this.visibleButtons.add(this.cashPayButton);
        }

        if (ItemWindow.gemCount > 0)
        {
            this.visibleButtons.clear();
            this.visibleButtons.add(this.gemPayButton);
        }
    }

    /**
     * Mode 6 stats list: a materials header, each carried item's name and value line, then one row
     * per nonzero pay count. Each amount switches to the alert font when it exceeds what the
     * player holds.
     */
    private void drawStatsPanel(Canvas g, int left, int top)
    {
        // Rows step textMargin - 4; for example, textMargin 16 gives 12 px.
        int lineStep = GameMain.textMargin - 4;
        int textY;

        if (ItemWindow.itemWidth > 0)
        {
            textY = top + (ItemWindow.cellSize - GameMain.textMargin + GameMain.textMargin / 4);
            left += 4;
        }
        else
        {
            String header = Strings.backLabel;
            if (ItemWindow.selectedItem != null && ItemWindow.selectedItem.name != null)
            {
                header = ItemWindow.selectedItem.name;
            }

            ActionBar.paintTitledBox(g, left, top, this.bodyWidth, 150, header);
            textY = top + (GameMain.rowHeight + 2);
            left += 4;
        }

        int rowY = textY + lineStep;
        // Key devices draw every row 20 px higher.
        int shift = 0;
        if (!GameMain.isTouchScreen)
        {
            shift = 20;
        }

        ActionBar.prepareFrame(g);
        int carriedCount = ItemWindow.carriedItems.size();
        if (GameMain.isTouchScreen)
        {
            // The touch scroll area covers carriedCount + 3 rows, and the shift doubles the
            // height: lineStep 12 with two items gives (12 × 5) << 1 = 120.
            this.scrollList.setText(carriedCount + 3, GameMain.textMargin + 2, left, rowY - (GameMain.textMargin << 1), this.bodyWidth, lineStep * (carriedCount + 3) << 1, true, 1);
            this.scrollList.draw(g, left, rowY, this.bodyWidth, lineStep * (carriedCount + 2) << 1);
        }

        Fonts.fontLabel.drawString(g, Strings.materialsHeader, left, rowY - shift, 0);
        int lineY = rowY + lineStep;

        // Each carried item takes two rows, its name and then the value text from slotNames at the
        // same index.
        for (int i = 0; i < carriedCount; i++)
        {
            InventoryItem carried = (InventoryItem) ItemWindow.carriedItems.get(i);
            if (carried != null)
            {
                InventoryItem def = InventoryItem.findItemById(carried.itemId);
                if (def != null)
                {
                    Fonts valueFont = Fonts.fontPlain;
                    if (def.name != null && !def.name.equals(""))
                    {
                        Constants.getFont(def.level).drawString(g, def.name, left + 4, lineY - shift, 0);
                    }

                    // A slotFlags entry of 0 marks value text i in the warning font.
                    if (ItemWindow.slotFlags[i] == 0)
                    {
                        valueFont = Fonts.fontWarn;
                    }

                    int valueY = lineY + lineStep;
                    Fonts.fontBody.drawString(g, Strings.itemValueLabel + " ", left + 4, valueY - shift, 0);
                    valueFont.drawString(g, ItemWindow.slotNames[i], left + 50, valueY - shift, 0);
                    lineY = valueY + lineStep;
                }
                else
                {
                    InventoryItem.storeCachedDef(carried.itemId);
                }
            }
        }

        // Gold compares with the player's coins, gem with gems and cash with cash.
        if (ItemWindow.goldCount > 0)
        {
            Fonts.fontDim.drawString(g, Strings.goldCostLabel, left + 4, lineY - shift, 0);
            Fonts goldFont = Fonts.fontDim;
            if (ItemWindow.goldCount > GameScene.player.coins)
            {
                goldFont = Fonts.fontAlert;
            }

            goldFont.drawString(g, InventoryItem.abbrevNum((long) ItemWindow.goldCount), left + 50, lineY - shift, 0);
            lineY += lineStep;
        }

        if (ItemWindow.gemCount > 0)
        {
            Fonts.fontDim.drawString(g, Strings.sellCostLabel, left + 4, lineY - shift, 0);
            Fonts gemFont = Fonts.fontDim;
            if (ItemWindow.gemCount > GameScene.player.gems)
            {
                gemFont = Fonts.fontAlert;
            }

            gemFont.drawString(g, InventoryItem.abbrevNum((long) ItemWindow.gemCount), left + 50, lineY - shift, 0);
            lineY += lineStep;
        }

        // The cash amount sits at left + 70, while the other rows use left + 50.
        if (ItemWindow.cashCount > 0)
        {
            if (ItemWindow.cashCount > 0)
            {
                Fonts.fontHeader.drawString(g, Strings.cashCostLabel, left + 4, lineY - shift, 0);

                Fonts cashFont = Fonts.fontGlyph;
                if (ItemWindow.cashCount > GameScene.player.cash)
                {
                    cashFont = Fonts.fontAlert;
                }

                cashFont.drawString(g, InventoryItem.abbrevNum((long) ItemWindow.cashCount), left + 70, lineY - shift, 0);
            }
            else
            {
                Fonts.fontHeader.drawString(g, Strings.cashCostAltLabel, left + 4, lineY - shift, 0);

                Fonts cashFont = Fonts.fontGlyph;
                if (ItemWindow.cashCount > GameScene.player.cash)
                {
                    cashFont = Fonts.fontAlert;
                }

                cashFont.drawString(g, InventoryItem.abbrevNum((long) ItemWindow.cashCount), left + 50, lineY - shift, 0);
            }
        }

        ActionBar.prepareFrame(g);
    }

    /**
     * Mode 2 list: the target name as title, count and time lines, then one row per requirement
     * with name and 'amount/owned', in the warning font when short. A requirement with no loaded
     * definition draws no row and does not advance the y position.
     */
    private void drawUpgradeList(Canvas g, int left, int top)
    {
        // Without requirements nothing is drawn, not even the title.
        if (ItemWindow.requirements == null)
        {
            return;
        }

        int lineStep = GameMain.textMargin;
        int textY;

        if (ItemWindow.itemWidth > 0)
        {
            // A fixed level 5 is passed where other titles pass the item's level.
            ItemWindow.drawWrappedText(g, left + ItemWindow.itemWidth / 2, top - ItemWindow.cellSize / 4, ItemWindow.itemWidth, ItemWindow.targetName, 5);
            textY = top + (ItemWindow.cellSize - GameMain.textMargin + GameMain.textMargin / 4);
            left += 4;
        }
        else
        {
            ActionBar.paintTitledBox(g, left, top, this.bodyWidth, 150, ItemWindow.targetName);
            textY = top + (GameMain.rowHeight + 2);
            left += 4;
        }

        Fonts.fontBody.drawString(g, Strings.countLabel + ItemWindow.costShort, left, textY, 0);
        int lineY = textY + lineStep;

        Fonts.fontBody.drawString(g, Strings.timeLabel + GameHud.formatTime(ItemWindow.timeLimit), left, lineY, 0);
        lineY += lineStep;

        // Each row is one textMargin below the last.
        int requirementCount = ItemWindow.requirements.length;
        for (int i = 0; i < requirementCount; i++)
        {
            InventoryItem def = InventoryItem.findItemById(ItemWindow.requirements[i].itemId);
            if (def != null)
            {
                Fonts rowFont = Fonts.fontBody;
                if (ItemWindow.requirements[i].amount > ItemWindow.requirementOwnedCounts[i])
                {
                    rowFont = Fonts.fontWarn;
                }

                if (def.name != null)
                {
                    rowFont.drawString(g, def.name, left + 4, lineY, 0);
                }

                rowFont.drawString(g, ItemWindow.requirements[i].amount + "/" + ItemWindow.requirementOwnedCounts[i], left + this.bodyWidth / 2 + 10, lineY, 0);
                lineY += lineStep;
            }
            else
            {
                InventoryItem.storeCachedDef(ItemWindow.requirements[i].itemId);
            }
        }
    }

    /**
     * Mode 0 info text. While visible is set it shows the linked item description and a cost line.
     * Otherwise it shows the next step, each material's name with 'level count/required', and the
     * gold and gem cost of the step.
     */
    private void drawDetailsPanel(Canvas g, int left, int top)
    {
        if (ItemWindow.selectedItem == null)
        {
            return;
        }

        // Rows step textMargin - 2.
        int lineStep = GameMain.textMargin - 2;
        int textY;

        if (ItemWindow.itemWidth > 0)
        {
            if (ItemWindow.selectedItem.name != null)
            {
                ItemWindow.drawWrappedText(g, left + ItemWindow.itemWidth / 2, top - ItemWindow.cellSize / 4, ItemWindow.itemWidth, ItemWindow.selectedItem.name, ItemWindow.selectedItem.level);
            }

            // With a side panel, an item at progress 15 or more shows only its name.
            if (ItemWindow.selectedItem.progress >= 15)
            {
                return;
            }

            textY = top + (ItemWindow.cellSize - GameMain.textMargin + GameMain.textMargin / 4);
            left += 4;
        }
        else
        {
            ActionBar.paintTitledBox(g, left, top, this.bodyWidth, 150, ItemWindow.selectedItem.name);
            textY = top + (GameMain.rowHeight + 2);
            left += 4;
        }

        // Without a linked item, the visible variant draws nothing below the header.
        if (this.visible)
        {
            if (ItemWindow.selectedItem.linkedItem == null)
            {
                return;
            }

            Fonts.fontSmall.prepareLines(ItemWindow.selectedItem.labels[0]);
            // Wraps to the side panel width, or to (columnCount - 1) × 32 px without one.
            String[] lines = Fonts.fontSmall.wrap(ItemWindow.selectedItem.labels[0], ItemWindow.itemWidth == 0 ? this.columnCount - 1 << 5 : ItemWindow.itemWidth);

            int lineCount = lines.length;
            for (int i = 0; i < lineCount; i++)
            {
                Fonts.fontSmall.drawString(g, lines[i], left, textY, 0);
                textY += lineStep;
            }

            Fonts.fontHeader.drawString(g, Strings.costHeader, left, textY, 0);
            Fonts.fontBody.drawString(g, ItemWindow.selectedItem.labels[1], left + 4, textY + (lineStep - 2), 0);
            return;
        }

        // For example, progress 3 prints '+3 > +4'.
        if (ItemWindow.selectedItem.progress < 15)
        {
            Fonts.fontSmall.drawString(g, "+" + ItemWindow.selectedItem.progress + " > +" + (ItemWindow.selectedItem.progress + 1), left, textY, 0);
        }

        int headerY = textY + lineStep;
        Fonts.fontHeader.drawString(g, Strings.materialsHeader, left, headerY, 0);
        int rowY = headerY + lineStep;

        // Same clamp as the price question, so the list and the question quote one row.
        byte level = ItemWindow.selectedItem.progress;
        if (level > 14)
        {
            level = 14;
        }

        int materialCount = ItemWindow.levelStats[level].materialCounts.length;
        for (int j = 0; j < materialCount; j++)
        {
            Fonts rowFont = ItemWindow.levelStats[level].materialCounts[j] > ItemWindow.requiredCounts[j] ? Fonts.fontWarn : Fonts.fontBody;

            // Refreshes the name cache when the definition is loaded; otherwise the last cached
            // name is drawn.
            InventoryItem slotItem = InventoryItem.findItemById(ItemWindow.slotItemIds[j]);
            if (slotItem != null)
            {
                ItemWindow.itemNames[j] = slotItem.name;
            }
            else
            {
                InventoryItem.storeCachedDef(ItemWindow.slotItemIds[j]);
            }

            if (ItemWindow.itemNames[j] != null)
            {
                rowFont.drawString(g, ItemWindow.itemNames[j], left + 4, rowY, 0);
            }

            rowFont.drawString(g, ItemWindow.levelStats[level].materialCounts[j] + "/" + ItemWindow.requiredCounts[j], left + this.bodyWidth / 2 + 10, rowY, 0);
            rowY += lineStep;
        }

        Fonts.fontHeader.drawString(g, Strings.costHeader, left, rowY, 0);
        int costY = rowY + (lineStep - 2);

        // Only the nonzero cost is printed; when both are set they are joined by costSeparator.
        if (ItemWindow.levelStats[level].goldCost == 0)
        {
            Fonts.fontBody.drawString(g, ItemWindow.levelStats[level].gemCost + " " + Strings.gemLabel, left + 4, costY, 0);
        }
        else if (ItemWindow.levelStats[level].gemCost == 0)
        {
            Fonts.fontBody.drawString(g, ItemWindow.levelStats[level].goldCost + " " + Strings.goldLabel, left + 4, costY, 0);
        }
        else
        {
            Fonts.fontBody.drawString(g, ItemWindow.levelStats[level].goldCost + " " + Strings.goldLabel + Strings.costSeparator + ItemWindow.levelStats[level].gemCost + " " + Strings.gemLabel, left + 4, costY, 0);
        }

        // The sell-price alternative line appears only in mode 0 with sellPrices set, matching the
        // mode 0 price question.
        if (this.menuType == 0 && ItemWindow.sellPrices != null)
        {
            Fonts.fontBody.drawString(g, "ho\u1eb7c " + InventoryItem.abbrevNum((long) ItemWindow.sellPrices[level]) + " Beli " + Strings.beliItemLabel, left + 4, costY + (lineStep - 2), 0);
        }
    }

    /**
     * Advances the window by one step per call: a pending close key first, then the current mode's
     * state machine, then effect updates. Modes 0 and 2 to 6 pass through states 1 to 6, while
     * mode 1 returns to idle straight from its state 3.
     */
    @Override
    public final void onClick()
    {
        // A pending c key triggers the close command and is consumed.
        if (GameMain.cKeyPressed)
        {
            GameMain.cKeyPressed = false;
            this.closeButton.activate();
        }

        // Each mode branch below keeps its own copy of the sequence, so a change to one mode's
        // timing does not reach the others.
        if (this.menuType == 0)
        {
            // With a pending action, a state 2 window takes pendingState at once, and the matching
            // result branch below runs in this same call.
            if (ItemWindow.actionPending && ItemWindow.state == 2)
            {
                ItemWindow.state = ItemWindow.pendingState;
                this.stateTimer = 0L;
            }

            // Start hides the panel and buttons. It then sends a travel effect toward the centre
            // from each material slot the level needs, plus one from slot 4 for the extra slot.
            if (ItemWindow.state == 1)
            {
                if (ItemWindow.itemWidth == 0)
                {
                    ItemWindow.showActions = false;
                }

                GameMain.clearDialogs();
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = null;
                    this.rightWidget = null;
                }
                else
                {
                    this.visibleButtons.clear();
                }

                if (ItemWindow.selectedItem != null)
                {
                    ItemWindow.effects.clear();
                    byte level = ItemWindow.selectedItem.progress;
                    if (level > 14)
                    {
                        level = 14;
                    }

                    int materialCount = ItemWindow.levelStats[level].materialCounts.length;
                    for (int i = 0; i < materialCount; i++)
                    {
                        if (ItemWindow.levelStats[level].materialCounts[i] > 0)
                        {
                            ItemWindow.queueEffect(31, this.itemCoords[i][0], this.itemCoords[i][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                        }
                    }

                    if (ItemWindow.hasExtraSlot)
                    {
                        ItemWindow.queueEffect(31, this.itemCoords[4][0], this.itemCoords[4][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                    }
                }

                // The counter restarts so state 2 first counts 10 calls.
                ItemWindow.state = 2;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 2)
            {
                // After 10 calls stateTimer holds 10, so the 12000 ms test passes as soon as
                // frameTime exceeds 12010. stateTimer then becomes a timestamp and a 12100 ms
                // effect starts at the centre, repeating every 12 s while waiting.
                if (this.stateTimer < 10L)
                {
                    this.stateTimer += 1L;
                }
                else
                {
                    if (GameMain.frameTime - this.stateTimer > 12000L)
                    {
                        this.stateTimer = GameMain.frameTime;
                        ItemWindow.queueTrack(29, this.itemCoords[5][0], this.itemCoords[5][1], 12100);
                    }

                    // The result state is taken once 3.7 s have passed and pendingState is 3 or 4;
                    // for example, a timestamp of 50000 allows it after frameTime 53700.
                    if (GameMain.frameTime - this.stateTimer > 3700L && (ItemWindow.pendingState == 3 || ItemWindow.pendingState == 4))
                    {
                        ItemWindow.state = ItemWindow.pendingState;
                        this.stateTimer = 0L;
                    }
                }
            }
            else if (ItemWindow.state == 3)
            {
                // Result 3 plays effect types 32, 33 and 34 at the centre; result 4 below plays 92
                // and 11 with two 300-duration tracks. Both go on to state 5.
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(32, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(33, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueAnimation(34, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 4)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(92, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(11, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueTrack(69, this.itemCoords[5][0], this.itemCoords[5][1] - 11, 300);
                ItemWindow.queueTrack(69, this.itemCoords[5][0], this.itemCoords[5][1] - 11, 300);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 5)
            {
                // Settle counts calls and refreshes the item on each one.
                this.stateTimer += 1L;
                InventoryItem def = ItemWindow.selectedItem != null ? (InventoryItem) InventoryItem.findInItems(ItemWindow.selectedItem.actionType, (short) ItemWindow.selectedItem.itemId) : null;
                // Unless visible is set, the selected item is rebuilt from the inventory entry
                // with its actionType and id, so the window shows the updated copy. badgeCount and
                // subEntries are carried over, and a vanished entry clears the selection.
                if (!this.visible)
                {
                    if (def != null)
                    {
                        ItemWindow.selectedItem = InventoryItem.create(def.itemId, def.name, def.spriteId, def.progress, def.level, def.optionIndex, def.actionType, def.options, def.category, false, def.itemKey, def.price, (short) def.extraCount, def.groupId, def.spawnFlag, def.deadlineMinutes, (byte) 0, (byte) 0);
                        ItemWindow.selectedItem.badgeCount = def.badgeCount;
                        ItemWindow.selectedItem.subEntries = def.subEntries;
                    }
                    else
                    {
                        ItemWindow.selectedItem = null;
                    }
                }

                // Ends when all effects have finished or after 100 calls, whichever comes first.
                if (ItemWindow.effects.size() == 0 || this.stateTimer >= 100L)
                {
                    // The result message is skipped while a use action is still pending.
                    if (!ItemWindow.actionPending)
                    {
                        GameMain.splashScreen.openMessage(null, ItemWindow.emptyText, ListPanel.selectedId, (byte) 2, false, 0);
                    }

                    this.stateTimer = 0L;
                    ItemWindow.state = 6;
                }
            }
            else if (ItemWindow.state == 6)
            {
                ItemWindow.actionPending = false;
                // An item at progress 15, or any item while visible is set, leaves the centre.
                if (ItemWindow.selectedItem != null && ItemWindow.selectedItem.progress == 15)
                {
                    ItemWindow.selectedItem = null;
                }

                if (this.visible && ItemWindow.selectedItem != null)
                {
                    ItemWindow.selectedItem = null;
                }

                ItemWindow.state = 0;
                // The extra slot stays only if an inventory entry of actionType 7, subType 11 and
                // upgradeItem's id exists; that entry is sent again with request code 0.
                if (ItemWindow.hasExtraSlot)
                {
                    int itemCount = InventoryItem.allItems.size();
                    boolean found = false;
                    for (int k = 0; k < itemCount; k++)
                    {
                        InventoryItem entry = (InventoryItem) InventoryItem.allItems.get(k);
                        if (entry != null && entry.actionType == 7 && entry.subType == 11 && ItemWindow.upgradeItem != null && ItemWindow.upgradeItem.itemId == entry.itemId)
                        {
                            PacketSender.getInstance().sendUpgradeRequest((byte) 0, (short) entry.itemId, (byte) entry.actionType);
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                    {
                        ItemWindow.hasExtraSlot = false;
                    }
                }

                // Restores the back and use soft keys, or the touch row for a remaining item.
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = this.backButton;
                    this.rightWidget = this.useButton;
                    ItemWindow.margin = 0;
                }
                else
                {
                    this.visibleButtons.clear();
                    if (ItemWindow.selectedItem != null)
                    {
                        if (ItemWindow.itemWidth > 0)
                        {
                            this.visibleButtons.add(this.useButton);
                        }
                        else
                        {
                            this.visibleButtons.add(this.backButton);
                            this.visibleButtons.add(this.useButton);
                        }
                    }
                }
            }

            // Applied every call: while visible is set, use becomes command 7 with its own label.
            if (this.visible)
            {
                this.useButton.setText(Strings.altUseLabel);
                this.useButton.setType(7);
            }
            else
            {
                this.useButton.setText(Strings.useLabel);
                this.useButton.setType(0);
            }
        }
        else if (this.menuType == 1)
        {
            // A mode 1 start needs both items; otherwise it falls back to idle.
            if (ItemWindow.state == 1)
            {
                if (ItemWindow.leftItem != null && ItemWindow.rightItem != null)
                {
                    if (ItemWindow.itemWidth == 0)
                    {
                        ItemWindow.showActions = false;
                    }

                    GameMain.clearDialogs();
                    if (!GameMain.isTouchScreen)
                    {
                        this.leftWidget = null;
                        this.rightWidget = null;
                    }
                    else
                    {
                        this.visibleButtons.clear();
                    }

                    ItemWindow.effects.clear();
                    // One effect of type 37 runs from the left slot to the right, with the left
                    // item's progress as its level.
                    ItemWindow.queueEffect(37, this.itemCoords[0][0], this.itemCoords[0][1], this.itemCoords[1][0] + 3, this.itemCoords[1][1] + 1, ItemWindow.leftItem.progress);
                    // For example, progress 5 adds 600: the track gets 1800 and the result comes
                    // once 2600 ms have passed.
                    this.waitDuration = ItemWindow.leftItem.progress * 120;
                    ItemWindow.state = 2;
                    this.stateTimer = 0L;
                }
                else
                {
                    ItemWindow.state = 0;
                }
            }
            else if (ItemWindow.state == 2)
            {
                if (this.stateTimer < 10L)
                {
                    this.stateTimer += 1L;
                }
                else
                {
                    // The counter becomes a timestamp exactly at 10 calls, so this runs once per
                    // transfer.
                    if (this.stateTimer == 10L)
                    {
                        this.stateTimer = GameMain.frameTime;
                        ItemWindow.queueTrack(29, this.itemCoords[1][0], this.itemCoords[1][1], 1200 + this.waitDuration);
                    }

                    // Mode 1 ignores pendingState and moves on purely by elapsed time.
                    if (GameMain.frameTime - this.stateTimer > 2000 + this.waitDuration)
                    {
                        ItemWindow.effects.clear();
                        ItemWindow.state = 3;
                        this.stateTimer = 0L;
                    }
                }
            }
            else if (ItemWindow.state == 3)
            {
                // Mode 1 finishes in one call: the message, both items rebuilt from the inventory,
                // completed set and all buttons removed. It never enters states 5 and 6.
                this.clearSelection();
                GameMain.splashScreen.openMessage(null, ItemWindow.emptyText, ListPanel.selectedId, (byte) 2, false, 0);
                if (ItemWindow.leftItem != null)
                {
                    InventoryItem def3 = (InventoryItem) InventoryItem.findInItems(ItemWindow.leftItem.actionType, (short) ItemWindow.leftItem.itemId);
                    if (def3 != null)
                    {
                        ItemWindow.leftItem = InventoryItem.create(def3.itemId, def3.name, def3.spriteId, def3.progress, def3.level, def3.optionIndex, def3.actionType, def3.options, def3.category, false, def3.itemKey, def3.price, (short) def3.extraCount, def3.groupId, def3.spawnFlag, def3.deadlineMinutes, (byte) 0, (byte) 0);
                        ItemWindow.leftItem.badgeCount = def3.badgeCount;
                        ItemWindow.leftItem.subEntries = def3.subEntries;
                    }
                    else
                    {
                        ItemWindow.leftItem = null;
                    }
                }

                if (ItemWindow.rightItem != null)
                {
                    InventoryItem def4 = (InventoryItem) InventoryItem.findInItems(ItemWindow.rightItem.actionType, (short) ItemWindow.rightItem.itemId);
                    if (def4 != null)
                    {
                        ItemWindow.rightItem = InventoryItem.create(def4.itemId, def4.name, def4.spriteId, def4.progress, def4.level, def4.optionIndex, def4.actionType, def4.options, def4.category, false, def4.itemKey, def4.price, (short) def4.extraCount, def4.groupId, def4.spawnFlag, def4.deadlineMinutes, (byte) 0, (byte) 0);
                        ItemWindow.rightItem.badgeCount = def4.badgeCount;
                        ItemWindow.rightItem.subEntries = def4.subEntries;
                    }
                    else
                    {
                        ItemWindow.rightItem = null;
                    }
                }

                ItemWindow.state = 0;
                // completed makes the next open() drop both items and offer no transfer.
                ItemWindow.completed = true;
                this.visibleButtons.clear();
                ItemWindow.showActions = false;
                this.rightWidget = null;
                this.leftWidget = null;
            }
        }
        else if (this.menuType == 2)
        {
            // A mode 2 start sends one effect from each requirement slot to centre slot 6.
            if (ItemWindow.state == 1)
            {
                if (ItemWindow.itemWidth == 0)
                {
                    ItemWindow.showActions = false;
                }

                GameMain.clearDialogs();
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = null;
                    this.rightWidget = null;
                }
                else
                {
                    this.visibleButtons.clear();
                }

                if (ItemWindow.requirements != null)
                {
                    ItemWindow.effects.clear();
                    int requirementCount = ItemWindow.requirements.length;
                    for (int m = 0; m < requirementCount; m++)
                    {
                        ItemWindow.queueEffect(31, this.itemCoords[m][0], this.itemCoords[m][1], this.itemCoords[6][0], this.itemCoords[6][1], 1);
                    }
                }

                ItemWindow.state = 2;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 2)
            {
                if (this.stateTimer < 10L)
                {
                    this.stateTimer += 1L;
                }
                else
                {
                    // The same 12 s repeating track as the ring modes, centred on slot 6.
                    if (GameMain.frameTime - this.stateTimer > 12000L)
                    {
                        this.stateTimer = GameMain.frameTime;
                        ItemWindow.queueTrack(29, this.itemCoords[6][0], this.itemCoords[6][1], 12100);
                    }

                    // Mode 2 does not wait for pendingState: 3.7 s after the timestamp it always
                    // moves to state 3.
                    if (GameMain.frameTime - this.stateTimer > 3700L)
                    {
                        ItemWindow.state = 3;
                        this.stateTimer = 0L;
                    }
                }
            }
            else if (ItemWindow.state == 3)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                // Effect 32 plays only with a target item.
                if (ItemWindow.targetItem != null)
                {
                    ItemWindow.queueAnimation(32, this.itemCoords[6][0], this.itemCoords[6][1] - 11);
                }

                ItemWindow.queueAnimation(33, this.itemCoords[6][0], this.itemCoords[6][1]);
                ItemWindow.queueAnimation(34, this.itemCoords[6][0], this.itemCoords[6][1]);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 5)
            {
                this.stateTimer += 1L;
                // Each settle call rebuilds targetItem from findInItems(3, searchId) and clears it
                // when no entry matches.
                InventoryItem def5 = (InventoryItem) InventoryItem.findInItems(3, ItemWindow.searchId);
                if (def5 != null)
                {
                    ItemWindow.targetItem = InventoryItem.create(def5.itemId, def5.name, def5.spriteId, def5.progress, def5.level, def5.optionIndex, def5.actionType, def5.options, def5.category, false, def5.itemKey, def5.price, (short) def5.extraCount, def5.groupId, def5.spawnFlag, def5.deadlineMinutes, (byte) 0, (byte) 0);
                    ItemWindow.targetItem.badgeCount = def5.badgeCount;
                    ItemWindow.targetItem.subEntries = def5.subEntries;
                }
                else
                {
                    ItemWindow.targetItem = null;
                }

                // Same end test as the ring modes: no effects left, or 100 calls.
                if (ItemWindow.effects.size() == 0 || this.stateTimer >= 100L)
                {
                    GameMain.splashScreen.openMessage(null, ItemWindow.emptyText, ListPanel.selectedId, (byte) 2, false, 0);
                    this.stateTimer = 0L;
                    ItemWindow.state = 6;
                }
            }
            else if (ItemWindow.state == 6)
            {
                // Finish clears requirements and marks completed, so the next open() drops the
                // target.
                ItemWindow.requirements = null;
                ItemWindow.completed = true;
                ItemWindow.state = 0;
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = null;
                    this.rightWidget = null;
                    ItemWindow.margin = 0;
                }
                else
                {
                    this.visibleButtons.clear();
                }
            }
        }
        else if (this.menuType == 3)
        {
            // Modes 3, 5 and 6 rebuild the info box while refreshTicks is positive, then count it
            // down.
            if (ItemWindow.selectedItem != null && ItemWindow.refreshTicks > 0)
            {
                this.refreshInfo();
            }

            if (ItemWindow.refreshTicks > 0)
            {
                ItemWindow.refreshTicks--;
            }

            if (ItemWindow.state == 1)
            {
                if (ItemWindow.itemWidth == 0)
                {
                    ItemWindow.showActions = false;
                }

                GameMain.clearDialogs();
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = null;
                    this.rightWidget = null;
                }
                else
                {
                    this.visibleButtons.clear();
                }

                if (ItemWindow.selectedItem != null)
                {
                    ItemWindow.effects.clear();
                    byte level4 = ItemWindow.selectedItem.progress;
                    if (level4 > 14)
                    {
                        level4 = 14;
                    }

                    int materialCount = ItemWindow.levelStats[level4].materialCounts.length;
                    for (int i = 0; i < materialCount; i++)
                    {
                        if (ItemWindow.levelStats[level4].materialCounts[i] > 0)
                        {
                            ItemWindow.queueEffect(31, this.itemCoords[i][0], this.itemCoords[i][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                        }
                    }

                    if (ItemWindow.hasExtraSlot)
                    {
                        ItemWindow.queueEffect(31, this.itemCoords[4][0], this.itemCoords[4][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                    }
                }

                ItemWindow.state = 2;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 2)
            {
                if (this.stateTimer < 10L)
                {
                    this.stateTimer += 1L;
                }
                else
                {
                    if (GameMain.frameTime - this.stateTimer > 12000L)
                    {
                        this.stateTimer = GameMain.frameTime;
                        ItemWindow.queueTrack(29, this.itemCoords[5][0], this.itemCoords[5][1], 12100);
                    }

                    // Mode 3 waits for pendingState like mode 0 but has no pending-action
                    // shortcut.
                    if (GameMain.frameTime - this.stateTimer > 3700L && (ItemWindow.pendingState == 3 || ItemWindow.pendingState == 4))
                    {
                        ItemWindow.state = ItemWindow.pendingState;
                        this.stateTimer = 0L;
                    }
                }
            }
            else if (ItemWindow.state == 3)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(32, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(33, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueAnimation(34, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 4)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(92, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(11, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueTrack(69, this.itemCoords[5][0], this.itemCoords[5][1] - 11, 300);
                ItemWindow.queueTrack(69, this.itemCoords[5][0], this.itemCoords[5][1] - 11, 300);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 5)
            {
                this.stateTimer += 1L;
                InventoryItem def6 = ItemWindow.selectedItem != null ? (InventoryItem) InventoryItem.findInItems(ItemWindow.selectedItem.actionType, (short) ItemWindow.selectedItem.itemId) : null;
                if (!this.visible)
                {
                    if (def6 != null)
                    {
                        ItemWindow.selectedItem = InventoryItem.create(def6.itemId, def6.name, def6.spriteId, def6.progress, def6.level, def6.optionIndex, def6.actionType, def6.options, def6.category, false, def6.itemKey, def6.price, (short) def6.extraCount, def6.groupId, def6.spawnFlag, def6.deadlineMinutes, (byte) 0, (byte) 0);
                        ItemWindow.selectedItem.badgeCount = def6.badgeCount;
                        ItemWindow.selectedItem.subEntries = def6.subEntries;
                    }
                    else
                    {
                        ItemWindow.selectedItem = null;
                    }
                }

                if (ItemWindow.effects.size() == 0 || this.stateTimer >= 100L)
                {
                    GameMain.splashScreen.openMessage(null, ItemWindow.emptyText, ListPanel.selectedId, (byte) 2, false, 0);
                    this.stateTimer = 0L;
                    ItemWindow.state = 6;
                }

                // Set after every settle call, so the info box is rebuilt on the next call too.
                ItemWindow.refreshTicks = 1;
            }
            else if (ItemWindow.state == 6)
            {
                if (ItemWindow.selectedItem != null && ItemWindow.selectedItem.progress == 15)
                {
                    ItemWindow.selectedItem = null;
                }

                if (this.visible && ItemWindow.selectedItem != null)
                {
                    ItemWindow.selectedItem = null;
                }

                ItemWindow.state = 0;
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = this.backButton;
                    this.rightWidget = this.useButton;
                    ItemWindow.margin = 0;
                }
                else
                {
                    this.visibleButtons.clear();
                    if (ItemWindow.selectedItem != null)
                    {
                        if (ItemWindow.itemWidth > 0)
                        {
                            this.visibleButtons.add(this.useButton);
                        }
                        else
                        {
                            this.visibleButtons.add(this.backButton);
                            this.visibleButtons.add(this.useButton);
                        }
                    }
                }
            }

            // Applied every call, keeping use on command 0 with the mode 3 label.
            this.useButton.setText(Strings.mode3ActionLabel);
            this.useButton.setType(0);
        }
        else if (this.menuType == 4)
        {
            if (ItemWindow.state == 1)
            {
                if (ItemWindow.itemWidth == 0)
                {
                    ItemWindow.showActions = false;
                }

                GameMain.clearDialogs();
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = null;
                    this.rightWidget = null;
                }
                else
                {
                    this.visibleButtons.clear();
                }

                if (ItemWindow.selectedItem != null)
                {
                    ItemWindow.effects.clear();
                    byte level5 = ItemWindow.selectedItem.progress;
                    if (level5 > 14)
                    {
                        level5 = 14;
                    }

                    int materialCount = ItemWindow.levelStats[level5].materialCounts.length;
                    for (int i = 0; i < materialCount; i++)
                    {
                        if (ItemWindow.levelStats[level5].materialCounts[i] > 0)
                        {
                            ItemWindow.queueEffect(31, this.itemCoords[i][0], this.itemCoords[i][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                        }
                    }

                    if (ItemWindow.hasExtraSlot)
                    {
                        ItemWindow.queueEffect(31, this.itemCoords[4][0], this.itemCoords[4][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                    }
                }

                ItemWindow.state = 2;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 2)
            {
                if (this.stateTimer < 10L)
                {
                    this.stateTimer += 1L;
                }
                else
                {
                    if (GameMain.frameTime - this.stateTimer > 12000L)
                    {
                        this.stateTimer = GameMain.frameTime;
                        ItemWindow.queueTrack(29, this.itemCoords[5][0], this.itemCoords[5][1], 12100);
                    }

                    if (GameMain.frameTime - this.stateTimer > 3700L && (ItemWindow.pendingState == 3 || ItemWindow.pendingState == 4))
                    {
                        ItemWindow.state = ItemWindow.pendingState;
                        this.stateTimer = 0L;
                    }
                }
            }
            else if (ItemWindow.state == 3)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(32, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(33, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueAnimation(34, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 5)
            {
                this.stateTimer += 1L;
                // Mode 4 settle keeps the selected item unchanged and always opens the result
                // message.
                if (ItemWindow.effects.size() == 0 || this.stateTimer >= 100L)
                {
                    GameMain.splashScreen.openMessage(null, ItemWindow.emptyText, ListPanel.selectedId, (byte) 2, false, 0);
                    this.stateTimer = 0L;
                    ItemWindow.state = 6;
                }
            }
            else if (ItemWindow.state == 6)
            {
                if (ItemWindow.selectedItem != null && ItemWindow.selectedItem.progress == 15)
                {
                    ItemWindow.selectedItem = null;
                }

                if (this.visible && ItemWindow.selectedItem != null)
                {
                    ItemWindow.selectedItem = null;
                }

                ItemWindow.state = 0;
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = this.backButton;
                    this.rightWidget = this.useButton;
                    ItemWindow.margin = 0;
                }
                else
                {
                    this.visibleButtons.clear();
                    if (ItemWindow.selectedItem != null)
                    {
                        if (ItemWindow.itemWidth > 0)
                        {
                            this.visibleButtons.add(this.useButton);
                        }
                        else
                        {
                            this.visibleButtons.add(this.backButton);
                            this.visibleButtons.add(this.useButton);
                        }
                    }
                }
            }

            this.useButton.setText(Strings.mode4ActionLabel);
            this.useButton.setType(0);
        }
        else if (this.menuType == 5)
        {
            // Same refresh countdown as mode 3.
            if (ItemWindow.selectedItem != null && ItemWindow.refreshTicks > 0)
            {
                this.refreshInfo();
            }

            if (ItemWindow.refreshTicks > 0)
            {
                ItemWindow.refreshTicks--;
            }

            if (ItemWindow.state == 1)
            {
                if (ItemWindow.itemWidth == 0)
                {
                    ItemWindow.showActions = false;
                }

                GameMain.clearDialogs();
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = null;
                    this.rightWidget = null;
                }
                else
                {
                    this.visibleButtons.clear();
                }

                if (ItemWindow.selectedItem != null)
                {
                    ItemWindow.effects.clear();
                    byte level6 = ItemWindow.selectedItem.progress;
                    if (level6 > 14)
                    {
                        level6 = 14;
                    }

                    int materialCount = ItemWindow.levelStats[level6].materialCounts.length;
                    for (int i = 0; i < materialCount; i++)
                    {
                        if (ItemWindow.levelStats[level6].materialCounts[i] > 0)
                        {
                            ItemWindow.queueEffect(31, this.itemCoords[i][0], this.itemCoords[i][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                        }
                    }

                    if (ItemWindow.hasExtraSlot)
                    {
                        ItemWindow.queueEffect(31, this.itemCoords[4][0], this.itemCoords[4][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                    }
                }

                ItemWindow.state = 2;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 2)
            {
                if (this.stateTimer < 10L)
                {
                    this.stateTimer += 1L;
                }
                else
                {
                    if (GameMain.frameTime - this.stateTimer > 12000L)
                    {
                        this.stateTimer = GameMain.frameTime;
                        ItemWindow.queueTrack(29, this.itemCoords[5][0], this.itemCoords[5][1], 12100);
                    }

                    if (GameMain.frameTime - this.stateTimer > 3700L && (ItemWindow.pendingState == 3 || ItemWindow.pendingState == 4))
                    {
                        ItemWindow.state = ItemWindow.pendingState;
                        this.stateTimer = 0L;
                    }
                }
            }
            else if (ItemWindow.state == 3)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(32, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(33, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueAnimation(34, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 4)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(92, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(11, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueTrack(69, this.itemCoords[5][0], this.itemCoords[5][1] - 11, 300);
                ItemWindow.queueTrack(69, this.itemCoords[5][0], this.itemCoords[5][1] - 11, 300);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 5)
            {
                this.stateTimer += 1L;
                InventoryItem def7 = ItemWindow.selectedItem != null ? (InventoryItem) InventoryItem.findInItems(ItemWindow.selectedItem.actionType, (short) ItemWindow.selectedItem.itemId) : null;
                if (!this.visible)
                {
                    if (def7 != null)
                    {
                        ItemWindow.selectedItem = InventoryItem.create(def7.itemId, def7.name, def7.spriteId, def7.progress, def7.level, def7.optionIndex, def7.actionType, def7.options, def7.category, false, def7.itemKey, def7.price, (short) def7.extraCount, def7.groupId, def7.spawnFlag, def7.deadlineMinutes, (byte) 0, (byte) 0);
                        ItemWindow.selectedItem.badgeCount = def7.badgeCount;
                        ItemWindow.selectedItem.subEntries = def7.subEntries;
                    }
                    else
                    {
                        ItemWindow.selectedItem = null;
                    }
                }

                if (ItemWindow.effects.size() == 0 || this.stateTimer >= 100L)
                {
                    GameMain.splashScreen.openMessage(null, ItemWindow.emptyText, ListPanel.selectedId, (byte) 2, false, 0);
                    this.stateTimer = 0L;
                    ItemWindow.state = 6;
                }

                // As in mode 3, the info box is rebuilt on the call after each settle step.
                ItemWindow.refreshTicks = 1;
            }
            else if (ItemWindow.state == 6)
            {
                if (ItemWindow.selectedItem != null && ItemWindow.selectedItem.progress == 15)
                {
                    ItemWindow.selectedItem = null;
                }

                if (this.visible && ItemWindow.selectedItem != null)
                {
                    ItemWindow.selectedItem = null;
                }

                ItemWindow.state = 0;
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = this.backButton;
                    this.rightWidget = this.useButton;
                    ItemWindow.margin = 0;
                }
                else
                {
                    this.visibleButtons.clear();
                    if (ItemWindow.selectedItem != null)
                    {
                        if (ItemWindow.itemWidth > 0)
                        {
                            this.visibleButtons.add(this.useButton);
                        }
                        else
                        {
                            this.visibleButtons.add(this.backButton);
                            this.visibleButtons.add(this.useButton);
                        }
                    }
                }
            }

            this.useButton.setText(Strings.mode5ActionLabel);
            this.useButton.setType(0);
        }
        else if (this.menuType == 6)
        {
            // Same refresh countdown as modes 3 and 5.
            if (ItemWindow.selectedItem != null && ItemWindow.refreshTicks > 0)
            {
                this.refreshInfo();
            }

            if (ItemWindow.refreshTicks > 0)
            {
                ItemWindow.refreshTicks--;
            }

            if (ItemWindow.state == 1)
            {
                if (ItemWindow.itemWidth == 0)
                {
                    ItemWindow.showActions = false;
                }

                GameMain.clearDialogs();
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = null;
                    this.rightWidget = null;
                }
                else
                {
                    this.visibleButtons.clear();
                }

                if (ItemWindow.selectedItem != null)
                {
                    ItemWindow.effects.clear();
                    byte level7 = ItemWindow.selectedItem.progress;
                    if (level7 > 14)
                    {
                        level7 = 14;
                    }

                    int materialCount = ItemWindow.levelStats[level7].materialCounts.length;
                    for (int i = 0; i < materialCount; i++)
                    {
                        if (ItemWindow.levelStats[level7].materialCounts[i] > 0)
                        {
                            ItemWindow.queueEffect(31, this.itemCoords[i][0], this.itemCoords[i][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                        }
                    }

                    if (ItemWindow.hasExtraSlot)
                    {
                        ItemWindow.queueEffect(31, this.itemCoords[4][0], this.itemCoords[4][1], this.itemCoords[5][0], this.itemCoords[5][1], 1);
                    }
                }

                ItemWindow.state = 2;
                this.stateTimer = 0L;
            }
            else if (ItemWindow.state == 2)
            {
                if (this.stateTimer < 10L)
                {
                    this.stateTimer += 1L;
                }
                else
                {
                    if (GameMain.frameTime - this.stateTimer > 12000L)
                    {
                        this.stateTimer = GameMain.frameTime;
                        ItemWindow.queueTrack(29, this.itemCoords[5][0], this.itemCoords[5][1], 12100);
                    }

                    if (GameMain.frameTime - this.stateTimer > 3700L && (ItemWindow.pendingState == 3 || ItemWindow.pendingState == 4))
                    {
                        ItemWindow.state = ItemWindow.pendingState;
                        this.stateTimer = 0L;
                    }
                }
            }
            else if (ItemWindow.state == 3)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(32, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(33, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueAnimation(34, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
                // Mode 6 also calls GoalTracker.checkGoalFlash when either result starts.
                GoalTracker.checkGoalFlash();
            }
            else if (ItemWindow.state == 4)
            {
                this.clearSelection();
                ItemWindow.effects.clear();
                ItemWindow.queueAnimation(92, this.itemCoords[5][0], this.itemCoords[5][1] - 11);
                ItemWindow.queueAnimation(11, this.itemCoords[5][0], this.itemCoords[5][1]);
                ItemWindow.queueTrack(69, this.itemCoords[5][0], this.itemCoords[5][1] - 11, 300);
                ItemWindow.queueTrack(69, this.itemCoords[5][0], this.itemCoords[5][1] - 11, 300);
                ItemWindow.state = 5;
                this.stateTimer = 0L;
                GoalTracker.checkGoalFlash();
            }
            else if (ItemWindow.state == 5)
            {
                this.stateTimer += 1L;
                if (ItemWindow.effects.size() == 0 || this.stateTimer >= 100L)
                {
                    GameMain.splashScreen.openMessage(null, ItemWindow.emptyText, ListPanel.selectedId, (byte) 2, false, 0);
                    this.stateTimer = 0L;
                    ItemWindow.state = 6;
                }
            }
            else if (ItemWindow.state == 6)
            {
                if (ItemWindow.selectedItem != null && ItemWindow.selectedItem.progress == 15)
                {
                    ItemWindow.selectedItem = null;
                }

                if (this.visible && ItemWindow.selectedItem != null)
                {
                    ItemWindow.selectedItem = null;
                }

                ItemWindow.state = 0;
                if (!GameMain.isTouchScreen)
                {
                    this.leftWidget = this.backButton;
                    this.rightWidget = this.useButton;
                    ItemWindow.margin = 0;
                }
                else
                {
                    this.visibleButtons.clear();
                    if (ItemWindow.selectedItem != null)
                    {
                        if (ItemWindow.itemWidth > 0)
                        {
                            this.visibleButtons.add(this.useButton);
                            // With a side panel, updateButtonRow may replace the use button with
                            // pay buttons.
                            this.updateButtonRow();
                        }
                        else
                        {
                            this.visibleButtons.add(this.backButton);
                            this.visibleButtons.add(this.useButton);
                        }
                    }
                }
            }

            // The scroll list advances on every mode 6 call, animating or not.
            this.scrollList.update();
            this.scrollList.refresh();
            // The label follows isSale on every call, so a change of isSale shows without
            // reopening.
            if (ItemWindow.isSale)
            {
                this.useButton.setText(Strings.mode6SaleLabel);
            }
            else
            {
                this.useButton.setText(Strings.mode6ActionLabel);
            }

            this.useButton.setType(0);
        }

        // Updates every effect and collects the finished ones in a separate list. They are removed
        // after the walk, so removal does not shift the indices still being visited.
        int effectCount = ItemWindow.effects.size();
        ObjectList finished = new ObjectList((byte) 0);
        for (int i = 0; i < effectCount; i++)
        {
            Actor currentEffect = (Actor) ItemWindow.effects.get(i);
            if (currentEffect != null)
            {
                currentEffect.update();
                if (currentEffect.removed)
                {
                    finished.addElement(currentEffect);
                }
            }
        }

        // Removal goes through the effect objects, not their positions.
        int finishedCount = finished.size();
        for (int i = 0; i < finishedCount; i++)
        {
            Actor doneEffect = (Actor) finished.get(i);
            ItemWindow.effects.remove(doneEffect);
        }

        finished.clear();
    }

    /**
     * Ignores navigation while an animation runs.
     */
    @Override
    public final void handleNavKeys()
    {
        if (ItemWindow.state != 0)
        {
            return;
        }

        // Held keys 4 or 6 reset margin to 0 and are cleared before the base handler sees them.
        if (GameMain.keyHeld[4] || GameMain.keyHeld[6])
        {
            ItemWindow.margin = 0;
            GameMain.clearAllKeys();
        }

        super.handleNavKeys();
    }

    /**
     * Shared prelude before a request or a result. It hides the panel when there is no side panel,
     * closes dialogs, removes soft keys or touch buttons, clears effects when an item is selected,
     * and zeroes stateTimer.
     */
    private void clearSelection()
    {
        if (ItemWindow.itemWidth == 0)
        {
            ItemWindow.showActions = false;
        }

        GameMain.clearDialogs();
        if (!GameMain.isTouchScreen)
        {
            this.leftWidget = null;
            this.rightWidget = null;
        }
        else
        {
            if (this.visibleButtons != null)
            {
                this.visibleButtons.clear();
            }
        }

        // Effects are kept when no item is selected.
        if (ItemWindow.selectedItem != null)
        {
            ItemWindow.effects.clear();
        }

        this.stateTimer = 0L;
    }

    /**
     * Touch input is ignored while an animation runs.
     */
    @Override
    public final void handleTouchInput()
    {
        if (ItemWindow.state != 0)
        {
            return;
        }

        if (this.visibleButtons != null)
        {
            // Button hover runs only under the same gate used for drawing the buttons.
            if (!GameMain.splashScreen.active && GameMain.currentDialog == null && GameMain.overlay == null && (ItemWindow.margin == 1 || ItemWindow.itemWidth > 0))
            {
                int buttonCount = this.visibleButtons.size();

                HudLabel currentButton = null;
                for (int i = 0; i < buttonCount; i++)
                {
                    currentButton = (HudLabel) this.visibleButtons.get(i);
                    if (currentButton != null)
                    {
                        currentButton.updateHover();
                    }
                }
            }
        }

        super.handleTouchInput();
    }

    /**
     * Adds an effect that travels from (fromX, fromY) to (toX, toY); level goes to the Enemy
     * constructor.
     */
    public static void queueEffect(int effectType, int fromX, int fromY, int toX, int toY, int level)
    {
        ItemWindow.effects.add(new Enemy(effectType, fromX, fromY, toX, toY, level));
    }

    /**
     * Adds an effect at a fixed position. Type 33 with a selected item gets a frame chosen by the
     * item's level: 2 → 259, 3 → 260, 4 → 261, 5 → 262, and any other level -1. Without a selected
     * item it uses the plain constructor.
     */
    public static void queueAnimation(int effectType, int x, int y)
    {
        if (effectType == 33)
        {
            int frameId = -1;
            Enemy effect = null;
            if (ItemWindow.selectedItem != null)
            {
                if (ItemWindow.selectedItem.level == 2)
                {
                    frameId = 259;
                }
                else if (ItemWindow.selectedItem.level == 3)
                {
                    frameId = 259 + 1;
                }
                else if (ItemWindow.selectedItem.level == 4)
                {
                    frameId = 259 + 2;
                }
                else if (ItemWindow.selectedItem.level == 5)
                {
                    frameId = 259 + 3;
                }

                effect = new Enemy(effectType, x, y, frameId);
            }
            else
            {
                effect = new Enemy(effectType, x, y);
            }

            ItemWindow.effects.add(effect);
            return;
        }

        ItemWindow.effects.add(new Enemy(effectType, x, y));
    }

    /**
     * Adds an EffectTrack at (x, y) with the given duration; the last two constructor arguments
     * are always zero here.
     */
    private static void queueTrack(int effectType, int x, int y, int duration)
    {
        ItemWindow.effects.add(new EffectTrack(effectType, x, y, duration, (short) 0, (byte) 0));
    }
}
