package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.funnysoft.langhaitac.MidletGame;

import standin.GameServer;

/** Chat, messages and notifications. */
public class ChatTest {

    /**
     * A tab with no lines yet reads as an empty list, so callers need no null check.
     */
    static ObjectList lines(String tab) {
        ObjectList lines = (ObjectList) GameMain.helpScreen.lines.get(tab);
        return lines == null ? new ObjectList((byte) 0) : lines;
    }

    /**
     * Fails after 5 s if that exact line never shows in the tab.
     */
    static void waitForLine(final String tab, final String line) throws Exception {
        GameHarness.waitFor("'" + line + "' in the tab " + tab, 5000, new GameHarness.Check() {
            public boolean done() {
                return lines(tab).contains(line);
            }
        });
    }

    /** True while the chat (the help dialog) is shown. */
    static boolean chatShown() {
        // Only the help dialog with an input field counts as the chat.
        return GameMain.currentDialog instanceof ClientState && ((ClientState) GameMain.currentDialog).input != null;
    }

    /** Opens the chat with key 0 (the world's key). */
    static ClientState openChat() throws Exception {
        GameHarness.key('0');
        GameHarness.waitFor("the chat", 3000, new GameHarness.Check() {
            public boolean done() {
                return chatShown();
            }
        });
        return (ClientState) GameMain.currentDialog;
    }

    /**
     * A message body of UTF strings written in the given order.
     */
    static ScriptedPlayer.Body strings(final String... values) {
        return new ScriptedPlayer.Body() {
            public void write(DataOutputStream o) throws IOException {
                for (String v : values) o.writeUTF(v);
            }
        };
    }

    @Test
    public void aPlayerTalksInPublicAndInPrivate() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("chat1");
        ScriptedPlayer other = new ScriptedPlayer("chat2");
        try {
            // Key 0 opens the chat window; the line sent is a line of the log, once.
            openChat();
            // Counted before sending so the assert below can check the line was added exactly
            // once.
            int worldLines = lines(Strings.chatTabTitle).size();
            GameHarness.type("hello all");
            GameHarness.key(-6);
            waitForLine(Strings.chatTabTitle, "chat1hero: hello all");
            // Gives a late second copy of the line time to show, so the count would catch it.
            Thread.sleep(500);
            assertEquals(worldLines + 1, lines(Strings.chatTabTitle).size());
            // The other player hears message 27: a short and a byte come before the text.
            DataInputStream heard = other.await(27);
            heard.readShort();
            heard.readByte();
            assertEquals("hello all", heard.readUTF());
            GameHarness.key(-7);
            // The other player's public line shows over its head (said again should a unit walking
            // past cover the bubble for its short life).
            final Entity speaker = TradeTest.player(other.name);
            // At most three tries, each with a new line so the bubble wait sees a new text.
            for (int i = 0; ; i++) {
                final String line = "hi there " + i;
                other.send(27, strings(line));
                GameHarness.waitFor("the other's bubble", 5000, new GameHarness.Check() {
                    public boolean done() {
                        return speaker.tooltip != null && line.equals(speaker.tooltip.text);
                    }
                });
                try {
                    showsText("the bubble's text over the head", speaker.tooltip, true);
                    break;
                } catch (AssertionError e) {
                    // Only the third failure is reported.
                    if (i == 2) throw e;
                }
            }
            // A private line from the other player opens its own tab; the answer goes from that
            // player's menu (Private chat), in the same tab.
            other.send(34, strings("chat1hero", "psst"));
            waitForLine("chat2hero", "chat2hero: psst");
            SocialTest.fromMenu(TradeTest.player(other.name), Strings.privateChatAction);
            assertTrue(chatShown());
            assertEquals("chat2hero", ((ClientState) GameMain.currentDialog).tab());
            GameHarness.type("hi back");
            GameHarness.key(-6);
            DataInputStream whisper = other.await(34);
            // On the receiving side the first string is the sender's name.
            assertEquals("chat1hero", whisper.readUTF());
            assertEquals("hi back", whisper.readUTF());
            assertTrue(lines("chat2hero").contains("chat1hero: hi back"));
            GameHarness.key(-7);
            assertFalse(chatShown());
        } finally {
            // Closed in any case so the scripted player does not stay connected after the test.
            other.close();
        }
    }

    /** Logs in again with an account made by enterWorld and enters the world with its character. */
    static void logInAgain(String user) throws Exception {
        GameHarness.backToLogin();
        GameHarness.fillLogin(user, "secret1");
        GameHarness.key(-6);
        // Now and then the list is passed over: the world follows the login at once.
        GameHarness.waitFor("the character list", 10000, new GameHarness.Check() {
            public boolean done() {
                // Either the character list with a selection, or the world already shown.
                return GameMain.hudLayer == GameMain.optionsScreen && GameMain.optionsScreen.getSelected() != null || GameMain.hudLayer == GameMain.uiController;
            }
        });
        // The left soft key picks the character only when the list is shown.
        if (GameMain.hudLayer == GameMain.optionsScreen) GameHarness.key(-6);
        GameHarness.waitFor("the world", 10000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController && GameMain.currentDialog == null;
            }
        });
    }

    /**
     * Where private lines and empty lines go: an empty line is sent neither in public nor in
     * private; a private line to a player who is not online waits as mail (the sender gets a
     * system label) and is in that player's inbox when it next enters the world, where the map's
     * NPCs greet it over their heads.
     */
    @Test
    public void emptyLinesStayAndLinesToAbsentPlayersWaitAsMail() throws Exception {
        GameHarness.start();
        // Made and closed at once, so chat4 has an account but is not online.
        ScriptedPlayer absent = new ScriptedPlayer("chat4");
        absent.close();
        GameHarness.enterWorld("chat3");
        openChat();
        int worldLines = lines(Strings.chatTabTitle).size();
        // Sends an empty line; the world tab count checked below must stay the same.
        GameHarness.key(-6);
        GameMain.helpScreen.addEntry("chat4hero", "", "", (byte) 0, true);
        GameMain.showHelp();
        GameHarness.key(-6);
        GameHarness.type("see you");
        GameHarness.key(-6);
        GameHarness.waitFor("the system label", 5000, new GameHarness.Check() {
            public boolean done() throws Exception {
                // The label is private, so it is read by reflection.
                java.lang.reflect.Field f = CursorFollower.class.getDeclaredField("label");
                f.setAccessible(true);
                Tooltip label = (Tooltip) f.get(CursorFollower.instance);
                return label != null && label.text.startsWith("chat4hero is not online");
            }
        });
        // The follower brings it beside the player, over the chat window.
        GameHarness.waitFor("the follower beside the player", 5000, new GameHarness.Check() {
            public boolean done() throws Exception {
                return field(CursorFollower.instance, "state") == 1;
            }
        });
        java.lang.reflect.Field label = CursorFollower.class.getDeclaredField("label");
        label.setAccessible(true);
        showsText("the follower's label", (Tooltip) label.get(CursorFollower.instance), false);
        // The empty line added nothing to the world tab.
        assertEquals(worldLines, lines(Strings.chatTabTitle).size());
        // The private tab holds only the line sent to chat4hero.
        assertEquals(1, lines("chat4hero").size());
        assertTrue(chatShown());
        // A line to the player while it is away waits as mail in its inbox; when it enters the
        // world again the map's NPCs greet it.
        GameHarness.key(-7);
        GameHarness.backToLogin();
        ScriptedPlayer sender = new ScriptedPlayer("chat40");
        try {
            sender.send(34, strings("chat3hero", "back soon"));
            SocialTest.awaitMode(sender, 60, 127);
            logInAgain("chat3");
            // world.txt: the Old Man (NPC 1 of map 1) greets.
            assertEquals("Welcome, traveller", Entity.find(1, (byte) 2).tooltip.text);
            showsText("the Blacksmith's greeting", Entity.find(3, (byte) 2).tooltip, true);
            GameHarness.waitFor("the mail in the inbox", 5000, new GameHarness.Check() {
                public boolean done() {
                    for (int i = 0; i < EntryListPanel.entries.size(); i++) {
                        ListEntry e = (ListEntry) EntryListPanel.entries.elementAt(i);
                        // Kind 6 is mail; its name ends with the sender.
                        if (e.kind == 6 && e.name.endsWith("from chat40hero") && "back soon".equals(e.text)) return true;
                    }
                    return false;
                }
            });
        } finally {
            sender.close();
        }
    }

    /** The chat connection is made at login and made again (every 5 s) while it is down. */
    @Test
    public void theChatConnectionComesBackWhenItDrops() throws Exception {
        GameHarness.start();
        GameHarness.backToLogin();
        // A new account, so the chat connection is made by this login.
        GameHarness.registerAndLogIn("chat7", "secret1");
        GameHarness.waitFor("the chat connection", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.isChatConnected();
            }
        });
        MidletGame.chatConnection.close();
        // Closing shows as down at once, before any retry.
        assertFalse(GameMain.isChatConnected());
        // 7 s leaves room for one 5 s retry.
        GameHarness.waitFor("the chat connection again", 7000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.isChatConnected();
            }
        });
    }

    /**
     * Waits until the bubble's text rows in the frame the display shows (placed on the map, where
     * the camera then is, when onMap) are its white box with dark text in it.
     */
    static void showsText(String what, final Tooltip bubble, final boolean onMap) throws Exception {
        final String[] seen = {""};
        try {
            GameHarness.waitFor(what, 3000, new GameHarness.Check() {
                public boolean done() throws Exception {
                    int w = field(bubble, "width");
                    // Left edge of the box, clamped at 0; on the map the camera position turns map
                    // into screen coordinates.
                    int x = Math.max(0, field(bubble, "centerX") - w / 2 - (onMap ? BaseScreen.camera.posX : 0));
                    int y = field(bubble, "anchorY") - bubble.textHeight - (onMap ? BaseScreen.camera.posY : 0);
                    // Width and height are cut to what lies on the screen.
                    int h = Math.min(bubble.textHeight, GameMain.screenHeight - y);
                    w = Math.min(w, GameMain.screenWidth - x);
                    seen[0] = " (" + x + "," + y + " " + w + "x" + h + ")";
                    if (w <= 0 || h <= 0 || y < 8) return false; // the top of its box (8 px over the text) on the screen
                    int[] rgb = GameHarness.shown(x, y, w, h);
                    int white = 0, dark = 0;
                    for (int i = 0; i < rgb.length; i++) {
                        // Alpha is dropped; dark means every channel under 0x60.
                        int c = rgb[i] & 0xffffff;
                        if (c == 0xffffff) white++;
                        else if ((c >> 16) < 0x60 && (c >> 8 & 0xff) < 0x60 && (c & 0xff) < 0x60) dark++;
                    }
                    seen[0] += ": " + white + " white, " + dark + " dark";
                    return white * 2 > rgb.length && dark > 0; // mostly the white box, with text
                }
            });
        } catch (AssertionError e) {
            // Adds the last measured box and pixel counts to the failure message.
            throw new AssertionError(e.getMessage() + seen[0]);
        }
    }

    static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    /** Taps the row of that entry in the open inbox (the list shown is EntryListPanel.entries). */
    static void tapEntry(EntryListPanel inbox, ListEntry entry) throws Exception {
        int row = EntryListPanel.entries.indexOf(entry);
        int rowHeight = field(inbox, "rowHeight");
        // Rows start one GameMain.rowHeight below the origin; the tap hits the middle of the row,
        // e.g. row 2 of height 30 is 75 px lower.
        GameHarness.tap(field(inbox, "originX") + 40, field(inbox, "originY") + GameMain.rowHeight + row * rowHeight + rowHeight / 2);
    }

    /** Taps the inbox's close button (touch screens have no back soft key there). */
    static void closeInbox(EntryListPanel inbox) throws Exception {
        GameHarness.tap(field(inbox, "originX") + inbox.panelWidth - 12, field(inbox, "originY") + 14);
        // Closing the inbox returns the HUD to the map.
        assertSame(GameMain.uiController, GameMain.hudLayer);
    }

    static ListEntry entry(String name, int kind) throws Exception {
        return EntryListPanel.findEntry(name, (byte) kind);
    }

    /**
     * The inbox: the entries the server sends (mail and a gift at the entry into the world, a
     * friend request) are listed with their count on the HUD ('#' opens the list); the HUD's
     * message and request icon opens the notification screen on the first message; there the
     * gift is accepted, the mail read and the request declined, and the counts follow. The
     * status text set from the settings list is what other players see in the ranking.
     */
    @Test
    public void inboxEntriesAreAnsweredAndTheCountsFollow() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("chat5");
        final String me = GameScene.player.name;
        GameHarness.waitFor("the mail and the gift", 5000, new GameHarness.Check() {
            public boolean done() throws Exception {
                return entry("Welcome", 6) != null && entry("Village elder", 4) != null;
            }
        });
        // The mail and the gift are two unread entries; only the mail is a pending message.
        assertEquals(2, GameHud.unreadCount);
        assertEquals(1, PlayerCharacter.pendingMessages);
        GameHarness.key('#');
        assertSame(GameMain.messageScreen, GameMain.hudLayer);
        // Opening the list clears the unread count.
        assertEquals(0, GameHud.unreadCount);
        closeInbox(GameMain.messageScreen);
        ScriptedPlayer other = new ScriptedPlayer("chat6");
        ScriptedPlayer second = null;
        try {
            other.send(35, new ScriptedPlayer.Body() {
                public void write(DataOutputStream o) throws IOException {
                    // Byte 1 and the target's name make a friend request to this player.
                    o.writeByte(1);
                    o.writeUTF(me);
                }
            });
            GameHarness.waitFor("the friend request", 5000, new GameHarness.Check() {
                public boolean done() throws Exception {
                    return entry("chat6hero", 1) != null;
                }
            });
            // Only the new request is unread, since the list was opened before it came.
            assertEquals(1, GameHud.unreadCount);
            assertEquals(1, PlayerCharacter.pendingRequests);
            // The status text, from the settings list (the HUD's settings button).
            int[] settings = GameHud.getMenuPosition();
            GameHarness.tap(settings[0] + 5, settings[1] + 5);
            GameHarness.choose(Strings.statusAction);
            GameHarness.choose(StringsRes.statusTexts[1]);
            waitForLine(Strings.systemTag, "Your status: " + StringsRes.statusTexts[1]);
            // Another player sees the new status in the ranking, so the server holds it.
            assertEquals(StringsRes.statusTexts[1], rankingStatus(other, me));
            // A second friend request makes four entries, more than the list shows at once.
            second = new ScriptedPlayer("chat7");
            second.send(35, new ScriptedPlayer.Body() {
                public void write(DataOutputStream o) throws IOException {
                    o.writeByte(1);
                    o.writeUTF(me);
                }
            });
            GameHarness.waitFor("the second friend request", 5000, new GameHarness.Check() {
                public boolean done() throws Exception {
                    return entry("chat7hero", 1) != null;
                }
            });
            // The notification screen, once the HUD's popups of the new entries are done.
            GameHarness.waitFor("the popups done", 30000, new GameHarness.Check() {
                public boolean done() {
                    return EntryListPanel.globalEntries.size() == 0;
                }
            });
            GameHarness.tap(100, 10);
            assertSame(GameMain.notificationScreen, GameMain.hudLayer);
            Thread.sleep(100);
            // The notification screen opens with the mail's row selected.
            assertEquals(EntryListPanel.entries.indexOf(entry("Welcome", 6)), GameMain.notificationScreen.selectedIndex);
            // Scrolled to its end, the list opens the entry drawn where it is tapped.
            final EntryListPanel inbox = GameMain.notificationScreen;
            final Object scroll = listScroll(inbox);
            int x = field(inbox, "originX") + 40;
            int top = field(inbox, "originY") + GameMain.rowHeight;
            // Dragging up by 100 px scrolls toward the end; the release ends the drag.
            GameHarness.drag(x, top + 120, x, top + 20);
            GameHarness.release(x, top + 20);
            GameHarness.waitFor("the list at its end", 3000, new GameHarness.Check() {
                public boolean done() throws Exception {
                    // posY above 0 shows the list moved; equal to maxY is its end.
                    return field(scroll, "posY") > 0 && field(scroll, "posY") == field(scroll, "maxY");
                }
            });
            int rowHeight = field(inbox, "rowHeight");
            // The scroll offset is taken off so the tap lands on the row as drawn.
            GameHarness.tap(x, top + EntryListPanel.entries.indexOf(entry("chat7hero", 1)) * rowHeight + rowHeight / 2 - field(scroll, "posY"));
            assertEquals("chat7hero" + Strings.suffixOne, GameHarness.dialogText());
            GameHarness.choose(Strings.secondaryLabel);
            // The requester gets the decline as a system line.
            assertEquals(me + " declined your friend request.", systemLine(second, "declined"));
            GameHarness.drag(x, top + 20, x, top + 120);
            GameHarness.release(x, top + 120);
            GameHarness.waitFor("the list at its top", 3000, new GameHarness.Check() {
                public boolean done() throws Exception {
                    return field(scroll, "posY") == 0;
                }
            });
            int potions = TradeTest.bagCount(1);
            tapEntry(GameMain.notificationScreen, entry("Village elder", 4));
            GameHarness.choose(Strings.primaryLabel);
            GameHarness.waitFor("the gift in the bag", 5000, new GameHarness.Check() {
                public boolean done() {
                    // Accepting the gift adds two of item 1 to the bag.
                    return TradeTest.bagCount(1) == potions + 2;
                }
            });
            tapEntry(GameMain.notificationScreen, entry("Welcome", 6));
            // The read dialog shows the mail's text (world.txt "mail").
            assertTrue(GameHarness.dialogText(), GameHarness.dialogText().endsWith("Press 0 or Chat to talk."));
            GameHarness.choose(Strings.primaryLabel);
            // The request's dialog has its own Close row; the right soft key closes it too.
            tapEntry(GameMain.notificationScreen, entry("chat6hero", 1));
            // The right soft key closes the request without answering, so it is still there to tap
            // again.
            GameHarness.key(-7);
            assertNull(GameMain.currentDialog);
            tapEntry(GameMain.notificationScreen, entry("chat6hero", 1));
            assertEquals("chat6hero" + Strings.suffixOne, GameHarness.dialogText());
            GameHarness.choose(Strings.secondaryLabel);
            assertEquals(me + " declined your friend request.", systemLine(other, "declined"));
            GameHarness.waitFor("the answered entries gone", 3000, new GameHarness.Check() {
                public boolean done() throws Exception {
                    // Answered entries leave the list.
                    return entry("Welcome", 6) == null && entry("Village elder", 4) == null && entry("chat6hero", 1) == null;
                }
            });
            assertEquals(0, PlayerCharacter.pendingMessages);
            assertEquals(0, PlayerCharacter.pendingRequests);
            closeInbox(GameMain.notificationScreen);
        } finally {
            other.close();
            // second is null when the test stopped before it was made.
            if (second != null) second.close();
        }
    }

    /** The inbox list's scroll position (posY, up to maxY). */
    static Object listScroll(EntryListPanel inbox) throws Exception {
        java.lang.reflect.Field f = EntryListPanel.class.getDeclaredField("scroller");
        f.setAccessible(true);
        return f.get(inbox);
    }

    /** The status text of that character in the ranking another player asks for (op 42). */
    static String rankingStatus(ScriptedPlayer other, String name) throws Exception {
        other.send(42, new ScriptedPlayer.Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeByte(0);
            }
        });
        DataInputStream ranking = other.await(42);
        ranking.readByte();
        ranking.readUTF();
        ranking.readByte();
        ranking.readInt();
        // The fields before the row count are read past; only names and statuses are kept.
        int n = ranking.readUnsignedByte();
        String seen = null;
        for (int i = 0; i < n; i++) {
            String entry = ranking.readUTF();
            // Each row is a name, 9 bytes, a status and 7 bytes; a wrong size here misreads every
            // later row.
            ranking.skipBytes(3 + 2 + 2 + 1 + 1);
            String status = ranking.readUTF();
            ranking.skipBytes(2 + 1 + 4);
            // The last row with that name wins; null when it is absent.
            if (entry.equals(name)) seen = status;
        }
        return seen;
    }

    /** The next system line (S->C 34 from "System") holding that word the scripted player gets. */
    static String systemLine(ScriptedPlayer p, String word) throws Exception {
        // Other 34 messages, and system lines without the word, are skipped.
        while (true) {
            DataInputStream in = p.await(34);
            if (in.readUTF().equals("System")) {
                String text = in.readUTF();
                if (text.indexOf(word) >= 0) return text;
            }
        }
    }
}
