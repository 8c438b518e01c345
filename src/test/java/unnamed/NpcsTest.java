package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 15: talking to the NPCs the stand-in places (stubs/standin/Npcs.java), the Merchant's and
 * the Blacksmith's shops, and the warehouse. world.txt: a Red Potion costs 10 gold, a Short Bow 60,
 * a Wooden Sword 50 (sold back for half); a new character has 100 gold.
 */
public class NpcsTest {

    @Test
    public void npcsAnswerTheirChoicesAndTheShopsSellAndBuyForGold() throws Exception {
        ItemsTest.enterWorldAs("npcs1", 0);
        talkTo(1, "The village");
        GameHarness.waitFor("the Old Man's words", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.findLabel(Strings.optionLabel) != null;
            }
        });
        assertEquals(1, Entity.options.length);
        assertEquals("We grow cabbages by the river.", Entity.options[0]);
        GameHarness.choose(Strings.closeLabel);

        // Ten potions at once ask first.
        ItemListScreen shop = openShop(2, "Potions");
        ItemsTest.tapCell(shop, 0);
        ItemsTest.pressPageButton(shop, "visibleButtons", Strings.labelCommon + " 10");
        GameHarness.choose(Strings.labelYes);
        GameHarness.waitFor("the potions bought", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameScene.player.gold == 0;
            }
        });
        assertEquals(15, InventoryItem.findByItemId((short) 0).stackCount);
        // With no gold left the stand-in refuses.
        ItemsTest.pressPageButton(shop, "visibleButtons", Strings.labelCommon + " 1");
        GameHarness.waitFor("the refusal", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog != null;
            }
        });
        assertEquals(Strings.notEnoughMoney, GameHarness.dialogText());
        GameHarness.key(-6);
        assertEquals(15, InventoryItem.findByItemId((short) 0).stackCount);

        // Selling the sword (the bag tab beside the shop) brings half its price.
        ItemsTest.tapTab(0);
        ItemListScreen bag = (ItemListScreen) GameMain.infoPanel.currentPanel();
        ItemsTest.tapCell(bag, 2);
        assertEquals("Wooden Sword", InventoryItem.findByItemId((short) 2).name);
        ItemsTest.pressPageButton(bag, "visibleButtons", Strings.labelSell);
        GameHarness.choose(Strings.labelSell);
        GameHarness.waitFor("the sword sold", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameScene.player.gold == 25;
            }
        });
        assertEquals("Cloth Tunic", InventoryItem.findByItemId((short) 2).name);
    }

    @Test
    public void equipmentIsBoughtAfterItsConfirmationAndTheWarehouseKeepsWhatIsStored() throws Exception {
        ItemsTest.enterWorldAs("npcs2", 1);
        ItemListScreen smithy = openShop(3, "Weapons and armour");
        ItemsTest.tapCell(smithy, 2); // the Short Bow, 60 gold
        ItemsTest.pressPageButton(smithy, "visibleButtons", Strings.labelCommon);
        GameHarness.waitFor("the confirmation", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.dialogText().indexOf("Short Bow") >= 0;
            }
        });
        GameHarness.choose(Strings.labelCommon);
        GameHarness.waitFor("the bow bought", 5000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.findByItemId((short) 5) != null;
            }
        });
        assertEquals("Short Bow", InventoryItem.findByItemId((short) 5).name);
        assertEquals(40, GameScene.player.gold);
        GameHarness.key(-5);

        // The warehouse: 2 Red Potions stored, then taken back.
        openShop(2, "My warehouse");
        ItemsTest.tapTab(0);
        ItemListScreen bag = (ItemListScreen) GameMain.infoPanel.currentPanel();
        ItemsTest.tapCell(bag, 0);
        ItemsTest.pressPageButton(bag, "visibleButtons", Strings.labelDrop);
        Settings2 field = ((PromptDialog) GameMain.currentDialog).getPanel();
        GameHarness.tap(field.x + 10, field.y + 5);
        GameHarness.erase();
        GameHarness.type("2");
        GameHarness.choose(Strings.labelDrop);
        GameHarness.waitFor("the potions stored", 5000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.findByItemId((short) 0).stackCount == 3 && InventoryItem.shopItems.size() == 1;
            }
        });
        InventoryItem stored = (InventoryItem) InventoryItem.shopItems.get(0);
        assertEquals("Red Potion", stored.name);
        assertEquals(2, stored.stackCount);

        ItemsTest.tapTab(1);
        ItemListScreen warehouse = (ItemListScreen) GameMain.infoPanel.currentPanel();
        ItemsTest.tapCell(warehouse, 0);
        ItemsTest.pressPageButton(warehouse, "visibleButtons", Strings.labelPlaceAll);
        GameHarness.waitFor("the potions back in the bag", 5000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.findByItemId((short) 0).stackCount == 5 && InventoryItem.shopItems.isEmpty();
            }
        });
    }

    /**
     * The Merchant's market (stubs/standin/Market.java, fee 3 gems an item; a new character has 5):
     * a stack from the bag is listed, the gems pay for it; a basket the gems do not cover is
     * refused; the listings come back to the bag.
     */
    @Test
    public void theMarketListsAStackForItsGemFeeRefusesWhatTheGemsDoNotCoverAndGivesItBack() throws Exception {
        ItemsTest.enterWorldAs("npcs3", 0);
        ItemListScreen stacks = openShop(2, "The market");
        ItemsTest.tapCell(stacks, 0); // 5 Red Potions
        listFor(stacks, "30");
        ItemsTest.tapTab(1);
        ItemListScreen market = (ItemListScreen) GameMain.infoPanel.currentPanel();
        ItemsTest.tapCell(market, 0);
        ItemsTest.pressPageButton(market, "visibleButtons", Strings.labelTake);
        GameHarness.waitFor("the potion on the market", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameScene.player.gems == 2 && InventoryItem.findByItemId((short) 0).stackCount == 4
                        && InventoryItem.bankItems.size() == 1;
            }
        });
        InventoryItem listed = (InventoryItem) InventoryItem.bankItems.get(0);
        assertEquals("Red Potion", listed.name);
        assertEquals(30, listed.price);
        assertEquals(1, listed.stackCount);

        // The basket now holds two listings: 6 gems, 2 left.
        ItemsTest.tapTab(0);
        ItemsTest.tapCell(stacks, 1);
        listFor(stacks, "20");
        ItemsTest.tapTab(1);
        ItemsTest.tapCell(market, 1);
        ItemsTest.pressPageButton(market, "visibleButtons", Strings.labelTake);
        GameHarness.waitFor("the refusal", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog != null;
            }
        });
        assertEquals("The market fee is 6 gems; you have 2.", GameHarness.dialogText());
        GameHarness.key(-6);

        ItemsTest.pressPageButton(market, "visibleButtons", Strings.labelDiscard);
        GameHarness.waitFor("the potion back in the bag", 5000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.findByItemId((short) 0).stackCount == 5 && InventoryItem.bankItems.isEmpty();
            }
        });
        assertEquals(2, GameScene.player.gems);
    }

    /** The stacks tab's button asks the price: typed, chosen, and the listing confirmed. */
    static void listFor(ItemListScreen stacks, String price) throws Exception {
        ItemsTest.pressPageButton(stacks, "visibleButtons", "List for sale");
        GameHarness.waitFor("the price asked", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog instanceof PromptDialog;
            }
        });
        Settings2 field = ((Settings2[]) ItemsTest.field(GameMain.currentDialog, "items"))[0];
        GameHarness.tap(field.x + 10, field.y + 5);
        GameHarness.type(price);
        GameHarness.choose(Strings.labelChoose);
        GameHarness.choose(Strings.labelYes);
    }

    /** Targets the NPC, presses the interact button and makes that choice of its list. */
    static void talkTo(int npc, String choice) throws Exception {
        final int id = npc;
        GameHarness.waitFor("the NPC on the map", 5000, new GameHarness.Check() {
            public boolean done() {
                return Entity.find(id, (byte) 2) != null;
            }
        });
        Entity unit = Entity.find(npc, (byte) 2);
        assertNotNull(unit);
        GameScene.selectTarget(unit);
        GameScene.getInstance().buttonDefend.activate();
        // An NPC with quests opens its own menu first: its greeting is the way to talk.
        Thread.sleep(300);
        if (GameHarness.findLabel(unit.title) != null) GameHarness.choose(unit.title);
        GameHarness.choose(choice);
    }

    /** Talks to the NPC and makes the choice that opens its list; the list's tab is selected. */
    static ItemListScreen openShop(int npc, String choice) throws Exception {
        talkTo(npc, choice);
        GameHarness.waitFor("the NPC's list", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.infoPanel && GameMain.currentDialog == null && !GameMain.splashScreen.active;
            }
        });
        assertTrue(GameMain.infoPanel.currentPanel() instanceof ItemListScreen);
        assertNull(GameMain.currentDialog);
        return (ItemListScreen) GameMain.infoPanel.currentPanel();
    }
}
