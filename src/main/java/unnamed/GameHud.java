/*
 * Draws the in-world HUD and turns its touches and keys into game actions: player and target bars,
 * skill slots, three quick-use slots, scrolling notice rows, a drop-down message box, popups and
 * the target-filter menu. Nearly all state is static, so every instance shares it. initLayout
 * fills the touch positions once and layoutButtons re-derives the quick-slot places each frame;
 * the draw methods and handleInput read the same rectangles, so what is drawn is what can be
 * touched. There are two layouts: a ring of four slots round a centre fire button with a direction
 * pad (altLayout false), and a row of five slots at slotX/slotY (altLayout true). Tick methods
 * (handleInput, updateMessages, updateEffects, updateTimers) advance counters that the draw
 * methods then read, and handleInput mostly acts by setting GameMain.keyHeld/keyPressed entries or
 * by calling handleAction with a code.
 */
package unnamed;

public final class GameHud {
    /**
     * Entity ids, looked up with Entity.find, shown in the battle-mode side panels. While
     * leftSlotId is -1, drawPortrait shows the player instead. While rightSlotId is -1,
     * drawTargetInfo shows the current target, but only if its type is 0.
     */
    public short leftSlotId = -1;
    public short rightSlotId = -1;
    /**
     * Touch-screen button sprites. initLayout loads closeButton, closeMenuButton, menuButton,
     * actionButton, secondaryButton, contactButton and smallCloseButton only when
     * GameMain.isTouchScreen. drawButtons checks menuButton for null before drawing it.
     */
    public static Sprite closeButton;
    /**
     * The menu button of touch screens (/guigame/point/buttonmenu.png): it runs
     * GameScene's menu label (command 2, which opens the main menu), which only
     * keypads have as their left soft key.
     */
    public static Sprite menuButton;
    public static Sprite actionButton;
    public static Sprite auxButton;
    public static Sprite closeMenuButton;
    public static Sprite toggleButton;
    public static Sprite secondaryButton;
    public static Sprite contactButton;
    public static Sprite extraButton;
    public static Sprite smallCloseButton;
    /**
     * Per-arm data for the four pad arms, in arrowPositions order (left, right, above, below the
     * pad centre). slotOffsets is the drawRegion transform for the pressed-arm image, plus 4 for
     * the two vertical arms. slotKeys is the key index each arm presses.
     */
    private int[] slotOffsets;
    private int[] slotKeys;
    /**
     * Name shown by drawPopups; showMapName sets it.
     */
    private static String mapName;
    /**
     * Centre of the slot ring and of its fire button in the ring layout. initLayout recomputes
     * centerX from the screen width on touch screens.
     */
    public static int centerX;
    public static int centerY;
    /**
     * Side of the square hit box around each slot; initLayout makes it 32 on touch screens.
     */
    private static int hitSize;
    /**
     * Side of the square round the ring centre that counts as a tap on the fire button.
     */
    private static int centerHitSize;
    /**
     * Angle in degrees of the first ring slot; each further slot sits 45 degrees below the last.
     */
    private static int startAngle;
    private static int ringRadius;
    /**
     * Top of the slot row while the bars flip; drawFlippingSlots adds its slide offset to this
     * value.
     */
    private static int bottomY;
    public String overheadText;
    /**
     * Chooses the layout: true for the row of five slots, false for the ring with the direction
     * pad.
     */
    public static boolean altLayout;
    public static boolean enabled;
    /**
     * Set once a tap has sent an attack on a target. In the row layout, drawExp shows the target
     * panel only after that.
     */
    public static boolean actionSent;
    public static boolean showHud;
    /**
     * Left edge of the target panel drawn by drawExp. initLayout sets it to the screen width minus
     * 52, or to the screen centre on touch screens.
     */
    public static int panelX;
    static int animPhase;
    /**
     * Direction pad images: index 0 is the pad and index 2 the pressed arm; index 1 is never
     * loaded.
     */
    private static ImageUtil[] moveIcons;
    /**
     * Fire button images. Index 0 is the centre button and index 1 the slot background. Each holds
     * a normal and a pressed 50-pixel frame, one above the other.
     */
    private static ImageUtil[] fireIcons;
    /**
     * The nine touch button images, loaded as /guigame/point/other_0..8.png; each holds the normal
     * frame above the pressed one.
     */
    public static ImageUtil[] pointIcons;
    public static ImageUtil cursorIcon;
    public static ImageUtil alertIcon;
    private static ImageUtil cachedLockIcon;
    public static ImageUtil iconSheet;
    /**
     * Team scores for the score bar. drawButtons draws the bar only while both are above 0.
     */
    public static int scoreB;
    public static int scoreA;
    /**
     * Flag items looked up in ItemRegistry for each side of the score bar; -1 for none.
     */
    public static int leftItemId;
    public static int rightItemId;
    public static String leftLabel;
    public static String rightLabel;
    /**
     * Current index into Entity.frameSequence for the left and right flag animations.
     */
    private byte leftFrame;
    private byte rightFrame;
    public static boolean showScoreBar;
    /**
     * Template id (kind 92) of the item in the pending quick slot; -1 when the slot is empty.
     */
    public static int pendingItemId;
    /**
     * Template ids of the two potion quick slots (kinds 0 and 1); -1 when empty. Each use and each
     * draw looks the item up again by template, so a used-up stack just draws nothing.
     */
    public static int skillSlotA;
    public static int skillSlotB;
    /**
     * Time of the last tick that counted cooldownA or cooldownB down.
     */
    private static long cooldownStartA;
    private static long cooldownStartB;
    /**
     * buffLastTick is when buffLeft was last counted down. buffEnd is the absolute end time whose
     * countdown the pending slot shows.
     */
    public static long buffLastTick;
    public static long buffEnd;
    /**
     * Milliseconds of cooldown left for each potion slot. A use sets it to 2000, and handleInput
     * counts it down by elapsed time until it passes -150. Only the mask height reads it.
     */
    private static int cooldownA;
    private static int cooldownB;
    /**
     * buffLeft is counted down like the potion cooldowns. buffMax is its full length, used for the
     * mask ratio.
     */
    public static int buffLeft;
    public static int buffMax;
    /**
     * Top-left corners of the five row-layout slots; only initLayout allocates them, and only on
     * touch screens.
     */
    private static int[] slotX;
    private static int[] slotY;
    /**
     * Distance, 0 or 10 pixels, by which drawBorder pushes each border piece outward.
     */
    private static int shakeOffset;
    /**
     * Widths and heights of the border and frame pieces in ActionBar.borderParts and frameParts,
     * read by drawBorder and drawFrame.
     */
    public static int[] borderW;
    public static int[] borderH;
    public static int[] frameW;
    public static int[] frameH;
    /**
     * Key digits pressed by the four ring slots, in ring order. The ring slots stand for skill bar
     * entries 0, 1, 3 and 4 around the centre entry 2, which is key 5.
     */
    private static int[] hotkeyIds;
    /**
     * Key digits of the five slots in skill bar order. On keypads with the QWERTY setting,
     * keyLabels replaces them as labels.
     */
    public static int[] digitKeys;
    public static String[] keyLabels;
    /**
     * Each row holds an x and a y. slotPositions holds the ring slot centres, arrowPositions the
     * pad arm centres, buttonPositions the top-left of each of the nine touch buttons, and
     * buttonSizes each button's width and single-frame height.
     */
    private static int[][] slotPositions;
    private static int[][] arrowPositions;
    public static int[][] buttonPositions;
    private static int[][] buttonSizes;
    /**
     * actionTimer counts down from 3 on each handleInput tick after a touch; while it is above 0,
     * the control named by actionKey is drawn pressed. actionKey is a key index below 100, or 100
     * plus a touch button index.
     */
    private static int actionTimer;
    private static int actionKey;
    /**
     * 0 while the skill bar is still; 1 to 6 while the bar change animates, counted up by
     * handleInput.
     */
    public static int flipPhase;
    /**
     * Popup state. msgTimer is the frames left, counted down by drawPopups; msgWidth is the text
     * width, at least 80. msgVelocity and msgY drive its vertical motion.
     */
    private static int msgTimer;
    private static int msgWidth;
    private static int msgVelocity;
    private static int msgY;
    /**
     * End of the battle countdown in whole seconds, compared with Clock.now() / 1000.
     */
    public static long countdownEnd;
    /**
     * Height of each notice row and of the countdown strip.
     */
    public static int rowHeight;
    /**
     * Centre of the direction pad; arrowGap is the distance of each arm from it.
     */
    public static int arrowX;
    public static int arrowY;
    /**
     * Top-left of the touch area that opens the message screen (handleAction -1). On touch screens
     * it ends at (120, 4).
     */
    public static int menuX;
    /**
     * Centres of the pending slot and the two potion slots, set by layoutButtons.
     */
    private static int pendingX;
    private static int pendingY;
    private static int skillAX;
    private static int skillAY;
    private static int skillBX;
    private static int skillBY;
    public static int menuY;
    /**
     * Unread message count; the message screen opens from its area only while it is above 0.
     */
    public static int unreadCount;
    /**
     * Top of the two notice rows and their width, set by initLayout.
     */
    private static int noticeBarY;
    private static int noticeBarWidth;
    public static int arrowGap;
    /**
     * Absolute times after which each potion slot may be used again.
     */
    private static long cooldownEndA;
    private static long cooldownEndB;
    /**
     * Widths of one strip of the bar frame image (ActionBar.barFrame) and one strip of the bar
     * fill image (ActionBar.barFill).
     */
    public static int outerBarW;
    public static int innerBarW;
    /**
     * Lines of the chat bubble, their count, and the pixel width of the widest line. A null
     * chatLines means no bubble.
     */
    private static String[] chatLines;
    private static byte chatLineCount;
    private static int chatMaxWidth;
    /**
     * The top notice being shown and its scroll state: x position, the x it heads for, text width,
     * speed, state (-1 idle, 0 sliding in, 1 waiting then scrolling out) and a wait counter.
     */
    String topNoticeText;
    private int noticeXPos;
    private int noticeMinXPos;
    private int noticeWidthValue;
    private int noticeSpeedValue;
    private byte noticeStateValue;
    private byte noticeDelayValue;
    /**
     * The same scroll state for the bottom notice row, fed from GameScene.ownerList.
     */
    private String bottomNoticeText;
    private int bottomX;
    private int bottomMinX;
    private int bottomWidth;
    private int bottomSpeed;
    private byte bottomState;
    private byte bottomDelay;
    /**
     * Number of updateMessages calls for which the overhead text has been shown.
     */
    private int textAge;
    /**
     * Calls left for the entry in the drop-down box, and the box's visible height from 0 to 35.
     */
    private int boxTimer;
    private int boxHeight;
    private static int boxWidth;
    /**
     * The global list entry shown in the drop-down box; null while there is none.
     */
    private ListEntry hoveredEntry;
    /**
     * Time button 1 was first touched, or -1 when it is not held. dragLength is how many rows of
     * its pressed frame are drawn.
     */
    private long clickStart;
    private int dragLength;
    /**
     * Path found for a world tap, waiting to be handed to the player; pathTicks counts the calls
     * until it is.
     */
    private short[] pendingPath;
    private int pathTicks;
    /**
     * When true, world taps on touch screens target an entity or walk to the tapped tile.
     */
    private boolean autoMove;
    /**
     * Entities picked by recent taps, so the next tap near them picks a different one.
     */
    private static ObjectList pickedItems;
    /**
     * 1 while the chat bubble is open, 0 while it is closed.
     */
    private byte chatVisible;
    /**
     * Event timer state. endTime is in seconds, remainingSeconds is what is left, and the label
     * shows while timerActive is set.
     */
    private static int remainingSeconds;
    private static int endTime;
    private static boolean timerActive;
    /**
     * Four stat rows for drawInventory: a count and a value per row. Index 4 of the icon arrays is
     * used for empty rows in slotIconIds and for the gold line in slotRowIds.
     */
    private byte[] slotCounts;
    private short[] slotValues;
    private byte[] slotIconIds;
    public static Sprite iconButton;
    private byte[] slotRowIds;
    /**
     * layoutMode 0 makes drawMinimap draw the minimap; any other value draws the HUD overlay.
     * compactLayout moves that overlay to x 0.
     */
    public static byte layoutMode;
    public static boolean compactLayout;
    public static boolean hidden;
    /**
     * Item and name shown at the top of city maps; -1 for no item.
     */
    public static int topItemId;
    public static String topItemName;
    /**
     * Which target filter is on, one flag per tabNames entry. setToggle keeps exactly one of them
     * at 1.
     */
    public static byte[] toggleStates;
    public static String[] tabNames;
    static {
        // Keypad defaults, taken from the screen size when the class loads; initLayout overwrites
        // most of them on touch screens.
        mapName = "";
        centerX = GameMain.screenWidth - 35;
        centerY = GameMain.screenHeight - 50;
        hitSize = 24;
        centerHitSize = 50;
        startAngle = 285;
        ringRadius = 50;
        bottomY = GameMain.screenHeight - GameMain.rowHeight - 14;
        enabled = true;
        showHud = true;
        scoreB = 50;
        scoreA = 50;
        pendingItemId = -1;
        skillSlotA = -1;
        skillSlotB = -1;
        borderW = new int[3];
        borderH = new int[3];
        frameW = new int[4];
        frameH = new int[4];
        hotkeyIds = new int[] { 1,3,7,9 };
        digitKeys = new int[] { 1,3,5,7,9 };
        keyLabels = new String[] { "R","T","Y","U","I" };
        // Clock.createGrid gives one row per slot or button, holding its x then its y.
        slotPositions = Clock.createGrid(4, 2);
        arrowPositions = Clock.createGrid(4, 2);
        buttonPositions = Clock.createGrid(9, 2);
        buttonSizes = Clock.createGrid(9, 2);
        rowHeight = 22;
        arrowX = 55;
        arrowY = GameMain.screenHeight - 55;
        arrowGap = 30;
        // The bubble starts with one built-in line, so the chat icon shows until setChatText is
        // given null or an empty string.
        chatLines = new String[] {
            "Nh\u1eadn nhi\u1ec7m v\u1ee5 \u1edf npc con g\u00e0 n\u00e8"
        };
        chatLineCount = 1;
        chatMaxWidth = 1;
        pickedItems = new ObjectList((byte) 0);
        hidden = true;
        topItemId = -1;
        // The first filter starts on, which setToggle's fallback also restores.
        toggleStates = new byte[] { 1,0,0,0 };
        tabNames = new String[] {
            Strings.targetFilterAll,
            Strings.targetFilterMonsters,
            Strings.targetFilterPlayers,
            Strings.targetFilterOthers
        };
    }
    public GameHud() {
        this.slotOffsets = new int[] {
            2,
            0,
            3,
            1
        };
        this.slotKeys = new int[] {
            4,
            6,
            2,
            8
        };
        noticeStateValue = -1;
        noticeDelayValue = 0;
        bottomState = -1;
        bottomDelay = 0;
        hoveredEntry = null;
        clickStart = -1L;
        dragLength = 0;
        autoMove = true;
        // Stat rows filled by setSlotValues and drawn by drawInventory.
        slotCounts = new byte[4];
        slotValues = new short[4];
        // Effect icon ids per stat row; the fifth stands for a row whose count is 0.
        slotIconIds = new byte[] {
            1,
            4,
            5,
            2,
            0
        };
        // Row icon ids per stat row; the fifth is the gold line's icon.
        slotRowIds = new byte[] {
            3,
            2,
            0,
            1,
            4
        };
    }
    /** Key characters sent for the five quick keys (digits), and on the alternate (QWERTY) layout. */
    public static char[] keyChars = {'1', '3', '5', '7', '9'};
    public static char[] altKeyChars = {'r', 't', 'y', 'u', 'i'};
    public static String[] altKeyLabels = {"1", "3", "5", "7", "9"};
    /** Height of the menu button, and where the message and request icons are drawn. */
    public static int menuHeight = 32;
    public static int statusX = 102;
    public static int statusY = 8;
    /** The status option (command 22): effects and damage of other players are not shown. */
    public static boolean optionEnabled;
    /** Set when the notice setting changed and the on/off notice is still to be shown. */
    public static boolean pendingNotice;
    /** True while the target is picked automatically. */
    public static boolean autoTargeting;
    /** 0 until the player first opens a chat with a target, then 1. */
    public static int chatMode;
    /** Selected entry of the HUD menu; -1 for none. */
    public static int selectedIndex = -1;
    /** The marker at a touched move target, the message-list kind icons and the delete icon. */
    public static Sprite clickMarker = new Sprite(null, 16, 16);
    public static Sprite entryIcons = new Sprite(null, 16, 16);
    public static Sprite deleteIcon = new Sprite(null, 12, 12);

    /** True when only the player's own effects and damage are shown. */
    public static boolean showOwnOnly() {
        return optionEnabled;
    }

    /** Colours of the effect marks drawn by drawBuffs, by effect type. */
    private static final int[] BUFF_COLORS = {0xFFE65A, 0x78E650, 0x78D2FF, 0xDC8CFF, 0xFF7850, 0xB4B4B4};

    /** The player's timed effects as a row of small coloured marks under the status bars. */
    public static void drawBuffs(Canvas canvas, ObjectList effects) {
        // Marks start at (4, 48) and run rightwards 11 pixels apart: an 8-pixel square inside a
        // 10-pixel black border leaves a 1-pixel gap between borders.
        int x = 4;
        int y = 48;
        for (int i = 0; i < effects.size(); i++) {
            Building effect = (Building) effects.elementAt(i);
            // Null entries are skipped and take no place in the row.
            if (effect == null) {
                continue;
            }
            canvas.setColor(0);
            canvas.fillRect(x - 1, y - 1, 10, 10);
            // The double remainder keeps the colour index in range for negative types: type -1
            // gives -1 % 6 = -1, then (-1 + 6) % 6 = 5.
            canvas.setColor(BUFF_COLORS[(effect.type % BUFF_COLORS.length + BUFF_COLORS.length) % BUFF_COLORS.length]);
            canvas.fillRect(x, y, 8, 8);
            x += 11;
        }
    }

    /** Map position of the HUD's pointer; -1 when it is not shown. */
    public int cursorX = -1;
    public int cursorY = -1;

    /** Drops the notices waiting in both notice bars. */
    public static void clearNotice() {
        GameScene.topNotices.removeAllElements();
        GameScene.ownerList.removeAllElements();
    }

    /**
     * Computes the screen-dependent layout. Keypads only get the notice row sizes and a few
     * defaults; touch screens also get the ring, the row slots, the buttons, the pad and their
     * images. drawButtons, handleInput and layoutButtons read slotX, the icon arrays and
     * buttonSizes filled here, so this must run before them.
     */
    public static void initLayout() {
        // On a 320-pixel-wide screen: 640 / 3 - 63 = 150 pixels.
        noticeBarWidth = (GameMain.screenWidth << 1) / 3 - 63;
        // The rows sit a quarter of the way down the screen (75 pixels higher on touch screens)
        // but never above y 1. A 240-pixel-high touch screen gives 60 - 75 = -15, clamped to 1.
        if ((noticeBarY = GameMain.screenHeight / 4 - (GameMain.isTouchScreen ? 75 : 30)) < 1) {
            noticeBarY = 1;
        }
        panelX = GameMain.screenWidth - 52;
        animPhase = 0;
        entryIcons = new Sprite(ImageUtil.load("/guigame/interface/msgicons.png"), 16, 16);
        deleteIcon = new Sprite(ImageUtil.load("/guigame/interface/delete.png"), 12, 12);
        menuX = 70;
        menuY = 45;
        if (GameMain.isTouchScreen) {
            arrowX = 55;
            centerX = GameMain.screenWidth - 35;
            hitSize = 32;
            // Ring slots sit at 285, 240, 195 and 150 degrees, each ringRadius from the centre.
            // Dividing the sine and cosine by 1000 shows MathUtil returns them scaled by 1000.
            int i = startAngle;
            for (int j = 0; j < slotPositions.length; j++) {
                slotPositions[j][0] = centerX + MathUtil.cos(MathUtil.wrapAngle(i)) * ringRadius / 1000;
                slotPositions[j][1] = centerY + MathUtil.sin(MathUtil.wrapAngle(i)) * ringRadius / 1000;
                i -= 45;
            }
            slotX = new int[5];
            slotY = new int[5];
            slotX[0] = GameMain.screenWidth - (hitSize << 1);
            slotX[1] = GameMain.screenWidth - hitSize * 3;
            slotX[2] = GameMain.screenWidth - (hitSize << 2);
            slotX[3] = GameMain.screenWidth - (hitSize << 1);
            slotX[4] = GameMain.screenWidth - hitSize * 3;
            slotY[0] = GameMain.screenHeight - 30;
            slotY[1] = GameMain.screenHeight - 30;
            slotY[2] = GameMain.screenHeight - 30;
            slotY[3] = (GameMain.screenHeight - 30) - hitSize - 5;
            slotY[4] = (GameMain.screenHeight - 30) - hitSize - 5;
            bottomY = GameMain.screenHeight - 24;
            // Fixed touch button places. The left column is at x 8; the right-hand buttons are
            // measured from the bottom-right corner.
            buttonPositions[0][0] = 8;
            buttonPositions[0][1] = 43;
            buttonPositions[1][0] = 8;
            buttonPositions[1][1] = 58;
            buttonPositions[2][0] = GameMain.screenWidth - 27;
            buttonPositions[2][1] = GameMain.screenHeight - 145;
            buttonPositions[3][0] = GameMain.screenWidth - 60;
            buttonPositions[3][1] = GameMain.screenHeight - 146;
            buttonPositions[4][0] = 8;
            buttonPositions[4][1] = 88;
            buttonPositions[5][0] = 35;
            buttonPositions[5][1] = 73;
            buttonPositions[6][0] = 8;
            buttonPositions[6][1] = 118;
            buttonPositions[7][0] = GameMain.screenWidth - 27;
            buttonPositions[7][1] = GameMain.screenHeight - 175;
            buttonPositions[8][0] = GameMain.screenWidth - 60;
            buttonPositions[8][1] = GameMain.screenHeight - 175;
            // layoutButtons derives the quick-slot centres from slotPositions and slotX, so it
            // must come after both are set.
            layoutButtons();
            menuX = 45;
            menuY = 45;
            layoutButtons();
            pointIcons = new ImageUtil[9];
            for (int k = 0; k < pointIcons.length; k++) {
                pointIcons[k] = ImageUtil.load(new StringBuffer("/guigame/point/other_").append(k).append(".png").toString());
                // Each image holds two frames one above the other, so the stored height is half
                // the image. drawButtons reads the lower frame for the pressed look.
                buttonSizes[k][0] = ImageUtil.getWidth(pointIcons[k].image);
                buttonSizes[k][1] = ImageUtil.getHeight(pointIcons[k].image) / 2;
            }
            moveIcons = new ImageUtil[3];
            for (int l = 0; l < moveIcons.length; l++) {
                // Index 1 is left unloaded; only the pad (0) and the pressed arm (2) are ever
                // drawn.
                if (l != 1) {
                    moveIcons[l] = ImageUtil.load(new StringBuffer("/guigame/point/move_").append(l).append(".png").toString());
                }
            }
            for (int i1 = 0; i1 < arrowPositions.length; i1++) {
                // Arms 0 and 1 sit arrowGap left and right of the centre, arms 2 and 3 arrowGap
                // above and below it. With centre x 55 and gap 30: (25, y), (85, y), (55, y - 30),
                // (55, y + 30).
                arrowPositions[i1][0] = arrowX + (i1 < 2 ? -arrowGap + (arrowGap << 1) * (i1 % 2) : 0);
                arrowPositions[i1][1] = arrowY + (i1 > 1 ? -arrowGap + (arrowGap << 1) * (i1 % 2) : 0);
            }
            // Each arm is then pulled 7 pixels toward the centre, giving x 32 and 78 and y offsets
            // -23 and +23; arm 2 also shifts 1 pixel right.
            arrowPositions[0][0] += 7;
            arrowPositions[1][0] -= 7;
            arrowPositions[2][1] += 7;
            arrowPositions[2][0]++;
            arrowPositions[3][1] -= 7;
            fireIcons = new ImageUtil[2];
            for (int j1 = 0; j1 < fireIcons.length; j1++) {
                fireIcons[j1] = ImageUtil.load(new StringBuffer("/guigame/point/fire_").append(j1).append(".png").toString());
            }
            closeButton = new Sprite(ImageUtil.load("/guigame/point/close.png"), 14, 14);
            closeMenuButton = new Sprite(ImageUtil.load("/guigame/point/closemenu.png"), 21, 21);
            menuButton = new Sprite(ImageUtil.load("/guigame/point/buttonmenu.png"), 32, 32);
            actionButton = new Sprite(ImageUtil.load("/guigame/point/button.png"), 80, 30);
            GameHud.secondaryButton = new Sprite(ImageUtil.load("/guigame/point/button2.png"), 60, 19);
            contactButton = new Sprite(ImageUtil.load("/guigame/point/contact.png"), 26, 26);
            smallCloseButton = new Sprite(ImageUtil.load("/closemenu.png"), 18, 18);
            clickMarker = new Sprite(ImageUtil.load("/guigame/point/marker.png"), 16, 16);
            // These values replace the 45, 45 set above and are the ones handleInput tests for
            // handleAction(-1).
            menuX = 120;
            menuY = 4;
            panelX = GameMain.centerX;
        }
        // Tooltip box width, set on every device.
        boxWidth = 130;
    }
    private static ImageUtil getLockIcon() {
        // Loads the slot background for the player's class id once and caches it. clearLockIcon
        // drops the cache, so the next call loads the image again for the class id current then.
        if (cachedLockIcon == null) {
            cachedLockIcon = ImageUtil.load(new StringBuffer("/guigame/point/cl").append(GameScene.player.classId).append(".png").toString());
        }
        return cachedLockIcon;
    }
    public static void clearLockIcon() {
        if (cachedLockIcon != null) {
            cachedLockIcon = null;
        }
    }
    public static boolean hasQueuedItems() {
        // True only when the item box and its entry list exist and hold at least one entry. Drives
        // the visibility of button 5 and handleAction(5).
        if (PlayerCharacter.itemBox == null) {
            return false;
        }
        if (PlayerCharacter.itemBox.entries == null) {
            return false;
        }
        if (PlayerCharacter.itemBox.entries.size() > 0) {
            return true;
        }
        return false;
    }
    private static String formatCountdown(long l) {
        String s = "";
        // Text for the time until l, in milliseconds: whole seconds while at least one second is
        // left, otherwise the tenths digit alone. The result is empty once that digit is 0 or the
        // time has passed. 2350 ms left gives "2", 350 ms gives "3", 50 ms gives "".
        long l1 = (l - Clock.now()) / 1000L;
        long l2 = 0L;
        if (l1 == 0L) {
            if ((l2 = (l - Clock.now()) % 1000L / 100L) > 0L) {
                s = new StringBuffer(String.valueOf(l2)).toString();
            }
        } else if (l1 > 0L) {
            s = new StringBuffer().append(l1).toString();
        }
        return s;
    }
    public final void drawButtons(Canvas canvas) {
        // Draws the touch controls each frame: the nine buttons, the menu button, then either the
        // ring (pad, centre and four slots with cooldown masks) or drawSlots, then the pending and
        // potion slots and the score bar. Pressed looks come from actionTimer and actionKey set by
        // handleInput, so both methods must agree on button indexes and key numbers.
        if (isHudHidden()) {
            return;
        }
        if (altLayout) {
            // Button 8 moves under button 7 in the row layout and back to its own place in the
            // ring layout, every frame.
            buttonPositions[8][0] = GameMain.screenWidth - 27;
            buttonPositions[8][1] = buttonPositions[7][1] + 43;
        } else {
            buttonPositions[8][0] = GameMain.screenWidth - 60;
            buttonPositions[8][1] = GameMain.screenHeight - 175;
        }
        for (int i = 0; i < buttonPositions.length; i++) {
            // Button 0 is never drawn because its touch area is the info panel. Button 3 is left
            // out in the row layout, matching the test in handleInput.
            if ((i != 3 || !altLayout) && i != 0) {
                boolean flag = false;
                if (actionTimer > 0 && actionKey == i + 100) {
                    flag = true;
                }
                // In player mode 4 no button is drawn. After the menu button check, which also
                // tests mode 4, the method returns, so no slot is drawn either.
                if (GameScene.player.mode != 4) {
                    int i1 = buttonPositions[i][0];
                    int j1 = buttonPositions[i][1];
                    // Button 5 appears only while the item box has entries.
                    if (i != 5 || hasQueuedItems()) {
                        if (i != 1) {
                            canvas.drawRegion(pointIcons[i], 0, (flag ? 1 : 0) * buttonSizes[i][1], buttonSizes[i][0], buttonSizes[i][1], 0, i1, j1, 0);
                            if (i == 4 && EntryListPanel.pendingCount > 0) {
                                // The mail mark flips between its two 12-pixel frames every 12
                                // frames.
                                int i2 = GameMain.frameCounter % 24 / 12;
                                canvas.drawRegion(ActionBar.newMailIcon, 0, i2 * 12, 12, 12, 0, i1 + buttonSizes[i][0] / 2, j1 + 24, 3);
                            }
                        } else {
                            // Button 1 draws its normal frame, then its pressed frame clipped to
                            // the top dragLength rows, so it fills downward while held.
                            canvas.drawRegion(pointIcons[i], 0, 0, buttonSizes[i][0], buttonSizes[i][1], 0, i1, j1, 0);
                            // the button fills up while it is held down
                            if (clickStart != -1L && Clock.now() - clickStart >= 100L) {
                                // After 100 ms of holding, dragLength grows by one row every
                                // second frame and stops at the frame height, so a 30-row frame
                                // fills in about 60 frames. handleAction(1), handleAction(8) and
                                // key 30 reset it to 0.
                                if (GameMain.frameCounter % 2 == 0) {
                                    dragLength++;
                                }
                                if (dragLength >= buttonSizes[i][1]) {
                                    dragLength = buttonSizes[i][1];
                                }
                            }
                            canvas.setClip(i1, j1, buttonSizes[i][0], dragLength);
                            canvas.drawRegion(pointIcons[i], 0, buttonSizes[i][1], buttonSizes[i][0], buttonSizes[i][1], 0, i1, j1, 0);
                            // Clears the clip so later drawing is not cut to the button.
                            GameMain.resetCanvas(canvas);
                        }
                    }
                }
            }
        }

        if (menuButton != null && GameScene.player.mode != 4) {
            menuButton.drawFrame(0, menuButtonX(), menuButtonY(), 0, 0, canvas);
        }
        if (GameScene.player.mode == 4) {
            return;
        }

        if (!altLayout) {
            canvas.drawImage(moveIcons[0], arrowX, arrowY, 3);
            for (int i = 0; i < 4; i++) {
                // Draws the pressed arm over the pad for the direction whose key is held, with
                // that arm's transform.
                if (actionTimer > 0 && slotKeys[i] == actionKey) {
                    canvas.drawRegion(moveIcons[2], 0, 0, 32, 56, slotOffsets[i] + (i > 1 ? 4 : 0), arrowPositions[i][0], arrowPositions[i][1], 3);
                }
            }
            boolean flag1 = false;
            // The centre fire button looks pressed while key 5 is the held action.
            if (actionTimer > 0 && actionKey == 5) {
                flag1 = true;
            }
            canvas.drawImage(ActionBar.slotFrame, centerX, centerY, 3);
            if (flipPhase == 0) {
                // Against a target in combatMode 2 the ring shows the five key digits instead of
                // skills, and the method returns. The centre fire image, the quick slots and the
                // score bar are then not drawn either.
                if (GameScene.target != null && GameScene.target.combatMode == 2) {
                    for (int i = 0; i < 5; i++) {
                        boolean flag3 = false;
                        if (actionTimer > 0 && actionKey == digitKeys[i]) {
                            flag3 = true;
                        }
                        int k1;
                        int l1;
                        if (i == 2) {
                            k1 = centerX;
                            l1 = centerY;
                        } else {
                            // Skill i maps onto the ring: skills 0 and 1 to ring slots 0 and 1,
                            // skills 3 and 4 to ring slots 2 and 3. Skill 2 is the centre.
                            k1 = slotPositions[i - (i > 2 ? 1 : 0)][0];
                            l1 = slotPositions[i - (i > 2 ? 1 : 0)][1];
                        }
                        canvas.drawRegion(fireIcons[1], 0, (flag3 ? 1 : 0) * 50, 50, 50, 0, k1, l1, 3);
                        canvas.drawImage(ActionBar.slotFrame, k1, l1, 3);
                        ActionBar.drawText(canvas, new StringBuffer(String.valueOf(digitKeys[i])).toString(), k1, l1 - 5, 2);
                    }
                    return;
                }
                // The centre shows bar entry 2: the mount icon while the player is transformed, a
                // skill (type 0) from GameTables, or an item from container 4.
                Tile slot = PlayerCharacter.skillBars[PlayerCharacter.currentBar][2];
                if (GameScene.player.isTransformed()) {
                    canvas.drawImage(ActionBar.mountIcon, centerX, centerY, 3);
                } else if (slot != null && slot.type == 0) {
                    ItemEntry2 pokemonEntry = GameTables.findEntry(slot.id);
                    if (pokemonEntry != null) {
                        pokemonEntry.draw(canvas, centerX, centerY, 3);
                    }
                } else if (slot != null && slot.type == Tile.TYPE_ITEM) {
                    InventoryItem item = InventoryItem.findInItems(4, slot.id);
                    if (item != null) {
                        item.draw(canvas, centerX - 3, centerY - 3, InfoPanel.cellSize, 0, 3, false);
                    }
                }
                // Ring slot idx shows bar entry idx + (idx > 1 ? 1 : 0), so ring slots 0 to 3 hold
                // entries 0, 1, 3 and 4.
                for (int idx = 0; idx < slotPositions.length; idx++) {
                    boolean sp_active = false;
                    if (actionTimer > 0 && actionKey == hotkeyIds[idx]) {
                        sp_active = true;
                    }
                    canvas.drawRegion(fireIcons[1], 0, (sp_active ? 1 : 0) * 50, 50, 50, 0, slotPositions[idx][0], slotPositions[idx][1], 3);
                    Tile sslot = PlayerCharacter.skillBars[PlayerCharacter.currentBar][idx + (idx > 1 ? 1 : 0)];
                    if (sslot != null && sslot.type == Tile.TYPE_ITEM) {
                        canvas.drawImage(getLockIcon(), slotPositions[idx][0], slotPositions[idx][1], 3);
                    }
                    canvas.drawImage(ActionBar.slotFrame, slotPositions[idx][0], slotPositions[idx][1], 3);
                    ItemEntry2 aentry;
                    if (sslot != null && sslot.type == 0) {
                        aentry = GameTables.findEntry(sslot.id);
                        if (aentry != null) {
                            aentry.draw(canvas, slotPositions[idx][0], slotPositions[idx][1], 3);
                        }
                    } else {
                        InventoryItem item;
                        if (sslot != null && sslot.type == Tile.TYPE_ITEM && ItemDef.itemsLoaded) {
                            item = InventoryItem.findInItems(4, sslot.id);
                            if (item != null) {
                                if (ItemDef.itemsLoaded) {
                                    item.draw(canvas, slotPositions[idx][0] - 2, slotPositions[idx][1] - 3, InfoPanel.cellSize, 0, 3, false);
                                }
                            } else {
                                // An item slot whose item is no longer in container 4 is emptied
                                // in place, so the next frame draws it blank.
                                sslot.set(0, Tile.TYPE_EMPTY, (byte) 0);
                            }
                        }
                    }
                }
                // A second pass draws the cooldown masks for all five entries after every icon, so
                // the masks lie on top of the icons.
                for (int i = 0; i < 5; i++) {
                    Tile cslot;
                    if ((cslot = PlayerCharacter.skillBars[PlayerCharacter.currentBar][i]) != null && cslot.type != Tile.TYPE_EMPTY) {
                        int l2;
                        int l3;
                        if (i == 2) {
                            l2 = centerX;
                            l3 = centerY;
                        } else {
                            l2 = slotPositions[i - (i > 2 ? 1 : 0)][0];
                            l3 = slotPositions[i - (i > 2 ? 1 : 0)][1];
                        }
                        cool_state slotstats = null;
                        if (cslot != null && cslot.type == 0) {
                            slotstats = PlayerCharacter.coolState[cslot.id];
                        } else {
                            InventoryItem inventoryitem;
                            // An item takes its cooldown from PlayerCharacter.itemCooldowns by its
                            // typeId, and only for typeId 0 or 1.
                            if (cslot != null && cslot.type == Tile.TYPE_ITEM && ItemDef.itemsLoaded && (inventoryitem = InventoryItem.findInItems(4, cslot.id)) != null && inventoryitem.typeId < 2) {
                                slotstats = PlayerCharacter.itemCooldowns[inventoryitem.typeId];
                            }
                        }
                        if (slotstats != null && slotstats.total > 0) {
                            if (slotstats.remaining > 0) {
                                int j3;
                                // The mask covers remaining * 20 / total of its 20 rows, at least
                                // 1: 1500 left of 3000 gives 10. The text shows whole seconds, or
                                // "0." and the tenths below one second, so 750 gives "0.7".
                                if ((j3 = slotstats.remaining * 20 / slotstats.total) < 1) {
                                    j3 = 1;
                                }
                                canvas.drawRegion(ActionBar.cooldownMask, 0, 0, 20, j3, 0, l2 - 10, l3 - 10, 0);
                                int i4 = slotstats.remaining / 1000;
                                String s;
                                if (i4 == 0) {
                                    s = new StringBuffer("0.").append(slotstats.remaining % 1000 / 100).toString();
                                } else {
                                    s = new StringBuffer().append(i4).toString();
                                }
                                Fonts.normal.drawString(canvas, s, l2, l3 - 5, 2);
                            } else if (slotstats.remaining > -150) {
                                canvas.setColor(-1118516);
                                canvas.fillRoundRect(l2 - 10, l3 - 10, 20, 20, 4, 4);
                            }
                        }
                    }
                }
            } else {
                // While the bar changes, the ring is drawn turning instead.
                drawWheel(canvas);
            }
            // The centre fire image goes last so it frames whatever the centre shows.
            canvas.drawRegion(fireIcons[0], 0, (flag1 ? 1 : 0) * 50, 50, 50, 0, centerX, centerY, 3);
        } else {
            drawSlots(canvas);
        }
        if (pendingItemId == -1) {
            // An empty pending slot draws only its background and frame.
            canvas.drawRegion(fireIcons[1], 0, 0, 50, 50, 0, pendingX, pendingY, 3);
            canvas.drawImage(ActionBar.slotFrame, pendingX, pendingY, 3);
        }
        if (pendingItemId != -1) {
            InventoryItem inventoryitem1;
            // The pending slot holds an item of kind 92. When none with that template is left, the
            // slot is emptied.
            if ((inventoryitem1 = InventoryItem.findByTemplate(92, (short) pendingItemId)) != null) {
                canvas.drawImage(getLockIcon(), pendingX, pendingY, 3);
                canvas.drawImage(ActionBar.slotFrame, pendingX, pendingY, 3);
                inventoryitem1.draw(canvas, pendingX - 2, pendingY - 2, InfoPanel.cellSize, 0, 3, false);
            } else {
                pendingItemId = -1;
            }
            if (GameScene.player.isBuffActive() && buffEnd - Clock.now() > 0L) {
                // The buff mask uses buffLeft / buffMax; a buffMax of 0 is raised to 1 so the
                // division cannot fail.
                if (buffMax == 0) {
                    buffMax = 1;
                }
                int l3;
                if ((l3 = buffLeft * 20 / buffMax) < 1) {
                    l3 = 1;
                }
                canvas.drawRegion(ActionBar.cooldownMask, 0, 0, 20, l3, 0, pendingX - 10, pendingY - 10, 0);
                Fonts.normal.drawString(canvas, formatCountdown(buffEnd), pendingX, pendingY - 5, 2);
            }
        }
        canvas.drawRegion(fireIcons[1], 0, 0, 50, 50, 0, skillAX, skillAY, 3);
        InventoryItem inventoryitem2;
        if (skillSlotA != -1 && (inventoryitem2 = InventoryItem.findByTemplate(0, (short) skillSlotA)) != null) {
            canvas.drawImage(getLockIcon(), skillAX, skillAY, 3);
            inventoryitem2.draw(canvas, skillAX - 2, skillAY - 2, InfoPanel.cellSize, 0, 3, false);
        }
        if (cooldownEndA - Clock.now() > 0L) {
            int k3;
            // The potion mask is cooldownA * 20 / 2000 rows, at least 1: 2000 fills all 20, 1000
            // fills 10. The number is the seconds left until cooldownEndA.
            if ((k3 = cooldownA * 20 / 2000) < 1) {
                k3 = 1;
            }
            canvas.drawRegion(ActionBar.cooldownMask, 0, 0, 20, k3, 0, skillAX - 10, skillAY - 10, 0);
            Fonts.normal.drawString(canvas, formatCountdown(cooldownEndA), skillAX, skillAY - 5, 2);
        }
        canvas.drawImage(ActionBar.slotFrame, skillAX, skillAY, 3);
        canvas.drawRegion(fireIcons[1], 0, 0, 50, 50, 0, skillBX, skillBY, 3);
        InventoryItem inventoryitem3;
        if (skillSlotB != -1 && (inventoryitem3 = InventoryItem.findByTemplate(1, (short) skillSlotB)) != null) {
            canvas.drawImage(getLockIcon(), skillBX, skillBY, 3);
            inventoryitem3.draw(canvas, skillBX - 2, skillBY - 2, InfoPanel.cellSize, 0, 3, false);
        }
        if (cooldownEndB - Clock.now() > 0L) {
            int l4;
            if ((l4 = cooldownB * 20 / 2000) < 1) {
                l4 = 1;
            }
            canvas.drawRegion(ActionBar.cooldownMask, 0, 0, 20, l4, 0, skillBX - 10, skillBY - 10, 0);
            Fonts.normal.drawString(canvas, formatCountdown(cooldownEndB), skillBX, skillBY - 5, 2);
        }
        canvas.drawImage(ActionBar.slotFrame, skillBX, skillBY, 3);
        if (showScoreBar) {
            if (scoreB > 0 && scoreA > 0) {
                int j5;
                // The left share of the 140-pixel bar is scoreA / (scoreA + scoreB), clamped to
                // 1..140. Scores of 30 against 10 give 105 pixels.
                if ((j5 = scoreA * 140 / (scoreB + scoreA)) <= 0) {
                    j5 = 1;
                } else if (j5 > 140) {
                    j5 = 140;
                }
                canvas.setColor(-11694871);
                canvas.fillRect((GameMain.centerX - 70), 0, 140, 20);
                canvas.setColor(-1552995);
                canvas.fillRect((GameMain.centerX - 70), 0, j5, 20);
                Fonts.normal.drawString(canvas, new StringBuffer(String.valueOf(scoreA)).append(" ").toString(), GameMain.centerX - 70, 5, 0);
                Fonts.normal.drawString(canvas, new StringBuffer(String.valueOf(scoreB)).append(" ").toString(), GameMain.centerX + 70, 5, 1);
                Fonts.highlight.drawString(canvas, new StringBuffer(String.valueOf(leftLabel)).append(" ").toString(), GameMain.centerX - 70 + 15, 27, 0);
                Fonts.accent.drawString(canvas, new StringBuffer(String.valueOf(rightLabel)).append(" ").toString(), GameMain.centerX + 70 - 15 + 2, 27, 1);
                Constants.teamFlag.drawIcon(GameMain.centerX - 70 + 6, 28, 13, 13, canvas, 0);
                Constants.teamFlag.drawIcon(GameMain.centerX + 70 - 8, 28, 13, 13, canvas, 0);
                Item3 item;
                if (leftItemId != -1 && (item = ItemRegistry.get((short) leftItemId)) != null && item.sprite != null) {
                    // A flag sprite 54 pixels high holds three 18-pixel frames and is animated
                    // through Entity.frameSequence, one step every 6 frames. A length of 0 is
                    // treated as 1 so the remainder cannot divide by zero. Other sprites are drawn
                    // still.
                    if (ImageUtil.getHeight(item.sprite.image) / 18 == 3) {
                        if (GameMain.frameCounter % 6 == 0) {
                            int seqLen = Entity.frameSequence.length;
                            if(seqLen==0) seqLen = 1;
                            leftFrame = (byte) ((leftFrame + 1) % seqLen);
                        }
                        canvas.drawRegion(item.sprite, 0, Entity.frameSequence[leftFrame] * 18, 18, 18, 0, GameMain.centerX - 70 + 6 + 1, 29, 3);
                    } else {
                        canvas.drawImage(item.sprite, GameMain.centerX - 70 + 6 + 1, 29, 3);
                    }
                }
                Item3 item1;
                if (rightItemId != -1 && (item1 = ItemRegistry.get((short) rightItemId)) != null && item1.sprite != null) {
                    if (ImageUtil.getHeight(item1.sprite.image) / 18 == 3) {
                        if (GameMain.frameCounter % 6 == 0) {
                            int seqLen = Entity.frameSequence.length;
                            if(seqLen==0) seqLen = 1;
                            rightFrame = (byte) ((rightFrame + 1) % seqLen);
                        }
                        canvas.drawRegion(item1.sprite, 0, Entity.frameSequence[rightFrame] * 18, 18, 18, 0, GameMain.centerX + 70 - 8 + 1, 29, 3);
                    } else {
                        canvas.drawImage(item1.sprite, GameMain.centerX + 70 - 8 + 1, 29, 3);
                    }
                }
            }
        }
    }
    public static void drawFrame(Canvas canvas, int beginX, int beginY, int boxW, int boxH) {
        // Draws a tiled panel frame in the box (beginX, beginY, boxW, boxH), clipped to it:
        // frameParts[1] along the top and bottom, frameParts[3] down the sides and frameParts[0]
        // in the corners. The clip is still set when the method returns.
        GameMain.resetCanvas(canvas);
        canvas.setClip(beginX, beginY, boxW, boxH);
        // Whole tiles across: boxW / frameW[1], so a 130-pixel box with 10-pixel tiles takes 13.
        // The leftover strip at the right end is covered by the right-anchored tiles drawn after
        // the loop.
        int bW = boxW / frameW[1];
        for (int i = 0; i < bW; i++) {
            if (i == 0) {
                canvas.drawRegion(ActionBar.frameParts[1], 0, 0, frameW[1], frameH[1], 0, beginX + 2, beginY, 0);
                canvas.drawRegion(ActionBar.frameParts[1], 0, 0, frameW[1], frameH[1], 1, beginX + 2, beginY + boxH - frameH[1], 0);
            } else {
                // One top tile (second from the right) and one bottom tile (second from the left)
                // use frameParts[2] instead.
                canvas.drawRegion(ActionBar.frameParts[((i != bW - 2) ? 1 : 2)], 0, 0, frameW[1], frameH[1], 0, beginX + frameW[1] * i, beginY, 0);
                canvas.drawRegion(ActionBar.frameParts[((i != 1) ? 1 : 2)], 0, 0, frameW[1], frameH[1], 1, beginX + frameW[1] * i, beginY + boxH - frameH[1], 0);
            }
        }
        canvas.drawRegion(ActionBar.frameParts[1], 0, 0, frameW[1] - 2, frameH[1], 0, beginX + boxW - 2, beginY, 24);
        canvas.drawRegion(ActionBar.frameParts[1], 0, 0, frameW[1] - 2, frameH[1], 1, beginX + boxW - 2, beginY + boxH - frameH[1], 24);
        // Tiles down each side: boxH / frameH[3]. The last stretch is covered by the
        // bottom-anchored tiles after the loop.
        int bH = boxH / frameH[3];
        for (int j = 0; j < bH; j++) {
            if (j == 0) {
                canvas.drawRegion(ActionBar.frameParts[3], 0, 0, frameW[3], frameH[3], 0, beginX, beginY + 2, 0);
                canvas.drawRegion(ActionBar.frameParts[3], 0, 0, frameW[3], frameH[3], 2, beginX + boxW - frameW[3], beginY + 2, 0);
            } else {
                canvas.drawRegion(ActionBar.frameParts[3], 0, 0, frameW[3], frameH[3], 0, beginX, beginY + frameH[3] * j, 0);
                canvas.drawRegion(ActionBar.frameParts[3], 0, 0, frameW[3], frameH[3], 2, (beginX + boxW) - frameW[3], beginY + frameH[3] * j, 0);
            }
        }
        canvas.drawRegion(ActionBar.frameParts[3], 0, 0, frameW[3], frameH[3], 0, beginX, (beginY + boxH) - 2, 36);
        canvas.drawRegion(ActionBar.frameParts[3], 0, 0, frameW[3], frameH[3], 2, (beginX + boxW) - frameW[3], (beginY + boxH) - 2, 36);
        // Corners go last so they cover the ends of the edge tiles.
        canvas.drawRegion(ActionBar.frameParts[0], 0, 0, frameW[0], frameH[0], 0, (beginX + boxW) - frameW[0], beginY, 0);
        canvas.drawRegion(ActionBar.frameParts[0], 0, 0, frameW[0], frameH[0], 1, (beginX + boxW) - frameW[0], (beginY + boxH) - frameH[0], 0);
        canvas.drawRegion(ActionBar.frameParts[0], 0, 0, frameW[0], frameW[0], 2, beginX, beginY, 0);
        canvas.drawRegion(ActionBar.frameParts[0], 0, 0, frameW[0], frameW[0], 4, beginX, (beginY + boxH) - frameH[0], 0);
    }
    public static void drawBorder(Canvas canvas, boolean flag) {
        // Draws a screen-edge border from ActionBar.borderParts: four corners, then tiles along
        // the top and bottom and down both sides. With flag false every piece is pushed 10 pixels
        // outward, so the border sits partly off screen.
        if (flag) {
            shakeOffset = 0;
        } else {
            shakeOffset = 10;
        }

        // cac goc
        canvas.drawRegion(ActionBar.borderParts[0], 0, 0, borderW[0], borderH[0], 0, (GameMain.screenWidth - borderW[0]) + shakeOffset, -shakeOffset, 0);
        canvas.drawRegion(ActionBar.borderParts[0], 0, 0, borderW[0], borderH[0], 1, (GameMain.screenWidth - borderW[0]) + shakeOffset, (GameMain.screenHeight - borderH[0]) + shakeOffset, 0);
        canvas.drawRegion(ActionBar.borderParts[0], 0, 0, borderW[0], borderH[0], 2, -shakeOffset, -shakeOffset, 0);
        canvas.drawRegion(ActionBar.borderParts[0], 0, 0, borderW[0], borderH[0], 4, -shakeOffset, (GameMain.screenHeight - borderH[0]) + shakeOffset, 0);

        // vien tren + duoi
        int l = (GameMain.screenWidth + shakeOffset - 2 * borderW[0]) / borderW[1] + 1;
        for (int m = 0; m < l; m++) {
            canvas.drawRegion(ActionBar.borderParts[1], 0, 0, borderW[1], borderH[1], 0, borderW[0] + borderW[1] * m - shakeOffset, -shakeOffset, 0);
            canvas.drawRegion(ActionBar.borderParts[1], 0, 0, borderW[1], borderH[1], 1, borderW[0] + borderW[1] * m - shakeOffset, (GameMain.screenHeight - borderH[1]) + shakeOffset, 0);
        }

        // vien ben trai + phai
        int i1 = (GameMain.screenWidth + shakeOffset - 2 * borderH[0]) / borderH[2] + 1;
        for (int i2 = 0; i2 < i1; i2++) {
            canvas.drawRegion(ActionBar.borderParts[2], 0, 0, borderW[2], borderH[2], 0, -shakeOffset, borderH[0] + borderH[2] * i2 - shakeOffset, 0);
            canvas.drawRegion(ActionBar.borderParts[2], 0, 0, borderW[2], borderH[2], 2, (GameMain.screenWidth - borderW[2]) + shakeOffset, borderH[0] + borderH[2] * i2 - shakeOffset, 0);
        }
    }
    public final void drawSlots(Canvas canvas) {
        // Draws the row-layout slots: each of the five bar entries gets its background, icon,
        // cooldown mask and, on keypads, its key label. While the bar changes (flipPhase not 0),
        // drawFlippingSlots runs instead.
        if (flipPhase == 0) {
            // Against a target in combatMode 2, only the frames and key labels are drawn.
            if (GameScene.target != null && GameScene.target.combatMode == 2) {
                for (int i = 0; i < 5; i++) {
                    canvas.drawImage(ActionBar.slotFrame, slotX[i], slotY[i], 0);
                    // Keypads with the QWERTY setting label the slots R, T, Y, U, I; all others
                    // use the digits.
                    if (!GameMain.isTouchScreen && Settings2.qwerty) {
                        ActionBar.drawText(canvas, new StringBuffer(String.valueOf(keyLabels[i])).toString(), slotX[i] + 11, slotY[i] + 5, 2);
                    } else {
                        ActionBar.drawText(canvas, new StringBuffer(String.valueOf(digitKeys[i])).toString(), slotX[i] + 11, slotY[i] + 5, 2);
                    }
                }
                return;
            }

            // The loop takes every bar to be as long as bar 0 and every slot to be non-null, since
            // slot.type is read without a check.
            for (int idx = 0; idx < PlayerCharacter.skillBars[0].length; idx++) {
                Tile slot = PlayerCharacter.skillBars[PlayerCharacter.currentBar][idx];
                if (slot.type == Tile.TYPE_ITEM) {
                    canvas.drawImage(getLockIcon(), slotX[idx], slotY[idx], 0);
                }
                canvas.drawImage(ActionBar.slotFrame, slotX[idx], slotY[idx], 0);
                cool_state slotstats = null;
                if (slot.type == 0) {
                    ItemEntry2 aentry = GameTables.findEntry(slot.id);
                    if (aentry != null) {
                        aentry.draw(canvas, slotX[idx] + 11, slotY[idx] + 11, 3);
                    }
                    slotstats = PlayerCharacter.coolState[slot.id];
                } else if (slot.type == Tile.TYPE_ITEM && ItemDef.itemsLoaded) {
                    InventoryItem item = InventoryItem.findInItems(4, slot.id);
                    // Only items of typeId 0 or 1 stay in a slot here; other items, and missing
                    // ones, empty the slot in place.
                    if (item != null && item.typeId < 2) {
                        item.draw(canvas, slotX[idx] + 9, slotY[idx] + 8, InfoPanel.cellSize, 0, 3, false);
                        slotstats = PlayerCharacter.itemCooldowns[item.typeId];
                    } else {
                        slot.set(0, Tile.TYPE_EMPTY, (byte) 0);
                    }
                }
                if (slot.type != Tile.TYPE_EMPTY && slotstats != null && slotstats.total > 0) {
                    if (slotstats.remaining > 0) {
                        int l1;
                        // Same mask and text rule as the ring: 900 left of 1800 gives 10 of 20
                        // rows and the text "0.9".
                        if ((l1 = slotstats.remaining * 20 / slotstats.total) < 1) {
                            l1 = 1;
                        }
                        canvas.drawRegion(ActionBar.cooldownMask, 0, 0, 20, l1, 0, slotX[idx] + 1, slotY[idx] + 1, 0);
                        int i2 = slotstats.remaining / 1000;
                        String s;
                        if (i2 == 0) {
                            s = new StringBuffer("0.").append(slotstats.remaining % 1000 / 100).toString();
                        } else {
                            s = new StringBuffer().append(i2).toString();
                        }
                        Fonts.normal.drawString(canvas, s, slotX[idx] + 11, slotY[idx] + 5, 2);
                    } else if (slotstats.remaining > -150) {
                        canvas.setColor(-1118516);
                        canvas.fillRoundRect(slotX[idx] + 1, slotY[idx] + 1, 20, 20, 4, 4);
                    }
                }
                if (!GameMain.isTouchScreen) {
                    if (Settings2.qwerty) {
                        Fonts.normal.drawString(canvas, new StringBuffer(String.valueOf(keyLabels[idx])).toString(), slotX[idx] + 12, slotY[idx] - 11, 2);
                    } else {
                        Fonts.normal.drawString(canvas, new StringBuffer(String.valueOf(digitKeys[idx])).toString(), slotX[idx] + 12, slotY[idx] - 11, 2);
                    }
                }
            }
            return;
        }
        drawFlippingSlots(canvas);
    }
    private static void drawFlippingSlots(Canvas canvas) {
        // Slides the current bar down out of the row and the other bar up into it. Entries of the
        // current bar move down by flipPhase * 8, while those of the other bar start 64 pixels
        // lower and rise by the same amount. At flipPhase 6 the current bar is 48 pixels down and
        // the other 16. The other bar is 1 when the current one is 0, otherwise 0.
        for (int i = 0; i < 10; i++) {
            int k = PlayerCharacter.currentBar;
            int l;
            if (i < 5) {
                l = flipPhase << 3;
            } else {
                l = 64 - (flipPhase << 3);
                if (PlayerCharacter.currentBar == 0) {
                    k = 1;
                } else {
                    k = 0;
                }
            }
            canvas.drawImage(ActionBar.slotFrame, slotX[i % 5] - 1, l + bottomY - 1, 0);
            Tile slot = PlayerCharacter.skillBars[k][i % 5];
            if (slot.type == 0) {
                ItemEntry2 pokemonEntry = GameTables.findEntry(slot.id);
                if (pokemonEntry != null) {
                    pokemonEntry.draw(canvas, slotX[i % 5] + 11, l + bottomY + 11, 3);
                }
            } else if (slot.type == Tile.TYPE_ITEM) {
                InventoryItem item = InventoryItem.findInItems(4, slot.id);
                if (item != null) {
                    item.draw(canvas, slotX[i % 5] + 11, l + bottomY + 11, InfoPanel.cellSize, 0, 3, false, (byte) -1);
                }
            }
        }
    }
    public final void drawPortrait(Canvas canvas, int i, int j) {
        // Left panel in battle mode. With leftSlotId set it shows that entity's HP bar, name,
        // level and HP text; with -1 it shows the player's HP and MP. Each path ends with the
        // battle countdown strip while countdownEnd lies ahead.
        if (!GameScene.battleMode) {
            return;
        }
        GameMain.resetCanvas(canvas);
        if (leftSlotId != -1) {
            Entity entity = Entity.find(leftSlotId, (byte) 0);
            if (entity != null) {
                // Negative HP or MP is written back as 0, so neither the bar nor the text goes
                // below zero.
                if (entity.hp < 0) {
                    entity.hp = 0;
                }
                if (entity.mp < 0) {
                    entity.mp = 0;
                }
                int sz;
                int ratio;
                // The bar spans sz, half the screen less 20 (140 on a 320-wide screen). Unless sz
                // / (outerBarW / 2) is exactly 1, the frame is built from a left piece, a right
                // piece ending at sz and 5-pixel middle pieces. With outerBarW 62: (140 - 120) / 5
                // = 4, so 5 middle pieces starting at x 58.
                if ((ratio = (sz = GameMain.screenWidth / 2 - 20) / (outerBarW / 2)) < 0) {
                    ratio = 1;
                }
                if (ratio != 1) {
                    canvas.drawRegion(ActionBar.barFrame, 0, 0, outerBarW - 2, 9, 0, 0, j + 3, 0);
                    canvas.drawRegion(ActionBar.barFrame, 2, 0, outerBarW - 2, 9, 0, sz + 0 - (outerBarW - 2) + 2, j + 3, 0);
                    int n4;
                    if ((n4 = (sz - (outerBarW - 2 << 1)) / 5) <= 0) {
                        n4 = 1;
                    }
                    for (int j8 = 0; j8 < n4 + 1; j8++) {
                        canvas.drawRegion(ActionBar.barFrame, 10, 0, 15, 9, 0, 0 + outerBarW - 4 + j8 * 5, j + 3, 0);
                    }
                } else {
                    canvas.drawRegion(ActionBar.barFrame, 0, 0, outerBarW, 9, 0, 0, j + 3, 0);
                }
                if (entity.hp > 0) {
                    long max = entity.maxHp;
                    // The fill is clipped to hp * sz / maxHp + 1 pixels, computed in long so that
                    // a large HP times sz cannot overflow an int. 50 of 100 HP with sz 140 gives
                    // 71.
                    canvas.setClip(0, j + 4, sz + 1 - (sz - (int) ((long) entity.hp * sz / max)), 7);
                    int ratio2;
                    if ((ratio2 = sz / (innerBarW / 2)) < 0) {
                        ratio2 = 1;
                    }
                    if (ratio2 != 1) {
                        canvas.drawRegion(ActionBar.barFill, 0, 0, innerBarW - 2, 7, 0, 1, j + 4, 0);
                        canvas.drawRegion(ActionBar.barFill, 2, 0, innerBarW - 2, 7, 0, sz + 1 - (innerBarW - 2), j + 4, 0);
                        int n5;
                        if ((n5 = (sz - (innerBarW - 2 << 1)) / 5) <= 0) {
                            n5 = 1;
                        }
                        for (int k8 = 0; k8 < n5 + 1; k8++) {
                            canvas.drawRegion(ActionBar.barFill, 10, 0, 15, 7, 0, 0 + innerBarW - 2 + k8 * 5, j + 4, 0);
                        }
                    } else {
                        canvas.drawRegion(ActionBar.barFill, 0, 0, innerBarW, 7, 0, 1, j + 4, 0);
                    }
                }
                GameMain.resetCanvas(canvas);
                ActionBar.drawTextStyled(canvas, new StringBuffer(String.valueOf(entity.name.toUpperCase())).append(" Lv: ").append(entity.level).toString(), 2, (j + 24) - 10, 0, (byte) 0);
                if (!entity.hpHighlighted) {
                    Fonts.small.drawStringOutlined(canvas, new StringBuffer(String.valueOf(entity.hp)).append("/").append(entity.maxHp).toString(), sz / 2, j + 2, 2);
                } else {
                    Fonts fonts;
                    if (Entity.warningLevel > 5) {
                        fonts = Fonts.smallWarning;
                    } else {
                        fonts = Fonts.small;
                    }
                    fonts.drawStringOutlined(canvas, new StringBuffer(String.valueOf(entity.hp)).append("/").append(entity.maxHp).toString(), sz / 2, j + 2, 2);
                }
                // countdownEnd is in seconds, so Clock.now() is divided by 1000 first. The strip
                // shows the seconds left after Strings.countdownLabel.
                if (countdownEnd - Clock.now() / 1000L > 0L) {
                    long l11 = countdownEnd - Clock.now() / 1000L;
                    canvas.setTranslucentColor(0);
                    canvas.fillRect((GameMain.screenWidth / 2 - 70), j + 35, 140, rowHeight);
                    Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(Strings.countdownLabel)).append(l11).toString(), GameMain.screenWidth / 2, j + 30, 2);
                    return;
                }
            }
        } else {
            int sz;
            int ratio;
            // With no entity to show, the player's own HP and MP bars fill this panel.
            if ((ratio = (sz = GameMain.screenWidth / 2 - 20) / (outerBarW / 2)) < 0) {
                ratio = 1;
            }
            if (ratio != 1) {
                canvas.drawRegion(ActionBar.barFrame, 0, 0, outerBarW - 2, 9, 0, 0, j + 3, 0);
                canvas.drawRegion(ActionBar.barFrame, 0, 9, outerBarW - 2, 9, 0, 0, j + 15, 0);
                canvas.drawRegion(ActionBar.barFrame, 2, 0, outerBarW - 2, 9, 0, sz + 0 - (outerBarW - 2) + 2, j + 3, 0);
                canvas.drawRegion(ActionBar.barFrame, 2, 9, outerBarW - 2, 9, 0, sz + 0 - (outerBarW - 2) + 2, j + 15, 0);
                int n6;
                if ((n6 = (sz - (outerBarW - 2 << 1)) / 5) <= 0) {
                    n6 = 1;
                }
                for (int l8 = 0; l8 < n6 + 1; l8++) {
                    canvas.drawRegion(ActionBar.barFrame, 10, 0, 15, 9, 0, 0 + outerBarW - 4 + l8 * 5, j + 3, 0);
                    canvas.drawRegion(ActionBar.barFrame, 10, 9, 15, 9, 0, 0 + outerBarW - 4 + l8 * 5, j + 15, 0);
                }
            } else {
                canvas.drawRegion(ActionBar.barFrame, 0, 0, outerBarW, 9, 0, 0, j + 3, 0);
                canvas.drawRegion(ActionBar.barFrame, 0, 9, outerBarW, 9, 0, 0, j + 15, 0);
            }

            if (GameScene.player.hp > 0) {
                long max = GameScene.player.maxHp;
                canvas.setClip(0, j + 4, sz + 1 - (sz - (int) ((long) GameScene.player.hp * sz / max)), 7);
                int ratio2;
                if ((ratio2 = sz / (innerBarW / 2)) < 0) {
                    ratio2 = 1;
                }
                if (ratio2 != 1) {
                    canvas.drawRegion(ActionBar.barFill, 0, 0, innerBarW - 2, 7, 0, 1, j + 4, 0);
                    canvas.drawRegion(ActionBar.barFill, 2, 0, innerBarW - 2, 7, 0, sz + 1 - (innerBarW - 2), j + 4, 0);
                    int n7;
                    if ((n7 = (sz - (innerBarW - 2 << 1)) / 5) <= 0) {
                        n7 = 1;
                    }
                    for (int i9 = 0; i9 < n7 + 1; i9++) {
                        canvas.drawRegion(ActionBar.barFill, 10, 0, 15, 7, 0, 0 + innerBarW - 2 + i9 * 5, j + 4, 0);
                    }
                } else {
                    canvas.drawRegion(ActionBar.barFill, 0, 0, innerBarW, 7, 0, 1, j + 4, 0);
                }
            }
            if (GameScene.player.mp > 0) {
                long max = GameScene.player.maxMp;
                // The MP fill is clipped to mp * sz / maxMp + 2, one pixel wider than the HP rule.
                canvas.setClip(0, j + 16, sz + 2 - (sz - (int) ((long) GameScene.player.mp * sz / max)), 7);
                int ratio3;
                if ((ratio3 = sz / (innerBarW / 2)) < 0) {
                    ratio3 = 1;
                }
                if (ratio3 != 1) {
                    canvas.drawRegion(ActionBar.barFill, 0, 7, innerBarW - 2, 7, 0, 1, j + 16, 0);
                    canvas.drawRegion(ActionBar.barFill, 2, 7, innerBarW - 2, 7, 0, sz + 1 - (innerBarW - 2), j + 16, 0);
                    int n8;
                    if ((n8 = (sz - (innerBarW - 2 << 1)) / 5) <= 0) {
                        n8 = 1;
                    }
                    for (int j9 = 0; j9 < n8 + 1; j9++) {
                        canvas.drawRegion(ActionBar.barFill, 10, 7, 15, 7, 0, 0 + innerBarW - 2 + j9 * 5, j + 16, 0);
                    }
                } else {
                    canvas.drawRegion(ActionBar.barFill, 0, 7, innerBarW, 7, 0, 1, j + 16, 0);
                }
            }
            GameMain.resetCanvas(canvas);
            ActionBar.drawTextStyled(canvas, new StringBuffer(String.valueOf(GameScene.player.name.toUpperCase())).append(" Lv: ").append(GameScene.player.level).toString(), 2, j + 24, 0, (byte) 0);
            if (!GameScene.player.hpHighlighted) {
                Fonts.small.drawStringOutlined(canvas, new StringBuffer(String.valueOf(GameScene.player.hp)).append("/").append(GameScene.player.maxHp).toString(), sz / 2, j + 2, 2);
            } else {
                Fonts fonts1;
                if (Entity.warningLevel > 5) {
                    fonts1 = Fonts.smallWarning;
                } else {
                    fonts1 = Fonts.small;
                }
                fonts1.drawStringOutlined(canvas, new StringBuffer(String.valueOf(GameScene.player.hp)).append("/").append(GameScene.player.maxHp).toString(), sz / 2, j + 2, 2);
            }
            if (!GameScene.player.mpHighlighted) {
                Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(GameScene.player.mp)).append("/").append(GameScene.player.maxMp).toString(), sz / 2, j + 14, 2);
            } else {
                Fonts fonts2;
                if (Entity.warningLevel > 5) {
                    fonts2 = Fonts.smallAlt;
                } else {
                    fonts2 = Fonts.small;
                }
                fonts2.drawStringOutlined(canvas, new StringBuffer(String.valueOf(GameScene.player.mp)).append("/").append(GameScene.player.maxMp).toString(), sz / 2, j + 14, 2);
            }
            if (countdownEnd - Clock.now() / 1000L > 0L) {
                long l12 = countdownEnd - Clock.now() / 1000L;
                canvas.setTranslucentColor(0);
                canvas.fillRect((GameMain.screenWidth / 2 - 70), j + 35, 140, rowHeight);
                Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(Strings.countdownLabel)).append(l12).toString(), GameMain.screenWidth / 2, j + 30, 2);
            }
        }
    }
    public final void drawBars(Canvas canvas, int i, int j, boolean flag) {
        // The player's panel outside battle: avatar, level tile, 60-pixel HP and MP bars with
        // their numbers, and two thin strips for exp and potential beneath them. With flag set it
        // first draws a background of 16-pixel pieces and shifts the content by (8, 4).
        if (GameScene.battleMode) {
            return;
        }
        if (flag) {
            canvas.drawRegion(ActionBar.statusPanel, 0, 0, 16, 43, 0, 1, j + 2, 0);
            canvas.drawRegion(ActionBar.statusPanel, 0, 86, 16, 43, 0, 96, j + 2, 24);
            for (int l3 = 0; l3 < 4; l3++) {
                canvas.drawRegion(ActionBar.statusPanel, 0, 43, 16, 43, 0, 17 + l3 * 16, j + 2, 0);
            }

            i += 8;
            j += 4;
        }
        canvas.drawImage(ActionBar.avatarFrame, i - 1, j + 2, 0);
        canvas.drawImage(ActionBar.tileForLevel(GameScene.player.level), i + 2, j + 22, 0);
        canvas.drawRegion(ActionBar.barFrame, 0, 0, 62, 9, 0, i + 19, j + 2, 0);
        canvas.drawRegion(ActionBar.barFrame, 0, 9, 62, 9, 0, i + 19, j + 14, 0);
        int l1;
        int l2;
        int j3;
        if (GameScene.player.hp < 0) {
            GameScene.player.hp = 0;
        }
        if (GameScene.player.mp < 0) {
            GameScene.player.mp = 0;
        }
        if (GameScene.player.hp > 0 && GameScene.player.maxHp > 0) {
            // Bar width is hp * 60 / maxHp, clamped to 1..60, so 750 of 1000 HP gives 45.
            if ((l1 = GameScene.player.hp * 60 / GameScene.player.maxHp) <= 0) {
                l1 = 1;
            } else if (l1 > 60) {
                l1 = 60;
            }
            // While the shown HP lags (hpShown differs from prevHp), a second strip from row 14 is
            // drawn at the lagging width behind the real one. The MP bar does the same from row
            // 21, comparing GameScene.hpValue with hpGoal.
            if (GameScene.player.hpShown != GameScene.player.prevHp) {
                long l15;
                if ((l15 = GameScene.player.hpShown * 60 / GameScene.player.maxHp) < 1L) {
                    l15 = 1L;
                } else if (l15 > 60L) {
                    l15 = 60L;
                }
                canvas.drawRegion(ActionBar.barFill, 0, 14, (int) l15, 7, 0, i + 20, j + 3, 0);
            }

            canvas.drawRegion(ActionBar.barFill, 0, 0, l1, 7, 0, i + 20, j + 3, 0);
        }
        if (GameScene.player.mp > 0 && GameScene.player.maxMp > 0) {
            if ((l2 = GameScene.player.mp * 60 / GameScene.player.maxMp) <= 0) {
                l2 = 1;
            } else if (l2 > 60) {
                l2 = 60;
            }
            if (GameScene.hpValue != GameScene.hpGoal) {
                long l16;
                if ((l16 = GameScene.hpValue * 60 / GameScene.player.maxMp) < 1L) {
                    l16 = 1L;
                } else if (l16 > 60L) {
                    l16 = 60L;
                }

                canvas.drawRegion(ActionBar.barFill, 0, 21, (int) l16, 7, 0, i + 20, j + 15, 0);
            }

            canvas.drawRegion(ActionBar.barFill, 0, 7, l2, 7, 0, i + 20, j + 15, 0);
        }
        // expProgress counts tenths of a percent: 456 prints as the level followed by " + 45,6%".
        Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(GameScene.player.level)).append(" + ").append(GameScene.player.expProgress / 10).append(",").append(GameScene.player.expProgress % 10).append("%").toString(), i + 15, j + 23, 0);
        canvas.setColor(-15519213);
        canvas.fillRect(i + 3, j + 33, 76, 2);
        // The exp strip is expProgress / 10 * 76 / 100 pixels of 76, so 456 gives 45 * 76 / 100 =
        // 34. Its colour depends on the width: 39 to 56, above 57, or anything else.
        if ((j3 = GameScene.player.expProgress / 10 * 76 / 100) > 38 && j3 < 57) {
            canvas.setColor(-13257171);
        } else if (j3 > 57) {
            canvas.setColor(-13378009);
        } else {
            canvas.setColor(-13263058);
        }
        canvas.fillRect(i + 3, j + 33, j3, 2);
        canvas.setColor(-5330005);
        // Three 1-pixel ticks, 19 pixels apart, split the 76-pixel strip into quarters.
        for (int j4 = 0; j4 < 3; j4++) {
            canvas.fillRect(i + 21 + j4 * 19, j + 33, 1, 2);
        }

        canvas.setColor(-16378535);
        canvas.fillRect(i + 3, j + 36, 76, 2);
        // The potential strip follows the same width and colour rule on the line below.
        if ((j3 = GameScene.player.potentialProgress / 10 * 76 / 100) > 38 && j3 < 57) {
            canvas.setColor(-13813066);
        } else if (j3 > 57) {
            canvas.setColor(-14205474);
        } else {
            canvas.setColor(-13746529);
        }

        canvas.fillRect(i + 3, j + 36, j3, 2);
        canvas.setColor(-5330005);
        for (int k4 = 0; k4 < 3; k4++) {
            canvas.fillRect(i + 21 + k4 * 19, j + 36, 1, 2);
        }
        if (!GameScene.player.hpHighlighted) {
            Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(GameScene.player.hp)).append("/").append(GameScene.player.maxHp).toString(), i + 50, j + 2, 2);
        } else {
            Fonts fonts;
            if (Entity.warningLevel > 5) {
                fonts = Fonts.smallWarning;
            } else {
                fonts = Fonts.small;
            }
            // The highlighted HP number is drawn one pixel higher than the plain one.
            fonts.drawString(canvas, new StringBuffer(String.valueOf(GameScene.player.hp)).append("/").append(GameScene.player.maxHp).toString(), i + 50, j + 1, 2);
        }
        if (!GameScene.player.mpHighlighted) {
            Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(GameScene.player.mp)).append("/").append(GameScene.player.maxMp).toString(), i + 50, j + 14, 2);
        } else {
            Fonts fonts1;
            if (Entity.warningLevel > 5) {
                fonts1 = Fonts.smallAlt;
            } else {
                fonts1 = Fonts.small;
            }
            fonts1.drawString(canvas, new StringBuffer(String.valueOf(GameScene.player.mp)).append("/").append(GameScene.player.maxMp).toString(), i + 50, j + 13, 2);
        }
    }
    public final void paintForeground(Canvas canvas) {
        // Draws the two notice rows and then the overhead text, each rowHeight below the last,
        // starting at noticeBarY. A notice row appears only while its list has entries, and the
        // clip keeps the scrolling text inside the row. The text positions come from
        // updateTopNotice and updateBottomNotice.
        GameMain.resetCanvas(canvas);
        int l = noticeBarY;
        if (GameScene.topNotices.size() > 0) {
            canvas.setClip(GameMain.centerX - noticeBarWidth / 2, l, noticeBarWidth - 2, 20);
            canvas.setTranslucentColor(0);
            canvas.fillRect(GameMain.centerX - noticeBarWidth / 2, l, noticeBarWidth, rowHeight);
            if (topNoticeText != null) {
                Fonts.notice.drawStringOutlined(canvas, topNoticeText, noticeXPos, l + 4, 0);
            }
        }
        l += rowHeight;
        if (GameScene.ownerList.size() > 0) {
            canvas.setClip(GameMain.centerX - noticeBarWidth / 2, l, noticeBarWidth - 2, 20);
            canvas.setTranslucentColor(0);
            canvas.fillRect(GameMain.centerX - noticeBarWidth / 2, l, noticeBarWidth, rowHeight);
            if (bottomNoticeText != null) {
                Fonts.normal.drawStringOutlined(canvas, bottomNoticeText, bottomX, l + 4, 0);
            }
        }
        l += rowHeight;
        if (overheadText != null) {
            canvas.setTranslucentColor(0);
            canvas.fillRect(GameMain.centerX - 70, l, 140, rowHeight);
            Fonts.small.drawString(canvas, overheadText, GameMain.centerX, l + 4, 2);
        }
        GameMain.resetCanvas(canvas);
    }
    public static void setChatText(String s) {
        // Replaces the bubble text, split on newlines; null or "" removes the bubble.
        if (s == null || s.equals("")) {
            chatLines = null;
            return;
        }
        chatLines = Clock.split(s, "\n");
        chatLineCount = (byte) chatLines.length;
        for (int i = 0; i < chatLines.length; i++) {
            // Each line is measured with "6" appended, which adds one digit's width as padding.
            // chatMaxWidth only grows, so it keeps the widest line seen since start.
            int j = Fonts.small.stringWidth(new StringBuffer(String.valueOf(chatLines[i])).append(6).toString());
            chatMaxWidth = chatMaxWidth < j ? j : chatMaxWidth;
        }
        // Setting text also opens the bubble on the scene's HUD panel.
        if (hasChatText() && GameScene.hudPanel != null) {
            GameScene.hudPanel.chatVisible = 1;
        }
    }
    public final void drawChat(Canvas canvas) {
        // Draws the status icon column at (102, 8), or at (90, 7) on small screens: pending
        // messages and requests blinking every 4 frames, then a gift or effect icon, the chat
        // bubble with its close icon, and the event alert or timer.
        int xX = 102;
        int yY = 8;
        if (GameMain.isSmallScreen) {
            xX = 90;
            yY = 7;
        }
        if (PlayerCharacter.pendingMessages > 0 && !GameScene.battleMode) {
            ActionBar.statusIcons().drawFrame(GameMain.frameCounter / 4 % 2, xX, yY, 0, 3, canvas);
        }
        if (PlayerCharacter.pendingRequests > 0 && !GameScene.battleMode) {
            ActionBar.statusIcons().drawFrame(2 + GameMain.frameCounter / 4 % 2, xX, yY + 14, 0, 3, canvas);
        }
        boolean flag = false;

        // A gift takes the icon place before pending effects. The chat icon reuses the effects
        // image only when neither was drawn.
        if (hasSpecialEffect()) {
            ActionBar.giftSprite().drawFrame(GameMain.frameCounter / 4 % 2 + 2, xX - 6, yY + 20, 0, 0, canvas);
            flag = true;
        } else if (hasActiveEffects()) {
            canvas.drawRegion(iconSheet, 0, GameMain.frameCounter / 4 % 2 * 13, 13, 13, 0, xX + 1, yY + 29, 3);
            flag = true;
        }

        if (hasChatText()) {
            if (!flag) {
                canvas.drawRegion(iconSheet, 0, GameMain.frameCounter / 4 % 2 * 13, 13, 13, 0, xX + 1, yY + 29, 3);
            }
            if (chatVisible == 1) {
                int x = chatMaxWidth;
                int y = Fonts.small.getHeight() + 2;
                // The bubble is chatMaxWidth wide and one font height plus 2 per line, plus 2
                // more, tall.
                canvas.drawBubble(xX + 13, yY + 24, x, y * chatLineCount + 2);
                for (int i = 0; i < chatLineCount; i++) {
                    Fonts.small.drawString(canvas, chatLines[i], xX + 14, yY + 25 + i * y, 0);
                }

                if (hasActiveEffects() || hasSpecialEffect()) {
                    // The close icon shows its pressed frame while pointer 0 is held.
                    canvas.drawRegion(Constants.closeIcon, 0, (GameMain.touchHeld[0] ? 1 : 0) * 15, 15, 15, 0, xX + 1, yY + 48, 3);
                }
            }
        }
        if (PlayerCharacter.eventState == 1) {
            // In event state 1 the alert icon and the time left alternate every 100 frames; during
            // the alert half the method returns at once.
            if (GameMain.frameCounter % 200 < 100) {
                canvas.drawImage(alertIcon, xX + 1, yY + 42, 3);
                return;
            }
            Fonts font = Fonts.large;
            // the event time counts down one unit per elapsed minute
            if (PlayerCharacter.eventMinutes > 0 && (GameMain.frameTime - PlayerCharacter.eventTick) / 1000L > 60L) {
                PlayerCharacter.eventTick += 60000L;
                PlayerCharacter.eventMinutes--;
            }
            // formatTime shows the minutes left, as hours and minutes from 60 on.
            font.drawString(canvas, formatTime(PlayerCharacter.eventMinutes), xX - 7, yY + 36, 0);
        }
    }
    private static boolean hasChatText() {
        // The bubble, its close icon and the -6 toggle all depend on this.
        if (chatLines != null && chatLines.length > 0) {
            return true;
        }
        return false;
    }
    public static boolean hasActiveEffects() {
        // Effects count as pending while the reward list or the event list has entries.
        if (SlotList.rewardList.size() <= 0 && SlotList.eventList.size() <= 0) {
            return false;
        }
        return true;
    }
    private static boolean hasSpecialEffect() {
        // Gifts count as pending while the gift list has entries.
        if (SlotList.giftList.size() > 0) {
            return true;
        }
        return false;
    }
    public static int[] getMenuPosition() {
        // Top-left of the settings icon area, 58 pixels above button 2. handleInput treats a 24 by
        // 22 box there as handleAction(-7).
        return new int[]{
            GameMain.screenWidth - 28,
            buttonPositions[2][1] - 58
        };
    }
    public static void drawCursor(Canvas canvas, int i, int j) {
        // Draws the 18-pixel cursor centred at (i, j), using its lower frame while
        // PlayerCharacter.moveFlag is above -1.
        canvas.drawRegion(cursorIcon, 0, PlayerCharacter.moveFlag > -1 ? 18 : 0, 18, 18, 0, i, j, 3);
    }
    public static String formatTime(int i) {
        // Minutes as text: 135 gives "2" + hourUnit + "15" + minuteUnit, and 45 gives "45" +
        // minuteUnit.
        String s = "";
        if (i >= 60) {
            s = new StringBuffer(String.valueOf(i / 60)).append(Strings.hourUnit).append(i % 60).append(Strings.minuteUnit).toString();
        } else {
            s = new StringBuffer(String.valueOf(i)).append(Strings.minuteUnit).toString();
        }
        return s;
    }
    public final void updateTopNotice() {
        // Scrolls the head of GameScene.topNotices through the top row, one step per call, and
        // removes it once it has gone; the following call starts the next one.
        if (GameScene.topNotices.size() > 0) {
            if (topNoticeText == null) {
                // A new notice is also logged to the help screen's system channel. It starts 5
                // pixels past the row's right edge and heads for 5 pixels inside its left edge.
                topNoticeText = (String) GameScene.topNotices.get(0);
                if (topNoticeText != null && topNoticeText.length() > 0) {
                    GameMain.helpScreen.addEntry(Strings.systemChannel, Strings.serverSender, topNoticeText, (byte) 1, false);
                }
                noticeWidthValue = Fonts.normal.stringWidth(topNoticeText);
                noticeXPos = (GameMain.centerX + noticeBarWidth / 2) + 5;
                noticeMinXPos = (GameMain.centerX - noticeBarWidth / 2) + 5;
                noticeSpeedValue = 1;
                noticeStateValue = 0;
                noticeDelayValue = 0;
            } else if (noticeStateValue == 0) {
                // slide in quickly, then pause before scrolling out
                int k = MathUtil.abs(noticeXPos - noticeMinXPos);
                // Each step covers half the distance left, so the text eases in: a 150-pixel gap
                // closes by 75, then 37, then 18. Under 3 pixels it snaps into place and waits 60
                // calls.
                noticeSpeedValue = k / 2;
                noticeXPos -= noticeSpeedValue;
                noticeDelayValue = 0;
                if (k < 3) {
                    noticeStateValue = 1;
                    noticeXPos = noticeMinXPos;
                    noticeSpeedValue = 0;
                    // The new goal is 10 pixels beyond the text's full width, so the notice is
                    // dropped only after it has scrolled entirely off.
                    noticeMinXPos = noticeXPos - noticeWidthValue - 10;
                    noticeDelayValue = 60;
                }
            } else if (noticeStateValue == 1) {
                noticeDelayValue--;
                if (noticeDelayValue < 0) {
                    // Speed rises by one per call and the text moves (speed / 30) * 2 pixels. It
                    // does not move on the first 29 calls, moves 2 per call from the 30th and 4
                    // from the 60th, so it starts slowly.
                    noticeSpeedValue++;
                    noticeXPos -= (noticeSpeedValue / 30) << 1;
                    if (noticeXPos < noticeMinXPos) {
                        topNoticeText = null;
                        GameScene.topNotices.removeElementAt(0);
                        noticeStateValue = -1;
                    }
                    // Holding the counter at -1 stops the byte from counting down any further.
                    noticeDelayValue = -1;
                }
            }
        }
    }
    public final void updateBottomNotice() {
        // The same scroll as updateTopNotice, for GameScene.ownerList, without logging to the help
        // screen.
        if (GameScene.ownerList.size() > 0) {
            if (bottomNoticeText == null) {
                bottomNoticeText = (String) GameScene.ownerList.get(0);
                bottomWidth = Fonts.normal.stringWidth(bottomNoticeText);
                bottomX = (GameMain.centerX + noticeBarWidth / 2) + 5;
                bottomMinX = (GameMain.centerX - noticeBarWidth / 2) + 5;
                bottomSpeed = 1;
                bottomState = 0;
                bottomDelay = 0;
            } else if (bottomState == 0) {
                int k = MathUtil.abs(bottomX - bottomMinX);
                bottomSpeed = k / 2;
                bottomX -= bottomSpeed;
                bottomDelay = 0;
                if (k < 3) {
                    bottomState = 1;
                    bottomX = bottomMinX;
                    bottomSpeed = 0;
                    bottomMinX = bottomX - bottomWidth - 10;
                    bottomDelay = 60;
                }
            } else if (bottomState == 1) {
                bottomDelay--;
                if (bottomDelay < 0) {
                    bottomSpeed++;
                    bottomX -= (bottomSpeed / 30) << 1;
                    if (bottomX < bottomMinX) {
                        bottomNoticeText = null;
                        GameScene.ownerList.removeElementAt(0);
                        bottomState = -1;
                    }
                    bottomDelay = -1;
                }
            }
        }
    }
    public final void drawExp(Canvas canvas) {
        // Draws the target panel: name, title, level and a 50-pixel HP bar for the current target,
        // or the map name when there is none. Nothing is drawn in battle mode, nor in the row
        // layout until a tap has sent an attack. On city maps the panel moves to 62 pixels from
        // the right edge, lowered by topOffset.
        if (GameScene.battleMode) {
            return;
        }
        if (!actionSent && altLayout) {
            return;
        }
        if (GameScene.target != null) {
            int k = 2;
            int l = panelX;
            if (isCityMap()) {
                l = GameMain.screenWidth - 62;
                k = 2 + GameMain.topOffset;
            }
            Entity entity;
            // A type 3 target shows only its name, in its own colour.
            if ((entity = GameScene.target).type == 3) {
                ActionBar.drawTextStyled(canvas, entity.name, l + 48, k + 2, 1, entity.nameColor);
            } else if (entity.type == 0 || entity.type == 1) {
                // A visible title goes above the name and pushes everything below it down 12
                // pixels.
                if (entity.title != null && entity.titleHidden == 0) {
                    entity.drawTitle(canvas, l + 48 - (Fonts.normal.stringWidth(entity.name) + 1) / 2, k + 7, 2);
                    k += 12;
                }
                if (entity.type == 1) {
                    byte byte0 = entity.nameColor;
                    ActionBar.drawTextTwoStyle(canvas, entity.name, l + 48, k + 2, 1, (byte) 7, byte0);
                } else {
                    ActionBar.drawText(canvas, entity.name, l + 48, k + 2, 1);
                }
                k += 10;
                // Levels under 10 get a leading zero, so level 7 shows as "07".
                ActionBar.drawTextTwoStyle(canvas, new StringBuffer(String.valueOf(Strings.levelLabel)).append(entity.level < 10 ? new StringBuffer("0").append(entity.level).toString() : new StringBuffer(String.valueOf(entity.level)).toString()).toString(), l + 48, k + 2, 1, (byte) 7, entity.nameColor);
                if (entity.type == 1) {
                    Monster monster;
                    if ((monster = (Monster) entity) != null && monster.eliteLevel > -1) {
                        // A monster with eliteLevel above -1 shows that level's rank icon; from
                        // level 100 on it moves 4 pixels left to make room.
                        canvas.drawRegion(ActionBar.rankIcons, 0, monster.eliteLevel * 10, 10, 10, 0, l + (monster.level < 100 ? 26 : 22), k + 3, 24);
                    }
                } else if (entity.type == 0) {
                    canvas.drawImage(ActionBar.tileForLevel(entity.level), l + (entity.level < 100 ? 26 : 22), k + 1, 24);
                }
            } else {
                ActionBar.drawText(canvas, entity.name, l + 48, k + 2, 1);
            }
            if (entity.type == 0 || entity.type == 1 || entity.type == 2) {
                canvas.drawImage(ActionBar.targetBarFrame, l - 4, k + 14, 0);
                if (entity.maxHp > 0 && entity.hp > 0) {
                    long l2 = 50L;
                    int j;
                    // Fill width is 50 * hp / maxHp in long arithmetic, clamped to 1..50, so 300
                    // of 1200 HP gives 12; it is drawn one pixel wider.
                    if ((j = (int) ((l2 * entity.hp) / entity.maxHp)) <= 0) {
                        j = 1;
                    } else if (j > 50) {
                        j = 50;
                    }
                    // While the lagging HP (targetHpC) differs from targetHpB, the lagging width
                    // targetHpC / targetHpA is drawn first from row 7.
                    if (entity.type != 2 && GameScene.targetHpA > 0 && GameScene.targetHpC != GameScene.targetHpB) {
                        long l3;
                        if ((l3 = (l2 * GameScene.targetHpC) / GameScene.targetHpA) < 1L) {
                            l3 = 1L;
                        } else if (l3 > l2) {
                            l3 = l2;
                        }
                        canvas.drawRegion(ActionBar.targetBarFill, 0, 7, (int) (l3 + 1L), 7, 0, l - 4, k + 14, 0);
                    }
                    canvas.drawRegion(ActionBar.targetBarFill, 0, 0, j + 1, 7, 0, l - 4, k + 14, 0);
                }
                // Map 6 draws the HP text in the alternate small font.
                if (GameMain.playerManager.mapId != 6) {
                    Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(entity.hp)).append("/").append(entity.maxHp).toString(), l + 48, k + 20, 1);
                } else {
                    Fonts.smallAlt.drawString(canvas, new StringBuffer(String.valueOf(entity.hp)).append("/").append(entity.maxHp).toString(), l + 48, k + 20, 1);
                }
            }
        } else {
            int k = 2;
            int l = panelX;
            if (isCityMap()) {
                l = GameMain.screenWidth - 62;
                k = 2 + GameMain.topOffset;
            }
            ActionBar.drawText(canvas, GameMain.playerManager.mapName, l + 48, k + 2, 1);
        }
    }
    public final void setOverheadText(String msg) {
        // Shows msg in the third notice row for 120 updateMessages calls.
        overheadText = msg;
        textAge = 0;
    }
    public final void updateMessages() {
        // The scrolling notice bars move on with the messages.
        updateTopNotice();
        // Per-tick upkeep for the notice rows, the overhead text and the popup's motion.
        updateBottomNotice();

        if (overheadText != null) {
            // The overhead text is cleared after 120 calls.
            textAge++;
            if (textAge >= 120) {
                textAge = 0;
                overheadText = null;
            }
        }
        if (msgTimer > 0) {
            // The popup stays still until msgTimer, counted down in drawPopups, reaches 20. It
            // then moves down 10, and its speed falls by 4 per call to -20, so it dips and rises:
            // 10, 6, 2, -2 and so on. Once msgY reaches -30 or less it is off screen and the timer
            // ends.
            if (msgTimer == 20) {
                msgVelocity = 10;
            } else if (msgTimer < 20) {
                if (msgVelocity > -20) {
                    msgVelocity -= 4;
                }
            }
            if (msgY > -30) {
                msgY += msgVelocity;
            } else {
                msgTimer = 0;
            }
        }
    }
    public final void updateEffects() {
        // Runs the drop-down box of EntryListPanel.globalEntries. The head entry shows for 130
        // calls while the box grows 10 pixels per call to 35, then it is removed and the next one
        // starts. With the list empty the box shrinks 20 pixels per call.
        EntryListPanel.countUnread();
        if (EntryListPanel.globalEntries.size() > 0) {
            if (hoveredEntry == null) {
                hoveredEntry = (ListEntry) EntryListPanel.globalEntries.get(0);
                boxTimer = 130;
                boxHeight = 0;
            } else {
                boxTimer--;
                if (boxTimer <= 0) {
                    hoveredEntry = null;
                    EntryListPanel.globalEntries.removeElementAt(0);
                }
                if (boxHeight < 35) {
                    boxHeight += 10;
                }
                if (boxHeight > 35) {
                    boxHeight = 35;
                }
            }
            // A tap on the box opens the matching entry and cuts its remaining time to 40;
            // clearing touchHeld[0] keeps the same touch from acting in the world.
            if (GameMain.isHeldInRect((GameMain.centerX - boxWidth / 2), 0, boxWidth, 35, 0)) {
                ListEntry found;
                if (hoveredEntry != null && (found = EntryListPanel.findEntry(hoveredEntry.name, (byte) hoveredEntry.kind)) != null) {
                    EntryListPanel.activateEntry(false, found);
                }
                if (boxTimer > 40) {
                    boxTimer = 40;
                }
                GameMain.touchHeld[0] = false;
            }
            // Key 11 opens the message screen with this entry selected.
            if (GameMain.keyPressed[11]) {
                GameMain.clearHeldKey(11);
                int l;
                if (hoveredEntry != null && (l = EntryListPanel.indexOfEntry(hoveredEntry.name, (byte) hoveredEntry.kind)) >= 0) {
                    GameMain.messageScreen.selectedIndex = l;
                }
                GameMain.messageScreen.refresh();
                GameMain.messageScreen.onEnter(GameMain.hudLayer);
            }
        } else if (boxHeight > 0) {
            boxHeight -= 20;
        }
    }
    public final void drawTargetInfo(Canvas canvas, int j, int k) {
        // Right panel in battle mode, the mirror of drawPortrait, with bars filling from the right
        // edge inward. With rightSlotId set it shows that entity's HP; with -1 it shows
        // GameScene.target's HP and MP, and only for a type 0 target.
        if (!GameScene.battleMode) {
            return;
        }
        // kk2 puts the right frame piece flush with the screen edge.
        int kk2 = GameMain.screenWidth - outerBarW;
        if (rightSlotId != -1) {

            Entity entity;
            if ((entity = Entity.find(rightSlotId, (byte) 0)) != null) {
                if (entity.hp < 0) {
                    entity.hp = 0;
                }
                if (entity.mp < 0) {
                    entity.mp = 0;
                }
                GameMain.resetCanvas(canvas);
                int sz;
                int ratio;
                if ((ratio = (sz = GameMain.screenWidth / 2 - 20) / (outerBarW / 2)) < 0) {
                    ratio = 1;
                }
                if (ratio != 1) {
                    canvas.drawRegion(ActionBar.barFrame, 0, 0, outerBarW - 2, 9, 0, j, k + 3, 0);
                    canvas.drawRegion(ActionBar.barFrame, 2, 0, outerBarW - 2, 9, 0, kk2, k + 3, 0);
                    int n9;
                    if ((n9 = (sz - (outerBarW - 2 << 1)) / 5) <= 0) {
                        n9 = 1;
                    }
                    for (int k9 = 0; k9 < n9 + 1; k9++) {
                        canvas.drawRegion(ActionBar.barFrame, 10, 0, 15, 9, 0, (j + outerBarW - 4) + k9 * 5, k + 3, 0);
                    }
                } else {
                    canvas.drawRegion(ActionBar.barFrame, 0, 0, outerBarW, 9, 0, j, k + 3, 0);
                }
                if (entity.hp > 0) {
                    long l10 = entity.maxHp;
                    int i11 = (int) ((long) entity.hp * sz / l10);
                    // The clip starts at j + (sz - filled), so the filled part is the right-hand
                    // end: 50 of 100 HP on sz 140 leaves 70 pixels empty on the left.
                    canvas.setClip(j + (sz - i11), k + 4, GameMain.screenWidth / 2 - (sz - i11), 7);
                    int ratio2;
                    if ((ratio2 = sz / (innerBarW / 2)) < 0) {
                        ratio2 = 1;
                    }
                    if (ratio2 != 1) {
                        canvas.drawRegion(ActionBar.barFill, 0, 0, innerBarW - 2, 7, 0, j + 1, k + 4, 0);
                        canvas.drawRegion(ActionBar.barFill, 2, 0, innerBarW - 2, 7, 0, kk2, k + 4, 0);
                        int n10;
                        if ((n10 = (sz - (innerBarW - 2 << 1)) / 5) <= 0) {
                            n10 = 1;
                        }
                        for (int l9 = 0; l9 < n10 + 1; l9++) {
                            canvas.drawRegion(ActionBar.barFill, 10, 0, 15, 7, 0, (j + innerBarW - 2) + l9 * 5, k + 4, 0);
                        }
                    } else {
                        canvas.drawRegion(ActionBar.barFill, 0, 0, innerBarW, 7, 0, j + 1, k + 4, 0);
                    }
                }
                GameMain.resetCanvas(canvas);
                ActionBar.drawTextStyled(canvas, new StringBuffer(String.valueOf(entity.name.toUpperCase())).append(" Lv: ").append(entity.level).toString(), j + sz - 2, (k + 24) - 10, 1, (byte) 0);
                if (!entity.hpHighlighted) {
                    Fonts.small.drawStringOutlined(canvas, new StringBuffer(String.valueOf(entity.hp)).append("/").append(entity.maxHp).toString(), j + sz / 2, k + 2, 2);
                } else {
                    Fonts fonts;
                    if (Entity.warningLevel > 5) {
                        fonts = Fonts.smallWarning;
                    } else {
                        fonts = Fonts.small;
                    }
                    fonts.drawStringOutlined(canvas, new StringBuffer(String.valueOf(entity.hp)).append("/").append(entity.maxHp).toString(), j + sz / 2, k + 2, 2);
                }
                return;
            }
        } else if (GameScene.target == null || (GameScene.target != null && GameScene.target.type != 0)) {
            return;
        } else {
            GameMain.resetCanvas(canvas);
            int sz;
            int ratio;
            if ((ratio = (sz = GameMain.screenWidth / 2 - 20) / (outerBarW / 2)) < 0) {
                ratio = 1;
            }
            if (ratio != 1) {
                canvas.drawRegion(ActionBar.barFrame, 0, 0, outerBarW - 2, 9, 0, j, k + 3, 0);
                canvas.drawRegion(ActionBar.barFrame, 0, 9, outerBarW - 2, 9, 0, j, k + 15, 0);
                canvas.drawRegion(ActionBar.barFrame, 2, 0, outerBarW - 2, 9, 0, kk2, k + 3, 0);
                canvas.drawRegion(ActionBar.barFrame, 2, 9, outerBarW - 2, 9, 0, kk2, k + 15, 0);
                int n11;
                if ((n11 = (sz - (outerBarW - 2 << 1)) / 5) <= 0) {
                    n11 = 1;
                }
                for (int i10 = 0; i10 < n11 + 1; i10++) {
                    canvas.drawRegion(ActionBar.barFrame, 10, 0, 15, 9, 0, (j + outerBarW - 4) + i10 * 5, k + 3, 0);
                    canvas.drawRegion(ActionBar.barFrame, 10, 9, 15, 9, 0, (j + outerBarW - 4) + i10 * 5, k + 15, 0);
                }
            } else {
                canvas.drawRegion(ActionBar.barFrame, 0, 0, outerBarW, 9, 0, j, k + 3, 0);
                canvas.drawRegion(ActionBar.barFrame, 0, 9, outerBarW, 9, 0, j, k + 15, 0);
            }
            if (GameScene.target.hp > 0) {
                long l11 = GameScene.target.maxHp;
                int j12 = (int) ((long) GameScene.target.hp * sz / l11);
                canvas.setClip(j + (sz - j12), k + 4, GameMain.screenWidth / 2 - (sz - j12), 7);
                int ratio2;
                if ((ratio2 = sz / (innerBarW / 2)) < 0) {
                    ratio2 = 1;
                }
                if (ratio2 != 1) {
                    canvas.drawRegion(ActionBar.barFill, 0, 0, innerBarW - 2, 7, 0, j + 1, k + 4, 0);
                    canvas.drawRegion(ActionBar.barFill, 2, 0, innerBarW - 2, 7, 0, kk2, k + 4, 0);
                    int n12;
                    if ((n12 = (sz - (innerBarW - 2 << 1)) / 5) <= 0) {
                        n12 = 1;
                    }
                    for (int j10 = 0; j10 < n12 + 1; j10++) {
                        canvas.drawRegion(ActionBar.barFill, 10, 0, 15, 7, 0, (j + innerBarW - 2) + j10 * 5, k + 4, 0);
                    }
                } else {
                    canvas.drawRegion(ActionBar.barFill, 0, 0, innerBarW, 7, 0, j + 1, k + 4, 0);
                }
            }
            if (GameScene.target.mp > 0 && GameScene.target.maxMp > 0) {
                long l12 = GameScene.target.maxMp;
                int k12 = (int) ((long) GameScene.target.mp * sz / l12);
                canvas.setClip(j + (sz - k12), k + 16, GameMain.screenWidth / 2 - (sz - k12), 7);
                int ratio3;
                if ((ratio3 = sz / (innerBarW / 2)) < 0) {
                    ratio3 = 1;
                }
                if (ratio3 != 1) {
                    canvas.drawRegion(ActionBar.barFill, 0, 7, innerBarW - 2, 7, 0, j + 1, k + 16, 0);
                    canvas.drawRegion(ActionBar.barFill, 2, 7, innerBarW - 2, 7, 0, kk2, k + 16, 0);
                    int n13;
                    if ((n13 = (sz - (innerBarW - 2 << 1)) / 5) <= 0) {
                        n13 = 1;
                    }
                    for (int k10 = 0; k10 < n13 + 1; k10++) {
                        canvas.drawRegion(ActionBar.barFill, 10, 7, 15, 7, 0, (j + innerBarW - 2) + k10 * 5, k + 16, 0);
                    }
                } else {
                    canvas.drawRegion(ActionBar.barFill, 0, 7, innerBarW, 7, 0, j + 1, k + 16, 0);
                }
            }
            GameMain.resetCanvas(canvas);
            ActionBar.drawTextStyled(canvas, new StringBuffer(String.valueOf(GameScene.target.name.toUpperCase())).append(" Lv: ").append(GameScene.target.level).toString(), j + sz - 2, k + 24, 1, (byte) 0);
            if (!GameScene.target.hpHighlighted) {
                Fonts.small.drawStringOutlined(canvas, new StringBuffer(String.valueOf(GameScene.target.hp)).append("/").append(GameScene.target.maxHp).toString(), j + sz / 2, k + 2, 2);
            } else {
                Fonts fonts1;
                if (Entity.warningLevel > 5) {
                    fonts1 = Fonts.smallWarning;
                } else {
                    fonts1 = Fonts.small;
                }
                fonts1.drawStringOutlined(canvas, new StringBuffer(String.valueOf(GameScene.target.hp)).append("/").append(GameScene.target.maxHp).toString(), j + sz / 2, k + 2, 2);
            }
            if (!GameScene.target.mpHighlighted) {
                Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(GameScene.target.mp)).append("/").append(GameScene.target.maxMp).toString(), j + sz / 2, k + 14, 2);
            } else {
                Fonts fonts2;
                if (Entity.warningLevel > 5) {
                    fonts2 = Fonts.smallAlt;
                } else {
                    fonts2 = Fonts.small;
                }
                fonts2.drawStringOutlined(canvas, new StringBuffer(String.valueOf(GameScene.target.mp)).append("/").append(GameScene.target.maxMp).toString(), j + sz / 2, k + 14, 2);
            }
        }
    }
    public final void drawTooltip(Canvas canvas) {
        // Draws the drop-down box hanging from the top edge. Its content is offset by boxHeight -
        // 35, so it slides down as updateEffects grows it and stays drawn while the box shrinks
        // after the last entry.
        if (hoveredEntry == null && boxHeight <= 0) {
            return;
        }
        GameMain.resetCanvas(canvas);
        int l = GameMain.centerX - boxWidth / 2;
        canvas.setColor(0);
        if (GameMain.isLowDevice) {
            canvas.fillRect(l, -5, boxWidth, boxHeight + 5);
        } else {
            canvas.fillPanel(l, -5, boxWidth, boxHeight + 5);
        }
        if (hoveredEntry != null) {
            // The entry's icon frame is twice its kind.
            GameHud.entryIcons.drawFrame(hoveredEntry.kind << 1, l + 20, (-35 + boxHeight + 17) + 3, 0, 3, canvas);
            Fonts.normal.drawString(canvas, hoveredEntry.name, l + 35, -35 + boxHeight + 5, 0);
            Fonts.small.drawString(canvas, hoveredEntry.text, l + 42, -35 + boxHeight + 18, 0);
        }
    }
    public static boolean isHudHidden() {
        // The HUD draws no controls and takes no input while the settings panel, opened by
        // handleAction(4), is visible.
        if (GameMain.settingsPanel != null && GameMain.settingsPanel.visible) {
            return true;
        }
        return false;
    }
    public static boolean canUseHpPotion() {
        // A potion slot may be used once its end time has passed.
        if (cooldownEndA - Clock.now() <= 0L) {
            return true;
        }
        return false;
    }
    public static boolean canUseMpPotion() {
        if (cooldownEndB - Clock.now() <= 0L) {
            return true;
        }
        return false;
    }
    public static void useHpPotion() {
        // Uses one HP potion unless HP is full. When no item matches skillSlotA, the first item of
        // kind 0 takes the slot and the new choice is sent to the server. The item is then used
        // and a 2000 ms cooldown starts. The cooldown is not checked here; canUseHpPotion checks
        // it.
        if (GameScene.player.hp == GameScene.player.maxHp) {
            return;
        }
        InventoryItem i;
        if ((i = InventoryItem.findByTemplate(0, (short) skillSlotA)) == null) {
            if ((i = InventoryItem.findFirst(0)) != null) {
                skillSlotA = i.itemId;
                PacketSender.getInstance().sendQuickSlots();
            }
        }
        if (i != null) {
            PacketSender.getInstance().useItem((short) i.itemId);
            cooldownA = 2000;
            cooldownStartA = Clock.now();
            cooldownEndA = Clock.now() + 2000L;
        }
    }
    public static void setSkillA(int i) {
        skillSlotA = i;
    }
    public static void setSkillB(int i) {
        skillSlotB = i;
    }
    public static void useMpPotion() {
        // Same as useHpPotion for MP, with kind 1 and skillSlotB, except that the cooldown starts
        // before the use is sent.
        if (GameScene.player.mp == GameScene.player.maxMp) {
            return;
        }
        InventoryItem i;
        if ((i = InventoryItem.findByTemplate(1, (short) skillSlotB)) == null) {
            if ((i = InventoryItem.findFirst(1)) != null) {
                skillSlotB = i.itemId;
                PacketSender.getInstance().sendQuickSlotsSecondary();
            }
        }
        if (i != null) {
            cooldownB = 2000;
            cooldownStartB = Clock.now();
            cooldownEndB = Clock.now() + 2000L;
            PacketSender.getInstance().useItem((short) i.itemId);
        }
    }
    public final void handleInput() {
        // Per-frame HUD input, in order: timers, the pending and potion slots, each touch pointer
        // against slots, buttons and fixed areas, then the pad and pressed looks, and last a world
        // tap that targets an entity or walks. A control that takes a touch clears its touchHeld
        // entry so later tests skip it; idle stays 1 only when none did, and that lets the world
        // tap run. Nothing runs while the settings panel is open, and only the timers, the bar
        // flip and key 30 run while the map loads.
        if (GameMain.settingsPanel != null && GameMain.settingsPanel.visible) {
            return;
        }
        if (actionTimer > 0) {
            actionTimer--;
            // A slot's key that a tap set is let go on the next frame, once the player has used
            // the slot: a tap uses it once.
            if (actionTimer == 2 && actionKey < 10) {
                // actionTimer goes 3, 2, 1, 0; at 2 the slot key set by a tap (key index below 10,
                // held at 20 plus that index) is let go.
                GameMain.keyHeld[20 + actionKey] = false;
            }
        }
        // flipPhase counts from 1 to 6; then the bar advances 0 to 1 to 2 and back to 0, and the
        // server is told which bar is in use.
        if (flipPhase > 0 && ++flipPhase > 6) {
            flipPhase = 0;
            if (++PlayerCharacter.currentBar > 2) {
                PlayerCharacter.currentBar = 0;
            }
            PacketSender.getInstance().selectSkillBar((byte) PlayerCharacter.currentBar);
        }
        // Key 30 stops recording and cancels a hold on button 1.
        if (GameMain.keyPressed[30]) {
            Network.getInstance().setRecording(false);
            clickStart = -1L;
            dragLength = 0;
        }
        if (GameMap.state == GameMap.loadingState) {
            return;
        }
        if (GameScene.player.mode == 0) {
            // A tap within 15 pixels of the pending slot's centre, in player mode 0, uses its
            // kind-92 item unless a buff is active. An empty slot shows a hint instead.
            if (GameMain.isHeldInRect(pendingX - 15, pendingY - 15, 30, 30, 0)) {
                GameMain.touchHeld[0] = false;
                if (pendingItemId != -1) {
                    if (!GameScene.player.isBuffActive()) {
                        InventoryItem j;
                        if ((j = InventoryItem.findByTemplate(92, (short) pendingItemId)) != null) {
                            PacketSender.getInstance().useItem((short) j.itemId);
                        } else {
                            pendingItemId = -1;
                        }
                    }
                } else if (CursorFollower.instance != null) {
                    CursorFollower.instance.showLabel(Strings.noSkillItemMessage);
                }
            }
        }
        if (buffLeft > -150) {
            // buffLeft is counted down by the real time since the last tick, until it passes -150.
            buffLeft -= (int) (Clock.now() - buffLastTick);
            buffLastTick = Clock.now();
        }
        skills: {
            if (GameMain.keyPressed[26]) {
                // Keys 26 and 27 use the HP and MP potion slots when they hold an item and the
                // cooldown is over. Full HP or MP ends the whole block, so the cooldown counting
                // below also waits until the next tick.
                GameMain.keyPressed[26] = false;
                if (skillSlotA != -1 && cooldownEndA - Clock.now() <= 0L) {
                    if (GameScene.player.hp == GameScene.player.maxHp) {
                        break skills;
                    }
                    InventoryItem k;
                    if ((k = InventoryItem.findByTemplate(0, (short) skillSlotA)) != null) {
                        PacketSender.getInstance().useItem((short) k.itemId);
                        cooldownA = 2000;
                        cooldownStartA = Clock.now();
                        cooldownEndA = Clock.now() + 2000L;
                    }
                    GameMain.touchHeld[0] = false;
                }
            }
            if (GameMain.keyPressed[27]) {
                GameMain.keyPressed[27] = false;
                if (skillSlotB != -1 && cooldownEndB - Clock.now() <= 0L) {
                    if (GameScene.player.mp == GameScene.player.maxMp) {
                        break skills;
                    }
                    InventoryItem i1;
                    if ((i1 = InventoryItem.findByTemplate(1, (short) skillSlotB)) != null) {
                        PacketSender.getInstance().useItem((short) i1.itemId);
                        cooldownB = 2000;
                        cooldownStartB = Clock.now();
                        cooldownEndB = Clock.now() + 2000L;
                    }
                    GameMain.touchHeld[0] = false;
                }
            }
            // Taps on the potion slots follow the same rules as keys 26 and 27.
            if (skillSlotA != -1 && cooldownEndA - Clock.now() <= 0L && GameMain.isHeldInRect(skillAX - 15, skillAY - 15, 30, 30, 0)) {
                if (GameScene.player.hp == GameScene.player.maxHp) {
                    break skills;
                }
                InventoryItem j1;
                if ((j1 = InventoryItem.findByTemplate(0, (short) skillSlotA)) != null) {
                    PacketSender.getInstance().useItem((short) j1.itemId);
                    cooldownA = 2000;
                    cooldownStartA = Clock.now();
                    cooldownEndA = Clock.now() + 2000L;
                }
                GameMain.touchHeld[0] = false;
            }
            if (cooldownA > -150) {
                // Counted in elapsed milliseconds, so the mask follows real time, not the frame
                // rate.
                cooldownA -= (int) (Clock.now() - cooldownStartA);
                cooldownStartA = Clock.now();
            }
            if (skillSlotB != -1 && cooldownEndB - Clock.now() <= 0L && GameMain.isHeldInRect(skillBX - 15, skillBY - 15, 30, 30, 0)) {
                if (GameScene.player.mp == GameScene.player.maxMp) {
                    break skills;
                }
                InventoryItem k1;
                if ((k1 = InventoryItem.findByTemplate(1, (short) skillSlotB)) != null) {
                    PacketSender.getInstance().useItem((short) k1.itemId);
                    cooldownB = 2000;
                    cooldownStartB = Clock.now();
                    cooldownEndB = Clock.now() + 2000L;
                }
                GameMain.touchHeld[0] = false;
            }
            if (cooldownB > -150) {
                cooldownB -= (int) (Clock.now() - cooldownStartB);
                cooldownStartB = Clock.now();
            }
        }
        int idle = 1;
        for (int p = 0; p < GameMain.touchHeld.length; p++) {
            if (GameMain.touchHeld[p]) {
                if (altLayout) {
                    // In the row layout, a tap on slot s uses a skill entry directly when a target
                    // exists. Any other entry presses a key instead: key 5 for slot 2, keys 1, 3,
                    // 7 and 9 for slots 0, 1, 3 and 4. The key is held at 20 plus its index and
                    // released by the actionTimer countdown.
                    for (int s = 0; s < 5; s++) {
                        if (GameMain.isTouched(slotX[s], slotY[s], hitSize, hitSize, p)) {
                            int slotIndex = s;
                            if (s >= 0 && slotIndex < PlayerCharacter.skillBars[PlayerCharacter.currentBar].length) {
                                Tile slot = PlayerCharacter.skillBars[PlayerCharacter.currentBar][slotIndex];
                                if (altLayout) {
                                    if (slot.type == 0) {
                                        if (GameScene.target != null) {
                                            GameScene.player.useSlot(slotIndex, false);
                                        }
                                    } else {
                                        if (slotIndex == 2) {
                                            actionKey = 5;
                                        } else {
                                            actionKey = hotkeyIds[slotIndex > 1 ? slotIndex - 1 : slotIndex];
                                        }
                                        GameMain.keyHeld[20 + actionKey] = true;
                                    }
                                }
                                actionTimer = 3;
                                idle = 0;
                            }
                            GameMain.touchHeld[p] = false;
                        }
                    }
                } else if (!GameMain.isTouched(centerX - centerHitSize / 2, centerY - centerHitSize / 2, centerHitSize, centerHitSize, p)) {
                    // In the ring layout, a tap outside the centre square is tested against the
                    // four ring slots, which press keys 1, 3, 7 and 9.
                    for (int s = 0; s < slotPositions.length; s++) {
                        if (GameMain.isTouched(slotPositions[s][0] - hitSize / 2, slotPositions[s][1] - hitSize / 2, hitSize, hitSize, p)) {
                            GameMain.touchHeld[p] = false;
                            actionKey = hotkeyIds[s];
                            GameMain.keyHeld[20 + actionKey] = true;
                            actionTimer = 3;
                            idle = 0;
                            break;
                        }
                    }
                } else {
                    GameMain.touchHeld[p] = false;
                    // The centre presses key 5 both as a held slot key (25) and as key 5 itself.
                    actionKey = 5;
                    actionTimer = 3;
                    GameMain.keyHeld[25] = true;
                    GameMain.keyHeld[5] = true;
                    idle = 0;
                }
                if (GameMain.touchHeld[p]) {
                    // A touch no slot took is tested against the buttons with a 2-pixel margin;
                    // button 3 is skipped in the row layout, where it is not drawn.
                    for (int i3 = 0; i3 < buttonPositions.length; i3++) {
                        if (i3 == 3 && altLayout || !GameMain.isTouched(buttonPositions[i3][0] - 2, buttonPositions[i3][1] - 2, buttonSizes[i3][0] + 4, buttonSizes[i3][1] + 4, p)) {
                            continue;
                        }
                        GameMain.touchHeld[p] = false;
                        if (i3 == 1 && clickStart == -1L) {
                            clickStart = Clock.now();
                        }
                        handleAction(i3);
                        idle = 0;
                        break;
                    }
                    InfoPanel.getInstance();
                    // The 90 by 35 area at the info panel's top-left acts as button 0 and ends the
                    // method.
                    if (GameMain.isTouched(0, InfoPanel.getInstance().topY, 90, 35, p)) {
                        GameMain.touchHeld[p] = false;
                        handleAction(0);
                        return;
                    }
                    if (GameMain.isTouched(menuX - 4, menuY - 4, 24, 20, p)) {
                        GameMain.touchHeld[p] = false;
                        handleAction(-1);
                    }
                    // The menu button (touch screens have no left soft key in the world) opens the
                    // main menu as the left soft key's label does on keypads.
                    if (menuButton != null && GameMain.isTouched(menuButtonX(), menuButtonY(), 32, 32, p)) {
                        // Returning at once keeps the touch from also reaching the minimap or icon
                        // areas tested below.
                        GameMain.touchHeld[p] = false;
                        GameMain.uiController.buttonMenu.activate();
                        return;
                    }
                    // A strip just below the minimap is code -2, which does nothing. The minimap
                    // itself opens the map screen outside battle mode.
                    if (GameMain.isTouched(GameMain.screenWidth - 50, GameMain.miniMap.rows * MiniMap.scale - 8, 50, 30, p)) {
                        GameMain.touchHeld[p] = false;
                        handleAction(-2);
                    } else if (GameMain.isTouched(GameMain.screenWidth - GameMain.miniMap.columns * MiniMap.scale, 0, GameMain.miniMap.columns * MiniMap.scale, GameMain.miniMap.rows * MiniMap.scale, p) && !GameScene.battleMode) {
                        GameMain.touchHeld[p] = false;
                        handleAction(-4);
                    }
                    // The icon column drawn by drawChat: the top 28 pixels for messages and
                    // requests, the next 18 for effects and chat, then the bubble's close icon
                    // while the bubble is shown.
                    if (GameMain.isTouched(95, 0, 24, 28, p)) {
                        GameMain.touchHeld[p] = false;
                        handleAction(-3);
                    }
                    if (GameMain.isTouched(95, 30, 24, 18, p)) {
                        GameMain.touchHeld[p] = false;
                        handleAction(-6);
                    }
                    if ((hasActiveEffects() || hasSpecialEffect()) && chatVisible == 1 && hasChatText() && GameMain.isTouched(95, 48, 24, 18, p)) {
                        GameMain.touchHeld[p] = false;
                        handleAction(-8);
                    }
                    int ai2[] = getMenuPosition();
                    if (GameMain.isTouched(ai2[0], ai2[1], 24, 22, p)) {
                        GameMain.touchHeld[p] = false;
                        handleAction(-7);
                    }
                    int l14 = GameMap.npcList.size();
                    for (int k11 = 0; k11 < l14; k11++) {
                        MapEffect c1;
                        // A tap within 12 pixels of an NPC's screen position walks toward it: a
                        // path of at most 16 steps between the NPC's tile and the player's,
                        // dropped when longer, with the move marker placed on the NPC.
                        if ((c1 = (MapEffect) GameMap.npcList.get(k11)) != null && GameMain.isTouched(c1.x - BaseScreen.camera.posX - 12, c1.y - BaseScreen.camera.posY - 12, 24, 24, p)) {
                            GameScene.player.pathTargetX = GameScene.player.x;
                            GameScene.player.pathTargetY = GameScene.player.y;
                            pendingPath = GameMain.uiController.findPath(c1.x / GameMap.tileSize, c1.y / GameMap.tileSize, GameScene.player.x / GameMap.tileSize, GameScene.player.y / GameMap.tileSize, 16);
                            if (pendingPath != null && pendingPath.length > 16) {
                                pendingPath = null;
                            }
                            GameScene.player.path = pendingPath;
                            PlayerCharacter.markerX = c1.x;
                            PlayerCharacter.markerY = c1.y;
                            PlayerCharacter.moveState = 9;
                            GameMain.touchHeld[p] = false;
                            if (PlayerCharacter.moveFlag == 1) {
                                PlayerCharacter.syncMoveState();
                            }
                            break;
                        }
                    }
                }
            } else if (!altLayout && (GameMain.pointerDown[p] || GameMain.pointerDragged[p])) {
                // In the ring layout, a finger held or dragged on a button only sets its pressed
                // look (actionKey 100 plus its index). The action itself runs in the touchHeld
                // branch above.
                for (int j3 = 0; j3 < buttonPositions.length; j3++) {
                    if (GameMain.isTouched(buttonPositions[j3][0] - 4, buttonPositions[j3][1] - 4, buttonSizes[j3][0] + 8, buttonSizes[j3][1] + 8, p)) {
                        if (j3 == 1 && clickStart == -1L) {
                            clickStart = Clock.now();
                        }
                        actionKey = j3 + 100;
                        actionTimer = 3;
                        break;
                    }
                }

                if (GameMain.isTouched(arrowX - 2 * arrowGap, arrowY - 2 * arrowGap, arrowGap << 2, arrowGap << 2, p)) {
                    // The pad's touch square reaches 2 * arrowGap on each side of its centre.
                    // Angles in (45, 135] pick arm 3 below the centre (key 8), (135, 225] arm 0 on
                    // the left (key 4), (225, 315] arm 2 above (key 2), and any other angle arm 1
                    // on the right (key 6).
                    int l3 = MathUtil.angle(GameMain.pointerX[p] - arrowX, GameMain.touchY[p] - arrowY);
                    int k3;
                    if (l3 > 45 && l3 <= 135) {
                        k3 = 3;
                    } else if (l3 > 135 && l3 <= 225) {
                        k3 = 0;
                    } else if (l3 > 225 && l3 <= 315) {
                        k3 = 2;
                    } else {
                        k3 = 1;
                    }
                    // resetAll clears every key and pointer flag; pointerDown is set again so the
                    // drag keeps steering on the next frame.
                    GameMain.resetAll();
                    GameMain.pointerDown[p] = true;
                    GameMain.touchHeld[p] = false;
                    actionKey = slotKeys[k3];
                    GameMain.keyPressed[actionKey] = true;
                    // The steering reads the held keys (GameMain.isKeyHeld); a release clears them.
                    GameMain.keyHeld[actionKey] = true;
                    // Both the key press and the hold are set, and the short actionTimer shows the
                    // arm pressed.
                    actionTimer = 3;
                    idle = 0;
                    if (PlayerCharacter.moveFlag == 1) {
                        PlayerCharacter.syncMoveState();
                    }
                }
            }
        }
        // The row layout gives pressed looks to buttons under pointer 0 only.
        if (altLayout && (GameMain.pointerDown[0] || GameMain.pointerDragged[0])) {
            for (int j4 = 0; j4 < buttonPositions.length; j4++) {
                if (!GameMain.isTouched(buttonPositions[j4][0] - 4, buttonPositions[j4][1] - 4, buttonSizes[j4][0] + 8, buttonSizes[j4][1] + 8, 0)) {
                    continue;
                }
                if (j4 == 1 && clickStart == -1L) {
                    clickStart = Clock.now();
                }
                actionKey = j4 + 100;
                actionTimer = 3;
                break;
            }
        }
        select: {
            if (idle != 0 && (GameMain.settingsPanel == null || !GameMain.settingsPanel.visible)) {
                if (GameMain.touchHeld[0]) {
                    // In the ring layout, a tap that misses every control but lands near the ring
                    // or the pad (inside padded squares) is swallowed, so a near miss does not
                    // walk the player.
                    if (!altLayout && (GameMain.isTouched(centerX - ringRadius - 25, centerY - ringRadius - 25, (ringRadius << 1) + 50, (ringRadius << 1) + 50, 0) || GameMain.isTouched(arrowX - arrowGap - 30, arrowY - arrowGap - 30, (arrowGap << 1) + 60, (arrowGap << 1) + 60, 0)) && GameScene.player.mode != 4) {
                        GameMain.touchHeld[0] = false;
                        GameMain.pointerDown[0] = false;
                        break select;
                    }
                    // The tap position in map coordinates, through the camera.
                    int l4 = GameMain.pointerX[0] + BaseScreen.camera.posX;
                    int l15 = GameMain.touchY[0] + BaseScreen.camera.posY;
                    Entity entity = null;
                    // A nearby entity is searched for only when the target is not in combatMode 2
                    // and the tap lies within attackRange - 15 of the player, or when the player
                    // is in mode 4.
                    if ((GameScene.target == null || GameScene.target.combatMode != 2) && (Entity.distance(l4, l15, GameScene.player.x, GameScene.player.y) <= GameScene.player.attackRange - 15 || GameScene.player.mode == 4)) {
                        Entity best = null;
                        Entity entity1 = null;
                        int k14 = 40;
                        boolean flag1 = false;
                        // repeated taps cycle through nearby entities, skipping ones picked recently
                        search: {
                            // Candidates lie within 40 pixels of the tap, measured to a point a
                            // quarter of their height above their position, and the nearest one
                            // not in pickedItems wins. On team maps they are living, visible
                            // members of other teams, or any type 2; elsewhere, any living,
                            // visible entity. Types 9 and 10 never count, nor type 1 entities in
                            // mode 4.
                            int i16 = GameScene.unitList.size();
                            for (int j17 = 0; j17 < i16; j17++) {
                                Entity entity3;
                                int l18;
                                if ((entity3 = (Entity) GameScene.unitList.get(j17)) != null && (GameScene.hudPanel.isTeamMap(GameMain.playerManager.mapId)
                                        ? entity3 != null && entity3.team != GameScene.player.team && !entity3.isDead() && entity3.type != 9 && !entity3.isHidden() && entity3.type != 10 && !entity3.invisible || entity3.type == 2
                                        : entity3 != null && !entity3.isDead() && entity3.type != 9 && !entity3.invisible && entity3.type != 10 && !entity3.isHidden())
                                        && (entity3.mode != 4 || entity3.type != 1)
                                        && ((l18 = Entity.distance(l4, l15, entity3.x, entity3.y - entity3.height / 4)) < k14 || GameMap.isEventMap() && entity3.type == 2 && l18 < 40 && PlayerCharacter.pickupPending)) {
                                    if (!flag1) {
                                        flag1 = true;
                                        entity1 = entity3;
                                    }
                                    boolean flag4 = true;
                                    int j19 = pickedItems.size();
                                    for (int l19 = 0; l19 < j19; l19++) {
                                        Entity entity4;
                                        if ((entity4 = (Entity) pickedItems.get(l19)) != null && entity3.id == entity4.id) {
                                            flag4 = false;
                                            break;
                                        }
                                    }
                                    if (flag4) {
                                        best = entity3;
                                        k14 = l18;
                                    }
                                    // With a pickup pending, a type 2 candidate ends the search at
                                    // once and clears the pickup flag and timer.
                                    if (entity3.type == 2 && PlayerCharacter.pickupPending) {
                                        pickedItems.add(best);
                                        PlayerCharacter.pickupPending = false;
                                        PlayerCharacter.pickupTimer = 0;
                                        break search;
                                    }
                                }
                            }
                            // When every candidate was picked before, the list restarts from the
                            // first candidate found, so repeated taps on a group cycle through it:
                            // A, then B, then A again.
                            if (flag1 && best == null) {
                                pickedItems.clear();
                                best = entity1;
                            }
                            if (best != null) {
                                pickedItems.add(best);
                            } else {
                                pickedItems.clear();
                            }
                        }
                        entity = best;
                        // When this expression over toggleStates and the entity's category and
                        // type holds, the tap ends here: no target is set and no path is started.
                        if (best != null && ((entity.category == 0 ? entity.type == 0 ? toggleStates[2] == 1 : entity.type == 1 && toggleStates[1] == 1
                                : entity.category == 1 && toggleStates[1] == 1) || entity != null && (toggleStates[3] == 1
                                ? entity.type == 0 || entity.category != 100 && entity.type == 1 : entity.category == 100 && toggleStates[0] == 0))) {
                            break select;
                        }
                        if (entity != null && entity.type != 1 && PlayerCharacter.moveFlag == 1) {
                            PlayerCharacter.syncMoveState();
                        }
                    }
                    if (autoMove && GameMain.isTouchScreen) {
                        if (entity != null) {
                            // Untargetable entities, and on map 82 players whose isPvpAllowed is
                            // false, end the tap.
                            if (!entity.canTarget() || isSpecialMapKey(GameMain.playerManager.mapId) && !entity.isPvpAllowed() && entity.type == 0) {
                                break select;
                            }
                            entity.selectTimer = 5;
                            GameScene.setTarget(entity);
                            GameMain.touchHeld[0] = false;
                            // Within attack range the player stops and action 68 is sent with the
                            // target's id, type and HP. actionSent then lets drawExp show the
                            // target panel in the row layout.
                            if (GameScene.target != null && Entity.distance(entity.x, entity.y, GameScene.player.x, GameScene.player.y) <= GameScene.player.attackRange) {
                                GameScene.player.stopMoving();
                                actionSent = true;
                                GameScene.sendAction(68, GameScene.player.id, (byte) 0, GameScene.target.id, GameScene.target.type, 0, GameScene.target.hp, (byte) (GameScene.target.type == 1 ? 0 : 1));
                                pendingPath = null;
                            }
                            if (GameMain.touchHeld[0]) {
                                int tile;
                                if ((tile = GameMain.playerManager.tileAt(l4, l15)) != -1 && tile != 1) {
                                    GameScene.player.pathTargetX = GameScene.player.x;
                                    GameScene.player.pathTargetY = GameScene.player.y;
                                    pendingPath = GameMain.uiController.findPath(l4 / GameMap.tileSize, l15 / GameMap.tileSize, GameScene.player.x / GameMap.tileSize, GameScene.player.y / GameMap.tileSize, 100);
                                    if (pendingPath != null && pendingPath.length > 100) {
                                        pendingPath = null;
                                    }
                                    pathTicks = 3;
                                    GameMain.touchHeld[0] = false;
                                    PlayerCharacter.markerX = l4;
                                    PlayerCharacter.markerY = l15;
                                } else {
                                    pendingPath = null;
                                }
                            }
                        } else {
                            // With no entity found, the row layout walks to a walkable tapped tile
                            // (tileAt neither -1 nor 1) along a path of at most 100 steps. The
                            // path waits in pendingPath for pathTicks.
                            if (GameScene.player.mode == 4) {
                                break select;
                            }
                            int tile = GameMain.playerManager.tileAt(l4, l15);
                            if (altLayout && tile != -1 && tile != 1) {
                                GameScene.player.pathTargetX = GameScene.player.x;
                                GameScene.player.pathTargetY = GameScene.player.y;
                                pendingPath = GameMain.uiController.findPath(l4 / GameMap.tileSize, l15 / GameMap.tileSize, GameScene.player.x / GameMap.tileSize, GameScene.player.y / GameMap.tileSize, 100);
                                if (pendingPath != null && pendingPath.length > 100) {
                                    pendingPath = null;
                                }
                                if (GameScene.player.path != null) {
                                    // If the player is already walking, the new path is handed
                                    // over in this same call; otherwise two world-tap calls later,
                                    // as pathTicks goes from 3 to 1.
                                    pathTicks = 1;
                                } else {
                                    pathTicks = 3;
                                }
                                GameMain.touchHeld[0] = false;
                                PlayerCharacter.markerX = l4;
                                PlayerCharacter.markerY = l15;
                            } else {
                                pendingPath = null;
                                GameMain.touchHeld[0] = false;
                            }
                        }
                    } else if (!altLayout && entity != null && entity.type != 9 && entity.type != 10 && !entity.isHidden() && !entity.invisible) {
                        // In the ring layout without autoMove, tapping the current target again
                        // presses the centre keys when entry 2 is a skill. Tapping another entity
                        // makes it the target.
                        pickedItems.clear();
                        if (GameScene.target == entity) {
                            if (PlayerCharacter.skillBars[PlayerCharacter.currentBar][2].type == 0) {
                                GameMain.keyHeld[25] = true;
                                GameMain.keyHeld[5] = true;
                            }
                            pathTicks = 0;
                            pendingPath = null;
                        } else {
                            if (!entity.canTarget()) {
                                break select;
                            }
                            entity.selectTimer = 5;
                            GameScene.setTarget(entity);
                        }
                        GameMain.touchHeld[0] = false;
                    }
                }
                if (altLayout && pathTicks > 0) {
                    // The waiting path is handed over only when the player is not in mode 4 or 2
                    // and has no current action; a player already walking switches paths with
                    // pathMode 1.
                    if (pathTicks == 1 && pendingPath != null && GameScene.player.mode != 4 && GameScene.player.mode != 2 && GameScene.player.currentAction == null) {
                        GameScene.player.velX = 0;
                        GameScene.player.velY = 0;
                        if (GameScene.player.path != null) {
                            GameScene.player.pathMode = 1;
                        }
                        GameScene.player.clearPath();
                        GameScene.player.path = pendingPath;
                        pendingPath = null;
                        PlayerCharacter.moveState = 9;
                        if (PlayerCharacter.autoDelay <= 0 && PlayerCharacter.moveFlag == 1) {
                            PlayerCharacter.syncMoveState();
                        }
                    }
                    pathTicks--;
                }
            }
        }
        if (altLayout && GameMain.hudLayer.isGameplay()) {
            if (GameMain.pointerDragged[0]) {
                // In the row layout, a drag of more than 36 pixels from the press point sets
                // followCamera, and the drag offset goes to GameScene.shakeX and shakeY. A press
                // without a drag stores the camera position and zeroes that offset.
                if (!GameScene.followCamera && (MathUtil.abs(GameMain.pointerX[0] - GameMain.pressX[0]) > 36 || MathUtil.abs(GameMain.touchY[0] - GameMain.pressY[0]) > 36)) {
                    GameScene.followCamera = true;
                }
                GameScene.shakeX = GameMain.pointerX[0] - GameMain.pressX[0];
                GameScene.shakeY = GameMain.touchY[0] - GameMain.pressY[0];
                GameScene.frameTick = 40;
                return;
            }
            if (GameMain.pointerDown[0]) {
                GameScene.shakeTargetX = BaseScreen.camera.posX;
                GameScene.shakeTargetY = BaseScreen.camera.posY;
                GameScene.shakeX = 0;
                GameScene.shakeY = 0;
            }
        }
    }
    private static void drawWheel(Canvas canvas) {
        // Draws the ring turning during a bar change: eight slot frames at 45-degree steps from
        // startAngle, all turned back 30 degrees per flipPhase (90 at phase 3). The first four
        // show the current bar's entries 0, 1, 3 and 4; the next four show the other bar's
        // entries, continuing round the circle.
        int j = startAngle;
        if (flipPhase > 0) {
            j -= flipPhase * 30;
        }
        for (int i = 0; i < 8; i++) {
            int k = centerX + MathUtil.cos(MathUtil.wrapAngle(j)) * ringRadius / 1000;
            int l = centerY + MathUtil.sin(MathUtil.wrapAngle(j)) * ringRadius / 1000;
            canvas.drawImage(ActionBar.slotFrame, k, l, 3);
            int i1 = PlayerCharacter.currentBar;
            if (i > 3) {
                if (PlayerCharacter.currentBar == 0) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
            }
            Tile slot = PlayerCharacter.skillBars[i1][i % 4 + (i % 4 > 1 ? 1 : 0)];
            if (slot != null && slot.type == 0) {
                ItemEntry2 pokemonEntry = GameTables.findEntry(slot.id);
                if (pokemonEntry != null) {
                    pokemonEntry.draw(canvas, k, l, 3);
                }
            } else if (slot != null && slot.type == Tile.TYPE_ITEM) {
                InventoryItem item = InventoryItem.findInItems(4, slot.id);
                if (item != null) {
                    item.draw(canvas, k, l, InfoPanel.cellSize, 0, 3, false, (byte) -1);
                }
            }
            j -= 45;
        }
    }
    private void handleAction(int i) {
        // Runs a HUD control: negative codes are fixed touch areas, and 0 to 8 are the touch
        // buttons by index.
        switch (i) {
            case -8:
                // -8, the bubble's close icon: with effects or gifts pending it opens the
                // notification screen at tab 4, and also the gift screen when only gifts are
                // waiting.
                if (chatVisible == 1) {
                    if (hasActiveEffects() || hasSpecialEffect()) {
                        GameMain.notificationScreen.onEnter(GameMain.hudLayer);
                        GameMain.notificationScreen.tab = 4;
                        if (hasSpecialEffect() && !hasActiveEffects() && GiftScreen.instance != null) {
                            GiftScreen.instance.open();
                        }
                    }
                }
                break;
            case -7:
                GameScene.getInstance().showSettings();
                break;
            case -6:
                // -6: pending effects with no chat text open the notifications as -8 does;
                // otherwise the icon opens or closes the chat bubble.
                if (hasActiveEffects() || hasSpecialEffect()) {
                    if (!hasChatText()) {
                        GameMain.notificationScreen.onEnter(GameMain.hudLayer);
                        GameMain.notificationScreen.tab = 4;
                        if (hasSpecialEffect() && !hasActiveEffects() && GiftScreen.instance != null) {
                            GiftScreen.instance.open();
                        }
                        break;
                    }
                }
                if (hasChatText()) {
                    if (chatVisible == 0) {
                        chatVisible = 1;
                    } else {
                        chatVisible = 0;
                    }
                }
                break;
            case -4:
                // -4 opens the map screen, except on city maps.
                if (!isCityMap()) {
                    GameMain.mapManager.onEnter(GameMain.hudLayer);
                }
                break;
            case -3:
                // -3: messages take priority over requests, each opening its own notification tab.
                if (PlayerCharacter.pendingMessages > 0) {
                    GameMain.notificationScreen.onEnter(GameMain.hudLayer);
                    GameMain.notificationScreen.tab = 2;
                    break;
                }
                if (PlayerCharacter.pendingRequests > 0) {
                    GameMain.notificationScreen.onEnter(GameMain.hudLayer);
                    GameMain.notificationScreen.tab = 3;
                }
                break;
            case -2:
                break;
            case -1:
                if (unreadCount > 0) {
                    GameMain.messageScreen.refresh();
                    GameMain.messageScreen.onEnter(GameMain.hudLayer);
                }
                break;
            case 0:
                // 0, the info panel: turns followCamera off if it is set, otherwise opens help.
                if (GameScene.followCamera) {
                    GameScene.followCamera = false;
                } else {
                    GameMain.showHelp();
                }
                break;
            case 1:
                // a short tap cancels recording, a long press opens the window
                if (Clock.now() - clickStart <= 500L) {
                    // The 500 ms are measured from clickStart, which handleInput stored when the
                    // touch began. Both outcomes reset the fill of button 1.
                    Network.getInstance().setRecording(false);
                    clickStart = -1L;
                    dragLength = 0;
                } else {
                    GameScene.getInstance().friendWindow.open();
                    clickStart = -1L;
                    dragLength = 0;
                }
                break;
            case 2:
                // 2 starts the bar flip unless the target is in combatMode 2 or a flip is already
                // running.
                if (GameScene.target == null || GameScene.target.combatMode != 2) {
                    if (flipPhase == 0) {
                        flipPhase = 1;
                    }
                }
                break;
            case 3:
                // 3 opens the target menu only while there is a target.
                if (GameScene.target != null) {
                    PlayerCharacter.targetMenu.open();
                }
                break;
            case 4:
                // 4, unless recording: opens the settings panel (a QuickBar) centred along the
                // bottom. Five 34-pixel items on a 320-wide screen start at x 75. Its items begin
                // at the screen's bottom edge, and maxScroll is how far the row overflows the
                // screen, 0 when it fits.
                if (!Network.recording) {

                    QuickBar face = GameMain.settingsPanel;
                    if (!face.visible) {
                        face.pressed = false;
                        face.pressTimer = 0;
                        face.itemFlags = new boolean[face.items.size()];
                        for (int idx = 0, len = face.itemFlags.length; idx < len; idx++) {
                            face.itemFlags[idx] = false;
                        }
                        face.moving = false;
                        if (face.items.size() != 0) {
                            face.cellWidth = 34;
                            face.cellHeight = 40;
                            face.itemY = new int[face.items.size()];
                            face.x = (GameMain.screenWidth - face.items.size() * face.cellWidth) / 2;
                            if (face.x < 1) {
                                face.x = 1;
                            }
                            // The final y is the height - 40 - 15 - 1 - 3 + 17, which is 42 pixels
                            // above the bottom edge.
                            face.y = (GameMain.screenHeight - face.cellHeight - 15) - 1;

                            face.y -= 3;
                            face.y += 17;
                            for (int idx = 0, len = face.itemY.length; idx < len; idx++) {
                                face.itemY[idx] = GameMain.screenHeight;
                            }
                            face.visible = true;
                            face.selectedIndex = 0;
                            face.maxScroll = face.items.size() * face.cellWidth - GameMain.screenWidth;
                            if (face.maxScroll < 0) {
                                face.maxScroll = 0;
                            }
                            face.scrollX = 0;
                            face.velocity = 0;

                            face.openTimer = 50;
                            face.width = face.items.size() * face.cellWidth - 1;
                            if (face.width > GameMain.screenWidth - 2) {
                                face.width = GameMain.screenWidth - 2;
                            }
                            face.selectedIndex = -1;
                        }
                    }

                    GameMain.touchHeld[0] = false;
                }
                break;
            case 5:
                // 5 opens the gift screen while the item box holds entries.
                if (hasQueuedItems() && GiftScreen.instance != null) {
                    GiftScreen.instance.open();
                }
                break;
            case 6:
                // 6 sends opcode -106 with no data.
                PacketSender.getInstance().sendRawOpcode((byte) -106);
                break;
            case 7:
                {
                    GameScene scene = GameScene.getInstance();
                    ObjectList menuItems = new ObjectList((byte) 0);
                    // 7 builds the target-filter list, one entry per filter with a checked icon on
                    // the one that is on, and splashScreen shows it under
                    // Strings.targetFilterTitle.
                    for (int j = 0; j < toggleStates.length; j++) {
                        HudLabel menuItem = new HudLabel(tabNames[j], 32, j, scene);
                        menuItems.addElement(menuItem);
                        menuItem.setIconSprite(toggleStates[j] == 1 ? ActionBar.checkedIcon : ActionBar.uncheckedIcon);
                    }
                    GameMain.splashScreen.showList(menuItems, 2, Strings.targetFilterTitle, false, null);
                }
                break;
            case 8:
                // 8 starts recording and resets the hold state of button 1.
                Network.getInstance().setRecording(true);
                clickStart = -1L;
                dragLength = 0;
            default:
                return;
        }
    }
    public static void drawPopups(Canvas canvas) {
        // Draws the popup while msgTimer is above 0 and counts it down once per draw;
        // updateMessages moves it. It shows mapName and a zone line from GameMap.nextLevel.
        if (msgTimer > 0) {
            msgTimer--;
            canvas.setColor(0);
            canvas.fillPanel(GameMain.centerX - msgWidth / 2 - 10, msgY, msgWidth + 20, 35);
            Fonts.normal.drawString(canvas, mapName, GameMain.centerX, msgY + 7, 2);
            Fonts.small.drawString(canvas, new StringBuffer("- ").append(Strings.zoneLabel).append(GameMap.nextLevel()).append(" -").toString(), GameMain.centerX, msgY + 20, 2);
        }
    }
    public static void showMessage(String s) {
        // Starts the popup for 80 frames at an eighth of the screen height, sized to s with a
        // width of at least 80 pixels; mapName is left as it is.
        msgTimer = 80;
        msgWidth = Fonts.normal.stringWidth(s);
        msgY = GameMain.screenHeight / 8;
        msgVelocity = 0;
        if (msgWidth < 80) {
            msgWidth = 80;
        }
    }
    public static void showMapName() {
        // Like showMessage, with the name taken from MapNames by mapId, or "map" when there is no
        // entry.
        msgTimer = 80;
        mapName = "map";
        if (MapNames.names != null && GameMain.playerManager.mapId < MapNames.names.length) {
            mapName = MapNames.names[GameMain.playerManager.mapId];
        }
        msgWidth = Fonts.normal.stringWidth(mapName);
        msgY = GameMain.screenHeight / 8;
        msgVelocity = 0;
        if (msgWidth < 80) {
            msgWidth = 80;
        }
    }
    /** Each frame in the world: the button places of the layout in use. */
    public final void updateLayout() {
        layoutButtons();
    }
    public static void layoutButtons() {
        // Places button 2 and the three quick slots for the layout in use. In the row layout on a
        // 320-wide touch screen, slotX[3] is 256 and slotX[2] is 192, giving pending x 171, potion
        // A x 203 and potion B x 171, with B lower at height - 19. In the ring layout, the pending
        // slot and both potions sit on ring slot 3's y, 135, 45 and 90 pixels to its left.
        buttonPositions[2][1] = GameMain.screenHeight - (altLayout ? 31 : 145);
        if (altLayout) {
            pendingX = slotX[3] - 96 + 11;
            pendingY = slotY[3] + 11;
            skillAX = slotX[3] - 64 + 11;
            skillBX = slotX[2] - 32 + 11;
            skillAY = slotY[3] + 11;
            skillBY = GameMain.screenHeight - 19;
            return;
        }
        skillAX = slotPositions[3][0] - 45;
        skillBX = slotPositions[3][0] - 90;
        skillAY = pendingY = slotPositions[3][1];
        skillBY = pendingY = slotPositions[3][1];
        pendingX = slotPositions[3][0] - 45 - 90;
        pendingY = slotPositions[3][1];
    }
    public static boolean isEventMap(int i) {
        // True for maps 53, 55, 57 and 59; showBanner starts a 30-second timer on them.
        if (i == 59
             || i == 57
             || i == 55
             || i == 53) {
            return true;
        }
        return false;
    }
    public static boolean isSecondaryKey(int i) {
        // True for maps 54, 56, 58, 60 and 61.
        if (i == 61
                || i == 60
                || i == 58
                || i == 56
                || i == 54) {
            return true;
        }
        return false;
    }
    public final boolean isTeamMap(int i) {
        // True for the maps of either list above; the tap search then limits targets to other
        // teams.
        if (!isSecondaryKey(i) && !isEventMap(i)) {
            return false;
        }
        return true;
    }
    public static boolean isSpectating() {
        return GameScene.battleMode;
    }
    public static boolean isCityMap() {
        // True for maps 83 to 87. There the target panel moves and the map screen does not open.
        if (GameMain.playerManager.mapId != 83 && GameMain.playerManager.mapId != 84 && GameMain.playerManager.mapId != 85 && GameMain.playerManager.mapId != 86 && GameMain.playerManager.mapId != 87) {
            return false;
        }
        return true;
    }
    public static boolean isSafeMap(int i) {
        // True for maps 54, 56, 58 and 60.
        if (i == 60 || i == 58 || i == 56 || i == 54) {
            return true;
        }
        return false;
    }
    public final void showBanner(int i, long l, int j) {
        // On an event map, starts a timer ending 30 seconds after l, given in milliseconds; on
        // other maps, stops it.
        if (isEventMap(i)) {
            timerActive = true;
            endTime = (int) (l / 1000L + 30L);
        } else {
            timerActive = false;
            remainingSeconds = 0;
        }
    }
    public static void updateTimers() {
        // Refreshes the seconds left while the timer is active. Once the value has fallen below 0,
        // the next call turns the timer off. With l equal to now, the label counts 30 down to 0.
        if (timerActive) {
            if (remainingSeconds >= 0) {
                remainingSeconds = (int) (endTime - Clock.now() / 1000L);
            } else {
                timerActive = false;
                remainingSeconds = 0;
            }
        }
    }
    public static void drawEventInfo(Canvas canvas) {
        // The label sits 15 pixels below button 0.
        if (timerActive && remainingSeconds >= 0) {
            ActionBar.drawText(canvas, new StringBuffer(String.valueOf(Strings.timerLabel)).append(remainingSeconds).append("s").toString(), 5, buttonPositions[0][1] + 15, 0);
        }
    }
    public final void setSlotValues(byte type, byte count, short value) {
        // Type picks the row: 4 is row 1, 5 row 2, 2 row 3, and any other type row 0. Type -1 is
        // ignored, and a count or value of -1 leaves that field unchanged.
        if (type == -1) {
            return;
        }
        int idx;
        if (type == 4) {
            idx = 1;
        } else if (type == 5) {
            idx = 2;
        } else if (type == 2) {
            idx = 3;
        } else {
            idx = 0;
        }
        if (count != -1) {
            slotCounts[idx] = count;
        }
        if (value != -1) {
            slotValues[idx] = value;
        }
    }
    public final void drawInventory(Canvas canvas, int x, int y, int w, int h) {
        // A stats page: the title, the gold line, then four rows 20 pixels apart from y 40. Each
        // row has an animated effect icon (three frames, one step every 3 frames; empty rows use
        // the fifth icon), a row icon, the count and the value.
        ActionBar.drawText(canvas, Strings.statsTitle, 5, 0, 0);
        iconButton.drawFrame(slotRowIds[4], 10, 20, 0, 3, canvas);
        ActionBar.drawText(canvas, new StringBuffer().append(GameScene.player.gold).toString(), 30, 17, 0);
        for (int idx = 0; idx < slotCounts.length; idx++) {
            if (slotCounts[idx] > 0) {
                ActionBar.effectSprites[slotIconIds[idx]].drawFrame(GameMain.frameCounter / 3 % 3, 10, 40 + idx * 20 + 2, 0, 3, canvas);
            } else {
                ActionBar.effectSprites[slotIconIds[4]].drawFrame(GameMain.frameCounter / 3 % 3, 10, 40 + idx * 20, 0, 3, canvas);
            }
            iconButton.drawFrame(slotRowIds[idx], 30, 40 + idx * 20 - 2, 0, 3, canvas);
            ActionBar.drawText(canvas, new StringBuffer().append(slotCounts[idx]).toString(), 40, 40 + idx * 20 - 3, 0);
            canvas.drawRegion(InfoPanel.iconSprites[3], 0, 48, 24, 24, 0, 70, 40 + idx * 20, 3);
            ActionBar.drawText(canvas, new StringBuffer().append(slotValues[idx]).toString(), 80, 40 + idx * 20 - 3, 0);
        }
    }
    public static boolean isSpecialMapKey(int i) {
        if (i == 82) {
            return true;
        }
        return false;
    }
    public final void drawStatus(Canvas canvas, int x, int y, boolean flag) {
        // Shows the player's tile coordinates at the bottom centre, padded to two digits, as in
        // "(05,12)". With flag set, the zone from GameMap.nextLevel comes first. Map 6 uses
        // shadowed text.
        if (GameScene.battleMode) {
            return;
        }
        int l = GameMain.screenWidth / 2;
        int i1 = GameMain.screenHeight - 12;
        int j1 = GameScene.player.x / GameMap.tileSize;
        int k1 = GameScene.player.y / GameMap.tileSize;
        String s = new StringBuffer("(").append(j1 < 10 ? new StringBuffer("0").append(j1).toString() : new StringBuffer().append(j1).toString()).append(",").append(k1 < 10 ? new StringBuffer("0").append(k1).toString() : new StringBuffer().append(k1).toString()).append(")").toString();

        if (flag) {
            byte byte0 = GameMap.nextLevel();
            s = new StringBuffer(String.valueOf(Strings.zoneShortLabel)).append(":").append(byte0 < 10 ? new StringBuffer("0").append(byte0).toString() : new StringBuffer(String.valueOf(byte0)).toString()).append("(").append(j1 < 10 ? new StringBuffer("0").append(j1).toString() : new StringBuffer().append(j1).toString()).append(",").append(k1 < 10 ? new StringBuffer("0").append(k1).toString() : new StringBuffer().append(k1).toString()).append(")").toString();
        }

        if (GameMain.playerManager.mapId != 6) {
            Fonts.drawOutlined(canvas, s, l, i1, 2);
        } else {
            ActionBar.drawTextShadowed(canvas, s, l, i1, 2);
        }
    }
    public static void drawMinimap(Canvas canvas, int y) {
        // With layoutMode 0 draws the minimap image, otherwise the HUD overlay. Neither is drawn
        // during a transition or while the player has under 1 HP. Outside gameplay the image goes
        // at (0, y); with the HUD hidden nothing is drawn. In the row layout it sits at the
        // bottom-left, height - 24. In the ring layout the minimap hangs from the bottom-right
        // corner and the overlay goes at x 110, or 0 when compact.
        if (layoutMode == 0) {
            if ((GameMain.hudLayer == null || !GameMain.hudLayer.isTransitioning()) && (GameScene.player == null || GameScene.player.hp >= 1)) {
                GameMain.resetCanvas(canvas);
                if (Constants.getMinimap() != null) {
                    if (!GameMain.hudLayer.isGameplay()) {
                        canvas.drawImage(Constants.getMinimap(), 0, y + 0, 0);
                        return;
                    }
                    if (!isHudHidden()) {
                        if (altLayout) {
                            int screenH = GameMain.screenHeight;
                            canvas.drawImage(Constants.getMinimap(), 2, screenH - 24, 0);
                            return;
                        } else {
                            int my = GameMain.screenHeight - 2;
                            int mx = GameMain.screenWidth - 4;
                            canvas.drawImage(Constants.getMinimap(), mx, my, 40);
                        }
                    }
                }
            }
            return;
        }

        if (GameMain.hudLayer != null && GameMain.hudLayer.isTransitioning()) {
            return;
        }
        if (GameScene.player != null && GameScene.player.hp < 1) {
            return;
        }
        GameMain.resetCanvas(canvas);
        if (ActionBar.hudOverlay() == null) {
            return;
        }
        if (!GameMain.hudLayer.isGameplay()) {
            canvas.drawImage(ActionBar.hudOverlay(), 0, y + 0, 0);
            return;
        }
        if (isHudHidden()) {
            return;
        }
        if (altLayout) {
            int screenH = GameMain.screenHeight;
            canvas.drawImage(ActionBar.hudOverlay(), 0, screenH - 24, 0);
            return;
        } else {
            int mx = 110;
            if (compactLayout) {
                mx = 0;
            }
            canvas.drawImage(ActionBar.hudOverlay(), mx, 0, 0);
            return;
        }
    }
    public final void paintBackground(Canvas canvas) {
        Item3 item;
        // On city maps with a known top item, shows its name in capitals centred near the top,
        // with its sprite right of centre by the name's width.
        if (!isCityMap() || topItemId == -1 || (item = ItemRegistry.get((short) topItemId)) == null || item.sprite == null) {
            return;
        } else {
            ActionBar.drawTextStyled(canvas, topItemName.toUpperCase(), GameMain.screenWidth / 2, 5, 2, (byte) 0);
            canvas.drawImage(item.sprite, GameMain.screenWidth / 2 + Fonts.title.stringWidth(topItemName), 10, 3);
            return;
        }
    }
    public static void setToggle(int i) {
        // Toggles filter i and turns every other filter off, so at most one is on; if that leaves
        // none, filter 0 is turned back on. Example: {0,1,0,0} with i = 1 gives {0,0,0,0}, then
        // {1,0,0,0}.
        for (int j = 0; j < toggleStates.length; j++) {
            if (j != i) {
                toggleStates[j] = 0;
            } else {
                toggleStates[j] = (byte) (toggleStates[j] == 0 ? 1 : 0);
            }
        }
        if (toggleStates[0] == 0 && toggleStates[1] == 0 && toggleStates[2] == 0 && toggleStates[3] == 0) {
            toggleStates[0] = 1;
        }
    }

    /**
     * Where the touch menu button is drawn: right of the movement pad and level with its centre,
     * outside the square in which a held finger steers the pad.
     */
    static int menuButtonX() {
        // With arrowX 55 and arrowGap 30 this is 123, 8 pixels right of the pad's touch square,
        // which ends at 55 + 60 = 115.
        return arrowX + (arrowGap << 1) + 8;
    }

    static int menuButtonY() {
        // 16 pixels above the pad centre, so the 32-pixel button is centred on it vertically.
        return arrowY - 16;
    }
}
