package unnamed;

/**
 * The chat window (GameMain.showHelp): the conversations of GameMain.helpScreen (ChatManager) as
 * tabs over their last lines, and a line to write in. A line written on the world tab is public
 * chat (op 27, the server sends it back to everyone near, the writer too); on a player's tab it
 * is a private line to that player (op 34), kept in the tab at once. The system, notice and help
 * tabs only read.
 * Keys: left and right change the tab while the line is not being edited, fire edits, the left
 * soft key sends, the right one closes; on a touch screen a tab or the line is tapped.
 */
public class ChatWindow extends Popup {

    /** Command types of the window's soft keys. */
    public static final int SEND = 0;

    private static ChatWindow instance;

    public Settings2 input;
    private int tabsY;
    private int tabHeight;
    private int linesY;
    private int linesHeight;
    /** Left edge and width of each tab cell as last drawn (for taps). */
    private int[] tabX = new int[0];
    private int[] tabWidth = new int[0];

    public static ChatWindow getInstance() {
        if (instance == null) {
            instance = new ChatWindow();
        }
        return instance;
    }

    /** Opens the window over the current screen, on the chat's current tab (the world tab if none). */
    public void open() {
        ChatManager chat = GameMain.helpScreen;
        chat.addEntry(Strings.chatTabTitle, "", "", (byte) 0, chat.currentTab == null);
        chat.addEntry(chat.currentTab, "", "", (byte) 0, true);
        layout();
        GameMain.currentDialog = this;
    }

    public void layout() {
        this.title = Strings.chatWindowTitle;
        this.boxX = 4;
        this.boxY = 4;
        this.boxWidth = GameMain.screenWidth - 8;
        this.boxHeight = GameMain.screenHeight - GameMain.rowHeight - 12;
        this.tabHeight = Fonts.main.getHeight() + 6;
        this.tabsY = this.boxY + GameMain.rowHeight + 6;
        int inputY = this.boxY + this.boxHeight - Settings2.lineHeight() - 8;
        if (GameMain.isTouchScreen) {
            inputY -= Constants.buttonHeight + 4;
        }
        this.linesY = this.tabsY + this.tabHeight + 4;
        this.linesHeight = inputY - 4 - this.linesY;
        String kept = this.input == null ? "" : this.input.getText();
        this.input = new Settings2(this.boxX + 8, inputY, this.boxWidth - 16);
        this.input.setMaxLength(100);
        this.input.setText(kept);
        this.input.setFocused(true);
        this.primaryCommand = new HudLabel(Strings.sendLabel, SEND);
        this.tertiaryCommand = new HudLabel(Strings.close, -1);
        this.secondaryCommand = null;
        if (GameMain.isTouchScreen) {
            this.input.openEditor();
        }
        placeCommands();
    }

    /** The tab shown. */
    public String tab() {
        String tab = GameMain.helpScreen.currentTab;
        return tab == null ? Strings.chatTabTitle : tab;
    }

    /** Shows the tab index steps away from the current one (wrapping). */
    public void turn(int steps) {
        ChatManager chat = GameMain.helpScreen;
        int n = chat.tabs.size();
        if (n == 0) {
            return;
        }
        int i = chat.tabs.indexOf(tab());
        i = ((i < 0 ? 0 : i) + steps + n) % n;
        chat.addEntry((String) chat.tabs.elementAt(i), "", "", (byte) 0, true);
    }

    /** False for the tabs of the game's own lines (system, notices, help): they only read. */
    public static boolean isConversation(String tab) {
        return !tab.equals(Strings.systemTag) && !tab.equals(Strings.systemChannel) && !tab.equals(Strings.helpTitle)
                && !tab.equals(Strings.noticeTag) && !tab.equals(Strings.warnTag) && !tab.equals(Strings.whisperTag);
    }

    /** Sends the written line to the tab shown; an empty line is not sent. */
    public void send() {
        String text = this.input.getText().trim();
        if (text.length() == 0) {
            return;
        }
        String tab = tab();
        if (tab.equals(Strings.chatTabTitle)) {
            PacketSender.getInstance().sendStringAndNotify(text);
        } else if (!isConversation(tab)) {
            return;
        } else {
            PacketSender.getInstance().sendTwoStrings(tab, text);
            GameMain.helpScreen.addEntry(tab, GameScene.player.name + ": ", text, (byte) 0, true);
        }
        this.input.clear();
        if (GameMain.isTouchScreen) {
            this.input.openEditor();
        }
    }

    public void onCommand(int type, int subType) {
        if (type == SEND) {
            send();
        } else if (type == -1) {
            close();
        }
    }

    public void close() {
        super.close();
        GameMain.helpScreen.active = false;
        GameHud.chatMode = 0;
    }

    public void keyPressed(int keyCode) {
        if (!this.input.editing && (keyCode == -3 || keyCode == -4)) {
            turn(keyCode == -3 ? -1 : 1);
            return;
        }
        this.input.keyPressed(keyCode);
    }

    public void update() {
        this.input.update();
        if (GameMain.isTouchScreen) {
            for (int i = 0; i < this.tabX.length; i++) {
                if (GameMain.isHeldInRect(this.tabX[i], this.tabsY, this.tabWidth[i], this.tabHeight, 0)) {
                    GameMain.touchHeld[0] = false;
                    GameMain.helpScreen.addEntry((String) GameMain.helpScreen.tabs.elementAt(i), "", "", (byte) 0, true);
                }
            }
            this.input.handleTouch();
        }
        super.update();
    }

    public void paint(Canvas g) {
        ChatManager chat = GameMain.helpScreen;
        ActionBar.prepareFrame(g);
        ActionBar.paintTitledBox(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, this.title);
        Fonts font = Fonts.main;
        // the tabs, unread ones marked with a star
        int n = chat.tabs.size();
        if (this.tabX.length != n) {
            this.tabX = new int[n];
            this.tabWidth = new int[n];
        }
        int x = this.boxX + 6;
        String shown = tab();
        for (int i = 0; i < n; i++) {
            String name = (String) chat.tabs.elementAt(i);
            String label = chat.unread.contains(name) ? name + "*" : name;
            int w = font.stringWidth(label) + 10;
            this.tabX[i] = x;
            this.tabWidth[i] = w;
            g.setColor(name.equals(shown) ? 0x5a6e96 : 0x283048);
            g.fillRect(x, this.tabsY, w - 2, this.tabHeight);
            font.drawString(g, label, x + 4, this.tabsY + 3, 0);
            x += w;
        }
        // the last lines of the tab shown that fit
        ObjectList lines = (ObjectList) chat.lines.get(shown);
        int lineHeight = font.getHeight() + 2;
        int rows = this.linesHeight / lineHeight;
        ObjectList wrapped = new ObjectList((byte) 0);
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String[] parts = font.wrap((String) lines.elementAt(i), this.boxWidth - 20);
            for (int j = 0; j < parts.length; j++) {
                wrapped.addElement(parts[j]);
            }
        }
        int first = wrapped.size() > rows ? wrapped.size() - rows : 0;
        for (int i = first; i < wrapped.size(); i++) {
            font.drawString(g, (String) wrapped.elementAt(i), this.boxX + 10, this.linesY + (i - first) * lineHeight, 0);
        }
        GameMain.resetCanvas(g);
        this.input.paintClipped(g);
        drawCommands(g);
    }
}
