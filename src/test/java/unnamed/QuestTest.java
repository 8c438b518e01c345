package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Quests: taken at one NPC, followed in the quest log, finished at another. */
public class QuestTest {

    /** Targets the NPC of that id and presses the interact button on it: its menu opens. */
    static void talkTo(int npcId) throws Exception {
        // Fails at once if no such NPC is in view, instead of timing out while waiting for its
        // menu.
        Entity npc = Entity.find(npcId, (byte) 2);
        assertNotNull(npc);
        GameScene.selectTarget(npc);
        GameScene.getInstance().buttonDefend.activate();
        GameHarness.waitFor("the NPC's menu", 3000, new GameHarness.Check() {
            public boolean done() {
                // The menu counts as open once splashScreen is active; the wait gives up after 3
                // s.
                return GameMain.splashScreen.active;
            }
        });
    }

    /** The share of the pixels in that colour in that part of the frame MicroEmulator shows (every 4th across and down). */
    static double share(int x0, int y0, int x1, int y1, int rgb) {
        BufferedImage frame = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        int hits = 0, all = 0;
        for (int y = y0; y < y1; y += 4) {
            // all counts every sampled pixel; with a step of 4, a 40 by 40 area samples 10 x 10 =
            // 100 pixels.
            for (int x = x0; x < x1; x += 4, all++) {
                // The alpha byte is masked off so the pixel is compared as 0xRRGGBB.
                if ((frame.getRGB(x, y) & 0xffffff) == rgb) hits++;
            }
        }
        // An empty area (x0 >= x1 or y0 >= y1) leaves all at 0 and gives NaN, which fails every <
        // and > check.
        return (double) hits / all;
    }

    @Test
    public void aTalkQuestIsTakenFromTheOldManFollowedOnTheHudAndFinishedAtTheMerchant() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("quest1");
        // world.txt: the Old Man (NPC 1) offers quests 1 and 2; quest 1 is taken by the Merchant (NPC 2).
        GameHarness.waitFor("the offered quests", 5000, new GameHarness.Check() {
            public boolean done() {
                return SlotList.available.size() == 2;
            }
        });
        // Read before the quest is taken, so the reward can be checked as a difference.
        long gold = GameScene.player.gold;
        talkTo(1);
        GameHarness.choose(Strings.questList);
        GameHarness.choose("A word for the Merchant");
        GameHarness.choose(Strings.acceptQuest);
        GameHarness.waitFor("the task message", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.dialogText().startsWith("Quest accepted");
            }
        });
        GameHarness.key(-6);
        GameHarness.waitFor("the quest followed", 5000, new GameHarness.Check() {
            public boolean done() {
                return PlayerCharacter.currentQuest != null;
            }
        });
        assertEquals("A word for the Merchant", PlayerCharacter.currentQuest.title);
        // Taking quest 1 removes it from the offered list, so 2 becomes 1.
        assertEquals(1, SlotList.available.size());
        // The map and the HUD stay on the screen: under the top 42 px the frame is not black, and
        // the mini map (its fill 0x202820) is drawn in its corner.
        Thread.sleep(1000);
        final int w = GameMain.screenWidth, h = GameMain.screenHeight;
        // The mini map fills the top right corner; with w 240 and 20 columns at scale 3, mapLeft
        // is 180, and 15 rows give mapBottom 45.
        final int mapLeft = w - GameMain.miniMap.columns * MiniMap.scale, mapBottom = GameMain.miniMap.rows * MiniMap.scale;
        GameHarness.waitFor("the map and the HUD on the screen", 3000, new GameHarness.Check() {
            public boolean done() {
                // Below the top 42 px, less than half the samples are black, and over 30% of the
                // mini map area is in its fill colour.
                return share(0, 42, w, h, 0) < 0.5 && share(mapLeft, 0, w, mapBottom, 0x202820) > 0.3;
            }
        });
        // The quest log with its lines opens by taps: the HUD's settings list has the quest's row.
        int[] settings = GameHud.getMenuPosition();
        GameHarness.tap(settings[0] + 12, settings[1] + 11);
        GameHarness.choose(StringsRes.quitText);
        GameHarness.waitFor("the quest log", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.dialogText().indexOf("A word for the Merchant: Talk to Merchant.") >= 0;
            }
        });
        GameHarness.key(-6);
        // The Merchant takes it back, also after logging in again (its quest mark comes with the
        // quest lists): reward 30 gold and 2 Red Potions (item 1).
        ChatTest.logInAgain("quest1");
        GameHarness.waitFor("the Merchant's quest mark and the bag", 5000, new GameHarness.Check() {
            public boolean done() {
                Entity merchant = Entity.find(2, (byte) 2);
                return merchant != null && ((Npc) merchant).count > 0 && InventoryItem.allItems.size() > 0;
            }
        });
        // Counted after the new login, so the reward is measured against the bag as it was
        // reloaded.
        final int potions = TradeTest.bagCount(1);
        talkTo(2);
        GameHarness.choose(Strings.questList);
        GameHarness.choose("A word for the Merchant");
        GameHarness.choose(Strings.finishQuest);
        GameHarness.waitFor("the quest done", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.dialogText().indexOf("Quest done") >= 0 && PlayerCharacter.currentQuest == null;
            }
        });
        GameHarness.waitFor("the reward in the bag", 5000, new GameHarness.Check() {
            public boolean done() {
                // The reward's 2 Red Potions on top of the count taken before the quest was
                // finished.
                return TradeTest.bagCount(1) == potions + 2;
            }
        });
        // The 30 gold reward over the amount read before the quest was taken.
        assertEquals(gold + 30, GameScene.player.gold);
        assertTrue(SlotList.inProgress.isEmpty());
        assertNull(PlayerCharacter.currentQuest);
    }
}
