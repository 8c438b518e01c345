/*
 * Simulates and draws a rope-like chain of points hanging from a unit. reset takes the unit's
 * position and pose, sets the anchor points and the per-pose sprite positions, and starts a
 * countdown. Once the countdown ends, update runs each frame. It pulls every segment back to
 * within speed of its neighbour and throws the free end in an arc under gravity. When nothing
 * moves any more, it lets the end wander near where it came to rest. The public holding and
 * tethered flags shorten the links and end the motion once the segments line up. update mirrors
 * the segments into drawPoints for draw, which shows nothing until the countdown has finished.
 */
package unnamed;

/**
 * Segmented chain attached to a unit. Segments are pulled toward each other,
 * drawn as connected lines, with a sprite at the unit and an icon at the end.
 */
public final class Snake {

    // Public state
    public int speed = baseSpeed;
    /**
     * reset sets this to 0. When it is above 0 and tethered is set, draw shows the item's sprite
     * at the end, and the flutter in update only runs once finished is set.
     */
    public int itemId = -1;
    public boolean holding;
    public boolean tethered;

    // Unit the chain is attached to
    private Entity level;

    // ============ Segments ============

    private static int baseSpeed = 10;
    /**
     * The constructor replaces this with 7 plus a random amount. Every per-segment array is sized
     * from it, and segmentCount - 2 is the point where the item, the sparks and the settled end
     * icon are placed.
     */
    private byte segmentCount = 9;
    /**
     * Simulated positions in world space. Index 0 is the head at the unit, and the last index is
     * the free end.
     */
    private Point[] segments;
    /**
     * segments mirrored around the unit's x by direction. Sparks and draw read only these.
     */
    private Point[] drawPoints;

    // ============ Sprites ============

    /** [0] = sprite for poses other than 0, [1] = sprite for pose 0 */
    private short[] spriteIds = {324, 325};

    // ============ Anchors ============

    private Point[] anchors;
    /** Sprite positions per pose, as x/y pairs. */
    private int[] offsets;

    // ============ Restart State ============

    private int restartCount = 0;

    // ============ Facing Direction ============

    /** Horizontal mirror factor used when projecting segments for drawing. */
    private int direction = 1;

    // ============ State Machine ============

    private int state = 0;
    /**
     * -1 means no countdown is running. reset starts it at 0, and while it is not -1 draw returns
     * at once.
     */
    private int timer = -1;

    // State 0 = chain still settling
    // State 1 = chain settled

    /** Spark lifetime. */
    private int blinkInterval = 25;
    /** Wander target point — the end drifts toward this. */
    private Point wanderTarget;

    /** Pause before a new wander target is chosen. */
    private int wanderTimer;

    // ============ Drift ============

    private static int verticalDrift = 0;
    /**
     * Horizontal step added to the falling end each frame while it is above the floor line.
     */
    private static int drift = 10;
    /**
     * reset sets this negative, so the end first rises and then falls. It grows by 1 per airborne
     * frame and is not reset on landing.
     */
    private int verticalVelocity = -8;
    /**
     * Set once a tethered, holding chain has every pair of neighbouring segments within 1 in x.
     * After that the flutter shake can run.
     */
    private boolean finished;

    // ============ Spark Particles ============

    /** Spark particles emitted near the end of the chain. */
    private Point[] sparks;

    // ============ Wander AI ============

    /** Steps one unit at a time toward wanderTarget; the last segment follows it. */
    private Point currentTarget;
    /** Shake state once finished while holding an item. */
    private int flutterCount = 0;
    private int flutterTimer = 0;

    // ============ Floor Clearance ============

    /** Limit below the unit for the falling end. */
    private static byte lowFloorClearance = 70;
    /**
     * The falling end stops once its y reaches the unit's y plus this. draw rewrites it from the
     * pose every frame: 70 for pose 0, and 5 otherwise.
     */
    private byte floorClearance = 5;

    /**
     * Index into palette, so it must be 0 to 4 or draw fails.
     */
    private byte colorIndex;

    public Snake(byte color, short[] sprites) {
        // The chain length varies per instance, which changes how far it can hang.
        this.segmentCount = (byte) (7 + MathUtil.randomBelow(4));
        sparks = new Point[2];
        for (int i = 0; i < sparks.length; i++) {
            // The second spark starts at a value of 15, so the two sparks blink out of step. An x
            // of -10 makes update place them at the chain end the first time.
            sparks[i] = new Point(-10, 0, i * 15);
        }
        anchors = new Point[2];
        anchors[0] = new Point();
        anchors[1] = new Point();

        offsets = new int[6];

        segments = new Point[segmentCount];
        drawPoints = new Point[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            segments[i] = new Point();
            drawPoints[i] = new Point();
        }

        // value -1 asks update to set anchor, wanderTarget and currentTarget from the tail the
        // next time the chain settles. A value of -2 (set when finished) or 0 skips that step.
        anchor = new Point(0, 0, -1);
        wanderTarget = new Point(0, 0, -1);
        currentTarget = new Point();

        colorIndex = color;
        if (sprites != null) spriteIds = sprites;
    }

    /**
     * Rest point the wander targets are picked around.
     */
    private Point anchor;

    /**
     * Attaches the chain to a unit and places the anchors according to its pose.
     */
    public final void reset(Entity unit, int direction) {
        level = unit;
        this.direction = direction;
        restartCount = 0;
        state = 0;
        // A random upward start speed, so each throw arcs differently. For example, -12 lifts the
        // end by 12, then 11, and so on, before it falls.
        verticalVelocity = -(10 + MathUtil.randomBelow(4));
        timer = -1;
        holding = false;
        tethered = false;
        finished = false;

        Entity level2 = unit;
        Snake s = this;
        // The earlier -1 is overridden, so every reset starts the countdown that hides the chain
        // and then drops it at anchors[1].
        timer = 0;
        s.itemId = 0;

        int bx = level2.x, by = level2.y;

        // Three x/y pairs, one per pose: [0,1] for pose 3 and any other pose, [2,3] for pose 2,
        // and [4,5] for pose 0. draw picks between them.
        s.offsets[0] = bx + 3;
        s.offsets[1] = by - 8;
        s.offsets[2] = bx - 35;
        s.offsets[3] = by - 8;
        s.offsets[4] = bx - 6;
        s.offsets[5] = by + 18;

        // A pose outside 0, 2 and 3 leaves the anchors and floorClearance as the previous reset
        // left them.
        if (level2.directions == 3) {
            s.anchors[0].x = bx + 33;
            s.anchors[0].y = by - 28;
            s.anchors[1].x = bx + 33;
            s.anchors[1].y = by - 28;
            s.floorClearance = 5;
        } else if (level2.directions == 2) {
            s.anchors[0].x = bx + 34;
            s.anchors[0].y = by - 27;
            s.anchors[1].x = bx + 34;
            s.anchors[1].y = by - 27;
            s.floorClearance = 5;
        } else if (level2.directions == 0) {
            // Facing -1 shifts the anchor and the pose-0 sprite x so they match the mirrored
            // drawing.
            if (s.direction == -1) {
                s.anchors[0].x = bx + 14;
                s.anchors[0].y = by + 15;
                s.anchors[1].x = bx + 14;
                s.anchors[1].y = by + 15;
                s.offsets[4] = bx - 17;
                s.offsets[5] = by + 18;
            } else {
                s.anchors[0].x = bx + 17;
                s.anchors[0].y = by + 14;
                s.anchors[1].x = bx + 17;
                s.anchors[1].y = by + 14;
            }
            // Pose 0 lets the end drop much further below the unit before it stops.
            s.floorClearance = lowFloorClearance;
        }

        // Forces the wander rest point to be taken again from the new tail.
        s.anchor.value = -1;
    }

    // ============ Update ============

    /** Frame of the held item's animation (0-2). */
    private byte animFrame = 0;
    /** Tick counter that wraps at 6. */
    private int animTick = 0;

    /**
     * Runs once per frame in this order: physics (only after the first countdown has finished),
     * countdown, holding rules, sparks, wander, then mirroring into drawPoints. draw relies on
     * drawPoints being fresh.
     */
    public final void update() {
        // Nothing can run before reset has attached a unit.
        if (level == null) return;

        animTick++;
        if (animTick >= 6) {
            animTick = 0;
        }

        Snake s = this;
        // restartCount only rises when the countdown ends, so the physics stays off until the
        // segments have been collapsed onto anchors[1].
        if (s.restartCount != 0) {
            if (s.state == 1) {
                // Settled: let the middle segments sag
                for (int i = 1; i < s.segmentCount - 2; i++) {
                    s.segments[i].y += 6;
                }
                Snake snake0 = s;
                // flutterCount rises every frame. At 1 the body moves 6 left, at 5 to 7 it moves 6
                // right, and above 14 it waits flutterTimer frames before starting again from 0.
                if (s.finished && snake0.itemId > 0) {
                    snake0.flutterCount++;
                    if (snake0.flutterCount < 2) {
                        for (int i = 1; i < snake0.segmentCount; i++) {
                            snake0.segments[i].x -= 6;
                        }
                    } else if (snake0.flutterCount > 4 && snake0.flutterCount < 8) {
                        for (int i = 1; i < snake0.segmentCount; i++) {
                            snake0.segments[i].x += 6;
                        }
                    } else if (snake0.flutterCount > 14) {
                        snake0.flutterTimer--;
                        if (snake0.flutterTimer < 0) {
                            snake0.flutterCount = 0;
                            snake0.flutterTimer = MathUtil.randomBelow(20);
                        }
                    }
                } else {
                    // Not finished or no item, so the pause is re-rolled every frame, and a later
                    // shake starts after a fresh random wait.
                    snake0.flutterTimer = MathUtil.randomBelow(20);
                }
                // Shortens the links once the chain settles. It only applies while speed is still
                // at its starting value.
                if (s.speed == baseSpeed) s.speed = 7;
            }

            // Body chain
            boolean chainNotSettled = false;
            int lastIdx = s.segmentCount - 1;
            // Once settled and untethered, the forward pass skips the last segment so the wander
            // code alone moves it. When tethered, every segment follows its predecessor.
            int skipHead = s.tethered ? 0 : 1;
            // The links tolerate up to speed + 1. A longer link moves segment i by the overshoot
            // toward segment i-1. For example, a distance of 16 with speed 10 gives an overshoot
            // of 6, and at angle 0 dx = (6*1024)>>10 = 6 if cos there is 1024, which leaves a gap
            // of 10.
            for (int i = 1; i < s.segmentCount - s.state * skipHead; i++) {
                int dist = MathUtil.distance(s.segments[i].x, s.segments[i].y, s.segments[i - 1].x, s.segments[i - 1].y);
                if (dist > s.speed + 1) {
                    chainNotSettled = true;
                    int overshoot = dist - s.speed;
                    int rotation = 0;
                    // y is negated because screen y grows downward. The angle is taken with y up,
                    // and dy is negated back below.
                    int angle = MathUtil.angle(s.segments[i-1].x - s.segments[i].x, -(s.segments[i-1].y - s.segments[i].y));
                    // The >> 10 divides by 1024, which treats MathUtil's cos and sin as scaled by
                    // 1024.
                    int dx = (overshoot * MathUtil.cos(MathUtil.wrapAngle(angle))) >> 10;
                    int dy = -(overshoot * MathUtil.sin(MathUtil.wrapAngle(angle))) >> 10;
                    s.segments[i].x += dx;
                    s.segments[i].y += dy;
                }
            }

            // Gravity on the last segment
            if (s.segments[lastIdx].y < s.level.y + s.floorClearance) {
                // Applies only while the end is above the floor line. It drifts right by drift and
                // moves by a growing velocity, giving a parabola.
                s.segments[lastIdx].x += drift;
                s.segments[lastIdx].y += s.verticalVelocity;
                s.verticalVelocity++;
            }

            // Untethered: pull segments toward the end as well
            if (!s.tethered) {
                // The backward pass also pulls each segment toward the next one, so the body is
                // dragged after the falling end. Segment 0 is never moved by either pass.
                for (int i = lastIdx - 1; i > 0; i--) {
                    int dist = MathUtil.distance(s.segments[i].x, s.segments[i].y, s.segments[i + 1].x, s.segments[i + 1].y);
                    if (dist > s.speed + 1) {
                        chainNotSettled = true;
                        int angle = MathUtil.angle(s.segments[i+1].x - s.segments[i].x, -(s.segments[i+1].y - s.segments[i].y));
                        int overshoot = dist - s.speed;
                        int dx = (overshoot * MathUtil.cos(MathUtil.wrapAngle(angle))) >> 10;
                        int dy = -(overshoot * MathUtil.sin(MathUtil.wrapAngle(angle))) >> 10;
                        s.segments[i].x += dx;
                        s.segments[i].y += dy;
                    }
                }
            }

            // No segment moved: the chain has settled
            if (!chainNotSettled) {
                // A frame in which no link was stretched ends the fall for good. Only reset
                // returns state to 0.
                s.state = 1;
            }
        }

        // Restart countdown
        if (s.timer != -1) {
            s.timer++;
            // Waits more than 16 frames and then fires on the next frame where frameCounter % 4 is
            // 2. It resets speed and stacks every segment on anchors[1], so the throw restarts
            // from there.
            if (GameMain.frameCounter % 4 == 2 && s.timer > 16) {
                Snake snake0 = s;
                s.restartCount++;
                snake0.speed = baseSpeed;
                for (int i = 0; i < snake0.segmentCount; i++) {
                    snake0.segments[i].x = snake0.anchors[1].x;
                    snake0.segments[i].y = snake0.anchors[1].y;
                }
                s.timer = -1;
            }
        }

        // Holding speed management
        if (s.holding) {
            // Every 6th frame speed drops by one until it reaches 4, pulling the chain in tighter.
            if (s.speed > 4 && GameMain.frameCounter % 6 == 3) {
                s.speed--;
            }
            // Untethered, the head is snapped back to anchors[1] every 6 frames.
            if (!s.tethered && GameMain.frameCounter % 6 == 3) {
                int dummy = 1;
                Snake snake0 = s;
                s.segments[0].x = snake0.anchors[1].x;
                s.segments[0].y = snake0.anchors[1].y;
            }

            // Tethered: finish once all segments are horizontally aligned
            if (s.tethered && s.speed <= 4) {
                // Once the tethered links reach 4 they are set to 2, and stay there while this
                // branch keeps running.
                s.speed = 2;
                int settled = 0;
                if (!s.finished) {
                    // Counts neighbouring pairs whose x values differ by more than 1. Despite its
                    // name, settled is the number of pairs that are not yet aligned.
                    for (int i = 0; i < s.segmentCount - 1; i++) {
                        Point seg = s.segments[i];
                        int newY = s.segments[i + 1].x;
                        int dummy = 1;
                        if ((MathUtil.abs(newY - seg.x) <= 1 ? 1 : 0) == 0) {
                            settled++;
                        }
                    }
                }
                // anchor.value -2 keeps the wander code from taking a new rest point.
                if (settled == 0 && !s.finished) {
                    s.anchor.value = -2;
                    s.finished = true;
                }
            }
        }

        // Sparks
        if (s.state != 0) {
            Snake snake0 = s;
            for (int i = 0; i < 2; i++) {
                // A spark restarts at the drawn end point when its value is 0 or it was never
                // placed.
                if (snake0.sparks[i].value == 0 || snake0.sparks[i].x == -10) {
                    snake0.sparks[i].x = snake0.drawPoints[snake0.segmentCount - 2].x;
                    snake0.sparks[i].y = snake0.drawPoints[snake0.segmentCount - 2].y;
                }
                // Holding doubles the speed and adds 10 to the limit. For example, not holding, a
                // value of 26 wraps to 0, so a spark lives 26 frames. Holding, the value climbs by
                // 2 until it passes 35.
                snake0.sparks[i].value += snake0.holding ? 2 : 1;
                if (snake0.sparks[i].value > snake0.blinkInterval + (snake0.holding ? 10 : 0)) {
                    snake0.sparks[i].value = 0;
                }
            }
        }

        // Wandering
        if (!s.tethered) {
            Snake snake0 = s;
            if (s.state == 1) {
                // First settled frame since reset: the current tail becomes the rest point, the
                // target and the stepper, so dx and dy start at 0.
                if (snake0.anchor.value == -1) {
                    Point targetRef = snake0.anchor;
                    Point targetRef2 = snake0.wanderTarget;
                    Point targetRef3 = snake0.currentTarget;
                    int tailA = snake0.segments[snake0.segmentCount - 1].x;
                    targetRef3.x = tailA;
                    targetRef2.x = tailA;
                    targetRef.x = tailA;
                    Point targetRef4 = snake0.anchor;
                    Point targetRef5 = snake0.wanderTarget;
                    Point targetRef6 = snake0.currentTarget;
                    int tailB = snake0.segments[snake0.segmentCount - 1].y;
                    targetRef6.y = tailB;
                    targetRef5.y = tailB;
                    targetRef4.y = tailB;
                    snake0.anchor.value = 0;
                    snake0.wanderTimer = -1;
                }
                // These differences are taken before the step below, so the arrival check further
                // down uses the previous frame's position.
                int dx = snake0.currentTarget.x - snake0.wanderTarget.x;
                int dy = snake0.currentTarget.y - snake0.wanderTarget.y;
                if (snake0.wanderTimer > 0) snake0.wanderTimer--;
                // On odd frames, currentTarget moves one unit per axis toward wanderTarget and
                // drags the last segment with it. Holding skips the pause.
                if ((snake0.wanderTimer <= 0 || snake0.holding) && GameMain.frameCounter % 2 == 1) {
                    if (MathUtil.abs(dx) > 0) {
                        if (dx > 0) --snake0.currentTarget.x;
                        else ++snake0.currentTarget.x;
                        snake0.segments[snake0.segmentCount - 1].x = snake0.currentTarget.x;
                    }
                    if (MathUtil.abs(dy) > 0) {
                        if (dy > 0) --snake0.currentTarget.y;
                        else ++snake0.currentTarget.y;
                        snake0.segments[snake0.segmentCount - 1].y = snake0.currentTarget.y;
                    }
                }
                // On arrival, the code pauses for 50 plus a random number of frames and picks a
                // new target around anchor.
                if (MathUtil.abs(dx) <= 0 && MathUtil.abs(dy) <= 0) {
                    snake0.wanderTimer = 50 + MathUtil.randomBelow(100);
                    // For example, randomBelow(20) returning 4 gives anchor.x + 6, and y only ever
                    // moves downward from anchor.y.
                    snake0.wanderTarget.x = snake0.anchor.x + 10 - MathUtil.randomBelow(20);
                    snake0.wanderTarget.y = snake0.anchor.y + MathUtil.randomBelow(6);
                }
            }
        }

        // Mirror each segment around the unit for drawing
        for (int i = 0; i < segmentCount; i++) {
            // With direction -1, x is reflected about the unit's x. For example, a unit at x 100
            // and a segment at 110 draw at 90.
            int dx = segments[i].x - level.x;
            // The item and spark point moves only when the change exceeds 1, which keeps the drawn
            // item from jittering by one pixel.
            if (i != segmentCount - 2 || MathUtil.abs(drawPoints[i].x -
                    (level.x + direction * dx)) > 1) {
                drawPoints[i].x = level.x + direction * dx;
            }
            drawPoints[i].y = segments[i].y;
        }
    }

    // ============ Draw ============

    /**
     * Draws the chain lines, the held item, the unit sprite and the end icon.
     */
    private int[] palette = {0xFFC8C8C8, 0xFF0042FF, 0xFFFFD800, 0xFFA200FF, 0xFFFF6000};

    public final void draw(Canvas g, int cameraYOffset) {
        // Hidden while the restart countdown runs, so the collapsed chain is never shown.
        if (timer != -1) return;
        g.setColor(palette[colorIndex]);

        // Lines between segments
        for (int i = 0; i < segmentCount - 1 - state; i++) {
            // Once settled, the last link is not drawn, so the visible chain ends at segmentCount
            // - 2, where the end icon goes.
            g.drawLine(drawPoints[i].x, drawPoints[i].y - cameraYOffset,
                drawPoints[i + 1].x, drawPoints[i + 1].y - cameraYOffset);
        }

        // Sprite position by the unit's pose
        int x = offsets[0], y = offsets[1] + level.drawOffsetY - cameraYOffset;
        // floorClearance is set from the pose here on every draw, overriding reset, so this value
        // is what update's gravity check sees.
        floorClearance = 5;
        if (level.directions == 2) {
            x = offsets[2];
            y = offsets[3] + level.drawOffsetY - cameraYOffset;
            floorClearance = 5;
        } else if (level.directions == 0) {
            x = offsets[4];
            y = offsets[5] + level.drawOffsetY - cameraYOffset;
            floorClearance = lowFloorClearance;
        }

        Item3 weapon;
        if (tethered && itemId > 0 &&
            (weapon = ItemRegistry.get((short) itemId)) != null && weapon.sprite != null && weapon.sprite.image != null) {
            // The item sprite holds three frames stacked vertically, and animFrame picks a band of
            // one third of the image's height.
            int frameH = ImageUtil.getHeight(weapon.sprite.image) / 3;
            g.drawRegion(weapon.sprite, 0, animFrame * frameH, ImageUtil.getWidth(weapon.sprite.image), frameH,
                0, drawPoints[segmentCount - 2].x, drawPoints[segmentCount - 2].y - cameraYOffset,
                17);
            // The frame advances on even frames in draw, so the speed of the animation depends on
            // how often draw is called.
            if (GameMain.frameCounter % 2 == 0) animFrame = (byte) ((animFrame + 1) % 3);
        }

        // Unit sprite
        if (level.directions == 0) {
            Item3 headSprite;
            // Pose 0 uses spriteIds[1], with transform 2 when facing -1.
            if ((headSprite = ItemRegistry.get(spriteIds[1])) != null && headSprite.sprite != null && headSprite.sprite.image != null) {
                g.drawRegion(headSprite.sprite, 0, 0, ImageUtil.getWidth(headSprite.sprite.image),
                    ImageUtil.getHeight(headSprite.sprite.image), direction == -1 ? 2 : 0, x, y, 36);
            }
        } else {
            Item3 headSprite;
            // Other poses use spriteIds[0], with transform 0 only for pose 3.
            if ((headSprite = ItemRegistry.get(spriteIds[0])) != null && headSprite.sprite != null && headSprite.sprite.image != null) {
                g.drawRegion(headSprite.sprite, 0, 0, ImageUtil.getWidth(headSprite.sprite.image),
                    ImageUtil.getHeight(headSprite.sprite.image), level.directions == 3 ? 0 : 2, x, y, 36);
            }
        }

        // End icon
        if (state == 1) {
            // Settled: the icon sits at segmentCount - 2 and is drawn with false. While falling,
            // it sits on the last segment and is drawn with true.
            ActionBar.drawHeaderIcon(g, drawPoints[segmentCount - 2].x,
                drawPoints[segmentCount - 2].y - cameraYOffset, false);
        } else {
            ActionBar.drawHeaderIcon(g, drawPoints[segmentCount - 1].x,
                drawPoints[segmentCount - 1].y - cameraYOffset, true);
        }
    }
}
