package unnamed;

/**
 * Grid screen for one item tab. The tab id ('kind') picks which shared InventoryItem list is
 * shown. Unknown ids fall back to the list passed in, which this screen then owns and clears. For
 * tab 0 'selected' is an item id looked up with findByItemId; for every other tab it is an index
 * into the chosen list.
 */
public class ItemListScreen extends InfoPanel {
    /**
     * Cap applied by sellPrice to the computed price of type-three items.
     */
    public static short maxCostShort = 0;
    public static short minCostShort = 0;
    /**
     * Cost shown in the fee confirmation message (event 50).
     */
    public static short bonusShort = 0;
    // When set, the main inventory list is copied before the next refresh
    public static boolean modeFlag = false;
    /** The resizable flag of an opcode-23 list, set on the owned-inventory tab that opens with it. */
    public boolean grouped;

    /**
     * Tab category. It is sent as the first byte of buy requests, and 21, 22 and 23 switch the
     * labels to upgrade wording.
     */
    private int category;
    private int columns = 6;
    /**
     * Rows that fit in maxY. positionTooltip uses half of this to decide whether the tooltip goes
     * below or above the slot.
     */
    private int visibleRows;

    public int selected;
    /**
     * Pixel height taken by the visible buttons, (buttons + 1) / 2 rows times rowSpacing. It is
     * subtracted from infoHeight before deciding whether the detail text needs a scroller.
     */
    private int scrollOffset;

    private PromptDialog confirmDialog;
    private String pendingText = "";

    // Number of 42-slot pages of the current inventory
    public static int rowsOffset = 0;

    public ObjectList itemList = new ObjectList((byte) 0);
    public ClientCharacter focusedEntity;

    /**
     * Trade limit: 2 in give mode, 5 in sell or shop mode, otherwise 0. Both offerItem and
     * offerAll compare against it.
     */
    private byte maxCount;
    /**
     * Code sent with selections (events 64-70) and with listings from sendListingFor.
     */
    public static short lastItemCode;
    public boolean busy;
    public boolean confirmed = false;

    /**
     * Page of 42 slots the keyboard selection is on. 0 is slots 0-41, 1 starts at 42 and 2 starts
     * at 84. Only tabs 0, 16, 9 and 13 keep a non-zero value across update().
     */
    private byte stage;

    private HudLabel enhanceButton;
    private HudLabel saveButton;
    private HudLabel[] extraButtons;
    private HudLabel swapButton;
    private HudLabel chooseButton;
    private HudLabel sellAllButton;
    private HudLabel flagButton;
    private HudLabel switchButton;

    private PromptDialog prompt;
    public Scroller detailPanel;

    private ObjectList visibleButtons = new ObjectList((byte) 0);
    public byte subMode = 0;

    private String filterText = "";
    private boolean isLocal;
    private boolean isNarrow;

    public HudLabel useButton;
    private HudLabel openButton;
    private HudLabel priceButton;
    private HudLabel messageButton;
    private HudLabel sellButton;
    private HudLabel sellPromptButton;
    public HudLabel moveButton;
    private HudLabel deleteButton;
    private HudLabel selectButtonA;
    private HudLabel selectButtonB;
    private HudLabel placeButtonA;
    private HudLabel dropButtonA;
    private HudLabel placeButtonB;
    private HudLabel dropButtonB;
    private HudLabel equipButton;
    private HudLabel placeButtonC;
    private HudLabel inspectButton;
    private HudLabel craftButton;
    private HudLabel repairButton;
    public HudLabel placeButton;
    private HudLabel renameButton;
    private HudLabel openButton2;
    private HudLabel storeButton;
    private HudLabel storeButton2;
    private HudLabel priceButton2;
    private HudLabel quantityButton1;
    private HudLabel quantityButton10;
    private HudLabel quantityButton30;
    private HudLabel tradeButton;
    private HudLabel buyOneButton;
    private HudLabel sellAllButtonB;
    private HudLabel eatButton;
    /**
     * Sub-mode recorded by selectForEquip. resendLastSelection repeats the equip only while this
     * equals modeQuickSelect. The constructor resets it to -1.
     */
    private static int lastMode;

    private HudLabel sellAllButtonA;
    private HudLabel placeButtonD;
    private HudLabel cancelButton;


    private HudLabel chooseButtonA;
    private HudLabel chooseButtonB;
    private HudLabel takeButtonA;
    private HudLabel takeButtonB;
    private HudLabel labelButton;
    private HudLabel confirmButton;
    private HudLabel discardButton;
    private HudLabel unlockButton;

	public static boolean hideFlag = false;
	public static short unitCostShort = 0;
	public static short costScale = 0;
	/**
	 * Divisor of upgradeLevel in sellPrice. It must be non-zero before a type-three price is
	 * computed, or the integer division throws.
	 */
	public static short costDivisor;
	public static short bonusPerLevel = 0;
	/**
	 * Per-unit price for action type 5. It starts at 1 so those items are never priced at 0 by
	 * default.
	 */
	public static short specialCostScale = 1;

    /**
     * Builds the screen for tab 'tabId'. The size rounding only affects the local 'size'; the list
     * shown is chosen by tab id, not by 'source', except for unrecognised tabs.
     */
    public ItemListScreen(ObjectList source, byte tabId, String label, int category, byte mode) {
        this.kind = tabId;
        this.isLocal = false;
        this.contentWidth = 188;

        // Center screen
        this.padX = (GameMain.screenWidth - contentWidth) / 2;
        // contentWidth is used for the height as well, so the area is centred as a square.
        // Example: screen 240 high, 188 content gives (240-188)/2+8 = 34.
        this.padY = (GameMain.screenHeight - contentWidth) / 2 + 8;

        this.columns = maxX / cellSize;
        this.visibleRows = maxY / cellSize;

        // Rounds the source size up to whole rows. Example: 13 items in 6 columns: 13 % 6 = 1,
        // plus 5 gives 18.
        int size = source.size();
        if (size % columns != 0) {
            size += (columns - size % columns);
        }

        if (tabId == 0 || tabId == 16) {
            this.itemList = InventoryItem.allItems;
            if (size < PlayerCharacter.inventorySize) {
            }
        } else if (tabId == 15) {
            this.itemList = InventoryItem.bankItems;
        } else if (tabId == 18) {
            this.itemList = InventoryItem.lootItems;
        } else if (tabId == 17) {
            this.itemList = InventoryItem.lootItems;
        } else if (tabId == 9) {
            this.itemList = InventoryItem.shopItems;
            if (size < PlayerCharacter.secondarySize) {
            }
        } else if (tabId == 13) {
            this.itemList = InventoryItem.craftItems;
            if (size < PlayerCharacter.tertiarySize) {
            }
        } else if (tabId == 12) {
            this.itemList = InventoryItem.storageItems;
        } else {
            // Fallback tab: the caller's list, marked local: the page keeps its own copy of it
            // (below), the caller's list stays as it is.
            this.itemList = source;
            this.isLocal = true;
        }

        this.stage = 0;
        if (this.isLocal) {
            this.itemList = MathUtil.copyOf(this.itemList);
        }

        this.title = label;
        this.category = category;
        this.subMode = mode;

        // Both checks run. If the give, sell and shop constants ever shared a value, the later
        // assignment (5) would win.
        if (mode == Constants.modeGive) {
            this.maxCount = 2;
        }
        if (mode == Constants.modeSell || mode == Constants.modeShop) {
            this.maxCount = 5;
        }
        if (label == null || label.length() == 0) {
            this.title = "Name Tab";
        }

        // Build buttons
        this.useButton = new HudLabel(Strings.labelCommon, 0, this);
        this.openButton = new HudLabel(Strings.labelOpen, 6, this);
        // Code -1 makes onPointerUp call refreshButtons instead of acting on an item.
        this.menuPanel = new HudLabel(Strings.labelMenu, -1, this);
        if (GameMain.isTouchScreen) {
            this.menuPanel.setText(Strings.labelClose);
        }
        this.priceButton = new HudLabel(Strings.labelCommon, 2, this);
        this.messageButton = new HudLabel(Strings.labelCommon, 3, this);
        this.sellButton = new HudLabel(Strings.labelSell, 4, this);
        this.sellPromptButton = new HudLabel(Strings.labelSell, 5, this);
        this.moveButton = new HudLabel(Strings.labelEat, 7, this);
        this.deleteButton = new HudLabel(Strings.labelDelete, 8, this);
        this.selectButtonA = new HudLabel(Strings.labelSelect, 11, this);
        this.selectButtonB = new HudLabel(Strings.labelSelect, 10, this);
        this.placeButtonA = new HudLabel(Strings.labelPlace, 13, this);
        this.dropButtonA = new HudLabel(Strings.labelDrop, 14, this);
        this.placeButtonB = new HudLabel(Strings.labelPlace, 15, this);
        this.dropButtonB = new HudLabel(Strings.labelDrop, 16, this);
        new HudLabel(Strings.labelUnequip, 17, this);
        this.equipButton = new HudLabel(Strings.labelUse, 20, this);
        this.placeButtonC = new HudLabel(Strings.labelPlace, 21, this);
        this.inspectButton = new HudLabel(Strings.labelInspect, 22, this);
        this.craftButton = new HudLabel(Strings.labelCraft, 23, this);
        this.repairButton = new HudLabel(Strings.labelRepair, 24, this);
        this.placeButton = new HudLabel(Strings.labelSwap, 3, this);
        this.renameButton = new HudLabel(Strings.labelRename, 25, this);
        this.openButton2 = new HudLabel(Strings.labelOpen, 26, this);
        this.storeButton = new HudLabel(Strings.labelStore, 27, this);
        new HudLabel(Strings.labelSplitStack, 28, this);
        this.storeButton2 = new HudLabel(Strings.labelStore, 29, this);
        this.priceButton2 = new HudLabel(Strings.labelPrice, 30, this);
        this.quantityButton1 = new HudLabel(Strings.labelCommon + " 1", 31, this);
        this.quantityButton10 = new HudLabel(Strings.labelCommon + " 10", 32, this);
        this.quantityButton30 = new HudLabel(Strings.labelCommon + " 30", 33, this);
        this.tradeButton = new HudLabel(Strings.labelTrade, 36, this);
        this.sellAllButtonA = new HudLabel(Strings.labelSellAll, 37, this);
        this.sellAllButtonB = new HudLabel(Strings.labelSellAll, 38, this);
        this.placeButtonD = new HudLabel(Strings.labelPlace, 39, this);
        this.cancelButton = new HudLabel(Strings.labelCancel, 0, this);
        this.buyOneButton = new HudLabel(Strings.labelBuyOne, 40, this);
        this.chooseButtonA = new HudLabel(Strings.labelChoose, 41, this);
        this.chooseButtonB = new HudLabel(Strings.labelChoose, 42, this);
        this.takeButtonA = new HudLabel(Strings.labelTake, 44, this);
        this.takeButtonB = new HudLabel(Strings.labelTake, 45, this);
        this.labelButton = new HudLabel(Strings.labelCommon, 46, this);
        this.confirmButton = new HudLabel(Strings.labelConfirm, 47, this);
        this.discardButton = new HudLabel(Strings.labelDiscard, 48, this);
        this.unlockButton = new HudLabel(Strings.labelUnlock, 49, this);
        this.enhanceButton = new HudLabel(Strings.labelEnhance, 52, this);
        this.swapButton = new HudLabel(Strings.labelPlace, 53, this);
        this.sellAllButton = new HudLabel(Strings.labelSellAll, 54, this);
        this.chooseButton = new HudLabel(Strings.labelChoose, 55, this);
        this.switchButton = new HudLabel(Strings.labelSwitch, 57, this);
        this.eatButton = new HudLabel(Strings.labelEat, 59, this);
        this.flagButton = new HudLabel(Strings.labelFlag, 60, this);
        this.saveButton = new HudLabel(Strings.labelSave, 63, this);

        // 3 extra buttons (64-66)
        this.extraButtons = new HudLabel[3];
        // Codes 64-66 fall into the 64-70 selection case of onPointerUp. setItemButtons replaces
        // these.
        for (int i = 0; i < 3; i++) {
            this.extraButtons[i] = new HudLabel(Strings.labelSelect, 64 + i, this);
        }

        // Must run after every button exists, because refreshSelection builds the visible menu
        // from these fields.
        open();
        this.isNarrow = false;
        if (sideMargin == 0) {
            this.isNarrow = true;
        }
        lastMode = -1;
    }

    /**
     * Replaces the selection buttons. Label i gets code 64+i, and only codes up to 70 are handled,
     * so more than 7 labels leave the extra buttons inert.
     */
    public final void setItemButtons(String[] labels) {
        this.extraButtons = new HudLabel[labels.length];
        for (int i = 0; i < labels.length; i++) {
            this.extraButtons[i] = new HudLabel(labels[i], 64 + i, this);
        }
    }

    private boolean isUpgradeMode() {
        if (this.category == 21 || this.category == 22 || this.category == 23) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the selection; -1 makes paint blank the header, and the handlers ignore item events
     * while it stays negative.
     */
    public final void resetSelection() {
        this.selected = -1;
        this.header = "";
        spareCount = 0;
        this.scrollBar = null;
    }

    /**
     * Text shown on the use button. addItemButtons reuses it for category 100.
     */
    public final void setTitle(String s) {
        this.filterText = s;
        this.useButton.setText(s);
        this.messageButton.setText(s);
    }

    /**
     * Resets the selection to slot 0, picks the default button for keyboard use and builds the
     * button menu for that slot. The scroll offset is reset before the menu is measured again.
     */
    public final void open() {
        this.selected = 0;
        spareCount = 0;
        int count = 0;
        int size = 0;

        if (this.kind == 0 || this.kind == 16) {
            // A pending modeFlag replaces the shared list with a copy exactly once, before its
            // size is read.
            if (modeFlag) {
                InventoryItem.allItems = MathUtil.copyOf(InventoryItem.allItems);
                modeFlag = false;
            }
            size = InventoryItem.allItems.size();
        } else if (this.kind == 17) {
            size = InventoryItem.lootItems.size();
        } else if (this.kind == 15) {
            size = InventoryItem.bankItems.size();
        } else if (this.kind == 9) {
            size = InventoryItem.shopItems.size();
        } else if (this.kind == 12) {
            size = InventoryItem.storageItems.size();
        } else if (this.kind == 13) {
            size = InventoryItem.craftItems.size();
        } else {
            size = this.itemList.size();
        }

        this.scrollBar = null;
        // An empty list drops focus from the grid, so update() and handleInput() stop moving the
        // selection.
        if (size == 0) {
            margin = 0;
        } else if (this.kind == 0) {
            if (!GameMain.isTouchScreen) {
                if (InventoryItem.allItems.size() > 0) {
                    this.rightWidget = this.moveButton;
                }
                this.middleWidget = this.menuPanel;
            }
        } else {
            if (!GameMain.isTouchScreen) {
                if (this.kind == 8) {
                    if (this.subMode == Constants.modeStore) {
                        this.rightWidget = this.moveButton;
                    } else if (this.subMode == Constants.modeSwap) {
                        this.rightWidget = this.placeButton;
                    } else {
                        this.rightWidget = this.useButton;
                    }
                } else if (this.kind == 9 || this.kind == 15) {
                    // Tabs 9 and 15 both test shopItems, even though tab 15 shows bankItems.
                    if (InventoryItem.shopItems.size() > 0) {
                        this.rightWidget = this.moveButton;
                    }
                } else if (this.kind == 12) {
                    if (InventoryItem.storageItems.size() > 0) {
                        this.rightWidget = this.moveButton;
                    }
                } else if (this.kind == 0 || this.kind == 16) {
                    if (InventoryItem.allItems.size() > 0) {
                        this.rightWidget = this.moveButton;
                    }
                } else if (this.kind == 13) {
                    if (InventoryItem.craftItems.size() > 0) {
                        this.rightWidget = this.moveButton;
                    }
                }
                this.middleWidget = this.menuPanel;
            }
        }

        this.stage = 0;

        ItemListScreen self = this;
        spareCount = 0;
        self.scrollOffset = 0;
        ObjectList list = null;
        if (self.kind == 17) {
            list = InventoryItem.lootItems;
        } else if (self.kind == 18) {
            list = InventoryItem.lootItems;
        } else if (self.kind == 15) {
            list = InventoryItem.bankItems;
        } else if (self.kind == 0 || self.kind == 16) {
            list = InventoryItem.allItems;
        } else if (self.kind == 9) {
            list = InventoryItem.shopItems;
        } else {
            list = self.itemList;
        }

        // In tab 0 the slot number is looked up as an item id, so an empty slot gives no item and
        // an empty menu is laid out.
        if (self.kind == 0) {
            if (self.selected >= 0) {
                if (self.selected >= PlayerCharacter.inventorySize) {
                } else {
                    InventoryItem item = InventoryItem.findByItemId((short) self.selected);
                    if (self.visibleButtons == null) {
                        self.visibleButtons = new ObjectList((byte) 0);
                    } else {
                        self.visibleButtons.clear();
                    }
                    if (item != null) {
                        self.visibleButtons = self.buildMenuButtons(item);
                    }
                    self.layoutItems(self.visibleButtons);
                    // Two buttons per row. Example: 5 buttons give (5+1)/2 = 3 rows times
                    // rowSpacing.
                    self.scrollOffset = ((self.visibleButtons.size() + 1) / 2) * Constants.rowSpacing;
                }
            }
        } else if (self.selected >= 0) {
            if (self.selected >= list.size()) {
            } else {
                InventoryItem item = (InventoryItem) list.get(self.selected);
                if (self.visibleButtons == null) {
                    self.visibleButtons = new ObjectList((byte) 0);
                } else {
                    self.visibleButtons.clear();
                }
                self.visibleButtons = self.buildMenuButtons(item);
                self.layoutItems(self.visibleButtons);
                self.scrollOffset = ((self.visibleButtons.size() + 1) / 2) * Constants.rowSpacing;
            }
        }

        self.scrollBar = null;
        // The selection and scroller must be final before the base refresh runs.
        super.open();
    }

    /**
     * Returns focus to the screen's own buttons and reselects slot 0.
     */
    public final void refreshButtons() {
        margin = 0;
        this.selected = 0;
        super.refreshButtons();
    }

    @Override
    public final void onEvent(int eventType, Object data) {
        int subType = eventType;
        ObjectList list = null;
        if (this.kind == 15) {
            list = InventoryItem.bankItems;
        } else if (this.kind == 0 || this.kind == 16) {
            list = InventoryItem.allItems;
        } else if (this.kind == 17 || this.kind == 18) {
            list = InventoryItem.lootItems;
        } else if (this.kind == 9) {
            list = InventoryItem.shopItems;
        } else if (this.kind == 13) {
            list = InventoryItem.craftItems;
        } else if (this.kind == 12) {
            list = InventoryItem.storageItems;
        } else {
            list = this.itemList;
        }

        // Positive codes need a selected item. Codes 0 and -1 still pass with no selection.
        if (this.selected < 0 && subType > 0) {
            return;
        }
        if (itemWidth == 0) {
            spareCount = 0;
        }

        if (this.kind == 0) {
            switch (subType) {
                case 41:
                    return;
                case 43:
                    InventoryItem item = InventoryItem.findByItemId((short) this.selected);
                    InventoryItem src = null;
                    if (item != null) {
                        src = (InventoryItem) item;
                    }
                    if (src != null) {
                        Quantity info = (Quantity) data;
                        int stack = 0;
                        short stackSize = 1;
                        try {
                            if (info != null) {
                                stack = info.amount;
                                stackSize = info.stackSize;
                            }
                        } catch (Exception e) {
                            GameMain.showAlert(Strings.labelError);
                            return;
                        }

                        // itemId is narrowed to short, and later calls narrow it to byte, so ids
                        // beyond those ranges wrap.
                        short code = (short) src.itemId;
                        Quantity quantity = new Quantity();
                        quantity.init(code, stack, stackSize, src.actionType);
                        InventoryItem.pool.add(quantity);
                        // Stackable types 4 and 7 are listed as a tier copy carrying the chosen
                        // count. The inventory entry keeps its own count, and other types are
                        // added as the same object.
                        if (src.actionType == 4) {
                            InventoryItem copy = src.tierA();
                            copy.stackCount = stackSize;
                            InventoryItem.bankItems.add(copy);
                        } else {
                            if (src.actionType == 7) {
                                InventoryItem copy = src.tierB();
                                copy.stackCount = stackSize;
                                InventoryItem.bankItems.add(copy);
                            } else {
                                InventoryItem.bankItems.add(src);
                            }
                        }
                    }
                    if (this.visibleButtons != null) {
                        this.visibleButtons.clear();
                    }
                    GameMain.clearDialogs();
                    return;
            }
            return;
        }

        if (subType != 43) {
            return;
        }

        InventoryItem src2 = (InventoryItem) list.get(this.selected);
        if (src2 != null) {
            Quantity info2 = (Quantity) data;
            int stack = 0;
            short stackSize = 1;
            try {
                if (info2 != null) {
                    stack = info2.amount;
                    stackSize = info2.stackSize;
                }
            } catch (Exception e) {
                GameMain.showAlert(Strings.labelError);
                return;
            }

            short code = (short) src2.itemId;
            Quantity quantity = new Quantity();
            quantity.init(code, stack, stackSize, src2.actionType);
            InventoryItem.pool.add(quantity);
            if (src2.actionType == 4) {
                InventoryItem copy = src2.tierA();
                copy.stackCount = stackSize;
                InventoryItem.bankItems.add(copy);
            } else {
                if (src2.actionType == 7) {
                    InventoryItem copy = src2.tierB();
                    copy.stackCount = stackSize;
                    InventoryItem.bankItems.add(copy);
                } else {
                    InventoryItem.bankItems.add(src2);
                }
            }
        }

        if (this.visibleButtons != null) {
            this.visibleButtons.clear();
        }
        GameMain.clearDialogs();
    }

    @Override
    public final void onPointerUp(int eventType, int arg) {
        try {
            InventoryItem item = null;
            int i = 0;
            ObjectList list = null;
            if (this.kind == 15) {
                list = InventoryItem.bankItems;
            } else if (this.kind == 17 || this.kind == 18) {
                list = InventoryItem.lootItems;
            } else if (this.kind == 0 || this.kind == 16) {
                list = InventoryItem.allItems;
            } else if (this.kind == 9) {
                list = InventoryItem.shopItems;
            } else if (this.kind == 13) {
                list = InventoryItem.craftItems;
            } else if (this.kind == 12) {
                list = InventoryItem.storageItems;
            } else {
                list = this.itemList;
            }

            if (this.selected < 0 && eventType > 0) {
                return;
            }
            if (itemWidth == 0) {
                spareCount = 0;
            }

            if (this.kind == 0) {
                InventoryItem invItem = InventoryItem.findByItemId((short) this.selected);

                switch (eventType) {
                    // The menu/close button.
                    case -1:
                        this.refreshButtons();
                        return;
                    // Primary action. Stackable items (types four and seven) open a quantity
                    // prompt wired to code 2. Other types get a confirmation whose button sends
                    // code 3.
                    case 0: {
                        InventoryItem src = invItem;
                        if (invItem != null && !src.loadDefinition()) {
                            if (src.tag != "") {
                                GameMain.showNonModalDialog(src.tag, this.messageButton);
                                return;
                            }
                            if (!src.isTypeFour() && !src.isTypeSeven()) {
                                if (src.isTypeThree()) {
                                    this.messageButton.setText(Strings.labelCommon);
                                    GameMain.showNonModalDialog(Strings.labelBuyPrefix + "1 " + src.name + ". " + Strings.labelPriceWord + src.price + src.getValueSuffix() + "?", this.messageButton);
                                    return;
                                }
                                if (src.isTypeSix()) {
                                    if (src.price > 0L) {
                                        this.messageButton.setText(Strings.labelCommon);
                                        GameMain.showNonModalDialog(Strings.labelBuyPrefix + src.name + ". " + Strings.labelPriceWord + src.price + src.getValueSuffix() + "?", this.messageButton);
                                        return;
                                    }
                                    // A free type-six item whose sprite matches the scene's
                                    // rareLevel is refused instead of opened.
                                    if (src.spriteId == GameScene.player.rareLevel) {
                                        GameMain.showAlert(Strings.labelCannotSell);
                                        return;
                                    }
                                    this.messageButton.setText(Strings.labelOpen);
                                    GameMain.showNonModalDialog(Strings.labelConfirmUse, this.messageButton);
                                    return;
                                }
                                if (src.isTypeEight()) {
                                    this.messageButton.setText(Strings.labelEat);
                                    GameMain.showNonModalDialog(Strings.labelNotTradable, this.messageButton);
                                    return;
                                }
                                return;
                            }
                            this.prompt = new PromptDialog();
                            this.prompt.initLayout();
                            this.prompt.setupPricedText(Strings.labelPriceTitle, this.priceButton, true, -1, src.price, Strings.labelOkButton, src.getValueSuffix(), src.amount, src.getAmountSuffix());
                            GameMain.currentDialog = this.prompt;
                            return;
                        }
                        return;
                    }
                    // Asks for confirmation; the confirm button sends code 6, which calls useItem.
                    case 1:
                        if (invItem == null) {
                            return;
                        } else {
                            GameMain.showNonModalDialog(Strings.labelConfirmUse, new HudLabel(Strings.labelOpen, 6, this));
                            return;
                        }
                    // Buys the quantity typed in the prompt. Text that is not a number, or a
                    // missing prompt, falls back to 1.
                    case 2: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src == null) {
                            return;
                        } else {
                            int qty = 0;
                            try {
                                qty = Integer.parseInt(this.prompt.getPanel().getText());
                            } catch (Exception e) {
                                qty = 1;
                            }
                            PacketSender.getInstance().sendByteTwoShorts((byte) this.category, (short) src.itemId, (short) qty);
                            GameMain.clearDialogs();
                            return;
                        }
                    }
                    // Buys one item; 31 is the "1" quantity button.
                    case 3:
                    case 31: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && !src.loadDefinition()) {
                            PacketSender.getInstance().sendByteTwoShorts((byte) this.category, (short) src.itemId, (short) 1);
                            GameMain.clearDialogs();
                            return;
                        } else {
                            return;
                        }
                    }
                    case 4: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && !src.loadDefinition()) {
                            GameMain.showNonModalDialog(Strings.labelSellQuestion + src.name + "?", this.sellPromptButton);
                            return;
                        } else {
                            return;
                        }
                    }
                    // Final sell step: the third byte 0 distinguishes it from the code 10 and 11
                    // sends, which use 1.
                    case 5: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && !src.loadDefinition()) {
                            PacketSender.getInstance().sendByteShortTwoBytes((byte) src.actionType, (short) src.itemId, (byte) 0, (byte) 0);
                            spareCount = 0;
                            GameMain.clearDialogs();
                            return;
                        } else {
                            return;
                        }
                    }
                    case 6: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src == null) {
                            return;
                        }
                        useItem(src);
                        return;
                    }
                    // Opens the item's action menu as a list; the store sub-mode only changes the
                    // title.
                    case 7: {
                        if (invItem == null) {
                            return;
                        }
                        new ObjectList((byte) 0);
                        ObjectList options = buildMenuButtons(invItem);
                        String menuTitle = Strings.labelActions;
                        if (this.subMode == Constants.modeStore) {
                            menuTitle = Strings.labelStoreActions;
                        }
                        GameMain.splashScreen.openList(options, 2, menuTitle, false, null);
                        return;
                    }
                    // Binds a quick slot. typeId 0 sets slot A and typeId 1 sets slot B. Both
                    // checks run, and other types do nothing.
                    case 8:
                        if (invItem.typeId == 0) {
                            QuickSettings.setSlotA(invItem.itemId);
                            GameMain.showAlert(Strings.labelQuickSlotA);
                            PacketSender.getInstance().sendQuickSlots();
                        }
                        if (invItem.typeId == 1) {
                            GameMain.showAlert(Strings.labelQuickSlotB);
                            QuickSettings.setSlotB(invItem.itemId);
                            PacketSender.getInstance().sendQuickSlotsSecondary();
                            return;
                        }
                        return;
                    // arg is the quick-bar slot picked in the code 8 list. Slot 2 is refused, and
                    // only typeIds 0 and 1 can be bound.
                    case 9: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && src.typeId <= 1) {
                            if (arg == 2) {
                                GameMain.showAlert(Strings.labelSlotUnavailable);
                                return;
                            }
                            PlayerCharacter.skillBars[PlayerCharacter.currentBar][arg].set(src.itemId, Tile.TYPE_ITEM, src.typeId);
                            QuickBar.refresh();
                            GameScene.arrowSprite.refreshStep();
                            return;
                        }
                        return;
                    }
                    case 10: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && !src.loadDefinition()) {
                            PacketSender.getInstance().sendByteShortTwoBytes((byte) src.actionType, (short) src.itemId, (byte) 1, (byte) 0);
                            if (GameMain.isTouchScreen) {
                                this.selected = -1;
                            }
                            spareCount = 0;
                            GameMain.clearDialogs();
                            return;
                        }
                        return;
                    }
                    // Sell. Action type 5 and graded type-three items ask first; type-three items
                    // of grade 0 or 1, and every other type, are sold immediately.
                    case 11: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && !src.loadDefinition()) {
                            int cost = sellPrice(src);
                            if (src.actionType == 5) {
                                GameMain.showNonModalDialog(Strings.labelSellPrefix + src.name.toUpperCase() + " " + Strings.labelPriceWord + cost + " " + Strings.labelCurrency.toUpperCase() + "?", this.selectButtonB);
                                return;
                            }
                            if (src.isTypeThree()) {
                                if (src.level != 0 && src.level != 1) {
                                    GameMain.showNonModalDialog(Strings.labelSellPrefix + src.name.toUpperCase() + " " + Strings.labelPriceWord + cost + " " + Strings.labelCurrency.toUpperCase() + "?", this.selectButtonB);
                                    return;
                                }
                                PacketSender.getInstance().sendByteShortTwoBytes((byte) src.actionType, (short) src.itemId, (byte) 1, (byte) 0);
                                if (GameMain.isTouchScreen) {
                                    this.selected = -1;
                                }
                                spareCount = 0;
                                GameMain.clearDialogs();
                                return;
                            }
                            PacketSender.getInstance().sendByteShortTwoBytes((byte) src.actionType, (short) src.itemId, (byte) 1, (byte) 0);
                            if (GameMain.isTouchScreen) {
                                this.selected = -1;
                            }
                            spareCount = 0;
                            GameMain.clearDialogs();
                            return;
                        }
                        return;
                    }
                    // Equip into one of two slots; arg 0 maps to target 3 and arg 1 to target 9,
                    // the same keys used in cacheSpecial.
                    case 12: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            if (arg == 0) {
                                PacketSender.getInstance().sendByteByteC((byte) src.itemId, (byte) 3);
                                return;
                            }
                            if (arg == 1) {
                                PacketSender.getInstance().sendByteByteC((byte) src.itemId, (byte) 9);
                                return;
                            }
                        }
                        return;
                    }
                    // Place (target 0) or drop (code 14, dropTarget). Stackables read the typed
                    // quantity, defaulting to 1; other items always send 1.
                    case 13: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            int qty = 1;
                            if (src.isTypeFour() || src.isTypeSeven()) {
                                try {
                                    qty = Integer.parseInt(this.prompt.getPanel().getText());
                                } catch (Exception e) {
                                    qty = 1;
                                }
                            }
                            PacketSender.getInstance().sendItemAction((byte) 0, (short) src.itemId, (byte) src.actionType, (short) qty);
                            if (GameMain.isTouchScreen) {
                                this.selected = -1;
                            }
                        }
                        GameMain.clearDialogs();
                        return;
                    }
                    case 14: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            int qty = 1;
                            if (src.isTypeFour() || src.isTypeSeven()) {
                                try {
                                    qty = Integer.parseInt(this.prompt.getPanel().getText());
                                } catch (Exception e) {
                                    qty = 1;
                                }
                            }
                            PacketSender.getInstance().sendItemAction(Constants.dropTarget, (short) src.itemId, (byte) src.actionType, (short) qty);
                            if (GameMain.isTouchScreen) {
                                this.selected = -1;
                            }
                        }
                        GameMain.clearDialogs();
                        return;
                    }
                    // Codes 15 and 16 only open the quantity prompt for stackables. Its OK button
                    // sends code 13 or 14.
                    case 15: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && (src.isTypeFour() || src.isTypeSeven())) {
                            this.prompt = new PromptDialog();
                            this.prompt.initLayout();
                            this.prompt.setupMessage(Strings.labelPlaceQuantity, this.placeButtonA, true, Strings.labelPlaceHint);
                            GameMain.currentDialog = this.prompt;
                            return;
                        }
                        return;
                    }
                    case 16: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && (src.isTypeFour() || src.isTypeSeven())) {
                            this.prompt = new PromptDialog();
                            this.prompt.initLayout();
                            this.prompt.setupMessage(Strings.labelDropQuantity, this.dropButtonA, true, Strings.labelDropHint);
                            GameMain.currentDialog = this.prompt;
                            return;
                        }
                        return;
                    }
                    // Sell-by-group picker. Each entry sends code 19 with arg 0 or 1.
                    case 17: {
                        ObjectList options = new ObjectList((byte) 0);
                        options.add(new HudLabel(Strings.labelSellGroupZero, 19, 0, this));
                        options.add(new HudLabel(Strings.labelSellGroupOne, 19, 1, this));
                        GameMain.splashScreen.openList(options, 2, Strings.labelSelect, false, null);
                        return;
                    }
                    case 18: {
                        short total = PlayerCharacter.inventorySize;
                        for (int index = 0; index < total; index++) {
                            InventoryItem entry;
                            if ((entry = InventoryItem.findByItemId((short) index)) != null && entry.isTypeThree() && entry.isSellable()
                                    && (arg == 0 || arg == 1) && entry.lockState == 0) {
                                PacketSender.getInstance().sendByteShortTwoBytes((byte) entry.actionType, (short) entry.itemId, (byte) 1, (byte) 0);
                            }
                        }
                        if (GameMain.isTouchScreen) {
                            this.selected = -1;
                        }
                        GameMain.clearDialogs();
                        return;
                    }
                    // Counts type-three items in the chosen grade and alerts when there are none.
                    // The server gets group arg+1, so 1 or 2.
                    case 19: {
                        int matches = 0;
                        short total = PlayerCharacter.inventorySize;
                        for (int index = 0; index < total; index++) {
                            InventoryItem entry;
                            if ((entry = InventoryItem.findByItemId((short) index)) != null && entry.isTypeThree()) {
                                if (arg == 0) {
                                    if (entry.level == 0) {
                                        matches++;
                                    }
                                } else if (arg == 1 && entry.level == 1) {
                                    matches++;
                                }
                            }
                        }
                        if (matches == 0) {
                            GameMain.showAlert(arg == 0 ? Strings.labelNoItemsGroupZero : Strings.labelNoItemsGroupOne);
                            return;
                        }
                        if (arg != 1 && arg != 0) {
                            return;
                        }
                        PacketSender.getInstance().sendByteShortTwoBytes((byte) 3, (short) 0, (byte) 1, (byte) (arg + 1));
                        return;
                    }
                    case 20: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            PacketSender.getInstance().sendEquip((byte) 0, (short) src.itemId, (byte) src.actionType);
                            if (itemWidth > 0) {
                                this.selected = -1;
                                spareCount = 0;
                                return;
                            }
                        }
                        return;
                    }
                    // Special items use command 6, all others command 1.
                    case 21: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            int command = ItemRules.isSpecial(src.itemId) ? 6 : 1;
                            PacketSender.getInstance().sendEquip((byte) command, (short) src.itemId, (byte) src.actionType);
                            if (itemWidth > 0) {
                                this.selected = -1;
                                spareCount = 0;
                                return;
                            }
                        }
                        return;
                    }
                    case 22:
                        PacketSender.getInstance().sendRequest((byte) 8);
                        GameMain.showMessage(Strings.labelRequestSent, new HudLabel(Strings.labelClose, -1));
                        return;
                    case 23: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            PacketSender.getInstance().sendByteShort((byte) 0, (short) src.itemId);
                            return;
                        }
                        return;
                    }
                    case 24: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            PacketSender.getInstance().sendCraftRequest((byte) 2, 0, (short) src.itemId, 0);
                            return;
                        }
                        return;
                    }
                    case 25:
                        if (invItem != null) {
                            PacketSender.getInstance().sendStoreAction(Constants.storeTarget, (short) invItem.itemId, (byte) invItem.actionType, (short) 1);
                            if (GameMain.isTouchScreen) {
                                this.selected = -1;
                            }
                        }
                        GameMain.clearDialogs();
                        return;
                    case 26:
                        if (invItem != null) {
                            PacketSender.getInstance().sendStoreAction((byte) 0, (short) invItem.itemId, (byte) invItem.actionType, (short) 1);
                            if (GameMain.isTouchScreen) {
                                this.selected = -1;
                            }
                        }
                        GameMain.clearDialogs();
                        return;
                    case 27:
                        // A transfer needs a focused entity as the target; without one the event
                        // does nothing.
                        if (this.focusedEntity == null) {
                            return;
                        }
                        if (invItem != null) {
                            PacketSender.getInstance().sendTransfer((short) this.focusedEntity.itemId, (short) invItem.itemId, (byte) invItem.actionType, Constants.transferFlag);
                            return;
                        }
                        return;
                    case 28:
                        // Only action type 9 entries are characters that can be opened.
                        if (invItem != null && invItem.actionType == 9) {
                            GameMain.showItemDetail((ClientCharacter) invItem, (byte) 0);
                            return;
                        }
                        return;
                    case 29:
                        openStorage();
                        return;
                    case 30: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            PacketSender.getInstance().sendEquip((byte) 4, (short) src.itemId, (byte) src.actionType);
                            if (itemWidth > 0) {
                                this.selected = -1;
                                spareCount = 0;
                                return;
                            }
                        }
                        return;
                    }
                    case 32: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && !src.loadDefinition()) {
                            showBulkBuy(src, 10);
                            return;
                        }
                        return;
                    }
                    case 33: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && !src.loadDefinition()) {
                            showBulkBuy(src, 30);
                            return;
                        }
                        return;
                    }
                    case 34: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && !src.loadDefinition()) {
                            PacketSender.getInstance().sendByteTwoShorts((byte) this.category, (short) src.itemId, (short) arg);
                            GameMain.clearDialogs();
                            return;
                        }
                        return;
                    }
                    case 35:
                        GameMain.clearDialogs();
                        return;
                    case 36:
                    case 40: {
                        InventoryItem picked = invItem != null ? (InventoryItem) invItem : null;
                        if (picked != null) {
                            TradeState.selectedItem = picked;
                            TradeState.selectionCount = 1;
                            if (itemWidth > 0) {
                                this.selected = -1;
                                spareCount = 0;
                                return;
                            }
                        }
                        return;
                    }
                    case 37: {
                        InventoryItem picked = invItem != null ? (InventoryItem) invItem : null;
                        offerItem(picked);
                        return;
                    }
                    // Offering all first clears the current offer and selection, so the offer
                    // holds only this item.
                    case 38: {
                        TradeState.offered.clear();
                        TradeState.selectedItem = null;
                        InventoryItem picked = invItem != null ? (InventoryItem) invItem : null;
                        offerAll(picked);
                        return;
                    }
                    case 39: {
                        InventoryItem picked = invItem != null ? (InventoryItem) invItem : null;
                        withdrawItem(picked);
                        return;
                    }
                    case 41:
                        showPriceFields(new String[] {Strings.labelPriceField}, Strings.labelChoose);
                        return;
                    case 42: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src == null) {
                            return;
                        }
                        confirmListing(src);
                        return;
                    }
                    // Asks for the listing title; its OK button sends code 45, which sends the
                    // pool with that text.
                    case 44:
                        this.prompt = new PromptDialog();
                        this.prompt.initLayout();
                        this.prompt.setupAmount(Strings.labelTakeTitle, this.takeButtonB, false, -1, 0L, "", 0L, "");
                        GameMain.currentDialog = this.prompt;
                        return;
                    case 45:
                        PacketSender.getInstance().sendListing(0, InventoryItem.pool, this.prompt.getPanel().getText(), (short) 0, 0, (byte) 0);
                        GameMain.clearDialogs();
                        if (this.visibleButtons != null) {
                            this.visibleButtons.clear();
                            this.visibleButtons.add(this.discardButton);
                            layoutItems(this.visibleButtons);
                            return;
                        }
                        return;
                    case 46: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        sendListingFor(src);
                        return;
                    }
                    // Drops every pending listing entry and its item.
                    case 47:
                        InventoryItem.pool.clear();
                        InventoryItem.bankItems.clear();
                        return;
                    case 48:
                        PacketSender.getInstance().sendListing(4, null, "", (short) 0, 0, (byte) 0);
                        return;
                    case 49:
                        showFeeDialog();
                        return;
                    case 50:
                        return;
                    case 51:
                        return;
                    // altMode sends equip command 10 instead of 0. The selected trade item is
                    // cleared first in both cases.
                    case 52: {
                        if (TradeState.altMode) {
                            InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                            if (src != null) {
                                if (TradeState.selectedItem != null) {
                                    TradeState.selectedItem = null;
                                }
                                PacketSender.getInstance().sendEquip((byte) 10, (short) src.itemId, (byte) src.actionType);
                            }
                            if (this.visibleButtons != null) {
                                this.visibleButtons.clear();
                                return;
                            }
                            return;
                        }
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            if (TradeState.selectedItem != null) {
                                TradeState.selectedItem = null;
                            }
                            PacketSender.getInstance().sendEquip((byte) 0, (short) src.itemId, (byte) src.actionType);
                        }
                        if (this.visibleButtons != null) {
                            this.visibleButtons.clear();
                            return;
                        }
                        return;
                    }
                    case 53: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            PacketSender.getInstance().sendEquip((byte) 1, (short) src.itemId, (byte) src.actionType);
                        }
                        if (this.visibleButtons != null) {
                            this.visibleButtons.clear();
                            return;
                        }
                        return;
                    }
                    case 54: {
                        InventoryItem picked = invItem != null ? (InventoryItem) invItem : null;
                        selectForEquip(picked);
                        return;
                    }
                    case 55:
                        showPriceFields(new String[] {Strings.labelPriceField, Strings.labelCountField}, Strings.labelChoose);
                        return;
                    case 56:
                        advanceStage();
                        return;
                    case 57: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            PacketSender.getInstance().sendSwitch((byte) 6, (byte) src.actionType, (short) src.itemId);
                            return;
                        }
                        return;
                    }
                    case 58:
                        return;
                    // Opens the action menu only when the slot is inside the inventory and the
                    // menu is not empty.
                    case 59: {
                        InventoryItem picked;
                        ObjectList options;
                        if (this.selected >= 0 && this.selected < PlayerCharacter.inventorySize && (picked = invItem != null ? (InventoryItem) invItem : null) != null
                                && (options = buildActionMenu(picked)).size() > 0) {
                            GameMain.splashScreen.openList(options, 2, Strings.labelMenuTitle, false, null);
                            return;
                        }
                        return;
                    }
                    case 60:
                        PacketSender.getInstance().sendByteByteC((byte) -1, (byte) -1);
                        return;
                    // Stores the selected id and sends settings; unlike most cases there is no
                    // null check on the item.
                    case 63:
                        QuickSettings.selectedId = invItem.itemId;
                        PacketSender.getInstance().sendSettings();
                        GameMain.showAlert(Strings.labelSaved);
                        return;
                    // Place all (100) and drop all (101) send the full stackCount instead of a
                    // typed amount.
                    case 100: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null && (src.isTypeFour() || src.isTypeSeven())) {
                            PacketSender.getInstance().sendItemAction((byte) 0, (short) src.itemId, (byte) src.actionType, (short) src.stackCount);
                            return;
                        }
                        return;
                    }
                    case 101: {
                        InventoryItem src = invItem != null ? (InventoryItem) invItem : null;
                        if (src != null) {
                            PacketSender.getInstance().sendItemAction(Constants.dropTarget, (short) src.itemId, (byte) src.actionType, (short) src.stackCount);
                            return;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }

            switch (eventType) {
                case -1:
                    this.refreshButtons();
                    return;
                case 0: {
                    InventoryItem entry;
                    if ((entry = (InventoryItem) list.get(this.selected)) != null && !entry.loadDefinition()) {
                        // In listing mode on keyboard or landscape touch, the primary action goes
                        // straight to the listing button.
                        if (this.subMode == Constants.modeListing && (!GameMain.isTouchScreen || GameMain.isTouchScreen && Clock.landscape)) {
                            this.labelButton.activate();
                            return;
                        }
                        if (entry.tag != "") {
                            GameMain.showNonModalDialog(entry.tag, this.messageButton);
                            return;
                        }
                        if (!entry.isTypeFour() && !entry.isTypeSeven()) {
                            if (entry.isTypeThree()) {
                                if (isUpgradeMode()) {
                                    this.messageButton.setText(Strings.labelUpgrade);
                                    GameMain.showNonModalDialog(Strings.labelUpgrade + " " + entry.name + " " + Strings.labelPriceWord.toLowerCase() + entry.price + entry.getValueSuffix() + "?", this.messageButton);
                                    return;
                                }
                                this.messageButton.setText(Strings.labelCommon);
                                GameMain.showNonModalDialog(Strings.labelBuyPrefix + "1 " + entry.name + ". " + Strings.labelPriceWord + entry.price + entry.getValueSuffix() + "?", this.messageButton);
                                return;
                            }
                            if (entry.isTypeSix()) {
                                if (entry.price > 0L) {
                                    this.messageButton.setText(Strings.labelCommon);
                                    GameMain.showNonModalDialog(Strings.labelBuyPrefix + entry.name + ". " + Strings.labelPriceWord + entry.price + entry.getValueSuffix() + "?", this.messageButton);
                                    return;
                                }
                                if (entry.spriteId == GameScene.player.rareLevel) {
                                    GameMain.showAlert(Strings.labelCannotSell);
                                    return;
                                }
                                this.messageButton.setText(Strings.labelOpen);
                                GameMain.showNonModalDialog(Strings.labelConfirmUse, this.messageButton);
                                return;
                            }
                            if (entry.isTypeEight()) {
                                this.messageButton.setText(Strings.labelEat);
                                GameMain.showNonModalDialog(Strings.labelNotTradable, this.messageButton);
                                return;
                            }
                            return;
                        }
                        this.prompt = new PromptDialog();
                        this.prompt.initLayout();
                        this.prompt.setupPricedText(Strings.labelPriceTitle, this.priceButton, true, -1, entry.price, Strings.labelOkButton, entry.getValueSuffix(), entry.amount, entry.getAmountSuffix());
                        GameMain.currentDialog = this.prompt;
                        return;
                    }
                    return;
                }
                case 1: {
                    InventoryItem entry;
                    if ((entry = (InventoryItem) list.get(this.selected)) == null) {
                        return;
                    }
                    GameMain.showNonModalDialog(Strings.labelConfirmUse, new HudLabel(Strings.labelOpen, 6, this));
                    return;
                }
                case 2: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) == null) {
                        return;
                    }
                    int qty;
                    try {
                        qty = Integer.parseInt(this.prompt.getPanel().getText());
                    } catch (Exception e) {
                        qty = 1;
                    }
                    PacketSender.getInstance().sendByteTwoShorts((byte) this.category, (short) src.itemId, (short) qty);
                    GameMain.clearDialogs();
                    return;
                }
                case 3:
                case 31: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && !src.loadDefinition()) {
                        PacketSender.getInstance().sendByteTwoShorts((byte) this.category, (short) src.itemId, (short) 1);
                        GameMain.clearDialogs();
                        return;
                    }
                    return;
                }
                case 4: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && !src.loadDefinition()) {
                        GameMain.showNonModalDialog(Strings.labelSellQuestion + src.name + "?", this.sellPromptButton);
                        return;
                    }
                    return;
                }
                case 5: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && !src.loadDefinition()) {
                        PacketSender.getInstance().sendByteShortTwoBytes((byte) src.actionType, (short) src.itemId, (byte) 0, (byte) 0);
                        spareCount = 0;
                        GameMain.clearDialogs();
                        return;
                    }
                    return;
                }
                case 6: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) == null) {
                        return;
                    }
                    useItem(src);
                    return;
                }
                case 7: {
                    InventoryItem entry;
                    if ((entry = (InventoryItem) list.get(this.selected)) == null) {
                        return;
                    }
                    new ObjectList((byte) 0);
                    ObjectList options = buildMenuButtons(entry);
                    String menuTitle = Strings.labelActions;
                    if (this.subMode == Constants.modeStore) {
                        menuTitle = Strings.labelStoreActions;
                    }
                    GameMain.splashScreen.openList(options, 2, menuTitle, false, null);
                    return;
                }
                // Quick-slot picker with 5 entries, each sending code 9 with its index. Keyboard
                // shows the key labels (alternate set if configured); touch shows numbers from 1.
                case 8: {
                    ObjectList options = new ObjectList((byte) 0);
                    for (int index = 0; index < 5; index++) {
                        HudLabel slot;
                        if (!GameMain.isTouchScreen) {
                            if (Settings2.qwerty) {
                                slot = new HudLabel(Strings.labelSlotPrefix + QuickSettings.altSlotLabels[index], 9, index, this);
                            } else {
                                slot = new HudLabel(Strings.labelSlotPrefix + QuickSettings.slotLabels[index], 9, index, this);
                            }
                        } else {
                            slot = new HudLabel(Strings.labelSlotNumber + (index + 1), 9, index, this);
                        }
                        options.add(slot);
                    }
                    GameMain.splashScreen.openList(options, 2, Strings.labelDelete, false, null);
                    GameScene.arrowSprite.refreshStep();
                    return;
                }
                case 9: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && src.typeId <= 1) {
                        if (arg == 2) {
                            GameMain.showAlert(Strings.labelSlotUnavailable);
                            return;
                        }
                        PlayerCharacter.skillBars[PlayerCharacter.currentBar][arg].set(src.itemId, Tile.TYPE_ITEM, src.typeId);
                        QuickBar.refresh();
                        GameScene.arrowSprite.refreshStep();
                        return;
                    }
                    return;
                }
                case 10: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && !src.loadDefinition()) {
                        PacketSender.getInstance().sendByteShortTwoBytes((byte) src.actionType, (short) src.itemId, (byte) 1, (byte) 0);
                        if (GameMain.isTouchScreen) {
                            this.selected = -1;
                        }
                        spareCount = 0;
                        GameMain.clearDialogs();
                        return;
                    }
                    return;
                }
                case 11: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && !src.loadDefinition()) {
                        int cost = sellPrice(src);
                        // In this branch every item asks for confirmation, unlike the tab 0 branch
                        // that sells some items directly.
                        GameMain.showNonModalDialog(Strings.labelSellPrefix + src.name + "? " + Strings.labelPriceWord + cost + " " + Strings.labelCurrency + ".", this.selectButtonB);
                        return;
                    }
                    return;
                }
                case 12: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null) {
                        if (arg == 0) {
                            PacketSender.getInstance().sendByteByteC((byte) src.itemId, (byte) 3);
                            return;
                        }
                        if (arg == 1) {
                            PacketSender.getInstance().sendByteByteC((byte) src.itemId, (byte) 9);
                            return;
                        }
                    }
                    return;
                }
                case 13: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null) {
                        int qty = 1;
                        if (src.isTypeFour() || src.isTypeSeven()) {
                            try {
                                qty = Integer.parseInt(this.prompt.getPanel().getText());
                            } catch (Exception e) {
                                qty = 1;
                            }
                        }
                        PacketSender.getInstance().sendItemAction((byte) 0, (short) src.itemId, (byte) src.actionType, (short) qty);
                        if (GameMain.isTouchScreen) {
                            this.selected = -1;
                        }
                    }
                    GameMain.clearDialogs();
                    return;
                }
                case 14: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null) {
                        int qty = 1;
                        if (src.isTypeFour() || src.isTypeSeven()) {
                            try {
                                qty = Integer.parseInt(this.prompt.getPanel().getText());
                            } catch (Exception e) {
                                qty = 1;
                            }
                        }
                        PacketSender.getInstance().sendItemAction(Constants.dropTarget, (short) src.itemId, (byte) src.actionType, (short) qty);
                        if (GameMain.isTouchScreen) {
                            this.selected = -1;
                        }
                    }
                    GameMain.clearDialogs();
                    return;
                }
                case 15: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && (src.isTypeFour() || src.isTypeSeven())) {
                        this.prompt = new PromptDialog();
                        this.prompt.initLayout();
                        this.prompt.setupMessage(Strings.labelPlaceQuantity, this.placeButtonA, true, Strings.labelPlaceHint);
                        GameMain.currentDialog = this.prompt;
                        return;
                    }
                    return;
                }
                case 16: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && (src.isTypeFour() || src.isTypeSeven())) {
                        this.prompt = new PromptDialog();
                        this.prompt.initLayout();
                        this.prompt.setupMessage(Strings.labelDropQuantity, this.dropButtonA, true, Strings.labelDropHint);
                        GameMain.currentDialog = this.prompt;
                        return;
                    }
                    return;
                }
                case 17: {
                    ObjectList options = new ObjectList((byte) 0);
                    options.add(new HudLabel(Strings.labelSellGroupZero, 19, 0, this));
                    options.add(new HudLabel(Strings.labelSellGroupOne, 19, 1, this));
                    GameMain.splashScreen.openList(options, 2, Strings.labelSelect, false, null);
                    return;
                }
                case 18: {
                    int total = InventoryItem.allItems.size();
                    for (int index = 0; index < total; index++) {
                        InventoryItem entry;
                        if ((entry = (InventoryItem) InventoryItem.allItems.get(index)) != null && entry.isTypeThree() && entry.isSellable() && (arg == 0 || arg == 1)
                                && entry.lockState == 0) {
                            PacketSender.getInstance().sendByteShortTwoBytes((byte) entry.actionType, (short) entry.itemId, (byte) 1, (byte) 0);
                        }
                    }
                    if (GameMain.isTouchScreen) {
                        this.selected = -1;
                    }
                    GameMain.clearDialogs();
                    return;
                }
                case 19: {
                    int matches = 0;
                    int total = InventoryItem.allItems.size();
                    for (int index = 0; index < total; index++) {
                        InventoryItem entry;
                        if ((entry = (InventoryItem) InventoryItem.allItems.get(index)) != null && entry.isTypeThree()) {
                            if (arg == 0) {
                                if (entry.level == 0) {
                                    matches++;
                                }
                            } else if (arg == 1 && entry.level == 1) {
                                matches++;
                            }
                        }
                    }
                    if (matches == 0) {
                        GameMain.showAlert(arg == 0 ? Strings.labelNoItemsGroupZero : Strings.labelNoItemsGroupOne);
                        return;
                    }
                    if (arg != 1 && arg != 0) {
                        return;
                    }
                    PacketSender.getInstance().sendByteShortTwoBytes((byte) 3, (short) 0, (byte) 1, (byte) (arg + 1));
                    return;
                }
                // Codes 20-24, 30, 36-38 and 52-54 index allItems by the selection even on other
                // tabs, so the index refers to the main inventory.
                case 20: {
                    InventoryItem src;
                    if ((src = (InventoryItem) InventoryItem.allItems.get(this.selected)) != null) {
                        PacketSender.getInstance().sendEquip((byte) 0, (short) src.itemId, (byte) src.actionType);
                        if (itemWidth > 0) {
                            this.selected = -1;
                            spareCount = 0;
                            return;
                        }
                    }
                    return;
                }
                case 21: {
                    InventoryItem src;
                    if ((src = (InventoryItem) InventoryItem.allItems.get(this.selected)) != null) {
                        int command = ItemRules.isSpecial(src.itemId) ? 6 : 1;
                        PacketSender.getInstance().sendEquip((byte) command, (short) src.itemId, (byte) src.actionType);
                        if (itemWidth > 0) {
                            this.selected = -1;
                            spareCount = 0;
                            return;
                        }
                    }
                    return;
                }
                case 22:
                    PacketSender.getInstance().sendRequest((byte) 8);
                    GameMain.showMessage(Strings.labelRequestSent, new HudLabel(Strings.labelClose, -1));
                    return;
                case 23: {
                    InventoryItem src;
                    if ((src = (InventoryItem) InventoryItem.allItems.get(this.selected)) != null) {
                        PacketSender.getInstance().sendByteShort((byte) 0, (short) src.itemId);
                        return;
                    }
                    return;
                }
                case 24: {
                    InventoryItem src;
                    if ((src = (InventoryItem) InventoryItem.allItems.get(this.selected)) != null) {
                        PacketSender.getInstance().sendCraftRequest((byte) 2, 0, (short) src.itemId, 0);
                        return;
                    }
                    return;
                }
                case 25: {
                    InventoryItem entry;
                    if ((entry = (InventoryItem) list.get(this.selected)) != null) {
                        PacketSender.getInstance().sendStoreAction(Constants.storeTarget, (short) entry.itemId, (byte) entry.actionType, (short) 1);
                        if (GameMain.isTouchScreen) {
                            this.selected = -1;
                        }
                    }
                    GameMain.clearDialogs();
                    return;
                }
                case 26: {
                    InventoryItem entry;
                    if ((entry = (InventoryItem) list.get(this.selected)) != null) {
                        PacketSender.getInstance().sendStoreAction((byte) 0, (short) entry.itemId, (byte) entry.actionType, (short) 1);
                        if (GameMain.isTouchScreen) {
                            this.selected = -1;
                        }
                    }
                    GameMain.clearDialogs();
                    return;
                }
                case 27: {
                    if (this.focusedEntity == null) {
                        return;
                    }
                    InventoryItem entry = (InventoryItem) list.get(this.selected);
                    PacketSender.getInstance().sendTransfer((short) this.focusedEntity.itemId, (short) entry.itemId, (byte) entry.actionType, Constants.transferFlag);
                    return;
                }
                case 28: {
                    InventoryItem entry;
                    if ((entry = (InventoryItem) list.get(this.selected)) != null && entry.actionType == 9) {
                        GameMain.showItemDetail((ClientCharacter) entry, (byte) 0);
                        return;
                    }
                    return;
                }
                case 29:
                    openStorage();
                    return;
                case 30: {
                    InventoryItem src;
                    if ((src = (InventoryItem) InventoryItem.allItems.get(this.selected)) != null) {
                        PacketSender.getInstance().sendEquip((byte) 4, (short) src.itemId, (byte) src.actionType);
                        if (itemWidth > 0) {
                            this.selected = -1;
                            spareCount = 0;
                            return;
                        }
                    }
                    return;
                }
                case 32: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && !src.loadDefinition()) {
                        showBulkBuy(src, 10);
                        return;
                    }
                    return;
                }
                case 33: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && !src.loadDefinition()) {
                        showBulkBuy(src, 30);
                        return;
                    }
                    return;
                }
                case 34: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && !src.loadDefinition()) {
                        PacketSender.getInstance().sendByteTwoShorts((byte) this.category, (short) src.itemId, (short) arg);
                        GameMain.clearDialogs();
                        return;
                    }
                    return;
                }
                case 35:
                    GameMain.clearDialogs();
                    return;
                case 36:
                case 40: {
                    InventoryItem picked;
                    if ((picked = (InventoryItem) InventoryItem.allItems.get(this.selected)) != null) {
                        TradeState.selectedItem = picked;
                        TradeState.selectionCount = 1;
                        if (itemWidth > 0) {
                            this.selected = -1;
                            spareCount = 0;
                            return;
                        }
                    }
                    return;
                }
                case 37:
                    offerItem((InventoryItem) InventoryItem.allItems.get(this.selected));
                    return;
                case 38: {
                    TradeState.offered.clear();
                    TradeState.selectedItem = null;
                    offerAll((InventoryItem) InventoryItem.allItems.get(this.selected));
                    return;
                }
                case 39:
                    withdrawItem((InventoryItem) list.get(this.selected));
                    return;
                case 41:
                    showPriceFields(new String[] {Strings.labelPriceField}, Strings.labelChoose);
                    return;
                case 42: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) == null) {
                        return;
                    }
                    confirmListing(src);
                    return;
                }
                // Once confirmed, the listing is sent with the screen title and no prompt appears.
                case 44:
                    if (!this.confirmed) {
                        this.prompt = new PromptDialog();
                        this.prompt.initLayout();
                        this.prompt.setupAmount(Strings.labelTakeTitle, this.takeButtonB, false, -1, 0L, "", 0L, "");
                        GameMain.currentDialog = this.prompt;
                        return;
                    }
                    PacketSender.getInstance().sendNamedListing(0, InventoryItem.pool, this.title, (short) 0, 0, (byte) 0);
                    GameMain.clearDialogs();
                    if (this.visibleButtons != null) {
                        this.visibleButtons.clear();
                        this.visibleButtons.add(this.discardButton);
                        layoutItems(this.visibleButtons);
                        return;
                    }
                    return;
                case 45:
                    PacketSender.getInstance().sendListing(0, InventoryItem.pool, this.prompt.getPanel().getText(), (short) 0, 0, (byte) 0);
                    GameMain.clearDialogs();
                    if (this.visibleButtons != null) {
                        this.visibleButtons.clear();
                        this.visibleButtons.add(this.discardButton);
                        layoutItems(this.visibleButtons);
                        return;
                    }
                    return;
                case 46:
                    sendListingFor((InventoryItem) list.get(this.selected));
                    return;
                case 47:
                    InventoryItem.pool.clear();
                    InventoryItem.bankItems.clear();
                    return;
                case 48:
                    PacketSender.getInstance().sendListing(4, null, "", (short) 0, 0, (byte) 0);
                    return;
                case 49:
                    showFeeDialog();
                    return;
                // Fee flow: code 49 opens the text prompt, code 50 shows the fee and the text,
                // code 51 sends the text. An empty text stops at step 50.
                case 50:
                    this.pendingText = this.confirmDialog.getPanel().getText();
                    if (this.pendingText != null && this.pendingText.length() > 0) {
                        GameMain.showNonModalDialog(Strings.labelFeeMessage + " (" + Strings.labelFeeCost + " " + bonusShort + " " + Strings.labelPremiumCurrency + ")" + Strings.labelFeeSuffix + "\n" + this.pendingText,
                                new HudLabel(Strings.labelAccept, 51, this));
                        return;
                    }
                    return;
                case 51:
                    PacketSender.getInstance().sendText(this.pendingText);
                    GameMain.clearDialogs();
                    return;
                case 52: {
                    InventoryItem src;
                    if ((src = (InventoryItem) InventoryItem.allItems.get(this.selected)) != null) {
                        if (TradeState.selectedItem != null) {
                            TradeState.selectedItem = null;
                        }
                        PacketSender.getInstance().sendEquip((byte) 0, (short) src.itemId, (byte) src.actionType);
                    }
                    if (this.visibleButtons != null) {
                        this.visibleButtons.clear();
                        return;
                    }
                    return;
                }
                case 53: {
                    InventoryItem src;
                    if ((src = (InventoryItem) InventoryItem.allItems.get(this.selected)) != null) {
                        PacketSender.getInstance().sendEquip((byte) 1, (short) src.itemId, (byte) src.actionType);
                    }
                    if (this.visibleButtons != null) {
                        this.visibleButtons.clear();
                        return;
                    }
                    return;
                }
                case 54:
                    selectForEquip((InventoryItem) InventoryItem.allItems.get(this.selected));
                    return;
                case 55:
                    showPriceFields(new String[] {Strings.labelPriceField, Strings.labelCountField}, Strings.labelChoose);
                    return;
                case 56:
                    advanceStage();
                    return;
                case 57: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null) {
                        PacketSender.getInstance().sendSwitch((byte) 6, (byte) src.actionType, (short) src.itemId);
                        return;
                    }
                    return;
                }
                case 58:
                    InventoryItem.allItems.get(this.selected);
                    return;
                case 59: {
                    InventoryItem entry;
                    ObjectList options;
                    if (this.selected >= 0 && this.selected < list.size() && (entry = (InventoryItem) list.get(this.selected)) != null
                            && (options = buildActionMenu(entry)).size() > 0) {
                        GameMain.splashScreen.openList(options, 2, Strings.labelMenuTitle, false, null);
                        return;
                    }
                    return;
                }
                // Selection buttons. In confirmed mode they ask for a price; otherwise the code
                // itself (64-70) is sent with the selected index.
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                    if (this.confirmed) {
                        showPriceFields(new String[] {Strings.labelPriceField}, Strings.labelOkButton);
                        return;
                    }
                    PacketSender.getInstance().sendSelection(lastItemCode, (short) this.selected, (short) eventType);
                    GameMain.clearDialogs();
                    return;
                case 100: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null && (src.isTypeFour() || src.isTypeSeven())) {
                        PacketSender.getInstance().sendItemAction((byte) 0, (short) src.itemId, (byte) src.actionType, (short) src.stackCount);
                        return;
                    }
                    return;
                }
                case 101: {
                    InventoryItem src;
                    if ((src = (InventoryItem) list.get(this.selected)) != null) {
                        PacketSender.getInstance().sendItemAction(Constants.dropTarget, (short) src.itemId, (byte) src.actionType, (short) src.stackCount);
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            return;
        }
    }

    // Uses the item: consumables respect their cooldown timers, equipment picks a target slot
    private void useItem(InventoryItem src) {
        if (src.actionType == 5) {
            GameMain.showAlert(Strings.labelCannotUse);
            return;
        }
        if (src.isTypeFour()) {
            if ((src.typeId > 1 || PlayerCharacter.itemCooldowns[src.typeId].remaining <= 0)
                    && (src.typeId >= 2
                    || (src.typeId != 0 || GameScene.player.hp != GameScene.player.maxHp)
                    && (src.typeId != 1 || GameScene.player.mp != GameScene.player.maxMp))) {
                // The special slot resets the scene instead of sending, and does nothing while a
                // trade is open.
                if (src.typeId == Constants.slotSpecial) {
                    if (!GameScene.player.isTradeOpen()) {
                        GameScene.getInstance();
                        GameScene.resetScene();
                    }
                } else {
                    PacketSender.getInstance().useItem((short) src.itemId);
                    if (src.typeId < 2) {
                        PlayerCharacter.itemCooldowns[src.typeId].total = 2000;
                        PlayerCharacter.itemCooldowns[src.typeId].remaining = 2000;
                        PlayerCharacter.itemCooldowns[src.typeId].startTime = Clock.now();
                    }
                }
            }
        } else {
            byte targetType = 0;
            // Categories 12 and up have no slot in typeMap and keep target 0.
            if (src.category < 12) {
                targetType = ItemDef.typeTable[src.category];
            }
            // -1 means the item fits either of two slots. Both are offered with the icon of the
            // item cached under keys "3" and "9"; picking one sends code 12.
            if (targetType == -1) {
                ObjectList options = new ObjectList((byte) 0);
                HudLabel slotA = new HudLabel(Strings.labelSlotA, 12, 0, this);
                Object cachedA = InventoryItem.cacheSpecial.get("3");
                InventoryItem entryA = null;
                if (cachedA != null) {
                    entryA = (InventoryItem) cachedA;
                }
                Item3 defA;
                if (entryA != null && (defA = ItemRegistry.getForType3((short) entryA.spriteId)) != null && defA.sprite != null) {
                    // Missing icon sizes are measured once from the pixels and stored in the
                    // shared definition.
                    if (defA.width == 0 || defA.height == 0) {
                        defA.height = (short) ImageUtil.getHeight(defA.sprite.image);
                        defA.width = (short) ImageUtil.getWidth(defA.sprite.image);
                    }
                    slotA.bindAnimation(new Sprite(defA.sprite, defA.width, defA.height));
                }
                HudLabel slotB = new HudLabel(Strings.labelSlotB, 12, 1, this);
                Object cachedB = InventoryItem.cacheSpecial.get("9");
                InventoryItem entryB = null;
                if (cachedB != null) {
                    entryB = (InventoryItem) cachedB;
                }
                Item3 defB;
                if (entryB != null && (defB = ItemRegistry.getForType3((short) entryB.spriteId)) != null && defB.sprite != null) {
                    if (defB.width == 0 || defB.height == 0) {
                        defB.height = (short) ImageUtil.getHeight(defB.sprite.image);
                        defB.width = (short) ImageUtil.getWidth(defB.sprite.image);
                    }
                    slotB.bindAnimation(new Sprite(defB.sprite, defB.width, defB.height));
                }
                options.add(slotA);
                options.add(slotB);
                GameMain.splashScreen.openList(options, 2, Strings.labelCraftTitle, false, null);
            } else if (src.isTypeSeven()) {
                PacketSender.getInstance().sendShortCode((short) src.itemId);
            } else {
                PacketSender.getInstance().sendByteByteC((byte) src.itemId, (byte) targetType);
            }
        }
        spareCount = 0;
        GameMain.clearDialogs();
    }

    /**
     * Type three: (1 + upgradeLevel / costDivisor) * costScale * (100 + grade * bonusPerLevel) /
     * 100, capped at maxCostShort. Example: level 7, divisor 3, scale 10, grade 2, bonus 5 gives 3
     * * 10 * 110 / 100 = 33. The division by 100 comes last, so small products are not lost to
     * rounding first.
     */
    private int sellPrice(InventoryItem src) {
        int cost;
        if (src.isTypeThree()) {
            if ((cost = (1 + src.upgradeLevel / costDivisor) * costScale * (100 + src.level * bonusPerLevel) / 100) > maxCostShort) {
                cost = maxCostShort;
            }
        } else if (src.actionType == 5) {
            // Other items are priced per unit from stackCount.
            cost = src.stackCount * specialCostScale;
        } else {
            cost = src.stackCount * unitCostShort;
        }
        return cost;
    }

    /**
     * Asks to buy 'amount' units. The product is taken as long so that large prices do not
     * overflow. Yes sends code 34 with the amount; the other button sends 35, which closes.
     */
    private void showBulkBuy(InventoryItem src, int amount) {
        ObjectList options = new ObjectList((byte) 0);
        String message = Strings.labelBuyPrefix + " " + amount + " " + src.name + " " + Strings.labelPriceWord + " " + (src.price * (long) amount)
                + " " + (src.unitType == 0 ? Strings.labelCurrency : Strings.labelPremiumCurrency);
        options.add(new HudLabel(Strings.labelYes, 34, amount, this));
        options.add(new HudLabel(Strings.labelConfirm, 35, this));
        GameMain.showDialogWithListener(message, options);
    }

    /**
     * Opens a modal storage screen over the current one, showing the main inventory and targeting
     * Constants.selectedEntity. A character at the craft index is opened first.
     */
    private void openStorage() {
        InventoryItem crafted;
        if ((crafted = (InventoryItem) InventoryItem.craftItems.get(this.selected)) != null && crafted.actionType == 9) {
            GameMain.showItemDetail((ClientCharacter) crafted, (byte) 0);
        }
        ObjectList screens = new ObjectList((byte) 0);
        ItemListScreen chest = new ItemListScreen(InventoryItem.allItems, (byte) 0, Strings.labelStore, -1, Constants.modeStorage);
        chest.focusedEntity = Constants.selectedCharacter;
        screens.add(chest);
        GameMain.activeScreen = new ItemMenu3();
        GameMain.activeScreen.mode = Constants.storageScreenMode;
        GameMain.activeScreen.selectedIndex = 0;
        GameMain.activeScreen.suspended = true;
        GameMain.activeScreen.setItems(screens);
        GameMain.activeScreen.onEnter(GameMain.hudLayer);
    }

    /**
     * Refuses once the offer already holds more than maxCount entries, so maxCount + 1 entries can
     * be offered.
     */
    private void offerItem(InventoryItem picked) {
        if (picked != null) {
            if (TradeState.offered.size() > this.maxCount) {
                GameMain.showAlert(Strings.labelTooMany);
                return;
            }
            TradeState.offer(picked);
            if (itemWidth > 0) {
                this.selected = -1;
                spareCount = 0;
            }
        }
    }

    /**
     * Offers the item maxCount times and needs at least that many in the stack. With maxCount 0,
     * any stack passes and nothing is offered.
     */
    private void offerAll(InventoryItem picked) {
        if (picked != null) {
            if (picked.stackCount < this.maxCount) {
                GameMain.showAlert(Strings.labelNotEnough);
                return;
            }
            for (int index = 0; index < this.maxCount; index++) {
                TradeState.offer(picked);
                if (itemWidth > 0) {
                    this.selected = -1;
                    spareCount = 0;
                }
            }
        }
    }

    /**
     * Give mode withdraws only an item that is actually offered. Sell mode clears the whole offer.
     * Other modes do nothing.
     */
    private void withdrawItem(InventoryItem picked) {
        if (picked == null) {
            return;
        }
        if (this.subMode == Constants.modeGive) {
            if (TradeState.isOffered(picked)) {
                TradeState.withdraw((InventoryItem) picked);
            }
            return;
        }
        if (this.subMode == Constants.modeSell) {
            TradeState.offered.clear();
        }
    }

    /**
     * Opens a prompt with one field (price) or two (price, count); its button sends code 42.
     */
    private void showPriceFields(String[] fields, String okLabel) {
        this.prompt = new PromptDialog();
        this.prompt.initLayout();
        this.prompt.setupChoices(fields, this.chooseButtonB, (short) -1, (short) 0, okLabel);
        GameMain.currentDialog = this.prompt;
    }

    /**
     * Reads price and count from the prompt, both defaulting to 1. Non-numeric input alerts and
     * aborts. The count is narrowed to short. The yes button sends code 43 with the values to
     * onEvent.
     */
    private void confirmListing(InventoryItem src) {
        int price = 1;
        int count = 1;
        String[] values = this.prompt.getTexts();
        try {
            if (values.length == 1) {
                if (values[0] != null) {
                    price = Integer.parseInt(values[0]);
                }
            } else if (values.length == 2) {
                if (values[0] != null) {
                    price = Integer.parseInt(values[0]);
                }
                if (values[1] != null) {
                    count = Integer.parseInt(values[1]);
                }
            }
        } catch (Exception e) {
            GameMain.showAlert(Strings.labelError);
            return;
        }
        String message = Strings.labelListPrefix + src.name + " " + Strings.labelPriceWord + " " + InventoryItem.abbrevNum((long) price) + " " + Strings.labelCurrency + " ?";
        if (count > 1) {
            message = Strings.labelListPrefix + " " + count + " " + src.name + " " + Strings.labelPriceWord + " " + InventoryItem.abbrevNum((long) price) + " "
                    + Strings.labelCurrency + " ?";
        }
        Quantity quantity = new Quantity();
        quantity.amount = price;
        quantity.stackSize = (short) count;
        ObjectList options = new ObjectList((byte) 0);
        options.add(new HudLabel(Strings.labelYes, 43, quantity, this));
        options.add(new HudLabel(Strings.labelConfirm, 35, this));
        GameMain.showDialogWithListener(message, options);
    }

    /**
     * Only action types 3, 4 and 7 can be listed; others send nothing.
     */
    private void sendListingFor(InventoryItem src) {
        if (src != null) {
            if (src.actionType == 3) {
                PacketSender.getInstance().sendListing(2, null, "", lastItemCode, src.itemId, (byte) src.actionType);
                return;
            }
            if (src.actionType == 7) {
                PacketSender.getInstance().sendListing(2, null, "", lastItemCode, src.itemId, (byte) src.actionType);
                return;
            }
            if (src.actionType == 4) {
                PacketSender.getInstance().sendListing(2, null, "", lastItemCode, src.itemId, (byte) src.actionType);
            }
        }
    }

    private void showFeeDialog() {
        this.confirmDialog = new PromptDialog();
        this.confirmDialog.initLayout();
        this.confirmDialog.setupMessage(Strings.labelFeeTitle, new HudLabel(Strings.labelAccept, 50, this), false, Strings.labelFeeHint);
        GameMain.currentDialog = this.confirmDialog;
    }

    private void selectForEquip(InventoryItem picked) {
        if (picked != null) {
            TradeState.selectedItem = picked;
            PacketSender.getInstance().sendEquip((byte) 0, (short) picked.itemId, (byte) picked.actionType);
        }
        if (this.visibleButtons != null) {
            this.visibleButtons.clear();
        }
        lastMode = this.subMode;
    }

    /**
     * stage 1 jumps the keyboard selection to slot 42, the first of the second 42-slot page. stage
     * 0 is only reached here after the byte wraps.
     */
    private void advanceStage() {
        this.stage++;
        if (!GameMain.isTouchScreen) {
            if (this.stage == 0) {
                this.selected = 0;
            }
            if (this.stage == 1) {
                this.selected = 42;
            }
        }
    }

    /**
     * Repeats the last equip when the screen was in quick-select mode, as long as the item's
     * lockState is below 15.
     */
    public static void resendLastSelection() {
        if (lastMode == Constants.modeQuickSelect && TradeState.selectedItem != null && TradeState.selectedItem.lockState < 15) {
            PacketSender.getInstance().sendEquip((byte) 0, (short) TradeState.selectedItem.itemId, (byte) TradeState.selectedItem.actionType);
        }
    }

    /**
     * Menu for the code 59 list. The checks run in order and the first match returns, so
     * trade-open, listing and tab 15 hide the per-item buttons.
     */
    private ObjectList buildActionMenu(InventoryItem item) {
        ObjectList options = new ObjectList((byte) 0);
        // rowsOffset is pages of 42 slots. Example: secondarySize 42 gives 1, raised to 2 when
        // more than 42 shop items exist.
        if (this.kind == 9 && (rowsOffset = (byte) (PlayerCharacter.secondarySize / 42)) == 1 && InventoryItem.shopItems.size() > 42) {
            rowsOffset = 2;
        }
        if (this.kind == 18) {
            for (int i = 0; i < this.extraButtons.length; i++) {
                options.add(this.extraButtons[i]);
            }
            return options;
        }
        if (this.kind == 17) {
            options.add(this.extraButtons[0]);
            return options;
        }
        if (this.kind == 0) {
            // Example: inventorySize 84 gives 2 pages.
            rowsOffset = (byte) (PlayerCharacter.inventorySize / 42);
        }
        if (this.subMode == Constants.modeQuickSelect) {
            options.add(this.sellAllButton);
            return options;
        }
        if (this.subMode == Constants.modeLocked) {
            return options;
        }
        if (this.subMode == Constants.modeQuickSelect) {
            return options;
        }
        if (GameScene.player.isTradeOpen()) {
            options.add(this.discardButton);
            options.add(this.unlockButton);
            return options;
        }
        if (this.subMode == Constants.modeListing) {
            options.add(this.labelButton);
            return options;
        }
        if (this.kind == 15) {
            options.add(this.takeButtonA);
            options.add(this.confirmButton);
            return options;
        }
        if (!addItemButtons(options, item, false)) {
            return options;
        }
        if (this.kind == 0) {
            options.add(this.switchButton);
            options.add(this.flagButton);
        }
        return options;
    }

    /**
     * Inline menu under the grid. With no side margin only the eat button appears. Otherwise the
     * order matches buildActionMenu, except tabs 18 and 17 are checked after the mode checks.
     */
    private ObjectList buildMenuButtons(InventoryItem item) {
        ObjectList options = new ObjectList((byte) 0);
        if (sideMargin > 0) {
            if (this.kind == 9 && (rowsOffset = (byte) (PlayerCharacter.secondarySize / 42)) == 1 && InventoryItem.shopItems.size() > 42) {
                rowsOffset = 2;
            }
            if (this.kind == 0) {
                rowsOffset = (byte) (PlayerCharacter.inventorySize / 42);
            }
            if (this.subMode == Constants.modeQuickSelect) {
                options.add(this.sellAllButton);
                return options;
            }
            if (this.subMode == Constants.modeLocked) {
                return options;
            }
            if (this.subMode == Constants.modeQuickSelect) {
                return options;
            }
            if (GameScene.player.isTradeOpen()) {
                options.add(this.discardButton);
                options.add(this.unlockButton);
                return options;
            }
            if (this.subMode == Constants.modeListing) {
                options.add(this.labelButton);
                return options;
            }
            if (this.kind == 15) {
                options.add(this.takeButtonA);
                options.add(this.confirmButton);
                return options;
            }
            if (this.kind == 18) {
                for (int i = 0; i < this.extraButtons.length; i++) {
                    options.add(this.extraButtons[i]);
                }
                return options;
            }
            if (this.kind == 17) {
                options.add(this.extraButtons[0]);
                return options;
            }
            if (!addItemButtons(options, item, true)) {
                return options;
            }
            if (this.kind == 0) {
                options.add(this.switchButton);
                options.add(this.flagButton);
            }
        } else {
            options.add(this.eatButton);
        }
        return options;
    }

    // Adds the buttons that depend on the tab and mode; returns false when the menu is complete as is
    private boolean addItemButtons(ObjectList options, InventoryItem item, boolean checkNull) {
        // Tab 16 offers nothing for an item already in bankItems, since it is already listed.
        if (this.kind == 16) {
            if (InventoryItem.bankItems.size() > 0) {
                int count = InventoryItem.bankItems.size();
                for (int i = 0; i < count; i++) {
                    InventoryItem stored;
                    if ((stored = (InventoryItem) InventoryItem.bankItems.get(i)) != null && stored.itemId == item.itemId) {
                        return false;
                    }
                }
            }
            if (item.actionType == 3) {
                options.add(this.chooseButtonA);
            } else {
                options.add(this.chooseButton);
            }
        } else if (this.kind == 0 && !this.busy) {
            if (this.subMode == Constants.modeListing) {
                options.add(this.labelButton);
            } else if (this.subMode == Constants.modeExchange) {
                if (item.actionType == 7 && item.subType == Constants.exchangeSubType) {
                    options.add(this.sellAllButtonA);
                }
                if (item.actionType == 3) {
                    options.add(this.buyOneButton);
                }
            } else if (this.subMode == Constants.modeShop) {
                if (item.actionType == 7) {
                    InventoryItem first;
                    // In shop mode, the first offered item gets the swap button only, and the menu
                    // stops there.
                    if (TradeState.offered.size() > 0 && (first = (InventoryItem) TradeState.offered.get(0)).itemId == item.itemId) {
                        options.add(this.swapButton);
                        return false;
                    }
                    options.add(this.enhanceButton);
                }
            } else if (this.subMode == Constants.modeSell) {
                if (item.actionType == 7 && item.subType == Constants.sellSubType) {
                    if (!TradeState.isOffered(item)) {
                        options.add(this.sellAllButtonB);
                    }
                    if (TradeState.isOffered(item)) {
                        options.add(this.placeButtonD);
                    }
                }
            } else if (this.subMode == Constants.modeGive) {
                if (item.actionType == 3) {
                    // The trade button is hidden for the item that is already selected, matched by
                    // both id and action type.
                    if (!hideFlag && (TradeState.selectedItem == null || TradeState.selectedItem.itemId != item.itemId || TradeState.selectedItem.actionType != item.actionType)) {
                        options.add(this.tradeButton);
                    }
                } else if (item.actionType == 7 && item.subType == 49) {
                    options.add(this.sellAllButtonA);
                    if (TradeState.isOffered(item)) {
                        options.add(this.placeButtonD);
                    }
                }
            } else if (this.subMode == Constants.modeEquip) {
                if (item.actionType == 3) {
                    if (!hideFlag) {
                        if (TradeState.selectedItem != null && TradeState.selectedItem.itemId == item.itemId && TradeState.selectedItem.actionType == item.actionType) {
                            options.add(this.placeButtonC);
                        } else {
                            options.add(this.equipButton);
                        }
                    }
                } else if (item.actionType == 7) {
                    if (item.subType == 11) {
                        if (!hideFlag) {
                            // The first subtype-11 item becomes the candidate while nothing is
                            // pending; once one is pending the place button shows instead.
                            if (!TradeState.pending) {
                                TradeState.candidate = item;
                                options.add(this.equipButton);
                            } else {
                                options.add(this.placeButtonC);
                            }
                        }
                    } else if (ItemRules.isSpecial((short) item.itemId) && hideFlag) {
                        if (TradeState.selectedItem != null && TradeState.selectedItem.itemId == item.itemId && TradeState.selectedItem.actionType == item.actionType) {
                            options.add(this.placeButtonC);
                        } else {
                            options.add(this.priceButton2);
                        }
                    }
                }
            } else if (this.subMode == Constants.modeCraft) {
                if (item.actionType == 3) {
                    options.add(this.craftButton);
                }
            } else if (this.subMode == Constants.modeDrop) {
                if (item.actionType != 5) {
                    if (item.actionType != 4 && item.actionType != 7) {
                        options.add(this.dropButtonA);
                    } else {
                        options.add(this.dropButtonB);
                        options.add(new HudLabel(Strings.labelDropAll, 101, this));
                    }
                }
            } else if (this.subMode == Constants.modeRename) {
                if (item.actionType == 3 && item.category == 14) {
                    options.add(this.renameButton);
                }
            } else if (this.subMode == Constants.modeRepair) {
                if (item.actionType == 3 && item.category == 7) {
                    options.add(this.repairButton);
                }
            } else if (this.subMode == Constants.modeStorage) {
                options.add(this.storeButton);
            } else {
                // Default mode: the available buttons depend on whether the active screen is a
                // trade screen and on its mode.
                if (GameMain.hudLayer.isActive() && GameMain.hudLayer.mode == Constants.tradeScreenMode && (!checkNull || item != null) && item.sellState == 1) {
                    options.add(this.selectButtonA);
                }
                if (GameMain.hudLayer.isActive() && GameMain.hudLayer.mode != Constants.tradeScreenMode) {
                    // typeId 92 gets save instead of open.
                    if (item.typeId != 92) {
                        options.add(this.openButton);
                    }
                    if (item.actionType == 4) {
                        if (item.typeId < 2) {
                            options.add(this.deleteButton);
                        }
                        if (item.typeId == 92) {
                            options.add(this.saveButton);
                        }
                    }
                }
                if (GameMain.hudLayer.isActive() && GameMain.hudLayer.mode == 0) {
                    options.add(this.sellButton);
                }
            }
        } else if (this.kind == 9) {
            if (item.actionType != 4 && item.actionType != 7) {
                options.add(this.placeButtonA);
            } else {
                options.add(this.placeButtonB);
                options.add(new HudLabel(Strings.labelPlaceAll, 100, this));
            }
        } else if (this.kind != 15) {
            if (this.kind == 13) {
                if (this.subMode == Constants.modeRename && item.actionType == 9) {
                    options.add(this.storeButton2);
                    options.add(this.openButton2);
                }
            } else if (this.kind == 12) {
                options.add(this.openButton);
            } else {
                this.useButton.setText(Strings.labelCommon);
                if (this.category == 100) {
                    this.useButton.setText(this.filterText);
                }
                if (item.actionType == 6 && item.price <= 0L) {
                    this.useButton.setText(Strings.labelOpen);
                }
                if (this.subMode == Constants.modeSwap) {
                    options.add(this.placeButton);
                } else {
                    InventoryItem current;
                    // Quantity buttons (1, 10, 30) are offered for stackable types four and seven;
                    // other items get the single use button.
                    if (this.subMode != Constants.modeViewOnly && !this.busy && (current = (InventoryItem) this.itemList.get(this.selected)) != null && !current.loadDefinition()) {
                        if (current.actionType != 4 && current.actionType != 7) {
                            options.add(this.useButton);
                        } else {
                            options.add(this.quantityButton1);
                            options.add(this.quantityButton10);
                            options.add(this.quantityButton30);
                            options.add(this.cancelButton);
                        }
                    }
                }
                if (this.subMode == Constants.modeStore) {
                    this.useButton.setText(Strings.labelEat);
                    options.add(this.inspectButton);
                }
                if (isUpgradeMode()) {
                    this.useButton.setText(Strings.labelUpgrade);
                }
            }
        }
        return true;
    }

    /**
     * Per-frame update. It clamps the selection to the list, counts the hover delay before loading
     * the tooltip and polls for missing item details.
     */
    public void update() {
        if (this.kind != 0 && this.kind != 16 && this.kind != 9 && this.kind != 13 && this.stage != 0) {
            this.stage = 0;
        }
        if (GameScene.arrowSprite.stage > 0) {
            GameScene.arrowSprite.update();
        }
        if (margin == 1) {
            if (this.scrollBar != null) {
                this.scrollBar.update();
            }
            ObjectList list;
            if (this.kind == 17) {
                list = InventoryItem.lootItems;
            } else if (this.kind == 15) {
                list = InventoryItem.bankItems;
            } else if (this.kind == 0 || this.kind == 16) {
                list = InventoryItem.allItems;
            } else if (this.kind == 9) {
                list = InventoryItem.shopItems;
            } else if (this.kind == 12) {
                list = InventoryItem.storageItems;
            } else {
                list = this.itemList;
            }
            if (list.size() == 0) {
                margin = 0;
                return;
            }
            if (this.kind == 0) {
                // Touch clears an out-of-range selection and its menu; keyboard moves it to the
                // last slot.
                if (this.selected >= PlayerCharacter.inventorySize) {
                    if (GameMain.isTouchScreen) {
                        this.selected = -1;
                        this.visibleButtons = null;
                    } else {
                        this.selected = PlayerCharacter.inventorySize - 1;
                    }
                }
            } else if (this.selected >= list.size()) {
                if (GameMain.isTouchScreen) {
                    this.selected = -1;
                    this.visibleButtons = null;
                } else {
                    this.selected = list.size() - 1;
                }
            }
            if (this.kind != Constants.modeStore) {
                int index = this.selected;
                // Load the tooltip once the selection has rested long enough
                if (spareCount < revealDelay + 2 && ++spareCount == revealDelay) {
                    loadTooltip();
                }
                InventoryItem entry;
                if (this.labels == null && index >= 0 && index < list.size() && (entry = (InventoryItem) list.get(index)).actionType != 5) {
                    if (entry.lines == null) {
                        // Details are requested on tick 3 of every 100 while they are missing, so
                        // requests stay spaced out. Only tabs 0 and 16 send the request.
                        if (entry.requestTicks % 100 == 3) {
                            if (this.kind == 0 || this.kind == 16) {
                                PacketSender.getInstance().requestDetails((byte) 0, (byte) entry.itemId);
                            }
                            entry.requestTicks++;
                        } else {
                            entry.requestTicks++;
                        }
                    } else {
                        this.items = entry.subEntries;
                        this.labels = entry.lines;
                        this.labelFonts = entry.lineColors;
                        positionTooltip(entry);
                    }
                }
            }
        } else {
            spareCount = 0;
        }
        if (GameMain.isActionB) {
            GameMain.isActionB = false;
            this.menuPanel.activate();
        }
    }

    /**
     * Arrow keys: 2 and 8 move one row (or scroll the details while a scroller is open), 4 and 6
     * move one slot. Each key is released once handled, so holding it waits on repeatDelay.
     */
    public final void handleNavKeys() {
        ObjectList list;
        if (this.kind == 17) {
            list = InventoryItem.lootItems;
        } else if (this.kind == 15) {
            list = InventoryItem.bankItems;
        } else if (this.kind == 0 || this.kind == 16) {
            list = InventoryItem.allItems;
        } else if (this.kind == 9) {
            list = InventoryItem.shopItems;
        } else if (this.kind == 12) {
            list = InventoryItem.storageItems;
        } else {
            list = this.itemList;
        }
        if (this.kind == 0) {
            if (margin == 1) {
                int previous = this.selected;
                int moved = 0;
                if (this.scrollBar != null) {
                    scrollDetails();
                } else if (GameMain.keyPressed[2]) {
                    this.selected -= this.columns;
                    GameMain.releaseKey(2);
                    moved = 1;
                } else if (GameMain.keyPressed[8]) {
                    this.selected += this.columns;
                    GameMain.releaseKey(8);
                    moved = 1;
                }
                if (GameMain.keyPressed[4]) {
                    this.selected--;
                    GameMain.releaseKey(4);
                    moved = 1;
                } else if (GameMain.keyPressed[6]) {
                    this.selected++;
                    GameMain.releaseKey(6);
                    moved = 1;
                }
                if (moved != 0) {
                    this.scrollBar = null;
                    // Wraps around the inventory size, not the list size, because tab 0 selects by
                    // item id.
                    this.selected = ActionBar.clampIndex(this.selected, PlayerCharacter.inventorySize - 1, false);
                    if (!GameMain.isTouchScreen && this.kind == 0) {
                        this.rightWidget = this.moveButton;
                    }
                    ItemMenu3.cooldown = 10;
                }
                if (previous != this.selected) {
                    // Scrolls so the selected row sits one row below the top. Row 0 gives
                    // -slotSize.
                    BaseScreen.scrollView.scrollTo(0, (this.selected / this.columns - 1) * cellSize);
                    spareCount = 0;
                }
            }
        } else if (margin == 1) {
            int previous = this.selected;
            int moved = 0;
            if (this.scrollBar != null) {
                scrollDetails();
            } else if (GameMain.keyPressed[2]) {
                this.selected -= this.columns;
                GameMain.releaseKey(2);
                moved = 1;
            } else if (GameMain.keyPressed[8]) {
                this.selected += this.columns;
                GameMain.releaseKey(8);
                moved = 1;
            }
            if (GameMain.keyPressed[4]) {
                // Left from the first column of page 0 hands focus out of the grid instead of
                // moving.
                if (this.selected % this.columns == 0 && this.stage == 0) {
                    margin = 0;
                } else {
                    this.selected--;
                }
                // Stepping left from 42 to 41, or from 83 to 82, moves back one page.
                if (this.stage == 1 && this.selected == 41) {
                    this.stage--;
                }
                if (this.stage == 2 && this.selected == 82) {
                    this.stage--;
                }
                GameMain.releaseKey(4);
                moved = 1;
            } else if (GameMain.keyPressed[6]) {
                this.selected++;
                GameMain.releaseKey(6);
                moved = 1;
            }
            if (moved != 0) {
                this.scrollBar = null;
                this.selected = ActionBar.clampIndex(this.selected, list.size() - 1, false);
                if (!GameMain.isTouchScreen && (this.kind == 0 || this.kind == 16 || this.kind == 9 || this.kind == 15)) {
                    this.rightWidget = this.moveButton;
                }
                ItemMenu3.cooldown = 10;
            }
            if (previous != this.selected) {
                BaseScreen.scrollView.scrollTo(0, (this.selected / this.columns - 1) * cellSize);
                spareCount = 0;
            }
        }
        super.handleNavKeys();
    }

    // Up/down keys scroll the detail text instead of moving the selection
    private void scrollDetails() {
        if (GameMain.keyPressed[2]) {
            if (this.scrollBar.position > 0) {
                this.scrollBar.position -= GameMain.textMargin;
            } else {
                this.scrollBar.position = 0;
            }
            GameMain.releaseKey(2);
        } else if (GameMain.keyPressed[8]) {
            if (this.scrollBar.position < this.scrollBar.maxPosition) {
                this.scrollBar.position += GameMain.textMargin;
            } else {
                this.scrollBar.position = this.scrollBar.maxPosition;
            }
            GameMain.releaseKey(8);
        }
    }

    /**
     * Builds the tooltip for the selected slot. Out-of-range selections are pulled back to the
     * last index and reset the hover count. An item whose definition still loads also resets the
     * count, so the tooltip is retried after another full delay.
     */
    private void loadTooltip() {
        try {
            this.labels = null;
            this.values = null;
            this.subtitles = null;
            ObjectList list;
            if (this.kind == 17) {
                list = InventoryItem.lootItems;
            } else if (this.kind == 15) {
                list = InventoryItem.bankItems;
            } else if (this.kind == 0 || this.kind == 16) {
                list = InventoryItem.allItems;
            } else if (this.kind == 9) {
                list = InventoryItem.shopItems;
            } else if (this.kind == 12) {
                list = InventoryItem.storageItems;
            } else {
                list = this.itemList;
            }
            InventoryItem entry;
            if (this.kind == 0) {
                if (this.selected >= PlayerCharacter.inventorySize || this.selected < 0) {
                    if (this.selected > list.size() - 1) {
                        this.selected = list.size() - 1;
                    }
                    spareCount = 0;
                    return;
                }
                entry = InventoryItem.findByItemId((short) this.selected);
            } else {
                if (this.selected >= list.size() || this.selected < 0) {
                    if (this.selected > list.size() - 1) {
                        this.selected = list.size() - 1;
                    }
                    spareCount = 0;
                    return;
                }
                entry = (InventoryItem) list.get(this.selected);
            }
            if (entry == null) {
                return;
            }
            if (entry.loadDefinition()) {
                spareCount = 0;
                return;
            }
            // Character entries also become the globally selected entity used by storage and
            // transfer.
            if (entry.actionType == 9) {
                Constants.selectedCharacter = (ClientCharacter) entry;
                this.showDetails = true;
            } else {
                this.showDetails = false;
            }
            this.header = entry.name;
            this.titleColor = entry.level;
            InventoryItem base;
            // A type-seven item takes its header colour from its base item.
            if (entry.actionType == 7 && (base = InventoryItem.findItemById(entry.itemId)) != null) {
                this.titleColor = base.level;
                if (this.kind == 15 && entry.showExtra) {
                    this.subtitles = entry.texts;
                    this.subtitleFonts = entry.lineStyles;
                }
            }
            this.items = entry.subEntries;
            if (entry.actionType == 3 || this.kind == 8) {
                this.subtitles = entry.texts;
                this.subtitleFonts = entry.lineStyles;
            }
            this.scrollBar = null;
            // With a side info panel the text goes there. A scroller is added when the lines
            // exceed the space left under the buttons; touch always gets one.
            if (itemWidth > 0) {
                int lines = 1;
                this.labels = entry.lines;
                this.labelFonts = entry.lineColors;
                if (entry.lines != null) {
                    lines = 1 + this.labels.length;
                }
                if (entry.texts != null) {
                    lines += entry.texts.length;
                }
                // Example: 8 lines of 12 px = 96 > infoHeight 100 minus scrollOffset 24 = 76, so
                // the scroll range is 20.
                if (lines * GameMain.textMargin > panelHeight - this.scrollOffset) {
                    this.scrollBar = new Scroller();
                    this.scrollBar.setup(contentX, contentY, itemWidth, panelHeight + Layout.extraHeight, 0, 0, lines * GameMain.textMargin - (panelHeight - this.scrollOffset));
                } else if (GameMain.isTouchScreen) {
                    this.scrollBar = new Scroller();
                    this.scrollBar.setup(contentX, contentY, itemWidth, panelHeight + Layout.extraHeight, 0, 0, 0);
                }
                buildComparison(entry);
                return;
            }
            this.boxWidth = entry.textWidth;
            positionTooltip(entry);
            // Left columns anchor the tooltip on the slot, middle ones center it, right ones align its right edge
            if (this.selected % this.columns < 2) {
                this.boxX = this.padX + cellSize / 2 + this.selected % this.columns * cellSize;
                return;
            }
            if (this.selected % this.columns < 5) {
                this.boxX = this.padX + cellSize / 2 + this.selected % this.columns * cellSize - this.boxWidth / 2;
                return;
            }
            this.boxX = this.padX + cellSize / 2 + this.selected % this.columns * cellSize - this.boxWidth;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Places the tooltip below the slot in the upper half of the visible rows and above it
     * otherwise. It is then clamped to stay above the footer (below) or at least 6 px from the top
     * (above).
     */
    private void positionTooltip(InventoryItem item) {
        int firstRow = 0;
        if (BaseScreen.scrollView.posY > 0) {
            firstRow = BaseScreen.scrollView.posY / cellSize;
        }
        int lines = 1;
        this.labels = item.lines;
        this.items = item.subEntries;
        this.labelFonts = item.lineColors;
        if (item.lines != null) {
            lines = 1 + this.labels.length;
        }
        if (item.texts != null) {
            lines += item.texts.length;
        }
        if (this.selected / this.columns < this.visibleRows / 2 + firstRow) {
            this.boxY = this.padY + (this.selected / this.columns + 1) * cellSize + 2;
            if (this.boxY - BaseScreen.scrollView.posY + (lines + 1) * GameMain.textMargin > GameMain.screenHeight - (GameMain.rowHeight - 5)) {
                this.boxY = GameMain.screenHeight - (GameMain.rowHeight - 5) - ((lines + 1) * GameMain.textMargin - BaseScreen.scrollView.posY);
            }
        } else if (Clock.landscape) {
            int row = this.selected;
            // Pages after the first are drawn from the top, so 42 is subtracted to get the
            // on-screen row.
            if (this.stage > 0) {
                row -= 42;
            }
            this.boxY = this.padY + (row / this.columns + 1) * cellSize + 2;
            if (this.boxY - BaseScreen.scrollView.posY + (lines + 1) * GameMain.textMargin > GameMain.screenHeight - (GameMain.rowHeight - 5)) {
                this.boxY = GameMain.screenHeight - (GameMain.rowHeight - 5) - ((lines + 1) * GameMain.textMargin - BaseScreen.scrollView.posY);
            }
        } else {
            this.boxY = this.padY + (this.selected / this.columns + 1) * cellSize - 7 - lines * GameMain.textMargin - BaseScreen.scrollView.posY;
            if (this.boxY - BaseScreen.scrollView.posY < 6) {
                this.boxY = 6 + BaseScreen.scrollView.posY;
            }
        }
        // In landscape any tooltip from a quarter of the screen down is moved to mid-screen.
        if (Clock.landscape && this.boxY >= GameMain.screenHeight / 4) {
            this.boxY = GameMain.screenHeight / 2;
        }
        if ((lines + 1) * GameMain.textMargin > panelHeight - this.scrollOffset) {
            this.scrollBar = new Scroller();
            this.scrollBar.setup(this.boxX, this.boxY, this.boxWidth, panelHeight + Layout.extraHeight, 0, 0, (lines + 1) * GameMain.textMargin - (panelHeight - this.scrollOffset));
        }
        buildComparison(item);
    }

    /**
     * The grid and inline buttons draw only when no list, dialog or popup is open and the grid has
     * focus.
     */
    public void renderIfActive(Canvas g) {
        if (this.selected == -1) {
            this.header = "";
        }
        drawSelection(g);
        drawGrid(g);
        paintBar(g);
        if (!GameMain.splashScreen.active && GameMain.currentDialog == null && GameMain.overlay == null && margin == 1) {
            drawBox(g, false);
            if (this.visibleButtons != null) {
                int count = this.visibleButtons.size();
                for (int i = 0; i < count; i++) {
                    HudLabel button;
                    if ((button = (HudLabel) this.visibleButtons.get(i)) != null) {
                        button.draw(g, button.getX(), button.getY(), false);
                    }
                }
            }
        }
        if (GameScene.arrowSprite.stage >= 0) {
            InventoryItem entry = null;
            if (this.selected > -1 && margin == 1) {
                entry = InventoryItem.findByItemId((short) this.selected);
            }
            if (entry != null && !GameMain.splashScreen.active && GameMain.currentDialog == null && GameMain.overlay == null) {
                GameScene.arrowSprite.drawBubble(g, entry, (byte) this.kind);
            }
        }
        if (!GameMain.hidePreview && this.subMode == Constants.modePreview) {
            if (this.selected > -1 && margin == 1) {
                InventoryItem.findByItemId((short) this.selected);
            }
            drawTile(g, this.selected, contentX + 138, contentY + 60);
        }
        Quantity quantity;
        // Tab 15 shows the pool total for the selected listing, four slots right of the left edge,
        // raised 30 px on narrow layouts.
        if (!GameScene.player.isTradeOpen() && this.kind == 15 && this.selected >= 0 && this.selected < InventoryItem.pool.size()
                && (quantity = (Quantity) InventoryItem.pool.get(this.selected)) != null) {
            Fonts.bold.drawString(g, Strings.labelTotal + ": " + InventoryItem.abbrevNum((long) quantity.amount) + " " + Strings.labelCurrency,
                    this.padX + (cellSize << 2) + 12, this.padY + cellSize * 6 - (this.isNarrow ? 30 : 0) - 15, 0);
        }
    }

    // Compares the item's stats with the equipped item of the same category
    private void buildComparison(InventoryItem item) {
        try {
            if (this.kind == 0 && item.actionType == 3 && (item.slot == 4 || item.slot == GameScene.player.currentSlot) && item.category < 12) {
                byte targetType = ItemDef.typeTable[item.category];
                InventoryItem equipped;
                // For two-slot items the comparison is against the weaker of the two equipped
                // items by summed stats. On a tie the second is used, and when one slot is empty
                // the other is used.
                if (targetType == -1) {
                    int totalA = 0;
                    int totalB = 0;
                    Object cachedA = InventoryItem.cacheSpecial.get("3");
                    Object cachedB = InventoryItem.cacheSpecial.get("9");
                    InventoryItem entryA = null;
                    InventoryItem entryB = null;
                    if (cachedA != null) {
                        entryA = (InventoryItem) cachedA;
                    }
                    if (cachedB != null) {
                        entryB = (InventoryItem) cachedB;
                    }
                    if (entryA == null) {
                        equipped = entryB;
                    } else if (entryB != null) {
                        int countA = entryA.options.length;
                        for (int i = 0; i < countA; i++) {
                            totalA += entryA.options[i].value;
                        }
                        int countB = entryB.options.length;
                        for (int i = 0; i < countB; i++) {
                            totalB += entryB.options[i].value;
                        }
                        if (totalA >= totalB) {
                            equipped = entryB;
                        } else {
                            equipped = entryA;
                        }
                    } else {
                        equipped = entryA;
                    }
                } else {
                    Object cached;
                    if ((cached = InventoryItem.cacheSpecial.get("" + targetType)) != null) {
                        equipped = (InventoryItem) cached;
                    } else {
                        equipped = null;
                    }
                }
                // Skipped when the equipped item has effects, since only plain stats are compared.
                if (equipped != null && !InventoryItem.isDataMissing() && equipped.category == item.category && this.labels != null && equipped.subEntries.size() <= 0) {
                    this.values = new String[this.labels.length];
                    this.valueFonts = new int[this.labels.length];
                    int count = this.values.length;
                    for (int i = 0; i < count; i++) {
                        this.values[i] = "";
                        this.valueFonts[i] = 0;
                        int equippedCount = equipped.options.length;
                        int j = 0;
                        while (j < equippedCount) {
                            if (i >= item.options.length || j >= equipped.options.length || item.options[i].type != equipped.options[j].type) {
                                j++;
                                continue;
                            }
                            int diff;
                            if ((diff = item.options[i].value - equipped.options[j].value) >= 0) {
                                this.valueFonts[i] = 5;
                                this.values[i] = "+";
                            } else {
                                this.values[i] = "-";
                                this.valueFonts[i] = 6;
                            }
                            this.values[i] = this.values[i] + InventoryItem.formatOption(InventoryItem.optionTypes[item.options[i].type], MathUtil.abs(diff));
                            String line;
                            if (InventoryItem.optionNames[item.options[i].type].indexOf("#") > -1) {
                                line = Clock.replace(InventoryItem.optionNames[item.options[i].type], "#",
                                        InventoryItem.formatOption(InventoryItem.optionTypes[item.options[i].type], item.options[i].value));
                            } else {
                                line = InventoryItem.optionNames[item.options[i].type] + ": "
                                        + InventoryItem.formatOption(InventoryItem.optionTypes[item.options[i].type], item.options[i].value);
                            }
                            int width = Fonts.regular.stringWidth(line + " " + this.values[i]);
                            // Widens the tooltip to fit the stat line plus the difference, with 10
                            // px to spare.
                            if (this.boxWidth < width + 10) {
                                this.boxWidth = width + 10;
                            }
                            break;
                        }
                    }
                    return;
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public void handleTouchInput() {
        touchGrid();
        placeButtons();
        // Inline buttons react only after the hover delay, so a press does not act on a menu the
        // user has not seen.
        if (this.visibleButtons != null && margin == 1 && spareCount > revealDelay) {
            byte count = (byte) this.visibleButtons.size();
            for (int i = 0; i < count; i++) {
                HudLabel button;
                if ((button = (HudLabel) this.visibleButtons.get(i)) != null) {
                    button.updateHover();
                }
            }
        }
        super.handleTouchInput();
    }

    /**
     * Touch with a side panel: rebuilds the inline menu for the current selection, the same way
     * refreshSelection does.
     */
    public final void rebuildMenu() {
        if (itemWidth > 0 && GameMain.isTouchScreen) {
            this.scrollOffset = 0;
            new ObjectList((byte) 0);
            ObjectList list;
            if (this.kind == 15) {
                list = InventoryItem.bankItems;
            } else if (this.kind == 17) {
                list = InventoryItem.lootItems;
            } else if (this.kind == 18) {
                list = InventoryItem.lootItems;
            } else if (this.kind == 0 || this.kind == 16) {
                list = InventoryItem.allItems;
            } else if (this.kind == 9) {
                list = InventoryItem.shopItems;
            } else {
                list = this.itemList;
            }
            if (this.kind == 0) {
                if (this.selected >= 0 && this.selected < PlayerCharacter.inventorySize) {
                    InventoryItem entry = InventoryItem.findByItemId((short) this.selected);
                    if (this.visibleButtons == null) {
                        this.visibleButtons = new ObjectList((byte) 0);
                    } else {
                        this.visibleButtons.clear();
                    }
                    if (entry != null) {
                        this.visibleButtons = buildMenuButtons(entry);
                    }
                    layoutItems(this.visibleButtons);
                    this.scrollOffset = (this.visibleButtons.size() + 1) / 2 * Constants.rowSpacing;
                    return;
                }
            } else if (this.selected >= 0 && this.selected < list.size()) {
                InventoryItem entry = (InventoryItem) list.get(this.selected);
                if (this.visibleButtons == null) {
                    this.visibleButtons = new ObjectList((byte) 0);
                } else {
                    this.visibleButtons.clear();
                }
                this.visibleButtons = buildMenuButtons(entry);
                layoutItems(this.visibleButtons);
                this.scrollOffset = (this.visibleButtons.size() + 1) / 2 * Constants.rowSpacing;
            }
        }
    }

    /** The list this page shows (by tab, as handleNavKeys picks it). */
    private ObjectList shownList() {
        if (this.kind == 17 || this.kind == 18) {
            return InventoryItem.lootItems;
        } else if (this.kind == 15) {
            return InventoryItem.bankItems;
        } else if (this.kind == 0 || this.kind == 16) {
            return InventoryItem.allItems;
        } else if (this.kind == 9) {
            return InventoryItem.shopItems;
        } else if (this.kind == 12) {
            return InventoryItem.storageItems;
        } else if (this.kind == 13) {
            return InventoryItem.craftItems;
        }
        return this.itemList;
    }

    /** How many cells the grid has: the bag size for the bag tabs (cells are bag positions), else the list size. */
    private int cellCount() {
        if (this.kind == 0 || this.kind == 16) {
            return PlayerCharacter.inventorySize;
        }
        return shownList().size();
    }

    /** The item in a cell: tab 0/16 by bag position, the other tabs by list index. */
    private InventoryItem itemInCell(int cell) {
        if (this.kind == 0 || this.kind == 16) {
            return InventoryItem.findByItemId((short) cell);
        }
        ObjectList list = shownList();
        return cell >= 0 && cell < list.size() ? (InventoryItem) list.get(cell) : null;
    }

    /**
     * The page's grid: columns x visibleRows cells of cellSize from padX, padY, scrolled by the
     * scroll view (handleNavKeys keeps the selected row in view), each with its item, and the
     * cursor on the selected cell while the page has the focus.
     */
    private void drawGrid(Canvas g) {
        int count = cellCount();
        int top = BaseScreen.scrollView.posY;
        g.setClip(this.padX, this.padY, this.columns * cellSize, this.visibleRows * cellSize);
        for (int cell = 0; cell < count; cell++) {
            int x = this.padX + cell % this.columns * cellSize;
            int y = this.padY + cell / this.columns * cellSize - top;
            if (y + cellSize <= this.padY || y >= this.padY + this.visibleRows * cellSize) {
                continue;
            }
            InventoryItem item = itemInCell(cell);
            if (item != null) {
                item.draw(g, x + cellSize / 2, y + cellSize / 2, cellSize, 0, 0, true, (byte) -1);
            } else {
                g.setColor(0x3C4C64);
                g.drawRect(x + 1, y + 1, cellSize - 3, cellSize - 3);
            }
            if (cell == this.selected && margin == 1) {
                Layout.drawCursor(g, x, y);
            }
        }
        GameMain.resetCanvas(g);
    }

    /** A tap on a grid cell selects it (as the arrow keys do) and shows its buttons. */
    private void touchGrid() {
        int height = this.visibleRows * cellSize;
        if (!GameMain.isHeldInRect(this.padX, this.padY, this.columns * cellSize, height, 0)) {
            return;
        }
        int cell = (GameMain.touchY[0] - this.padY + BaseScreen.scrollView.posY) / cellSize * this.columns
                + (GameMain.pointerX[0] - this.padX) / cellSize;
        GameMain.resetTouchHeld(0);
        if (cell < 0 || cell >= cellCount()) {
            return;
        }
        margin = 1;
        this.scrollBar = null;
        this.labels = null;
        this.selected = cell;
        spareCount = 0;
        ItemMenu3.cooldown = 10;
        rebuildMenu();
    }

    /** Touch: the selection's inline buttons, in rows under the grid (InfoPanel.placeTextButtons). */
    private void placeButtons() {
        placeTextButtons(this.visibleButtons, this.padY + this.visibleRows * cellSize + 14);
    }
}
