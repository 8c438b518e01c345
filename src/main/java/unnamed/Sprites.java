package unnamed;

/**
 * Effect image strips sent by the server on request (download kind 110), kept by id. An entry is
 * made and the image asked for the first time an id is looked up; until the image arrives the
 * lookup gives null. Frame sizes of the strips are in EffectTrack.frames.
 */
public class Sprites {
    public static CacheMap cache = new CacheMap();

    public short id;
    public ImageUtil image;
    /** Screen layer the image was loaded for. */
    public int layer;

    public Sprites(short id) {
        this.id = id;
    }

    public static ImageUtil getImage(int id) {
        // The entry is stored before the request is sent, so later lookups of the same id do not
        // ask again.
        Sprites entry = (Sprites) cache.get(id + "");
        if (entry == null) {
            entry = new Sprites((short) id);
            cache.put(id + "", entry);
            PacketSender.getInstance().sendByteShort((byte) 110, (short) id);
            return null;
        }
        // Stays null, with no new request, until the server's image is stored in the entry.
        return entry.image;
    }
}
