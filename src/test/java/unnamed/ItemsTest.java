package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.GameServer;

/**
 * The main menu, the bag (S->C 16), wearing equipment (S->C 15), potions and their quick
 * slots, stat points and skills, against the stand-in (stubs/standin/Items.java, world.txt: every
 * class starts with 5 Red Potions, 3 Blue Potions, a Wooden Sword (Warrior), a Cloth Tunic (any
 * class) and a Short Bow (Archer), 3 stat points and 2 skill points).
 */
public class ItemsTest {

    @Test
    public void theMenuListsTheBagTheServerSendsAndWearsTheChosenPiece() throws Exception {
        // enterWorldAs() leaves the world up with the bag filled through position 4.
        enterWorldAs("items1", 0);
        // A stat without a value is listed by its name alone, and the stats after it keep their
        // own lines.
        InventoryItem piece = new InventoryItem();
        // This item is built locally and never goes to the server; only its text lines are
        // checked.
        piece.name = "Cloth Tunic";
        piece.options = new Item2[] {new Item2(2, 0), new Item2(5, 3)};
        piece.buildOptionTexts();
        assertEquals("Vitality", piece.lines[0]);
        assertEquals("Defence: 3", piece.lines[1]);
        final ItemListScreen bag = openMenu();
        // Consumables first, then the equipment pieces, one bag position each.
        assertEquals("Red Potion", InventoryItem.findByItemId((short) 0).name);
        assertEquals(5, InventoryItem.findByItemId((short) 0).stackCount);
        assertEquals("Blue Potion", InventoryItem.findByItemId((short) 1).name);
        assertEquals("Wooden Sword", InventoryItem.findByItemId((short) 2).name);
        assertEquals("Short Bow", InventoryItem.findByItemId((short) 4).name);

        // Cell 3 is the Cloth Tunic.
        tapCell(bag, 3);
        GameHarness.waitFor("the tunic's details", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.menuPanel.currentPanel().labels != null;
            }
        });
        GameHarness.waitFor("the tunic's name at the top of the info box", 3000, new GameHarness.Check() {
            public boolean done() {
                return showsHeader(bag, "Cloth Tunic");
            }
        });
        assertEquals("Defence: 3", GameMain.menuPanel.currentPanel().labels[0]);
        pressPageButton(bag, "visibleButtons", Strings.labelOpen);
        GameHarness.waitFor("the tunic worn", 5000, new GameHarness.Check() {
            public boolean done() {
                // Worn pieces are cached under the slot number as a string.
                return InventoryItem.cacheSpecial.get("7") != null;
            }
        });
        assertEquals("Cloth Tunic", ((InventoryItem) InventoryItem.cacheSpecial.get("7")).name);
        assertEquals(302, GameScene.player.equipment[7]); // world.txt look=302
        // The pieces after the worn one move up a position: the bow goes from 4 to 3 and 4 is left
        // empty.
        GameHarness.waitFor("the bag without it", 3000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.findByItemId((short) 4) == null;
            }
        });
        assertEquals("Short Bow", InventoryItem.findByItemId((short) 3).name);

        // The other tabs open (the equipment page shows the tunic in its slot), and the menu closes.
        tapTab(1);
        assertTrue(GameMain.menuPanel.currentPanel() instanceof ItemMenu);
        final ItemMenu gear = (ItemMenu) GameMain.menuPanel.currentPanel();
        GameHarness.waitFor("the tunic drawn in slot 7", 3000, new GameHarness.Check() {
            public boolean done() {
                // Slot 8 is the reference colour for a slot drawn without a piece; a difference
                // means slot 7 shows the tunic.
                return shownInCell(gear, 7) != shownInCell(gear, 8);
            }
        });
        tapTab(3);
        assertTrue(GameMain.menuPanel.currentPanel() instanceof ItemMenu2);
        closeMenu();

        // With a second tunic bought, the worn one's slot tapped twice offers it: the strip of the
        // bag's pieces for that slot shows beside the slot.
        ItemListScreen smithy = NpcsTest.openShop(3, "Weapons and armour");
        tapCell(smithy, 1);
        pressPageButton(smithy, "visibleButtons", Strings.labelCommon);
        GameHarness.waitFor("the confirmation", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameHarness.dialogText().indexOf("Cloth Tunic") >= 0;
            }
        });
        GameHarness.choose(Strings.labelCommon);
        GameHarness.waitFor("the tunic bought", 5000, new GameHarness.Check() {
            public boolean done() {
                // The bought tunic fills position 4, behind the bow at 3.
                return InventoryItem.findByItemId((short) 4) != null;
            }
        });
        GameHarness.key(-5);
        openMenu();
        tapTab(1);
        // gear is the page fetched earlier. The taps rely on the menu showing the same ItemMenu
        // object again.
        GameHarness.tap(gear.cellX[7] + 10, gear.cellY[7] + 10);
        GameHarness.tap(gear.cellX[7] + 10, gear.cellY[7] + 10);
        assertTrue(gear.browsing);
        assertEquals("Cloth Tunic", ((InventoryItem) ((ObjectList) field(gear, "entries")).get(0)).name);
        // The strip's first cell, one cellSize square at listX, listY, must hide the map.
        GameHarness.waitForCover("the strip", gear, ((Integer) field(gear, "listX")).intValue(), ((Integer) field(gear, "listY")).intValue(), InfoPanel.cellSize, InfoPanel.cellSize);
        closeMenu();
    }

    /** The bag's tab, and fire closes the menu. */
    static void closeMenu() throws Exception {
        // Leaving the menu on tab 0 means the next openMenu() needs no tab tap.
        tapTab(0);
        GameHarness.key(-5);
        GameHarness.waitFor("the world", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController;
            }
        });
    }

    @Test
    public void potionsFromTheBagAndFromTheirQuickSlotKeyHealAndUseUpTheStack() throws Exception {
        enterWorldAs("items2", 1);
        hurt(40, 10);
        ItemListScreen bag = openMenu();
        tapCell(bag, 0);
        pressPageButton(bag, "visibleButtons", Strings.labelOpen);
        GameHarness.waitFor("the healing", 5000, new GameHarness.Check() {
            public boolean done() {
                // From 40 to 90: one Red Potion gives 50 hp.
                return GameScene.player.hp == 90;
            }
        });
        assertEquals(4, InventoryItem.findByItemId((short) 0).stackCount);

        // Key 7 uses the MP potion only once one is put in quick slot B.
        tapCell(bag, 1);
        pressPageButton(bag, "visibleButtons", Strings.labelDelete);
        GameHarness.waitFor("the quick slot", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog != null;
            }
        });
        // The Delete button on a potion asks for the quick slot; the dialog's text is the slot's
        // label.
        assertEquals(Strings.labelQuickSlotB, GameHarness.dialogText());
        GameHarness.key(-6);
        GameHarness.key(-5);
        GameHarness.waitFor("the world", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController;
            }
        });
        GameHarness.key('7');
        GameHarness.waitFor("the mana", 5000, new GameHarness.Check() {
            public boolean done() {
                // From 10 to 40: one Blue Potion gives 30 mp.
                return GameScene.player.mp == 40;
            }
        });
        assertEquals(2, InventoryItem.findByItemId((short) 1).stackCount);
        assertEquals(2, (int) hero().bag.get(2));
    }

    /** The refusals: a slot with nothing of the player's class, more stat points than are left. */
    @Test
    public void theMenusRefuseWhatTheCodeRefusesAndStatPointsRaiseTheStat() throws Exception {
        enterWorldAs("items3", 2); // a Mage: neither the sword nor the bow is for her
        openMenu();
        tapTab(1);
        ItemMenu gear = (ItemMenu) GameMain.menuPanel.currentPanel();
        // Two taps on a slot ask for its strip. Slot 1 has nothing for a Mage, so a dialog comes
        // instead.
        GameHarness.tap(gear.cellX[1] + 10, gear.cellY[1] + 10);
        GameHarness.tap(gear.cellX[1] + 10, gear.cellY[1] + 10);
        assertEquals(Strings.borderImage, GameHarness.dialogText());
        assertTrue(!gear.browsing);
        GameHarness.key(-6);

        tapTab(2);
        UpgradeScreen stats = (UpgradeScreen) GameMain.menuPanel.currentPanel();
        assertEquals(3, PlayerCharacter.points);
        // The first stat row's value is read from PlayerCharacter.cooldowns[0][0].
        final int strength = PlayerCharacter.cooldowns[0][0];
        askPoints(stats, "5");
        // The refusal names the points left, here 3.
        assertEquals(Strings.notEnoughPrefix + 3, GameHarness.dialogText());
        GameHarness.key(-6);
        askPoints(stats, "2");
        GameHarness.choose(Strings.select); // the confirmation
        GameHarness.waitFor("the points spent", 5000, new GameHarness.Check() {
            public boolean done() {
                // 3 - 2 leaves 1.
                return PlayerCharacter.points == 1;
            }
        });
        assertEquals(strength + 2, PlayerCharacter.cooldowns[0][0]);
    }

    @Test
    public void aRaisedSkillAndTheSkillBarLayoutComeBackAfterLoggingInAgain() throws Exception {
        enterWorldAs("items4", 3);
        openMenu();
        tapTab(3);
        ItemMenu2 skills = (ItemMenu2) GameMain.menuPanel.currentPanel();
        tapSkill(skills, 1); // Guard (level 1, needs level 1)
        pressPageButton(skills, "buttonList", Strings.upgradeLabel);
        GameHarness.waitFor("the amount asked", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog instanceof PromptDialog;
            }
        });
        Settings2 field = ((PromptDialog) GameMain.currentDialog).getPanel();
        GameHarness.tap(field.x + 10, field.y + 5);
        GameHarness.type("1");
        GameHarness.choose(Strings.confirmLabel);
        GameHarness.waitFor("Guard raised", 5000, new GameHarness.Check() {
            public boolean done() {
                // Row 1 of the skill page is the skill at index 2: its level, its cool state, and
                // the id placed in the bar below.
                return PlayerCharacter.levels[2] == 2;
            }
        });
        assertEquals(1, PlayerCharacter.carryCount);

        tapSkill(skills, 1);
        pressPageButton(skills, "buttonList", Strings.shortcutLabel);
        GameHarness.choose(Strings.touchSlotPrefix + 5);
        // Slot 5 as the menu numbers them is index 4 of the bar.
        assertEquals(2, PlayerCharacter.skillBars[PlayerCharacter.currentBar][4].id);
        // Guard at level 2 is cast from that slot (the ring's fourth): its mp goes, it cools down.
        GameHarness.key(-5);
        final int mp = GameScene.player.mp;
        java.lang.reflect.Field ring = GameHud.class.getDeclaredField("slotPositions");
        ring.setAccessible(true);
        int[] slot = ((int[][]) ring.get(null))[3];
        GameHarness.tap(slot[0], slot[1]);
        GameHarness.waitFor("Guard cast from its slot", 3000, new GameHarness.Check() {
            public boolean done() {
                // Guard costs 8 mp, and its cooldown starts with the cast.
                return GameScene.player.mp == mp - 8 && PlayerCharacter.coolState[2].remaining > 0;
            }
        });
        // The tap casts it once: once it has cooled down, the HUD's mp is still 8 less.
        GameHarness.waitFor("Guard cooled down", 7000, new GameHarness.Check() {
            public boolean done() {
                // This stops as soon as either the cooldown ends or the mp moves, so a second cast
                // shows up in the assert below.
                return PlayerCharacter.coolState[2].remaining <= 0 || GameScene.player.mp != mp - 8;
            }
        });
        Thread.sleep(500); // (and the layout is kept: the device record and C->S 55)
        assertEquals(mp - 8, GameScene.player.mp);

        GameHarness.backToLogin();
        // Without clearing it, the slot would already hold id 2 and the wait below would pass
        // without any restore.
        PlayerCharacter.skillBars[PlayerCharacter.currentBar][4].set(0, Tile.TYPE_EMPTY, (byte) 0); // what a restart forgets
        GameHarness.fillLogin("items4", "secret1");
        // The account already exists, so only the left soft key (log in) is pressed.
        GameHarness.key(-6);
        GameHarness.waitFor("the character list", 10000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.optionsScreen && GameMain.optionsScreen.getSelected() != null;
            }
        });
        GameHarness.key(-6);
        GameHarness.waitFor("the world with the bars back", 10000, new GameHarness.Check() {
            public boolean done() {
                Tile t = PlayerCharacter.skillBars[PlayerCharacter.currentBar][4];
                return GameMain.hudLayer == GameMain.uiController && t.id == 2 && t.type == 0;
            }
        });
        assertEquals(2, PlayerCharacter.levels[2]);
    }

    /**
     * The bag's Switch locks a piece (the lock drawn on it, InventoryItem.marked) and unlocks it; a
     * locked piece is not sold, and a stack has no lock (here in the bag tab beside a shop).
     */
    @Test
    public void switchLocksAndUnlocksAPieceALockedPieceIsNotSoldAndAStackHasNoLock() throws Exception {
        enterWorldAs("items5", 0);
        NpcsTest.openShop(2, "Potions");
        tapTab(0);
        // Beside a shop the bag is reached through infoPanel, not menuPanel.
        ItemListScreen bag = (ItemListScreen) GameMain.infoPanel.currentPanel();
        tapCell(bag, 2); // the Wooden Sword
        pressPageButton(bag, "visibleButtons", Strings.labelSwitch);
        GameHarness.waitFor("the sword locked", 5000, new GameHarness.Check() {
            public boolean done() {
                // marked is 1 when locked and 0 when unlocked.
                return InventoryItem.findByItemId((short) 2).marked == 1;
            }
        });
        tapCell(bag, 2);
        pressPageButton(bag, "visibleButtons", Strings.labelSell);
        // Sell asks for a confirmation. Choosing it again leads to the refusal.
        GameHarness.choose(Strings.labelSell);
        GameHarness.waitFor("the refusal", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog != null;
            }
        });
        assertEquals("Wooden Sword is locked.", GameHarness.dialogText());
        GameHarness.key(-6);

        tapCell(bag, 2);
        pressPageButton(bag, "visibleButtons", Strings.labelSwitch);
        GameHarness.waitFor("the sword unlocked", 5000, new GameHarness.Check() {
            public boolean done() {
                return InventoryItem.findByItemId((short) 2).marked == 0;
            }
        });
        tapCell(bag, 0); // the Red Potions
        pressPageButton(bag, "visibleButtons", Strings.labelSwitch);
        GameHarness.waitFor("the refusal", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog != null;
            }
        });
        assertEquals("Only equipment can be locked.", GameHarness.dialogText());
    }

    // ---- as a user does it ----

    /** A new account whose character has that class (the create screen's class button). */
    static void enterWorldAs(String user, int classId) throws Exception {
        // Only the first test in the JVM starts the program; the others reuse it.
        GameHarness.start();
        GameHarness.backToLogin();
        GameHarness.registerAndLogIn(user, "secret1");
        CharacterSelectScreen screen = (CharacterSelectScreen) GameMain.hudLayer;
        // The screen's class choice is read through its private selectedSlot field.
        java.lang.reflect.Field shown = CharacterSelectScreen.class.getDeclaredField("selectedSlot");
        shown.setAccessible(true);
        while (shown.getInt(screen) != classId) screen.handleCommand(0, 0);
        GameHarness.createCharacter(user + "hero");
        GameHarness.waitFor("the character list", 5000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.optionsScreen && GameMain.optionsScreen.getSelected() != null;
            }
        });
        GameHarness.key(-6);
        // Position 4 must be filled too, so the test can use the whole bag at once.
        GameHarness.waitFor("the world and the bag", 10000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.uiController && GameMain.currentDialog == null
                        && InventoryItem.findByItemId((short) 4) != null;
            }
        });
    }

    /** The HUD's menu button (off the movement pad: the player stays where it is), then the bag's tab. */
    static ItemListScreen openMenu() throws Exception {
        int x = GameScene.player.x, y = GameScene.player.y;
        // The tap lands 16 pixels into the button, away from the movement pad.
        GameHarness.tap(GameHud.menuButtonX() + 16, GameHud.menuButtonY() + 16);
        GameHarness.waitFor("the main menu", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.hudLayer == GameMain.menuPanel;
            }
        });
        // The player must not have moved; a tap that hit the pad would walk it.
        assertEquals(x + "," + y, GameScene.player.x + "," + GameScene.player.y);
        if (GameMain.menuPanel.selectedIndex != 0) tapTab(0); // the menu keeps the tab it was left on
        // Tab 0 is the menu's first item, the bag page.
        assertSame(GameMain.menuPanel.items.get(0), GameMain.menuPanel.currentPanel());
        return (ItemListScreen) GameMain.menuPanel.currentPanel();
    }

    static void tapTab(int tab) throws Exception {
        // Tabs are 30 apart down the right edge. Tab 3 is tapped at tabsTop + 7 + 90 + 12 =
        // tabsTop + 109.
        GameHarness.tap(Layout.tabsRight - 15, Layout.tabsTop + 7 + tab * 30 + 12);
        assertEquals(tab, ((ItemMenu3) GameMain.hudLayer).selectedIndex);
    }

    /** The colour the screen shows at the middle of that equipment slot's icon. */
    static int shownInCell(ItemMenu page, int slot) {
        // One pixel, 2 right and 3 below the middle of the slot's icon.
        return GameHarness.shown(page.cellX[slot] + page.cellWidth / 2 + 2, page.cellY[slot] + page.cellWidth / 2 + 3, 1, 1)[0];
    }

    /** Whether the screen shows that text where the page's info box draws its header, in its colour. */
    static boolean showsHeader(InfoPanel page, String text) {
        // The text is drawn on black and on white. Pixels alike in both are the text's own, and
        // only those are compared with the screen.
        int w = GameMain.screenWidth, h = GameMain.screenHeight;
        int[][] want = new int[2][w * h];
        for (int k = 0; k < 2; k++) {
            javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(w, h);
            javax.microedition.lcdui.Graphics g = image.getGraphics();
            g.setColor(k == 0 ? 0 : 0xffffff);
            g.fillRect(0, 0, w, h);
            // This is where and in what colour the info box draws its header.
            InfoPanel.drawWrappedText(new Canvas(g), InfoPanel.contentX + 2 + InfoPanel.itemWidth / 2, InfoPanel.contentY + InfoPanel.cellSize / 2 - 5, InfoPanel.itemWidth, text, page.titleColor);
            image.getRGB(want[k], 0, w, 0, 0, w, h);
        }
        int[] shown = GameHarness.shown(0, 0, w, h);
        int pixels = 0;
        for (int i = 0; i < w * h; i++) {
            if (((want[0][i] ^ want[1][i]) & 0xffffff) != 0) continue; // not a pixel of the text
            if (((want[0][i] ^ shown[i]) & 0xffffff) != 0) return false;
            pixels++;
        }
        // A text that leaves no pixel of its own never counts as shown.
        return pixels > 0;
    }

    static void tapCell(ItemListScreen page, int cell) throws Exception {
        // The grid is 7 cells wide, 14 pixels into the cell. Cell 3 is column 3 of row 0; cell 9
        // is column 2 of row 1.
        GameHarness.tap(page.padX + cell % 7 * InfoPanel.cellSize + 14, page.padY + cell / 7 * InfoPanel.cellSize + 14);
        assertEquals(cell, page.selected);
        Thread.sleep(700); // the buttons answer after the hover delay
    }

    static void tapSkill(ItemMenu2 page, int row) throws Exception {
        int[][] rows = (int[][]) field(page, "slotPositions");
        // Row positions are in the scrolled content, so the view's scroll is taken off.
        GameHarness.tap(((Integer) field(page, "slotX")).intValue() + 10, rows[row][1] - BaseScreen.scrollView.posY);
        Thread.sleep(900);
    }

    /**
     * Taps the page's button of that text (the buttons the page shows for its selection). On a
     * screen without side margin (240 high) an item page shows one button for its selection, which
     * opens the list of its actions: then the action is chosen in that list.
     */
    static void pressPageButton(InfoPanel page, String list, String text) throws Exception {
        ObjectList buttons = (ObjectList) field(page, list);
        HudLabel found = null;
        StringBuffer shown = new StringBuffer();
        // The texts seen are kept for the failure message.
        for (int i = 0; buttons != null && i < buttons.size(); i++) {
            shown.append(" [").append(((HudLabel) buttons.get(i)).getText()).append("]");
            if (text.equals(((HudLabel) buttons.get(i)).getText())) found = (HudLabel) buttons.get(i);
        }
        // On a 240-high screen an item page shows only its eat button for the selection. Through
        // it, the wanted action is chosen from the list of actions.
        if (found == null && InfoPanel.sideMargin == 0 && page instanceof ItemListScreen && buttons != null && buttons.size() == 1
                && buttons.get(0) == field(page, "eatButton")) {
            HudLabel actions = (HudLabel) buttons.get(0);
            GameHarness.tap(actions.getX(), actions.getY());
            GameHarness.choose(text);
            return;
        }
        assertTrue("no button " + text + " among" + shown, found != null);
        GameHarness.tap(found.getX(), found.getY());
    }

    /** Asks for points on the first stat row (a tap on its marker), typing the amount. */
    static void askPoints(UpgradeScreen page, String amount) throws Exception {
        int x = page.padX + page.width - page.width / 4 + 30 - page.iconGap / 2 + 55;
        // This is the first stat row's marker, placed as the page lays it out. The tap goes 7
        // pixels into it.
        int y = page.rowHeight / 5 + Layout.panelTop + 26 + GameMain.textMargin + page.iconGap - 3 - page.iconGap / 2;
        GameHarness.tap(x + 7, y + 7);
        GameHarness.waitFor("the amount asked", 3000, new GameHarness.Check() {
            public boolean done() {
                return GameMain.currentDialog instanceof PromptDialog;
            }
        });
        Settings2 field = ((PromptDialog) GameMain.currentDialog).getPanel();
        GameHarness.tap(field.x + 10, field.y + 5);
        GameHarness.type(amount);
        GameHarness.choose(Strings.select);
        // The answer is either the refusal dialog or the confirmation; the prompt being gone is
        // enough.
        GameHarness.waitFor("the answer", 3000, new GameHarness.Check() {
            public boolean done() {
                return !(GameMain.currentDialog instanceof PromptDialog);
            }
        });
    }

    /** The character was hurt (a fight): its hp and mp on the stand-in and on the screen. */
    static void hurt(int hp, int mp) throws Exception {
        GameServer.Hero h = hero();
        h.hp = hp;
        h.mp = mp;
        GameScene.player.hp = hp;
        GameScene.player.mp = mp;
    }

    static GameServer.Hero hero() {
        for (GameServer.Hero h : GameHarness.server.characters()) {
            if (h.name.equalsIgnoreCase(GameScene.player.name)) return h;
        }
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        // This walks up the class chain. The first class declaring the name wins, so a subclass
        // field hides one of the same name above it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class in the chain declares it.
        throw new NoSuchFieldException(name);
    }
}
