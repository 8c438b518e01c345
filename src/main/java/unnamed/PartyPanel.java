package unnamed;

/**
 * The party panel of the HUD: while the player is in a party (PlayerCharacter.tradeSession, op
 * 48) its members are listed at the left edge of the world view, each with its level and, once
 * seen on the map, its HP. A tap on the panel opens its menu: leave the party (op 48 sub 5) or
 * talk privately with a member. Members on the map are also marked on the mini map (isMember).
 */
public final class PartyPanel extends ActionBar {

    public static final int LEAVE = 0;
    public static final int TALK = 1;

    private static PartyPanel instance;
    public static int x = 2;
    public static int width = 96;
    private static final int ROW = 13;

    public static PartyPanel getInstance() {
        if (instance == null) {
            instance = new PartyPanel();
        }
        return instance;
    }

    public static int top() {
        return GameMain.screenHeight / 2 - 40;
    }

    /** Panel height for the members shown (the title row and one row a member). */
    public static int height() {
        TradeOffer party = PlayerCharacter.tradeSession;
        return party == null ? 0 : (party.items.size() + 1) * ROW + 4;
    }

    /** True when a member of the player's party has that name. */
    public static boolean isMember(String name) {
        TradeOffer party = PlayerCharacter.tradeSession;
        for (int i = 0; party != null && name != null && i < party.items.size(); i++) {
            TradeEntry entry = (TradeEntry) party.items.elementAt(i);
            if (entry != null && name.equals(entry.playerName)) {
                return true;
            }
        }
        return false;
    }

    public static void paint(Canvas g) {
        TradeOffer party = PlayerCharacter.tradeSession;
        if (party == null || party.items.size() == 0) {
            return;
        }
        int y = top();
        g.setTranslucentColor(0);
        g.fillRect(x, y, width, height());
        Fonts.small.drawString(g, Strings.partyTitle, x + 4, y + 2, 0);
        for (int i = 0; i < party.items.size(); i++) {
            TradeEntry member = (TradeEntry) party.items.elementAt(i);
            int rowY = y + (i + 1) * ROW + 2;
            Fonts.small.drawString(g, member.playerName + " " + member.level, x + 4, rowY, 0);
            if (member.maxHp > 0) {
                g.setColor(0x802020);
                g.fillRect(x + 4, rowY + ROW - 3, width - 8, 2);
                g.setColor(0x20c020);
                g.fillRect(x + 4, rowY + ROW - 3, (width - 8) * member.hp / member.maxHp, 2);
            }
        }
    }

    /** A tap on the panel opens its menu (each frame while the world is shown). */
    public static void handleTap() {
        TradeOffer party = PlayerCharacter.tradeSession;
        if (party == null || GameMain.splashScreen.active || GameMain.currentDialog != null || GameMain.overlay != null
                || GameMain.hudLayer != GameMain.uiController || !GameMain.isHeldInRect(x, top(), width, height(), 0)) {
            return;
        }
        GameMain.touchHeld[0] = false;
        ObjectList items = new ObjectList((byte) 0);
        items.addElement(new HudLabel(Strings.leavePartyAction, LEAVE, getInstance()));
        for (int i = 0; i < party.items.size(); i++) {
            TradeEntry member = (TradeEntry) party.items.elementAt(i);
            if (!member.playerName.equals(GameScene.player.name)) {
                items.addElement(new HudLabel(member.playerName, TALK, i, getInstance()));
            }
        }
        GameMain.splashScreen.showList(items, 2, Strings.partyTitle, false, null);
    }

    public void onPointerUp(int type, int subType) {
        GameMain.splashScreen.close();
        TradeOffer party = PlayerCharacter.tradeSession;
        if (type == LEAVE) {
            PacketSender.getInstance().sendByteStringConditional((byte) 5, "");
        } else if (type == TALK && party != null && subType < party.items.size()) {
            GameMain.helpScreen.addEntry(((TradeEntry) party.items.elementAt(subType)).playerName, "", "", (byte) 0, true);
            GameMain.showHelp();
        }
    }
}
