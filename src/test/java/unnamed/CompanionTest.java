package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The profile screen with the companion cards (BattleScreen). */
public class CompanionTest {

    @Test
    public void theProfileShowsTheCardsAndFeedingTheCompanionUpdatesIt() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("card1");
        // The HUD settings list's Profile: the player's own; its close button goes back to the map.
        GameHarness.openSettings();
        GameHarness.choose(StringsRes.profileText);
        GameHarness.waitFor("the own profile", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.battleScreen && BattleScreen.player != null;
            }
        });
        // Names are compared ignoring case.
        assertTrue("card1hero".equalsIgnoreCase(BattleScreen.player.name));
        // The close button is the screen's backButton field, tapped at its own position.
        HudLabel close = (HudLabel) ItemsTest.field(GameMain.battleScreen, "backButton");
        GameHarness.tap(close.getX(), close.getY());
        GameHarness.waitFor("the map", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController;
            }
        });
        Entity trader = TradeTest.player("tomtrader");
        // The trader's menu (HUD button 3 on it), Profile: S->C 49 opens the screen as the code does.
        GameScene.selectTarget(trader);
        // HUD button 3 opens the menu of the selected target.
        GameHarness.tap(GameHud.buttonPositions[3][0] + 4, GameHud.buttonPositions[3][1] + 4);
        GameHarness.choose(Strings.profileAction);
        GameHarness.waitFor("the profile screen", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.battleScreen != null && GameMain.hudLayer == GameMain.battleScreen;
            }
        });
        assertTrue(BattleScreen.player.name, "tomtrader".equalsIgnoreCase(BattleScreen.player.name));
        // Its "HP:" line: the hp and max hp the client holds for it on the map.
        assertTrue(trader.maxHp > 0);
        assertEquals(trader.hp + "/" + trader.maxHp, BattleScreen.player.hp + "/" + BattleScreen.player.maxHp);
        // world.txt cards: the second page (slots 12..23) holds Pup and Kitten; Pup is the companion.
        assertEquals("Pup", ((InventoryItem) BattleScreen.eyeCache.get("12")).name);
        assertEquals("Kitten", ((InventoryItem) BattleScreen.eyeCache.get("13")).name);
        assertNotNull(BattleScreen.cardView);
        assertEquals("Pup", BattleScreen.cardView.name);
        // Read before feeding so the expected value can be worked out.
        int exp = BattleScreen.cardView.expPercent;
        // Its menu (the left soft key's label, a tap on the character), "eat": the companion is fed.
        GameHarness.tap(GameMain.centerX - Layout.panelWidth / 2 + 90, GameMain.centerY - 90 + 60);
        GameHarness.choose(Strings.eatText);
        // Feeding adds 25 to the percent, e.g. 40 becomes 65.
        final int fed = exp + 25;
        GameHarness.waitFor("the fed companion", 5000, new GameHarness.Check() {
            public boolean done() {
                return BattleScreen.cardView != null && BattleScreen.cardView.expPercent == fed;
            }
        });
        // Feeding leaves the profile open.
        assertTrue(GameMain.hudLayer == GameMain.battleScreen);
    }
}
