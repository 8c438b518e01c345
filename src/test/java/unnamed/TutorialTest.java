package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.GameServer;
import standin.Quests;

/** The tutorial (issue 19): a new character's staged hints, kept per character, restarted from the options. */
public class TutorialTest {

    static GameServer.Hero hero(String name) {
        for (GameServer.Hero h : GameHarness.server.characters()) if (h.name.equalsIgnoreCase(name)) return h;
        throw new AssertionError("no character " + name);
    }

    static void waitForDialog(final String text) throws Exception {
        GameHarness.waitFor("the dialog " + text, 5000, new GameHarness.Check() {
            public boolean done() {
                return text.equals(GameHarness.dialogText());
            }
        });
    }

    @Test
    public void aNewCharacterGetsTheTutorialWhichIsKeptAndRestartedFromTheOptions() throws Exception {
        GameHarness.start();
        Quests.newCharacterTutorial = true;
        try {
            GameHarness.enterWorld("tutor1");
        } finally {
            Quests.newCharacterTutorial = false;
        }
        final GameServer.Hero hero = hero("tutor1hero");
        // Stage 0 begins with its hints (Strings.defaultTexts[0], on touch screens touchTexts for
        // steps 2 and 3); its step 0 is a checkpoint that the stand-in keeps.
        waitForDialog(Strings.defaultTexts[0][0]);
        assertEquals(0, GameScene.arrowSprite.getStage());
        GameHarness.waitFor("the kept progress", 5000, new GameHarness.Check() {
            public boolean done() {
                return Quests.tutorial(hero) != null;
            }
        });
        assertArrayEquals(new byte[] {0, 0}, Quests.tutorial(hero));
        for (int step = 1; step <= 5; step++) {
            // Each hint is on the screen with its Next as a button in it (a touch screen has no
            // soft keys), and a tap on that button goes on.
            ClientState hint = (ClientState) GameMain.currentDialog;
            HudLabel next = hint.primaryCommand;
            assertTrue(hint.boxY >= 0 && hint.boxY + hint.boxHeight <= GameMain.screenHeight);
            assertTrue(next.getY() > hint.boxY && next.getY() < hint.boxY + hint.boxHeight);
            GameHarness.tap(next.getX(), next.getY());
            assertEquals(step, GameScene.arrowSprite.step);
        }
        // Step 5 waits for the walk to the place step 4 marked (no dialog): the options list offers
        // the tutorial again.
        GameHarness.waitFor("no dialog", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog == null;
            }
        });
        int[] settings = GameHud.getMenuPosition();
        GameHarness.tap(settings[0] + 12, settings[1] + 11);
        GameHarness.choose(StringsRes.optionsText);
        GameHarness.choose(StringsRes.tutorialText);
        // Restarted: stage 0 asks to go on or close; the restart is kept.
        waitForDialog(Strings.dialogTitle);
        assertEquals(0, GameScene.arrowSprite.getStage());
        assertArrayEquals(new byte[] {0, -1}, Quests.tutorial(hero));
        GameHarness.choose(Strings.textClose);
        assertEquals(-1, GameScene.arrowSprite.getStage());
        assertArrayEquals(new byte[] {-1, 0}, Quests.tutorial(hero));
        // The same character entering again keeps its closed tutorial.
        GameHarness.backToLogin();
        GameHarness.fillLogin("tutor1", "secret1");
        GameHarness.key(-6);
        GameHarness.waitFor("the character list", 10000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.optionsScreen && GameMain.optionsScreen.getSelected() != null;
            }
        });
        // The client's own state as a restart leaves it would run stage 0: what runs comes from the stand-in.
        GameScene.arrowSprite.restore(0, 0);
        GameHarness.key(-6);
        GameHarness.waitFor("the world and the kept progress", 10000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController && GameScene.arrowSprite.getStage() == -1;
            }
        });
        Thread.sleep(1500);
        assertEquals("", GameHarness.dialogText());
    }
}
