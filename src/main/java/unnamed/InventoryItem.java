/*
 * Holds one item as the game's lists and panels show it: its identity, icon and frame data, stat
 * options, prices, owner and timers, plus static item lists and image caches shared by all items.
 * Items are made through the constructors, the create overloads or the init methods, which fill
 * text rows with setDescription or buildFilteredOptions; both end in wrapOptionLines. Each draw
 * variant first calls loadDefinition while name is null, then paints frame, overlay, icon, bar and
 * markers, stepping per-item animation frames. For type-3 items it also ticks charges and
 * deadlines once per minute of frameTime, rewriting texts[0]. The stat builders do nothing until
 * optionNames, optionColors and optionTypes are all loaded.
 */
package unnamed;

/**
 * Nearly every field is public and written directly by callers; instance fields describe one item,
 * while static ones are shared by every item and by the finder methods.
 */
public class InventoryItem {
   /**
    * Stat or description rows shown in the tooltip; lineColors has the same length and index. Each
    * builder and setDescription replaces the array in full, so a later call discards rows from an
    * earlier one.
    */
   public String[] lines;
   /**
    * Extra rows (time left, owner, type label, price, amount, extra count) with parallel
    * lineStyles; set to null when no extra row applies, and texts[0] is rewritten by the minute
    * ticks.
    */
   public String[] texts;
   /**
    * One colour per row of lines, taken from optionColors by stat type, or 0 for description and
    * owner rows.
    */
   public int[] lineColors;
   /**
    * One style per row of texts; the builders here use the values 0, 1, 2, 5 and 6.
    */
   public int[] lineStyles;
   public int stackLimit;
   /**
    * Minutes left on a type-3 item; tickCharges takes one away for each 60 seconds of frameTime
    * and shows the result in texts[0].
    */
   public int charges;
   /**
    * A positive price adds a price row; for actionType 6 a price of zero or less draws frame image
    * 0 behind the icon.
    */
   public long price;
   /**
    * Shown as its own row only when price is also positive.
    */
   public long amount;
   /**
    * When positive, the stars image and this number are drawn below the icon.
    */
   public byte badgeCount;
   public byte pendingState;
   /**
    * Id looked up with ItemRegistry.getForType4 and drawn 27 pixels square inside the frame; -1
    * means no overlay.
    */
   public short overlayItemId = -1;
   public String[] labels = new String[]{"", ""};
   /**
    * buildFilteredOptions appends one ObjectProperty here, holding the stat value as its itemId,
    * for each stat whose option type is 4.
    */
   public ObjectList subEntries = new ObjectList((byte)0);
   /**
    * Drawn as a number only when above 1, so the default of 1 shows nothing.
    */
   public int stackCount = 1;
   /**
    * Group code that findByTemplate and findFirst compare for type-4 items; initItem copies it
    * from the definition's flags.
    */
   public byte typeId;
   /**
    * Values 0 to 3 on a type-3 item add a bracketed Strings.typeLabels row, styled 0 when it
    * equals the player's classId and 6 otherwise.
    */
   public int optionIndex;
   /**
    * Picks the frame image under the icon in the draw methods and drives isSellable; 0 or less
    * draws no level frame.
    */
   public int level;
   public int itemId;
   public int maxCharges;
   public byte unitType;
   /**
    * -1 by default; 1 switches the amount row to the premium currency name and its style.
    */
   public byte priceUnit = -1;
   /**
    * Key that findByItemId compares for items that are not type 3.
    */
   public short slot = 0;
   /**
    * Category 7 halves the progress bar value; category 14 turns time rows into duration rows and
    * stat rows into ranges.
    */
   public int category;
   /**
    * Adds its own row in buildFilteredOptions, except in category 14.
    */
   public int extraCount;
   public String tag = "";
   /**
    * A non-empty value adds an owner row in buildOptionTexts; it must not be null there, because
    * equals is called on it.
    */
   public String ownerName = "";
   public static ObjectList pool = new ObjectList((byte)0);
   public static CacheMap cacheMain = new CacheMap();
   public static CacheMap cacheAux = new CacheMap();
   public static CacheMap spriteCache;
   public static CacheMap modelCache;
   public static CacheMap textureCache;
   public static CacheMap rareCache;
   public static CacheMap soundCache;
   public static CacheMap mapCache;
   /**
    * Order in which the three frames of an animated strip are shown; filled by the static block.
    */
   public static byte[] pingPongFrames;
   /**
    * Index into pingPongFrames for the 18-pixel icon strip; overlayFrame is a separate index for
    * the 27-pixel overlay, so the two strips step independently.
    */
   private byte animFrame = 0;
   private byte overlayFrame;
   /**
    * Indexed by stat type, or by stat position in buildSimpleOptions; optionColors and optionTypes
    * use the same index, and isDataMissing reports when any of the three is null.
    */
   public static String[] optionNames;
   public static short[] optionColors;
   public static short[] optionTypes;
   public String name;
   public String description;
   public String extraText;
   /**
    * The item's stats; each Item2 carries the type, value and maxValue that the builders read.
    */
   public Item2[] options;
   public static Sprite sharedGroup;
   public byte groupId;
   public byte spawnFlag;
   /**
    * Bar value for type-3 items; a byte, so create and the trade constructor narrow the int they
    * receive.
    */
   public byte progress;
   public byte sizeClass;
   /**
    * When positive, a lock image is drawn at the icon's corner.
    */
   public byte marked;
   public byte initState;
   /**
    * frameTime of the last minute step; each step adds exactly 60000 instead of setting it to
    * frameTime, so a late step does not shift later ones, and a backlog is worked off one minute
    * per draw call.
    */
   public long lastTickTime;
   public byte pendingTag;
   /**
    * -1 means no deadline; any other value makes hasDeadline true, and values of 0 or more also
    * make isTimed true and show the timer icon.
    */
   public int deadlineMinutes = -1;
   /**
    * Width of the text panel; each builder raises it to the widest row plus 10, and a width above
    * 200 on a small screen is cut to 130 (120 in setDescription).
    */
   public int textWidth = 60;
   public int spriteId;
   /**
    * Selects the icon source in the draw methods: 3 and 6 use getForType3, while 4, 5, 7, 8 and 9
    * use their own lookups; any other value gets the placeholder.
    */
   public int actionType;
   /**
    * Template key passed to ItemDef.get by loadDefinition when the item has no name yet.
    */
   public short itemKey;
   /**
    * Clock.now() when a deadline started; elapsedMillis counts from here.
    */
   public long startMillis = -1L;
   public boolean selected;
   public static CacheMap cacheSpecial;
   /**
    * Searched by findInItems, findByTemplate, findFirst and findByItemId; entries must be
    * InventoryItem or null, because they are cast.
    */
   public static ObjectList allItems;
   public static ObjectList shopItems;
   public static ObjectList lootItems;
   public static ObjectList storageItems;
   public static ObjectList craftItems;
   public static ObjectList bankItems;
   public static ObjectList expired;
   public InventoryItem linkedItem;
   /**
    * Option types left out by buildFilteredOptions; the static block does not set it, so it must
    * be assigned before that method meets a stat whose option type is not 4.
    */
   public static byte[] hiddenStatTypes;

   static {
      new CacheMap();
      spriteCache = new CacheMap();
      modelCache = new CacheMap();
      textureCache = new CacheMap();
      rareCache = new CacheMap();
      soundCache = new CacheMap();
      mapCache = new CacheMap();
      // With four entries the strip plays rows 0, 1, 2, 1 and repeats, so it swings forward and
      // back instead of jumping from the last row to the first.
      pingPongFrames = new byte[]{0, 1, 2, 1};
      cacheSpecial = new CacheMap();
      allItems = new ObjectList((byte)0);
      shopItems = new ObjectList((byte)0);
      lootItems = new ObjectList((byte)0);
      storageItems = new ObjectList((byte)0);
      craftItems = new ObjectList((byte)0);
      bankItems = new ObjectList((byte)0);
      expired = new ObjectList((byte)0);
   }

   /**
    * A unit of 1 makes getAmountSuffix use the premium currency name.
    */
   public final void setAmount(long amount, byte unit) {
      this.priceUnit = unit;
      this.amount = amount;
   }

   /**
    * The five type checks compare actionType only; 3 is also the type whose draws tick charges and
    * deadlines.
    */
   public final boolean isTypeThree() {
      return this.actionType == 3;
   }

   public final boolean isTypeFour() {
      return this.actionType == 4;
   }

   public final boolean isTypeSeven() {
      return this.actionType == 7;
   }

   public final boolean isTypeSix() {
      return this.actionType == 6;
   }

   public final boolean isTypeEight() {
      return this.actionType == 8;
   }

   /**
    * True for level 1, level 0 and any negative level.
    */
   public final boolean isSellable() {
      return this.level < 2;
   }

   /**
    * Any value but -1 counts, so -2 makes this true while isTimed, which needs 0 or more, stays
    * false.
    */
   private boolean hasDeadline() {
      return this.deadlineMinutes != -1;
   }

   /**
    * Only meaningful once create has set startMillis; with the default -1 it returns the current
    * time plus 1.
    */
   public final long elapsedMillis() {
      return Clock.now() - this.startMillis;
   }

   /**
    * Fullest draw: it paints the level frame, overlay, icon, progress bar, stack count, lock,
    * timer and badge around the slot centred at x, y. altFrame picks ActionBar.frameImagesAlt,
    * barOffset shifts the bar, and countX and countY place the count with countAnchor when either
    * of them is non-zero.
    */
   public void drawDetailed(Canvas canvas, int x, int y, int size, int barStyle, int barOffset, int countOffset, boolean showEmptyFrame, boolean altFrame, int countX, int countY, byte countAnchor) {
      Item3 icon = null;
      // On a call where name is null, none of the icon area is drawn. If the definition is still
      // missing the method returns; if it has just loaded, only the count and markers below are
      // drawn, and the icon appears on the next call.
      if (null == this.name) {
         if (this.loadDefinition()) {
            return;
         }
      } else {
         if (this.level > 0) {
            // levels 20 to 49 map onto frames 8, 7 and 6
            int frame = this.level;
            if (this.level >= 20 && this.level < 30) {
               frame = 8;
            } else if (this.level >= 30 && this.level < 40) {
               frame = 7;
            } else if (this.level >= 40 && this.level < 50) {
               frame = 6;
            }

            // Levels 9 to 19 and 50 upward are clamped to 8, while levels 1 to 8 keep their own
            // frame. Example: level 25 gives frame 8 and image index 7, level 12 also gives 8, and
            // level 5 uses index 4.
            if (frame > 8) {
               frame = 8;
            }

            if (altFrame) {
               // Frame images are indexed from 0, so frame n uses entry n - 1.
               canvas.drawImage(ActionBar.frameImagesAlt[frame - 1], x - size / 2 + 2, y - size / 2 + 2, 0);
            } else {
               canvas.drawImage(ActionBar.frameImages[frame - 1], x - size / 2 + 2, y - size / 2 + 2, 0);
            }
         } else if (showEmptyFrame) {
            // With no level, entry 7 (the same image as frame 8) marks an empty slot when the
            // caller asks for it.
            canvas.drawImage(ActionBar.frameImages[7], x - size / 2 + 2, y - size / 2 + 2, 0);
         }

         Item3 overlay;
         // The registry is asked only when an overlay id is set, and a null sprite (not yet
         // loaded) skips drawing.
         if (this.overlayItemId != -1 && (overlay = ItemRegistry.getForType4(this.overlayItemId)) != null && null != overlay.sprite) {
            // a strip three frames high is animated
            if (ImageUtil.getHeight(overlay.sprite.image) / 27 == 3) {
               // The frame steps once every 6 frameCounter values, so with four entries a full
               // swing takes 24 frames; the zero-length guard keeps the modulo from dividing by
               // zero.
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.overlayFrame = (byte)((this.overlayFrame + 1) % frameCount);
               }

               // Each strip row is 27 pixels high, so row 2 starts at y 54; the overlay sits one
               // pixel inside the frame corner.
               canvas.drawRegion(overlay.sprite, 0, pingPongFrames[this.overlayFrame] * 27, 27, 27, 0, x - size / 2 + 2 + 1, y - size / 2 + 2 + 1, 0);
            } else {
               canvas.drawImage(overlay.sprite, x - size / 2 + 2 + 1, y - size / 2 + 2 + 1, 0);
            }
         }

         if (this.actionType == 6) {
            // Type-6 items borrow the type-3 icon table; when they have no positive price, frame
            // image 0 is drawn first.
            if (this.price <= 0L) {
               canvas.drawImage(ActionBar.frameImages[0], x - size / 2 + 2, y - size / 2 + 2, 0);
            }

            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 5) {
            icon = ItemRegistry.getForType5((short)this.spriteId);
         } else if (this.actionType == 4) {
            icon = ItemRegistry.getForType4((short)this.spriteId);
         } else if (this.actionType == 3) {
            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 7) {
            icon = ItemRegistry.getForType7((short)this.spriteId);
         } else if (this.actionType == 8) {
            // Type 8 looks its icon up by itemId, every other type by spriteId; both are cast to
            // short.
            icon = ItemRegistry.getForType8((short)this.itemId);
         } else if (this.actionType == 9) {
            icon = ItemRegistry.getForType9((short)this.spriteId);
         }

         if (null != icon && null != icon.sprite) {
            // Icon frames are 18 pixels high; a strip 54 to 71 pixels high counts as three frames
            // and is animated, and any other height is drawn whole.
            if (ImageUtil.getHeight(icon.sprite.image) / 18 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.animFrame = (byte)((this.animFrame + 1) % frameCount);
               }

               canvas.drawRegion(icon.sprite, 0, pingPongFrames[this.animFrame] * 18, 18, 18, 0, x + 3, y + 3, 3);
            } else {
               canvas.drawImage(icon.sprite, x + 3, y + 3, 3);
            }
         } else {
            // Drawn when the type has no lookup, the entry is missing, or its sprite is still
            // loading.
            Constants.drawPlaceholder(canvas, 0, x + 3, y + 3, 3);
         }

         // Only type-3 items get a bar; for category 7 the value is halved, so progress 80 draws
         // as 40. The bar length is size - 5.
         if (this.actionType == 3 && this.progress > 0) {
            int barValue = this.progress;
            if (this.category == 7) {
               barValue = this.progress / 2;
            }

            Constants.progressBar.draw(x + 1 + barOffset, y + 1 + barOffset, barValue, size - 5, canvas, barStyle);
         }
      }

      if (this.stackCount > 1) {
         // Both zero means the default spot near the bottom-right corner, pulled inward by
         // countOffset; any other pair is used as given, with countAnchor.
         if (countX == 0 && countY == 0) {
            Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.stackCount).toString(), x + size / 2 - 1 - countOffset, y + size / 2 - 9 - countOffset, 1);
         } else {
            Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.stackCount).toString(), countX, countY, countAnchor);
         }
      }

      if (this.marked > 0) {
         canvas.drawImage(ActionBar.getLockImage(), x + 6, y - 9, 0);
      }

      if (this.isTimed()) {
         canvas.drawImage(Constants.timerIcon, x - 9, y - 9, 0);
      }

      if (this.badgeCount > 0) {
         canvas.drawImage(ActionBar.getStarsImage(), x - 9, y + 13, 36);
         Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.badgeCount).toString(), x - 2, y + size / 2 - 9, 0);
      }

      // Timers advance only while the item is being drawn, and only for type 3; tickCharges is
      // skipped once charges reach 0.
      if (this.actionType == 3) {
         if (this.charges > 0) {
            this.tickCharges();
         }

         if (this.hasDeadline()) {
            this.tickDeadline();
         }
      }

   }

   /**
    * Like drawDetailed, without alternate frames, bar offset or count position. Items with
    * spriteId 302 or 214 and no level get frame image 4, the icon sits one pixel further left, and
    * mode 8 adds a currency mark to unitType-1 items with a positive price.
    */
   public void draw(Canvas canvas, int x, int y, int size, int barStyle, int countOffset, boolean showEmptyFrame, byte mode) {
      Item3 icon = null;
      if (null == this.name) {
         if (this.loadDefinition()) {
            return;
         }
      } else {
         if (this.level > 0) {
            int frame = this.level;
            if (this.level >= 20 && this.level < 30) {
               frame = 8;
            } else if (this.level >= 30 && this.level < 40) {
               frame = 7;
            } else if (this.level >= 40 && this.level < 50) {
               frame = 6;
            }

            if (frame > 8) {
               frame = 8;
            }

            canvas.drawImage(ActionBar.frameImages[frame - 1], x - size / 2 + 2, y - size / 2 + 2, 0);
         } else if (this.spriteId != 302 && this.spriteId != 214) {
            if (showEmptyFrame) {
               canvas.drawImage(ActionBar.frameImages[7], x - size / 2 + 2, y - size / 2 + 2, 0);
            }
         } else {
            canvas.drawImage(ActionBar.frameImages[4], x - size / 2 + 2, y - size / 2 + 2, 0);
         }

         Item3 overlay;
         if (this.overlayItemId != -1 && (overlay = ItemRegistry.getForType4(this.overlayItemId)) != null && null != overlay.sprite) {
            if (ImageUtil.getHeight(overlay.sprite.image) / 27 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.overlayFrame = (byte)((this.overlayFrame + 1) % frameCount);
               }

               canvas.drawRegion(overlay.sprite, 0, pingPongFrames[this.overlayFrame] * 27, 27, 27, 0, x - size / 2 + 2 + 1, y - size / 2 + 2 + 1, 0);
            } else {
               canvas.drawImage(overlay.sprite, x - size / 2 + 2 + 1, y - size / 2 + 2 + 1, 0);
            }
         }

         if (this.actionType == 6) {
            if (this.price <= 0L) {
               canvas.drawImage(ActionBar.frameImages[0], x - size / 2 + 2, y - size / 2 + 2, 0);
            }

            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 5) {
            icon = ItemRegistry.getForType5((short)this.spriteId);
         } else if (this.actionType == 4) {
            icon = ItemRegistry.getForType4((short)this.spriteId);
         } else if (this.actionType == 3) {
            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 7) {
            icon = ItemRegistry.getForType7((short)this.spriteId);
         } else if (this.actionType == 8) {
            icon = ItemRegistry.getForType8((short)this.itemId);
         } else if (this.actionType == 9) {
            icon = ItemRegistry.getForType9((short)this.spriteId);
         }

         if (null != icon && null != icon.sprite) {
            if (ImageUtil.getHeight(icon.sprite.image) / 18 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.animFrame = (byte)((this.animFrame + 1) % frameCount);
               }

               canvas.drawRegion(icon.sprite, 0, pingPongFrames[this.animFrame] * 18, 18, 18, 0, x + 3 - 1, y + 3, 3);
               // The mark goes 4 pixels right and down from the icon point, for animated and still
               // icons alike.
               if (mode == 8 && this.unitType == 1 && this.price > 0L) {
                  canvas.drawImage(Constants.currencyMark, x + 3 + 4, y + 3 + 4, 3);
               }
            } else {
               canvas.drawImage(icon.sprite, x + 3 - 1, y + 3, 3);
               if (mode == 8 && this.unitType == 1 && this.price > 0L) {
                  canvas.drawImage(Constants.currencyMark, x + 3 + 4, y + 3 + 4, 3);
               }
            }
         } else {
            Constants.drawPlaceholder(canvas, 0, x + 3, y + 3, 3);
         }

         if (this.actionType == 3 && this.progress > 0) {
            int barValue = this.progress;
            if (this.category == 7) {
               barValue = this.progress / 2;
            }

            Constants.progressBar.draw(x + 1, y + 1, barValue, size - 5, canvas, barStyle);
         }
      }

      if (this.stackCount > 1) {
         Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.stackCount).toString(), x + size / 2 - 1 - countOffset, y + size / 2 - 9 - countOffset, 1);
      }

      if (this.marked > 0) {
         canvas.drawImage(ActionBar.getLockImage(), x + 6, y - 9, 0);
      }

      if (this.isTimed()) {
         canvas.drawImage(Constants.timerIcon, x - 9, y - 9, 0);
      }

      if (this.badgeCount > 0) {
         canvas.drawImage(ActionBar.getStarsImage(), x - 9, y + 13, 36);
         Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.badgeCount).toString(), x - 2, y + size / 2 - 9, 0);
      }

      if (this.actionType == 3) {
         if (this.charges > 0) {
            this.tickCharges();
         }

         if (this.hasDeadline()) {
            this.tickDeadline();
         }
      }

   }

   /**
    * Variant without the empty-frame or other frame choices: the bar always uses style 0, and the
    * count is drawn with countFontAlt when the player's classId is 3.
    */
   public final void draw(Canvas canvas, int x, int y, int size, int barStyle, int countOffset, boolean showEmptyFrame) {
      Item3 icon = null;
      if (null == this.name) {
         if (this.loadDefinition()) {
            return;
         }
      } else {
         if (this.level > 0) {
            int frame = this.level;
            if (this.level >= 20 && this.level < 30) {
               frame = 8;
            } else if (this.level >= 30 && this.level < 40) {
               frame = 7;
            } else if (this.level >= 40 && this.level < 50) {
               frame = 6;
            }

            if (frame > 8) {
               frame = 8;
            }

            canvas.drawImage(ActionBar.frameImages[frame - 1], x - size / 2 + 2, y - size / 2 + 2, 0);
         }

         Item3 overlay;
         if (this.overlayItemId != -1 && (overlay = ItemRegistry.getForType4(this.overlayItemId)) != null && null != overlay.sprite) {
            if (ImageUtil.getHeight(overlay.sprite.image) / 27 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.overlayFrame = (byte)((this.overlayFrame + 1) % frameCount);
               }

               canvas.drawRegion(overlay.sprite, 0, pingPongFrames[this.overlayFrame] * 27, 27, 27, 0, x - size / 2 + 2 + 1, y - size / 2 + 2 + 1, 0);
            } else {
               canvas.drawImage(overlay.sprite, x - size / 2 + 2 + 1, y - size / 2 + 2 + 1, 0);
            }
         }

         if (this.actionType == 6) {
            if (this.price <= 0L) {
               canvas.drawImage(ActionBar.frameImages[0], x - size / 2 + 2, y - size / 2 + 2, 0);
            }

            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 5) {
            icon = ItemRegistry.getForType5((short)this.spriteId);
         } else if (this.actionType == 4) {
            icon = ItemRegistry.getForType4((short)this.spriteId);
         } else if (this.actionType == 3) {
            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 7) {
            icon = ItemRegistry.getForType7((short)this.spriteId);
         } else if (this.actionType == 8) {
            icon = ItemRegistry.getForType8((short)this.itemId);
         } else if (this.actionType == 9) {
            icon = ItemRegistry.getForType9((short)this.spriteId);
         }

         if (null != icon && null != icon.sprite) {
            if (ImageUtil.getHeight(icon.sprite.image) / 18 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.animFrame = (byte)((this.animFrame + 1) % frameCount);
               }

               canvas.drawRegion(icon.sprite, 0, pingPongFrames[this.animFrame] * 18, 18, 18, 0, x + 3 - 1, y + 3, 3);
            } else {
               canvas.drawImage(icon.sprite, x + 3 - 1, y + 3, 3);
            }
         } else {
            Constants.drawPlaceholder(canvas, 0, x + 3, y + 3, 3);
         }

         if (this.actionType == 3 && this.progress > 0) {
            int barValue = this.progress;
            if (this.category == 7) {
               barValue = this.progress / 2;
            }

            Constants.progressBar.draw(x + 1, y + 1, barValue, size - 5, canvas, 0);
         }
      }

      if (this.stackCount > 1) {
         // The count uses fixed offsets, 3 pixels left and 10 up from the slot corner.
         if (GameScene.player.classId == 3) {
            Fonts.countFontAlt.drawString(canvas, (new StringBuffer()).append(this.stackCount).toString(), x + size / 2 - 3, y + size / 2 - 7 - 3, 1);
         } else {
            Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.stackCount).toString(), x + size / 2 - 3, y + size / 2 - 7 - 3, 1);
         }
      }

      if (this.marked > 0) {
         canvas.drawImage(ActionBar.getLockImage(), x + 6, y - 9, 0);
      }

      if (this.isTimed()) {
         canvas.drawImage(Constants.timerIcon, x - 9, y - 9, 0);
      }

      if (this.badgeCount > 0) {
         canvas.drawImage(ActionBar.getStarsImage(), x - 9, y + 13, 36);
         Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.badgeCount).toString(), x - 2, y + size / 2 - 9, 0);
      }

      if (this.actionType == 3) {
         if (this.charges > 0) {
            this.tickCharges();
         }

         if (this.hasDeadline()) {
            this.tickDeadline();
         }
      }

   }

   /**
    * Checked by the three stat builders before they index the tables.
    */
   public static boolean isDataMissing() {
      return null == optionNames || null == optionColors || null == optionTypes;
   }

   /**
    * Draws icon and bar directly at x, y without the +3 shift, shows no stack count, puts the lock
    * at x + 5, y + 5, and places the overlay at the frame corner plus 3.
    */
   public final void drawPlain(Canvas canvas, int x, int y, int size, int barStyle) {
      Item3 icon = null;
      if (null == this.name) {
         if (this.loadDefinition()) {
            return;
         }
      } else {
         if (this.level > 0) {
            int frame = this.level;
            if (this.level >= 20 && this.level < 30) {
               frame = 8;
            } else if (this.level >= 30 && this.level < 40) {
               frame = 7;
            } else if (this.level >= 40 && this.level < 50) {
               frame = 6;
            }

            if (frame > 8) {
               frame = 8;
            }

            canvas.drawImage(ActionBar.frameImages[frame - 1], x - size / 2 + 2, y - size / 2 + 2, 0);
         }

         Item3 overlay;
         if (this.overlayItemId != -1 && (overlay = ItemRegistry.getForType4(this.overlayItemId)) != null && null != overlay.sprite) {
            if (ImageUtil.getHeight(overlay.sprite.image) / 27 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.overlayFrame = (byte)((this.overlayFrame + 1) % frameCount);
               }

               canvas.drawRegion(overlay.sprite, 0, pingPongFrames[this.overlayFrame] * 27, 27, 27, 0, x - size / 2 + 3, y - size / 2 + 3, 0);
            } else {
               canvas.drawImage(overlay.sprite, x - size / 2 + 3, y - size / 2 + 3, 0);
            }
         }

         if (this.actionType == 6) {
            if (this.price <= 0L) {
               canvas.drawImage(ActionBar.frameImages[0], x - size / 2 + 2, y - size / 2 + 2, 0);
            }

            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 5) {
            icon = ItemRegistry.getForType5((short)this.spriteId);
         } else if (this.actionType == 4) {
            icon = ItemRegistry.getForType4((short)this.spriteId);
         } else if (this.actionType == 3) {
            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 7) {
            icon = ItemRegistry.getForType7((short)this.spriteId);
         } else if (this.actionType == 8) {
            icon = ItemRegistry.getForType8((short)this.itemId);
         } else if (this.actionType == 9) {
            icon = ItemRegistry.getForType9((short)this.spriteId);
         }

         if (null != icon && null != icon.sprite) {
            if (ImageUtil.getHeight(icon.sprite.image) / 18 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.animFrame = (byte)((this.animFrame + 1) % frameCount);
               }

               canvas.drawRegion(icon.sprite, 0, pingPongFrames[this.animFrame] * 18, 18, 18, 0, x, y, 3);
            } else {
               canvas.drawImage(icon.sprite, x, y, 3);
            }
         } else {
            Constants.drawPlaceholder(canvas, 0, x, y, 3);
         }

         if (this.actionType == 3 && this.progress > 0) {
            int barValue = this.progress;
            if (this.category == 7) {
               barValue = this.progress / 2;
            }

            Constants.progressBar.draw(x, y, barValue, size - 5, canvas, barStyle);
         }
      }

      if (this.marked > 0) {
         canvas.drawImage(ActionBar.getLockImage(), x + 5, y + 5, 0);
      }

      if (this.isTimed()) {
         canvas.drawImage(Constants.timerIcon, x - 9, y - 9, 0);
      }

      if (this.badgeCount > 0) {
         canvas.drawImage(ActionBar.getStarsImage(), x - 9, y + 13, 36);
         Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.badgeCount).toString(), x - 2, y + size / 2 - 9, 0);
      }

      if (this.actionType == 3) {
         if (this.charges > 0) {
            this.tickCharges();
         }

         if (this.hasDeadline()) {
            this.tickDeadline();
         }
      }

   }

   /**
    * Takes at most one minute step per call, and only when 60 whole seconds of frameTime have
    * passed and there is no deadline. Example: lastTickTime 1000 and frameTime 61500 give 60, so
    * charges drop by one and lastTickTime becomes 61000.
    */
   private void tickCharges() {
      if ((GameMain.frameTime - this.lastTickTime) / 1000L >= 60L && !this.hasDeadline()) {
         this.lastTickTime += 60000L;
         --this.charges;
         // Relies on texts[0] being the charges row, which buildFilteredOptions ensures by putting
         // it first whenever charges are positive; lineStyles is allocated together with texts.
         if (null != this.texts) {
            // Category 14 shows the remaining duration and blanks the row at zero. Other
            // categories with an owner name show the time left while charges remain, and at zero
            // turn the row into the owner row in style 0.
            if (this.category == 14) {
               if (this.charges > 0) {
                  if (this.category == 14) {
                     this.texts[0] = (new StringBuffer()).append(Strings.durationLabel).append(GameHud.formatTime(this.charges)).toString();
                  } else {
                     this.lineStyles[0] = 0;
                     this.texts[0] = (new StringBuffer()).append(Strings.ownerLabel).append(this.ownerName).toString();
                  }
               } else {
                  this.texts[0] = "";
               }
            } else if (null != this.ownerName) {
               if (this.charges > 0) {
                  this.texts[0] = (new StringBuffer()).append(Strings.timeLeftLabel).append(GameHud.formatTime(this.charges)).toString();
               } else {
                  this.lineStyles[0] = 0;
                  this.texts[0] = (new StringBuffer()).append(Strings.ownerLabel).append(this.ownerName).toString();
               }
            }
         }
      }

   }

   /**
    * The short is widened into the int count.
    */
   public final void setCount(short count) {
      this.stackCount = count;
   }

   /**
    * Also steps once per 60 seconds of frameTime, but measures the time left from startMillis with
    * Clock.now() instead of counting steps. Example: deadlineMinutes 120 and 1830000 ms elapsed
    * give 120 - 30 = 90 minutes left.
    */
   private void tickDeadline() {
      if ((GameMain.frameTime - this.lastTickTime) / 1000L >= 60L) {
         this.lastTickTime += 60000L;
         int minutesLeft = (int)((long)this.deadlineMinutes - this.elapsedMillis() / 60000L);
         if (null != this.texts) {
            // Category 14 shows the minutes left, or a blank row once they reach 0; other
            // categories with an owner name show the owner row, replacing whatever texts[0] held.
            if (this.category == 14) {
               if (minutesLeft > 0) {
                  if (this.category == 14) {
                     this.texts[0] = (new StringBuffer()).append(Strings.durationLabel).append(GameHud.formatTime(minutesLeft)).toString();
                  } else {
                     this.lineStyles[0] = 0;
                     this.texts[0] = (new StringBuffer()).append(Strings.ownerLabel).append(this.ownerName).toString();
                  }
               } else {
                  this.texts[0] = "";
               }
            } else if (null != this.ownerName) {
               this.lineStyles[0] = 0;
               this.texts[0] = (new StringBuffer()).append(Strings.ownerLabel).append(this.ownerName).toString();
            }
         }
      }

   }

   private boolean isTimed() {
      return this.deadlineMinutes > -1;
   }

   /**
    * Returns true only while name is null and ItemDef has no named entry for itemKey, which makes
    * the draw methods return early; otherwise it returns false. On success it copies name, icon
    * and category, and builds options from def.stats only when there are none, pairing each stat
    * with its index.
    */
   public final boolean loadDefinition() {
      if (null == this.name) {
         ItemDef def;
         if ((def = ItemDef.get(this.itemKey)) != null && null != def.name) {
            this.name = def.name;
            this.spriteId = def.iconId;
            this.category = def.category;
            if (null == this.options) {
               Item2[] stats = new Item2[def.stats.length];

               for(int i = 0; i < def.stats.length; ++i) {
                  stats[i] = new Item2(i, def.stats[i]);
               }

               this.options = stats;
               // buildSimpleOptions reads stats by position, which matches the index given to each
               // Item2 here.
               this.buildSimpleOptions();
               return false;
            }

            return false;
         }

         // The draw methods call this on every frame while name is null, so the lookup and the
         // alert repeat until the definition arrives.
         ItemDef.get(this.itemKey);
         GameMain.showAlert(Strings.loadingMessage);
         return true;
      }

      return false;
   }

   /**
    * Lines are counted from non-null stats, plus one when an owner is set. The owner
    * line always goes in the last slot.
    */
   public final void buildOptionTexts() {
      if (!isDataMissing()) {
         int lineCount = 0;
         int statCount = this.options.length;

         for(int i = 0; i < statCount; ++i) {
            Item2 stat;
            if ((stat = this.options[i]) != null) {
               ++lineCount;
            }
         }

         if (!this.ownerName.equals("")) {
            ++lineCount;
         }

         this.lines = new String[lineCount];
         this.lineColors = new int[lineCount];
         int titleWidth;
         // The name's width in titleFont can widen the panel too, even though the name is not one
         // of these rows.
         if ((titleWidth = Fonts.titleFont.stringWidth(this.name)) > this.textWidth - 10) {
            this.textWidth = titleWidth + 10;
         }

         int statTotal = this.options.length;
         int lineIndex = 0;

         for(int i = 0; i < statTotal; ++i) {
            Item2 stat;
            if ((stat = this.options[i]) != null) {
               // A zero value shows just the stat name; its colour stays 0 and its width is not
               // measured.
               if (stat.value == 0) {
                  this.lines[lineIndex] = optionNames[stat.type];
               } else {
                  if (this.category == 14) {
                     if (stat.maxValue > 0) {
                        // Category 14 shows a range. Example: type 1 with value 1250 and maxValue
                        // 20 gives "Name: 12.5%-20", because formatOption turns 1250 into "12.5%".
                        this.lines[lineIndex] = (new StringBuffer()).append(optionNames[stat.type]).append(": ").append(formatOption(optionTypes[stat.type], stat.value)).append("-").append(stat.maxValue).toString();
                     } else {
                        this.lines[lineIndex] = (new StringBuffer()).append(optionNames[stat.type]).append(": ").append(formatOption(optionTypes[stat.type], stat.value)).toString();
                     }
                  } else if (optionNames[stat.type].indexOf("#") > -1) {
                     // A "#" in the name is replaced by the formatted value instead of adding ":
                     // value".
                     this.lines[lineIndex] = Clock.replace(optionNames[stat.type], "#", formatOption(optionTypes[stat.type], stat.value));
                  } else {
                     // Stat type 70 is shown with dot-grouped digits through abbrevNum, so 25000
                     // shows as "25.000".
                     this.lines[lineIndex] = (new StringBuffer()).append(optionNames[stat.type]).append(": ").append(stat.type == 70 ? InventoryItem.abbrevNum((long)stat.value) : formatOption(optionTypes[stat.type], stat.value)).toString();
                  }

                  this.lineColors[lineIndex] = optionColors[stat.type];
                  int lineWidth;
                  if ((lineWidth = Fonts.textFont.stringWidth(this.lines[lineIndex])) > this.textWidth - 10) {
                     this.textWidth = lineWidth + 10;
                  }
               }

               ++lineIndex;
            }
         }

         try {
            if (!this.ownerName.equals("")) {
               // The owner row takes the last slot reserved by the count above, in colour 0; any
               // exception here is swallowed.
               this.lineColors[this.lineColors.length - 1] = 0;
               this.lines[this.lines.length - 1] = (new StringBuffer()).append(Strings.ownerLabel).append(this.ownerName).toString();
            }
         } catch (Exception ignored) {
            ;
         }

         if (this.textWidth > 200 && GameMain.isSmallScreen) {
            this.textWidth = 130;
         }

         // wrapOptionLines then splits long rows, but only for type-3 items.
         this.wrapOptionLines();
      }
   }

   /**
    * Builds rows from stats whose value is above 0, naming each by its position in options rather
    * than by stat type. Every entry of options must be non-null, since the second loop reads
    * stat.value without a check, and the option tables must be at least as long as options.
    */
   public final void buildSimpleOptions() {
      if (!isDataMissing()) {
         int lineCount = 0;
         int statCount = this.options.length;

         for(int i = 0; i < statCount; ++i) {
            Item2 stat;
            if ((stat = this.options[i]) != null && stat.value > 0) {
               ++lineCount;
            }
         }

         this.lines = new String[lineCount];
         this.lineColors = new int[lineCount];
         int lineIndex = 0;
         int titleWidth;
         if ((titleWidth = Fonts.titleFont.stringWidth(this.name)) > this.textWidth - 10) {
            this.textWidth = titleWidth + 10;
         }

         int statTotal = this.options.length;

         // stats are matched to names by their position here
         for(int i = 0; i < statTotal; ++i) {
            Item2 stat = this.options[i];
            if (stat.value > 0) {
               if (optionNames[i].indexOf("#") > -1) {
                  // The value is inserted as plain digits, not through formatOption; option type 1
                  // only gets a bare "%" added, so value 15 gives "Name: 15%".
                  this.lines[lineIndex] = Clock.replace(optionNames[i], "#", (new StringBuffer()).append(stat.value).toString());
               } else {
                  this.lines[lineIndex] = (new StringBuffer()).append(optionNames[i]).append(": ").append(stat.value).toString();
                  if (optionTypes[i] == 1) {
                     String[] current;
                     (current = this.lines)[lineIndex] = (new StringBuffer()).append(current[lineIndex]).append("%").toString();
                  }
               }

               this.lineColors[lineIndex] = optionColors[i];
               int lineWidth;
               if ((lineWidth = Fonts.textFont.stringWidth(this.lines[lineIndex])) > this.textWidth - 10) {
                  this.textWidth = lineWidth + 10;
               }

               ++lineIndex;
            }
         }

         if (this.textWidth > 200 && GameMain.isSmallScreen) {
            this.textWidth = 130;
         }

         this.wrapOptionLines();
      }
   }

   /**
    * Does nothing while name is null or the tables are missing. Stats of option type 4 move into
    * subEntries, stats whose option type is listed in hiddenStatTypes are dropped, and the rest
    * become rows; then the extra rows in texts are counted and filled.
    */
   public final void buildFilteredOptions() {
      if (null != this.name && !isDataMissing()) {
         int statCount = this.options.length;
         ObjectList shown = new ObjectList((byte)0);

         for(int i = 0; i < statCount; ++i) {
            Item2 stat;
            if ((stat = this.options[i]) != null) {
               if (optionTypes[stat.type] != 4) {
                  short type = optionTypes[stat.type];
                  int j = 0;

                  boolean visible;
                  // Linear scan: visible stays true unless the option type equals one of the
                  // hiddenStatTypes entries.
                  while(true) {
                     if (j >= hiddenStatTypes.length) {
                        visible = true;
                        break;
                     }

                     if (type == hiddenStatTypes[j]) {
                        visible = false;
                        break;
                     }

                     ++j;
                  }

                  if (visible) {
                     shown.add(stat);
                  }
               } else {
                  ObjectProperty property = new ObjectProperty();
                  property.itemId = stat.value;
                  this.subEntries.add(property);
               }
            }
         }

         int shownCount = shown.size();
         this.lines = new String[shownCount];
         this.lineColors = new int[shownCount];
         int titleWidth;
         if ((titleWidth = Fonts.titleFont.stringWidth(this.name)) > this.textWidth - 10) {
            this.textWidth = titleWidth + 10;
         }

         for(int i = 0; i < shownCount; ++i) {
            Item2 stat;
            if ((stat = (Item2)shown.get(i)) != null) {
               if (stat.value == 0) {
                  this.lines[i] = optionNames[stat.type];
               } else {
                  if (this.category == 14) {
                     if (stat.maxValue > 0) {
                        this.lines[i] = (new StringBuffer()).append(optionNames[stat.type]).append(": ").append(formatOption(optionTypes[stat.type], stat.value)).append("-").append(stat.maxValue).toString();
                     } else {
                        this.lines[i] = (new StringBuffer()).append(optionNames[stat.type]).append(": ").append(formatOption(optionTypes[stat.type], stat.value)).toString();
                     }
                  } else if (optionNames[stat.type].indexOf("#") > -1) {
                     this.lines[i] = Clock.replace(optionNames[stat.type], "#", formatOption(optionTypes[stat.type], stat.value));
                  } else {
                     this.lines[i] = (new StringBuffer()).append(optionNames[stat.type]).append(": ").append(stat.type == 70 ? InventoryItem.abbrevNum((long)stat.value) : formatOption(optionTypes[stat.type], stat.value)).toString();
                  }
               }

               // Unlike buildOptionTexts, the colour is set for zero-value rows too, though their
               // width is still not measured.
               this.lineColors[i] = optionColors[stat.type];
               int lineWidth;
               if ((lineWidth = Fonts.textFont.stringWidth(this.lines[i])) > this.textWidth - 10) {
                  this.textWidth = lineWidth + 10;
               }
            }
         }

         // Each condition here matches one row filled below, so the array length equals the rows
         // written. The fill order is charges, deadline, type label, price, amount, extra count,
         // which keeps the charges row at texts[0].
         int extraLines = 0;
         if (this.charges > 0) {
            ++extraLines;
         }

         boolean hasDeadline = this.hasDeadline();
         this.elapsedMillis();
         if (hasDeadline) {
            ++extraLines;
         }

         if (this.price > 0L) {
            ++extraLines;
         }

         if (this.actionType == 3 && this.optionIndex < 4 && this.optionIndex > -1) {
            ++extraLines;
         }

         if (this.category != 14 && this.extraCount > 0) {
            ++extraLines;
         }

         boolean showAmount;
         // The amount row needs a positive price as well as a positive amount.
         if (showAmount = this.amount > 0L && this.price > 0L) {
            ++extraLines;
         }

         if (extraLines > 0) {
            this.texts = new String[extraLines];
            this.lineStyles = new int[extraLines];
            int index = 0;
            if (this.charges > 0) {
               // The time row has style 6; category 14 uses the duration label instead of the
               // time-left label.
               this.lineStyles[0] = 6;
               if (this.category == 14) {
                  this.texts[0] = (new StringBuffer()).append(Strings.durationLabel).append(GameHud.formatTime(this.charges)).toString();
               } else {
                  this.texts[0] = (new StringBuffer()).append(Strings.timeLeftLabel).append(GameHud.formatTime(this.charges)).toString();
               }

               int chargesWidth;
               if ((chargesWidth = Fonts.textFont.stringWidth(this.texts[0])) > this.textWidth - 10) {
                  this.textWidth = chargesWidth + 10;
               }

               ++index;
            }

            if (hasDeadline) {
               // A deadline adds an owner row in style 0; for category 14, tickDeadline later
               // writes the minutes left into texts[0].
               this.lineStyles[index] = 0;
               this.texts[index] = (new StringBuffer()).append(Strings.ownerLabel).append(this.ownerName).toString();
               ++index;
            }

            if (this.actionType == 3 && this.optionIndex < 4 && this.optionIndex > -1) {
               // The condition above keeps optionIndex within 0 to 3, and GameScene.player must be
               // set for the class comparison.
               this.texts[index] = (new StringBuffer()).append("[").append(Strings.typeLabels[this.optionIndex]).append("]").toString();
               if (this.optionIndex == GameScene.player.classId) {
                  this.lineStyles[index] = 0;
               } else {
                  this.lineStyles[index] = 6;
               }

               ++index;
            }

            if (this.price > 0L) {
               // Here the price is printed as raw digits, while setDescription groups it with
               // abbrevNum.
               this.texts[index] = (new StringBuffer()).append(Strings.priceLabel).append(": ").append(this.price).append(this.getValueSuffix()).toString();
               // Style 1 marks the premium currency and 2 the regular one; getValueSuffix picks
               // the matching name.
               this.lineStyles[index] = this.unitType != 1 ? 2 : 1;
               ++index;
            }

            if (showAmount) {
               this.texts[index] = (new StringBuffer()).append(Strings.amountLabel).append(": ").append(this.amount).append(this.getAmountSuffix()).toString();
               this.lineStyles[index] = this.priceUnit != 1 ? 2 : 1;
               ++index;
            }

            if (this.category != 14 && this.extraCount > 0) {
               // The extra-count row comes last, so index is not advanced after it.
               this.texts[index] = (new StringBuffer()).append(Strings.extraCountLabel).append(this.extraCount).toString();
               this.lineStyles[index] = 0;
               int extraWidth;
               if ((extraWidth = Fonts.textFont.stringWidth(this.texts[index])) > this.textWidth - 10) {
                  this.textWidth = extraWidth + 10;
               }
            }
         } else {
            this.texts = null;
            this.lineStyles = null;
         }

         if (this.textWidth > 200 && GameMain.isSmallScreen) {
            this.textWidth = 130;
         }

         this.wrapOptionLines();
      }
   }

   /**
    * Replaces lines with the description wrapped to the panel width: InfoPanel.itemWidth - 5 when
    * that is set, else 86, widened to 120 when the text would fill more than three quarters of the
    * screen height or the name is wider than 70 in headerFont. Example: itemWidth 0, textMargin 12
    * and screen height 320 allow 19 wrapped rows, since (1 + 19) * 12 = 240 is not above 240.
    */
   public void setDescription(String text) {
      this.textWidth = 86;
      if (0 < InfoPanel.itemWidth) {
         this.textWidth = InfoPanel.itemWidth - 5;
      }

      this.lines = Fonts.textFont.wrap(text, this.textWidth - 5);
      if (0 == InfoPanel.itemWidth && ((1 + this.lines.length) * GameMain.textMargin > GameMain.screenHeight / 4 * 3 || Fonts.headerFont.stringWidth(this.name) > 70)) {
         this.textWidth = 120;
         this.lines = Fonts.textFont.wrap(text, this.textWidth - 5);
      }

      this.lineColors = new int[this.lines.length];

      for(int i = 0; i < this.lineColors.length; ++i) {
         this.lineColors[i] = 0;
      }

      int extraLines = 0;
      if (this.price > 0L) {
         ++extraLines;
      }

      // The amount row counts only with a positive price. Price 500 with amount 10 gives two rows,
      // price then amount; price 500 alone gives one; price 0 gives none and leaves texts null,
      // whatever the amount.
      if (this.amount > 0L && this.price > 0L) {
         ++extraLines;
      }

      if (extraLines > 0) {
         this.texts = new String[extraLines];
         this.lineStyles = new int[extraLines];
         if (this.price > 0L) {
            if (this.amount > 0L) {
               this.texts[extraLines - 2] = (new StringBuffer()).append(Strings.priceLabel).append(": ").append(InventoryItem.abbrevNum(this.price)).append(this.getValueSuffix()).toString();
               // Style 5 marks the premium currency here, where buildFilteredOptions uses 1; the
               // price goes through abbrevNum, so 1500 shows as "1.500".
               this.lineStyles[extraLines - 2] = this.unitType != 1 ? 2 : 5;
            } else {
               this.texts[extraLines - 1] = (new StringBuffer()).append(Strings.priceLabel).append(": ").append(InventoryItem.abbrevNum(this.price)).append(this.getValueSuffix()).toString();
               this.lineStyles[extraLines - 1] = this.unitType != 1 ? 2 : 5;
            }
         }

         if (this.amount > 0L) {
            this.texts[extraLines - 1] = (new StringBuffer()).append(Strings.amountLabel).append(": ").append(InventoryItem.abbrevNum(this.amount)).append(this.getAmountSuffix()).toString();
            this.lineStyles[extraLines - 1] = this.priceUnit != 1 ? 2 : 5;
         }
      } else {
         this.texts = null;
         this.lineStyles = null;
      }

      if (this.textWidth > 200 && GameMain.isSmallScreen) {
         this.textWidth = 120;
      }

      // Description rows are only re-split for type-3 items.
      this.wrapOptionLines();
   }

   /**
    * Like drawDetailed, without the stack count or alternate frames; when asked for an empty frame
    * with no level, it draws frame image 0 instead of 7.
    */
   public final void drawMinimal(Canvas canvas, int x, int y, int size, int barStyle, int barOffset, boolean showEmptyFrame) {
      Item3 icon = null;
      if (null == this.name) {
         if (this.loadDefinition()) {
            return;
         }
      } else {
         if (this.level > 0) {
            int frame = this.level;
            if (this.level >= 20 && this.level < 30) {
               frame = 8;
            } else if (this.level >= 30 && this.level < 40) {
               frame = 7;
            } else if (this.level >= 40 && this.level < 50) {
               frame = 6;
            }

            if (frame > 8) {
               frame = 8;
            }

            canvas.drawImage(ActionBar.frameImages[frame - 1], x - size / 2 + 2, y - size / 2 + 2, 0);
         } else if (showEmptyFrame) {
            canvas.drawImage(ActionBar.frameImages[0], x - size / 2 + 2, y - size / 2 + 2, 0);
         }

         Item3 overlay;
         if (this.overlayItemId != -1 && (overlay = ItemRegistry.getForType4(this.overlayItemId)) != null && null != overlay.sprite) {
            if (ImageUtil.getHeight(overlay.sprite.image) / 27 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.overlayFrame = (byte)((this.overlayFrame + 1) % frameCount);
               }

               canvas.drawRegion(overlay.sprite, 0, pingPongFrames[this.overlayFrame] * 27, 27, 27, 0, x - size / 2 + 2 + 1, y - size / 2 + 2 + 1, 0);
            } else {
               canvas.drawImage(overlay.sprite, x - size / 2 + 2 + 1, y - size / 2 + 2 + 1, 0);
            }
         }

         if (this.actionType == 6) {
            if (this.price <= 0L) {
               canvas.drawImage(ActionBar.frameImages[0], x - size / 2 + 2, y - size / 2 + 2, 0);
            }

            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 5) {
            icon = ItemRegistry.getForType5((short)this.spriteId);
         } else if (this.actionType == 4) {
            icon = ItemRegistry.getForType4((short)this.spriteId);
         } else if (this.actionType == 3) {
            icon = ItemRegistry.getForType3((short)this.spriteId);
         } else if (this.actionType == 7) {
            icon = ItemRegistry.getForType7((short)this.spriteId);
         } else if (this.actionType == 8) {
            icon = ItemRegistry.getForType8((short)this.itemId);
         } else if (this.actionType == 9) {
            icon = ItemRegistry.getForType9((short)this.spriteId);
         }

         if (null != icon && null != icon.sprite) {
            if (ImageUtil.getHeight(icon.sprite.image) / 18 == 3) {
               if (GameMain.frameCounter % 6 == 0) {
                  int frameCount;
                  if ((frameCount = pingPongFrames.length) == 0) {
                     frameCount = 1;
                  }

                  this.animFrame = (byte)((this.animFrame + 1) % frameCount);
               }

               canvas.drawRegion(icon.sprite, 0, pingPongFrames[this.animFrame] * 18, 18, 18, 0, x + 3, y + 3, 3);
            } else {
               canvas.drawImage(icon.sprite, x + 3, y + 3, 3);
            }
         } else {
            Constants.drawPlaceholder(canvas, 0, x + 3, y + 3, 3);
         }

         if (this.actionType == 3 && this.progress > 0) {
            int barValue = this.progress;
            if (this.category == 7) {
               barValue = this.progress / 2;
            }

            Constants.progressBar.draw(x + 1 + barOffset, y + 1 + barOffset, barValue, size - 5, canvas, barStyle);
         }
      }

      if (this.marked > 0) {
         canvas.drawImage(ActionBar.getLockImage(), x + 6, y - 9, 0);
      }

      if (this.isTimed()) {
         canvas.drawImage(Constants.timerIcon, x - 9, y - 9, 0);
      }

      if (this.badgeCount > 0) {
         canvas.drawImage(ActionBar.getStarsImage(), x - 9, y + 13, 36);
         Fonts.countFont.drawString(canvas, (new StringBuffer()).append(this.badgeCount).toString(), x - 2, y + size / 2 - 9, 0);
      }

      if (this.actionType == 3) {
         if (this.charges > 0) {
            this.tickCharges();
         }

         if (this.hasDeadline()) {
            this.tickDeadline();
         }
      }

   }

   /**
    * Formats a stat value by option type. Type 1 is hundredths as a percent: 1200 gives "12%",
    * 1250 "12.5%", 1205 "12.05%". Type 2 is thousandths of a second with a comma, 2500 giving
    * "2,5s" and later digits dropped. Type 3 appends "$", 4 gives one space, 6 appends the
    * currency name, 7 gives "", and any other type gives plain digits.
    */
   public static String formatOption(int type, int value) {
      return type == 1 ? (value % 100 == 0 ? (new StringBuffer()).append(value / 100).append("%").toString() : (value % 10 == 0 ? (new StringBuffer()).append(value / 100).append(".").append(value % 100 / 10).append("%").toString() : (new StringBuffer()).append(value / 100).append(".").append(value % 100 / 10).append(value % 10).append("%").toString())) : (type == 2 ? (new StringBuffer()).append(value / 1000).append(",").append(value % 1000 / 100).append("s").toString() : (type == 3 ? (new StringBuffer()).append(value).append("$").toString() : (type == 4 ? " " : (type == 6 ? (new StringBuffer()).append(value).append(" ").append(Strings.currencyName).toString() : (type == 7 ? "" : (new StringBuffer()).append(value).toString())))));
   }

   /**
    * unitType 1 selects the premium name; the leading space lets the suffix follow a number
    * directly.
    */
   public final String getValueSuffix() {
      String suffix = (new StringBuffer()).append(" ").append(Strings.currencyName).toString();
      if (this.unitType == 1) {
         suffix = (new StringBuffer()).append(" ").append(Strings.premiumCurrencyName).toString();
      }

      return suffix;
   }

   /**
    * Empty when amount is not positive; otherwise the name is picked by priceUnit, not unitType.
    */
   public final String getAmountSuffix() {
      if (this.amount <= 0L) {
         return "";
      } else {
         String suffix = (new StringBuffer()).append(" ").append(Strings.currencyName).toString();
         if (this.priceUnit == 1) {
            suffix = (new StringBuffer()).append(" ").append(Strings.premiumCurrencyName).toString();
         }

         return suffix;
      }
   }

   /**
    * Linear scan returning the first item whose itemId and actionType both match; null entries are
    * skipped, and null comes back when nothing matches or the list is empty.
    */
   public static InventoryItem findInList(int type, short id, ObjectList list) {
      int count = list.size();

      for(int i = 0; i < count; ++i) {
         InventoryItem item;
         if ((item = (InventoryItem)list.get(i)) != null && item.itemId == id && item.actionType == type) {
            return item;
         }
      }

      return null;
   }

   /**
    * Same search as findInList, but always over the shared allItems list.
    */
   public static InventoryItem findInItems(int type, int id) {
      int count = allItems.size();

      for(int i = 0; i < count; ++i) {
         InventoryItem item;
         if ((item = (InventoryItem)allItems.get(i)) != null && item.itemId == id && item.actionType == type) {
            return item;
         }
      }

      return null;
   }

   /**
    * Finds the first type-4 item in allItems with this itemId and typeId. typeId is a byte, so a
    * code outside -128 to 127 never matches.
    */
   public static InventoryItem findByTemplate(int code, short id) {
      int count = allItems.size();

      for(int i = 0; i < count; ++i) {
         InventoryItem item;
         if ((item = (InventoryItem)allItems.get(i)) != null && item.itemId == id && item.actionType == 4 && item.typeId == code) {
            return item;
         }
      }

      return null;
   }

   /**
    * Finds the first type-4 item of the typeId group, whatever its itemId; when several share the
    * group, list order decides which one is returned.
    */
   public static InventoryItem findFirst(int code) {
      int count = allItems.size();

      for(int i = 0; i < count; ++i) {
         InventoryItem item;
         if ((item = (InventoryItem)allItems.get(i)) != null && item.actionType == 4 && item.typeId == code) {
            return item;
         }
      }

      return null;
   }

   /**
    * Type-3 items match on itemId and all others on slot, so the same id can find different kinds
    * of item depending on list order.
    */
   public static InventoryItem findByItemId(short id) {
      int count = allItems.size();

      for(int i = 0; i < count; ++i) {
         InventoryItem item;
         if ((item = (InventoryItem)allItems.get(i)) != null) {
            if (item.isTypeThree()) {
               if (item.itemId == id) {
                  return item;
               }
            } else if (item.slot == id) {
               return item;
            }
         }
      }

      return null;
   }

   /**
    * Looks up the definition cache by the decimal string of id and returns the stored
    * InventoryItem, or null. While a request is pending the entry may be the nameless placeholder
    * from storeCachedDef, so callers check name.
    */
   public static InventoryItem findItemById(int id) {
      InventoryItem def = null;
      Object cached;
      if ((cached = ItemDef.cache.get((new StringBuffer()).append(id).toString())) != null) {
         def = (InventoryItem)cached;
      }

      if (def != null) {
         return def;
      } else {
         return null;
      }
   }

   /**
    * An empty entry is cached before the request is sent, so a findItemById call made in the
    * meantime finds an entry instead of null.
    */
   public static void storeCachedDef(int id) {
      InventoryItem def = new InventoryItem();
      ItemDef.cache.put((new StringBuffer()).append(id).toString(), def);
      // The id goes out as a short, so it must lie within short range to be requested unchanged.
      PacketSender.getInstance().requestItem((short)id);
   }

   public final void setLevel(int level) {
      this.level = level;
   }

   /**
    * Always sets type 7. The fourth argument is ignored. Wrapping needs name and price set first,
    * because setDescription reads both.
    */
   public final void initFull(int itemId, String name, int spriteId, int unusedValue, long price, byte unitType, String description, int maxCharges, byte sizeClass, byte groupId, byte spawnFlag, long amount, byte priceUnit) {
      this.name = name;
      this.spriteId = spriteId;
      this.itemId = itemId;
      this.amount = amount;
      this.priceUnit = priceUnit;
      this.actionType = 7;
      this.price = price;
      this.unitType = unitType;
      this.maxCharges = maxCharges;
      this.groupId = groupId;
      this.spawnFlag = spawnFlag;
      this.description = description;
      this.sizeClass = sizeClass;
      if (null != description) {
         this.setDescription(description);
      }

      // initFull, initBasic and initItem set 2, while most constructors and the typed create
      // overloads set 1.
      this.initState = 2;
   }

   /**
    * Same as initFull but leaves itemId, amount and priceUnit untouched; the (itemId, stackCount)
    * constructor relies on this to keep the id it already set.
    */
   public final void initBasic(String name, int spriteId, int unusedValue, long price, byte unitType, String description, int maxCharges, byte sizeClass, byte groupId, byte spawnFlag) {
      this.name = name;
      this.spriteId = spriteId;
      this.actionType = 7;
      this.price = price;
      this.unitType = unitType;
      this.maxCharges = maxCharges;
      this.groupId = groupId;
      this.spawnFlag = spawnFlag;
      this.description = description;
      this.sizeClass = sizeClass;
      // setDescription runs last, after name and price are assigned, because it reads both.
      if (null != description) {
         this.setDescription(description);
      }

      this.initState = 2;
   }

   /**
    * The guard comes down to lines holding at least two rows. Only type-3 items change: the first
    * row is kept as it is, and every later row is split to textWidth, each piece taking its source
    * row's colour. Example: three rows where the second wraps into two pieces end up as four rows.
    */
   private void wrapOptionLines() {
      if (this.lines != null && (null == this.lines || this.lines.length != 1) && this.lines.length != 0) {
         if (this.actionType == 3) {
            int wrapWidth = this.textWidth;
            ObjectList wrapped = new ObjectList((byte)0);
            String title = this.lines[0];
            int titleColor = this.lineColors[0];
            int lineCount = this.lines.length;

            // every line after the title is wrapped to the panel width
            for(int i = 1; i < lineCount; ++i) {
               String[] parts = Fonts.textFont.wrap(this.lines[i], wrapWidth);

               for(int j = 0; j < parts.length; ++j) {
                  TextLine line;
                  (line = new TextLine()).text = parts[j];
                  // Colours pass through a byte here, so only values from -128 to 127 come out
                  // unchanged.
                  line.style = (byte)this.lineColors[i];
                  wrapped.add(line);
               }
            }

            // Both arrays are replaced together, so they keep the same length.
            this.lines = new String[1 + wrapped.size()];
            this.lineColors = new int[1 + wrapped.size()];
            this.lines[0] = title;
            this.lineColors[0] = titleColor;
            int wrappedCount = wrapped.size();

            for(int i = 0; i < wrappedCount; ++i) {
               TextLine line;
               if ((line = (TextLine)wrapped.get(i)) != null) {
                  this.lines[i + 1] = line.text;
                  this.lineColors[i + 1] = line.style;
               }
            }

         }
      }
   }

   /** Whether the item may be put in a trade (0 bound). */
   public byte tradable = 1;
   /** Sale state of a listed item: 0 not listed, 1 listed, 2 sold. */
   public byte sellState;
   /** Shows the extra (owner and time) lines in the tooltip. */
   public boolean showExtra;
   /** Sub-type of a type-7 catalog item (11 material, 49 sellable in bulk...). */
   public int subType;
   public int upgradeLevel;
   /** Lock (binding) state of a type-3 item; 15 and above can't be upgraded. */
   public int lockState;
   public byte bindState;
   public short serial = -1;
   /** Poll counter while the details are missing (a request goes out every 100 ticks). */
   public int requestTicks;
   public byte tier;
   public short slotIndex = -1;
   public int refineLevel;
   public int socketCount;
   /**
    * Set only by the six-argument constructor, narrowed to a byte.
    */
   public byte levelRequired;
   /** Id and name of the character the item came from. */
   public int ownerId = -1;

   /**
    * Leaves name null and itemKey 0; storeCachedDef stores such an empty item as a cache
    * placeholder, and create fills one in field by field.
    */
   public InventoryItem() {
   }

   /** A type-6 box of the shop list: its contents are the options (item id, count). */
   public InventoryItem(int itemId, String name, int stackCount, int level, int actionType, Item2[] contents, int spriteId, long price, int slot, int groupId, int spawnFlag) {
      // No text rows are built here, so lines and texts stay null until a builder runs; slot,
      // groupId and spawnFlag are narrowed by casts.
      this.itemId = itemId;
      this.name = name;
      this.stackCount = stackCount;
      this.level = level;
      this.actionType = actionType;
      this.options = contents;
      this.spriteId = spriteId;
      this.price = price;
      this.slot = (short)slot;
      this.groupId = (byte)groupId;
      this.spawnFlag = (byte)spawnFlag;
      this.initState = 1;
   }

   /** An item of a trade offer (opcode 36, modes 2 and 3). */
   public InventoryItem(int itemId, String name, int stackCount, int spriteId, int actionType, String description, Item2[] options, int level, int progress, int itemKey, int optionIndex, int groupId, int spawnFlag) {
      this.itemId = itemId;
      this.name = name;
      this.stackCount = stackCount;
      this.spriteId = spriteId;
      this.actionType = actionType;
      this.options = options;
      this.level = level;
      this.progress = (byte)progress;
      this.itemKey = (short)itemKey;
      this.optionIndex = optionIndex;
      this.groupId = (byte)groupId;
      this.spawnFlag = (byte)spawnFlag;
      this.description = description;
      // A non-empty description wins, and its wrapped text replaces stat rows; otherwise stats
      // become rows only when both options and name are present.
      if (null != description && description.length() > 0) {
         this.setDescription(description);
      } else if (null != options && null != name) {
         this.buildFilteredOptions();
      }
      this.initState = 1;
   }

   /** A type-5 entry (a creature card): its name, picture, text, level and count. */
   public InventoryItem(int itemId, String name, int spriteId, String description, int level, int stackCount) {
      this.itemId = itemId;
      this.name = name;
      this.spriteId = spriteId;
      this.description = description;
      this.level = level;
      this.stackCount = stackCount;
      this.actionType = 5;
      // setDescription reads name and price, and name is assigned above.
      if (null != description) {
         this.setDescription(description);
      }
      this.initState = 1;
   }

   /** An entry of a choice list or of the item catalog: name, id, value, and its kind. */
   public InventoryItem(String name, int itemId, int price, int sizeClass, int actionType, int levelRequired) {
      this.name = name;
      this.itemId = itemId;
      // The int price widens to long, while sizeClass and levelRequired are narrowed to bytes.
      this.price = price;
      this.sizeClass = (byte)sizeClass;
      this.actionType = actionType;
      this.levelRequired = (byte)levelRequired;
      this.initState = 1;
   }

   /** A catalog (type-7) entry of a shop list, filled from the cached definition when there is one. */
   public InventoryItem(int itemId, int stackCount) {
      this.itemId = itemId;
      this.stackCount = stackCount;
      this.actionType = 7;
      // Without a named cached entry, name stays null and initState stays 0, so the draw methods
      // fall back to loadDefinition with itemKey, which is 0 unless set later.
      InventoryItem def = findItemById(itemId);
      if (def != null && def.name != null) {
         this.initBasic(def.name, def.spriteId, 0, def.price, def.unitType, def.description, def.maxCharges, def.sizeClass, def.groupId, def.spawnFlag);
      }
   }

   /**
    * An equipment (or other typed) item as the server sends it. When the name is null it comes
    * from the template of itemKey (loadDefinition).
    */
   public static InventoryItem create(int itemId, String name, int spriteId, int progress, int level, int optionIndex, int actionType, Item2[] options, int category, boolean selected, int itemKey, long price, int extraCount, int groupId, int spawnFlag, int deadlineMinutes, int maxCharges, int marked) {
      InventoryItem item = new InventoryItem();
      item.itemId = itemId;
      item.name = name;
      item.spriteId = spriteId;
      item.progress = (byte)progress;
      item.level = level;
      item.optionIndex = optionIndex;
      item.actionType = actionType;
      item.options = options;
      item.category = category;
      item.selected = selected;
      item.itemKey = (short)itemKey;
      item.price = price;
      item.extraCount = extraCount;
      item.groupId = (byte)groupId;
      item.spawnFlag = (byte)spawnFlag;
      item.deadlineMinutes = deadlineMinutes;
      item.maxCharges = maxCharges;
      item.marked = (byte)marked;
      // A deadline of 0 or more starts the clock now; lastTickTime starts at the current
      // frameTime, so the first minute step comes 60 seconds later.
      if (deadlineMinutes > -1) {
         item.startMillis = Clock.now();
      }
      item.lastTickTime = GameMain.frameTime;
      // Nameless items get their rows later, from loadDefinition through buildSimpleOptions.
      if (null != options && null != name) {
         item.buildFilteredOptions();
      }
      item.initState = 1;
      return item;
   }

   /** The same, for an item that belongs to another character (id and name). */
   public static InventoryItem create(int itemId, String name, int spriteId, int progress, int level, int optionIndex, int actionType, Item2[] options, int category, boolean selected, int itemKey, long price, int extraCount, int groupId, int spawnFlag, int deadlineMinutes, int maxCharges, int marked, int ownerId, String ownerName) {
      InventoryItem item = create(itemId, name, spriteId, progress, level, optionIndex, actionType, options, category, selected, itemKey, price, extraCount, groupId, spawnFlag, deadlineMinutes, maxCharges, marked);
      item.ownerId = ownerId;
      // A null ownerName keeps the default "", so buildOptionTexts can still call equals on it.
      if (null != ownerName) {
         item.ownerName = ownerName;
      }
      return item;
   }

   /** A catalog (type-7) item with its stack count. */
   public static InventoryItem create(int itemId, String name, int spriteId, int unusedValue, long price, byte unitType, String description, int maxCharges, byte sizeClass, int stackCount, byte groupId, byte spawnFlag, long amount, byte priceUnit) {
      InventoryItem item = new InventoryItem();
      item.initFull(itemId, name, spriteId, unusedValue, price, unitType, description, maxCharges, sizeClass, groupId, spawnFlag, amount, priceUnit);
      // stackCount is set after initFull, which does not touch it.
      item.stackCount = stackCount;
      return item;
   }

   /** Fills a type-4 (consumable or material) item from its definition. */
   public final void initItem(int itemId, String name, int spriteId, String description, int stackCount, int actionType, long price, int category, int unitType, int groupId, int spawnFlag) {
      this.itemId = itemId;
      this.name = name;
      this.spriteId = spriteId;
      this.description = description;
      this.stackCount = stackCount;
      this.actionType = actionType;
      this.price = price;
      this.category = category;
      this.unitType = (byte)unitType;
      this.groupId = (byte)groupId;
      this.spawnFlag = (byte)spawnFlag;
      // The definition's flag byte is the item's group: 0 an HP potion, 1 an MP potion (their
      // cooldowns, keys 6 and 7, the quick slots), 92 the special item.
      ItemDef def = ItemDef.findById((short) itemId);
      if (def != null) {
         // Without a definition, typeId keeps whatever value it had before.
         this.typeId = def.flags;
      }
      if (null != description) {
         this.setDescription(description);
      }
      this.initState = 2;
   }

   /** A copy of a type-4 item for the sale basket; the basket sets its own count. */
   public final InventoryItem tierA() {
      InventoryItem copy = new InventoryItem();
      // initItem resets typeId from the definition, so the source's typeId is copied after it and
      // wins.
      copy.initItem(this.itemId, this.name, this.spriteId, this.description, this.stackCount, this.actionType, this.price, this.category, this.unitType, this.groupId, this.spawnFlag);
      copy.amount = this.amount;
      copy.priceUnit = this.priceUnit;
      copy.typeId = this.typeId;
      return copy;
   }

   /** A copy of a type-7 item for the sale basket. */
   public final InventoryItem tierB() {
      // The 7 fills the ignored fourth argument of the catalog create.
      return create(this.itemId, this.name, this.spriteId, 7, this.price, this.unitType, this.description, this.maxCharges, this.sizeClass, this.stackCount, this.groupId, this.spawnFlag, this.amount, this.priceUnit);
   }

   /** A socketed gem: its icon in a small slot, with no empty frame. */
   public final void draw(Canvas canvas, int x, int y, int size, int barStyle, int barOffset) {
      this.drawMinimal(canvas, x, y, size, barStyle, barOffset, false);
   }

   /** Numbers with a dot between thousands: 1234567 gives "1.234.567". */
   public static String abbrevNum(long value) {
      String digits = String.valueOf(value < 0L ? -value : value);
      StringBuffer text = new StringBuffer();
      // lead is the size of the first group, and a dot goes before each index that starts a full
      // group of three. Example: "12345" has lead 2, so the dot goes before index 2, giving
      // "12.345"; for "123456" lead is 0 and the i > 0 test stops a leading dot.
      int lead = digits.length() % 3;
      for (int i = 0; i < digits.length(); i++) {
         if (i > 0 && (i - lead) % 3 == 0) {
            text.append('.');
         }
         text.append(digits.charAt(i));
      }
      // The sign is removed before grouping and put back in front, so -1500 gives "-1.500".
      return value < 0L ? "-" + text.toString() : text.toString();
   }

   /** The name of the skill that a stat of type 16 to 20 refers to, or "" while it is unknown. */
   public static String nameFor(int skillId) {
      ItemEntry2 skill = GameTables.findEntry(skillId);
      return skill != null && skill.name != null ? skill.name : "";
   }

   /** The label of an action key (the toolbar under the menu tabs). */
   public static String describe(int key) {
      // Negative keys and keys past the end of Strings.keyNames give "".
      if (key >= 0 && key < Strings.keyNames.length) {
         return Strings.keyNames[key];
      }
      return "";
   }

   /** Drops the icon placeholders of images that never came, so they are asked for again. */
   public static void clearCache() {
      // mapCache and cacheSpecial are not among the caches cleared here.
      ItemRegistry.clearPending(cacheMain);
      ItemRegistry.clearPending(cacheAux);
      ItemRegistry.clearPending(spriteCache);
      ItemRegistry.clearPending(textureCache);
      ItemRegistry.clearPending(rareCache);
      ItemRegistry.clearPending(soundCache);
      ItemRegistry.clearPending(modelCache);
   }
}
