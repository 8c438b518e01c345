package unnamed;

/**
 * GameMain's shop screen slot. Shops are shown as ItemListScreen tabs inside ItemMenu3, so no
 * ShopScreen is opened and getInstance() stays null until one is set.
 */
public abstract class ShopScreen extends BaseScreen {
    private static ShopScreen instance;

    public static ShopScreen getInstance() {
        // Callers must handle null: no ShopScreen is opened.
        return instance;
    }
}
