package unnamed;

import java.util.Vector;

/**
 * The game's growable list of objects: a plain Vector. The byte argument of the constructor is a
 * list-kind tag that the callers pass as 0; it does not change the behaviour.
 */
public class ObjectList extends Vector {

    public ObjectList(byte kind) {
        // The kind byte is dropped, so every list starts as an empty Vector with its default
        // capacity.
        super();
    }
}
