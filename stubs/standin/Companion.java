package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in game server (see GameServer): a character's companion cards and the
 * profile screen that shows them with the equipment (S->C 49, ServerPacketHandler.loadPlayerData ->
 * BattleScreen).
 *
 * world.txt "card" records: a card (companion) every new character of the listed classes carries
 * (id, name, kind, power, growth, grade, element, stage, rarity, hp, mp, attack, defense, speed,
 * luck, skill, icon, feed = experience a meal gives, level = experience per stage). The first card
 * is the active one.
 * S->C 49: the character, its 12 worn pieces (Items) as slots 0..11 and its cards as slots 12..23
 * (BattleScreen's second page), then the active card as the companion; the tab is
 * Constants.MODE_SELF (1) when the viewer looks at its own character.
 * C->S 68 {b 0, u name} feed ("eat"): the viewer gives one of its first bag item to that
 * character's active card: its experience grows by the card's feed (a stage every level points);
 * the viewer gets the bag (Items.sendBag) and the profile again. No food: S->C 2.
 * C->S -102 {b 5, s character id, s slot} choose a card: on one's own profile the card in that slot
 * (12..23) becomes the active one; the profile comes again. Other -102s pass on.
 */
public final class Companion implements Feature {

    /** A card a character carries. */
    static final class Card {
        final World.Rec rec;
        int exp;

        Card(World.Rec rec) {
            this.rec = rec;
        }

        int stage() {
            return rec.num("stage", 0) + exp / Math.max(1, rec.num("level", 100));
        }
    }

    static final class Cards {
        final List<Card> cards = new ArrayList<Card>();
        int active;
    }

    private static final Map<GameServer.Hero, Cards> owned = new IdentityHashMap<GameServer.Hero, Cards>();
    private final GameServer server;

    Companion(GameServer server) {
        this.server = server;
    }

    /** A character's cards; a new one carries the cards of its class. */
    static Cards cards(GameServer server, GameServer.Hero h) {
        synchronized (owned) {
            Cards c = owned.get(h);
            if (c == null) {
                c = new Cards();
                for (World.Rec r : server.world.list("card")) {
                    for (int cls : r.nums("classes")) if (cls == h.classId) c.cards.add(new Card(r));
                }
                owned.put(h, c);
            }
            return c;
        }
    }

    /** The experience of the active card (-1 when the character has none). */
    public static int activeExp(GameServer server, GameServer.Hero h) {
        Cards c = cards(server, h);
        return c.cards.isEmpty() ? -1 : c.cards.get(c.active).exp;
    }

    /** S->C 49, the profile of h as the viewer sees it. */
    static Msg profile(GameServer server, GameServer.Hero h, GameServer.Hero viewer) {
        Cards cards = cards(server, h);
        Msg m = new Msg(49);
        m.s(h.id).u(Chat.key(h.name)).b(h.level).b(h.classId).b(0).b(0).s(h.hp).i(Fighting.progress(server, h)).i(h.maxHp).b(0).s(h.mapId);
        m.b(24);
        Items.Piece[] worn = Items.gear(h).worn;
        for (int slot = 0; slot < 12; slot++) {
            Items.Piece p = slot < worn.length ? worn[slot] : null;
            World.Rec r = p == null ? null : Items.item(p.item);
            if (r == null) {
                m.b(-1);
                continue;
            }
            int[][] stats = r.pairs("stats");
            m.b(slot).u(r.str("name", "")).b(r.num("category", 0)).b(p.plus).s(r.num("icon", 0)).s(p.item).b(0).s(100).b(0);
            m.b(stats.length);
            for (int[] kv : stats) m.s(kv[0]).i(kv[1]);
            m.b(p.plus).b(0).s(-1);
        }
        for (int i = 0; i < 12; i++) {
            if (i >= cards.cards.size()) {
                m.b(-1);
                continue;
            }
            Card c = cards.cards.get(i);
            m.b(12 + i).u(c.rec.str("name", "")).b(7).b(c.stage()).s(c.rec.num("icon", 0)).s(c.rec.num("id", 0)).b(0).s(0).b(c.rec.num("rarity", 0));
            m.b(0).b(0).b(0).s(-1);
        }
        m.s(-1); // guild: none
        if (cards.cards.isEmpty()) {
            m.b(-1);
        } else {
            Card c = cards.cards.get(cards.active);
            World.Rec r = c.rec;
            m.b(12 + cards.active).u(r.str("name", "")).b(r.num("kind", 0)).s(r.num("power", 0)).s(r.num("growth", 0))
                    .b(r.num("grade", 0)).b(r.num("element", 0)).b(c.stage()).b(r.num("rarity", 0)).i(c.exp)
                    .s(r.num("hp", 0)).s(r.num("mp", 0)).s(r.num("attack", 0)).s(r.num("defense", 0))
                    .s(r.num("speed", 0)).s(r.num("luck", 0)).s(r.num("skill", 0)).b(0);
        }
        m.b(viewer == h ? 1 : 0); // tab: Constants.MODE_SELF for one's own profile
        m.s(h.mp);
        m.b(0); // attributes
        return m;
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character == null || (op != 68 && op != -102)) return false;
        in.mark(1 << 16);
        int sub = in.readByte();
        if ((op == 68 && sub != 0) || (op == -102 && sub != 5)) {
            in.reset();
            return false;
        }
        if (op == 68) feed(s, in.readUTF());
        else choose(s, in.readShort(), in.readShort());
        return true;
    }

    private GameServer.Hero named(String name) {
        for (GameServer.Hero h : server.characters()) if (h.name.equalsIgnoreCase(name)) return h;
        for (GameServer.Hero h : server.placed) if (h.name.equalsIgnoreCase(name)) return h;
        return null;
    }

    private GameServer.Hero withId(int id) {
        for (GameServer.Hero h : server.characters()) if (h.id == id) return h;
        for (GameServer.Hero h : server.placed) if (h.id == id) return h;
        return null;
    }

    private void feed(GameServer.Session s, String name) {
        GameServer.Hero me = s.character, h = named(name);
        if (h == null) {
            alert(s, "There is no player " + name + ".");
            return;
        }
        synchronized (server) {
            Cards cards = cards(server, h);
            if (cards.cards.isEmpty()) {
                alert(s, h.name + " has no companion.");
                return;
            }
            if (me.bag.isEmpty()) {
                alert(s, "You have nothing to feed it.");
                return;
            }
            int food = me.bag.keySet().iterator().next();
            int left = me.bag.get(food) - 1;
            if (left > 0) me.bag.put(food, left);
            else me.bag.remove(food);
            Card c = cards.cards.get(cards.active);
            c.exp += c.rec.num("feed", 10);
            GameServer.log(me.name + " feeds " + h.name + "'s " + c.rec.str("name", "") + " (exp " + c.exp + ")");
        }
        Items.sendBag(s);
        s.send(profile(server, h, me));
    }

    private void choose(GameServer.Session s, int id, int slot) {
        GameServer.Hero me = s.character, h = withId(id);
        if (h == null) return;
        synchronized (server) {
            Cards cards = cards(server, h);
            int index = slot - 12;
            if (h != me) {
                alert(s, "You can only choose your own cards.");
                return;
            }
            if (index < 0 || index >= cards.cards.size()) {
                alert(s, "There is no card there.");
                return;
            }
            cards.active = index;
        }
        s.send(profile(server, h, me));
    }

    private static void alert(GameServer.Session s, String text) {
        s.send(new Msg(2).u(text).b(1));
    }
}
