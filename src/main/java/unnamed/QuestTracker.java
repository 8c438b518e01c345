package unnamed;

/**
 * The quests of the player as the HUD and the quest log show them, from the quest lists the server
 * sends (S->C 50, ServerPacketHandler.handleMarketUpdate -> SlotList): the quest followed
 * (PlayerCharacter.currentQuest, the first one under way) is drawn at the top left with its
 * progress; a tap on it opens the quest log (GameMain.questData). NPCs that give or take a quest
 * get their local menu (Unit2.menuMode 1: greeting and quests). It is also the listener of the
 * quest dialog's commands: accept (C->S -98 {s quest}) and finish (C->S -107 {s quest}).
 */
public final class QuestTracker extends ActionBar {
    public static final int ACCEPT = 0, FINISH = 1;
    public static final QuestTracker instance = new QuestTracker();
    private static final int X = 2, Y = 56, WIDTH = 112, HEIGHT = 30;

    /** Takes up the quest lists just received. */
    public static void refresh() {
        SlotList followed = null;
        ObjectList lines = new ObjectList((byte) 0);
        for (int i = 0; i < SlotList.inProgress.size(); i++) {
            SlotList q = (SlotList) SlotList.inProgress.elementAt(i);
            if (followed == null) followed = q;
            lines.addElement(q.title + ": " + progress(q));
        }
        for (int i = 0; i < SlotList.completed.size(); i++) {
            SlotList q = (SlotList) SlotList.completed.elementAt(i);
            if (followed == null) followed = q;
            lines.addElement(q.title + ": " + progress(q));
        }
        PlayerCharacter.currentQuest = followed;
        GameMain.questData = lines;
        for (int i = 0; i < GameScene.unitList.size(); i++) {
            Entity e = (Entity) GameScene.unitList.elementAt(i);
            if (e instanceof Unit2) {
                ((Unit2) e).menuMode = (byte) (hasQuest(e.typeId) ? 1 : 0);
            }
        }
    }

    /** Whether the NPC of that type gives or takes one of the listed quests. */
    public static boolean hasQuest(int npcType) {
        ObjectList[] lists = {SlotList.available, SlotList.inProgress, SlotList.completed, SlotList.rewarded};
        for (int k = 0; k < lists.length; k++) {
            for (int i = 0; i < lists[k].size(); i++) {
                SlotList q = (SlotList) lists[k].elementAt(i);
                if ((k == 0 ? q.giverId : q.ownerId) == npcType) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How far a quest is: done, its kill or collect counts, or whom to talk to. */
    public static String progress(SlotList q) {
        if (SlotList.completed.contains(q) || SlotList.rewarded.contains(q)) {
            return Strings.questDone;
        }
        if (q.targets != null && q.required != null && q.counts != null) {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < q.targets.length; i++) {
                b.append(i > 0 ? ", " : "").append(q.counts[i]).append('/').append(q.required[i]);
            }
            return b.toString();
        }
        return q.text == null ? "" : q.text;
    }

    /** The command the quest dialog offers for the quest: ACCEPT, FINISH or -1 (none). */
    public static int commandFor(SlotList q) {
        if (SlotList.available.contains(q)) {
            return ACCEPT;
        }
        if (SlotList.completed.contains(q) || SlotList.rewarded.contains(q) || (SlotList.inProgress.contains(q) && q.mode == 2)) {
            return FINISH;
        }
        return -1;
    }

    public static void draw(Canvas g) {
        SlotList q = PlayerCharacter.currentQuest;
        if (q == null || !GameMain.hudLayer.isWorldView()) {
            return;
        }
        g.setColor(0x202020);
        g.fillRect(X, Y, WIDTH, HEIGHT);
        g.setColor(0xE0C060);
        g.drawRect(X, Y, WIDTH, HEIGHT);
        g.setClip(X, Y, WIDTH, HEIGHT);
        Fonts.small.drawString(g, q.title, X + 3, Y + 2, 0);
        Fonts.small.drawString(g, progress(q), X + 3, Y + 15, 0);
    }

    public static boolean isTouched(int p) {
        return PlayerCharacter.currentQuest != null && GameMain.isTouched(X, Y, WIDTH, HEIGHT, p);
    }

    /** A quest dialog's command: subType is the quest id. */
    public void onPointerUp(int type, int questId) {
        GameMain.overlay = null;
        GameMain.clearCurrentDialog();
        if (type == ACCEPT) {
            PacketSender.getInstance().sendShortCode98((short) questId);
        } else if (type == FINISH) {
            PacketSender.getInstance().sendShortCode107((short) questId);
        }
    }
}
