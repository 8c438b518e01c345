/*
 * Loads a tile map from a bundled resource or a byte array, and draws the part of it that the
 * camera can see. loadMap reads the ground tiles, a passability grid and the object layers, and it
 * brings in the tile set image. loadItems then places decorations into that same passability grid
 * and into spriteList. Most map state is static (tileData, tileImage, currentMapId, ready, state,
 * spriteList), so every GameMap instance and the static helpers share it. Each frame drawMap
 * paints the overlay and ground tiles. When no tile image is present, drawMap instead asks the
 * server for one. The formatting helpers turn countdown times into short strings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GameMap {
   public static int loadStage = 1;
   private static byte loadMode = 0;
   public static byte defaultLayer = 1;
   public static ObjectList itemDefs = new ObjectList((byte)0);
   public static ObjectList npcList = new ObjectList((byte)0);
   public static ObjectList mapSprites = new ObjectList((byte)0);
   public static int[] tileCounts = new int[]{5, 4, 1, 0};
   public int mapId;
   public int mapWidth;
   public int mapHeight;
   public static int frameCounter = 0;
   public static byte level = 0;
   public static byte maxLevel = 10;
   public static byte mode = 0;
   /**
    * Time at which drawMap may next ask the server for a missing tile image, compared against
    * System.currentTimeMillis(). Zero lets the first draw without an image send its request at
    * once.
    */
   private static long nextRetryTime = 0L;
   /**
    * Number of whole tiles that fit across the screen, plus one, fixed in the constructor. For
    * example, a 240-pixel screen gives 240 / 24 + 1 = 11.
    */
   private int viewTilesX;
   private int viewTilesY;
   public int pixelWidth;
   public int pixelHeight;
   public static byte prevLayer = 0;
   public String mapName = "";
   /** Load stage of this map; a new game starts it at GameMap.loadStage. */
   public int stage;
   /** Banner text waiting for the map to finish loading. */
   public String pendingText = "";
   /** The player the map waits to place once loaded, with its facing (null and -1: none). */
   public PlayerCharacter pendingPlayer;
   public byte pendingFacing = -1;
   public static int currentMapId = -1;
   /**
    * Pixel size of one tile, also the frame size of the water sprites. isBlockedAt divides by a
    * literal 24 for the same conversion.
    */
   public static int tileSize = 24;
   /**
    * After loadMap this points at the same array as tileData, so writes through markVisible land
    * in the grid that tileAt reads. A value of 1 marks a blocked cell.
    */
   public int[] walkable;
   public static int[] tileIds;
   /**
    * One zeroed byte per cell, indexed [x][y], reallocated on each loadMap with that read's width
    * and height.
    */
   public byte[][] pathGrid;
   public static ImageUtil tileImage;
   /**
    * Passability value of each cell, taken from the second byte of each cell pair in the map data
    * and indexed row * mapWidth + column. The value 1 is blocked. Because the field is static, it
    * belongs to the last map read, not to a particular instance.
    */
   private static int[] tileData = null;
   /**
    * False while loadMap fetches the tile set. While it is false, isLoading reports true and
    * drawMap sends no image request.
    */
   private static boolean ready = false;
   /**
    * Ground tile of each cell, where 255 means none. A tile value t is drawn from column t % 10
    * and row t / 10 of the tile image.
    */
   public short[] groundTiles = null;
   /**
    * Second tile layer, drawn in each cell before the ground tile, so a ground tile is painted
    * over it. 255 means none.
    */
   public short[] overlayTiles = null;
   /**
    * Indexed by the player's map id, so map ids must stay below 200. Only a value of 1 lets
    * isBlockedAt test tiles at all.
    */
   public static short[] blockFlags = new short[200];
   /**
    * Short-lived indoor animation entries, aged by updateEffects and drawn by drawSprites.
    */
   private ObjectList effects;
   /**
    * Two 24x24 sheets, present only while the tile set is the indoor one. They are released when a
    * non-indoor map loads.
    */
   private Sprite waterSpriteA;
   private Sprite waterSpriteB;
   /**
    * Number of frames each sprite frame stays on screen. Each indoor load sets it to 3.
    */
   private int animFrames;
   /**
    * Background id applied last. An indoor load with a different id, other than -1, rebuilds the
    * background object.
    */
   private byte currentBg;
   /**
    * Holds the kept entries of the first object layer plus the decorations from loadItems.
    * loadItems sorts it with MathUtil.sortList.
    */
   public static ObjectList spriteList = new ObjectList((byte)0);
   /** Falling rain or snow of the weather triggers (Trigger), drawn by GameScene. */
   public static ObjectList weatherDrops = new ObjectList((byte)0);
   /** Type of the running weather trigger: 6 is snow, anything else rain; 0 none. */
   public static int weatherType;
   /** Draw transforms a weather drop picks from: plain or mirrored. */
   public static int[] dropTransforms = {0, 2};
   /** Direction of the map scroll the server set with a skill effect (0 keeps the last). */
   public static int moveDirection;
   public static final int normalState = 0;
   /** The map is smaller than the screen, so the camera stays on its centre. */
   public static final int centeredState = 1;
   /** The map is being read; input waits. */
   public static final int loadingState = 2;
   /**
    * normalState, centeredState or loadingState. loadMap sets it to loading at the start and to
    * one of the other two at the end.
    */
   public static int state = normalState;

   /**
    * Screen size is read only here, so a later change to GameMain.screenWidth or screenHeight does
    * not resize the visible tile range.
    */
   public GameMap(){
      this.effects = new ObjectList((byte)0);
      this.viewTilesX = GameMain.screenWidth / tileSize + 1;
      this.viewTilesY = GameMain.screenHeight / tileSize + 1;
   }

   /**
    * currentMapId holds the tile set id from the last loadMap, not the player's map id. This
    * returns true only for tile sets 4, 5, 7, 9, 10 and 11.
    */
   public static boolean isEventMap() {
      return !(currentMapId != 4 && currentMapId != 5 && currentMapId != 7 && currentMapId != 9 && currentMapId != 10 && currentMapId != 11);
   }

   public static boolean isFlagSet() {
      return GameScene.flagSet;
   }

   /**
    * Unlike isEventMap, this checks the player's map id and returns true for exactly the twelve
    * ids listed.
    */
   public static boolean isSafeZone() {
      int mapId = GameMain.playerManager.mapId;
      return !(mapId != 135 && mapId != 1 && mapId != 67 && mapId != 33 && mapId != 34 && mapId != 35 && mapId != 93 && mapId != 36 && mapId != 68 && mapId != 69 && mapId != 70 && mapId != 50);
   }

   /**
    * Both ends are inclusive, so map ids 53 to 61 all count.
    */
   public static boolean isDangerZone() {
      return GameMain.playerManager.mapId >= 53 && GameMain.playerManager.mapId <= 61;
   }

   /**
    * The image is loaded again only when the tile set id changes. The resource "/tile/<id>_x1.png"
    * is tried first, then the record store. If both give nothing, tileImage stays null,
    * currentMapId still records the id, and drawMap later asks the server for the image. Any
    * exception is swallowed; if one is thrown before the id is recorded, currentMapId keeps its
    * old value.
    */
   private static void loadTileSet(int mapId) {
      try {
         if (currentMapId != mapId) {
            if (tileImage != null) {
               tileImage = null;
            }

            tileImage = ImageUtil.load(new StringBuffer().append("/tile/").append(mapId).append("_x1.png").toString());
            if (tileImage == null || tileImage.image == null) {
               // fall back to the tile image kept in the record store
               tileImage = loadTileImage((byte)100, (short)mapId);
            }
         }

         currentMapId = mapId;
      } catch (Exception e) {
      }

   }

   /**
    * The stream holds, in order: a width byte, a height byte and a tile set byte; a (ground,
    * passability) byte pair for each cell; five object layers, each a short count followed by x
    * byte, y byte and id short per entry; a tile group block; and finally the overlay bytes. A
    * null mapData means the bundled resource named from this.mapId is read, so the caller sets
    * mapId first.
    */
   public final void loadMap(byte[] mapData, byte background) {
         int mapId = this.mapId;
         boolean centered = false;
         // Set before anything is read, so isLoading reports true for the whole read. It is
         // cleared again after the try block.
         state = loadingState;
         try {
            // These are nulled before the read, so a read that fails before the new arrays exist
            // leaves them null and not holding the previous map.
            spriteList.removeAllElements();
            this.groundTiles = null;
            tileData = null;
            DataInputStream input;
            if (mapData == null) {
               java.io.InputStream resource = ImageUtil.openStream(new StringBuffer().append("/mapcldata/m").append(mapId).toString());
               input = new DataInputStream(resource);
            } else {
               ByteArrayInputStream byteInput = new ByteArrayInputStream(mapData);
               input = new DataInputStream(byteInput);
            }

            // read() returns 0 to 255, so each side is at most 255 tiles. For example, a 40 x 30
            // map has 1200 cells, which means 2400 bytes of cell pairs follow.
            this.mapWidth = input.read();
            this.mapHeight = input.read();
            int tileSetId = input.read();
            // ready stays false while the tile set, its effects and its frame cycler load, so
            // drawMap sends no image request meanwhile. Resetting nextRetryTime lets the first
            // draw that lacks the image request it at once.
            nextRetryTime = 0L;
            ready = false;
            loadTileSet(tileSetId);
            EffectHelper.load(tileSetId);
            FrameCycler.setLevel(tileSetId);
            ready = true;
            this.groundTiles = new short[this.mapWidth * this.mapHeight];
            this.overlayTiles = new short[this.mapWidth * this.mapHeight];
            tileData = new int[this.mapWidth * this.mapHeight];

            // Each cell takes two bytes: the ground tile first, then the passability value stored
            // in tileData.
            for(int i = 0; i < this.mapWidth * this.mapHeight; ++i) {
               this.groundTiles[i] = (short)input.read();
               // 254 is folded into 255, so drawing and tile checks need to test only one "no
               // tile" value.
               if (this.groundTiles[i] == 254) {
                  this.groundTiles[i] = 255;
               }

               short cell = (short)input.read();
               tileData[i] = cell;
            }

            // maxX and maxY are the furthest camera offsets and go negative when the map is
            // smaller than the screen. For example, 8 tiles * 24 = 192 pixels on a 240-pixel
            // screen gives maxX = -48.
            this.pixelWidth = this.mapWidth * tileSize;
            this.pixelHeight = this.mapHeight * tileSize;
            int maxX = this.pixelWidth - GameMain.screenWidth;
            int maxY = this.pixelHeight - GameMain.screenHeight;
            // Passes the camera its limits and a start position that puts the player at the screen
            // centre.
            BaseScreen.camera.setBounds(maxX, maxY, GameScene.player.x - GameMain.centerX, GameScene.player.y - GameMain.centerY);
            // The centred state needs both sides to be smaller than the screen. A map that is
            // narrow but tall still scrolls.
            centered = maxX < 0 && maxY < 0;
            spriteList.removeAllElements();
            ObjectList skipped = new ObjectList((byte)0);
            // First object layer. Entries whose id is negative are not added, but their four bytes
            // are still read, so the stream stays aligned with the next layer.
            short count = input.readShort();

            for(int i = 0; i < count; ++i) {
               int objX = input.read();
               int objY = input.read();
               short objId;
               if ((objId = input.readShort()) > -1) {
                  spriteList.addElement(new MapObject(objX, objY, objId));
               }
            }

            // the remaining object layers are read and discarded
            skipped.removeAllElements();
            count = input.readShort();

            for(int i = 0; i < count; ++i) {
               int objX = input.read();
               int objY = input.read();
               short objId;
               if ((objId = input.readShort()) > -1) {
                  skipped.addElement(new MapObject(objX, objY, objId));
               }
            }

            skipped.size();
            skipped.removeAllElements();
            count = input.readShort();

            for(int i = 0; i < count; ++i) {
               int objX = input.read();
               int objY = input.read();
               short objId;
               if ((objId = input.readShort()) > -1) {
                  skipped.addElement(new MapObject(objX, objY, objId));
               }
            }

            skipped.size();
            skipped.removeAllElements();
            count = input.readShort();

            for(int i = 0; i < count; ++i) {
               int objX = input.read();
               int objY = input.read();
               short objId;
               if ((objId = input.readShort()) > -1) {
                  skipped.addElement(new MapObject(objX, objY, objId));
               }
            }

            skipped.size();
            skipped.removeAllElements();
            count = input.readShort();

            for(int i = 0; i < count; ++i) {
               int objX = input.read();
               int objY = input.read();
               short objId;
               if ((objId = input.readShort()) > -1) {
                  skipped.addElement(new MapObject(objX, objY, objId));
               }
            }

            skipped.size();
            skipped.removeAllElements();
            // Tile group block: a count byte, then for each group two ignored bytes and two lists
            // of (x, y, id) entries, added to the group with tags 0 and 1. Negative ids are kept
            // here.
            int groupCount = input.readUnsignedByte();

            for(int i = 0; i < groupCount; ++i) {
               TileGroup group = new TileGroup();
               input.readUnsignedByte();
               input.readUnsignedByte();
               int entryCount = input.readUnsignedByte();

               for(int j = 0; j < entryCount; ++j) {
                  group.add(new MapObject(input.read(), input.read(), input.readShort()), 0);
               }

               entryCount = input.readUnsignedByte();

               for(int j = 0; j < entryCount; ++j) {
                  group.add(new MapObject(input.read(), input.read(), input.readShort()), 1);
               }
            }

            // The overlay layer comes last and may be absent. If it ends early, read() gives -1
            // for the cells past its end, and those become the 255 "none" marker.
            try {
               for(int i = 0; i < this.mapWidth * this.mapHeight; ++i) {
                  this.overlayTiles[i] = (short)input.read();
                  if (this.overlayTiles[i] == 254 || this.overlayTiles[i] == -1) {
                     this.overlayTiles[i] = 255;
                  }
               }
            } catch (Exception ignored) {
            }
         } catch (Exception e) {
            (new StringBuffer()).append("loi load map ").append(mapId).append(" > ").append(currentMapId).toString();
         }

         // Runs even after a failed read, so the loading state never outlives this call.
         state = centered ? centeredState : normalState;
         prevLayer = 0;
         // Shares the array rather than copying it, so markVisible in loadItems blocks cells that
         // tileAt and isPassable then report.
         this.walkable = tileData;
         this.pathGrid = new byte[mapWidth][this.mapHeight];
         // Uses the tile set id recorded by loadTileSet, not this.mapId.
         TileSetConfig.apply(currentMapId);
         byte backgroundId = background;
         // Outside the indoor tile set, the water sprites and the background object are dropped so
         // they are not drawn.
         if (!isIndoor()) {
            if (this.waterSpriteA != null) {
               this.waterSpriteA.release();
               this.waterSpriteA = null;
            }

            if (this.waterSpriteB != null) {
               this.waterSpriteB.release();
               this.waterSpriteB = null;
            }

            GameMain.itemManager = null;
         } else {
            // For example, going from background 2 to 3 rebuilds the background object. Passing -1
            // keeps the current object, but currentBg then becomes -1, so the next load with any
            // real id always rebuilds it.
            if (this.currentBg != backgroundId && backgroundId != -1) {
               if (this.waterSpriteA != null) {
                  this.waterSpriteA.release();
                  this.waterSpriteA = null;
               }

               if (this.waterSpriteB != null) {
                  this.waterSpriteB.release();
                  this.waterSpriteB = null;
               }

               GameMain.itemManager = null;
            }

            this.currentBg = backgroundId;
            if (GameMain.itemManager == null) {
               GameMain.itemManager = new MapBackground();
               GameMain.itemManager.setBackground(this.currentBg);
            }

            // The sheets are loaded once and kept across indoor loads. Both are tested through
            // waterSpriteA alone because they are always set and cleared together.
            if (this.waterSpriteA == null) {
               this.waterSpriteA = new Sprite(ImageUtil.load("/bg/s0.png"), 24, 24);
               this.waterSpriteB = new Sprite(ImageUtil.load("/bg/s1.png"), 24, 24);
            }

            this.animFrames = 3;
            if (GameMain.itemManager != null) {
               // variant becomes randomBelow(2) + 1, chosen anew on each indoor load.
               GameMain.itemManager.variant = (byte)(MathUtil.randomBelow(2) + 1);
            }
         }

         // Map ids 38, 39, 40, 90 and 151 set GameScene.specialMapState to 10. Other maps leave it
         // as it was.
         if (this.mapId == 90 || this.mapId == 38 || this.mapId == 40 || this.mapId == 39 || this.mapId == 151) {
            GameScene.specialMapState = 10;
         }

   }

   /**
    * Expects the map already read by loadMap, because markVisible writes into walkable. The data
    * holds a short item count, then an item id, x and y as shorts per item, with x and y in tiles.
    * An optional label block may follow. The previous decorations are removed from spriteList
    * first, so calling this again does not duplicate them.
    */
   public final void loadItems(byte[] mapItemsData) {
      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(mapItemsData);
         DataInputStream inputStream = new DataInputStream(byteStream);
         // The decorations are drawn from spriteList with the other map objects.
         for (int i = 0; mapSprites != null && i < mapSprites.size(); ++i) {
            spriteList.removeElement(mapSprites.elementAt(i));
         }
         if (mapSprites != null) {
            mapSprites.removeAllElements();
         } else {
            mapSprites = new ObjectList((byte)0);
         }

         short itemCount = inputStream.readShort();

         for(int i = 0; i < itemCount; ++i) {
            short itemId = inputStream.readShort();
            // An unknown id falls back to item 85. If that is missing too, reading its fields
            // throws, and the catch ends the load with the items placed so far.
            IconSheet itemDef = findItemById(itemId);
            if (itemDef == null) {
               itemDef = findItemById(85);
            }

            MapObject mapItem = new ItemMapObject(itemDef.id, itemDef.imageId, itemDef.width, itemDef.height, itemDef.blockOffsets);
            short posX = inputStream.readShort();
            short posY = inputStream.readShort();
            // Low devices place only items that block cells. Items without block offsets are
            // purely visual there and are skipped.
            if (!GameMain.isLowDevice || itemDef.blockOffsets.length > 0) {
               // Sets each cell covered by the item's block offsets to 1 (blocked) before storing
               // the tile position as pixels.
               markVisible(posX, posY, itemDef.blockOffsets);
               mapItem.posX = posX * tileSize;
               mapItem.posY = posY * tileSize;
               mapSprites.addElement(mapItem);
            }
         }

         // Labels are read only when bytes remain and the device is not low. Each is a length byte
         // plus one byte per character, then the same again for the name, so only single-byte
         // characters come through.
         if (inputStream.available() > 0 && !GameMain.isLowDevice) {
            short labelCount = inputStream.readShort();

            for(int i = 0; i < labelCount; ++i) {
               byte titleLength = inputStream.readByte();
               String title = "";

               for(int j = 0; j < titleLength; ++j) {
                  title = (new StringBuffer().append(title).append((char)inputStream.readByte())).toString();
               }

               byte nameLength = inputStream.readByte();
               String mapName = "";

               for(int j = 0; j < nameLength; ++j) {
                  mapName = (new StringBuffer().append(mapName).append((char)inputStream.readByte())).toString();
               }

               mapSprites.addElement(GameScene.createNamedObject(title, mapName));
            }
         }

         // The decorations are sorted, then appended, then the whole of spriteList is sorted again
         // so they fall into place among the map objects.
         MathUtil.sortList(mapSprites);
         for (int i = 0; i < mapSprites.size(); ++i) {
            spriteList.addElement(mapSprites.elementAt(i));
         }
         MathUtil.sortList(spriteList);
      } catch (Exception e) {
      }

   }

   /**
    * Only on maps whose blockFlags entry is 1. In that case the overlay tile and then the ground
    * tile at the pixel's cell are tested with isWalkableTile, using the non-upper rules, and
    * either match blocks. The index must be below length - 1, so the grid's last cell is never
    * tested. Coordinates outside the grid give false.
    */
   public final boolean isBlockedAt(int x, int y) {
      boolean blocking = blockFlags[(int)GameMain.playerManager.mapId] == 1;
      if (!blocking) {
         return false;
      } else {
         int tileX = x / 24;
         int tileY = y / 24;
         if (tileY * mapWidth + tileX < groundTiles.length - 1 && tileY * mapWidth + tileX >= 0) {
            int tile = overlayTiles[tileY * mapWidth + tileX];
            if (tile != 255 && isWalkableTile(tile, tile % 10, tile / 10, false)) {
               return true;
            }

            tile = groundTiles[tileY * mapWidth + tileX];
            if (tile != 255 && isWalkableTile(tile, tile % 10, tile / 10, false)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Applies only on tile set 3. variant is the tile's column (t % 10) and category its row (t /
    * 10). Row 0, columns 4 to 6 match, so tile 5 is a swamp tile.
    */
   private static boolean isSwampTile(int rawTileId, int variant, int category) {
      if (rawTileId == 255) {
         return false;
      } else {
         return !(currentMapId != 3 || category != 0 || variant != 4 && variant != 5 && variant != 6);
      }
   }

   /**
    * Tile set 3, row 0, columns 7 to 9. For example, tile 8 matches.
    */
   private static boolean isTileTypeB(int rawTileId, int variant, int category) {
      if (rawTileId == 255) {
         return false;
      } else {
         return !(currentMapId != 3 || category != 0 || variant != 7 && variant != 8 && variant != 9);
      }
   }

   /**
    * Tile set 3, row 1, columns 0 to 2. For example, tile 12 matches, but tile 15 does not.
    */
   private static boolean isTileTypeC(int rawTileId, int variant, int category) {
      if (rawTileId == 255) {
         return false;
      } else {
         return !(currentMapId != 3 || category != 1 || variant >= 3);
      }
   }

   /**
    * Each tile set has its own list of (column, row) pairs, and tile sets not listed never match.
    * drawMap passes isUpper true and isBlockedAt passes false. On tile sets 0, 1 and 4 the false
    * case accepts more tiles. For example, tile 64 on tile set 4 (column 4, row 6) blocks movement
    * but is drawn as a plain tile.
    */
   private static boolean isWalkableTile(int rawTileId, int variant, int category, boolean isUpper) {
      if (rawTileId == 255) {
         return false;
      } else if (currentMapId == 0) {
         if (isUpper) {
            if (variant == 0 && category == 1) {
               return true;
            }
         } else if (variant == 0 && category == 1 || variant == 2 && category == 8 || variant == 3 && category == 8 || variant == 4 && category == 8) {
            return true;
         }

         return false;
      } else if (currentMapId == 1) {
         if (isUpper) {
            if (variant == 0 && category == 1 || variant == 3 && category == 9) {
               return true;
            }
         } else if (variant == 0 && category == 1 || variant == 3 && category == 8 || variant == 3 && category == 9) {
            return true;
         }

         return false;
      } else if (currentMapId == 2) {
         return variant == 4 && category == 0;
      } else if (currentMapId == 3) {
         return variant == 0 && category == 0;
      } else if (currentMapId == 4) {
         if (isUpper) {
            return variant == 3 && category == 0;
         } else {
            return variant == 3 && category == 0 || variant == 5 && category == 6 || variant == 4 && category == 6;
         }
      } else if (currentMapId == 5) {
         return variant == 1 && category == 4;
      } else if (currentMapId == 8) {
         return variant == 4 && category == 5;
      } else if (currentMapId == 12) {
         return variant == 3 && category == 5;
      } else if (currentMapId == 13) {
         return variant == 2 && category == 2;
      } else if (currentMapId == 16) {
         return variant == 4 && category == 1;
      } else {
         return false;
      }
   }

   /**
    * Returns 1 (blocked) for any pixel outside the map or past the end of tileData. For example,
    * on a 40-wide map, pixel (50, 30) is row 1, column 2, so index 42.
    */
   public final int tileAt(int px, int py) {
      if (px >= 0 && px < this.mapWidth * tileSize && py >= 0 && py < this.mapHeight * tileSize) {
         int index = py / tileSize * this.mapWidth + px / tileSize;
         return tileData != null && index >= tileData.length ? 1 : tileData[index];
      } else {
         return 1;
      }
   }

   /** A pixel position a unit may stand on: inside the map and not a blocked (1) cell. */
   public final boolean isPassable(int px, int py) {
      int tile = this.tileAt(px, py);
      // -1 is refused as well as 1. The tile checks of isBlockedAt are added on top.
      return tile != 1 && tile != -1 && !this.isBlockedAt(px, py);
   }

   /**
    * Does no bounds check, so a pixel outside the map gives an index outside the grid, or a
    * negative one.
    */
   public final int getTileIndex(int px, int py) {
      return py / tileSize * this.mapWidth + px / tileSize;
   }

   /**
    * Linear search over itemDefs that skips null entries. It returns the first entry with the id,
    * or null if none matches.
    */
   private static IconSheet findItemById(int targetId) {
      int itemCount = itemDefs.size();

      for(int index = 0; index < itemCount; ++index) {
         IconSheet candidate;
         if ((candidate = (IconSheet)itemDefs.elementAt(index)) != null && candidate.id == targetId) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Offsets are (dx, dy) tile pairs relative to the given cell. Cells that fall outside the map
    * are skipped, and any exception, such as walkable being null, is swallowed.
    */
   private void markVisible(int centerX, int centerY, int[][] offsets) {
      try {
         for(int index = 0; index < offsets.length; ++index) {
            if (centerX + offsets[index][0] >= 0 && centerX + offsets[index][0] < this.mapWidth && centerY + offsets[index][1] >= 0 && centerY + offsets[index][1] < this.mapHeight) {
               this.walkable[(centerY + offsets[index][1]) * this.mapWidth + (centerX + offsets[index][0])] = 1;
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Blocks a w x h block of cells centred on the pixel's cell. For example, w = h = 3 at cell
    * (10, 5) blocks columns 9 to 11 and rows 4 to 6. Raising a zero mapWidth to 1 keeps the % and
    * / below from dividing by zero.
    */
   public final void markArea(int px, int py, int w, int h) {
      if (this.mapWidth == 0) {
         this.mapWidth = 1;
      }

      int tileIndex = this.getTileIndex(px, py);

      for(int dx = 0; dx < w; ++dx) {
         for(int dy = 0; dy < h; ++dy) {
            if (tileIndex % this.mapWidth - w / 2 + dx >= 0 && tileIndex % this.mapWidth - w / 2 + dx < this.mapWidth && tileIndex / this.mapWidth - h / 2 + dy >= 0 && tileIndex / this.mapWidth - h / 2 + dy < this.mapHeight) {
               tileData[(tileIndex / this.mapWidth - h / 2 + dy) * this.mapWidth + (tileIndex % this.mapWidth - w / 2 + dx)] = 1;
            }
         }
      }

   }

   /**
    * Rows are centred as in markArea, but columns start at the pixel's cell and extend right. For
    * example, w = 3, h = 3 at (10, 5) blocks columns 10 to 12 and rows 4 to 6.
    */
   public final void markRectOffset(int px, int py, int w, int h) {
      if (this.mapWidth == 0) {
         this.mapWidth = 1;
      }

      int tileIndex = this.getTileIndex(px, py);

      for(int dx = 0; dx < w; ++dx) {
         for(int dy = 0; dy < h; ++dy) {
            if (tileIndex % this.mapWidth + dx >= 0 && tileIndex % this.mapWidth + dx < this.mapWidth && tileIndex / this.mapWidth - h / 2 + dy >= 0 && tileIndex / this.mapWidth - h / 2 + dy < this.mapHeight) {
               tileData[(tileIndex / this.mapWidth - h / 2 + dy) * this.mapWidth + (tileIndex % this.mapWidth + dx)] = 1;
            }
         }
      }

   }

   /**
    * The byte cast wraps, so level 127 gives -128.
    */
   public static byte nextLevel() {
      return (byte)(level + 1);
   }

   /**
    * Counts down to GameScene.startTime and returns the empty string once it has passed. For
    * example, 3725 s left gives "1h2'", 125 s gives "2m5s" and 45 s gives "45s", each prefixed
    * with GameScene.message.
    */
   public static String eventText() {
      String text = null;
      long totalSeconds = (GameScene.startTime - Clock.now()) / 1000L;
      if (totalSeconds <= 0L) {
         return "";
      } else {
         long hours = totalSeconds / 3600L;
         long minutes = totalSeconds / 60L;
         long seconds = totalSeconds;
         if (hours > 0L) {
            text = (new StringBuffer()).append(String.valueOf(hours)).append("h").append(totalSeconds % 3600L / 60L).append("'").toString();
         } else if (minutes > 0L) {
            text = (new StringBuffer()).append(String.valueOf(minutes)).append("m").append(totalSeconds % 60L).append("s").toString();
         } else {
            text = (new StringBuffer()).append(String.valueOf(seconds)).append("s").toString();
         }

         return (new StringBuffer()).append(GameScene.message).append(text).toString();
      }
   }

   /**
    * The record "img_data_char_100_<id>" holds a skipped short, an int length with that many image
    * bytes, and a short length with that many info bytes, which are read and dropped. It returns
    * null when the record is missing or too short to parse. The first parameter is not read.
    */
   private static ImageUtil loadTileImage(byte unused, short tileSetId) {
      ImageUtil tileImage = new ImageUtil();
      byte[] tilePackedData = null;
      String recordKey = (new StringBuffer()).append("img_data_char_").append(100).append("_").append(tileSetId).toString();
      tilePackedData = MathUtil.loadRecord(recordKey);
      if (tilePackedData == null) {
         return null;
      } else {
         byte[] imageData;
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(tilePackedData);
            DataInputStream inputStream = new DataInputStream(byteStream);
            inputStream.readShort();
            int imageSize = inputStream.readInt();
            imageData = new byte[imageSize];
            inputStream.read(imageData);
            short infoSize = inputStream.readShort();
            byte[] infoData = new byte[infoSize];
            inputStream.read(infoData);
         } catch (Exception e) {
            return null;
         }

         tileImage = ImageUtil.decode(imageData);
         (new StringBuffer()).append("TILE IMG LOAD RMS OK ID ").append(tileSetId).toString();
         return tileImage;
      }
   }

   /**
    * Same record layout and null cases as loadTileImage, under the key with 101.
    */
   public static ImageUtil loadEffectImage(byte unused, short tileSetId) {
      ImageUtil tileImage = new ImageUtil();
      byte[] tilePackedData = null;
      String recordKey = (new StringBuffer()).append("img_data_char_").append(101).append("_").append(tileSetId).toString();
      tilePackedData = MathUtil.loadRecord(recordKey);
      if (tilePackedData == null) {
         return null;
      } else {
         byte[] imageData;
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(tilePackedData);
            DataInputStream inputStream = new DataInputStream(byteStream);
            inputStream.readShort();
            int imageSize = inputStream.readInt();
            imageData = new byte[imageSize];
            inputStream.read(imageData);
            short infoSize = inputStream.readShort();
            byte[] infoData = new byte[infoSize];
            inputStream.read(infoData);
         } catch (Exception e) {
            return null;
         }

         tileImage = ImageUtil.decode(imageData);
         return tileImage;
      }
   }

   /**
    * Same record layout and null cases as loadTileImage, under the key with 102.
    */
   public static ImageUtil loadWaterImage(byte unused, short tileSetId) {
      ImageUtil tileImage = new ImageUtil();
      byte[] tilePackedData = null;
      String recordKey = (new StringBuffer()).append("img_data_char_").append(102).append("_").append(tileSetId).toString();
      tilePackedData = MathUtil.loadRecord(recordKey);
      if (tilePackedData == null) {
         return null;
      } else {
         byte[] imageData;
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(tilePackedData);
            DataInputStream inputStream = new DataInputStream(byteStream);
            inputStream.readShort();
            int imageSize = inputStream.readInt();
            imageData = new byte[imageSize];
            inputStream.read(imageData);
            short infoSize = inputStream.readShort();
            byte[] infoData = new byte[infoSize];
            inputStream.read(infoData);
         } catch (Exception e) {
            return null;
         }

         tileImage = ImageUtil.decode(imageData);
         (new StringBuffer()).append("WATER IMG LOAD RMS OK ID ").append(tileSetId).toString();
         return tileImage;
      }
   }

   /**
    * Draws only on the indoor tile set with both sheets present. The frame is age / animFrames
    * wrapped by the sheet's frame count. For example, age 10 with animFrames 3 shows frame 3 of a
    * sheet that has more than 3 frames.
    */
   public final void drawSprites(Canvas canvas) {
      if (isIndoor() && this.waterSpriteA != null && this.waterSpriteB != null) {
         int count = this.effects.size();

         for(int i = 0; i < count; ++i) {
            MapEffect effect = (MapEffect)this.effects.elementAt(i);
            if (effect.kind == 0) {
               this.waterSpriteA.drawFrame(effect.age / this.animFrames % this.waterSpriteA.frameCount, effect.x, effect.y, effect.transform, 0, canvas);
            } else {
               this.waterSpriteB.drawFrame(effect.age / this.animFrames % this.waterSpriteB.frameCount, effect.x, effect.y, effect.transform, 0, canvas);
            }
         }

      }
   }

   /**
    * Does nothing off the indoor tile set.
    */
   public final void updateEffects() {
      if (isIndoor()) {
         for(int i = 0; i < this.effects.size(); ++i) {
            MapEffect effect = (MapEffect)this.effects.elementAt(i);
            ++effect.age;
            if (effect.age >= effect.limit) {
               this.effects.removeElement(effect);
               // The removal shifts the next entry into slot i, so i steps back to avoid skipping
               // it.
               --i;
            }
         }

         // Every fifth frame, the cells the camera sees plus a one-tile margin are scanned for new
         // effects.
         if (GameMain.frameCounter % 5 == 0) {
            int startX = BaseScreen.camera.posX / tileSize;
            int startY = BaseScreen.camera.posY / tileSize;
            startX -= 1;
            startY -= 1;
            if (startX < 0) {
               startX = 0;
            }

            if (startY < 0) {
               startY = 0;
            }

            int endX = startX + this.viewTilesX + 2;
            int endY = startY + this.viewTilesY + 2;
            if (endX > this.mapWidth) {
               endX = this.mapWidth;
            }

            if (endY > this.mapHeight) {
               endY = this.mapHeight;
            }

            for(int tileX = startX; tileX < endX; ++tileX) {
               for(int tileY = startY; tileY < endY && this.groundTiles != null && this.overlayTiles != null; ++tileY) {
                  int tile;
                  if ((tile = this.groundTiles[tileY * this.mapWidth + tileX]) != 255) {
                     int column = tile % 10;
                     // A ground tile other than 0, in columns 0 to 4, starts an effect when
                     // randomBelow(20) returns 0. With animFrames 3 the effect lives 7 * 3 = 21
                     // frames, which covers seven sprite frames.
                     if (tile != 0 && MathUtil.randomBelow(20) == 0 && column < 5) {
                        MapEffect effect = new MapEffect(tileX * tileSize, tileY * tileSize);
                        effect.kind = MathUtil.randomBelow(2);
                        // Transform 0 unless randomBelow(20) returns 19, in which case it is 2.
                        effect.transform = MathUtil.randomBelow(20) < 19 ? 0 : 2;
                        effect.limit = 7 * this.animFrames;
                        this.effects.addElement(effect);
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * The indoor tile set is 15. Water sprites, background rebuilding and effects all hinge on
    * this.
    */
   public static boolean isIndoor() {
      return currentMapId == 15;
   }

   public static boolean isDark() {
      return tileImage == null || tileImage.image == null;
   }

   /**
    * Draws the columns and rows from one tile before the camera to viewTiles + 2 after it, clamped
    * to the map. For example, camera x 100 gives 100 / 24 - 1 = 3 and, with viewTilesX 11, an end
    * of 16 unless the map is narrower.
    */
   public final void drawMap(Canvas canvas) {
      if (tileImage != null && tileImage.image != null) {
         int startX = BaseScreen.camera.posX / tileSize - 1;
         int startY = BaseScreen.camera.posY / tileSize - 1;
         if (startX < 0) {
            startX = 0;
         }

         if (startY < 0) {
            startY = 0;
         }

         int endX = startX + this.viewTilesX + 2;
         int endY = startY + this.viewTilesY + 2;
         if (endX > this.mapWidth) {
            endX = this.mapWidth;
         }

         if (endY > this.mapHeight) {
            endY = this.mapHeight;
         }

         for(int tileX = startX; tileX < endX; ++tileX) {
            for(int tileY = startY; tileY < endY && this.groundTiles != null && this.overlayTiles != null; ++tileY) {
               short ground = this.groundTiles[tileY * this.mapWidth + tileX];
               short overlay;
               if ((overlay = this.overlayTiles[tileY * this.mapWidth + tileX]) != 255) {
                  int column = overlay % 10;
                  int row = overlay / 10;
                  int srcX = column * tileSize;
                  int srcY = row * tileSize;
                  // the animated tile checks look at the ground tile under the overlay
                  if (isTileTypeC(ground, column, row)) {
                     FrameCycler.drawTileTypeC(canvas, tileX * tileSize, tileY * tileSize);
                  } else if (isTileTypeB(ground, column, row)) {
                     FrameCycler.drawTileTypeB(canvas, tileX * tileSize, tileY * tileSize);
                  } else if (isSwampTile(ground, column, row)) {
                     FrameCycler.drawSwamp(canvas, tileX * tileSize, tileY * tileSize);
                  } else if (isWalkableTile(overlay, column, row, true)) {
                     EffectHelper.draw(canvas, tileX * tileSize, tileY * tileSize);
                     // When EffectHelper.state is 10, only the effect is drawn and the tile image
                     // is left out.
                     if (EffectHelper.state != 10) {
                        canvas.drawRegion(tileImage, srcX, srcY, tileSize, tileSize, 0, tileX * tileSize, tileY * tileSize, 0);
                     }
                  } else {
                     canvas.drawRegion(tileImage, srcX, srcY, tileSize, tileSize, 0, tileX * tileSize, tileY * tileSize, 0);
                  }
               }

               if (ground != 255) {
                  int column = ground % 10;
                  int row = ground / 10;
                  int srcX = column * tileSize;
                  int srcY = row * tileSize;
                  if (isTileTypeC(ground, column, row)) {
                     FrameCycler.drawTileTypeC(canvas, tileX * tileSize, tileY * tileSize);
                  } else if (isTileTypeB(ground, column, row)) {
                     FrameCycler.drawTileTypeB(canvas, tileX * tileSize, tileY * tileSize);
                  } else if (isSwampTile(ground, column, row)) {
                     FrameCycler.drawSwamp(canvas, tileX * tileSize, tileY * tileSize);
                  } else {
                     if (isWalkableTile(ground, column, row, true)) {
                        EffectHelper.draw(canvas, tileX * tileSize, tileY * tileSize);
                        if (EffectHelper.state == 10) {
                           continue;
                        }
                     } else if (isIndoor()) {
                        // On the indoor tile set, ground tiles above 1 in columns 0 to 4 spend 7
                        // of every 14 frames showing column 3 of the same row instead, giving a
                        // two-frame flicker. The others always show their own cell.
                        if (GameMain.frameCounter % 14 >= 7 || ground <= 1 || column >= 5) {
                           canvas.drawRegion(tileImage, srcX, srcY, tileSize, tileSize, 0, tileX * tileSize, tileY * tileSize, 0);
                           continue;
                        }

                        // alternate frame taken from the fourth column
                        srcX = 3 * tileSize;
                     }

                     canvas.drawRegion(tileImage, srcX, srcY, tileSize, tileSize, 0, tileX * tileSize, tileY * tileSize, 0);
                  }
               }
            }
         }
      } else {
         // With no tile image, requests 100 and 101 go out for the current tile set, then wait
         // getDelay(10) before repeating. Nothing is sent before a map has set ready.
         if (nextRetryTime - System.currentTimeMillis() <= 0L) {
            if (currentMapId > -1 && ready) {
               PacketSender.getInstance().sendByteShort((byte)100, (short)currentMapId);
               PacketSender.getInstance().sendByteShort((byte)101, (short)currentMapId);
               nextRetryTime = GameMain.frameTime + GameMain.getDelay(10);
               (new StringBuffer()).append("KHÔNG CÓ HÌNH PHẢI RQ ID ").append(currentMapId).toString();
            }
         }
      }
   }

   /**
    * Hours wrap at 24, so 25 hours shows as 1h. For example, 3,725,000 ms gives "1h: 2': 5".
    */
   public static String formatDuration(long durationMillis) {
      int seconds = (int)(durationMillis / 1000L) % 60;
      int minutes = (int)(durationMillis / 60000L % 60L);
      int hours = (int)(durationMillis / 3600000L % 24L);
      if (seconds <= 0 && hours <= 0 && minutes <= 0) {
         return "0h: 0': 0";
      } else {
         return (new StringBuffer()).append(hours).append("h: ").append(minutes).append("': ").append(seconds).toString();
      }
   }

   /**
    * An hour or more gives "h:m" without seconds, and values are never zero-padded. For example,
    * 3725 gives "1:2", 125 gives "2:5", 7 gives "0:7" and 45 gives "45".
    */
   public static String formatSeconds(int totalSeconds) {
      int seconds = totalSeconds % 60;
      int minutes = totalSeconds / 60 % 60;
      int hours;
      if ((hours = totalSeconds / 60 / 60) > 0) {
         return (new StringBuffer()).append(hours).append(":").append(minutes).toString();
      } else {
         return minutes > 0 ? (new StringBuffer()).append(minutes).append(":").append(seconds).toString() : (seconds < 10 ? "0:" + seconds : String.valueOf(seconds));
      }
   }

   /**
    * The countdown ends one hour after countdownMillis and returns "" once it has passed. With
    * minutes left it shows mm:ss, and minutes are not capped at 59: 754 s gives "12:34" and 305 s
    * gives "05:05". Under a minute it shows seconds only, so 8 s gives "08s".
    */
   public static String formatTime(long countdownMillis) {
      long remaining;
      if ((remaining = (countdownMillis + 3600000L - Clock.now()) / 1000L) <= 0L) {
         return "";
      } else {
         long minutes = remaining / 60L;
         long seconds = remaining;
         String result;
         if (minutes > 0L) {
            result = minutes < 10L ? (remaining % 60L >= 0L && remaining % 60L < 10L ? "0" + minutes + ":0" + remaining % 60L : "0" + minutes + ":" + remaining % 60L) : (remaining % 60L >= 0L && remaining % 60L < 10L ? minutes + ":0" + remaining % 60L : minutes + ":" + remaining % 60L);
         } else {
            result = seconds < 10L ? "0" + seconds + "s" : seconds + "s";
         }

         return result;
      }
   }

   /** The map is still being read or its tile set is not in place yet. */
   public static boolean isLoading() {
      return state == loadingState || !ready;
   }

   /** Battle maps (mode 3) keep each side facing the other: walking does not turn the player. */
   public static boolean isFixedFacing() {
      return mode == 3;
   }

   /** Skips the cosmetic effects when memory runs short. */
   public static boolean isLowQuality() {
      return Resources.isLowMemory();
   }

   /** Back at character select: the map content of the last game is dropped. */
   public static void reset() {
      spriteList.removeAllElements();
      mapSprites.removeAllElements();
      npcList.removeAllElements();
      weatherDrops.removeAllElements();
      itemDefs.removeAllElements();
      // Clearing both the image and currentMapId makes the next loadTileSet load the image again,
      // even for the same tile set.
      tileImage = null;
      tileData = null;
      ready = false;
      currentMapId = -1;
   }

   /** Back at character select: the per-game map state returns to its start values. */
   public static void clearState() {
      level = 0;
      mode = 0;
      state = normalState;
      weatherType = 0;
      moveDirection = 0;
      frameCounter = 0;
      prevLayer = 0;
      loadStage = 1;
      // Zero lets the first draw without a tile image in the next game send its request at once.
      nextRetryTime = 0L;
   }

   /** Sets (or, with null and -1, clears) the player waiting to be placed on this map. */
   public final void setPlayerState(PlayerCharacter player, byte facing) {
      this.pendingPlayer = player;
      this.pendingFacing = facing;
   }
}
