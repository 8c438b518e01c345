package unnamed;

/** Client configuration: the layout mode, the platform id sent at login and the server's game settings. */
public class Config {

    /** 1 full layout, 2 compact layout (used on screens under 200 px). */
    public static int layoutMode = 1;
    /** The platform id written in the login request. */
    public static byte platformId = 1;
    /** Energy of the character-creation preview (refilled up to 20). */
    public static int energy = 20;
    /** Options kept by key (saved with the other tables by Settings.save). */
    public static StringMap options = new StringMap();

    /** Game settings sent by the server with the item definitions. */
    public static short firstSetting;
    /**
     * Like firstSetting, these stay 0 until the server sends its item definitions.
     */
    public static short secondSetting;
    public static short thirdSetting;
    public static short fourthSetting;
    public static short fifthSetting;
    public static short sixthSetting;
    public static short seventhSetting;
    public static byte modeSetting;

    /**
     * All members are static; an instance holds no state.
     */
    public Config() {
    }
}
