package unnamed;

/**
 * The game's general dialog: a message (paged when it is long), optionally a list of choices or a
 * number field, and its commands. Each init method fills it for one use. Command -1 closes it,
 * -2 turns to the next page; a chosen entry of a menu closes the dialog and goes to the current
 * screen's handleCommand with the entry's command and sub-command.
 * The help dialog (initHelp, GameMain.showHelp) is the chat: the conversations of
 * GameMain.helpScreen (ChatManager) as tabs over their last lines, and a line to write in. A line
 * written on the world tab is public chat (op 27); on a player's tab it is a private line to that
 * player (op 34), kept in the tab at once. The system, notice and help tabs only read.
 * Keys: left and right change the tab while the line is not being edited, fire edits, the left
 * soft key sends, the right one closes; on a touch screen a tab or the line is tapped.
 */
public class ClientState extends Popup {

    /**
     * These negative command codes are the dialog's own and are handled in onCommand itself.
     */
    private static final int NEXT_PAGE = -2;
    private static final int SUBMIT = -3;
    /** The quest dialog's commands (the sub-command is the quest id): accept, hand in. */
    private static final int ACCEPT_QUEST = -4;
    private static final int FINISH_QUEST = -5;
    /**
     * This is the height of one message line in pixels.
     */
    private static final int LINE_HEIGHT = 15;
    /** Command type of the help dialog's send key. */
    public static final int SEND = 0;

    private String[] pages;
    private int page;
    private HudLabel finalCommand;
    private boolean closable;
    private HudLabel[] choices;
    private int selected;
    private Settings2 field;
    private int minValue;
    private int maxValue;
    private byte inputMode;
    /** Where a tutorial bubble points from: 2 below the box, 3 above it; 0 for a plain dialog. */
    private int pointer;
    private int pointerX;
    private int pointerY;
    /** The help dialog's line to write in; null for the other dialogs. */
    public Settings2 input;
    private int tabsY;
    private int tabHeight;
    private int linesY;
    private int linesHeight;
    /** Left edge and width of each tab cell as last drawn (for taps). */
    private int[] tabX = new int[0];
    private int[] tabWidth = new int[0];

    public ClientState() {
    }

    /**
     * Setting input to null turns the dialog back into a plain one; ChatManager.isClosed then sees
     * the chat as closed.
     */
    private void clear() {
        this.primaryCommand = null;
        this.secondaryCommand = null;
        this.tertiaryCommand = null;
        this.choices = null;
        this.field = null;
        this.pages = null;
        this.pointer = 0;
        this.input = null;
    }

    private HudLabel closeCommand() {
        return new HudLabel(Strings.close, -1);
    }

    /** A message with one command; closable adds a close key when the command does not close. */
    public void initAlert(String message, HudLabel command, boolean closable) {
        clear();
        this.closable = closable;
        layoutBox(message, LINE_HEIGHT);
        this.primaryCommand = command;
        // A command of type -1 already closes the dialog, so no second close key is added.
        if (closable && command != null && command.getType() != -1) {
            this.tertiaryCommand = closeCommand();
        }
        placeCommands();
    }

    public void initTitledAlert(String message, HudLabel command, boolean closable, String title) {
        initAlert(message, command, closable);
        this.title = title;
    }

    /** A titled text with only a close command. */
    public void initInfo(String title, String text) {
        initAlert(text, closeCommand(), false);
        this.title = title;
    }

    /** Shows the pages one after another; the command comes with the last page. */
    public void initPagedAlert(String[] pages, HudLabel command, boolean closable, String title) {
        this.finalCommand = command;
        // With a single page, the final command shows at once.
        initTitledAlert(pages[0], pages.length > 1 ? new HudLabel(">>", NEXT_PAGE) : command, closable, title);
        // pages and page are set after initTitledAlert because its clear() nulls pages.
        this.pages = pages;
        this.page = 0;
    }

    /** A question: the command confirms, the other key cancels. */
    public void initConfirm(String message, HudLabel command) {
        clear();
        layoutBox(message, LINE_HEIGHT);
        this.primaryCommand = command;
        this.tertiaryCommand = new HudLabel(Strings.cancel, -1);
        placeCommands();
    }

    /** A question with its choices: the labels of the list (HudLabels), one per row. */
    public void initListConfirm(String message, ObjectList list) {
        // A null list gives a dialog with no choices.
        HudLabel[] labels = new HudLabel[list == null ? 0 : list.size()];
        for (int i = 0; i < labels.length; i++) {
            Object o = list.elementAt(i);
            // Entries that are not labels become labels of type -1, so choosing one only closes
            // the dialog.
            labels[i] = o instanceof HudLabel ? (HudLabel) o : new HudLabel(String.valueOf(o), -1);
        }
        initChoices(null, message, labels);
    }

    /** A number field from minValue to maxValue; the number goes to the screen as command mode. */
    public void initInput(String title, String text, int minValue, int maxValue, byte mode) {
        clear();
        layoutBox(text, LINE_HEIGHT);
        this.title = title;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.inputMode = mode;
        // The box grows upward by the field's height plus 12 px, so its bottom stays where it was.
        this.boxHeight += Settings2.lineHeight() + 12;
        this.boxY -= Settings2.lineHeight() + 12;
        int width = this.boxWidth - 60;
        // The field sits at the bottom of the box, above the touch buttons when there are any.
        this.field = new Settings2(this.boxX + 30, this.boxY + this.boxHeight - (GameMain.isTouchScreen ? Constants.buttonHeight + 5 : 0) - (Settings2.lineHeight() + 8), width);
        this.field.setInputMode(1);
        // The field starts at minValue.
        this.field.setText(String.valueOf(minValue));
        this.field.prepare();
        this.primaryCommand = new HudLabel(Strings.okLabel, SUBMIT);
        this.tertiaryCommand = closeCommand();
        if (!GameMain.isTouchScreen) {
            this.field.setFocused(true);
            // Without touch, the middle soft key edits the field; update keeps it set to the
            // field's current edit command.
            this.secondaryCommand = this.field.editCommand;
        }
        placeCommands();
    }

    /**
     * A quest: its title, text, details and progress; an offered quest can be accepted (C->S -98),
     * a done one (or a talk quest at its NPC) finished (C->S -107).
     */
    public void initSlots(SlotList quest) {
        StringBuffer text = new StringBuffer();
        if (quest.text != null) {
            text.append(quest.text);
        }
        if (quest.detail != null) {
            text.append('\n').append(quest.detail);
        }
        // Progress is shown only for quests that are not on offer.
        if (!SlotList.available.contains(quest)) {
            text.append('\n').append(quest.progress());
        }
        initInfo(quest.title, text.toString());
        int command = 0;
        // A quest on offer can only be accepted, even if it also appears in another list.
        if (SlotList.available.contains(quest)) {
            command = ACCEPT_QUEST;
        } else if (SlotList.completed.contains(quest) || SlotList.rewarded.contains(quest) || (SlotList.inProgress.contains(quest) && quest.mode == 2)) {
            command = FINISH_QUEST;
        }
        // With neither command, the dialog keeps the close key from initInfo.
        if (command != 0) {
            this.primaryCommand = new HudLabel(command == ACCEPT_QUEST ? Strings.acceptQuest : Strings.finishQuest, command, quest.id, null);
            this.tertiaryCommand = closeCommand();
            // The commands are placed again because they were replaced after initInfo placed them.
            placeCommands();
        }
    }

    /** Items received: the text, then one line per item name. */
    public void initItems(String title, InventoryItem[] items, String text, byte mode, byte type) {
        StringBuffer buf = new StringBuffer(text == null ? "" : text);
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].name != null) {
                if (buf.length() > 0) {
                    buf.append('\n');
                }
                buf.append(items[i].name);
            }
        }
        initInfo(title, buf.toString());
    }

    /** A character's card, filled in when the server's answer arrives. */
    public void initCharacter(ClientCharacter character, byte mode) {
        initInfo(character == null ? "" : character.name, Strings.pleaseWait);
        this.screenId = CHARACTER_CARD;
    }

    /** The chat, on the chat's current tab (the world tab if none). */
    public void initHelp() {
        clear();
        ChatManager chat = GameMain.helpScreen;
        // The first call makes sure the world tab exists, and opens it only when no tab is
        // current. The second call shows the current tab and clears its unread mark.
        chat.addEntry(Strings.chatTabTitle, "", "", (byte) 0, chat.currentTab == null);
        chat.addEntry(chat.currentTab, "", "", (byte) 0, true);
        this.title = Strings.chatWindowTitle;
        this.boxX = 4;
        this.boxY = 4;
        this.boxWidth = GameMain.screenWidth - 8;
        this.boxHeight = GameMain.screenHeight - GameMain.rowHeight - 12;
        this.tabHeight = Fonts.main.getHeight() + 6;
        this.tabsY = this.boxY + GameMain.rowHeight + 6;
        // The line sits at the bottom of the box, raised above the touch buttons when there are
        // any.
        int inputY = this.boxY + this.boxHeight - Settings2.lineHeight() - 8;
        if (GameMain.isTouchScreen) {
            inputY -= Constants.buttonHeight + 4;
        }
        this.linesY = this.tabsY + this.tabHeight + 4;
        // The lines take the space between the tabs and the line, with a 4 px gap on each side.
        this.linesHeight = inputY - 4 - this.linesY;
        this.input = new Settings2(this.boxX + 8, inputY, this.boxWidth - 16);
        this.input.setMaxLength(100);
        this.input.setFocused(true);
        this.primaryCommand = new HudLabel(Strings.sendLabel, SEND);
        this.tertiaryCommand = new HudLabel(Strings.close, -1);
        if (GameMain.isTouchScreen) {
            this.input.openEditor();
        }
        placeCommands();
    }

    /** The tab the help dialog shows. */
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
        // A current tab not found in the list counts as index 0. Adding n keeps the sum
        // non-negative: 3 tabs, index 0, steps -1 gives (0 - 1 + 3) % 3 = 2.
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
        // World tab lines go out as public chat and conversation tabs as private lines. On the
        // read-only tabs the method returns before clear(), so the text stays in the line.
        if (tab.equals(Strings.chatTabTitle)) {
            PacketSender.getInstance().sendStringAndNotify(text);
        } else if (!isConversation(tab)) {
            return;
        } else {
            PacketSender.getInstance().sendTwoStrings(tab, text);
            // The player's own line is added under their name, since the private line is kept in
            // the tab at once.
            GameMain.helpScreen.addEntry(tab, GameScene.player.name + ": ", text, (byte) 0, true);
        }
        // The line is only emptied once a line has been sent.
        this.input.clear();
        if (GameMain.isTouchScreen) {
            this.input.openEditor();
        }
    }

    public void close() {
        super.close();
        // Only the help dialog resets the chat state; the other dialogs leave it as it is.
        if (this.input != null) {
            GameMain.helpScreen.active = false;
            GameHud.chatMode = 0;
        }
    }

    /**
     * The menus of GameMain.showMenu, showOptions, showSettings, showFriends and showShop:
     * nothing in the program opens them and their callers read nothing from them.
     */
    public void initMenu() {
    }

    public void initOptions() {
    }

    public void initSettings() {
    }

    public void initFriends() {
    }

    public void initShop() {
    }

    /**
     * A tutorial bubble: the text wrapped to width, with the box placed next to x, y; pointer 2
     * puts the box above the point, 3 below it. The command is shown as the box's key.
     */
    public void setup(String text, HudLabel command, int x, int y, int pointer, int width) {
        clear();
        // These wrapped lines are what paint draws in the bubble.
        this.lines = Fonts.main.wrap(text, width);
        this.boxWidth = width + 12;
        this.boxHeight = this.lines.length * LINE_HEIGHT + 10;
        if (GameMain.isTouchScreen) {
            // Room for the command's button under the text.
            this.boxHeight += Constants.buttonHeight + 5;
        }
        this.boxX = x - this.boxWidth / 2;
        // Pointer 3 puts the box 8 px below the point; any other value puts it 8 px above.
        this.boxY = pointer == 3 ? y + 8 : y - this.boxHeight - 8;
        // The box keeps a 2 px margin from the screen edges. A box wider than the screen keeps its
        // left edge at 2.
        if (this.boxY < 2) {
            this.boxY = 2;
        }
        if (this.boxX < 2) {
            this.boxX = 2;
        } else if (this.boxX + this.boxWidth > GameMain.screenWidth - 2) {
            this.boxX = GameMain.screenWidth - 2 - this.boxWidth;
        }
        this.pointer = pointer;
        this.pointerX = x;
        this.pointerY = y;
        this.primaryCommand = command;
        placeCommands();
    }

    private void initChoices(String title, String message, HudLabel[] labels) {
        clear();
        layoutBox(message, LINE_HEIGHT);
        // A list without a choice that closes it gets a close command of its own, in the row of
        // buttons that layoutBox leaves room for; the right soft key is that command, or else the
        // list's own close choice.
        HudLabel closes = null;
        // If more than one choice closes, the last one found is used.
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].getType() == -1) {
                closes = labels[i];
            }
        }
        if (closes != null && GameMain.isTouchScreen) {
            this.boxHeight -= Constants.buttonHeight;
            this.boxY += Constants.buttonHeight;
        }
        this.title = title;
        this.choices = labels;
        this.selected = 0;
        // Each choice row is a button plus 4 px, and the box grows upward by that much: buttons of
        // 20 px and 3 choices add 72 px.
        int rows = labels.length * (Constants.buttonHeight + 4);
        this.boxHeight += rows;
        this.boxY -= rows;
        // Only the top is pulled back on screen; the height stays the same.
        if (this.boxY < 0) {
            this.boxY = 0;
        }
        // The choices start below the title row and the message lines.
        int top = this.boxY + 10 + GameMain.rowHeight + this.lines.length * LINE_HEIGHT;
        for (int i = 0; i < labels.length; i++) {
            labels[i].setLabel(this.boxX + this.boxWidth / 2, top + i * (Constants.buttonHeight + 4) + Constants.buttonHeight / 2, null, labels[i].getText());
        }
        if (closes == null) {
            this.tertiaryCommand = closeCommand();
        }
        if (!GameMain.isTouchScreen && labels.length > 0) {
            // Without touch, the middle soft key is the selected choice; update keeps it in step
            // with the selection.
            this.secondaryCommand = labels[0];
        }
        placeCommands();
        if (closes != null) {
            // Set after placeCommands, so the choice keeps its row and no second button shows.
            this.tertiaryCommand = closes;
        }
    }

    public void paint(Canvas g) {
        if (this.input != null) {
            paintHelp(g);
            return;
        }
        if (this.pointer != 0) {
            // A tutorial bubble: a light box with a small arrow toward the point it explains.
            GameMain.resetCanvas(g);
            g.setColor(0xFFF5D2);
            g.fillRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 6, 6);
            // The arrow runs from the point to the edge of the box nearest it.
            int tipY = this.pointer == 3 ? this.boxY : this.boxY + this.boxHeight;
            g.drawLine(this.pointerX, this.pointerY, this.pointerX, tipY);
            for (int i = 0; i < this.lines.length; i++) {
                Fonts.shadowFont.drawString(g, this.lines[i], this.boxX + this.boxWidth / 2, this.boxY + 5 + i * LINE_HEIGHT, 2);
            }
            drawCommands(g);
            return;
        }
        super.paint(g);
        if (this.field != null) {
            this.field.paint(g);
        }
        if (this.choices != null) {
            for (int i = 0; i < this.choices.length; i++) {
                HudLabel c = this.choices[i];
                if (i == this.selected && !GameMain.isTouchScreen) {
                    g.setColor(0xFFE65A);
                    g.drawRect(this.boxX + 8, c.getY() - Constants.buttonHeight / 2, this.boxWidth - 17, Constants.buttonHeight - 1);
                }
                c.draw(g, c.getX(), c.getY(), false);
            }
        }
    }

    /** The help dialog: the tabs (unread ones marked with a star), the last lines of the tab shown, the line. */
    private void paintHelp(Canvas g) {
        ChatManager chat = GameMain.helpScreen;
        ActionBar.prepareFrame(g);
        ActionBar.paintTitledBox(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, this.title);
        Fonts font = Fonts.main;
        int n = chat.tabs.size();
        // The cell arrays follow the tab count. update reads them for taps, so they always hold
        // the tabs as last drawn.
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

    public void keyPressed(int keyCode) {
        if (this.input != null) {
            // Left and right switch tabs only while the line is not being edited; while editing,
            // the keys go to the line.
            if (!this.input.editing && (keyCode == -3 || keyCode == -4)) {
                turn(keyCode == -3 ? -1 : 1);
                return;
            }
            this.input.keyPressed(keyCode);
            return;
        }
        if (this.field != null) {
            this.field.keyPressed(keyCode);
        }
    }

    public void update() {
        if (this.input != null) {
            this.input.update();
            if (GameMain.isTouchScreen) {
                for (int i = 0; i < this.tabX.length; i++) {
                    if (GameMain.isHeldInRect(this.tabX[i], this.tabsY, this.tabWidth[i], this.tabHeight, 0)) {
                        // The held flag is cleared so one tap switches tabs only once.
                        GameMain.touchHeld[0] = false;
                        GameMain.helpScreen.addEntry((String) GameMain.helpScreen.tabs.elementAt(i), "", "", (byte) 0, true);
                    }
                }
                this.input.handleTouch();
            }
            super.update();
            return;
        }
        if (this.field != null) {
            this.field.update();
            if (!GameMain.isTouchScreen) {
                this.secondaryCommand = this.field.editCommand;
            }
        }
        if (this.choices != null && this.choices.length > 0) {
            if (GameMain.keyHeld[8] || GameMain.keyHeld[2]) {
                // keyHeld[8] steps forward and keyHeld[2] steps back. Both are cleared next, so a
                // held key moves the selection once per press.
                int step = GameMain.keyHeld[8] ? 1 : -1;
                GameMain.clearHeldKey(8);
                GameMain.clearHeldKey(2);
                this.selected = ActionBar.clampIndex(this.selected + step, this.choices.length - 1, true);
                this.secondaryCommand = this.choices[this.selected];
            }
            if (GameMain.isTouchScreen) {
                for (int i = 0; i < this.choices.length; i++) {
                    this.choices[i].updateHover();
                }
            }
        }
        super.update();
        if (this.field != null) {
            this.field.handleTouch();
        }
    }

    public void onCommand(int type, int subType) {
        if (this.input != null) {
            // In the chat, only send and close act; every other command is ignored.
            if (type == SEND) {
                send();
            } else if (type == -1) {
                close();
            }
            return;
        }
        if (type == NEXT_PAGE && this.pages != null) {
            ++this.page;
            // The last page brings back the command passed to initPagedAlert.
            boolean last = this.page >= this.pages.length - 1;
            // title, pages and page are saved because initTitledAlert calls clear(), which nulls
            // pages.
            String title = this.title;
            String[] pages = this.pages;
            int page = this.page;
            initTitledAlert(pages[page], last ? this.finalCommand : new HudLabel(">>", NEXT_PAGE), this.closable, title);
            this.pages = pages;
            this.page = page;
            return;
        }
        if (type == ACCEPT_QUEST || type == FINISH_QUEST) {
            // The dialog closes before the quest request goes out.
            close();
            if (type == ACCEPT_QUEST) {
                PacketSender.getInstance().sendShortCode98((short) subType);
            } else {
                PacketSender.getInstance().sendShortCode107((short) subType);
            }
            return;
        }
        if (type == SUBMIT && this.field != null) {
            // Text that is not a number falls back to minValue, and the value is then clamped.
            // With a range of 1 to 99, "250" gives 99 and "abc" gives 1.
            int value = this.minValue;
            try {
                value = Integer.parseInt(this.field.getText().trim());
            } catch (Exception e) {
            }
            value = value < this.minValue ? this.minValue : value > this.maxValue ? this.maxValue : value;
            close();
            // The input mode goes to the screen as the command type, with the number as its
            // sub-command.
            GameMain.hudLayer.handleCommand(this.inputMode, value);
            return;
        }
        close();
        // Type -1 only closes. Every other command reaches the screen after the dialog has closed.
        if (type != -1 && GameMain.hudLayer != null) {
            GameMain.hudLayer.handleCommand(type, subType);
        }
    }
}
