package unnamed;

import java.util.Hashtable;

/**
 * Every actor of the world (players, monsters, NPCs, pets, drops) and the list records the server
 * sends in the same shape (ranking, character and trade entries). Units live in
 * GameScene.unitList and are looked up by id and kind.
 */
public class Entity extends ActionBar {
    // ---- shared statics ----
    /** Animated sprites sent with the world data, keyed by their index as a string. */
    public static Hashtable spriteMap = new Hashtable();
    public static ImageUtil arrowImage;
    public static ImageUtil portrait;
    public static ImageUtil headIcon;
    public static ImageUtil markerIcon;
    public static ImageUtil shadowImage;
    public static ImageUtil rankIconFirst;
    public static ImageUtil rankIconSecond;
    public static ImageUtil rankIconThird;
    public static ImageUtil rankIconOther;
    public static ImageUtil[] statusIcons = new ImageUtil[4];
    public static int statusIndex;
    public static String headLabel = "";
    public static byte colorIndex;
    public static int warningLevel;
    public static boolean blackout;
    public static byte shakeMode;
    public static int shakeLock;
    /** Frame orders of the small blinking icons (3-frame sheets of 18 px cells). */
    public static byte[] frameOrder = {0, 1, 2, 1};
    public static byte[] frameSequence = {0, 1, 2, 1};
    public static byte[] blinkFrames = {0, 1, 2, 1};
    /** Item template ids that may carry a linked item. */
    public static short[] extraIds = new short[0];
    public static String[] cycleLabels = new String[0];
    public static int cycleIndex;
    public static String[] options = new String[0];
    public static int selectedOption;
    public static Entity selected;
    public static String ownerText = "";
    public static java.util.Vector inputHistory = new java.util.Vector();
    public static String inputText = "";

    // ---- identity ----
    public int id;
    public byte kind;
    public String name = "";
    public String title;
    public String   label        = "";
    public String description;
    public String text;
    public String titleText;
    public String prevName;
    public String statusText = "";
    public String chatText;
    public byte category;
    public byte type;
    public int typeId;
    public byte subKind;
    int             subType;
    public short charId;
    public byte characterId;
    public short guildId;
    public short mapId;
    public int score;
    /** Position in a list (ranking, friends); -1 marks a header or "..." row. */
    public int rank = -1;
    public byte tier;
    public byte status;
    public short level;
    public int levelPercent;
    public int progress;
    public int points;
    public int expProgress;
    public long gold;
    public short coins;
    public short maxValue;
    public int priority;
    public ItemInfo group;
    public ItemInfo itemInfo;
    public ItemInfo carriedItem;

    // ---- position and movement ----
    public int x;
    public int y;
    public int serverX;
    public int serverY;
    public short syncX;
    public short syncY;
    public int startX;
    public int startY;
    public int      targetX;
    public int      targetY;
    public short targetId = -1;
    public int velX;
    public int velY;
    public int stepSize = 3;
    public int directions;
    public int      sightRange;      
    int             knockback;
    public int jumpHeight;
    public int tileX;
    public int tileY;
    public short[] path;
    public boolean pendingMove;
    /**
     * -1 while idle. It is reset when a server move finishes.
     */
    public int moveStep = -1;
    public long lastMoveTime;
    /**
     * -1 means no owner. isPlayerControlled and isMine read this.
     */
    public int ownerId = -1;
    public byte ownerType;
    public byte ownerFlag;
    public Entity companion;
    public Entity linked;
    public int linkIndex = -1;

    // ---- stats ----
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int hpBar;
    public int hpBonus;
    public int energy;
    /** Side in team fights: 0 for others out of team fights; the player itself has -1 (PlayerCharacter). */
    public int team;
    public byte faction;
    public byte combatMode;
    /** PK mode (S->C 62): 0 off, -1 on in peace, 1 team, 2 guild, 3 free for all. */
    public byte pkMode;
    public int interactType;
    public boolean canTrade;
    public boolean inParty;
    public short[] attributeIds = new short[0];
    public short[] attributeValues = new short[0];
    public short[] statRanks;
    public short[] statValues;
    public byte strength;
    public byte defense;
    public byte agility;
    public byte statSpeed;
    public short[] statIds;

    // ---- state ----
    public byte mode;
    public byte action;
    public byte spawnState;
    public long spawnTime;
    public int spawnTimer;
    public int respawnTimer = -1;
    public int resultCode = -1;
    public long stateStartTime;
    public int stateFrame;
    public int stateTime;
    public byte stateFlag;
    public byte statusFlag;
    public byte statusKind;
    public int statusOffset;
    public boolean dead;
    public long deathTime;
    public int deathTicks;
    public boolean dying;
    public boolean removed;
    public boolean invalid;
    public boolean hidden;
    public boolean invisible;
    public byte titleHidden;
    public boolean hiddenFlag;
    public boolean locked;
    public boolean rooted;
    public boolean stunned;
    public boolean frozen;
    public boolean silenced;
    public boolean poisoned;
    public boolean burning;
    public boolean bleeding;
    public boolean sent;
    public boolean handled;
    public boolean activated;
    public boolean active;
    public boolean solid = true;
    public boolean flagged;
    public boolean friendly;
    public boolean targeted;
    public boolean highlighted;
    public boolean crowded;
    public boolean dirty;
    public boolean needsUpdate;
    public boolean isAttacking;
    public boolean hitFlag;
    public int hitTime;
    public boolean hasSpecialEffect;
    public boolean hpHighlighted;
    public boolean mpHighlighted;
    public boolean hasComma;
    public boolean specialEquipped;
    public int selectTimer;
    public int timeOffset;
    public byte messageType;
    public byte sortKey;
    public short bonus;
    public byte rarity;
    public short pendingItem;
    public ObjectList effects = new ObjectList((byte) 0);
    public ObjectList frontEffects = new ObjectList((byte) 0);
    public ObjectList backEffects = new ObjectList((byte) 0);
    public int effectLevel;
    public ObjectList hitList;
    public ChannelHelper channel = new ChannelHelper();

    // ---- look ----
    public short spriteId = -1;
    public short baseSpriteId = -1;
    public int spriteSeed;
    public short imageId = -1;
    public short iconId = -1;
    public int palette;
    public int paletteIndex;
    public int variantIndex;
    public byte variant;
    public int look;
    public int headPart;
    public int bodyPart;
    public byte headStyle;
    public byte bodyStyle;
    public byte legStyle;
    public byte shapeA;
    public byte shapeB;
    public byte skinId;
    public byte zone;
    public byte tint = -1;
    public short extraId = -1;
    public byte extraByte;
    public short extraValue;
    /**
     * Twelve worn item ids. -1 marks an empty slot, and the constructor fills every slot with it.
     */
    public short[] equipment = new short[12];
    public short[] equipIds = new short[0];
    public short[] extraEquipment = new short[0];
    public int[] equipEffects = new int[3];
    public short[][] equipSlots;
    public short[] slotItems = new short[3];
    public byte[] slotTypes = new byte[16];
    public short[] slots = new short[0];
    public short[] offsetXs;
    public short[] offsetYs;
    public short[] pairA = new short[0];
    public short[] pairB = new short[0];
    public short[] animIds = new short[0];
    public short[] animCounts = new short[0];
    public int rangeW;
    public int rangeT;
    public int rangeH;
    /**
     * Walk cycle used by tickState: stand, step, stand, other step.
     */
    public short[] frames = {0, 1, 0, 2};
    public int frameIndex;
    public short currentFrame;
    public int cachedFrame = -1;
    public int baseFrame;
    public int animFrame;
    public byte animMode;
    public int flags;
    public int width;
    /**
     * The default body height. Effects and projectiles aim at y - height / 2, mid-body.
     */
    public int height = 40;
    public int frameWidth = -1;
    public int frameHeight = -1;
    public int spriteWidth = -1;
    public int spriteHeight = -1;
    public int bodyHeight = 40;
    public int drawOffsetY;
    /**
     * Names and chat bubbles are placed this far above the feet.
     */
    public int labelOffset = 30;
    public int baseOffset;
    public int heightOffset;
    public int depth;
    public int elevation;
    public int lift;
    public int bob;
    public int screen;
    public byte labelType;
    public int labelColor;
    public byte nameColor;
    public int fontKey;
    public Enemy aura;
    public Tooltip tooltip;
    public boolean chatWidth = true;

    public Entity() {
    }

    public Entity(int id, byte kind, String name, int x, int y) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.x = x;
        this.y = y;
        this.serverX = x;
        this.serverY = y;
        this.startX = x;
        this.startY = y;
        // Fresh units wear nothing and carry nothing, so every slot is -1.
        for (int i = 0; i < this.equipment.length; i++) {
            this.equipment[i] = -1;
        }
        for (int i = 0; i < this.slotItems.length; i++) {
            this.slotItems[i] = -1;
        }
    }

    // ---- registry ----
    /**
     * Finds the unit with this id and kind in the scene, removed or not. Null when there is none.
     */
    public static Entity find(final int n, final byte b) {
        // A linear scan. With duplicate id and kind, the first in the list wins.
        final int a = GameScene.unitList.size();
        for (int i = 0; i < a; ++i) {
            final Entity entity;
            if ((entity = (Entity)GameScene.unitList.elementAt(i)) != null && entity.kind == b && entity.id == n) {
                return entity;
            }
        }
        return null;
    }

    public static AnimatedSprite findSprite(short id) {
        return (AnimatedSprite) spriteMap.get(String.valueOf(id));
    }

    /** Straight-line distance in pixels, rounded down. */
    public static int distance(int x1, int y1, int x2, int y2) {
        // long, because a square of an int difference can overflow. 50000 squared is 2.5e9, above
        // the int range.
        long dx = x2 - x1;
        long dy = y2 - y1;
        long square = dx * dx + dy * dy;
        long root = (long) Math.sqrt((double) square);
        // Corrects a root the double rounded too high. The result is the exact floor: (0,0)-(3,4)
        // gives 5 and (0,0)-(1,1) gives 1.
        while (root * root > square) {
            root--;
        }
        return (int) root;
    }

    /** True when the unit is inside the camera view, with a margin for its sprite. */
    public static boolean isVisible(Entity entity) {
        if (entity == null) {
            return false;
        }
        // 60 px margin on the left and top. The extra 120 wide and 160 tall leave 60 px on the
        // right and 100 px below.
        int left = BaseScreen.camera.posX - 60;
        int top = BaseScreen.camera.posY - 60;
        return entity.x >= left && entity.x <= left + GameMain.screenWidth + 120 && entity.y >= top && entity.y <= top + GameMain.screenHeight + 160;
    }

    /** A usable unit: present, not removed and not dead. */
    public static boolean isValid(Entity entity) {
        return entity != null && !entity.removed && !entity.isDead();
    }

    /**
     * True while the monster is on screen. Monster.chase lets a unit that is on screen, or whose
     * home is, walk (wander, or walk home); one that is off screen with its home off screen too
     * is put straight back home, where nobody sees the jump.
     */
    public static boolean isBlocked(Monster monster) {
        return isOccupied(monster.x, monster.y, monster.spriteWidth, monster.spriteHeight);
    }

    /** True when the box (centred on x, standing on y) shows on screen. */
    public static boolean isOccupied(int x, int y, int width, int height) {
        // Boxes of unknown size count as 24 by 24.
        int halfWidth = width > 0 ? width / 2 : 12;
        int top = y - (height > 0 ? height : 24);
        return x + halfWidth >= BaseScreen.camera.posX && x - halfWidth <= BaseScreen.camera.posX + GameMain.screenWidth
                && y >= BaseScreen.camera.posY && top <= BaseScreen.camera.posY + GameMain.screenHeight;
    }

    /** Turns the player to face the NPC it talks to. */
    public static void turnTowards(PlayerCharacter player, Npc npc) {
        if (player != null && npc != null) {
            player.faceTowards(npc.x, npc.y);
        }
    }

    /** Kills the monster: it is flung away from the killer and enters its death state. */
    public static void linkTo(Monster monster, int killerId, int variant) {
        monster.hp = 0;
        monster.mp = 0;
        int dx = 0;
        int dy = 0;
        Entity killer;
        // The killer is looked up as a player (kind 0). Without one the monster is flung straight
        // up.
        if ((killer = find(killerId, (byte) 0)) != null) {
            dx = monster.x - killer.x;
            dy = monster.y - killer.y;
        }
        int length = distance(0, 0, dx, dy);
        int speed = 4 + variant;
        // Scales the away direction to the speed. dx 30, dy 40 (length 50) with variant 1 gives
        // speed 5, so vx 3 and vy 4.
        int vx = length == 0 ? 0 : dx * speed / length;
        // A killer on the same spot, or none, flings it up at full speed.
        int vy = length == 0 ? -speed : dy * speed / length;
        monster.knockBack(vx, vy, 5 + variant, 10 + variant * 2);
    }

    public static boolean isLinkable(short itemId) {
        for (int i = 0; i < extraIds.length; i++) {
            if (extraIds[i] == itemId) {
                return true;
            }
        }
        return false;
    }

    /** Updates the look of every unit whose appearance data changed. */
    public static void refreshAll() {
        int count = GameScene.unitList.size();
        for (int i = 0; i < count; i++) {
            Entity entity;
            // The flag is cleared only after refresh, so a unit refreshes once per change.
            if ((entity = (Entity) GameScene.unitList.elementAt(i)) != null && entity.dirty) {
                entity.refresh();
                entity.dirty = false;
            }
        }
    }

    /** Forgets the cached animation frame of the units out of view, so they are rebuilt when seen again. */
    public static void clearCache() {
        int count = GameScene.unitList.size();
        for (int i = 0; i < count; i++) {
            Entity entity;
            if ((entity = (Entity) GameScene.unitList.elementAt(i)) != null && !isVisible(entity)) {
                entity.cachedFrame = -1;
            }
        }
    }

    /** Names over every visible player, drawn after the scene so they are never covered. */
    public static void drawNames(Canvas canvas) {
        if (GameHud.isHudHidden()) {
            return;
        }
        int count = GameScene.unitList.size();
        for (int i = 0; i < count; i++) {
            Entity entity;
            // Players only (kind 0), and never the selected target, so its name is not drawn
            // twice.
            if ((entity = (Entity) GameScene.unitList.elementAt(i)) != null && entity.kind == 0 && !entity.removed && !entity.dying
                    && isVisible(entity) && entity != GameScene.target) {
                // The name sits 12 px above the label offset.
                entity.drawName(canvas, entity.x, entity.y - entity.labelOffset - 12);
            }
        }
    }

    // ---- queries ----
    public boolean isSelf() {
        return this == GameScene.player;
    }

    public boolean isPlayerControlled() {
        return this.kind == 0 || this.ownerId != -1;
    }

    public boolean isDead() {
        // hp <= 0 counts only when maxHp > 0, so records without health, such as list rows, are
        // not dead.
        return this.dead || this.mode == 4 || this.hp <= 0 && this.maxHp > 0;
    }

    public boolean isGone() {
        return this.removed || this.invalid || this.dying;
    }

    public boolean isHidden() {
        return this.hidden || this.invisible;
    }

    public boolean isSolid() {
        return false;
    }

    /** Overridden by Npc (its @Override needs it here); nothing asks it. */
    public boolean isInteractive() {
        return false;
    }

    public boolean isFieldObject() {
        return false;
    }

    public boolean isSummon() {
        return this.kind == 9;
    }

    public boolean isMine() {
        return GameScene.player != null && this.ownerId == GameScene.player.id;
    }

    /** Units the map change keeps: the player and what it carries along. */
    public boolean isKept() {
        return this == GameScene.player || GameScene.player != null && this == GameScene.player.companion;
    }

    public boolean isNamed() {
        return this.hasComma;
    }

    public boolean isProtected() {
        return this.kind == 2 || this.frozen && this.kind == 0;
    }

    public boolean isRestricted() {
        return this.kind == 1 && this.interactType == 1;
    }

    public boolean isAvailable() {
        return !this.isGone() && !this.isHidden() && this.mode != 4 && this.kind != 9 && this.kind != 10;
    }

    public boolean isReachable() {
        return GameMain.playerManager == null || !GameMain.playerManager.isBlockedAt(this.x, this.y);
    }

    /** A monster that runs away: low on health and moving away from the player. */
    public boolean isEscaping() {
        // Only at 20% health or less. With maxHp 100, hp 20 passes (100 > 100 is false) and hp 21
        // does not.
        if (GameScene.player == null || this.maxHp <= 0 || this.hp * 5 > this.maxHp) {
            return false;
        }
        // Compares the distance after one more step with the distance now.
        return distance(this.x + this.velX, this.y + this.velY, GameScene.player.x, GameScene.player.y) > distance(this.x, this.y, GameScene.player.x, GameScene.player.y);
    }

    public boolean isPvpAllowed() {
        // Teams 0 and 10 are outside PvP.
        return this.kind == 0 && this.team != 0 && this.team != 10;
    }

    public boolean canTarget() {
        return !this.isGone() && !this.isHidden() && this.kind != 9 && this.kind != 10;
    }

    public boolean canInvite() {
        return this.kind == 0 && !this.isSelf() && !this.inParty;
    }

    public boolean matchesTeamA() {
        return this.team == 11 || this.team == 13;
    }

    public boolean matchesTeamB() {
        return this.team == 12;
    }

    /** The other unit stands on the same spot. */
    public boolean sameAs(Entity other) {
        return other != null && other != this && other.x == this.x && other.y == this.y;
    }

    public String getName() {
        return this.name;
    }

    /** Name with the separator and the title, e.g. "joe - Knight". */
    public String describe(String separator) {
        if (this.title == null || this.title.length() == 0) {
            return this.name;
        }
        // An empty or missing title gives the bare name, without the separator.
        return new StringBuffer(String.valueOf(this.name)).append(separator).append(this.title).toString();
    }

    // ---- data setters ----
    public void setAppearance(int head, int body, int legs) {
        this.headStyle = (byte) head;
        this.bodyStyle = (byte) body;
        this.legStyle = (byte) legs;
        this.headPart = head;
        this.bodyPart = body;
        this.dirty = true;
    }

    /** The 12 worn item ids; null means nothing is worn. */
    public void setEquipment(short[] equipment) {
        if (equipment == null) {
            for (int i = 0; i < this.equipment.length; i++) {
                this.equipment[i] = -1;
            }
        } else {
            // The given array is kept as it is, not copied. Null clears the current array in place
            // instead.
            this.equipment = equipment;
        }
        this.dirty = true;
    }

    public void clearEquipment() {
        for (int i = 0; i < this.equipment.length; i++) {
            this.equipment[i] = -1;
        }
        this.extraEquipment = new short[0];
        this.dirty = true;
    }

    public void setSlots(short[][] slots) {
        this.equipSlots = slots;
    }

    public void setSlots(short[] slots) {
        this.slots = slots;
    }

    public void clearSlots() {
        this.equipSlots = null;
        for (int i = 0; i < this.slotItems.length; i++) {
            this.slotItems[i] = -1;
        }
    }

    public void setSlotItem(int position, short itemId) {
        // position must be 0 to 2, the size of slotItems.
        this.slotItems[position] = itemId;
        this.dirty = true;
    }

    public void setOffsets(short[] xs, short[] ys) {
        this.offsetXs = xs;
        this.offsetYs = ys;
    }

    public void setPairs(short[] first, short[] second) {
        this.pairA = first;
        this.pairB = second;
    }

    public void setAnimFrames(short[] ids, short[] counts) {
        this.animIds = ids;
        this.animCounts = counts;
    }

    public void setRange(int width, int top, int height) {
        this.rangeW = width;
        this.rangeT = top;
        this.rangeH = height;
    }

    public void setStats(byte strength, byte defense, byte agility) {
        this.strength = strength;
        this.defense = defense;
        this.agility = agility;
    }

    public void setStats(short[] ranks, short[] values) {
        this.statRanks = ranks;
        this.statValues = values;
    }

    public void setStatValues(byte count, byte speed, short[] ids) {
        this.statSpeed = speed;
        // A negative count gives an empty list. Ids past count are dropped, and missing ones stay
        // 0.
        this.statIds = new short[count < 0 ? 0 : count];
        for (int i = 0; i < this.statIds.length && i < ids.length; i++) {
            this.statIds[i] = ids[i];
        }
    }

    public void setAttributes(short[] ids, short[] values) {
        this.attributeIds = ids;
        this.attributeValues = values;
    }

    /** Sets one attribute, adding it when the unit does not have it yet. */
    public void setAttribute(int id, short value) {
        for (int i = 0; i < this.attributeIds.length; i++) {
            if (this.attributeIds[i] == id) {
                this.attributeValues[i] = value;
                return;
            }
        }
        // Not found: both arrays grow by one and the pair goes at the end.
        short[] ids = new short[this.attributeIds.length + 1];
        short[] values = new short[ids.length];
        System.arraycopy(this.attributeIds, 0, ids, 0, this.attributeIds.length);
        System.arraycopy(this.attributeValues, 0, values, 0, this.attributeValues.length);
        ids[ids.length - 1] = (short) id;
        values[values.length - 1] = value;
        this.attributeIds = ids;
        this.attributeValues = values;
    }

    public void setVariant(byte variant) {
        this.variant = variant;
        this.variantIndex = variant;
        this.dirty = true;
    }

    public void setPath(short[] xs, short[] ys) {
        if (xs == null || xs.length == 0) {
            this.path = null;
            return;
        }
        // Same packing as the path finder: tile column in the high byte, row in the low byte.
        this.path = new short[xs.length];
        for (int i = 0; i < xs.length; i++) {
            // Pixels become tiles, each kept to 0..255. With 24 px tiles, (240, 96) packs as
            // column 10, row 4, i.e. 0x0A04.
            this.path[i] = (short) ((xs[i] / GameMap.tileSize & 0xFF) << 8 | ys[i] / GameMap.tileSize & 0xFF);
        }
        // update walks a unit with a pending move toward serverX, serverY.
        this.pendingMove = true;
    }

    public void setFrame(int frame, int effect, int delay) {
        this.baseFrame = frame;
        this.animFrame = 0;
        this.effectLevel = effect;
        this.stateTime = delay;
    }

    public void resetStats() {
        this.hpBonus = 0;
        this.energy = 0;
        this.combatMode = 0;
        this.attributeIds = new short[0];
        this.attributeValues = new short[0];
    }

    public void resetState() {
        this.mode = 0;
        this.velX = 0;
        this.velY = 0;
        this.frameIndex = 0;
        this.stateTime = 0;
    }

    // ---- status effects ----
    /** Adds a timed effect (a Building) such as a stun of type 4; an existing one of the same code is replaced. */
    public void addTimedEffect(int type, int duration, byte code) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            Building effect;
            // Any effect with the same type and code is removed first, so a refresh restarts the
            // timer instead of stacking.
            if ((effect = (Building) this.effects.elementAt(i)) != null && effect.type == type && effect.code == code) {
                effect.remove();
                this.effects.removeElementAt(i);
            }
        }
        Building effect = new Building();
        effect.type = type;
        effect.code = code;
        effect.duration = duration;
        // Measured against GameMain.frameTime, as updateTimers checks it.
        effect.startTime = GameMain.frameTime;
        this.effects.addElement(effect);
    }

    public void applyEffect(byte flag, short value, byte code) {
        switch (flag) {
            case 0:
                this.stunned = value != 0;
                break;
            case 1:
                this.rooted = value != 0;
                break;
            case 2:
                this.frozen = value != 0;
                break;
            case 3:
                this.silenced = value != 0;
                break;
            case 4:
                this.poisoned = value != 0;
                break;
            case 5:
                this.burning = value != 0;
                break;
            case 6:
                this.bleeding = value != 0;
                break;
            default:
                // Any other flag stores the code as effect level and ignores value.
                this.effectLevel = code;
                break;
        }
    }

    /** Plays a sprite effect over the unit (EffectSprite's play mode and loop count). */
    public void showEffect(int typeId, int px, int py, int anchorX, int anchorY, int playMode, int loops) {
        this.frontEffects.addElement(new EffectSprite(typeId, px, py, anchorX, anchorY, playMode, loops));
    }

    /** Glow level of the worn items, by tier 0..2 (stat 71 of the equipment). */
    public void applyEquipEffect(byte tier, int value) {
        // A tier outside 0..2 is ignored.
        if (tier >= 0 && tier < this.equipEffects.length) {
            this.equipEffects[tier] = value;
            this.dirty = true;
        }
    }

    /** Ends the transformation that raised the stat statId. */
    public void applyPacket(short statId, Packet packet) {
        if (this.statIds == null) {
            return;
        }
        int kept = 0;
        for (int i = 0; i < this.statIds.length; i++) {
            if (this.statIds[i] != statId) {
                kept++;
            }
        }
        // When no id remains, the whole transformation state is cleared.
        if (kept == 0) {
            this.statIds = null;
            this.stateFlag = 0;
            this.statSpeed = 0;
            return;
        }
        short[] ids = new short[kept];
        kept = 0;
        for (int i = 0; i < this.statIds.length; i++) {
            if (this.statIds[i] != statId) {
                ids[kept++] = this.statIds[i];
            }
        }
        this.statIds = ids;
    }

    /** A status sprite shown over the unit until it is removed. */
    public void addStatus(int typeId, byte[] data, byte areaW, byte areaH) {
        this.addTimedStatus(typeId, data, areaW, areaH, 0L, (byte) 0);
    }

    /** Shows a status sprite over (type 0) or under the unit until the expiry time (Clock.now), 0 meaning never. */
    public void addTimedStatus(int typeId, byte[] data, byte areaW, byte areaH, long expiry, byte statusType) {
        EffectSprite effect = new EffectSprite(typeId, this.x, this.y, 0, 0, 0, 0, data, expiry, statusType, areaW, areaH);
        // Type 0 goes over the body. Any other type goes under it.
        if (statusType == 0) {
            this.frontEffects.addElement(effect);
        } else {
            this.backEffects.addElement(effect);
        }
    }

    public void clearStatus() {
        this.stunned = false;
        this.rooted = false;
        this.frozen = false;
        this.silenced = false;
        this.poisoned = false;
        this.burning = false;
        this.bleeding = false;
        this.statusFlag = 0;
        this.statusKind = 0;
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            Building effect;
            if ((effect = (Building) this.effects.elementAt(i)) != null) {
                effect.remove();
            }
        }
        // Each timed effect gets remove() before the list is emptied.
        this.effects.removeAllElements();
        this.frontEffects.removeAllElements();
        this.backEffects.removeAllElements();
    }

    /** Hooks of the server field objects (FieldObject overrides them). */
    public void updateObject(byte kind, short x, short y, byte flagC, byte flagD, byte flagE, String name, String label, short width, short height,
            byte flagA, byte flagB, short[] ids, byte[] dataA, byte[] dataB) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.name = name;
        this.label = label;
        this.width = width;
        this.height = height;
    }

    // ---- actions ----
    public void stopMoving() {
        this.velX = 0;
        this.velY = 0;
        this.path = null;
        this.pendingMove = false;
        this.serverX = this.x;
        this.serverY = this.y;
        // Only walking (mode 1) falls back to idle. Attack or death modes stay.
        if (this.mode == 1) {
            this.mode = 0;
        }
    }

    public void clearPath() {
        this.path = null;
        this.startX = this.x;
        this.startY = this.y;
    }

    /** Stops every ongoing action, as on death. */
    public void stop() {
        this.stopMoving();
        this.channel.cancel();
        this.hitList = null;
        this.isAttacking = false;
    }

    public void kill() {
        this.hp = 0;
        this.stop();
        // Mode 4 is what isDead and isAvailable treat as dead.
        this.mode = 4;
        this.deathTime = GameMain.frameTime;
    }

    /** The unit walked out of sight or left the map. */
    public void leave() {
        this.stop();
        this.removed = true;
        // A unit that leaves must not stay selected.
        if (GameScene.target == this) {
            GameScene.selectTarget(null);
        }
    }

    public void focus() {
        BaseScreen.camera.scrollTo(this.x - GameMain.centerX, this.y - GameMain.centerY);
    }

    public void faceTowards(int px, int py) {
        int dx = px - this.x;
        int dy = py - this.y;
        // Ties go vertical. Directions are 0 down, 1 up, 2 left, 3 right.
        if (MathUtil.abs(dx) > MathUtil.abs(dy)) {
            this.directions = dx < 0 ? 2 : 3;
        } else {
            this.directions = dy < 0 ? 1 : 0;
        }
    }

    public void openMenu() {
        GameScene.selectTarget(this);
    }

    public void setOverheadText(String text) {
        if (text == null || text.length() == 0) {
            this.clearChat();
        } else {
            this.showChat(text);
        }
    }

    public final void clearChat() {
        tooltip = null;
    }

    public final void showChat(String text) {
        if (tooltip == null) {
            tooltip = new Tooltip();
        }
        tooltip.setText(text, chatWidth);
        // Placed when the text is set. The bubble stays there if the unit moves.
        tooltip.setPosition(x, y - labelOffset - 30);
    }

    public final boolean hasChat() {
        if (tooltip != null) {
            return true;
        }
        return false;
    }

    // ---- per-tick ----
    /**
     * Applies the step of this tick, walks remote units toward their server position and
     * advances the animation.
     */
    public void update() {
        // An idle character of another player walks to the server position its last record gave
        // (readMovementUpdates stores it; only a walking one gets a pending move there).
        if (this.kind == 0 && this.mode == 0 && !this.isSelf() && (this.x != this.serverX || this.y != this.serverY)) {
            // Another player's idle character that is off its server position walks there, even
            // without a move order.
            this.pendingMove = true;
        }
        // A pending server move wins over any step of the unit's own (a monster's wander).
        if (this.pendingMove && (this.x != this.serverX || this.y != this.serverY)) {
            // Moves along x first, then y. From dx 10, dy 5 at step 3, the unit goes (3,0) until x
            // is within 3.
            int step = this.stepSize;
            int dx = this.serverX - this.x;
            int dy = this.serverY - this.y;
            // The last part of an axis is covered exactly, so the unit lands on the server point.
            this.velX = MathUtil.abs(dx) > step ? (dx < 0 ? -step : step) : dx;
            this.velY = MathUtil.abs(dx) > step ? 0 : (MathUtil.abs(dy) > step ? (dy < 0 ? -step : step) : dy);
            this.faceTowards(this.serverX, this.serverY);
            this.mode = 1;
        }
        // Rooted, frozen, stunned or dead units do not move, even on a server move.
        if (!this.rooted && !this.frozen && !this.stunned && this.mode != 4 && (this.velX != 0 || this.velY != 0)) {
            // Walls stop a step, except for remote units, which follow the server.
            if (this.pendingMove || GameMain.playerManager == null || !GameMain.playerManager.isBlockedAt(this.x + this.velX, this.y + this.velY)) {
                this.x += this.velX;
                this.y += this.velY;
            } else {
                this.velX = 0;
                this.velY = 0;
            }
        }
        if (this.pendingMove) {
            // The speed is cleared every frame of a server move, so the next step is worked out
            // fresh.
            this.velX = 0;
            this.velY = 0;
            if (this.x == this.serverX && this.y == this.serverY) {
                this.pendingMove = false;
                this.mode = 0;
                this.moveStep = -1;
            }
        }
        if (this.selectTimer > 0) {
            this.selectTimer--;
        }
        updateEffectList(this.frontEffects);
        updateEffectList(this.backEffects);
        if (this.tooltip != null && this.tooltip.isExpired()) {
            this.tooltip = null;
        }
        this.updateAnimations();
        this.updateTimers();
    }

    private static void updateEffectList(ObjectList list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            EffectSprite effect;
            if ((effect = (EffectSprite) list.elementAt(i)) == null || effect.finished) {
                list.removeElementAt(i);
            } else {
                effect.update();
            }
        }
    }

    public void updateAnimations() {
        // Advances every third frame. Walking (1) and attacking (3) run frames 0 to 7, other modes
        // 0 to 3.
        if (GameMain.frameCounter % 3 == 0) {
            this.animFrame++;
            // After frame 7 an attack is over and the unit returns to idle.
            if (this.mode != 1 && this.mode != 3 && this.animFrame > 3) {
                this.animFrame = 0;
            }
            if (this.animFrame > 7) {
                this.animFrame = 0;
                if (this.mode == 3) {
                    this.mode = 0;
                    this.isAttacking = false;
                }
            }
        }
    }

    /** Ends the timed effects whose time is up. */
    public void updateTimers() {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            Building effect;
            // Strictly greater: an effect lasts its full duration before it ends.
            if ((effect = (Building) this.effects.elementAt(i)) != null && GameMain.frameTime - effect.startTime > effect.duration) {
                effect.remove();
                this.effects.removeElementAt(i);
            }
        }
        if (this.spawnTimer > 0) {
            this.spawnTimer--;
        }
    }

    /** One step through the frames array (Monster plays its walk map instead). */
    public void tickState() {
        this.frameIndex++;
        if (this.frameIndex > this.frames.length - 1) {
            this.frameIndex = 0;
        }
        this.currentFrame = this.frames[this.frameIndex];
    }

    /** Resets the look after the style or palette changed. */
    public void refresh() {
        this.cachedFrame = -1;
        if (this.baseSpriteId >= 0) {
            // The palette index is an offset from the base sprite. Base 40 with palette 2 uses
            // sprite 42.
            this.spriteId = (short) (this.baseSpriteId + this.paletteIndex);
        }
    }

    public void reset() {
        this.frameIndex = 0;
        this.currentFrame = this.frames[0];
        this.animMode = 0;
        this.paletteIndex = 0;
        this.refresh();
    }

    // ---- drawing ----
    public void render(Canvas canvas) {
        for (int i = 0; i < this.backEffects.size(); i++) {
            EffectSprite effect;
            if ((effect = (EffectSprite) this.backEffects.elementAt(i)) != null) {
                effect.drawAt(canvas, this.x, this.y);
            }
        }
        this.drawBody(canvas, 100);
        this.drawOverlay(canvas);
        if (this.tooltip != null) {
            this.tooltip.renderIfActive(canvas);
        }
    }

    /** Body at the unit's own position; percent scales the height (100 is full size, negative means default). */
    public void drawBody(Canvas canvas, int percent) {
        // percent only decides the shadow. Below 100 and 0 or above draws none.
        this.drawAvatar(canvas, this.x, this.y, this.directions, percent < 0 || percent >= 100);
    }

    /**
     * A simple figure from the style colours: legs, body and head, with a shadow. The walk bob
     * follows animFrame, and the direction decides which side the face looks to.
     */
    public void drawAvatar(Canvas canvas, int px, int py, int direction, boolean shadow) {
        int bodyHeight = this.spriteHeight > 0 ? this.spriteHeight : 30;
        // Walking bobs 1 px up on odd frames.
        int bobOffset = this.mode == 1 && this.animFrame % 2 == 1 ? 1 : 0;
        int top = py - bodyHeight - this.jumpHeight - bobOffset;
        if (shadow) {
            canvas.setColor(0x303030);
            canvas.fillRect(px - 8, py - 2, 16, 4);
        }
        canvas.setColor(styleColor(this.legStyle, 0x404080));
        // The height splits into thirds. At 30 px, head and legs are 10 px each and the body is 11
        // px, overlapping the legs by one.
        canvas.fillRect(px - 5, top + bodyHeight * 2 / 3, 10, bodyHeight / 3);
        canvas.setColor(styleColor(this.bodyStyle, 0x8040a0));
        canvas.fillRect(px - 7, top + bodyHeight / 3, 14, bodyHeight / 3 + 1);
        canvas.setColor(styleColor(this.headStyle, 0xf0c090));
        canvas.fillRect(px - 5, top, 10, bodyHeight / 3);
        canvas.setColor(0);
        // The eyes show the facing: one left, one right, both for down, none for up.
        if (direction == 2) {
            canvas.fillRect(px - 4, top + 3, 2, 2);
        } else if (direction == 3) {
            canvas.fillRect(px + 2, top + 3, 2, 2);
        } else if (direction == 0) {
            canvas.fillRect(px - 3, top + 3, 2, 2);
            canvas.fillRect(px + 1, top + 3, 2, 2);
        }
    }

    private static int styleColor(byte style, int base) {
        // Style 0 or less keeps the base colour. Higher styles flip bits of it, at most the low 7
        // bits of each channel.
        return style <= 0 ? base : base ^ (style * 0x1F3D5B & 0x7F7F7F);
    }

    /** Health bar under the name, the name itself and the sprite effects on top. */
    public void drawOverlay(Canvas canvas) {
        int bodyHeight = this.spriteHeight > 0 ? this.spriteHeight : 30;
        if (this.maxHp > 0 && this.hp < this.maxHp && this.mode != 4) {
            int barWidth = 24;
            // long, so the product cannot overflow. hp 50 of 200 fills 6 of 24 px, and negative hp
            // fills none.
            int filled = (int) ((long) barWidth * (this.hp < 0 ? 0 : this.hp) / this.maxHp);
            canvas.setColor(0x400000);
            canvas.fillRect(this.x - barWidth / 2, this.y - bodyHeight - 6, barWidth, 3);
            canvas.setColor(0xe02020);
            canvas.fillRect(this.x - barWidth / 2, this.y - bodyHeight - 6, filled, 3);
        }
        for (int i = 0; i < this.frontEffects.size(); i++) {
            EffectSprite effect;
            if ((effect = (EffectSprite) this.frontEffects.elementAt(i)) != null) {
                effect.drawAt(canvas, this.x, this.y - bodyHeight / 2);
            }
        }
        // Players' names are drawn later by drawNames, so they are skipped here.
        if (this.kind != 0) {
            this.drawName(canvas, this.x, this.y - bodyHeight - 18);
        }
    }

    public void drawName(Canvas canvas, int px, int py) {
        if (this.name == null || this.name.length() == 0) {
            return;
        }
        ActionBar.drawTextStyled(canvas, this.name, px, py, 2, this.nameColor);
    }

    /** The title line over the name (e.g. a guild or rank title). */
    public void drawTitle(Canvas canvas, int px, int py, int anchor) {
        if (this.title != null && this.titleHidden == 0) {
            ActionBar.drawTextStyled(canvas, this.title, px, py, anchor, this.nameColor);
        }
    }

    /** The small rank or party icon of list rows; style -1 picks it from the rank. */
    public void drawGroupIcon(Canvas canvas, int px, int py, int style) {
        // A style of 0 or more overrides the rank. Rank -1 and ranks from 3 up use the common
        // icon.
        int index = style >= 0 ? style : this.rank;
        ImageUtil icon = index == 0 ? rankIconFirst : index == 1 ? rankIconSecond : index == 2 ? rankIconThird : rankIconOther;
        if (icon != null) {
            canvas.drawImage(icon, px, py, 3);
        }
    }

    /** Ring under the selected unit. */
    public void drawSelection(Canvas canvas) {
        int radius = (this.frameWidth > 0 ? this.frameWidth : 24) / 2 + 2;
        // Switches colour every 4 frames.
        canvas.setColor(GameMain.frameCounter / 4 % 2 == 0 ? 0xffff00 : 0xc0c000);
        // An ellipse half as tall as wide, centred on the feet.
        canvas.graphics.drawArc(this.x - radius, this.y - radius / 2, radius * 2, radius, 0, 360);
    }

    /** Icon-sized drawing of the unit in lists. */
    public void drawAt(Canvas canvas, int px, int py) {
        this.drawAvatar(canvas, px, py + 15, 0, false);
    }

    /** Head-only picture for icon slots. */
    public void drawIcon(Canvas canvas, int px, int py) {
        canvas.setColor(0x202020);
        canvas.fillRect(px - 8, py - 8, 16, 16);
        canvas.setColor(styleColor(this.headStyle, 0xf0c090));
        canvas.fillRect(px - 6, py - 6, 12, 12);
        canvas.setColor(0);
        canvas.fillRect(px - 3, py - 2, 2, 2);
        canvas.fillRect(px + 1, py - 2, 2, 2);
    }
}
