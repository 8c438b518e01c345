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
    public static String defendText = "Defend";
    public static String exitText = "Exit";
    public static String giftText = "Gift";
    public static String homeNotice = "You return to town.";
    public static String homeText = "Home";
    public static String inventoryText = "Bag";
    public static String itemText = "Items";
    public static String mapText = "Map";
    public static String menuText = "Menu";
    public static String messagesText = "Messages";
    public static String[] modeNames = {"Peace", "Team", "Guild", "Free for all"};
    public static String modeText = " auto mode";
    public static String noticeOff = "Notices off.";
    public static String noticeOn = "Notices on.";
    public static String noticePrefix = "Notice: ";
    public static String offText = "Off";
    public static String okText = "OK";
    public static String onText = "On";
    public static String optionsText = "Options";
    public static String pkText = "PK";
    public static String profileText = "Profile";
    public static String questText = "Quest";
    public static String quitText = "Quit";
    public static String rankText = "Rank";
    public static String reviveText = "Revive";
    public static String searchText = "Search";
    public static String settingsTitle = "Settings";
    public static String shopText = "Go home";
    public static String stateAText = "Auto task";
    public static String stateBText = "Auto pickup";
    public static String statusLabelText = "Status";
    public static String[] statusTexts = {"Online", "Busy", "Away", "Trading", "Looking for party"};
    public static String titleText = "PK mode";
    public static String tapWalkText = "Tap to walk: ";
    public static String tutorialText = "Tutorial";
    public static String warningText = "Warning";
}
