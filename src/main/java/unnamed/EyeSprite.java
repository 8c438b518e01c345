/*
 * Loads and draws an eye sprite sheet in several directions. The sheet comes either from bundled
 * resources or from image data stored in a record or fetched from the server. Decoded sheets and
 * frame layouts are shared through a static cache keyed "type_id". Each instance parses the layout
 * into per-direction source rectangles and offsets, then draws by mapping an animation frame
 * through frameMap. While the sheet is missing, each draw call retries the load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class EyeSprite
{
	private short eyeId;
	private byte eyeType;
	private int[][] srcX, srcY, srcWidth, srcHeight, offsetX, offsetY;

	private long loadTime;
	public long lastDrawTime;

	private ImageUtil sheet;

	/**
	 * Entries start empty when a download is requested, and loadImage later fills in the image and
	 * layout.
	 */
	public static CacheMap cache = new CacheMap();

	/**
	 * This table is indexed by eye type and then animation frame, and gives the source frame
	 * column to draw for that frame.
	 */
	private static byte[][] frameMap =
	{
			{
					0, 0, 1, 2, 3, 4
			},
			{
					0, 0, 1, 2, 3, 4
			},
			new byte[6],
			new byte[6],
			new byte[6],
			new byte[6],
			{
					0, 1, 0, 1, 0, 1
			},

	};

	/**
	 * The frame count depends on the type: 5 for types 0 and 1, 1 for types 2 to 5, 2 for type 6,
	 * and 0 for any other type. The source grids have 4 direction rows of that many frames, while
	 * the offset grids always have 4 rows of 6.
	 */
	public EyeSprite(byte eyeType, short eyeId)
	{
		this.eyeType = eyeType;
		this.eyeId = eyeId;
		offsetX = Clock.createGrid(4, 6);
		offsetY = Clock.createGrid(4, 6);
		int frameCount = 0;
		switch (eyeType)
		{

			case 0:

			case 1:
				frameCount = 5;

				break;

			case 2:

			case 3:

			case 4:

			case 5:
				frameCount = 1;

				break;

			case 6:
				frameCount = 2;

				break;

		}
		srcX = Clock.createGrid(4, frameCount);
		srcY = Clock.createGrid(4, frameCount);
		srcWidth = Clock.createGrid(4, frameCount);
		srcHeight = Clock.createGrid(4, frameCount);
		load(eyeType, eyeId);

	}

    public final void draw(Canvas g, int x, int y, int direction, int animFrame, boolean hFlip)
	{
		try
		{
			if (eyeType < 0)
			{
				return;
			}

            int dir = direction;

            // Directions above 2 reuse row 2's frame data and are drawn mirrored.
            if (direction > 2)
            {
                dir = 2;
            }

			if (sheet != null && sheet.image != null)
			{
				int ofsX = offsetX[direction][animFrame];
				int ofsY = offsetY[direction][animFrame];
				// For mirrored directions, the x offset is negated and the frame width subtracted,
				// so the flipped image lines up from the other side. For example, an offset of 3
				// with a width of 20 gives -23. Transform 2 is then passed to the draw call.
				if (direction > 2)
				{
					ofsX = -offsetX[dir][animFrame] - srcWidth[dir][frameMap[eyeType][animFrame]];
					ofsY = offsetY[dir][animFrame];
				}

				if (hFlip)
				{
					g.drawRegionOffscreen(sheet, srcX[dir][frameMap[eyeType][animFrame]],
							srcY[dir][frameMap[eyeType][animFrame]],
							srcWidth[dir][frameMap[eyeType][animFrame]],
							srcHeight[dir][frameMap[eyeType][animFrame]], direction > 2 ? 2 : 0, x + ofsX,
							y + ofsY, 0);
				}
				else
				{
					g.drawRegion(sheet, srcX[dir][frameMap[eyeType][animFrame]], srcY[dir][frameMap[eyeType][animFrame]],
							srcWidth[dir][frameMap[eyeType][animFrame]],
							srcHeight[dir][frameMap[eyeType][animFrame]], direction > 2 ? 2 : 0, x + ofsX,
							y + ofsY, 0);
				}
				// Records when the sheet was last drawn, in frameTime units.
				lastDrawTime = GameMain.frameTime;
			}
			else
			{
				// Nothing is drawn while the sheet is missing. Instead each draw call retries
				// loading from the bundled resources or the cache.
				load(eyeType, eyeId);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads the stored record for this eye, decodes the image, and puts the image and raw layout
	 * into the shared cache entry. It does not set sheet itself; a later load call picks the data
	 * up from the cache.
	 */
	private void loadImage(byte type, short itemId)
	{
		byte[] data = MathUtil.loadRecord("img_data_char_" + type + "_" + itemId);

		// With no stored record, the time is stamped and the data is requested from the server.
		// This stamp is what load uses to space out its retries.
		if (data == null)
		{
			lastDrawTime = GameMain.frameTime;
			PacketSender.getInstance().sendByteShort(type, itemId);
			return;
		}

		byte[] imageData;
		byte[] layout;
		try
		{
			// The record layout is a leading short that is skipped, an int length with the image
			// bytes, then a short length with the layout bytes. A read error leaves the cache
			// unchanged.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			dis.readShort();
			imageData = new byte[dis.readInt()];
			dis.read(imageData);
			layout = new byte[dis.readShort()];
			dis.read(layout);
		}
		catch (Exception e)
		{
			return;
		}

		ImageUtil eyeImage = ImageUtil.decode(imageData);
		CacheEntry entry = null;
		// An existing entry, such as the empty placeholder created by load, is filled in place so
		// other holders of the entry see the new data.
		if ((entry = (CacheEntry) cache.get(type + "_" + itemId)) == null)
		{
			entry = new CacheEntry(eyeImage, layout);
			cache.put(type + "_" + itemId, entry);
		}
		else
		{
			entry.image = eyeImage;
			entry.layout = layout;

		}
	}

	/**
	 * Clears only the cached image for this type and id. The sheet this instance already holds is
	 * not touched, and the entry's layout stays in the cache.
	 */
	public final void release()
	{
		try
		{
			CacheEntry entry = (CacheEntry) cache.get(eyeType + "_" + eyeId);
			if (entry == null || entry.image == null)
			{
				return;
			}

			entry.image = null;
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * The bundled path is tried at most once per instance, since loadTime is set on the first
	 * attempt. It succeeds only if both the image and the layout stream are found; otherwise the
	 * method falls through to the cache path.
	 */
	private void load(byte type, short id_)
	{
		// Bundled eye resources are tried first; otherwise the cached or downloaded data is used
		if (Clock.localEyesEnabled && loadTime == 0)
		{
			loadTime = GameMain.frameTime;
            ImageUtil eyeImage = null;
			try
			{
				// For type 4, the image and layout file ids are remapped separately, with
				// different targets. For example, id 17 loads image "/eye/b10_eye.png" but layout
				// "/eye/9".
				int id2id = id_;
				if (type == 4)
				{
					if (id2id == 11)
					{
						id2id = 7;
					}
					if (id2id == 10)
					{
						id2id = 6;
					}

					if (id2id == 17)
					{
						id2id = 10;
					}
					else if (id2id == 18)
					{
						id2id = 11;
					}
					else if (id2id == 19)
					{
						id2id = 12;
					}
					else if (id2id == 20)
					{
						id2id = 13;
					}
				}
				eyeImage = ImageUtil.load("/eye/b" + id2id + "_eye.png");

			}
			catch (Exception e)
			{
				eyeImage = null;
			}
			if (eyeImage != null)
			{
				if (eyeImage.image != null)
				{
					InputStream layout = null;
					try
					{
						int id2id = id_;
						if (type == 4)
						{
							if (id2id == 11)
							{
								id2id = 7;
							}
							if (id2id == 10)
							{
								id2id = 6;
							}

							if (id2id == 17)
							{
								id2id = 9;
							}
							else if (id2id == 18)
							{
								id2id = 7;
							}
							else if (id2id == 19)
							{
								id2id = 6;
							}
							else if (id2id == 20)
							{
								id2id = 8;
							}
						}

						layout = ImageUtil.openStream("/eye/" + id2id);
					}
					catch (Exception e)
					{
					}
					if (layout != null)
					{
						sheet = eyeImage;

						try
						{
							// Source rectangles are read as four unsigned bytes per frame, and
							// only for direction rows 0 to 2; row 3 is never filled. The offsets
							// that follow are 4 rows of 6 signed values.
							int i = 0;
							while (i < 3)
							{
								int j;
								for (j = 0; j < srcX[i].length; j++)
								{
									srcX[i][j] = layout.read();
									srcY[i][j] = layout.read();
									srcWidth[i][j] = layout.read();
									srcHeight[i][j] = layout.read();
								}

								i++;
							}
							i = 0;
							while (i < 4)
							{
								int j;
								for (j = 0; j < 6; j++)
								{
									offsetX[i][j] = MathUtil.readSigned(layout);
									offsetY[i][j] = MathUtil.readSigned(layout);
								}
								i++;
							}
						}
						catch (Exception e)
						{
						}
						// A bundled sheet is used directly and is never stored in the shared
						// cache.
						return;
					}
				}
			}
		}
		CacheEntry entry = null;
		// On a cache miss, an empty entry is stored before loadImage runs. Later load calls then
		// see the entry, whether or not the data has arrived yet.
		if ((entry = (CacheEntry) cache.get(type + "_" + id_)) == null)
		{
			lastDrawTime = GameMain.frameTime;
			entry = new CacheEntry();
			cache.put(type + "_" + id_, entry);

			loadImage(type, id_);
		}
		else
		{
			// A cached image is adopted, and the layout bytes are parsed in the same order as the
			// bundled layout stream.
			if (entry.image != null)
			{
				sheet = entry.image;

				InputStream dis = new DataInputStream(new ByteArrayInputStream(entry.layout));
				try
				{
					int i = 0;
					while (i < 3)
					{
						int j;
						for (j = 0; j < srcX[i].length; j++)
						{
							srcX[i][j] = ((InputStream) dis).read();
							srcY[i][j] = ((InputStream) dis).read();
							srcWidth[i][j] = ((InputStream) dis).read();
							srcHeight[i][j] = ((InputStream) dis).read();
						}
						i++;
					}
					i = 0;
					while (i < 4)
					{
						int j;
						for (j = 0; j < 6; j++)
						{
							offsetX[i][j] = MathUtil.readSigned(dis);
							offsetY[i][j] = MathUtil.readSigned(dis);
						}
						i++;
					}
				}
				catch (Exception e)
				{
				}
				
				cache.markUsed(entry);
			}
			else
			{
				// An entry with no image yet is retried only after at least 15 seconds since
				// lastDrawTime. For example, with a lastDrawTime of 10000 and a frameTime of
				// 26000, 16000 / 1000 = 16, so loadImage runs again.
				if ((GameMain.frameTime - lastDrawTime) / 1000L >= 15L)
				{
					loadImage(type, id_);
				}
			}
		}
	}
}
