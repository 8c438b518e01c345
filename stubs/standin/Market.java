package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see GameServer): the market. An NPC choice
 * "market FEE" (Npcs, world.txt) opens it; FEE is the listing fee in gems (the premium currency,
 * Items.Gear.gems) for each item listed. A hero's listings are the basket last posted (the client
 * keeps its basket, InventoryItem.pool, and posts all of it each time): posting again first takes
 * the old listings back into the bag.
 *
 *  S->C 23 list 24 {s n, n x {b 4, s item, s count, l price}, s 0, b 1, u button, u title, z true,
 *          b 0} (handleMessage): the bag's stacks to list (tab 17; its button asks the price) and
 *          the market tab (15), then S->C -102 kind 3 (the market list)
 *  C->S -114 {b 0, b n, n x {s item, i price, s count, b type}, u title} (sendNamedListing; C->S
 *          -102 {b 0, ...} sendListing is the same) list these for sale: they leave the bag and
 *          the fee is paid -> S->C 16 (the bag, the gems) and -102 kind 3; S->C 2 when the gems or
 *          the items are short
 *  C->S -102 {b 4} take one's listings back -> S->C 16 and -102 kind 3
 *  S->C -102 {b 3, b n, n x {b 4, s item, s count, i price}} (handleEntityUpdates): the market
 *          list, every hero's listings (InventoryItem.bankItems)
 *
 * Buying (a listing's price is the price of its whole stack, paid in gold):
 *  S->C 23 list 17 {s n, n x {b 4, s item, s count, l price}, s seller, z false} (handleMessage:
 *          the list in mode 1, Constants.GROUP_LIST = modeListing, whose button buys; the seller is
 *          ItemListScreen.lastItemCode): a hero's listings, for C->S -102 {b 1, s player}
 *          (GameScene: the target's), or every other hero's (seller -1), for the NPC choice
 *          "listings" (Npcs, world.txt)
 *  C->S -102 {b 2, s item, s seller, b type} buy that seller's (-1: any other hero's) listing of
 *          that item -> the buyer: S->C 16, list 17 again and S->C 2 (what was bought); the
 *          seller: S->C 16 (the gold), S->C -102 kind 3 and S->C 2 (what was sold); too little
 *          gold -> S->C 2 "Not enough gold." 
 * C->S -102 sub 5 is Companion's (read with mark/reset).
 */
final class Market implements Feature {

    /** One item on sale. */
    static final class Listing {
        final GameServer.Hero owner;
        final int item, count, price;

        Listing(GameServer.Hero owner, int item, int count, int price) {
            this.owner = owner;
            this.item = item;
            this.count = count;
            this.price = price;
        }
    }

    private static final List<Listing> listings = new ArrayList<Listing>();
    /** The fee of the market each session last opened. */
    private static final Map<GameServer.Session, Integer> fees = new IdentityHashMap<GameServer.Session, Integer>();

    private final GameServer server;

    Market(GameServer server) {
        this.server = server;
    }

    /** The NPC's market: the bag's stacks to list, then the market list. */
    static void open(GameServer.Session s, String title, int fee) {
        GameServer.Hero h = s.character;
        Msg m;
        synchronized (Market.class) {
            fees.put(s, fee);
            m = new Msg(23).u(title).b(24).s(h.bag.size());
            for (Map.Entry<Integer, Integer> e : h.bag.entrySet()) {
                m.b(4).s(e.getKey()).s(e.getValue()).l(Items.item(e.getKey()).num("price", 0));
            }
        }
        s.send(m.s(0).b(1).u("List for sale").u(title).z(true).b(0));
        s.send(list());
    }

    static Msg list() {
        return list(-1);
    }

    /** The market list: every listing, or (owner >= 0) that hero's. */
    static synchronized Msg list(int owner) {
        List<Listing> shown = new ArrayList<Listing>();
        for (Listing l : listings) if (owner < 0 || l.owner.id == owner) shown.add(l);
        Msg m = new Msg(-102).b(3).b(shown.size());
        for (Listing l : shown) m.b(4).s(l.item).s(l.count).i(l.price);
        return m;
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character == null || (op != -114 && op != -102)) return false;
        in.mark(1 << 16);
        int sel = in.readByte();
        if (sel == 0) {
            post(s, in);
        } else if (op == -102 && sel == 1) {
            s.send(wares(s.character, in.readShort(), "Listings"));
        } else if (op == -102 && sel == 2) {
            int item = in.readShort(), seller = in.readShort();
            in.readByte();
            buy(s, item, seller);
        } else if (op == -102 && sel == 4) {
            synchronized (server) {
                takeBack(s.character);
            }
            GameServer.log(s.character.name + " takes the market listings back");
            Items.sendBag(s);
            s.send(list());
        } else {
            in.reset();
            return false;
        }
        return true;
    }

    /** S->C 23 list 17: the seller's listings (seller -1: every hero's but the buyer's). */
    static synchronized Msg wares(GameServer.Hero buyer, int seller, String title) {
        List<Listing> shown = new ArrayList<Listing>();
        for (Listing l : listings) if (seller < 0 ? l.owner != buyer : l.owner.id == seller) shown.add(l);
        Msg m = new Msg(23).u(title).b(17).s(shown.size());
        for (Listing l : shown) m.b(4).s(l.item).s(l.count).l(l.price);
        return m.s(seller).z(false);
    }

    /** Sells the seller's (-1: any other hero's) listing of that item to the session's hero. */
    private void buy(GameServer.Session s, int item, int seller) {
        GameServer.Hero h = s.character;
        Listing sold = null;
        String refused = null;
        synchronized (server) {
            synchronized (Market.class) {
                for (Listing l : listings) {
                    if (sold == null && l.item == item && l.owner != h && (seller < 0 || l.owner.id == seller)) sold = l;
                }
                if (sold == null) refused = "That listing is gone.";
                else if (h.gold < sold.price) refused = "Not enough gold.";
                else {
                    listings.remove(sold);
                    h.gold -= sold.price;
                    sold.owner.gold += sold.price;
                    Integer had = h.bag.get(item);
                    h.bag.put(item, (had == null ? 0 : had) + sold.count);
                    GameServer.log(h.name + " buys " + sold.count + " " + Items.item(item).str("name", "") + " from "
                            + sold.owner.name + " for " + sold.price + " gold (" + h.gold + " left)");
                }
            }
        }
        if (refused != null) {
            s.send(new Msg(2).u(refused).b(1));
            return;
        }
        String what = sold.count + " " + Items.item(item).str("name", "");
        Items.sendBag(s);
        s.send(wares(h, seller, "Listings"));
        s.send(new Msg(2).u("You bought " + what + " from " + sold.owner.name + " for " + sold.price + " gold.").b(1));
        for (GameServer.Session other : server.worldSessions()) {
            if (other.character != sold.owner) continue;
            Items.sendBag(other);
            other.send(list());
            other.send(new Msg(2).u(h.name + " bought your " + what + " for " + sold.price + " gold.").b(1));
        }
    }

    /** Returns the hero's listings to the bag. */
    private static synchronized void takeBack(GameServer.Hero h) {
        for (int i = listings.size() - 1; i >= 0; i--) {
            Listing l = listings.get(i);
            if (l.owner != h) continue;
            listings.remove(i);
            Integer had = h.bag.get(l.item);
            h.bag.put(l.item, (had == null ? 0 : had) + l.count);
        }
    }

    private void post(GameServer.Session s, DataInputStream in) throws IOException {
        GameServer.Hero h = s.character;
        int n = in.readByte();
        List<Listing> basket = new ArrayList<Listing>();
        String refused = null;
        for (int i = 0; i < n; i++) {
            int item = in.readShort(), price = in.readInt(), count = in.readShort(), type = in.readByte();
            if (type != 4) refused = "Only stacks can be listed on the market.";
            basket.add(new Listing(h, item, count, price));
        }
        String title = in.readUTF();
        synchronized (server) {
            synchronized (Market.class) {
                Integer perItem = fees.get(s);
                int fee = (perItem == null ? 0 : perItem) * basket.size();
                Items.Gear g = Items.gear(h);
                // What the bag would hold with the old listings back in it.
                Map<Integer, Integer> bag = new LinkedHashMap<Integer, Integer>(h.bag);
                for (Listing l : listings) {
                    if (l.owner == h) bag.put(l.item, (bag.containsKey(l.item) ? bag.get(l.item) : 0) + l.count);
                }
                for (Listing l : basket) {
                    Integer had = bag.get(l.item);
                    if (refused == null && (had == null || l.count < 1 || l.count > had)) refused = "You do not have that many.";
                    else if (refused == null) bag.put(l.item, had - l.count);
                }
                if (refused == null && fee > g.gems) refused = "The market fee is " + fee + " gems; you have " + g.gems + ".";
                if (refused == null) {
                    takeBack(h);
                    for (Listing l : basket) {
                        int left = h.bag.get(l.item) - l.count;
                        if (left == 0) h.bag.remove(l.item);
                        else h.bag.put(l.item, left);
                        listings.add(l);
                    }
                    g.gems -= fee;
                    GameServer.log(h.name + " lists " + basket.size() + " item(s) on the market \"" + title + "\" for " + fee + " gems (" + g.gems + " left)");
                }
            }
        }
        if (refused != null) {
            s.send(new Msg(2).u(refused).b(1));
            return;
        }
        Items.sendBag(s);
        s.send(list());
    }
}
