package unnamed;

/**
 * Badge images (ids 10200 and up of message -51) with the download kind of paletted character
 * sprites, the revive tab icon, the pet shown in the pet panel, and the pet tables: the unit
 * class of each pet model and the walk sequences of the three pet variants.
 */
public final class Badge {
    /** Badge images by badge number (image id - 10200). */
    public static CacheMap cache = new CacheMap();
    /** Message -52 kind of a paletted character sprite, kept in SpriteBank as "id_code". */
    public static byte code = 114;
    public static ImageUtil reviveIcon;
    /** The pet shown in the pet panel (overlay screen 14) while mode is 0; -1 when none. */
    public static ClientCharacter character;
    public static byte mode = -1;

    /** Unit class per pet model id: 0 Grunt, 1 and 2 Archer, 3 Brute. */
    public static byte[] unitTypes = {0, 1, 2, 3, 0, 1, 2, 3};

    /**
     * Walk sequences [state][min(dir,2)][frame]; each value is a sprite cell, column = value / 3
     * and row = value % 3, as for Unit.
     */
    public static byte[][][] walkMapFirst = {
        {{0, 0, 1, 1, 2, 2}, {1, 1, 0, 0, 2, 2}, {2, 2, 0, 0, 1, 1}},
        {{0, 0, 1, 1, 2, 2}, {1, 1, 0, 0, 2, 2}, {2, 2, 0, 0, 1, 1}},
        {{2, 2, 2, 3, 3, 3}, {2, 2, 2, 3, 3, 3}, {2, 2, 2, 3, 3, 3}},
        {{4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}},
        {{4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}}
    };
    /**
     * Same layout as walkMapFirst, with eight frames per sequence.
     */
    public static byte[][][] walkMapSecond = {
        {{0, 0, 1, 1, 0, 0, 2, 2}, {1, 1, 0, 0, 2, 2, 0, 0}, {2, 2, 0, 0, 1, 1, 0, 0}},
        {{0, 0, 1, 1, 0, 0, 2, 2}, {1, 1, 0, 0, 2, 2, 0, 0}, {2, 2, 0, 0, 1, 1, 0, 0}},
        {{2, 2, 2, 2, 3, 3, 3, 3}, {2, 2, 2, 2, 3, 3, 3, 3}, {2, 2, 2, 2, 3, 3, 3, 3}},
        {{4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4}},
        {{4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4}}
    };
    /**
     * Six frames per sequence; its second state uses cells 2 and 5.
     */
    public static byte[][][] walkMapThird = {
        {{0, 0, 0, 1, 1, 1}, {1, 1, 1, 0, 0, 0}, {0, 0, 0, 1, 1, 1}},
        {{2, 2, 2, 5, 5, 5}, {5, 5, 5, 2, 2, 2}, {2, 2, 2, 5, 5, 5}},
        {{2, 2, 2, 3, 3, 3}, {2, 2, 2, 3, 3, 3}, {2, 2, 2, 3, 3, 3}},
        {{4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}},
        {{4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4}}
    };

    static {
        try {
            // A missing or unreadable image leaves reviveIcon null instead of failing the class's
            // initialisation.
            reviveIcon = ImageUtil.load("/UI/imgRevive.png");
        } catch (Exception e) {
            reviveIcon = null;
        }
    }

    /**
     * Draws badge number badge at (x, y). A badge not yet downloaded is requested once (message
     * -51 with id 10200 + badge) and nothing is drawn until it arrives.
     */
    public static void draw(Canvas canvas, int badge, int x, int y, int anchor) {
        // The badge number written as text is the cache key.
        String key = String.valueOf(badge);
        Item3 entry = (Item3) cache.get(key);
        if (entry == null) {
            // An empty placeholder is stored before the request, so later frames find an entry and
            // do not ask again.
            cache.put(key, new Item3());
            // Example: badge 5 is asked for as 10205. The sum must fit in a short, so badge must
            // be at most 22567.
            PacketSender.getInstance().sendShortCode((short) (10200 + badge));
            return;
        }
        // A placeholder whose sprite has not arrived draws nothing.
        if (entry.sprite != null) {
            canvas.drawImage(entry.sprite, x, y, anchor);
        }
    }

    /** Drops the badges that were asked for and never came, so they are asked for again. */
    public static void clearPending() {
        ItemRegistry.clearPending(cache);
    }
}
