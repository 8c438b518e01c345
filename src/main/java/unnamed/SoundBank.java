package unnamed;

/**
 * The game's sounds (GameMain.soundBank): the game stops them (CharacterSelectScreen,
 * ListPanel), mutes and clears them (PacketDispatcher). The client plays no sound clips, so there is
 * nothing to stop, mute or clear.
 */
public class SoundBank {

    /**
     * Every method is empty, so the stop, mute and clear calls from the screens and dispatcher
     * have no effect.
     */
    public void stop() {
    }

    public void stopAll() {
    }

    public void setVolume(int volume) {
    }

    public void clear() {
    }
}
