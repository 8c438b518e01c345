package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The login screen (GameMain.resourceLoader: handleAuthResponse and reset
 * calls in the -29 answer): the server chosen from the list HttpLoader read
 * (kept in the record "isIndexServer"), the user name and the password, and the log in and
 * register commands (PacketSender.sendLoginDetails; -1 registers). The server's answer (-29)
 * comes to handleAuthResponse: 9 logged in, 11 refused (code, message), 6 and 8 registered (the
 * user name and password are put in the fields), 10 back to the form, 5 wait (seconds). Once
 * logged in, the resource download runs; when it has come to its end the character list is
 * asked for (-110), which the server answers with the list (13).
 */
public final class LoginScreen extends BaseScreen {
    private static final int FIELD_WIDTH = 140;

    private final Settings2 userInput;
    private final Settings2 passInput;
    private final HudLabel serverButton;
    /** 0 the server line, 1 the user name, 2 the password. */
    private int focus = 1;
    /** Logged in and waiting for the resources; the character list is asked for once they are in. */
    private boolean loadingResources;
    private String status = "";

    public LoginScreen() {
        this.screenId = Constants.loginScreenId;
        int x = GameMain.centerX - FIELD_WIDTH / 2;
        this.userInput = new Settings2(x, GameMain.centerY - 30, FIELD_WIDTH);
        this.passInput = new Settings2(x, GameMain.centerY + 15, FIELD_WIDTH);
        this.userInput.setHint(Strings.userNameHint);
        this.passInput.setHint(Strings.passwordHint);
        this.userInput.setMaxLength(16);
        this.passInput.setMaxLength(16);
        this.serverButton = new HudLabel(Strings.serverLabel, 2, this);
        this.serverButton.setLabel(GameMain.centerX, GameMain.centerY - 60, null, Strings.serverLabel);
        this.leftWidget = new HudLabel(Strings.loginLabel, 0, this);
        this.middleWidget = new HudLabel(Strings.registerLabel, 1, this);
        try {
            // The saved name and password are read as two UTF strings; a missing or unreadable
            // record leaves WorldState as it was.
            byte[] data = MathUtil.loadRecord("user_pass");
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                WorldState.user = in.readUTF();
                WorldState.password = in.readUTF();
            }
        } catch (Exception ignore) {
        }
        this.userInput.setText(WorldState.user);
        this.passInput.setText(WorldState.password);
        setFocus(1);
    }

    /** Back to the form: no dialog, nothing loading. */
    public void reset() {
        this.loadingResources = false;
        this.status = "";
        GameMain.clearDialogs();
        NetworkHandler.waiting = false;
        show();
    }

    public void show() {
        super.show();
        // An empty WorldState value keeps what the field already holds, so text typed on the form
        // survives a return to it.
        this.userInput.setText(WorldState.user.length() > 0 ? WorldState.user : this.userInput.getText());
        this.passInput.setText(WorldState.password.length() > 0 ? WorldState.password : this.passInput.getText());
    }

    public void handleAuthResponse(byte type, int value, String code, String message, String password, String username, byte extra) {
        switch (type) {
            case 9:
                // Logged in: the server now sends the resources.
                GameMain.clearDialogs();
                // The fields' text becomes the session's credentials only once the server accepts
                // the login.
                WorldState.user = this.userInput.getText();
                WorldState.password = this.passInput.getText();
                // tick watches this flag and asks for the character list once the download is
                // complete.
                this.loadingResources = true;
                this.status = Strings.loadingText;
                break;
            case 6:
            // Code 7 is handled like 6 and 8.
            case 7:
            case 8:
                // Registered: the new account's name and password go into the fields.
                GameMain.clearDialogs();
                this.userInput.setText(username);
                this.passInput.setText(password);
                WorldState.user = username;
                WorldState.password = password;
                GameMain.showAlert(message.length() > 0 ? message : Strings.registeredText);
                break;
            case 5:
                GameMain.clearDialogs();
                // value is appended to the text as the wait in seconds.
                GameMain.showAlert(Strings.serverBusyText + value);
                break;
            case 10:
                // 10 leaves the form and any open dialog as they are.
                break;
            default:
                // Refused: the server's own message.
                GameMain.clearDialogs();
                GameMain.closeApp();
                GameMain.showAlert(message.length() > 0 ? message : code);
                break;
        }
    }

    private void setFocus(int field) {
        this.focus = field;
        // Only one field shows focus; on the server line (0), neither does.
        this.userInput.setFocused(field == 1);
        this.passInput.setFocused(field == 2);
        // The fire key edits the focused field.
        this.rightWidget = field == 1 ? this.userInput.editCommand : field == 2 ? this.passInput.editCommand : this.serverButton;
    }

    private String serverName() {
        if (Clock.servers == null || Clock.servers.length == 0) {
            return HttpLoader.error != null ? Strings.serverListFailed : Strings.serverListLoading;
        }
        // The modulo keeps an index saved for a longer list inside the current one; column 0 is
        // the name shown.
        return Clock.servers[GameMain.serverIndex % Clock.servers.length][0];
    }

    /** Steps to the next server of the list and remembers the choice. */
    private void nextServer() {
        if (Clock.servers == null || Clock.servers.length == 0) {
            // A failed list is asked for again.
            if (HttpLoader.error != null) HttpLoader.load(HttpLoader.url, false);
            return;
        }
        // Wraps over the shorter of the server list and the port table, so the index is valid in
        // both; it is saved as one byte.
        GameMain.serverIndex = (byte) ((GameMain.serverIndex + 1) % Math.min(Clock.servers.length, GameMain.port.length));
        MathUtil.saveRecord("isIndexServer", new byte[]{GameMain.serverIndex});
    }

    /** Connects to the chosen server and sends the login (register when n is -1). */
    private void submit(int n) {
        String user = this.userInput.getText().trim();
        String pass = this.passInput.getText();
        if (user.length() == 0 || pass.length() == 0) {
            GameMain.showAlert(Strings.emptyFieldsText);
            return;
        }
        if (Clock.servers == null || Clock.servers.length == 0) {
            GameMain.showAlert(serverName());
            return;
        }
        // An index past the end of the list falls back to the first server before connecting.
        if (GameMain.serverIndex >= Clock.servers.length) GameMain.serverIndex = 0;
        GameMain.connectServer();
        // n is 0 to log in and -1 to register.
        PacketSender.getInstance().sendLoginDetails(user, pass, "", "", "", "", n, (byte) 0);
    }

    public void onPointerUp(int type, int subType) {
        switch (type) {
            case 0:
                submit(0);
                break;
            case 1:
                submit(-1);
                break;
            case 2:
                nextServer();
                break;
            default:
                super.onPointerUp(type, subType);
        }
    }

    private Settings2 focusedField() {
        return this.focus == 1 ? this.userInput : this.focus == 2 ? this.passInput : null;
    }

    public void onKey(int key) {
        Settings2 field = focusedField();
        if (field != null && field.editing) {
            // Fire and Enter end the edit through the edit command (handleCommand -2).
            if (key != -5 && key != 10) field.keyPressed(key);
            return;
        }
        if (key == -1 || key == -2) {
            // -2 steps to the next field and -1 to the previous one, wrapping: from the server
            // line (0), -1 goes to the password (2).
            setFocus((this.focus + (key == -2 ? 1 : 2)) % 3);
        } else if (this.focus == 0 && (key == -3 || key == -4)) {
            // Left and right on the server line both step forward through the list.
            nextServer();
        }
    }

    /** The edit command of the focused field (fire) starts or ends its edit. */
    public void handleCommand(int type, int subType) {
        Settings2 field = focusedField();
        if (type == -2 && field != null) {
            // The tap on the label is used up: it must not start the edit again.
            GameMain.resetTouchHeld(0);
            // Fire while editing is passed as key -5 to end the edit; otherwise it opens the
            // editor.
            if (field.editing) field.keyPressed(-5);
            else field.openEditor();
            return;
        }
        super.handleCommand(type, subType);
    }

    public void update() {
        this.userInput.update();
        this.passInput.update();
    }

    /** Runs every frame, also under the download dialog. */
    public void tick() {
        // When done reaches the total, the wait ends; with nothing to download (0 of 0), the list
        // is asked for on the first tick.
        if (this.loadingResources && Caches.downloadDone >= Caches.downloadTotal) {
            // The resources are in: ask for the character list.
            this.loadingResources = false;
            this.status = "";
            GameMain.clearDialogs();
            PacketSender.getInstance().sendStatusFlags();
        }
    }

    public void handleTouchInput() {
        super.handleTouchInput();
        if (!GameMain.isTouchScreen) return;
        // Each field's touch area is its own box, one text line high.
        if (GameMain.isHeldInRect(this.userInput.x, this.userInput.y, this.userInput.width, Settings2.lineHeight(), 0)) {
            setFocus(1);
            this.userInput.handleTouch();
        } else if (GameMain.isHeldInRect(this.passInput.x, this.passInput.y, this.passInput.width, Settings2.lineHeight(), 0)) {
            setFocus(2);
            this.passInput.handleTouch();
        } else if (GameMain.isHeldInRect(GameMain.centerX - FIELD_WIDTH / 2, GameMain.centerY - 70, FIELD_WIDTH, 20, 0)) {
            // Clearing the held flag keeps the same touch from matching again.
            GameMain.touchHeld[0] = false;
            setFocus(0);
            nextServer();
        }
    }

    public void renderIfActive(Canvas canvas) {
        // The whole screen is filled first, so nothing from the previous screen shows through.
        GameMain.resetCanvas(canvas);
        canvas.setColor(0x20304a);
        canvas.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        int x = GameMain.centerX - FIELD_WIDTH / 2;
        Fonts.titleFont.drawString(canvas, Strings.loginTitle, GameMain.centerX, GameMain.centerY - 100, 2);
        canvas.setColor(this.focus == 0 ? 0xff8000 : 0x8090a0);
        canvas.drawRect(x, GameMain.centerY - 70, FIELD_WIDTH, 20);
        Fonts.normal.drawString(canvas, "< " + serverName() + " >", GameMain.centerX, GameMain.centerY - 67, 2);
        Fonts.normal.drawString(canvas, Strings.userNameHint, x, GameMain.centerY - 45, 0);
        this.userInput.paint(canvas);
        GameMain.resetCanvas(canvas);
        Fonts.normal.drawString(canvas, Strings.passwordHint, x, GameMain.centerY, 0);
        // Input mode 2 applies only to the password field; it is set back to 0 so that other
        // fields paint in mode 0.
        Settings2.setInputMode(2);
        this.passInput.paint(canvas);
        Settings2.setInputMode(0);
        GameMain.resetCanvas(canvas);
        // Status text shows only while resources load; reset and tick clear it.
        if (this.status.length() > 0) {
            Fonts.normal.drawString(canvas, this.status, GameMain.centerX, GameMain.centerY + 50, 2);
        }
        super.renderIfActive(canvas);
    }
}
