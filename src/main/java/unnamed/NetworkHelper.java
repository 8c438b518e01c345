package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

import com.funnysoft.langhaitac.MidletGame;

/**
 * The network panel (GameMain.showNetworkPanel): a popup telling the state of the game and chat
 * connections and the players whose private messages are still unread. Its static getOutput() is
 * the body of the message being written (NetworkHandler.beginMessage ... sendMessage).
 */
public class NetworkHelper extends Popup {
    /** The connection the panel reports on. */
    public static Connection connection = MidletGame.mainConnection;
    /** Names of players whose private messages are unread. */
    public static Vector unread = new Vector();

    private HudLabel closeCommand;
    /** The download progress the panel shows; it is laid out again when that changes. */
    private int shownDone = -1;

    /** The body of the message the current thread is writing (null when none was begun). */
    public static DataOutputStream getOutput() {
        return NetworkHandler.currentOutput();
    }

    public void init() {
        this.closeCommand = new HudLabel("Ok", -1);
    }

    /** Lays the panel out with the current connection state. */
    public void show() {
        StringBuffer text = new StringBuffer();
        // The static connection field is set once, when the class is first initialised; if
        // mainConnection is replaced later, this field keeps the old link unless it is set again.
        text.append(describe("Server", connection));
        text.append('\n').append(describe("Chat", MidletGame.chatConnection));
        // Only the server link's error is shown, not the chat link's.
        if (connection.error != null) {
            text.append('\n').append(connection.error);
        }
        if (NetworkHandler.waiting) {
            text.append("\nWaiting for the server...");
        }
        // A zero total hides the download line.
        if (Caches.downloadTotal > 0) {
            text.append("\nDownloading ").append(Caches.downloadDone).append('/').append(Caches.downloadTotal);
        }
        // Recorded whether or not the line is shown, so update lays out again only when
        // downloadDone moves. The starting -1 makes the first update lay out.
        this.shownDone = Caches.downloadDone;
        // One line per unread name, in the order the names were added.
        for (int i = 0; i < unread.size(); i++) {
            text.append('\n').append("Message from ").append((String) unread.elementAt(i));
        }
        this.title = "Network";
        this.secondaryCommand = null;
        this.tertiaryCommand = null;
        this.primaryCommand = this.closeCommand;
        layoutBox(text.toString(), 15);
        placeCommands();
    }

    private static String describe(String label, Connection link) {
        // With no host the address is left out: "Chat: offline"; with host h and port 7 it reads
        // "Server h:7: connected".
        String where = link.host == null ? "" : " " + link.host + ":" + link.port;
        // Connected is tested first, so a link reporting both states shows as connected.
        if (link.isConnected()) return label + where + ": connected";
        if (link.isConnecting()) return label + where + ": connecting";
        return label + where + ": offline";
    }

    /** Empties the panel's list of unread messages. */
    public static void reset() {
        unread.removeAllElements();
    }

    /** The messages from name were read (their entry was opened), so the panel drops the name. */
    public static void notifyRemoved(String name) {
        // removeElement matches by equals and drops only the first entry, so a name added twice
        // stays listed once.
        unread.removeElement(name);
    }

    public void update() {
        super.update();
        // Each download step lays the panel out again, which also refreshes the connection lines.
        if (this.shownDone != Caches.downloadDone) {
            show();
        }
    }
}
