package unnamed;

/**
 * The context menu of another player (PlayerCharacter.targetMenu, opened by HUD button 3 on the
 * target): the card strip of the players on the map (ListPanel's card mode; the chosen card is
 * ListPanel.selectedCard) over the actions GameScene.onPointerDown runs for that player (its
 * cases 0 party, 2 private chat, 3 friend, 7 trade, 21 profile).
 */
public final class PlayerMenu extends Popup {
    /** The action labels, in the menu's order, with the onPointerDown case each one runs. */
    private final HudLabel[] labels = new HudLabel[] {
        new HudLabel(Strings.tradeAction, 7, this),
        new HudLabel(Strings.privateChatAction, 2, this),
        new HudLabel(Strings.partyAction, 0, this),
        new HudLabel(Strings.friendAction, 3, this),
        new HudLabel(Strings.profileAction, 21, this)
    };

    /** Opens the menu on the target when it is another player. */
    public void open() {
        open(GameScene.target);
    }

    /**
     * Opens the menu on the given entity when it is another player; the other players on the map
     * follow it as cards. False (nothing opened) for anything else.
     */
    public static boolean open(Entity target) {
        if (target == null || target.kind != 0 || target.isSelf() || target == GameScene.player) {
            return false;
        }
        PlayerMenu menu = PlayerCharacter.targetMenu instanceof PlayerMenu ? (PlayerMenu) PlayerCharacter.targetMenu : new PlayerMenu();
        ObjectList cards = new ObjectList((byte) 0);
        cards.addElement(target);
        for (int i = 0; i < GameScene.unitList.size(); i++) {
            Entity e = (Entity) GameScene.unitList.elementAt(i);
            if (e != null && e != target && e.kind == 0 && !e.isSelf() && e != GameScene.player && !e.removed) {
                cards.addElement(e);
            }
        }
        ObjectList items = new ObjectList((byte) 0);
        for (int i = 0; i < menu.labels.length; i++) {
            items.addElement(menu.labels[i]);
        }
        GameMain.splashScreen.showList(items, 2, target.name, true, cards);
        return true;
    }

    /** A chosen action runs for the player on the current card. */
    public void onPointerUp(int type, int subType) {
        GameMain.splashScreen.close();
        GameScene.getInstance().onPointerDown(type, subType);
    }
}
