package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Loads the server list from DisplayConfig.serverUrl (GameMain) over HTTP and fills
 * Clock.servers and Clock.chatServers ({name, host} rows).
 *
 * The list is plain UTF-8 text, one server a line:
 *
 *     name,host
 *
 * The lines give Clock.servers in order (GameMain takes the row of the record "isIndexServer",
 * with its port from GameMain.port). A line named "chat" gives the chat server instead; without
 * one, the chat server is the first game server's host. Blank lines and lines starting with '#'
 * are skipped, spaces around the fields are trimmed.
 */
public class HttpLoader implements Runnable {
    /** The address of the list, as last loaded. */
    public static String url;
    /** The list has been read and applied. */
    public static boolean loaded;
    /** Why the last load failed, or null. */
    public static String error;

    private String target;

    /**
     * Clears the status before a new load.
     */
    public void init() {
        loaded = false;
        error = null;
    }

    /** Loads the list from url: on a new thread, or on this one when wait is true. */
    public static void load(String url, boolean wait) {
        HttpLoader loader = new HttpLoader();
        loader.target = url;
        if (wait) {
            loader.run();
        } else {
            new Thread(loader).start();
        }
    }

    public void run() {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(this.target);
            int status = connection.getResponseCode();
            // Any status other than 200 counts as a failure and leaves the current lists in place.
            if (status != HttpConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status);
            }
            in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until end of stream, so the whole body is held in memory.
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, n);
            }
            // apply throws on a bad line or an empty list. That is caught below, so the old lists
            // stay in place.
            apply(new String(bytes.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            // A failure only sets error. loaded is not touched, so a caller needing a fresh result
            // calls init first.
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            try {
                // The stream is closed before the connection. Errors while closing are ignored.
                if (in != null) in.close();
                if (connection != null) connection.close();
            } catch (Exception ignore) {
            }
        }
    }

    /** Parses the list text (format above) into Clock.servers and Clock.chatServers. */
    public static void apply(String text) throws java.io.IOException {
        Vector servers = new Vector();
        String[] chat = null;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            // A last line without a trailing newline is still read.
            if (end < 0) end = text.length();
            // trim also strips the '\r' of CRLF files.
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            // Only the first comma splits the line; everything after it, commas included, is the
            // host.
            int comma = line.indexOf(',');
            if (comma < 0) {
                throw new java.io.IOException("bad server line: " + line);
            }
            String[] row = {line.substring(0, comma).trim(), line.substring(comma + 1).trim()};
            // A later "chat" line replaces an earlier one.
            if (row[0].equals("chat")) {
                chat = row;
            } else {
                servers.addElement(row);
            }
        }
        // A text holding only comments or a chat line fails, keeping the previous lists.
        if (servers.size() == 0) {
            throw new java.io.IOException("empty server list");
        }
        String[][] list = new String[servers.size()][];
        servers.copyInto(list);
        // The lists are replaced only after the whole text has parsed.
        Clock.servers = list;
        // Without a chat line the first game row is reused whole: "main,host1" gives the chat
        // server {"main", "host1"}.
        Clock.chatServers = new String[][] {chat != null ? chat : list[0]};
        error = null;
        loaded = true;
    }
}
