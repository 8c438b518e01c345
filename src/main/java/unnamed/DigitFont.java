/*
 * Draws short strings with bitmap glyph sheets: each character is looked up in a fixed alphabet,
 * cut as a 12 by 12 cell from the sheet, and advanced 10 px, so neighbouring glyphs overlap by 2
 * px. loadFonts creates the shared instances from bundled images, and isNumeric lets callers check
 * a string before drawing it.
 */
package unnamed;

public final class DigitFont
{
	private ImageUtil image;

	/**
	 * These give, for each position in alphabet, the top-left corner of that glyph's cell in the
	 * sheet.
	 */
	private static byte[] glyphX =
	{
			0, 0, 0, 0, 0, 12, 12, 12, 12, 12, 24, 24, 24, 24, 24
	},
			glyphY =
					{
							0, 12, 24, 36, 48, 0, 12, 24, 36, 48, 0, 12, 24, 36, 48
					};

	private static String alphabet = "0123456789+-x/p";

	private DigitFont(String res)
	{
		image = ImageUtil.load(res);
	}

	/**
	 * Returns true only for a non-empty string in which every character is a digit or one of + - *
	 * / k.
	 */
	public static boolean isNumeric(String t)
	{
		boolean result = true;
		if (t == null)
		{
			result = false;
		}
		else if (t.equals(""))
		{
			result = false;
		}
		else
		{
			int len = t.length();
			for (int i = 0; i < len; i++)
			{
				char c = t.charAt(i);
				if (c < '0' || c > '9')
				{
					if (c != '+' && c != '-' && c != '*' && c != '/' && c != 'k')
					{
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	public final void drawCentered(Canvas g, String t, int centerX, int baseY)
	{
		if (t == null)
		{
			return;
		}
		else if (t.equals(""))
		{
			return;
		}

		// The text is centred on its 10 px advance. For example, "123" centred at 100 starts at
		// 100 - 15 = 85.
		int cx = centerX - (t.length() * 10 >> 1);
		int len = t.length();
		for (int i = 0; i < len; i++)
		{
			int index = alphabet.indexOf(t.charAt(i));
			// Characters not in the alphabet are drawn with the glyph at index 0.
			if (index == -1)
			{
				index = 0;
			}

			if (index > -1)
			{
				g.drawRegion(image, glyphX[index], glyphY[index], 12, 12, 0, cx, baseY, 0);
			}

			cx += 10;
		}
	}

	public final void drawAligned(Canvas g, String t, int centerX, int y, int align)
	{
		if (t == null)
		{
			return;
		}
		else if (t.equals(""))
		{
			return;
		}

		// This uses the same centring as drawCentered, but passes anchor 2 to drawRegion.
		int cx = centerX - (t.length() * 10 >> 1);
		int len = t.length();
		for (int i = 0; i < len; i++)
		{
			int index = alphabet.indexOf(t.charAt(i));
			if (index == -1)
			{
				index = 0;
			}

			if (index > -1)
			{
				g.drawRegion(image, glyphX[index], glyphY[index], 12, 12, 0, cx, y, 2);
			}

			cx += 10;
		}

	}

	public final void drawDigits(Canvas g, String t, int leftX, int y)
	{
		if (t == null)
		{
			return;
		}
		else if (t.equals(""))
		{
			return;
		}

		// The start x is centred around 28, and the glyphs are drawn to the offscreen surface with
		// drawRegionOffscreen.
		int cx = 28 - (t.length() * 10 >> 1);
		int len = t.length();
		for (int i = 0; i < len; i++)
		{
			int index = alphabet.indexOf(t.charAt(i));
			if (index == -1)
			{
				index = 0;
			}

			if (index > -1)
			{
				g.drawRegionOffscreen(image, glyphX[index], glyphY[index], 12, 12, 0, cx, y, 0);
			}

			cx += 10;
		}
	}

	public static DigitFont font5, font6, font7, font8, font4;

	public static void loadFonts()
	{
		font4 = new DigitFont("/text/4.png");
		font5 = new DigitFont("/text/5.png");
		font6 = new DigitFont("/text/6.png");
		font7 = new DigitFont("/text/7.png");
		font8 = new DigitFont("/text/8.png");
		new DigitFont("/text/9.png");
	}
}
