package unnamed;

import com.funnysoft.langhaitac.MidletGame;

/**
 * The chat-entry layer: a text line at the bottom of the screen over everything else. While it is
 * enabled it takes the raw keys (input), the update and the label commands (sendCommand: 0 sends
 * the line as public chat, -1 closes). Holding the chat button keeps it recording: the layer opens
 * and stays while held, and an empty line closes again when the button is let go.
 */
public class Network extends ActionBar {

    /** True while the layer is shown and has the focus. */
    public static boolean enabled;
    /** True while the chat button holds the layer open. */
    public static boolean recording;
    /**
     * Created on the first getInstance call and kept for the rest of the run; the static enabled
     * and recording flags describe this one layer.
     */
    private static Network instance;

    /** The line being typed. */
    public Settings2 input;
    private HudLabel sendCommand;
    private HudLabel closeCommand;

    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    /** Sends a built packet (its opcode and body) on the game server connection. */
    public static void send(Packet packet) {
        // With no packet or no connection yet the packet is dropped, and nothing is queued for
        // later.
        if (packet != null && MidletGame.mainConnection != null) {
            MidletGame.mainConnection.send(packet.opcode, packet.toByteArray());
        }
    }

    /** Opens the layer with an empty line. */
    public void open() {
        // Leaves a 10 px margin on each side of the line.
        int width = GameMain.screenWidth - 20;
        // The line sits above the bar row with 14 px spare: with screenHeight 320, rowHeight 30
        // and lineHeight 16 it starts at y 260.
        this.input = new Settings2(10, GameMain.screenHeight - GameMain.rowHeight - Settings2.lineHeight() - 14, width);
        this.input.setMaxLength(100);
        this.input.prepare();
        this.sendCommand = new HudLabel(Strings.okLabel, 0);
        this.closeCommand = new HudLabel(Strings.close, -1);
        // Touch screens open the editor at once and get no right widget; keyed devices show the
        // editor's command on the right.
        if (GameMain.isTouchScreen) {
            this.input.setFocused(true);
            this.input.openEditor();
            this.leftWidget = this.sendCommand;
            this.middleWidget = this.closeCommand;
        } else {
            this.input.setFocused(true);
            this.leftWidget = this.sendCommand;
            this.middleWidget = this.closeCommand;
            this.rightWidget = this.input.editCommand;
        }
        enabled = true;
    }

    public void close() {
        // Clearing recording here means a later release of the chat button does not try to close
        // again.
        enabled = false;
        recording = false;
        // With input null, paint, update and updateEffects all return at once.
        this.input = null;
    }

    public void setRecording(boolean on) {
        recording = on;
        if (on) {
            if (!enabled) {
                open();
            }
        } else if (enabled && (this.input == null || this.input.getText().trim().length() == 0)) {
            close();
        }
    }

    /** A label command while the layer is up: 0 sends the line, -1 closes. */
    public void sendCommand(int type, int subType) {
        if (type == 0 && this.input != null) {
            String text = this.input.getText().trim();
            if (text.length() > 0) {
                PacketSender.getInstance().sendStringAndNotify(text);
            }
        }
        // Every command closes the layer, including a send of a blank line, which sends nothing.
        close();
    }

    public void paint(Canvas g) {
        if (this.input == null) {
            return;
        }
        GameMain.resetCanvas(g);
        g.setTranslucentColor(0);
        // The translucent backdrop starts 6 px above the line and runs to the bottom, under the
        // bar as well.
        g.fillRect(0, this.input.y - 6, GameMain.screenWidth, GameMain.screenHeight - this.input.y + 6);
        this.input.paint(g);
        paintBar(g);
    }

    public void update() {
        if (this.input == null) {
            return;
        }
        this.input.update();
        if (!GameMain.isTouchScreen) {
            // On keyed devices only, kept in step with the editor's command each update, as open
            // set it.
            this.rightWidget = this.input.editCommand;
        }
    }

    /** Soft keys and touches of the layer, after update. */
    public void updateEffects() {
        if (this.input == null) {
            return;
        }
        this.input.handleTouch();
        handleNavKeys();
        handleTouchInput();
    }
}
