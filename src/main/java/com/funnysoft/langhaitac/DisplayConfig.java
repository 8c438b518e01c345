package com.funnysoft.langhaitac;

/**
 * The logical screen size and the server-list address. MidletGame fills them at start: the size
 * from its canvas, serverUrl from the application property "Server-Url" (a JAD given to
 * MicroEmulator with --propertiesjad). A null serverUrl keeps GameMain's built-in address.
 */
public final class DisplayConfig {
    /**
     * Defaults that hold until MidletGame.startApp sets the size from its canvas.
     */
    public static int width = 400;
    public static int height = 240;
    public static String serverUrl;
}
