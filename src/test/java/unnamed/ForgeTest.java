package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The Blacksmith's forge (ItemWindow, stubs/standin/Forge.java). world.txt: +0 to +1
 * costs 25 gold and always works, +1 to +2 costs 50 gold and always fails; a new character has
 * 100 gold, 5 Red and 3 Blue Potions (bag positions 0, 1) and a Wooden Sword, Cloth Tunic and
 * Short Bow (positions 2, 3, 4). The Blacksmith sells materials (Iron Ore, Coal, ... 5 gold each);
 * the workbench's recipe: 2 Iron Ore + 1 Coal and 20 gold make a Miner's Pick (a tool, +0); its
 * repair costs 10 gold and sets it to +3; the anvil (30 gold) passes the first piece's +level on
 * to the second one and uses the first up; the lucky wheel's first spin of a hero wins, later ones
 * miss. The windows' prompts, questions and results are the Blacksmith's messages (his card).
 */
public class ForgeTest {

    @Test
    public void theForgeUpgradesForTheGoldItAsksAndTellsSuccessAndFailure() throws Exception {
        ItemsTest.enterWorldAs("forge1", 0);
        NpcsTest.talkTo(3, "The forge");
        GameHarness.waitFor("the forge", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.infoPanel && GameMain.infoPanel.currentPanel() instanceof ItemWindow
                        && GameMain.currentDialog == null && GameMain.splashScreen.active;
            }
        });
        assertEquals(Strings.emptyPrompt, splashText()); // the forge's "put a piece in" prompt
        assertBlacksmithsCard();
        GameHarness.choose(Strings.closeLabel);
        putInForge(2); // the Wooden Sword
        assertEquals("Wooden Sword", ItemWindow.selectedItem.name);
        assertEquals(0, ItemWindow.selectedItem.progress);
        // The window's panel and its info box (the sword's words) hide the map under them.
        InfoPanel window = GameMain.infoPanel.currentPanel();
        GameHarness.waitForCover("the forge's panel", window, Layout.panelLeft, Layout.panelTop, Layout.panelWidth, Layout.panelHeight);
        GameHarness.waitForCover("the forge's info box", window, InfoPanel.contentX + 1, InfoPanel.contentY + 1, InfoPanel.itemWidth, Layout.panelHeight - 1);

        forge();
        // 100 - 25 = 75.
        waitForResult("Wooden Sword is now +1.", 75); // the result's message box, after the window's animation
        assertEquals(1, InventoryItem.findByItemId((short) 2).progress);

        waitIdle();
        // The window may drop the piece after a result, so it is put back in when that happens.
        if (ItemWindow.selectedItem == null) putInForge(2);
        assertEquals(1, ItemWindow.selectedItem.progress); // the window shows the sword's new level
        forge();
        // A failed forge still costs 50: 75 - 50 = 25.
        waitForResult("The forge failed: Wooden Sword stays +1.", 25);
        assertEquals(1, InventoryItem.findByItemId((short) 2).progress);
        waitIdle();
        if (ItemWindow.selectedItem == null) putInForge(2);
        assertEquals(1, ItemWindow.selectedItem.progress);

        // 25 gold left, +1 to +2 asks 50: the stand-in refuses.
        forge();
        GameHarness.waitFor("the refusal", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.dialogText().equals(Strings.notEnoughMoney);
            }
        });
        assertEquals(25, GameScene.player.gold);
    }

    @Test
    public void theWorkbenchCraftsAndRepairsAndTheAnvilCombines() throws Exception {
        ItemsTest.enterWorldAs("craft1", 0);
        // The materials from the Blacksmith: 2 Iron Ore and 1 Coal (5 gold each).
        ItemListScreen materials = NpcsTest.openShop(3, "Materials");
        ItemsTest.tapCell(materials, 0);
        buyOne(materials, 95);
        buyOne(materials, 90);
        ItemsTest.tapCell(materials, 1);
        buyOne(materials, 85);
        GameHarness.key(-5);
        GameHarness.waitFor("the world", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController;
            }
        });

        NpcsTest.talkTo(3, "The workbench");
        final ItemWindow bench = (ItemWindow) openWindow();
        // The window shows the materials the bag holds: 2/2 Iron Ore, 1/1 Coal.
        assertEquals(7, ItemWindow.requirements[0].itemId);
        assertEquals(2, ItemWindow.requirementOwnedCounts[0]);
        assertEquals(1, ItemWindow.requirementOwnedCounts[1]);
        // The craft button (code 4): its price, then paid in gold.
        bench.onPointerUp(4, 0);
        // Only the start is checked, because the message goes on after the price.
        assertTrue(splashText(), splashText().startsWith(Strings.sellStart + "MINER'S PICK: 20 gold"));
        assertBlacksmithsCard();
        GameHarness.choose(Strings.sellButton);
        // 100 - 3 × 5 for the materials is 85, and the pick's 20 leaves 65.
        waitForResult("You made a Miner's Pick.", 65);
        assertEquals("Miner's Pick", InventoryItem.findByItemId((short) 5).name);
        assertNull(InventoryItem.findInItems(7, 7)); // the materials used up
        assertNull(InventoryItem.findInItems(7, 8));
        // The 5 Red Potions are left untouched by the craft.
        assertEquals(5, InventoryItem.findInItems(4, 1).stackCount);

        // Repair: the bag's "Repair" puts the pick on the bench, the bench's button repairs it.
        ItemsTest.tapTab(0);
        ItemListScreen bag = (ItemListScreen) ((ItemMenu3) GameMain.hudLayer).currentPanel();
        // With the materials used up, the pick sits at position 5, after the five starting pieces.
        ItemsTest.tapCell(bag, 5);
        ItemsTest.pressPageButton(bag, "visibleButtons", Strings.labelRepair);
        GameHarness.waitFor("the pick on the bench", 3000, new GameHarness.Check() {
            public boolean done() {
                return ItemWindow.targetItem != null && ItemWindow.requirements != null;
            }
        });
        ItemsTest.tapTab(1);
        bench.onPointerUp(4, 0); // the craft button again, now "Upgrade" (the tool on the bench)
        assertTrue(splashText(), splashText().startsWith(Strings.buyStart + "MINER'S PICK: 10 gold"));
        GameHarness.choose(Strings.upgradeLabel);
        // The repair's 10 leaves 55 and sets the pick to +3.
        waitForResult("Miner's Pick is repaired.", 55);
        assertEquals(3, InventoryItem.findByItemId((short) 5).progress);

        // The anvil: the pick's +3 goes to the Wooden Sword.
        GameHarness.key(-5);
        GameHarness.waitFor("the world", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController;
            }
        });
        NpcsTest.talkTo(3, "The anvil");
        final ItemWindow anvil = (ItemWindow) openWindow();
        putOn(5);
        putOn(2);
        ItemsTest.tapTab(1);
        ItemsTest.pressPageButton(anvil, "visibleButtons", Strings.statsLabel); // the stand-in's price, to confirm
        GameHarness.choose(Strings.confirmLabel);
        // The anvil's 30 leaves 25.
        waitForResult("Wooden Sword is now +3.", 25);
        assertEquals(3, InventoryItem.findByItemId((short) 2).progress);
        // The first piece is used up by the anvil.
        assertNull(InventoryItem.findByItemId((short) 5));
    }

    @Test
    public void theLuckyWheelLandsOnTheRewardAndItGoesIntoTheBag() throws Exception {
        ItemsTest.enterWorldAs("wheel1", 0);
        GameSession wheel = spinAndWin();
        ItemsTest.pressPageButton(wheel, "buttons", Strings.takeText);
        // 5 Red Potions plus the wheel's 3 make 8.
        waitForRedPotions(8);
    }

    /** Rules: a +0 first piece has nothing to pass on (nothing paid); a won reward is taken once. */
    @Test
    public void theAnvilAndTheWheelRefuse() throws Exception {
        ItemsTest.enterWorldAs("refuse1", 0);
        NpcsTest.talkTo(3, "The anvil");
        ItemWindow anvil = (ItemWindow) openWindow();
        putOn(2);
        putOn(4);
        ItemsTest.tapTab(1);
        ItemsTest.pressPageButton(anvil, "visibleButtons", Strings.statsLabel);
        GameHarness.waitFor("the refusal", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.splashScreen.active && "The first piece has no +level to pass on.".equals(splashText());
            }
        });
        // Nothing is paid for a refusal, so the gold stays at 100.
        assertEquals(100, GameScene.player.gold);
        GameHarness.choose(Strings.closeLabel);
        GameHarness.key(-5);
        GameHarness.waitFor("the world", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController;
            }
        });

        GameSession wheel = spinAndWin();
        ItemsTest.pressPageButton(wheel, "buttons", Strings.takeText);
        waitForRedPotions(8);
        ItemsTest.pressPageButton(wheel, "buttons", Strings.takeText);
        GameHarness.waitFor("the second take refused", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.dialogText().equals("There is nothing to take.");
            }
        });
        // The refused second take leaves the stack at 8.
        assertEquals(8, InventoryItem.findInItems(4, 1).stackCount);
    }

    /** The Blacksmith's wheel: the first reward (3 Red Potions), a spin, the slot under the cursor (a hero's first spin wins). */
    static GameSession spinAndWin() throws Exception {
        NpcsTest.talkTo(3, "The lucky wheel");
        GameHarness.waitFor("the wheel", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.infoPanel && GameMain.infoPanel.currentPanel() instanceof GameSession;
            }
        });
        final GameSession wheel = (GameSession) GameMain.infoPanel.currentPanel();
        assertEquals("Lucky Wheel", wheel.title);
        ItemsTest.pressPageButton(wheel, "buttons", Strings.okText);
        GameHarness.waitFor("the wheel ready", 3000, new GameHarness.Check() {
            public boolean done() {
                return buttons(wheel).contains(Strings.spinText);
            }
        });
        ItemsTest.pressPageButton(wheel, "buttons", Strings.spinText);
        GameHarness.waitFor("the spin's end", 10000, new GameHarness.Check() {
            public boolean done() {
                return flag(wheel, "spinDone");
            }
        });
        wheel.onPointerUp(3, 0); // the key pick: the slot under the cursor (slot 0)
        GameHarness.waitFor("the landing on the pick", 3000, new GameHarness.Check() {
            public boolean done() {
                // Landing sets GameSession.reverse, and only then is Take offered.
                return GameSession.reverse && buttons(wheel).contains(Strings.takeText);
            }
        });
        return wheel;
    }

    static void waitForRedPotions(final int count) throws Exception {
        GameHarness.waitFor("the reward in the bag", 3000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.findInItems(4, 1).stackCount == count;
            }
        });
    }

    /** The window the NPC's choice opened (its "put something in" prompt closed). */
    static InfoPanel openWindow() throws Exception {
        GameHarness.waitFor("the window", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer instanceof ItemMenu3 && ((ItemMenu3) GameMain.hudLayer).currentPanel() instanceof ItemWindow
                        && GameMain.currentDialog == null;
            }
        });
        // The window's "put something in" prompt may be up and is closed first.
        if (GameMain.splashScreen.active) GameHarness.choose(Strings.closeLabel);
        return ((ItemMenu3) GameMain.hudLayer).currentPanel();
    }

    /** The bag's "Use" on that position (the anvil window's bag). */
    static void putOn(int position) throws Exception {
        ItemsTest.tapTab(0);
        ItemListScreen bag = (ItemListScreen) ((ItemMenu3) GameMain.hudLayer).currentPanel();
        ItemsTest.tapCell(bag, position);
        ItemsTest.pressPageButton(bag, "visibleButtons", Strings.labelUse);
        final int p = position;
        GameHarness.waitFor("the piece on the anvil", 3000, new GameHarness.Check() {
            public boolean done() {
                // The second piece shows in rightItem and the first only in leftItem, so the
                // latest one is checked.
                InventoryItem on = ItemWindow.rightItem != null ? ItemWindow.rightItem : ItemWindow.leftItem;
                // The piece's itemId is compared with the bag position. The wait therefore suits
                // only pieces whose id equals their position, as the sword 2 and the pick 5 do
                // here.
                return on != null && on.itemId == p;
            }
        });
    }

    /** The window's animation ran and shows the stand-in's text (then closed); the gold is the stand-in's. */
    static void waitForResult(final String text, final int gold) throws Exception {
        GameHarness.waitFor("the result " + text, 15000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.splashScreen.active && text.equals(splashText()) && GameScene.player.gold == gold;
            }
        });
        GameHarness.choose(Strings.closeLabel);
        GameHarness.waitFor("the window idle", 5000, new GameHarness.Check() {
            public boolean done() {
                // The next step needs the window back in state 0 with the message box closed.
                return ItemWindow.state == 0 && !GameMain.splashScreen.active;
            }
        });
    }

    /** The message box opens with the Blacksmith as its card (the NPC talked to). */
    static void assertBlacksmithsCard() {
        Entity card = Entity.find(ListPanel.selectedId, (byte) 2);
        assertTrue("the message box's card", card != null && "Blacksmith".equals(card.name));
    }

    /** The shop's "Buy 1" for the selected cell; the gold it leaves. */
    static void buyOne(ItemListScreen shop, final int gold) throws Exception {
        ItemsTest.pressPageButton(shop, "visibleButtons", Strings.labelCommon + " 1");
        GameHarness.waitFor("bought, " + gold + " gold left", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameScene.player.gold == gold;
            }
        });
    }

    static String splashText() {
        try {
            // Reflection's checked exceptions are wrapped, since these helpers are called from
            // Check.done() bodies that declare none.
            return (String) ItemsTest.field(GameMain.splashScreen, "title");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static java.util.List<String> buttons(GameSession wheel) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        try {
            ObjectList list = (ObjectList) ItemsTest.field(wheel, "buttons");
            for (int i = 0; i < list.size(); i++) out.add(((HudLabel) list.get(i)).getText());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    static boolean flag(Object o, String name) {
        try {
            return ((Boolean) ItemsTest.field(o, name)).booleanValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The bag tab beside the forge: the piece at that position goes in ("Use"). */
    static void putInForge(int position) throws Exception {
        ItemsTest.tapTab(0);
        ItemListScreen bag = (ItemListScreen) GameMain.infoPanel.currentPanel();
        ItemsTest.tapCell(bag, position);
        ItemsTest.pressPageButton(bag, "visibleButtons", Strings.labelUse);
        GameHarness.waitFor("the piece in the forge", 3000, new GameHarness.Check() {
            public boolean done() {
                return ItemWindow.selectedItem != null;
            }
        });
        // Back to the forge's tab once the piece is in.
        ItemsTest.tapTab(1);
    }

    /** The forge's upgrade (its code 0 button), paid in gold. */
    static void forge() throws Exception {
        ItemWindow forge = (ItemWindow) GameMain.infoPanel.currentPanel();
        forge.onPointerUp(0, 0);
        // Pays in gold rather than by another means.
        GameHarness.choose(Strings.goldLabel);
    }

    static void waitIdle() throws Exception {
        GameHarness.waitFor("the forge idle", 10000, new GameHarness.Check() {
            public boolean done() {
                return ItemWindow.state == 0;
            }
        });
        GameHarness.key(-6);
        assertTrue(GameMain.hudLayer == GameMain.infoPanel);
    }
}
