package unnamed;

import com.funnysoft.langhaitac.MidletGame;

/**
 * The device settings that GameMain reads once at start (its constructor) and nothing writes: the
 * records "isQty" (present = a QWERTY keyboard), "isLowDevice" (first byte 1 = low graphics) and
 * "rungscr" (first byte = Entity.shakeMode, screen shake). Each label here shows the value stored
 * for the next start and switches it; the change takes effect when the game starts again.
 */
public final class DeviceSettings extends ActionBar {
    /**
     * Each index is both the label's position and the type onPointerUp switches on.
     */
    public static final int KEYBOARD = 0, GRAPHICS = 1, SHAKE = 2;
    private static DeviceSettings instance;
    private final HudLabel[] labels = new HudLabel[3];

    private DeviceSettings() {
        for (int i = 0; i < labels.length; i++) {
            // The label is created with its index as type, which comes back in onPointerUp.
            labels[i] = new HudLabel("", i, this);
        }
    }

    public static DeviceSettings getInstance() {
        if (instance == null) {
            instance = new DeviceSettings();
        }
        return instance;
    }

    /** The labels with their stored values, in order: keyboard, graphics, screen shake. */
    public HudLabel[] getLabels() {
        // Read from the store on every call. The labels show what the next start will use, not
        // what runs now.
        labels[KEYBOARD].setText(Strings.keyboardSetting + (MathUtil.loadRecord("isQty") != null ? Strings.qwertyValue : Strings.keypadValue));
        labels[GRAPHICS].setText(Strings.graphicsSetting + (storedByte("isLowDevice", 0) == 1 ? Strings.lowValue : Strings.normalValue));
        labels[SHAKE].setText(Strings.shakeSetting + (storedByte("rungscr", 0) != 0 ? StringsRes.onText : StringsRes.offText));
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
        // Only the first byte counts. It is signed, so a stored 0xFF reads as -1.
        return data == null || data.length == 0 ? def : data[0];
    }

    /** A label was chosen: its setting switches to the next value, kept for the next start. */
    public void onPointerUp(int type, int subType) {
        switch (type) {
            case KEYBOARD:
                // Only whether the record exists matters, not its content.
                if (MathUtil.loadRecord("isQty") != null) {
                    MidletGame.deleteRecord("isQty");
                } else {
                    MathUtil.saveRecord("isQty", new byte[] {1});
                }
                break;
            case GRAPHICS:
                // Anything other than 1 counts as normal graphics, so switching from it always
                // writes 1.
                MathUtil.saveRecord("isLowDevice", new byte[] {(byte) (storedByte("isLowDevice", 0) == 1 ? 0 : 1)});
                break;
            case SHAKE:
                // Any non-zero byte counts as on, so switching from it always writes 0.
                MathUtil.saveRecord("rungscr", new byte[] {(byte) (storedByte("rungscr", 0) != 0 ? 0 : 1)});
                break;
            default:
                // Unknown types save nothing and show no notice.
                return;
        }
        // Rebuilds the texts from the store so the chosen label shows its new value at once.
        getLabels();
        GameMain.showAlert(Strings.restartNotice);
    }
}
