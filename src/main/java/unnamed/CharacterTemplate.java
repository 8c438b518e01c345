package unnamed;

/** The look of a companion (type-9) card: its frame strip, null until the image has arrived. */
public class CharacterTemplate {
    public short id;
    /**
     * This stays null until the image arrives; ClientCharacter.paint draws nothing while it is
     * null.
     */
    public ImageUtil frames;

    public CharacterTemplate(short id) {
        this.id = id;
    }
}
