package unnamed;

/** Companion templates by template id; the frames come from the type-9 icon images. */
public final class TemplateRegistry {
    private static CacheMap templates = new CacheMap();

    public static CharacterTemplate getCharacterTemplate(short id) {
        CharacterTemplate template = (CharacterTemplate) templates.get(String.valueOf(id));
        if (template == null) {
            template = new CharacterTemplate(id);
            templates.put(String.valueOf(id), template);
        }
        // Filled on demand: while frames is still null, every lookup tries the type-9 icon again.
        if (template.frames == null) {
            template.frames = ItemRegistry.getForType9(id).sprite;
        }
        return template;
    }
}
