package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in server (see GameServer): talking to the NPCs, their shops and the
 * warehouse. An NPC (world.txt "npc") has talk= (the title of its choices) and
 * option1= do1=, option2= do2= ...; a choice does:
 *   say TEXT            S->C 64 {b npc, u TEXT} (handleTextLines: the NPC's words)
 *   shop 0 ITEM,ITEM    S->C 23 list 0 (consumables by item id, the price is the item's)
 *   shop 1 ITEM,ITEM    S->C 23 list 1 (equipment with its price, stats, class)
 *   bank                S->C 65 (the warehouse, applyUpdate mode 9) and S->C 23 list 3 (the bag
 *                       and the warehouse tab)
 *   forge               S->C 23 list 5 (the bag and the forge, ItemWindow; see Forge)
 *   market FEE          S->C 23 list 24 (the bag's stacks and the market; see Market)
 *   listings            S->C 23 list 17 (the other heroes' listings, to buy; see Market)
 *   combine, craft N, wheel  the anvil, the workbench, the lucky wheel (see Forge)
 *   ranking TIER        S->C 42 list 1, the ranking of that tier (0 by level, 1 by gold; see Social)
 *   guilds              S->C 42 list 3, the guild list (see Social)
 * An NPC's gift= (item:count) is given once to each character, on talking to it while the
 * character's tutorial is at stage 1: S->C 16 count 1 (an add) for each stack.
 *
 *  C->S 23 {b npc}      talk -> S->C -30 {s npc, b 0, b n, n x {u option, b i}, u talk}
 *                       (handleListUpdate: a list of choices)
 *  C->S -30 {s npc, b 0, b choice}  the choice made -> what it does (above)
 *  C->S 24 {b list, s item, s count}  buy -> S->C 16 (the bag and the gold); S->C 2 when the gold
 *                       is short ("Not enough gold.") or the item is not sold there
 *  C->S 18 {b type, s item (type 3: bag position), b all, b 0}  sell one (all=1: the stack) for
 *                       half the price -> S->C 16
 *  C->S 65 {b -1, ...}  the warehouse again -> S->C 65; {b 1 (Constants.dropTarget), s item,
 *                       b type, s count} store from the bag; {b 0, s item, b type, s count} take
 *                       back (type 3: the warehouse position) -> S->C 65 and 16
 */
final class Npcs implements Feature {

    private final GameServer server;
    /** "character id:npc id" of each gift given. */
    private final Set<String> gifted = new HashSet<String>();

    Npcs(GameServer server) {
        this.server = server;
    }

    private World.Rec npc(int mapId, int id) {
        for (World.Rec r : server.world.list("npc")) {
            if (r.num("map", -1) == mapId && r.num("id", -1) == id) return r;
        }
        return null;
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character == null) return false;
        switch (op) {
            case 23:
                talk(s, in.readByte());
                return true;
            case -30: {
                int id = in.readShort();
                in.readByte();
                choose(s, id, in.readByte());
                return true;
            }
            case 24:
                buy(s, in.readByte(), in.readShort(), in.readShort());
                return true;
            case 18: {
                int type = in.readByte(), id = in.readShort(), all = in.readByte();
                sell(s, type, id, all == 1);
                return true;
            }
            case 65:
                warehouse(s, in.readByte(), in.readShort(), in.readByte(), in.readShort());
                return true;
            default:
                return false;
        }
    }

    private void talk(GameServer.Session s, int id) {
        World.Rec r = npc(s.character.mapId, id);
        if (r == null) return;
        List<String> options = new ArrayList<String>();
        for (int i = 1; r.f.containsKey("option" + i); i++) options.add(r.str("option" + i, ""));
        Msg m = new Msg(-30).s(id).b(0).b(options.size());
        for (int i = 0; i < options.size(); i++) m.u(options.get(i)).b(i);
        s.send(m.u(r.str("talk", r.str("greeting", ""))));
        GameServer.log(s.character.name + " talks to " + r.str("name", ""));
        // An NPC's gift= (item:count) goes once into the bag of a character whose tutorial is at
        // stage 1, each stack sent as an add (S->C 16 count 1): that stage's step 5 waits for one.
        byte[] tutorial = Quests.tutorial(s.character);
        if (tutorial == null || tutorial[0] != 1) return;
        synchronized (server) {
            if (!gifted.add(s.character.id + ":" + id)) return;
        }
        for (int[] kv : r.pairs("gift")) {
            synchronized (server) {
                Integer had = s.character.bag.get(kv[0]);
                s.character.bag.put(kv[0], (had == null ? 0 : had) + kv[1]);
            }
            GameServer.log(s.character.name + " gets " + kv[1] + " of item " + kv[0] + " from " + r.str("name", ""));
            s.send(Items.stack(s.character, kv[0]));
        }
    }

    private void choose(GameServer.Session s, int id, int choice) {
        World.Rec r = npc(s.character.mapId, id);
        if (r == null || choice < 0) return;
        String action = r.str("do" + (choice + 1), "");
        GameServer.log(s.character.name + " chooses " + r.str("option" + (choice + 1), "?") + " (" + action + ")");
        if (action.startsWith("say ")) {
            s.send(new Msg(64).b(id).u(action.substring(4)));
        } else if (action.startsWith("shop ")) {
            String[] parts = action.split(" ");
            shop(s, r.str("name", ""), Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
        } else if (action.equals("forge")) {
            s.send(new Msg(23).u(r.str("name", "") + "'s forge").b(5).s(0).z(false));
        } else if (action.startsWith("market ")) {
            Market.open(s, r.str("name", "") + "'s market", Integer.parseInt(action.substring(7).trim()));
        } else if (action.equals("listings")) {
            s.send(Market.wares(s.character, -1, "Players' wares"));
        } else if (action.equals("bank")) {
            for (Msg m : stored(s.character)) s.send(m);
            s.send(new Msg(23).u(r.str("name", "") + "'s warehouse").b(3).s(0).z(false));
        } else if (action.startsWith("ranking ")) {
            Social.of(server).ranking(s, Integer.parseInt(action.substring(8).trim()));
        } else if (action.equals("guilds")) {
            Social.of(server).guilds(s);
        }
        Forge.open(server, s, r.str("name", ""), action); // forge, combine, craft N, wheel (Forge)
    }

    /** The items of a shop action ("shop LIST ITEM,ITEM"). */
    private static int[] sold(String items) {
        if (items.isEmpty()) return new int[0];
        String[] parts = items.split(",");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = Integer.parseInt(parts[i].trim());
        return out;
    }

    private void shop(GameServer.Session s, String title, int list, String items) {
        int[] ids = sold(items);
        Msg m = new Msg(23).u(title).b(list).s(ids.length);
        for (int id : ids) {
            World.Rec r = Items.item(id);
            if (list == 0) {
                m.s(id);
            } else {
                int cl = r.num("class", -1);
                m.s(id).u(r.str("name", "")).b(cl < 0 ? 4 : cl).b(r.num("category", 0)).s(r.num("icon", 0))
                        .l(r.num("price", 0)).s(0).b(0);
                Items.stats(m, r, new Items.Piece(id));
                m.b(0);
            }
        }
        s.send(m.z(false));
    }

    /** Whether some NPC of the hero's map sells that item in that list. */
    private boolean sells(GameServer.Hero h, int list, int item) {
        for (World.Rec r : server.world.list("npc")) {
            if (r.num("map", -1) != h.mapId) continue;
            for (int i = 1; r.f.containsKey("do" + i); i++) {
                String[] parts = r.str("do" + i, "").split(" ");
                if (parts.length > 2 && parts[0].equals("shop") && Integer.parseInt(parts[1]) == list) {
                    for (int id : sold(parts[2])) if (id == item) return true;
                }
            }
        }
        return false;
    }

    private void buy(GameServer.Session s, int list, int item, int count) {
        GameServer.Hero h = s.character;
        String refused = null;
        synchronized (server) {
            World.Rec r = Items.item(item);
            long cost = r == null ? 0 : (long) r.num("price", 0) * count;
            if (r == null || count < 1 || !sells(h, list, item)) refused = "That is not sold here.";
            else if (cost > h.gold) refused = "Not enough gold.";
            else {
                h.gold -= cost;
                if (Items.isEquipment(item)) {
                    for (int i = 0; i < count; i++) Items.gear(h).bag.add(new Items.Piece(item));
                } else {
                    Integer had = h.bag.get(item);
                    h.bag.put(item, (had == null ? 0 : had) + count);
                }
                GameServer.log(h.name + " buys " + count + " " + r.str("name", "") + " for " + cost + " gold (" + h.gold + " left)");
            }
        }
        if (refused != null) s.send(new Msg(2).u(refused).b(1));
        else Items.sendBag(s);
    }

    private void sell(GameServer.Session s, int type, int id, boolean all) {
        GameServer.Hero h = s.character;
        String refused = null;
        synchronized (server) {
            if (type == 3) {
                Items.Piece p = Items.pieceAt(h, id);
                if (p == null) refused = "There is nothing to sell there.";
                else if (p.locked) refused = Items.item(p.item).str("name", "") + " is locked.";
                else {
                    Items.gear(h).bag.remove(p);
                    h.gold += Items.item(p.item).num("price", 0) / 2;
                }
            } else {
                Integer had = h.bag.get(id);
                World.Rec r = Items.item(id);
                if (had == null || had < 1 || r == null) refused = "You have no such item.";
                else {
                    int n = all ? had : 1;
                    if (had - n == 0) h.bag.remove(id);
                    else h.bag.put(id, had - n);
                    h.gold += (long) n * (r.num("price", 0) / 2);
                }
            }
            if (refused == null) GameServer.log(h.name + " sells item " + id + " (type " + type + "), gold now " + h.gold);
        }
        if (refused != null) s.send(new Msg(2).u(refused).b(1));
        else Items.sendBag(s);
    }

    /** S->C 65 (applyUpdate mode 9): the warehouse, consumables then pieces (one message each). */
    private static Msg[] stored(GameServer.Hero h) {
        synchronized (Items.class) {
            Items.Gear g = Items.gear(h);
            Msg four = new Msg(65).b(0).b(0).b(4).b(4).b(g.stored.size());
            int pos = 0;
            for (Map.Entry<Integer, Integer> e : g.stored.entrySet()) four.s(e.getKey()).b(pos++).s(e.getValue()).b(0).b(0);
            Msg three = new Msg(65).b(0).b(0).b(3).b(3).b(g.storedPieces.size());
            for (int i = 0; i < g.storedPieces.size(); i++) Items.piece(three, g.storedPieces.get(i), i);
            return new Msg[] {four, three};
        }
    }

    private void warehouse(GameServer.Session s, int target, int id, int type, int count) {
        GameServer.Hero h = s.character;
        String refused = null;
        synchronized (server) {
            Items.Gear g = Items.gear(h);
            if (target == 1) { // store
                if (type == 3) {
                    Items.Piece p = Items.pieceAt(h, id);
                    if (p == null) refused = "There is nothing to store there.";
                    else {
                        g.bag.remove(p);
                        g.storedPieces.add(p);
                    }
                } else {
                    Integer had = h.bag.get(id);
                    if (had == null || count < 1 || count > had) refused = "You do not have that many.";
                    else {
                        if (had == count) h.bag.remove(id);
                        else h.bag.put(id, had - count);
                        Integer in = g.stored.get(id);
                        g.stored.put(id, (in == null ? 0 : in) + count);
                    }
                }
            } else if (target == 0) { // take back
                if (type == 3) {
                    if (id < 0 || id >= g.storedPieces.size()) refused = "There is nothing there.";
                    else g.bag.add(g.storedPieces.remove(id));
                } else {
                    Integer in = g.stored.get(id);
                    if (in == null || count < 1 || count > in) refused = "The warehouse does not hold that many.";
                    else {
                        if (in == count) g.stored.remove(id);
                        else g.stored.put(id, in - count);
                        Integer had = h.bag.get(id);
                        h.bag.put(id, (had == null ? 0 : had) + count);
                    }
                }
            }
            if (refused == null && target >= 0) {
                GameServer.log(h.name + (target == 1 ? " stores " : " takes back ") + count + " of item " + id + " (type " + type + ")");
            }
        }
        if (refused != null) {
            s.send(new Msg(2).u(refused).b(1));
            return;
        }
        for (Msg m : stored(h)) s.send(m);
        if (target >= 0) Items.sendBag(s);
    }
}
