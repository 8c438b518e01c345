package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.GameServer;

/**
 * Fighting: targets, attacks, the skill's cooldown, damage both ways, a kill with its
 * experience, level and drop, death with revive and respawn; the options: auto play, PK mode.
 * stubs/standin/world.txt: a Green Slime (monster 1001, hp 40, defence 2, xp 50, drops a Red
 * Potion, item 1) lives at 5,10, a Wild Boar (1002, attack 40) at 14,11; Tomtrader (a placed
 * character, id 501) stands at 12,7; a new character starts at 9,7; Slash (skill 0, power 10,
 * 5 mp, cooldown 1 s) is the attack of the centre slot (fire).
 */
public class FightingTest {

    @Test
    public void aNewUserFightsAMonsterTakesItsDropLevelsUpDiesAndComesBack() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("fighter1");
        final PlayerCharacter me = GameScene.player;
        final GameServer.Hero hero = GameHarness.hero(me.id);
        walkTo(me, 9, 9);
        walkTo(me, 6, 9);

        // The right soft key cycles the targets up to the slime.
        final Entity slime = cycleTo(1001, (byte) 1);
        final int damage = stat(hero, 4) + 10 / 2 - 2;
        int mp = me.mp;
        GameHarness.key(-5);
        GameHarness.waitFor("the hit on the slime", 3000, new GameHarness.Check() {
            public boolean done() throws Exception {
                return slime.hp == 40 - damage && GameScene.targetHpB == slime.hp && hasText("-" + damage);
            }
        });
        assertEquals(mp - 5, me.mp);
        assertTrue(PlayerCharacter.coolState[0].remaining > 0);
        // Fire again within the second of Slash's cooldown: nothing is sent.
        Thread.sleep(450);
        GameHarness.key(-5);
        Thread.sleep(300);
        assertEquals(40 - damage, slime.hp);
        // The slime fights back (op 10): the player's hp falls as the stand-in's does.
        GameHarness.waitFor("the slime's hit", 5000, new GameHarness.Check() {
            public boolean done() {
                return me.hp < me.maxHp && me.hp == hero.hp;
            }
        });
        // Hits until it dies: experience, the next level (S->C 19 and 3), the potion it drops.
        final int potions = count(1);
        GameHarness.waitFor("the slime dead", 10000, new GameHarness.Check() {
            public boolean done() throws Exception {
                // Fire is pressed again on every poll while the slime lives. Presses that land in
                // the cooldown send nothing.
                if (slime.hp > 0) GameHarness.key(-5);
                return slime.hp == 0 && hasText("50xp");
            }
        });
        GameHarness.waitFor("level 2 and the potion on the ground", 3000, new GameHarness.Check() {
            public boolean done() {
                return hero.level == 2 && me.maxHp == hero.maxHp && me.hp == me.maxHp && drop(1) != null;
            }
        });
        DropItem potion = drop(1);
        // Drops are targets of kind 3, and fire on one picks it up.
        cycleTo(potion.id, (byte) 3);
        GameHarness.key(-5);
        GameHarness.waitFor("the potion in the bag", 3000, new GameHarness.Check() {
            public boolean done() {
                Integer kept = hero.bag.get(1);
                return count(1) == potions + 1 && kept != null && kept == potions + 1;
            }
        });
        // The level starts again at 0; the slime, back, brings 50 of the 100 xp of level 3: the
        // HUD shows 50,0% (expProgress in tenths) and its experience bar half full.
        assertEquals(0, me.expProgress);
        GameHarness.waitFor("the slime back", 8000, new GameHarness.Check() {
            public boolean done() {
                return slime.hp == 40;
            }
        });
        cycleTo(1001, (byte) 1);
        GameHarness.waitFor("the second slime dead", 10000, new GameHarness.Check() {
            public boolean done() throws Exception {
                if (slime.hp > 0) GameHarness.key(-5);
                // expProgress is in tenths of a percent: 50 of the 100 xp that level 3 needs is
                // 50.0%, which is 500.
                return slime.hp == 0 && me.expProgress == 500;
            }
        });
        GameHarness.waitFor("the experience bar half full", 3000, new GameHarness.Check() {
            public boolean done() {
                int[] bar = GameHarness.shown(11, 37, 76, 1); // GameHud.drawBars: i + 3, j + 33 in the panel
                // The bar is 76 pixels wide, so half full ends at 38. Pixel 36 must be in the
                // filled part and pixel 39 past it. Any other progress fails one of the two.
                return (bar[36] & 0xffffff) == 0x359f2e && (bar[39] & 0xffffff) == 0x133213;
            }
        });

        // The boar kills the player: the revive menu (its soft keys); revive brings it back here.
        walkTo(me, 12, 9);
        cycleTo(1002, (byte) 1);
        GameHarness.key(-5);
        waitDead(me);
        GameScene scene = GameScene.getInstance();
        assertSame(PlayerCharacter.leftButton, scene.leftWidget);
        assertSame(PlayerCharacter.rightButton, scene.middleWidget);
        GameHarness.tap(scene.leftWidget.getX(), scene.leftWidget.getY());
        GameHarness.waitFor("the player revived", 3000, new GameHarness.Check() {
            public boolean done() {
                // Revive gives half of maxHp in integer division, so an odd maxHp rounds down.
                return me.mode == 0 && me.hp == hero.maxHp / 2;
            }
        });
        GameHarness.key(-6); // the "reviving" notice
        // Killed again, respawn: the stand-in sends the world again, at home with full hp.
        cycleTo(1002, (byte) 1);
        GameHarness.key(-5);
        waitDead(me);
        GameHarness.tap(scene.middleWidget.getX(), scene.middleWidget.getY());
        GameHarness.choose(PlayerCharacter.rightButton.getText());
        GameHarness.waitFor("the player back at home", 3000, new GameHarness.Check() {
            public boolean done() {
                // Respawn puts the player back on the start tile 9,7 with full hp.
                return me.mode == 0 && me.hp == me.maxHp && me.x / GameMap.tileSize == 9 && me.y / GameMap.tileSize == 7;
            }
        });
        // PK mode still answers after the deaths (the stand-in's S->C 62 reaches the player).
        openOptions();
        GameHarness.choose(StringsRes.onText + " " + StringsRes.pkText);
        GameHarness.waitFor("PK mode on after the respawn", 2000, new GameHarness.Check() {
            public boolean done() {
                // PK mode switched on reads -1.
                return me.pkMode == -1;
            }
        });
    }

    /** The options: auto play, auto task and pickup switch; players may be hit only in PK mode. */
    @Test
    public void theOptionsSwitchAutoPlayAndPkModeWhichAttacksOnPlayersNeed() throws Exception {
        ItemsTest.enterWorldAs("fighter2", 0); // a Swordsman: 40 mp, eight Slashes
        final PlayerCharacter me = GameScene.player;
        final GameServer.Hero hero = GameHarness.hero(me.id);
        GameHarness.openSettings();
        GameHarness.choose(StringsRes.offText + StringsRes.modeText);
        // Off sets moveFlag to 0 and on sets it to -1.
        assertEquals(0, PlayerCharacter.moveFlag);
        GameHarness.openSettings();
        GameHarness.choose(StringsRes.onText + StringsRes.modeText);
        assertEquals(-1, PlayerCharacter.moveFlag);
        boolean task = GameMain.autoTask, pickup = PlayerCharacter.autoPickup;
        GameHarness.openSettings();
        GameHarness.choose(StringsRes.stateAText);
        GameHarness.openSettings();
        GameHarness.choose(StringsRes.stateBText);
        // Each entry flips its switch, so the check does not depend on the starting values.
        assertTrue(task != GameMain.autoTask && pickup != PlayerCharacter.autoPickup);

        // Tomtrader, three tiles off: without PK mode an attack does nothing.
        final GameServer.Hero trader = GameHarness.hero(501);
        final Entity shown = cycleTo(501, (byte) 0);
        final int hp = trader.hp;
        GameHarness.key(-5);
        Thread.sleep(600);
        assertEquals(hp, trader.hp);
        // PK on (in peace; the entry names what it does, on), then "free for all" from its list: the attack hits.
        openOptions();
        GameHarness.choose(StringsRes.onText + " " + StringsRes.pkText);
        GameHarness.waitFor("PK mode on", 2000, new GameHarness.Check() {
            public boolean done() {
                return me.pkMode == -1;
            }
        });
        openOptions();
        GameHarness.choose(StringsRes.titleText);
        GameHarness.choose(StringsRes.modeNames[3]);
        GameHarness.waitFor("PK mode free for all", 2000, new GameHarness.Check() {
            public boolean done() {
                // Free for all is modeNames[3] and reads 3.
                return me.pkMode == 3;
            }
        });
        // Unlike the slime's, the trader's defence counts at half: stat 5 / 2, in integer
        // division.
        final int damage = stat(hero, 4) + 10 / 2 - stat(trader, 5) / 2;
        GameHarness.key(-5);
        GameHarness.waitFor("the hit on Tomtrader", 3000, new GameHarness.Check() {
            public boolean done() {
                return trader.hp == hp - damage && shown.hp == trader.hp;
            }
        });
        // A second player in PK mode hits this one: the HUD's hp falls with each hit.
        ScriptedPlayer other = new ScriptedPlayer("fighter3");
        final String otherName = other.name;
        GameHarness.waitFor("the other player on the map", 3000, new GameHarness.Check() {
            public boolean done() {
                return unitNamed(otherName) != null;
            }
        });
        other.send(62, new ScriptedPlayer.Body() {
            public void write(java.io.DataOutputStream o) throws java.io.IOException {
                o.writeByte(3); // free for all
            }
        });
        other.await(62);
        for (int i = 0; i < 2; i++) {
            final int before = hero.hp;
            // Longer than Slash's 1 s cooldown, so the other player's second Slash is not refused.
            Thread.sleep(1100); // Slash's cooldown
            other.send(6, new ScriptedPlayer.Body() {
                public void write(java.io.DataOutputStream o) throws java.io.IOException {
                    o.writeByte(0);
                    o.writeByte(1);
                    // The target of the other player's Slash is this player's id.
                    o.writeShort(me.id);
                }
            });
            GameHarness.waitFor("the other player's hit", 3000, new GameHarness.Check() {
                public boolean done() {
                    return hero.hp < before && me.hp == hero.hp;
                }
            });
        }
        other.close();
        GameHarness.waitFor("the other player gone", 3000, new GameHarness.Check() {
            public boolean done() {
                return unitNamed(otherName) == null;
            }
        });
        // A Blue Potion from the bag fills the mp (the stand-in's 40); Slashes until it is gone.
        drinkBluePotion(me, 40);
        cycleTo(501, (byte) 0);
        // Slash costs 5 mp, so 40 mp gives eight hits and ends at 0, which the assert below
        // checks.
        while (me.mp >= 5) {
            final int left = trader.hp;
            // A press inside the cooldown sends nothing, and the wait for the hit would then time
            // out.
            GameHarness.waitFor("Slash cooled down", 3000, new GameHarness.Check() {
                public boolean done() {
                    return PlayerCharacter.coolState[0].remaining <= 0;
                }
            });
            GameHarness.key(-5);
            GameHarness.waitFor("the next hit on Tomtrader", 3000, new GameHarness.Check() {
                public boolean done() {
                    return trader.hp < left;
                }
            });
        }
        assertEquals(0, hero.mp);
        // At the slime, fire shows that there is not enough MP; after another Blue Potion it hits.
        walkTo(me, 9, 9);
        walkTo(me, 6, 9);
        final Entity slime = cycleTo(1001, (byte) 1);
        final int slimeHp = slime.hp;
        GameHarness.key(-5);
        showsNotice(Strings.notEnoughMp);
        assertEquals(slimeHp, slime.hp);
        drinkBluePotion(me, 30);
        GameHarness.key(-5);
        GameHarness.waitFor("the hit on the slime", 3000, new GameHarness.Check() {
            public boolean done() {
                return slime.hp < slimeHp;
            }
        });
        // PK off (the entry names what it does, off), after its confirmation.
        openOptions();
        GameHarness.choose(StringsRes.offText + " " + StringsRes.pkText);
        assertEquals(StringsRes.confirmModeText, GameHarness.dialogText());
        GameHarness.choose(StringsRes.offText);
        GameHarness.waitFor("PK mode off", 2000, new GameHarness.Check() {
            public boolean done() {
                return me.pkMode == 0;
            }
        });
    }

    private static void openOptions() throws Exception {
        GameHarness.openSettings();
        GameHarness.choose(StringsRes.optionsText);
    }

    /** Walks with the arrow keys, first along x, then along y, to a tile. */
    private static void walkTo(final PlayerCharacter me, final int tx, final int ty) throws Exception {
        final int t = GameMap.tileSize;
        // -3 walks towards smaller x and -4 towards larger x.
        int key = me.x / t > tx ? -3 : -4;
        if (me.x / t != tx) {
            GameMain.instance.keyPressed(key);
            GameHarness.waitFor("the walk to column " + tx, 5000, new GameHarness.Check() {
                public boolean done() {
                    // Stops within 6 pixels of the tile's centre, tx * t + t / 2. The key is
                    // released after, or the walk would go on.
                    return Math.abs(me.x - (tx * t + t / 2)) <= 6;
                }
            });
            GameMain.instance.keyReleased(key);
        }
        // -1 walks towards smaller y and -2 towards larger y.
        key = me.y / t > ty ? -1 : -2;
        if (me.y / t != ty) {
            GameMain.instance.keyPressed(key);
            GameHarness.waitFor("the walk to row " + ty, 5000, new GameHarness.Check() {
                public boolean done() {
                    return Math.abs(me.y - (ty * t + t / 2)) <= 6;
                }
            });
            GameMain.instance.keyReleased(key);
        }
        Thread.sleep(200);
    }

    /** Presses the right soft key until that unit is the target. */
    private static Entity cycleTo(final int id, final byte kind) throws Exception {
        // At most ten presses. A unit not reached by then fails the asserts below, which check the
        // id only.
        for (int i = 0; i < 10 && (GameScene.target == null || GameScene.target.id != id || GameScene.target.kind != kind); i++) {
            GameHarness.key(-7);
        }
        assertNotNull(GameScene.target);
        assertEquals(id, GameScene.target.id);
        return GameScene.target;
    }

    /** Waits for the death and the revive menu's soft keys, which a frame after it puts up. */
    private static void waitDead(final PlayerCharacter me) throws Exception {
        GameHarness.waitFor("the player dead", 15000, new GameHarness.Check() {
            public boolean done() {
                // Mode 4 with hp 0 is death. The revive menu's soft keys come a frame later, so
                // the middle widget is waited for as well.
                return me.mode == 4 && me.hp == 0 && GameScene.getInstance().middleWidget == PlayerCharacter.rightButton;
            }
        });
    }

    private static int stat(GameServer.Hero h, int code) throws Exception {
        java.lang.reflect.Field f = GameServer.Hero.class.getDeclaredField("stats");
        f.setAccessible(true);
        int[][] stats = (int[][]) f.get(h);
        for (int i = 0; i < stats.length; i++) if (stats[i][0] == code) return stats[i][1];
        // A code the hero lacks counts as 0.
        return 0;
    }

    /** Uses a Blue Potion from the bag (its second cell) and waits for the mp it brings. */
    private static void drinkBluePotion(final PlayerCharacter me, final int mp) throws Exception {
        ItemListScreen bag = ItemsTest.openMenu();
        ItemsTest.tapCell(bag, 1);
        ItemsTest.pressPageButton(bag, "visibleButtons", Strings.labelOpen);
        GameHarness.waitFor("the mana", 5000, new GameHarness.Check() {
            public boolean done() {
                return me.mp == mp;
            }
        });
        GameHarness.key(-5);
        GameHarness.waitFor("the world", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController;
            }
        });
    }

    /** A unit of that name on the map. */
    private static Entity unitNamed(String name) {
        for (int i = 0; i < GameScene.unitList.size(); i++) {
            Object o = GameScene.unitList.elementAt(i);
            if (o instanceof Entity && name.equalsIgnoreCase(((Entity) o).name)) return (Entity) o;
        }
        return null;
    }

    /**
     * Waits until the HUD's notice row (the second under the top) shows that text: the row's bar
     * darkens the screen across its width, above the text.
     */
    private static void showsNotice(final String text) throws Exception {
        GameHarness.waitFor("the notice " + text, 3000, new GameHarness.Check() {
            public boolean done() throws Exception {
                // The text must match first, so that a bar left from an earlier notice is not
                // taken for this one.
                if (!text.equals(field(GameScene.hudPanel, "bottomNoticeText"))) return false;
                // Passing null reads the static field.
                int width = ((Integer) field(null, "noticeBarWidth")).intValue();
                int[] rgb = GameHarness.shown(GameMain.centerX - width / 2, ((Integer) field(null, "noticeBarY")).intValue() + GameHud.rowHeight + 1, width - 2, 1); // the bar's clip
                for (int i = 0; i < rgb.length; i++) {
                    // The bar counts as drawn only if every pixel has each channel at 0x80 or
                    // below.
                    if ((rgb[i] >> 16 & 0xff) > 0x80 || (rgb[i] >> 8 & 0xff) > 0x80 || (rgb[i] & 0xff) > 0x80) return false;
                }
                return true;
            }
        });
    }

    private static Object field(GameHud hud, String name) throws Exception {
        java.lang.reflect.Field f = GameHud.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(hud);
    }

    /** A floating text (damage, experience) now over the map. */
    private static boolean hasText(String text) throws Exception {
        java.lang.reflect.Field f = GameScene.class.getDeclaredField("actorList");
        f.setAccessible(true);
        java.util.Vector list = (java.util.Vector) f.get(null);
        for (int i = 0; i < list.size(); i++) {
            Object o = list.elementAt(i);
            if (o instanceof FloatingText && text.equals(((FloatingText) o).text)) return true;
        }
        return false;
    }

    private static DropItem drop(int itemId) {
        for (int i = 0; i < GameScene.unitList.size(); i++) {
            Object o = GameScene.unitList.elementAt(i);
            // Drops already taken are skipped.
            if (o instanceof DropItem && ((DropItem) o).itemId == itemId && !((DropItem) o).removed) return (DropItem) o;
        }
        return null;
    }

    /** How many of an item the bag holds. */
    private static int count(int itemId) {
        int n = 0;
        for (int i = 0; i < InventoryItem.allItems.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.allItems.elementAt(i);
            // Sums the stacks, because one item may sit in several cells. Empty cells are null.
            if (item != null && item.itemId == itemId) n += item.stackCount;
        }
        return n;
    }
}
