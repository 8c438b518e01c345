package unnamed;

/**
 * The two layers of world effects that GameScene keeps: front is drawn before the units (ground
 * marks, auras at the feet), back after them (projectiles, bursts, anything over the bodies).
 * GameScene.addTrack picks the layer from the effect's own layer field.
 */
public final class Effects {
    /**
     * Front is drawn before the units, back after them.
     */
    public static EffectList front = new EffectList();
    public static EffectList back = new EffectList();

    public static void addFront(Actor effect) {
        // Null effects are ignored.
        if (effect != null) {
            front.addElement(effect);
        }
    }

    public static void addBack(Actor effect) {
        if (effect != null) {
            back.addElement(effect);
        }
    }
}
