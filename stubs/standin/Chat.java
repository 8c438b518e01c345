package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in game server (see GameServer): chat and messages.
 *
 *  C->S 34 {u to, u text} private line: to the character of that name as S->C 34 {u sender,
 *          u text} (the client's tab is the sender's name). To a character that is not online
 *          it becomes mail (delivered when that character next enters the world) and the sender
 *          is told so by a system line S->C 60 {b 127, u text}; an unknown name gets S->C 34
 *          {u "System", u text}.
 *  C->S 71 {u text} the character's status text: kept (lists and profiles show it) and
 *          confirmed with S->C 34 {u "System", u text}.
 *  Entering the world: each NPC of the map greets with S->C 60 {b npc id, u greeting}; a new
 *          character gets the world.txt "mail" records; the mailbox is delivered as S->C -116
 *          {s id, u title, u suffix, u body} (one inbox entry each; the client's read dialog shows
 *          the title and the suffix, so the suffix carries the sender and the body) and a world.txt "gift" as
 *          S->C 68 {b 0, u from, s item count} (a gift entry of the inbox).
 *  C->S 49 {u name, b answer} answers an inbox entry: a mail (its title) leaves the mailbox;
 *          the gift (its sender) is taken (answer 1: its items go to the bag, S->C 16) or
 *          dropped. Other 49s are left to the other parts (in.mark / in.reset).
 */
final class Chat implements Feature {

    /** The client shows lines with this prefix in its "System" tab (Strings.systemTag). */
    static final String SYSTEM = "System";

    static final class Mail {
        final int id;
        final String from, title, body;

        Mail(int id, String from, String title, String body) {
            this.id = id;
            this.from = from;
            this.title = title;
            this.body = body;
        }
    }

    private final GameServer server;
    /** Mail waiting for each character (by lower-case name), oldest first. */
    private final Map<String, List<Mail>> mailboxes = new HashMap<String, List<Mail>>();
    /** Status text of each character (by lower-case name). */
    private final Map<String, String> statuses = new HashMap<String, String>();
    /** Characters that have been in the world (a new one gets the welcome mail and gift). */
    private final Set<String> arrived = new HashSet<String>();
    /** Gifts not yet taken: character (lower-case) -> the gift record. */
    private final Map<String, World.Rec> gifts = new HashMap<String, World.Rec>();
    private int nextMailId = 1;

    Chat(GameServer server) {
        this.server = server;
    }

    static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase();
    }

    /** The status text a character set (C->S 71), "" when none. */
    synchronized String status(String name) {
        String s = statuses.get(key(name));
        return s == null ? "" : s;
    }

    /** The Chat part of a server (other parts read the status texts through it). */
    static Chat of(GameServer server) {
        for (Feature f : server.features) if (f instanceof Chat) return (Chat) f;
        return null;
    }

    /** The in-world session of the character of that name, or null. */
    static GameServer.Session online(GameServer server, String name) {
        for (GameServer.Session g : server.worldSessions())
            if (g.character.name.equalsIgnoreCase(name.trim())) return g;
        return null;
    }

    static void system(GameServer.Session s, String text) {
        s.send(new Msg(34).u(SYSTEM).u(text));
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        if (s.character == null) return false;
        switch (op) {
            case 34:
                whisper(s, in.readUTF(), in.readUTF());
                return true;
            case 71:
                setStatus(s, in.readUTF());
                return true;
            case 49: {
                in.mark(1 << 16);
                if (answer(s, in.readUTF(), in.readByte())) return true;
                in.reset();
                return false;
            }
            default:
                return false;
        }
    }

    private void whisper(GameServer.Session s, String to, String text) {
        if (text.trim().isEmpty() || to.trim().isEmpty()) return;
        String from = s.character.name;
        GameServer.Session target = online(server, to);
        if (target != null) {
            GameServer.log(from + " whispers to " + target.character.name + ": " + text);
            target.send(new Msg(34).u(key(from)).u(text));
            return;
        }
        GameServer.Hero offline = server.characterNamed(to);
        if (offline == null) {
            system(s, "There is no player named " + to + ".");
            return;
        }
        synchronized (this) {
            int id = nextMailId++;
            mailbox(key(offline.name)).add(new Mail(id, key(from), "Message " + id + " from " + key(from), text));
        }
        s.send(new Msg(60).b(127).u(offline.name + " is not online: your message waits as mail."));
    }

    private void setStatus(GameServer.Session s, String text) {
        text = text.trim();
        synchronized (this) {
            statuses.put(key(s.character.name), text);
        }
        system(s, text.isEmpty() ? "Your status is cleared." : "Your status: " + text);
    }

    private List<Mail> mailbox(String who) {
        List<Mail> box = mailboxes.get(who);
        if (box == null) mailboxes.put(who, box = new ArrayList<Mail>());
        return box;
    }

    public void entered(GameServer server, GameServer.Session s) {
        GameServer.Hero c = s.character;
        for (World.Rec r : server.world.list("npc")) {
            if (r.num("map", -1) == c.mapId && !r.str("greeting", "").isEmpty()) {
                s.send(new Msg(60).b(r.num("id", 0)).u(r.str("greeting", "")));
            }
        }
        List<Mail> box;
        World.Rec gift;
        synchronized (this) {
            String who = key(c.name);
            if (arrived.add(who)) {
                for (World.Rec r : server.world.list("mail"))
                    mailbox(who).add(new Mail(nextMailId++, r.str("from", "Stand-in"), r.str("title", ""), r.str("body", "")));
                for (World.Rec r : server.world.list("gift")) gifts.put(who, r);
            }
            box = new ArrayList<Mail>(mailbox(who));
            gift = gifts.get(who);
        }
        for (Mail m : box) s.send(new Msg(-116).s(m.id).u(m.title).u(" - from " + m.from + "\n" + m.body).u(m.body));
        if (gift != null) s.send(new Msg(68).b(0).u(gift.str("from", "Stand-in")).s(itemCount(gift)));
    }

    private static int itemCount(World.Rec gift) {
        int n = 0;
        for (int[] kv : gift.pairs("items")) n += kv[1];
        return n;
    }

    /** An inbox answer: true when the entry of that name was a mail or the gift of this part. */
    private boolean answer(GameServer.Session s, String name, int answer) {
        String who = key(s.character.name);
        World.Rec taken = null;
        synchronized (this) {
            List<Mail> box = mailbox(who);
            for (int i = 0; i < box.size(); i++) {
                if (box.get(i).title.equals(name)) {
                    GameServer.log(s.character.name + " answered mail '" + name + "' (" + answer + "): removed");
                    box.remove(i);
                    return true;
                }
            }
            World.Rec gift = gifts.get(who);
            if (gift == null || !gift.str("from", "Stand-in").equals(name)) return false;
            gifts.remove(who);
            if (answer == 1) taken = gift;
        }
        if (taken != null) {
            synchronized (server) {
                for (int[] kv : taken.pairs("items")) {
                    Integer had = s.character.bag.get(kv[0]);
                    s.character.bag.put(kv[0], (had == null ? 0 : had) + kv[1]);
                }
            }
            Items.sendBag(s);
            system(s, "You take the gift from " + name + ".");
        }
        return true;
    }
}
