package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import com.funnysoft.langhaitac.MidletGame;

/**
 * The device settings and leaving the game. MidletGame.exit() ends the MIDlet
 * (notifyDestroyed), which would end the test program too: the test puts a recording MicroEmulator
 * in MIDletBridge (MicroEmulator's own hook for the MIDlet's calls) while an exit runs, then starts
 * the MIDlet again (its startApp builds a new GameMain, as a new start of the program does).
 */
public class SettingsExitTest {

    /** Runs the action and waits until the program has called MidletGame.exit (destroyApp, notifyDestroyed). */
    static void assertExits(String what, Runnable action) throws Exception {
        // Kept so the real emulator can be put back whatever the outcome.
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        final MIDletContext[] destroyed = new MIDletContext[1];
        // A dynamic proxy over the MicroEmulator interface: every call goes on to real except the
        // two that end the MIDlet.
        MicroEmulator spy = (MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("notifyDestroyed")) {
                            // The context is kept so it can be registered again; not forwarding
                            // the call keeps the emulator running.
                            destroyed[0] = (MIDletContext) args[0];
                            return null;
                        }
                        // Swallowed so the context is not torn down and can still be registered
                        // again.
                        if (m.getName().equals("destroyMIDletContext")) return null;
                        return m.invoke(real, args);
                    }
                });
        MIDletBridge.setMicroEmulator(spy);
        try {
            action.run();
            GameHarness.waitFor(what + " ending the program", 5000, new GameHarness.Check() {
                public boolean done() {
                    return destroyed[0] != null;
                }
            });
            assertFalse(GameMain.running);
            assertFalse(GameMain.isConnected());
            // No connection is left open (or opened again) once the program has ended.
            GameHarness.waitFor(what + ": no connection left", 3000, new GameHarness.Check() {
                public boolean done() {
                    // Passes only when no thread has Connection.run on its stack; the wait gives
                    // up after 3 s.
                    for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                        for (StackTraceElement e : stack)
                            if (e.getClassName().equals(Connection.class.getName()) && e.getMethodName().equals("run")) return false;
                    return true;
                }
            });
        } finally {
            // Restored even when a wait fails, so later tests reach the real emulator.
            MIDletBridge.setMicroEmulator(real);
            // Only after an exit: the context caught from notifyDestroyed is registered again so
            // the MIDlet can start again.
            if (destroyed[0] != null) MIDletBridge.registerMIDletContext(destroyed[0]);
        }
        // Outside the finally, so it runs only when the exit checks passed; startApp builds a new
        // GameMain.
        GameHarness.launch();
    }

    static void openMainMenuTab(Class<?> tab) throws Exception {
        // The HUD's menu button (touch screens have no left soft key in the world).
        GameHarness.tap(GameHud.menuButtonX() + 16, GameHud.menuButtonY() + 16);
        GameHarness.waitFor("the main menu", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.menuPanel;
            }
        });
        ObjectList tabs = GameMain.menuPanel.items;
        for (int i = 0; i < tabs.size(); i++) {
            if (tab.isInstance(tabs.elementAt(i))) {
                // Tabs are stacked 30 px apart from tabsTop + 7, and the tap lands 12 px into row
                // i; for i = 2 it taps at tabsTop + 79, 15 px left of tabsRight.
                GameHarness.tap(Layout.tabsRight - 15, Layout.tabsTop + 7 + i * 30 + 12);
                // The tap must switch the panel at once, with no wait.
                assertTrue(tab.isInstance(GameMain.menuPanel.currentPanel()));
                return;
            }
        }
        throw new AssertionError("no tab " + tab.getName());
    }

    /** Taps the row of that setting in the open settings tab; it switches, and the restart notice is closed. */
    static void switchSetting(int which, String shown) throws Exception {
        HudLabel row = DeviceSettings.getInstance().getLabels()[which];
        // The current value is checked before the tap, so the switch starts from a known value.
        assertEquals(shown, row.getText());
        GameHarness.tap(row.getX(), row.getY());
        GameHarness.waitFor("the restart notice", 3000, new GameHarness.Check() {
            public boolean done() {
                return Strings.restartNotice.equals(GameHarness.dialogText());
            }
        });
        // Closes the notice so the next tap reaches the tab.
        GameHarness.key(-6);
    }

    /**
     * The settings the program reads at its start: switched in the main menu's settings tab
     * (keyboard, graphics, screen shake), they are kept and take effect when the program starts
     * again after Quit.
     */
    @Test
    public void settingsTakeEffectAfterTheProgramEndsWithQuitAndStartsAgain() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("settings1");
        assertFalse(GameMain.isLowDevice);
        openMainMenuTab(ActionEntry.class);
        switchSetting(DeviceSettings.GRAPHICS, Strings.graphicsSetting + Strings.normalValue);
        // Still false after the switch: the graphics setting takes effect only at the next start.
        assertFalse(GameMain.isLowDevice);
        switchSetting(DeviceSettings.SHAKE, Strings.shakeSetting + StringsRes.offText);
        switchSetting(DeviceSettings.KEYBOARD, Strings.keyboardSetting + Strings.keypadValue);
        // The keyboard choice is stored as the record isQty at once...
        assertNotNull(MathUtil.loadRecord("isQty"));
        // ...but the running program keeps the keyboard it started with.
        assertFalse(Settings2.qwerty);
        // Quit from the main menu's last tab (fire there; GameHarness.backToLogin taps its
        // button) ends the program; a new start reads the settings.
        openMainMenuTab(ExitEntry.class);
        try {
            assertExits("Fire on Quit in the main menu", new Runnable() {
                public void run() {
                    try {
                        // key throws the checked InterruptedException, which Runnable.run cannot
                        // declare, so it is wrapped.
                        GameHarness.key(-5);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // These values come from the records, read by the new start.
            assertTrue(GameMain.isLowDevice);
            assertTrue(Settings2.qwerty);
            assertEquals(1, Entity.shakeMode);
        } finally {
            // Back to the settings the other tests expect, for the next start.
            MidletGame.deleteRecord("isQty");
            MidletGame.deleteRecord("isLowDevice");
            MidletGame.deleteRecord("rungscr");
            // The static fields keep their values across starts in one JVM, so they are reset by
            // hand as well as in the records.
            Settings2.qwerty = false;
            GameMain.isLowDevice = false;
            Entity.shakeMode = 0;
            // Runs even when an assertion failed, so the next test starts from the default
            // settings.
            GameHarness.startAgain();
        }
    }
}
