package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Trading with another player: the trader the stand-in places, and a second player. */
public class TradeTest {

    /** The other player of that name once it is shown on the map. */
    static Entity player(final String name) throws Exception {
        // Other players appear only once the server sends them, hence the longer wait.
        GameHarness.waitFor(name + " on the map", 10000, new GameHarness.Check() {
            public boolean done() {
                return find(name) != null;
            }
        });
        // The check's result is not kept, so the player is looked up again.
        return find(name);
    }

    private static Entity find(String name) {
        for (int i = 0; i < GameScene.unitList.size(); i++) {
            Entity e = (Entity) GameScene.unitList.elementAt(i);
            // Kind 0 selects players. Names are compared ignoring case because the client keeps
            // them in lower case.
            if (e != null && e.kind == 0 && name.equalsIgnoreCase(e.name)) return e;
        }
        return null;
    }

    /** Targets the other player, taps the HUD's target button (3) and chooses Trade in its menu. */
    static void askToTrade(Entity other) throws Exception {
        GameScene.selectTarget(other);
        GameHarness.tap(GameHud.buttonPositions[3][0] + 4, GameHud.buttonPositions[3][1] + 4);
        // The tap must have opened the target's menu for this player before Trade is chosen from
        // it.
        assertTrue(GameMain.splashScreen.active);
        assertEquals(other, ListPanel.selectedCard);
        GameHarness.choose(Strings.tradeAction);
    }

    static void waitForWindow(final String partner) throws Exception {
        GameHarness.waitFor("the trade window", 5000, new GameHarness.Check() {
            public boolean done() {
                // The trade window is both the cursor and the HUD layer, captioned with the
                // partner's name.
                return GameMain.cursor != null && GameMain.hudLayer == GameMain.cursor && partner.equalsIgnoreCase(GameMain.cursor.caption);
            }
        });
    }

    static void waitForBag() throws Exception {
        GameHarness.waitFor("the bag", 5000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.allItems.size() > 0;
            }
        });
    }

    /** How many of that stackable item (class 4 of the bag) the client shows. */
    static int bagCount(int itemId) {
        int n = 0;
        for (int i = 0; i < InventoryItem.allItems.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.allItems.elementAt(i);
            // Stacks of one item id are summed, since the id may fill several cells.
            if (item != null && item.actionType == 4 && item.itemId == itemId) n += item.stackCount;
        }
        return n;
    }

    /** How many equipment pieces (class 3 of the bag) of that name the client shows. */
    static int pieces(String name) {
        int n = 0;
        for (int i = 0; i < InventoryItem.allItems.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.allItems.elementAt(i);
            if (item != null && item.actionType == 3 && name.equals(item.name)) n++;
        }
        return n;
    }

    /**
     * Taps the cell of that item (type 4: item id, type 3: bag position) in the window's bag grid
     * (a tap on the selected cell offers it).
     */
    static void tapBagItem(TradeWindow w, int type, int itemId) throws Exception {
        for (int i = 0; i < InventoryItem.allItems.size(); i++) {
            InventoryItem item = (InventoryItem) InventoryItem.allItems.elementAt(i);
            if (item != null && item.actionType == type && item.itemId == itemId) {
                // The bag grid begins four cells right of the window and has three columns. Bag
                // index i is column i % 3, row i / 3, tapped at the cell's centre. With cellSize
                // 20 and i = 4: x = originX + 80 + 20 + 10.
                int x = w.originX + InfoPanel.cellSize * 4 + i % 3 * InfoPanel.cellSize + InfoPanel.cellSize / 2;
                // A window that is not compact has one more text row above the grid.
                int y = w.originY + InfoPanel.cellSize + (w.compact ? 0 : GameMain.rowHeight) + i / 3 * InfoPanel.cellSize + InfoPanel.cellSize / 2;
                GameHarness.tap(x, y);
                return;
            }
        }
        throw new AssertionError("no item " + itemId + " in the bag");
    }

    @Test
    public void aPlayerTradesWithTheTraderFromItsMenuAndTheBagsChange() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("trade1");
        // world.txt: a new character carries potions (its class's bag); it offers the first kind.
        waitForBag();
        // Index of the first stackable item in the bag. Its id is the item offered below.
        int first = 0;
        while (((InventoryItem) InventoryItem.allItems.elementAt(first)).actionType != 4) first++;
        final int mine = ((InventoryItem) InventoryItem.allItems.elementAt(first)).itemId;
        // Blue Potions (item 2) before the trade, for the expected count after it.
        final int blue = bagCount(2);
        long gold = GameScene.player.gold;
        askToTrade(player("tomtrader"));
        waitForWindow("tomtrader");
        final TradeWindow window = GameMain.cursor;
        // The trader offers 3 Blue Potions and 20 gold (world.txt offer, offerGold).
        GameHarness.waitFor("the trader's offer", 5000, new GameHarness.Check() {
            public boolean done() {
                return TradeWindow.slots[1][0] != null && window.prices[1] == 20;
            }
        });
        assertEquals(2, TradeWindow.slots[1][0].itemId);
        assertEquals(3, TradeWindow.slots[1][0].stackCount);
        assertEquals("Blue Potion", TradeWindow.slots[1][0].name);
        // The potions, the Short Bow (world.txt gear) and 30 gold (from the window's menu, the left
        // soft key).
        tapBagItem(window, 4, mine);
        // A first tap on a cell that was not selected only selects it, so a second tap offers it.
        if (TradeWindow.slots[0][0] == null) tapBagItem(window, 4, mine);
        assertEquals(mine, TradeWindow.slots[0][0].itemId);
        int bow = 0;
        while (!"Short Bow".equals(((InventoryItem) InventoryItem.allItems.elementAt(bow)).name)) bow++;
        // The index is replaced by the bow's itemId, which for equipment is its bag position.
        bow = ((InventoryItem) InventoryItem.allItems.elementAt(bow)).itemId;
        assertEquals(1, pieces("Short Bow"));
        tapBagItem(window, 3, bow);
        tapBagItem(window, 3, bow);
        assertEquals("Short Bow", TradeWindow.slots[0][1].name);
        // The left soft key opens the window's menu.
        GameHarness.key(-6);
        GameHarness.choose(Strings.thirdButtonLabel);
        // The amount is typed before the set-price command reads it.
        window.shopPanel.getPanel().setText("30");
        GameHarness.choose(Strings.setPriceLabel);
        // Lock: the trader locks too; then accept (the right soft key).
        GameHarness.key(-6);
        GameHarness.choose(Strings.secondButtonLabel);
        // Mode 2 comes once the trader's lock has followed ours.
        GameHarness.waitFor("both offers locked", 5000, new GameHarness.Check() {
            public boolean done() {
                return window.mode == 2;
            }
        });
        GameHarness.key(-7);
        GameHarness.waitFor("the trade done and the new bag", 5000, new GameHarness.Check() {
            public boolean done() {
                // If the offered kind was item 2, our Blue Potions left and only the trader's 3
                // remain. Otherwise the old count rises by 3 (blue 5 gives 8).
                return GameMain.cursor == null && bagCount(2) == (mine == 2 ? 0 : blue) + 3;
            }
        });
        assertEquals(Strings.closeMessage, GameHarness.dialogText());
        if (mine != 2) assertEquals(0, bagCount(mine));
        // 30 given and 20 received: 100 gold becomes 90.
        assertEquals(gold - 30 + 20, GameScene.player.gold);
        assertEquals(0, pieces("Short Bow"));
    }

    /**
     * The other side's answers: a second player's request shows in the inbox and is accepted; its
     * offer shows; its cancel closes the window with nothing moved; the trader declines while it
     * trades with that player, and cancels when the offer locked is empty. In a second trade the
     * player's Short Bow shows in its offer, leaves it when taken back, and comes to our bag.
     */
    @Test
    public void requestsAreDeclinedAcceptedAndCancelledByTheOtherSide() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("trade2");
        final String me = GameScene.player.name;
        waitForBag();
        final int potions = bagCount(1);
        long gold = GameScene.player.gold;
        // Closed in finally so the second player's connection ends even when an assertion fails.
        final ScriptedPlayer other = new ScriptedPlayer("trade3");
        try {
            // The second player asks us: the request shows in the inbox and is accepted there.
            other.send(36, sel0(me));
            GameHarness.waitFor("the request in the inbox", 5000, new GameHarness.Check() {
                public boolean done() {
                    // An inbox entry of type 3 is this player's trade request.
                    return EntryListPanel.findEntry(other.name, (byte) 3) != null;
                }
            });
            EntryListPanel.activateEntry(false, EntryListPanel.findEntry(other.name, (byte) 3));
            assertEquals(other.name + Strings.suffixThree, GameHarness.dialogText());
            GameHarness.choose(Strings.primaryLabel);
            waitForWindow(other.name);
            // Once we accept, the server tells the second player (mode 1), followed by our name.
            DataInputStream opened = awaitMode(other, 1);
            assertTrue(me.equalsIgnoreCase(opened.readUTF()));
            // Its offer (its stack of 5 Red Potions, item 1) shows on the partner side.
            other.send(36, new ScriptedPlayer.Body() {
                public void write(DataOutputStream o) throws IOException {
                    // Selector 2 offers: class 4 (stackable), item id 1.
                    o.writeByte(2);
                    o.writeByte(4);
                    o.writeShort(1);
                }
            });
            GameHarness.waitFor("the second player's offer", 5000, new GameHarness.Check() {
                public boolean done() {
                    return TradeWindow.slots[1][0] != null;
                }
            });
            assertEquals(1, TradeWindow.slots[1][0].itemId);
            assertEquals(5, TradeWindow.slots[1][0].stackCount);
            // It cancels: the window closes and nothing moved.
            other.send(36, new ScriptedPlayer.Body() {
                public void write(DataOutputStream o) throws IOException {
                    // Selector 5 cancels the trade.
                    o.writeByte(5);
                }
            });
            GameHarness.waitFor("the window closed", 5000, new GameHarness.Check() {
                public boolean done() {
                    // Closed means back on the world's controller.
                    return GameMain.cursor == null && GameMain.hudLayer == GameMain.uiController;
                }
            });
            assertEquals(Strings.cancelMessage, GameHarness.dialogText());
            // The cancel dialog is dismissed before the bag is read.
            GameHarness.key(-6);
            assertEquals(potions, bagCount(1));
            assertEquals(gold, GameScene.player.gold);
            // The second player trades with the trader: the trader is busy and declines.
            other.send(36, sel0("tomtrader"));
            // The trader must already be trading with the second player, so it is busy when we
            // ask.
            awaitMode(other, 1);
            askToTrade(player("tomtrader"));
            GameHarness.waitFor("the trader's answer", 5000, new GameHarness.Check() {
                public boolean done() {
                    return GameHarness.dialogText().indexOf("busy") >= 0;
                }
            });
            GameHarness.key(-6);
            // The second player cancels its trade with the trader. No answer comes to wait on, so
            // a short sleep gives the server time to free the trader.
            other.send(36, new ScriptedPlayer.Body() {
                public void write(DataOutputStream o) throws IOException {
                    o.writeByte(5);
                }
            });
            // Free again, the trader accepts; locking an empty offer makes it cancel.
            Thread.sleep(300);
            askToTrade(player("tomtrader"));
            waitForWindow("tomtrader");
            GameHarness.key(-6);
            GameHarness.choose(Strings.secondButtonLabel);
            GameHarness.waitFor("the trader's cancel", 5000, new GameHarness.Check() {
                public boolean done() {
                    return GameMain.cursor == null && Strings.cancelMessage.equals(GameHarness.dialogText());
                }
            });
            // The second player offers its Short Bow (world.txt gear: bag position 4), takes it back
            // and offers it again; both lock and accept, and the bow is in our bag beside our own.
            GameHarness.key(-6);
            // The cancel dialog is dismissed before the second request.
            other.send(36, sel0(me));
            GameHarness.waitFor("the second request", 5000, new GameHarness.Check() {
                public boolean done() {
                    return EntryListPanel.findEntry(other.name, (byte) 3) != null;
                }
            });
            EntryListPanel.activateEntry(false, EntryListPanel.findEntry(other.name, (byte) 3));
            GameHarness.choose(Strings.primaryLabel);
            waitForWindow(other.name);
            final TradeWindow window = GameMain.cursor;
            other.send(36, piece(2));
            // Each change is waited for before the next is sent, so offer, take-back and re-offer
            // are each seen.
            waitForSlot(true);
            assertEquals("Short Bow", TradeWindow.slots[1][0].name);
            other.send(36, piece(3));
            waitForSlot(false);
            other.send(36, piece(2));
            waitForSlot(true);
            GameHarness.key(-6);
            GameHarness.choose(Strings.secondButtonLabel);
            // Our lock reaches the second player as mode 4. Only then does it lock (selector 4).
            awaitMode(other, 4);
            other.send(36, piece(4));
            GameHarness.waitFor("both offers locked", 5000, new GameHarness.Check() {
                public boolean done() {
                    return window.mode == 2;
                }
            });
            GameHarness.key(-7);
            // The second player accepts (selector 6) after our accept (right soft key).
            other.send(36, piece(6));
            GameHarness.waitFor("the bow in our bag", 5000, new GameHarness.Check() {
                public boolean done() {
                    // Two bows: our own and the one received.
                    return GameMain.cursor == null && pieces("Short Bow") == 2;
                }
            });
        } finally {
            other.close();
        }
    }

    /** The next S->C 36 of that mode the scripted player gets (the body after the mode). */
    private static DataInputStream awaitMode(ScriptedPlayer p, int mode) throws Exception {
        while (true) {
            DataInputStream in = p.await(36);
            // The mode byte is consumed, so the stream returned starts at the body. 36s of other
            // modes are skipped.
            if (in.readByte() == mode) return in;
        }
    }

    /** The second player's offer (2) or take-back (3) of its Short Bow; other selectors alone. */
    private static ScriptedPlayer.Body piece(final int selector) {
        return new ScriptedPlayer.Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeByte(selector);
                // Only an offer or take-back carries class 3 and bag position 4. Other selectors
                // are the byte alone.
                if (selector == 2 || selector == 3) {
                    o.writeByte(3);
                    o.writeShort(4);
                }
            }
        };
    }

    private static void waitForSlot(final boolean filled) throws Exception {
        GameHarness.waitFor("the partner's grid " + (filled ? "filled" : "empty"), 5000, new GameHarness.Check() {
            public boolean done() {
                return (TradeWindow.slots[1][0] != null) == filled;
            }
        });
    }

    private static ScriptedPlayer.Body sel0(final String name) {
        return new ScriptedPlayer.Body() {
            public void write(DataOutputStream o) throws IOException {
                // Selector 0 with a name asks that character to trade.
                o.writeByte(0);
                o.writeUTF(name);
            }
        };
    }
}
