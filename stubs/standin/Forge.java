package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in server (see GameServer): the forge, ItemWindow of menu type 0,
 * opened by an NPC choice "forge" (Npcs: S->C 23 list 5). world.txt "forge": gold= and gems= the
 * cost of the first +level (level L costs L+1 times that), chance= the success percent per
 * +level (the last one stands for all higher levels).
 *
 *  S->C 61's tail (Forge.tables): b n, n x s material item (world.txt "forge" materials=: the
 *          window's four material slots and its extra slot, ItemWindow.slotItemIds; also in S->C
 *          25's catalog); b 15 levels {b 0, i gold, s gems, b 0 x 4 (no +level takes materials)};
 *          15 x i sell price (ItemWindow.levelStats / sellPrices)
 *  C->S 67 {b 0, s position, b 3} put a bag piece in the forge -> S->C 67 {b 0, s position, b 3}
 *          (ItemWindow.selectedItem); {b 1|6, ...} take it out -> S->C 67 {b 1, b 3}
 *  C->S -105 {b 2, s 0, b 0 gold | 1 gems} upgrade the piece: paid, then +1 or not by its chance
 *          -> S->C 16 (the bag, the gold) and S->C -105 {b 2, b 3 success | 4 failure, u text,
 *          s -1, b 0}; too little gold or gems -> S->C 2
 *
 * The Blacksmith's other choices (Npcs.choose hands every choice to Forge.open):
 *  "combine"  S->C 23 list 9 (the bag and ItemWindow 1). world.txt "combine": gold= the price. The
 *          bag's "Use" sends C->S 67 {b 0, s position, b 3}: the first piece goes left (S->C 73
 *          {b 0, s position, b 1}), the next right ({.., b 0}). C->S 73 {b 1, s 0} -> S->C 73
 *          {b 1, s gold} (the client asks to confirm); C->S 73 {b 2, s 0} -> paid, the left piece
 *          passes its +level on to the right one and is used up -> S->C 16 and S->C 73 {b 2, u
 *          text}; refused -> S->C 73 {b 3, u text} (a +0 left piece too: the client's transfer
 *          animation divides by the left piece's +level)
 *  "craft N"  the workbench with world.txt "recipe" id N: S->C 77 {b 0, i recipe, u made item,
 *          i gold, s 1, i gems, b n x {s item, s count}, i 0}, then S->C 77 {b 1, u made item}
 *          (ItemWindow 2 and the bag) (the materials: type-7 items of the bag, class 7 of S->C 16; the
 *          window looks them up as catalog items, S->C 25's catalog (Forge.catalog) lists them by the
 *          same ids, and counts the bag's stacks of that type; the Blacksmith sells them, "Materials").
 *          C->S 77 {b 1, i recipe,
 *          s 0, b 0 gold | 1 gems} craft: paid, materials taken, the item made -> S->C 16 and S->C 77
 *          {b 5, u text, s 0}; refused -> S->C 77 {b 4, u text}. Repair: a tool (category 7; its
 *          +level is its edge, the bar) put on the bench from the bag ("Repair": C->S 77 {b 2, i 0,
 *          s position, b 0}) -> S->C 77 {b 2, s position} and the repair's price as S->C 77 {b 0,
 *          ..} (world.txt "repair": gold=, gems=, full= the edge it gets back); C->S 77 {b 3, i 0,
 *          s position, b gold|gems} -> S->C 16 and {b 5, u text, s 0}, or {b 4, u text}
 *  "wheel"    the lucky wheel (GameSession): S->C -91 {b 0, b n, n x {b 4, s item, s count}} its
 *          rewards (world.txt "wheel": rewards= item:count, chance= the win percent of a hero's
 *          1st, 2nd .. spin, the last for all later). C->S -91 {b 1, b reward} the reward chosen ->
 *          S->C -91 {b 1, b 0, b -1} (the wheel, ready to spin); C->S -91 {b 2, b slot} the slot
 *          picked after the spin -> won: S->C -91 {b 2, b 1, b 0, b slot} (lands on the pick),
 *          missed: {b 2, b 0, b other slot, b 0}; C->S -91 {b 0} take: a won reward goes into
 *          the bag (S->C 16), else S->C 2
 */
final class Forge implements Feature {

    private final GameServer server;
    private final Random random = new Random(16);

    /** What a hero has open at the Blacksmith's (window: 5 forge, 9 combine, 77 workbench, -91 wheel). */
    static final class Bench {
        int window;
        int recipe;
        int target = -1;
        int left = -1;
        int right = -1;
        int reward = -1;
        int spins;
        boolean won;
    }

    private static final Map<GameServer.Hero, Bench> benches = new IdentityHashMap<GameServer.Hero, Bench>();

    static synchronized Bench bench(GameServer.Hero h) {
        Bench b = benches.get(h);
        if (b == null) benches.put(h, b = new Bench());
        return b;
    }

    Forge(GameServer server) {
        this.server = server;
    }

    static int gold(World w, int level) {
        return w.one("forge").num("gold", 25) * (level + 1);
    }

    static int gems(World w, int level) {
        return w.one("forge").num("gems", 1) * (level + 1);
    }

    /** S->C 61's forge tables. */
    static void tables(World w, Msg m) {
        int[] materials = w.one("forge").nums("materials");
        m.b(materials.length);
        for (int id : materials) m.s(id);
        m.b(15);
        for (int level = 0; level < 15; level++) m.b(0).i(gold(w, level)).s(gems(w, level)).b(0).b(0).b(0).b(0);
        for (int level = 0; level < 15; level++) m.i(gold(w, level) / 2);
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character == null) return false;
        if (op == 67) {
            int sub = in.readByte(), position = in.readShort(), type = in.readByte();
            if (bench(s.character).window == 9) combinePut(s, sub, position, type);
            else put(s, sub, position, type);
            return true;
        }
        if (op == 73) {
            int sub = in.readByte();
            in.readShort();
            combine(s, sub);
            return true;
        }
        if (op == 77) {
            int sub = in.readByte(), recipe = in.readInt(), position = in.readShort(), currency = in.readByte();
            workbench(s, sub, recipe, position, currency);
            return true;
        }
        if (op == -91) {
            in.mark(1 << 16);
            int sub = in.readByte();
            if (sub < 0 || sub > 2) {
                in.reset();
                return false;
            }
            wheel(s, sub, sub == 0 ? 0 : in.readByte());
            return true;
        }
        if (op == -105) {
            in.mark(1 << 16);
            int sub = in.readByte();
            if (sub != 2) {
                in.reset();
                return false;
            }
            in.readShort();
            upgrade(s, in.readByte());
            return true;
        }
        return false;
    }

    private void put(GameServer.Session s, int sub, int position, int type) {
        GameServer.Hero h = s.character;
        synchronized (server) {
            Items.Gear g = Items.gear(h);
            if (sub == 0 && type == 3 && Items.pieceAt(h, position) != null) {
                g.forge = position;
                s.send(new Msg(67).b(0).s(position).b(3));
            } else if (sub == 1 || sub == 6) {
                g.forge = -1;
                s.send(new Msg(67).b(1).b(3));
            }
        }
    }

    private void upgrade(GameServer.Session s, int currency) {
        GameServer.Hero h = s.character;
        String refused = null;
        Msg result = null;
        synchronized (server) {
            Items.Gear g = Items.gear(h);
            Items.Piece p = g.forge < 0 ? null : Items.pieceAt(h, g.forge);
            World w = server.world;
            if (p == null) refused = "Put a piece in the forge first.";
            else if (p.plus >= 15) refused = "It cannot go higher.";
            else if (currency == 0 && h.gold < gold(w, p.plus)) refused = "Not enough gold.";
            else if (currency == 1 && g.gems < gems(w, p.plus)) refused = "Not enough gems.";
            else {
                if (currency == 0) h.gold -= gold(w, p.plus);
                else g.gems -= gems(w, p.plus);
                int[] chances = w.one("forge").nums("chance");
                int chance = chances.length == 0 ? 50 : chances[Math.min(p.plus, chances.length - 1)];
                String name = Items.item(p.item).str("name", "");
                if (random.nextInt(100) < chance) {
                    p.plus++;
                    result = new Msg(-105).b(2).b(3).u(name + " is now +" + p.plus + ".").s(-1).b(0);
                } else {
                    result = new Msg(-105).b(2).b(4).u("The forge failed: " + name + " stays +" + p.plus + ".").s(-1).b(0);
                }
                GameServer.log(h.name + " forges " + name + ": +" + p.plus + " (gold " + h.gold + ", gems " + g.gems + ")");
            }
        }
        if (refused != null) {
            s.send(new Msg(2).u(refused).b(1));
            return;
        }
        Items.sendBag(s);
        s.send(result);
    }
    /** An NPC choice (Npcs.choose): opens the combine window, the workbench or the wheel. */
    static void open(GameServer server, GameServer.Session s, String npc, String action) {
        GameServer.Hero h = s.character;
        Bench b = bench(h);
        World w = server.world;
        if (action.equals("forge")) {
            b.window = 5;
        } else if (action.equals("combine")) {
            b.window = 9;
            b.left = b.right = -1;
            s.send(new Msg(23).u(npc + "'s anvil").b(9).s(0).z(false));
        } else if (action.startsWith("craft ")) {
            World.Rec r = recipe(w, Integer.parseInt(action.substring(6).trim()));
            if (r == null) return;
            b.window = 77;
            b.recipe = r.num("id", 0);
            b.target = -1;
            // The recipe first: the window lays out its craft button when it opens.
            s.send(price(new Msg(77).b(0).i(b.recipe).u(Items.item(r.num("makes", 0)).str("name", "")), r));
            // The window's title names what it makes: its craft question reads "Craft <title>".
            s.send(new Msg(77).b(1).u(Items.item(r.num("makes", 0)).str("name", "")));
        } else if (action.equals("wheel")) {
            b.window = -91;
            b.reward = -1;
            b.won = false;
            int[][] rewards = w.one("wheel").pairs("rewards");
            Msg m = new Msg(-91).b(0).b(rewards.length);
            for (int[] kv : rewards) m.b(4).s(kv[0]).s(kv[1]);
            s.send(m);
        }
    }

    /**
     * S->C 25's catalog (type 7, ItemDef.cache): the items the workbench's recipes need, so the
     * window finds them (InventoryItem.findItemById) by the ids the stand-in's bag keeps them.
     */
    static void catalog(World w, Msg m) {
        java.util.Set<Integer> ids = new java.util.TreeSet<Integer>();
        for (World.Rec r : w.list("recipe")) for (int[] kv : r.pairs("needs")) ids.add(kv[0]);
        for (int[] kv : w.one("repair").pairs("needs")) ids.add(kv[0]);
        for (int id : w.one("forge").nums("materials")) ids.add(id);
        m.s(ids.size());
        for (int id : ids) {
            World.Rec r = Items.item(id);
            m.s(id).s(r.num("icon", 0)).l(r.num("price", 0)).u(r.str("name", "")).u(r.str("desc", ""));
            m.b(1).b(0).b(0).s(0).b(0).b(0).b(0).l(0);
        }
    }

    static World.Rec recipe(World w, int id) {
        for (World.Rec r : w.list("recipe")) if (r.num("id", -1) == id) return r;
        return null;
    }

    /** The tail of S->C 77 state 0: gold, count 1, gems, the materials, no time. */
    private static Msg price(Msg m, World.Rec r) {
        int[][] needs = r.pairs("needs");
        m.i(r.num("gold", 0)).s(1).i(r.num("gems", 0)).b(needs.length);
        for (int[] kv : needs) m.s(kv[0]).s(kv[1]);
        return m.i(0);
    }

    /** Pays a price of world.txt gold= / gems= (currency 0 gold, 1 gems); the refusal, or null. */
    private static String pay(GameServer.Hero h, World.Rec r, int currency) {
        Items.Gear g = Items.gear(h);
        if (currency == 0 && h.gold < r.num("gold", 0)) return "Not enough gold.";
        if (currency == 1 && g.gems < r.num("gems", 0)) return "Not enough gems.";
        if (currency == 0) h.gold -= r.num("gold", 0);
        else g.gems -= r.num("gems", 0);
        return null;
    }

    private void combinePut(GameServer.Session s, int sub, int position, int type) {
        GameServer.Hero h = s.character;
        Msg m = null;
        synchronized (server) {
            Bench b = bench(h);
            if (sub == 0 && type == 3 && Items.pieceAt(h, position) != null && position != b.left) {
                if (b.left < 0) b.left = position;
                else b.right = position;
                m = new Msg(73).b(0).s(position).b(b.right == position ? 0 : 1);
            }
        }
        if (m != null) s.send(m);
    }

    private void combine(GameServer.Session s, int sub) {
        GameServer.Hero h = s.character;
        String refused = null;
        String done = null;
        World.Rec price = server.world.one("combine");
        synchronized (server) {
            Bench b = bench(h);
            Items.Piece left = b.left < 0 ? null : Items.pieceAt(h, b.left);
            Items.Piece right = b.right < 0 ? null : Items.pieceAt(h, b.right);
            if (left == null || right == null) refused = "Put two pieces on the anvil first.";
            else if (left.plus == 0) refused = "The first piece has no +level to pass on.";
            else if (sub == 1) {
                s.send(new Msg(73).b(1).s(price.num("gold", 0)));
                return;
            } else if (sub == 2 && (refused = pay(h, price, 0)) == null) {
                right.plus += left.plus;
                Items.gear(h).bag.remove(left);
                b.left = b.right = -1;
                done = Items.item(right.item).str("name", "") + " is now +" + right.plus + ".";
                GameServer.log(h.name + " combines: " + done + " (gold " + h.gold + ")");
            }
        }
        if (refused != null) {
            s.send(new Msg(73).b(3).u(refused));
            return;
        }
        if (done == null) return;
        Items.sendBag(s);
        s.send(new Msg(73).b(2).u(done));
    }

    private void workbench(GameServer.Session s, int sub, int recipe, int position, int currency) {
        GameServer.Hero h = s.character;
        String refused = null;
        String done = null;
        World w = server.world;
        synchronized (server) {
            Bench b = bench(h);
            World.Rec r = recipe(w, recipe);
            Items.Piece target = Items.pieceAt(h, position);
            if (sub == 2) {
                if (target == null || Items.item(target.item).num("category", 0) != 7) {
                    refused = "Only a tool can be repaired here.";
                } else {
                    b.target = position;
                    s.send(new Msg(77).b(2).s(position));
                    s.send(price(new Msg(77).b(0).i(0).u(Items.item(target.item).str("name", "")), w.one("repair")));
                    return;
                }
            } else if (sub == 1) {
                if (r == null || recipe != b.recipe) refused = "There is no such recipe here.";
                else if (!has(h, r.pairs("needs"))) refused = "You lack the materials.";
                else if ((refused = pay(h, r, currency)) == null) {
                    for (int[] kv : r.pairs("needs")) take(h, kv[0], kv[1]);
                    int made = r.num("makes", 0);
                    if (Items.isEquipment(made)) Items.gear(h).bag.add(new Items.Piece(made));
                    else take(h, made, -1);
                    done = "You made a " + Items.item(made).str("name", "") + ".";
                }
            } else if (sub == 3) {
                World.Rec repair = w.one("repair");
                if (target == null || position != b.target) refused = "Put the tool on the bench first.";
                else if (!has(h, repair.pairs("needs"))) refused = "You lack the materials.";
                else if ((refused = pay(h, repair, currency)) == null) {
                    for (int[] kv : repair.pairs("needs")) take(h, kv[0], kv[1]);
                    target.plus = repair.num("full", 50);
                    b.target = -1;
                    done = Items.item(target.item).str("name", "") + " is repaired.";
                }
            }
            if (done != null) GameServer.log(h.name + " at the workbench: " + done + " (gold " + h.gold + ")");
        }
        if (refused != null) {
            s.send(new Msg(77).b(4).u(refused));
            return;
        }
        if (done == null) return;
        Items.sendBag(s);
        s.send(new Msg(77).b(5).u(done).s(0));
    }

    private static boolean has(GameServer.Hero h, int[][] needs) {
        for (int[] kv : needs) {
            Integer had = h.bag.get(kv[0]);
            if (had == null || had < kv[1]) return false;
        }
        return true;
    }

    /** Takes count of a consumable from the bag (a negative count adds). */
    private static void take(GameServer.Hero h, int item, int count) {
        Integer had = h.bag.get(item);
        int left = (had == null ? 0 : had) - count;
        if (left == 0) h.bag.remove(item);
        else h.bag.put(item, left);
    }

    private void wheel(GameServer.Session s, int sub, int value) {
        GameServer.Hero h = s.character;
        Msg m = null;
        boolean bag = false;
        synchronized (server) {
            Bench b = bench(h);
            World.Rec wheel = server.world.one("wheel");
            int[][] rewards = wheel.pairs("rewards");
            if (sub == 1) {
                if (value < 0 || value >= rewards.length) m = new Msg(2).u("Choose a reward first.").b(1);
                else {
                    b.reward = value;
                    b.won = false;
                    m = new Msg(-91).b(1).b(0).b(-1);
                }
            } else if (sub == 2 && b.reward >= 0) {
                int[] chances = wheel.nums("chance");
                int chance = chances.length == 0 ? 50 : chances[Math.min(b.spins, chances.length - 1)];
                b.spins++;
                b.won = random.nextInt(100) < chance;
                m = b.won ? new Msg(-91).b(2).b(1).b(0).b(value) : new Msg(-91).b(2).b(0).b((value + 1) % 5).b(0);
                GameServer.log(h.name + " spins the wheel: " + (b.won ? "won" : "missed"));
            } else if (sub == 0) {
                if (!b.won) m = new Msg(2).u("There is nothing to take.").b(1);
                else {
                    take(h, rewards[b.reward][0], -rewards[b.reward][1]);
                    b.won = false;
                    b.reward = -1;
                    bag = true;
                }
            }
        }
        if (m != null) s.send(m);
        if (bag) Items.sendBag(s);
    }
}
