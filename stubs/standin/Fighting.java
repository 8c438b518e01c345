package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see GameServer): fighting. It works on Moving's
 * monsters and drops and on the characters (GameServer.Hero: hp, mp, level, bag):
 *  C->S 9 {b skill, b n, n x s id} attack monsters, C->S 6 (same) attack players: the damage is
 *    the attacker's Attack stat (code 4) plus half the skill's power, less the target's defence
 *    (monster template "defence", a character's half Defence stat, code 5), at least 1; the skill
 *    costs its mp and waits its cooldown (a cast before that is refused). Reply to everyone on
 *    the map: S->C 9 / 6 {s attacker, b skill, b n, n x {s target, i damage, i hp left, b 0},
 *    i attacker hp, i attacker energy (GameServer.Hero.energy), b 0, i 0}.
 *  A monster that is hit fights back: it walks up to its attacker and hits it every 1.5 s for its
 *    template's "attack" less half the Defence stat: S->C 10 {b 1, s monster, i its hp, b 0,
 *    b 1, s target, i damage, i hp left, b 0, b 0}, then S->C 10 {b 0, s monster}.
 *  A killed monster: S->C 17 {s killer, s monster}; its killer gets the template's xp
 *    (S->C 30 {s id, s how far into its level, in tenths of a percent, i xp, b 0}); its drop
 *    item lies where it died (Moving, kind 3); it comes back after its spawn's respawn time
 *    (S->C 10 {b 1, s id, i hp, b 0, b 0}). 50 xp times the level makes the next level: hp and
 *    mp full and higher, S->C 19 (the level-up announcement over the character) and S->C 3 (its
 *    state) again.
 *  C->S 20 {s id, b kind} picks a drop up within 3 tiles: S->C 20 {b kind, s id, s picker} to
 *    the map, and the bag (Items.sendBag).
 *  A character at 0 hp is dead (S->C 41 {s id, s killer, s killer, b killer kind} to the map).
 *    C->S 37 {b 1} revives it where it lies with half its hp (S->C 32 {b 0, s id, s -1, b 0,
 *    i max, i hp, i change} to the map); C->S 37 {b 0} respawns it on the home map's start with
 *    full hp: S->C 3, 12 and -50 again (the world), S->C 32 to the others.
 *  A placed character (world.txt "player") killed gets up after 8 s (S->C 32 to the map).
 *  C->S 62 {b mode} sets the PK mode (0 off, -1 on in peace, 1-3): S->C 62 {s id, b mode, s 0};
 *    players may be attacked only by a character whose PK mode is above 0.
 */
final class Fighting implements Feature {

    static final int TILE = Moving.TILE;

    private final GameServer server;
    private final Moving moving;
    private final Map<GameServer.Hero, Integer> xp = new HashMap<GameServer.Hero, Integer>();
    private final Map<GameServer.Hero, Integer> pk = new HashMap<GameServer.Hero, Integer>();
    /** Per character and skill id: when the skill may be cast again. */
    private final Map<GameServer.Hero, long[]> ready = new HashMap<GameServer.Hero, long[]>();
    private final Map<Moving.Mob, Long> nextHit = new HashMap<Moving.Mob, Long>();
    private final List<Moving.Mob> hitting = new ArrayList<Moving.Mob>();
    /** Placed characters (world.txt "player") lying dead since: they get up after 8 s. */
    private final Map<GameServer.Hero, Long> down = new HashMap<GameServer.Hero, Long>();

    Fighting(GameServer server) {
        this.server = server;
        Moving m = null;
        for (Feature f : server.features) if (f instanceof Moving) m = (Moving) f;
        if (m == null) throw new IllegalStateException("Fighting needs Moving (register Moving first)");
        this.moving = m;
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                        tick();
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        GameServer.log("fighting: " + e);
                    }
                }
            }
        }, "standin-fighting");
        t.setDaemon(true);
        t.start();
    }

    public boolean handle(GameServer server, GameServer.Session s, int op, DataInputStream in) throws IOException {
        switch (op) {
            case 9:
            case 6: {
                int skill = in.readByte();
                int n = in.readByte();
                int[] ids = new int[Math.max(0, n)];
                for (int i = 0; i < ids.length; i++) ids[i] = in.readShort();
                attack(s, op, skill, ids);
                return true;
            }
            case 20: pickUp(s, in.readShort(), in.readByte()); return true;
            case 37: revive(s, in.readByte() == 1); return true;
            case 62: pkMode(s, in.readByte()); return true;
            default:
                return false;
        }
    }

    // ---- attacks ----

    private void attack(GameServer.Session s, int op, int skillId, int[] ids) {
        GameServer.Hero h = s.character;
        if (h == null || h.hp <= 0 || ids.length == 0) return;
        World.Rec skill = skill(skillId);
        long now = System.currentTimeMillis();
        List<int[]> hits = new ArrayList<int[]>();
        List<Moving.Mob> killed = new ArrayList<Moving.Mob>();
        List<GameServer.Hero> slain = new ArrayList<GameServer.Hero>();
        synchronized (server) {
            long[] at = ready.get(h);
            if (at == null) ready.put(h, at = new long[32]);
            int mp = skill == null ? 0 : skill.num("mp", 0);
            if (skill == null || skillId < 0 || skillId >= at.length || now < at[skillId] || h.mp < mp) {
                GameServer.log(h.name + ": skill " + skillId + " refused (" + (skill == null ? "no such skill" : h.mp < mp ? "mp" : "cooling down") + ")");
                return;
            }
            boolean others = false; // a skill on oneself (Guard, Heal) is no attack on a player
            for (int id : ids) others |= id != h.id;
            if (op == 6 && others && value(pk, h) <= 0) {
                GameServer.log(h.name + " attacks a player without PK mode: refused");
                return;
            }
            at[skillId] = now + skill.num("cooldown", 1000);
            h.mp -= mp;
            int power = stat(h, 4) + skill.num("power", 0) / 2;
            int reach = Math.max(skill.num("range", 48), 48) / TILE + 2;
            for (int id : ids) {
                if (op == 9) {
                    Moving.Mob m = moving.mob(id);
                    if (m == null || m.dead || m.mapId != h.mapId || tiles(h.x, h.y, m.x, m.y) > reach) continue;
                    int damage = Math.max(1, power - template(m).num("defence", 0));
                    m.hp = Math.max(0, m.hp - damage);
                    hits.add(new int[] {m.id, damage, m.hp});
                    if (m.hp == 0) {
                        m.dead = true;
                        m.foe = null;
                        m.respawnAt = now + m.respawnMillis;
                        killed.add(m);
                    } else {
                        m.foe = h;
                    }
                } else {
                    GameServer.Hero t = moving.heroById(id);
                    if (t == null || t == h || t.hp <= 0 || t.mapId != h.mapId || tiles(h.x, h.y, t.x, t.y) > reach) continue;
                    int damage = Math.max(1, power - stat(t, 5) / 2);
                    t.hp = Math.max(0, t.hp - damage);
                    hits.add(new int[] {t.id, damage, t.hp});
                    if (t.hp == 0) slain.add(t);
                }
            }
        }
        Msg m = new Msg(op).s(h.id).b(skillId).b(hits.size());
        for (int[] hit : hits) m.s(hit[0]).i(hit[1]).i(hit[2]).b(0);
        m.i(h.hp).i(h.energy).b(0).i(0);
        toMap(h.mapId, m);
        GameServer.log(h.name + " uses skill " + skillId + " on " + hits.size() + " of " + ids.length + " targets");
        for (Moving.Mob k : killed) died(h, k);
        for (GameServer.Hero t : slain) {
            GameServer.log(t.name + " is killed by " + h.name);
            toMap(t.mapId, new Msg(41).s(t.id).s(h.id).s(t.id).b(0));
        }
    }

    /** A monster died by h: the kill, h's experience (and level), the drop. */
    private void died(GameServer.Hero h, Moving.Mob m) {
        World.Rec t = template(m);
        toMap(m.mapId, new Msg(17).s(h.id).s(m.id));
        moving.forget(m.mapId, "1:" + m.id);
        if (m.drop > 0) moving.addDrop(m.mapId, m.drop, 1, m.x, m.y);
        int gained = t.num("xp", 10);
        boolean up;
        int level;
        int progress; // how far into the level, in tenths of a percent
        synchronized (server) {
            int total = value(xp, h) + gained;
            up = total >= 50 * h.level;
            if (up) {
                total -= 50 * h.level;
                h.level++;
                h.maxHp += 10;
                h.maxMp += 5;
                h.hp = h.maxHp;
                h.mp = h.maxMp;
            }
            xp.put(h, total);
            level = h.level;
            progress = total * 1000 / (50 * level);
        }
        GameServer.Session s = moving.sessionOf(h);
        GameServer.log(h.name + " kills " + m.name + ": " + gained + " xp" + (up ? ", level " + level : ""));
        if (s == null) return;
        s.send(new Msg(30).s(h.id).s(progress).i(gained).b(0));
        Quests.killed(server, s, m.template); // kill quests count up
        if (up) {
            toMap(h.mapId, new Msg(19).b(3).s(-1).s(level).s(0).u("Level up").b(level).s(h.id));
            s.send(server.worldInfo(h));
        }
    }

    // ---- every 500 ms: the monsters fight back, the dead come back ----

    private void tick() {
        long now = System.currentTimeMillis();
        List<Object[]> out = new ArrayList<Object[]>();
        List<int[]> deaths = new ArrayList<int[]>();
        synchronized (server) {
            for (Moving.Mob m : hitting) if (!m.dead) out.add(new Object[] {m.mapId, new Msg(10).b(0).s(m.id)}); // its attack ends (a dead one would rise)
            hitting.clear();
            for (GameServer.Hero p : server.placed) {
                if (p.hp > 0) continue;
                Long since = down.get(p);
                if (since == null) {
                    down.put(p, now);
                } else if (now - since >= 8000) {
                    down.remove(p);
                    p.hp = p.maxHp;
                    out.add(new Object[] {p.mapId, new Msg(32).b(0).s(p.id).s(-1).b(0).i(p.maxHp).i(p.hp).i(p.hp)});
                }
            }
            for (Moving.Mob m : moving.mobs) {
                if (m.dead) {
                    if (now >= m.respawnAt) {
                        m.dead = false;
                        m.hp = m.maxHp;
                        m.x = m.homeX * TILE + TILE / 2;
                        m.y = m.homeY * TILE + TILE / 2;
                        out.add(new Object[] {m.mapId, new Msg(10).b(1).s(m.id).i(m.hp).b(0).b(0)});
                        GameServer.log(m.name + " " + m.id + " comes back");
                    }
                    continue;
                }
                GameServer.Hero foe = m.foe;
                if (foe == null) continue;
                if (foe.hp <= 0 || foe.mapId != m.mapId || moving.sessionOf(foe) == null || tiles(m.x, m.y, foe.x, foe.y) > 8) {
                    m.foe = null;
                    continue;
                }
                if (tiles(m.x, m.y, foe.x, foe.y) > 1) {
                    step(m, foe);
                    continue;
                }
                Long next = nextHit.get(m);
                if (next != null && now < next) continue;
                nextHit.put(m, now + 1500);
                int damage = Math.max(1, template(m).num("attack", 5) - stat(foe, 5) / 2);
                foe.hp = Math.max(0, foe.hp - damage);
                m.dir = Math.abs(foe.x - m.x) > Math.abs(foe.y - m.y) ? (foe.x < m.x ? 2 : 3) : (foe.y < m.y ? 1 : 0);
                out.add(new Object[] {m.mapId, new Msg(10).b(1).s(m.id).i(m.hp).b(0).b(1).s(foe.id).i(damage).i(foe.hp).b(0).b(0)});
                hitting.add(m);
                if (foe.hp == 0) {
                    deaths.add(new int[] {foe.id, m.id, foe.mapId});
                    m.foe = null;
                    GameServer.log(foe.name + " is killed by " + m.name);
                }
            }
        }
        for (Object[] o : out) toMap((Integer) o[0], (Msg) o[1]);
        for (int[] d : deaths) toMap(d[2], new Msg(41).s(d[0]).s(d[1]).s(d[0]).b(1));
    }

    /** One tile toward the foe, onto a free tile. */
    private void step(Moving.Mob m, GameServer.Hero foe) {
        int tx = m.x / TILE, ty = m.y / TILE;
        int dx = Integer.signum(foe.x / TILE - tx), dy = Integer.signum(foe.y / TILE - ty);
        if (dx != 0 && moving.free(m.mapId, tx + dx, ty)) tx += dx;
        else if (dy != 0 && moving.free(m.mapId, tx, ty + dy)) ty += dy;
        else return;
        m.x = tx * TILE + TILE / 2;
        m.y = ty * TILE + TILE / 2;
    }

    // ---- pick up, revive, PK mode ----

    private void pickUp(GameServer.Session s, int id, int kind) {
        GameServer.Hero h = s.character;
        if (h == null || kind != 3) return;
        Moving.Drop d;
        synchronized (server) {
            d = moving.drop(id);
            if (d == null || d.mapId != h.mapId || h.hp <= 0 || tiles(h.x, h.y, d.x, d.y) > 3) {
                GameServer.log(h.name + " cannot pick up " + id + (d == null ? " (gone)" : " (too far)"));
                return;
            }
            moving.drops.remove(d);
            Integer had = h.bag.get(d.item);
            h.bag.put(d.item, (had == null ? 0 : had) + d.count);
        }
        moving.forget(d.mapId, "3:" + d.id);
        GameServer.log(h.name + " picks up item " + d.item);
        toMap(h.mapId, new Msg(20).b(3).s(d.id).s(h.id));
        Items.sendBag(s);
    }

    private void revive(GameServer.Session s, boolean inPlace) {
        GameServer.Hero h = s.character;
        if (h == null || h.hp > 0) return;
        World.MapData home = moving.homeMap();
        synchronized (server) {
            if (inPlace) {
                h.hp = Math.max(1, h.maxHp / 2);
            } else {
                int[] start = home.rec.nums("start");
                h.hp = h.maxHp;
                h.mp = h.maxMp;
                h.mapId = home.id();
                h.x = (start.length > 0 ? start[0] : 1) * TILE + TILE / 2;
                h.y = (start.length > 1 ? start[1] : 1) * TILE + TILE / 2;
            }
        }
        GameServer.log(h.name + (inPlace ? " revives" : " respawns at " + home.name()));
        Msg back = new Msg(32).b(0).s(h.id).s(-1).b(0).i(h.maxHp).i(h.hp).i(h.hp);
        if (inPlace) {
            toMap(h.mapId, back);
            return;
        }
        s.send(server.worldInfo(h));
        s.send(server.mapEnter(h, home));
        s.send(server.npcs(home));
        moving.entered(server, s);
        for (GameServer.Session g : server.worldSessions()) if (g != s && g.character.mapId == h.mapId) g.send(back);
    }

    private void pkMode(GameServer.Session s, int mode) {
        GameServer.Hero h = s.character;
        if (h == null || mode < -1 || mode > 3) return;
        synchronized (server) {
            pk.put(h, mode);
        }
        GameServer.log(h.name + " PK mode " + mode);
        toMap(h.mapId, new Msg(62).s(h.id).b(mode).s(0));
    }

    // ---- helpers ----

    private World.Rec skill(int id) {
        for (World.Rec r : server.world.list("skill")) if (r.num("id", -1) == id) return r;
        return null;
    }

    private World.Rec template(Moving.Mob m) {
        for (World.Rec k : server.world.list("monster")) if (k.num("id", -1) == m.template) return k;
        return new World.Rec("monster", 0);
    }

    /** A stat of a character (its class's stats line: code:value). */
    private static int stat(GameServer.Hero h, int code) {
        if (h.stats != null) for (int[] kv : h.stats) if (kv[0] == code) return kv[1];
        return 0;
    }

    /** How far h is into its level, in tenths of a percent (50 xp times the level make the next). */
    static int progress(GameServer server, GameServer.Hero h) {
        for (Feature f : server.features) {
            if (f instanceof Fighting) synchronized (server) {
                return value(((Fighting) f).xp, h) * 1000 / (50 * h.level);
            }
        }
        return 0;
    }

    private static int value(Map<GameServer.Hero, Integer> map, GameServer.Hero h) {
        Integer v = map.get(h);
        return v == null ? 0 : v;
    }

    /** Distance in whole tiles (the larger axis). */
    private static int tiles(int x1, int y1, int x2, int y2) {
        return Math.max(Math.abs(x1 / TILE - x2 / TILE), Math.abs(y1 / TILE - y2 / TILE));
    }

    private void toMap(int mapId, Msg m) {
        for (GameServer.Session g : server.worldSessions()) if (g.character.mapId == mapId) g.send(m);
    }
}
