/*
 * STAND-IN GAME SERVER.
 *
 * The client's real game server can't be had. This plain program on localhost stands in for it so
 * that the client's code can run: it speaks the client's own protocol (the senders in
 * unnamed.PacketSender, the readers in unnamed.PacketDispatcher and ServerPacketHandler), keeps
 * plain in-memory state (accounts, characters, position, bag, gold) and computes every reply from
 * the request and that state. Its world (map, NPCs, item templates...) is the data file world.txt
 * beside it; the server list it hands out comes from servers.txt beside it.
 *
 * Start (from the project root):  mvn -q compile && java -cp target/classes standin.GameServer
 * Settings, as arguments key=value or system properties standin.<key>:
 *   http=19100  game=19130,19129  chat=19180  data=stubs/standin/world.txt
 *   servers=stubs/standin/servers.txt  (port 0 = any free port)
 *
 * Wire: [opcode byte][int length, big-endian][body] both ways, on every port (unnamed.Connection).
 *
 * The way in:
 *  C->S 1 login (6 UTF: user, password, 4 more kept unread; then client fields), int n == -1
 *  means register. Reply S->C -29:
 *    type 6  {u code "OK", u message, u user, u password}  registered (not yet logged in: the
 *            client then logs in with op 1)
 *    type 11 {u code, u message}  refused; code is NO_ACCOUNT, WRONG_PASSWORD, NAME_TAKEN or
 *            BAD_NAME (user 3..16 letters/digits, password 1..32 characters)
 *    type 9  {}  accepted; then S->C 31 {user, password} (the client keeps them) and the
 *            resource step: -57 {s version, s image count}, 26, 25, 61, 57, 29, -54 manifest.
 *            The client asks for each manifest image with C->S -52 (kind, id) and gets S->C -52;
 *            each answer counts Caches.downloadDone up to downloadTotal.
 *  C->S -110 (sendStatusFlags, after the resources): answered with the character list S->C 13.
 *  C->S 14 create {b class, u name}: list S->C 13 again, or S->C 2 {u text, b 1} if refused.
 *  C->S 13 choose {b 0, i id}: S->C 3 (own player), 12 (map), -50 (its NPCs), 21 (stats).
 *  C->S 4 {s x, s y} (pixels) is kept; C->S -52 / -51 image requests are answered with PNGs;
 *  C->S 27 public chat goes to the other players on the map as S->C 27.
 *  Anything else is read and logged, and the connection stays.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameServer {

    // ---- settings ----
    private final int httpPortWanted;
    private final int[] gamePortsWanted;
    private final int chatPortWanted;
    private final File serversFile;
    final World world;

    // ---- state (guarded by this) ----
    static final class Account {
        final String user;
        final String password;
        final List<Hero> characters = new ArrayList<Hero>();

        Account(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    public static final class Hero {
        public int id, classId, level = 1, hp, maxHp, mp, maxMp, mapId, x, y;
        public String name;
        public long gold;
        int[][] stats;
        public final Map<Integer, Integer> bag = new LinkedHashMap<Integer, Integer>();
        /** Free stat points (UpgradeScreen) and skill points (ItemMenu2), spent with C->S 22. */
        int statPoints = 3, skillPoints = 2;
        /** What the client's attacks on monsters need (its energy); nothing here spends it. */
        int energy = 100;
    }

    /** What the stand-in answers beyond the way in, one part per job (see Feature). */
    final List<Feature> features = new ArrayList<Feature>();

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private int nextCharacterId = 1;
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    /** Characters the stand-in itself places on the maps (world.txt "player" records). */
    public final List<Hero> placed = new CopyOnWriteArrayList<Hero>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    private HttpServer http;
    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
    private volatile boolean running;

    public GameServer(Properties settings) throws IOException {
        httpPortWanted = Integer.parseInt(settings.getProperty("http", "19100"));
        String[] games = settings.getProperty("game", "19130,19129").split(",");
        gamePortsWanted = new int[games.length];
        for (int i = 0; i < games.length; i++) gamePortsWanted[i] = Integer.parseInt(games[i].trim());
        chatPortWanted = Integer.parseInt(settings.getProperty("chat", "19180"));
        serversFile = new File(settings.getProperty("servers", "stubs/standin/servers.txt"));
        world = World.load(new File(settings.getProperty("data", "stubs/standin/world.txt")));
        for (World.Rec r : world.list("player")) placed.add(placedHero(r));
        features.add(new Trade(this));
        features.add(new Quests(this));
        features.add(new Companion(this));
        features.add(new Chat(this));
        features.add(new Social(this));
        features.add(new Moving(this));
        features.add(new Fighting(this));
        features.add(new Items(this));
        features.add(new Npcs(this));
        features.add(new Forge(this));
        features.add(new Market(this));
    }

    public static void main(String[] args) throws IOException {
        Properties p = new Properties();
        for (String key : new String[] {"http", "game", "chat", "data", "servers"}) {
            String v = System.getProperty("standin." + key);
            if (v != null) p.setProperty(key, v);
        }
        for (String a : args) {
            String s = a.startsWith("--") ? a.substring(2) : a;
            int eq = s.indexOf('=');
            if (eq < 0) {
                System.err.println("usage: GameServer [http=N] [game=N,N] [chat=N] [data=FILE] [servers=FILE]");
                System.exit(2);
            }
            p.setProperty(s.substring(0, eq), s.substring(eq + 1));
        }
        new GameServer(p).start();
        try {
            Thread.currentThread().join(); // serve until the process is stopped
        } catch (InterruptedException e) {
            // end
        }
    }

    // ---- start / stop ----

    public synchronized void start() throws IOException {
        running = true;
        http = HttpServer.create(new InetSocketAddress(httpPortWanted), 0);
        http.createContext("/", this::serveList);
        http.start();
        for (int port : gamePortsWanted) listen(port, false);
        listen(chatPortWanted, true);
        log("stand-in server up: server list http://localhost:" + httpPort() + "/, game ports "
                + gamePort(0) + (listeners.size() > 2 ? "," + gamePort(1) : "") + ", chat " + chatPort());
    }

    public synchronized void stop() {
        running = false;
        if (http != null) http.stop(0);
        for (ServerSocket s : listeners) closeQuietly(s);
        for (Session s : sessions) s.close();
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int gamePort(int i) { return listeners.get(i).getLocalPort(); }
    public int chatPort() { return listeners.get(listeners.size() - 1).getLocalPort(); }

    private void listen(int port, final boolean chat) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        listeners.add(server);
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = server.accept();
                    Session s = new Session(socket, chat);
                    sessions.add(s);
                    Thread st = new Thread(s, "standin-" + socket.getPort());
                    st.setDaemon(true);
                    st.start();
                } catch (IOException e) {
                    if (running) log("accept failed on " + server.getLocalPort() + ": " + e);
                }
            }
        }, "standin-accept-" + port);
        t.setDaemon(true);
        t.start();
    }

    // ---- HTTP: the server list (HttpLoader's format) ----

    private void serveList(HttpExchange ex) throws IOException {
        StringBuilder text = new StringBuilder();
        int code = 200;
        try {
            for (String line : Files.readAllLines(serversFile.toPath(), StandardCharsets.UTF_8)) {
                String t = line.trim();
                if (t.isEmpty() || t.startsWith("#")) continue;
                if (t.indexOf(',') < 0) throw new IOException(serversFile + ": not 'name,host': " + t);
                text.append(t).append('\n');
            }
        } catch (IOException e) {
            log("server list: " + e.getMessage());
            text.setLength(0);
            text.append(e.getMessage());
            code = 500;
        }
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
        log("server list sent to " + ex.getRemoteAddress() + " (" + ex.getRequestURI() + ")");
    }

    // ---- one connection ----

    final class Session implements Runnable {
        final Socket socket;
        final boolean chat;
        private OutputStream out;
        Account account;
        Hero character;

        Session(Socket socket, boolean chat) {
            this.socket = socket;
            this.chat = chat;
        }

        public void run() {
            log((chat ? "chat" : "game") + " connection from " + socket.getRemoteSocketAddress());
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte op = in.readByte();
                    int length = in.readInt();
                    if (length < 0 || length > 16 * 1024 * 1024) throw new IOException("bad length " + length);
                    byte[] body = new byte[length];
                    in.readFully(body);
                    try {
                        handle(this, op, new DataInputStream(new ByteArrayInputStream(body)), length);
                    } catch (EOFException e) {
                        log("op " + op + ": body too short (" + length + " bytes), ignored");
                    } catch (RuntimeException e) {
                        log("op " + op + ": " + e);
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
                sessions.remove(this);
                log((chat ? "chat" : "game") + " connection closed" + (account != null ? " (" + account.user + ")" : ""));
            }
        }

        synchronized void send(Msg m) {
            try {
                if (out != null) {
                    out.write(m.frame());
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            closeQuietly(socket);
        }
    }

    // ---- messages from the client ----

    void handle(Session s, int op, DataInputStream in, int length) throws IOException {
        if (s.chat && op != 27) {
            log("chat port: op " + op + " (" + length + " bytes) ignored");
            return;
        }
        switch (op) {
            case 1: login(s, in); return;
            case -110: characterList(s); return;
            case 14: create(s, in.readByte(), in.readUTF()); return;
            case 13: in.readByte(); choose(s, in.readInt()); return;
            case 4: position(s, in.readShort(), in.readShort()); return;
            case -52: image(s, in.readByte(), in.readShort()); return;
            case -51: icon(s, in.readShort()); return;
            case 27: chat(s, in.readUTF()); return;
            default:
                for (int i = 0; i < features.size(); i++) {
                    if (features.get(i).handle(this, s, op, in)) return;
                }
                log((CLIENT_OPS.indexOf("," + op + ",") >= 0 ? "op " : "unknown op ") + op + " (" + length
                        + " bytes) not handled by the stand-in" + (s.account != null ? " (" + s.account.user + ")" : ""));
        }
    }

    /** Every opcode PacketSender sends (for the log: known but unhandled vs unknown). */
    private static final String CLIENT_OPS = ",-116,-115,-114,-113,-111,-110,-107,-106,-105,-103,-102,-101,-100,-98,-97,"
            + "-91,-56,-53,-52,-51,-44,-32,-31,-30,-28,1,4,5,6,7,9,11,12,13,14,15,18,20,21,22,23,24,27,28,31,32,34,35,"
            + "36,37,40,42,44,45,48,49,51,52,55,56,59,62,65,67,68,69,71,73,77,";

    private void login(Session s, DataInputStream in) throws IOException {
        String user = in.readUTF().trim();
        String password = in.readUTF();
        for (int i = 0; i < 4; i++) in.readUTF();
        in.readByte(); // Canvas.scale
        in.readByte(); // 0
        int n = in.readInt();
        boolean register = n == -1;
        Msg reply;
        boolean accepted = false;
        synchronized (this) {
            Account a = accounts.get(user.toLowerCase());
            if (register) {
                if (!user.matches("[A-Za-z0-9]{3,16}") || password.isEmpty() || password.length() > 32) {
                    reply = refuse("BAD_NAME", "Use 3-16 letters or digits and a password of 1-32 characters.");
                } else if (a != null) {
                    reply = refuse("NAME_TAKEN", "The name " + user + " is taken.");
                } else {
                    accounts.put(user.toLowerCase(), new Account(user, password));
                    reply = new Msg(-29).b(6).u("OK").u("Account " + user + " created.").u(user).u(password);
                    log("registered " + user);
                }
            } else if (a == null) {
                reply = refuse("NO_ACCOUNT", "No account " + user + ".");
            } else if (!a.password.equals(password)) {
                reply = refuse("WRONG_PASSWORD", "Wrong password.");
            } else {
                for (Session other : sessions) {
                    if (other != s && other.account == a) {
                        log(a.user + " logged in again: the older connection is closed");
                        other.account = null;
                        other.close();
                    }
                }
                s.account = a;
                s.character = null;
                reply = new Msg(-29).b(9);
                accepted = true;
            }
        }
        s.send(reply);
        if (accepted) {
            log("login " + s.account.user);
            s.send(new Msg(31).u(s.account.user).u(s.account.password));
            sendResources(s);
        }
    }

    private static Msg refuse(String code, String message) {
        return new Msg(-29).b(11).u(code).u(message);
    }

    private static void alert(Session s, String text) {
        s.send(new Msg(2).u(text).b(1));
    }

    private void characterList(Session s) {
        if (s.account == null) {
            log("character list asked before login: ignored");
            return;
        }
        Msg m = new Msg(13).b(0);
        synchronized (this) {
            m.b(s.account.characters.size());
            for (Hero c : s.account.characters) {
                World.Rec cls = world.classRec(c.classId);
                int[] look = cls == null ? new int[0] : cls.nums("look");
                int used = 0;
                for (int v : look) if (v >= 0) used++;
                m.i(c.id).u(c.name).b(c.classId).b(0).b(0).b(used);
                for (int slot = 0; slot < look.length && slot < 12; slot++) {
                    if (look[slot] >= 0) m.b(slot).s(look[slot]);
                }
                m.s(c.level).b(c.classId).s(-1).b(0);
            }
        }
        s.send(m);
    }

    private void create(Session s, int classId, String name) {
        if (s.account == null) {
            log("create before login: ignored");
            return;
        }
        name = name.trim();
        String refused = null;
        synchronized (this) {
            World.Rec cls = world.classRec(classId);
            if (cls == null) refused = "There is no class " + classId + ".";
            else if (name.length() < 6 || name.length() > 16) refused = "A name has 6 to 16 characters.";
            else if (s.account.characters.size() >= 3) refused = "An account holds at most 3 characters.";
            else if (characterNamed(name) != null) refused = "The name " + name + " is taken.";
            else {
                Hero c = new Hero();
                c.id = nextCharacterId++;
                c.name = name;
                c.classId = classId;
                c.hp = c.maxHp = cls.num("hp", 100);
                c.mp = c.maxMp = cls.num("mp", 50);
                c.gold = cls.num("gold", 0);
                c.stats = cls.pairs("stats");
                for (int[] kv : cls.pairs("bag")) c.bag.put(kv[0], kv[1]);
                World.MapData map = world.maps.values().iterator().next();
                int[] start = map.rec.nums("start");
                c.mapId = map.id();
                c.x = (start.length > 0 ? start[0] : 1) * 24 + 12;
                c.y = (start.length > 1 ? start[1] : 1) * 24 + 12;
                s.account.characters.add(c);
                log(s.account.user + " created " + name + " (class " + classId + ", id " + c.id + ")");
            }
        }
        if (refused != null) alert(s, refused);
        else characterList(s);
    }

    /** Every character of every account (online or not). */
    public synchronized List<Hero> characters() {
        List<Hero> out = new ArrayList<Hero>();
        for (Account a : accounts.values()) out.addAll(a.characters);
        return out;
    }

    /** The in-world sessions (not the chat ones). */
    List<Session> worldSessions() {
        List<Session> out = new ArrayList<Session>();
        for (Session s : sessions) if (!s.chat && s.character != null) out.add(s);
        return out;
    }

    /** A placed character from its world.txt record: x, y in tiles, bag item:count, gold. */
    Hero placedHero(World.Rec r) {
        Hero h = new Hero();
        h.id = r.num("id", 0);
        h.name = r.str("name", "");
        h.classId = r.num("class", 0);
        World.Rec cls = world.classRec(h.classId);
        h.hp = h.maxHp = cls == null ? 100 : cls.num("hp", 100);
        h.mp = h.maxMp = cls == null ? 50 : cls.num("mp", 50);
        h.level = r.num("level", 1);
        h.mapId = r.num("map", 1);
        h.x = r.num("x", 1) * 24 + 12;
        h.y = r.num("y", 1) * 24 + 12;
        h.gold = r.num("gold", 0);
        h.stats = cls == null ? new int[0][] : cls.pairs("stats");
        for (int[] kv : r.pairs("bag")) h.bag.put(kv[0], kv[1]);
        return h;
    }

    synchronized Hero characterNamed(String name) {
        for (Account a : accounts.values())
            for (Hero c : a.characters)
                if (c.name.equalsIgnoreCase(name)) return c;
        return null;
    }

    private void choose(Session s, int id) {
        if (s.account == null) {
            log("choose before login: ignored");
            return;
        }
        Hero c = null;
        synchronized (this) {
            for (Hero k : s.account.characters) if (k.id == id) c = k;
        }
        if (c == null) {
            alert(s, "No such character.");
            return;
        }
        s.character = c;
        log(s.account.user + " enters the world as " + c.name + " on map " + c.mapId);
        s.send(worldInfo(c));
        World.MapData map = world.map(c.mapId);
        c.mapId = map.id();
        s.send(mapEnter(c, map));
        s.send(npcs(map));
        Msg stats = new Msg(21).b(c.stats.length);
        for (int[] kv : c.stats) stats.b(kv[0]).i(kv[1]);
        s.send(stats);
        for (int i = 0; i < features.size(); i++) features.get(i).entered(this, s);
    }

    private void position(Session s, int x, int y) {
        if (s.character == null) return;
        World.MapData map = world.map(s.character.mapId);
        if (x < 0 || y < 0 || x >= map.width() * 24 || y >= map.height() * 24) {
            log(s.character.name + " reported a position off the map: " + x + "," + y + " (not kept)");
            return;
        }
        synchronized (this) {
            s.character.x = x;
            s.character.y = y;
        }
    }

    private void chat(Session s, String text) {
        Session from = s;
        if (s.chat) { // the chat socket has no login of its own: the in-world player at that address
            from = null;
            for (Session g : sessions)
                if (!g.chat && g.character != null && g.socket.getInetAddress().equals(s.socket.getInetAddress())) from = g;
        }
        if (from == null || from.character == null || text.trim().isEmpty()) return;
        log(from.character.name + " says: " + text);
        for (Session g : sessions) {
            if (!g.chat && g.character != null && g.character != from.character && g.character.mapId == from.character.mapId) { // the sender logs its own line
                g.send(new Msg(27).s(from.character.id).b(0).u(text));
            }
        }
    }

    // ---- the resource step ----

    private void sendResources(Session s) {
        List<World.Rec> manifest = world.list("manifest");
        int version = world.one("version").num("value", 1);
        s.send(new Msg(-57).s(version).s(manifest.size()));
        s.send(resources());
        s.send(itemRecords());
        s.send(stringTables());
        s.send(new Msg(57).b(0)); // PlayerCharacter.blockedIds: none
        s.send(skills());
        Msg m = new Msg(-54).s(version).s(manifest.size());
        for (World.Rec r : manifest) {
            int kind = r.num("kind", 0), id = r.num("id", 0);
            m.b(kind).s(id).i((short) imageBytes(kind, id).length);
        }
        s.send(m);
    }

    /** S->C 26, in loadResources' order; sections the client has defaults for carry them. */
    private Msg resources() {
        Msg m = new Msg(26);
        m.b(0); // monster name set
        int blockLength = 200;
        for (World.MapData map : world.maps.values()) blockLength = Math.max(blockLength, map.id() + 1);
        m.b(blockLength);
        for (int i = 0; i < blockLength; i++) m.b(world.maps.containsKey(i) ? world.maps.get(i).rec.num("block", 0) : 0);
        List<World.Rec> monsters = world.list("monster");
        m.s(monsters.size());
        for (World.Rec r : monsters) {
            m.s(r.num("id", 0)).u(r.str("name", "")).b(r.num("class", 0)).i(r.num("hp", 10))
                    .b(r.num("level", 1)).b(r.num("facing", 0));
        }
        for (int set = 0; set < 8; set++) m.b(0); // ImageData.imageSetC..J
        m.b(0); // imageHeader
        m.b(0); // InventoryItem.hiddenStatTypes
        bytes(m, 2, 1, 0, 2, 0, 1); // Constants.byteTable
        bytes(m, -1, 0, 3, 4, 5, 12, 2, 1, 6, 4, 7, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2); // ItemDef.flagTable
        bytes(m, 1, 7, 6, 2, -1, 4, 8, 10, 0, 0, 0, 0, 5); // ItemDef.typeTable
        int[] shorts = {104, 103, 105, 106, 135}; // Constants.shortTable
        m.b(shorts.length);
        for (int v : shorts) m.s(v);
        m.b(0); // PlayerCharacter.extraBytes
        m.b(0); // overlay frames
        World.Rec fx = world.one("effects");
        int count = fx.num("count", 200);
        m.s(count); // EffectTrack.frames: {w, h} each
        for (int i = 0; i < count; i++) m.b(2).b(fx.num("w", 24)).b(fx.num("h", 24));
        m.b(0); // ImageData.imageExtra
        m.s(0); // Entity.spriteMap
        m.b(0); // ImageData.imageTail (required)
        m.b(0); // skipped block
        m.b(0); // EffectHelper.effectData (the client's default sequence)
        m.b(0); // Inventory.keys/values
        m.b(0).b(0).b(0); // Config2.listA, listB, pairs
        m.b(0); // Clock.running
        m.b(0); // EffectSprite.specialIds
        return m;
    }

    private static void bytes(Msg m, int... values) {
        m.b(values.length);
        for (int v : values) m.b(v);
    }

    /** S->C 25 (loadItemRecords). */
    private Msg itemRecords() {
        Msg m = new Msg(25);
        List<World.Rec> items = world.list("item");
        m.s(items.size());
        for (World.Rec r : items) {
            m.s(r.num("id", 0)).s(r.num("category", 0)).l(r.num("price", 0)).u(r.str("name", "")).u(r.str("desc", ""))
                    .b(r.num("amount", 1)).b(r.num("priceUnit", 0)).b(r.num("unit", 0)).s(r.num("icon", 0))
                    .z(r.num("stackable", 0) == 1).b(r.num("flags", 0)).l(0);
        }
        List<World.Rec> stats = world.list("stat");
        int names = 0;
        for (World.Rec r : stats) names = Math.max(names, r.num("code", 0) + 1);
        m.b(names);
        for (int code = 0; code < names; code++) {
            World.Rec r = null;
            for (World.Rec k : stats) if (k.num("code", -1) == code) r = k;
            m.u(r == null ? "" : r.str("name", "")).b(r == null ? 0 : r.num("colour", 0)).b(r == null ? 0 : r.num("type", 0));
        }
        Forge.catalog(world, m); // catalog (type 7) items: the workbench materials (Forge)
        int[] settings = world.one("settings").nums("values");
        for (int i = 0; i < 7; i++) m.s(i < settings.length ? settings[i] : 0);
        m.b(world.one("settings").num("mode", 0));
        m.b(0); // ItemDef.byteValues
        m.b(0); // Entity.extraIds
        m.b(0); // GameHud.layoutMode
        m.b(0); // GameScene.pathBuffer
        m.s(0); // extra option names
        return m;
    }

    /** S->C 61 (loadStringTables): map names, no messages, no upgrade tables. */
    private Msg stringTables() {
        Msg m = new Msg(61);
        int last = 0;
        for (World.MapData map : world.maps.values()) last = Math.max(last, map.id());
        m.b(last + 1);
        for (int i = 0; i <= last; i++) m.u(world.maps.containsKey(i) ? world.maps.get(i).name() : "");
        m.b(0); // messages
        Forge.tables(world, m); // ItemWindow: the forge's materials and its costs per +level
        return m;
    }

    /** S->C 29 (handleMapData): the skills, with a row for each level a skill can be raised to (Items.MAX_SKILL_LEVEL). */
    private Msg skills() {
        List<World.Rec> skills = world.list("skill");
        Msg m = new Msg(29).b(0).b(skills.size());
        for (World.Rec r : skills) {
            m.b(r.num("id", 0)).b(r.num("type", 0)).u(r.str("name", "")).b(r.num("flag", 0)).s(r.num("level", 1))
                    .u(r.str("desc", "")).b(r.num("typeId", 0)).b(r.num("target", 3));
            m.b(Items.MAX_SKILL_LEVEL); // levels
            for (int level = 1; level <= Items.MAX_SKILL_LEVEL; level++)
                m.s(r.num("mp", 0)).s(r.num("icon", 0)).i(r.num("cooldown", 1000)).i(r.num("duration", 0))
                        .b(r.num("targets", 1)).s(r.num("radius", 0)).s(r.num("range", 48)).s(r.num("level", 1))
                        .b(0).b(r.num("hits", 1)).s(r.num("power", 0));
            m.s(r.num("value", 0)).b(0).s(r.num("maxStack", 1)).s(r.num("stackSize", 1));
        }
        return m;
    }

    // ---- entering the world ----

    /** S->C 3 (readWorldInfo): the own player. */
    Msg worldInfo(Hero c) {
        World.Rec cls = world.classRec(c.classId);
        Msg m = new Msg(3);
        m.s(c.id).u(c.name).i(c.hp).i(c.maxHp).i(c.mp).i(c.maxMp);
        m.b(c.classId).b(0).b(0).b(0); // head, facing (down), body, legs
        m.b(c.stats.length);
        for (int[] kv : c.stats) m.b(kv[0]).s(kv[1]); // ClientVersion "1.1.0": unsigned short values
        m.s(cls == null ? 0 : cls.num("sprite", 0)).s(cls == null ? 0 : cls.num("body", 0));
        m.s(c.x / 24).s(c.y / 24); // spawn
        for (int i = 0; i < 8; i++) m.s(i < 4 ? Items.stat(c, i) : Items.bonus(c, i - 4)); // PlayerCharacter.cooldowns: stats 0..3, their equipment bonus
        List<World.Rec> skills = world.list("skill");
        for (int i = 0; i < 31; i++) { // skill levels: the class's skills it has the level for
            int level = 0;
            for (World.Rec r : skills) if (r.num("id", -1) == i && c.level >= r.num("level", 1)) level = 1;
            m.b(Items.skillLevel(c, i, level));
        }
        for (int i = 0; i < 31; i++) m.b(0); // bonus levels
        m.b(c.classId).s((int) Math.min(c.gold, Short.MAX_VALUE)).b(42); // tier (class), coins, bag size
        m.s(-1); // carried item: none
        m.u("Stand-in server: welcome, " + c.name + ".");
        m.l(System.currentTimeMillis());
        m.b(0); // equipment ids
        m.b(0);
        for (int i = 0; i < 31; i++) m.b(0); // skill flags
        m.b(c.skillPoints).b(c.statPoints).b(0); // free skill points (PlayerCharacter.carryCount), stat points (points), skin
        m.s(0).s(0).b(0); // (unused), title, zone
        m.b(-1).b(-1); // record id, tint: none
        m.b(0); // offsets
        m.b(0); // faction
        m.b(0).s(0).b(0); // rarity, bonus, sort key
        m.b(c.level); // level
        return m;
    }

    /** S->C 12 (loadWorldState): the map the character stands on. */
    Msg mapEnter(Hero c, World.MapData map) {
        byte[] blob = map.blob();
        Msg m = new Msg(12);
        m.s(map.id()).s(c.x / 24).s(c.y / 24).u(map.name()).b(0);
        m.s(blob.length).raw(blob);
        m.s(0); // map items blob
        List<World.Rec> labels = new ArrayList<World.Rec>();
        for (World.Rec r : world.list("label")) if (r.num("map", -1) == map.id()) labels.add(r);
        m.b(labels.size());
        for (World.Rec r : labels) m.s(r.num("x", 0) * 24 + 12).s(r.num("y", 0) * 24 + 12).u(r.str("text", ""));
        m.b(map.rec.num("points", 0)).b(map.rec.num("level", 0)).b(map.rec.num("mode", 0));
        m.z(false).z(false);
        m.b(0); // map sprites
        return m;
    }

    /** S->C -50 (loadFurniture): the NPCs of a map. */
    Msg npcs(World.MapData map) {
        List<World.Rec> list = new ArrayList<World.Rec>();
        for (World.Rec r : world.list("npc")) if (r.num("map", -1) == map.id()) list.add(r);
        Msg m = new Msg(-50).b(list.size());
        for (World.Rec r : list) {
            m.s(r.num("id", 0)).u(r.str("name", "")).u(r.str("greeting", "")).b(r.num("id", 0)).b(r.num("image", 0))
                    .s(r.num("x", 0) * 24).s((r.num("y", 0) + 1) * 24).b(r.num("w", 1)).b(r.num("h", 1))
                    .b(r.num("frames", 1)).b(0).u(r.str("desc", "")).u(r.str("menu", r.str("name", "")))
                    .b(0).b(0);
        }
        return m;
    }

    // ---- images ----

    private void image(Session s, int kind, int id) {
        byte[] png = imageBytes(kind, id);
        s.send(new Msg(-52).b(kind).s(id).i(png.length).raw(png).raw(extraBytes(kind, id)));
    }

    private void icon(Session s, int id) {
        s.send(new Msg(-51).s(id).raw(iconBytes(id)));
    }

    /** The -52 picture of (kind, id): its size and colour from the data file's image lines. */
    synchronized byte[] imageBytes(int kind, int id) {
        String key = kind + "_" + id;
        byte[] png = images.get(key);
        if (png != null) return png;
        World.Rec r = null;
        for (World.Rec k : world.list("image")) if (k.str("kind", "").equals(String.valueOf(kind))) r = k;
        if (r == null) r = imageDefault();
        int w = r.num("w", 48), h = r.num("h", 48);
        if (h == 0) { // a tile sheet: 10 tiles a row, rows for the highest tile id of that tile set
            int max = 0;
            for (World.MapData map : world.maps.values()) if (map.tileset() == id) max = Math.max(max, map.maxTile());
            h = (max / 10 + 1) * 24;
        }
        png = Msg.png(w, h, r.num("colour", 0x909090));
        images.put(key, png);
        return png;
    }

    private World.Rec imageDefault() {
        for (World.Rec k : world.list("image")) if (k.str("kind", "").equals("default")) return k;
        return new World.Rec("image", 0);
    }

    synchronized byte[] iconBytes(int id) {
        String key = "icon_" + id;
        byte[] png = images.get(key);
        if (png != null) return png;
        World.Rec r = new World.Rec("icon", 0);
        for (World.Rec k : world.list("icon")) {
            if (id >= k.num("from", 0) && id <= k.num("to", 0)) {
                r = k;
                break;
            }
        }
        png = Msg.png(r.num("w", 16), r.num("h", 16), r.num("colour", 0x808080));
        images.put(key, png);
        return png;
    }

    /**
     * The bytes after the picture in S->C -52. Eye sprites (kind < 50, EyeSprite: the kind is the
     * eye type) get their layout: per direction 0..2 and frame {ub x, y, w, h}, then 4 x 6 pairs of
     * signed offsets (0). Other kinds get none.
     */
    private byte[] extraBytes(int kind, int id) {
        if (kind < 0 || kind >= 50) return new byte[0];
        int frames = kind <= 1 ? 5 : kind <= 5 ? 1 : kind == 6 ? 2 : 0;
        World.Rec r = null;
        for (World.Rec k : world.list("image")) if (k.str("kind", "").equals(String.valueOf(kind))) r = k;
        if (r == null) r = imageDefault();
        int fw = Math.min(255 / Math.max(1, frames), r.num("w", 48) / Math.max(1, frames));
        int fh = Math.min(127, r.num("h", 48) / 3);
        Msg m = new Msg(0);
        for (int dir = 0; dir < 3; dir++)
            for (int f = 0; f < frames; f++) m.b(f * fw).b(dir * fh).b(fw).b(fh);
        for (int i = 0; i < 4 * 6 * 2; i++) m.b(0);
        return m.body();
    }

    // ---- helpers ----

    static void log(String text) {
        System.out.println("[standin] " + text);
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignore) {
        }
    }
}
