package unnamed;

/**
 * The quest panel (GameMain.questPanel): load shows the player's quests (GameMain.questData, one
 * entry per quest) in an info dialog; reset forgets what was shown.
 */
public class QuestLog {

    /** The quest lines last shown. */
    public String text = "";

    public QuestLog() {
    }

    public void reset() {
        this.text = "";
    }

    public void load(ObjectList quests) {
        StringBuffer sb = new StringBuffer();
        int n = quests == null ? 0 : quests.size();
        for (int i = 0; i < n; ++i) {
            // A newline goes only between entries, never after the last.
            if (sb.length() > 0) sb.append('\n');
            sb.append(String.valueOf(quests.elementAt(i)));
        }
        // A null or empty list shows the no-entries text instead; the dialog opens either way.
        this.text = n == 0 ? Strings.noEntriesText : sb.toString();
        GameMain.showInfo(Strings.questList, this.text);
    }
}
