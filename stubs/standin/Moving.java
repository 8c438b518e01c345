package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in server (see GameServer): moving about. It keeps the monsters
 * (world.txt "spawn" records) and walks them and the placed characters that have a route, and
 * shows every in-world client the others on its map:
 *  S->C 4 records {b kind 0 player / 1 monster / 3 drop, s template, s id, s x, s y, b 0}, each
 *    unit when it is new or moved for that client (and all of them every few seconds);
 *  C->S 5 {s id} (an unknown player)  -> S->C 5, the character's details (readCharacterUpdate);
 *  C->S 7 {s id} (an unknown monster) -> S->C 7, the monster's details;
 *  C->S 48 {b 4} (go home)            -> the character is put on its home map's start tile:
 *    S->C 12 (the map) and -50 (its NPCs) again.
 * Fighting changes the monsters' hp and life; this part only moves and shows them.
 */
final class Moving implements Feature {

    /** A monster of a map: world.txt "spawn" (map, monster template, x, y in tiles, radius). */
    static final class Mob {
        int id, template, mapId, homeX, homeY, radius, x, y, hp, maxHp, level, dir, xp, drop;
        long respawnAt, respawnMillis;
        boolean dead;
        String name;
        /** The character it fights back against (Fighting sets it); it does not wander then. */
        GameServer.Hero foe;
    }

    /** A thing lying on the map (kind 3 in S->C 4): an item drop, until someone picks it up. */
    static final class Drop {
        int id, item, count, mapId, x, y;
    }

    static final int TILE = 24;

    final GameServer server;
    final List<Mob> mobs = new ArrayList<Mob>();
    final List<Drop> drops = new ArrayList<Drop>();
    private int nextDrop = 3001;
    /** A placed character's route (tile x, y pairs) and the index of the point it walks to. */
    private final Map<GameServer.Hero, int[][]> routes = new HashMap<GameServer.Hero, int[][]>();
    private final Map<GameServer.Hero, Integer> routeAt = new HashMap<GameServer.Hero, Integer>();
    /** Per client: its map and what it was last shown of each unit ("kind:id" -> x, y). */
    private final Map<GameServer.Session, Map<String, int[]>> shown = new HashMap<GameServer.Session, Map<String, int[]>>();
    private final Map<GameServer.Session, Integer> shownMap = new HashMap<GameServer.Session, Integer>();
    private final Random random = new Random(11);
    private int ticks;

    Moving(GameServer server) {
        this.server = server;
        int nextId = 1001; // ids apart from the characters' (the client matches some hits by id alone)
        for (World.Rec r : server.world.list("spawn")) {
            World.Rec t = null;
            for (World.Rec k : server.world.list("monster")) if (k.num("id", -1) == r.num("monster", -1)) t = k;
            if (t == null) throw new IllegalArgumentException("line " + r.line + ": no monster " + r.num("monster", -1));
            for (int n = 0; n < r.num("count", 1); n++) {
                Mob m = new Mob();
                m.id = nextId++;
                m.template = t.num("id", 0);
                m.name = t.str("name", "");
                m.maxHp = m.hp = t.num("hp", 10);
                m.level = t.num("level", 1);
                m.xp = t.num("xp", 10);
                m.drop = t.num("drop", 0);
                m.mapId = r.num("map", 1);
                m.homeX = r.num("x", 1) + n;
                m.homeY = r.num("y", 1);
                m.radius = r.num("radius", 1);
                m.respawnMillis = r.num("respawn", 5000);
                m.x = m.homeX * TILE + TILE / 2;
                m.y = m.homeY * TILE + TILE / 2;
                mobs.add(m);
            }
        }
        for (World.Rec r : server.world.list("player")) {
            int[][] route = r.pairs("route");
            if (route.length == 0) continue;
            for (GameServer.Hero h : server.placed) {
                if (h.id == r.num("id", -1)) {
                    routes.put(h, route);
                    routeAt.put(h, 0);
                }
            }
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(300);
                        tick();
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        GameServer.log("moving: " + e);
                    }
                }
            }
        }, "standin-moving");
        t.setDaemon(true);
        t.start();
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        switch (op) {
            case 5: details(s, in.readShort()); return true;
            case 7: monster(s, in.readShort()); return true;
            case 48:
                in.mark(1 << 16);
                if (in.readByte() != 4) {
                    in.reset();
                    return false;
                }
                goHome(s);
                return true;
            default:
                return false;
        }
    }

    public void entered(GameServer server, GameServer.Session s) {
        synchronized (server) {
            shown.remove(s);
        }
    }

    // ---- what the client asks ----

    /** S->C 5 (readCharacterUpdate): another character's details. */
    private void details(GameServer.Session s, int id) {
        GameServer.Hero h = heroById(id);
        if (h == null) {
            GameServer.log("details of unknown character " + id + " asked");
            return;
        }
        World.Rec cls = server.world.classRec(h.classId);
        Msg m = new Msg(5);
        synchronized (server) {
            m.s(h.id).u(h.name).s(h.x).s(h.y).b(0).b(0); // facing down, message type 0
            m.b(h.classId).b(0).b(0); // look: head, body, legs
            m.s(cls == null ? 0 : cls.num("sprite", 0)).i(h.hp).i(h.maxHp).b(h.level).s((int) Math.min(h.gold, Short.MAX_VALUE));
        }
        m.b(0); // equipment slots
        m.s(-1); // carried item: none
        m.b(-1); // pet: none
        m.b(0); // equipment ids
        m.s(0); // guild
        m.b(0).z(true); // faction, trades
        m.b(0).b(0).b(0).b(0); // shape, shape, skin, zone
        m.b(-1); // tint: none
        m.b(0); // offsets
        m.b(0); // faction
        m.b(0); // kind: a player
        m.b(0).s(0).b(0); // rarity, bonus, sort key
        s.send(m);
    }

    /** S->C 7: a monster's details (where it stands and heads, its hp). */
    private void monster(GameServer.Session s, int id) {
        Mob mob = mob(id);
        if (mob == null) {
            GameServer.log("details of unknown monster " + id + " asked");
            return;
        }
        s.send(monsterDetails(mob));
    }

    Msg monsterDetails(Mob mob) {
        World.Rec t = null;
        for (World.Rec k : server.world.list("monster")) if (k.num("id", -1) == mob.template) t = k;
        Msg m = new Msg(7);
        synchronized (server) {
            m.s(mob.id).b(mob.dir).s(mob.x).s(mob.y).i(mob.dead ? 0 : mob.hp).i(mob.maxHp);
        }
        m.b(0).i(0); // status, result (a plain monster)
        m.s(-1); // tag: none
        if (t != null && t.num("class", 0) == 7) m.u(mob.name);
        m.b(0).b(0).b(0).u(""); // flagged, rank, tier, title
        m.l(0).b(0).b(0).b(0); // expires, label colour, faction, extra
        return m;
    }

    /** C->S 48 {b 4}: back to the home map's start tile (S->C 12 and -50 again). */
    private void goHome(GameServer.Session s) {
        GameServer.Hero c = s.character;
        if (c == null) return;
        World.MapData home = homeMap();
        int[] start = home.rec.nums("start");
        synchronized (server) {
            c.mapId = home.id();
            c.x = (start.length > 0 ? start[0] : 1) * TILE + TILE / 2;
            c.y = (start.length > 1 ? start[1] : 1) * TILE + TILE / 2;
            shown.remove(s);
        }
        GameServer.log(c.name + " goes home to " + home.name());
        s.send(server.mapEnter(c, home));
        s.send(server.npcs(home));
    }

    /** The map with home=1, else the first one. */
    World.MapData homeMap() {
        for (World.MapData m : server.world.maps.values()) if (m.rec.num("home", 0) == 1) return m;
        return server.world.maps.values().iterator().next();
    }

    // ---- state ----

    GameServer.Hero heroById(int id) {
        for (GameServer.Session g : server.worldSessions()) if (g.character.id == id) return g.character;
        for (GameServer.Hero h : server.placed) if (h.id == id) return h;
        return null;
    }

    GameServer.Session sessionOf(GameServer.Hero h) {
        for (GameServer.Session g : server.worldSessions()) if (g.character == h) return g;
        return null;
    }

    Mob mob(int id) {
        for (Mob m : mobs) if (m.id == id) return m;
        return null;
    }

    Drop drop(int id) {
        for (Drop d : drops) if (d.id == id) return d;
        return null;
    }

    /** Puts an item on the ground at x, y (pixels); the clients see it on the next tick. */
    Drop addDrop(int mapId, int item, int count, int x, int y) {
        Drop d = new Drop();
        synchronized (server) {
            d.id = nextDrop++;
            d.item = item;
            d.count = count;
            d.mapId = mapId;
            d.x = x;
            d.y = y;
            drops.add(d);
        }
        return d;
    }

    /** Tells each client on the map to forget a unit it was shown (it shows it again when sent). */
    void forget(int mapId, String key) {
        synchronized (server) {
            for (Map<String, int[]> known : shown.values()) known.remove(key);
        }
    }

    /** A free tile (inside the map, not blocked). */
    boolean free(int mapId, int tx, int ty) {
        World.MapData map = server.world.maps.get(mapId);
        return map != null && !map.blocked(tx, ty);
    }

    // ---- every 300 ms ----

    private void tick() {
        ticks++;
        synchronized (server) {
            for (Mob m : mobs) {
                if (m.dead || m.foe != null) continue;
                if (random.nextInt(8) != 0) continue;
                int d = random.nextInt(4);
                int tx = m.x / TILE + (d == 2 ? -1 : d == 3 ? 1 : 0);
                int ty = m.y / TILE + (d == 1 ? -1 : d == 0 ? 1 : 0);
                if (Math.abs(tx - m.homeX) + Math.abs(ty - m.homeY) > m.radius || !free(m.mapId, tx, ty)) continue;
                m.dir = d;
                m.x = tx * TILE + TILE / 2;
                m.y = ty * TILE + TILE / 2;
            }
            if (ticks % 2 == 0) {
                for (Map.Entry<GameServer.Hero, int[][]> e : routes.entrySet()) walk(e.getKey(), e.getValue());
            }
            boolean full = ticks % 10 == 0;
            Iterator<Map.Entry<GameServer.Session, Map<String, int[]>>> it = shown.entrySet().iterator();
            List<GameServer.Session> online = server.worldSessions();
            while (it.hasNext()) if (!online.contains(it.next().getKey())) it.remove();
            for (GameServer.Session s : online) {
                Integer was = shownMap.get(s);
                Map<String, int[]> known = shown.get(s);
                if (known == null || was == null || was != s.character.mapId) {
                    shown.put(s, known = new HashMap<String, int[]>());
                    shownMap.put(s, s.character.mapId);
                }
                Msg m = new Msg(4);
                int records = 0;
                int mapId = s.character.mapId;
                for (GameServer.Session g : online) {
                    if (g != s && g.character.mapId == mapId) records += record(m, known, full, 0, g.character.classId, g.character.id, g.character.x, g.character.y);
                }
                for (GameServer.Hero h : server.placed) {
                    if (h.mapId == mapId && h.hp > 0) records += record(m, known, full, 0, h.classId, h.id, h.x, h.y);
                }
                for (Mob mob : mobs) {
                    if (mob.mapId == mapId && !mob.dead) records += record(m, known, full, 1, mob.template, mob.id, mob.x, mob.y);
                }
                for (Drop d : drops) {
                    if (d.mapId == mapId) records += record(m, known, full, 3, d.item, d.id, d.x, d.y);
                }
                if (records > 0) s.send(m);
                gone(s, known, online, mapId);
            }
        }
    }

    /**
     * S->C 8 {s id} (the client's vanish of a player) for each character this client was shown
     * that has left its map (logged out or gone to another map); it is shown again when it comes back.
     */
    private void gone(GameServer.Session s, Map<String, int[]> known, List<GameServer.Session> online, int mapId) {
        Iterator<String> keys = known.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.startsWith("0:")) continue;
            int id = Integer.parseInt(key.substring(2));
            boolean here = false;
            for (GameServer.Session g : online) if (g.character.id == id && g.character.mapId == mapId) here = true;
            for (GameServer.Hero h : server.placed) if (h.id == id) here = true;
            if (here) continue;
            keys.remove();
            s.send(new Msg(8).s(id));
            GameServer.log(s.character.name + " is told character " + id + " has left map " + mapId);
        }
    }

    /** One S->C 4 record, when the client has not been shown this unit here yet (or full). */
    private static int record(Msg m, Map<String, int[]> known, boolean full, int kind, int template, int id, int x, int y) {
        String key = kind + ":" + id;
        int[] was = known.get(key);
        if (!full && was != null && was[0] == x && was[1] == y) return 0;
        known.put(key, new int[] {x, y});
        m.b(kind).s(template).s(id).s(x).s(y).b(0);
        return 1;
    }

    /** A placed character one tile on along its route (a closed loop of tile points). */
    private void walk(GameServer.Hero h, int[][] route) {
        if (h.hp <= 0) return;
        int at = routeAt.get(h);
        int tx = h.x / TILE, ty = h.y / TILE;
        if (tx == route[at][0] && ty == route[at][1]) {
            at = (at + 1) % route.length;
            routeAt.put(h, at);
        }
        int nx = tx + Integer.signum(route[at][0] - tx);
        int ny = nx != tx ? ty : ty + Integer.signum(route[at][1] - ty);
        if (!free(h.mapId, nx, ny)) return;
        h.x = nx * TILE + TILE / 2;
        h.y = ny * TILE + TILE / 2;
    }
}
