package unnamed;

/** The task the player follows (PlayerCharacter.activeTask); finished when it is done. */
public class ActiveTask {

    public int id;
    /**
     * Empty rather than null until a name is set.
     */
    public String name = "";
    public boolean finished;

    public ActiveTask() {
    }
}
