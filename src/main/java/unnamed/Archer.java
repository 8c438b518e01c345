package unnamed;

/** A ranged pet (Badge.unitTypes 1 and 2): walk pattern 1, keeps twice the distance. */
public class Archer extends Structure {

    /** A pet standing on its own (owned but not following), with its own entity id. */
    public Archer(short unitId, int id, byte form, byte variant, byte template) {
        super(unitId, form, variant, (byte) 1);
        // Standing alone, the pet is placed under its own id with no leader.
        this.place(id, null, template);
        this.sightRange = 96;
    }

    /** A pet following its owner. */
    public Archer(Entity leader, short unitId, byte form, byte variant, byte template) {
        super(unitId, form, variant, (byte) 1);
        this.place(leader.id, leader, template);
        this.sightRange = 96;
    }

    public void update() {
        super.update();
        // Attacks after its movement update, in the same frame.
        this.fireAttack();
    }
}
