/*
 * Runs a modal trade screen with two halves. The left half holds an upper grid of offered items
 * (slots[0]) and a lower grid (slots[1]), and the right half shows the scrollable inventory from
 * InventoryItem.allItems. Key, touch and command handlers move a cursor and toggle inventory items
 * into the upper grid through placeItem. They also send typed PacketSender payloads for adds,
 * removals, price, messages and the mode step, while fillSlot applies item changes from outside.
 * InfoPanel.spareCount is a shared tick counter: handleNavKeys loads the item popup when it
 * reaches InfoPanel.columnCount after the last selection change, and renderIfActive draws the
 * popup only once the counter has passed that value.
 */
package unnamed;

public final class TradeWindow extends BaseScreen
{
  /**
   * Keypad scroll offset of the inventory column. posY feeds the translate in renderIfActive and
   * the tap-to-index math in handleTouchInput; on touch screens it is overwritten from controls on
   * every touch pass.
   */
  ScrollView scroller = new ScrollView();
  /**
   * Width of the panel frame; on compact touch layouts, partial button sets are spaced a quarter
   * of it from the centre.
   */
  int panelWidth;
  /**
   * prices[0] is set by the price prompt and drawn on the top row beside the player's name.
   * prices[1] is drawn on the bottom row beside caption. A value of zero or less hides the figure.
   */
  public int[] prices = new int[2];
  /**
   * Index into InventoryItem.allItems under the inventory cursor, or -1 for none; placeItem
   * records it in slotOwners when it fills a slot.
   */
  int selectedIndex;
  /**
   * Cell 0 to 8 of the lower grid under the cursor while inSlotGrid holds, or -1 after a tap
   * outside that grid.
   */
  int gridCursor;

  /**
   * Shared trade grids indexed [side][cell]: side 0 is the upper grid filled by placeItem, side 1
   * the lower grid, and fillSlot edits either. The render loop walks both sides with
   * slots[0].length, so the two rows are expected to be equally long.
   */
  public static InventoryItem[][] slots;
  /**
   * Progress value: onPointerDown moves -1 to 1 and 0 to 2. Values above 0 frame every upper cell
   * and lock the cursor into the lower grid, 0 and 2 frame every lower cell, and only -1 and 0
   * draw the inventory and accept taps on it.
   */
  public byte mode = -1;
  /**
   * True while the cursor is in the lower grid rather than the inventory; it decides which index
   * the popup and layoutInfo use.
   */
  private boolean inSlotGrid;
  /**
   * Popup showing the selected item's details; it may own a scroll bar.
   */
  InfoPanel game;
  /**
   * Touch scroller whose position is copied into scroller.posY.
   */
  Scroller controls;
  /**
   * One speech bubble per side: index 0 sits near the top row and index 1 near the bottom row.
   * Each is dropped once it expires.
   */
  public Tooltip[] itemBubbles = new Tooltip[2];
  /**
   * Pending bubble texts; updateBubbles shows each non-null entry once and then clears it.
   */
  public String[] messages = new String[2];

  public HudLabel firstButton;
  public HudLabel secondButton;
  public HudLabel thirdButton;
  public HudLabel okPanel;
  PromptDialog shopPanel;
  PromptDialog messagePanel;
  /**
   * Compact layout: there is no title strip, so the grids start rowHeight higher, and touch
   * buttons get a background sprite.
   */
  boolean compact;
  /**
   * Sets the height of the inventory's middle column frame and the number of horizontal grid
   * lines, counted in multiples of three.
   */
  int rowCount;
  int bottomMargin;
  int originX;
  int originY;
  /**
   * Text drawn on the bottom row; it is also appended to the message prompt.
   */
  public String caption = "";
  /**
   * Per upper-grid cell, the inventory index whose cell gets a frame in renderIfActive, or -1. It
   * is indexed with the same i as slots[0], so it needs at least that many entries.
   */
  public static int[] slotOwners;
  /**
   * 0 draws "- Ok -" on the top row and 1 on the bottom row; any other value draws neither.
   */
  public int selectedButton = -1;

  public final void show()
  {
    // Attaches over the HUD layer, which is kept as previousScreen and keeps ticking in
    // updateBubbles.
    attachTo(GameMain.hudLayer);
  }

  public final void attachTo(BaseScreen screen)
  {
    // screen is recorded as the backdrop that updateBubbles ticks, while the base attach receives
    // screen's own previousScreen. The popup's scroll bar is dropped so that no stale one survives
    // a reopen.
    previousScreen = screen;
    super.attachTo(screen.previousScreen);
    this.game.scrollBar = null;
  }

  public final void onPointerDown(int id, int actionId)
  {
    // id 0 advances mode and reports it to the server; id 1 opens the price prompt.
    switch (id)
    {
    case 0:
      // -1 becomes 1 and 0 becomes 2, and both changes remove the soft keys. From 1 or 2 the mode
      // stays as it is, yet the type 4 payload below is still sent.
      if (mode == -1)
      {
        mode = 1;
        leftWidget = null; rightWidget = null;
      } else {
        if (mode == 0) {
          mode = 2;
          leftWidget = null; rightWidget = null;
        }
      }
      PacketSender.getInstance().sendTypedPayload((byte) 4, "", (byte) 0, (short) 0, 0);
      // Restarts the popup delay.
      InfoPanel.spareCount = 0;
      break;
    case 1:
      // The confirm label carries id 0, the case of onPointerUp that reads this panel's text as
      // the price.
      this.shopPanel.setupMessage(Strings.pricePrompt, new HudLabel(Strings.setPriceLabel, 0, this), true, Strings.tradeTitle);
      GameMain.currentDialog = this.shopPanel;
    }
  }

  public final boolean isModal() {
    return true;
  }

  public final void onPointerUp(int id, int actionId)
  {
    int price = 0;
    switch (id)
    {
    case 0:
      try
      {
        // Non-numeric or empty input falls to 0 in the catch, so 0 is then sent as the price.
        price = Integer.parseInt(this.shopPanel.getPanel().getText());
      } catch (Exception localException) {
        price = 0;
      }
      // A negative price closes nothing and sends nothing. A price above the player's gold shows
      // an alert and keeps the dialog open. Example: with gold 50, input 80 gives the alert, while
      // input 30 stores 30 and sends type 7 carrying 30.
      if (price < 0)
      {
        return;
      }if (price > GameScene.player.gold)
      {
        GameMain.showAlert(Strings.notEnoughMoney);
        return;
      }
      this.prices[0] = price;
      PacketSender.getInstance().sendTypedPayload((byte) 7, "", (byte) 0, (short) 0, this.prices[0]);
      GameMain.clearDialogs();
      return;
    case 1:
      // Reached through the cancel question built in handleCommand case 6, whose label has id 1;
      // sends type 5.
      PacketSender.getInstance().sendTypedPayload((byte) 5, "", (byte) 0, (short) 0, 0);
      GameMain.clearDialogs();
      return;
    case 2:
      // Null or empty text sends nothing. Otherwise the text is sent as type 9, queued as this
      // side's bubble and cleared from the input field.
      String text = this.messagePanel.getPanel().getText();
      if ((text != null) && (text.length() != 0)) {
        PacketSender.getInstance().sendTypedPayload((byte) 9, text, (byte) 0, (short) 0, 0);

        this.messages[0] = text;
        this.messagePanel.getPanel().clear();
        
      }return;
    case 3:
      // Opens the message prompt titled with caption; its send label has id 2, which routes back
      // to case 2 above.
      this.messagePanel.setupMessage(new StringBuffer(String.valueOf(Strings.messagePrefix)).append(this.caption).toString(), new HudLabel(Strings.sendLabel, 2, this), false, Strings.tradeTitle);
      GameMain.currentDialog = this.messagePanel;
    }
  }

  public final void handleCommand(int id, int actionId) {
    // 6 asks before cancelling, 7 toggles the selected inventory item, 8 sends type 6 and 9 opens
    // a menu.
    switch (id)
    {
    case 6:
      GameMain.showNonModalDialog(Strings.cancelTradeQuestion, new HudLabel(Strings.tradeTitle, 1, this));
      break;
    case 7:
      activateSelected();
      break;
    case 8:
      PacketSender.getInstance().sendTypedPayload((byte) 6, "", (byte) 0, (short) 0, 0);
      break;
    case 9:
      ObjectList cmds = new ObjectList((byte) 0);

      cmds.add(this.thirdButton);
      cmds.add(this.secondButton);
      // okPanel is listed only without touch, because touch screens draw it directly in
      // renderIfActive.
      if (!GameMain.isTouchScreen) {
        cmds.add(this.okPanel);
      }
      GameMain.splashScreen.showList(cmds, 2, Strings.menuTitle, false, null);
    }

    // Held keys are cleared and the base handler runs for every id, whether or not it was handled
    // here.
    GameMain.clearAllKeys();
    super.handleCommand(id, actionId);
  }

  public final void drawButtons()
  {
    // The else branches bind to the compact test, so nothing is placed on devices without a touch
    // screen. Right always sits at centerX, left to its left and middle to its right.
    if (GameMain.isTouchScreen)
      if (this.compact)
      {
        // With all three present they are spaced 66 px apart. Otherwise each one present is placed
        // a quarter of the panel width from centre; for example, panelWidth 200 puts left at
        // centerX-50 and middle at centerX+50.
        if ((leftWidget != null) && (rightWidget != null) && (middleWidget != null))
        {
          rightWidget.setLabel(GameMain.centerX, this.originY + this.bottomMargin + 10, GameHud.secondaryButton, rightWidget.getText());
          leftWidget.setLabel(GameMain.centerX - 66, this.originY + this.bottomMargin + 10, GameHud.secondaryButton, leftWidget.getText());
          middleWidget.setLabel(GameMain.centerX + 66, this.originY + this.bottomMargin + 10, GameHud.secondaryButton, middleWidget.getText());return;
        }
        if (leftWidget != null) {
          leftWidget.setLabel(GameMain.centerX - this.panelWidth / 4, this.originY + this.bottomMargin + 10, GameHud.secondaryButton, leftWidget.getText());
        }

        if (rightWidget != null) {
          rightWidget.setLabel(GameMain.centerX, this.originY + this.bottomMargin + 10, GameHud.secondaryButton, rightWidget.getText());
        }

        if (middleWidget != null) {
          middleWidget.setLabel(GameMain.centerX + this.panelWidth / 4, this.originY + this.bottomMargin + 10, GameHud.secondaryButton, middleWidget.getText());return;
        }
      }
      else if ((leftWidget != null) && (rightWidget != null) && (middleWidget != null))
      {
        // Full layout: no background sprite, 80 px spacing when all three exist and 50 px when any
        // is missing, placed at originY+bottomMargin without the 10 px drop.
        rightWidget.setLabel(GameMain.centerX, this.originY + this.bottomMargin, null, rightWidget.getText());
        leftWidget.setLabel(GameMain.centerX - 80, this.originY + this.bottomMargin, null, leftWidget.getText());
        middleWidget.setLabel(GameMain.centerX + 80, this.originY + this.bottomMargin, null, middleWidget.getText());return;
      }
      else
      {
        if (leftWidget != null) {
          leftWidget.setLabel(GameMain.centerX - 50, this.originY + this.bottomMargin, null, leftWidget.getText());
        }

        if (rightWidget != null) {
          rightWidget.setLabel(GameMain.centerX, this.originY + this.bottomMargin, null, rightWidget.getText());
        }

        if (middleWidget != null) {
          middleWidget.setLabel(GameMain.centerX + 50, this.originY + this.bottomMargin, null, middleWidget.getText());
        }
      }
  }

  public final void placeItem(InventoryItem item)
  {
    // null clears the whole upper grid and its owner marks.
    if (item == null)
    {
      for (int i = 0; i < slots[0].length; i++) {
        slots[0][i] = null;
        slotOwners[i] = -1;
      }
      return;
    }

    // An item already offered (same actionType and itemId) is taken back: a type 3 payload is sent
    // and the cell is freed, so calling this again on the same item toggles it.
    for (int i = 0; i < slots[0].length; i++) {
      if ((slots[0][i] == null) || 
        (slots[0][i].actionType != item.actionType) || 
        (slots[0][i].itemId != item.itemId))
        continue;
      PacketSender.getInstance().sendTypedPayload((byte) 3, "", (byte) item.actionType, (short) item.itemId, 0);

      slots[0][i] = null;
      slotOwners[i] = -1;
      return;
    }

    // Otherwise the first empty cell gets the item, a type 2 payload is sent, and the cell
    // remembers selectedIndex so that renderIfActive frames the source inventory cell. When no
    // cell is empty, nothing is sent.
    for (int i = 0; i < slots[0].length; i++) {
      if (slots[0][i] != null) {
        continue;
      }
      slots[0][i] = item;
      PacketSender.getInstance().sendTypedPayload((byte) 2, "", (byte) item.actionType, (short) item.itemId, 0);

      slotOwners[i] = this.selectedIndex;
      return;
    }
  }

  public final void updateBubbles()
  {
    // The backdrop keeps ticking under this modal window.
    if (this.previousScreen != null) {
      this.previousScreen.tick();
    }
    if (this.game.scrollBar != null) {
      this.game.scrollBar.update();
    }
    // Only the scroller that matches the input type is advanced.
    if (GameMain.isTouchScreen)
      this.controls.update();
    else {
      this.scroller.update();
    }
    for (int i = 0; i < this.itemBubbles.length; i++)
      if ((this.itemBubbles[i] != null) && (this.itemBubbles[i].isExpired()))
        this.itemBubbles[i] = null;
    // Each queued text becomes a bubble once and is then cleared, so every write to messages[i]
    // shows one bubble.
    for (int i = 0; i < this.messages.length; i++)
      if (this.messages[i] != null)
      {
        showMessage(this.messages[i], (byte) i);
        this.messages[i] = null;
      }
  }

  private void showMessage(String text, byte index)
  {
    if ((text != null) && (text.length() != 0))
    {
      // Bubbles are reused; only their text and position change.
      if (this.itemBubbles[index] == null) {
        this.itemBubbles[index] = new Tooltip();
      }
      this.itemBubbles[index].setText(text, true);
      // y matches the grid origin used in renderIfActive: it is moved down by rowHeight unless
      // compact.
      int y = this.originY;
      if (!this.compact) {
        y = this.originY + GameMain.rowHeight;
      }
      int x = this.originX + InfoPanel.cellSize;
      // Side 0 is placed at the grid's top edge plus the bubble's text height, and side 1 seven
      // cells down, by the bottom label row.
      if (index == 0) {
        this.itemBubbles[index].setPosition(x + InfoPanel.cellSize, y + InfoPanel.cellSize + this.itemBubbles[index].textHeight);
      } else {
        this.itemBubbles[index].setPosition(x + InfoPanel.cellSize, y + InfoPanel.cellSize * 7);
      }
    }
  }

  public final void renderIfActive(Canvas g)
  {
    // The base view is always drawn first; the trade panel itself is drawn only while the HUD
    // layer reports modal.
    renderBase(g);
    
    if (!GameMain.hudLayer.isModal()) {
      return;
    }
    GameMain.resetCanvas(g);

    // x is one cell in from originX. Columns 0 to 2 hold the trade grids and columns 3 to 5 the
    // inventory.
    int y = this.originY;
    int x = this.originX + InfoPanel.cellSize;

    ActionBar.paintTileEdges(g, this.originX, this.originY, this.panelWidth, this.bottomMargin, 0);

    if (!this.compact)
    {
      // Title strip: two 32 px sprite halves, or on low devices a filled box of the same 64x14
      // size. It pushes the grids down by rowHeight.
      if (!GameMain.isLowDevice)
      {
        for (int i = 0; i < 2; i++) {
          g.drawRegion(InfoPanel.iconSprites[2], 0, 0, 32, 14, 0, GameMain.centerX - 32 + (i << 5), this.originY + 8, 0);
        }
      }
      else
      {
        InfoPanel.fillRect(g, GameMain.centerX - 32, this.originY + 8, 64, 14, 2);
      }
      Fonts.title.drawString(g, Strings.tradeTitle, GameMain.centerX, this.originY + 9, 2);

      y = this.originY + GameMain.rowHeight;
    }
    // On touch screens the OK label is drawn here until mode reaches 2.
    if ((GameMain.isTouchScreen) && (this.mode != 2)) {
      this.okPanel.draw(g, this.okPanel.getX(), this.okPanel.getY(), false);
    }

    g.setColor(-4478311);

    // Backgrounds: the inventory half at columns 3 to 5 and the trade half at 0 to 2, both six
    // cells tall.
    ActionBar.paintTiledBar(g, x + InfoPanel.cellSize * 3, y + InfoPanel.cellSize, InfoPanel.cellSize * 3, InfoPanel.cellSize * 6, (byte) 2);
    ActionBar.paintTiledBar(g, x, y + InfoPanel.cellSize, InfoPanel.cellSize * 3, InfoPanel.cellSize * 6, (byte) 1);

    g.drawRect(x, y + InfoPanel.cellSize, InfoPanel.cellSize * 6, InfoPanel.cellSize * 6);

    g.setColor(-4478311);

    // Small screens lift the bottom-row text by 2 px.
    int offset = 0;
    if (GameMain.isSmallScreen) {
      offset = 2;
    }
    // Top row: player name, optional "- Ok -" and prices[0]. Bottom row, 7 cells down: caption,
    // optional "- Ok -" and prices[1]. Both prices are anchored at the edge of column 6.
    Fonts.regular.drawString(g, GameScene.player.name, x + (this.compact ? 5 : 0), y + InfoPanel.cellSize / 4, 0);

    if (this.selectedButton == 0) {
      Fonts.highlight.drawString(g, "- Ok -", x + InfoPanel.cellSize * 3, y + InfoPanel.cellSize / 4, 2);
    }
    Fonts.regular.drawString(g, this.caption, x, y + (InfoPanel.cellSize / 4) + InfoPanel.cellSize * 7 - offset, 0);
    if (this.selectedButton == 1) {
      Fonts.highlight.drawString(g, "- Ok -", x + InfoPanel.cellSize * 3, y + (InfoPanel.cellSize / 4) + InfoPanel.cellSize * 7 - offset, 2);
    }
    if (this.prices[0] > 0) {
      Fonts.price.drawString(g, new StringBuffer(String.valueOf(this.prices[0])).append(" $").toString(), x + InfoPanel.cellSize * 6, y + InfoPanel.cellSize / 4, 1);
    }

    if (this.prices[1] > 0) {
      Fonts.price.drawString(g, new StringBuffer(String.valueOf(this.prices[1])).append(" $").toString(), x + InfoPanel.cellSize * 6, y + (InfoPanel.cellSize / 4) + InfoPanel.cellSize * 7 - offset, 1);
    }

    // Everything drawn next is clipped to the 6x6-cell grid area and shifted up by the keypad
    // scroll offset.
    g.setClip(x, y + InfoPanel.cellSize, InfoPanel.cellSize * 6, InfoPanel.cellSize * 6);

    g.translate(0, -this.scroller.posY);

    // The inventory is shown only while mode is -1 or 0. Item i sits at column i%3 and row i/3 of
    // the right half; with cellSize 20, i=4 centres at x+90, y+50 before scrolling.
    if ((this.mode == -1) || (this.mode == 0))
    {
      int count = InventoryItem.allItems.size();
      InventoryItem item = null;
      for (int i = 0; i < count; i++)
        if ((item = (InventoryItem) InventoryItem.allItems.elementAt(i)) != null)
        {
          // Entries with actionType 7 draw through the definition that findItemById returns. When
          // there is none, storeCachedDef is called with the id and the cell stays empty for this
          // frame.
          if (item.actionType == 7)
          {
            InventoryItem element;
            if ((element = InventoryItem.findItemById(item.itemId)) != null)
            {
              element.draw(g, x + InfoPanel.cellSize * 3 + InfoPanel.cellSize / 2 + i % 3 * InfoPanel.cellSize, y + InfoPanel.cellSize + InfoPanel.cellSize / 2 + i / 3 * InfoPanel.cellSize, InfoPanel.cellSize, 0, 0, false, (byte) -1);
            }
            else InventoryItem.storeCachedDef(item.itemId);
          }
          else {
            item.draw(g, x + InfoPanel.cellSize * 3 + InfoPanel.cellSize / 2 + i % 3 * InfoPanel.cellSize, y + InfoPanel.cellSize + InfoPanel.cellSize / 2 + i / 3 * InfoPanel.cellSize, InfoPanel.cellSize, 0, 0, false, (byte) -1);
          }

          // An item with tradable 0 gets the frameImageC sprite drawn over its cell.
          if (item.tradable == 0) {
            g.drawRegion(ActionBar.frameImageC, 0, 0, InfoPanel.cellSize - 1, InfoPanel.cellSize - 1, 0, x + InfoPanel.cellSize * 3 + InfoPanel.cellSize / 2 + i % 3 * InfoPanel.cellSize, y + InfoPanel.cellSize + InfoPanel.cellSize / 2 + i / 3 * InfoPanel.cellSize, 3);
          }

        }

      g.setColor(-2737107);

      // Frames, inset by 3 px, each inventory cell that supplied an upper-grid item.
      for (int i = 0; i < slotOwners.length; i++) {
        if (slotOwners[i] >= 0) {
          g.drawRect(x + InfoPanel.cellSize * 3 + slotOwners[i] % 3 * InfoPanel.cellSize + 3, y + InfoPanel.cellSize + slotOwners[i] / 3 * InfoPanel.cellSize + 3, InfoPanel.cellSize - 6, InfoPanel.cellSize - 6);
        }
      }
    }

    g.setColor(-4478311);

    // Grid lines cover rowCount/3 rows; rowCount 18 gives six rows and seven horizontal lines.
    g.drawRect(x + (InfoPanel.cellSize << 2), y + InfoPanel.cellSize, InfoPanel.cellSize, InfoPanel.cellSize * (this.rowCount / 3));
    
    for (int i = 0; i < this.rowCount / 3 + 1; i++) {
      g.drawLine(x + InfoPanel.cellSize * 3, y + InfoPanel.cellSize + InfoPanel.cellSize * i, x + InfoPanel.cellSize * 3 + InfoPanel.cellSize * 3, y + InfoPanel.cellSize + InfoPanel.cellSize * i);
    }

    g.setColor(-1);

    // The inventory cursor shows only outside the slot grid, while mode is below 1, and when
    // something is selected.
    if ((!this.inSlotGrid) && (this.mode < 1) && (this.selectedIndex >= 0)) {
      g.drawRect(x + InfoPanel.cellSize * (3 + this.selectedIndex % 3) + 1, y + InfoPanel.cellSize * (this.selectedIndex / 3 + 1) + 1, InfoPanel.cellSize - 2, InfoPanel.cellSize - 2);
    }

    ActionBar.prepareFrame(g);

    // Upper cell i sits at column i%3, row i/3, counted from y+cell; lower cell i uses the same
    // column and row counted from y+4 cells.
    for (int i = 0; i < slots[0].length; i++)
    {
      int cx = x + InfoPanel.cellSize / 2 + i % 3 * InfoPanel.cellSize;
      int cy = y + InfoPanel.cellSize + InfoPanel.cellSize / 2 + i / 3 * InfoPanel.cellSize;
      if (slots[0][i] != null) {
        // For actionType 7, the name and description are copied from the definition once, while
        // description is still null. Without a definition, storeCachedDef is called with the id
        // and the bare entry is drawn.
        if (slots[0][i].actionType == 7)
        {
          InventoryItem element;
          if ((element = InventoryItem.findItemById(slots[0][i].itemId)) != null)
          {
            if (slots[0][i].description == null) {
              slots[0][i].name = element.name;
              slots[0][i].setDescription(element.description);
              slots[0][i].description = element.description;
            }
          }
          else
          {
            InventoryItem.storeCachedDef(slots[0][i].itemId);
          }
          slots[0][i].draw(g, cx, cy, InfoPanel.cellSize, 0, 0, false, (byte) -1);
        }
        else {
          slots[0][i].draw(g, cx, cy, InfoPanel.cellSize, 0, 0, false, (byte) -1);
        }

      }

      // Mode 1 or 2 frames every upper cell, filled or not.
      if (this.mode > 0)
      {
        g.setColor(-2737107);

        g.drawRect(cx - InfoPanel.cellSize / 2 + 1, cy - InfoPanel.cellSize / 2 + 1, InfoPanel.cellSize - 2, InfoPanel.cellSize - 2);
      }

      cx = x + InfoPanel.cellSize / 2 + i % 3 * InfoPanel.cellSize;
      cy = y + (InfoPanel.cellSize << 2) + InfoPanel.cellSize / 2 + i / 3 * InfoPanel.cellSize;
      if (slots[1][i] != null) {
        if (slots[1][i].actionType == 7)
        {
          InventoryItem element;
          if ((element = InventoryItem.findItemById(slots[1][i].itemId)) != null)
          {
            if (slots[1][i].description == null) {
              slots[1][i].name = element.name;
              slots[1][i].description = element.description;
              slots[1][i].setDescription(element.description);
            }
          }
          else {
            InventoryItem.storeCachedDef(slots[1][i].itemId);
          }

          slots[1][i].draw(g, cx, cy, InfoPanel.cellSize, 0, 0, false, (byte) -1);
        }
        else {
          slots[1][i].draw(g, cx, cy, InfoPanel.cellSize, 0, 0, false, (byte) -1);
        }

      }

      // Mode 0 or 2 frames every lower cell, filled or not.
      if ((this.mode == 0) || (this.mode == 2))
      {
        g.setColor(-2737107);

        g.drawRect(cx - InfoPanel.cellSize / 2 + 1, cy - InfoPanel.cellSize / 2 + 1, InfoPanel.cellSize - 2, InfoPanel.cellSize - 2);
      }
    }

    g.setColor(-4478311);

    for (int i = 0; i < 3; i++) {
      // Frames every other row (rows 0, 2 and 4) of the left half, three cells wide.
      g.drawRect(x, y + InfoPanel.cellSize + (InfoPanel.cellSize << 1) * i, InfoPanel.cellSize * (3 + (i == 3 ? 3 : 0)), InfoPanel.cellSize);
    }

    g.drawRect(x + InfoPanel.cellSize, y + InfoPanel.cellSize, InfoPanel.cellSize, InfoPanel.cellSize * 6);

    // Single-pixel separators: a vertical one between the halves at column 3, and a horizontal one
    // between the upper and lower grids at row 4.
    g.setColor(0);
    g.fillRect(x + InfoPanel.cellSize * 3, y + InfoPanel.cellSize + 1, 1, InfoPanel.cellSize * 6 - 1);
    g.fillRect(x + 1, y + (InfoPanel.cellSize << 2), InfoPanel.cellSize * 3, 1);

    g.setColor(-1);

    // Lower-grid cursor; its rows are offset by 4 cells.
    if ((this.inSlotGrid) && (this.gridCursor >= 0)) {
      g.drawRect(x + InfoPanel.cellSize * (this.gridCursor % 3) + 1, y + InfoPanel.cellSize * (this.gridCursor / 3 + 4) + 1, InfoPanel.cellSize - 2, InfoPanel.cellSize - 2);
    }

    // The item popup appears only when no splash or dialog is up and spareCount has passed
    // columnCount, which is at least one tick after handleNavKeys loaded its content.
    if ((!GameMain.splashScreen.active) && (GameMain.currentDialog == null) && (InfoPanel.spareCount > InfoPanel.columnCount))
    {
      g.translate(0, -this.scroller.posY);
      this.game.drawPopup(g, false);
    }

    ActionBar.prepareFrame(g);

    GameMain.resetCanvas(g);

    // Bubbles are drawn last, above the panel.
    for (int i = 0; i < this.itemBubbles.length; i++)
      if (this.itemBubbles[i] != null)
        this.itemBubbles[i].renderIfActive(g);
    super.renderIfActive(g);
  }

  public final void handleNavKeys()
  {
    // Once the mode has advanced, only the lower grid can be navigated.
    if (this.mode >= 1) {
      this.inSlotGrid = true;
    }
    if (this.inSlotGrid)
    {
      int cG = this.gridCursor;
      // While the popup has a scroll bar, keys 2 and 8 scroll it by textMargin instead of moving
      // the cursor.
      if (this.game.scrollBar != null)
      {
        if (GameMain.keyHeld[2])
        {
          if (this.game.scrollBar.position > 0) {
            this.game.scrollBar.position -= GameMain.textMargin;
          }
          else {
            this.game.scrollBar.position = 0;
          }
          GameMain.clearHeldKey(2);
        }
        else if (GameMain.keyHeld[8])
        {
          if (this.game.scrollBar.position < this.game.scrollBar.maxPosition) {
            this.game.scrollBar.position += GameMain.textMargin;
          } else {
            this.game.scrollBar.position = this.game.scrollBar.maxPosition;
          }
          GameMain.clearHeldKey(8);
        }
      }
      else if (GameMain.keyHeld[2])
      {
        // Keys 2 and 8 move one row (3 cells), and keys 4 and 6 move one cell.
        this.gridCursor -= 3;
        GameMain.clearHeldKey(2);
      }
      else if (GameMain.keyHeld[8])
      {
        this.gridCursor += 3;
        GameMain.clearHeldKey(8);
      }

      if (GameMain.keyHeld[4])
      {
        this.gridCursor -= 1;
        GameMain.clearHeldKey(4);
      }
      else if (GameMain.keyHeld[6])
      {
        // Moving right from column 2 returns to the inventory, unless the mode has advanced past
        // 0.
        if ((this.gridCursor % 3 == 2) && (this.mode < 1))
        {
          this.inSlotGrid = false;
          InfoPanel.spareCount = 0;
        }
        else
        {
          this.gridCursor += 1;
        }
        GameMain.clearHeldKey(6);
      }

      // Bounded through clampIndex with 8, the last lower cell.
      this.gridCursor = ActionBar.clampIndex(this.gridCursor, 8, false);

      // Any cursor move restarts the popup delay and drops the popup's scroll bar.
      if (this.gridCursor != cG)
      {
        InfoPanel.spareCount = 0;
        this.game.scrollBar = null;
      }
    }
    else
    {
      int ci = this.selectedIndex;
      if (this.game.scrollBar != null)
      {
        if (GameMain.keyHeld[2])
        {
          if (this.game.scrollBar.position > 0) {
            this.game.scrollBar.position -= GameMain.textMargin;
          }
          else {
            this.game.scrollBar.position = 0;
          }
          GameMain.clearHeldKey(2);
        }
        else if (GameMain.keyHeld[8])
        {
          if (this.game.scrollBar.position < this.game.scrollBar.maxPosition) {
            this.game.scrollBar.position += GameMain.textMargin;
          } else {
            this.game.scrollBar.position = this.game.scrollBar.maxPosition;
          }
          GameMain.clearHeldKey(8);
        }
      }
      else if (GameMain.keyHeld[2])
      {
        this.selectedIndex -= 3;
        GameMain.clearHeldKey(2);
      }
      else if (GameMain.keyHeld[8])
      {
        this.selectedIndex += 3;
        GameMain.clearHeldKey(8);
      }

      if (GameMain.keyHeld[4])
      {
        // Moving left from column 0 of the inventory enters the lower grid.
        if (this.selectedIndex % 3 == 0)
        {
          this.inSlotGrid = true;
          InfoPanel.spareCount = 0;
        }
        else
        {
          this.selectedIndex -= 1;
        }
        GameMain.clearHeldKey(4);
      }
      else if (GameMain.keyHeld[6])
      {
        this.selectedIndex += 1;

        GameMain.clearHeldKey(6);
      }

      // Keypad devices clamp through clampIndex to the last item; the bounds below apply on every
      // device.
      if (!GameMain.isTouchScreen) {
        this.selectedIndex = ActionBar.clampIndex(this.selectedIndex, InventoryItem.allItems.size() - 1, false);
      }

      if (this.selectedIndex < -1) {
        this.selectedIndex = -1;
      } else if (this.selectedIndex > InventoryItem.allItems.size() - 1) {
        this.selectedIndex = InventoryItem.allItems.size();
      }

      // Scrolls so the selected row sits three rows below the top. Example: index 14 is row 4, so
      // the target is (4-3)*cellSize, one cell.
      if ((this.selectedIndex != ci) && (this.selectedIndex >= 0))
      {
        this.scroller.scrollTo(0, (this.selectedIndex / 3 - 3) * InfoPanel.cellSize);

        InfoPanel.spareCount = 0;
      }
    }

    // cs is the index the popup describes: gridCursor in the lower grid, otherwise selectedIndex
    // into allItems.
    int cs = this.selectedIndex;

    if (this.inSlotGrid) {
      cs = this.gridCursor;
    }

    InventoryItem itm = null;

    if (!this.inSlotGrid)
      itm = (InventoryItem)InventoryItem.allItems.elementAt(cs);
    else {
      itm = slots[1][cs];
    }

    InventoryItem ci = itm;

    // spareCount rises by one per call until it reaches columnCount+2, and the call on which it
    // equals columnCount loads the popup. With columnCount 5, the fifth call loads it, rendering
    // shows it from 6, and counting stops at 7.
    if ((InfoPanel.spareCount < InfoPanel.columnCount + 2) && (++InfoPanel.spareCount == InfoPanel.columnCount))
    {
      this.game.labels = null;
      this.game.values = null;
      this.game.subtitles = null;
      // An empty cell, or loadDefinition returning true, resets the count, so the load is tried
      // again after another full delay.
      if (ci == null) {
        InfoPanel.spareCount = 0;
      } else {
        if (ci.loadDefinition())
        {
          InfoPanel.spareCount = 0;
        }
        else {
          this.game.boxWidth = ci.textWidth;
          // In the lower grid, the box opens to the right of the trade half and is kept 3 px from
          // the screen's right edge. In the inventory, it ends 3 px left of column 4 and is pushed
          // to x=3 if it would start further left. Example: originX 10, cellSize 20 and width 120
          // give 10+80-120-3 = -33, which is clamped to 3.
          if (this.inSlotGrid)
          {
            this.game.boxX = (this.originX + (InfoPanel.cellSize << 2) + 3);
            if (this.game.boxX + this.game.boxWidth > GameMain.screenWidth - 3)
              this.game.boxX = (GameMain.screenWidth - 3 - this.game.boxWidth);
          }
          else {
            this.game.boxX = (this.originX + (InfoPanel.cellSize << 2) - this.game.boxWidth - 3);
            if (this.game.boxX < 3) {
              this.game.boxX = 3;
            }
          }
          layoutInfo(ci);

          this.game.header = ci.name;
          this.game.subtitles = ci.texts;
          this.game.subtitleFonts = ci.lineStyles;
          this.game.titleColor = ci.level;
        }
      }
    }

    // Until ci.lines exists, requestTicks counts calls. A request goes out when the count reaches
    // 3, 103, 203 and so on, and only while game.kind is 0. Items with actionType 5 skip all of
    // this.
    if ((this.game.labels == null) && (ci != null) && (ci.actionType != 5))
    {
      if (ci.lines == null)
      {
        if (ci.requestTicks % 100 == 3)
        {
          if (this.game.kind == 0) {
            PacketSender.getInstance().sendByteByteAlt((byte) 0, (byte) ci.itemId);
          }ci.requestTicks += 1;
        }
        else {
          ci.requestTicks += 1;
        }
      } else {
        // Once lines exist, they become the popup labels and the box is laid out again for the
        // taller text.
        this.game.labels = ci.lines;
        this.game.labelFonts = ci.lineColors;

        layoutInfo(ci);
      }
    }
    super.handleNavKeys();
  }

  public final void handleTouchInput()
  {
    boolean consumed = false;
    
    // Top-left of the upper grid's first cell; this equals renderIfActive's y plus one cell.
    int x = this.originX + InfoPanel.cellSize;
    int y = this.originY + InfoPanel.cellSize;
    if (!this.compact) {
      y += GameMain.rowHeight;
    }

    // Touches on the popup's scroll bar are consumed here; a drag ends once every pointer is
    // released.
    if (this.game.scrollBar != null) {
      if (GameMain.isTouched(this.game.scrollBar.x, this.game.scrollBar.y, this.game.scrollBar.width, this.game.scrollBar.height, 0))
      {
        this.game.scrollBar.handleTouch();
        consumed = true;
      }
      else if ((this.game.scrollBar.dragging) && (GameMain.isAllReleased()))
      {
        this.game.scrollBar.release();
      }
    }if (!consumed)
    {
      // Dragging restarts the popup delay.
      if (GameMain.pointerDragged[0]) {
        InfoPanel.spareCount = 0;
      }
      if (GameMain.isTouchScreen)
      {
        this.controls.handleTouch();
        this.scroller.posY = this.controls.position;
      }

      // Inventory taps count only while mode is below 1, and the index includes the scroll offset.
      // Example: cellSize 20, a tap 45 px right of column 3 and 25 px below y with posY 40 gives
      // column 2, row (40+25)/20 = 3, index 11.
      if ((this.mode < 1) && (GameMain.isHeldInRect(x + 3 * InfoPanel.cellSize, y, 3 * InfoPanel.cellSize, 6 * InfoPanel.cellSize, 0)))
      {
        int idx = (GameMain.pointerX[0] - (x + 3 * InfoPanel.cellSize)) / InfoPanel.cellSize + (this.scroller.posY + GameMain.touchY[0] - y) / InfoPanel.cellSize * 3;

        int row = 0;
        int count = InventoryItem.allItems.size();

        if (this.inSlotGrid) {
          this.selectedIndex = -1;
        }
        this.inSlotGrid = false;

        if ((idx >= 0) && (idx < count))
        {
          GameMain.touchHeld[0] = false;

          // Tapping the selected item again toggles it into or out of the offer, while tapping a
          // new item only moves the selection. Taps past the last item clear the selection.
          if (idx == this.selectedIndex) {
            activateSelected();
          } else {
            this.selectedIndex = idx;
            InfoPanel.spareCount = 0;
            this.game.scrollBar = null;
          }
        }
        else
        {
          this.selectedIndex = -1;
          InfoPanel.spareCount = 0;
          this.game.scrollBar = null;
        }

        GameMain.touchHeld[0] = false;
      }
      else if (GameMain.isHeldInRect(x, y + 3 * InfoPanel.cellSize, 3 * InfoPanel.cellSize, 3 * InfoPanel.cellSize, 0))
      {
        // Lower-grid tap: the column plus row*3, measured from y+3 cells, which is the lower
        // grid's first row.
        int idx = (GameMain.pointerX[0] - x) / InfoPanel.cellSize + (GameMain.touchY[0] - (y + 3 * InfoPanel.cellSize)) / InfoPanel.cellSize * 3;

        if (!this.inSlotGrid) {
          InfoPanel.spareCount = 0;
        }
        this.inSlotGrid = true;

        // Valid cells are 0 to 8, and moving to a different cell restarts the popup delay. A tap
        // outside them sets gridCursor to -1.
        if ((idx >= 0) && (idx < 9))
        {
          GameMain.touchHeld[0] = false;

          if (idx != this.gridCursor)
          {
            this.gridCursor = idx;
            InfoPanel.spareCount = 0;
          }
        }
        else
        {
          this.gridCursor = -1;
          InfoPanel.spareCount = 0;
        }

        GameMain.touchHeld[0] = false;
      }

    }

    // Hover on the OK label is tracked only while it is drawn.
    if ((GameMain.isTouchScreen) && (this.mode != 2)) {
      this.okPanel.updateHover();
    }
    super.handleTouchInput();
  }

  public static void fillSlot(InventoryItem itm, byte operation, byte slot)
  {
    // null clears only the lower grid; the upper grid is cleared through placeItem(null).
    if (itm == null)
    {
      for (int i = 0; i < slots[1].length; i++) {
        slots[1][i] = null;
      }
      return;
    }
    // Operation 3 removes the first cell matching actionType and itemId and, for side 0, releases
    // its owner mark. Operation 2 fills the first empty cell without setting an owner. Other
    // operations, a full grid or no match change nothing.
    if (operation == 3)
    {
      for (int i = 0; i < slots[slot].length; i++)
      {
        if ((slots[slot][i] == null) || (slots[slot][i].actionType != itm.actionType) || (slots[slot][i].itemId != itm.itemId))
          continue;
        slots[slot][i] = null;
        if (slot == 0)
          slotOwners[i] = -1;
        return;
      }
    }
    else
    {
      if (operation == 2)
      {
        for (int i = 0; i < slots[slot].length; i++) {
          if (slots[slot][i] != null) {
            continue;
          }
          slots[slot][i] = itm;
          return;
        }
      }
    }
  }

  // Positions the info box next to the selected cell and adds a scroll bar when the text is too tall.
  private void layoutInfo(InventoryItem itm)
  {
    int offset = 0;
    int ofsY = 0;
    int scrollY = 0;

    this.game.labels = itm.lines;
    this.game.labelFonts = itm.lineColors;

    // ofsY counts text lines: one header, plus the labels and the texts. For example, 4 lines and
    // 2 texts give 7.
    ofsY = (itm.lines != null ? 1 + this.game.labels.length : 1);

    if (itm.texts != null) {
      ofsY += itm.texts.length;
    }

    // offset uses selectedIndex for the inventory and gridCursor+9 for the lower grid, so that
    // grid's rows come out as 4 to 6; scrollY is added only in the lower-grid case.
    offset = this.selectedIndex;

    if (this.inSlotGrid) {
      offset = this.gridCursor + 9;
      scrollY = this.scroller.posY;
    }

    // (row+1)*cellSize is the cell's top relative to the grid origin, so the text block ends
    // there. Example: offset 4, cellSize 20, ofsY 7, textMargin 10, originY 10, rowHeight 16 give
    // 40-70+26 = -4, which is then raised to 3 plus the scroll offset.
    this.game.boxY = ((offset / 3 + 1) * InfoPanel.cellSize - ofsY * GameMain.textMargin + this.originY + GameMain.rowHeight + scrollY);

    if (this.game.boxY - this.scroller.posY < 3) {
      this.game.boxY = (3 + this.scroller.posY);
    }

    this.game.scrollBar = null;
    // Text taller than panelHeight gets a scroll bar whose range is the overflow. For example,
    // ofsY 9 and textMargin 12 give 120, so with panelHeight 100 the range is 20.
    if ((ofsY + 1) * GameMain.textMargin > InfoPanel.panelHeight)
    {
      this.game.scrollBar = new Scroller();
      this.game.scrollBar.setup(this.game.boxX, this.game.boxY, this.game.boxWidth, InfoPanel.panelHeight, 0, 0, (ofsY + 1) * GameMain.textMargin - InfoPanel.panelHeight);
    }
  }

  private void activateSelected()
  {
    InventoryItem itm = null;
    // A null entry does nothing, and a non-tradable item only shows an alert; any other item is
    // toggled through placeItem.
    if ((itm = (InventoryItem)InventoryItem.allItems.elementAt(this.selectedIndex)) == null) {
      return;
    }
    if (itm.tradable == 0)
    {
      GameMain.showAlert(Strings.itemNotTradable);
      return;
    }
    placeItem(itm);
  }
}
