package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Quests;

/** The tutorial: a new character's staged hints, kept per character, restarted from the options. */
public class TutorialTest {

    static void waitForDialog(final String text) throws Exception {
        GameHarness.waitFor("the dialog " + text, 5000, new GameHarness.Check() {
            public boolean done() {
                return text.equals(GameHarness.dialogText());
            }
        });
    }

    /** A new character with the tutorial's hints (the stand-in gives them to characters made while it is on). */
    static void enterWithTutorial(String user) throws Exception {
        Quests.newCharacterTutorial = true;
        // The flag is cleared in finally, so characters made later, even after a failed entry, get
        // no tutorial.
        try {
            GameHarness.enterWorld(user);
        } finally {
            Quests.newCharacterTutorial = false;
        }
    }

    /** Taps the Next button in the hint shown. */
    static void tapNext() throws Exception {
        HudLabel next = ((ClientState) GameMain.currentDialog).primaryCommand;
        GameHarness.tap(next.getX(), next.getY());
    }

    /** Walks by the arrow keys to the place stage 0's step 4 marked, as a user does: stage 1 begins. */
    static void walkToMark() throws Exception {
        MapEffect mark = GameScene.arrowSprite.bubble;
        // At most 100 moves, ending as soon as stage 1 begins. Within 10 pixels on an axis counts
        // as there. The x axis is closed first, then y. Each key is held 80 ms.
        for (int i = 0; i < 100 && GameScene.arrowSprite.getStage() == 0; i++) {
            int dx = mark.x - GameScene.player.x, dy = mark.y - GameScene.player.y;
            if (Math.abs(dx) >= 10) GameHarness.holdKey(dx > 0 ? -4 : -3, 80);
            else if (Math.abs(dy) >= 10) GameHarness.holdKey(dy > 0 ? -2 : -1, 80);
            else Thread.sleep(100);
        }
        assertEquals(1, GameScene.arrowSprite.getStage());
    }

    @Test
    public void aNewCharacterGetsTheTutorialWhichIsKeptAndRestartedFromTheOptions() throws Exception {
        GameHarness.start();
        enterWithTutorial("tutor1");
        // Stage 0 begins with its hints (Strings.defaultTexts[0], on touch screens touchTexts for
        // steps 2 and 3).
        waitForDialog(Strings.defaultTexts[0][0]);
        assertEquals(0, GameScene.arrowSprite.getStage());
        // Each Next advances the step by exactly one, checked at each tap.
        for (int step = 1; step <= 5; step++) {
            // Each hint is on the screen with its Next as a button in it (a touch screen has no
            // soft keys), and a tap on that button goes on.
            ClientState hint = (ClientState) GameMain.currentDialog;
            HudLabel next = hint.primaryCommand;
            // The hint box must lie wholly on the screen, and its Next vertically inside the box.
            assertTrue(hint.boxY >= 0 && hint.boxY + hint.boxHeight <= GameMain.screenHeight);
            assertTrue(next.getY() > hint.boxY && next.getY() < hint.boxY + hint.boxHeight);
            GameHarness.tap(next.getX(), next.getY());
            assertEquals(step, GameScene.arrowSprite.step);
        }
        // Step 5 waits for the walk to the place step 4 marked (no dialog).
        GameHarness.waitFor("no dialog", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog == null;
            }
        });
        walkToMark();
        // Stage 1 (its checkpoint is step 1): the hints of steps 0 and 1, each gone on from by its
        // Next; step 2 shows nothing and is left for step 3, whose hint shows. Logging in again
        // starts the stage again at step 1, and it goes on the same way.
        waitForDialog(Strings.touchTexts[1][0]);
        tapNext();
        // Round 0 logs in again at step 3. Round 1 checks that the stage restarts at its
        // checkpoint, step 1, and runs the same way.
        for (int round = 0; round < 2; round++) {
            waitForDialog(Strings.defaultTexts[1][1]);
            tapNext();
            waitForDialog(Strings.defaultTexts[1][3]);
            assertEquals(3, GameScene.arrowSprite.step);
            if (round == 0) ChatTest.logInAgain("tutor1");
        }
        // Steps 3 and 4 go on to step 5 (no dialog), which waits for an item to come into the bag:
        // the Old Man gives one as he is talked to, and step 6's hint shows over his list.
        tapNext();
        tapNext();
        GameHarness.waitFor("no dialog", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog == null;
            }
        });
        QuestTest.talkTo(1);
        // Choosing the Old Man's title from his list talks to him, which gives the item.
        GameHarness.choose(Entity.find(1, (byte) 2).title);
        waitForDialog(Strings.defaultTexts[1][6]);
        // Steps 6 to 8 go on to step 9 (a bubble, no dialog); a tap beside the Old Man's list
        // closes it. The options list offers the tutorial again.
        for (int step = 7; step <= 9; step++) {
            tapNext();
            assertEquals(step, GameScene.arrowSprite.step);
        }
        // x 10 lies beside the Old Man's list, so the tap closes it and the bubble.
        GameHarness.tap(10, GameMain.centerY);
        GameHarness.waitFor("no dialog or list", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog == null && !GameMain.splashScreen.active;
            }
        });
        // He gives his gift once: talked to again, his words come and the bag has what it had.
        int potions = InventoryItem.findByItemId((short) 0).stackCount;
        // Potions (item 0) before he is talked to again, to show no second gift.
        NpcsTest.talkTo(1, "The village");
        GameHarness.waitFor("the Old Man's words", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.findLabel(Strings.optionLabel) != null;
            }
        });
        assertEquals(potions, InventoryItem.findByItemId((short) 0).stackCount);
        GameHarness.choose(Strings.closeLabel);
        int[] settings = GameHud.getMenuPosition();
        // Offsets into the settings button from its top-left corner.
        GameHarness.tap(settings[0] + 12, settings[1] + 11);
        GameHarness.choose(StringsRes.optionsText);
        GameHarness.choose(StringsRes.tutorialText);
        // Restarted: stage 0 asks to go on or close.
        waitForDialog(Strings.dialogTitle);
        assertEquals(0, GameScene.arrowSprite.getStage());
        GameHarness.choose(Strings.textClose);
        // Closing from the restart dialog sets stage -1.
        assertEquals(-1, GameScene.arrowSprite.getStage());
        // Another new character's tutorial runs (stage 0 in the client); this character, entering
        // again, keeps its closed tutorial.
        enterWithTutorial("tutor2");
        waitForDialog(Strings.defaultTexts[0][0]);
        ChatTest.logInAgain("tutor1");
        GameHarness.waitFor("the kept progress", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameScene.arrowSprite.getStage() == -1;
            }
        });
        // Gives a delayed hint time to show before no dialog is asserted.
        Thread.sleep(1500);
        assertEquals("", GameHarness.dialogText());
    }
}
