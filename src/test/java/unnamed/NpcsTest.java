package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Talking to the NPCs the stand-in places (stubs/standin/Npcs.java), the Merchant's and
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
        // The Old Man has a single answer.
        assertEquals(1, Entity.options.length);
        assertEquals("We grow cabbages by the river.", Entity.options[0]);
        GameHarness.choose(Strings.closeLabel);

        // Ten potions at once ask first.
        ItemListScreen shop = openShop(2, "Potions");
        ItemsTest.tapCell(shop, 0);
        GameHarness.waitForCover("the shop's info box", shop, InfoPanel.contentX + 1, InfoPanel.contentY + 1, InfoPanel.itemWidth, Layout.panelHeight - 1);
        ItemsTest.pressPageButton(shop, "visibleButtons", Strings.labelCommon + " 10");
        GameHarness.choose(Strings.labelYes);
        GameHarness.waitFor("the potions bought", 5000, new GameHarness.Check() {
            public boolean done() {
                // 10 potions at 10 gold take all 100 gold.
                return GameScene.player.gold == 0;
            }
        });
        // The new character's 5 Red Potions plus the 10 bought.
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
        // The refusal leaves the stack at 15.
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
                // Half the sword's 50 gold: 0 + 25 = 25.
                return GameScene.player.gold == 25;
            }
        });
        // The same lookup now finds another item, so the sword has left the bag.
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
        // 100 - 60 = 40.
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
        // Clear the preset amount so the typed 2 is the whole value.
        GameHarness.erase();
        GameHarness.type("2");
        GameHarness.choose(Strings.labelDrop);
        GameHarness.waitFor("the potions stored", 5000, new GameHarness.Check() {
            public boolean done() {
                // 5 - 2 = 3 in the bag, and one stored stack.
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
                // Taking all back gives 3 + 2 = 5 and leaves nothing stored.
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
                // The fee of 3 from 5 gems leaves 2. One of the 5 potions is listed, so 4 stay in
                // the bag.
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
        // The second stack, listed for 20.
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
        // Two listings at 3 gems each cost 6, more than the 2 left.
        assertEquals("The market fee is 6 gems; you have 2.", GameHarness.dialogText());
        GameHarness.key(-6);

        ItemsTest.pressPageButton(market, "visibleButtons", Strings.labelDiscard);
        GameHarness.waitFor("the potion back in the bag", 5000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.findByItemId((short) 0).stackCount == 5 && InventoryItem.bankItems.isEmpty();
            }
        });
        // Discarding returns the potion but not the fee: still 2 gems.
        assertEquals(2, GameScene.player.gems);
    }

    /**
     * Another player's listings (Market.java): a second player lists a Red Potion for 30 gold and
     * a Blue Potion for 500; the client finds them at the Merchant's "Players' wares", buys the
     * potion (its bag and gold show it, the seller is paid) and is refused the one it cannot pay.
     */
    @Test
    public void theClientBuysAnotherPlayersListingAndIsRefusedOneItCannotPay() throws Exception {
        ItemsTest.enterWorldAs("npcs4", 0);
        ScriptedPlayer seller = new ScriptedPlayer("npcs5");
        try {
            seller.send(-114, new ScriptedPlayer.Body() {
                public void write(java.io.DataOutputStream o) throws java.io.IOException {
                    o.writeByte(0);
                    o.writeByte(2);
                    o.writeShort(1); // 1 Red Potion for 30 gold
                    o.writeInt(30);
                    o.writeShort(1);
                    o.writeByte(4);
                    o.writeShort(2); // 1 Blue Potion for 500 gold
                    o.writeInt(500);
                    o.writeShort(1);
                    o.writeByte(4);
                    o.writeUTF("npcs5's wares");
                }
            });
            // The listings must be on the market before the client opens it.
            seller.await(-102); // listed
            ItemListScreen wares = openShop(2, "Players' wares");
            assertEquals(2, wares.itemList.size());
            ItemsTest.tapCell(wares, 0);
            assertEquals("Red Potion", ((InventoryItem) wares.itemList.get(0)).name);
            ItemsTest.pressPageButton(wares, "visibleButtons", Strings.labelCommon);
            GameHarness.waitFor("the potion bought", 5000, new GameHarness.Check() {
                public boolean done() {
                    // 100 - 30 = 70. Both the dialog and the gold must be in before the text is
                    // read.
                    return GameMain.currentDialog != null && GameScene.player.gold == 70;
                }
            });
            assertEquals("You bought 1 Red Potion from npcs5hero for 30 gold.", GameHarness.dialogText());
            // 5 + 1 = 6.
            assertEquals(6, InventoryItem.findByItemId((short) 0).stackCount);
            // The seller is told of the sale by name, count and price.
            java.io.DataInputStream told = seller.await(2);
            assertEquals("npcs4hero bought your 1 Red Potion for 30 gold.", told.readUTF());
            GameHarness.key(-6);

            // The list shows what is left: the Blue Potion, 500 gold, more than the client has.
            final ItemListScreen left = (ItemListScreen) GameMain.infoPanel.currentPanel();
            // The bought listing is gone, leaving only the 500-gold one.
            assertEquals(1, left.itemList.size());
            ItemsTest.tapCell(left, 0);
            ItemsTest.pressPageButton(left, "visibleButtons", Strings.labelCommon);
            GameHarness.waitFor("the refusal", 5000, new GameHarness.Check() {
                public boolean done() {
                    return GameMain.currentDialog != null;
                }
            });
            assertEquals(Strings.notEnoughMoney, GameHarness.dialogText());
            // The refusal changes neither gold nor stacks.
            assertEquals(70, GameScene.player.gold);
            assertEquals(3, InventoryItem.findByItemId((short) 1).stackCount);
        } finally {
            // This runs in finally so the listings come back even when an assertion fails, and
            // later market tests start without them.
            seller.send(-102, new ScriptedPlayer.Body() { // its listings back: the market is shared
                public void write(java.io.DataOutputStream o) throws java.io.IOException {
                    o.writeByte(4);
                }
            });
            seller.await(-102);
            seller.close();
        }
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
        // A tap inside the field gives it focus, so the typed price goes there.
        GameHarness.tap(field.x + 10, field.y + 5);
        GameHarness.type(price);
        GameHarness.choose(Strings.labelChoose);
        // labelChoose accepts the price, then labelYes confirms the listing.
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
                // The list is ready only when the info panel is the HUD layer, no dialog is open
                // and the splash screen is gone.
                return GameMain.hudLayer == GameMain.infoPanel && GameMain.currentDialog == null && !GameMain.splashScreen.active;
            }
        });
        assertTrue(GameMain.infoPanel.currentPanel() instanceof ItemListScreen);
        assertNull(GameMain.currentDialog);
        return (ItemListScreen) GameMain.infoPanel.currentPanel();
    }
}
