package unnamed;

/**
 * A monster template (Monster.spawnList, sent at login): id, name, type (the unit class), level
 * (its max hp), attributes (its level) and behavior (its facing).
 */
public class SpawnInfo {
    public short id;
    public String name;
    public short type;
    /**
     * The names are those of the sent fields; the class comment says what each one holds.
     */
    public int level;
    public byte attributes;
    public byte behavior;
}
