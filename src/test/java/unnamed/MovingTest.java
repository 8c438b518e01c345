package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.GameServer;

/**
 * Moving about: walking by keys and the on-screen pad, tap to walk and dragging the
 * view, the other units the stand-in moves, the mini-map and world map, going home.
 * stubs/standin/world.txt: map 1 "Green Village", start tile 9,7, walls round it, water at
 * tiles 4-5 x 3-4; the Wanderer (id 502) walks a loop, a Green Slime (monster id 1001) lives at 5,10.
 */
public class MovingTest {

    @Test
    public void aNewUserWalksSeesOthersUsesTheMapsAndGoesHome() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("mover1");
        final PlayerCharacter me = GameScene.player;
        final GameServer.Hero hero = GameHarness.hero(me.id);
        final int startX = me.x;

        // The right arrow walks; the camera follows; the stand-in keeps the reported position.
        GameHarness.holdKey(-4, 500);
        assertTrue(me.x > startX);
        // The camera stops at the map's right edge; a report sent in a step's frame carries the
        // place before that step, so the stand-in may keep the player one step behind.
        GameHarness.waitFor("the camera on the player and the position kept", 3000, new GameHarness.Check() {
            public boolean done() {
                return BaseScreen.camera.posX == Math.min(me.x - GameMain.centerX, BaseScreen.camera.maxX)
                        && hero.x > startX && me.x - hero.x <= me.stepSize + me.getSpeed() && hero.y == me.y;
            }
        });
        // W (up) walks until the wall of row 0 stops it.
        GameHarness.holdKey('w', 2500);
        assertEquals(1, me.y / GameMap.tileSize);
        // The on-screen pad: a finger on its lower arrow walks down.
        int y = me.y;
        GameHarness.hold(GameHud.arrowX, GameHud.arrowY + 45, 500);
        assertTrue(me.y > y);

        // The Wanderer: unknown at first, so the client asked for it (its name came back); it
        // walks to each place the stand-in moves it to.
        final GameServer.Hero placed = GameHarness.hero(502);
        GameHarness.waitFor("the Wanderer following the stand-in", 8000, new GameHarness.Check() {
            int firstX = -1;

            public boolean done() {
                Entity w = Entity.find(502, (byte) 0);
                if (w == null || !"wanderer".equals(w.name)) return false;
                if (firstX < 0) firstX = w.x;
                return w.x != firstX && w.x == placed.x && w.y == placed.y;
            }
        });
        Entity slime = Entity.find(1001, (byte) 1);
        assertNotNull(slime);
        assertEquals("Green Slime", slime.name);

        // The mini-map draws with the HUD (in the top right corner): the player is its white dot.
        GameHarness.waitFor("the player's dot on the mini-map", 3000, new GameHarness.Check() {
            public boolean done() {
                int dotX = GameMain.screenWidth - GameMain.miniMap.columns * MiniMap.scale + me.x * MiniMap.scale / GameMap.tileSize - GameMain.miniMap.view.posX;
                int dotY = me.y * MiniMap.scale / GameMap.tileSize - GameMain.miniMap.view.posY;
                return (GameHarness.shown(dotX, dotY, 1, 1)[0] & 0xffffff) == 0xffffff;
            }
        });

        // A tap on the mini-map opens the world map with the map names the stand-in sent; Close.
        GameHarness.tap(GameMain.screenWidth - 20, 20);
        assertTrue(GameMain.hudLayer instanceof MapScreen);
        assertEquals("Green Village", MapScreen.nodeLabels[1]);
        // The map picture (480x320) covers the screen; a finger on Green Village (266,213 on it,
        // the view starts centred there) shows its name over the picture, white, top right.
        GameHarness.waitFor("the map picture over the whole screen", 3000, new GameHarness.Check() {
            public boolean done() {
                return (GameHarness.shown(GameMain.screenWidth - 10, GameMain.centerY, 1, 1)[0] & 0xffffff) != 0x556066;
            }
        });
        int villageX = 266 - Math.min(266 - GameMain.centerX, 480 - GameMain.screenWidth);
        int villageY = 213 - Math.min(213 - GameMain.centerY, 320 - GameMain.screenHeight);
        GameMain.pointerPressed(villageX, villageY, 0);
        GameHarness.waitFor("the place's name", 3000, new GameHarness.Check() {
            public boolean done() {
                for (int rgb : GameHarness.shown(GameMain.screenWidth - 100, 0, 100, 20)) if ((rgb & 0xffffff) == 0xffffff) return true;
                return false;
            }
        });
        GameHarness.release(villageX, villageY);
        HudLabel close = GameMain.hudLayer.middleWidget;
        GameHarness.tap(close.getX(), close.getY());
        assertSame(GameMain.uiController, GameMain.hudLayer);

        // Settings, Options, Go home: the stand-in puts the player on the home map's start tile.
        GameHarness.openSettings();
        GameHarness.choose(StringsRes.optionsText);
        GameHarness.choose(StringsRes.shopText);
        GameHarness.waitFor("the player at home", 3000, new GameHarness.Check() {
            public boolean done() {
                return me.x / GameMap.tileSize == 9 && me.y / GameMap.tileSize == 7 && hero.x / GameMap.tileSize == 9
                        && BaseScreen.camera.posX == me.x - GameMain.centerX && BaseScreen.camera.posY == me.y - GameMain.centerY;
            }
        });

        // Tap to walk (a setting): a tap on tile 8,11 walks there by the client's path-finding.
        GameHarness.openSettings();
        GameHarness.choose(StringsRes.tapWalkText + StringsRes.offText);
        assertTrue(GameHud.altLayout);
        GameHarness.tap(8 * 24 + 12 - BaseScreen.camera.posX, 11 * 24 + 12 - BaseScreen.camera.posY);
        GameHarness.waitFor("the walk to tile 8,11", 6000, new GameHarness.Check() {
            public boolean done() {
                return me.x / GameMap.tileSize == 8 && me.y / GameMap.tileSize == 11 && me.path == null;
            }
        });
        // Dragging pans the view; after the finger lifts it goes back to the player.
        GameHarness.waitFor("the view on the player", 3000, new GameHarness.Check() {
            public boolean done() {
                return BaseScreen.camera.posX == me.x - GameMain.centerX;
            }
        });
        int cameraX = BaseScreen.camera.posX;
        GameHarness.drag(150, 150, 70, 150);
        assertEquals(Math.min(cameraX + 80, BaseScreen.camera.maxX), BaseScreen.camera.posX);
        GameHarness.release(70, 150);
        GameHarness.waitFor("the view back on the player", 4000, new GameHarness.Check() {
            public boolean done() {
                return !GameScene.followCamera && BaseScreen.camera.posX == me.x - GameMain.centerX;
            }
        });
        GameHud.altLayout = false;
    }

    /** GameMap's block flags (tile set 1: ground 10 wall, 83 water, overlay 93 tree) and the path round them. */
    @Test
    public void wallsWaterAndTreesBlockAndThePathGoesRoundThem() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("mover2");
        GameMap map = GameMain.playerManager;
        int t = GameMap.tileSize;
        assertTrue(map.isBlockedAt(0 * t + 5, 0 * t + 5));
        assertTrue(map.isBlockedAt(4 * t + 5, 3 * t + 5));
        assertTrue(map.isBlockedAt(3 * t + 5, 1 * t + 5));
        assertFalse(map.isBlockedAt(2 * t + 5, 3 * t + 5));
        // From tile 6,3 to 2,3 the water lies between: the path goes round it, over free tiles.
        short[] path = GameMain.uiController.findPath(2, 3, 6, 3, 100);
        assertNotNull(path);
        assertTrue(path.length > 4);
        for (int i = 0; i < path.length; i++) {
            assertFalse(map.isBlockedAt((byte) (path[i] >> 8) * t + t / 2, (byte) path[i] * t + t / 2));
        }
        // A walk into the water stops at its edge: up to row 3 from the start (9,7), then left.
        final PlayerCharacter me = GameScene.player;
        GameMain.instance.keyPressed(-1);
        GameHarness.waitFor("the player up on row 3", 3000, new GameHarness.Check() {
            public boolean done() {
                return me.y <= 3 * GameMap.tileSize + 12;
            }
        });
        GameMain.instance.keyReleased(-1);
        GameHarness.holdKey(-3, 2000);
        assertEquals(3, me.y / t);
        assertEquals(6, me.x / t);
    }

    /**
     * Another player (a second connection) is unknown to the client at first: the client asks
     * for it and shows it; it walks to each place the server sends, even while standing idle.
     */
    @Test
    public void anotherPlayerIsAskedForAndWalksWhereTheServerSays() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("mover3");
        final ScriptedPlayer other = new ScriptedPlayer("mover4");
        GameServer.Hero found = null;
        for (GameServer.Hero h : GameHarness.server.characters()) if (h.name.equals(other.name)) found = h;
        final GameServer.Hero hero = found;
        GameHarness.waitFor("the other player shown", 5000, new GameHarness.Check() {
            public boolean done() {
                Entity e = Entity.find(hero.id, (byte) 0);
                return e != null && e.name.equals(other.name.toLowerCase()) && e.x == hero.x;
            }
        });
        final Entity shown = Entity.find(hero.id, (byte) 0);
        assertEquals(0, shown.mode);
        other.send(4, new ScriptedPlayer.Body() {
            public void write(java.io.DataOutputStream o) throws java.io.IOException {
                o.writeShort(hero.x - 3 * GameMap.tileSize);
                o.writeShort(hero.y + GameMap.tileSize);
            }
        });
        GameHarness.waitFor("the other player at its new place", 5000, new GameHarness.Check() {
            public boolean done() {
                return shown.x == hero.x && shown.y == hero.y && shown.mode == 0;
            }
        });
        other.close();
    }
}
