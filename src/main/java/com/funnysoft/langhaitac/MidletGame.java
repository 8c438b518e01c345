package com.funnysoft.langhaitac;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.Canvas;
import unnamed.Connection;
import unnamed.GameMain;
import unnamed.RenderTarget;

/**
 * The MIDlet: puts up the lcdui canvas that drives GameMain, and holds the two server
 * connections and the record store that GameMain reaches through its static members.
 */
public class MidletGame extends MIDlet {
    /**
     * Both exist from class load. destroyApp closes both but sets only chatConnection to null.
     */
    public static Connection mainConnection = new Connection();
    public static Connection chatConnection = new Connection();
    private static MidletGame instance;
    private RenderTarget target;

    public MidletGame() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause. The game, its thread and these settings are set up
        // only the first time; later calls only show the canvas again.
        if (this.target == null) {
            this.target = new RenderTarget();
            // GameMain reads these in its constructor.
            GameMain.isTouchScreen = this.target.hasPointerEvents();
            Canvas.scale = 1;
            DisplayConfig.width = this.target.getWidth();
            DisplayConfig.height = this.target.getHeight();
            String url = getAppProperty("Server-Url");
            // Without the property, serverUrl keeps its previous value (null unless set before).
            if (url != null) DisplayConfig.serverUrl = url;
            new GameMain();
            // The canvas runs its own loop on a new thread, started only after GameMain exists.
            new Thread(this.target).start();
        }
        Display.getDisplay(this).setCurrent(this.target);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameMain.running = false;
        mainConnection.close();
        if (chatConnection != null) chatConnection.close();
        // The program has ended: the frame's chat reconnect (GameMain.update) skips a null one.
        chatConnection = null;
    }

    /**
     * Both exit and destroy use instance, so they rely on the constructor having run.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void destroy() {
        exit();
    }

    public static void pause() {
        instance.notifyPaused();
    }

    public static void resume() {
        instance.resumeRequest();
    }

    public static void openUrl(String url) {
        try {
            // Any exception is ignored, so the caller never learns that the address was not
            // opened.
            instance.platformRequest(url);
        } catch (Exception ignore) {
        }
    }

    /** Trims the address and gives it a scheme when it has none. */
    public static String normalizeUrl(String url) {
        url = url.trim();
        return url.indexOf("://") < 0 ? "http://" + url : url;
    }

    /** The first record of the store of that name, or null when there is none. */
    public static byte[] loadRecord(String name) {
        RecordStore store = null;
        try {
            // The store is opened without creating it, so a missing store throws and gives null.
            store = RecordStore.openRecordStore(name, false);
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Keeps data as the store's single record, overwriting record 1 or adding it. Open and write
     * errors go to the caller, and the store is closed either way.
     */
    public static void saveRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
            else store.addRecord(data, 0, data.length);
        } finally {
            closeStore(store);
        }
    }

    /** Removes the store of that name (nothing when there is none). */
    public static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ignore) {
        }
    }

    /**
     * Close errors are ignored so they cannot replace a load result or a save error.
     */
    private static void closeStore(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception ignore) {
        }
    }
}
