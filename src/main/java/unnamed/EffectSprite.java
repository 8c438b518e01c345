/*
 * Animated map effects: each sprite shares one SpriteData per spriteId (a frame order plus parts
 * for each frame) and draws the current frame's parts as regions of the ImageStore image for that
 * id. Constructors set a type (1 plain, 2 timed, 3 looping overlay) and load animation bytes in
 * one of three ways: directly, through the static byte cache keyed by spriteId, or from a stored
 * record. update advances the frame according to playMode and runs the per-action proximity
 * checks, while draw and drawAt render it. A deferred sprite that is not yet loaded retries
 * loading only in draw and drawAt, and update skips it until then. An exception while drawing or
 * updating hides and unloads the sprite.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

public final class EffectSprite extends MapObject {

	/**
	 * Item ids that mark a type-2 sprite as special; only the type-2 constructor reads this, and
	 * it may be null.
	 */
	public static short[] specialIds;
	public boolean isSpecial;
	private SpriteData animData;
	private int loopCounter;
	private boolean visible = true;
	private boolean loaded;
	/**
	 * Chooses what update does at the last frameOrder entry: 0 hides and counts loops, 1 restarts,
	 * 2 hides for a timed pause, 3 restarts at random while repeatCount lasts, 4 restarts at
	 * random forever.
	 */
	private int playMode;
	/**
	 * Its meaning depends on playMode: the number of loops to wait in mode 0, a bound on elapsed
	 * frameTime divided by 1000 in mode 2, and the bound of the random roll in modes 3 and 4.
	 */
	private int loopLimit;
	/**
	 * Index into animData.frameOrder, which in turn gives the index into frames.
	 */
	private int frame;
	private long lastFrameTime;
	public boolean finished;
	/**
	 * -1 means no per-action check; setActionByKind sets it together with actionRange, based on
	 * spriteId.
	 */
	private int actionCode = -1;
	private int actionRange = -1;
	/**
	 * Raw animation bytes for each spriteId, keyed by the id as a decimal string, and emptied by
	 * purgeStaleCache.
	 */
	public static CacheMap cache = new CacheMap();
	private int offsetX;
	private int offsetY;
	private byte effectType;
	/**
	 * These four timestamps are static, so every sprite with the same action code shares one
	 * throttle.
	 */
	private static long lastTick53;
	private static long lastTick55;
	private static long lastTick54;
	private static long lastTick56;
	/**
	 * Clock.now() time after which a type-2 sprite is finished and stops reporting an active buff
	 * or debuff.
	 */
	private long expireTime;
	/**
	 * Restarts left in playMode 3; the sprite finishes once this reaches zero.
	 */
	private short repeatCount;
	// 1 when the animation data is supplied or loaded lazily from the cache
	private byte deferredLoad = 0;
	/**
	 * 0 draws normally; any other value is passed as the drawRegion transform, and part x offsets
	 * are negated so the parts mirror around the anchor.
	 */
	private byte direction;

	/**
	 * Draws at posX+anchorX plus each part's offset. A deferred sprite that is not loaded only
	 * retries load and draws nothing on this call. Type 3 always draws and type 4 goes through
	 * drawFrames. Other types draw only when (not a low device, loaded, and prevLayer differs from
	 * defaultLayer) or the city map is shown, because && binds tighter than ||.
	 */
	public final void draw(Canvas g2) {
		if (this.deferredLoad == 1 && !this.loaded) {
			this.load(null);
			return;
		}

		if (this.type == 3) {
			try {
				if (this.animData != null && this.visible) {
					int frameIndex = this.animData.frameOrder[this.frame];
					int partCount = this.animData.frames[frameIndex].parts.length;
					if (partCount > 0) {
						ImageUtil img = ImageStore.get(this.spriteId);

						for (int i = 0; i < partCount; i++) {
							Object obj;
							// Each part names its source rectangle by key; a part whose key is
							// missing from frameCache, or whose image is absent, is skipped
							// instead of failing.
							FrameEntry frameObj = (obj = this.animData.frameCache.get("" + this.animData.frames[frameIndex].parts[i].key)) != null ? (FrameEntry) obj : null;
							if (frameObj != null && img != null && img.image != null) {
								g2.drawRegion(img,
										frameObj.srcX,
										frameObj.srcY,
										frameObj.width,
										frameObj.height,
										0,
										this.posX + this.anchorX + this.animData.frames[frameIndex].parts[i].offsetX,
										this.posY + this.anchorY + this.animData.frames[frameIndex].parts[i].offsetY,
										0);
							}
						}
					}
				}
			} catch (Exception e) {
				// On any failure, such as a frame index past frameOrder, the sprite is hidden and
				// unloaded; a deferred sprite then reloads on its next draw, and load makes it
				// visible again.
				this.visible = false;
				this.loaded = false;
			}
			return;
		} else if (this.type == 4) {
			this.drawFrames(g2);
			return;
		}

		if (!GameMain.isLowDevice && this.loaded && GameMap.prevLayer != GameMap.defaultLayer || GameHud.isCityMap()) {
			try {
				if (this.animData != null && this.visible) {
					int frameIndex = this.animData.frameOrder[this.frame];
					int partCount = this.animData.frames[frameIndex].parts.length;

					for (int i = 0; i < partCount; i++) {
						Object obj;
						FrameEntry frameObj = (obj = this.animData.frameCache.get("" + this.animData.frames[frameIndex].parts[i].key)) != null ? (FrameEntry) obj : null;
						ImageUtil img = ImageStore.get(this.spriteId);
						if (frameObj != null && img != null && img.image != null) {
							// A mirrored sprite flips each part's x offset, so a part at offsetX
							// 10 lands 10 pixels left of the anchor when direction is 2.
							g2.drawRegion(img,
									frameObj.srcX,
									frameObj.srcY,
									frameObj.width,
									frameObj.height,
									this.direction,
									this.posX + this.anchorX + this.animData.frames[frameIndex].parts[i].offsetX * (this.direction == 0 ? 1 : -1),
									this.posY + this.anchorY + this.animData.frames[frameIndex].parts[i].offsetY,
									0);
						}
					}
				}
			} catch (Exception e) {
				this.visible = false;
				this.loaded = false;
			}
		}
	}

	/**
	 * Parses "itemId;spriteId;tileX;tileY;anchorX;anchorY;playMode;loopLimit". Tile coordinates
	 * are multiplied by GameMap.tileSize, so tile 3 with a tileSize of 16 gives posX 48. A
	 * malformed field makes the constructor throw NumberFormatException.
	 */
	public EffectSprite(String str) {
		this.type = 1;
		EffectSprite spiritt = this;
		String[] atts = Clock.split(str, ";");
		this.itemId = Short.parseShort(atts[0]);
		this.spriteId = Short.parseShort(atts[1]);
		this.posX = Integer.parseInt(atts[2]) * GameMap.tileSize;
		this.posY = Integer.parseInt(atts[3]) * GameMap.tileSize;
		this.anchorX = Integer.parseInt(atts[4]);
		this.anchorY = Integer.parseInt(atts[5]);
		this.playMode = Integer.parseInt(atts[6]);
		this.loopLimit = Integer.parseInt(atts[7]);
		this.width = 70;
		this.height = 70;
		spiritt.loadWithoutData(null);
	}

	/**
	 * Type-1 sprite at pixel coordinates whose image id equals its item id; animation data comes
	 * from SpriteData.cache, or from SpriteData.load called with no bytes.
	 */
	public EffectSprite(int iid, int poX, int poY, int ancX, int ancY, int pm, int l) {
		this.type = 1;
		EffectSprite spiritt = this;
		this.itemId = (short) iid;
		this.spriteId = (short) iid;
		this.posX = poX;
		this.posY = poY;
		this.anchorX = ancX;
		this.anchorY = ancY;
		this.playMode = pm;
		this.loopLimit = l;
		this.width = 70;
		this.height = 70;
		this.offsetX = 0;
		this.offsetY = 0;
		spiritt.loadWithoutData(null);
	}

	/**
	 * Timed type-2 effect: expire and et feed isBuffActive, isDebuffActive and the expiry check in
	 * update, and oX/oY shift the drawAt position. After loading, iid is searched in specialIds
	 * and the search stops at the first match.
	 */
	public EffectSprite(int iid, int poX, int poY, int ancX, int ancY, int pm, int l, byte[] buf, final long expire, final byte et, int oX, int oY) {
		EffectSprite spiritt = this;
		this.deferredLoad = 1;
		this.type = 2;
		this.itemId = (short) iid;
		this.spriteId = (short) iid;
		this.posX = poX;
		this.posY = poY;
		this.anchorX = ancX;
		this.anchorY = ancY;
		this.playMode = pm;
		this.loopLimit = l;
		this.width = 70;
		this.height = 70;
		this.expireTime = expire;
		this.effectType = et;
		this.offsetX = oX;
		this.offsetY = oY;
		spiritt.load(buf);
		int i;
		if (specialIds != null) {
			i = 0;
			while (i < specialIds.length) {
				if (iid == specialIds[i]) {
					this.isSpecial = true;
					return;
				}

				++i;
			}
		}

	}

	/**
	 * Type-4 rendering, the same as the type-3 branch of draw: it uses the map position, with no
	 * mirroring and no layer checks.
	 */
	private void drawFrames(Canvas g2) {
		if (this.deferredLoad == 1 && !this.loaded) {
			this.load(null);
			return;
		}

		try {
			if (this.animData != null && this.visible) {
				int frameIndex = this.animData.frameOrder[this.frame];
				int partCount = this.animData.frames[frameIndex].parts.length;
				if (partCount > 0) {
					ImageUtil img = ImageStore.get(this.spriteId);

					for (int sx = 0; sx < partCount; sx++) {
						Object result;
						FrameEntry frameObj = (result = this.animData.frameCache.get("" + this.animData.frames[frameIndex].parts[sx].key)) != null ? (FrameEntry) result : null;
						if (frameObj != null && img != null && img.image != null) {
							g2.drawRegion(img,
									frameObj.srcX,
									frameObj.srcY,
									frameObj.width,
									frameObj.height,
									0,
									this.posX + this.anchorX + this.animData.frames[frameIndex].parts[sx].offsetX,
									this.posY + this.anchorY + this.animData.frames[frameIndex].parts[sx].offsetY,
									0);
						}
					}
				}
			}
		} catch (Exception e) {
			this.visible = false;
			this.loaded = false;
		}
	}

	/**
	 * Returns true whatever the load state.
	 */
	public final boolean isReady() {
		return true;
	}

	/**
	 * Deferred type-1 sprite with anchors and loopLimit fixed at 0 whatever ancX, ancY and l are,
	 * so in playMode 0 each pass restarts in the same update without staying hidden.
	 */
	public EffectSprite(int iid, int poX, int poY, int ancX, int ancY, int pm, int l, byte[] buf) {
		EffectSprite spiritt = this;
		this.deferredLoad = 1;
		this.type = 1;
		this.itemId = (short) iid;
		this.spriteId = (short) iid;
		this.posX = poX;
		this.posY = poY;
		this.anchorX = 0;
		this.anchorY = 0;
		this.playMode = pm;
		this.loopLimit = 0;
		this.width = 70;
		this.height = 70;
		this.offsetX = 0;
		this.offsetY = 0;
		spiritt.load(buf);
	}

	/**
	 * Deferred type-3 overlay; update loops it regardless of device or layer, and sets finished at
	 * each wrap.
	 */
	public EffectSprite(int iid, int poX, int poY, final byte[] buf) {
		EffectSprite spiritt = this;
		this.deferredLoad = 1;
		this.type = 3;
		this.itemId = (short) iid;
		this.spriteId = (short) iid;
		this.posX = poX;
		this.posY = poY;
		this.width = 70;
		this.height = 70;
		this.offsetX = 0;
		this.offsetY = 0;
		spiritt.load(buf);
	}

	/**
	 * Reads the stored record "data_eff"+spriteId, where a leading short gives the payload length
	 * and that many bytes follow; returns null if the record is absent or any read throws.
	 */
	private byte[] loadEffectData() {
		byte[] data = null;
		try {
			byte[] raw;
			if ((raw = MathUtil.loadRecord("data_eff" + this.spriteId)) != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				DataInputStream dis;
				data = new byte[(dis = new DataInputStream(bais)).readShort()];
				dis.read(data);
				dis.close();
			}
		} catch (Exception ignored) {
		}
		return data;
	}

	/**
	 * Deferred type-1 sprite for playMode 3. Since loopLimit is fixed at 5, each of the given
	 * repeats is used up only when randomBelow(5) returns 0.
	 */
	public EffectSprite(final int iid, int poX, int poY, int ancX, int ancY, int pm, int l, byte[] buf, final short repeats) {
		EffectSprite spiritt = this;
		this.deferredLoad = 1;
		this.type = 1;
		this.itemId = (short) iid;
		this.spriteId = (short) iid;
		this.posX = poX;
		this.posY = poY;
		this.anchorX = 0;
		this.anchorY = 0;
		this.playMode = pm;
		this.loopLimit = 5;
		this.width = 70;
		this.height = 70;
		this.offsetX = 0;
		this.offsetY = 0;
		this.repeatCount = repeats;
		spiritt.load(buf);
	}

	/**
	 * Tries the given bytes first, then the byte cache, then the stored record. If there is no
	 * record, an empty entry is cached and ImageStore.get is called for the id. Later load(null)
	 * calls then find that empty entry and do not reread the record until purgeStaleCache drops
	 * it.
	 */
	private void load(final byte[] array) {
		if (array != null && array.length > 0) {
			this.animData = loadAnimData(this.spriteId, array);
			this.lastFrameTime = (long) GameMain.frameTime;
			this.visible = true;
			this.loaded = true;
			this.setActionByKind();
			return;
		}

		CacheEntry entry = null;
		Object obj = cache.get("" + this.spriteId);
		if (obj != null) {
			entry = (CacheEntry) obj;
		}

		if (entry == null) {
			byte[] data;
			if ((data = this.loadEffectData()) != null && data.length > 0) {
				entry = new CacheEntry(this.spriteId);
				entry.data = data;
				cache.put("" + this.spriteId, entry);
				this.animData = loadAnimData(this.spriteId, entry.data);
				this.lastFrameTime = (long) GameMain.frameTime;
				this.visible = true;
				this.loaded = true;
				// lastAccess holds whole seconds of Clock.now().
				entry.lastAccess = (int) (Clock.now() / 1000L);
				this.setActionByKind();
			} else {
				entry = new CacheEntry(this.spriteId);
				cache.put("" + this.spriteId, entry);
				ImageStore.get(this.spriteId);
				entry.lastAccess = (int) (Clock.now() / 1000L);
			}
		}

		// After a fresh record load this parses again, but loadAnimData returns the already shared
		// SpriteData for the id, so it is only a lookup.
		if (entry != null && entry.data != null && entry.data.length > 0) {
			this.animData = loadAnimData(this.spriteId, entry.data);
			this.lastFrameTime = (long) GameMain.frameTime;
			this.visible = true;
			this.loaded = true;
			this.setActionByKind();
		}
	}

	/**
	 * Does no parsing of its own: it takes the SpriteData shared for spriteId, passing null bytes
	 * if none is cached yet, and marks the sprite loaded. The array argument is not read.
	 */
	private void loadWithoutData(final byte[] array) {
		EffectSprite spiritt;
		(spiritt = this).animData = loadAnimData(spiritt.spriteId, null);
		spiritt.lastFrameTime = (long) GameMain.frameTime;
		spiritt.visible = true;
		spiritt.loaded = true;
		spiritt.setActionByKind();
	}

	/**
	 * Same field layout as the string constructor, taken from a short array. Sprite id 3 also
	 * builds a companion from a copy of the array with id GameMain.randomIconId(6, 143). The
	 * companion is shifted randomRange(6, 12) px horizontally and randomRange(12, 24) px
	 * vertically, each with a sign picked from {-1, 1}, and is added to GameMap.spriteList.
	 */
	public EffectSprite(short[] sa) {
		this.type = 1;
		EffectSprite spiritt = this;
		this.itemId = sa[0];
		this.spriteId = sa[1];
		this.posX = sa[2] * GameMap.tileSize;
		this.posY = sa[3] * GameMap.tileSize;
		this.anchorX = sa[4];
		this.anchorY = sa[5];
		this.playMode = sa[6];
		this.loopLimit = sa[7];
		this.width = 70;
		this.height = 70;
		spiritt.loadWithoutData(null);
		if (this.spriteId == 3) {
			final short[] array = new short[sa.length];

			int i = 0;
			while (i < sa.length) {
				array[i] = sa[i];
				++i;
			}

			array[1] = (short) GameMain.randomIconId(6, 143);
			EffectSprite sprite1 = new EffectSprite(array);
			byte[] array2 = new byte[]{-1, 1};
			sprite1.posX = this.posX + MathUtil.randomRange(6, 12) * array2[MathUtil.randomBelow(2)];
			sprite1.posY = this.posY + MathUtil.randomRange(12, 24) * array2[MathUtil.randomBelow(2)];
			GameMap.spriteList.add(sprite1);
		}
	}

	/**
	 * True only for effectType 1 while expireTime is still after Clock.now(); isDebuffActive
	 * applies the same test to effectType 2.
	 */
	public final boolean isBuffActive() {
		if (this.expireTime - Clock.now() <= 0L || this.effectType != 1) {
			return false;
		}

		return true;
	}

	public final boolean isDebuffActive() {
		if (this.expireTime - Clock.now() <= 0L || this.effectType != 2) {
			return false;
		}

		return true;
	}

	/**
	 * Advances one frame per call. Type 3 runs regardless of device or layer, while other types
	 * need the same visibility condition as draw. At the last frameOrder index, playMode decides
	 * what happens next.
	 */
	public final void update() {
		if (this.deferredLoad == 1 && !this.loaded)
			return;
		try {
			if (this.type == 3) {
				++this.frame;
				// With 10 entries in frameOrder, frame resets to 0 on reaching 9, and finished is
				// set at that wrap and stays true.
				if (this.frame >= this.animData.frameOrder.length - 1) {
					this.frame = 0;
					this.finished = true;
				}
				return;
			} else if ((GameMain.isLowDevice || !this.loaded || GameMap.prevLayer == GameMap.defaultLayer) && !GameHud.isCityMap())
				return;

			// Expiry only sets finished; the animation below keeps advancing.
			if (this.type == 2 && this.expireTime - Clock.now() < 0L) {
				this.finished = true;
			}

			// Sprite 51 plays once and then holds its last entry.
			if (this.spriteId == 51) {
				++this.frame;
				if (this.frame >= this.animData.frameOrder.length - 1) {
					this.frame = this.animData.frameOrder.length - 1;
				}
			} else if (this.frame >= this.animData.frameOrder.length - 1) {
				switch (this.playMode) {
					case 0:
						++this.loopCounter;
						this.visible = false;
						if (this.loopCounter >= this.loopLimit) {
							this.loopCounter = 0;
							this.visible = true;
							this.frame = 0;
							this.direction = 0;
							// At each restart, sprite id 3 is drawn mirrored when randomBelow(10)
							// is below 5.
							if (this.spriteId == 3 && MathUtil.randomBelow(10) < 5) {
								this.direction = 2;
							}
						}
						break;
					case 1:
						this.frame = 0;
						break;
					case 2:
						this.visible = false;
						// The pause is checked only when frameCounter is a multiple of 5, so a
						// restart can come up to four calls after the pause has run out.
						if (GameMain.frameCounter % 5 == 0 && (GameMain.frameTime - this.lastFrameTime) / 1000L > this.loopLimit) {
							this.lastFrameTime = (long) GameMain.frameTime;
							this.frame = 0;
							this.visible = true;
						}
						break;
					case 3:
						// A restart needs both a remaining repeat and a zero roll; a miss holds
						// the last frame, and once repeats run out the sprite finishes and
						// unloads.
						if (this.repeatCount > 0 && MathUtil.randomBelow(this.loopLimit) == 0) {
							--this.repeatCount;
							this.frame = 0;
						} else if (this.repeatCount <= 0) {
							this.finished = true;
							this.visible = false;
							this.loaded = false;
						}
						break;
					case 4:
						if (MathUtil.randomBelow(this.loopLimit) == 0) {
							this.frame = 0;
							if (this.actionCode >= 0 && MathUtil.randomBelow(this.actionRange) == 0) {
								if (this.isNearPlayer()) ;
							}
						}
						break;
				}

			} else {
				++this.frame;
			}
		} catch (Exception e) {
			this.visible = false;
			this.loaded = false;
		}
		// per-action checks on the current frame; some are throttled by a shared timestamp
		EffectSprite spiritt = this;
		// Sprite 7 maps here with range 200, so this check runs when randomBelow(200) returns 0.
		if (this.actionCode == 48) {
			if (MathUtil.randomBelow(spiritt.actionRange) == 0) {
				if (spiritt.isNearPlayer());
			}

		} else if (spiritt.actionCode == 49) {
			if (spiritt.frame == 35 || spiritt.frame == 43) {
				if (spiritt.isNearPlayer()) ;
			} else if (spiritt.frame == 125) {
				if (spiritt.isNearPlayer()) ;
			}
		} else if (spiritt.actionCode == 52) {
			if (spiritt.frame == 50) {
				if (spiritt.isNearPlayer()) ;
			}
		} else if (spiritt.actionCode == 54) {
			// Runs on frames divisible by 5 near the player, and only once frameTime is at least
			// 4900 past the shared lastTick54, because the difference divided by 100 must exceed
			// 48.
			if (spiritt.frame % 5 == 0 && spiritt.isNearPlayer() && (GameMain.frameTime - lastTick54) / 100L > 48L) {
				lastTick54 = GameMain.frameTime;
			}
		} else if (spiritt.actionCode == 53) {
			if (spiritt.frame % 5 == 0 && spiritt.isNearPlayer() && (GameMain.frameTime - lastTick53) / 100L > 68L && GameMain.hudLayer.isVisible()) {
				lastTick53 = GameMain.frameTime;
			}
		} else if (spiritt.actionCode == 55) {
			if (spiritt.frame % 5 == 0 && spiritt.isNearPlayer() && (GameMain.frameTime - lastTick55) / 100L > 28L) {
				lastTick55 = GameMain.frameTime;
			}
		} else if (spiritt.actionCode == 50) {
			if (spiritt.frame == 30) {
				if (spiritt.isNearPlayer()) ;
			}
		} else if (spiritt.actionCode == 56 && spiritt.frame % 5 == 0 && spiritt.isNearPlayer() && (GameMain.frameTime - lastTick56) / 100L > 48L) {
			lastTick56 = GameMain.frameTime;
		}

	}

	/**
	 * Draws at the coordinates the caller gives plus offsetX/offsetY, ignoring posX, posY and
	 * direction. Unlike draw it has no city-map exception: it needs a loaded sprite, not a low
	 * device, and prevLayer different from defaultLayer.
	 */
	public final void drawAt(Canvas g2, int drawX, int drawY) {
		if (this.deferredLoad == 1 && !this.loaded) {
			this.load(null);
			return;
		}

		if (!GameMain.isLowDevice && this.loaded)
			if (GameMap.prevLayer != GameMap.defaultLayer) {
			try {
				if (this.animData != null && this.visible) {
					int frameIndex = this.animData.frameOrder[this.frame];
					int partCount = this.animData.frames[frameIndex].parts.length;
					if (partCount > 0) {
						ImageUtil img = ImageStore.get(this.spriteId);

						for (int pi = 0; pi < partCount; pi++) {
							Object obj;
							FrameEntry frameObj = (obj = this.animData.frameCache.get("" + this.animData.frames[frameIndex].parts[pi].key)) != null ? (FrameEntry) obj : null;
							if (frameObj != null && img != null && img.image != null) {
								g2.drawRegion(img,
										frameObj.srcX,
										frameObj.srcY,
										frameObj.width,
										frameObj.height,
										0,
										drawX + this.anchorX + this.animData.frames[frameIndex].parts[pi].offsetX + this.offsetX,
										drawY + this.anchorY + this.animData.frames[frameIndex].parts[pi].offsetY + this.offsetY,
										0);
							}
						}
					}
				}
			} catch (Exception e) {
				this.visible = false;
				this.loaded = false;
			}
		}
	}

	/**
	 * Every sprite with the same id shares one SpriteData through SpriteData.cache; datas is
	 * parsed only the first time the id is seen, so later bytes for that id are ignored.
	 */
	private static SpriteData loadAnimData(int id, byte[] datas) {
		Object obj;
		SpriteData newAni = (obj = SpriteData.cache.get("" + id)) != null ? (SpriteData) obj : null;

		if (newAni == null) {
			newAni = new SpriteData();
			newAni.load(id, datas);
			SpriteData.cache.put("" + id, newAni);
		}

		return newAni;
	}

	/**
	 * Sends packet code 111 with the id and returns a new, empty ImageUtil straight away.
	 */
	public static ImageUtil createHandle(final int iid) {
		final ImageUtil img = new ImageUtil();
		PacketSender.getInstance().sendByteShort((byte) 111, (short) iid);

		return img;
	}

	/**
	 * Sets the per-action check code and its range from spriteId; ids not listed keep the -1
	 * default and get no check.
	 */
	private void setActionByKind() {
		switch (this.spriteId) {
			case 7:
				this.actionCode = 48;
				this.actionRange = 200;
				break;
			case 0:
			case 15:
			case 17:
			case 18:
			case 30:
			case 32:
				this.actionCode = 53;
				this.actionRange = 2;
				break;
			case 19:
			case 20:
			case 31:
				this.actionCode = 55;
				this.actionRange = 2;
				break;
			case 9:
			case 12:
				this.actionCode = 52;
				this.actionRange = 2;
				break;
			case 29:
				this.actionCode = 47;
				this.actionRange = 3;
				break;
			case 6:
				this.actionCode = 50;
				this.actionRange = 2;
				break;
			case 22:
				this.actionCode = 56;
				this.actionRange = 2;
				return;
			case 11:
				this.actionCode = 49;
				this.actionRange = 2;
				break;
			case 28:
				this.actionCode = 54;
				this.actionRange = 2;
				break;
		}

	}

	/**
	 * Stores the owner in the inherited group field, truncated to a short.
	 */
	public final void setOwner(final int g) {
		this.group = (short) g;
	}

	/** True while the local player is within 200 px, about a screen's reach of the sprite. */
	public final boolean isNearPlayer() {
		return GameScene.player != null && Entity.distance(this.posX, this.posY, GameScene.player.x, GameScene.player.y) < 200;
	}

	/**
	 * Removes cache entries where (GameMain.frameTime - lastAccess) / 1000 exceeds 60, nulling
	 * their data first; SpriteData.cache is untouched, so parsed animations for those ids remain.
	 */
	public static void purgeStaleCache() {
		Enumeration keys = cache.table.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			CacheEntry entry = null;
			Object obj = cache.get(key);
			if (obj != null) {
				entry = (CacheEntry) obj;
			}

			if (entry != null && (GameMain.frameTime - entry.lastAccess) / 1000L > 60) {
				if (entry.data != null) {
					entry.data = null;
				}
				cache.remove(key);
			}
		}
	}

	/**
	 * Tests the sprite position against the camera rectangle, using half the width as the
	 * horizontal margin, 2 px above and height plus 2 px below. For example, with camera left 100,
	 * width 70 and posX 60, 60 + 35 = 95 < 100, so it returns false.
	 */
	public final boolean isOnScreen() {
		int vLeft = BaseScreen.camera.posX;
		int vTop = BaseScreen.camera.posY;
		int vRight = BaseScreen.camera.posX + GameMain.screenWidth;
		int vBottom = BaseScreen.camera.posY + GameMain.screenHeight;
		int spLeft = this.posX;
		int spTop = this.posY;
		int spRight = this.posX;
		int spBottom = this.posY;

		if ((spLeft + this.getWidth() / 2) < vLeft)
			return false;
		if ((spTop + 2) < vTop)
			return false;
		if ((spRight - this.getWidth() / 2) > vRight)
			return false;
		if ((spBottom - (this.getHeight() + 2)) > vBottom)
			return false;

		return true;
	}
}
