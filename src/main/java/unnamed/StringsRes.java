/*
 * Holds the English strings of the game scene's menus, prompts and notices as public static
 * fields. The fields are not final, so other code may replace any text at run time, and the arrays
 * are read by index.
 */
package unnamed;

/** The plain English text of the game scene's menus and messages. */
public final class StringsRes {

    public static String attackText = "Attack";
    public static String autoOffMessage = "Auto play is off.";
    public static String autoOnMessage = "Auto play is on.";
    public static String backText = "Back";
    public static String chatText = "Chat";
    public static String choiceTitle = "Choose";
    public static String confirmModeText = "Turn PK mode off?";
    public static String defendText = "Menu";
    public static String exitText = "Examine";
    public static String giftText = "Trade";
    public static String homeNotice = "You return to town.";
    public static String homeText = "Home";
    public static String inventoryText = "Bag";
    public static String itemText = "Items";
    public static String mapText = "Map";
    public static String menuText = "Menu";
    public static String messagesText = "Messages";
    /**
     * Four mode names at indexes 0 to 3; any other index throws.
     */
    public static String[] modeNames = {"Peace", "Team", "Guild", "Free for all"};
    /**
     * Starts with a space and a dash, so it reads as a suffix after another label, as
     * statusLabelText does.
     */
    public static String modeText = " - Auto play";
    public static String noticeOff = "off";
    public static String noticeOn = "on";
    /**
     * Ends with a colon and a space so a value such as noticeOn can follow, giving "Notices: on".
     */
    public static String noticePrefix = "Notices: ";
    public static String offText = "Off";
    public static String okText = "OK";
    public static String onText = "On";
    public static String optionsText = "Options";
    public static String pkText = "- PK mode";
    public static String profileText = "Profile";
    public static String questText = "Quest";
    /**
     * Holds the same word as questText.
     */
    public static String quitText = "Quest";
    public static String rankText = "Rank";
    public static String reviveText = "Revive";
    public static String searchText = "Friends";
    public static String settingsTitle = "Settings";
    /**
     * Its text is "Go home", while homeText holds "Home".
     */
    public static String shopText = "Go home";
    public static String stateAText = "Auto task";
    public static String stateBText = "Auto pickup";
    public static String statusLabelText = " - Hide others' effects";
    public static String[] statusTexts = {"Online", "Busy", "Away", "Trading", "Looking for party"};
    public static String titleText = "PK mode";
    public static String tapWalkText = "Tap to walk: ";
    public static String tutorialText = "Restart tutorial";
    public static String warningText = "Warning";
}
