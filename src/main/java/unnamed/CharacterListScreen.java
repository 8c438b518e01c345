package unnamed;

/**
 * The character list (GameMain.optionsScreen: setItems on the character message
 * and onEnter from the character creation): the account's characters the server sends (13).
 * Choosing one asks to enter the world with it (13, its id); the world shows once the server's
 * map is in (12 sets GameConfig.mapReady). New opens the character creation, back leaves the
 * session for the login screen.
 */
public final class CharacterListScreen extends BaseScreen {
    /**
     * This is the row step in pixels. Each row box is 4 px shorter, which leaves a gap between
     * rows.
     */
    private static final int ROW_HEIGHT = 28;

    private ObjectList characters = new ObjectList((byte) 0);
    private int selected;
    /** A character was chosen and the world is on its way. */
    private boolean entering;

    public CharacterListScreen() {
        this.screenId = Constants.loadingScreenId;
        this.leftWidget = new HudLabel(Strings.playLabel, 0, this);
        this.middleWidget = new HudLabel(Strings.backText, 1, this);
        this.rightWidget = new HudLabel(Strings.newCharacterLabel, 2, this);
    }

    /** The characters of the list message (Entity: id, name, maxValue the level, rank the class). */
    public void setItems(ObjectList list) {
        this.characters = list;
        // This keeps the selection inside a shorter list: with selected 3 and a new list of 2, it
        // returns to 0.
        if (this.selected >= list.size()) this.selected = 0;
    }

    /** Shows the list as it now is. */
    public void refresh() {
        // The wait for the world is dropped, so an earlier choice cannot take over in update.
        this.entering = false;
        GameMain.clearDialogs();
        onEnter();
    }

    public void onEnter() {
        onEnter(GameMain.resourceLoader);
    }

    /** The chosen character, or null when the list is empty. */
    public Entity getSelected() {
        // setItems and onKey keep selected inside the list, so elementAt stays in range.
        return this.characters.size() == 0 ? null : (Entity) this.characters.elementAt(this.selected);
    }

    /** Asks the server to enter the world with the chosen character. */
    public void choose() {
        Entity character = getSelected();
        if (character == null) return;
        this.entering = true;
        // This is cleared before the request, so a mapReady left from an earlier map cannot end
        // the wait in update at once.
        GameConfig.mapReady = false;
        PacketSender.getInstance().sendIntWithDialog((byte) 0, character.id);
    }

    public void onPointerUp(int type, int subType) {
        switch (type) {
            case 0:
                choose();
                break;
            case 1:
                GameMain.closeApp();
                // Back leaves GameScene.player as a blank placeholder, so nothing of the chosen
                // character stays in it.
                GameScene.player = new PlayerCharacter(0, (byte) 0, "unname", 0, 0);
                break;
            case 2:
                GameMain.levelSelect = new CharacterSelectScreen();
                GameMain.levelSelect.onShow();
                break;
            case 3:
                // A tapped row selects that character and enters with it in one step.
                this.selected = subType;
                choose();
                break;
            default:
                super.onPointerUp(type, subType);
        }
    }

    public void onKey(int key) {
        int count = this.characters.size();
        if (count == 0) return;
        // Keys -1 and -2 step back and forward with wrap-around. Adding count keeps the left side
        // non-negative: with 3 characters, back from 0 gives (0 + 3 - 1) % 3 = 2.
        if (key == -1) this.selected = (this.selected + count - 1) % count;
        else if (key == -2) this.selected = (this.selected + 1) % count;
    }

    public void update() {
        // Both flags are needed: mapReady alone may be set without a character having been chosen
        // here.
        if (this.entering && GameConfig.mapReady) {
            // The player and the map are in: the world takes over.
            this.entering = false;
            GameMain.clearDialogs();
            // The skill bars as this device last saved them (ItemMenu2 keeps them in "cdata0").
            ItemMenu2.loadGrid(MathUtil.loadRecord("cdata0"));
            GameMain.uiController.show();
        }
    }

    private int top() {
        // This centres the list vertically. Example: 4 rows and centerY 160 give 160 - 4 * 28 / 2
        // = 104.
        return GameMain.centerY - this.characters.size() * ROW_HEIGHT / 2;
    }

    public void handleTouchInput() {
        super.handleTouchInput();
        int count = this.characters.size();
        for (int i = 0; i < count; i++) {
            if (GameMain.isHeldInRect(GameMain.centerX - 80, top() + i * ROW_HEIGHT, 160, ROW_HEIGHT - 4, 0)) {
                // The held flag is cleared so the same press does not choose again on the next
                // frame.
                GameMain.touchHeld[0] = false;
                onPointerUp(3, i);
                return;
            }
        }
    }

    public void renderIfActive(Canvas canvas) {
        GameMain.resetCanvas(canvas);
        canvas.setColor(0x20304a);
        canvas.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        Fonts.titleFont.drawString(canvas, Strings.charactersTitle, GameMain.centerX, 20, 2);
        int count = this.characters.size();
        int y = top();
        for (int i = 0; i < count; i++) {
            Entity character = (Entity) this.characters.elementAt(i);
            canvas.setColor(i == this.selected ? 0x806020 : 0x404860);
            canvas.fillRect(GameMain.centerX - 80, y, 160, ROW_HEIGHT - 4);
            Fonts.normal.drawString(canvas, character.name, GameMain.centerX - 74, y + 3, 0);
            Fonts.normal.drawString(canvas, Strings.levelPrefix + character.maxValue, GameMain.centerX + 74, y + 3, 24);
            y += ROW_HEIGHT;
        }
        super.renderIfActive(canvas);
    }
}
