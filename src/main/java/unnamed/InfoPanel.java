/*
 * Draws the game's information panels and holds the screen layout they share. The constructor
 * works out static sizes from the screen: cell size, panel height, item width, content origin and
 * side margin. Each panel carries its own text content: header or title, subtitles, label/value
 * rows with font indices, and a row of item slots. Several draw methods render that content in
 * different frames. drawBox picks drawDetailed when itemWidth is positive and drawPopup otherwise.
 * drawWrappedText is shared by all of them and keeps its last split in static fields. onClick
 * relies on buttonX and buttonY, which the popup draw methods record the first time they place the
 * action label.
 */
package unnamed;

/**
 * Base class for a page panel; the kind field and the subclasses tell the pages apart, while the
 * drawing and layout code below is shared by all of them.
 */
public class InfoPanel extends ActionBar {
   /**
    * Fallback icon frame for drawList: an entry whose own frame is above Constants.kindLimit is
    * drawn with this panel's iconIndex instead.
    */
   public byte iconIndex;
   public int leftX;
   public int topY;
   public int panelWidth;
   public int listOffset;
   /**
    * Computed as screenHeight / 10 - 21, plus 4 on small screens; for example a 320 pixel tall
    * screen gives 11, or 15 when small.
    */
   public int rowCount;
   /**
    * When true and Constants.character is set, the text and detailed boxes list that character's
    * level, age, timer and stats in place of the labels array.
    */
   public boolean showDetails;
   int savedX;
   int savedY;
   /**
    * Text that drawPopup and drawDetailed centre at the top of the box; drawTextBox and
    * drawPlainPopup use title instead.
    */
   public String header = "";
   /**
    * Side of one grid cell in pixels; the constructor leaves it at 28, and header bands, clip
    * offsets and maxX/maxY are all measured in it.
    */
   public static byte cellSize = 20;
   /**
    * A fifth of cellSize (5 when cellSize is 28), taken off usableWidth three times and subtracted
    * from the panel height.
    */
   public static byte rowGap;
   public static byte margin;
   /**
    * Shared sprites: index 2 is the 32 pixel background tile of the popups and index 3 the strip
    * of unselected icons in drawList.
    */
   public static ImageUtil[] iconSprites = new ImageUtil[15];
   /**
    * Icon strip used for the selected row in drawList instead of iconSprites[3].
    */
   public static ImageUtil selectedIcon;
   public static int columnCount = 15;
   /**
    * When non-null, the box draw methods clip below the header and shift the content up by
    * scrollBar.position pixels, so the rows scroll under a fixed title.
    */
   public Scroller scrollBar;
   ImageUtil subPanel;
   public boolean visible;
   /**
    * 15 when the screen has more than 35 pixels spare above a 188 pixel content area, else 0. It
    * lifts cY and also chooses which of the two layouts layoutItems uses for the button labels.
    */
   public static int sideMargin;
   /**
    * Optional button drawn in the bottom-right corner of a popup and driven by onClick.
    */
   public HudLabel actionLabel;
   /** Left and top of the page's content area (its grid or list), set by each page's layout. */
   public int padX;
   public int padY;
   /** Which page this is (ItemMenu 1, ItemMenu2 3, ItemWindow 10, ItemListScreen its tab id; 0 a plain panel). */
   public byte kind;
   /** The page's back / close label, put on a soft key by the page. */
   public HudLabel menuPanel;
   public boolean enabled;
   public boolean focused;
   /**
    * Origin of the vertical list drawn by drawList; rows start 15 pixels below cY and are 30
    * pixels apart.
    */
   public int cX;
   public int cY;
   /**
    * Height of the content area used to centre cY; fixed at 188.
    */
   public int contentWidth;
   /**
    * Shared panel created lazily by getInstance.
    */
   private static InfoPanel INSTANCE;
   HudLabel altLabel;
   /**
    * Width of the detail column (170 after construction); drawBox treats a positive value as the
    * sign to draw the detailed view rather than a popup.
    */
   public static int itemWidth = 0;
   /**
    * Top-left of the detail column, taken from Layout's offsets when the constructor runs; later
    * changes to Layout are not picked up until another panel is constructed.
    */
   public static int contentX = 0;
   public static int contentY = 0;
   /**
    * Colour table used by the draw methods: index 10 is the outer popup border and index 2 the
    * inner border.
    */
   public static int[] palette = new int[]
   {
      -5727870, -4543854, -477112, -1315861, -5859456, -3689060, -4807282, -9411756, -1845826, -5267575,
      -460632
   };
   /**
    * Largest grid offsets: maxX is usableWidth rounded down to whole cells, and maxY is one cell
    * less than the number of cells that fit in panelWidth.
    */
   public static int maxX;
   public static int maxY;
   /**
    * Tallest a popup may grow and the base height of the scroll clip; after construction it is
    * panelWidth - cellSize - rowGap, 188 - 28 - 5 = 155.
    */
   public static int panelHeight;
   // last text split by drawWrappedText and its two resulting lines
   private static String lastWrapped = "";
   private static String[] wrappedLines = new String[2];
   /**
    * Screen point where onClick moves actionLabel. It stays 0 until a popup draw records it, and
    * it is written only while either coordinate is still 0.
    */
   public int buttonX;
   public int buttonY;
   /**
    * Reset to 0 by open.
    */
   public static int spareCount;
   /**
    * Rows drawn as "label value": values[i] goes 5 pixels right of labels[i], each in its own font
    * from labelFonts and valueFonts, so those arrays must be at least as long as labels.
    */
   public String[] labels;
   public String[] values;
   /**
    * Lines drawn above the item row, one text margin apart; subtitleFonts needs an entry for each
    * subtitle, and the first subtitle's length decides where the item icons start.
    */
   public String[] subtitles;
   public int[] labelFonts;
   public int[] valueFonts;
   public int[] subtitleFonts;
   /**
    * Heading of drawTextBox and drawPlainPopup; drawTextBox draws nothing at all while it is null
    * or empty.
    */
   public String title;
   /**
    * Popup frame: left, top and width come from these fields, and the height is worked out from
    * the line count on each draw.
    */
   public int boxWidth;
   public int titleColor;
   public int boxX;
   public int boxY;
   /**
    * Item slots shown in a row under the subtitles; each element is cast to ObjectProperty, and an
    * itemId of -1 draws an empty frame.
    */
   public ObjectList items = new ObjectList((byte)0);
   /** The item shown in the info box: its text lines, colours, rarity and load state. */
   public String[] descriptionLines;
   public int descriptionColor;
   public String[] extraLines;
   public String[] statLines;
   public String subtitle;
   public int rarity;
   /** 0 until the item's details have been asked from the server. */
   public int loadingState;
   /** Tallest info box before it scrolls. */
   public static int maxHeight = 150;
   /** Frames an info box waits before it appears, and the frames counted so far. */
   public static int revealDelay = 10;
   public static int revealTicks;

   /**
    * The first call builds the panel, and that also rewrites the shared static layout fields;
    * later calls return the same object.
    */
   public static InfoPanel getInstance() {
      if (INSTANCE == null) {
         INSTANCE = new InfoPanel();
      }

      return INSTANCE;
   }

   /**
    * Works out the shared layout from GameMain's screen size. For a 480 by 320 screen, columns is
    * 480 / 28 = 17, capped at 9. usableWidth is 8 * 28 - 15 = 209, so maxX is 196. leftX is (480 -
    * 252 - 170) / 2 = 29, and cX is (480 - 398) / 2 = 41. cY is (320 - 188) / 2 - 15 = 51.
    */
   public InfoPanel() {
      if (GameMain.isTouchScreen) {
         cellSize = 26;
      } else if (GameMain.screenWidth >= 240) {
         cellSize = 24;
      }

      if (GameMain.screenHeight < 240 && cellSize > 24) {
         cellSize = 24;
      }

      // cellSize ends at 28 whatever the branches above chose, so rowGap is 5 and every size below
      // follows from 28.
      cellSize = 28;
      panelHeight = GameMain.screenHeight - (GameMain.rowHeight << 1);
      rowGap = (byte)(cellSize / 5);
      // Number of whole cells across the screen, capped at 9; it sets the grid width used by
      // usableWidth and leftX.
      int columns = GameMain.screenWidth / cellSize;
      if (columns > 9) {
         columns = 9;
      }

      // Width of all cells but one, less three row gaps, with one gap given back on small screens;
      // maxX rounds it down to whole cells.
      int usableWidth = (columns - 1) * cellSize - rowGap * 3 + (GameMain.isSmallScreen ? rowGap : 0);
      this.panelWidth = 188;
      // Keeps the panel width even so that halving it centres exactly; 188 passes through
      // unchanged.
      if (this.panelWidth % 2 != 0) {
         --this.panelWidth;
      }

      itemWidth = 170;
      columnCount = 5;
      // Replaces the value set above: 188 - 28 - 5 = 155, the height cap for popups and scroll
      // areas.
      panelHeight = this.panelWidth - cellSize - rowGap;
      // Centres the grid of columns cells plus the item column horizontally; the result can be
      // negative on narrow screens.
      this.leftX = (GameMain.screenWidth - columns * cellSize - itemWidth) / 2;
      contentX = Layout.offsetX + Layout.gapX + 5;
      contentY = Layout.offsetY;
      this.leftX = (GameMain.screenWidth - columns * cellSize - itemWidth) / 2;
      this.topY = 0;
      maxX = usableWidth / cellSize * cellSize;
      // For panelWidth 188: 188 / 28 = 6 cells, less one, gives 140.
      maxY = (this.panelWidth / cellSize - 1) * cellSize;
      this.listOffset = 0;
      this.rowCount = GameMain.screenHeight / 10 - 21;
      if (GameMain.isSmallScreen) {
         this.rowCount += 4;
      }

      this.contentWidth = 188;
      sideMargin = 15;
      // Drops the side margin when centring the 188 pixel area would leave 35 pixels or less above
      // it; for example a 240 pixel screen leaves 26, so sideMargin is 0.
      if ((GameMain.screenHeight - this.contentWidth) / 2 <= 35) {
         sideMargin = 0;
      }

      // Centres a 398 pixel wide list area on the screen.
      this.cX = (GameMain.screenWidth - 398) / 2;
      this.cY = (GameMain.screenHeight - this.contentWidth) / 2 - sideMargin;
      // Keeps the list at least 15 pixels below the top edge even when the screen is short.
      if (this.cY < 15) {
         this.cY = 15;
      }

   }

   public void reset() {
   }

   /**
    * The page gets the focus (its tab is chosen) or is shown again after its data changed: the
    * detail box waits its reveal delay again. Pages override it to rebuild their content.
    */
   public void open() {
      spareCount = 0;
      revealTicks = 0;
   }

   /** True while this page is the one that takes the input. */
   public boolean isActive() {
      return this.focused;
   }

   public void update() {
   }

   public void setTitle(String text) {
   }

   /**
    * Clears the scroll view bounds, then on touch screens only backs out one level. Depending on
    * which HUD screen has focus, it closes the open child menu or resets uiController.
    */
   public void refreshButtons() {
      BaseScreen.scrollView.setBounds(0, 0, 0, 0);
      if (GameMain.isTouchScreen) {
         if (GameMain.hudLayer.isFocusable() && GameMain.hudLayer.screenId == 0) {
            // The child is closed only when its screenId is neither 0 nor stateA; otherwise the
            // controller reset ends the menu.
            if (GameMain.menuPanel.child != null && GameMain.menuPanel.child.screenId != 0 && GameMain.menuPanel.child.screenId != Constants.stateA) {
               GameMain.menuPanel.child.close();
            } else {
               GameMain.uiController.reset();
            }
         } else if (GameMain.hudLayer.isFocusable() && GameMain.hudLayer.screenId == Constants.stateA) {
            if (GameMain.menuPanel.child != null && GameMain.menuPanel.child.screenId != 0 && GameMain.menuPanel.child.screenId != Constants.stateA) {
               // This branch checks and closes menuPanel's child.
               GameMain.menuPanel.child.close();
            } else {
               GameMain.uiController.reset();
            }
         } else if (GameMain.hudLayer.isFocusable() && GameMain.hudLayer.screenId == Constants.stateB) {
            if (GameMain.spareMenu.child != null) {
               GameMain.spareMenu.child.close();
            } else {
               GameMain.uiController.reset();
            }
         }
      }

   }

   /**
    * Final and empty, so key presses passed here have no effect on any panel.
    */
   public final void onKey(int key) {
   }

   /**
    * Draws the player's preview for the given index at x, y after preparing the frame.
    */
   public final void drawTile(Canvas graphics, int index, int x, int y) {
      ActionBar.prepareFrame(graphics);
      GameScene.player.drawPreview(graphics, x, y, index);
   }

   /**
    * Draws a vertical list of entries (each an InfoPanel) with the entry at index v highlighted.
    * Rows are 30 pixels apart from cY + 15, so index 2 sits at cY + 75.
    */
   public final void drawList(Canvas graphics, int v, ObjectList items) {
      int count = items.size();
      if (GameMain.uiController != null) {
         GameMain.uiController.renderIfActive(graphics);
      }

      graphics.setColor(-10009324);
      graphics.drawImage(ActionBar.crownImage, this.cX, this.cY - 10, 0);

      for(int index = 0; index < count; ++index) {
         if (index == v) {
            int selectedMarker = 0;
            graphics.drawImage(ActionBar.ribbonImage, this.cX + 1, this.cY + 15 + index * 30, 0);
         } else {
            graphics.drawImage(ActionBar.pageImage, this.cX + 3, this.cY + 15 + index * 30, 0);
         }

         InfoPanel entry = (InfoPanel)items.get(index);
         if (entry != null) {
            // Picks which 24 pixel frame of the icon strip to show: frame 18 maps to 8, and any
            // frame above Constants.kindLimit uses this panel's iconIndex.
            byte frame = entry.iconIndex;
            if (frame == 18) {
               frame = 8;
            } else if (frame > Constants.kindLimit) {
               frame = this.iconIndex;
            }

            ImageUtil icon = index == v ? selectedIcon : iconSprites[3];
            // Cuts a 24 by 24 cell at row frame * 24 from the strip; for example frame 3 is the
            // cell starting at pixel 72.
            graphics.drawRegion(icon, 0, frame * 24, 24, 24, 0, this.cX + 17, this.cY + 28 + index * 30, 3);
            // Rows 2, 3 and 4 can show a blinking pointer when their counter or effects are
            // active. frameCounter / 3 % 3 == 0 holds for 3 frames out of 9, so it shows on frames
            // 0 to 2, hides on 3 to 8, and so on.
            if ((index == 2 && PlayerCharacter.chargesA > 0 || index == 3 && PlayerCharacter.chargesB > 0 || index == 4 && GameHud.hasActiveEffects()) && GameMain.frameCounter / 3 % 3 == 0) {
               graphics.drawImage(ActionBar.pointerImage, this.cX + 17, this.cY + 12 + index * 30, 0);
            }
         }
      }

   }

   public void clear() {
   }

   /**
    * Draws three 80 by 14 strips, taken from rows 0, 14 and 28 of cellImage, at x = v - 166, v -
    * 58 and v + 48. Each strip is labelled with one of the player's action buttons, with the text
    * indented into its strip.
    */
   public final void drawToolbar(Canvas graphics, int v, int y) {
      ActionBar.prepareFrame(graphics);
      graphics.drawRegion(ActionBar.cellImage, 0, 0, 80, 14, 0, v - 86 - 80, y, 0);
      graphics.drawRegion(ActionBar.cellImage, 0, 14, 80, 14, 0, v + 22 - 80, y, 0);
      graphics.drawRegion(ActionBar.cellImage, 0, 28, 80, 14, 0, v + 44 + 4, y, 0);
      Fonts.defaultFont.drawString(graphics, InventoryItem.describe(GameScene.player.actionButtonG), v - 150, y + 2, 0);
      Fonts.defaultFont.drawString(graphics, InventoryItem.describe(GameScene.player.actionButtonF), v - 47, y + 2, 0);
      Fonts.defaultFont.drawString(graphics, InventoryItem.describe(GameScene.player.actionButtonH), v + 62, y + 2, 0);
   }

   /**
    * Chooses the view by itemWidth: a positive width gives the detailed column, anything else the
    * floating popup.
    */
   public final void drawBox(Canvas graphics, boolean hideHeader) {
      if (itemWidth > 0) {
         this.drawDetailed(graphics, hideHeader);
      } else {
         this.drawPopup(graphics, hideHeader);
      }

   }

   public final void drawPanel(Canvas graphics, int v) {
      // Each box-drawing method sets ItemMenu3.cooldown to 10 before drawing anything.
      ItemMenu3.cooldown = 10;
      ActionBar.prepareFrame(graphics);
      graphics.setColor(palette[10]);
      graphics.drawImage(ActionBar.gemIcon, contentX + 1, contentY + 1, 0);
   }

   /**
    * Draws the same gem icon as drawPanel at the content origin.
    */
   public final void drawSelection(Canvas graphics) {
      ItemMenu3.cooldown = 10;
      ActionBar.prepareFrame(graphics);
      graphics.setColor(palette[10]);
      graphics.drawImage(ActionBar.gemIcon, contentX + 1, contentY + 1, 0);
   }

   /**
    * Draws the title, subtitles, item slots and either the character stats or the label rows
    * inside the detail column. It returns at once when item data is missing or the title is null
    * or empty. Any exception ends the drawing for that call, including the closing prepareFrame.
    */
   public final void drawTextBox(Canvas graphics, boolean hideHeader) {
      try {
         if (InventoryItem.isDataMissing()) {
            return;
         }

         if (this.title == null) {
            return;
         }

         if (this.title.equals("")) {
            return;
         }

         ItemMenu3.cooldown = 10;
         ActionBar.prepareFrame(graphics);
         int left = contentX + 2;
         int top = contentY;
         int clipX = left + 1;
         int clipY = top + 1;
         int clipW = itemWidth - 2;
         int clipH = this.panelWidth - 2;
         boolean scrolled = false;
         // Title centred over the column; with cellSize 28 its baseline point is top + 9.
         drawWrappedText(graphics, left + itemWidth / 2, top + cellSize / 2 - 5, itemWidth, this.title, this.titleColor);
         // With a scroll bar the visible area starts below the header band, at top + 30. It is
         // panelHeight - 30 tall (125 with the default sizes) plus Layout.extraHeight.
         if (this.scrollBar != null) {
            graphics.setClip(left, top + cellSize + 2, itemWidth, panelHeight - cellSize - 2 + Layout.extraHeight);
            clipX = left;
            clipY = top + cellSize + 2;
            clipW = itemWidth;
            clipH = panelHeight - cellSize - 2;
            scrolled = true;
         }

         // First row position: top + cellSize - m + m / 4, where m is the text margin. Each
         // subtitle then adds m before it is drawn, so with m = 12 the first subtitle lands at top
         // + 31.
         int y = top + (cellSize - GameMain.textMargin + GameMain.textMargin / 4);
         // This clip replaces the one set above. Without a scroll bar it is the column's inner
         // area, 168 by 186 pixels plus Layout.extraHeight.
         graphics.setClip(clipX, clipY, clipW, clipH + Layout.extraHeight);
         if (scrolled) {
            // Shifting everything up by the scroll position makes the rows scroll while the clip
            // stays put.
            graphics.translate(0, -this.scrollBar.position);
         }

         int spare = 0;
         if (this.subtitles != null) {
            int subtitleCount = this.subtitles.length;

            for(int index = 0; index < subtitleCount; ++index) {
               y += GameMain.textMargin;
               Constants.getFont(this.subtitleFonts[index]).drawString(graphics, this.subtitles[index], left + 4, y + 2, 0);
            }
         }

         // With no subtitles, a line is still reserved for the item row so the icons do not
         // overlap the title.
         if (this.subtitles == null && this.items.size() > 0) {
            y += GameMain.textMargin;
         }

         int itemCount = this.items.size();

         for(int index = 0; index < itemCount; ++index) {
            ObjectProperty property = (ObjectProperty)this.items.get(index);
            if (property != null) {
               // With a first subtitle, the icons start after it, using 5 pixels per character as
               // its width, and are spaced 15 pixels apart. For "Gems", icon 0 sits at left + 27
               // and icon 1 at left + 42; without subtitles they start at left + 20.
               if (this.subtitleFonts != null && this.subtitles != null && this.subtitles[0] != null) {
                  Constants.slotFrame.drawIcon(left + 4 + this.subtitles[0].length() * 5 + 3 + index * 15, y - GameMain.textMargin / 2 + (this.subtitles.length == 1 ? GameMain.textMargin : 0), 13, 13, graphics, 0);
               } else {
                  Constants.slotFrame.drawIcon(left + 4 + 16 + index * 15, y - GameMain.textMargin / 2 + GameMain.textMargin, 13, 13, graphics, 0);
               }

               // An unknown item id is handed to InventoryItem.storeCachedDef instead of being
               // drawn.
               if (property.itemId != -1) {
                  InventoryItem item = InventoryItem.findItemById(property.itemId);
                  if (item != null) {
                     if (this.subtitles != null && this.subtitles[0] != null) {
                        item.draw(graphics, left + 4 + this.subtitles[0].length() * 5 + 3 + index * 15 + 1, y - GameMain.textMargin / 2 + 1 + (this.subtitles.length == 1 ? GameMain.textMargin : 0), 21, 1, 0);
                     } else {
                        item.draw(graphics, left + 4 + 16 + index * 15, y - GameMain.textMargin / 2 + GameMain.textMargin + 1, 21, 1, 0);
                     }
                  } else {
                     InventoryItem.storeCachedDef(property.itemId);
                  }
               }
            }
         }

         if (this.labels != null && !InventoryItem.isDataMissing()) {
            ClientCharacter character = Constants.character;
            if (this.showDetails && character != null) {
               int lineY = y + GameMain.textMargin;
               // expPercent is held in tenths of a percent; 457 prints as "45,7%".
               Fonts.defaultFont.drawString(graphics, Strings.levelLabel + character.level + " + " + character.expPercent / 10 + "," + character.expPercent % 10 + "%", left + 4, lineY + 2, 0);
               lineY += GameMain.textMargin;
               // Age in hours split into days and hours: 50 hours prints "2d 2h".
               int days = character.ageHours / 24;
               int hours = character.ageHours % 24;
               int minutesLeft;
               // Minutes left are the deadline less the elapsed milliseconds in whole minutes. For
               // a deadline of 90 and 1,800,000 ms elapsed (30 minutes) it shows 60; at zero or
               // below the line is left out.
               if ((minutesLeft = (int)(character.deadlineMinutes - character.elapsedMillis() / 60000L)) > 0) {
                  Fonts.boldFont.drawString(graphics, Strings.remainingLabel + " " + GameHud.formatTime(minutesLeft), left + 4, lineY + 2, 0);
                  lineY += GameMain.textMargin;
               }

               Fonts.defaultFont.drawString(graphics, Strings.ageLabel + days + "d " + hours + "h", left + 4, lineY + 2, 0);
               lineY += GameMain.textMargin;
               // The row advance after this block happens even without an entry, leaving a blank
               // row in its place.
               if (character.entry != null) {
                  Constants.getFont(InventoryItem.optionColors[character.entry.type]).drawString(graphics, InventoryItem.optionNames[character.entry.type] + ": " + character.entry.value + "-" + character.entry.maxValue, left + 4, lineY + 2, 0);
               }

               lineY += GameMain.textMargin;
               Fonts.defaultFont.drawString(graphics, Strings.progressLabel + ": " + character.current + "/" + character.max, left + 4, lineY + 2, 0);
               lineY += GameMain.textMargin;
               int statCount = Strings.statLabels.length;

               // One line per stat label, each read from character.counts at the same index, so
               // counts must be at least as long as Strings.statLabels.
               for(int index = 0; index < statCount; ++index) {
                  Fonts.defaultFont.drawString(graphics, Strings.statLabels[index] + ": " + character.counts[index] + "/" + character.total, left + 4, lineY + 2, 0);
                  lineY += GameMain.textMargin;
               }

               int entryCount = character.entries.length;

               for(int index = 0; index < entryCount; ++index) {
                  // Only entries whose type is above 6 are listed here.
                  if (character.entries[index].type > 6) {
                     Object previous = null;
                     String text;
                     // A name containing "#" has the formatted value put in its place; any other
                     // name is printed as "name: value".
                     if (InventoryItem.optionNames[character.entries[index].type].indexOf("#") > -1) {
                        text = Clock.replace(InventoryItem.optionNames[character.entries[index].type], "#", InventoryItem.formatOption(InventoryItem.optionTypes[character.entries[index].type], character.entries[index].value));
                     } else {
                        text = InventoryItem.optionNames[character.entries[index].type] + ": " + InventoryItem.formatOption(InventoryItem.optionTypes[character.entries[index].type], character.entries[index].value);
                     }

                     Constants.getFont(InventoryItem.optionColors[character.entries[index].type]).drawString(graphics, text, left + 4, lineY + 2, 0);
                     lineY += GameMain.textMargin;
                  }
               }
            } else {
               int labelCount = this.labels.length;

               // Row positions come from the index, not from a running y, so a null label leaves
               // an empty row instead of closing the gap.
               for(int index = 0; index < labelCount; ++index) {
                  if (this.labels[index] != null) {
                     Fonts font = this.labelFonts != null ? Constants.getFont(this.labelFonts[index]) : Fonts.defaultFont;
                     font.drawString(graphics, this.labels[index], left + 4, y + 2 + (index + 1) * GameMain.textMargin, 0);
                     if (this.values != null && this.values[index] != null) {
                        int offset = font.stringWidth(this.labels[index]) + 5;
                        Fonts valueFont = Constants.getFont(this.valueFonts[index]);
                        valueFont.drawString(graphics, this.values[index], left + offset + 4, y + 2 + (index + 1) * GameMain.textMargin, 0);
                     }
                  }
               }
            }
         }

         ActionBar.prepareFrame(graphics);
         return;
      } catch (Exception e) {
         return;
      }
   }

   /** The header bar of a detail view: a bar width wide and height tall, centred on x from y down, with the text centred at its top. */
   public static void drawHeaderBar(Canvas graphics, int x, int y, int width, String text, int height) {
      graphics.setColor(0x303848);
      graphics.fillRect(x - width / 2, y, width, height);
      graphics.setColor(0x8090a0);
      graphics.drawRect(x - width / 2, y, width, height);
      // The text may use the bar's width less 8 pixels before it wraps onto two lines.
      drawWrappedText(graphics, x, y + 2, width - 8, text, 0xffffff);
   }

   // draws the text on one line if it fits, otherwise split roughly in half over two lines
   public static void drawWrappedText(Canvas graphics, int x, int y, int maxWidth, String text, int color) {
      if (text == null) {
         return;
      }

      // The width is measured with largeFont, while the single line is drawn with the title font
      // for the colour.
      if (Fonts.largeFont.stringWidth(text) <= maxWidth) {
         Fonts font = Constants.getTitleFont(color);
         font.drawString(graphics, text, x, y, 2);
         return;
      }

      // Only one split is cached. Alternating between two long texts re-splits on every call,
      // while the same text redraws from wrappedLines.
      if (lastWrapped.compareTo(text.trim()) != 0) {
         String original = text;
         lastWrapped = text.trim();
         wrappedLines = new String[2];
         int lineCount = wrappedLines.length;

         for(int index = 0; index < lineCount; ++index) {
            wrappedLines[index] = "";
         }

         String[] words = Clock.split(lastWrapped, " ");
         int wordCount = words.length;

         for(int index = 0; index < wordCount; ++index) {
            // Words 0 to n / 2 go on the first line and the rest on the second. Five words split 3
            // and 2, four words 3 and 1, and a single over-wide word leaves the second line empty.
            if (index <= words.length / 2) {
               wrappedLines[0] = wrappedLines[0] + words[index];
               if (index < words.length / 2) {
                  wrappedLines[0] = wrappedLines[0] + " ";
               }
            } else {
               wrappedLines[1] = wrappedLines[1] + words[index];
               if (index < words.length - 1) {
                  wrappedLines[1] = wrappedLines[1] + " ";
               }
            }
         }
      }

      // The two lines are drawn 3 pixels above and 6 pixels below y, centred on x.
      Constants.getFont(color).drawString(graphics, wrappedLines[0], x, y - 3, 2);
      Constants.getFont(color).drawString(graphics, wrappedLines[1], x, y + 6, 2);
   }

   /**
    * Draws a floating box at boxX, boxY sized to its content. It has a double border, a tiled or
    * filled background, the header, subtitles, item slots and label rows, and an optional action
    * label in the corner.
    */
   public final void drawPopup(Canvas graphics, boolean hideHeader) {
      ItemMenu3.cooldown = 10;
      // Subtracting the current translation makes this clip cover the whole screen whatever offset
      // an earlier draw left.
      graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), GameMain.screenWidth, GameMain.screenHeight);
      graphics.getTranslateX();
      graphics.getTranslateY();
      // Counts rows: all labels (or 1 when there are none), plus all subtitles, plus one for an
      // item row that has no subtitle. The height is (lines + 1) margins + 8; for example 3 labels
      // with a 12 pixel margin give 56, capped at panelHeight.
      int lines = 1;
      if (this.labels != null) {
         lines = this.labels.length;
      }

      if (this.subtitles != null) {
         lines += this.subtitles.length;
      }

      if (this.items != null && this.items.size() > 0 && this.subtitles == null) {
         ++lines;
      }

      int height;
      if ((height = (lines + 1) * GameMain.textMargin + 8) > panelHeight) {
         height = panelHeight;
      }

      // A box running past the right edge is centred instead; for example boxX 180, width 100 on a
      // 240 pixel screen becomes 70.
      if (this.boxX + this.boxWidth > GameMain.screenWidth) {
         this.boxX = GameMain.screenWidth / 2 - this.boxWidth / 2;
      }

      int y = this.boxY;
      graphics.setColor(palette[10]);
      graphics.drawRect(this.boxX - 1, y - 1, this.boxWidth + 2, height + 2);
      graphics.setColor(palette[2]);
      graphics.drawRect(this.boxX, y, this.boxWidth + 1, height + 1);
      // Covers the box with 32 pixel tiles. The last column and row are pinned to the right and
      // bottom edges, so they overlap their neighbour instead of spilling out. For width 100,
      // tiles go at 0, 32 and 64, and the last at 68. Low-end devices get a plain fill with colour
      // 4 instead.
      if (!GameMain.isLowDevice) {
         int tilesX = this.boxWidth / 32;
         int tilesY = height / 32;

         for(int tileX = 0; tileX <= tilesX; ++tileX) {
            for(int tileY = 0; tileY <= tilesY; ++tileY) {
               if (tileX == tilesX) {
                  if (tileY == tilesY) {
                     graphics.drawImage(iconSprites[2], this.boxX + this.boxWidth - 32, y + height - 32, 0);
                  } else {
                     graphics.drawImage(iconSprites[2], this.boxX + this.boxWidth - 32, y + (tileY << 5), 0);
                  }
               } else if (tileY == tilesY) {
                  graphics.drawImage(iconSprites[2], this.boxX + (tileX << 5), y + height - 32, 0);
               } else {
                  graphics.drawImage(iconSprites[2], this.boxX + (tileX << 5), y + (tileY << 5), 0);
               }
            }
         }
      } else {
         fillRect(graphics, this.boxX, y, this.boxWidth, height, 4);
      }

      // Everything from here on stays inside the 1 pixel border.
      graphics.setClip(this.boxX + 1, y + 1, this.boxWidth - 2, height - 2);
      // The header is moved 4 pixels lower when there are no labels and Clock.offsetTitle is set.
      if (!hideHeader && this.header != null) {
         int titleY = y + 2;
         if (this.labels == null && Clock.offsetTitle) {
            titleY = y + 6;
         }

         drawWrappedText(graphics, this.boxX + this.boxWidth / 2, titleY, this.boxWidth, this.header, this.titleColor);
      }

      // The scroll area starts one text margin below the box top and is panelHeight less a margin
      // and 20 pixels tall.
      if (!hideHeader && this.scrollBar != null) {
         graphics.setClip(this.boxX, y + GameMain.textMargin, this.boxWidth, panelHeight - GameMain.textMargin - 20);
         graphics.translate(0, -this.scrollBar.position);
      }

      int spare = 0;
      if (this.subtitles != null) {
         int subtitleCount = this.subtitles.length;

         for(int index = 0; index < subtitleCount; ++index) {
            y += GameMain.textMargin;
            Constants.getFont(this.subtitleFonts[index]).drawString(graphics, this.subtitles[index], this.boxX + 4, y + 2, 0);
         }
      }

      // As in drawTextBox, an item row without subtitles gets its own line.
      if (this.subtitles == null && this.items.size() > 0) {
         y += GameMain.textMargin;
      }

      int itemCount = this.items.size();

      for(int index = 0; index < itemCount; ++index) {
         ObjectProperty property = (ObjectProperty)this.items.get(index);
         if (property != null) {
            if (this.subtitles != null && this.subtitles[0] != null) {
               Constants.slotFrame.drawIcon(this.boxX + 4 + this.subtitles[0].length() * 5 + 3 + index * 15, y - GameMain.textMargin / 2 + (this.subtitles.length == 1 ? GameMain.textMargin : 0), 13, 13, graphics, 0);
            } else {
               // Without a subtitle the icons start 16 pixels in, and 8 pixels above the next row
               // line.
               Constants.slotFrame.drawIcon(this.boxX + 4 + 16 + index * 15, y + GameMain.textMargin - 8, 13, 13, graphics, 0);
            }

            if (property.itemId != -1) {
               InventoryItem item = InventoryItem.findItemById(property.itemId);
               if (item != null) {
                  if (this.subtitles != null && this.subtitles != null && this.subtitles[0] != null) {
                     item.draw(graphics, this.boxX + 4 + this.subtitles[0].length() * 5 + 4 + index * 15, y - GameMain.textMargin / 2 + 1 + (this.subtitles.length == 1 ? GameMain.textMargin : 0), 21, 1, 0);
                  } else {
                     item.draw(graphics, this.boxX + 4 + 16 + index * 15, y + GameMain.textMargin + 1 - 8, 21, 1, 0);
                  }
               } else {
                  InventoryItem.storeCachedDef(property.itemId);
               }
            }
         }
      }

      if (this.labels != null) {
         int labelCount = this.labels.length;

         for(int index = 0; index < labelCount; ++index) {
            if (this.labels[index] != null) {
               Fonts font = this.labelFonts != null ? Constants.getFont(this.labelFonts[index]) : Fonts.defaultFont;
               font.drawString(graphics, this.labels[index], this.boxX + 4, y + 2 + (index + 1) * GameMain.textMargin, 0);
               if (this.values != null) {
                  int offset = font.stringWidth(this.labels[index]) + 5;
                  Fonts valueFont = Constants.getFont(this.valueFonts[index]);
                  valueFont.drawString(graphics, this.values[index], this.boxX + offset + 4, y + 2 + (index + 1) * GameMain.textMargin, 0);
               }
            }
         }
      } else if (!hideHeader) {
         if (this.header != null) {
            int titleY = y + 2;
            if (this.labels == null && Clock.offsetTitle) {
               titleY = y + 6;
            }

            drawWrappedText(graphics, this.boxX + this.boxWidth / 2, titleY, this.boxWidth, this.header, this.titleColor);
         }
      } else if (this.header != null) {
         drawWrappedText(graphics, this.boxX + this.boxWidth / 2, y + GameMain.textMargin / 4, this.boxWidth, this.header, this.titleColor);
      }

      // The action label sits at the bottom-right corner. The first time, its spot is saved with a
      // 10 and 6 pixel offset for onClick; because it is saved only while buttonX or buttonY is 0,
      // moving the box later keeps the old spot until they are cleared.
      if (this.actionLabel != null) {
         this.actionLabel.draw(graphics, this.boxX + this.boxWidth - Constants.iconW / 2, y + height - Constants.iconH, false);
         if (this.buttonX == 0 || this.buttonY == 0) {
            this.buttonX = this.boxX + this.boxWidth - Constants.iconW / 2 + 10;
            this.buttonY = y + height - Constants.iconH + 6;
         }
      }

      ActionBar.prepareFrame(graphics);
   }

   /**
    * Same layout as drawPopup but headed by title rather than header, with both borders in palette
    * colour 2. It does not move a box that runs past the right edge.
    */
   public final void drawPlainPopup(Canvas graphics, boolean hideHeader) {
      ItemMenu3.cooldown = 10;
      graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), GameMain.screenWidth, GameMain.screenHeight);
      graphics.getTranslateX();
      graphics.getTranslateY();
      int lines = 1;
      if (this.labels != null) {
         lines = this.labels.length;
      }

      if (this.subtitles != null) {
         lines += this.subtitles.length;
      }

      if (this.items != null && this.items.size() > 0 && this.subtitles == null) {
         ++lines;
      }

      int height;
      if ((height = (lines + 1) * GameMain.textMargin + 8) > panelHeight) {
         height = panelHeight;
      }

      int y = this.boxY;
      graphics.setColor(palette[2]);
      graphics.drawRect(this.boxX - 1, y - 1, this.boxWidth + 2, height + 2);
      graphics.setColor(palette[2]);
      graphics.drawRect(this.boxX, y, this.boxWidth + 1, height + 1);
      if (!GameMain.isLowDevice) {
         int tilesX = this.boxWidth / 32;
         int tilesY = height / 32;

         for(int tileX = 0; tileX <= tilesX; ++tileX) {
            for(int tileY = 0; tileY <= tilesY; ++tileY) {
               if (tileX == tilesX) {
                  if (tileY == tilesY) {
                     graphics.drawImage(iconSprites[2], this.boxX + this.boxWidth - 32, y + height - 32, 0);
                  } else {
                     graphics.drawImage(iconSprites[2], this.boxX + this.boxWidth - 32, y + (tileY << 5), 0);
                  }
               } else if (tileY == tilesY) {
                  graphics.drawImage(iconSprites[2], this.boxX + (tileX << 5), y + height - 32, 0);
               } else {
                  graphics.drawImage(iconSprites[2], this.boxX + (tileX << 5), y + (tileY << 5), 0);
               }
            }
         }
      } else {
         fillRect(graphics, this.boxX, y, this.boxWidth, height, 4);
      }

      graphics.setClip(this.boxX + 1, y + 1, this.boxWidth - 2, height - 2);
      if (this.title != null) {
         int titleY = y + 2;
         if (this.labels == null && Clock.offsetTitle) {
            titleY = y + 6;
         }

         drawWrappedText(graphics, this.boxX + this.boxWidth / 2, titleY, this.boxWidth, this.title, this.titleColor);
      }

      // The scroll clip and shift apply whenever a scroll bar exists, whatever hideHeader says.
      if (this.scrollBar != null) {
         graphics.setClip(this.boxX, y + GameMain.textMargin, this.boxWidth, panelHeight - GameMain.textMargin - 20);
         graphics.translate(0, -this.scrollBar.position);
      }

      int spare = 0;
      if (this.subtitles != null) {
         int subtitleCount = this.subtitles.length;

         for(int index = 0; index < subtitleCount; ++index) {
            y += GameMain.textMargin;
            Constants.getFont(this.subtitleFonts[index]).drawString(graphics, this.subtitles[index], this.boxX + 4, y + 2, 0);
         }
      }

      if (this.subtitles == null && this.items.size() > 0) {
         y += GameMain.textMargin;
      }

      int itemCount = this.items.size();

      for(int index = 0; index < itemCount; ++index) {
         ObjectProperty property = (ObjectProperty)this.items.get(index);
         if (property != null) {
            if (this.subtitles != null && this.subtitles != null && this.subtitles[0] != null) {
               Constants.slotFrame.drawIcon(this.boxX + 4 + this.subtitles[0].length() * 5 + 3 + index * 15, y - GameMain.textMargin / 2 + (this.subtitles.length == 1 ? GameMain.textMargin : 0), 13, 13, graphics, 0);
            } else {
               Constants.slotFrame.drawIcon(this.boxX + 4 + 16 + index * 15, y + GameMain.textMargin - 8, 13, 13, graphics, 0);
            }

            if (property.itemId != -1) {
               InventoryItem item = InventoryItem.findItemById(property.itemId);
               if (item != null) {
                  if (this.subtitles != null && this.subtitles[0] != null) {
                     item.draw(graphics, this.boxX + 4 + this.subtitles[0].length() * 5 + 4 + index * 15, y - GameMain.textMargin / 2 + 1 + (this.subtitles.length == 1 ? GameMain.textMargin : 0), 21, 1, 0);
                  } else {
                     item.draw(graphics, this.boxX + 4 + 16 + index * 15, y + GameMain.textMargin + 1 - 8, 21, 1, 0);
                  }
               } else {
                  InventoryItem.storeCachedDef(property.itemId);
               }
            }
         }
      }

      if (this.labels != null) {
         int labelCount = this.labels.length;

         for(int index = 0; index < labelCount; ++index) {
            if (this.labels[index] != null) {
               Fonts font = this.labelFonts != null ? Constants.getFont(this.labelFonts[index]) : Fonts.defaultFont;
               font.drawString(graphics, this.labels[index], this.boxX + 4, y + 2 + (index + 1) * GameMain.textMargin, 0);
               if (this.values != null) {
                  int offset = font.stringWidth(this.labels[index]) + 5;
                  Fonts valueFont = Constants.getFont(this.valueFonts[index]);
                  valueFont.drawString(graphics, this.values[index], this.boxX + offset + 4, y + 2 + (index + 1) * GameMain.textMargin, 0);
               }
            }
         }
      } else if (this.title != null) {
         int titleY = y + 2;
         if (this.labels == null && Clock.offsetTitle) {
            titleY = y + 6;
         }

         drawWrappedText(graphics, this.boxX + this.boxWidth / 2, titleY, this.boxWidth, this.title, this.titleColor);
      }

      if (this.actionLabel != null) {
         this.actionLabel.draw(graphics, this.boxX + this.boxWidth - Constants.iconW / 2, y + height - Constants.iconH, false);
         if (this.buttonX == 0 || this.buttonY == 0) {
            this.buttonX = this.boxX + this.boxWidth - Constants.iconW / 2 + 10;
            this.buttonY = y + height - Constants.iconH + 6;
         }
      }

      ActionBar.prepareFrame(graphics);
   }

   /**
    * Moves the action label to the spot saved by the last popup draw, then feeds it input. Touch
    * screens update its hover state; otherwise key 5 is cleared before activation so that one
    * press fires once.
    */
   public void onClick() {
      InfoPanel panel = this;
      if (this.actionLabel != null) {
         if (panel.buttonX != 0 && panel.buttonY != 0) {
            panel.actionLabel.placeLabel(panel.buttonX, panel.buttonY, panel.actionLabel.getText());
         }

         if (GameMain.isTouchScreen) {
            panel.actionLabel.updateHover();
         } else if (GameMain.keyPressed[5]) {
            GameMain.keyPressed[5] = false;
            panel.actionLabel.activate();
         }
      }

   }

   /**
    * Fills a rectangle with an entry of Constants.colors; the popups use entry 4 as their plain
    * background.
    */
   public static void fillRect(Canvas g, int x, int y, int w, int h, int colorIndex) {
      g.setColor(Constants.colors[colorIndex]);
      g.fillRect(x, y, w, h);
   }

   /**
    * Draws the detail column like drawTextBox but headed by header, starting from
    * GameMain.resetCanvas. When hideHeader is set, the header band is skipped and the rows start
    * at contentY.
    */
   public final void drawDetailed(Canvas graphics, boolean hideHeader) {
      ItemMenu3.cooldown = 10;
      GameMain.resetCanvas(graphics);
      int left = contentX + 2;
      int y = contentY;
      int clipX = left + 1;
      int clipY = y + 1;
      int clipW = itemWidth - 2;
      int clipH = this.panelWidth - 2;
      int spare = 0;
      boolean scrolled = false;
      if (!hideHeader) {
         drawWrappedText(graphics, left + itemWidth / 2, y + cellSize / 2 - 5, itemWidth, this.header, this.titleColor);
         if (this.scrollBar != null) {
            graphics.setClip(left, y + cellSize + 2, itemWidth, panelHeight - cellSize - 2 + Layout.extraHeight);
            clipX = left;
            clipY = y + cellSize + 2;
            clipW = itemWidth;
            clipH = panelHeight - cellSize - 2;
            scrolled = true;
         }

         // The rows move down past the header band only when it was drawn, so hiding the header
         // shifts all content up by about a cell.
         y += cellSize - GameMain.textMargin + GameMain.textMargin / 4;
      }

      // Without a header or scroll bar the clip is the column's inner area, 168 by 186 pixels plus
      // Layout.extraHeight.
      graphics.setClip(clipX, clipY, clipW, clipH + Layout.extraHeight);
      if (scrolled) {
         graphics.translate(0, -this.scrollBar.position);
      }

      if (this.subtitles != null) {
         int subtitleCount = this.subtitles.length;

         for(int index = 0; index < subtitleCount; ++index) {
            y += GameMain.textMargin;
            Constants.getFont(this.subtitleFonts[index]).drawString(graphics, this.subtitles[index], left + 4, y + 2, 0);
         }
      }

      if (this.subtitles == null && this.items.size() > 0) {
         y += GameMain.textMargin;
      }

      int itemCount = this.items.size();

      for(int index = 0; index < itemCount; ++index) {
         ObjectProperty property = (ObjectProperty)this.items.get(index);
         if (property != null) {
            if (this.subtitleFonts != null && this.subtitles != null && this.subtitles[0] != null) {
               Constants.slotFrame.drawIcon(left + 4 + this.subtitles[0].length() * 5 + 3 + index * 15, y - GameMain.textMargin / 2 + (this.subtitles.length == 1 ? GameMain.textMargin : 0), 13, 13, graphics, 0);
            } else {
               Constants.slotFrame.drawIcon(left + 4 + 16 + index * 15, y - GameMain.textMargin / 2 + GameMain.textMargin, 13, 13, graphics, 0);
            }

            if (property.itemId != -1) {
               InventoryItem item = InventoryItem.findItemById(property.itemId);
               if (item != null) {
                  if (this.subtitles != null && this.subtitles[0] != null) {
                     item.draw(graphics, left + 4 + this.subtitles[0].length() * 5 + 3 + index * 15 + 1, y - GameMain.textMargin / 2 + 1 + (this.subtitles.length == 1 ? GameMain.textMargin : 0), 21, 1, 0);
                  } else {
                     item.draw(graphics, left + 4 + 16 + index * 15, y - GameMain.textMargin / 2 + GameMain.textMargin + 1, 21, 1, 0);
                  }
               } else {
                  InventoryItem.storeCachedDef(property.itemId);
               }
            }
         }
      }

      // Labels are left out while item data is missing, and the hidden-header branch below then
      // draws just the header text.
      if (this.labels != null && !InventoryItem.isDataMissing()) {
         ClientCharacter character = Constants.character;
         if (this.showDetails && character != null) {
            int lineY = y + GameMain.textMargin;
            Fonts.defaultFont.drawString(graphics, Strings.levelLabel + character.level + " + " + character.expPercent / 10 + "," + character.expPercent % 10 + "%", left + 4, lineY + 2, 0);
            lineY += GameMain.textMargin;
            int days = character.ageHours / 24;
            int hours = character.ageHours % 24;
            int minutesLeft;
            if ((minutesLeft = (int)(character.deadlineMinutes - character.elapsedMillis() / 60000L)) > 0) {
               Fonts.boldFont.drawString(graphics, Strings.remainingLabel + " " + GameHud.formatTime(minutesLeft), left + 4, lineY + 2, 0);
               lineY += GameMain.textMargin;
            }

            Fonts.defaultFont.drawString(graphics, Strings.ageLabel + days + "d " + hours + "h", left + 4, lineY + 2, 0);
            lineY += GameMain.textMargin;
            if (character.entry != null) {
               Constants.getFont(InventoryItem.optionColors[character.entry.type]).drawString(graphics, InventoryItem.optionNames[character.entry.type] + ": " + character.entry.value + "-" + character.entry.maxValue, left + 4, lineY + 2, 0);
            }

            lineY += GameMain.textMargin;
            Fonts.defaultFont.drawString(graphics, Strings.progressLabel + ": " + character.current + "/" + character.max, left + 4, lineY + 2, 0);
            lineY += GameMain.textMargin;
            int statCount = Strings.statLabels.length;

            for(int index = 0; index < statCount; ++index) {
               Fonts.defaultFont.drawString(graphics, Strings.statLabels[index] + ": " + character.counts[index] + "/" + character.total, left + 4, lineY + 2, 0);
               lineY += GameMain.textMargin;
            }

            int entryCount = character.entries.length;

            for(int index = 0; index < entryCount; ++index) {
               if (character.entries[index].type > 6) {
                  Object previous = null;
                  String text;
                  if (InventoryItem.optionNames[character.entries[index].type].indexOf("#") > -1) {
                     text = Clock.replace(InventoryItem.optionNames[character.entries[index].type], "#", InventoryItem.formatOption(InventoryItem.optionTypes[character.entries[index].type], character.entries[index].value));
                  } else {
                     text = InventoryItem.optionNames[character.entries[index].type] + ": " + InventoryItem.formatOption(InventoryItem.optionTypes[character.entries[index].type], character.entries[index].value);
                  }

                  Constants.getFont(InventoryItem.optionColors[character.entries[index].type]).drawString(graphics, text, left + 4, lineY + 2, 0);
                  lineY += GameMain.textMargin;
               }
            }
         } else {
            int labelCount = this.labels.length;

            for(int index = 0; index < labelCount; ++index) {
               if (this.labels[index] != null) {
                  Fonts font = this.labelFonts != null ? Constants.getFont(this.labelFonts[index]) : Fonts.defaultFont;
                  font.drawString(graphics, this.labels[index], left + 4, y + 2 + (index + 1) * GameMain.textMargin, 0);
                  if (this.values != null) {
                     int offset = font.stringWidth(this.labels[index]) + 5;
                     Fonts valueFont = Constants.getFont(this.valueFonts[index]);
                     valueFont.drawString(graphics, this.values[index], left + offset + 4, y + 2 + (index + 1) * GameMain.textMargin, 0);
                  }
               }
            }
         }
      } else if (hideHeader) {
         // When there are no labels, or item data is missing, and the header is hidden, only the
         // header text is drawn in its position.
         Fonts.titleFont.drawString(graphics, this.header, left + itemWidth / 2, y + cellSize / 2 - 5, 2);
      }

      ActionBar.prepareFrame(graphics);
   }

   /**
    * Places the page's HudLabel buttons. With a side margin they form a row at the top right,
    * running leftwards iconW + 1 pixels apart. Otherwise they sit at the bottom of the detail
    * column: one centred, two split, and more in two columns.
    */
   public final void layoutItems(ObjectList items) {
      if (items != null) {
         int count = items.size();
         if (count != 0) {
            int offsetY;
            int offsetX;
            if (sideMargin != 0) {
               offsetY = Layout.offsetY + Layout.gapY + Constants.iconH - 5;
               offsetX = Layout.offsetX + itemWidth + Layout.gapX - Constants.iconW / 2 + 6;

               for(int index = 0; index < count; ++index) {
                  HudLabel label = (HudLabel)items.get(index);
                  if (label != null) {
                     label.setLabel(offsetX - index * (Constants.iconW + 1), offsetY, null, label.getText());
                  }
               }

            } else {
               offsetY = contentY + this.panelWidth - 3;
               offsetX = contentX;
               if (count == 1) {
                  HudLabel label = (HudLabel)items.get(0);
                  if (label != null) {
                     // A single label goes 84 pixels in, about the middle of the column.
                     label.setLabel(offsetX + 84, offsetY - 15, null, label.getText());
                     return;
                  }
               } else if (count == 2) {
                  HudLabel label2 = (HudLabel)items.get(0);
                  if (label2 != null) {
                     // Two labels sit 43 pixels from each side of a 168 pixel span, at 43 and 125.
                     label2.setLabel(offsetX + 43, offsetY - 15, null, label2.getText());
                  }

                  HudLabel label3 = (HudLabel)items.get(1);
                  if (label3 != null) {
                     label3.setLabel(offsetX + 168 - 43, offsetY - 15, null, label3.getText());
                     return;
                  }
               } else {
                  for(int index = 0; index < count; ++index) {
                     HudLabel label4 = (HudLabel)items.get(index);
                     if (label4 != null) {
                        // An odd last label is centred under the others. Paired labels use columns
                        // at itemWidth / 4 and a further itemWidth / 2 + 2, which is 42 and 129
                        // for width 170. Rows are 22 pixels apart and the lowest pair ends at
                        // offsetY - 10; for 4 labels the rows are at offsetY - 32 and offsetY -
                        // 10.
                        if (index == count - 1 && count % 2 == 1) {
                           label4.placeFixedLabel(offsetX + itemWidth / 2, offsetY - 10, GameHud.secondaryButton, label4.getText());
                        } else {
                           label4.placeFixedLabel(offsetX + itemWidth / 4 + index % 2 * (itemWidth / 2 + 2), offsetY - 10 - (count - 1) / 2 * 22 + index / 2 * 22, GameHud.secondaryButton, label4.getText());
                        }
                     }
                  }

               }
            }
         }
      }
   }

   /**
    * Depth of a page's option menus: above 0 a selected entry offers its actions at once, 0 puts
    * them behind one more entry (ItemMenu2's skill options).
    */
   public static int menuLevel = 1;

   /** ItemWindow opened for the list id 12 (the alternate layout of the item window). */
   public boolean alternateMode;

   /** Selected cell of the item pages; back to the first cell when the item list is reloaded. */
   public static int selectedIndex;
}
