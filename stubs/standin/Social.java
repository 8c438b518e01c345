package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in game server (see GameServer): friends, party, lists and profiles.
 * Characters are known by name (the client shows names in lower case); the characters the server
 * places (GameServer.placed) take part too and say yes to every request at once.
 *
 *  C->S 35 {b sub, u name}: sub 0 or 4 with no name asks for the friend list, S->C 35 mode 4
 *          {u title, b 0, ub n, n x friend}; sub 0 or 1 with a name asks that character to be a
 *          friend: it gets S->C 35 mode 0 {u asker} (an inbox entry); sub 3 removes a friend.
 *          friend = {u name, b class, b 0, b 0, s class sprite, b 0, b 0 (not a header), s -1, b 0}.
 *          A new friend comes as S->C 35 mode 1 {friend} to both sides.
 *  C->S 48 {b sub, [u name]}: sub 0 starts a party (S->C 48 mode 0), sub 1 invites the named
 *          character (it gets S->C 48 mode 1 {u inviter}, an inbox entry), sub 5 leaves the
 *          party (S->C 48 mode 5 to the leaver). Every change sends the members S->C 48 mode 2
 *          {b n, n x {u name, s sprite, ub map, b level}}. Sub 4 is Moving's (go home).
 *  C->S 49 {u name, b answer}: answer 1 accepts the friend request or party invitation from
 *          that name, 2 declines a friend request (the asker is told). Other 49s pass on.
 *  C->S -113 {b 0, i id}: the profile of character id, S->C 49 (loadPlayerData).
 *  C->S 42 {b tier}: ranking tier (0 by level, 1 by gold), S->C 42 list type 1.
 *  C->S 69 {b 8}: the guild list (world.txt "guild" records), S->C 42 list type 3.
 *          An NPC's choice (Npcs: "ranking TIER", "guilds") sends these two lists too.
 *  C->S 69 {b 15, i guild}: that guild's page, S->C 69 {b 15, b 0 (one's own guild) | 1, b 0,
 *          i members, s id, u name, u description, s 0, s 0, s 0, s id, s 0, u leader, u members,
 *          u "", l 0, i 0, b 0}.
 *  C->S 69 {b 13, i guild}: join that guild (a character is in one guild): S->C 69 {b 19, s id,
 *          u name, i members, u "", u guild, s guild id, b 122 (member)} to the map and S->C 69
 *          {b 20, u text}, the answer, to the asker.
 */
final class Social implements Feature {

    static final int FRIEND = 1, PARTY = 2;

    static final class Request {
        final int kind;
        final String from, to; // lower-case names

        Request(int kind, String from, String to) {
            this.kind = kind;
            this.from = from;
            this.to = to;
        }
    }

    /** A party: its members' lower-case names, the leader first. */
    static final class Party {
        final List<String> members = new ArrayList<String>();
    }

    /** Ranking tiers: their titles; the score of tier 0 is the level, of tier 1 the gold. */
    static final String[] TIERS = {"Ranking: level", "Ranking: gold"};

    private final GameServer server;
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private final List<Request> requests = new ArrayList<Request>();
    private final Map<String, Party> parties = new HashMap<String, Party>();
    /** Lower-case name -> the id of the guild that character joined. */
    private final Map<String, Integer> guildOf = new HashMap<String, Integer>();

    Social(GameServer server) {
        this.server = server;
    }

    private static String key(String name) {
        return Chat.key(name);
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character == null) return false;
        switch (op) {
            case 35: {
                int sub = in.readByte();
                String name = in.readUTF().trim();
                if ((sub == 0 || sub == 4) && name.isEmpty()) sendFriends(s);
                else if (sub == 0 || sub == 1) askFriend(s, name);
                else if (sub == 3) removeFriend(s, name);
                return true;
            }
            case 48: {
                in.mark(1 << 16);
                int sub = in.readByte();
                if (sub == 0) startParty(s);
                else if (sub == 1) invite(s, in.readUTF().trim());
                else if (sub == 5) leave(key(s.character.name));
                else {
                    in.reset();
                    return false;
                }
                return true;
            }
            case 49: {
                in.mark(1 << 16);
                if (answer(s, in.readUTF().trim(), in.readByte())) return true;
                in.reset();
                return false;
            }
            case -113:
                in.readByte();
                profile(s, in.readInt());
                return true;
            case 42:
                ranking(s, in.readByte());
                return true;
            case 69: {
                in.mark(1 << 16);
                int sub = in.readByte();
                if (sub == 8) guilds(s);
                else if (sub == 15) guildPage(s, in.readInt());
                else if (sub == 13) joinGuild(s, in.readInt());
                else {
                    in.reset();
                    return false;
                }
                return true;
            }
            default:
                return false;
        }
    }

    // ---- who is who ----

    /** Every character: the accounts' and the placed ones. */
    private List<GameServer.Hero> everyone() {
        List<GameServer.Hero> all = server.characters();
        all.addAll(server.placed);
        return all;
    }

    private GameServer.Hero named(String name) {
        for (GameServer.Hero h : everyone()) if (h.name.equalsIgnoreCase(name)) return h;
        return null;
    }

    private boolean isPlaced(GameServer.Hero h) {
        return server.placed.contains(h);
    }

    private static void send(GameServer server, String name, Msg m) {
        GameServer.Session g = Chat.online(server, name);
        if (g != null) g.send(m);
    }

    private int sprite(GameServer.Hero h) {
        World.Rec cls = server.world.classRec(h.classId);
        return cls == null ? 0 : cls.num("sprite", 0);
    }

    // ---- friends ----

    private synchronized Set<String> friendsOf(String who) {
        Set<String> set = friends.get(who);
        if (set == null) friends.put(who, set = new LinkedHashSet<String>());
        return set;
    }

    private Msg friend(Msg m, GameServer.Hero h) {
        return m.u(key(h.name)).b(h.classId).b(0).b(0).s(sprite(h)).b(0).b(0).s(-1).b(0);
    }

    private void sendFriends(GameServer.Session s) {
        List<GameServer.Hero> list = new ArrayList<GameServer.Hero>();
        synchronized (this) {
            for (String f : friendsOf(key(s.character.name))) {
                GameServer.Hero h = named(f);
                if (h != null) list.add(h);
            }
        }
        Msg m = new Msg(35).b(4).u("Friends").b(0).b(list.size());
        for (GameServer.Hero h : list) friend(m, h);
        s.send(m);
    }

    private void askFriend(GameServer.Session s, String name) {
        String me = key(s.character.name);
        GameServer.Hero other = named(name);
        if (other == null || key(other.name).equals(me)) {
            Chat.system(s, "There is no other player named " + name + ".");
            return;
        }
        String them = key(other.name);
        synchronized (this) {
            if (friendsOf(me).contains(them)) {
                Chat.system(s, other.name + " is already your friend.");
                return;
            }
            if (!isPlaced(other)) {
                if (Chat.online(server, them) == null) {
                    Chat.system(s, other.name + " is not online.");
                    return;
                }
                requests.add(new Request(FRIEND, me, them));
            }
        }
        if (isPlaced(other)) {
            befriend(s.character, other);
        } else {
            send(server, them, new Msg(35).b(0).u(me));
            Chat.system(s, "You asked " + other.name + " to be your friend.");
        }
    }

    private void befriend(GameServer.Hero a, GameServer.Hero b) {
        synchronized (this) {
            friendsOf(key(a.name)).add(key(b.name));
            friendsOf(key(b.name)).add(key(a.name));
        }
        GameServer.log(a.name + " and " + b.name + " are friends");
        send(server, a.name, friend(new Msg(35).b(1), b));
        send(server, b.name, friend(new Msg(35).b(1), a));
    }

    private void removeFriend(GameServer.Session s, String name) {
        synchronized (this) {
            friendsOf(key(s.character.name)).remove(key(name));
            friendsOf(key(name)).remove(key(s.character.name));
        }
        GameServer.log(s.character.name + " removed the friend " + name);
    }

    // ---- party ----

    /**
     * The party of who, without the members who have left the game (a party needs two members
     * in the game or placed; one left alone is out of it).
     */
    private Party partyOf(String who) {
        List<String> members;
        synchronized (this) {
            Party p = parties.get(who);
            if (p == null) return null;
            members = new ArrayList<String>(p.members);
        }
        List<String> gone = new ArrayList<String>();
        for (String m : members) {
            GameServer.Hero h = named(m);
            if (h == null || (!isPlaced(h) && Chat.online(server, m) == null)) gone.add(m);
        }
        synchronized (this) {
            Party p = parties.get(who);
            if (p == null) return null;
            for (String m : gone) {
                p.members.remove(m);
                parties.remove(m);
            }
            if (p.members.size() < 2 && !gone.isEmpty()) {
                for (String m : p.members) parties.remove(m);
                p.members.clear();
            }
            return parties.get(who);
        }
    }

    private void startParty(GameServer.Session s) {
        String me = key(s.character.name);
        partyOf(me);
        synchronized (this) {
            if (parties.get(me) == null) {
                Party p = new Party();
                p.members.add(me);
                parties.put(me, p);
            }
        }
        s.send(new Msg(48).b(0));
        sendParty(partyOf(me));
    }

    private void invite(GameServer.Session s, String name) {
        String me = key(s.character.name);
        GameServer.Hero other = named(name);
        if (other == null || key(other.name).equals(me)) {
            Chat.system(s, "There is no other player named " + name + ".");
            return;
        }
        String them = key(other.name);
        if (partyOf(them) != null) {
            Chat.system(s, other.name + " is already in a party.");
            return;
        }
        if (isPlaced(other)) {
            join(me, them);
            return;
        }
        if (Chat.online(server, them) == null) {
            Chat.system(s, other.name + " is not online.");
            return;
        }
        synchronized (this) {
            requests.add(new Request(PARTY, me, them));
        }
        send(server, them, new Msg(48).b(1).u(me));
        Chat.system(s, "You invited " + other.name + " to your party.");
    }

    /** who joins the party of leader (started when the leader has none). */
    private void join(String leader, String who) {
        Party p;
        partyOf(leader);
        synchronized (this) {
            p = parties.get(leader);
            if (p == null) {
                p = new Party();
                p.members.add(leader);
                parties.put(leader, p);
            }
            if (!p.members.contains(who)) p.members.add(who);
            parties.put(who, p);
        }
        GameServer.log(who + " joins the party of " + leader);
        sendParty(p);
    }

    private void leave(String who) {
        Party p;
        List<String> rest;
        synchronized (this) {
            p = parties.remove(who);
            if (p == null) return;
            p.members.remove(who);
            rest = new ArrayList<String>(p.members);
            if (rest.size() < 2) for (String m : rest) parties.remove(m);
        }
        send(server, who, new Msg(48).b(5));
        if (rest.size() < 2) {
            for (String m : rest) send(server, m, new Msg(48).b(5));
        } else {
            sendParty(p);
        }
    }

    private void sendParty(Party p) {
        if (p == null) return;
        List<String> members;
        synchronized (this) {
            members = new ArrayList<String>(p.members);
        }
        Msg m = new Msg(48).b(2).b(members.size());
        for (String name : members) {
            GameServer.Hero h = named(name);
            m.u(name).s(h == null ? 0 : sprite(h)).b(h == null ? 0 : h.mapId).b(h == null ? 1 : h.level);
        }
        for (String name : members) send(server, name, m);
    }

    // ---- answers to inbox entries ----

    private boolean answer(GameServer.Session s, String name, int answer) {
        String me = key(s.character.name);
        Request r = null;
        synchronized (this) {
            for (int i = 0; i < requests.size() && r == null; i++) {
                Request q = requests.get(i);
                if (q.to.equals(me) && q.from.equals(key(name))) r = requests.remove(i);
            }
        }
        if (r == null) return false;
        GameServer.Hero asker = named(r.from);
        if (r.kind == FRIEND) {
            if (answer == 1 && asker != null) {
                befriend(asker, s.character);
            } else {
                send(server, r.from, new Msg(34).u(Chat.SYSTEM).u(s.character.name + " declined your friend request."));
            }
        } else if (answer == 1) {
            if (partyOf(me) != null) {
                Chat.system(s, "You are already in a party.");
            } else {
                join(r.from, me);
            }
        }
        return true;
    }

    // ---- profile ----

    private void profile(GameServer.Session s, int id) {
        GameServer.Hero h = null;
        for (GameServer.Session g : server.worldSessions()) if (g.character.id == id) h = g.character;
        if (h == null) for (GameServer.Hero k : everyone()) if (k.id == id) h = k;
        if (h == null) {
            Chat.system(s, "No such player.");
            return;
        }
        s.send(Companion.profile(server, h, s.character)); // with its equipment and companion cards
        String status = Chat.of(server) == null ? "" : Chat.of(server).status(h.name);
        if (!status.isEmpty()) Chat.system(s, h.name + ": " + status);
    }

    // ---- lists ----

    /** The Social part of a server (an NPC's choice opens its lists, see Npcs). */
    static Social of(GameServer server) {
        for (Feature f : server.features) if (f instanceof Social) return (Social) f;
        return null;
    }

    void ranking(GameServer.Session s, int tier) {
        final int t = tier < 0 || tier >= TIERS.length ? 0 : tier;
        List<GameServer.Hero> all = everyone();
        Collections.sort(all, new Comparator<GameServer.Hero>() {
            public int compare(GameServer.Hero a, GameServer.Hero b) {
                long d = t == 0 ? b.level - a.level : b.gold - a.gold;
                return d != 0 ? (d < 0 ? -1 : 1) : a.name.compareToIgnoreCase(b.name);
            }
        });
        if (all.size() > 255) all = all.subList(0, 255);
        // tier byte: 0 = first (no "back"), negative = last (no "next").
        int shown = t == TIERS.length - 1 ? -t : t;
        Msg m = new Msg(42).b(1).u(TIERS[t]).b(shown).i(all.size()).b(all.size());
        Chat chat = Chat.of(server);
        for (GameServer.Hero h : all) {
            boolean on = Chat.online(server, h.name) != null || isPlaced(h);
            m.u(key(h.name)).b(h.classId).b(0).b(0).s(h.level).s(Fighting.progress(server, h)).b(0).b(on ? 1 : 0)
                    .u(chat == null ? "" : chat.status(h.name)).s(-1).b(0).i(t == 0 ? h.level : (int) h.gold);
        }
        s.send(m);
    }

    private World.Rec guild(int id) {
        for (World.Rec r : server.world.list("guild")) if (r.num("id", -1) == id) return r;
        return null;
    }

    /** The guild's members: its world.txt count and the characters who joined it here. */
    private synchronized int members(World.Rec r) {
        int n = r.num("members", 1);
        for (Integer id : guildOf.values()) if (id == r.num("id", -1)) n++;
        return n;
    }

    private void guildPage(GameServer.Session s, int id) {
        World.Rec r = guild(id);
        if (r == null) {
            Chat.system(s, "There is no such guild.");
            return;
        }
        Integer mine;
        synchronized (this) {
            mine = guildOf.get(key(s.character.name));
        }
        s.send(new Msg(69).b(15).b(mine != null && mine == id ? 0 : 1).b(0).i(members(r)).s(id).u(r.str("name", ""))
                .u(r.str("desc", "")).s(0).s(0).s(0).s(id).s(0).u("Leader: " + r.str("leader", ""))
                .u("Members: " + members(r)).u("").l(0).i(0).b(0));
    }

    private void joinGuild(GameServer.Session s, int id) {
        World.Rec r = guild(id);
        String me = key(s.character.name);
        World.Rec had;
        synchronized (this) {
            Integer mine = guildOf.get(me);
            had = mine == null ? null : guild(mine);
            if (had == null && r != null) guildOf.put(me, id);
        }
        if (r == null) {
            Chat.system(s, "There is no such guild.");
            return;
        }
        if (had != null) {
            s.send(new Msg(69).b(20).u("You are already a member of " + had.str("name", "") + "."));
            return;
        }
        GameServer.log(s.character.name + " joins the guild " + r.str("name", ""));
        Msg tag = new Msg(69).b(19).s(s.character.id).u(me).i(members(r)).u("").u(r.str("name", "")).s(id).b(122);
        for (GameServer.Session g : server.worldSessions()) if (g.character.mapId == s.character.mapId) g.send(tag);
        s.send(new Msg(69).b(20).u("You joined the guild " + r.str("name", "") + "."));
    }

    void guilds(GameServer.Session s) {
        List<World.Rec> list = server.world.list("guild");
        Msg m = new Msg(42).b(3).u("Guilds").b(99).i(list.size()).b(list.size());
        for (World.Rec r : list) {
            m.u(r.str("desc", "")).i(r.num("members", 1)).s(r.num("id", 0)).u(r.str("name", ""))
                    .u("leader " + r.str("leader", ""));
        }
        s.send(m);
    }
}
