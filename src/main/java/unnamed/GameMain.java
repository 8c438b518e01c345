/*
 * Static fields hold screen metrics, the pointer and key flag arrays, two dialog slots, and the
 * screens, panels and handlers that other classes reach through GameMain. The constructor reads
 * saved records, builds those parts, starts the HTTP load of the server URL and shows the login
 * screen. Each update dispatches received packets and runs the HUD and the QuickBar's drag
 * scrolling. It then updates one receiver, picked in the order currentDialog, splashScreen,
 * overlay, Network, hudLayer, and paint draws them back to front. The key and pointer callbacks
 * only set flags, which screens read through queries such as isTouchInRect and reset through the
 * clear methods.
 */
package unnamed;

import com.funnysoft.langhaitac.DisplayConfig;
import com.funnysoft.langhaitac.MidletGame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameMain {

    /**
     * One wrapper is reused for every frame; paint swaps in the target's graphics before drawing,
     * so it only draws correctly inside paint.
     */
    private Canvas canvas = new Canvas();
    /**
     * Chat messages wider than 140 pixels are shown here. While it is active and no currentDialog
     * is open, update runs it instead of overlay, Network and hudLayer.
     */
    public static ListPanel splashScreen;
    /**
     * A horizontally scrolling bar. While it is visible, update drives its dragging, hold and tap
     * selection and flinging from pointer slot 0, and paint draws it above the dialogs.
     */
    public static QuickBar settingsPanel;
    public static ChatManager helpScreen;
    public static Preloader preloader;
    public static boolean isTouchScreen;
    public static boolean isLowDevice;
    public static boolean isSmallScreen;
    public static boolean running;
    public static byte gameState;
    public static String timeString;
    /**
     * Stays -1 until the saved "isIndexRes" record supplies a byte.
     */
    public static byte resIndex;
    /**
     * Indexes both Clock.servers and port, and port holds two entries, so only 0 and 1 can
     * connect.
     */
    public static byte serverIndex;
    public static short versionCode;
    public static long startTime;
    public static long timerBase;
    public static String UrlServer;
    public static int[] port;
    public static int[] touch;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int headerHeight;
    public static int textMargin;
    public static int rowHeight;
    /**
     * While positive, paint covers the screen in black and update lowers it by a tenth of
     * screenHeight per frame; e.g. with screenHeight 320, a start of 320 is gone after 10 frames.
     */
    public static int fadeAmount;
    /**
     * Pointer arrays have two slots, but the callbacks write only slot 0. Positions are divided by
     * Canvas.scale, and pressX/pressY keep where the current touch began.
     */
    public static int[] pointerX;
    public static int[] touchY;
    public static int[] pressX;
    public static int[] pressY;
    public static boolean[] pointerDown;
    /**
     * Set on release and left set until a clear method resets it; the QuickBar handling in update
     * also clears it when it takes the release.
     */
    public static boolean[] pointerReleased;
    /**
     * Set on a release that neither dragged nor was locked, that is a tap; isHeldInRect reads it.
     */
    public static boolean[] touchHeld;
    /**
     * Becomes true once the pointer is 15 scaled pixels or more from the press on either axis.
     */
    public static boolean[] pointerDragged;
    /**
     * Lasts one frame: update clears both slots after the frame's dispatch.
     */
    public static boolean[] pointerEvent;
    public static boolean[] pointerLocked;
    /**
     * Counts frames and wraps to 0 after 10000; frameTime is refreshed only on every fifth frame,
     * so it can trail Clock.now() by up to four frames.
     */
    public static int frameCounter;
    public static long frameTime;
    /**
     * Key slots: 2, 4, 6 and 8 are read by isKeyHeld as directions, 5 is code -5 or 10, 12 and 13
     * are codes -6 and -7, 10 and 11 are '*' and '#', 20 to 29 are digits 0 to 9 (key code minus
     * 28), and 30 is space. keyPressed is a one-shot flag kept until cleared, while keyHeld
     * follows the key being down.
     */
    public static boolean[] keyPressed;
    /**
     * Only resetAll touches it here.
     */
    private static boolean[] keyRepeat;
    public static boolean[] keyHeld;
    /**
     * Frames the splash image stays on screen; paint counts it down while Constants.splashImage is
     * set.
     */
    private byte splashTimer = 40;
    public static Renderer renderer;
    public static GameMap playerManager;
    public static MiniMap miniMap;
    /**
     * Set by the constructor; queuePagedAlert needs it.
     */
    public static GameMain instance;
    /**
     * The top dialog slot: it is updated before the overlay, drawn over it and given keys first,
     * so an alert opened over an input dialog takes the input until it is cleared.
     */
    public static Popup currentDialog;
    /**
     * The lower slot, used for inputs, menus, shops and the loading dialog; pendingDialog replaces
     * it at the end of update.
     */
    public static Popup overlay;
    public static ServerPacketHandler mainHandler;
    public static ServerPacketHandler subHandler;
    public static ItemMenu3 menuPanel;
    public static ItemMenu3 infoPanel;
    public static ItemMenu3 spareMenu;
    private static ItemMenu3 altMenu;
    public static TradeWindow cursor;
    /**
     * Filled by queuePagedAlert and moved into overlay at the end of the next update, after that
     * frame's dispatch.
     */
    public ClientState pendingDialog;
    /**
     * Earliest Clock time for the next chat reconnect; each attempt pushes it 5000 ms ahead.
     */
    private long nextReconnectTime;
    /**
     * Created only when isTouchScreen is already set when the constructor runs; pointerDragged
     * appends raw, unscaled points to it.
     */
    private static ObjectList dragPoints;
    public static boolean isActionB;
    public static boolean cKeyPressed;
    /**
     * Last QWERTY character code seen by keyPressed, reset to 0 by keyReleased; it drives the
     * letter-to-slot mapping.
     */
    private static int lastChar;
    /**
     * Stays 0 until the first notice, which keeps tips off; each notice restarts the ten-minute
     * tip interval.
     */
    private static long lastTipTime;
    private static int tipIndex;
    /**
     * The current screen. paint, update and isHudScreen use it without a null check, so a screen
     * must be set before the first frame.
     */
    public static BaseScreen hudLayer;
    private static HttpLoader httpLoader;
    public static Config config;
    public static GameScene uiController;
    public static GameConfig mapController;
    public static MapScreen mapManager;
    public static NetworkHelper networkHelper;
    public static EntryListPanel messageScreen;
    public static DebugFlags debugFlags;
    public static CharacterSelectScreen levelSelect;
    /** The login screen, the first screen after the splash. */
    public static LoginScreen resourceLoader;
    /** The account's character list. */
    public static CharacterListScreen optionsScreen;
    public static EffectList effectList;
    public static BattleScreen battleScreen;
    public static QuestLog questPanel = new QuestLog();
    public static ShopScreen shopScreen;

    static {
        new Strings();
        splashScreen = new ListPanel();
        settingsPanel = new QuickBar();
        running = true;
        timeString = "";
        resIndex = -1;
        versionCode = -1;
        UrlServer = "https://server.example/srvip/";
        // The two ports pair with serverIndex in connectServer.
        port = new int[]{19130, 19129};
        touch = new int[2];
        headerHeight = 25;
        textMargin = 14;
        pointerX = new int[2];
        touchY = new int[2];
        pressX = new int[2];
        pressY = new int[2];
        pointerDown = new boolean[2];
        pointerReleased = new boolean[2];
        touchHeld = new boolean[2];
        pointerDragged = new boolean[2];
        pointerEvent = new boolean[2];
        pointerLocked = new boolean[2];
        frameTime = 0L;
        // 31 key slots, because the digit slots reach 29 and space uses 30.
        keyPressed = new boolean[31];
        keyRepeat = new boolean[31];
        keyHeld = new boolean[31];
    }

    /**
     * True while the main pointer is down or dragging.
     */
    public static boolean isTouchActive(int touch) {
        return !pointerDown[0] && !pointerDragged[0] ? false : true;
    }

    /**
     * Clears the tap flag so a finished tap is not read again.
     */
    public static void resetTouchHeld(int touch) {
        touchHeld[0] = false;
    }

    /**
     * Clears held keys first, then pressed keys; both calls also drop pending pointer down and
     * release flags.
     */
    public static void resetInputState() {
        clearAllKeys();
        clearFlags();
    }

    public GameMain() {
        // Khởi tạo màn hình, cấu hình đã lưu và các thành phần giao diện
        instance = this;
        gameState = 0;
        timeString = Clock.getTimeString();
        Settings2.setInputMode(0);
        screenWidth = DisplayConfig.width;
        screenHeight = DisplayConfig.height;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        Fonts.load();
        // Small means either side is under 200 pixels, e.g. 176x208; the touch settings below
        // override the narrowed command width.
        if (screenWidth < 200 || screenHeight < 200) {
            isSmallScreen = true;
            if (Config.layoutMode == 1) Config.layoutMode = 2;
            Constants.commandWidth = 56;
        }

        // Row height is 40 on touch screens, 30 on small non-touch screens and 36 otherwise.
        // isTouchScreen is read here, so it must be set before construction.
        rowHeight = 36;
        if (isTouchScreen) {
            rowHeight = 40;
            dragPoints = new ObjectList((byte) 0);
            Constants.commandHeight = 30;
            Constants.commandWidth = 80;
            Constants.menuWidth = 58;
        } else if (isSmallScreen) rowHeight = 30;
        preloader = new Preloader();
        // Only the record's presence counts: any stored content turns QWERTY mode on.
        if (MathUtil.loadRecord("isQty") != null) Settings2.qwerty = true;
        try {
            // Saved settings are read one by one, and a missing record or a read error leaves the
            // static default in place.
            byte[] data = MathUtil.loadRecord("isLowDevice");
            if (data != null) {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(in);
                byte a = dis.readByte();
                if (a == 1) isLowDevice = true;
                else isLowDevice = false;
            }
        } catch (Exception ignore) {
        }

        try {
            byte[] data = MathUtil.loadRecord("isIndexRes");
            if (data != null) {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(in);
                resIndex = dis.readByte();
            }
        } catch (Exception ignore) {
        }

        try {
            versionCode = 0;
        } catch (Exception ignore) {
        }

        serverIndex = 0;
        try {
            // The first stored byte becomes the server index; an empty record throws, the
            // exception is ignored, and the index stays 0.
            byte[] server = MathUtil.loadRecord("isIndexServer");
            if (server != null) serverIndex = server[0];
        } catch (Exception ignore) {
        }

        try {
            byte[] data = MathUtil.loadRecord("rungscr");
            if (data != null) {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(in);
                // A record too short for a byte sets shakeMode to 0 instead of keeping its earlier
                // value.
                try {
                    Entity.shakeMode = dis.readByte();
                } catch (IOException e) {
                    Entity.shakeMode = 0;
                }
            }
        } catch (Exception ignore) {
        }

        Constants.init();
        BaseScreen.camera = new ScrollView();
        BaseScreen.scrollView = new ScrollView();
        Clock.init();
        httpLoader = new HttpLoader();
        playerManager = new GameMap();
        miniMap = new MiniMap();
        config = new Config();
        uiController = new GameScene();
        uiController.createButtons();
        mapController = new GameConfig();
        helpScreen = new ChatManager();
        mapManager = new MapScreen();
        mainHandler = new ServerPacketHandler();
        subHandler = new ServerPacketHandler();
        new InfoPanel();
        menuPanel = new ItemMenu3();
        menuPanel.screenId = 0;
        altMenu = new ItemMenu3();
        altMenu.screenId = Constants.gameScreenId;
        networkHelper = new NetworkHelper();
        networkHelper.init();
        debugFlags = new DebugFlags();
        messageScreen = new EntryListPanel();
        notificationScreen = new EntryListPanel();
        GameTables.initGroups();
        httpLoader.init();
        ArrayPool.values = new int[2];
        // A server URL from DisplayConfig replaces the built-in one, and an empty URL skips the
        // HTTP load entirely.
        if (DisplayConfig.serverUrl != null) UrlServer = DisplayConfig.serverUrl;
        if (!UrlServer.equals("")) {
            // The normalized URL is stored in HttpLoader.url and then loaded.
            HttpLoader.load(HttpLoader.url = MidletGame.normalizeUrl(UrlServer), false);
        }
        // The character list is built before the login screen is shown as the last step.
        optionsScreen = new CharacterListScreen();
        resourceLoader = new LoginScreen();
        resourceLoader.show();
    }

    public final void paint(RenderTarget target) {
        // Vẽ màn hình hiện tại, hộp thoại và menu theo trạng thái hiện tại
        try {
            // The reused canvas draws through this frame's graphics. An exception in any layer
            // ends this frame's drawing without stopping the next frame.
            this.canvas.graphics = target.graphics;
            // The draw order, back to front, is: the screen, the HUD panel on HUD screens, the
            // overlay, then one of dialog, splash panel or network screen, then the QuickBar, and
            // finally inventory and cursor on a reset canvas.
            hudLayer.renderIfActive(this.canvas);
            if (isHudScreen()) {
                GameScene.hudPanel.paintBackground(this.canvas);
                GameScene.hudPanel.paintForeground(this.canvas);
            }

            if (overlay != null) overlay.paint(this.canvas);
            if (currentDialog != null) currentDialog.paint(this.canvas);
            else if (splashScreen.active) splashScreen.drawPanel(this.canvas);
            else if (Network.enabled) Network.getInstance().paint(this.canvas);

            if (settingsPanel.visible) settingsPanel.paint(this.canvas);
            // Earlier layers may leave a translation or clip behind, so the inventory and cursor
            // are drawn in full-screen coordinates.
            resetCanvas(this.canvas);
            Inventory.paint(this.canvas);
            if (CursorFollower.instance != null) CursorFollower.instance.draw(this.canvas);
            if (fadeAmount > 0) {
                this.canvas.setColor(0);
                this.canvas.fillRect(0, 0, screenWidth, screenHeight);
            }

            // The splash image covers everything on a white fill for the first 40 painted frames;
            // the counter then stays at 0.
            if (Constants.splashImage != null) {
                if (this.splashTimer > 0) {
                    this.canvas.setColor(16777215);
                    this.canvas.fillRect(0, 0, screenWidth, screenHeight);
                    this.canvas.drawImage(Constants.splashImage, screenWidth / 2, screenHeight / 2, 3);
                    --this.splashTimer;
                } else if (this.splashTimer < 0) {
                    this.splashTimer = -1;
                    Constants.splashImage = null;
                }
            }

            // Blackout adds a black outline along the screen edge; keyPressed and pointerPressed
            // turn it off.
            if (!Entity.blackout) {
                return;
            }

            this.canvas.setColor(0);
            this.canvas.drawRect(0, 0, screenWidth, screenHeight);
        } catch (Exception ignore) {
        }

    }

    /**
     * Returns true when hudLayer is any listed screen: the game screen, the world, battle, town,
     * field, event or arena view, screen id 0, the loading or login screen, or the shop or home
     * screen. The HUD panel updates and draws only then.
     */
    private static boolean isHudScreen() {
        return hudLayer.screenId != Constants.gameScreenId && !hudLayer.isWorldView() && hudLayer.screenId != 0
                && hudLayer.screenId != Constants.loadingScreenId && hudLayer.screenId != Constants.loginScreenId
                && !hudLayer.isBattleView() && !hudLayer.isTownView() && !hudLayer.isFieldView()
                && !hudLayer.isEventView() && !hudLayer.isArenaView() && hudLayer != ShopScreen.getInstance()
                && hudLayer != HomeScreen.getInstance() ? false : true;
    }

    /**
     * Undoes any translation by moving back by the current offset, then clips to the full screen;
     * e.g. a translation of (30, -12) is undone by (-30, 12).
     */
    public static void resetCanvas(Canvas target) {
        target.translate(-target.getTranslateX(), -target.getTranslateY());
        target.translate(0, 0);
        target.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Builds an alert whose Ok button has code -1 and puts it in currentDialog, replacing any
     * dialog there and sitting above the overlay.
     */
    public static void showAlert(String message) {
        // Tạo hộp thoại thông báo
        ClientState dialog = new ClientState();
        dialog.initAlert(message, new HudLabel("Ok", -1), true);
        currentDialog = dialog;
    }

    /**
     * Same as showAlert, but the Ok button carries the caller's code.
     */
    public static void showAlertWithCode(String message, byte code) {
        ClientState dialog = new ClientState();
        dialog.initAlert(message, new HudLabel("Ok", code), true);
        currentDialog = dialog;
    }

    public static void showInfo(String message, String text) {
        // Hiển thị hộp thoại chữ
        ClientState dialog = new ClientState();
        dialog.initInfo(message, text);
        currentDialog = dialog;
    }

    /**
     * Builds a titled alert with a close button of code -1.
     */
    public static void showTitledAlert(String message, String title) {
        ClientState dialog = new ClientState();
        dialog.initTitledAlert(message, new HudLabel(Strings.close, -1), true, title);
        currentDialog = dialog;
    }

    /**
     * An empty page array opens nothing. Otherwise the dialog waits in pendingDialog and becomes
     * the overlay at the end of the next update, replacing whatever overlay is open then; its
     * close button carries code 100.
     */
    public static void queuePagedAlert(String[] pages, String title) {
        if (pages.length < 1) return;
        instance.pendingDialog = new ClientState();
        instance.pendingDialog.initPagedAlert(pages, new HudLabel(Strings.close, 100), true, title);
    }

    /**
     * Builds a confirm dialog with the caller's command and puts it in currentDialog.
     */
    public static void showNonModalDialog(String message, HudLabel command) {
        ClientState dialog = new ClientState();
        dialog.initConfirm(message, command);
        currentDialog = dialog;
    }

    /**
     * The list's entries go to initListConfirm.
     */
    public static void showDialogWithListener(String message, ObjectList list) {
        ClientState dialog = new ClientState();
        dialog.initListConfirm(message, list);
        currentDialog = dialog;
    }

    /**
     * showMessage and showDialogWithButton build the same alert and differ only in the last
     * initAlert flag, true here and false there.
     */
    public static void showMessage(String message, HudLabel command) {
        ClientState dialog = new ClientState();
        dialog.initAlert(message, command, true);
        currentDialog = dialog;
    }

    public static void showDialogWithButton(String message, HudLabel command) {
        ClientState dialog = new ClientState();
        dialog.initAlert(message, command, false);
        currentDialog = dialog;
    }

    /**
     * Input dialogs go into overlay, so a currentDialog opened later still takes updates and keys
     * first.
     */
    public static void showInput(String title, String text, int minValue, int maxValue, byte mode) {
        ClientState dialog = new ClientState();
        dialog.initInput(title, text, minValue, maxValue, mode);
        overlay = dialog;
    }

    public static void showSlots(SlotList slots) {
        ClientState dialog = new ClientState();
        dialog.initSlots(slots);
        overlay = dialog;
    }

    public static void showMenu() {
        ClientState dialog = new ClientState();
        dialog.initMenu();
        overlay = dialog;
    }

    public static void showOptions() {
        ClientState dialog = new ClientState();
        dialog.initOptions();
        currentDialog = dialog;
    }

    public static void showHelp() {
        ClientState dialog = new ClientState();
        dialog.initHelp();
        currentDialog = dialog;
    }

    /**
     * Unlike showPromptWithHints, this keeps currentDialog and leaves the layout to
     * PromptDialog.setupChoices, passing -1 as its fourth argument.
     */
    public static void showPrompt(String[] labels, HudLabel command, short constraint, short limit, String title) {
        PromptDialog dialog = new PromptDialog();
        dialog.initLayout();
        dialog.setupChoices(labels, command, constraint, (short) -1, title);
        overlay = dialog;
    }

    /**
     * Clears both dialog slots and the input flags first, then builds one text field per label in
     * a box laid out here and shows it as the overlay. hints must have one entry per label unless
     * mode is 10.
     */
    public static void showPromptWithHints(String[] labels, HudLabel command, short constraint, short limit, String title, String[] hints, byte mode) {
        clearDialogs();
        PromptDialog dialog = new PromptDialog();
        dialog.initLayout();
        dialog.isList = true;
        dialog.isNumeric = false;
        dialog.primaryCommand = null;
        dialog.secondaryCommand = null;
        dialog.tertiaryCommand = null;
        dialog.items = null;
        dialog.rowHeight = 50;
        dialog.kind = constraint;
        dialog.mode = limit;
        if (command == null) {
            overlay = null;
        }

        // Width is screenWidth minus 30, capped at 140: 128 gives 98 and 240 gives 140.
        dialog.boxWidth = screenWidth - 30;
        if (dialog.boxWidth > 140) {
            dialog.boxWidth = 140;
        }

        dialog.items = new Settings2[labels.length];
        dialog.lines = labels;
        dialog.title = title;
        // More than three fields make the box scroll.
        if (dialog.items.length > 3) {
            dialog.isScrollable = true;
        }

        // Scrollable height is four fifths of the screen, held between 210 and 280: screenHeight
        // 320 gives 64 << 2 = 256, and 240 gives 192, raised to 210. The box is centred but kept
        // at least 20 from the top, and it is pinned to the top on small screens.
        if (dialog.isScrollable) {
            dialog.boxWidth = screenWidth / 4 * 3;
            dialog.boxHeight = screenHeight / 5 << 2;
            dialog.boxWidth = screenWidth - 30;
            if (dialog.boxWidth > 140) {
                dialog.boxWidth = 140;
            }

            if (dialog.boxHeight < 210) {
                dialog.boxHeight = 210;
            } else if (dialog.boxHeight > 280) {
                dialog.boxHeight = 280;
            }

            if (dialog.boxHeight < 210) {
                dialog.boxHeight = 210;
            } else if (dialog.boxHeight > 280) {
                dialog.boxHeight = 280;
            }

            dialog.boxX = centerX - dialog.boxWidth / 2;
            dialog.boxY = centerY - dialog.boxHeight / 2;
            if (dialog.boxY < 20) {
                dialog.boxY = 20;
            }

            if (isSmallScreen) dialog.boxY = 0;
        } else {
            // The fixed height fits every row plus header and paddings, and the box sits two
            // header heights above the bottom. With lineHeight 14, two labels, headerHeight 25 and
            // no padding: 32*2+6+25 = 95 high, and boxY = 320-50-95+15 = 190.
            dialog.boxHeight = (Settings2.lineHeight() + 18) * dialog.lines.length + 6 + headerHeight;
            dialog.boxHeight += dialog.topPadding + dialog.bottomPadding;
            dialog.boxX = centerX - dialog.boxWidth / 2;
            dialog.boxY = screenHeight - (headerHeight << 1) - dialog.boxHeight + 15;
        }

        int count = dialog.items.length;

        for (int index = 0; index < count; ++index) {
            // Rows step down by lineHeight+18 below the header, and each field is inset 10 pixels
            // on both sides.
            dialog.items[index] = new Settings2(dialog.boxX + 10, dialog.boxY + 8 + (Settings2.lineHeight() + 18) * index + dialog.bottomPadding + headerHeight, dialog.boxWidth - 20);
            dialog.items[index].clear();
        }

        // On touch screens the caller's command sits centred on the bottom edge and the close icon
        // in the top-right corner; the icon is offered as a command only when the screen does not
        // hide close. With keys, the first field takes focus and its edit command fills the
        // secondary slot.
        if (isTouchScreen) {
            if (command != null) command.setLabel(dialog.boxX + dialog.boxWidth / 2, dialog.boxY + dialog.boxHeight - Constants.commandHeight / 2 - 5, null, command.getText());
            dialog.icon.setLabel(dialog.boxX + dialog.boxWidth - 13, dialog.boxY + 14, GameHud.closeMenuButton, "");
            if (!hudLayer.isCloseHidden()) dialog.secondaryCommand = dialog.icon;

            dialog.primaryCommand = command;
        } else {
            dialog.tertiaryCommand = command;
            dialog.primaryCommand = dialog.icon;
        }

        if (!isTouchScreen) {
            dialog.items[0].setFocused(true);
            dialog.secondaryCommand = dialog.items[0].editCommand;
        }

        if (dialog.isScrollable) {
            // The scroll range is the rows' total height beyond the box, plus the header and 30
            // pixels: 5 rows of 50 in a 256-high box with headerHeight 25 give 250-256+25+30 = 49.
            BaseScreen.scrollView.setBounds(0, dialog.items.length * dialog.rowHeight - dialog.boxHeight + headerHeight + 30, 0, 0);
            dialog.scroller = new Scroller();
            dialog.scroller.setup(dialog.boxX, dialog.boxY, dialog.boxWidth, dialog.boxHeight, dialog.rowHeight, 0, BaseScreen.scrollView.maxY);
        }

        // Mode 0 also puts each label into its field as starting text.
        if (mode == 0) {
            int length = dialog.items.length;

            for (int index = 0; index < length; ++index) {
                dialog.items[index].setText(labels[index]);
            }
        }

        if (mode != 10) {
            int length = dialog.items.length;

            for (int index = 0; index < length; ++index) {
                dialog.items[index].setHint(hints[index]);
            }
        }

        overlay = dialog;
    }

    public final void update() {
        // Cập nhật trạng thái game mỗi frame
        try {
            // Wrapping at 10000 keeps the counter small; frameTime refreshes only on every fifth
            // frame.
            if (++frameCounter > 10000) {
                frameCounter = 0;
            }

            if (frameCounter % 5 == 0) frameTime = Clock.now();
            // Received packets are dispatched first, before any screen update runs.
            PacketDispatcher.getInstance().dispatchReceived();
            if (fadeAmount > 0) {
                fadeAmount -= screenHeight / 10;
            }

            if (isHudScreen()) {
                GameScene.hudPanel.updateTimers();
                GameScene.hudPanel.updateMessages();
                GameScene.hudPanel.updateEffects();
                GameScene.hudPanel.updateLayout();
            }

            // QuickBar touch handling. A release outside its area while idle cancels the bar.
            // Otherwise a press inside starts a drag, a still hold selects, movement scrolls, and
            // the release decides between tap, hold and fling.
            if (settingsPanel.visible) {
                settingsPanel.update();
                QuickBar panel = settingsPanel;
                // The bar is cancelled only when it is not busy, and a drag in progress keeps it
                // open even if the finger leaves the area.
                if (pointerReleased[0] && !isTouchInRect(panel.left, panel.top, panel.areaWidth, panel.areaHeight, 0) && !panel.dragging) {
                    if (!panel.isBusy()) {
                        panel.dragStartX = 0;
                        panel.dragTicks = 0;
                        panel.dragging = false;
                        panel.cancelled = true;
                    }
                } else {
                    dragHandling:
                    {
                        if (pointerDown[0]) {
                            if (!panel.dragging) {
                                // Bắt đầu kéo khi chạm vào trong vùng danh sách
                                if ((pointerDown[0] || pointerEvent[0]) && isTouched(panel.left, panel.top, panel.areaWidth, panel.areaHeight, 0)) {
                                    int length = panel.history.length;

                                    for (int index = 0; index < length; ++index) {
                                        panel.history[index] = pointerX[0];
                                    }

                                    panel.dragStartX = pointerX[0];
                                    panel.dragging = true;
                                    panel.wasScrolling = panel.velocity != 0;
                                    panel.velocity = 0;
                                    break dragHandling;
                                }
                            }

                            if (panel.dragging) {
                                ++panel.dragTicks;
                                // Holding still at the start x for more than 5 frames selects the
                                // cell under the finger once, and dragStartX -1000 keeps it from
                                // repeating. E.g. scrollX 40, x 100, left 20 and cellWidth 30 give
                                // (40+100-20)/30 = 4.
                                if (panel.dragTicks > 5 && panel.dragStartX == pointerX[0] && !panel.wasScrolling) {
                                    panel.dragStartX = -1000;
                                    panel.selectedIndex = (panel.scrollX + pointerX[0] - panel.left) / panel.cellWidth;
                                }

                                int delta;
                                // delta is the movement since the last frame, and any movement
                                // drops a hold selection.
                                if ((delta = pointerX[0] - panel.history[0]) != 0 && panel.selectedIndex != -1) {
                                    panel.selectedIndex = -1;
                                }

                                // The history shifts one slot, so history[1] and history[2] hold
                                // the x values of the two earlier frames.
                                for (int index = panel.history.length - 1; index > 0; --index) {
                                    panel.history[index] = panel.history[index - 1];
                                }

                                panel.history[0] = pointerX[0];
                                // scrollX follows the finger within 0..maxScroll, while
                                // targetScroll moves at half speed once it is past either end.
                                panel.scrollX -= delta;
                                if (panel.scrollX < 0) {
                                    panel.scrollX = 0;
                                }

                                if (panel.scrollX > panel.maxScroll) {
                                    panel.scrollX = panel.maxScroll;
                                }

                                if (panel.targetScroll < 0 || panel.targetScroll > panel.maxScroll) {
                                    delta /= 2;
                                }

                                panel.targetScroll -= delta;
                            }
                        }
                    }

                    // On release there are three cases. A short tap (under 20 pixels since both
                    // the last frame and the press, and not stopping motion) selects at once with
                    // selectDelay 5. A hold that already selected confirms with selectDelay 1.
                    // Otherwise an overscrolled bar snaps back or a swipe starts a fling.
                    if (pointerReleased[0] && panel.dragging) {
                        int delta = pointerX[0] - panel.history[0];
                        // Clearing the flag hides this release from the screens updated later in
                        // the frame.
                        pointerReleased[0] = false;
                        if (MathUtil.abs(delta) < 20 && MathUtil.abs(pointerX[0] - panel.dragStartX) < 20 && !panel.wasScrolling) {
                            panel.velocity = 0;
                            panel.scrollX = panel.targetScroll;
                            panel.dragStartX = -1000;
                            panel.selectedIndex = (panel.scrollX + pointerX[0] - panel.left) / panel.cellWidth;
                            panel.dragTicks = 0;
                            panel.selectDelay = 5;
                        } else if (panel.selectedIndex != -1 && panel.dragTicks > 5) {
                            panel.dragTicks = 0;
                            panel.selectDelay = 1;
                        } else if (panel.selectedIndex == -1 && !panel.wasScrolling) {
                            if (panel.targetScroll < 0) {
                                panel.scrollX = 0;
                            } else if (panel.targetScroll > panel.maxScroll) {
                                panel.scrollX = panel.maxScroll;
                            } else {
                                int swipe;
                                int step;
                                // The three terms add up to x minus history[2], the motion over
                                // the last three frames. More than 10 either way flings at speed
                                // 1000 against the finger; e.g. history[2] 200 and x 170 give -30,
                                // so step -10 and velocity 1000. history needs at least three
                                // slots.
                                if ((swipe = pointerX[0] - panel.history[0] + (panel.history[0] - panel.history[1]) + (panel.history[1] - panel.history[2])) > 10) {
                                    step = 10;
                                } else if (swipe < -10) {
                                    step = -10;
                                } else {
                                    step = 0;
                                }

                                panel.velocity = -step * 100;
                            }
                        }

                        panel.dragging = false;
                        panel.dragTicks = 0;
                        pointerReleased[0] = false;
                    }
                }
            }

            // Only the top receiver updates: currentDialog, then the active splash panel, then
            // overlay, then the network screen, or else the current screen.
            if (currentDialog != null) {
                currentDialog.update();
            } else if (splashScreen.active) {
                splashScreen.update();
                splashScreen.animate();
            } else if (overlay != null) {
                overlay.update();
            } else if (Network.enabled) {
                Network.getInstance().update();
                Network.getInstance().updateEffects();
            } else {
                hudLayer.update();
                hudLayer.updateEffects();
            }

            // tick runs every frame, even when a dialog takes the update.
            hudLayer.tick();
            pointerEvent[0] = false;
            pointerEvent[1] = false;
            // frameTick counts down once per frame, and reaching 0 turns followCamera off.
            if (GameScene.frameTick > 0 && --GameScene.frameTick == 0) {
                GameScene.followCamera = false;
            }

            // After 600000 ms (ten minutes) without a notice, a random tip is shown. showNotice
            // restarts the clock, so tips repeat every ten minutes, and lastTipTime 0 means no
            // notice yet and no tips.
            if (lastTipTime != 0L && Clock.now() - lastTipTime >= 600000L) {
                tipIndex = MathUtil.randomBelow(Strings.tips.length);
                showNotice(Strings.tipPrefix + Strings.tips[tipIndex]);
            }

            EffectHelper.update();
            FrameCycler.advance();
            // Chat reconnects are tried at most once every 5000 ms, and only when a chat
            // connection object exists.
            if (MidletGame.chatConnection != null && !MidletGame.chatConnection.isConnected() && nextReconnectTime - Clock.now() <= 0L) {
                nextReconnectTime = Clock.now() + 5000L;
                connectChat();
            }

            // Promoting the dialog after dispatch means it first updates on the next frame.
            if (pendingDialog != null) {
                overlay = pendingDialog;
                pendingDialog = null;
            }

            if (CursorFollower.instance != null) {
                CursorFollower.instance.moveToward();
            }

            Inventory.update();
        } catch (Exception ignore) {
        }

    }

    /**
     * In QWERTY mode, r, t, y, u and i in either case release slots 21, 23, 25, 27 and 29, the
     * same slots as digits 1, 3, 5, 7 and 9. Releasing clears keyHeld, but keyPressed is cleared
     * only for codes -1 to -5, w, a, s, d, 10 and space; other one-shot flags wait for a clear
     * method.
     */
    public final void keyReleased(int keyCode) {
        if (Settings2.qwerty) {
            lastChar = 0;
            if (keyCode == 114 || keyCode == 82) keyHeld[21] = false;
            if (keyCode == 116 || keyCode == 84) keyHeld[23] = false;
            if (keyCode == 121 || keyCode == 89) keyHeld[25] = false;
            if (keyCode == 117 || keyCode == 85) keyHeld[27] = false;
            if (keyCode == 105 || keyCode == 73) keyHeld[29] = false;
        }

        switch (keyCode) {
            case -7:
                keyHeld[13] = false;
                break;
            case -6:
                keyHeld[12] = false;
                return;
            case -5:
            case 10:
                keyHeld[5] = false;
                keyPressed[5] = false;
                return;
            case -4:
            case 100:
                keyHeld[6] = false;
                keyPressed[6] = false;
                return;
            case -3:
            case 97:
                keyHeld[4] = false;
                keyPressed[4] = false;
                return;
            case -2:
            case 115:
                keyHeld[8] = false;
                keyPressed[8] = false;
                return;
            case -1:
            case 119:
                keyHeld[2] = false;
                keyPressed[2] = false;
                return;
            case 32:
                keyHeld[30] = false;
                keyPressed[30] = false;
                return;
            case 35:
                keyHeld[11] = false;
                return;
            case 42:
                keyHeld[10] = false;
                return;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Digits 0 to 9 (codes 48 to 57) map to slots 20 to 29; e.g. '4' is 52-28 = 24.
                keyHeld[keyCode - 28] = false;
                return;
            default:
                break;
        }

    }

    /**
     * The position updates in scaled units, and once dragging, each further move appends a raw
     * point to dragPoints. A drag starts when the pointer is 15 or more from the press on either
     * axis: after a press at x 100, a move to 114 stays a press and a move to 115 becomes a drag.
     */
    public static void pointerDragged(int x, int y, int touchId) {
        pointerX[0] = x / Canvas.scale;
        touchY[0] = y / Canvas.scale;
        if (pointerDragged[0]) {
            dragPoints.add(new TouchPoint(x, y));
            return;
        }

        if (MathUtil.abs(pointerX[0] - pressX[0]) >= 15 || MathUtil.abs(touchY[0] - pressY[0]) >= 15) {
            pointerDragged[0] = true;
        }
    }

    /**
     * Text that is only whitespace is treated as no text.
     */
    public static void showItems(String title, String text, InventoryItem[] items, byte mode, byte type) {
        if (text != null && text.trim().length() == 0) {
            text = null;
        }

        ClientState dialog = new ClientState();
        dialog.initItems(title, items, text, mode, type);
        currentDialog = dialog;
    }

    public static void showSettings() {
        ClientState dialog = new ClientState();
        dialog.initSettings();
        currentDialog = dialog;
    }

    public static void showFriends() {
        ClientState dialog = new ClientState();
        dialog.initFriends();
        currentDialog = dialog;
    }

    public static void showShop() {
        ClientState dialog = new ClientState();
        dialog.initShop();
        overlay = dialog;
    }

    /**
     * networkHelper itself becomes the overlay after NetworkHelper.reset and show.
     */
    public static void showLoadingDialog() {
        NetworkHelper.reset();
        networkHelper.show();
        overlay = networkHelper;
    }

    /**
     * Opens the character dialog and, for a non-null character, requests its info with itemId
     * narrowed to a short.
     */
    public static void showItemDetail(ClientCharacter character, byte mode) {
        ClientState dialog = new ClientState();
        dialog.initCharacter(character, mode);
        overlay = dialog;
        if (character != null) {
            PacketSender.getInstance().requestInfo(Constants.viewCharacterCmd, (short) character.itemId);
        }

    }

    /**
     * Drops both dialog slots and all key and pointer flags; if the arrow sprite is at stage 0 or
     * later, its countdown restarts at 20.
     */
    public static void clearDialogs() {
        currentDialog = null;
        overlay = null;
        clearAllKeys();
        clearFlags();
        if (GameScene.arrowSprite.stage >= 0) {
            GameScene.arrowSprite.countdown = 20;
        }
    }

    public static void clearCurrentDialog() {
        currentDialog = null;
    }

    /**
     * Any call, even with an empty message, restarts the tip timer; only non-empty messages reach
     * the owner list.
     */
    public static void showNotice(String message) {
        lastTipTime = Clock.now();
        tipIndex = 0;
        if (message != null && message.length() > 0) {
            GameScene.ownerList.add(message);
        }

    }

    /**
     * Null or empty messages are ignored.
     */
    public static void showChatMessage(String message) {
        if (message != null && message.length() > 0) {
            // Messages wider than 140 pixels in the normal font go to splashScreen instead of the
            // overhead text.
            if (Fonts.normal.stringWidth(message) > 140) {
                GameMain.splashScreen.show(message);
                return;
            }

            GameScene.hudPanel.setOverheadText(message);
        }
    }

    /**
     * Keys reach only the top receiver, in the order currentDialog, overlay, network screen,
     * current screen; splashScreen takes no keys here. Any key also shows the HUD and ends
     * blackout.
     */
    public final void keyPressed(int keyCode) {
        // In QWERTY mode, digits, the range 65 to 122 (which takes in codes 91 to 96 as well as
        // letters), and codes 10, 8, 13 and 32 are remembered in lastChar.
        if (Settings2.qwerty && (keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 122 || keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32)) {
            lastChar = keyCode;
        }

        GameHud.showHud = true;
        Entity.blackout = false;
        Settings2.typingField = null;
        if (currentDialog != null) {
            currentDialog.keyPressed(keyCode);
        } else if (overlay != null) {
            overlay.keyPressed(keyCode);
        } else if (Network.enabled) {
            Network.getInstance().input.keyPressed(keyCode);
        } else {
            hudLayer.onKey(keyCode);
        }
        // A key a text field took (typed, or its edit begun or ended) is no command or direction.
        if (Settings2.typingField != null) return;

        // r, t, y, u and i in either case set slots 21, 23, 25, 27 and 29, the same slots the
        // switch below gives digits 1, 3, 5, 7 and 9.
        if (Settings2.qwerty) {
            if (lastChar != 114 && lastChar != 82) {
                if (lastChar != 116 && lastChar != 84) {
                    if (lastChar != 121 && lastChar != 89) {
                        if (lastChar != 117 && lastChar != 85) {
                            if (lastChar == 105 || lastChar == 73) {
                                keyHeld[29] = true;
                                keyPressed[29] = true;
                            }
                        } else {
                            keyHeld[27] = true;
                            keyPressed[27] = true;
                        }
                    } else {
                        keyHeld[25] = true;
                        keyPressed[25] = true;
                    }
                } else {
                    keyHeld[23] = true;
                    keyPressed[23] = true;
                }
            } else {
                keyHeld[21] = true;
                keyPressed[21] = true;
            }
        }

        // Codes -26, -21 and -7 all set slot 13.
        switch (keyCode) {
            case -26:
            case -21:
            case -7:
                keyHeld[13] = true;
                keyPressed[13] = true;
                break;
            case -6:
                keyHeld[12] = true;
                keyPressed[12] = true;
                return;
            case -5:
            case 10:
                keyHeld[5] = true;
                keyPressed[5] = true;
                return;
            case -4:
            case 100:
                keyHeld[6] = true;
                keyPressed[6] = true;
                return;
            case -3:
            case 97:
                keyHeld[4] = true;
                keyPressed[4] = true;
                return;
            case -2:
            case 115:
                keyHeld[8] = true;
                keyPressed[8] = true;
                return;
            case -1:
            case 119:
                keyHeld[2] = true;
                keyPressed[2] = true;
                return;
            case 32:
                keyHeld[30] = true;
                keyPressed[30] = true;
                return;
            case 35:
                keyHeld[11] = true;
                keyPressed[11] = true;
                return;
            case 42:
                keyHeld[10] = true;
                keyPressed[10] = true;
                return;
            // Digits map to slots 20 to 29; 54 and 55 have their own cases but land on the same
            // slots, 26 and 27.
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 56:
            case 57:
                keyHeld[keyCode - 28] = true;
                keyPressed[keyCode - 28] = true;
                return;
            case 54:
                keyHeld[26] = true;
                keyPressed[26] = true;
                return;
            case 55:
                keyHeld[27] = true;
                keyPressed[27] = true;
                return;
            // Codes 66 and 67 ('B' and 'C') set flags outside the key arrays, and no method here
            // clears them.
            case 66:
                isActionB = true;
                return;
            case 67:
                cKeyPressed = true;
                return;
            default:
                break;
        }

    }

    public static void pointerPressed(int x, int y, int touchId) {
        // Xử lý khi chạm vào màn hình
        GameHud.showHud = true;
        pointerDown[0] = true;
        pointerDragged[0] = false;
        touchHeld[0] = false;
        pointerReleased[0] = false;
        pointerLocked[0] = false;
        // On press, pointerEvent is set only when the screen captures touch; on release it is
        // always set.
        if (hudLayer.capturesTouch()) pointerEvent[0] = true;

        // The press position is kept so that drags and isPressInRect measure from it.
        pressX[0] = x / Canvas.scale;
        pressY[0] = y / Canvas.scale;
        pointerX[0] = x / Canvas.scale;
        touchY[0] = y / Canvas.scale;
        Entity.blackout = false;
    }

    public static void pointerReleased(int x, int y, int touchId) {
        // Xử lý khi thả cảm ứng
        if (!pointerDragged[0] && !pointerLocked[0]) {
            touchHeld[0] = true;
        }

        // The clears run before the release is recorded, because they reset pointerReleased too.
        clearAllKeys();
        clearFlags();
        pointerDown[0] = false;
        pointerReleased[0] = true;
        pointerDragged[0] = false;
        pointerEvent[0] = true;
        pointerLocked[0] = false;
        pointerX[0] = x / Canvas.scale;
        touchY[0] = y / Canvas.scale;
    }

    /**
     * True when neither pointer slot is down.
     */
    public static boolean isAllReleased() {
        byte count = (byte) pointerDown.length;

        for (byte index = 0; index < count; ++index) {
            if (pointerDown[index]) {
                return false;
            }
        }

        return true;
    }

    /**
     * clearFlags drops one-shot presses in slots 0 to 29, and clearAllKeys drops held keys in 0 to
     * 29; releaseKey and clearHeldKey do the same for one slot. All four also clear the pointer
     * down and release flags.
     */
    public static void clearFlags() {
        int length = pointerReleased.length;

        for (int index = 0; index < length; ++index) {
            pointerReleased[index] = false;
            pointerDown[index] = false;
        }

        for (int index = 0; index < 30; ++index) {
            keyPressed[index] = false;
        }

    }

    public static void releaseKey(int key) {
        int length = pointerReleased.length;

        for (int index = 0; index < length; ++index) {
            pointerReleased[index] = false;
            pointerDown[index] = false;
        }

        keyPressed[key] = false;
    }

    public static void clearAllKeys() {
        int length = pointerReleased.length;

        for (int index = 0; index < length; ++index) {
            pointerReleased[index] = false;
            pointerDown[index] = false;
        }

        for (int index = 0; index < 30; ++index) {
            keyHeld[index] = false;
        }

    }

    public static void clearHeldKey(int key) {
        int length = pointerReleased.length;

        for (int index = 0; index < length; ++index) {
            pointerReleased[index] = false;
            pointerDown[index] = false;
        }

        keyHeld[key] = false;
    }

    /**
     * Clears every key and pointer flag, including repeats, taps, drags and one-frame events.
     */
    public static void resetAll() {
        clearAllKeys();
        clearFlags();
        int length = pointerDown.length;

        for (int index = 0; index < length; ++index) {
            pointerDown[index] = false;
            pointerReleased[index] = false;
        }

        for (int index = 0; index < 30; ++index) {
            keyRepeat[index] = false;
        }

        int touchCount = touchHeld.length;

        for (int index = 0; index < touchCount; ++index) {
            touchHeld[index] = false;
            pointerDragged[index] = false;
            pointerEvent[index] = false;
            pointerDown[index] = false;
        }

    }

    /**
     * Connects to the main server only when disconnected, using serverIndex for both host and
     * port, then connects chat.
     */
    public static void connectServer() {
        // Kết nối server nếu chưa kết nối
        if (!MidletGame.mainConnection.isConnected()) {
            String host = Clock.servers[serverIndex][1];
            int serverPort = port[serverIndex];
            MidletGame.mainConnection.connect(host, serverPort);
        }

        connectChat();
    }

    /**
     * Chat always uses the first chat server entry, on port 19180.
     */
    private static void connectChat() {
        if (!MidletGame.chatConnection.isConnected()) {
            String host = Clock.chatServers[0][1];
            MidletGame.chatConnection.connect(host, 19180);
        }
    }

    /**
     * Whole seconds from Clock.now(), cast to an int.
     */
    public static int currentSeconds() {
        return (int) (Clock.now() / 1000L);
    }

    /**
     * True while the pointer is down or just released inside the rectangle, edges included: x 10
     * and w 20 accept 10 through 30.
     */
    public static boolean isTouchInRect(int x, int y, int w, int h, int button) {
        return !pointerDown[0] && !pointerReleased[0] ? false : isTouched(x, y, w, h, 0);
    }

    /**
     * Like isTouchInRect, but only after a tap.
     */
    public static boolean isHeldInRect(int x, int y, int w, int h, int button) {
        return !touchHeld[0] ? false : isTouched(x, y, w, h, 0);
    }

    public static boolean isTouched(int x, int y, int w, int h, int button) {
        return pointerX[button] >= x && pointerX[button] <= x + w && touchY[button] >= y && touchY[button] <= y + h;
    }

    /**
     * Tests where the touch began, so a drag that has left the rectangle still counts.
     */
    public static boolean isPressInRect(int x, int y, int w, int h, int button) {
        return pressX[button] >= x && pressX[button] <= x + w && pressY[button] >= y && pressY[button] <= y + h;
    }

    /**
     * Direction 0 is slot 8 or digit 8, 1 is slot 2 or digit 2, 2 is slot 4 or digit 4, and 3 is
     * slot 6 or digit 6; anything else is false.
     */
    public static boolean isKeyHeld(int direction) {
        switch (direction) {
            case 0:
                return keyHeld[8] || keyHeld[28];
            case 1:
                return keyHeld[2] || keyHeld[22];
            case 2:
                return keyHeld[4] || keyHeld[24];
            case 3:
                return keyHeld[6] || keyHeld[26];
            default:
                return false;
        }
    }

    public static boolean isAnyDirection() {
        return isKeyHeld(2) || isKeyHeld(3) || isKeyHeld(1) || isKeyHeld(0);
    }

    /**
     * Values 0 to 5 from randomBelow(10) give 6, and higher values give 143.
     */
    public static int randomIconId(int type, int level) {
        return MathUtil.randomBelow(10) <= 5 ? 6 : 143;
    }

    /**
     * Every type gets 10 seconds, returned in milliseconds.
     */
    public static long getDelay(int type) {
        long seconds = 10L;
        return seconds * 1000L;
    }

    /**
     * Reads DisplayConfig live, unlike the screenWidth cached at construction.
     */
    public static int getScreenWidth() {
        return DisplayConfig.width;
    }

    public static int getScreenHeight() {
        return DisplayConfig.height;
    }

    public static boolean isConnected() {
        return MidletGame.mainConnection.isConnected();
    }

    public static boolean isChatConnected() {
        return MidletGame.chatConnection.isConnected();
    }

    public static void exitGame() {
        MidletGame.exit();
    }

    public static void openUrl(String url) {
        MidletGame.openUrl(url);
    }

    public static boolean isSimulator() {
        return false;
    }

    public static Connection getConnection() {
        return MidletGame.mainConnection;
    }

    public static Connection getChatConnection() {
        return MidletGame.chatConnection;
    }

    public static void pauseApp() {
        MidletGame.pause();
    }

    public static String normalizeUrl(String url) {
        return MidletGame.normalizeUrl(url);
    }

    public static void resumeApp() {
        MidletGame.resume();
    }

    public static void destroyApp() {
        MidletGame.destroy();
    }

    // ---- Members the screens and handlers share ----

    /** The achievements screen, made when first shown. */
    public static Overlay achievements;
    /** The storage chooser opened from a chest. */
    public static ItemMenu3 activeScreen;
    /** The background of the current map (MapBackground), null when the map has none. */
    public static MapBackground itemManager;
    /** The chat input is in its default (non-QWERTY) mode. */
    public static boolean defaultInputMode;
    /** Item lists do not show the preview pane. */
    public static boolean hidePreview;
    /** The tutorial waits for the player before step 0 of stage 5. */
    public static boolean isEnabled = true;
    /** Half the width of a soft key: the x of the left soft key's centre. */
    public static int itemHeight = 30;
    /** Menus opened by the server: the craft/recipe menu and the revive tab menu. */
    public static ItemMenu3 itemMenu;
    public static ItemMenu3 tabMenu;
    /** The inbox screen shown on one tab (2 messages, 3 requests, 4 gifts). */
    public static EntryListPanel notificationScreen;
    /** The quest data shown by the quest panel. */
    public static ObjectList questData = new ObjectList((byte) 0);
    /** The layer decoded sprites are put on (0 the world). */
    public static int screenLayer;
    public static SoundBank soundBank = new SoundBank();
    /** Extra top margin of the notices (below a status bar). */
    public static int topOffset;
    /** Time of the player's last own action while auto play runs. */
    public static long lastManualInput;

    /** Leaves the game session: closes both connections and the dialogs and goes back to the login screen; the caller resets the player. */
    public static void closeApp() {
        // clearDialogs runs first, so no dialog from the session stays on screen.
        clearDialogs();
        // Each connection is closed only if it exists.
        if (MidletGame.mainConnection != null) MidletGame.mainConnection.close();
        if (MidletGame.chatConnection != null) MidletGame.chatConnection.close();
        soundBank.stopAll();
        EventBus.events.removeAllElements();
        MiniMap.markers.removeAllElements();
        // The session's chat, inbox, friends and party go with it.
        helpScreen = new ChatManager();
        EntryListPanel.entries.removeAllElements();
        EntryListPanel.globalEntries.removeAllElements();
        GameHud.unreadCount = 0;
        TradeWindow2.soldList.removeAllElements();
        PlayerCharacter.tradeSession = null;
        // Back to the login form.
        if (resourceLoader != null) resourceLoader.reset();
    }

    /** Weapons play their idle animation by themselves, except on low devices. */
    public static boolean isAutoAnimate() {
        return !isLowDevice;
    }

    /** The player acted by hand while auto play runs: remembered so auto play waits a moment. */
    public static void onManualInput() {
        lastManualInput = Clock.now();
    }

    /** Opens the quest panel with the quest data. */
    public static void openQuest() {
        questPanel.reset();
        questPanel.load(questData);
    }

    /** Asks the server for the player's own profile. */
    public static void openProfile() {
        PacketSender.getInstance().sendExamine((byte) 1, GameScene.player.id);
    }

    /** Turns auto task on or off (the task in PlayerCharacter.activeTask is followed when on). */
    public static void toggleStateA() {
        // Flips the flag, reports the new state in a chat message and refreshes the options.
        autoTask = !autoTask;
        showChatMessage(StringsRes.stateAText + ": " + (autoTask ? StringsRes.onText : StringsRes.offText));
        PanelUpdater.refreshOptions();
    }

    /** Turns auto pickup on or off. */
    public static void toggleStateB() {
        PlayerCharacter.autoPickup = !PlayerCharacter.autoPickup;
        showChatMessage(StringsRes.stateBText + ": " + (PlayerCharacter.autoPickup ? StringsRes.onText : StringsRes.offText));
        PanelUpdater.refreshOptions();
    }

    /** Auto task is on. */
    public static boolean autoTask;

    /** Draws the quest marks over the NPCs of the posted events: "!" quest offered, "?" quest done. */
    public static void drawOverlay(Canvas g) {
        // From here on the scene draws in screen coordinates (the HUD): the map's offset ends.
        resetCanvas(g);
        // Nothing is drawn until the outline font and the camera exist.
        if (Fonts.outline == null || BaseScreen.camera == null) return;
        int n = EventBus.events.size();
        for (int i = 0; i < n; ++i) {
            ItemEvent e = (ItemEvent) EventBus.events.elementAt(i);
            // Only states 2 and 3 get a mark.
            if (e.state != 2 && e.state != 3) continue;
            // The screen position is the event's world position minus the camera, 48 pixels
            // higher; e.g. an event at (300, 200) with the camera at (250, 100) is drawn at (50,
            // 52). Marks more than 10 pixels off screen are skipped.
            int x = e.x - BaseScreen.camera.posX;
            int y = e.y - BaseScreen.camera.posY - 48;
            if (x < -10 || y < -10 || x > screenWidth + 10 || y > screenHeight + 10) continue;
            Fonts.outline.drawString(g, e.state == 2 ? "!" : "?", x, y, 2);
        }
    }
}
