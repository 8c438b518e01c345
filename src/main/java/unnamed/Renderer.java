package unnamed;

/** The drawing target of the game (GameMain.renderer). */
public class Renderer {

    /**
     * Holds no state of its own; creating one has no other effect.
     */
    public Renderer() {
    }
}
