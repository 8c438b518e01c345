package unnamed;

/** The list of pending gifts (SlotList.giftList), shown on the gift tab of the notifications. */
public class GiftScreen {
    public static GiftScreen instance;

    public void open() {
        GameMain.notificationScreen.onEnter(GameMain.hudLayer);
        // Set after onEnter, so the gift tab (4) shows whatever tab onEnter selected.
        GameMain.notificationScreen.tab = 4;
    }
}
