package unnamed;

/**
 * Shared constants and the small shared resources: the list modes of the item lists (the server's
 * list kinds are mapped onto them), screen ids, soft-key and slot sizes, colour tables, the
 * commonly used images, the coloured fonts and the offensive-word check.
 */
public final class Constants {

    /* Modes of ItemListScreen (what tapping an item of the list offers). 0 is the plain bag. */
    public static final byte modeListing = 1;
    /**
     * Mode values 1 to 17 are distinct, but the list constants below share them, so several list
     * kinds behave alike.
     */
    public static final byte modeExchange = 2;
    public static final byte modeShop = 3;
    public static final byte modeSell = 4;
    public static final byte modeGive = 5;
    public static final byte modeEquip = 6;
    public static final byte modeCraft = 7;
    public static final byte modeDrop = 8;
    public static final byte modeRename = 9;
    public static final byte modeRepair = 10;
    public static final byte modeStorage = 11;
    public static final byte modeStore = 12;
    public static final byte modeSwap = 13;
    public static final byte modeViewOnly = 14;
    public static final byte modeQuickSelect = 15;
    public static final byte modeLocked = 16;
    public static final byte modePreview = 17;

    /* The server's list kinds (op list packets): the mode of the list tab and of the bag tab beside it. */
    // Lists 5 and 12 are the forge (ItemWindow 0): the bag beside it puts a piece in (modeEquip, op 67).
    public static final byte DEFAULT_LIST = modeEquip;
    // List 3 is the warehouse (its tab 9): the bag beside it offers to store (modeDrop, op 65 dropTarget).
    public static final byte MARKET_LIST = modeDrop;
    /**
     * TRADE_LIST and PARTY_LIST both map to modeExchange, so a tap offers the same in both lists.
     */
    public static final byte TRADE_LIST = modeExchange;
    public static final byte PARTY_LIST = modeExchange;
    public static final byte SHOP_LIST = modeShop;
    // List 17 is a player's market listings (its trailing short, lastItemCode, the seller): they are bought (op -102 sel 2).
    public static final byte GROUP_LIST = modeListing;
    public static final byte QUEST_LIST = modeGive;
    public static final byte GUILD_LIST = modeGive;
    public static final byte FRIEND_LIST = modeGive;
    // List 9 is the anvil (ItemWindow 1): the bag beside it puts a piece on it (modeEquip, op 67 -> S->C 73).
    public static final byte MAIL_LIST = modeEquip;
    public static final byte UPGRADE_LIST = modeEquip;
    public static final byte CRAFT_LIST = modeCraft;
    public static final byte SKILL_LIST = modeRename;
    public static final byte SKILL_LIST_ALT = modeRepair;
    public static final byte BANK_LIST = modeStorage;
    /** Bag beside the companion list (feed / equip the companion). */
    public static final byte defaultIcon = modeEquip;
    /** Bag beside the workbench (S->C 77 state 1, ItemWindow 2): "Repair" puts a tool on it (op 77 sub 2). */
    public static final byte defaultStyle = modeRepair;
    /** The storage screen opened from a chest. */
    public static final byte storageScreenMode = modeStorage;
    /** The trade screen's mode. */
    public static final byte tradeScreenMode = modeExchange;

    /* Menu (ItemMenu3) kinds. */
    public static final byte MENU_FLAG = 1;
    public static final byte dialogStyle = 2;
    public static final byte panelStyle = 3;
    public static final byte defaultEvent = 4;
    /** Companion screen mode: the player's own companion (offers the eat entry). */
    public static final byte MODE_SELF = 1;

    /* Screen ids (BaseScreen.screenId). 0 is the main menu. */
    public static final int gameScreenId = 1;
    public static final int loginScreenId = 2;
    public static final int loadingScreenId = 3;
    /** Menu states of the touch menu (InfoPanel.refreshButtons). */
    public static final int stateA = 4;
    public static final int stateB = 5;

    /* Action codes sent with item requests. */
    public static final byte actionBuy = 1;
    public static final byte actionSell = 2;
    // Op 65: 1 puts an item from the bag into the warehouse, 0 (the warehouse tab's place) takes it back.
    public static final byte dropTarget = 1;
    public static final byte storeTarget = 1;
    public static final byte transferFlag = 1;
    public static final byte alternateInviteType = 2;
    public static final byte viewCharacterCmd = 3;
    /** Item sub types that can be exchanged / sold in bulk. */
    public static final byte exchangeSubType = 48;
    public static final byte sellSubType = 50;
    /** The item kind kept in the special slot. */
    public static final byte slotSpecial = 2;
    /** Drop kinds of the auto-pickup filter. */
    public static final int primaryDropType = 1;
    public static final int secondaryDropType = 2;
    /** Icon frames above this fall back to the panel's own icon. */
    public static final int kindLimit = 20;
    /** Items that a monster shows in its hands. */
    public static final int[] heldItemIds = {120, 121, 122, 123};

    /* Sizes (set for touch screens by GameMain and init). */
    public static int commandWidth = 60;
    public static int commandHeight = 24;
    public static int menuWidth = 50;
    public static int buttonWidth = 60;
    public static int buttonHeight = 24;
    public static int softKeyWidth = 60;
    public static int softKeyHeight = 24;
    public static int slotWidth = 40;
    public static int slotHeight = 40;
    public static int iconW = 24;
    public static int iconH = 24;
    public static int iconWidth = 48;
    public static int defaultWidth = 70;
    public static int defaultHeight = 20;
    public static int fontHeight = 14;
    public static int lineHeight = 16;
    public static int rowSpacing = 44;
    public static int autoSkillCount = 5;

    /* Colour tables. */
    public static int[] colors = {0xffffff, 0xffff00, 0x00ff00, 0x00c0ff, 0xff8000, 0xff4040, 0xc080ff, 0x808080};
    public static int[] boxColors = {0x1a1410, 0x8c6a3c, 0x3c2a18};
    public static int[] frameColors = {0x8c6a3c, 0x3c2a18, 0xffd890, 0x000000, 0x5a4424};
    public static int[] palette = {0x000000, 0x202020, 0x404040, 0x808080, 0xffffff, 0xffd890};

    /* State shared between screens and packets. */
    public static int activeCount;
    public static int tabIndex;
    /**
     * These start as empty arrays, not null, so their lengths can be read before the server fills
     * them.
     */
    public static byte[] byteTable = new byte[0];
    public static short[] shortTable = new short[0];
    public static StringMap overlayMap = new StringMap();
    /** The companion shown on the companion screen. */
    public static ClientCharacter character;
    /** The companion chosen in a list. */
    public static ClientCharacter selectedCharacter;

    /* Images. */
    public static ImageUtil splashImage;
    public static ImageUtil closeIcon;
    public static ImageUtil currencyMark;
    public static ImageUtil timerIcon;
    private static ImageUtil loadingImage;
    private static ImageUtil readyImage;
    private static ImageUtil minimapImage;
    public static IconStrip slotFrame;
    public static IconStrip starIcon;
    public static IconStrip teamFlag;
    /**
     * Created at class load, unlike the images, so it exists before init() runs.
     */
    public static ProgressBar progressBar = new ProgressBar();

    /**
     * Built on first use by the getters below.
     */
    private static Fonts[] fonts;
    private static Fonts[] titleFonts;
    /**
     * Matched as substrings in lower case, so longer words containing one are blocked too:
     * "Dickens" matches "dick".
     */
    private static final String[] BAD_WORDS = {"fuck", "shit", "bitch", "cunt", "dick", "asshole"};

    /** Loads the shared images and the HUD layouts; runs once at start-up after the fonts. */
    public static void init() {
        // splashImage is kept when already set; all the other images are loaded again on every
        // call.
        if (splashImage == null) splashImage = ImageUtil.load("/logo.png");
        closeIcon = ImageUtil.load("/guigame/interface/close.png");
        currencyMark = ImageUtil.load("/guigame/interface/coin.png");
        timerIcon = ImageUtil.load("/guigame/interface/timer.png");
        slotFrame = new IconStrip(ImageUtil.load("/guigame/interface/slot_frame.png"));
        starIcon = new IconStrip(ImageUtil.load("/guigame/interface/star.png"));
        teamFlag = new IconStrip(ImageUtil.load("/guigame/interface/team_flag.png"));
        // One file per array slot, type0.png, type1.png and so on, cut into 12 x 12 frames; the
        // array lengths set how many are loaded.
        for (int i = 0; i < Strings.typeIcons.length; ++i) {
            Strings.typeIcons[i] = new Sprite(ImageUtil.load("/guigame/interface/type" + i + ".png"), 12, 12);
        }
        for (int i = 0; i < Strings.typeIconPair.length; ++i) {
            Strings.typeIconPair[i] = new Sprite(ImageUtil.load("/guigame/interface/pair" + i + ".png"), 12, 12);
        }
        // Only buttons and soft keys grow here, to 80 x 30.
        if (GameMain.isTouchScreen) {
            buttonWidth = 80;
            buttonHeight = 30;
            softKeyWidth = 80;
            softKeyHeight = 30;
        }
        // Falls back to 14, the starting value, while the normal font is not loaded.
        fontHeight = Fonts.normal != null ? Fonts.normal.getHeight() : 14;
        ActionBar.loadImages();
        GameHud.initLayout();
    }

    /** The font of a colour style: 0 normal, 1 bold, 2 small, 3 title, 4 highlight, 5 warning, 6 price, 7 shadow, 8 outline. */
    public static Fonts getFont(int style) {
        if (fonts == null) {
            // Built once on first call: a font still null at that moment stays null in the table
            // and its style then always gives the normal font.
            fonts = new Fonts[]{Fonts.normal, Fonts.bold, Fonts.small, Fonts.title, Fonts.highlight,
                    Fonts.warnFont, Fonts.price, Fonts.shadow, Fonts.outline};
        }
        // Out-of-range styles such as -1 or 9 give the normal font.
        Fonts f = style >= 0 && style < fonts.length ? fonts[style] : null;
        return f != null ? f : Fonts.normal;
    }

    /** The large (medium bold) font in the colour and edge of getFont(style): one-line titles. */
    public static Fonts getTitleFont(int style) {
        // Nine slots, one per style of getFont.
        if (titleFonts == null) titleFonts = new Fonts[9];
        // Out-of-range styles use slot 0, the normal style.
        if (style < 0 || style >= titleFonts.length) style = 0;
        if (titleFonts[style] == null) {
            Fonts base = getFont(style);
            // Only colour, effect and edge colour come from the style's font; the face and size
            // are always the medium bold system font.
            titleFonts[style] = new Fonts(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                    javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM),
                    base.color, base.effect, base.edgeColor);
        }
        return titleFonts[style];
    }

    /** The 24 x 24 spinner strip drawn while something loads. */
    public static ImageUtil getLoadingImage() {
        // Loaded on first use, then kept; a null result is tried again on the next call.
        if (loadingImage == null) loadingImage = ImageUtil.load("/guigame/interface/loading.png");
        return loadingImage;
    }

    public static ImageUtil getReadyImage() {
        if (readyImage == null) readyImage = ImageUtil.load("/guigame/interface/ready.png");
        return readyImage;
    }

    /** The frame of the mini map corner. */
    public static ImageUtil getMinimap() {
        if (minimapImage == null) minimapImage = ImageUtil.load("/guigame/interface/minimap.png");
        return minimapImage;
    }

    /** Draws the first spinner frame where an icon is not loaded yet. */
    public static void drawPlaceholder(Canvas canvas, int kind, int x, int y, int anchor) {
        ImageUtil img = getLoadingImage();
        // Frames are stacked 24 px apart vertically: kind 2 draws rows 48 to 71 of the strip.
        if (img != null) canvas.drawRegion(img, 0, kind * 24, 24, 24, 0, x, y, anchor);
    }

    /** True when the text contains a word of the blocked list (any case). */
    public static boolean isOffensive(String text) {
        // Null text is never reported.
        if (text == null) return false;
        String lower = text.toLowerCase();
        for (int i = 0; i < BAD_WORDS.length; ++i) {
            if (lower.indexOf(BAD_WORDS[i]) >= 0) return true;
        }
        return false;
    }
}
