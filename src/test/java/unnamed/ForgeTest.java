package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 16: the Blacksmith's forge (ItemWindow, stubs/standin/Forge.java). world.txt: +0 to +1
 * costs 25 gold and always works, +1 to +2 costs 50 gold and always fails; a new character has
 * 100 gold.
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
        GameHarness.choose(Strings.closeLabel); // the forge's "put a piece in" prompt
        putInForge(2); // the Wooden Sword
        assertEquals("Wooden Sword", ItemWindow.selectedItem.name);

        forge();
        GameHarness.waitFor("the success", 5000, new GameHarness.Check() {
            public boolean done() {
                return ItemWindow.pendingState == 3 && GameScene.player.gold == 75;
            }
        });
        assertEquals(1, InventoryItem.findByItemId((short) 2).progress);

        waitIdle();
        if (ItemWindow.selectedItem == null) putInForge(2);
        forge();
        GameHarness.waitFor("the failure", 5000, new GameHarness.Check() {
            public boolean done() {
                return ItemWindow.pendingState == 4 && GameScene.player.gold == 25;
            }
        });
        assertEquals(1, InventoryItem.findByItemId((short) 2).progress);

        // 25 gold left, +1 to +2 asks 50: the stand-in refuses.
        waitIdle();
        if (ItemWindow.selectedItem == null) putInForge(2);
        forge();
        GameHarness.waitFor("the refusal", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.dialogText().equals(Strings.notEnoughMoney);
            }
        });
        assertEquals(25, GameScene.player.gold);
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
        ItemsTest.tapTab(1);
    }

    /** The forge's upgrade (its code 0 button), paid in gold. */
    static void forge() throws Exception {
        ItemWindow forge = (ItemWindow) GameMain.infoPanel.currentPanel();
        forge.onPointerUp(0, 0);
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
