package unnamed;

/**
 * The chat: one conversation per tab name (world, system, a player's name for private talk...),
 * each keeping its last lines. addEntry adds a line (sender prefix and text; an empty text only
 * opens the tab) and, when asked, opens the chat window on that tab. While the window is open
 * (active) the game does not take the keys.
 */
public class ChatManager {

    /** Lines kept per tab. */
    public static final int MAX_LINES = 30;

    /** The chat window is open. */
    public boolean active;
    /** Tab names, in opening order. */
    public ObjectList tabs = new ObjectList((byte) 0);
    /** The lines of each tab (an ObjectList of String), by tab name. */
    public StringMap lines = new StringMap();
    /** Tab names with lines not seen yet. */
    public ObjectList unread = new ObjectList((byte) 0);
    public String currentTab;

    public ChatManager() {
    }

    /**
     * Adds a chat line to the tab. kind 1 marks whisper and system lines (they count as unread
     * even while another tab is shown). open: show the chat window on this tab.
     */
    public void addEntry(String tab, String sender, String text, byte kind, boolean open) {
        // A null tab name is kept under the empty name.
        if (tab == null) tab = "";
        ObjectList tabLines = (ObjectList) this.lines.get(tab);
        if (tabLines == null) {
            tabLines = new ObjectList((byte) 0);
            this.lines.put(tab, tabLines);
            this.tabs.addElement(tab);
        }
        // This is called for its side effect: it drops active when another dialog replaced the
        // chat, so the unread test below sees whether the chat is really shown.
        isClosed();
        if (text != null && text.length() > 0) {
            tabLines.addElement((sender == null ? "" : sender) + text);
            while (tabLines.size() > MAX_LINES) tabLines.removeElementAt(0);
            // The tab is marked unread when the window is closed, or when another tab is shown and
            // the line is kind 1. Plain lines on a hidden tab are not marked while the window is
            // open.
            if ((!this.active || !tab.equals(this.currentTab)) && (kind == 1 || !this.active)
                    && !this.unread.contains(tab)) {
                this.unread.addElement(tab);
            }
        }
        // With empty text this only switches tabs; initHelp and ClientState.turn use it that way.
        if (open) {
            this.currentTab = tab;
            this.active = true;
            this.unread.removeElement(tab);
        }
    }

    /** True while the chat (the help dialog) is not shown; a chat another dialog replaced is closed. */
    public boolean isClosed() {
        // The chat counts as open only while the current dialog is the help dialog, the
        // ClientState whose input is set.
        if (this.active && (!(GameMain.currentDialog instanceof ClientState) || ((ClientState) GameMain.currentDialog).input == null)) {
            this.active = false;
        }
        return !this.active;
    }
}
