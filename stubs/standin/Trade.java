package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in game server (see GameServer): trade between two players, C->S 36
 * (PacketSender.sendTypedPayload) and S->C 36 (ServerPacketHandler.handleGameState2).
 *
 * C->S 36 {b selector ...}: 0 {u name} ask that player to trade, 1 {u name} accept that player's
 * request, 2 {b type, s item} offer a bag item (type 4: the whole stack of that item id; type 3:
 * the equipment piece at that bag position), 3 {b type, s item} take it back, 4 lock the offer,
 * 5 cancel, 6 accept the locked offers, 7 {i gold} offer gold, 9 {u text} say.
 * S->C 36 {b mode ...}: 0 {u name} a request from that player, 1 {u name} the window opens,
 * 2/3 {b side (0 own, 1 partner), b type, s item, s icon (0 for a stack), [type 4: s count],
 * [type 3: u name, b +level, b +level, s -1, b class, s 1, b k, k x {s stat, i value}, b 0, s -1]}
 * an item put in / taken out, 4 {b 0 partner locked, 2 both locked}, 5 {b 0 you accepted and
 * wait, 1 the partner accepted, 2 cancelled}, 6 done, 7 {i} the partner's gold, 8 {i} your own
 * gold (a correction), 9 {u} the partner says. When both accept, the offers change bags (and
 * gold), and each player who is online gets the new bag (Items.sendBag, S->C 16). Offers are the
 * stackable items of Hero.bag and the equipment pieces of the bag that Items keeps (Items.Gear.bag).
 *
 * The characters the stand-in places (GameServer.placed) trade like players: one accepts a request
 * when it is not trading and the asker stands on its map within "reach" tiles (world.txt, default
 * 5), else declines (S->C 2 says why); in a trade it offers its "offer" items (item:count, from its
 * bag) and "offerGold"; it locks when the other side locks an offer that is not empty (an empty one
 * makes it cancel), and accepts when the other side accepts. It asks a player who comes within one
 * tile of it to trade, once.
 */
final class Trade implements Feature {

    /** One side of an open trade. */
    static final class Side {
        final GameServer.Hero hero;
        final GameServer.Session session; // null for a placed character
        final Map<Integer, Integer> offer = new LinkedHashMap<Integer, Integer>();
        /** The equipment pieces offered, by the bag position the client named them with. */
        final Map<Integer, Items.Piece> pieces = new LinkedHashMap<Integer, Items.Piece>();
        long gold;
        boolean locked, accepted;
        Side other;

        Side(GameServer.Hero hero, GameServer.Session session) {
            this.hero = hero;
            this.session = session;
        }
    }

    private final GameServer server;
    private final Map<GameServer.Hero, Side> open = new java.util.HashMap<GameServer.Hero, Side>();
    /** Requests waiting for an answer: asked character -> names of those who asked. */
    private final Map<GameServer.Hero, Set<String>> requests = new java.util.HashMap<GameServer.Hero, Set<String>>();
    /** Placed character id + ":" + player id, for the requests the placed characters made. */
    private final Set<String> asked = new HashSet<String>();

    Trade(GameServer server) {
        this.server = server;
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                        approach();
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        GameServer.log("trade: " + e);
                    }
                }
            }
        }, "standin-trade");
        t.setDaemon(true);
        t.start();
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (op != 36 || s.character == null) return false;
        int selector = in.readByte();
        synchronized (server) {
            switch (selector) {
                case 0: ask(s, in.readUTF()); break;
                case 1: accept(s, in.readUTF()); break;
                case 2: put(s, in.readByte(), in.readShort()); break;
                case 3: takeBack(s, in.readByte(), in.readShort()); break;
                case 4: lock(open.get(s.character)); break;
                case 5: cancel(open.get(s.character)); break;
                case 6: acceptOffers(open.get(s.character)); break;
                case 7: gold(s, in.readInt()); break;
                case 9: say(open.get(s.character), in.readUTF()); break;
                default: GameServer.log("trade: selector " + selector + " ignored");
            }
        }
        return true;
    }

    // ---- asking and answering ----

    private void ask(GameServer.Session s, String name) {
        GameServer.Hero me = s.character;
        dropGone();
        Target t = find(name);
        if (t == null || t.hero == me || t.hero.mapId != me.mapId) {
            alert(s, "There is no player " + name + " here.");
            return;
        }
        if (open.containsKey(me)) {
            alert(s, "Finish your trade first.");
            return;
        }
        if (open.containsKey(t.hero)) {
            alert(s, t.hero.name + " is busy trading.");
            return;
        }
        if (t.session != null) {
            Set<String> from = requests.get(t.hero);
            if (from == null) requests.put(t.hero, from = new HashSet<String>());
            from.add(me.name.toLowerCase());
            t.session.send(new Msg(36).b(0).u(me.name));
            GameServer.log(me.name + " asks " + t.hero.name + " to trade");
            return;
        }
        // A placed character answers at once.
        int reach = reach(t.hero);
        if (tiles(me, t.hero) > reach) {
            alert(s, t.hero.name + " declines: you are too far away.");
            return;
        }
        GameServer.log(t.hero.name + " accepts " + me.name + "'s trade request");
        start(new Side(me, s), new Side(t.hero, null));
    }

    private void accept(GameServer.Session s, String name) {
        GameServer.Hero me = s.character;
        dropGone();
        Set<String> from = requests.get(me);
        Target t = find(name);
        if (t == null || from == null || !from.remove(name.toLowerCase())) {
            alert(s, "There is no trade request from " + name + ".");
            return;
        }
        if (open.containsKey(me) || open.containsKey(t.hero) || t.hero.mapId != me.mapId) {
            alert(s, t.hero.name + " can't trade now.");
            return;
        }
        start(new Side(t.hero, t.session), new Side(me, s));
    }

    /** Trades of a player whose connection is gone end (cancelled for the other side). */
    private void dropGone() {
        for (Side side : new java.util.ArrayList<Side>(open.values())) {
            if (side.session != null && side.session.socket.isClosed() && open.get(side.hero) == side) cancel(side);
        }
    }

    private void start(Side a, Side b) {
        a.other = b;
        b.other = a;
        open.put(a.hero, a);
        open.put(b.hero, b);
        send(a, new Msg(36).b(1).u(b.hero.name));
        send(b, new Msg(36).b(1).u(a.hero.name));
        for (Side side : new Side[] {a, b}) {
            if (side.session != null) continue;
            World.Rec r = record(side.hero);
            for (int[] kv : r.pairs("offer")) {
                Integer have = side.hero.bag.get(kv[0]);
                if (have != null && have > 0) offer(side, kv[0], Math.min(have, kv[1]));
            }
            long g = Math.min(side.hero.gold, r.num("offerGold", 0));
            if (g > 0) {
                side.gold = g;
                send(side.other, new Msg(36).b(7).i((int) g));
            }
        }
    }

    // ---- the offers ----

    private void put(GameServer.Session s, int type, int item) {
        Side me = open.get(s.character);
        if (me == null) return;
        if (type == 3) {
            Items.Piece p = Items.pieceAt(me.hero, item);
            if (me.locked || p == null || me.pieces.containsKey(item)) {
                // Not offered: taken out of the client's own grid again, as for a stack.
                if (!me.pieces.containsKey(item)) send(me, pieceSlot(3, 0, item, p));
                return;
            }
            me.pieces.put(item, p);
            unlock(me);
            send(me.other, pieceSlot(2, 1, item, p));
            return;
        }
        Integer have = me.hero.bag.get(item);
        if (me.locked || have == null || have <= 0 || me.offer.containsKey(item)) {
            // Not offered: the client put it in its own grid already, so it is taken out again.
            if (!me.offer.containsKey(item)) send(me, slot(3, 0, type, item, have == null ? 0 : have));
            return;
        }
        offer(me, item, have);
    }

    private void offer(Side me, int item, int count) {
        me.offer.put(item, count);
        unlock(me);
        send(me.other, slot(2, 1, 4, item, count));
    }

    private void takeBack(GameServer.Session s, int type, int item) {
        Side me = open.get(s.character);
        if (me == null || me.locked) return;
        if (type == 3) {
            Items.Piece p = me.pieces.remove(item);
            if (p == null) return;
            unlock(me);
            send(me.other, pieceSlot(3, 1, item, p));
            return;
        }
        Integer count = me.offer.remove(item);
        if (count == null) return;
        unlock(me);
        send(me.other, slot(3, 1, type, item, count));
    }

    private void gold(GameServer.Session s, int amount) {
        Side me = open.get(s.character);
        if (me == null) return;
        if (me.locked || amount < 0 || amount > me.hero.gold) {
            send(me, new Msg(36).b(8).i((int) me.gold));
            return;
        }
        me.gold = amount;
        unlock(me);
        send(me.other, new Msg(36).b(7).i(amount));
    }

    /** A changed offer takes back the acceptances. */
    private void unlock(Side me) {
        me.accepted = false;
        me.other.accepted = false;
    }

    private static Msg slot(int mode, int side, int type, int item, int count) {
        Msg m = new Msg(36).b(mode).b(side).b(type).s(item).s(0);
        if (type == 4) m.s(count);
        return m;
    }

    /** A mode 2/3 record of a bag piece (type 3, named by its bag position); blank without a piece. */
    private static Msg pieceSlot(int mode, int side, int position, Items.Piece p) {
        Msg m = new Msg(36).b(mode).b(side).b(3).s(position);
        if (p == null) return m.s(0).u("").b(0).b(0).s(-1).b(4).s(1).b(0).b(0).s(-1);
        World.Rec r = Items.item(p.item);
        int cl = r.num("class", -1);
        m.s(r.num("icon", 0)).u(r.str("name", "")).b(p.plus).b(p.plus).s(-1).b(cl < 0 ? 4 : cl).s(1);
        Items.stats(m, r, p);
        return m.b(0).s(-1);
    }

    // ---- locking, accepting, cancelling ----

    private void lock(Side me) {
        if (me == null || me.locked) return;
        me.locked = true;
        Side other = me.other;
        send(other, new Msg(36).b(4).b(other.locked ? 2 : 0));
        if (other.session == null && !other.locked) {
            if (me.offer.isEmpty() && me.pieces.isEmpty() && me.gold == 0) {
                say(other, "Nothing for me? Then no trade.");
                cancel(other);
                return;
            }
            other.locked = true;
            send(me, new Msg(36).b(4).b(2));
        }
    }

    private void acceptOffers(Side me) {
        if (me == null || !me.locked || !me.other.locked || me.accepted) return;
        me.accepted = true;
        Side other = me.other;
        if (other.session == null) other.accepted = true;
        if (!other.accepted) {
            send(me, new Msg(36).b(5).b(0));
            send(other, new Msg(36).b(5).b(1));
            return;
        }
        // Both accepted: the offers must still be in the bags.
        if (!covered(me) || !covered(other)) {
            cancel(me);
            return;
        }
        move(me, other);
        move(other, me);
        open.remove(me.hero);
        open.remove(other.hero);
        GameServer.log("trade done: " + me.hero.name + " and " + other.hero.name);
        for (Side side : new Side[] {me, other}) {
            send(side, new Msg(36).b(6));
            if (side.session != null) Items.sendBag(side.session);
        }
    }

    private void cancel(Side me) {
        if (me == null) return;
        open.remove(me.hero);
        open.remove(me.other.hero);
        GameServer.log("trade cancelled by " + me.hero.name);
        send(me, new Msg(36).b(5).b(2));
        send(me.other, new Msg(36).b(5).b(2));
    }

    private void say(Side me, String text) {
        if (me == null || text.trim().isEmpty()) return;
        send(me.other, new Msg(36).b(9).u(text));
    }

    private static boolean covered(Side side) {
        if (side.gold > side.hero.gold) return false;
        for (Map.Entry<Integer, Integer> e : side.offer.entrySet()) {
            Integer have = side.hero.bag.get(e.getKey());
            if (have == null || have < e.getValue()) return false;
        }
        for (Items.Piece p : side.pieces.values()) if (!Items.gear(side.hero).bag.contains(p)) return false;
        return true;
    }

    private static void move(Side from, Side to) {
        for (Map.Entry<Integer, Integer> e : from.offer.entrySet()) {
            int left = from.hero.bag.get(e.getKey()) - e.getValue();
            if (left > 0) from.hero.bag.put(e.getKey(), left);
            else from.hero.bag.remove(e.getKey());
            Integer had = to.hero.bag.get(e.getKey());
            to.hero.bag.put(e.getKey(), (had == null ? 0 : had) + e.getValue());
        }
        for (Items.Piece p : from.pieces.values()) {
            Items.gear(from.hero).bag.remove(p);
            Items.gear(to.hero).bag.add(p);
        }
        from.hero.gold -= from.gold;
        to.hero.gold += from.gold;
    }

    // ---- placed characters asking ----

    /** A placed character asks each player who comes within one tile of it to trade, once. */
    private void approach() {
        synchronized (server) {
            for (GameServer.Hero p : server.placed) {
                for (GameServer.Session s : server.worldSessions()) {
                    GameServer.Hero h = s.character;
                    String key = p.id + ":" + h.id;
                    if (h.mapId != p.mapId || tiles(h, p) > 1 || asked.contains(key) || open.containsKey(p) || open.containsKey(h)) continue;
                    asked.add(key);
                    Set<String> from = requests.get(h);
                    if (from == null) requests.put(h, from = new HashSet<String>());
                    from.add(p.name.toLowerCase());
                    s.send(new Msg(36).b(0).u(p.name));
                    GameServer.log(p.name + " asks " + h.name + " to trade");
                }
            }
        }
    }

    // ---- helpers ----

    /** A character by name (any case): an in-world player or a placed one. */
    static final class Target {
        GameServer.Hero hero;
        GameServer.Session session;
    }

    private Target find(String name) {
        Target t = new Target();
        for (GameServer.Session s : server.worldSessions()) {
            if (s.character.name.equalsIgnoreCase(name)) {
                t.hero = s.character;
                t.session = s;
                return t;
            }
        }
        for (GameServer.Hero h : server.placed) {
            if (h.name.equalsIgnoreCase(name)) {
                t.hero = h;
                return t;
            }
        }
        return null;
    }

    private World.Rec record(GameServer.Hero h) {
        for (World.Rec r : server.world.list("player")) if (r.num("id", -1) == h.id) return r;
        return new World.Rec("player", 0);
    }

    private int reach(GameServer.Hero h) {
        return record(h).num("reach", 5);
    }

    private static int tiles(GameServer.Hero a, GameServer.Hero b) {
        return Math.max(Math.abs(a.x / 24 - b.x / 24), Math.abs(a.y / 24 - b.y / 24));
    }

    private static void send(Side side, Msg m) {
        if (side.session != null) side.session.send(m);
    }

    private static void alert(GameServer.Session s, String text) {
        s.send(new Msg(2).u(text).b(1));
    }
}
