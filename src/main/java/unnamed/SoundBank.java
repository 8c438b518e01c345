package unnamed;

/**
 * The game's sounds. The client plays no sound clips yet, so stopping has nothing to stop; the
 * volume (0..100) is kept for when clips are added.
 */
public class SoundBank {

    public int volume = 100;
    public boolean playing;

    public void stop() {
        this.playing = false;
    }

    public void stopAll() {
        this.playing = false;
    }

    public void setVolume(int volume) {
        this.volume = volume < 0 ? 0 : volume > 100 ? 100 : volume;
    }

    /** Drops the loaded clips. */
    public void clear() {
        this.playing = false;
    }
}
