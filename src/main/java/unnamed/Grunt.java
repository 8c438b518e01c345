package unnamed;

/** A melee pet (Badge.unitTypes 0): walk pattern 0, normal pace. */
public class Grunt extends Structure {

    /** A pet standing on its own (owned but not following), with its own entity id. */
    public Grunt(short unitId, int id, byte form, byte variant, byte template) {
        // Unit type 0 and patience 50 are the melee settings.
        super(unitId, form, variant, (byte) 0);
        // No leader, so the pet keeps its own id.
        this.place(id, null, template);
        this.patience = 50;
    }

    /** A pet following its owner. */
    public Grunt(Entity leader, short unitId, byte form, byte variant, byte template) {
        super(unitId, form, variant, (byte) 0);
        // A following pet takes its leader's id.
        this.place(leader.id, leader, template);
        this.patience = 50;
    }

    public void update() {
        super.update();
        // fireAttack runs every frame, after the base update.
        this.fireAttack();
    }
}
