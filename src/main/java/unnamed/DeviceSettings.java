package unnamed;

import com.funnysoft.langhaitac.MidletGame;

/**
 * The device settings that GameMain reads once at start (its constructor): the records "isQty"
 * (present = a QWERTY keyboard), "isLowDevice" (first byte 1 = low graphics), "rungscr" (first byte
 * = Entity.shakeMode, screen shake) and "isIndexServer" (first byte = the server of Clock.servers).
 * Each label here shows the value stored for the next start and switches it; the change takes
 * effect when the game starts again. ("isIndexRes" is the server's: ServerPacketHandler's op 53.)
 */
public final class DeviceSettings extends ActionBar {
    public static final int KEYBOARD = 0, GRAPHICS = 1, SHAKE = 2, SERVER = 3;
    private static DeviceSettings instance;
    private final HudLabel[] labels = new HudLabel[4];

    private DeviceSettings() {
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new HudLabel("", i, this);
        }
    }

    public static DeviceSettings getInstance() {
        if (instance == null) {
            instance = new DeviceSettings();
        }
        return instance;
    }

    /** The labels with their stored values, in order: keyboard, graphics, screen shake, server. */
    public HudLabel[] getLabels() {
        labels[KEYBOARD].setText(Strings.keyboardSetting + (MathUtil.loadRecord("isQty") != null ? Strings.qwertyValue : Strings.keypadValue));
        labels[GRAPHICS].setText(Strings.graphicsSetting + (storedByte("isLowDevice", 0) == 1 ? Strings.lowValue : Strings.normalValue));
        labels[SHAKE].setText(Strings.shakeSetting + (storedByte("rungscr", 0) != 0 ? StringsRes.onText : StringsRes.offText));
        labels[SERVER].setText(Strings.serverSetting + serverName(storedByte("isIndexServer", 0)));
        return labels;
    }

    /** Adds the labels to a menu list. */
    public static void addTo(ObjectList list) {
        HudLabel[] l = getInstance().getLabels();
        for (int i = 0; i < l.length; i++) {
            list.addElement(l[i]);
        }
    }

    /** The first byte of a record, or def when there is none. */
    public static int storedByte(String name, int def) {
        byte[] data = MathUtil.loadRecord(name);
        return data == null || data.length == 0 ? def : data[0];
    }

    private static String serverName(int index) {
        if (Clock.servers == null || Clock.servers.length == 0) {
            return String.valueOf(index + 1);
        }
        return Clock.servers[index % Clock.servers.length][0];
    }

    /** A label was chosen: its setting switches to the next value, kept for the next start. */
    public void onPointerUp(int type, int subType) {
        switch (type) {
            case KEYBOARD:
                if (MathUtil.loadRecord("isQty") != null) {
                    MidletGame.deleteRecord("isQty");
                } else {
                    MathUtil.saveRecord("isQty", new byte[] {1});
                }
                break;
            case GRAPHICS:
                MathUtil.saveRecord("isLowDevice", new byte[] {(byte) (storedByte("isLowDevice", 0) == 1 ? 0 : 1)});
                break;
            case SHAKE:
                MathUtil.saveRecord("rungscr", new byte[] {(byte) (storedByte("rungscr", 0) != 0 ? 0 : 1)});
                break;
            case SERVER: {
                int count = Clock.servers == null ? 1 : Math.min(Clock.servers.length, GameMain.port.length);
                MathUtil.saveRecord("isIndexServer", new byte[] {(byte) ((storedByte("isIndexServer", 0) + 1) % Math.max(1, count))});
                break;
            }
            default:
                return;
        }
        getLabels();
        GameMain.showAlert(Strings.restartNotice);
    }
}
