package unnamed;

/**
 * A list of world effects (Actor) that updates and draws its members. Effects may add new effects
 * while they are updated: those are appended and start on the next frame.
 */
public class EffectList extends ObjectList {

    public EffectList() {
        super((byte) 0);
    }

    /** Advances every live effect once, then drops (and disposes) the removed ones. */
    public void update() {
        // Counted once before the loop, so effects added during their updates wait until the next
        // frame.
        int count = this.size();
        for (int i = 0; i < count; i++) {
            Actor effect = (Actor) this.elementAt(i);
            // Idle effects stay in the list but neither update nor draw.
            if (effect != null && !effect.removed && !effect.idle) {
                effect.update();
            }
        }
        // Walks backwards so a removal never shifts an entry not yet visited.
        for (int i = this.size() - 1; i >= 0; i--) {
            Actor effect = (Actor) this.elementAt(i);
            if (effect == null || effect.removed) {
                this.removeElementAt(i);
                // Null entries are dropped as well. Only real effects are disposed.
                if (effect != null) {
                    effect.dispose();
                }
            }
        }
    }

    public void draw(Canvas g) {
        int count = this.size();
        for (int i = 0; i < count; i++) {
            Actor effect = (Actor) this.elementAt(i);
            if (effect != null && !effect.removed && !effect.idle) {
                effect.draw(g);
            }
        }
    }

    /** Disposes every effect and empties the list. */
    public void clearAll() {
        // Every effect is disposed before the list is emptied, removed or not.
        for (int i = this.size() - 1; i >= 0; i--) {
            Actor effect = (Actor) this.elementAt(i);
            if (effect != null) {
                effect.dispose();
            }
        }
        this.removeAllElements();
    }
}
