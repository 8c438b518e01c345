package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in game server (see GameServer): the world data file (world.txt beside the
 * server), read once at start. One record a line, "keyword key=value key=value ...", values with
 * spaces in double quotes, '#' lines and blank lines skipped. A "map" line is followed by its
 * "legend" lines (a character and the tile it stands for) and "row" lines (one legend character
 * a tile). The file's own comments describe every keyword.
 */
final class World {

    /** One line of the file: its keyword and its key=value fields. */
    static final class Rec {
        final String kind;
        final int line;
        final Map<String, String> f = new HashMap<String, String>();

        Rec(String kind, int line) {
            this.kind = kind;
            this.line = line;
        }

        String str(String key, String def) {
            String v = f.get(key);
            return v == null ? def : v;
        }

        int num(String key, int def) {
            String v = f.get(key);
            if (v == null) return def;
            try {
                return Integer.decode(v);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("line " + line + ": " + key + "=" + v + " is not a number");
            }
        }

        /** A comma-separated list of numbers ("1,2,3"); empty when absent. */
        int[] nums(String key) {
            String v = f.get(key);
            if (v == null || v.trim().isEmpty()) return new int[0];
            String[] parts = v.split(",");
            int[] out = new int[parts.length];
            for (int i = 0; i < parts.length; i++) out[i] = Integer.decode(parts[i].trim());
            return out;
        }

        /** "a:b,c:d" pairs; empty when absent. */
        int[][] pairs(String key) {
            String v = f.get(key);
            if (v == null || v.trim().isEmpty()) return new int[0][];
            String[] parts = v.split(",");
            int[][] out = new int[parts.length][];
            for (int i = 0; i < parts.length; i++) {
                String[] kv = parts[i].split(":");
                out[i] = new int[] {Integer.decode(kv[0].trim()), Integer.decode(kv[1].trim())};
            }
            return out;
        }
    }

    /** A map: its header fields, legend and rows. */
    static final class MapData {
        final Rec rec;
        final Map<Character, Rec> legend = new HashMap<Character, Rec>();
        final List<String> rows = new ArrayList<String>();

        MapData(Rec rec) {
            this.rec = rec;
        }

        int id() { return rec.num("id", 0); }
        String name() { return rec.str("name", "Map " + id()); }
        int tileset() { return rec.num("tileset", 0); }

        int width() {
            int w = 0;
            for (String r : rows) w = Math.max(w, r.length());
            return w;
        }

        int height() { return rows.size(); }

        private Rec tile(int x, int y) {
            String row = rows.get(y);
            char c = x < row.length() ? row.charAt(x) : ' ';
            Rec t = legend.get(c);
            if (t == null) throw new IllegalArgumentException("map " + id() + ": no legend for '" + c + "'");
            return t;
        }

        boolean blocked(int tileX, int tileY) {
            if (tileX < 0 || tileY < 0 || tileY >= height() || tileX >= width()) return true;
            return tile(tileX, tileY).num("cell", 0) == 1;
        }

        /** Highest ground or overlay tile id used (sizes the tile sheet). */
        int maxTile() {
            int max = 0;
            for (Rec t : legend.values()) {
                max = Math.max(max, t.num("ground", 0) == 254 ? 0 : t.num("ground", 0));
                max = Math.max(max, t.num("overlay", 254) == 254 ? 0 : t.num("overlay", 254));
            }
            return max;
        }

        /**
         * The map in GameMap.loadMap's format: ub width, ub height, ub tile set; per tile
         * {ub ground (254 = none), ub cell (1 = blocked)}; five object layers {s count = 0};
         * ub tile groups = 0; per tile ub overlay (254 = none).
         */
        byte[] blob() {
            int w = width(), h = height();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(w);
            b.write(h);
            b.write(tileset());
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    Rec t = tile(x, y);
                    b.write(t.num("ground", 0));
                    b.write(t.num("cell", 0));
                }
            }
            for (int layer = 0; layer < 5; layer++) {
                b.write(0);
                b.write(0);
            }
            b.write(0);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) b.write(tile(x, y).num("overlay", 254));
            }
            return b.toByteArray();
        }
    }

    final List<Rec> all = new ArrayList<Rec>();
    final Map<Integer, MapData> maps = new LinkedHashMap<Integer, MapData>();

    List<Rec> list(String kind) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : all) if (r.kind.equals(kind)) out.add(r);
        return out;
    }

    /** The first record of a keyword, or an empty one. */
    Rec one(String kind) {
        for (Rec r : all) if (r.kind.equals(kind)) return r;
        return new Rec(kind, 0);
    }

    Rec classRec(int id) {
        for (Rec r : list("class")) if (r.num("id", -1) == id) return r;
        return null;
    }

    MapData map(int id) {
        MapData m = maps.get(id);
        return m != null ? m : maps.values().iterator().next();
    }

    static World load(File file) throws IOException {
        World w = new World();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        MapData map = null;
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("row ") || t.equals("row")) {
                if (map == null) throw new IOException(file + ":" + (n + 1) + ": row before any map");
                String row = line.substring(line.indexOf("row") + 3);
                map.rows.add(row.length() > 0 ? row.substring(1).replaceAll("\\s+$", "") : "");
                continue;
            }
            Rec r = parse(t, n + 1);
            if (r.kind.equals("map")) {
                map = new MapData(r);
                w.maps.put(map.id(), map);
            } else if (r.kind.equals("legend")) {
                if (map == null) throw new IOException(file + ":" + (n + 1) + ": legend before any map");
                String c = r.str("char", "");
                if (c.length() != 1) throw new IOException(file + ":" + (n + 1) + ": legend needs char=<one character>");
                map.legend.put(c.charAt(0), r);
            }
            w.all.add(r);
        }
        if (w.maps.isEmpty()) throw new IOException(file + ": no map");
        for (MapData m : w.maps.values()) {
            if (m.width() > 255 || m.height() > 255 || m.height() == 0) throw new IOException("map " + m.id() + ": size must be 1..255 tiles");
            if (m.id() < 0 || m.id() > 254) throw new IOException("map " + m.id() + ": id must be 0..254");
            m.blob();
        }
        return w;
    }

    /** keyword key=value key="a value" ... */
    private static Rec parse(String text, int line) {
        List<String> tokens = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, any = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) tokens.add(cur.toString());
                cur.setLength(0);
                any = false;
            } else {
                cur.append(c);
                any = true;
            }
        }
        if (any) tokens.add(cur.toString());
        Rec r = new Rec(tokens.get(0), line);
        for (int i = 1; i < tokens.size(); i++) {
            String tk = tokens.get(i);
            int eq = tk.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("line " + line + ": '" + tk + "' is not key=value");
            r.f.put(tk.substring(0, eq), tk.substring(eq + 1));
        }
        return r;
    }
}
