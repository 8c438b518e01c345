package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import com.funnysoft.langhaitac.MidletGame;

import standin.GameServer;

/**
 * Starts, once per test JVM, the stand-in server and the program itself (the MIDlet MidletGame in
 * a headless MicroEmulator, as the README starts it, pointed at the stand-in by a JAD setting),
 * and drives the program as a user does: keys and taps, then waits for what the game shows.
 */
public final class GameHarness {
    public static GameServer server;
    private static boolean started;

    public interface Check {
        boolean done() throws Exception;
    }

    /** Starts the program unless it runs; true when this call started it. */
    public static synchronized boolean start() throws Exception {
        // Every test calls start(); only the first one starts anything. Later callers get false
        // and use backToLogin() to reset what the game shows.
        if (started) return false;
        // This must be set before MicroEmulator touches AWT. The headless mode is fixed when AWT's
        // toolkit is first used.
        System.setProperty("java.awt.headless", "true");
        Properties settings = new Properties();
        settings.setProperty("http", "0");
        settings.setProperty("game", "19130,19129");
        settings.setProperty("chat", "19180");
        settings.setProperty("data", "stubs/standin/world.txt");
        settings.setProperty("servers", "stubs/standin/servers.txt");
        // The HTTP port is not taken from these settings. It is read back with server.httpPort()
        // once the server runs.
        server = new GameServer(settings);
        server.start();
        // "." does not match a line end, so only the rest of each Server-Url line is replaced. A
        // JAD without such a line is written out unchanged.
        String jad = new String(Files.readAllBytes(Paths.get("game.jad")), StandardCharsets.UTF_8)
                .replaceAll("Server-Url: .*", "Server-Url: http://127.0.0.1:" + server.httpPort() + "/srvip/");
        // The rewritten JAD goes to a temporary file that is removed when the JVM exits.
        File jadFile = File.createTempFile("game", ".jad");
        jadFile.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jadFile);
        out.write(jad.getBytes(StandardCharsets.UTF_8));
        out.close();
        // The tests' tap coordinates assume this 400 by 240 screen. A 240-high screen is the case
        // pressPageButton handles.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "400", "240",
                "--propertiesjad", jadFile.getPath(), "com.funnysoft.langhaitac.MidletGame"});
        // Both must hold: the login screen alone can be up before the server list has loaded.
        waitFor("the login screen and the server list", 20000, new Check() {
            public boolean done() {
                return GameMain.hudLayer instanceof LoginScreen && HttpLoader.loaded;
            }
        });
        // This is set only after the wait succeeds. A timeout throws and leaves started false.
        started = true;
        return true;
    }

    /** Ends the program as the emulator does when it is closed (the MIDlet's destroyApp), and starts it again. */
    public static void startAgain() throws Exception {
        // The connection is taken now because launch() replaces MidletGame.chatConnection with a
        // new one.
        Connection chat = MidletGame.chatConnection;
        MIDletBridge.getMIDletAccess().destroyApp(true);
        launch();
        // The frame that ran beside destroyApp (called here on this thread, as the emulator calls
        // it on its own) may have opened the ended program's chat again: the emulator's JVM goes on.
        if (chat != null) chat.close();
    }

    /** Once the frame loop has ended, the emulator starts the MIDlet again (a new MidletGame, as its launcher does). */
    static void launch() throws Exception {
        // The old frame loop must be gone before initMIDlet, so that only one RenderTarget.run is
        // found by frameLoop().
        waitFor("the frame loop to end", 15000, new Check() {
            public boolean done() {
                // MicroEmulator's destroyApp stops its event thread: a frame then waiting in
                // serviceRepaints for its paint (the only wait of the loop) is woken.
                Thread loop = frameLoop();
                // Only WAITING is interrupted. The loop's own sleep between frames is
                // TIMED_WAITING and is left to finish.
                if (loop != null && loop.getState() == Thread.State.WAITING) loop.interrupt();
                // Done once no thread has RenderTarget.run anywhere on its stack.
                return loop == null;
            }
        });
        // As when the program starts in a new JVM: GameMain's class sets running and has no dialog
        // or list open (nor the chat, which key 0 opens only while chatMode is 0), MidletGame's
        // makes the chat connection, the list is not loaded.
        GameMain.running = true;
        GameMain.currentDialog = null;
        GameHud.chatMode = 0;
        GameMain.overlay = null;
        GameMain.splashScreen.active = false;
        // This is a fresh connection for the new program. startAgain() closes the old one it
        // saved.
        MidletGame.chatConnection = new Connection();
        // Reset so the wait below sees this launch's server list, not the one loaded before.
        HttpLoader.loaded = false;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the login screen and the server list", 20000, new Check() {
            public boolean done() {
                return GameMain.hudLayer instanceof LoginScreen && HttpLoader.loaded;
            }
        });
    }

    /**
     * The check runs at least once, every 50 ms. The deadline is tested only after a failed check.
     * Exceptions from the check pass straight out.
     */
    public static void waitFor(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Presses and releases a key, leaving the game a few frames to see it (a field being edited takes it at once). */
    public static void key(int code) throws InterruptedException {
        // The typing state is read after the press, so the state the press leaves decides whether
        // frames are waited for.
        GameMain.instance.keyPressed(code);
        boolean typed = Settings2.typingField != null;
        // While a field is edited, the key is taken at once, so the pauses are skipped.
        if (!typed) Thread.sleep(150);
        GameMain.instance.keyReleased(code);
        if (!typed) Thread.sleep(100);
    }

    /** Backspaces out the text of the field being edited. */
    public static void erase() throws InterruptedException {
        // Sixteen backspaces: a text longer than 16 characters keeps its start.
        for (int i = 0; i < 16; i++) key(8);
    }

    public static void type(String text) throws InterruptedException {
        // Each character is sent as its own char code, so '7' arrives as key code 55.
        for (int i = 0; i < text.length(); i++) key(text.charAt(i));
    }

    /**
     * Types text on a PC keyboard as MicroEmulator's input method hands it to the canvas: each
     * letter as its character, let go after Shift (the release comes as the small letter), so a
     * capital typed again reaches the canvas as a repeat.
     */
    public static void typeOnKeyboard(String text) throws InterruptedException {
        // The cast requires the J2SE device's input method.
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (int i = 0; i < text.length(); i++) {
            input.buttonPressed(null, text.charAt(i));
            Thread.sleep(150);
            // The release is sent as the small letter. Typing "AA" therefore presses 'A' twice
            // with 'a' released between, and the second press is seen as a repeat.
            input.buttonReleased(null, Character.toLowerCase(text.charAt(i)));
            Thread.sleep(100);
        }
    }

    /** Taps the screen at x, y. */
    public static void tap(int x, int y) throws InterruptedException {
        // The release goes through lift() so that it cannot land in the middle of a frame.
        GameMain.pointerPressed(x, y, 0);
        Thread.sleep(120);
        lift(x, y);
        Thread.sleep(150);
    }

    /**
     * Lifts the finger at x, y just after a frame, as the frame loop goes to sleep. A finger on the
     * HUD's movement pad is pressed again by each frame: GameHud clears the touch state and marks
     * the pointer down, so a release that comes while a frame does that is lost (the player walks
     * on).
     */
    static void lift(int x, int y) throws InterruptedException {
        // The release must fall after a frame, in the loop's sleep. Otherwise a movement-pad touch
        // re-marked by that frame would swallow it.
        afterFrame();
        GameMain.pointerReleased(x, y, 0);
    }

    /** Waits until a new frame has ended and the frame loop sleeps (RenderTarget.run). */
    static void afterFrame() throws InterruptedException {
        // With no frame loop running, this returns at once.
        Thread loop = frameLoop();
        int frame = GameMain.frameCounter;
        long end = System.currentTimeMillis() + 3000;
        // Both conditions must hold: the counter has moved past the frame seen on entry, and the
        // loop is back in its sleep. A loop that has ended also stops the wait.
        while (loop != null && loop.isAlive() && (GameMain.frameCounter == frame || !sleeps(loop))) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the end of a frame");
            // The 1 ms polling keeps the caller close to the start of the sleep.
            Thread.sleep(1);
        }
    }

    /**
     * The pixels (RGB) of that rectangle of the frame MicroEmulator's display shows: the frame the
     * game thread painted (a frame painted here too would share GameMain's canvas with it).
     */
    public static int[] shown(int x, int y, int w, int h) {
        // This is the image the display shows, not GameMain's canvas, so reading it does not
        // disturb the game thread's painting.
        java.awt.image.BufferedImage frame = (java.awt.image.BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        // The scan width is w, so pixel (x + i, y + j) sits at index j * w + i.
        return frame.getRGB(x, y, w, h, null, 0, w);
    }

    /** The thread of the frame loop (RenderTarget.run), or null when it has ended. */
    private static Thread frameLoop() {
        // This takes a stack snapshot of every thread. The first thread with RenderTarget.run
        // anywhere in its stack is returned.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement e : t.getValue())
                if (e.getClassName().equals(RenderTarget.class.getName()) && e.getMethodName().equals("run")) return t.getKey();
        return null;
    }

    /** Whether the frame loop sleeps between two frames. */
    private static boolean sleeps(Thread loop) {
        StackTraceElement[] stack = loop.getStackTrace();
        // Thread.sleep must be the top frame, called directly from RenderTarget. A sleep deeper in
        // a call made by the loop does not count.
        return stack.length > 1 && stack[0].getClassName().equals(Thread.class.getName()) && stack[0].getMethodName().equals("sleep")
                && stack[1].getClassName().equals(RenderTarget.class.getName());
    }

    /** Fills the login form as a touch user: tap a field, type. */
    public static void fillLogin(String user, String password) throws InterruptedException {
        // The user field is 20 above the centre and the password field 25 below. Each is emptied
        // first because the form may keep earlier text.
        tap(GameMain.centerX, GameMain.centerY - 20);
        erase();
        type(user);
        tap(GameMain.centerX, GameMain.centerY + 25);
        erase();
        type(password);
        // Fire ends the password edit before the soft keys are used.
        key(-5);
    }

    /** Registers (the right soft key) and logs in (the left one) a new account. */
    public static void registerAndLogIn(final String user, String password) throws Exception {
        fillLogin(user, password);
        key(-7);
        waitFor("the registration answer", 5000, new Check() {
            public boolean done() {
                // The "registering" dialog is itself a currentDialog, so the wait goes on until
                // its text changes to the answer.
                return GameMain.currentDialog != null && !dialogText().equals(Strings.registeringText);
            }
        });
        // The left soft key is an alert's OK, and then the login screen's log in.
        key(-6);
        key(-6);
        // Either screen counts, depending on what the server sends for the account.
        waitFor("the character list", 10000, new Check() {
            public boolean done() {
                return GameMain.hudLayer instanceof CharacterSelectScreen || GameMain.hudLayer instanceof CharacterListScreen;
            }
        });
    }

    /** The text of the open alert, its lines joined with spaces ("" when none is open). */
    public static String dialogText() {
        Popup dialog = GameMain.currentDialog;
        // No dialog and a dialog without lines both give "".
        if (dialog == null || dialog.lines == null) return "";
        StringBuffer text = new StringBuffer();
        // Lines {"a", "b"} give "a b".
        for (int i = 0; i < dialog.lines.length; i++) text.append(i > 0 ? " " : "").append(dialog.lines[i]);
        return text.toString();
    }

    /**
     * Leaves whatever the game shows for the login screen as a user does: from the world, Quit in
     * the main menu's last tab ends the program, which is started again.
     */
    public static void backToLogin() throws Exception {
        // This state is taken as already at the login screen, so nothing is done.
        if (GameMain.hudLayer == GameMain.resourceLoader && GameMain.currentDialog == null) return;
        // The menu route is used only from the bare world. Any open dialog, list or other layer
        // restarts the program.
        if (GameMain.hudLayer != GameMain.uiController || GameMain.currentDialog != null || GameMain.splashScreen.active) {
            // A screen or dialog that the test left open: the program ends and starts again.
            startAgain();
        } else {
            SettingsExitTest.openMainMenuTab(ExitEntry.class);
            final HudLabel quit = ((ExitEntry) GameMain.menuPanel.currentPanel()).quitButton;
            SettingsExitTest.assertExits("Quit in the main menu", new Runnable() {
                public void run() {
                    try {
                        tap(quit.getX(), quit.getY());
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }

    /** On the character creation screen: types the name and taps the confirm button. */
    public static void createCharacter(String name) throws Exception {
        // Fire ends the name edit so the confirm tap is not taken as typing.
        editName();
        type(name);
        key(-5);
        confirmCharacter();
    }

    /** On the character creation screen: taps the name field (its edit starts) and empties it. */
    public static void editName() throws InterruptedException {
        // 200 / 2 + 200 / 5 - 15 is 75 in int arithmetic, so the tap lands 75 left of the centre,
        // 15 below it.
        tap(GameMain.centerX - 200 / 2 + 200 / 5 - 15, GameMain.centerY + 15);
        erase();
    }

    /** On the character creation screen: taps the confirm button (the class label). */
    public static void confirmCharacter() throws InterruptedException {
        // This is the panel's size on that screen; the tap is placed from its top-left corner.
        int panelWidth = 200, panelHeight = 182;
        int baseX = GameMain.centerX - panelWidth / 2;
        int baseY = GameMain.centerY - panelHeight / 2 - GameMain.rowHeight / 2;
        // (200 / 3 << 1) + 10 = 66 * 2 + 10 = 142 right of baseX, and 182 / 5 = 36 below baseY.
        tap(baseX + (panelWidth / 3 << 1) + 10, baseY + panelHeight / 5);
    }

    /** A fresh account with one character, in the world. */
    public static void enterWorld(final String user) throws Exception {
        backToLogin();
        registerAndLogIn(user, "secret1");
        createCharacter(user + "hero");
        waitFor("the character list", 5000, new Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.optionsScreen && GameMain.optionsScreen.getSelected() != null;
            }
        });
        // The left soft key enters the world with the selected character.
        key(-6);
        waitFor("the world", 10000, new Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController && GameMain.currentDialog == null;
            }
        });
    }

    /** The label of that text in the open list (the splash ListPanel) or the open dialog; null when none. */
    public static HudLabel findLabel(String text) {
        try {
            // Checked reflection exceptions are turned into unchecked ones so callers inside a
            // Check need no try block.
            return findLabelIn(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static HudLabel findLabelIn(String text) throws Exception {
        // The order is the active list, then the dialog, then the overlay. The first owner holding
        // a label of that text wins.
        Object[] owners = {GameMain.splashScreen.active ? GameMain.splashScreen : null, GameMain.currentDialog, GameMain.overlay};
        // Each name is looked for on every class up the hierarchy. Missing fields are skipped.
        String[] names = {"items", "choices", "primaryCommand", "secondaryCommand", "tertiaryCommand"};
        for (int k = 0; k < owners.length; k++) {
            if (owners[k] == null) continue;
            for (Class<?> c = owners[k].getClass(); c != null; c = c.getSuperclass()) {
                for (String name : names) {
                    java.lang.reflect.Field f;
                    try {
                        f = c.getDeclaredField(name);
                    } catch (NoSuchFieldException e) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object v = f.get(owners[k]);
                    // A Vector or an array is searched element by element. Any other value, null
                    // included, is searched as a one-element array.
                    Object[] all = v instanceof java.util.Vector ? ((java.util.Vector) v).toArray() : v instanceof Object[] ? (Object[]) v : new Object[] {v};
                    for (int i = 0; i < all.length; i++) {
                        // The match is exact: equals on the label's text.
                        if (all[i] instanceof HudLabel && text.equals(((HudLabel) all[i]).getText())) return (HudLabel) all[i];
                    }
                }
            }
        }
        return null;
    }

    /** Chooses the row or button of that text in the open list or dialog: a tap on it where it is drawn. */
    public static void choose(final String text) throws Exception {
        waitFor("the choice " + text, 5000, new Check() {
            public boolean done() throws Exception {
                // When the list is open, it must also be laid out before its rows can be hit.
                return findLabel(text) != null && (!GameMain.splashScreen.active || (Boolean) listField(GameMain.splashScreen, "ready")); // a list laid out
            }
        });
        HudLabel label = findLabel(text);
        final ListPanel list = GameMain.splashScreen;
        // The row path is used only for the bare list in state 0. A label not among its items,
        // such as a command, gives -1 and is tapped where drawn.
        int row = list.active && GameMain.currentDialog == null && ListPanel.state == 0 ? ((java.util.Vector) listField(list, "items")).indexOf(label) : -1;
        if (row >= 0) {
            // A row of the list: the list draws row i cellWidth high from panelY, scrolled by
            // scrollTarget; a row out of its view is brought in by sliding the list.
            int cell = (Integer) listField(list, "cellWidth"), top = (Integer) listField(list, "panelY");
            int x = (Integer) listField(list, "panelX") + (Integer) listField(list, "panelWidth") / 2;
            int height = (Integer) listField(list, "panelHeight");
            for (int i = 0; ; i++) {
                waitFor("the list at rest", 3000, new Check() { // rows are hit where they are drawn
                    public boolean done() throws Exception {
                        return listField(list, "scrollOffset").equals(listField(list, "scrollTarget")) && (Integer) listField(list, "flingVelocity") == 0;
                    }
                });
                // With top 40, cell 30, row 3 and scrollTarget 0, the row's middle is at 40 + 90 +
                // 15 = 145.
                int y = top + row * cell + cell / 2 - (Integer) listField(list, "scrollTarget");
                // The row must be strictly inside the list's view.
                if (y > top && y < top + height) {
                    tap(x, y);
                    Thread.sleep(100);
                    return;
                }
                // After six tries the row counts as out of reach.
                if (i == 5) throw new AssertionError(text + " is not brought into the list's view");
                // The slide is the distance to the view's middle, clamped to half the height. With
                // top 40, height 200 and y 400: 140 - 400 = -260, clamped to -100, so the drag
                // goes from 190 up to 90.
                int by = Math.max(-height / 2, Math.min(height / 2, top + height / 2 - y));
                drag(x, top + height / 2 - by / 2, x, top + height / 2 + by / 2);
                release(x, top + height / 2 + by / 2);
            }
        }
        // Negative coordinates mean the label has no drawn position.
        if (label.getX() < 0 || label.getY() < 0) throw new AssertionError(text + " is not drawn");
        tap(label.getX(), label.getY());
    }

    /** A field of the list, as it holds it (read only). */
    static Object listField(ListPanel owner, String name) throws Exception {
        // Only fields declared on ListPanel itself are found, not on subclasses.
        java.lang.reflect.Field f = ListPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Holds a key down for a while, as a user keeps a key pressed. */
    public static void holdKey(int code, long millis) throws InterruptedException {
        // Unlike key(), this always waits, even while a field is edited.
        GameMain.instance.keyPressed(code);
        Thread.sleep(millis);
        GameMain.instance.keyReleased(code);
        Thread.sleep(150);
    }

    /** Keeps a finger on the screen at x, y for a while, then lifts it. */
    public static void hold(int x, int y, long millis) throws InterruptedException {
        GameMain.pointerPressed(x, y, 0);
        Thread.sleep(millis);
        lift(x, y);
        Thread.sleep(150);
    }

    /** Puts a finger down at x1, y1 and slides it to x2, y2 (it stays down: release lifts it). */
    public static void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        GameMain.pointerPressed(x1, y1, 0);
        Thread.sleep(100);
        // Eight steps. At i = 8 the integer interpolation lands exactly on x2, y2.
        for (int i = 1; i <= 8; i++) {
            GameMain.pointerDragged(x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8, 0);
            Thread.sleep(50);
        }
        Thread.sleep(150);
    }

    public static void release(int x, int y) throws InterruptedException {
        lift(x, y);
        Thread.sleep(150);
    }

    /** Taps the HUD's settings button (its list opens). */
    public static void openSettings() throws Exception {
        int[] at = GameHud.getMenuPosition();
        // The tap lands 10 pixels inside the button's top-left corner.
        tap(at[0] + 10, at[1] + 10);
        waitFor("the settings list", 3000, new Check() {
            public boolean done() {
                return GameMain.splashScreen.active;
            }
        });
    }

    /**
     * Waits until the page hides what lies under it in that rectangle of the screen: drawn over
     * black and over white, it shows the same pixels there (its background covers the map).
     */
    public static void waitForCover(String what, final InfoPanel page, final int x, final int y, final int w, final int h) throws Exception {
        waitFor(what + " over the map", 3000, new Check() {
            public boolean done() {
                int[] overBlack = drawnOver(page, 0x000000, x, y, w, h);
                int[] overWhite = drawnOver(page, 0xffffff, x, y, w, h);
                // Alpha is masked off. One differing RGB pixel means something under the page
                // shows through.
                for (int i = 0; i < overBlack.length; i++) if (((overBlack[i] ^ overWhite[i]) & 0xffffff) != 0) return false;
                return true;
            }
        });
    }

    private static int[] drawnOver(InfoPanel page, int colour, int x, int y, int w, int h) {
        // This draws into a separate image so the frame the display shows is left alone.
        javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(GameMain.screenWidth, GameMain.screenHeight);
        javax.microedition.lcdui.Graphics g = frame.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        // An inactive page draws nothing. The black and white backgrounds then differ everywhere
        // and the wait times out.
        page.renderIfActive(new Canvas(g));
        int[] rgb = new int[w * h];
        // Reads w × h pixels from x, y, with scan width w.
        frame.getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }

    /** The stand-in's state of a character: an account's or a placed one, by id. */
    public static GameServer.Hero hero(int id) {
        // Account characters are searched before placed ones. Null when the id is in neither.
        for (GameServer.Hero h : server.characters()) if (h.id == id) return h;
        for (GameServer.Hero h : server.placed) if (h.id == id) return h;
        return null;
    }
}
