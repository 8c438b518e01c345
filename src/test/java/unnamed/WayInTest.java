package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The way in: register, log in, the resources, create a character, choose it, enter the world. */
public class WayInTest {

    @Test
    public void aNewUserCreatesACharacterAndEntersTheWorldTheServerSends() throws Exception {
        GameHarness.start();
        GameHarness.backToLogin();
        GameHarness.registerAndLogIn("wayin1", "secret1");
        // Logging in finishes only after all resources are downloaded.
        assertEquals(Caches.downloadTotal, Caches.downloadDone);
        assertTrue(GameMain.hudLayer instanceof CharacterSelectScreen);
        // The name is typed on the keyboard: its a, d, s and w are letters, not directions that
        // change the class shown; both capitals are kept; fire ends the edit and nothing else.
        CharacterSelectScreen creation = (CharacterSelectScreen) GameMain.hudLayer;
        int shownClass = shownClass(creation);
        GameHarness.editName();
        GameHarness.typeOnKeyboard("SwordsSaw");
        // Typing a, d, s and w must not move the class shown.
        assertEquals(shownClass, shownClass(creation));
        GameHarness.key(-5);
        // Fire (-5) ends the edit without changing the class.
        assertEquals(shownClass, shownClass(creation));
        GameHarness.confirmCharacter();
        GameHarness.waitFor("the new character in the list", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.optionsScreen && GameMain.optionsScreen.getSelected() != null;
            }
        });
        assertEquals("SwordsSaw", GameMain.optionsScreen.getSelected().name);
        // The listed character's rank holds the class chosen on the creation screen.
        assertEquals(shownClass, GameMain.optionsScreen.getSelected().rank);
        GameHarness.key(-6);
        GameHarness.waitFor("the world", 10000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController;
            }
        });
        // stubs/standin/world.txt: map 1, a new character starts on tile 9,7.
        assertEquals(1, GameMain.playerManager.mapId);
        // Pixel position divided by tile size gives the tile. With tileSize 16, x 150 is tile 9.
        assertEquals(9, GameScene.player.x / GameMap.tileSize);
        assertEquals(7, GameScene.player.y / GameMap.tileSize);
        // The client keeps names in lower case (readWorldInfo).
        assertEquals("swordssaw", GameScene.player.name);
    }

    /** The class the creation screen shows (its rows, its preview). */
    static int shownClass(CharacterSelectScreen screen) throws Exception {
        // setAccessible lets the test read the field whatever its declared access.
        Field slot = CharacterSelectScreen.class.getDeclaredField("selectedSlot");
        slot.setAccessible(true);
        return slot.getInt(screen);
    }

    @Test
    public void theWayInRefusesAWrongPasswordAndAShortName() throws Exception {
        GameHarness.start();
        GameHarness.backToLogin();
        GameHarness.registerAndLogIn("wayin2", "secret1");
        GameHarness.createCharacter("Short");
        GameHarness.waitFor("the refusal", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog != null;
            }
        });
        // "Short" is refused by name length alone.
        assertEquals(Strings.nameTooShort, GameHarness.dialogText());
        GameHarness.key(-6);
        // Back (the right soft key) leaves the creation: disconnected, on the login screen.
        GameHarness.key(-7);
        GameHarness.waitFor("the login screen", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.resourceLoader;
            }
        });
        // Leaving the creation screen also ends the connection.
        assertTrue(!GameMain.isConnected());
        GameHarness.fillLogin("wayin2", "wrong");
        GameHarness.key(-6);
        GameHarness.waitFor("the server's refusal", 5000, new GameHarness.Check() {
            public boolean done() {
                // "assword" matches both "Password" and "password".
                return GameMain.currentDialog != null && GameHarness.dialogText().indexOf("assword") >= 0;
            }
        });
        // After the refusal the login screen stays on.
        assertSame(GameMain.resourceLoader, GameMain.hudLayer);
    }
}
