package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Friends, guild, ranking, party and profiles. */
public class SocialTest {

    /** Opens the other player's menu (HUD button 3 on the target) and chooses an action. */
    static void fromMenu(Entity other, String action) throws Exception {
        GameScene.selectTarget(other);
        // The tap lands 4 px inside the top left corner of button 3.
        GameHarness.tap(GameHud.buttonPositions[3][0] + 4, GameHud.buttonPositions[3][1] + 4);
        GameHarness.choose(action);
    }

    /** The scripted player answers the inbox entry from name: op 49 {name, answer}. */
    static void answer(ScriptedPlayer p, final String name, final int answer) throws IOException {
        p.send(49, new ScriptedPlayer.Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeUTF(name);
                o.writeByte(answer);
            }
        });
    }

    /** Holds a finger on the screen for that long. */
    static void press(int x, int y, long millis) throws InterruptedException {
        GameMain.pointerPressed(x, y, 0);
        // A hold of 700 ms is used to open the friends window; a shorter hold may be taken as a
        // plain tap.
        Thread.sleep(millis);
        GameMain.pointerReleased(x, y, 0);
        // Gives the release time to be handled before the next step.
        Thread.sleep(150);
    }

    static String names(ObjectList list) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            Object o = list.elementAt(i);
            // Rows are Entities or else ItemInfos; any other element throws ClassCastException.
            // The names are joined by commas, e.g. "Dawn Riders,Stone Keepers".
            s.append(i > 0 ? "," : "").append(o instanceof Entity ? ((Entity) o).name : ((ItemInfo) o).name);
        }
        return s.toString();
    }

    static void waitForList(final int mode, final String title) throws Exception {
        GameHarness.waitFor("the list " + title, 5000, new GameHarness.Check() {
            public boolean done() {
                TradeWindow2 w = TradeWindow2.getInstance();
                // The list window is shared, so the layer, the mode and the title must all match
                // before the list counts as open.
                return GameMain.hudLayer == w && w.mode == mode && title.equals(w.title);
            }
        });
    }

    @Test
    public void aPlayerBefriendsInvitesAndExaminesAnotherPlayer() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("soc1");
        final String me = GameScene.player.name;
        ScriptedPlayer other = new ScriptedPlayer("soc2");
        try {
            Entity them = TradeTest.player(other.name);
            // A friend request from the player's menu; the other side accepts it.
            fromMenu(them, Strings.friendAction);
            // An op 35 message whose first byte is 0 carries the name of the player who asked.
            DataInputStream asked = other.await(35);
            assertEquals(0, asked.readByte());
            assertEquals(me, asked.readUTF());
            // Answer 1 accepts.
            answer(other, me, 1);
            // The friends window (a long press on the HUD's second button) lists the new friend.
            press(GameHud.buttonPositions[1][0] + 5, GameHud.buttonPositions[1][1] + 12, 700);
            waitForList(0, "Friends");
            // The scripted player's character is always its user name plus "hero".
            assertEquals("soc2hero", names(TradeWindow2.getInstance().itemList));
            // The party: started from the player's menu, then an invitation from that player's
            // profile (the server's answer opens it) the other side accepts; both are in the
            // party and the other is marked on the map.
            GameMain.uiController.show();
            startParty(them);
            invite(them);
            assertEquals("soc2hero", BattleScreen.player.name);
            // Skips op 48 messages of other modes until the invitation, mode 1, arrives.
            DataInputStream invited = awaitMode(other, 48, 1);
            assertEquals(me, invited.readUTF());
            answer(other, me, 1);
            GameHarness.waitFor("the party", 5000, new GameHarness.Check() {
                public boolean done() {
                    // Two members: this player and soc2hero.
                    return PlayerCharacter.tradeSession != null && PlayerCharacter.tradeSession.items.size() == 2;
                }
            });
            assertTrue(them.targeted);
            // A player who logs out vanishes from the others' maps (S->C 8) as the world goes on.
            GameMain.uiController.show();
            other.close();
            GameHarness.waitFor("soc2hero gone from the map", 5000, new GameHarness.Check() {
                public boolean done() {
                    for (int i = 0; i < GameScene.unitList.size(); i++) {
                        Entity e = (Entity) GameScene.unitList.elementAt(i);
                        // Only entities of kind 0 count, and the name is compared ignoring case.
                        if (e != null && e.kind == 0 && "soc2hero".equalsIgnoreCase(e.name)) return false;
                    }
                    return true;
                }
            });
        } finally {
            // Also covers a failure before the close above; closing a socket that is already
            // closed has no effect.
            other.close();
        }
    }

    /**
     * Starts a party from the player's menu (its row reads what it does); the server's answer is
     * an alert, closed with its Ok.
     */
    static void startParty(Entity other) throws Exception {
        fromMenu(other, "Start a party");
        GameHarness.waitFor("the party started", 5000, new GameHarness.Check() {
            public boolean done() {
                // Both the party and the alert's message must be in place before Ok is chosen.
                return PlayerCharacter.tradeSession != null && Strings.loadedMessage.equals(GameHarness.dialogText());
            }
        });
        GameHarness.choose("Ok");
    }

    /** Opens the player's profile from its menu and invites it to the party from the profile's list. */
    static void invite(Entity other) throws Exception {
        fromMenu(other, Strings.profileAction);
        GameHarness.waitFor("the profile", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.battleScreen && BattleScreen.player != null;
            }
        });
        // The profile's menu (a tap on the character): its third row invites (onPointerDown case 2).
        GameHarness.tap(GameMain.centerX - Layout.panelWidth / 2 + 90, GameMain.centerY - 90 + 60);
        GameHarness.choose(Strings.hintText);
        GameMain.uiController.show();
    }

    /** The next message op of that mode (its first byte) the scripted player gets; the rest of its body. */
    static DataInputStream awaitMode(ScriptedPlayer p, int op, int mode) throws Exception {
        // Gives up only when await times out with no message of that op; a steady stream of other
        // modes keeps it looping.
        while (true) {
            DataInputStream in = p.await(op);
            // The mode byte has been read, so the caller goes on from the next field.
            if (in.readByte() == mode) return in;
        }
    }

    /** Taps a row of the list window: selects it, and a tap on the selected row opens its menu. */
    static void openRowMenu(int row) throws Exception {
        TradeWindow2 w = TradeWindow2.getInstance();
        // The panel's top, plus the header, plus whole rows, then 20 px into the row; panelY 40,
        // header 20, rowHeight 30 and row 1 give 110.
        int y = ChatTest.field(w, "panelY") + GameMain.headerHeight + row * ChatTest.field(w, "rowHeight") + 20;
        // A first tap only selects the row, so it is skipped when the row is already selected; the
        // tap below then opens the menu.
        if (ChatTest.field(w, "selectedIndex") != row) GameHarness.tap(ChatTest.field(w, "panelX") + 60, y);
        GameHarness.tap(ChatTest.field(w, "panelX") + 60, y);
    }

    /**
     * The lists and what they rest on: the character the stand-in places says yes at once (a
     * friend, a party member); a friend removed from the list stays removed on the server; the
     * ranking (an NPC's choice opens it) pages to its next tier (by gold), ranks restarting; the
     * guild list (another choice of that NPC) joins a guild and opens its page.
     */
    @Test
    public void listsPageAndFriendsLeaveTheList() throws Exception {
        GameHarness.start();
        GameHarness.enterWorld("soc3");
        final Entity trader = TradeTest.player("tomtrader");
        startParty(trader);
        invite(trader);
        GameHarness.waitFor("the trader in the party", 5000, new GameHarness.Check() {
            public boolean done() {
                return trader.targeted;
            }
        });
        fromMenu(trader, Strings.friendAction);
        GameHarness.waitFor("the trader a friend", 5000, new GameHarness.Check() {
            public boolean done() {
                // soldList fills once the trader accepts.
                return TradeWindow2.soldList.size() > 0;
            }
        });
        press(GameHud.buttonPositions[1][0] + 5, GameHud.buttonPositions[1][1] + 12, 700);
        waitForList(0, "Friends");
        assertEquals("tomtrader", names(TradeWindow2.getInstance().itemList));
        openRowMenu(0);
        GameHarness.choose(Strings.removeLabel);
        // The remove label is chosen twice, in two menus one after the other.
        GameHarness.choose(Strings.removeLabel);
        // Emptied at once, with no wait for the server.
        assertEquals(0, TradeWindow2.soldList.size());
        // The friend removed stays removed: the friends list asked for again lists none.
        GameMain.uiController.show();
        press(GameHud.buttonPositions[1][0] + 5, GameHud.buttonPositions[1][1] + 12, 700);
        waitForList(0, "Friends");
        assertEquals(0, TradeWindow2.getInstance().itemList.size());
        GameMain.uiController.show();
        // The ranking by level, from the Old Man's talk: the trader (world.txt level 3) leads; the
        // next tier ranks by gold.
        NpcsTest.talkTo(1, "Ranking");
        waitForList(1, "Ranking: level");
        Entity first = (Entity) TradeWindow2.getInstance().itemList.elementAt(0);
        assertEquals("tomtrader", first.name);
        // Ranks start at 0.
        assertEquals(0, first.rank);
        assertEquals(3, first.level); // its row reads "Lv. 3"
        openRowMenu(0);
        // The label ends with the next tier's number, here 2.
        GameHarness.choose(Strings.nextTierLabel + 2);
        waitForList(1, "Ranking: gold");
        GameHarness.choose(Strings.okLabel); // the "please wait" of the tier button
        // After paging, tier reads -1 and the ranks start again at 0.
        assertEquals(-1, TradeWindow2.getInstance().tier);
        assertEquals(0, ((Entity) TradeWindow2.getInstance().itemList.elementAt(0)).rank);
        GameMain.uiController.show();
        NpcsTest.talkTo(1, "Guilds");
        waitForList(3, "Guilds");
        assertEquals("Dawn Riders,Stone Keepers", names(TradeWindow2.getInstance().itemList));
        // The first guild's Join (op 69 sub 13): the player is a member; its page (sub 15) is the
        // player's own guild's, with one member more than world.txt's 12.
        openRowMenu(0);
        GameHarness.choose(Strings.sellExtraLabel);
        GameHarness.waitFor("the player in the guild", 5000, new GameHarness.Check() {
            public boolean done() {
                ItemInfo guild = GameScene.player.itemInfo;
                return guild != null && "Dawn Riders".equals(guild.name) && guild.groupId == 1
                        && "You joined the guild Dawn Riders.".equals(GameHarness.dialogText());
            }
        });
        GameHarness.choose("Ok");
        openRowMenu(0);
        GameHarness.choose(Strings.sellLabel);
        GameHarness.waitFor("the guild's page", 5000, new GameHarness.Check() {
            public boolean done() {
                // world.txt's 12 members plus the player who has just joined.
                return GameMain.hudLayer == GameMain.achievements && "Members: 13".equals(GameScene.player.itemInfo.detail);
            }
        });
        HudLabel close = GameMain.achievements.rightWidget;
        // The page's right widget closes it and goes back to the guild list.
        GameHarness.tap(close.getX(), close.getY());
        waitForList(3, "Guilds");
        GameMain.uiController.show();
    }
}
