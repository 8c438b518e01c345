package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Part of the stand-in game server (see GameServer): what a character keeps of the client's own
 * data, the tutorial, and quests.
 *
 * Client data: C->S 55 {b 0, b kind, s n, n bytes} keeps a block of the character (MathUtil.send:
 * kind 0 the skill bars, 1 the tutorial's stage and step, 2 the tutorial reset), C->S 55 {b 2,
 * s item} the HUD's pending item. On entering the world the character gets its blocks 0 and 1
 * back as S->C 55 {b kind, s n, n bytes, s pending item, s quick slot A, s quick slot B} (the slots
 * are Items'). A new character (no tutorial block yet) gets the tutorial from its start, {0, 0},
 * unless the system property standin.tutorial is "off" (the tests' setting; see newCharacterTutorial).
 * The tutorial's stage 1 checkpoint {1, 1} is answered with S->C 55 kind 1 {1, 3} (see handle).
 *
 * Quests (world.txt "quest" records: id, title, main 0/1, giver and taker = NPC ids with their
 * texts, kind 0 kill (target monster, count) or 2 talk (to the taker), rewardGold, rewardItem
 * item:count). Every quest is offered to every character once. On entering, and after each
 * change, the character gets the lists, S->C 50 {b list ...} (handleMarketUpdate -> SlotList):
 * list 0 the offered quests {s id, z main, u title, b giver, u text, b taker, u text}, list 1 (none
 * waiting), list 2 the accepted ones {s id, z done, u title, b mode, u text, u detail, b taker,
 * mode 0: b 1, {s target, s killed, s needed}; mode 2: b taker, u text}.
 * C->S -98 {s quest} accept: S->C 69 {b 20, u text} (a task message), the lists (list 2 names the
 * taker, whose quest mark the client draws from it). Kills (killed(), called by the fighting part)
 * count up: S->C 69 {b 10, u text} (the inbox) and the lists. C->S -107 {s quest} finish: a done
 * kill quest or a talk quest: the reward (gold, item: Items.sendBag), S->C 69 {b 20, u text}, the
 * lists.
 */
public final class Quests implements Feature {
    /** Whether a new character gets the tutorial (the tests switch it off, and on for their own). */
    public static volatile boolean newCharacterTutorial = !"off".equals(System.getProperty("standin.tutorial"));

    /** A character's client data blocks, by kind, and its pending item. */
    static final class Data {
        final Map<Integer, byte[]> blocks = new HashMap<Integer, byte[]>();
        int pendingItem = -1;
    }

    private static final Map<GameServer.Hero, Data> data = new IdentityHashMap<GameServer.Hero, Data>();
    private final GameServer server;

    Quests(GameServer server) {
        this.server = server;
    }

    /** The tutorial stage and step kept for a character, or null when it has none. */
    public static byte[] tutorial(GameServer.Hero h) {
        synchronized (data) {
            Data d = data.get(h);
            return d == null ? null : d.blocks.get(1);
        }
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character != null && op == -98) {
            accept(s, in.readShort());
            return true;
        }
        if (s.character != null && op == -107) {
            finish(s, in.readShort());
            return true;
        }
        if (op != 55 || s.character == null) return false;
        in.mark(1 << 16);
        int sub = in.readByte();
        if (sub != 0 && sub != 2) {
            in.reset();
            return false;
        }
        synchronized (data) {
            Data d = data(s.character);
            if (sub == 2) {
                d.pendingItem = in.readShort();
                return true;
            }
            int kind = in.readByte();
            byte[] block = new byte[in.readShort()];
            in.readFully(block);
            d.blocks.put(kind, block);
            GameServer.log(s.character.name + " keeps client data " + kind + ": " + java.util.Arrays.toString(block));
            // Stage 1's step 2 shows nothing and the client has no way past it: it waits for the
            // server's tutorial block. The stage's checkpoint (step 1) is answered with step 3.
            if (kind == 1 && block.length == 2 && block[0] == 1 && block[1] == 1) {
                int[] quick = Items.gear(s.character).quick;
                s.send(new Msg(55).b(1).s(2).raw(new byte[] {1, 3}).s(d.pendingItem).s(quick[0]).s(quick[1]));
            }
        }
        return true;
    }

    public void entered(GameServer server, GameServer.Session s) {
        GameServer.Hero h = s.character;
        synchronized (data) {
            Data d = data(h);
            if (!d.blocks.containsKey(1) && newCharacterTutorial) d.blocks.put(1, new byte[] {0, 0});
            int[] quick = Items.gear(h).quick;
            for (int kind = 0; kind <= 1; kind++) {
                byte[] block = d.blocks.get(kind);
                if (block == null) continue;
                s.send(new Msg(55).b(kind).s(block.length).raw(block).s(d.pendingItem).s(quick[0]).s(quick[1]));
            }
        }
        sendLists(s);
    }

    // ---- quests ----

    /** A character's quest: 0 offered, 1 under way, 2 done (kills reached), 3 finished; kills. */
    static final class Quest {
        int status, kills;
    }

    private static final Map<GameServer.Hero, Map<Integer, Quest>> quests = new IdentityHashMap<GameServer.Hero, Map<Integer, Quest>>();

    private static Quest quest(GameServer.Hero h, int id) {
        Map<Integer, Quest> m = quests.get(h);
        if (m == null) quests.put(h, m = new HashMap<Integer, Quest>());
        Quest q = m.get(id);
        if (q == null) m.put(id, q = new Quest());
        return q;
    }

    /** The status of a character's quest (0 offered, 1 under way, 2 done, 3 finished). */
    public static int status(GameServer.Hero h, int id) {
        synchronized (quests) {
            return quest(h, id).status;
        }
    }

    private World.Rec questRec(int id) {
        for (World.Rec r : server.world.list("quest")) if (r.num("id", -1) == id) return r;
        return null;
    }

    private World.Rec npc(int id) {
        for (World.Rec r : server.world.list("npc")) if (r.num("id", -1) == id) return r;
        return null;
    }

    /** S->C 50 lists 0, 1 and 2 of a character. */
    void sendLists(GameServer.Session s) {
        GameServer.Hero h = s.character;
        java.util.List<World.Rec> offered = new java.util.ArrayList<World.Rec>(), taken = new java.util.ArrayList<World.Rec>();
        synchronized (quests) {
            for (World.Rec r : server.world.list("quest")) {
                int st = quest(h, r.num("id", 0)).status;
                if (st == 0) offered.add(r);
                else if (st == 1 || st == 2) taken.add(r);
            }
            Msg m = new Msg(50).b(0).b(offered.size());
            for (World.Rec r : offered) {
                m.s(r.num("id", 0)).z(r.num("main", 0) == 1).u(r.str("title", "")).b(r.num("giver", 0)).u(r.str("giverText", ""))
                        .b(r.num("taker", 0)).u(r.str("takerText", ""));
            }
            s.send(m);
            s.send(new Msg(50).b(1).b(0));
            m = new Msg(50).b(2).b(taken.size());
            for (World.Rec r : taken) {
                Quest q = quest(h, r.num("id", 0));
                int kind = r.num("kind", 0);
                m.s(r.num("id", 0)).z(q.status == 2).u(r.str("title", "")).b(kind).u(r.str("giverText", "")).u(r.str("detail", ""))
                        .b(r.num("taker", 0));
                if (kind == 0) m.b(1).s(r.num("target", 0)).s(q.kills).s(r.num("count", 1));
                else {
                    World.Rec taker = npc(r.num("taker", 0));
                    m.b(r.num("taker", 0)).u("Talk to " + (taker == null ? "?" : taker.str("name", "")) + ".");
                }
            }
            s.send(m);
        }
    }

    private void accept(GameServer.Session s, int id) {
        World.Rec r = questRec(id);
        synchronized (quests) {
            if (r == null || quest(s.character, id).status != 0) {
                task(s, 20, "You can't take that quest.");
                return;
            }
            quest(s.character, id).status = 1;
        }
        GameServer.log(s.character.name + " accepts quest " + id);
        task(s, 20, "Quest accepted: " + r.str("title", "") + ".");
        sendLists(s);
    }

    private void finish(GameServer.Session s, int id) {
        World.Rec r = questRec(id);
        GameServer.Hero h = s.character;
        synchronized (quests) {
            Quest q = r == null ? null : quest(h, id);
            boolean ready = q != null && (q.status == 2 || (q.status == 1 && r.num("kind", 0) == 2));
            if (!ready) {
                task(s, 20, "That quest is not done yet.");
                return;
            }
            q.status = 3;
        }
        synchronized (server) {
            h.gold += r.num("rewardGold", 0);
            for (int[] kv : r.pairs("rewardItem")) {
                Integer had = h.bag.get(kv[0]);
                h.bag.put(kv[0], (had == null ? 0 : had) + kv[1]);
            }
        }
        GameServer.log(h.name + " finishes quest " + id);
        Items.sendBag(s);
        task(s, 20, r.str("takerText", "") + " Quest done: " + r.str("title", "") + " (+" + r.num("rewardGold", 0) + " gold).");
        sendLists(s);
    }

    /** A character killed a monster of that template: the kill quests on it count up. */
    public static void killed(GameServer server, GameServer.Session s, int monsterTemplate) {
        for (Feature f : server.features) if (f instanceof Quests) ((Quests) f).kill(s, monsterTemplate);
    }

    private void kill(GameServer.Session s, int monsterTemplate) {
        boolean changed = false;
        synchronized (quests) {
            for (World.Rec r : server.world.list("quest")) {
                Quest q = quest(s.character, r.num("id", 0));
                if (q.status != 1 || r.num("kind", 0) != 0 || r.num("target", -1) != monsterTemplate) continue;
                q.kills++;
                if (q.kills >= r.num("count", 1)) q.status = 2;
                task(s, 10, r.str("title", "") + ": " + q.kills + "/" + r.num("count", 1) + (q.status == 2 ? " - done!" : ""));
                changed = true;
            }
        }
        if (changed) sendLists(s);
    }

    /** S->C 69: type 20 an alert, type 10 a line in the inbox. */
    private static void task(GameServer.Session s, int type, String text) {
        s.send(new Msg(69).b(type).u(text));
    }

    private static Data data(GameServer.Hero h) {
        Data d = data.get(h);
        if (d == null) data.put(h, d = new Data());
        return d;
    }
}
