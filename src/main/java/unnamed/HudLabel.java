/*
 * Holds one HUD button or label and handles how it is drawn and activated. A label has text, an
 * optional animated icon, an optional item slot and a position. The place methods and
 * setIconSprite set position and size. updateHover checks touch input against that box and calls
 * activate when it is pressed. activate sends the label's type and subType to the dialog, network,
 * HUD, overlay or an ActionBar. The draw methods share pressState, textWidth and the icon metrics,
 * which the bind and place methods must set first.
 */
package unnamed;

public final class HudLabel {
    public Object owner;
    private String text;
    /**
     * pressState is the frame drawn for the button or icon sprite: updateHover sets it to 1 while
     * a touch lies inside the hit box and 0 otherwise.
     */
    String[] lines;
    private ActionBar graphic;
    private byte type;
    private Sprite anim;
    private int frames;
    /**
     * Sent with type by activate; -1 unless the four-argument ActionBar constructor sets it.
     */
    byte subType = -1;
    private int pressState;
    private int animOffset;
    private Sprite iconSprite;
    private int iconWidth;
    private int iconHeight;
    private int textWidth;
    private int width;
    private int height;
    /**
     * -1 means no item, so drawWithIcon draws the plain text path; any other value selects item id
     * slot + 500.
     */
    public int slot;
    private int x;
    private int y;
    public int offset;
    private Object value;
    /**
     * Once placeSizedLabel sets this, x and y are the box's top-left corner rather than its
     * centre, both for hit-testing and for text placement.
     */
    private boolean sized;
    int yOffset;
    /**
     * Index into Entity.frameOrder for three-frame item sprites; it persists between draws so the
     * animation keeps its place.
     */
    private byte frame;
    /**
     * Counter for the active-button blink in drawBackground, kept in 0..20.
     */
    private byte blinkTick;

    public final String getText() { return text; }
    public final void setText(String t) { text = t; }
    public final ActionBar getGraphic() { return graphic; }
    public final byte getType() { return type; }
    public final void setType(int t) { type = (byte) t; }
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }
    public final int getX() { return x; }
    public final int getY() { return y; }
    public final int getOffset() { return offset; }
    public final void setOffset(int v) { offset = v; }

    /** Text colour set by setColor; -1 draws the label in its font's own colour. */
    private int color = -1;
    /** The entity a target button acts on. */
    private int targetId = -1;

    public final void setColor(int rgb) { color = rgb; }
    public final int getTargetId() { return targetId; }
    public final void setTargetId(int id) { targetId = id; }

    /**
     * Shows a quest icon before the text: kind 1 the new-quest mark, 2 the hand-in mark, 3 the
     * quest under way; state picks the icon's frame (1 main quest, 0 side quest).
     */
    public final void configure(int state, int frameCount, int kind) {
        // state becomes the fixed icon frame through bindAnimationAt's anchor, because that method
        // sets frames to 1 and the drawn frame is always animOffset.
        Sprite icon = kind == 1 ? ActionBar.getQuestBangIcon() : kind == 2 ? ActionBar.getQuestDlIcon() : ActionBar.getQuestIcon();
        bindAnimationAt(icon, frameCount, state);
    }

    public final void layoutText() {
        // Measures the trimmed text with a fixed 9x9 icon box, for labels laid out without binding
        // a sprite.
        textWidth = Fonts.fontBold.stringWidth(text.trim());
        iconWidth = 9;
        iconHeight = 9;
    }

    public HudLabel(String t, Object o) {
        // Every constructor leaves x and y at -1, so isPositioned is false until a place method
        // runs, and slot at -1, so drawWithIcon uses the text path.
        slot = -1;
        x = y = -1;
        text = t;
        owner = o;
    }

    public HudLabel(String t, int type) {
        slot = -1;
        x = y = -1;
        text = t;
        this.type = (byte) type;
    }

    public HudLabel(String t, int type, ActionBar g) {
        slot = -1;
        x = y = -1;
        text = t;
        this.type = (byte) type;
        graphic = g;
    }

    public HudLabel(String t, int type, int subType, ActionBar g) {
        slot = -1;
        x = y = -1;
        text = t;
        this.type = (byte) type;
        this.subType = (byte) subType;
        graphic = g;
    }

    public HudLabel(String t, int type, Object v, ActionBar g) {
        slot = -1;
        x = y = -1;
        text = t;
        // The type argument is not stored; type is fixed at 43, and because value is non-null
        // activate sends graphic.onEvent(43, value).
        this.type = 43;
        graphic = g;
        value = v;
    }

    public final void bindAnimation(Sprite sprite) {
        anim = sprite;
        // Copies the sprite's size and frame count. The draw methods then cycle frames animOffset
        // + (frameCounter / 2) % frames, advancing one frame every two ticks; for example
        // frameCount 4 at frameCounter 9 gives 4 % 4 = 0.
        iconWidth = anim.width;
        iconHeight = anim.height;
        frames = anim.frameCount;
        animOffset = 0;
        textWidth = Fonts.fontBold.stringWidth(text);
    }

    public final void bindAnimationAt(Sprite sprite, int v1, int anchor) {
        anim = sprite;
        iconWidth = anim.width;
        iconHeight = anim.height;
        // With a single frame the drawn frame stays at anchor; the text is measured with fontBold
        // on small screens and fontSmall otherwise.
        frames = 1;
        animOffset = anchor;
        textWidth = (GameMain.isSmallScreen ? Fonts.fontBold : Fonts.fontSmall).stringWidth(text);
    }

    public final void setIconSprite(Sprite sprite) {
        iconSprite = sprite;
        if (iconSprite != null) {
            width = iconSprite.width;
            height = iconSprite.height;
            // A sprite smaller than 28 px on either side still gets a 28 px hit and layout box;
            // with no sprite the box is 70 wide and Constants.defaultHeight high.
            if (width < 28) width = 28;
            if (height < 28) height = 28;
        } else {
            width = 70;
            height = Constants.defaultHeight;
        }
    }

    public final void setLabel(int px, int py, Sprite sprite, String t) {
        text = t;
        x = px;
        y = py;
        iconSprite = sprite;
        if (iconSprite != null) {
            width = iconSprite.width;
            height = iconSprite.height;
            if (width < 28) width = 28;
            if (height < 28) height = 28;
        } else {
            width = 70;
            height = Constants.defaultHeight;
        }
    }

    public final void placeLabel(int px, int py, String t) {
        text = t;
        x = px;
        y = py;
    }

    public final void placeFixedLabel(int px, int py, Sprite sprite, String t) {
        text = t;
        x = px;
        y = py;
        iconSprite = sprite;
        // Fixed 60x19 box whatever the sprite's size.
        width = 60;
        height = 19;
    }

    public final void placeSizedLabel(int px, int py, Sprite sprite, String t, int w, int h) {
        sized = true;
        text = t;
        x = px;
        y = py;
        // The box always takes w and h, and sized makes x, y its top-left corner.
        iconSprite = null;
        if (iconSprite != null) {
            width = iconSprite.width;
            height = iconSprite.height;
            if (width < 28) width = 28;
            if (height < 28) height = 28;
        } else {
            width = w;
            height = h;
        }
    }

    public final void drawWithIcon(Canvas canvas, int cx, int cy, int anchor, int w) {
        // Plain label: with anchor 2 the icon sits left of centred text; with anchor 0 it sits at
        // cx and the text moves right by iconWidth + 6. Other anchors draw no icon.
        if (slot == -1) {
            int iconOff = 0;
            if (anim != null) {
                if (anchor == 2) {
                    if (anim.isFlipped()) {
                        anim.drawFlipped(animOffset + GameMain.frameCounter / 2 % frames,
                                cx - Fonts.fontRegular.stringWidth(text) / 2 - iconWidth / 2 - 2,
                                cy + iconHeight / 2 + yOffset, 0, 3, canvas);
                    } else {
                        anim.drawFrame(animOffset + GameMain.frameCounter / 2 % frames,
                                cx - Fonts.fontRegular.stringWidth(text) / 2 - iconWidth / 2 - 2,
                                cy + iconHeight / 2 + yOffset, 0, 3, canvas);
                    }
                } else if (anchor == 0) {
                    if (anim.isFlipped()) {
                        anim.drawFlipped(animOffset + GameMain.frameCounter / 2 % frames,
                                cx + iconWidth / 2, cy + iconHeight / 2 + yOffset, 0, 3, canvas);
                    } else {
                        anim.drawFrame(animOffset + GameMain.frameCounter / 2 % frames,
                                cx + iconWidth / 2, cy + iconHeight / 2 + yOffset, 0, 3, canvas);
                    }
                    iconOff = iconWidth + 6;
                }
            }
            if (GameMain.isSmallScreen) {
                Fonts.fontRegular.drawString(canvas, text, cx + iconOff, cy, anchor);
            } else {
                Fonts.fontRegular.drawStringShadowed(canvas, text, cx + iconOff, cy, anchor);
            }
        } else {
            int iconOff = 0;
            // item ids for slots start at 500
            Item3 item = ItemRegistry.get((short) (slot + 500));
            if (item != null && item.sprite != null) {
                // A sheet exactly three 18 px frames tall is animated. The frame moves on every
                // sixth tick and wraps at frameOrder's length, and the 18x18 region drawn starts
                // at frameOrder[frame] * 18.
                if (ImageUtil.getHeight(item.sprite.image) / 18 == 3) {
                    if (GameMain.frameCounter % 6 == 0) {
                        int len = Entity.frameOrder.length;
                        if (len == 0) len = 1;
                        frame = (byte) ((frame + 1) % len);
                    }
                    canvas.drawRegion(item.sprite, 0, Entity.frameOrder[frame] * 18, 18, 18, 0,
                            cx - w / 2 + 18, cy + iconHeight / 2, 3);
                } else {
                    canvas.drawImage(item.sprite,
                            cx - w / 2 + 18, cy + iconHeight / 2, 3);
                }
                iconOff = iconWidth + 6;
            }
            if (GameMain.isSmallScreen) {
                Fonts.fontRegular.drawString(canvas, text, cx + iconOff - w / 2 + 18, cy, 0);
            } else {
                Fonts.fontRegular.drawStringShadowed(canvas, text, cx + iconOff - w / 2 + 18, cy, 0);
            }
        }
    }

    public final void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    public final void activate() {
        boolean flush = false;
        // A pending splash screen whose text block is null or finished is advanced first, before
        // the command is routed.
        if (GameMain.splashScreen.pending && (GameMain.splashScreen.textBlock == null
                || GameMain.splashScreen.textBlock.isComplete())) {
            flush = true;
        }
        if (flush) {
            GameMain.splashScreen.advance();
        }

        // A label with an owner sends nothing and only has its touch and input state reset.
        if (owner == null) {
            if (graphic == null) {
                // With no ActionBar the first match handles the command: open dialog, then
                // network, then pending splash (hudLayer), then overlay, and finally hudLayer.
                // Only the dialog path resets input before returning.
                if (GameMain.currentDialog != null) {
                    GameMain.currentDialog.onCommand(type, subType);
                    GameMain.resetTouchHeld(0);
                    GameMain.resetInputState();
                    return;
                }
                if (Network.enabled) {
                    Network.getInstance().sendCommand(type, subType);
                    return;
                }
                if (GameMain.splashScreen.pending) {
                    GameMain.hudLayer.handleCommand(type, subType);
                    return;
                }
                if (GameMain.overlay != null) {
                    GameMain.overlay.onCommand(type, subType);
                    return;
                }
                GameMain.hudLayer.handleCommand(type, subType);
                return;
            }
            // An ActionBar gets onEvent with the stored value when there is one, otherwise
            // onPointerUp with type and subType.
            if (value != null) {
                graphic.onEvent(type, value);
            } else {
                graphic.onPointerUp(type, subType);
            }
        }
        GameMain.resetTouchHeld(0);
        GameMain.resetInputState();
    }

    public final void draw(Canvas canvas, int cx, int cy, boolean useLocal) {
        // A placed label ignores cx and cy and draws at its own x and y. The text goes 6 px above
        // the background's centre.
        if (isPositioned()) {
            if (iconSprite != null) {
                iconSprite.drawFrame(pressState, x, y, 0, 3, canvas);
            } else {
                drawBackground(canvas, x, y, useLocal);
            }
            drawPlainText(canvas, x, y - 6, 2);
        } else {
            if (iconSprite != null) {
                iconSprite.drawFrame(pressState, cx, cy, 0, 3, canvas);
            } else {
                drawBackground(canvas, cx, cy, useLocal);
            }
            drawPlainText(canvas, cx, cy - 6, 2);
        }
    }

    /**
     * Same as draw, but the background is always drawn inactive, so it never blinks, and the text
     * uses the given style.
     */
    public final void draw(Canvas canvas, int cx, int cy, boolean useLocal, byte style) {
        if (isPositioned()) {
            if (iconSprite != null) {
                iconSprite.drawFrame(pressState, x, y, 0, 3, canvas);
            } else {
                drawBackground(canvas, x, y, false);
            }
            drawTextLine(canvas, x, y - 6, 2, style);
        } else {
            if (iconSprite != null) {
                iconSprite.drawFrame(pressState, cx, cy, 0, 3, canvas);
            } else {
                drawBackground(canvas, cx, cy, false);
            }
            drawTextLine(canvas, cx, cy - 6, 2, style);
        }
    }

    private void drawTextLine(Canvas canvas, int cx, int cy, int anchor, byte style) {
        if (text == null) return;
        int iconOff = 0;
        if (anim != null) {
            if (anim.isFlipped()) {
                // The icon goes left of the text so the pair is centred on cx. For example, with
                // cx 100, iconWidth 10 and textWidth 40, the icon is centred at 75 and the text at
                // 105.
                anim.drawFlipped(animOffset + GameMain.frameCounter / 2 % frames,
                        cx - iconWidth / 2 - textWidth / 2,
                        cy + iconHeight / 2 - 3, 0, 3, canvas);
            } else {
                anim.drawFrame(animOffset + GameMain.frameCounter / 2 % frames,
                        cx - iconWidth / 2 - textWidth / 2,
                        cy + iconHeight / 2 - 3, 0, 3, canvas);
            }
            iconOff = iconWidth / 2;
        }
        if (!sized) {
            if (GameMain.isSmallScreen) {
                Fonts.fontBold.drawString(canvas, text, cx + iconOff, cy, 2);
            } else {
                ActionBar.drawTextStyled(canvas, text, cx + iconOff, cy, 2, style);
            }
        } else {
            // For sized labels cx and cy are the top-left corner, so the text is centred at width
            // / 2 across and 1 px below half the height.
            if (GameMain.isSmallScreen) {
                Fonts.fontBold.drawString(canvas, text,
                        cx + iconOff + width / 2, cy + height / 2 + 1, 2);
            } else {
                ActionBar.drawTextStyled(canvas, text,
                        cx + iconOff + width / 2, cy + height / 2 + 1, 2, style);
            }
        }
    }

    public final void drawStyled(Canvas canvas, int cx, int cy) {
        // the text line sits 6 px above the given point
        cy -= 6;
        if (text == null) return;
        int iconOff = 0;
        if (anim != null) {
            anim.drawFrame(animOffset + GameMain.frameCounter / 2 % frames,
                    cx - iconWidth / 2 - textWidth / 2,
                    cy + iconHeight / 2 - 3, 0, 3, canvas);
            iconOff = iconWidth / 2;
        }
        if (!sized) {
            if (GameMain.isSmallScreen) {
                Fonts.fontRegular.drawString(canvas, text, cx + iconOff, cy, 2);
            } else {
                Fonts.fontRegular.drawStringShadowed(canvas, text, cx + iconOff, cy, 2);
            }
        } else {
            if (GameMain.isSmallScreen) {
                Fonts.fontRegular.drawString(canvas, text,
                        cx + iconOff + width / 2, cy + height / 2 + 1, 2);
            } else {
                Fonts.fontRegular.drawStringShadowed(canvas, text,
                        cx + iconOff + width / 2, cy + height / 2 + 1, 2);
            }
        }
    }

    private void drawBackground(Canvas canvas, int cx, int cy, boolean active) {
        if (GameMain.isTouchScreen) {
            if (!sized) {
                if (!active) {
                    GameHud.actionButton.drawFrame(pressState, cx, cy, 0, 3, canvas);
                } else if (pressState == 0) {
                    // An active, unpressed touch button blinks: of every 21 ticks, ticks 0 to 9
                    // draw frame 1 and ticks 10 to 20 draw frame 0.
                    short t = (short) (++blinkTick % 21);
                    if (t > 20) t = 0;
                    blinkTick = (byte) t;
                    GameHud.actionButton.drawFrame((t < 10 ? 1 : pressState), cx, cy, 0, 3, canvas);
                } else {
                    GameHud.actionButton.drawFrame(pressState, cx, cy, 0, 3, canvas);
                }
            } else {
                // Sized panels are painted from cx, cy as top-left; unsized ones on non-touch
                // screens get a default-size panel centred on cx, cy.
                ActionBar.paintTilePanel(canvas, cx, cy, width, height, 12);
            }
        } else if (!sized) {
            ActionBar.paintTilePanel(canvas,
                    cx - Constants.defaultWidth / 2,
                    cy - Constants.defaultHeight / 2,
                    Constants.defaultWidth, Constants.defaultHeight, 12);
        } else {
            ActionBar.paintTilePanel(canvas, cx, cy, width, height, 12);
        }
    }

    private void drawPlainText(Canvas canvas, int cx, int cy, int anchor) {
        if (text == null) return;
        // The colour shortcut applies only to unsized labels; sized ones ignore color.
        if (color != -1 && !sized) {
            // A label with its own colour is plain text in that colour, centred on cx.
            canvas.setColor(color);
            // Drawn straight through the Graphics object with TOP | HCENTER, so cy is the top of
            // the text.
            canvas.graphics.setFont(Fonts.fontBold.face);
            canvas.graphics.drawString(text, cx, cy, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            return;
        }
        int iconOff = 0;
        if (anim != null) {
            // Same icon-left-of-centred-text layout as drawTextLine, but always with style 0.
            anim.drawFrame(animOffset + GameMain.frameCounter / 2 % frames,
                    cx - iconWidth / 2 - textWidth / 2,
                    cy + iconHeight / 2 - 3, 0, 3, canvas);
            iconOff = iconWidth / 2;
        }
        if (!sized) {
            if (GameMain.isSmallScreen) {
                Fonts.fontBold.drawString(canvas, text, cx + iconOff, cy, 2);
            } else {
                ActionBar.drawTextStyled(canvas, text, cx + iconOff, cy, 2, (byte) 0);
            }
        } else {
            if (GameMain.isSmallScreen) {
                Fonts.fontBold.drawString(canvas, text,
                        cx + iconOff + width / 2, cy + height / 2 + 1, 2);
            } else {
                ActionBar.drawTextStyled(canvas, text,
                        cx + iconOff + width / 2, cy + height / 2 + 1, 2, (byte) 0);
            }
        }
    }

    public final void updateHover() {
        if (!sized) {
            if (isPositioned()) {
                if (GameMain.isTouchActive(0)) {
                    // The hit box reaches 5 px past the button on each side. For example, width
                    // 70, height 28 at (100, 50) tests from (60, 31), 80 wide and 38 high.
                    if (GameMain.isTouched(x - width / 2 - 5, y - height / 2 - 5,
                            width + 10, height + 10, 0)) {
                        pressState = 1;
                    } else {
                        pressState = 0;
                    }
                } else {
                    pressState = 0;
                }
                // A hold inside the box fires activate once; clearing the touch hold afterwards
                // keeps the next update from firing again, and pressState goes back to 0.
                if (!GameMain.isHeldInRect(x - width / 2 - 5, y - height / 2 - 5,
                        width + 10, height + 10, 0)) return;
                activate();
                GameMain.resetTouchHeld(0);
                pressState = 0;
            }
        } else {
            if (isPositioned()) {
                if (GameMain.isTouchActive(0)) {
                    // Sized labels test from the top-left corner x, y, still with a 5 px margin.
                    if (GameMain.isTouched(x - 5, y - 5, width + 10, height + 10, 0)) {
                        pressState = 1;
                    } else {
                        pressState = 0;
                    }
                } else {
                    pressState = 0;
                }
                if (!GameMain.isHeldInRect(x - 5, y - 5, width + 10, height + 10, 0)) return;
                activate();
                GameMain.resetTouchHeld(0);
                pressState = 0;
            }
        }
    }

    public final void updateHoverOffset(int scrollX, int scrollY) {
        if (isPositioned()) {
            if (GameMain.isTouchActive(0)) {
                // Only the pressed look is updated here, with a 3 px margin and the box moved left
                // by scrollX; this never calls activate.
                if (GameMain.isTouched(x - width / 2 - 3 - scrollX, y - height / 2 - 3,
                        width + 6, height + 6, 0)) {
                    pressState = 1;
                } else {
                    pressState = 0;
                }
            } else {
                pressState = 0;
            }
        }
    }

    public final boolean isPositioned() {
        // A coordinate of 0 also counts as unplaced, so the label then draws at the point the
        // caller gives.
        return x > 0 && y > 0;
    }

    public final void setAnimationNoOffset(Sprite sprite) {
        // Unlike bindAnimation, this keeps the current animOffset and measures the text with the
        // screen-dependent font.
        anim = sprite;
        iconWidth = anim.width;
        iconHeight = anim.height;
        frames = anim.frameCount;
        if (GameMain.isSmallScreen) {
            textWidth = Fonts.fontBold.stringWidth(text);
        } else {
            textWidth = Fonts.fontSmall.stringWidth(text);
        }
    }
}
