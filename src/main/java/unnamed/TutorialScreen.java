/*
 * Runs a tutorial made of numbered stages, each a sequence of numbered steps, and turns the
 * current (stage, step) pair into a hint on screen. A hint is either a ClientState dialog stored
 * in GameMain.currentDialog or a MapEffect bubble with pre-wrapped lines, which drawBubble paints
 * through drawTextPanel. refreshStep builds the hint for the current pair. It is reached from
 * onPointerUp when the hint's label is pressed, from update's timers and restart countdown, and
 * from itself when a stage rolls over. On each call, update also runs stage 0's scripted walks,
 * the walk-to-target check, stage 2's step-10 fallback and stage 5's timed start. Progress goes
 * out through saveProgress at checkpoint steps and comes back through restore, while waitMode (set
 * by refreshStep) decides which drawBubble calls actually draw.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Passes itself as the listener of every HudLabel it builds, so presses on those labels come back
 * through onPointerUp.
 */
public final class TutorialScreen extends ActionBar
{
    /**
     * timer counts update calls for the timed steps (stage 0 steps -4, -3 and -2, and stage 5 step
     * 0). Those steps zero it when they start, and restore zeroes it too.
     */
    private int tick = 0, timer;
    /**
     * The hint label handed to every dialog built here; refreshStep resets its text to textBack on
     * each call before building a new hint.
     */
    private HudLabel panel;
    /**
     * Current in-world hint. A text bubble has showBox 1 and is drawn by drawBubble; for stage 0
     * step 4 it is instead the walk target whose x and y update compares with the player. null
     * means no bubble.
     */
    MapEffect bubble;
    /**
     * Set to GameHud.clickMarker when stage 0 step 4 picks a walk target.
     */
    Sprite anchor;
    /**
     * A stage of -1 means no tutorial runs: update returns at once, and drawBubble and refreshStep
     * find no case for it. While countdown is above 0, update lowers it and acts when it reaches
     * 1; a value of 0 or -1 stops it.
     */
    int stage = -1, countdown;
    /**
     * Negative steps are handled only by stage 0's scripted intro, in which -5 does nothing.
     */
    public int step = -5;
    /**
     * Wrapped text of the current bubble. It is filled together with bubble.textHeight, which is
     * lines.length * textMargin, and both go to drawTextPanel.
     */
    String[] lines;
    /**
     * baseX and baseY are fixed in the constructor from the screen size and serve as the origin
     * for hints placed over InfoPanel. waitMode gates drawBubble: -1 lets every mode through,
     * while any other value lets through only the equal mode; each refreshStep resets it to -2.
     */
    private int baseY, baseX, waitMode = -2;
    /** Sub-step of a step that waits for more than one action (step 9 of the touch stages). */
    public int substep;
    /** Colour of the highlight frame drawn around the element a step explains. */
    public int color = 0xFFE65A;
    /** Item slot the current step points at; -1 for none. */
    public int slot = -1;

    /**
     * Writes a single zero byte and hands it to MathUtil.send under kind 2. It is called when
     * stage 0 step -4 starts, and any exception is caught and dropped, so the intro carries on
     * either way.
     */
    private static void sendResetMessage()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeByte(0);
            // toByteArray is read before close. DataOutputStream does not buffer writeByte, so the
            // byte is already in the ByteArrayOutputStream by then.
            MathUtil.send((byte)2, bytes.toByteArray());
            out.close();
        } catch (Exception ignored) {
            ;
        }
    }

    /**
     * Moves to step 0 of the next stage without showing anything, so callers follow it with
     * refreshStep. It is used when stage 0 step 5's target is reached and when stage 2 reaches
     * step 13.
     */
    public final void advanceStage() {
        this.stage++;
        this.step = 0;
    }

    /**
     * Builds the hint label kept in panel, plus a second label with textSkip. Both are given this
     * class as their listener.
     */
    public TutorialScreen()
    {
        this.panel = new HudLabel(Strings.textBack, 0, this);
        new HudLabel(Strings.textSkip, 0, this);
        // Centres a 358 by 188 area on screen. For example, a 480 by 320 screen gives baseY = (320
        // - 188) / 2 = 66 and baseX = (480 - 358) / 2 + 11 = 72.
        this.baseY = (GameMain.screenHeight - 188) / 2;
        this.baseX = (GameMain.screenWidth - 358) / 2 + 11;
    }

    /**
     * Action 0 comes from labels built with 0 (the hint label and the intro dialog's Back), and
     * action 1 from the intro dialog's Close label, which is built with 1. Other actions are
     * ignored.
     */
    public final void onPointerUp(int action, int param)
    {
        switch(action) {
            case 0:
                // The incremented step can still be replaced by a parked serverStep inside
                // refreshStep.
                ++this.step;
                this.refreshStep();
                return;
            case 1:
                // Ends the tutorial. With stage -1, refreshStep shows nothing and update returns
                // at once; saveProgress then sends the pair (-1, 0).
                GameMain.clearCurrentDialog();
                this.bubble = null;
                this.stage = -1;
                this.step = 0;
                this.refreshStep();
                this.saveProgress();
                break;
            default:
                break;
        }
    }

    /** A step of the running stage that the server gave while a dialog showed; -1 for none. */
    private int serverStep = -1;

    /**
     * Takes up the progress the server kept for the character (S->C 55 kind 1): a stage of -1 is
     * a finished or closed tutorial; any other shows its step once the world is free of dialogs
     * (update's countdown). A step of the running stage given while a dialog shows (a hint with
     * its Next) waits for the next refreshStep: the Next's, or the countdown's once it has gone.
     */
    public final void restore(int stage, int step) {
        // Same running stage with a dialog up: the shown hint is kept and the step is parked.
        // Example: at stage 3 showing step 2, restore(3, 5) sets serverStep to 5, so the next
        // press goes to step 5 rather than 3.
        if (stage >= 0 && stage == this.stage && GameMain.currentDialog != null) {
            this.serverStep = step;
            return;
        }
        this.stage = stage;
        this.step = step;
        this.substep = 0;
        // Clearing bubble and timer keeps no bubble or timed wait of the old step alive; substep
        // also starts over.
        this.bubble = null;
        this.timer = 0;
        // A running stage is shown after about 20 update calls (see update's countdown); a
        // countdown of 0 for stage -1 keeps it idle.
        this.countdown = stage >= 0 ? 20 : 0;
    }

    public final int getStage() {
        return this.stage;
    }

    /**
     * Packs stage then step, one byte each, and hands them to MathUtil.send under kind 1; this is
     * the same pair restore takes back in. writeByte keeps only the low 8 bits, so a stage of -1
     * goes out as 0xFF, and exceptions are caught and dropped.
     */
    public final void saveProgress()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeByte(this.stage);
            out.writeByte(this.step);
            MathUtil.send((byte) 1, bytes.toByteArray());
            out.close();
        } catch (Exception ignored) {
            ;
        }
    }

    /**
     * Brings screen state in line with (stage, step). First it picks up a parked step and saves if
     * the step is a checkpoint. Next, on touch screens, it may show a touch-specific hint and
     * return, or only switch to touch texts. Last, it builds the stage's generic hint, mostly by
     * clearing the old dialog and then setting a new dialog or bubble.
     */
    public final void refreshStep()
    {
        // Does nothing unless playerManager.state is 0. In that case step and serverStep stay as
        // they are until a call made while it is 0.
        if (GameMain.playerManager.state != 0) {
            return;
        }
        // A step parked by restore replaces the current one here, before the checkpoint check, so
        // the parked step is what gets saved and shown.
        if (this.serverStep >= 0) {
            this.step = this.serverStep;
            this.serverStep = -1;
        }

        // Every step starts from the plain label text and a waitMode of -2. The branches below set
        // waitMode where a bubble must be drawn.
        this.panel.setText(Strings.textBack);
        this.waitMode = -2;
        // Checkpoint steps: only the listed steps are saved, and the save happens before the step
        // is shown. For example, stage 2 at step 4 sends (2, 4); stage 4, stage -1 and any
        // unlisted step never save here.
        boolean save = false;
        switch (this.stage) {
            case 0:
                if (this.step == 0) {
                    save = true;
                }
                break;
            case 1:
                if ((this.step == 1) || (this.step == 9)) {
                    save = true;
                }
                break;
            case 2:
                if ((this.step == 4) || (this.step == 9)) {
                    save = true;
                }
                break;
            case 3:
                if ((this.step == 4) || (this.step == 8)) {
                    save = true;
                }
                break;
            case 5:
                if ((this.step == 0) || (this.step == 8)) {
                    save = true;
                }
                break;
            case 6:
                if ((this.step == 2) || (this.step == 0)) {
                    save = true;
                }
                break;
            case 7:
                if ((this.step == 6) || (this.step == 9)) {
                    save = true;
                }
                break;
            case 8:
                if ((this.step == 7) || (this.step == 10)) {
                    save = true;
                }
                break;
            case 9:
                if ((this.step == 1) || (this.step == 7)) {
                    save = true;
                }
                break;
            default:
                break;
        }

        if (save) {
            this.saveProgress();
        }

        // Row by stage, column by step. The touch branch may swap this for Strings.touchTexts so
        // that the generic switch below reads touch wording for the same layout.
        String[][] texts = Strings.defaultTexts;
        // Touch screens place some hints differently and use their own texts for some steps.
        if (GameMain.isTouchScreen) {
            switch (this.stage) {
                case 0:
                    // Touch stage 0 step 2 gets a dialog above the menu button, and the return
                    // skips the generic switch below, so nothing else runs for this step.
                    if (this.step == 2) {
                        GameMain.clearCurrentDialog();
                        // Each hint is guarded. A step past the end of its text row, or with an
                        // empty string, shows nothing, but the old dialog has still been cleared.
                        if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameHud.menuX - 45, GameHud.menuY - GameHud.menuHeight - 5, 2, 90);
                            GameMain.currentDialog = dialog;
                        }
                        return;
                    }
                    // Only the text changes for step 3; the generic switch's default case then
                    // shows it with showDefaultText.
                    if (this.step == 3) {
                        texts = Strings.touchTexts;
                    }
                    break;
                case 1:
                    if (this.step == 0) {
                        GameMain.clearCurrentDialog();
                        if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            // Placed against the status area; the other setup arguments follow the
                            // same pattern as every dialog here, with 90 as the width.
                            dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameHud.statusX - 55, GameHud.statusY - 40, 2, 80);
                            GameMain.currentDialog = dialog;
                        }
                        return;
                    }
                    if (this.step == 8) {
                        GameMain.clearCurrentDialog();
                        if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameHud.buttonPositions[0][0], GameHud.buttonPositions[0][1] + 22, 3, 90);
                            GameMain.currentDialog = dialog;
                        }
                        return;
                    }
                    // The touch version of stage 1 step 9 is a bubble over the first HUD button
                    // rather than at the screen's bottom-left, and it returns before the generic
                    // step-9 bubble.
                    if (this.step == 9) {
                        GameMain.clearCurrentDialog();
                        if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            this.bubble.x = GameHud.buttonPositions[0][0];
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(Strings.touchTexts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            // y includes textHeight because drawTextPanel puts the text top at y -
                            // height. The text top thus lands at buttonY + 22 whatever the line
                            // count, and the anchor-3 hand begins at buttonY + 4.
                            this.bubble.y = GameHud.buttonPositions[0][1] + 22 + this.bubble.textHeight;
                            this.bubble.anchor = 3;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        return;
                    }
                    break;
                case 2:
                    switch (this.step) {
                        case 2:
                        case 3:
                        case 7:
                            // Steps 2, 3 and 7 only change wording; the generic stage-2 branch
                            // still places them.
                            texts = Strings.touchTexts;
                            break;
                        case 4:
                        case 9:
                        case 10:
                            GameMain.clearCurrentDialog();
                            if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                                this.bubble = new MapEffect();
                                // Horizontally at leftX + cellSize + 4 * rowGap + cellSize / 2,
                                // the same column the generic dialogs of steps 2, 3, 7 and 8 use.
                                this.bubble.x = InfoPanel.getInstance().leftX + InfoPanel.cellSize + (InfoPanel.rowGap << 2) + InfoPanel.cellSize / 2;
                                this.bubble.wrapWidth = 80;
                                this.lines = Fonts.font.wrap(Strings.touchTexts[this.stage][this.step], this.bubble.wrapWidth);
                                this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                                // The text top comes to baseY + 3 * cellSize, since textHeight
                                // cancels out as in the button bubble.
                                this.bubble.y = this.baseY + (InfoPanel.cellSize << 1) + this.bubble.textHeight + InfoPanel.cellSize;
                                this.bubble.anchor = 3;
                                this.bubble.showBox = 1;
                                this.bubble.showBorder = 1;
                            }
                            // waitMode 0 makes drawBubble draw this only in mode-0 calls, and
                            // stage 2 further needs an item with actionType 4 and typeId 0.
                            this.waitMode = 0;
                            return;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (this.step) {
                        case 4:
                            GameMain.clearCurrentDialog();
                            if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                                this.bubble = new MapEffect();
                                this.bubble.x = InfoPanel.getInstance().leftX + InfoPanel.cellSize * 3 - 40 + (InfoPanel.rowGap << 2) + InfoPanel.cellSize / 2;
                                this.bubble.wrapWidth = 80;
                                this.lines = Fonts.font.wrap(Strings.touchTexts[this.stage][this.step], this.bubble.wrapWidth);
                                this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                                this.bubble.y = this.baseY + (InfoPanel.cellSize << 1) + this.bubble.textHeight + InfoPanel.cellSize;
                                // Anchor 5 puts the hand above the middle of the panel instead of
                                // above its left end.
                                this.bubble.anchor = 5;
                                this.bubble.showBox = 1;
                                this.bubble.showBorder = 1;
                            }
                            this.waitMode = 0;
                            return;
                        case 8:
                            texts = Strings.touchTexts;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    if (this.step == 9) {
                        GameMain.clearCurrentDialog();
                        if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            // Placed at the first pointer position, one rowHeight above it. Anchor
                            // 0 hangs the hand from the panel's left end, and waitMode -1 lets
                            // every drawBubble mode draw it.
                            this.bubble.x = GameMain.pointerX[0];
                            this.bubble.y = GameMain.touchY[0] - GameMain.rowHeight;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(Strings.touchTexts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.anchor = 0;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        this.waitMode = -1;
                        return;
                    }
                    break;
                case 5:
                    switch (this.step) {
                        case 1:
                            GameMain.clearCurrentDialog();
                            if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                                ClientState dialog = new ClientState();
                                // Steps 1 and 2 share a position under the mini-map; its height is
                                // rows * MiniMap.scale.
                                dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameMain.screenWidth - 96, GameMain.miniMap.rows * MiniMap.scale + 16, 5, 90);
                                GameMain.currentDialog = dialog;
                            }
                            return;
                        case 2:
                            GameMain.clearCurrentDialog();
                            if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                                ClientState dialog = new ClientState();
                                dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameMain.screenWidth - 96, GameMain.miniMap.rows * MiniMap.scale + 16, 6, 90);
                                GameMain.currentDialog = dialog;
                            }
                            // Posts event 55 with 15 and playerManager.state, which the guard at
                            // the top found to be 0.
                            EventBus.post(55, 15, GameMain.playerManager.state);
                            return;
                        case 4:
                            GameMain.clearCurrentDialog();
                            if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                                ClientState dialog = new ClientState();
                                // Left of the mini-map: its width, columns * MiniMap.scale, is
                                // taken off the screen width.
                                dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameMain.screenWidth - GameMain.miniMap.columns * MiniMap.scale - 96, 45, 4, 90);
                                GameMain.currentDialog = dialog;
                            }
                            return;
                        case 5:
                            GameMain.clearCurrentDialog();
                            if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                                ClientState dialog = new ClientState();
                                // Steps 5 to 7 each point at a different entry of
                                // GameHud.buttonPositions: index 3, 2 and then 1.
                                dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameHud.buttonPositions[3][0] - 96 + 25, GameHud.buttonPositions[3][1] - 10, 1, 90);
                                GameMain.currentDialog = dialog;
                            }
                            return;
                        case 6:
                            GameMain.clearCurrentDialog();
                            if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                                ClientState dialog = new ClientState();
                                dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameHud.buttonPositions[2][0] - 71, GameHud.buttonPositions[2][1] - 10, 1, 90);
                                GameMain.currentDialog = dialog;
                            }
                            return;
                        case 7:
                            GameMain.clearCurrentDialog();
                            if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                                ClientState dialog = new ClientState();
                                dialog.setup(Strings.touchTexts[this.stage][this.step], this.panel, GameHud.buttonPositions[1][0], GameHud.buttonPositions[1][1] + 45, 3, 90);
                                GameMain.currentDialog = dialog;
                            }
                            return;
                        default:
                            break;
                    }
                    break;
                case 6:
                    if (this.step == 2) {
                        GameMain.clearCurrentDialog();
                        if ((this.step < Strings.touchTexts[this.stage].length) && (Strings.touchTexts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            this.bubble.x = GameHud.buttonPositions[0][0];
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(Strings.touchTexts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            // Same layout as the stage 1 step 9 button bubble: the text top sits
                            // 22 below the first button.
                            this.bubble.y = GameHud.buttonPositions[0][1] + this.bubble.textHeight + 22;
                            this.bubble.anchor = 3;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        return;
                    }
                    break;
                case 7:
                    switch (this.step) {
                        case 6:
                        case 9:
                            texts = Strings.touchTexts;
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                    if (this.step == 7) {
                        texts = Strings.touchTexts;
                    }
                    break;
                case 9:
                    // Only steps 1 and 5 take touch wording; every other step keeps the default
                    // texts.
                    if ((this.step != 1) && (this.step != 5)) {
                        break;
                    }
                    texts = Strings.touchTexts;
                    break;
                default:
                    break;
            }
        }

        // Generic hints, shown for every screen type unless the touch branch already returned.
        switch (this.stage) {
            case 0:
                switch (this.step) {
                    // Initial step: nothing is shown until something moves the step on.
                    case -5:
                        break;
                    // Scripted walk. The player is frozen in cutscene mode with motion zeroed and
                    // given a path. update advances once path is null and more than 10 ticks have
                    // passed, and clears any dialog meanwhile.
                    case -4:
                        this.timer = 0;
                        sendResetMessage();
                        PlayerCharacter.cutscene = true;
                        GameScene.player.pendingMove = false;
                        GameScene.player.resetState();
                        GameScene.player.startX = GameScene.player.x;
                        GameScene.player.startY = GameScene.player.y;
                        GameScene.player.velX = 0;
                        GameScene.player.velY = 0;
                        // The last three findPath arguments are the player's tile, found by
                        // dividing pixel position by tileSize, and 40.
                        GameScene.player.path = GameMain.uiController.findPath(10, 16, GameScene.player.x / GameMap.tileSize, GameScene.player.y / GameMap.tileSize, 40);
                        break;
                    // A short pause with variant 2 and a sprite picked at random from spriteNames.
                    // update moves on after more than 60 ticks.
                    case -3:
                        PlayerCharacter.cutscene = true;
                        GameScene.player.pendingMove = false;
                        GameScene.player.resetState();
                        GameScene.player.variant = 2;
                        GameScene.player.sprite = Strings.spriteNames[MathUtil.randomBelow(Strings.spriteNames.length)];
                        this.timer = 0;
                        break;
                    case -2:
                        this.timer = 0;
                        PlayerCharacter.cutscene = true;
                        GameScene.player.resetState();
                        GameScene.player.startX = GameScene.player.x;
                        GameScene.player.startY = GameScene.player.y;
                        GameScene.player.velX = 0;
                        GameScene.player.velY = 0;
                        // Like step -4, except the first two findPath arguments get a
                        // randomSpan(3) offset each.
                        GameScene.player.path = GameMain.uiController.findPath(18 + MathUtil.randomSpan(3), 16 + MathUtil.randomSpan(3), GameScene.player.x / GameMap.tileSize, GameScene.player.y / GameMap.tileSize, 40);
                        break;
                    // Shows the intro dialog with two labels: Back, built with 0, reaches
                    // onPointerUp as action 0, and Close, built with 1, as action 1.
                    case -1:
                        ObjectList buttons = new ObjectList((byte)0);
                        buttons.add(new HudLabel(Strings.textBack, 0, this));
                        buttons.add(new HudLabel(Strings.textClose, 1, this));
                        GameMain.showDialogWithListener(Strings.dialogTitle, buttons);
                        break;
                    // Ends the cutscene, gives control back, shows the step's text, and marks a
                    // walk target in bubble.
                    case 4:
                        if (PlayerCharacter.cutscene) {
                            PlayerCharacter.cutscene = false;
                        }
                        if (!PlayerCharacter.controlEnabled) {
                            PlayerCharacter.controlEnabled = true;
                        }
                        this.showDefaultText(texts);
                        // Pick a random walkable target near the player, widening the range after every 10 tries.
                        int range = 80;
                        int tries = 0;
                        boolean found = false;
                        do {
                            tries++;
                            int targetX = GameScene.player.x + MathUtil.randomRange(40, range);
                            int targetY = GameScene.player.y + MathUtil.randomRange(40, range);
                            int tile = GameMain.playerManager.tileAt(targetX, targetY);
                            // A candidate is kept only if GameScene.canSee accepts it and its tile
                            // is neither -1 nor 1. The loop has no other exit.
                            if (GameScene.canSee(targetX, targetY) && (tile != -1) && (tile != 1)) {
                                found = true;
                                this.bubble = new MapEffect();
                                this.bubble.x = targetX;
                                this.bubble.y = targetY;
                                this.bubble.showBox = 0;
                                this.bubble.showBorder = 0;
                                this.anchor = GameHud.clickMarker;
                            }
                            // Tries are counted per range. The range grows after 11 misses in a
                            // row, going 80, 90, 100 and so on, and the count starts over.
                            if (tries > 10) {
                                range += 10;
                                tries = 0;
                            }
                        } while (!found);
                        break;
                    // Only the dialog is cleared; update moves to stage 1 once the player is
                    // within 10 px of the target on both axes.
                    case 5:
                        GameMain.clearCurrentDialog();
                        break;
                    // Steps 0 to 3, and any other step not listed, show the default text. The
                    // return has the same effect as the outer break.
                    default:
                        GameMain.clearCurrentDialog();
                        this.showDefaultText(texts);
                        return;
                }
                break;
            case 1:
                switch (this.step) {
                    case 2:
                        GameMain.clearCurrentDialog();
                        break;
                    case 5:
                        GameMain.clearCurrentDialog();
                        break;
                    case 9:
                        GameMain.clearCurrentDialog();
                        // A bottom-left bubble: x is 3 and the text bottom is 14 px above the last
                        // row. Anchor 2 puts the hand under its centre.
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            this.bubble.x = 3;
                            this.bubble.y = (GameMain.screenHeight - GameMain.rowHeight - 14);
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.anchor = 2;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        break;
                    default:
                        this.showDefaultText(texts);
                        break;
                }
                // Stage 1 returns for every step, so the outer break is never reached from here.
                return;
            case 2:
                switch (this.step) {
                    case 0:
                        GameMain.clearCurrentDialog();
                        // Uses row 0 of the indexed layout; stage 3 step 7 uses row 1 and stage 7
                        // step 0 row 2.
                        this.showIndexedText(0, texts);
                        break;
                    case 1:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            // This x uses 3 * rowGap and subtracts half a cell, so it sits left of
                            // the column used by steps 2, 3, 7 and 8.
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.cellSize + (InfoPanel.rowGap * 3) - InfoPanel.cellSize / 2, this.baseY + (InfoPanel.cellSize << 1) + 22, 5, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.cellSize + (InfoPanel.rowGap << 2) + InfoPanel.cellSize / 2, this.baseY + (InfoPanel.cellSize << 1) + 22, 3, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 4:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            // A bubble 80 wide starting at centerX - 40 is centred on screen.
                            this.bubble.x = GameMain.centerX - 40;
                            this.bubble.y = GameMain.screenHeight - GameMain.rowHeight - 14;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.anchor = 2;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        // Drawn only in mode-0 calls, and only while an item with actionType 4 and
                        // typeId 0 is passed (see drawBubble).
                        this.waitMode = 0;
                        break;
                    case 5:
                    case 6:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            // Steps 5 and 6 use the screen-centre dialog slot, which is also used
                            // by stages 4, 7, 8 and 9.
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, this.baseY + (InfoPanel.cellSize << 1) + 22, 6, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 9:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            this.bubble.x = GameMain.centerX - 40;
                            // Six pixels lower than the step-4 bubble, but otherwise the same.
                            this.bubble.y = GameMain.screenHeight - GameMain.rowHeight - 14 + 6;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.anchor = 2;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        this.waitMode = 0;
                        break;
                    // Builds no new hint and only opens drawBubble to mode 0. update sets step
                    // back to 9 once splashScreen is inactive.
                    case 10:
                        this.waitMode = 0;
                        break;
                    case 11:
                    case 12:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + (InfoPanel.cellSize << 1) + (InfoPanel.rowGap << 2) + InfoPanel.cellSize / 2, this.baseY + (InfoPanel.cellSize << 1) + 22, 3, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    // Rolls straight into stage 3 step 0 by calling refreshStep again. The
                    // recursion stops there, since stage 3 step 0 only builds a dialog.
                    case 13:
                        this.advanceStage();
                        this.refreshStep();
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                switch (this.step) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            // Steps 0 to 3 point at the column at leftX + 3 * cellSize - 40 + 4 *
                            // rowGap + cellSize / 2.
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.cellSize * 3 - 40 + (InfoPanel.rowGap << 2) + InfoPanel.cellSize / 2, this.baseY + (InfoPanel.cellSize << 1) + 22, 5, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    // Drawn in mode-0 calls only, for an item with actionType 3 and category 6.
                    case 4:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            this.bubble.x = GameMain.centerX - 40;
                            this.bubble.y = GameMain.screenHeight - GameMain.rowHeight - 14;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.anchor = 2;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        this.waitMode = 0;
                        break;
                    case 5:
                    case 6:
                        // Unlike the other stage-3 steps, this does not clear the previous dialog
                        // first; the new dialog replaces it in currentDialog.
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, this.baseY + (InfoPanel.cellSize << 1) + 22, 6, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 7:
                        GameMain.clearCurrentDialog();
                        this.showIndexedText(1, texts);
                        break;
                    case 8:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            // The bubble sits over the first InfoPanel column, with its text
                            // bottom 16 px plus half a cell below baseY + 2 * cellSize.
                            this.bubble.x = InfoPanel.getInstance().leftX + InfoPanel.rowGap + InfoPanel.rowGap / 2 + InfoPanel.cellSize / 2;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.y = this.baseY + (InfoPanel.cellSize << 1) + 16 + this.bubble.textHeight + InfoPanel.cellSize / 2;
                            this.bubble.anchor = 3;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        // waitMode -1 lets every drawBubble mode draw it, and stage 3 step 8 needs
                        // no item check.
                        this.waitMode = -1;
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                switch (this.step) {
                    case 0:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, this.baseY + (InfoPanel.cellSize << 1) + 22, 6, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 1:
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            // Steps 1 and 2 share an x to the right of the panel's grid, derived
                            // from maxX, ItemMenu.hotkeyMode and rowGap. Step 2 is lower by one
                            // cellSize.
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.cellSize * 3 + (InfoPanel.rowGap * 3) + (InfoPanel.maxX / 5 << 1) + ItemMenu.hotkeyMode + 16, 20 + this.baseY + (InfoPanel.cellSize << 1) + (InfoPanel.maxY / 12 << 3) / 2, 7, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 2:
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.cellSize * 3 + (InfoPanel.rowGap * 3) + (InfoPanel.maxX / 5 << 1) + ItemMenu.hotkeyMode + 16, 20 + this.baseY + InfoPanel.cellSize * 3 + (InfoPanel.maxY / 12 << 3) / 2, 7, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 3:
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            // Step 3 is centred on the panel, near its lower edge, which is
                            // derived from maxY, cellSize and rowGap.
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.maxX / 2, this.baseY + InfoPanel.cellSize * 3 + InfoPanel.maxY - (InfoPanel.cellSize << 1) - InfoPanel.rowGap - 20, 7, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 9:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            // A bottom-right bubble: its 80-wide box starts 83 px from the
                            // screen's right edge.
                            this.bubble.x = GameMain.screenWidth - 83;
                            this.bubble.y = GameMain.screenHeight - GameMain.rowHeight - 14;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.anchor = 2;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        this.waitMode = -1;
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                switch (this.step) {
                    case 0:
                        // Only when GameMain.isEnabled: the dialog and bubble are cleared, the
                        // player gets idleSprite, and timer restarts. update moves on to step 1
                        // after 20 ticks.
                        if (GameMain.isEnabled) {
                            GameMain.clearCurrentDialog();
                            this.bubble = null;
                            GameScene.player.sprite = Strings.idleSprite;
                            this.timer = 0;
                        }
                        break;
                    case 1:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.screenWidth - 96, GameMain.screenHeight - 23 - GameMain.miniMap.rows * MiniMap.scale - 16, 2, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 2:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            // The same spot as step 1, but with -1 as the fifth argument, the
                            // value showDefaultText also uses.
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.screenWidth - 96, GameMain.screenHeight - 23 - GameMain.miniMap.rows * MiniMap.scale - 16, -1, 90);
                            GameMain.currentDialog = dialog;
                        }
                        // The same event the touch version posts for this step.
                        EventBus.post(55, 15, GameMain.playerManager.state);
                        break;
                    case 3:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, 3, 60, 5, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 4:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.screenWidth - 93, 45, 5, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 5:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.screenWidth - 93, GameMain.screenHeight - GameMain.rowHeight, 2, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 6:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, GameMain.screenHeight - GameMain.rowHeight - 14 - 25, 2, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 7:
                        GameMain.clearCurrentDialog();
                        this.showDefaultText(texts);
                        break;
                    // Step 8 only clears the dialog and leaves the next move to other code.
                    case 8:
                        GameMain.clearCurrentDialog();
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                switch (this.step) {
                    case 0:
                    case 1:
                        // Steps 0 and 1 show the default text without clearing first; the new
                        // dialog replaces the old one in currentDialog.
                        this.showDefaultText(texts);
                        break;
                    case 2:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            this.bubble.x = 3;
                            this.bubble.y = (GameMain.screenHeight - GameMain.rowHeight - 14);
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.anchor = 2;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                switch (this.step) {
                    case 0:
                        GameMain.clearCurrentDialog();
                        this.showIndexedText(2, texts);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            // Clears the list of stage labels. For example, with 4 labels the
                            // dialog sits 80 px (or 96 px on touch screens) plus cellSize + 20
                            // below baseY.
                            int labelSpacing = 20;
                            if (GameMain.isTouchScreen) {
                                labelSpacing = 24;
                            }

                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.maxX / 2, labelSpacing * Strings.stageLabels.length + this.baseY + InfoPanel.cellSize + 20, 5, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 4:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            int offset = 0;
                            // Beside the top-right of the centred area, at baseX + maxX and baseY.
                            dialog.setup(texts[this.stage][this.step], this.panel, this.baseX + InfoPanel.maxX, this.baseY, 2, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 5:
                    case 7:
                    case 8:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, this.baseY + (InfoPanel.cellSize << 1) + 22, 6, 90);
                            GameMain.currentDialog = dialog;
                        }
                        break;
                    case 6:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            int bubbleX = InfoPanel.getInstance().leftX + InfoPanel.maxX / 2 + 30;
                            // The text bottom sits two textMargin rows below baseY, so the text
                            // top is baseY + 2 * textMargin - textHeight. Anchor 2 hangs the hand
                            // under the middle.
                            int bubbleY = this.baseY + (GameMain.textMargin << 1);
                            this.bubble = new MapEffect();
                            this.bubble.x = bubbleX;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            this.bubble.y = bubbleY;
                            this.bubble.anchor = 2;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        // Only drawBubble calls with mode 2 draw this.
                        this.waitMode = 2;
                        break;
                    case 9:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            this.bubble.x = this.baseX - InfoPanel.cellSize / 2;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            // The text top comes out fixed at baseY + 4.5 * cellSize + 16 (integer
                            // halves), below the panel's left edge.
                            this.bubble.y = this.baseY + InfoPanel.cellSize + InfoPanel.cellSize / 2 + InfoPanel.cellSize * 3 + 16 + this.bubble.textHeight;
                            this.bubble.anchor = 3;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        this.waitMode = -1;
                        break;
                    default:
                        break;
                }
                return;
            // Stage 8's placements are all kept in showStageText.
            case 8:
                this.showStageText(texts);
                return;
            case 9:
                switch (this.step) {
                    case 0:
                        GameMain.clearCurrentDialog();
                        this.showDefaultText(texts);
                        return;
                    case 1:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            this.bubble = new MapEffect();
                            this.bubble.x = InfoPanel.getInstance().leftX + InfoPanel.rowGap + InfoPanel.rowGap / 2;
                            this.bubble.wrapWidth = 80;
                            this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                            this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                            // The text top comes to baseY + 5 * cellSize + 16 whatever the line
                            // count, and waitMode -1 draws it in every mode.
                            this.bubble.y = (this.baseY + InfoPanel.cellSize * 5 + 16 + this.bubble.textHeight);
                            this.bubble.anchor = 3;
                            this.bubble.showBox = 1;
                            this.bubble.showBorder = 1;
                        }
                        this.waitMode = -1;
                        return;
                    case 2:
                    case 5:
                    case 6:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, this.baseY + (InfoPanel.cellSize << 1) + 22, 6, 90);
                            GameMain.currentDialog = dialog;
                            // Stage 9 returns early here, where other stages break; the outer
                            // break that follows has the same effect.
                            return;
                        }
                        break;
                    case 3:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.cellSize + InfoPanel.maxX / 4 - 45, this.baseY + InfoPanel.cellSize + 22, 5, 90);
                            GameMain.currentDialog = dialog;
                            return;
                        }
                        break;
                    case 4:
                        GameMain.clearCurrentDialog();
                        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                            ClientState dialog = new ClientState();
                            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.cellSize + InfoPanel.maxX / 4 * 3 - 45, this.baseY + InfoPanel.cellSize + 22, 5, 90);
                            GameMain.currentDialog = dialog;
                            return;
                        }
                        break;
                    // Last step: the tutorial ends with stage -1, and (-1, 0) is sent at once.
                    case 7:
                        GameMain.clearCurrentDialog();
                        this.stage = -1;
                        this.step = 0;
                        this.saveProgress();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current bubble when waitMode and the caller's mode agree and the stage's step and
     * item rules hold. Stages 2 and 3 (step 4) also check the item, while the other listed stages
     * need only a matching step and a non-null bubble.
     */
    public final void drawBubble(Canvas canvas, InventoryItem item, byte mode)
    {
        // Calls with any mode pass when waitMode is -1. Otherwise mode must equal waitMode, which
        // refreshStep resets to -2 on each call.
        if ((this.waitMode != mode) && (this.waitMode != -1)) {
            return;
        }

        switch(this.stage) {
            case 2:
                // Stage 2 draws at steps 4 and 9 only, and only for a non-null item with
                // actionType 4 and typeId 0.
                if (((this.step != 4)
                        && (this.step != 9))
                        || (item == null)
                        || (item.actionType != 4)
                        || (item.typeId != 0)
                        || (this.bubble == null)) {
                    break;
                }

                // The canvas is reset through GameMain.resetCanvas before each panel is drawn.
                GameMain.resetCanvas(canvas);
                drawTextPanel(canvas, this.bubble.x, this.bubble.y, this.bubble.wrapWidth, this.bubble.textHeight, this.bubble.anchor, this.lines);
                break;
            case 3:
                // Step 4 needs an item with actionType 3 and category 6, while step 8 draws for
                // any item, including null.
                if ((this.step == 4)
                    && (item != null)
                    && (item.actionType == 3)
                    && (item.category == 6)
                    && (this.bubble != null)) {
                    GameMain.resetCanvas(canvas);
                    drawTextPanel(canvas, this.bubble.x, this.bubble.y, this.bubble.wrapWidth, this.bubble.textHeight, this.bubble.anchor, this.lines);
                }

                if ((this.step == 8)
                    && (this.bubble != null)) {
                    GameMain.resetCanvas(canvas);
                    drawTextPanel(canvas, this.bubble.x, this.bubble.y, this.bubble.wrapWidth, this.bubble.textHeight, this.bubble.anchor, this.lines);
                }
                break;
            case 4:
                if ((this.step == 9)
                    && (this.bubble != null)) {
                    GameMain.resetCanvas(canvas);
                    drawTextPanel(canvas, this.bubble.x, this.bubble.y, this.bubble.wrapWidth, this.bubble.textHeight, this.bubble.anchor, this.lines);
                }
                break;
            case 7:
                if ((( this.step == 6)
                    || (this.step == 9))
                    && (this.bubble != null)) {
                    GameMain.resetCanvas(canvas);
                    drawTextPanel(canvas, this.bubble.x, this.bubble.y, this.bubble.wrapWidth, this.bubble.textHeight, this.bubble.anchor, this.lines);
                }
                break;
            case 8:
                if ((( this.step == 7)
                    && (this.bubble != null))) {
                    GameMain.resetCanvas(canvas);
                    drawTextPanel(canvas, this.bubble.x, this.bubble.y, this.bubble.wrapWidth, this.bubble.textHeight, this.bubble.anchor, this.lines);
                }
                break;
            case 9:
                if (this.step == 1
                    && (this.bubble != null)) {
                    GameMain.resetCanvas(canvas);
                    drawTextPanel(canvas, this.bubble.x, this.bubble.y, this.bubble.wrapWidth, this.bubble.textHeight, this.bubble.anchor, this.lines);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Draws a white rounded panel with a thin border and centred text, plus a bobbing hand picked
     * by pointer. Here x is the panel's left edge and y the bottom of its text, so the box grows
     * upward as height grows.
     */
    public static void drawTextPanel(Canvas canvas, int x, int y, int width, int height, int pointer, String[] textLines)
    {
        // Example: with x 10, y 200, width 80 and height 36, the text top is 164. The box then
        // spans y 156 to 207 and x 2 to 97, including the 8 px margins and the 1 px border.
        int top = y - height;
        int left = x;

        // White body: a centre band 16 px taller than the text, plus 8 px side strips that leave
        // the four corners free for the images.
        canvas.setColor(-1);
        canvas.fillRect(left, top - 8, width, height + 16);
        canvas.fillRect(left - 7, top, 8, height);
        canvas.fillRect(left + width, top, 8, height);
        // Four 1 px border lines sit on the outer edge of the margins; the corners come from the
        // image below.
        canvas.setColor(-15528179);
        canvas.fillRect(left, top - 8, width, 1);
        canvas.fillRect(left, top + height + 7, width, 1);
        canvas.fillRect(left - 8, top, 1, height);
        canvas.fillRect(left + width + 7, top, 1, height);
        // The four 8 by 8 corners are cut from one column of Tooltip.images[0], at source rows 0
        // (top-left), 8 (top-right), 24 (bottom-left) and 16 (bottom-right).
        canvas.drawRegion(Tooltip.images[0], 0, 0, 8, 8, 0, left - 8, top - 8, 0);
        canvas.drawRegion(Tooltip.images[0], 0, 8, 8, 8, 0, left + width, top - 8, 0);
        canvas.drawRegion(Tooltip.images[0], 0, 24, 8, 8, 0, left - 8, top + height, 0);
        canvas.drawRegion(Tooltip.images[0], 0, 16, 8, 8, 0, left + width, top + height, 0);

        for (int line = 0; line < textLines.length; ++line) {
            // Each line is drawn at the panel's centre x, textMargin apart, starting one pixel
            // below the text top.
            Fonts.font.drawString(canvas, textLines[line], left + width / 2, top + 1 + line * GameMain.textMargin, 2);
        }

        // Pointers 0 to 2 put the hand from y + 2, at the left end, right end or middle. Pointers
        // 3 to 5 put a flipped hand from top - 18 at the same three spots. Pointers 7 and 8 put it
        // at the left or right side, halfway down the text. Any other value, such as -1, draws no
        // hand.
        switch(pointer) {
            case 0:
                // The hand bobs by frameCounter / 2 % 4, so it moves 0 to 3 px and changes every
                // second frame; for example, frameCounter 7 gives 3 and 8 gives 0.
                canvas.drawImage(ActionBar.getSelectedHandImage(), x, y + 2 + GameMain.frameCounter / 2 % 4, 0);
                return;
            case 1:
                canvas.drawImage(ActionBar.getSelectedHandImage(), x + width, y + 2 + GameMain.frameCounter / 2 % 4, 24);
                return;
            case 2:
                canvas.drawImage(ActionBar.getSelectedHandImage(), x + width / 2, y + 2 + GameMain.frameCounter / 2 % 4, 17);
                return;
            case 3:
                canvas.drawRegion(ActionBar.getSelectedHandImage(), 0, 0, 12, 16, 1, x, y - height - 18 + GameMain.frameCounter / 2 % 4, 0);
                return;
            case 4:
                canvas.drawRegion(ActionBar.getSelectedHandImage(), 0, 0, 12, 16, 1, x + width, y - height - 18 + GameMain.frameCounter / 2 % 4, 24);
                return;
            case 5:
                canvas.drawRegion(ActionBar.getSelectedHandImage(), 0, 0, 12, 16, 1, x + width / 2, y - height - 18 + GameMain.frameCounter / 2 % 4, 17);
                return;
            case 7:
                canvas.drawRegion(ActionBar.getSelectedHandImage(), 0, 0, 12, 16, 5, x + GameMain.frameCounter / 2 % 4, y - height / 2, 10);
                return;
            case 8:
                canvas.drawRegion(ActionBar.getSelectedHandImage(), 0, 0, 12, 16, 4, x + width + 1 + GameMain.frameCounter / 2 % 4, y - height / 2, 6);
                break;
            default:
                break;
        }

    }

    /**
     * Runs once per call while a stage is active. It handles the restart countdown first, then the
     * timed and positional checks of stages 0, 2 and 5.
     */
    public final void update()
    {
        if (this.stage < 0) {
            return;
        }

        if (this.countdown > 0) {
            --this.countdown;
            // Acting at 1 rather than 0 means a countdown of 20 shows the step after 19 calls. If
            // a dialog or overlay is still open, it waits another 20 calls.
            if (this.countdown == 1) {
                if ((GameMain.currentDialog == null) && (GameMain.overlay == null)) {
                    this.refreshStep();
                } else {
                    this.countdown = 20;
                }
            }
        }

        switch(this.stage) {
            case 0:
                if ((this.step == -4) || (this.step == -2)) {
                    this.timer++;

                    if (GameMain.currentDialog != null) {
                        GameMain.clearCurrentDialog();
                        // Any dialog during the scripted walk is closed. countdown -1 also stops a
                        // pending restart, since only values above 0 are counted down.
                        this.countdown = -1;
                    }

                    // The walk step ends when the player's path is null and more than 10 ticks
                    // have passed; then the next step (-3 or -1) is shown.
                    if ((GameScene.player.path == null) && (this.timer > 10)) {
                        ++this.step;
                        this.refreshStep();
                    }
                }

                if (this.step == -3) {
                    if (GameMain.currentDialog != null) {
                        GameMain.clearCurrentDialog();
                    }

                    this.timer++;
                    // After 61 calls at step -3 the walk to step -2 begins, and timer is zeroed
                    // again.
                    if (this.timer > 60) {
                        ++this.step;
                        this.refreshStep();
                        this.timer = 0;
                    }
                }

                if ((this.step == 5)
                        && (this.bubble != null) && (MathUtil.abs(GameScene.player.x - this.bubble.x) < 10) && (MathUtil.abs(GameScene.player.y - this.bubble.y) < 10)) {
                    this.bubble = null;
                    this.advanceStage();
                    this.refreshStep();
                    return;
                }
                break;
            case 2:
                // Once the splash screen is no longer active, step 10 falls back to 9 without a
                // refreshStep, so the shown hint stays and drawBubble's step-9 rule applies to it.
                if (!GameMain.splashScreen.active && (this.step == 10)) {
                    this.step = 9;
                    return;
                }
                break;
            case 5:
                if (this.step == 0) {
                    this.timer++;
                    // Stage 5 step 0 waits 20 calls, counted from the timer zeroed when the step
                    // began, before showing step 1.
                    if (this.timer >= 20) {
                        ++this.step;
                        this.refreshStep();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Places the hints of stage 8, the only stage routed here. Dialog steps return as soon as
     * their dialog is set, and an empty text falls through to the same end. Step 7 shows a bubble
     * instead, and step 10 only clears.
     */
    private void showStageText(String[][] texts)
    {
        switch(this.step) {
            case 0:
                GameMain.clearCurrentDialog();
                if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                    ClientState dialog = new ClientState();
                    dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, this.baseY + (InfoPanel.cellSize << 1) + 22, 6, 90);
                    GameMain.currentDialog = dialog;
                    return;
                }
                break;
            case 1:
                GameMain.clearCurrentDialog();
                if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                    ClientState dialog = new ClientState();
                    // Steps 1 to 3 share one spot right of the panel's middle, at leftX + rowGap +
                    // maxX / 2 + maxX / 8 and halfway down maxY.
                    dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.rowGap + InfoPanel.maxX / 2 + InfoPanel.maxX / 8, this.baseY + (InfoPanel.cellSize << 1) + InfoPanel.maxY / 2, 7, 90);
                    GameMain.currentDialog = dialog;
                    return;
                }
                break;
            case 2:
                GameMain.clearCurrentDialog();
                if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                    ClientState dialog = new ClientState();
                    dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.rowGap + InfoPanel.maxX / 2 + InfoPanel.maxX / 8, this.baseY + (InfoPanel.cellSize << 1) + InfoPanel.maxY / 2, 7, 90);
                    GameMain.currentDialog = dialog;
                    return;
                }
                break;
            case 3:
                GameMain.clearCurrentDialog();
                if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                    ClientState dialog = new ClientState();
                    dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.rowGap + InfoPanel.maxX / 2 + InfoPanel.maxX / 8, this.baseY + (InfoPanel.cellSize << 1) + InfoPanel.maxY / 2, 7, 90);
                    GameMain.currentDialog = dialog;
                    return;
                }
                break;
            case 4:
                GameMain.clearCurrentDialog();
                if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                    ClientState dialog = new ClientState();
                    dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, this.baseY + (InfoPanel.cellSize << 1) + 22, 6, 90);
                    GameMain.currentDialog = dialog;
                    return;
                }
                break;
            case 5:
            case 6:
            case 8:
            case 9:
                GameMain.clearCurrentDialog();
                if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                    ClientState dialog = new ClientState();
                    dialog.setup(texts[this.stage][this.step], this.panel, GameMain.centerX - 45, this.baseY + (InfoPanel.cellSize << 1) + 22, 6, 90);
                    GameMain.currentDialog = dialog;
                    return;
                }
                break;
            case 7:
                GameMain.clearCurrentDialog();
                if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
                    this.bubble = new MapEffect();
                    // Anchor -1 draws the panel with no hand, and waitMode 3 limits drawing to
                    // mode-3 calls.
                    this.bubble.x = InfoPanel.getInstance().leftX + InfoPanel.rowGap + InfoPanel.rowGap / 2 + InfoPanel.maxX / 8 * 3;
                    this.bubble.wrapWidth = 80;
                    this.lines = Fonts.font.wrap(texts[this.stage][this.step], this.bubble.wrapWidth);
                    this.bubble.textHeight = (this.lines.length * GameMain.textMargin);
                    this.bubble.y = this.baseY + InfoPanel.cellSize;
                    this.bubble.anchor = -1;
                    this.bubble.showBox = 1;
                    this.bubble.showBorder = 1;
                }

                this.waitMode = 3;
                return;
            case 10:
                GameMain.clearCurrentDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the current text as a wide dialog near the bottom, without clearing any previous
     * dialog itself. Nothing is shown if the step is past the row's end or its text is empty.
     */
    private void showDefaultText(String[][] texts)
    {
        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
            // The width is the screen width less 30, capped at 200: a 176 px screen gives 146, and
            // 480 gives 200. left then centres it on centerX.
            int width = GameMain.screenWidth - 30;
            if (width > 200) {
                width = 200;
            }

            int left = GameMain.centerX - width / 2;
            int top = GameMain.screenHeight - (GameMain.rowHeight << 1);
            ClientState dialog = new ClientState();
            dialog.setup(texts[this.stage][this.step], this.panel, left, top, -1, width);
            GameMain.currentDialog = dialog;
        }

    }

    /**
     * Shows the current text at one of a column of slots over the panel's first column, one
     * cellSize apart; index picks the slot. It clears the old dialog itself.
     */
    private void showIndexedText(int index, String[][] texts)
    {
        GameMain.clearCurrentDialog();
        if ((this.step < texts[this.stage].length) && (texts[this.stage][this.step].length() > 0)) {
            ClientState dialog = new ClientState();
            // With cellSize 20, for example, index 1 puts the dialog's y at baseY + 20 + 16 + 20 +
            // 10, which is baseY + 66.
            dialog.setup(texts[this.stage][this.step], this.panel, InfoPanel.getInstance().leftX + InfoPanel.rowGap + InfoPanel.rowGap / 2 + InfoPanel.cellSize / 2, this.baseY + InfoPanel.cellSize + 16 + index * InfoPanel.cellSize + InfoPanel.cellSize / 2, 3, 90);
            GameMain.currentDialog = dialog;
        }

    }
}
