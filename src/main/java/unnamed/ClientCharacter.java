package unnamed;

/**
 * A companion (pet) the player owns: an inventory entry of action type 9 that can be summoned as
 * a Structure (modelId picks the pet template, tileX its form and tileY its variant) and that
 * shows as an animated card in the battle screen.
 */
public class ClientCharacter extends InventoryItem {
    public short modelId = -1;
    public byte tileX;
    public byte tileY;
    /** Experience toward the next level, in tenths of a percent. */
    public int expPercent;
    public int ageHours;
    /** The companion's options: index (option type), minValue and maxValue. */
    public Item2[] entries = new Item2[0];
    /** The option shown on its own line, if any. */
    public Item2 entry;
    /** Seven stat values shown against the stat cap total. */
    public short[] counts = new short[7];
    public int total;
    public int current;
    public int max;
    private int frameIndex;

    public ClientCharacter() {
    }

    public ClientCharacter(int id, String name, byte grade, byte level, byte kind, int actionType, Item2[] options, int category, short modelId,
            byte rarity, byte form, byte variant) {
        this.itemId = id;
        this.name = name;
        this.level = level;
        this.actionType = actionType;
        this.entries = options == null ? new Item2[0] : options;
        this.category = category;
        this.modelId = modelId;
        this.tileX = form;
        this.tileY = variant;
    }

    public void setStats(int experience, short stat1, short stat2, short stat3, short stat4, short stat5, short stat6, short stat7, short cap) {
        this.expPercent = experience;
        this.counts[0] = stat1;
        this.counts[1] = stat2;
        this.counts[2] = stat3;
        this.counts[3] = stat4;
        this.counts[4] = stat5;
        this.counts[5] = stat6;
        this.counts[6] = stat7;
        this.total = cap;
        // current is experience out of max 1000, in tenths of a percent: 455 shows as 45.5%.
        this.current = experience;
        this.max = 1000;
    }

    /** Flying forms are drawn lifted over a shadow. */
    public boolean isRaised() {
        return this.tileX == 2;
    }

    /** One frame of the template's strip of square frames. */
    public void paint(Canvas canvas, CharacterTemplate template, int x, int y) {
        if (template == null || template.frames == null) {
            return;
        }
        int size = ImageUtil.getHeight(template.frames.image);
        // The frames are squares as tall as the strip: a 96x32 strip gives 3 frames. A height of 0
        // or a strip narrower than a frame counts as 1 frame.
        int count = size <= 0 ? 1 : ImageUtil.getWidth(template.frames.image) / size;
        if (count < 1) {
            count = 1;
        }
        // Each frame is held for 3 calls of advanceFrame: frameIndex 7 gives frame 7 / 3 = 2,
        // taken modulo count.
        canvas.drawRegion(template.frames, this.frameIndex / 3 % count * size, 0, size, size, 0, x, y, 3);
    }

    public void advanceFrame() {
        this.frameIndex++;
        // The counter wraps after 3000 so it stays small.
        if (this.frameIndex > 3000) {
            this.frameIndex = 0;
        }
    }
}
