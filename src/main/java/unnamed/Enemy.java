/*
 * Runs one short-lived visual effect whose behaviour depends entirely on the inherited integer
 * type. A constructor overload picks the sprites, the duration and any starting particles for that
 * type. update() then advances it one frame and decides when it is finished, and draw(Canvas)
 * renders it with a case keyed by the same type. Per-frame state lives in the inherited tick and
 * duration and in three lists of MapEffect items (particles, effects, sparks), several of which
 * keep coordinates in thousandths of a pixel. Every type ends through kill(), which sets dead and
 * the inherited removed flag. Some types spawn further effects through GameScene and ItemWindow
 * calls, including new instances of this class.
 */
package unnamed;

public final class Enemy extends Actor {
	/**
	 * Main particle list for the burst and trail types (3, 9, 14, 15, 21, 27, 29 to 33, 37, 41, 42
	 * and 63 to 66). Depending on the type, its items hold pixel positions or positions in
	 * thousandths of a pixel.
	 */
	private ObjectList particles;
	/**
	 * Short-lived spark items dropped behind the moving particles of types 37, 41 and 42. Each is
	 * aged once per update and removed when age / 2 reaches 4, that is at age 8, so it shows
	 * secondary frames 0 to 3.
	 */
	private ObjectList effects;
	/**
	 * Orbit radius for type 31. It starts at the pixel distance between origin and target and
	 * shrinks by one on every even tick once tick passes 4; the orbit ends when it is no longer
	 * above 5. Type 37 sets it to 40.
	 */
	private int range;
	/**
	 * Heading in degrees. It is the starting orbit angle for type 31, the direction of the next
	 * spoke for type 37 (advanced by spokeStep) and the fan angle for type 42 (advanced by 45 per
	 * particle).
	 */
	private int angle;
	/**
	 * Radius of the next ring for type 61. It starts at 20 and grows by 30 per ring, so rings
	 * appear at 20, 50, 80 and 110 before 140 exceeds 120 and the effect ends.
	 */
	private int phase;
	/**
	 * Moving head of type 31. targetX/targetY hold the orbit centre in thousandths, velX/velY the
	 * current offset from it, age the current angle in degrees, and flip the frame to draw (0 or
	 * 1).
	 */
	private MapEffect pivot;
	private boolean dead;
	/**
	 * Tick-to-frame table for type 55, holding each of frames 0, 1 and 2 for three ticks. Its
	 * length also bounds the lifetime of types 55 and 89 to 91.
	 */
	private static byte[] frameTableA = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
	/**
	 * Tick-to-frame table that draw reads for types 89 to 91. update bounds their tick with
	 * frameTableA.length, which is the same length as this table.
	 */
	private static byte[] frameTableB = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
	/**
	 * Value passed as the fourth drawing argument for types 55, 56, 58 and 89 to 91. For 55, 56
	 * and 89 to 91, update recomputes it from mode every frame.
	 */
	private int frameOffset;
	/**
	 * Number of updates types 84 and 86 wait before they start advancing; while it is positive,
	 * those types neither tick nor draw. Written through setDamage.
	 */
	private byte delay;
	/**
	 * Shade value handed to drawShaded by the shaded types; written through setTargetId.
	 */
	private byte shade;
	/**
	 * Per-tick frame sequence for type 82, indexed directly by tick. Type 82's duration is
	 * animSeqC.length - 1 = 45, so only entries 0 to 45 are read.
	 */
	private byte[] animSeqA;
	/**
	 * Per-tick frame sequence for type 80. Its duration is length - 1 = 8, so ticks 0 to 8 show
	 * frames 0,0,0,1,1,1,2,2,2.
	 */
	private byte[] animSeqB;
	/**
	 * Allocated as 46 zero entries and not written anywhere in this class. Its length sets the
	 * duration 45 of types 82 and 83, and type 83 draws animSeqC[tick], which is frame 0
	 * throughout.
	 */
	private byte[] animSeqC;
	/**
	 * Absolute time, compared with Clock.now(), at which types 47, 49 and 50 end.
	 */
	private long deadline;
	/**
	 * Milliseconds added to the start time to form the deadline of type 47. With 2000, the draw
	 * code shows frames 2, 1 and 0 as whole seconds run out.
	 */
	private int lifetime;
	/**
	 * Helper that type 49 forwards its update and draw calls to.
	 */
	private EffectSprite subEnemy;
	/**
	 * Number of spokes type 37 emits, one every third tick.
	 */
	private int spokeCount;
	/**
	 * Angle between consecutive spokes of type 37, equal to 360 / spokeCount; for example, 6
	 * spokes gives 60 degrees.
	 */
	private int spokeStep;
	/**
	 * Frame cycles of 4, 3 and 5 frames, indexed directly by tick: C for types 68, 70, 77, 78, 85
	 * and 86, D for 69 and 71, E for 73, 74 and 76. The durations the (type, x, y) constructors
	 * set for those types keep tick below each table's length.
	 */
	private short[] frameTableC;
	private short[] frameTableD;
	private short[] frameTableE;
	/**
	 * Update counter for type 61. A ring is emitted only when it is even, that is on every other
	 * update.
	 */
	private int pulse;
	/**
	 * Frame index drawn by types 60 and 62. Type 60 reads it from frameDurations[tick]; type 62
	 * cycles it 0, 1, 2.
	 */
	private int subFrame;
	/**
	 * Six angles, 60 degrees apart, at which type 61 places the effects of each ring.
	 */
	private short[] orbitAngles;
	/**
	 * Tick-to-frame table for type 60, holding each of frames 0 to 3 for three ticks. Type 60 ends
	 * once tick passes 11.
	 */
	private short[] frameDurations;
	/**
	 * Particle list for the radial types 72, 75 and 79 (positions in thousandths), the rings of
	 * type 81 and the burst of type 84.
	 */
	private ObjectList sparks;
	/**
	 * Frame for each age of a type 81 ring. Its length, 14, is also each ring's lifetime.
	 */
	private int[] ringFrames;
	/** Main, second and third effect sprite of the type. */
	public Sprite sprite;
	public Sprite secondarySprite;
	public Sprite tertiarySprite;
	/** Frames left before a delayed type goes off; -1 when unused. */
	public byte fuse;
	/**
	 * Selects frameOffset on every update for types 55, 56 and 89 to 91.
	 */
	public int mode;
	/**
	 * Destination in pixels for types 31, 37 and 41. Type 37 also queues its finishing animations
	 * at this point.
	 */
	public int targetX;
	public int targetY;
	/**
	 * Frames left for types 58 and 59, which end once it drops below zero, so a start of 5 lasts
	 * six updates. Type 62 ends on the update where it is already zero.
	 */
	public short countdown;
	/**
	 * Velocity multiplier for the radial sparks: 5 from spawnRadialSlow, 10 from spawnRadialFast.
	 */
	public int speed;
	/** Sprite variant chosen by the (type, x, y, variantId) constructor; -1 when not given. */
	public short variantId = -1;
	/**
	 * Angle that drives type 81. Each ring's velocity is 15 * sin or cos(heading) >> 10, and the
	 * value is also passed to drawTinted.
	 */
	public short heading;
	/**
	 * Frame base for type 19, set to 0 or 2 at random so that one of two frame pairs is shown.
	 */
	public int variant;
	/**
	 * Incremented together with tick for every type that uses the automatic per-update increment,
	 * and by types 84 and 86 once their delay is over.
	 */
	public int age;

	/**
	 * Stores the value in delay, narrowing it to byte, so values outside -128 to 127 wrap.
	 */
	public final void setDamage(int delay) {
		this.delay = (byte) delay;
	}

	/**
	 * Stores the value in shade, narrowing it to byte, so values outside -128 to 127 wrap.
	 */
	public final void setTargetId(int shade) {
		this.shade = (byte) shade;
	}

	/**
	 * Stores the value in heading.
	 */
	public final void setSkillId(short heading) {
		this.heading = heading;
	}

	/**
	 * Builds the region-drawn types 58, 59, 60 and 62, which keep the given tick because update
	 * skips the automatic increment for them. Types 58 and 59 draw row tick of their image until
	 * countdown runs out, while type 60 advances tick itself starting from this value. No sprite
	 * is created here; draw reads images by id instead.
	 */
	public Enemy(int type, int x, int y, byte tick, short countdown, byte frameOffset, int extra) {
		this.particles = new ObjectList((byte) 0);
		this.effects = new ObjectList((byte) 0);
		this.frameOffset = 0;
		this.animSeqA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
		this.animSeqB = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
		this.animSeqC = new byte[46];
		this.lifetime = 2000;
		this.frameTableC = new short[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
		this.frameTableD = new short[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
		this.frameTableE = new short[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4 };
		this.orbitAngles = new short[] { 0, 60, 120, 180, 240, 300 };
		this.frameDurations = new short[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
		this.sparks = new ObjectList((byte) 0);
		this.type = type;
		this.x = x;
		this.y = y;
		this.frameOffset = frameOffset;
		this.tick = tick;
		switch (type) {
		case 58:
			this.countdown = countdown;
			return;
		case 59:
			this.countdown = countdown;
			return;
		case 60:
			this.countdown = countdown;
			this.delay = 0;
			break;
		case 62:
			this.countdown = countdown;
			this.delay = 0;
			return;
		default:
			break;
		}
	}

	/**
	 * Sets up type 84: a random duration, two sprites and a random number of sparks near the
	 * origin. Each spark's kind picks the sprite at draw time (0 uses sprite, any other value uses
	 * secondarySprite).
	 */
	private void spawnBurst() {
		this.duration = MathUtil.randomRange(12, 18);
		this.secondarySprite = new Sprite(163);
		this.sprite = new Sprite(165);
		int count = MathUtil.randomRange(8, 12);
		for (int n = 0; n < count; n++) {
			MapEffect effect;
			(effect = new MapEffect()).x = this.x + MathUtil.randomSpan(3);
			effect.y = this.y + MathUtil.randomSpan(5);
			effect.frameIndex = MathUtil.randomBelow(4);
			effect.kind = MathUtil.randomBelow(3);
			// randomRange(1, 4) - 5 makes the starting vertical speed negative, so sparks first
			// move upward before update adds gravity.
			effect.velY = MathUtil.randomRange(1, 4) - 5;
			effect.velX = MathUtil.randomBelow(6);
			// Even-numbered sparks have their horizontal speed flipped, so the burst spreads to
			// both sides.
			if (n % 2 == 0) {
				effect.velX = -effect.velX;
			}
			this.sparks.add(effect);
		}
	}

	/**
	 * General per-type constructor. Each case sets the sprite and duration and may scatter
	 * starting particles around (x, y). Cases 9, 14, 15, 19 and 63 to 66 kill the effect at once
	 * on low-end devices before any sprite is created, so draw finds nothing to show.
	 */
	public Enemy(int type, int x, int y) {
		this.particles = new ObjectList((byte) 0);
		this.effects = new ObjectList((byte) 0);
		this.frameOffset = 0;
		this.animSeqA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
		this.animSeqB = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
		this.animSeqC = new byte[46];
		this.lifetime = 2000;
		this.frameTableC = new short[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
		this.frameTableD = new short[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
		this.frameTableE = new short[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4 };
		this.orbitAngles = new short[] { 0, 60, 120, 180, 240, 300 };
		this.frameDurations = new short[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
		this.sparks = new ObjectList((byte) 0);
		// Starting at -1 means the first update brings tick to 0, the first valid index of the
		// tick-indexed frame tables; draw cases that index by tick also check tick >= 0.
		this.tick = -1;
		this.type = type;
		this.x = x;
		this.y = y;
		switch (type) {
		case 0:
			this.sprite = new Sprite(53);
			this.duration = 6;
			return;
		case 1:
			this.sprite = new Sprite(29);
			this.duration = 3;
			return;
		case 2:
			this.sprite = new Sprite(18);
			this.duration = 4;
			return;
		case 3:
			this.sprite = new Sprite(27);
			this.duration = 15;

			// Seven flicker points are scattered around the origin; update later moves them to new
			// spots at random.
			for (int n = 0; n < 7; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(22);
				effect.y = y + MathUtil.randomSpan(8);
				effect.kind = MathUtil.randomBelow(this.sprite.frameCount);
				this.particles.add(effect);
			}

			return;
		case 4:
			this.sprite = new Sprite(4);
			this.duration = 5;
			return;
		case 5:
			this.sprite = new Sprite(51);
			this.duration = 6;
			return;
		case 6:
			this.sprite = new Sprite(52);
			this.duration = 4;
			return;
		case 7:
			this.sprite = new Sprite(54);
			this.duration = 4;
			return;
		case 9: {
			// This particle-heavy effect is skipped on low-end devices: kill() marks it finished
			// before any sprite exists.
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(56);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(3, 7);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				// A negative vertical speed launches each particle upward; update adds one per
				// tick, so it arcs back down.
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 10:
			this.sprite = new Sprite(58);
			this.duration = 4;
			return;
		case 11:
			this.sprite = new Sprite(42);
			this.duration = 9;
			return;
		case 12:
			this.sprite = new Sprite(60);
			this.duration = 4;
			return;
		case 13:
			this.sprite = new Sprite(9);
			this.duration = 4;
			return;
		case 14:
		case 15: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			int count;
			if (type == 14) {
				this.sprite = new Sprite(1);
				count = MathUtil.randomRange(7, 12);
			} else {
				this.sprite = new Sprite(5);
				count = MathUtil.randomRange(7, 12);
			}

			this.duration = 12;

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(4);
				effect.y = y + MathUtil.randomSpan(5);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.velY = -MathUtil.randomRange(5, 9);
				effect.velX = MathUtil.randomRange(0, 3);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 19:
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(28);
			this.variant = MathUtil.randomBelow(2) == 0 ? 0 : 2;
			this.duration = 2;
			return;
		case 21:
		case 33: {
			int count;
			if (this.type == 33) {
				// variantId still holds its field default of -1 in this constructor, so type 33
				// built here always uses sprite 2. The variantId constructor can supply another
				// sprite.
				this.sprite = new Sprite(this.variantId != -1 ? (int) this.variantId : 2);
				count = 30;
				this.duration = 30;
			} else {
				this.sprite = new Sprite(66);
				count = 40;
				this.duration = 12;
			}

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(10);
				effect.y = y - MathUtil.randomSpan(8);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.velY = -MathUtil.randomRange(3, 11);
				if (this.type == 33) {
					effect.velX = MathUtil.randomRange(0, 4);
				} else {
					effect.velX = MathUtil.randomRange(0, 3);
				}

				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 24:
			this.sprite = new Sprite(12);
			this.duration = MathUtil.randomRange(18, 23);
			this.fuse = -1;
			return;
		case 25:
		case 28:
		case 40:
			if (this.type == 25) {
				this.sprite = new Sprite(86);
			} else if (this.type == 28) {
				this.sprite = new Sprite(96);
			} else if (this.type == 40) {
				// Type 40 is only set up on an unblocked tile whose zone is not -1. Otherwise it
				// returns with no sprite and no fuse or duration set here, and draw skips it.
				int zone = GameMain.playerManager.tileAt(x, y);
				if (GameMain.playerManager.isBlockedAt(x, y) || zone == -1) {
					return;
				}

				this.sprite = new Sprite(19);
			}

			this.fuse = -1;
			this.duration = MathUtil.randomRange(74, 85);
			// Shortens the duration on low-end devices; see randomizeDuration.
			this.randomizeDuration(20);
			return;
		case 26:
			this.fuse = -1;
			if (MathUtil.randomBelow(2) == 0) {
				this.sprite = new Sprite(90);
			} else {
				this.sprite = new Sprite(13);
			}

			this.duration = MathUtil.randomRange(74, 85);
			this.randomizeDuration(20);
			return;
		case 27:
		case 30:
			this.duration = 20;
			this.fuse = -1;
			if (this.type == 27) {
				this.sprite = new Sprite(92);
			} else if (this.type == 30) {
				this.sprite = new Sprite(115);
			}

			// Three debris pieces, each starting with vertical speed -5 and a move limit of 6 to
			// 12 ticks, after which update stops moving it.
			for (int n = 0; n < 3; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(3);
				effect.y = y + MathUtil.randomSpan(3);
				if (MathUtil.randomBelow(2) == 0) {
					if (n % 2 == 0) {
						effect.velX = MathUtil.randomBelow(3);
					} else {
						effect.velX = -MathUtil.randomBelow(3);
					}
				} else {
					effect.velX = MathUtil.randomSpan(3);
				}

				effect.velY = -5;
				effect.limit = MathUtil.randomRange(6, 12);
				// Piece n is drawn with frame n, so the three pieces look different.
				effect.frameIndex = n;
				this.particles.add(effect);
			}

			return;
		case 29: {
			this.sprite = new Sprite(105);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(3, 6);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 32:
			// Only secondarySprite is created. With duration 23, the draw code slides it upward
			// past the origin.
			this.useSecondarySprite(258);
			return;
		case 34:
			this.sprite = new Sprite(14);
			this.duration = 18;
			return;
		case 35:
			this.sprite = new Sprite(122);
			this.duration = 6;
			return;
		case 36:
			this.sprite = new Sprite(4);
			this.duration = 10;
			return;
		case 38:
			this.sprite = new Sprite(65);
			this.secondarySprite = new Sprite(122);
			this.tertiarySprite = new Sprite(14);
			this.duration = 12;
			return;
		case 39:
			// No sprite: type 39 only emits target effects from update for 55 ticks.
			this.duration = 55;
			return;
		case 42:
			this.sprite = new Sprite(7);
			this.secondarySprite = new Sprite(2);
			this.duration = 20;
			this.angle = 0;

			for (int n = 0; n < 8; ++n) {
				int speed = MathUtil.randomRange(4, 6);
				// Positions and velocities of these particles are in thousandths of a pixel; draw
				// divides them by 1000.
				MapEffect effect;
				(effect = new MapEffect()).x = x * 1000;
				effect.y = y * 1000;
				effect.velX = MathUtil.sin(MathUtil.wrapAngle(this.angle)) * speed;
				effect.velY = MathUtil.cos(MathUtil.wrapAngle(this.angle)) * speed;
				// Eight particles at 45-degree steps cover a full circle.
				this.angle += 45;
				this.particles.add(effect);
			}

			return;
		case 43:
			this.sprite = new Sprite(124);
			this.duration = 10;
			return;
		case 44:
			this.sprite = new Sprite(70);
			this.duration = 4;
			return;
		case 45:
			this.sprite = new Sprite(63);
			this.duration = 8;
			return;
		case 46:
			this.sprite = new Sprite(86);
			this.fuse = -1;
			this.duration = 6;
			return;
		case 48:
			this.sprite = new Sprite(134);
			this.duration = 8;
			break;
		case 51:
			this.sprite = new Sprite(140);
			this.duration = 6;
			return;
		case 54:
			this.sprite = new Sprite(144);
			this.duration = 10;
			return;
		case 61:
			// Ring radius starts at 20; spawnRadialSlow also sets the duration to 25.
			this.phase = 20;
			this.spawnRadialSlow();
			return;
		case 63: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(155);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(10, 15);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 64: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(163, (byte) 0);
			int count = MathUtil.randomRange(10, 20);
			this.duration = 12;

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(15);
				effect.y = y + MathUtil.randomSpan(5);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.velY = -MathUtil.randomRange(5, 15);
				effect.velX = MathUtil.randomRange(0, 3);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 65: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(164);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(7, 14);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 66: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(165);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(20, 30);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 67:
			this.sprite = new Sprite(166, (byte) 0);
			this.fuse = -1;
			this.duration = MathUtil.randomRange(74, 85);
			this.randomizeDuration(20);
			return;
		case 68:
			this.sprite = new Sprite(168);
			this.duration = 6;
			return;
		case 69:
			this.sprite = new Sprite(172);
			this.duration = 6;
			return;
		case 70:
			this.sprite = new Sprite(173);
			this.duration = 6;
			return;
		case 71:
			this.sprite = new Sprite(50);
			this.duration = 6;
			return;
		case 72:
			this.spawnRadialSlow();
			this.phase = 10;
			return;
		case 73:
			this.sprite = new Sprite(4);
			this.duration = 5;
			return;
		case 74:
			this.sprite = new Sprite(178);
			this.duration = 5;
			return;
		case 75:
			// spawnRadialSlow sets duration 25, and the line below overrides it to 10, so these
			// calls must stay in this order.
			this.spawnRadialSlow();
			this.phase = 10;
			this.duration = 10;
			return;
		case 76:
			this.sprite = new Sprite(179);
			this.duration = 5;
			return;
		case 77:
			this.sprite = new Sprite(180);
			this.duration = 4;
			return;
		case 78:
			this.sprite = new Sprite(182);
			this.duration = 4;
			return;
		case 79:
			this.spawnRadialFast();
			this.phase = 10;
			this.duration = 30;
			return;
		case 80:
			this.sprite = new Sprite(181);
			// Duration 8 keeps tick inside animSeqB, which has length 9, whenever draw reads it.
			this.duration = this.animSeqB.length - 1;
			return;
		case 81:
			this.sprite = new Sprite(185);
			this.initRingFrames();
			return;
		case 82:
			this.sprite = new Sprite(177);
			// animSeqC.length - 1 = 45 keeps tick inside animSeqA (drawn by type 82) and animSeqC
			// (drawn by type 83).
			this.duration = this.animSeqC.length - 1;
			this.fuse = -1;
			return;
		case 83:
			this.sprite = new Sprite(189);
			this.duration = this.animSeqC.length - 1;
			this.fuse = -1;
			return;
		case 84:
			this.spawnBurst();
			return;
		case 85:
			this.sprite = new Sprite(199);
			this.duration = 6;
			return;
		case 86:
			this.sprite = new Sprite(204);
			this.duration = 10;
			return;
		case 87:
			this.sprite = new Sprite(209);
			this.duration = 10;
			return;
		case 88:
			this.sprite = new Sprite(210);
			this.duration = 8;
			return;
		case 92:
			this.useSecondarySprite(257);
			return;
		default:
			break;
		}

	}

	/**
	 * Builds the mode-driven types 55, 56 and 89 to 91. mode later picks frameOffset in update,
	 * and fuse is stored for these types. Type 55 gets no sprite on a blocked tile or zone -1;
	 * draw then skips it, while update still ends it after its frame table.
	 */
	public Enemy(int type, int x, int y, int mode, byte fuse) {
		this.particles = new ObjectList((byte) 0);
		this.effects = new ObjectList((byte) 0);
		this.frameOffset = 0;
		this.animSeqA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
		this.animSeqB = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
		this.animSeqC = new byte[46];
		this.lifetime = 2000;
		this.frameTableC = new short[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
		this.frameTableD = new short[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
		this.frameTableE = new short[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4 };
		this.orbitAngles = new short[] { 0, 60, 120, 180, 240, 300 };
		this.frameDurations = new short[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
		this.sparks = new ObjectList((byte) 0);
		this.tick = -1;
		this.type = type;
		this.x = x;
		this.y = y;
		this.mode = mode;
		switch (type) {
		case 55: {
			int zone = GameMain.playerManager.tileAt(x, y);
			if (!GameMain.playerManager.isBlockedAt(x, y) && zone != -1) {
				this.sprite = new Sprite(145);
				this.fuse = fuse;
				return;
			}

			return;
		}
		case 56:
			this.sprite = new Sprite(152);
			this.fuse = fuse;
			this.duration = MathUtil.randomRange(20, 30);
			this.randomizeDuration(20);
			break;
		case 89:
			this.sprite = new Sprite(248);
			this.fuse = fuse;
			return;
		case 90:
			this.sprite = new Sprite(250);
			this.fuse = fuse;
			return;
		case 91:
			this.sprite = new Sprite(251);
			this.fuse = fuse;
			return;
		default:
			break;
		}

	}

	/**
	 * Builds an effect from a sprite the caller chooses, taking its duration from
	 * Sprite.getDuration(). How it then behaves depends entirely on the update and draw cases for
	 * the given type.
	 */
	public Enemy(int type, int spriteId, int x, int y, char marker) {
		this.particles = new ObjectList((byte) 0);
		this.effects = new ObjectList((byte) 0);
		this.frameOffset = 0;
		this.animSeqA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
		this.animSeqB = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
		this.animSeqC = new byte[46];
		this.lifetime = 2000;
		this.frameTableC = new short[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
		this.frameTableD = new short[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
		this.frameTableE = new short[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4 };
		this.orbitAngles = new short[] { 0, 60, 120, 180, 240, 300 };
		this.frameDurations = new short[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
		this.sparks = new ObjectList((byte) 0);
		this.tick = -1;
		this.type = type;
		this.x = x;
		this.y = y;
		this.sprite = new Sprite(spriteId);
		this.duration = this.sprite.getDuration();
	}

	/**
	 * Builds the clock-timed types 47, 49 and 50, which end at a wall-clock deadline derived from
	 * startTime rather than after a tick count.
	 */
	public Enemy(int type, int x, int y, long startTime) {
		this.particles = new ObjectList((byte) 0);
		this.effects = new ObjectList((byte) 0);
		this.frameOffset = 0;
		this.animSeqA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
		this.animSeqB = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
		this.animSeqC = new byte[46];
		this.lifetime = 2000;
		this.frameTableC = new short[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
		this.frameTableD = new short[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
		this.frameTableE = new short[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4 };
		this.orbitAngles = new short[] { 0, 60, 120, 180, 240, 300 };
		this.frameDurations = new short[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
		this.sparks = new ObjectList((byte) 0);
		this.tick = -1;
		this.type = type;
		this.x = x;
		this.y = y;
		switch (type) {
		case 47:
			// Type 47 lasts lifetime (2000) after startTime.
			this.deadline = startTime + this.lifetime;
			this.sprite = new Sprite(86);
			this.fuse = -1;
			this.duration = MathUtil.randomRange(74, 85);
			this.randomizeDuration(20);
			return;
		case 49:
			// Types 49 and 50 end at startTime itself.
			this.deadline = startTime;
			this.subEnemy = new EffectSprite(51, x, y, 0, 0, 0, 0);
			this.fuse = -1;
			this.duration = 6;
			return;
		case 50:
			this.deadline = startTime;
			this.sprite = new Sprite(137);
			this.fuse = -1;
			this.duration = 12;
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the target-directed types 31, 37 and 41. Unlike the other constructors, this one does
	 * not reset tick to -1, so tick keeps its inherited initial value.
	 */
	public Enemy(int type, int x, int y, int targetX, int targetY, int spokeCount) {
		this.particles = new ObjectList((byte) 0);
		this.effects = new ObjectList((byte) 0);
		this.frameOffset = 0;
		this.animSeqA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
		this.animSeqB = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
		this.animSeqC = new byte[46];
		this.lifetime = 2000;
		this.frameTableC = new short[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
		this.frameTableD = new short[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
		this.frameTableE = new short[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4 };
		this.orbitAngles = new short[] { 0, 60, 120, 180, 240, 300 };
		this.frameDurations = new short[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
		this.sparks = new ObjectList((byte) 0);
		this.type = type;
		this.x = x;
		this.y = y;
		this.targetX = targetX;
		this.targetY = targetY;
		switch (type) {
		case 31:
			this.sprite = new Sprite(7);
			this.secondarySprite = new Sprite(2);
			this.duration = 15;
			// Orbit radius in pixels starts as the distance between origin and target.
			this.range = Entity.distance(this.targetX, this.targetY, this.x, this.y);
			// Angle of the origin as seen from the target; it seeds the head's starting angle.
			this.angle = MathUtil.angle(this.x - this.targetX, this.y - this.targetY);
			// The centre is stored in thousandths so the offsets can be added to it before draw
			// divides by 1000.
			this.pivot = new MapEffect(this.targetX * 1000, this.targetY * 1000);
			this.pivot.targetX = this.targetX * 1000;
			this.pivot.targetY = this.targetY * 1000;
			this.pivot.age = this.angle;
			// Offset from the centre: sin drives x and cos drives y, both scaled by the radius.
			// update repeats the same form on every orbit step.
			this.pivot.velY = MathUtil.cos(MathUtil.wrapAngle(this.pivot.age % 360)) * this.range;
			this.pivot.velX = MathUtil.sin(MathUtil.wrapAngle(this.pivot.age % 360)) * this.range;
			this.pivot.flip = 0;
			return;
		case 37:
			this.sprite = new Sprite(7);
			this.secondarySprite = new Sprite(2);
			this.duration = 100;
			this.range = 40;
			this.angle = 0;
			this.spokeCount = spokeCount;
			// Integer division, so 7 spokes get 51 degrees each and the spokes need not close the
			// circle exactly. spokeCount must be non-zero.
			this.spokeStep = 360 / spokeCount;
			return;
		case 41:
			this.sprite = new Sprite(7);
			this.secondarySprite = new Sprite(2);
			this.duration = 18;
			break;
		default:
			break;
		}
	}

	/**
	 * Advances the effect by one frame. Most types get tick and age incremented here and are then
	 * checked in the switch. Each case moves its particles, spawns follow-up effects and calls
	 * kill() once it is finished.
	 */
	public final void update() {
		// Types with their own clocks are excluded: 84 and 86 wait out delay first, 58, 59 and 62
		// run on countdown, and 60 increments tick inside its own case.
		if (this.type != 86 && this.type != 84 && this.type != 58 && this.type != 59 && this.type != 60 && this.type != 62) {
			++this.tick;
			++this.age;
		}

		switch (this.type) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 10:
		case 11:
		case 12:
		case 13:
		case 19:
		case 24:
		case 25:
		case 26:
		case 28:
		case 34:
		case 35:
		case 40:
		case 44:
		case 46:
		case 51:
		case 54:
		case 57:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 78:
		case 80:
		case 82:
		case 85:
		case 87:
			// Single-sprite types simply end after duration ticks; everything else they do is
			// frame animation in draw.
			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 3: {
			int count = this.particles.size();

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				// With one chance in three per update, a point jumps to a new random spot with a
				// random age, which gives a flicker rather than motion.
				if ((effect = (MapEffect) this.particles.get(n)) != null && MathUtil.randomBelow(3) == 0) {
					effect.x = this.x + MathUtil.randomSpan(22);
					effect.y = this.y + MathUtil.randomSpan(8);
					effect.age = MathUtil.randomBelow(this.sprite.frameCount);
				}
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		}
		case 9:
		case 14:
		case 15:
		case 29:
		case 63:
		case 64:
		case 65:
		case 66: {
			int count = this.particles.size();

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.particles.get(n)) != null) {
					effect.update();
					++effect.velY;
					// On the final tick, each particle still in view leaves ring effect 19. This
					// runs before the kill below, in the same update.
					if (this.tick == this.duration && GameScene.canSee(effect.x, effect.y)) {
						GameScene.addRing(19, effect.x, effect.y);
					}
				}
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		}
		case 21: {
			int count = this.particles.size();

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.particles.get(n)) != null) {
					effect.update();
					// Particles slow down while rising and freeze once velY reaches 0, so type 21
					// never falls back.
					if (effect.velY < 0) {
						++effect.velY;
					} else {
						effect.velY = 0;
						effect.velX = 0;
					}
				}
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		}
		case 27:
		case 30: {
			int count = this.particles.size();

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.particles.get(n)) != null) {
					++effect.age;
					// A piece moves only until its age reaches its limit; velY keeps growing but
					// is no longer applied.
					if (effect.age < effect.limit) {
						effect.x += effect.velX;
						effect.y += effect.velY;
					}

					++effect.velY;
				}
			}

			// The strict > means these types last one tick longer than the types that use >=.
			if (this.tick > this.duration) {
				if (this.type == 27) {
					int remaining = this.particles.size();

					for (int n = 0; n < remaining; ++n) {
						MapEffect effect;
						if ((effect = (MapEffect) this.particles.get(n)) != null) {
							// Type 27 leaves sprite effect 65 where each debris piece stopped.
							GameScene.addSpriteEffect(65, effect.x, effect.y, 3);
						}
					}
				}

				this.kill();
			}
			break;
		}
		case 31: {
			int count = this.particles.size();
			// Expired items are collected first and removed after the loop, so removal does not
			// shift indices that are still being iterated. The same pattern recurs in the cases
			// below.
			ObjectList expired = new ObjectList((byte) 0);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.particles.get(n)) != null) {
					++effect.age;
					// Trail dots expire at age 8 (age / 2 >= 4), after showing frames 0 to 3.
					if (effect.age / 2 >= 4) {
						expired.addElement(effect);
					}
				}
			}

			int expiredCount = expired.size();

			for (int n = 0; n < expiredCount; ++n) {
				MapEffect effect = (MapEffect) expired.get(n);
				this.particles.remove(effect);
			}

			expired.clear();
			// The head frame toggles between 0 and 1 every two ticks.
			this.pivot.flip = this.tick / 2 % 2;
			// The head stays in place for the first ticks, then spirals inward while range is
			// above 5. After that, once every trail dot has expired, the effect ends.
			if (this.tick > 4) {
				if (this.range > 5) {
					// The angle advances 14 degrees per tick. On even ticks an extra 14 is added
					// after the offset is computed, so it takes effect on the next tick, and the
					// radius shrinks by 1. From range 40, the radius falls to 5 after 35 even
					// ticks, about 70 updates.
					this.pivot.age += 14;
					this.pivot.velY = MathUtil.cos(MathUtil.wrapAngle(this.pivot.age % 360)) * this.range;
					this.pivot.velX = MathUtil.sin(MathUtil.wrapAngle(this.pivot.age % 360)) * this.range;
					if (this.tick % 2 == 0) {
						--this.range;
						this.pivot.age += 14;
					}

					// A trail dot is dropped at the head's pixel position with a small random
					// jitter.
					MapEffect trail;
					(trail = new MapEffect()).x = (this.pivot.targetX + this.pivot.velX) / 1000 + MathUtil.randomRange(-1, 2);
					trail.y = (this.pivot.targetY + this.pivot.velY) / 1000 + MathUtil.randomRange(-1, 2);
					this.particles.add(trail);
				} else if (this.particles.size() == 0) {
					this.kill();
				}
			}
			break;
		}
		case 32:
		case 92:
			if (this.tick >= this.duration) {
				this.kill();
			}

			// During the first half of the duration, each particle has one chance in three per
			// update to toggle limit between 0 and 1, picking a new frame whenever it switches to
			// 1.
			if (this.tick < this.duration / 2) {
				int count = this.particles.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if ((effect = (MapEffect) this.particles.get(n)) != null && MathUtil.randomBelow(3) == 0) {
						if (effect.limit == 1) {
							effect.limit = 0;
						} else {
							effect.limit = 1;
							effect.frameIndex = MathUtil.randomBelow(4);
						}
					}
				}
			}
			break;
		case 33: {
			int count = this.particles.size();

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.particles.get(n)) != null) {
					effect.update();
					++effect.velY;
				}
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		}
		case 36:
			// Ring 14 is added once, on tick 1.
			if (this.tick == 1) {
				GameScene.addRing(14, this.x, this.y);
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 37: {
			// A spoke leaves every third tick until spokeCount spokes exist or tick reaches 50.
			if (this.tick % 3 == 0 && this.particles.size() < this.spokeCount && this.tick < 50) {
				MapEffect spoke;
				(spoke = new MapEffect()).x = this.x * 1000;
				spoke.y = this.y * 1000;
				// << 2 multiplies the direction by 4; positions are in thousandths.
				spoke.velX = MathUtil.sin(MathUtil.wrapAngle(this.angle)) << 2;
				spoke.velY = MathUtil.cos(MathUtil.wrapAngle(this.angle)) << 2;
				spoke.targetX = this.targetX * 1000;
				spoke.targetY = this.targetY * 1000;
				this.angle += this.spokeStep;
				this.particles.add(spoke);
				if (this.particles.size() == this.spokeCount) {
					// After the last spoke, tick jumps to 50, so the redirect at tick 80 always
					// follows 30 ticks later, whatever spokeCount is.
					this.tick = 50;
				}
			}

			// At tick 80, each spoke is sent toward the target, covering one eighth of the
			// remaining distance per update. Its age is reset to 100 so that the age tests below
			// (equal to 10, above 108) apply afresh.
			if (this.tick == 80) {
				int count = this.particles.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if ((effect = (MapEffect) this.particles.get(n)) != null) {
						effect.velX = (effect.targetX - effect.x) / 8;
						effect.velY = (effect.targetY - effect.y) / 8;
						effect.age = 100;
					}
				}
			}

			int count = this.particles.size();
			ObjectList expired = new ObjectList((byte) 0);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.particles.get(n)) != null) {
					effect.update();
					// Every third age value drops a spark near the spoke's pixel position.
					if (effect.age % 3 == 0) {
						MapEffect spark;
						(spark = new MapEffect()).x = effect.x / 1000 + MathUtil.randomRange(5, 12);
						spark.y = effect.y / 1000 + MathUtil.randomRange(5, 12);
						this.effects.add(spark);
					}

					// Spokes stop their outward flight at age 10 and hover there until they are
					// redirected.
					if (effect.age == 10) {
						effect.velX = 0;
						effect.velY = 0;
					}

					// Spokes are retired once age passes 108, which only happens after the
					// redirect.
					if (effect.age > 108) {
						expired.addElement(effect);
					}
				}
			}

			int expiredCount = expired.size();

			for (int n = 0; n < expiredCount; ++n) {
				MapEffect effect = (MapEffect) expired.get(n);
				this.particles.remove(effect);
			}

			expired.clear();
			int effectCount = this.effects.size();

			for (int n = 0; n < effectCount; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.effects.get(n)) != null) {
					++effect.age;
					if (effect.age / 2 >= 4) {
						expired.addElement(effect);
					}
				}
			}

			int expiredEffects = expired.size();

			for (int n = 0; n < expiredEffects; ++n) {
				MapEffect effect = (MapEffect) expired.get(n);
				this.effects.remove(effect);
			}

			expired.clear();
			// When every spoke has been removed, finishing animations are queued at the target
			// (one of them 11 pixels above it) and the effect ends.
			if (this.tick > 80 && this.particles.size() == 0) {
				if (this.type == 92) {
					ItemWindow.queueAnimation(92, this.targetX, this.targetY - 11);
				} else {
					ItemWindow.queueAnimation(32, this.targetX, this.targetY - 11);
				}

				ItemWindow.queueAnimation(33, this.targetX, this.targetY);
				ItemWindow.queueAnimation(34, this.targetX, this.targetY);
				this.kill();
			}
			break;
		}
		case 38:
			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 39:
			// On about half of the updates, target effect 83 is emitted at the origin.
			if (MathUtil.randomBelow(2) == 0) {
				GameScene.addTargetEffect(83, this.x, this.y, 400, (short) -1, (byte) 0);
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 41: {
			// The single bolt is created on tick 1 at the origin, at rest, in thousandths.
			if (this.tick == 1) {
				MapEffect bolt;
				(bolt = new MapEffect()).x = this.x * 1000;
				bolt.y = this.y * 1000;
				bolt.targetX = this.targetX * 1000;
				bolt.targetY = this.targetY * 1000;
				bolt.velX = 0;
				bolt.velY = 0;
				this.particles.add(bolt);
			}

			int count = this.particles.size();
			ObjectList expired = new ObjectList((byte) 0);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.particles.get(n)) != null) {
					effect.update();
					// At age 4 the bolt is launched toward the target at one twelfth of the
					// distance per update; at age 16 it stops and is removed.
					if (effect.age == 4) {
						effect.velX = (effect.targetX - effect.x) / 12;
						effect.velY = (effect.targetY - effect.y) / 12;
					}

					if (effect.age % 3 == 0) {
						MapEffect spark;
						(spark = new MapEffect()).x = effect.x / 1000 + MathUtil.randomRange(5, 12);
						spark.y = effect.y / 1000 + MathUtil.randomRange(5, 12);
						this.effects.add(spark);
					}

					if (effect.age == 16) {
						effect.velX = 0;
						effect.velY = 0;
						expired.addElement(effect);
					}
				}
			}

			int expiredCount = expired.size();

			for (int n = 0; n < expiredCount; ++n) {
				MapEffect effect = (MapEffect) expired.get(n);
				this.particles.remove(effect);
			}

			expired.clear();
			int effectCount = this.effects.size();

			for (int n = 0; n < effectCount; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.effects.get(n)) != null) {
					++effect.age;
					if (effect.age / 2 >= 4) {
						expired.addElement(effect);
					}
				}
			}

			int expiredEffects = expired.size();

			for (int n = 0; n < expiredEffects; ++n) {
				MapEffect effect = (MapEffect) expired.get(n);
				this.effects.remove(effect);
			}

			expired.clear();
			// Type 41 waits until its duration is over and both the bolt and its sparks are gone.
			if (this.tick >= this.duration && this.effects.size() == 0 && this.particles.size() == 0) {
				this.kill();
			}
			break;
		}
		case 42: {
			int count = this.particles.size();
			ObjectList expired = new ObjectList((byte) 0);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.particles.get(n)) != null) {
					effect.update();
					if (effect.age % 3 == 0) {
						MapEffect spark;
						(spark = new MapEffect()).x = effect.x / 1000 + MathUtil.randomRange(5, 12);
						spark.y = effect.y / 1000 + MathUtil.randomRange(5, 12);
						this.effects.add(spark);
					}

					// Each radial particle is retired when its age equals duration (20).
					if (effect.age == this.duration) {
						effect.velX = 0;
						effect.velY = 0;
						expired.addElement(effect);
					}
				}
			}

			int expiredCount = expired.size();

			for (int n = 0; n < expiredCount; ++n) {
				MapEffect effect = (MapEffect) expired.get(n);
				this.particles.remove(effect);
			}

			expired.clear();
			int effectCount = this.effects.size();

			for (int n = 0; n < effectCount; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.effects.get(n)) != null) {
					++effect.age;
					if (effect.age / 2 >= 4) {
						expired.addElement(effect);
					}
				}
			}

			int expiredEffects = expired.size();

			for (int n = 0; n < expiredEffects; ++n) {
				MapEffect effect = (MapEffect) expired.get(n);
				this.effects.remove(effect);
			}

			expired.clear();
			if (this.tick >= this.duration && this.particles.size() == 0 && this.effects.size() == 0) {
				this.kill();
			}
			break;
		}
		case 43:
			if (this.tick == 1) {
				GameScene.addRing(14, this.x, this.y);
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 45:
			// Two rings are added 20 pixels below the origin, on tick 1 only.
			if (this.tick == 1) {
				GameScene.addRing(9, this.x, this.y + 20);
				GameScene.addRing(46, this.x, this.y + 20);
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 47:
		case 50:
			// The effect ends as soon as the deadline is in the past; no tick count is involved.
			if (this.deadline - Clock.now() < 0L) {
				this.kill();
				return;
			}
			break;
		case 48:
		case 88:
			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 49:
			if (this.subEnemy != null) {
				this.subEnemy.update();
			}

			if (this.deadline - Clock.now() < 0L) {
				this.kill();
				// Ring 15 marks the end of type 49.
				GameScene.addRing(15, this.x, this.y);
				return;
			}
			break;
		case 55:
			// The clamp keeps the index into frameTableA non-negative.
			if (this.tick < 0) {
				this.tick = 0;
			}

			// mode picks frameOffset: 0 and 2 give 0, 3 gives 2 and 1 gives 3; any other value
			// keeps the previous offset.
			if (this.mode == 2) {
				this.frameOffset = 0;
			} else if (this.mode == 3) {
				this.frameOffset = 2;
			}

			if (this.mode == 1) {
				this.frameOffset = 3;
			}

			if (this.mode == 0) {
				this.frameOffset = 0;
			}

			// After the last table entry, tick is reset to 0 before kill, so any later draw still
			// indexes the table within range.
			if (this.tick > frameTableA.length - 1) {
				this.tick = 0;
				this.kill();
			}
			break;
		case 56:
			// mode picks frameOffset: 1 gives 0, 0 gives 3, 2 gives 4 and 3 gives 7.
			if (this.mode == 2) {
				this.frameOffset = 4;
			} else if (this.mode == 3) {
				this.frameOffset = 7;
			}

			if (this.mode == 1) {
				this.frameOffset = 0;
			}

			if (this.mode == 0) {
				this.frameOffset = 3;
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 58:
		case 59:
			// With countdown 5 the effect lasts six updates, counting 5 down to -1.
			--this.countdown;
			if (this.countdown < 0) {
				this.kill();
			}
			break;
		case 60:
			// Type 60 advances its own tick. Started at 0 by type 61, it shows frames
			// 0,0,1,1,1,2,2,2,3,3,3 and ends when tick reaches 12.
			++this.tick;
			if (this.tick > this.frameDurations.length - 1) {
				this.kill();
			}

			// This bound check keeps the lookup in range on the update that kills the effect.
			if (this.tick < this.frameDurations.length) {
				this.subFrame = this.frameDurations[this.tick];
			}
			break;
		case 61:
			// On even pulses, six type 60 effects are placed on a ring of radius phase, with the
			// sine and cosine products divided by 1024. The horizontal offset is doubled, so the
			// ring is twice as wide as it is tall.
			if (this.pulse % 2 == 0) {
				int count = this.orbitAngles.length;

				for (int n = 0; n < count; ++n) {
					int ringX = 2 * (MathUtil.sin(this.orbitAngles[n]) * this.phase) / 1024 + this.x;
					int ringY = MathUtil.cos(this.orbitAngles[n]) * this.phase / 1024 + this.y;
					GameScene.addTrack(new Enemy(60, ringX, ringY, (byte) 0,
							(short) 5, (byte) 0, 0));
				}

				this.phase += 30;
			}

			++this.pulse;
			// The effect ends after the ring at radius 110, when phase becomes 140.
			if (this.phase > 120) {
				this.kill();
			}
			break;
		case 62:
			// The frame cycles 0, 1, 2 while countdown counts down to 0; the effect ends on the
			// update where countdown is already 0.
			++this.subFrame;
			if (this.subFrame > 2) {
				this.subFrame = 0;
			}

			if (this.countdown > 0) {
				--this.countdown;
				break;
			}

			this.kill();
			break;
		case 72: {
			int count = this.sparks.size();

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.sparks.get(n)) != null) {
					// Each spark moves in thousandths and leaves a type 71 effect at its pixel
					// position on every update.
					effect.x += effect.velX;
					effect.y += effect.velY;
					GameScene.addTrack(new Enemy(71, effect.x / 1000, effect.y / 1000));
				}
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		}
		case 73:
		case 74:
			if (this.tick >= this.duration) {
				this.kill();
			}

			// Types 73 and 74 drift down one pixel per update.
			++this.y;
			break;
		case 75: {
			int count = this.sparks.size();

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.sparks.get(n)) != null) {
					effect.x += effect.velX;
					effect.y += effect.velY;
					GameScene.addTrack(new Enemy(74, effect.x / 1000, effect.y / 1000));
					// For each spark, about one update in 25 adds the extra sprite effects 65 and
					// 67.
					if (MathUtil.randomBelow(25) == 1) {
						GameScene.addSpriteEffect(65, effect.x / 1000, effect.y / 1000, 7);
						GameScene.addSpriteEffect(67, effect.x / 1000, effect.y / 1000, 1);
					}
				}
			}

			// At the end, every spark leaves effect 77, and every fourth spark also leaves 65 and
			// 67.
			if (this.tick >= this.duration) {
				int remaining = this.sparks.size();

				for (int n = 0; n < remaining; ++n) {
					MapEffect effect;
					if ((effect = (MapEffect) this.sparks.get(n)) != null) {
						GameScene.addSpriteEffect(77, effect.x / 1000, effect.y / 1000, 0);
						if (n % 4 == 0) {
							GameScene.addSpriteEffect(65, effect.x / 1000, effect.y / 1000, 7);
							GameScene.addSpriteEffect(67, effect.x / 1000, effect.y / 1000, 1);
						}
					}
				}

				this.kill();
			}
			break;
		}
		case 76:
			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 77:
			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 79: {
			int count = this.sparks.size();

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.sparks.get(n)) != null) {
					effect.x += effect.velX;
					effect.y += effect.velY;
					// Only every third spark leaves a trail, and only on even ticks.
					if (n % 3 == 0 && this.tick % 2 == 0) {
						GameScene.addTrack(new Enemy(78, effect.x / 1000, effect.y / 1000));
					}
				}
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		}
		case 81: {
			int count = this.sparks.size();
			ObjectList expired = new ObjectList((byte) 0);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				if ((effect = (MapEffect) this.sparks.get(n)) != null) {
					effect.update();
					// A ring expires once its age reaches limit, the length of ringFrames.
					if (effect.age >= effect.limit) {
						expired.addElement(effect);
					}
				}
			}

			int expiredCount = expired.size();

			for (int n = 0; n < expiredCount; ++n) {
				MapEffect effect = (MapEffect) expired.get(n);
				this.sparks.remove(effect);
			}

			expired.clear();
			// A new ring starts every third tick while tick < duration. With duration 7 that is
			// ticks 0, 3 and 6, so three rings in all.
			if (this.tick % 3 == 0 && this.tick < this.duration) {
				MapEffect ring;
				(ring = new MapEffect()).x = this.x;
				ring.y = this.y;
				// Each ring starts at the origin in pixels and moves by 15 * sin or cos(heading)
				// >> 10 per update.
				ring.velX = 15 * MathUtil.sin(this.heading) >> 10;
				ring.velY = 15 * MathUtil.cos(this.heading) >> 10;
				ring.limit = this.ringFrames.length;
				this.sparks.add(ring);
			}

			// The effect ends only once the duration is over and all rings have expired.
			if (this.tick >= this.duration && this.sparks.size() == 0) {
				this.kill();
			}
			break;
		}
		case 83:
			// Effect 14 appears 50 pixels above the origin on tick 5.
			if (this.tick == 5) {
				GameScene.addEffectAt(14, this.x, this.y - 50, 0);
			}

			if (this.tick >= this.duration) {
				this.kill();
			}
			break;
		case 84:
			// delay postpones everything: tick and age start advancing only once it reaches 0.
			if (this.delay > 0) {
				--this.delay;
			} else {
				++this.tick;
				++this.age;
				int count = this.sparks.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if ((effect = (MapEffect) this.sparks.get(n)) != null) {
						// Gravity is applied only on even spark ages, so sparks fall at half rate.
						if (effect.age % 2 == 0) {
							++effect.velY;
						}

						effect.update();
					}
				}

				if (this.tick >= this.duration) {
					this.kill();
				}
			}
			break;
		case 86:
			if (this.delay > 0) {
				--this.delay;
			} else {
				++this.tick;
				++this.age;
				if (this.tick >= this.duration) {
					this.kill();
				}
			}
			break;
		case 89:
			if (this.tick < 0) {
				this.tick = 0;
			}

			// mode 2 gives frameOffset 0; any other mode gives 2. The end rule is the same as for
			// type 55.
			if (this.mode == 2) {
				this.frameOffset = 0;
			} else {
				this.frameOffset = 2;
			}

			if (this.tick > frameTableA.length - 1) {
				this.tick = 0;
				this.kill();
			}
			break;
		case 90:
			if (this.tick < 0) {
				this.tick = 0;
			}

			if (this.mode == 2) {
				this.frameOffset = 0;
			} else {
				this.frameOffset = 2;
			}

			if (this.tick > frameTableA.length - 1) {
				this.tick = 0;
				this.kill();
			}
			break;
		case 91:
			if (this.tick < 0) {
				this.tick = 0;
			}

			if (this.mode == 2) {
				this.frameOffset = 0;
			} else {
				this.frameOffset = 2;
			}

			if (this.tick > frameTableA.length - 1) {
				this.tick = 0;
				this.kill();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Marks the effect finished by setting dead and the inherited removed flag; nothing is
	 * detached here.
	 */
	private void kill() {
		this.dead = true;
		this.removed = true;
	}

	/**
	 * Sets up the rising single-sprite types 32 and 92 with duration 23.
	 */
	private void useSecondarySprite(int spriteId) {
		this.secondarySprite = new Sprite(spriteId);
		this.duration = 23;
	}

	/**
	 * Sets type 81's ring frame sequence and its duration of 7.
	 */
	private void initRingFrames() {
		this.duration = 7;
		this.ringFrames = new int[] { 0, 4, 2, 6, 2, 4, 0, 0, 4, 2, 6, 2, 4, 0 };
	}

	/**
	 * Fills sparks with 16 points at the origin, in thousandths, moving outward. The angle n * 225
	 * / 10 steps by 22.5 degrees in integer arithmetic, so n = 3 gives 67. Horizontal speed is
	 * doubled, which spreads the points into an ellipse twice as wide as it is tall.
	 */
	private void spawnRadialFast() {
		this.speed = 10;

		for (int n = 0; n < 16; ++n) {
			MapEffect effect;
			(effect = new MapEffect()).x = this.x * 1000;
			effect.y = this.y * 1000;
			effect.velX = 2 * MathUtil.sin(n * 225 / 10) * this.speed;
			effect.velY = 1 * MathUtil.cos(n * 225 / 10) * this.speed;
			effect.age = 0;
			this.sparks.add(effect);
		}

	}

	/**
	 * Same 16-point spread as spawnRadialFast, but with speed 5. The duration becomes 25, or 6 for
	 * type 72.
	 */
	private void spawnRadialSlow() {
		this.duration = 25;
		if (this.type == 72) {
			this.duration = 6;
		}

		this.speed = 5;

		for (int n = 0; n < 16; ++n) {
			MapEffect effect;
			(effect = new MapEffect()).x = this.x * 1000;
			effect.y = this.y * 1000;
			effect.velX = 2 * MathUtil.sin(n * 225 / 10) * this.speed;
			effect.velY = 1 * MathUtil.cos(n * 225 / 10) * this.speed;
			effect.age = 0;
			this.sparks.add(effect);
		}

	}

	/**
	 * On low-end devices, replaces the duration with randomRange(16, 25); elsewhere the duration
	 * stays as set.
	 */
	private void randomizeDuration(int base) {
		if (GameMain.isLowDevice) {
			this.duration = MathUtil.randomRange(16, 25);
		}
	}

	/**
	 * Renders the effect for the current tick. Each case checks that the needed sprite exists and
	 * that Settings.isHidden() is false before drawing. Any exception thrown while drawing is
	 * caught, and that frame is skipped.
	 */
	public final void draw(Canvas g) {
		try {
			switch (this.type) {
			case 0:
				if (this.sprite != null && this.sprite.frameCount > 0 && !Settings.isHidden()) {
					// The frame advances every two ticks and is shaded with shade.
					this.sprite.drawShaded(this.tick / 2 % this.sprite.frameCount,
							this.x, this.y, 0, 3, g, this.shade);
				}
				break;
			case 1:
			case 4:
			case 6:
			case 7:
			case 10:
			case 12:
			case 13:
			case 44:
			case 45:
				if (this.sprite != null && this.sprite.frameCount > 0 && !Settings.isHidden()) {
					this.sprite.drawFrame(this.tick % this.sprite.frameCount,
							this.x, this.y, 0, 3, g);
				}
				break;
			case 2:
			case 5:
			case 11:
			case 35:
			case 36:
			case 51:
			case 54:
			case 57:
				if (this.sprite != null && this.sprite.frameCount > 0 && !Settings.isHidden()) {
					this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount,
							this.x, this.y, 0, 3, g);
				}
				break;
			case 3: {
				int count = this.particles.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if (!Settings.isHidden()
							&& (effect = (MapEffect) this.particles.get(n)) != null
							&& this.sprite != null
							&& this.sprite.frameCount > 0) {
						// Each point's age offsets its animation phase, so the flickers are out of
						// step with one another.
						this.sprite.drawFrame(
								(effect.age + this.tick) / 2 % this.sprite.frameCount,
								effect.x, effect.y, 0, 3, g);
					}
				}
				break;
			}
			case 9:
			case 27:
			case 29:
			case 30:
			case 63: {
				int count = this.particles.size();

				for (int n = 0; n < count; ++n) {
					if (!Settings.isHidden()) {
						MapEffect effect = (MapEffect) this.particles.get(n);
						if (this.sprite != null && effect != null) {
							this.sprite.drawFrame(effect.frameIndex, effect.x,
									effect.y, 0, 3, g);
						}
					}
				}
				break;
			}
			case 14:
			case 15:
			case 21: {
				int count = this.particles.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if (!Settings.isHidden()
							&& (effect = (MapEffect) this.particles.get(n)) != null) {
						int frame;
						// duration / 3 << 1 is (duration / 3) * 2, so with duration 12 the frame
						// swap starts at tick 8.
						if (this.tick < this.duration / 3 << 1) {
							if (this.sprite == null) {
								continue;
							}

							frame = effect.frameIndex;
						} else {
							if (this.sprite == null) {
								continue;
							}

							// late in the effect, the first frame is swapped for frame 3
							frame = effect.frameIndex == 0 ? 3 : effect.frameIndex;
						}
						this.sprite.drawFrame(frame, effect.x, effect.y, 0, 3, g);
					}
				}
				break;
			}
			case 19:
				if (this.sprite != null && this.sprite.frameCount > 0 && !Settings.isHidden()) {
					// variant (0 or 2) shifts the frame. The sprite is centred on the origin by
					// subtracting half its size and is drawn with anchor 0.
					this.sprite.drawFrame(this.variant + this.tick
							% this.sprite.frameCount, this.x - this.sprite.width
							/ 2, this.y - this.sprite.height / 2, 0, 0, g);
				}
				break;
			case 24: {
				int frame = 0;
				// Frame 0 is held until the last ticks, then advances every two ticks; with
				// duration 20, tick 16 shows frame 0, tick 18 frame 1 and tick 20 frame 2. The
				// frame < 3 check keeps the index below 3.
				if (this.tick > this.duration - 5) {
					frame = (this.tick - (this.duration - 4)) / 2;
				}

				if (frame < 3 && this.sprite != null && !Settings.isHidden()) {
					this.sprite.drawFrame(frame, this.x, this.y, 0, 3, g);
				}
				break;
			}
			case 25:
			case 28:
			case 40:
			case 46:
				if (this.tick <= this.duration) {
					int frame;
					// Frame 2 is held, then counts down in the last ticks. With duration 80, ticks
					// 76 and 77 show frame 1 and later ticks show 0, because integer division
					// truncates -1 / 2 to 0.
					if (this.tick > this.duration - 5) {
						frame = (this.duration - 1 - this.tick) / 2;
					} else {
						frame = 2;
					}

					if (this.sprite != null && !Settings.isHidden()) {
						this.sprite.drawFrame(frame, this.x, this.y, 0, 3, g);
					}
				}
				break;
			case 26:
				// Opens with frames 0 and 1, holds frame 2, then closes during the last four ticks
				// with the same countdown formula as types 25 and 28.
				if (this.tick < 2) {
					if (this.sprite != null && !Settings.isHidden()) {
						this.sprite.drawFrame(this.tick, this.x, this.y, 0, 3, g);
					}
				} else if (this.tick < this.duration - 4) {
					if (this.sprite != null && !Settings.isHidden()) {
						this.sprite.drawFrame(2, this.x, this.y, 0, 3, g);
					}
				} else if (this.tick < this.duration) {
					if (this.sprite != null && !Settings.isHidden()) {
						this.sprite.drawFrame(
								(this.duration - 1 - this.tick) / 2, this.x,
								this.y, 0, 3, g);
					}
				}
				break;
			case 31: {
				int count = this.particles.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if ((effect = (MapEffect) this.particles.get(n)) != null
							&& this.secondarySprite != null && !Settings.isHidden()) {
						this.secondarySprite.drawFrame(effect.age / 2, effect.x,
								effect.y, 0, 3, g);
					}
				}

				// The head is drawn only while the orbit radius is above 5. Its pixel position is
				// the centre plus the offset, divided by 1000.
				if (this.range > 5 && this.sprite != null && !Settings.isHidden()) {
					this.sprite.drawFrame(this.pivot.flip,
							(this.pivot.targetX + this.pivot.velX) / 1000,
							(this.pivot.targetY + this.pivot.velY) / 1000, 0, 3, g);
				}
				break;
			}
			case 32:
			case 92:
				if (this.secondarySprite != null && !Settings.isHidden()) {
					// (tick - duration / 2) << 1 moves the sprite two pixels per tick. With
					// duration 23, it is 22 pixels below the origin at tick 0, at the origin at
					// tick 11 and 22 pixels above at tick 22.
					this.secondarySprite.drawFrame(
							0,
							this.x,
							this.y - (this.tick - this.duration / 2 << 1),
							0,
							3, g);
				}
				break;
			case 33: {
				int count = this.particles.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if (!Settings.isHidden()
							&& (effect = (MapEffect) this.particles.get(n)) != null
							&& this.sprite != null
							&& this.sprite.frameCount > 0) {
						// Each particle animates starting from its own frame.
						this.sprite.drawFrame((effect.frameIndex + effect.age / 2)
								% this.sprite.frameCount, effect.x, effect.y,
								0, 3, g);
					}
				}
				break;
			}
			case 34:
				if (this.sprite != null && this.sprite.frameCount > 0 && !Settings.isHidden()) {
					this.sprite.drawFrame(this.tick / 3 % this.sprite.frameCount,
							this.x, this.y, 0, 3, g);
				}
				break;
			case 37:
			case 41:
			case 42: {
				int count = this.particles.size();
				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if (!Settings.isHidden()
							&& (effect = (MapEffect) this.particles.get(n)) != null
							&& this.sprite != null
							&& this.sprite.frameCount > 0) {
						// Main particles are stored in thousandths and divided back to pixels;
						// their trail sparks are already in pixels.
						this.sprite.drawFrame(
								effect.age / 2 % this.sprite.frameCount,
								effect.x / 1000, effect.y / 1000, 0, 3, g);
					}
				}

				int effectCount = this.effects.size();

				for (int n = 0; n < effectCount; ++n) {
					MapEffect effect;
					if (!Settings.isHidden()
							&& (effect = (MapEffect) this.effects.get(n)) != null
							&& this.secondarySprite != null) {
						this.secondarySprite.drawFrame(effect.age / 2, effect.x,
								effect.y, 0, 3, g);
					}
				}
				break;
			}
			case 38:
				// For the first six ticks, the main sprite plays frames 0 to 5 while the secondary
				// plays 2, 2, 1, 1, 0, 0 with anchor 33. After that, the tertiary sprite plays
				// from frame 0, 20 pixels higher.
				if (this.tick < 6) {
					if (this.sprite != null && !Settings.isHidden()) {
						this.sprite.drawFrame(this.tick, this.x, this.y, 0, 3, g);
					}

					if (this.secondarySprite != null && !Settings.isHidden()) {
						this.secondarySprite.drawFrame(2 - this.tick / 2,
								this.x, this.y, 0, 33, g);
					}
				} else if (this.tertiarySprite != null && !Settings.isHidden()) {
					this.tertiarySprite.drawFrame(this.tick - 6, this.x,
							this.y - 20, 0, 3, g);
				}
				break;
			case 43:
				if (this.sprite != null && this.sprite.frameCount > 0 && !Settings.isHidden()) {
					this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount,
							this.x, this.y, 0, 3, g);
				}
				break;
			case 47:
				// The frame is chosen by whole seconds left: 2000 ms or more gives 2, 1000 to 1999
				// gives 1 and anything less gives 0, so 1500 ms left shows frame 1. Nothing is
				// drawn once the deadline has passed.
				if (this.deadline - Clock.now() >= 0L) {
					long remaining = (this.deadline - Clock.now()) / 1000L;
					int frame;
					if (remaining >= 2L) {
						frame = 2;
					} else if (remaining >= 1L) {
						frame = 1;
					} else {
						frame = 0;
					}
					if (this.sprite != null && !Settings.isHidden()) {
						this.sprite.drawFrame(frame, this.x, this.y, 0, 3, g);
					}
				}
				break;
			case 48:
			case 50:
			case 88:
				if (this.sprite != null && this.sprite.frameCount > 0 && !Settings.isHidden()) {
					this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount,
							this.x, this.y, 0, 3, g);
				}
				break;
			case 49:
				if (this.subEnemy != null && !Settings.isHidden()) {
					this.subEnemy.draw(g);
				}
				break;
			case 55:
				// The inner try returns from draw on every path, so an indexing failure here is
				// handled locally.
				try {
					if (this.sprite == null || this.tick < 0 || Settings.isHidden()) {
						return;
					}
					// frameTableA[tick] gives the frame and frameOffset is passed through. Because
					// update resets tick to 0 when the effect ends, the index stays in range.
					this.sprite.drawFrame(frameTableA[this.tick],
							this.x, this.y, this.frameOffset, 3, g);
					return;
				} catch (Exception e) {
					return;
				}
			case 56:
				// Same hold-then-countdown frames as types 25 and 28, with frameOffset passed to
				// the draw call.
				if (this.tick <= this.duration) {
					int frame;
					if (this.tick > this.duration - 5) {
						frame = (this.duration - 1 - this.tick) / 2;
					} else {
						frame = 2;
					}

					if (this.sprite != null && !Settings.isHidden()) {
						this.sprite.drawFrame(frame, this.x, this.y,
								this.frameOffset, 3, g);
					}
				}
				break;
			case 58: {
				ImageUtil image;
				if ((image = Sprites.getImage(192)) != null
						&& image.image != null && !Settings.isHidden()) {
					// Draws one frame from a vertical strip. EffectTrack.frames[192] supplies the
					// frame width and height, and the source y is tick times the height, selecting
					// row tick.
					g.drawRegion(image, 0, EffectTrack.frames[192][1] * this.tick,
							EffectTrack.frames[192][0], EffectTrack.frames[192][1],
							this.frameOffset, this.x, this.y, 3);
				}
				break;
			}
			case 59: {
				ImageUtil image;
				if ((image = Sprites.getImage(193)) != null
						&& image.image != null && !Settings.isHidden()) {
					g.drawRegion(image, 0, EffectTrack.frames[193][1] * this.tick,
							EffectTrack.frames[193][0], EffectTrack.frames[193][1],
							0, this.x, this.y, 3);
				}
				break;
			}
			case 60: {
				ImageUtil image;
				if ((image = Sprites.getImage(195)) != null
						&& image.image != null && !Settings.isHidden()) {
					// The frames of image 195 lie side by side, and subFrame picks the column.
					g.drawRegion(image, EffectTrack.frames[195][0] * this.subFrame,
							0, EffectTrack.frames[195][0], EffectTrack.frames[195][1],
							0, this.x, this.y, 3);
				}
				break;
			}
			case 62: {
				ImageUtil image;
				if ((image = Sprites.getImage(24)) != null && image.image != null
						&& !Settings.isHidden()) {
					// The frames of image 24 are stacked, and subFrame picks the row.
					g.drawRegion(image, 0, EffectTrack.frames[24][1] * this.subFrame,
							EffectTrack.frames[24][0], EffectTrack.frames[24][1], 0,
							this.x, this.y, 3);
				}
				break;
			}
			case 64:
			case 65:
			case 66: {
				int count = this.particles.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if (!Settings.isHidden()
							&& (effect = (MapEffect) this.particles.get(n)) != null) {
						int frame;
						// Shaded counterpart of types 14, 15 and 21, with the same two-thirds
						// switch and frame 0 replaced by 3.
						if (this.tick < this.duration / 3 << 1) {
							if (this.sprite == null) {
								continue;
							}

							frame = effect.frameIndex;
						} else {
							if (this.sprite == null) {
								continue;
							}

							frame = effect.frameIndex == 0 ? 3 : effect.frameIndex;
						}
						this.sprite.drawShaded(frame, effect.x, effect.y, 0, 3, g,
								this.shade);
					}
				}
				break;
			}
			case 67:
				if (this.tick <= this.duration) {
					int frame;
					if (this.tick > this.duration - 5) {
						frame = (this.duration - 1 - this.tick) / 2;
					} else {
						frame = 2;
					}

					if (this.sprite != null && !Settings.isHidden()) {
						this.sprite.drawShaded(frame, this.x, this.y, 0,
								3, g, this.shade);
					}
				}
				break;
			case 68:
			case 85:
				// frameTableC is indexed by tick directly; the tick >= 0 check avoids index -1
				// before the first update.
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawShaded(
							this.frameTableC[this.tick],
							this.x,
							this.y,
							0,
							3, g, this.shade);
				}
				break;
			case 69:
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawShaded(
							this.frameTableD[this.tick],
							this.x,
							this.y,
							0,
							3, g, this.shade);
				}
				break;
			case 70:
			case 78:
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawFrame(this.frameTableC[this.tick], this.x,
							this.y, 0, 3, g);
				}
				break;
			case 71:
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawFrame(this.frameTableD[this.tick], this.x,
							this.y, 0, 3, g);
				}
				break;
			case 73:
			case 74:
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawShaded(
							this.frameTableE[this.tick],
							this.x,
							this.y,
							0,
							3, g, this.shade);
				}
				break;
			case 76:
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawShaded(
							this.frameTableE[this.tick],
							this.x,
							this.y,
							0,
							3, g, this.shade);
				}
				break;
			case 77:
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawShaded(
							this.frameTableC[this.tick],
							this.x,
							this.y,
							0,
							3, g, this.shade);
				}
				break;
			case 80:
				if (this.sprite != null && this.tick >= 0 && !Settings.isHidden()) {
					this.sprite.drawFrame(this.animSeqB[this.tick], this.x, this.y,
							0, 3, g);
				}
				break;
			case 81: {
				int count = this.sparks.size();

				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if (!Settings.isHidden()
							&& (effect = (MapEffect) this.sparks.get(n)) != null
							&& effect.age < this.ringFrames.length) {
						// ringFrames[age] picks each ring's frame, and the age bound above keeps
						// that index in range. The value 12 and heading are passed on to
						// drawTinted.
						this.sprite.drawTinted(this.ringFrames[effect.age],
								effect.x, effect.y, 0, 3, g, 12,
								this.heading);
					}
				}
				break;
			}
			case 82:
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawShaded(
							this.animSeqA[this.tick],
							this.x,
							this.y,
							0,
							3, g, this.shade);
				}
				break;
			case 83:
				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawFrame(this.animSeqC[this.tick], this.x,
							this.y, 0, 3, g);
				}
				break;
			case 84: {
				// Nothing is drawn while the start delay is pending.
				if (this.delay > 0) {
					break;
				}

				int count = this.sparks.size();
				for (int n = 0; n < count; ++n) {
					MapEffect effect;
					if (!Settings.isHidden()
							&& (effect = (MapEffect) this.sparks.get(n)) != null) {
						// kind 0 uses sprite; any other kind uses secondarySprite.
						if (effect.kind != 0) {
							this.secondarySprite.drawShaded(effect.frameIndex,
									effect.x, effect.y, 0, 3, g,
									this.shade);
						} else {
							this.sprite.drawShaded(effect.frameIndex, effect.x,
									effect.y, 0, 3, g,
									this.shade);
						}
					}
				}
				break;
			}
			case 86:
				if (this.delay > 0) {
					break;
				}

				if (this.sprite != null && this.tick >= 0
						&& !Settings.isHidden()) {
					this.sprite.drawFrame(this.frameTableC[this.tick], this.x,
							this.y, 0, 3, g);
				}
				break;
			case 87:
				if (this.sprite != null && !Settings.isHidden()) {
					// A single fixed frame drawn with anchor 0.
					this.sprite.drawFrame(0, this.x, this.y, 0, 0, g);
				}
				break;
			case 89:
			case 90:
				try {
					if (this.sprite == null || this.tick < 0 || Settings.isHidden()) {
						return;
					}
					// frameTableB[tick] gives the frame. Because update resets tick to 0 when the
					// effect ends, the index stays within range.
					this.sprite.drawFrame(frameTableB[this.tick],
							this.x, this.y, this.frameOffset, 3, g);
					return;
				} catch (Exception e) {
					return;
				}
			case 91:
				try {
					if (this.sprite == null || this.tick < 0 || Settings.isHidden()) {
						return;
					}
					this.sprite.drawFrame(frameTableB[this.tick],
							this.x, this.y, this.frameOffset, 3, g);
					return;
				} catch (Exception e) {
					return;
				}
			default:
				return;
			}

		} catch (Exception e) {
			return;
		}

	}

	/**
	 * Same per-type setup as the (type, x, y) constructor, except that variantId is stored before
	 * the switch, so type 33 can use it as its sprite id.
	 */
	public Enemy(int type, int x, int y, int variantId) {
		this.particles = new ObjectList((byte) 0);
		this.effects = new ObjectList((byte) 0);
		this.frameOffset = 0;
		this.animSeqA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
		this.animSeqB = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
		this.animSeqC = new byte[46];
		this.lifetime = 2000;
		this.frameTableC = new short[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
		this.frameTableD = new short[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
		this.frameTableE = new short[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4 };
		this.orbitAngles = new short[] { 0, 60, 120, 180, 240, 300 };
		this.frameDurations = new short[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
		this.sparks = new ObjectList((byte) 0);
		this.tick = -1;
		this.variantId = (short) variantId;
		this.type = type;
		this.x = x;
		this.y = y;
		switch (type) {
		case 0:
			this.sprite = new Sprite(53);
			this.duration = 6;
			return;
		case 1:
			this.sprite = new Sprite(29);
			this.duration = 3;
			return;
		case 2:
			this.sprite = new Sprite(18);
			this.duration = 4;
			return;
		case 3:
			this.sprite = new Sprite(27);
			this.duration = 15;

			for (int n = 0; n < 7; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(22);
				effect.y = y + MathUtil.randomSpan(8);
				effect.kind = MathUtil.randomBelow(this.sprite.frameCount);
				this.particles.add(effect);
			}

			return;
		case 4:
			this.sprite = new Sprite(4);
			this.duration = 5;
			return;
		case 5:
			this.sprite = new Sprite(51);
			this.duration = 6;
			return;
		case 6:
			this.sprite = new Sprite(52);
			this.duration = 4;
			return;
		case 7:
			this.sprite = new Sprite(54);
			this.duration = 4;
			return;
		case 9: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(56);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(3, 7);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 10:
			this.sprite = new Sprite(58);
			this.duration = 4;
			return;
		case 11:
			this.sprite = new Sprite(42);
			this.duration = 9;
			return;
		case 12:
			this.sprite = new Sprite(60);
			this.duration = 4;
			return;
		case 13:
			this.sprite = new Sprite(9);
			this.duration = 4;
			return;
		case 14:
		case 15: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			int count;
			if (type == 14) {
				this.sprite = new Sprite(1);
				count = MathUtil.randomRange(7, 12);
			} else {
				this.sprite = new Sprite(5);
				count = MathUtil.randomRange(7, 12);
			}

			this.duration = 12;

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(4);
				effect.y = y + MathUtil.randomSpan(5);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.velY = -MathUtil.randomRange(5, 9);
				effect.velX = MathUtil.randomRange(0, 3);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 19:
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(28);
			this.variant = MathUtil.randomBelow(2) == 0 ? 0 : 2;
			this.duration = 2;
			return;
		case 21:
		case 33: {
			int count;
			if (this.type == 33) {
				// A variantId other than -1 chooses the sprite; -1 falls back to sprite 2.
				this.sprite = new Sprite(this.variantId != -1 ? (int) this.variantId : 2);
				count = 30;
				this.duration = 30;
			} else {
				this.sprite = new Sprite(66);
				count = 40;
				this.duration = 12;
			}

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(10);
				effect.y = y - MathUtil.randomSpan(8);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.velY = -MathUtil.randomRange(3, 11);
				if (this.type == 33) {
					effect.velX = MathUtil.randomRange(0, 4);
				} else {
					effect.velX = MathUtil.randomRange(0, 3);
				}

				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 24:
			this.sprite = new Sprite(12);
			this.duration = MathUtil.randomRange(18, 23);
			this.fuse = -1;
			return;
		case 25:
		case 28:
		case 40:
			if (this.type == 25) {
				this.sprite = new Sprite(86);
			} else if (this.type == 28) {
				this.sprite = new Sprite(96);
			} else if (this.type == 40) {
				int zone = GameMain.playerManager.tileAt(x, y);
				if (GameMain.playerManager.isBlockedAt(x, y) || zone == -1) {
					return;
				}

				this.sprite = new Sprite(19);
			}

			this.fuse = -1;
			this.duration = MathUtil.randomRange(74, 85);
			this.randomizeDuration(20);
			return;
		case 26:
			this.fuse = -1;
			if (MathUtil.randomBelow(2) == 0) {
				this.sprite = new Sprite(90);
			} else {
				this.sprite = new Sprite(13);
			}

			this.duration = MathUtil.randomRange(74, 85);
			this.randomizeDuration(20);
			return;
		case 27:
		case 30:
			this.duration = 20;
			this.fuse = -1;
			if (this.type == 27) {
				this.sprite = new Sprite(92);
			} else if (this.type == 30) {
				this.sprite = new Sprite(115);
			}

			for (int n = 0; n < 3; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(3);
				effect.y = y + MathUtil.randomSpan(3);
				if (MathUtil.randomBelow(2) == 0) {
					if (n % 2 == 0) {
						effect.velX = MathUtil.randomBelow(3);
					} else {
						effect.velX = -MathUtil.randomBelow(3);
					}
				} else {
					effect.velX = MathUtil.randomSpan(3);
				}

				effect.velY = -5;
				effect.limit = MathUtil.randomRange(6, 12);
				effect.frameIndex = n;
				this.particles.add(effect);
			}

			return;
		case 29: {
			this.sprite = new Sprite(105);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(3, 6);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 32:
			this.useSecondarySprite(258);
			return;
		case 34:
			this.sprite = new Sprite(14);
			this.duration = 18;
			return;
		case 35:
			this.sprite = new Sprite(122);
			this.duration = 6;
			return;
		case 36:
			this.sprite = new Sprite(4);
			this.duration = 10;
			return;
		case 38:
			this.sprite = new Sprite(65);
			this.secondarySprite = new Sprite(122);
			this.tertiarySprite = new Sprite(14);
			this.duration = 12;
			return;
		case 39:
			this.duration = 55;
			return;
		case 42:
			this.sprite = new Sprite(7);
			this.secondarySprite = new Sprite(2);
			this.duration = 20;
			this.angle = 0;

			for (int n = 0; n < 8; ++n) {
				int speed = MathUtil.randomRange(4, 6);
				MapEffect effect;
				(effect = new MapEffect()).x = x * 1000;
				effect.y = y * 1000;
				effect.velX = MathUtil.sin(MathUtil.wrapAngle(this.angle)) * speed;
				effect.velY = MathUtil.cos(MathUtil.wrapAngle(this.angle)) * speed;
				this.angle += 45;
				this.particles.add(effect);
			}

			return;
		case 43:
			this.sprite = new Sprite(124);
			this.duration = 10;
			return;
		case 44:
			this.sprite = new Sprite(70);
			this.duration = 4;
			return;
		case 45:
			this.sprite = new Sprite(63);
			this.duration = 8;
			return;
		case 46:
			this.sprite = new Sprite(86);
			this.fuse = -1;
			this.duration = 6;
			return;
		case 48:
			this.sprite = new Sprite(134);
			this.duration = 8;
			break;
		case 51:
			this.sprite = new Sprite(140);
			this.duration = 6;
			return;
		case 54:
			this.sprite = new Sprite(144);
			this.duration = 10;
			return;
		case 61:
			this.phase = 20;
			this.spawnRadialSlow();
			return;
		case 63: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(155);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(10, 15);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 64: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(163, (byte) 0);
			int count = MathUtil.randomRange(10, 20);
			this.duration = 12;

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(15);
				effect.y = y + MathUtil.randomSpan(5);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.velY = -MathUtil.randomRange(5, 15);
				effect.velX = MathUtil.randomRange(0, 3);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 65: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(164);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(7, 14);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 66: {
			if (GameMain.isLowDevice) {
				this.kill();
				return;
			}

			this.sprite = new Sprite(165);
			this.duration = MathUtil.randomRange(11, 15);
			int count = MathUtil.randomRange(20, 30);

			for (int n = 0; n < count; ++n) {
				MapEffect effect;
				(effect = new MapEffect()).x = x + MathUtil.randomSpan(5);
				effect.y = y + MathUtil.randomSpan(7);
				effect.frameIndex = MathUtil.randomBelow(this.sprite.frameCount);
				effect.kind = MathUtil.randomBelow(2);
				effect.velY = -MathUtil.randomRange(6, 9);
				effect.velX = MathUtil.randomRange(1, 4);
				if (n % 2 == 0) {
					effect.velX = -effect.velX;
				}

				this.particles.add(effect);
			}

			return;
		}
		case 67:
			this.sprite = new Sprite(166, (byte) 0);
			this.fuse = -1;
			this.duration = MathUtil.randomRange(74, 85);
			this.randomizeDuration(20);
			return;
		case 68:
			this.sprite = new Sprite(168);
			this.duration = 6;
			return;
		case 69:
			this.sprite = new Sprite(172);
			this.duration = 6;
			return;
		case 70:
			this.sprite = new Sprite(173);
			this.duration = 6;
			return;
		case 71:
			this.sprite = new Sprite(50);
			this.duration = 6;
			return;
		case 72:
			this.spawnRadialSlow();
			this.phase = 10;
			return;
		case 73:
			this.sprite = new Sprite(4);
			this.duration = 5;
			return;
		case 74:
			this.sprite = new Sprite(178);
			this.duration = 5;
			return;
		case 75:
			this.spawnRadialSlow();
			this.phase = 10;
			this.duration = 10;
			return;
		case 76:
			this.sprite = new Sprite(179);
			this.duration = 5;
			return;
		case 77:
			this.sprite = new Sprite(180);
			this.duration = 4;
			return;
		case 78:
			this.sprite = new Sprite(182);
			this.duration = 4;
			return;
		case 79:
			this.spawnRadialFast();
			this.phase = 10;
			this.duration = 30;
			return;
		case 80:
			this.sprite = new Sprite(181);
			this.duration = this.animSeqB.length - 1;
			return;
		case 81:
			this.sprite = new Sprite(185);
			this.initRingFrames();
			return;
		case 82:
			this.sprite = new Sprite(177);
			this.duration = this.animSeqC.length - 1;
			this.fuse = -1;
			return;
		case 83:
			this.sprite = new Sprite(189);
			this.duration = this.animSeqC.length - 1;
			this.fuse = -1;
			return;
		case 84:
			this.spawnBurst();
			return;
		case 85:
			this.sprite = new Sprite(199);
			this.duration = 6;
			return;
		case 86:
			this.sprite = new Sprite(204);
			this.duration = 10;
			return;
		case 87:
			this.sprite = new Sprite(209);
			this.duration = 10;
			return;
		case 88:
			this.sprite = new Sprite(210);
			this.duration = 8;
			return;
		case 92:
			this.useSecondarySprite(257);
			return;
		default:
			break;
		}

	}
}
