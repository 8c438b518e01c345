/*
 * Moves a small animated icon, with an optional text label, across the screen relative to the
 * player. moveToward runs once per frame and advances a three-state machine. showLabel sets the
 * label text and calls the icon in beside the player. draw paints the icon, a marker and the label
 * at the current position. All three methods share the state, position and target fields, and a
 * static instance is created when the class loads. When the label expires, or there is none,
 * moveToward sends the icon off toward a point up and to the left of the player, so showLabel must
 * run again to bring it back.
 */
package unnamed;

public final class CursorFollower {
  // small text label
  private Tooltip label;
  public static CursorFollower instance;

  /**
   * Current rendered location
   */
  private int posX;
  private int posY;

  /**
   * Destination the hint eases toward
   */
  private int targetX;
  private int targetY;

  /**
   * 0 = moving to the player, 1 = staying beside the player, 2 = moving away
   */
  private byte state;
  private ImageUtil icon;

  /**
   * Starts at (-500, -500) in state 2, with the target equal to the position. draw needs both
   * coordinates to be positive, so nothing is painted until the icon moves on screen.
   */
  public CursorFollower() {
    if (icon == null) {
      icon = ImageUtil.load("/tt.png");

      state = 2;

      targetX = -500;
      posX = -500;

      targetY = -500;
      posY = -500;
    }
  }

  public final void showLabel(String message) {
    if (label == null) {
      label = new Tooltip();
    }

    label.setText(message, true);

    // Each call sets the lifetime to 150 afresh. moveToward drops the label and sends the icon
    // away once isExpired reports true.
    label.lifetime = 150;

    // The label sits 45 pixels above the icon, the same offset moveToward applies every frame.
    label.setPosition(posX, posY - 45);

    // If the icon is already beside the player, only the target is refreshed. From any other
    // state, even while leaving, it switches to state 0 and eases back in. The target is 48 pixels
    // up and left of the player: a player at (200, 300) gives (152, 252).
    if (state == 1) {
      targetX = GameScene.player.screenX - 48;
      targetY = GameScene.player.screenY - 48;

    } else {
      state = 0;

      targetX = GameScene.player.screenX - 48;
      targetY = GameScene.player.screenY - 48;

    }
  }

  public final void moveToward() {
    // Without a player the icon is parked at -10000, which draw's positive-coordinate test hides.
    // The return also keeps the code below from reading the player's screen point.
    if (GameScene.player == null) {
      posX = -10000;
      posY = -10000;

      return;
    }

    int deltaX;
    int deltaY;
    int distanceY;
    int distanceX;

    if (state == 2) {
      distanceX = MathUtil.abs(posX - targetX);
      distanceY = MathUtil.abs(posY - targetY);

      // The icon steps 20 pixels up and left per frame until both axes are within 5 of the target,
      // then snaps onto it.
      if (distanceX < 5 && distanceY < 5) {
        posX = targetX;
        posY = targetY;
      } else {
        posX -= 20;
        posY -= 20;
      }
    } else {
      if (state == 0) {
        // The target is recomputed each frame, so the icon follows a moving player.
        targetX = GameScene.player.screenX - 48;
        targetY = GameScene.player.screenY - 48;

        deltaX = posX - targetX;
        deltaY = posY - targetY;

        distanceX = MathUtil.abs(deltaX);
        distanceY = MathUtil.abs(deltaY);

        // Each frame closes half the remaining gap on each axis. From 100 pixels away the steps
        // are 50, 25, 12 and 6; the gap is then 7, so with both axes under 10 it snaps and enters
        // state 1. The clamps after each step stop it from overshooting.
        if (distanceX < 10 && distanceY < 10) {
          posX = targetX;
          posY = targetY;

          state = 1;
        } else {
          if (deltaX < 0) {
            posX += distanceX / 2;

            if (posX >= targetX) {
              posX = targetX;
            }
          } else {
            posX -= distanceX / 2;

            if (posX <= targetX) {
              posX = targetX;
            }
          }

          if (deltaY < 0) {
            posY += (distanceY) / 2;

            if (posY >= targetY) {
              posY = targetY;
            }
          } else {
            posY -= (distanceY) / 2;

            if (posY <= targetY) {
              posY = targetY;
            }
          }
        }
      } else {
        if (state == 1) {
          // Beside the player there is no easing: the icon jumps straight to the target each
          // frame.
          targetX = GameScene.player.screenX - 48;
          targetY = GameScene.player.screenY - 48;

          // Near the left or top edge the follower flips to the other side of the player so it
          // stays on screen.
          // Its label's box reaches 45 + 8 pixels and the text's height above it, so at the top
          // edge the follower flips once the label would pass the edge.
          if (targetX <= 48) {
            targetX = GameScene.player.screenX + 48;
          } else {
            // Beyond (GameMap.tileSize - 2) times the map width, the icon stays on the player's
            // left.
            if (targetX > (GameMap.tileSize - 2)
                * GameMain.playerManager.mapWidth) {
              targetX = GameScene.player.screenX - 48;
            }
          }

          // With a label text height of 12, for example, any target Y of 65 or less fails this
          // test and puts the icon below the player.
          if (targetY - 45 - 8 - label.textHeight <= 0) {
            targetY = GameScene.player.screenY + 48;
          } else {
            if (targetY > (GameMap.tileSize - 2)
                * GameMain.playerManager.mapHeight) {
              targetY = GameScene.player.screenY - 48;
            }
          }

          posX = targetX;
          posY = targetY;
        }
      }
    }

    // Runs after every branch. While the label lives it follows the icon. On expiry the label is
    // dropped and the departure aims 120 pixels left of and 480 above the player.
    if (label != null) {
      label.setPosition(posX, posY - 45);

      if (label.isExpired()) {
        label = null;

        state = 2;

        targetX = GameScene.player.screenX - 120;
        targetY = GameScene.player.screenY - 480;
      }
    } else {
      // With no label, the icon stays in state 2 and is retargeted every frame, clamped at zero on
      // each axis. A player at (80, 300) gives a target of (0, 0).
      state = 2;

      targetX = GameScene.player.screenX - 120;
      targetY = GameScene.player.screenY - 480;

      if (targetX < 0) {
        targetX = 0;
      }

      if (targetY < 0) {
        targetY = 0;
      }
    }
  }

  public final void draw(Canvas canvas) {
    // Only positive coordinates are drawn, which hides the parked values -500 and -10000.
    if (posX > 0) {
      if (posY > 0) {
        // The frame offset cycles through 0, 35 and 70, changing every three frameCounter ticks,
        // over a 45 by 35 region. The transform is 0 while the icon is not leaving and sits left
        // of the player, and 2 otherwise.
        canvas.drawRegion(icon,
            0,
            ((GameMain.frameCounter / 3) % 3) * 35,
            45,
            35,
            (byte) ((state != 2 && posX < GameScene.player.screenX) ? 0
                : 2),
            posX,
            posY,
            33);

        // The marker is drawn 32 pixels below the icon position.
        canvas.drawImage(
            Entity.markerIcon, posX,
            (posY + 32), 3);

        if (label != null) {
          // The label is rendered only once its lines exist.
          if (label.lines != null) {
            label.renderIfActive(canvas);
          }
        }

        return;
      }
    }
  }

  static {
    // The shared instance is built when the class loads.
    instance = new CursorFollower();
  }
}
