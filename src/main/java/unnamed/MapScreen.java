/*
 * Shows a scrollable 480 x 320 world map with a cursor that can settle on one of a fixed set of
 * nodes and names the node it rests on. update moves the cursor and scroll target with held
 * direction keys, then counts moveDelay down and snaps to a node within 6 pixels. handleTouchInput
 * drags the view, puts the cursor under the pointer and selects a node within 8 pixels. Both write
 * the same cursor fields and moveDelay, which renderIfActive reads to decide whether to show the
 * label and bob the hand.
 */
package unnamed;

public final class MapScreen extends BaseScreen
{
    /**
     * Pointer and scroll positions captured when a drag begins; each later frame scrolls by the
     * pointer's travel from this start.
     */
    private int dragStartX;
    private int dragStartY;
    private int dragOriginX;
    private int dragOriginY;
    private boolean dragging;

    private int nodeX;
    private int nodeY;
    private int currentNode;
    private int offsetX;
    private int offsetY;
    private int animFrame;
    /**
     * -1 means the cursor rests on a node, so the label shows and the hand bobs; a positive value
     * counts ticks down to a snap attempt; 0 means it stopped away from any node.
     */
    private int moveDelay;

    /**
     * Node centres in map coordinates. Some positions repeat, and because both snap scans stop at
     * the first match, a repeated position always resolves to its lower index.
     */
    private int[][] nodePositions =
    {
        {222, 263},
        {266, 213},
        {266, 213},
        {238, 205},
        {225, 197},
        {201, 195},
        {201, 195},
        {329, 182},
        {317, 161},
        {305, 151},
        {305, 151},
        {362, 189},
        {387, 195},
        {415, 191},
        {415, 191},
        {372, 165},
        {386, 148},
        {390, 134},
        {345, 161}
    };

    public static String[] nodeLabels;
    public static Sprite backdrop;
    private ScrollView scroll;

    public final void exitToMenu()
    {
        GameMain.showAlert(Strings.exitMessage);
    }

    @Override
    public final void renderIfActive(Canvas canvas)
    {
        if (nodeLabels == null)
        {
            return;
        }

        canvas.setColor(0xFF556066);
        canvas.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        // After this shift, drawing uses map-plus-offset coordinates, so the label below adds
        // scroll.posX and posY back to stay fixed near the screen's top-right corner.
        canvas.translate(-scroll.posX, -scroll.posY);

        if (backdrop.frameCount > 0)
        {
            // The backdrop animates at half the frame rate; its top-left corner is at the offset
            // that centres it.
            backdrop.drawFrame(GameMain.frameCounter / 2 % backdrop.frameCount, offsetX - 1, offsetY - 1, 0, 0, canvas);
        }

        if (moveDelay == -1)
        {
            // On touch screens the label appears only while the pointer is down or held; elsewhere
            // it shows whenever the cursor rests on a node.
            if (!GameMain.isTouchScreen || GameMain.pointerDown[0] || GameMain.touchHeld[0])
            {
                Fonts.shadowFont.drawString(canvas, nodeLabels[currentNode], scroll.posX + GameMain.screenWidth - 5, scroll.posY + 4, 1);
                Fonts.mainFont.drawString(canvas, nodeLabels[currentNode], scroll.posX + GameMain.screenWidth - 4, scroll.posY + 5, 1);
            }
        }

        if (!GameMain.isTouchScreen)
        {
            // animFrame lifts the hand 0 to 3 pixels while it rests on a node.
            canvas.drawImage(ActionBar.getSelectedHandImage(), offsetX + nodeX, offsetY + nodeY - animFrame, 33);
        }

        if (GameMain.splashScreen.active == false && GameMain.currentDialog == null)
        {
            // Touch screens hand over to the base rendering and return before paintLabels; other
            // screens draw their labels here.
            if (GameMain.isTouchScreen)
            {
                super.renderIfActive(canvas);
                return;
            }

            paintLabels(canvas);
        }
    }

    public final boolean isFullScreen()
    {
        return true;
    }

    public MapScreen()
    {
        this.scroll = new ScrollView();
        if (backdrop == null) {
            // The world map picture, 480 x 320, one frame.
            backdrop = new Sprite(ImageUtil.load("/guigame/interface/worldmap.png"), 480, 320);
        }

        // Centres the map: a 640 x 360 screen gives offsets 80 and 20, while a screen smaller than
        // the map gives negatives, which are clamped to 0 so scrolling takes over.
        offsetX = (GameMain.screenWidth - 480) / 2;
        offsetY = (GameMain.screenHeight - 320) / 2;

        if (offsetX < 0)
        {
            offsetX = 0;
        }

        if (offsetY < 0)
        {
            offsetY = 0;
        }

        scroll.setBounds(480 - GameMain.screenWidth, 320 - GameMain.screenHeight, 0, 0);

        // The cursor starts on node 1, at 266, 213, and the view is centred on it and then
        // clamped; with centerX 160 the raw posX is 106.
        nodeX = nodePositions[1][0];
        nodeY = nodePositions[1][1];

        scroll.posX = nodeX - GameMain.centerX;
        scroll.posY = nodeY - GameMain.centerY;

        if (scroll.posX < 0)
        {
            scroll.posX = 0;
        }

        if (scroll.posX > scroll.maxX)
        {
            scroll.posX = scroll.maxX;
        }

        if (scroll.posY < 0)
        {
            scroll.posY = 0;
        }

        if (scroll.posY > scroll.maxY)
        {
            scroll.posY = scroll.maxY;
        }

        scroll.targetX = scroll.posX;
        scroll.targetY = scroll.posY;

        HudLabel var_exitButton = new HudLabel(Strings.closeLabel, -1);

        // Without touch, a back label fills the left slot; with touch, the exit label is placed
        // half a button width in from the bottom-left corner and half a button height up, using
        // GameHud.actionButton.
        if (!GameMain.isTouchScreen)
        {
            leftWidget = new HudLabel(Strings.backLabel, 0);
        }
        else
        {
            var_exitButton.setLabel(GameHud.actionButton.width / 2, GameMain.screenHeight - GameHud.actionButton.height / 2, GameHud.actionButton, var_exitButton.getText());
        }

        middleWidget = var_exitButton;
    }

    @Override
    public final void handleCommand(int keyCode, int keyState)
    {
        switch (keyCode)
        {
        default:
            break;

        // The exit label is built with -1. The menu panel is re-entered with its own previous
        // screen instead of being shown; every code, -1 included, still reaches the base handler.
        case -1:
        {
            if (previousScreen != null)
            {
                if (previousScreen == GameMain.menuPanel)
                {
                    BaseScreen var_dropDown = previousScreen;
                    var_dropDown.onEnter(var_dropDown.previousScreen);
                }
                else
                {
                    previousScreen.show();
                }
            }

            break;
        }
        }

        super.handleCommand(keyCode, keyState);
    }

    @Override
    public final void onPointerDown(int tx, int ty)
    {
        super.onPointerDown(tx, ty);
    }

    public final void update()
    {
        // Keys 4 or 24 move left, 6 or 26 right, 2 or 22 up and 8 or 28 down; the else-if chain
        // allows one direction per tick, checked in that order.
        if (GameMain.keyHeld[4] || GameMain.keyHeld[24])
        {
            if (nodeX > 10)
            {
                nodeX -= 5;
            }
            else
            {
                nodeX = 5;
            }

            // While a key is held, moveDelay is set to 3 and drops to 2 in the same tick, so the
            // snap check at 1 first happens on the tick after release.
            moveDelay = 3;

            if (scroll.maxX > 0)
            {
                scroll.targetX -= 5;
            }
        }
        else if (GameMain.keyHeld[6] || GameMain.keyHeld[26])
        {
            if (nodeX < 470)
            {
                nodeX += 5;
            }
            else
            {
                nodeX = 475;
            }

            moveDelay = 3;

            if (scroll.maxX > 0)
            {
                scroll.targetX += 5;
            }
        }
        else if (GameMain.keyHeld[2] || GameMain.keyHeld[22])
        {
            if (nodeY > 10)
            {
                nodeY -= 5;
            }
            else
            {
                nodeY = 5;
            }

            moveDelay = 3;

            if (scroll.maxY > 0)
            {
                scroll.targetY -= 5;
            }
        }
        else if (GameMain.keyHeld[8] || GameMain.keyHeld[28])
        {
            if (nodeY < 315)
            {
                nodeY += 5;
            }
            else
            {
                nodeY = 320;
            }

            moveDelay = 3;

            if (scroll.maxY > 0)
            {
                scroll.targetY += 5;
            }
        }

        super.tick();

        if (moveDelay > 0)
        {
            moveDelay--;

            // Snap the cursor to a nearby node once movement settles
            if (moveDelay == 1)
            {
                // A node within 6 pixels on both axes takes the cursor and sets moveDelay to -1;
                // with no match, the countdown reaches 0 on the next tick and stays there.
                for (int j = 0, l1 = nodePositions.length; j < l1; j++)
                {
                    if (MathUtil.abs(nodePositions[j][0] - nodeX) <= 6 && MathUtil.abs(nodePositions[j][1] - nodeY) <= 6)
                    {
                        nodeX = nodePositions[j][0];
                        nodeY = nodePositions[j][1];
                        currentNode = j;
                        moveDelay = -1;
                        break;
                    }
                }
            }
        }

        if (moveDelay < 0)
        {
            animFrame = GameMain.frameCounter % 4;
        }
        else
        {
            animFrame = 0;
        }

        scroll.update();
    }

    @Override
    public final void handleTouchInput()
    {
        super.handleTouchInput();

        if (GameMain.touchHeld[0])
        {
            // The first held frame records the start; later frames scroll against the pointer's
            // travel, so origin 100 with a 30-pixel rightward drag gives posX 70, which is then
            // clamped.
            if (!dragging)
            {
                dragStartX = GameMain.pointerX[0];
                dragStartY = GameMain.touchY[0];
                dragOriginX = scroll.posX;
                dragOriginY = scroll.posY;
                dragging = true;
            }
            else
            {
                scroll.posX = dragOriginX - (GameMain.pointerX[0] - dragStartX);
                scroll.posY = dragOriginY - (GameMain.touchY[0] - dragStartY);

                if (scroll.posX < 0)
                {
                    scroll.posX = 0;
                }

                if (scroll.posX > scroll.maxX)
                {
                    scroll.posX = scroll.maxX;
                }

                if (scroll.posY < 0)
                {
                    scroll.posY = 0;
                }

                if (scroll.posY > scroll.maxY)
                {
                    scroll.posY = scroll.maxY;
                }

                scroll.targetX = scroll.posX;
                scroll.targetY = scroll.posY;
            }
        }

        // Either a pointer event or a released touch ends the drag, so the next hold starts a new
        // one from the current scroll position.
        if (GameMain.pointerEvent[0])
        {
            dragging = false;
            dragStartX = 0;
            dragStartY = 0;
        }
        else if (!GameMain.touchHeld[0])
        {
            dragging = false;
            dragStartX = 0;
            dragStartY = 0;
        }

        // Converts the pointer to map coordinates: pointer x 100 with posX 50 and offsetX 0 puts
        // the cursor at 150.
        if (GameMain.pointerDown[0] || GameMain.touchHeld[0])
        {
            nodeX = GameMain.pointerX[0] + scroll.posX - offsetX;
            nodeY = GameMain.touchY[0] + scroll.posY - offsetY;
        }

        // Scans for a node within 8 pixels, looser than the keyboard's 6, with j1 set to -1
        // marking a hit. A miss sets moveDelay to 3, restarting update's countdown toward the
        // 6-pixel snap.
        int j1 = 0;

        do
        {
            if (j1 >= nodePositions.length)
            {
                break;
            }

            if (MathUtil.abs(nodePositions[j1][0] - nodeX) <= 8 && MathUtil.abs(nodePositions[j1][1] - nodeY) <= 8)
            {
                currentNode = j1;
                moveDelay = -1;
                j1 = -1;
                break;
            }

            j1++;
        }
        while (true);

        if (j1 != -1)
        {
            moveDelay = 3;
        }
    }

    /**
     * Loads the world map picture again (new map data has arrived) and centres the view on the
     * cursor node, clamped to the scroll range.
     */
    public final void reload()
    {
        backdrop = new Sprite(ImageUtil.load("/guigame/interface/worldmap.png"), 480, 320);
        // Replaces the backdrop even when one exists, and because the field is static, every
        // MapScreen sees the new picture; the centring matches the constructor's.
        scroll.posX = Math.max(0, Math.min(scroll.maxX, nodeX - GameMain.centerX));
        scroll.posY = Math.max(0, Math.min(scroll.maxY, nodeY - GameMain.centerY));
        scroll.targetX = scroll.posX;
        scroll.targetY = scroll.posY;
    }

    public final void onScreenClosed(BaseScreen var_panel)
    {
        GameMain.showAlert(Strings.exitMessage);
    }
}
