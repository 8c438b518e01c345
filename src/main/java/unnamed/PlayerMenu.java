package unnamed;

/**
 * The menu of another player (PlayerCharacter.targetMenu, opened by HUD button 3 on the target):
 * the card strip of the players on the map (ListPanel's card mode; the chosen card is
 * ListPanel.selectedCard) over the actions for that player. The rows without a handler go to
 * GameScene.onPointerDown (cases 0 party, 2 private chat, 3 friend, 7 trade); the profile row to
 * onPointerUp here.
 */
public final class PlayerMenu extends Popup {

    /** Opens the menu on the target when it is another player. */
    public void open() {
        Entity target = GameScene.target;
        // Opens nothing without a target, for a target that is not a player (kind 0), or for
        // oneself.
        if (target == null || target.kind != 0 || target == GameScene.player) {
            return;
        }
        ObjectList cards = new ObjectList((byte) 0);
        // The target's card goes first; the other players follow in unitList order.
        cards.addElement(target);
        for (int i = 0; i < GameScene.unitList.size(); i++) {
            Entity e = (Entity) GameScene.unitList.elementAt(i);
            // Skips nulls, the target already added, non-players, oneself and removed units, so no
            // card repeats.
            if (e != null && e != target && e.kind == 0 && e != GameScene.player && !e.removed) {
                cards.addElement(e);
            }
        }
        ObjectList items = new ObjectList((byte) 0);
        items.addElement(new HudLabel(Strings.tradeAction, 7));
        items.addElement(new HudLabel(Strings.privateChatAction, 2));
        items.addElement(new HudLabel(Strings.partyAction, 0));
        items.addElement(new HudLabel(Strings.friendAction, 3));
        // Only the profile row (id 21) reports to this menu; the other ids go to GameScene.
        items.addElement(new HudLabel(Strings.profileAction, 21, this));
        GameMain.splashScreen.showList(items, 2, target.name, true, cards);
    }

    /** The profile row: asks the server for the profile of the player whose card is chosen. */
    public void onPointerUp(int id, int arg) {
        // Nothing is sent while no card is chosen.
        if (ListPanel.selectedCard != null) {
            PacketSender.getInstance().sendExamine((byte) 1, ListPanel.selectedCard.id);
        }
    }
}
