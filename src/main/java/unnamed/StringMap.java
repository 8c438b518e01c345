package unnamed;

import java.util.Hashtable;

/** A table keyed by strings (ids written as text): a plain Hashtable. */
public class StringMap extends Hashtable {

    /**
     * Adds nothing to Hashtable; string keys are not enforced.
     */
    public StringMap() {
        super();
    }
}
