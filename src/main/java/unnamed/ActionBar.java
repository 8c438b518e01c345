/*
 * Holds the game's shared interface images and sprites in static fields, loads them at startup or
 * on first use, and provides static drawing helpers for tiled panels, framed boxes, tabs, weather
 * particles and shadowed text. loadImages fills the HUD images and, through loadPanelImages, also
 * writes into InfoPanel, Tooltip, Entity and GameHud static fields and measures frame and border
 * pieces for GameHud, so it has to run before anything draws with them. The private getters load
 * their image on the first call and keep it in a private static field. An instance carries three
 * bottom-bar HudLabel widgets: paintBar and paintLabels draw them, and handleNavKeys and
 * handleTouchInput route held keys or touches to them. The remaining instance hooks are empty, and
 * isBlocking and isOverlay return false.
 */
package unnamed;

public class ActionBar {

    public static ImageUtil frameImageA;

    public static ImageUtil frameImageB;

    public static ImageUtil frameImageC;

    public static ImageUtil frameImageD;

    public static ImageUtil frameImageE;

    /**
     * Filled alongside frameImagesAlt, index for index, so after loadPanelImages both arrays hold
     * eight images.
     */
    public static ImageUtil[] frameImages;

    public static ImageUtil[] frameImagesAlt;

    public static ImageUtil frameImageF;

    /**
     * This field and the two below stay null until getLockImage, getStarsImage or getSwitchOnImage
     * loads them on the first call.
     */
    private static ImageUtil lockImage;

    private static ImageUtil starsImage;

    private static ImageUtil switchOnImage;

    public static Sprite panelSprite;

    public static Sprite frameSprite;

    public static Sprite buttonSprite;

    public static Sprite iconSprite;

    public static Sprite[] spriteSet;

    public static Sprite arrowSprite;

    public static Sprite coinSprite;

    public static Sprite heartSprite;

    public static Sprite starSprite;

    public static Sprite gemSprite;

    public static ImageUtil cellImage;

    public static ImageUtil boardImage;

    public static ImageUtil bannerImage;

    public static ImageUtil iconImage;

    public static ImageUtil[] tileImages;

    /**
     * Any of the three bottom-bar widgets may be null; every draw and input method of this class
     * skips a null widget.
     */
    public HudLabel leftWidget;

    public HudLabel middleWidget;

    public HudLabel rightWidget;

    public static ImageUtil[] topSlotImages = new ImageUtil[3];

    public static ImageUtil[] sideSlotImages = new ImageUtil[4];

    public static ImageUtil backgroundImage;

    public static ImageUtil overlayImage;

    public static ImageUtil cursorImage;

    public static ImageUtil pointerImage;

    public static ImageUtil shadowImage;

    public static ImageUtil cornerImage;

    /**
     * Null until getSelectedHandImage loads it; textImage0 to textImage3 and logo182Image follow
     * the same pattern through their own getters.
     */
    private static ImageUtil selectedHandImage;

    private static ImageUtil textImage0;

    private static ImageUtil textImage1;

    private static ImageUtil textImage3;

    private static ImageUtil textImage2;

    public static ImageUtil dialogImage;

    public static ImageUtil dialogBorderImage;

    public static ImageUtil scrollImage;

    public static ImageUtil buttonImage;

    private static ImageUtil logo182Image;

    public static ImageUtil keyImage;

    public static ImageUtil shortLabelImage;

    public static ImageUtil longLabelImage;

    public static ImageUtil pageImage;

    public static ImageUtil ribbonImage;

    public static ImageUtil medalImage;

    public static ImageUtil chestImage;

    public static ImageUtil potionImage;

    public static ImageUtil bagImage;

    public static ImageUtil scrollBarImage;

    public static ImageUtil sparkImage;

    public static ImageUtil crownImage;

    public static ImageUtil gemIcon;

    public static Sprite fireSprite;

    public static Sprite lightSprite;

    public static ImageUtil[] slotTiles = new ImageUtil[11];

    /**
     * Four tiles chosen by tileForLevel in bands of 40 levels, filled by loadPanelImages.
     */
    public static ImageUtil[] levelTiles = new ImageUtil[4];

    /**
     * logoImage and the three quest sprites below are created on first request by getLogoImage and
     * the getQuest getters.
     */
    private static ImageUtil logoImage;

    private static Sprite questIcon;

    private static Sprite questDlIcon;

    private static Sprite questBangIcon;


    /** HUD images: bars, frames and icons of the player and target panels and the action ring. */
    public static ImageUtil avatarFrame;
    public static ImageUtil barFill;
    public static ImageUtil barFrame;
    public static ImageUtil cooldownMask;
    public static ImageUtil mailIcon;
    public static ImageUtil mountIcon;
    public static ImageUtil newMailIcon;
    public static ImageUtil panelBackground;
    public static ImageUtil rankIcons;
    public static ImageUtil slotFrame;
    public static ImageUtil statusPanel;
    public static ImageUtil targetBarFill;
    public static ImageUtil targetBarFrame;
    /** The pieces of the screen border (corner, edges) and of the panel frame. */
    public static ImageUtil[] borderParts = new ImageUtil[3];
    public static ImageUtil[] frameParts = new ImageUtil[4];
    public static Sprite checkedIcon;
    public static Sprite uncheckedIcon;
    /** Animated icons of the event counters. */
    public static Sprite[] effectSprites = new Sprite[5];
    /** Label colours of switched-on and switched-off options, and of the attack modes. */
    public static int colorOn = 0x78E650;
    public static int colorOff = 0xA0A0A0;
    /**
     * Seven entries; entry 1 has the same value as colorOn.
     */
    public static int[] modeColors = {0xFFFFFF, 0x78E650, 0xFFE65A, 0xFF7850, 0xFF4B3C, 0x78D2FF, 0xDC8CFF};
    /**
     * These four stay null until dropImage(), hudOverlay(), giftSprite() or statusIcons() first
     * asks for them.
     */
    private static ImageUtil dropImage;
    private static ImageUtil hudOverlay;
    private static Sprite giftSprite;
    private static Sprite statusIcons;

    /**
     * Builds the resource path from a bare name, so ui("border0") loads
     * /guigame/interface/border0.png; every image of loadImages and loadPanelImages goes through
     * it.
     */
    private static ImageUtil ui(String name) {
        return ImageUtil.load("/guigame/interface/" + name + ".png");
    }

    /** Loads the HUD images above; run once when the game starts. */
    public static void loadImages() {
        avatarFrame = ui("avatar");
        barFill = ui("barfill");
        barFrame = ui("barframe");
        cooldownMask = ui("cooldown");
        mailIcon = ui("mail");
        mountIcon = ui("mount");
        newMailIcon = ui("newmail");
        panelBackground = ui("panelbg");
        rankIcons = ui("rank");
        slotFrame = ui("slot");
        statusPanel = ui("status");
        targetBarFill = ui("targetfill");
        targetBarFrame = ui("targetframe");
        // The piece counts come from the array lengths, so border0 to border2 and frame0 to frame3
        // are the files loaded.
        for (int i = 0; i < borderParts.length; i++) {
            borderParts[i] = ui("border" + i);
        }
        for (int i = 0; i < frameParts.length; i++) {
            frameParts[i] = ui("frame" + i);
        }
        // effect0 to effect4, each sheet cut into 16 by 16 frames.
        for (int i = 0; i < effectSprites.length; i++) {
            effectSprites[i] = new Sprite(ui("effect" + i), 16, 16);
        }
        checkedIcon = new Sprite(ui("checked"), 13, 13);
        uncheckedIcon = new Sprite(ui("unchecked"), 13, 13);
        // The HUD tiles frames and borders by the sizes of their pieces.
        for (int i = 0; i < frameParts.length; i++) {
            // GameHud.frameW and frameH are written at indexes 0 to 3 and borderW and borderH at 0
            // to 2, so those arrays need at least that many entries; the sizes are read from the
            // loaded images, which is why these loops come after the loads.
            GameHud.frameW[i] = ImageUtil.getWidth(frameParts[i].image);
            GameHud.frameH[i] = ImageUtil.getHeight(frameParts[i].image);
        }
        for (int i = 0; i < borderParts.length; i++) {
            GameHud.borderW[i] = ImageUtil.getWidth(borderParts[i].image);
            GameHud.borderH[i] = ImageUtil.getHeight(borderParts[i].image);
        }
        // Fills frameImages, levelTiles, cornerImage and the InfoPanel tiles that the
        // panel-drawing helpers of this class read, so those helpers must not run before this.
        loadPanelImages();
        // The digit fonts of the ranking and list numbers.
        DigitFont.loadFonts();
    }

    /** The panel, tab, item-frame and icon images of the screens, and of InfoPanel, Tooltip, Entity and GameHud. */
    private static void loadPanelImages() {
        // Item frames by grade (index 7: the empty or selected cell), 28 x 28.
        frameImages = new ImageUtil[8];
        frameImagesAlt = new ImageUtil[8];
        for (int i = 0; i < frameImages.length; i++) {
            frameImages[i] = ui("itemframe" + i);
            frameImagesAlt[i] = ui("itemframealt" + i);
        }
        frameImageC = ui("lockframe");
        dialogImage = ui("selframe");
        cursorImage = ui("cursor");
        // level0 to level3, one per band of tileForLevel.
        for (int i = 0; i < levelTiles.length; i++) {
            levelTiles[i] = ui("level" + i);
        }
        // Elite badges, 10 px rows by elite level, as in rankIcons.
        boardImage = ui("rank");
        cellImage = ui("keylabels");
        // Source of the four 5 by 5 panel corners that paintFramedPanel and paintTilePanel cut out
        // by row.
        cornerImage = ui("corners");
        crownImage = ui("tabtop");
        ribbonImage = ui("tab_on");
        pageImage = ui("tab");
        pointerImage = ui("tabdot");
        gemIcon = ui("paneltitle");
        keyImage = ui("panelkey");
        shortLabelImage = ui("title_s");
        longLabelImage = ui("title_l");
        sparkImage = ui("spark");
        arrowSprite = new Sprite(ui("listarrow"), 9, 9);
        // Tab corners: fire 8 frames, light 4 frames for each of the 7 colours.
        fireSprite = new Sprite(ui("tabfire"), 6, 6);
        lightSprite = new Sprite(ui("tablight"), 6, 6);
        // Panel tiles (32 x 32), tab icon sheets (24 px rows), slot placeholders (20 px rows), scroll arrows.
        InfoPanel.iconSprites[1] = ui("tile1");
        InfoPanel.iconSprites[2] = ui("tile2");
        InfoPanel.iconSprites[12] = ui("tile12");
        InfoPanel.iconSprites[3] = ui("tabicons");
        InfoPanel.selectedIcon = ui("tabicons_on");
        InfoPanel.iconSprites[6] = ui("slotholders");
        InfoPanel.iconSprites[7] = ui("scrollarrows");
        // Speech bubble corners (8 px rows) and its tail.
        Tooltip.images[0] = ui("bubble");
        Tooltip.images[1] = ui("bubbletail");
        // place0 to place3 go to the first, second, third and other-rank icons in that order.
        Entity.arrowImage = ui("arrow");
        Entity.markerIcon = ui("marker");
        Entity.shadowImage = ui("shadow");
        Entity.rankIconFirst = ui("place0");
        Entity.rankIconSecond = ui("place1");
        Entity.rankIconThird = ui("place2");
        Entity.rankIconOther = ui("place3");
        GameHud.alertIcon = ui("alert");
        GameHud.cursorIcon = ui("movecursor");
        GameHud.iconSheet = ui("chaticon");
        // The sheets are cut into 10 by 10 and 12 by 12 frames.
        GameHud.auxButton = new Sprite(ui("serverstate"), 10, 10);
        GameHud.iconButton = new Sprite(ui("rowicons"), 12, 12);
    }

    /** The raindrop and snowflake strip of the weather, 12 x 16 frames. */
    public static ImageUtil dropImage() {
        if (dropImage == null) {
            dropImage = ui("drop");
        }
        return dropImage;
    }

    /** The frame drawn over the top of the world view. */
    public static ImageUtil hudOverlay() {
        if (hudOverlay == null) {
            hudOverlay = ui("hud");
        }
        return hudOverlay;
    }

    /** Gift box icon, 4 frames of 12 x 19 (2 and 3 blink when a gift waits). */
    public static Sprite giftSprite() {
        if (giftSprite == null) {
            giftSprite = new Sprite(ui("gift"), 12, 19);
        }
        return giftSprite;
    }

    /** Message and request icons, 4 frames of 12 x 12: 0/1 blink for messages, 2/3 for requests. */
    public static Sprite statusIcons() {
        if (statusIcons == null) {
            statusIcons = new Sprite(ui("statusicons"), 12, 12);
        }
        return statusIcons;
    }

    /** Darkens everything drawn so far, under a panel. */
    public static void dimScreen(Canvas canvas) {
        // The canvas is reset first; then a translucent fill with colour 0 covers the whole
        // screenWidth by screenHeight rectangle from the origin.
        GameMain.resetCanvas(canvas);
        canvas.setTranslucentColor(0);
        canvas.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    /** A raindrop's streak of the given length ending at x, y, with a splash ring of radius. */
    public static void drawDrop(Canvas canvas, int radius, int x, int y, int length) {
        // The streak slants by a quarter of its length: with length 16 it runs from x - 4, y - 16
        // down to x, y.
        canvas.setColor(0xB4D2FF);
        canvas.drawLine(x - length / 4, y - length, x, y);
        // The splash is an ellipse twice as wide as it is tall, centred on x: radius 6 gives a 12
        // by 6 ring with its top-left corner at x - 6, y - 3; a radius of 0 or less draws only the
        // streak.
        if (radius > 0) {
            canvas.graphics.drawArc(x - radius, y - radius / 2, radius << 1, radius, 0, 360);
        }
    }

    /** A snowflake of the given radius at x, y, drifting down a trail of length. */
    public static void drawSnow(Canvas canvas, int radius, int x, int y, int length) {
        canvas.setColor(0xFFFFFF);
        // The radius is raised to at least 1, so radius 0 still draws a 2 by 2 disc with its
        // top-left corner at x - 1, y - 1.
        int r = radius > 0 ? radius : 1;
        canvas.graphics.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);
    }

    public static ImageUtil tileForLevel(int level) {
        // Below 40 gives tile 0, negative levels included; 40 to 79 gives tile 1, 80 to 119 tile
        // 2, and 120 or more tile 3, so level 85 returns levelTiles[2]. Before loadPanelImages has
        // run the array holds nulls.
        if (level < 40) {
            return levelTiles[0];
        } else if (level > 39 && level < 80) {
            return levelTiles[1];
        } else if (level > 79 && level < 120) {
            return levelTiles[2];
        } else {
            return levelTiles[3];
        }
    }

    public static ImageUtil getTextImage3() {
        if (textImage3 == null) {
            textImage3 = ImageUtil.load("/text/3.png");
        }

        return textImage3;
    }

    public static ImageUtil getSwitchOnImage() {
        if (switchOnImage == null) {
            switchOnImage = ImageUtil.load("/UI/Swith_on.png");
        }

        return switchOnImage;
    }

    public static ImageUtil getStarsImage() {
        if (starsImage == null) {
            starsImage = ImageUtil.load("/UI/imgStars.png");
        }

        return starsImage;
    }

    public static ImageUtil getLockImage() {
        if (lockImage == null) {
            lockImage = ImageUtil.load("/guigame/interface/lock.png");
        }

        return lockImage;
    }

    /**
     * Draws the bar only when no dialog is open and the splash screen is not active; the canvas is
     * reset in either case.
     */
    public void renderIfActive(Canvas canvas) {
        GameMain.resetCanvas(canvas);
        if (GameMain.currentDialog == null && !GameMain.splashScreen.active) {
            this.paintBar(canvas);
        }

    }

    /** Per-frame logic of the element that has the focus; the bar itself has none. */
    public void update() {
    }

    public boolean isBlocking() {
        return false;
    }

    public void onClick() {
    }

    /**
     * Only resets the canvas; nothing of the bar is drawn.
     */
    public static void prepareFrame(Canvas canvas) {
        GameMain.resetCanvas(canvas);
    }

    public void onKey(int key) {
    }

    /**
     * All three widgets share the baseline screenHeight - fontHeight / 2 - 1, for example 312 on a
     * 320-high screen with a 14-pixel font; leftWidget is passed x = itemHeight, middleWidget x =
     * screenWidth - itemHeight near the right edge, and rightWidget x = centerX.
     */
    public final void paintBar(Canvas canvas) {
        // The small-screen branch resets the canvas before drawing; the other branch draws on the
        // canvas in whatever state the caller left it, with the same positions.
        if (GameMain.isSmallScreen) {
            Canvas target = canvas;
            ActionBar bar = this;
            GameMain.resetCanvas(canvas);
            if (bar.leftWidget != null) {
                bar.leftWidget.draw(target, GameMain.itemHeight, GameMain.screenHeight - Constants.fontHeight / 2 - 1, false);
            }

            if (bar.middleWidget != null) {
                bar.middleWidget.draw(target, GameMain.screenWidth - GameMain.itemHeight, GameMain.screenHeight - Constants.fontHeight / 2 - 1, false);
            }

            if (bar.rightWidget != null) {
                bar.rightWidget.draw(target, GameMain.centerX, GameMain.screenHeight - Constants.fontHeight / 2 - 1, false);
            }
        } else {
            if (this.leftWidget != null) {
                this.leftWidget.draw(canvas, GameMain.itemHeight, GameMain.screenHeight - Constants.fontHeight / 2 - 1, false);
            }

            if (this.middleWidget != null) {
                this.middleWidget.draw(canvas, GameMain.screenWidth - GameMain.itemHeight, GameMain.screenHeight - Constants.fontHeight / 2 - 1, false);
            }

            if (this.rightWidget != null) {
                this.rightWidget.draw(canvas, GameMain.centerX, GameMain.screenHeight - Constants.fontHeight / 2 - 1, false);
            }
        }

    }

    /**
     * Returns early under the same conditions that make renderIfActive skip the bar, so labels
     * never show over a dialog or the splash screen.
     */
    public final void paintLabels(Canvas canvas) {
        if (GameMain.splashScreen.active || GameMain.currentDialog != null) {
            return;
        }

        GameMain.resetCanvas(canvas);
        // Small screens draw unshadowed mainFont text at x 27 and screenWidth - 27 on y =
        // screenHeight - rowHeight / 2 + 1; larger screens use drawText with a shadow at x 30 and
        // screenWidth - 30, 5 pixels higher. With rowHeight 20 on a 320-high screen the baselines
        // are 311 and 306.
        if (GameMain.isSmallScreen) {
            Canvas target = canvas;
            ActionBar bar = this;
            if (bar.leftWidget != null) {
                Fonts.mainFont.drawString(target, bar.leftWidget.getText(), 27, GameMain.screenHeight - GameMain.rowHeight / 2 + 1, 2);
            }

            if (bar.middleWidget != null) {
                Fonts.mainFont.drawString(target, bar.middleWidget.getText(), GameMain.screenWidth - 27, GameMain.screenHeight - GameMain.rowHeight / 2 + 1, 2);
            }

            if (bar.rightWidget != null) {
                Fonts.mainFont.drawString(target, bar.rightWidget.getText(), GameMain.centerX, GameMain.screenHeight - GameMain.rowHeight / 2 + 1, 2);
            }
        } else {
            if (this.leftWidget != null) {
                drawText(canvas, this.leftWidget.getText(), 30, GameMain.screenHeight - GameMain.rowHeight / 2 - 4, 2);
            }

            if (this.middleWidget != null) {
                drawText(canvas, this.middleWidget.getText(), GameMain.screenWidth - 30, GameMain.screenHeight - GameMain.rowHeight / 2 - 4, 2);
            }

            if (this.rightWidget != null) {
                drawText(canvas, this.rightWidget.getText(), GameMain.centerX, GameMain.screenHeight - GameMain.rowHeight / 2 - 4, 2);
            }
        }

    }

    public static ImageUtil getSelectedHandImage() {
        if (selectedHandImage == null) {
            selectedHandImage = ImageUtil.load("/guigame/interface/selected_hand.png");
        }

        return selectedHandImage;
    }

    /**
     * The pointer and event hooks do nothing in this class; the bar's own touches are polled in
     * handleTouchInput.
     */
    public void onPointerDrag(int x, int y) {
    }

    public void onPointerDown(int x, int y) {
    }

    public void onPointerUp(int x, int y) {
    }

    public void onEvent(int eventId, Object data) {
    }

    /**
     * Tiles iconSprites[12] over the panel area and then lets GameHud.drawFrame draw the border
     * around the enlarged size.
     */
    public static void paintPanel(Canvas canvas, int x, int y, int width, int height, int style) {
        int panelWidth = width;
        int panelHeight = height;
        if (width < 35) {
            panelWidth = 35;
        }

        // The 6 extra pixels are added after the minimum width of 35, so a width of 20 becomes 41.
        panelWidth += 6;
        int cols = (panelWidth - 6) / 32;
        int rows = (panelHeight - 6) / 32;
        // rows was already taken from the original height; only the size given to the last row and
        // to drawFrame is rounded up to an even number.
        if (height % 2 != 0) {
            panelHeight = height + 1;
        }

        // Draws cols + 1 by rows + 1 tiles; the last column and row are pinned to the right and
        // bottom edges, overlapping the tile before them instead of running past the panel. Width
        // 100 and height 81 give panelWidth 106, panelHeight 82, cols 3 and rows 2: columns at x +
        // 3, 35, 67 and 71, rows at y + 3, 35 and 47.
        for (int col = 0; col <= cols; ++col) {
            for (int row = 0; row <= rows; ++row) {
                if (col == cols) {
                    if (row == rows) {
                        canvas.drawImage(InfoPanel.iconSprites[12], x - 3 + panelWidth - 32, y - 3 + panelHeight - 32, 0);
                    } else {
                        canvas.drawImage(InfoPanel.iconSprites[12], x - 3 + panelWidth - 32, y + 3 + row * 32, 0);
                    }
                } else if (row == rows) {
                    canvas.drawImage(InfoPanel.iconSprites[12], x + 3 + (col << 5), y - 3 + panelHeight - 32, 0);
                } else {
                    canvas.drawImage(InfoPanel.iconSprites[12], x + 3 + (col << 5), y + 3 + row * 32, 0);
                }
            }
        }

        GameHud.drawFrame(canvas, x, y, panelWidth, panelHeight);
    }

    /**
     * Same tiling as paintPanel but without the extra 6 pixels, so the last column and row sit at
     * panelWidth - 35 and panelHeight - 35, which is the same as -3 + size - 32.
     */
    public static void paintTiledBar(Canvas canvas, int x, int y, int width, int height, int style) {
        int panelWidth = width;
        int panelHeight = height;
        if (width < 35) {
            panelWidth = 35;
        }

        // A width of 20 is raised to 35 and gives cols 0, so a single column is drawn at x; height
        // 40 gives rows 1, with rows at y + 3 and y + 5.
        int cols = (panelWidth - 6) / 32;
        int rows = (panelHeight - 6) / 32;
        if (height % 2 != 0) {
            panelHeight = height + 1;
        }

        for (int col = 0; col <= cols; ++col) {
            for (int row = 0; row <= rows; ++row) {
                if (col == cols) {
                    if (row == rows) {
                        canvas.drawImage(InfoPanel.iconSprites[12], x + panelWidth - 35, y + panelHeight - 35, 0);
                    } else {
                        canvas.drawImage(InfoPanel.iconSprites[12], x + panelWidth - 35, y + 3 + row * 32, 0);
                    }
                } else if (row == rows) {
                    canvas.drawImage(InfoPanel.iconSprites[12], x + 3 + (col << 5), y + panelHeight - 35, 0);
                } else {
                    canvas.drawImage(InfoPanel.iconSprites[12], x + 3 + (col << 5), y + 3 + row * 32, 0);
                }
            }
        }

        GameHud.drawFrame(canvas, x, y, panelWidth, panelHeight);
    }

    /**
     * Draws one strip of tiles along the bottom inside a clip of the panel rectangle, then the
     * four corners and three 1-pixel lines along each edge.
     */
    public static void paintFramedPanel(Canvas canvas, int x, int y, int width, int height, int style) {
        int panelWidth = width;
        int panelHeight = height;
        if (width < 35) {
            panelWidth = 35;
        }

        int tileCount;
        // At least one tile, plus one more to cover the remainder: width 100 gives 94 / 32 = 2,
        // then 3 tiles at x, x + 32 and x + 64, with any overflow past x + 100 cut off by the
        // clip.
        if ((tileCount = (panelWidth - 6) / 32) == 0) {
            tileCount = 1;
        }

        if (height % 2 != 0) {
            panelHeight = height + 1;
        }

        ++tileCount;
        canvas.setColor(Constants.frameColors[0]);
        canvas.fillRect(x + 3, y + panelHeight - 3, panelWidth, 1);
        // This clip is still in effect when the method returns.
        canvas.setClip(x, y, panelWidth, panelHeight);

        for (int i = 0; i < tileCount; ++i) {
            canvas.drawImage(InfoPanel.iconSprites[12], x + (i << 5), y - 3 + panelHeight - 32, 0);
        }

        // cornerImage is read as a column of 5 by 5 corners: source row 0 top-left, 5 top-right,
        // 15 bottom-left and 10 bottom-right.
        canvas.drawRegion(cornerImage, 0, 0, 5, 5, 0, x, y, 0);
        canvas.drawRegion(cornerImage, 0, 5, 5, 5, 0, x + panelWidth - 5, y, 0);
        canvas.drawRegion(cornerImage, 0, 15, 5, 5, 0, x, y + panelHeight - 5, 0);
        canvas.drawRegion(cornerImage, 0, 10, 5, 5, 0, x + panelWidth - 5, y + panelHeight - 5, 0);
        // Top and left edges get frameColors 0, 1 and 2 from the outside in; bottom and right get
        // frameColors 2 on the outer line and 4 inside it.
        canvas.setColor(Constants.frameColors[0]);
        canvas.fillRect(x + 3, y, panelWidth - 6, 1);
        canvas.fillRect(x, y + 3, 1, panelHeight - 6);
        canvas.fillRect(x + panelWidth - 3, y + 3, 1, panelHeight - 6);
        canvas.setColor(Constants.frameColors[1]);
        canvas.fillRect(x + 3, y + 1, panelWidth - 6, 1);
        canvas.fillRect(x + 1, y + 3, 1, panelHeight - 6);
        canvas.setColor(Constants.frameColors[2]);
        canvas.fillRect(x + 3, y + 2, panelWidth - 6, 1);
        canvas.fillRect(x + 2, y + 3, 1, panelHeight - 6);
        canvas.setColor(Constants.frameColors[2]);
        canvas.fillRect(x + 3, y + panelHeight - 1, panelWidth - 6, 1);
        canvas.fillRect(x + panelWidth - 1, y + 3, 1, panelHeight - 6);
        canvas.setColor(Constants.frameColors[4]);
        canvas.fillRect(x + 3, y + panelHeight - 2, panelWidth - 6, 1);
        canvas.fillRect(x + panelWidth - 2, y + 3, 1, panelHeight - 6);
        canvas.setColor(Constants.frameColors[0]);
        canvas.fillRect(0, 0, 0, 0);
    }

    public static ImageUtil getLogo182Image() {
        if (logo182Image == null) {
            logo182Image = ImageUtil.load("/guigame/interface/logo182.png");
        }

        return logo182Image;
    }

    /**
     * Draws a tiled panel with a corner-and-line border, or on low-end devices a flat filled box;
     * tile selects the InfoPanel image.
     */
    public static void paintTilePanel(Canvas canvas, int x, int y, int width, int height, int tile) {
        int panelWidth = width;
        int panelHeight = height;

        int col;
        if (width < 35) {
            panelWidth = 35;
        }

        int cols = (panelWidth - 6) / 32;
        int rows = (panelHeight - 6) / 32;
        if (height % 2 != 0) {
            panelHeight = height + 1;
        }

        if (GameMain.isLowDevice) {
            // low-end devices draw a flat box; tile styles above 2 fold into style 3 or 4
            if (tile > 2) {
                if (tile != 8 && tile != 12) {
                    tile = 3;
                } else {
                    tile = 4;
                }
            }
            // The flat box is a frameColors[0] fill, a frameColors[4] outline one pixel inside,
            // and the folded style filled 3 pixels in, for example tile 5 becoming style 3 and
            // tile 12 becoming style 4.
            canvas.setColor(Constants.frameColors[0]);
            canvas.fillRect(x, y, panelWidth, panelHeight);
            canvas.setColor(Constants.frameColors[4]);
            canvas.drawRect(x + 1, y + 1, panelWidth - 3, panelHeight - 3);
            InfoPanel.fillRect(canvas, x + 3, y + 3, panelWidth - 6, panelHeight - 6, tile);
            return;
        } else {
            // With a height below 32, rows is always 0, so every tile is cut to panelHeight rows
            // and drawn at y: height 23 becomes 24, and width 100 gives tiles at x + 3, x + 35 and
            // x + 65, each 32 by 24.
            if (panelHeight < 32) {
                for (col = 0; col <= cols; ++col) {
                    for (int row = 0; row <= rows; ++row) {
                        if (col == cols) {
                            if (row == rows) {
                                canvas.drawRegion(InfoPanel.iconSprites[tile], 0, 0, 32, panelHeight, 0, x - 3 + panelWidth - 32, y, 0);
                            } else {
                                canvas.drawRegion(InfoPanel.iconSprites[tile], 0, 0, 32, panelHeight, 0, x - 3 + panelWidth - 32, y + 3 + row * 32, 0);
                            }
                        } else if (row == rows) {
                            canvas.drawRegion(InfoPanel.iconSprites[tile], 0, 0, 32, panelHeight, 0, x + 3 + (col << 5), y, 0);
                        } else {
                            canvas.drawRegion(InfoPanel.iconSprites[tile], 0, 0, 32, panelHeight, 0, x + 3 + (col << 5), y + 3 + row * 32, 0);
                        }
                    }
                }
            } else {
                // Full 32 by 32 tiles, with the last column and row pinned to the right and bottom
                // edges as in paintPanel.
                for (col = 0; col <= cols; ++col) {
                    for (int row = 0; row <= rows; ++row) {
                        if (col == cols) {
                            if (row == rows) {
                                canvas.drawImage(InfoPanel.iconSprites[tile], x - 3 + panelWidth - 32, y - 3 + panelHeight - 32, 0);
                            } else {
                                canvas.drawImage(InfoPanel.iconSprites[tile], x - 3 + panelWidth - 32, y + 3 + row * 32, 0);
                            }
                        } else if (row == rows) {
                            canvas.drawImage(InfoPanel.iconSprites[tile], x + 3 + (col << 5), y - 3 + panelHeight - 32, 0);
                        } else {
                            canvas.drawImage(InfoPanel.iconSprites[tile], x + 3 + (col << 5), y + 3 + row * 32, 0);
                        }
                    }
                }
            }

            // The border matches paintFramedPanel's corners and lines, with a third frameColors[0]
            // line drawn just inside the bottom and right edges.
            canvas.drawRegion(cornerImage, 0, 0, 5, 5, 0, x, y, 0);
            canvas.drawRegion(cornerImage, 0, 5, 5, 5, 0, x + panelWidth - 5, y, 0);
            canvas.drawRegion(cornerImage, 0, 15, 5, 5, 0, x, y + panelHeight - 5, 0);
            canvas.drawRegion(cornerImage, 0, 10, 5, 5, 0, x + panelWidth - 5, y + panelHeight - 5, 0);
            canvas.setColor(Constants.frameColors[0]);
            canvas.fillRect(x + 3, y, panelWidth - 6, 1);
            canvas.fillRect(x, y + 3, 1, panelHeight - 6);
            canvas.setColor(Constants.frameColors[1]);
            canvas.fillRect(x + 3, y + 1, panelWidth - 6, 1);
            canvas.fillRect(x + 1, y + 3, 1, panelHeight - 6);
            canvas.setColor(Constants.frameColors[2]);
            canvas.fillRect(x + 3, y + 2, panelWidth - 6, 1);
            canvas.fillRect(x + 2, y + 3, 1, panelHeight - 6);
            canvas.setColor(Constants.frameColors[2]);
            canvas.fillRect(x + 3, y + panelHeight - 1, panelWidth - 6, 1);
            canvas.fillRect(x + panelWidth - 1, y + 3, 1, panelHeight - 6);
            canvas.setColor(Constants.frameColors[4]);
            canvas.fillRect(x + 3, y + panelHeight - 2, panelWidth - 6, 1);
            canvas.fillRect(x + panelWidth - 2, y + 3, 1, panelHeight - 6);
            canvas.setColor(Constants.frameColors[0]);
            canvas.fillRect(x + 3, y + panelHeight - 3, panelWidth - 6, 1);
            canvas.fillRect(x + panelWidth - 3, y + 3, 1, panelHeight - 6);

        }
    }

    /**
     * On low-end devices this becomes a flat paintTilePanel box with tile 12; otherwise only the
     * outer tiles are drawn, with no width minimum and no frame.
     */
    public static void paintTileEdges(Canvas canvas, int x, int y, int width, int height, int style) {
        if (GameMain.isLowDevice) {
            byte tile = 12;
            paintTilePanel(canvas, x, y, width, height, tile);
            return;
        } else {
            int panelHeight = height;
            int cols = (width - 6) / 32;
            int rows = (height - 6) / 32;
            if (height % 2 != 0) {
                panelHeight = height + 1;
            }

            // With width and height 200, cols and rows are both 6, so rows 2 to 4 are drawn only
            // in columns 0 and 6.
            for (int col = 0; col <= cols; ++col) {
                for (int row = 0; row <= rows; ++row) {
                    // only the border tiles are drawn, the inside stays open
                    if (row <= 1 || row >= rows - 1 || col == 0 || col == cols) {
                        if (col == cols) {
                            if (row == rows) {
                                canvas.drawImage(InfoPanel.iconSprites[12], x - 3 + width - 32, y - 3 + panelHeight - 32, 0);
                            } else {
                                canvas.drawImage(InfoPanel.iconSprites[12], x - 3 + width - 32, y + 3 + row * 32, 0);
                            }
                        } else if (row == rows) {
                            canvas.drawImage(InfoPanel.iconSprites[12], x + 3 + (col << 5), y - 3 + panelHeight - 32, 0);
                        } else {
                            canvas.drawImage(InfoPanel.iconSprites[12], x + 3 + (col << 5), y + 3 + row * 32, 0);
                        }
                    }
                }
            }

            return;
        }
    }

    /**
     * Low-end devices get a paintTilePanel box using style as the tile; otherwise five nested
     * rectangles, each inset one more pixel on every side.
     */
    public static void paintColorFrame(Canvas canvas, int x, int y, int width, int height, byte style) {
        if (GameMain.isLowDevice) {
            paintTilePanel(canvas, x, y, width, height, style);
        } else {
            int boxHeight = height;
            // Heights below 32 are raised to 32: height 20 gives an outer rectangle of height 27
            // starting at y + 3 and an innermost one of width - 8 by 19 starting at x + 4, y + 7.
            if (height < 32) {
                boxHeight = 32;
            }

            canvas.setColor(Constants.boxColors[0]);
            canvas.fillRect(x, y + 3, width, boxHeight - 5);
            canvas.setColor(Constants.boxColors[1]);
            canvas.fillRect(x + 1, y + 4, width - 2, boxHeight - 7);
            canvas.setColor(Constants.boxColors[0]);
            canvas.fillRect(x + 2, y + 5, width - 4, boxHeight - 9);
            canvas.setColor(Constants.boxColors[2]);
            canvas.fillRect(x + 3, y + 6, width - 6, boxHeight - 11);
            canvas.setColor(-465748);
            canvas.fillRect(x + 4, y + 7, width - 8, boxHeight - 13);
            return;
        }
    }

    /**
     * Tiles the image of the given index from x, y with no border inset, or on low-end devices
     * fills the area with the folded style through InfoPanel.fillRect.
     */
    public static void paintTiledBar(Canvas canvas, int x, int y, int width, int height, byte tile) {
        int barHeight = height;
        if (height % 2 == 1) {
            barHeight = height + 1;
        }

        if (GameMain.isLowDevice) {
            // low-end devices draw a flat box; tile styles above 2 fold into style 3 or 4
            if (tile > 2) {
                if (tile != 8 && tile != 12) {
                    tile = 3;
                } else {
                    tile = 4;
                }
            }

            InfoPanel.fillRect(canvas, x, y, width, barHeight, tile);
        } else {
            // Width 70 and height 45 give barHeight 46, columns at x, x + 32 and x + 38, and rows
            // at y and y + 14; when the width is a multiple of 32, the last column lands on the
            // one before it.
            for (int col = 0; col <= width / 32; ++col) {
                for (int row = 0; row <= barHeight / 32; ++row) {
                    if (col == width / 32) {
                        if (row == barHeight / 32) {
                            canvas.drawImage(InfoPanel.iconSprites[tile], x + width - 32, y + barHeight - 32, 0);
                        } else {
                            canvas.drawImage(InfoPanel.iconSprites[tile], x + width - 32, y + (row << 5), 0);
                        }
                    } else if (row == barHeight / 32) {
                        canvas.drawImage(InfoPanel.iconSprites[tile], x + (col << 5), y + barHeight - 32, 0);
                    } else {
                        canvas.drawImage(InfoPanel.iconSprites[tile], x + (col << 5), y + (row << 5), 0);
                    }
                }
            }
        }

    }

    /**
     * Null text gets the short tile; otherwise the short tile is used while the text is narrower
     * than the short image minus 6 pixels. With an 80-pixel short image, text 70 wide gets the
     * short tile and text 74 wide gets the long one.
     */
    public static ImageUtil pickLabelTile(String text) {
        if (text == null) {
            return shortLabelImage;
        } else {
            ImageUtil tile = longLabelImage;
            if (Fonts.labelFont.stringWidth(text) < ImageUtil.getWidth(shortLabelImage.image) - 6) {
                tile = shortLabelImage;
            }

            return tile;
        }
    }

    public static void paintFilledBox(Canvas canvas, int x, int y, int width, int height) {
        canvas.setColor(-6517641);
        canvas.fillRect(x, y, width, height);
    }

    /**
     * The panel reaches 6 pixels past the box on every side, and the title sits on a 20-pixel band
     * inset 8 pixels from each side at y + 4, centred at x + width / 2 in font style 7.
     */
    public static void paintTitledBox(Canvas canvas, int x, int y, int width, int height, String title) {
        // The literal 12 is an int, so Java picks the int-style overload of paintTiledBar, not the
        // one taking a byte tile.
        paintTiledBar(canvas, x - 6, y - 6, width + 12, height + 12, 12);
        canvas.setColor(-870834);
        canvas.fillRect(x + 8, y + 4, width - 16, 20);
        InfoPanel.drawWrappedText(canvas, x + width / 2, y + GameMain.rowHeight / 4 + 2, width, title, 7);
    }

    /**
     * Values from 0 to max come back unchanged. Below 0 gives max when wrapping and 0 otherwise;
     * above max gives 0 when wrapping and max otherwise. So (-1, 5, true) gives 5, (-1, 5, false)
     * gives 0, (6, 5, true) gives 0 and (6, 5, false) gives 5.
     */
    public static int clampIndex(int value, int max, boolean wrap) {
        if (value < 0) {
            if (!wrap) {
                value = 0;
                return 0;
            }
        } else {
            if (value <= max) {
                return value;
            }

            if (wrap) {
                value = 0;
                return 0;
            }
        }

        value = max;
        return max;
    }

    /**
     * Handles at most one key per call, checked in the order 5, 12, 13: key 5 goes to rightWidget,
     * 12 to leftWidget and 13 to middleWidget. If key 5 is held while rightWidget is null, keys 12
     * and 13 are not checked on that call.
     */
    public void handleNavKeys() {
        if (GameMain.keyHeld[5]) {
            if (this.rightWidget != null) {
                GameMain.releaseKey(5);
                GameMain.clearHeldKey(5);
                this.rightWidget.activate();
            }
        } else if (GameMain.keyHeld[12]) {
            if (this.leftWidget != null) {
                GameMain.releaseKey(12);
                GameMain.clearHeldKey(12);
                this.leftWidget.activate();
            }
        } else if (GameMain.keyHeld[13] && this.middleWidget != null) {
            GameMain.releaseKey(13);
            GameMain.clearHeldKey(13);
            this.middleWidget.activate();
        }

    }

    /**
     * Only on touch screens. A widget that reports isPositioned gets updateHover; any other is
     * activated by a hold inside its bottom-bar rectangle. Unlike handleNavKeys, several widgets
     * can be activated in one call.
     */
    public void handleTouchInput() {
        if (GameMain.isTouchScreen) {
            if (this.leftWidget != null) {
                if (this.leftWidget.isPositioned()) {
                    this.leftWidget.updateHover();
                } else if (GameMain.isHeldInRect(0, GameMain.screenHeight - GameMain.rowHeight - 5, GameMain.itemHeight << 1, GameMain.rowHeight + 10, 0)) {
                    this.leftWidget.activate();
                }
            }

            if (this.middleWidget != null) {
                if (this.middleWidget.isPositioned()) {
                    this.middleWidget.updateHover();
                } else if (GameMain.isHeldInRect(GameMain.screenWidth - (GameMain.itemHeight << 1), GameMain.screenHeight - GameMain.rowHeight - 5, GameMain.itemHeight << 1, GameMain.rowHeight + 10, 0)) {
                    this.middleWidget.activate();
                }
            }

            if (this.rightWidget != null) {
                if (this.rightWidget.isPositioned()) {
                    this.rightWidget.updateHover();
                } else if (GameMain.isHeldInRect(GameMain.centerX - GameMain.itemHeight, GameMain.screenHeight - GameMain.rowHeight - 5, GameMain.itemHeight << 1, GameMain.rowHeight + 10, 0)) {
                    this.rightWidget.activate();
                }
            }

        }
    }

    /**
     * The shadow is drawn one pixel right and down first, so the main text lands on top of it.
     */
    public static void drawText(Canvas canvas, String text, int x, int y, int anchor) {
        Fonts.shadowFont.drawString(canvas, text, x + 1, y + 1, anchor);
        Fonts.mainFont.drawString(canvas, text, x, y, anchor);
    }

    public static void drawTextCentered(Canvas canvas, String text, int x, int y, int anchor) {
        Fonts.shadowFont.drawString(canvas, text, x + 1, y + 1, anchor);
        Fonts.mainFont.drawString(canvas, text, x, y, anchor);
    }

    /**
     * Same shadow pass as drawText, with accentFont for the text itself.
     */
    public static void drawTextShadowed(Canvas canvas, String text, int x, int y, int anchor) {
        Fonts.shadowFont.drawString(canvas, text, x + 1, y + 1, anchor);
        Fonts.accentFont.drawString(canvas, text, x, y, anchor);
    }

    public static void drawTextSmall(Canvas canvas, String text, int x, int y, int anchor) {
        Fonts.shadowFont.drawString(canvas, text, x + 1, y + 1, 0);
        Fonts.accentFont.drawString(canvas, text, x, y, 0);
    }

    public static void drawTextPlain(Canvas canvas, String text, int x, int y, int anchor) {
        Fonts.shadowFont.drawString(canvas, text, x, y, anchor);
    }

    /**
     * The shadow always uses shadowFont; only the foreground font comes from
     * Constants.getFont(style).
     */
    public static void drawTextStyled(Canvas canvas, String text, int x, int y, int anchor, byte style) {
        Fonts.shadowFont.drawString(canvas, text, x + 1, y + 1, anchor);
        Constants.getFont(style).drawString(canvas, text, x, y, anchor);
    }

    public static void drawTextTwoStyle(Canvas canvas, String text, int x, int y, int anchor, byte shadowStyle, byte style) {
        Constants.getFont((byte) 7).drawString(canvas, text, x + 1, y + 1, 1);
        Constants.getFont(style).drawString(canvas, text, x, y, 1);
    }

    public static void drawTextTwoStyleAlt(Canvas canvas, String text, int x, int y, int anchor, byte shadowStyle, byte style) {
        Constants.getFont((byte) 7).drawString(canvas, text, x + 1, y + 1, 0);
        Constants.getFont((byte) 0).drawString(canvas, text, x, y, 0);
    }

    /**
     * Type 2 selects the outlined style; any other value draws normal text.
     */
    public static void drawTextTyped(Canvas canvas, String text, int x, int y, int anchor, int type) {
        if (type == 2) {
            Fonts.drawOutlined(canvas, text, x, y, anchor);
        } else {
            Fonts.drawNormal(canvas, text, x, y, anchor);
        }

    }

    /**
     * Draws a tab as a cross-shaped body whose four corners come from lightSprite; states 1 and 3
     * add an underlay one pixel wider all around with fireSprite corners, frames 0 to 3 for state
     * 1 and 4 to 7 for state 3.
     */
    public static void paintTabFrame(Canvas canvas, int x, int y, int width, int height, byte state, int colorIndex) {
        int[][] colors = new int[][]{{-479136, -2586584}, {-2582464, -4167672}, {-6058120, -8690870}, {-5271191, -9811158}, {-7967666, -9811158}, {-805042, -1933560}, {-10794443, -12045539}};
        // Indexes past the last colour pair are clamped to 6; colorIndex must not be negative.
        if (colorIndex >= colors.length) {
            colorIndex = (byte) (colors.length - 1);
        }

        // each color has four corner frames in the light sprite
        int cornerFrame = colorIndex << 2;
        // Each sprite corner group is ordered top-left, bottom-left, top-right, bottom-right, for
        // the fire frames and for the light frames from cornerFrame, so colorIndex 3 uses light
        // frames 12 to 15.
        if (state == 1) {
            canvas.setColor(-330796);
            canvas.fillRect(x + 1, y - 1, width - 1, height + 3);
            canvas.fillRect(x, y, width + 1, height + 1);
            canvas.fillRect(x - 1, y + 1, width + 3, height - 1);
            fireSprite.drawFrame(0, x - 2, y - 2, 0, 0, canvas);
            fireSprite.drawFrame(1, x - 2, y + height - 3, 0, 0, canvas);
            fireSprite.drawFrame(2, x + width - 3, y - 2, 0, 0, canvas);
            fireSprite.drawFrame(3, x + width - 3, y + height - 3, 0, 0, canvas);
        } else if (state == 3) {
            canvas.setColor(-727269);
            canvas.fillRect(x + 1, y - 1, width - 1, height + 3);
            canvas.fillRect(x, y, width + 1, height + 1);
            canvas.fillRect(x - 1, y + 1, width + 3, height - 1);
            fireSprite.drawFrame(4, x - 2, y - 2, 0, 0, canvas);
            fireSprite.drawFrame(5, x - 2, y + height - 3, 0, 0, canvas);
            fireSprite.drawFrame(6, x + width - 3, y - 2, 0, 0, canvas);
            fireSprite.drawFrame(7, x + width - 3, y + height - 3, 0, 0, canvas);
        }

        // The two overlapping fills leave 4-pixel notches at the corners for the corner frames;
        // the second colour then lines the top and left edges.
        canvas.setColor(colors[colorIndex][0]);
        canvas.fillRect(x + 4, y, width - 7, height + 1);
        canvas.fillRect(x, y + 4, width + 1, height - 7);
        canvas.setColor(colors[colorIndex][1]);
        canvas.fillRect(x + 4, y, width - 7, 1);
        canvas.fillRect(x, y + 4, 1, height - 7);
        // State 2 also draws the second colour along the bottom and right edges; every other state
        // draws only the corner frames.
        if (state == 2) {
            lightSprite.drawFrame(cornerFrame + 2, x + width - 3, y - 2, 0, 0, canvas);
            lightSprite.drawFrame(cornerFrame + 3, x + width - 3, y + height - 3, 0, 0, canvas);
            lightSprite.drawFrame(cornerFrame, x - 2, y - 2, 0, 0, canvas);
            lightSprite.drawFrame(cornerFrame + 1, x - 2, y + height - 3, 0, 0, canvas);
            canvas.setColor(colors[colorIndex][1]);
            canvas.fillRect(x + 1, y + height, width - 1, 1);
            canvas.fillRect(x + width, y + 1, 1, height - 1);
        } else {
            lightSprite.drawFrame(cornerFrame + 2, x + width - 3, y - 2, 0, 0, canvas);
            lightSprite.drawFrame(cornerFrame + 3, x + width - 3, y + height - 3, 0, 0, canvas);
            lightSprite.drawFrame(cornerFrame, x - 2, y - 2, 0, 0, canvas);
            lightSprite.drawFrame(cornerFrame + 1, x - 2, y + height - 3, 0, 0, canvas);
        }

    }

    /**
     * Fills a fixed 135 by 155 rectangle at x, y in a single colour.
     */
    public static void paintTabBackground(Canvas canvas, int x, int y, int width, int height, byte state, int colorIndex) {
        int[][] colors = new int[][]{{-479136, -2586584}, {-2582464, -4167672}, {-6058120, -8690870}, {-5271191, -9811158}, {-7967666, -9811158}, {-805042, -1933560}, {-10794443, -12045539}};
        canvas.setColor(-9087978);
        canvas.fillRect(x, y, 135, 155);
    }

    public static void drawTextIcon(Canvas canvas, String text, int x, int y, int anchor, byte style) {
        Fonts.shadowFont.drawString(canvas, text, x + 1, y + 1, 0);
        Constants.getFont((byte) 1).drawString(canvas, text, x, y, 0);
    }

    /**
     * Loaded on the first call and cut into 12 by 19 frames, the same frame size as giftSprite;
     * the other two quest getters work the same way.
     */
    public static Sprite getQuestIcon() {
        if (questIcon == null) {
            questIcon = new Sprite(ImageUtil.load("/guigame/interface/quest.png"), 12, 19);
        }

        return questIcon;
    }

    public static Sprite getQuestDlIcon() {
        if (questDlIcon == null) {
            questDlIcon = new Sprite(ImageUtil.load("/guigame/interface/questdl.png"), 12, 19);
        }

        return questDlIcon;
    }

    public static Sprite getQuestBangIcon() {
        if (questBangIcon == null) {
            questBangIcon = new Sprite(ImageUtil.load("/guigame/interface/questbang.png"), 12, 19);
        }

        return questBangIcon;
    }

    public static ImageUtil getLogoImage() {
        if (logoImage == null) {
            logoImage = ImageUtil.load("/guigame/interface/logo.png");
        }

        return logoImage;
    }

    public static ImageUtil getTextImage0() {
        if (textImage0 == null) {
            textImage0 = ImageUtil.load("/text/0.png");
        }

        return textImage0;
    }

    public static ImageUtil getTextImage1() {
        if (textImage1 == null) {
            textImage1 = ImageUtil.load("/text/1.png");
        }

        return textImage1;
    }

    public static ImageUtil getTextImage2() {
        if (textImage2 == null) {
            textImage2 = ImageUtil.load("/text/2.png");
        }

        return textImage2;
    }

    public boolean isOverlay() {
        return false;
    }

    public void onRelease() {
    }

    /**
     * done shows the ready image; otherwise a 24 by 24 loading frame is cut from a vertical strip.
     */
    public static void drawHeaderIcon(Canvas canvas, int x, int y, boolean done) {
        if (done) {
            canvas.drawImage(Constants.getReadyImage(), x, y, 3);
        } else {
            // four animation frames of 24px, each shown for six ticks
            int frame = GameMain.frameCounter % 24 / 6;
            canvas.drawRegion(Constants.getLoadingImage(), 0, frame * 24, 24, 24, 0, x, y, 3);
        }

    }


}
