package unnamed;

/**
 * State of the map being loaded (GameMain.mapController). mapReady: the map is loaded and world
 * packets may be applied. active: the map view is running. extraData: the overlay bytes that came
 * with the map. enabled: the map's flag byte of the map-entry packet was 1.
 */
public class GameConfig {

    /**
     * Static, so reset on any instance clears it for all.
     */
    public static boolean mapReady;
    public boolean active;
    public byte[] extraData;
    public boolean enabled;

    public GameConfig() {
    }

    /** Forgets the loaded map: not ready, not running, no overlay data. */
    public void reset() {
        // Clears every field, the shared mapReady included.
        mapReady = false;
        this.active = false;
        this.extraData = null;
        this.enabled = false;
    }
}
