package unnamed;

/**
 * A skill definition of the skill table (ItemMenu2.items2): its id, type (0 attack, 1 support, 2
 * passive, 3 quest skill), name, description, the player-array index typeId, the level needed
 * to learn it and one SkillLevel per level. Its icon comes from the skill image cache
 * (ids 6000 and up of opcode -51).
 */
public class ItemEntry2 {
    /** Skill icons by icon id. */
    public static CacheMap cache = new CacheMap();

    public byte id;
    public byte type;
    public String name;
    /** 1 for a skill that can be put on the hotbar. */
    public byte flag;
    public short minLevel;
    public String description;
    /** Index of this skill in the player's level arrays. */
    public byte typeId;
    public byte targetMode;
    public SkillLevel[] levels;
    public short iconId;
    /** Reach in pixels (GameTables.getRange). */
    public int value;
    public short maxStack;
    public short stackSize;
    /** Position in the player's skill slots, -1 while not held. */
    public int index = -1;
    /** The description lines, built on first use. */
    public String[] label;

    public boolean isQuest() {
        return this.type == 3;
    }

    public boolean isEquippable() {
        return this.flag == 1;
    }

    /** The description wrapped to the panel, followed by the next level's MP cost and cooldown. */
    public String[] getLines() {
        if (this.label == null) {
            // Before the panel width is known, the text wraps at 120 pixels; after that, at 10
            // pixels less than the panel.
            int width = InfoPanel.itemWidth > 0 ? InfoPanel.itemWidth - 10 : 120;
            String[] text = Fonts.textFont.wrap(this.description == null ? "" : this.description, width);
            // levels is 0-based, so levels[level] is the level after the current one; at the top
            // level no cost lines are added.
            int level = PlayerCharacter.levels[this.typeId];
            if (this.levels != null && level < this.levels.length) {
                SkillLevel next = this.levels[level];
                String[] lines = new String[text.length + 2];
                System.arraycopy(text, 0, lines, 0, text.length);
                lines[text.length] = "MP: " + next.mpCost;
                // Whole seconds only: a cooldown of 2500 ms shows as 2s.
                lines[text.length + 1] = Strings.cooldownLabel + ": " + next.cooldown() / 1000 + "s";
                text = lines;
            }
            // Built once; reset() drops it so that the next call rebuilds it with the current
            // level.
            this.label = text;
        }
        return this.label;
    }

    /** Draws the skill icon at (x, y) with the given anchor. */
    public void draw(Canvas canvas, int x, int y, int anchor) {
        Object cached = cache.get(String.valueOf(this.iconId));
        if (cached != null && ((Item3) cached).sprite != null) {
            canvas.drawImage(((Item3) cached).sprite, x, y, anchor);
        } else {
            if (cached == null) {
                // The empty placeholder marks the icon as already asked for, so the request goes
                // out only once.
                cache.put(String.valueOf(this.iconId), new Item3());
                // Skill icons are offset by 6000 on the wire: icon 12 is requested as 6012.
                PacketSender.getInstance().sendShortCode((short) (this.iconId + 6000));
            }
            Constants.drawPlaceholder(canvas, 0, x, y, anchor);
        }
    }

    /** Drops the cached description lines of every skill (on login). */
    public static void reset() {
        for (int i = 0; i < ItemMenu2.items2.size(); i++) {
            ItemEntry2 entry = (ItemEntry2) ItemMenu2.items2.get(i);
            if (entry != null) {
                entry.label = null;
            }
        }
    }
}
