package unnamed;

/**
 * The player's side panel, built with the player character. The client keeps it with the player
 * but nothing in the tree reads or draws it.
 */
public class SidePanel {
}
