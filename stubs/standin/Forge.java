package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Part of the stand-in server (see GameServer): the forge (issue 16), ItemWindow of menu type 0,
 * opened by an NPC choice "forge" (Npcs: S->C 23 list 5). world.txt "forge": gold= and gems= the
 * cost of the first +level (level L costs L+1 times that), chance= the success percent per
 * +level (the last one stands for all higher levels).
 *
 *  S->C 61's tail (Forge.tables): b 0 materials; b 15 levels {b 0, i gold, s gems, b 0 x 4};
 *          15 x i sell price (ItemWindow.levelStats / sellPrices)
 *  C->S 67 {b 0, s position, b 3} put a bag piece in the forge -> S->C 67 {b 0, s position, b 3}
 *          (ItemWindow.selectedItem); {b 1|6, ...} take it out -> S->C 67 {b 1, b 3}
 *  C->S -105 {b 2, s 0, b 0 gold | 1 gems} upgrade the piece: paid, then +1 or not by its chance
 *          -> S->C 16 (the bag, the gold) and S->C -105 {b 2, b 3 success | 4 failure, u text,
 *          s -1, b 0}; too little gold or gems -> S->C 2
 */
final class Forge implements Feature {

    private final GameServer server;
    private final Random random = new Random(16);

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
        m.b(0);
        m.b(15);
        for (int level = 0; level < 15; level++) m.b(0).i(gold(w, level)).s(gems(w, level)).b(0).b(0).b(0).b(0);
        for (int level = 0; level < 15; level++) m.i(gold(w, level) / 2);
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character == null) return false;
        if (op == 67) {
            int sub = in.readByte(), position = in.readShort(), type = in.readByte();
            put(s, sub, position, type);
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
}
