/*
 * Shows the notification entries as a scrollable list in a centred box, with one or two buttons
 * below it, and turns key or touch selection into actions. showMessage and addItem feed the static
 * entries list. They merge repeats by name and kind, count them in pendingCount and the HUD's
 * unreadCount, and copy them into globalEntries. activateEntry either marks an entry removed or
 * opens a dialog of choices for its kind; refresh, tick and findEntry later drop the removed
 * entries. refresh lays out the box, rows and buttons and must run before drawing, which onEnter
 * does; tick keeps the visible row window and the selection in range as entries and scroll change.
 */
package unnamed;

public final class EntryListPanel extends BaseScreen {
  private int panelHeight;
  /**
   * Rows firstVisibleRow up to, but not including, lastVisibleRow are the ones renderIfActive
   * draws; the window is recomputed when the scroll or the entry count changes.
   */
  private int firstVisibleRow;
  private int lastVisibleRow;

  /**
   * Gets one copy per name and kind passed to showMessage or addItem, except the ignored name and
   * the two skipped kind 0 names. This class never removes from it; only findGlobalEntry reads it.
   */
  public static ObjectList globalEntries = new ObjectList((byte) 0);
  /**
   * Rows in the order they were added. An entry flagged removed stays here until a refresh, tick
   * or findEntry sweep.
   */
  public static ObjectList entries = new ObjectList((byte) 0);

  private ObjectList buttons;

  private ScrollView scroller;
  private Scroller scrollBar;

  private int rowHeight;

  public int panelWidth;

  /**
   * The number of rows that fit in the box, plus two spare rows so rows cut off at the top and
   * bottom edges while scrolling still get drawn.
   */
  private int visibleRowCount;
  /**
   * Height left under the list for the buttons: one and a half slot heights with keys, 0 on touch
   * screens.
   */
  private int bottomReserve;

  private int buttonBaseX;
  private int buttonSpacing;
  /**
   * -1 means no row is selected, which happens only on touch screens.
   */
  public int selectedIndex;

  /**
   * Tab to open on (2 messages, 3 requests, 4 gifts; see tabOf): set after the panel is shown, the
   * next tick selects the first entry of that tab; 0 when there is nothing to jump to.
   */
  public int tab;

  /**
   * Number of entries added since the list was last shown
   */
  public static short pendingCount = 0;
  private int originX;
  private int originY;

  /**
   * Index into buttons, moved with keys 4 and 6 and activated with key 5.
   */
  private int selectedButton;

  /**
   * firstButton and secondButton carry ids 2,0 and 2,1 and are the two choices of the "more"
   * dialog.
   */
  private HudLabel firstButton;

  private HudLabel secondButton;

  public EntryListPanel() {
    buttons = new ObjectList((byte) 0);
    scroller = new ScrollView();
    firstButton = new HudLabel(Strings.leftLabel, 2, 0, this);
    secondButton = new HudLabel(Strings.rightLabel, 2, 1, this);

    this.rowHeight = GameMain.rowHeight + 5;

    // Three quarters of the screen width, capped at 180. A 240-pixel screen gives 180; a 176-pixel
    // screen gives 132.
    panelWidth = GameMain.screenWidth / 4 * 3;

    if (panelWidth > 180) {
      panelWidth = 180;
    }
  }

  public final void onEnter(BaseScreen array) {
    // The layout follows the entries of the moment (the notification screen is entered without
    // a refresh of its own).
    refresh();
    super.onEnter(array);

    // Both counters are cleared because the list is now in view.
    GameHud.unreadCount = 0;
    pendingCount = 0;
  }

  public final boolean usesFullScreen() {
    return true;
  }

  public final void refresh() {
    ListEntry entry;

    // Removed entries are swept out. i steps back so the element that slides into slot i is
    // checked too, and pendingCount drops with each removal but not below zero.
    for (int i = 0; i < entries.size(); i++) {
      if ((entry = (ListEntry) entries.get(i)) != null && entry.removed) {
        entries.remove((Object) entry);
        i--;
        pendingCount--;

        if (pendingCount < 0) {
          pendingCount = 0;
        }
      }
    }

    bottomReserve = Constants.slotHeight * 3 / 2;

    if (GameMain.isTouchScreen) {
      bottomReserve = 0;
    }

    // With a 320-pixel screen and a font row of 15 (rowHeight 20): (240 - 25) / 20 + 1 = 11 rows,
    // panelHeight = 220 + 10 + 15 = 245, and the count then becomes 13 with the two spare rows.
    visibleRowCount =
        (GameMain.screenHeight / 4 * 3 - (10 + GameMain.rowHeight)) / rowHeight
            + 1;

    panelHeight = rowHeight * visibleRowCount + 10 + GameMain.rowHeight;

    visibleRowCount += 2;

    firstVisibleRow = 0;
    lastVisibleRow = visibleRowCount;

    if (lastVisibleRow > entries.size()) {
      lastVisibleRow = entries.size();
    }

    // Centres the box, shifted up by half a font row.
    originX = GameMain.centerX - (panelWidth / 2);
    originY =
        GameMain.centerY - (panelHeight / 2) - (GameMain.rowHeight / 2);

    rebuildButtons();
  }

  private void rebuildButtons() {
    HudLabel closeButton;

    // The existing list is reused, so earlier button references are dropped from it.
    if (this.buttons != null) {
      this.buttons.clear();
    } else {
      this.buttons = new ObjectList((byte) 0);
    }

    closeButton = new HudLabel(Strings.closeLabel, -1, this);

    // On touch screens only the close button exists, placed at the box's top-right corner with an
    // icon. With keys, a "more" button (id 1) comes first when entries exist, then close (id -1),
    // which becomes middleWidget.
    if (GameMain.isTouchScreen) {
      closeButton.setLabel(
          originX + panelWidth - 12, originY + 14, GameHud.closeMenuButton, "");

      this.buttons.add(closeButton);
    } else {
      HudLabel moreButton;

      if (entries.size() > 0) {
        moreButton = new HudLabel(Strings.moreLabel, 1, this);

        this.buttons.add(moreButton);
      }

      this.buttons.add(closeButton);

      layoutButtons(0);

      middleWidget = closeButton;
    }

    // The second bound is the content height less the visible list height. 30 entries of 20 pixels
    // with panelHeight 245, font row 15 and no reserve give 600 - 230 = 370.
    scroller.setBounds(
        0,
        (rowHeight * entries.size())
            - (panelHeight - GameMain.rowHeight - bottomReserve),
        0,
        0);

    // A fresh Scroller is built on every rebuild, covering the box and scroller.maxY.
    scrollBar = new Scroller();

    scrollBar.setup(
        originX,
        originY,
        panelWidth,
        panelHeight,
        0,
        0,
        scroller.maxY);

    // When the list has shrunk below the selection, the selection resets: to none on touch, to the
    // first row with keys.
    if (selectedIndex >= entries.size()) {
      if (GameMain.isTouchScreen) {
        selectedIndex = -1;
      } else {
        selectedIndex = 0;
      }
    }
  }

  /**
   * Places buttons two to a row at the bottom of the box. A single button is centred. Otherwise
   * the pair sits symmetric about the middle: with a slot width of 60, the centres fall at -40 and
   * +40. Extra rows raise the whole block so the last row stays at the bottom.
   */
  private void layoutButtons(int initialSelection) {
    int rowOffset;
    int count;
    HudLabel button;

    this.selectedButton = 0;

    if (this.buttons.size() > 0) {
      count = this.buttons.size();

      if (count == 1) {
        buttonBaseX = originX + (panelWidth / 2);
        buttonSpacing = 0;
      } else {
        buttonSpacing = 20;

        this.buttonBaseX = originX + (panelWidth / 2)
            - (buttonSpacing / 2)
            - (Constants.slotWidth / 2);
      }

      for (int i = 0; i < count; i++) {
        if ((button = (HudLabel) this.buttons.get(i)) != null) {
          if (count == 3) {
            // the third of three buttons is centred on its own row
            if (i == 2) {
              // For three buttons with a slot height of 20, rowOffset is 25: the first pair sits
              // 38 pixels above the box bottom and this one 13 above.
              rowOffset = (Constants.slotHeight + 5);
              rowOffset = (count - 1) / 2 * rowOffset;

              button.setLabel(
                  originX + (panelWidth / 2),
                  originY + panelHeight - Constants.slotHeight
                      - rowOffset + 7 + (i / 2)
                          * (Constants.slotHeight + 5),
                  null,
                  button.getText());

              continue;
            }
          }

          rowOffset = (Constants.slotHeight + 5);
          rowOffset = (count - 1) / 2 * rowOffset;

          button.setLabel(
              buttonBaseX + ((i % 2) * (Constants.slotWidth + buttonSpacing)),
              originY + panelHeight - Constants.slotHeight - rowOffset + 7
                  + (i / 2) * (Constants.slotHeight + 5),
              null,
              button.getText());
        }
      }
    }
  }

  /**
   * Key 2 activates the selected entry, removing it when vibrate is 1. Key 1 opens the two-choice
   * dialog for later rows, or activates firstButton directly for the first row. Key -1 steps back
   * by re-entering the previous screen with its own previous screen.
   */
  public final void onPointerUp(int key, int vibrate) {
    ObjectList choices;
    boolean deactivate;

    switch (key) {
      case 2:
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
          if (vibrate == 1) {
            deactivate = true;
          } else {
            deactivate = false;
          }

          activateEntry(deactivate,
              (ListEntry) entries.get(selectedIndex));
        }

        return;
      case 1:
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
          if (selectedIndex > 0) {
            choices = new ObjectList((byte) 0);

            choices.add(firstButton);
            choices.add(secondButton);

            GameMain.splashScreen.showList(choices,
                2,
                Strings.dialogTitle,
                false,
                null);
          } else {
            firstButton.activate();
          }
        }

        break;
      case -1:
        if (previousScreen != null) {
          previousScreen.onEnter(previousScreen.previousScreen);
        }

        break;
    }
  }

  /**
   * Keys 2 and 8 move the selection up and down. Each press is released at once, so one press
   * moves one row.
   */
  public final void update() {
    if (entries.size() > 0) {
      if (GameMain.keyPressed[2]) {
        selectedIndex--;
        GameMain.releaseKey(2);
      } else if (GameMain.keyPressed[8]) {
        selectedIndex++;
        GameMain.releaseKey(8);
      }

      selectedIndex = ActionBar.clampIndex(selectedIndex,
          entries.size() - 1,
          true);

      // Keeps the selection near the middle of the list. With row 20, panelHeight 245, font row 15
      // and reserve 30, row 8 scrolls to 160 - 77 = 83.
      scroller.scrollTo(0,
          selectedIndex * rowHeight
              - (panelHeight / 2 - GameMain.rowHeight - bottomReserve));
    } else if (this.buttons != null && this.buttons.size() > 1) {
      // When the list empties, only the close button is kept.
      this.buttons.clear();
      this.buttons.add(new HudLabel(Strings.closeLabel, -1, this));

      layoutButtons(0);

      selectedIndex = 0;
    }

    if (this.buttons != null) {
      int count = this.buttons.size();

      if (!GameMain.isTouchScreen && count > 0) {
        int previousButton = this.selectedButton;

        // Keys 4 and 6 move between buttons, clamped to the button count.
        if (GameMain.keyPressed[4]) {
          this.selectedButton--;
          GameMain.releaseKey(4);
        } else if (GameMain.keyPressed[6]) {
          this.selectedButton++;
          GameMain.releaseKey(6);
        }

        this.selectedButton = ActionBar.clampIndex(this.selectedButton,
            count - 1,
            false);

        if (previousButton != this.selectedButton) {
          for (int i = 0; i < count; i++) {
            this.buttons.get(i);
          }
        }
      }
    }

    // Key 5 activates the chosen button if it is still in range.
    if (GameMain.keyPressed[5]) {
      GameMain.releaseKey(5);

      if (this.buttons != null && this.selectedButton < this.buttons.size()) {
        ((HudLabel) this.buttons.get(this.selectedButton)).activate();
      }
    }

    super.update();
  }

  public final void renderIfActive(Canvas canvas) {
    // The previous screen is painted first, so this box overlays it.
    if (previousScreen != null) {
      previousScreen.renderIfActive(canvas);
    }

    // Nothing more is drawn unless hudLayer reports full-screen use.
    if (!GameMain.hudLayer.usesFullScreen()) {
      return;
    }

    GameMain.resetCanvas(canvas);

    // Any frame that draws the list clears pendingCount.
    pendingCount = 0;

    ActionBar.paintTitledBox(canvas, originX, originY, panelWidth, panelHeight,
        Strings.dialogTitle);

    int listTop = originY + GameMain.rowHeight + 3;

    if (entries.size() > 0) {
      // Clips to the list area inside the border, then translates by the scroll so rows can be
      // placed at unscrolled positions.
      canvas.setClip(originX + 4, listTop, panelWidth - 8,
          panelHeight - GameMain.rowHeight - bottomReserve - 6);
      canvas.translate(0, -this.scroller.posY);

      if (selectedIndex >= 0) {
        // Highlight behind the selected row.
        canvas.setColor(-4873075);
        canvas.fillRect(originX + 8, listTop - 2 + selectedIndex * rowHeight,
            panelWidth - 16, rowHeight - 1);
      }

      int rowY = listTop + rowHeight * firstVisibleRow;

      for (int row = firstVisibleRow; row < lastVisibleRow; row++) {
        if (row >= 0 && row < entries.size()) {
          ListEntry entry = (ListEntry) entries.get(row);
          int blink = 0;

          // Blinking entries switch frames every 10 ticks. Frame (kind << 1) + 1 minus blink gives
          // frames 7 and 6 for kind 3.
          if (entry.blinkState == 1 && GameMain.frameCounter % 20 > 9) {
            blink = 1;
          }

          GameHud.entryIcons.drawFrame((entry.kind << 1) + 1 - blink,
              originX + 20, rowY + rowHeight / 2 - 2, 0, 3, canvas);

          // On touch screens, rows after the first show the delete icon in the strip that
          // handleTouchInput treats as a removal tap.
          if (GameMain.isTouchScreen && row > 0) {
            GameHud.deleteIcon.drawFrame(0, originX + panelWidth - 20,
                rowY + rowHeight / 2 - 2, 0, 3, canvas);
          }

          Fonts.defaultFont.drawString(canvas, entry.name, originX + 35,
              rowY + 1, 0);
          Fonts.defaultFont.drawString(canvas, entry.text, originX + 42,
              rowY + 13, 0);

          rowY += rowHeight;

          // A separator follows each row except the last.
          if (row < entries.size() - 1) {
            canvas.setColor(Constants.palette[4]);
            canvas.fillRect(originX + 6, rowY - 3, panelWidth - 12, 1);
          }
        }
      }
    } else {
      Fonts.defaultFont.drawString(canvas, Strings.emptyListText,
          originX + panelWidth / 2, listTop + 3, 2);
    }

    // The canvas is reset so the buttons draw without the list's clip and scroll.
    GameMain.resetCanvas(canvas);

    if (this.buttons != null) {
      int count = this.buttons.size();

      for (int i = 0; i < count; i++) {
        HudLabel button;

        if ((button = (HudLabel) this.buttons.get(i)) != null) {
          button.draw(canvas, button.getX(), button.getY(), false);
        }
      }
    }

    paintBar(canvas);
  }

  public final void tick() {
    // A requested tab is applied once: the first entry whose kind maps to it is selected, then tab
    // is cleared.
    if (this.tab > 0) {
      for (int i = 0; i < entries.size(); i++) {
        if (tabOf(((ListEntry) entries.get(i)).kind) == this.tab) {
          this.selectedIndex = i;
          break;
        }
      }
      this.tab = 0;
    }

    if (GameMain.hudLayer.usesFullScreen()) {
      if (previousScreen != null) {
        previousScreen.tick();
      }
    }

    // The scroll is recorded so a change can trigger recomputing the row window below.
    int previousScroll = scroller.posY;

    // Touch screens scroll through scrollBar, key devices through scroller.
    if (GameMain.isTouchScreen) {
      scrollBar.update();
    } else {
      scroller.update();
    }

    ListEntry entry;

    super.tick();

    int previousCount = entries.size();

    for (int i = 0; i < entries.size(); i++) {
      if ((entry = (ListEntry) entries.get(i)) != null && entry.removed) {
        entries.remove((Object) entry);
        i--;
        pendingCount--;

        if (pendingCount < 0) {
          pendingCount = 0;
        }
      }
    }

    // The selection returns to range after removals: -1 on touch, 0 with keys.
    if (selectedIndex < 0 || selectedIndex >= entries.size()) {
      if (GameMain.isTouchScreen) {
        selectedIndex = -1;
      } else {
        selectedIndex = 0;
      }
    }

    // At scroll 130 with 20-pixel rows the window is rows 6 to 19. With only 15 entries it becomes
    // 2 to 15, keeping 13 rows where possible.
    if (scroller.posY != previousScroll || previousCount != entries.size()) {
      firstVisibleRow = scroller.posY / rowHeight;

      lastVisibleRow = firstVisibleRow + visibleRowCount;

      if (lastVisibleRow > entries.size()) {
        lastVisibleRow = entries.size();
        firstVisibleRow = lastVisibleRow - visibleRowCount;
      }

      if (firstVisibleRow < 0) {
        firstVisibleRow = 0;
      }
    }
  }

  public final void handleTouchInput() {
    int count;
    boolean deactivate;
    HudLabel button;
    int row;

    if (GameMain.isTouchScreen) {
      scrollBar.handleTouch();

      // On touch screens, the scroll bar's position drives the list scroll.
      scroller.posY = scrollBar.position;
    }

    if (entries.size() > 0) {
      if (GameMain.isHeldInRect(
          originX, (originY + GameMain.rowHeight), panelWidth, panelHeight
              - GameMain.rowHeight,
          0)) {
        // Turns the touch Y into a row index from the top of the list. This includes the scroll
        // offset.
        row =
            (GameMain.touchY[0] - (originY + GameMain.rowHeight) + scroller.posY)
                / rowHeight;

        // Taps below the last row are ignored.
        if (row >= 0) {
          if (row <= entries.size() - 1) {
            selectedIndex = row;

            selectedIndex = ActionBar.clampIndex(selectedIndex,
                entries.size() - 1,
                false);

            // a tap in the right-hand strip removes the entry
            if (GameMain.isHeldInRect(
                originX + panelWidth - 30,
                originY + GameMain.rowHeight,
                30,
                panelHeight - GameMain.rowHeight,
                0) && selectedIndex > 0) {
              deactivate = true;
            } else {
              deactivate = false;
            }

            activateEntry(deactivate,
                (ListEntry) entries.get(selectedIndex));

            // The held flag of the first touch is cleared once it has been acted on.
            GameMain.touchHeld[0] = false;
          }
        }
      }
    }

    if (this.buttons != null) {
      count = this.buttons.size();

      for (int i = 0; i < count; i++) {
        if ((button = (HudLabel) this.buttons.get(i)) != null) {
          // Each button refreshes its hover state from the touch.
          button.updateHover();
        }
      }
    }
  }

  /**
   * Adds or updates an entry by name and kind. A new entry is appended and the layout rebuilt; a
   * repeat only counts again, and a kind 0 repeat takes the new description. Unless the name is
   * the ignored one, unreadCount rises, the entry blinks with the quantity, and a copy goes into
   * globalEntries once. Kind 0 entries named skipName1 or skipName2 skip that copy.
   */
  public final void showMessage(String itemName, byte kind, String description, int quantity) {
    ListEntry entry;

    if ((entry = findEntry(itemName, kind)) == null) {
      entry = new ListEntry();

      entry.setValues(0, kind, itemName, description);

      entries.add(entry);

      pendingCount++;

      rebuildButtons();

      // The row window is recomputed the same way as in tick, since the entry count changed.
      firstVisibleRow = scroller.posY / rowHeight;

      lastVisibleRow = firstVisibleRow + visibleRowCount;

      if (lastVisibleRow > entries.size()) {
        lastVisibleRow = entries.size();
        firstVisibleRow = lastVisibleRow - visibleRowCount;
      }

      if (firstVisibleRow < 0) {
        firstVisibleRow = 0;
      }
    } else {
      if (kind == 0) {
        entry.text = description;
      }

      pendingCount++;
    }

    if (itemName.compareTo(Strings.ignoredName) != 0) {
      GameHud.unreadCount++;

      entry.blinkState = 1;
      entry.count = quantity;

      if (kind == 0) {
        if (itemName.compareTo(Strings.skipName1) == 0
            || itemName.compareTo(Strings.skipName2) == 0) {
          return;
        }
      }

      ListEntry globalEntry;

      if ((globalEntry = findGlobalEntry(itemName, kind)) == null) {
        globalEntry = new ListEntry();

        globalEntry.setValues(entry.category,
            entry.kind,
            entry.name,
            entry.text);

        globalEntries.add(globalEntry);
      } else {
        // Only kind 0 keeps its global copy's text current.
        if (kind == 0) {
          globalEntry.text = entry.text;
        }
      }
    }
  }

  /**
   * Like showMessage but always kind 6. extra is stored only on new entries and becomes the dialog
   * title's tail; an existing entry's text is never updated.
   */
  public final void addItem(
      String name, byte kind, String text, int quantity, String extra) {
    ListEntry entry;

    if ((entry = findEntry(name, (byte) 6)) == null) {
      entry = new ListEntry();
      entry.extra = extra;

      entry.setValues(0, 6, name, text);

      entries.add(entry);

      pendingCount++;

      rebuildButtons();

      firstVisibleRow = scroller.posY / rowHeight;

      lastVisibleRow = firstVisibleRow + visibleRowCount;

      if (lastVisibleRow > entries.size()) {
        lastVisibleRow = entries.size();
        firstVisibleRow = lastVisibleRow - visibleRowCount;
      }

      if (firstVisibleRow < 0) {
        firstVisibleRow = 0;
      }
    } else {
      pendingCount++;
    }

    if (name.compareTo(Strings.ignoredName) != 0) {
      GameHud.unreadCount++;
      entry.blinkState = 1;

      entry.count = quantity;

      ListEntry globalEntry;

      if ((globalEntry = findGlobalEntry(name, (byte) 6)) == null) {
        globalEntry = new ListEntry();

        globalEntry.setValues(entry.category,
            entry.kind,
            entry.name,
            entry.text);

        globalEntries.add(globalEntry);
      }
    }
  }

  /**
   * Every activation lowers pendingCount, but not below 0. With deactivate, the entry is only
   * flagged removed for a later sweep. Otherwise unreadCount drops and the entry stops blinking.
   * Kind 0 reports the name and shows help; kinds 1 to 6 open a dialog whose buttons carry the
   * kind, a choice id and the entry. Other kinds only lower the counters.
   */
  public static void activateEntry(boolean deactivate, ListEntry entry) {
    ObjectList choices;
    --pendingCount;

    if (pendingCount < 0) {
      pendingCount = 0;
    }

    if (deactivate) {
      entry.removed = true;
    } else {
      if (GameHud.unreadCount > 0) {
        GameHud.unreadCount--;
      }

      switch (entry.kind) {
        case 0:
          NetworkHelper.notifyRemoved(entry.name);

          GameMain.showHelp();

          entry.blinkState = 0;

          break;
        case 1:
          choices = new ObjectList((byte) 0);
          choices.add(new HudLabel(
              Strings.primaryLabel,
              1, 1, entry));

          choices.add(new HudLabel(
              Strings.secondaryLabel,
              1, 2, entry));

          choices.add(new HudLabel(
              Strings.closeLabel,
              -1));

          GameMain
              .showDialogWithListener(
                  new StringBuffer(String.valueOf(entry.name))
                      .append(Strings.suffixOne)
                      .toString(),
                  choices);

          entry.blinkState = 0;

          break;
        case 2:
          choices = new ObjectList((byte) 0);

          choices.add(new HudLabel(
              Strings.primaryLabel,
              2, 1, entry));

          choices.add(new HudLabel(
              Strings.secondaryLabel,
              2, 0, entry));

          choices.add(new HudLabel(
              Strings.closeLabel,
              -1));

          GameMain
              .showDialogWithListener(
                  new StringBuffer(String.valueOf(entry.name))
                      .append(Strings.suffixTwo)
                      .toString(),
                  choices);

          entry.blinkState = 0;

          break;
        case 3:
          choices = new ObjectList((byte) 0);

          choices.add(new HudLabel(
              Strings.primaryLabel,
              3, 1, entry));

          choices.add(new HudLabel(
              Strings.secondaryLabel,
              3, 0, entry));

          choices.add(new HudLabel(
              Strings.closeLabel,
              -1));

          GameMain
              .showDialogWithListener(
                  new StringBuffer(String.valueOf(entry.name))
                      .append(Strings.suffixThree)
                      .toString(),
                  choices);

          entry.blinkState = 0;

          break;
        case 4:
          choices = new ObjectList((byte) 0);

          choices.add(new HudLabel(
              Strings.primaryLabel,
              4, 1, entry));

          choices.add(new HudLabel(
              Strings.thirdLabel,
              4, 2, entry));

          choices.add(new HudLabel(
              Strings.dropLabel, 4, 0, entry));

          // The title reads name, countPrefix, count, a space, countSuffix and a full stop.
          GameMain
              .showDialogWithListener(
                  new StringBuffer(
                      String.valueOf(entry.name))
                          .append(Strings.countPrefix)
                          .append(entry.count)
                          .append(
                              " ")
                          .append(Strings.countSuffix).append(
                              ".")
                          .toString(),
                  choices);

          entry.blinkState = 0;

          break;
        case 5:
          choices = new ObjectList((byte) 0);

          choices.add(new HudLabel(
              Strings.primaryLabel,
              5, 1, entry));

          choices.add(new HudLabel(
              Strings.closeLabel,
              -1));

          GameMain
              .showDialogWithListener(
                  new StringBuffer(
                      String.valueOf(entry.name)).append(Strings.suffixFive)
                  .toString(),
                  choices);

          entry.blinkState = 0;

          break;
        case 6:
          choices = new ObjectList((byte) 0);

          // Kind 6 has no -1 button; its closeLabel button carries choice id 2 and the entry.
          choices.add(new HudLabel(
              Strings.primaryLabel,
              6, 1, entry));

          choices.add(new HudLabel(
              Strings.closeLabel,
              6, 2, entry));

          GameMain
              .showDialogWithListener(
                  new StringBuffer(
                      String.valueOf(entry.name)).append(entry.extra).toString(),
                  choices);

          entry.blinkState = 0;
          break;
      }
    }
  }

  /**
   * Sweeps removed entries while searching, so calling it can shrink entries and lower
   * pendingCount. It returns the first live match, or null.
   */
  public static ListEntry findEntry(String name, byte kind) {
    ListEntry entry;

    for (int i = 0; i < entries.size(); i++) {
      if ((entry = (ListEntry) entries.get(i)) != null) {
        if (entry.removed) {
          entries.remove((Object) entry);

          pendingCount--;
          if (pendingCount < 0) {
            pendingCount = 0;
          }

          i--;
        } else {
          if (entry.kind == kind) {
            if (entry.name.compareTo(name) == 0) {
              return entry;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Matches on kind and name like findEntry but removes nothing.
   */
  private static ListEntry findGlobalEntry(String name, byte kind) {
    ListEntry entry;

    int count = globalEntries.size();

    for (int i = 0; i < count; i++) {
      if ((entry = (ListEntry) globalEntries.get(i)) != null) {
        if (entry.kind == kind) {
          if (entry.name.compareTo(name) == 0) {
            return entry;
          }
        }
      }
    }

    return null;
  }

  /**
   * Removed entries are not skipped, so the index matches the current list position.
   */
  public static int indexOfEntry(String name, byte kind) {
    ListEntry entry;

    for (int i = 0, count = entries.size(); i < count; i++) {
      if ((entry = (ListEntry) entries.get(i)) != null) {
        if (entry.kind == kind) {
          if (entry.name.compareTo(name) == 0) {
            return i;
          }
        }
      }
    }

    return -1;
  }

  /**
   * The notification tab of an entry kind: 3 requests (1 friend, 2 party, 3 trade), 4 gifts, 2
   * messages (mail, system and chat notices).
   */
  public static int tabOf(int kind) {
    // Any other kind, such as 0, 5 or 6, falls to tab 2.
    return kind >= 1 && kind <= 3 ? 3 : kind == 4 ? 4 : 2;
  }

  /** Keeps the HUD's message and request counters (PlayerCharacter) at the unread entries of those tabs. */
  public static void countUnread() {
    int messages = 0;
    int requests = 0;
    for (int i = 0; i < entries.size(); i++) {
      ListEntry entry = (ListEntry) entries.get(i);
      // Only blinking entries not yet removed count, and tab 4 entries count in neither total.
      if (entry != null && !entry.removed && entry.blinkState == 1) {
        if (tabOf(entry.kind) == 2) {
          messages++;
        } else if (tabOf(entry.kind) == 3) {
          requests++;
        }
      }
    }
    PlayerCharacter.pendingMessages = messages;
    PlayerCharacter.pendingRequests = requests;
  }
}
