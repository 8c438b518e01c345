package unnamed;

/**
 * A scene-wide ambient effect (GameScene.projectileList), started by the server or the scene:
 * type 0, 4 and 5 tint the screen dark; any other type is weather whose drops go to
 * GameMap.weatherDrops (type 6 is snow, the others rain). amount is the tint strength or the
 * drops added per frame; spawnTicks is how many frames it keeps going, 0 until it is fired.
 * A fired weather trigger adds no more drops and ends once its drops (pending) have fallen.
 */
public class Trigger {
    public byte type;
    public boolean looping;
    public int amount;
    public int spawnTicks;
    public int ticks;
    public boolean done;
    public boolean fired;
    /** Drops of this trigger still falling. */
    public ObjectList pending = new ObjectList((byte)0);
    /** Data the server attached to the trigger, released when it leaves the scene. */
    public Object data;
    public Object payload;

    /** Frames a weather drop falls before it is gone. */
    private static final int DROP_LIFE = 24;

    public Trigger(byte type, boolean looping, int amount, int spawnTicks) {
        this.type = type;
        this.looping = looping;
        // The sign is dropped, so a negative amount acts like its positive.
        this.amount = amount < 0 ? -amount : amount;
        this.spawnTicks = spawnTicks;
        // Weather sets the map's weather type at once; a tint leaves it as it is.
        if (this.isWeather()) {
            GameMap.weatherType = type;
        }
    }

    public boolean isWeather() {
        return this.type != 0 && this.type != 4 && this.type != 5;
    }

    /** Ends the trigger: a tint stops at once, weather stops adding drops. */
    public void fire() {
        this.fired = true;
        this.done = true;
    }

    public void update() {
        ++this.ticks;
        // A non-looping trigger with a length ends after spawnTicks frames; with spawnTicks 0 it
        // never ends this way.
        if (this.spawnTicks > 0 && this.ticks >= this.spawnTicks && !this.looping) {
            this.done = true;
        }
        if (this.fired && this.spawnTicks > 0 && this.ticks >= this.spawnTicks) {
            this.done = true;
        }
        if (!this.isWeather()) {
            return;
        }
        // Walks backwards so removing a drop does not skip the one after it.
        for (int i = this.pending.size() - 1; i >= 0; --i) {
            MapEffect drop = (MapEffect) this.pending.elementAt(i);
            ++drop.age;
            drop.y += drop.velY * 6;
            drop.x += drop.velX * 6;
            // The drop leaves both lists together, so the map never draws a drop this trigger no
            // longer moves.
            if (drop.age >= drop.limit) {
                this.pending.removeElementAt(i);
                GameMap.weatherDrops.removeElement(drop);
            }
        }
        // Drops already falling keep moving after the trigger is done; only new drops stop.
        if (this.done || this.fired) {
            return;
        }
        for (int i = 0; i < this.amount; ++i) {
            // Drops start anywhere across the screen, shifted up by a third of its height, e.g.
            // 106 px on a 320 px screen.
            MapEffect drop = new MapEffect(BaseScreen.camera.posX + MathUtil.randomBelow(GameMain.screenWidth),
                    BaseScreen.camera.posY + MathUtil.randomBelow(GameMain.screenHeight) - GameMain.screenHeight / 3);
            // With DROP_LIFE 24 a drop lives at least 12 frames, plus a random part.
            drop.limit = DROP_LIFE / 2 + MathUtil.randomBelow(DROP_LIFE);
            drop.transformIndex = MathUtil.randomBelow(GameMap.dropTransforms.length);
            // Snow drifts sideways at random and falls at 1; rain slants left at -1 and falls at
            // 3.
            drop.velX = this.type == 6 ? MathUtil.randomBelow(3) - 1 : -1;
            drop.velY = this.type == 6 ? 1 : 3;
            // Where the drop lands: a splash (rain) or a flake (snow) drawn at the tail.
            drop.tailX = drop.x + drop.velX * 6 * drop.limit;
            // Matches the 6 px per unit step in update, e.g. rain of limit 20 ends 3 * 6 * 20 =
            // 360 px below its start.
            drop.tailY = drop.y + drop.velY * 6 * drop.limit;
            drop.tailLength = this.type == 6 ? 2 : 4;
            drop.radius = this.type == 6 ? 2 : 3;
            this.pending.addElement(drop);
            GameMap.weatherDrops.addElement(drop);
        }
    }

    /** The dark tint of types 0, 4 and 5 over the whole screen. */
    public void draw(Canvas g) {
        // Weather is drawn by the map, and a done tint draws nothing.
        if (this.isWeather() || this.done) {
            return;
        }
        g.setTranslucentColor(0);
        // Offsetting by the current translation fills the whole screen whatever translation the
        // caller set.
        g.fillRect(-g.getTranslateX(), -g.getTranslateY(), GameMain.screenWidth, GameMain.screenHeight);
    }

    /** Keeps GameMap.weatherType on the weather still running, and clears the drops when none is. */
    public static void refreshAll() {
        ObjectList triggers = GameScene.projectileList;
        // The last weather trigger in the list decides the type.
        for (int i = triggers.size() - 1; i >= 0; --i) {
            Trigger trigger = (Trigger) triggers.elementAt(i);
            if (trigger != null && trigger.isWeather()) {
                GameMap.weatherType = trigger.type;
                return;
            }
        }
        GameMap.weatherType = 0;
        // With no weather left the drops are cleared too, even those still falling.
        GameMap.weatherDrops.removeAllElements();
    }
}
