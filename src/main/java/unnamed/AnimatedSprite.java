/*
 * Loads and plays frame-based sprite animations. Each instance parses a byte blob into source
 * rectangles, a list of sequences whose cells are split into a back and a front layer, and a frame
 * script of sequence indices. The blob comes from the caller, from the shared dataCache keyed by
 * sprite id, from a bundled resource, from the preloaded sequence cache or from a stored record.
 * advanceFrame or update moves step and frame along the script, and the draw methods render the
 * cells of the current or a given sequence, clipping each source rectangle to the sheet image.
 * Most methods call ensureLoaded first, so a sprite whose data is still pending draws and animates
 * nothing until a later call finds its data in the cache.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

public final class AnimatedSprite {
   /**
    * Index into sequences of the sequence drawn by the frame-based draw methods; advanceFrame and
    * update set it from entries of frames.
    */
   byte frame;
   /**
    * Palette handed to SpriteBank when a load is queued, and when drawAt and the IfVisible methods
    * fetch the paletted sheet.
    */
   public int palette = 112;
   /**
    * Set by advanceFrame once the script is exhausted, and by update when a timed sprite expires
    * or a repeating sprite wraps; nothing here clears it.
    */
   boolean finished;
   private byte step;
   private int offsetX;
   private int offsetY;
   private byte kind;
   private byte pauseSeconds;
   /**
    * Per-call fall distance for sprite 14; it grows by one on each advanceFrame.
    */
   private byte fallSpeed;
   short posX;
   short posY;
   /**
    * When true, update reports finished at every wrap of the script and skips the idle hold.
    */
   boolean repeat;
   /**
    * True during update's idle hold; drawAtIfVisible and drawAltAtIfVisible draw nothing while it
    * is set.
    */
   private boolean paused;
   /**
    * Marks sprites built with an end time: update finishes them once the clock passes endTime, and
    * they never enter the idle hold.
    */
   boolean timed;
   /**
    * Set only after a blob has been read to the end without error.
    */
   private boolean loaded;
   /**
    * Source rectangles, indexed by each cell's rectIndex.
    */
   private FrameRect[] rects;
   /**
    * Script of sequence indices; each entry is the low byte of a short read from the blob.
    */
   byte[] frames;
   /**
    * One FramePair per sequence. Loading appends to this list, so it keeps whatever earlier loads
    * added.
    */
   ObjectList sequences = new ObjectList((byte) 0);
   /**
    * Four lookup tables. Loading fills slots 0, 1 and 3, and leaves slot 2 as its one-element
    * placeholder.
    */
   private byte[][] indices = new byte[][]{new byte[1], new byte[1], new byte[1], new byte[1]};
   /**
    * Number of advanceFrame calls to skip before the script starts; drawFrontLayer and
    * drawBackLayer draw nothing until it reaches zero.
    */
   private byte delay;
   int spriteId;
   /**
    * -1 means no per-character data; any other value names both the /datachar resource and the
    * stored record.
    */
   private int dataId = -1;
   /**
    * Clock time after which update starts the idle hold; it is set as the current time plus a
    * count of milliseconds.
    */
   private long nextPauseTime;
   private long endTime;
   /**
    * Counts update calls spent in the current idle hold.
    */
   private int pauseCount;
   /**
    * Blobs loaded by preloadSequences under the keys "1" to "25".
    */
   private static CacheMap sequenceCache = new CacheMap();
   /**
    * Blobs per sprite id, keyed by the decimal string. An entry whose data is null marks a load
    * that was requested and is still pending.
    */
   public static CacheMap dataCache = new CacheMap();
   long tickCount;

   /**
    * Evicts dataCache entries by age. Keys are read from the backing table, and GameMain.frameTime
    * is compared with each entry's lastAccess.
    */
   public static void purgeExpired() {
      Enumeration keys = dataCache.table.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         CacheEntry entry = (CacheEntry)dataCache.get(key);
         // drop entries that have not been used for over a minute
         if(entry != null && (GameMain.frameTime - entry.lastAccess) / 1000L > 60L) {
            dataCache.remove(key);
         }
      }

   }

   /**
    * Builds a looping sprite at a map position. Its blob comes from dataCache through
    * loadData(null), which queues a load on first use, and repeat makes update report finished at
    * each wrap.
    */
   public AnimatedSprite(short spriteId, int x, int y, byte[] data) {
      this.spriteId = spriteId;
      this.posX = (short)x;
      this.posY = (short) y;
      this.loadData((byte[])null);
      this.repeat = true;
   }

   /**
    * Builds a sprite from per-character data. With dataId -1 nothing is loaded here, and
    * ensureLoaded later falls back to the cache by sprite id. A non-null data array is parsed
    * directly; otherwise the bundled resource is read.
    */
   public AnimatedSprite(int spriteId, int dataId, byte[] data) {
      this.spriteId = spriteId;
      if(dataId != -1) {
         this.dataId = dataId;
         byte[] bytes;
         if(data != null) {
            this.parseData(data);
         } else {
            try {
               DataInputStream in = new DataInputStream(ImageUtil.openStream("/datachar/" + this.dataId));
               bytes = new byte[in.available()];
               in.read(bytes);
               this.parseData(bytes);
            } catch (Exception e) {
               // fall back to the stored copy when the bundled resource is missing
               if((bytes = MathUtil.loadRecord(Config3.recordPrefix + this.dataId)) != null) {
                  this.loadData(bytes);
               }
            }

         }
      }
   }

   /**
    * Builds an idle-cycling sprite: repeat and timed stay false, so update starts the first hold
    * 8000 ms after construction.
    */
   public AnimatedSprite(byte[] data, short spriteId, int offsetX, int offsetY) {
      this.spriteId = spriteId;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.loadData(data);
      this.nextPauseTime = Clock.now() + 8000L;
   }

   /**
    * Builds a sprite that update marks finished once Clock.now() passes endTime. This is the only
    * place kind is stored; the isKind checks read it.
    */
   public AnimatedSprite(byte[] data, short spriteId, int offsetX, int offsetY, long endTime, byte kind) {
      this.spriteId = spriteId;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.kind = kind;
      this.endTime = endTime;
      this.timed = true;
      this.loadData(data);
   }

   /**
    * Drops the rectangles but leaves loaded set, so no reload follows. The draw methods then fail
    * inside their try blocks on the null array and draw nothing.
    */
   public final void releaseRects() {
      if(this.rects != null) {
         this.rects = null;
      }

   }

   /**
    * Builds a sprite from the preloaded sequences, keyed by the sprite id as a short. A missing
    * key makes entry null and the exception is swallowed, which leaves the sprite unloaded so
    * ensureLoaded later tries dataCache. delay holds back advanceFrame and the two layer draws.
    */
   public AnimatedSprite(int spriteId, int x, int y, int delay) {
      this.posX = (short)x;
      this.posY = (short) y;
      this.spriteId = spriteId;
      this.delay = (byte) delay;

      try {
         CacheEntry entry = (CacheEntry)sequenceCache.get((short) this.spriteId + "");
         this.loadData(entry.data);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reads the resources /datawp/e1 to /datawp/e25 into sequenceCache. The first failing read ends
    * the loop, so every later number stays uncached.
    */
   public static void preloadSequences() {
      try {
         int index = 1;

         while(index < 26) {
            DataInputStream in = new DataInputStream(ImageUtil.openStream("/datawp/e" + index));
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            CacheEntry entry = new CacheEntry();
            entry.data = bytes;
            sequenceCache.put(index + "", entry);
            ++index;
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Loads nothing; the first ensureLoaded call goes through dataCache.
    */
   public AnimatedSprite(int spriteId) {
      this.spriteId = spriteId;
   }

   /**
    * Returns true only if data was already loaded before this call. Otherwise it tries
    * loadData(null) and still returns false, so callers skip this call and act on the next one.
    */
   private boolean ensureLoaded() {
      if (this.loaded) {
         return true;
      }
      this.loadData((byte[]) null);
      return false;
   }

   /**
    * Parses a blob into rects, sequences, frames and the index tables. A null or empty array is
    * replaced by the dataCache entry for spriteId. Cached data is used and its lastAccess
    * refreshed; a missing entry is created empty and a load is queued with SpriteBank; an entry
    * still without data leaves the sprite unloaded.
    */
   public final void loadData(byte[] data) {
      try {
         if (data == null || data.length == 0) {
            Object cached = dataCache.get(spriteId + "");
            CacheEntry entry = null;
            if (cached != null) {
               entry = (CacheEntry) cached;
            }
            if (entry != null && entry.data != null) {
               data = entry.data;
               entry.lastAccess = GameMain.frameTime;
            }
            if (entry == null) {
               // first request: register an empty entry and queue the load
               entry = new CacheEntry();
               dataCache.put(spriteId + "", entry);
               SpriteBank.requestLoad((short) spriteId, palette);
               int seconds = (int) (Clock.now() / 1000L);
               entry.lastAccess = seconds;
            }
         }
         if (data != null && data.length > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The layout starts with a signed byte count of rectangles, each made of five unsigned
            // bytes passed to FrameRect.set.
            byte rectCount = in.readByte();
            this.rects = new FrameRect[rectCount];
            int rectIndex = 0;
            while (rectIndex < rectCount) {
               this.rects[rectIndex] = new FrameRect();
               this.rects[rectIndex].set(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
               ++rectIndex;
            }
            // Next comes a short count of sequences. Each sequence has a byte cell count, and each
            // cell is two shorts and a byte for the FrameCell constructor, then a flip byte and a
            // layer byte.
            short sequenceCount = in.readShort();
            int sequence = 0;
            while (sequence < sequenceCount) {
               byte cellCount = in.readByte();
               ObjectList backCells = new ObjectList((byte) 0);
               ObjectList frontCells = new ObjectList((byte) 0);
               int cellIndex = 0;
               while (cellIndex < cellCount) {
                  FrameCell cell = new FrameCell(in.readShort(), in.readShort(), in.readByte());
                  cell.flip = in.readByte();
                  cell.layer = in.readByte();
                  // Layer 0 goes to the back list; every other value, negatives included, goes to
                  // the front list.
                  if (cell.layer == 0) {
                     backCells.add(cell);
                  } else {
                     frontCells.add(cell);
                  }
                  cellIndex++;
               }
               FramePair pair = new FramePair();
               pair.set(backCells, frontCells);
               sequences.add(pair);
               ++sequence;
            }
            // The frame count is an unsigned byte, so a count byte of 200 gives 200 entries. Each
            // entry is a short cut to its low byte, so 300 becomes 44.
            short frameCount = (short)in.readUnsignedByte();
            this.frames = new byte[frameCount];
            int frameIndex = 0;
            while (frameIndex < frameCount) {
               this.frames[frameIndex] = (byte) in.readShort();

               ++frameIndex;
            }
            // One byte is read and discarded before the three index tables.
            in.readByte();
            // Each table is a signed byte count followed by that many bytes; the tables land in
            // slots 0, 1 and 3 in that order.
            byte indexCount = in.readByte();
            this.indices[0] = new byte[indexCount];
            int index = 0;
            while (index < indexCount) {
               this.indices[0][index] = in.readByte();
               ++index;
            }
            indexCount = in.readByte();
            this.indices[1] = new byte[indexCount];
            index = 0;
            while (index < indexCount) {
               this.indices[1][index] = in.readByte();
               ++index;
            }
            indexCount = in.readByte();
            this.indices[3] = new byte[indexCount];
            index = 0;
            while (index < indexCount) {
               this.indices[3][index] = in.readByte();
               ++index;
            }
            this.loaded = true;
         }
      } catch (Exception e) {
         // When an unloaded sprite fails to parse, any sequences appended before the error are
         // dropped so no partial list remains; rects and frames keep whatever was assigned.
         if (!this.loaded) {
            this.sequences = new ObjectList((byte) 0);
         }
      }
   }

   /**
    * Reads the same layout as loadData, but only from the given array and with no cache lookup. On
    * failure it swallows the exception and keeps any sequences already appended.
    */
   private void parseData(byte[] data) {
      try {
         if(data != null && data.length > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            byte rectCount = in.readByte();
            this.rects = new FrameRect[rectCount];
            int rectIndex = 0;

            while(rectIndex < rectCount) {
               this.rects[rectIndex] = new FrameRect();
               this.rects[rectIndex].set(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
               ++rectIndex;
            }

            short sequenceCount = in.readShort();
            int sequence = 0;

            while(sequence < sequenceCount) {
               byte cellCount = in.readByte();
               ObjectList backCells = new ObjectList((byte) 0);
               ObjectList frontCells = new ObjectList((byte) 0);
               for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
                  FrameCell cell = new FrameCell(in.readShort(), in.readShort(), in.readByte());
                  cell.flip = in.readByte();
                  cell.layer = in.readByte();
                  if(cell.layer == 0) {
                     backCells.add(cell);
                  } else {
                     frontCells.add(cell);
                  }
               }

               FramePair pair = new FramePair();
               pair.set(backCells, frontCells);
               this.sequences.add(pair);
               ++sequence;
            }

            short frameCount = (short)in.readUnsignedByte();
            this.frames = new byte[frameCount];
            int index = 0;

            while(index < frameCount) {
               this.frames[index] = (byte)in.readShort();
               ++index;
            }

            in.readByte();
            byte indexCount = in.readByte();
            this.indices[0] = new byte[indexCount];
            index = 0;

            while(index < indexCount) {
               this.indices[0][index] = in.readByte();
               ++index;
            }

            indexCount = in.readByte();
            this.indices[1] = new byte[indexCount];

            for(index = 0; index < indexCount; ++index) {
               this.indices[1][index] = in.readByte();
            }

            indexCount = in.readByte();
            this.indices[3] = new byte[indexCount];

            for(index = 0; index < indexCount; ++index) {
               this.indices[3][index] = in.readByte();
            }

            this.loaded = true;
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Draws the front cells of the sequence chosen by frame, at posX/posY plus each cell's offset
    * and offsetX/offsetY, using the unpaletted SpriteBank entry. Nothing is drawn while delay is
    * positive or the sheet is not ready, and an exception in the cell loop, such as a rectIndex
    * past rects, ends the draw silently.
    */
   public final void drawFrontLayer(Canvas canvas) {
      if (this.ensureLoaded() && this.delay <= 0) {
         if (this.frame < this.sequences.size()) {
            FramePair pair = (FramePair) this.sequences.get(this.frame);
            try {
               ObjectList cells = pair.frontCells;
               int count = cells.size();
               for (int i = 0; i < count; ++i) {
                  FrameCell cell = (FrameCell) cells.get(i);
                  if (cell != null) {
                     FrameRect rect = this.rects[cell.rectIndex];
                     SpriteEntry sprite;
                     if ((sprite = SpriteBank.getEntry((short) this.spriteId)) != null && sprite.sheet != null) {
                        short cellX = cell.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        int imageWidth = ImageUtil.getWidth(sprite.sheet.image);
                        int imageHeight = ImageUtil.getHeight(sprite.sheet.image);
                        // keep the source rectangle inside the image
                        if (srcX > imageWidth) {
                           srcX = 0;
                        }

                        if (srcY > imageHeight) {
                           srcY = 0;
                        }

                        // With a 64-pixel-wide image, srcX 50 and width 20 give width 14. A srcX
                        // of 70 was reset to 0 above and keeps width 20.
                        if (srcX + width > imageWidth) {
                           width = imageWidth - srcX;
                        }

                        if (srcY + height > imageHeight) {
                           height = imageHeight - srcY;
                        }
                        // A cell flip of 1 selects transform 2; any other value selects 0.
                        canvas.drawRegion(
                              sprite.sheet,
                              srcX,
                              srcY,
                              width,
                              height,
                              cell.flip == 1 ? 2 : 0,
                              this.posX + cellX + this.offsetX,
                              this.posY + cell.y + this.offsetY,
                              0
                        );
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
         }

      }
   }

   /**
    * Same steps as drawFrontLayer, applied to the back cells.
    */
   public final void drawBackLayer(Canvas canvas) {
      if (this.ensureLoaded() && this.delay <= 0) {
         if (this.frame < this.sequences.size()) {
            FramePair pair = (FramePair) this.sequences.get(this.frame);
            try {
               ObjectList cells = pair.backCells;
               int count = cells.size();
               for (int i = 0; i < count; ++i) {
                  FrameCell cell = (FrameCell) cells.get(i);
                  if (cell != null) {
                     FrameRect rect = this.rects[cell.rectIndex];
                     SpriteEntry sprite;
                     if ((sprite = SpriteBank.getEntry((short) this.spriteId)) != null && sprite.sheet != null) {
                        short cellX = cell.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        int imageWidth = ImageUtil.getWidth(sprite.sheet.image);
                        int imageHeight = ImageUtil.getHeight(sprite.sheet.image);
                        if (srcX > imageWidth) {
                           srcX = 0;
                        }

                        if (srcY > imageHeight) {
                           srcY = 0;
                        }

                        if (srcX + width > imageWidth) {
                           width = imageWidth - srcX;
                        }

                        if (srcY + height > imageHeight) {
                           height = imageHeight - srcY;
                        }
                        canvas.drawRegion(
                              sprite.sheet,
                              srcX,
                              srcY,
                              width,
                              height,
                              cell.flip == 1 ? 2 : 0,
                              this.posX + cellX + this.offsetX,
                              this.posY + cell.y + this.offsetY,
                              0
                        );
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
         }

      }
   }

   /**
    * Draws the front cells at an origin given by the caller instead of posX/posY, with the sheet
    * fetched for palette. Unlike the layer draws, it ignores delay.
    */
   public final void drawAt(Canvas canvas, int x, int y) {
      if(!this.ensureLoaded()) {
         return;
      } else {
         if(this.frame < this.sequences.size()) {
            FramePair pair = (FramePair)this.sequences.get(this.frame);

            try {
               Object obj = null;
               ObjectList cells = pair.frontCells;
               int count = cells.size();

               for(int i = 0; i < count; ++i) {
                  FrameCell cell = (FrameCell)cells.get(i);
                  if(cell != null) {
                     FrameRect rect = this.rects[cell.rectIndex];
                     SpriteEntry sprite;
                     if ((sprite = SpriteBank.getPalettedEntry((short) this.spriteId, this.palette)) != null && sprite.sheet != null) {
                        short cellX = cell.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        int imageWidth = ImageUtil.getWidth(sprite.sheet.image);
                        int imageHeight = ImageUtil.getHeight(sprite.sheet.image);
                        if (srcX > imageWidth) {
                           srcX = 0;
                        }

                        if (srcY > imageHeight) {
                           srcY = 0;
                        }

                        if (srcX + width > imageWidth) {
                           width = imageWidth - srcX;
                        }

                        if (srcY + height > imageHeight) {
                           height = imageHeight - srcY;
                        }

                        canvas.drawRegion(sprite.sheet, srcX, srcY, width, height, cell.flip == 1 ? 2 : 0, x + cellX + this.offsetX, y + cell.y + this.offsetY, 0);
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
         }

      }
   }

   /**
    * Like drawAt, but draws nothing while update holds the sprite paused.
    */
   public final void drawAtIfVisible(Canvas canvas, int x, int y) {
      if (this.ensureLoaded() && !this.paused) {
         if (this.frame < this.sequences.size()) {
            FramePair pair = (FramePair) this.sequences.get(this.frame);
            try {
               ObjectList cells = pair.frontCells;
               int count = cells.size();
               for (int i = 0; i < count; ++i) {
                  FrameCell cell = (FrameCell) cells.get(i);
                  if (cell != null) {
                     FrameRect rect = this.rects[cell.rectIndex];
                     SpriteEntry sprite;
                     if ((sprite = SpriteBank.getPalettedEntry((short) this.spriteId, this.palette)) != null && sprite.sheet != null) {
                        short cellX = cell.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        int imageWidth = ImageUtil.getWidth(sprite.sheet.image);
                        int imageHeight = ImageUtil.getHeight(sprite.sheet.image);
                        if (srcX > imageWidth) {
                           srcX = 0;
                        }
                        if (srcY > imageHeight) {
                           srcY = 0;
                        }
                        if (srcX + width > imageWidth) {
                           width = imageWidth - srcX;
                        }
                        if (srcY + height > imageHeight) {
                           height = imageHeight - srcY;
                        }
                        canvas.drawRegion(sprite.sheet, srcX, srcY, width, height, cell.flip == 1 ? 2 : 0, x + cellX + this.offsetX, y + cell.y + this.offsetY, 0);
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
         }
      }
   }

   /**
    * Back-cell counterpart of drawAtIfVisible, also skipped while paused.
    */
   public final void drawAltAtIfVisible(Canvas canvas, int x, int y) {
      if (this.ensureLoaded() && !this.paused) {
         if (this.frame < this.sequences.size()) {
            FramePair pair = (FramePair) this.sequences.get(this.frame);
            try {
               ObjectList cells = pair.backCells;
               int count = cells.size();
               for (int i = 0; i < count; ++i) {
                  FrameCell cell = (FrameCell) cells.get(i);
                  if (cell != null) {
                     FrameRect rect = this.rects[cell.rectIndex];
                     SpriteEntry sprite;
                     if ((sprite = SpriteBank.getPalettedEntry((short) this.spriteId, this.palette)) != null && sprite.sheet != null) {
                        short cellX = cell.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        int imageWidth = ImageUtil.getWidth(sprite.sheet.image);
                        int imageHeight = ImageUtil.getHeight(sprite.sheet.image);
                        if (srcX > imageWidth) {
                           srcX = 0;
                        }

                        if (srcY > imageHeight) {
                           srcY = 0;
                        }

                        if (srcX + width > imageWidth) {
                           width = imageWidth - srcX;
                        }

                        if (srcY + height > imageHeight) {
                           height = imageHeight - srcY;
                        }

                        canvas.drawRegion(
                              sprite.sheet,
                              srcX,
                              srcY,
                              width,
                              height,
                              cell.flip == 1 ? 2 : 0,
                              x + cellX + this.offsetX,
                              y + cell.y + this.offsetY,
                              0
                        );
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
         }
      }
   }

   /**
    * Draws the back cells of an explicit sequence index, independent of frame, from a sheet the
    * caller supplies; highlight switches to drawRegionHighlighted.
    */
   public final void drawFramesA(Canvas canvas, int x, int y, int sequenceIndex, int direction, boolean highlight, ImageUtil sheet) {
      if(!this.ensureLoaded()) {
         return;
      } else {
         if(sequenceIndex < this.sequences.size()) {
            FramePair pair = (FramePair)this.sequences.get(sequenceIndex);

            try {
               ObjectList cells = pair.backCells;
               int count = cells.size();

               for(int i = 0; i < count; ++i) {
                  FrameCell cell = (FrameCell)cells.get(i);
                  if(cell != null) {
                     FrameRect rect = this.rects[cell.rectIndex];
                     if(sheet != null) {
                        int cellX = cell.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        int imageWidth = ImageUtil.getWidth(sheet.image);
                        int imageHeight = ImageUtil.getHeight(sheet.image);
                        if (srcX > imageWidth) {
                           srcX = 0;
                        }

                        if (srcY > imageHeight) {
                           srcY = 0;
                        }

                        if (srcX + width > imageWidth) {
                           width = imageWidth - srcX;
                        }

                        if (srcY + height > imageHeight) {
                           height = imageHeight - srcY;
                        }

                        int flip = cell.flip == 1 ? 2 : 0;
                        // directions 2 and 6 mirror the cell horizontally
                        if(direction == 2 || direction == 6) {
                           if(flip == 2) {
                              flip = 0;
                           } else {
                              flip = 2;
                           }

                           // Mirrors the cell about the origin, using the clipped width. A cell at
                           // x 4 with width 10 covers 4 to 14 and moves to -14, so it covers -14
                           // to -4.
                           cellX = -(cellX + width);
                        }

                        if(!highlight) {
                           canvas.drawRegion(sheet, srcX, srcY, width, height, flip, x + cellX + this.offsetX, y + cell.y + this.offsetY, 0);
                        } else {
                           canvas.drawRegionHighlighted(sheet, srcX, srcY, width, height, flip, x + cellX + this.offsetX, y + cell.y + this.offsetY, 0);
                        }
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
         }

      }
   }

   /**
    * Front-cell counterpart of drawFramesA, with the same direction mirroring.
    */
   public final void drawFramesB(Canvas canvas, int x, int y, int sequenceIndex, int direction, boolean highlight, ImageUtil sheet) {
      if(!this.ensureLoaded()) {
         return;
      } else {
         if(sequenceIndex < this.sequences.size()) {
            FramePair pair = (FramePair)this.sequences.get(sequenceIndex);

            try {
               ObjectList cells = pair.frontCells;
               int count = cells.size();

               for(int i = 0; i < count; ++i) {
                  FrameCell cell = (FrameCell)cells.get(i);
                  if(cell != null) {
                     FrameRect rect = this.rects[cell.rectIndex];
                     if(sheet != null) {
                        int cellX = cell.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        int imageWidth = ImageUtil.getWidth(sheet.image);
                        int imageHeight = ImageUtil.getHeight(sheet.image);
                        if (srcX > imageWidth) {
                           srcX = 0;
                        }

                        if (srcY > imageHeight) {
                           srcY = 0;
                        }

                        if (srcX + width > imageWidth) {
                           width = imageWidth - srcX;
                        }

                        if (srcY + height > imageHeight) {
                           height = imageHeight - srcY;
                        }

                        int flip = cell.flip == 1 ? 2 : 0;
                        if(direction == 2 || direction == 6) {
                           if(flip == 2) {
                              flip = 0;
                           } else {
                              flip = 2;
                           }

                           cellX = -(cellX + width);
                        }

                        if(!highlight) {
                           canvas.drawRegion(sheet, srcX, srcY, width, height, flip, x + cellX + this.offsetX, y + cell.y + this.offsetY, 0);
                        } else {
                           canvas.drawRegionHighlighted(sheet, srcX, srcY, width, height, flip, x + cellX + this.offsetX, y + cell.y + this.offsetY, 0);
                        }
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
         }

      }
   }

   /**
    * kind is set only by the timed constructor and is 0 for every other sprite.
    */
   public final boolean isKindOne() {
      if(this.kind == 1) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isKindTwo() {
      if(this.kind == 2) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isKindSeventeen() {
      if(this.kind == 17) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Moves the script on one step per call once delay has run out, firing effects tied to spriteId
    * and step. step is tested before it is incremented, so the checks for step 1 fire on the
    * second call after the delay.
    */
   public final void advanceFrame() {
      if(!this.ensureLoaded()) {
         return;
      } else {
         if(this.delay > 0) {
            --this.delay;
         } else {
            // Only certain sprite ids have effects; sprite 7 sets GameMap.frameCounter on every
            // call.
            if(this.spriteId == 8 && this.step == 1) {
               GameScene.addRing(40, this.posX, this.posY + 12);
               GameScene.addSpriteEffect(66, this.posX, this.posY, 0);
            }

            if(this.spriteId == 13 && this.step == 1) {
               GameMap.frameCounter = MathUtil.randomRange(5, 10);
            }

            if(this.spriteId == 7) {
               GameMap.frameCounter = MathUtil.randomBelow(5);
            }

            if(this.spriteId == 6 && this.step == 1) {
               GameScene.addRing(5, this.posX, this.posY + MathUtil.randomSpan(5) - 15);
               GameScene.addSpriteEffect(66, this.posX, this.posY, 6);
            }

            if((this.spriteId == 5 || this.spriteId == 21 || this.spriteId == 22) && this.step == 5) {
               GameScene.addRing(40, this.posX, this.posY);
               GameScene.addSpriteEffect(66, this.posX, this.posY, 4);
            }

            // Sprite 14 falls with growing speed: fallSpeed values 0, 1, 2, 3 move posY by a total
            // of 0, 1, 3 and 6 over four calls.
            if(this.spriteId == 14) {
               this.posY += this.fallSpeed;
               ++this.fallSpeed;
            }

            // Once step passes the end of the script, finished is set on this call and every later
            // one, and sprite 14's landing effects repeat with it.
            if(this.step >= this.frames.length) {
               if(this.spriteId == 14) {
                  GameScene.addSpriteEffect(65, this.posX, this.posY, 4);
                  GameScene.addSpriteEffect(76, this.posX, this.posY, 0);
                  GameMap.frameCounter = MathUtil.randomRange(5, 10);
               }

               this.finished = true;
            }

            // frame follows frames[step] only up to the second-to-last entry. With 4 entries,
            // steps 0 to 2 set it, and from step 3 on it keeps frames[2].
            if(this.step < this.frames.length - 1) {
               this.frame = this.frames[this.step];
            }

            // Tested after frame has been updated for this step.
            if(this.spriteId == 17 && this.frame == 7) {
               GameMap.frameCounter = MathUtil.randomRange(5, 10);
            }

            ++this.step;
         }

      }
   }

   /**
    * Clock-driven alternative to advanceFrame. It handles expiry, the idle hold and looping, and
    * swallows any exception.
    */
   public final void update() {
      try {
         if(!this.ensureLoaded()) {
            return;
         }

         if(this.timed && this.endTime - Clock.now() < 0L) {
            this.finished = true;
         }

         // once the idle timer runs out, hold on frame 0 for 200 updates before scheduling the next pause
         if(!this.repeat && !this.timed && this.nextPauseTime - Clock.now() < 0L) {
            // The increment further down still runs after this reset, so step becomes 1 and, with
            // two or more entries, frame becomes frames[1]. The paused flag is what hides the
            // sprite from the IfVisible draws.
            ++this.pauseCount;
            this.step = 0;
            this.frame = 0;
            this.paused = true;
            if(this.pauseCount > 200) {
               this.pauseCount = 0;
               // If the range pick is 6, the next hold is scheduled 6000 ms after the current
               // time.
               this.pauseSeconds = (byte)MathUtil.randomRange(5, 8);
               this.nextPauseTime = Clock.now() + (long)(this.pauseSeconds * 1000);
               this.paused = false;
            }
         }

         ++this.step;
         // On a wrap, step returns to 0, and a repeating sprite reports finished each time the
         // script completes.
         if(this.step >= this.frames.length) {
            this.step = 0;
            if(this.repeat) {
               this.finished = true;
            }
         }

         // Step 0 leaves frame unchanged, so frames[0] is not applied here. With 3 entries, steps
         // run 1, 2, 0, 1 and frame takes frames[1], then frames[2], keeps frames[2], then
         // frames[1].
         if(this.step > 0 && this.step < this.frames.length) {
            this.frame = this.frames[this.step];
         }
      } catch (Exception e) {
         ;
      }

   }
}
