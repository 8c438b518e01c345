package unnamed;

/** A heavy pet (Badge.unitTypes 3): walk pattern 2, slow to get going. */
public class Brute extends Structure {

    /** A pet standing on its own (owned but not following), with its own entity id. */
    public Brute(short unitId, int id, byte form, byte variant, byte template) {
        super(unitId, form, variant, (byte) 2);
        this.place(id, null, template);
        // Both constructors set the same value, the slow start named in the class description.
        this.patience = 120;
    }

    /** A pet following its owner. */
    public Brute(Entity leader, short unitId, byte form, byte variant, byte template) {
        super(unitId, form, variant, (byte) 2);
        this.place(leader.id, leader, template);
        this.patience = 120;
    }

    public void update() {
        super.update();
        this.fireAttack();
    }
}
