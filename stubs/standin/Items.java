package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see GameServer): the bag, the equipment, using items, and spending
 * the free stat and skill points. Hero.bag holds the consumables (item id -> count,
 * shared with Trade); the equipment pieces of the bag and the worn ones are kept here per hero.
 *
 * The bag grid: the consumable stacks take positions 0..n-1 in Hero.bag's order (class 4, then
 * the materials, class 7: world.txt type=7), the equipment pieces the positions after them. A
 * stack is named by its item id, a type-3 piece by its position (InventoryItem.findByItemId), so
 * after any change the classes are sent again, 4, 7 then 3 (each refresh replaces one class and
 * appends it: the client's list stays in position order).
 *
 *  C->S 40 {b 1, b class}   the bag of class 4 (and 7) / 3 (sent after S->C 3) -> S->C 16; class 3 also
 *                           S->C 15 (what the character wears)
 *  S->C 16 {b 0 refresh, b class, l gold, i gems, ...records, l bank gold} (applyUpdate):
 *    class 4 {b 4, b n, n x {s item, b position, s count, b 0, b 0}}; class 7 (materials) alike
 *    class 3 {b 3, b n, n x {u name, b class (4 = any), s position, b category, s icon, b 0, s 0,
 *             b +level, b 0, b 0, s 1, b k, k x {s stat, i value}, i -1, b locked, b 0, b 0, b 0, s -1}}
 *  S->C 15 {s unit, b 12, 12 x {b slot | -1, [u name, b class, b 0, s icon, s look, b +level, s 0,
 *          b category, b k {s stat, i value}, b 0, b 0, b -1, b -1, b -1, b 0, b 0, s -1]}, b -1, b 0}
 *          (readObjectList): cacheSpecial, the equipment screen, and the look (Entity.equipment)
 *  C->S 11 {b position, b slot} wear that piece in that slot (the one worn there goes back to the
 *          bag) -> S->C 15 to everyone on the map, 16, 3 (the equipment bonus); refused with S->C 2
 *  C->S 32 {s item} use a consumable (world.txt heal= / mana=) -> S->C 32 {b 0, s unit, s item,
 *          b 0 hp | 1 mp, i max, i now, i change} (the client takes one off the stack itself)
 *  C->S 21 {b slot, b position} the stats with that piece worn -> S->C 21 {b n, n x {b stat, i v}}
 *  C->S 22 {b 0, b stat row, s n} spend stat points; {b 1, b skill, s n} raise a skill -> S->C 3
 *          (the points follow its skill flags) or S->C 2 when there are not enough
 *  C->S -91 {b 6, b type, s position} lock / unlock that piece (the bag's Switch) -> S->C 16 (its
 *          lock byte, InventoryItem.marked); S->C 2 for a stack (class 4 has no lock)
 *  C->S 55 {b 3|4, s item} the HP / MP potion of the quick slots: kept (Quests sends them back
 *          with the client data, S->C 55, on entering the world)
 * world.txt: item type=3 (equipment) category, class (-1 any), look, stats; heal= / mana= on a
 * consumable; class gear= (the equipment a new character carries).
 */
final class Items implements Feature {

    /** The highest level a skill is raised to (S->C 29 sends a row for each level). */
    static final int MAX_SKILL_LEVEL = 10;

    /** One equipment piece: its item template and +level. */
    static final class Piece {
        final int item;
        int plus;
        /** Locked by its owner (C->S -91 sub 6): drawn with the lock, not sold. */
        boolean locked;

        Piece(int item) {
            this.item = item;
        }
    }

    /** What a hero carries beyond Hero.bag: equipment in the bag, worn equipment, skill levels. */
    static final class Gear {
        final List<Piece> bag = new ArrayList<Piece>();
        final Piece[] worn = new Piece[12];
        final int[] skills = new int[31];
        final int[] quick = {-1, -1};
        /** The warehouse (Npcs): consumables by item id, and equipment pieces. */
        final Map<Integer, Integer> stored = new java.util.LinkedHashMap<Integer, Integer>();
        final List<Piece> storedPieces = new ArrayList<Piece>();
        /** The premium currency (S->C 16's gems): the forge's other way to pay. */
        int gems = 5;
        /** The bag position of the piece in the forge (Forge), -1 none. */
        int forge = -1;
    }

    private static final Map<GameServer.Hero, Gear> gear = new IdentityHashMap<GameServer.Hero, Gear>();
    private static World world;

    private final GameServer server;

    Items(GameServer server) {
        this.server = server;
        world = server.world;
    }

    /** The hero's equipment state; a new one carries its class's gear= pieces. */
    static synchronized Gear gear(GameServer.Hero h) {
        Gear g = gear.get(h);
        if (g == null) {
            g = new Gear();
            World.Rec cls = world == null ? null : world.classRec(h.classId);
            if (cls != null) for (int id : cls.nums("gear")) g.bag.add(new Piece(id));
            gear.put(h, g);
        }
        return g;
    }

    static World.Rec item(int id) {
        for (World.Rec r : world.list("item")) if (r.num("id", -1) == id) return r;
        return null;
    }

    static boolean isEquipment(int id) {
        World.Rec r = item(id);
        return r != null && r.num("type", 4) == 3;
    }

    /** Base stat code (0..3 Strength, Agility, Vitality, Spirit): S->C 3's first cooldowns row. */
    static int stat(GameServer.Hero h, int code) {
        if (h.stats != null) for (int[] kv : h.stats) if (kv[0] == code) return kv[1];
        return 0;
    }

    /** What the worn equipment adds to a stat (S->C 3's second row). */
    static int bonus(GameServer.Hero h, int code) {
        return bonus(gear(h).worn, code);
    }

    private static int bonus(Piece[] worn, int code) {
        int sum = 0;
        for (Piece p : worn) {
            if (p == null) continue;
            World.Rec r = item(p.item);
            if (r != null) for (int[] kv : r.pairs("stats")) if (kv[0] == code) sum += kv[1] + p.plus;
        }
        return sum;
    }

    /** The level S->C 3 gives a skill: the one raised here, else the stand-in's default. */
    static int skillLevel(GameServer.Hero h, int skill, int defaultLevel) {
        int raised = gear(h).skills[skill];
        return raised > 0 ? raised : defaultLevel;
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character == null) return false;
        GameServer.Hero h = s.character;
        switch (op) {
            case 40: {
                in.mark(1 << 16);
                int what = in.readByte(), cls = in.readByte();
                if (what != 1 || (cls != 3 && cls != 4)) {
                    in.reset();
                    return false;
                }
                synchronized (server) {
                    s.send(bag(h, cls));
                    if (cls == 4) s.send(bag(h, 7));
                    if (cls == 3) s.send(worn(h));
                }
                return true;
            }
            case 11:
                wear(s, in.readByte(), in.readByte());
                return true;
            case 32:
                use(s, in.readShort());
                return true;
            case 21:
                preview(s, in.readByte(), in.readByte());
                return true;
            case 22:
                spend(s, in.readByte(), in.readByte(), in.readShort());
                return true;
            case -91: {
                in.mark(1 << 16);
                if (in.readByte() != 6) {
                    in.reset();
                    return false;
                }
                int type = in.readByte();
                lock(s, type, in.readShort());
                return true;
            }
            case 55: {
                in.mark(1 << 16);
                int sub = in.readByte();
                if (sub != 3 && sub != 4) {
                    in.reset();
                    return false;
                }
                int id = in.readShort();
                synchronized (server) {
                    gear(h).quick[sub - 3] = id;
                }
                GameServer.log(h.name + " keeps item " + id + " in quick slot " + (sub == 3 ? "A (HP)" : "B (MP)"));
                return true;
            }
            default:
                return false;
        }
    }

    // ---- the bag ----

    /** Sends a session its whole bag (its classes, in the order that keeps positions). */
    static void sendBag(GameServer.Session s) {
        GameServer.Hero h = s.character;
        if (h == null) return;
        s.send(bag(h, 4));
        s.send(bag(h, 7));
        s.send(bag(h, 3));
    }

    /** The class of a Hero.bag stack: 7 for a material (world.txt type=7, the catalog's items), else 4. */
    static int stackClass(int id) {
        return item(id).num("type", 4) == 7 ? 7 : 4;
    }

    static synchronized Msg bag(GameServer.Hero h, int cls) {
        Gear g = gear(h);
        Msg m = new Msg(16).b(0).b(cls).l(h.gold).i(g.gems).b(cls);
        if (cls == 4 || cls == 7) {
            // The class-4 stacks first, then the materials: positions 0..n-1 of Hero.bag in that order.
            int pos = 0, n = 0;
            for (int id : h.bag.keySet()) {
                if (stackClass(id) == 4 && cls == 7) pos++;
                if (stackClass(id) == cls) n++;
            }
            m.b(n);
            for (Map.Entry<Integer, Integer> e : h.bag.entrySet()) {
                if (stackClass(e.getKey()) == cls) m.s(e.getKey()).b(pos++).s(e.getValue()).b(0).b(0);
            }
        } else {
            m.b(g.bag.size());
            int pos = h.bag.size();
            for (Piece p : g.bag) piece(m, p, pos++);
        }
        return m.l(0);
    }

    /** S->C 16 count 1 (applyUpdate: an add or change): one stack of Hero.bag, at its position in bag(). */
    static synchronized Msg stack(GameServer.Hero h, int id) {
        int cls = stackClass(id), pos = 0;
        boolean before = true;
        for (int other : h.bag.keySet()) {
            if (other == id) before = false;
            else if (stackClass(other) == cls ? before : cls == 7) pos++;
        }
        return new Msg(16).b(1).b(cls).l(h.gold).i(gear(h).gems).b(cls).s(id).b(pos).s(h.bag.get(id)).b(0).b(0).l(0);
    }

    /** One class-3 record of S->C 16 / 65 (applyUpdate): the piece at that position. */
    static void piece(Msg m, Piece p, int position) {
        World.Rec r = item(p.item);
        int cl = r.num("class", -1);
        m.u(r.str("name", "")).b(cl < 0 ? 4 : cl).s(position).b(r.num("category", 0)).s(r.num("icon", 0));
        m.b(p.plus).s(0).b(p.plus).b(0).b(0).s(1); // +level: the forge's level (progress) and the icon's
        stats(m, r, p);
        m.i(-1).b(p.locked ? 1 : 0).b(0).b(0).b(0).s(-1); // the first byte: the lock (InventoryItem.marked)
    }

    static void stats(Msg m, World.Rec r, Piece p) {
        int[][] st = r.pairs("stats");
        m.b(st.length);
        for (int[] kv : st) m.s(kv[0]).i(kv[1] + p.plus);
    }

    /** S->C 15: what the hero wears. */
    static synchronized Msg worn(GameServer.Hero h) {
        Gear g = gear(h);
        Msg m = new Msg(15).s(h.id).b(g.worn.length);
        for (int slot = 0; slot < g.worn.length; slot++) {
            Piece p = g.worn[slot];
            if (p == null) {
                m.b(-1);
                continue;
            }
            World.Rec r = item(p.item);
            int cl = r.num("class", -1);
            m.b(slot).u(r.str("name", "")).b(cl < 0 ? 4 : cl).b(r.num("category", 0)).s(r.num("icon", 0)).s(r.num("look", r.num("icon", 0)));
            m.b(p.plus).s(0).b(p.plus); // the piece's category (its slot) after the class, its +level for the colour
            int[][] st = r.pairs("stats");
            m.b(st.length);
            for (int[] kv : st) m.s(kv[0]).i(kv[1] + p.plus);
            m.b(0).b(0).b(-1).b(-1).b(-1).b(0).b(0).s(-1);
        }
        return m.b(-1).b(0);
    }

    /** The equipment piece at a bag position (null for a consumable or an empty cell). */
    static Piece pieceAt(GameServer.Hero h, int position) {
        int i = position - h.bag.size();
        List<Piece> list = gear(h).bag;
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    /** Locks or unlocks the piece at that bag position (the bag's Switch button). */
    private void lock(GameServer.Session s, int type, int position) {
        GameServer.Hero h = s.character;
        String refused = null;
        synchronized (server) {
            Piece p = pieceAt(h, position);
            if (type != 3) refused = "Only equipment can be locked.";
            else if (p == null) refused = "There is nothing there.";
            else {
                p.locked = !p.locked;
                GameServer.log(h.name + (p.locked ? " locks " : " unlocks ") + item(p.item).str("name", ""));
            }
        }
        if (refused != null) s.send(new Msg(2).u(refused).b(1));
        else sendBag(s);
    }

    /** The slots a category goes to (ItemDef.typeTable as the stand-in sends it in S->C 26). */
    private static boolean fits(int category, int slot) {
        int[] table = {1, 7, 6, 2, -1, 4, 8, 10, 0, 0, 0, 0, 5};
        if (category < 0 || category >= table.length) return false;
        return table[category] == slot || (table[category] == -1 && (slot == 3 || slot == 9));
    }

    private void wear(GameServer.Session s, int position, int slot) {
        GameServer.Hero h = s.character;
        String refused = null;
        synchronized (server) {
            Gear g = gear(h);
            Piece p = pieceAt(h, position);
            World.Rec r = p == null ? null : item(p.item);
            if (p == null) refused = "There is nothing to wear there.";
            else if (r.num("class", -1) >= 0 && r.num("class", -1) != h.classId) refused = r.str("name", "") + " is not for your class.";
            else if (slot < 0 || slot >= g.worn.length || !fits(r.num("category", 0), slot)) refused = r.str("name", "") + " does not go there.";
            else if (h.level < r.num("level", 1)) refused = "You need level " + r.num("level", 1) + " for " + r.str("name", "") + ".";
            else {
                g.bag.remove(p);
                if (g.worn[slot] != null) g.bag.add(g.worn[slot]);
                g.worn[slot] = p;
                GameServer.log(h.name + " wears " + r.str("name", "") + " (slot " + slot + ")");
            }
        }
        if (refused != null) {
            s.send(new Msg(2).u(refused).b(1));
            return;
        }
        Msg worn = worn(h);
        for (GameServer.Session o : server.worldSessions()) if (o.character.mapId == h.mapId) o.send(worn);
        sendBag(s);
        s.send(server.worldInfo(h));
    }

    private void use(GameServer.Session s, int id) {
        GameServer.Hero h = s.character;
        Msg reply = null;
        boolean emptied = false;
        String refused = null;
        synchronized (server) {
            Integer count = h.bag.get(id);
            World.Rec r = item(id);
            if (count == null || count <= 0 || r == null) refused = "You have no such item.";
            else if (r.num("heal", 0) == 0 && r.num("mana", 0) == 0) refused = r.str("name", "") + " cannot be used.";
            else {
                boolean mana = r.num("mana", 0) != 0;
                int before = mana ? h.mp : h.hp;
                if (mana) h.mp = Math.min(h.maxMp, h.mp + r.num("mana", 0));
                else h.hp = Math.min(h.maxHp, h.hp + r.num("heal", 0));
                int now = mana ? h.mp : h.hp;
                if (count == 1) {
                    h.bag.remove(id);
                    emptied = true;
                } else {
                    h.bag.put(id, count - 1);
                }
                reply = new Msg(32).b(0).s(h.id).s(id).b(mana ? 1 : 0).i(mana ? h.maxMp : h.maxHp).i(now).i(now - before);
                GameServer.log(h.name + " uses " + r.str("name", "") + ": " + (mana ? "mp " : "hp ") + before + " -> " + now);
            }
        }
        if (refused != null) {
            s.send(new Msg(2).u(refused).b(1));
            return;
        }
        s.send(reply);
        if (emptied) sendBag(s); // the equipment after that stack moves up one position
    }

    private void preview(GameServer.Session s, int slot, int position) {
        GameServer.Hero h = s.character;
        Msg m;
        synchronized (server) {
            Gear g = gear(h);
            Piece[] worn = g.worn.clone();
            Piece p = pieceAt(h, position);
            if (p != null && slot >= 0 && slot < worn.length) worn[slot] = p;
            m = new Msg(21).b(h.stats.length);
            for (int[] kv : h.stats) m.b(kv[0]).i(kv[1] + bonus(worn, kv[0]));
        }
        s.send(m);
    }

    private void spend(GameServer.Session s, int kind, int row, int n) {
        GameServer.Hero h = s.character;
        String refused = null;
        synchronized (server) {
            if (kind == 0) {
                if (row < 0 || row > 3) refused = "There is no such stat.";
                else if (n < 1 || n > h.statPoints) refused = "Not enough points: " + h.statPoints;
                else {
                    boolean found = false;
                    for (int[] kv : h.stats) if (kv[0] == row) {
                        kv[1] += n;
                        found = true;
                    }
                    if (!found) {
                        int[][] more = new int[h.stats.length + 1][];
                        System.arraycopy(h.stats, 0, more, 0, h.stats.length);
                        more[h.stats.length] = new int[] {row, n};
                        h.stats = more;
                    }
                    h.statPoints -= n;
                    GameServer.log(h.name + " puts " + n + " points into stat " + row + " (" + h.statPoints + " left)");
                }
            } else if (kind == 1) {
                World.Rec skill = null;
                for (World.Rec r : world.list("skill")) if (r.num("id", -1) == row) skill = r;
                Gear g = gear(h);
                int level = skillLevel(h, row, h.level >= (skill == null ? 1 : skill.num("level", 1)) ? 1 : 0);
                if (skill == null) refused = "There is no such skill.";
                else if (h.level < skill.num("level", 1)) refused = "You need level " + skill.num("level", 1) + ".";
                else if (n < 1 || n > h.skillPoints) refused = "Not enough skill points: " + h.skillPoints;
                else if (level + n > MAX_SKILL_LEVEL) refused = skill.str("name", "") + " cannot go above level " + MAX_SKILL_LEVEL + ".";
                else {
                    g.skills[row] = level + n;
                    h.skillPoints -= n;
                    GameServer.log(h.name + " raises " + skill.str("name", "") + " to " + g.skills[row]);
                }
            } else {
                return;
            }
        }
        if (refused != null) s.send(new Msg(2).u(refused).b(1));
        else s.send(server.worldInfo(h));
    }
}
