/* Stand-in for the ExMobi engine (not rebuilt): a text font: a size in pixels and its Paint. */
package com.welmerex.gaea.client.graphics;

import android.graphics.Paint;

public class Font {
	public static final int DEFAULT_SIZE = 16;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Font(float size) {
		paint.setTextSize(size);
	}

	/** The line height of the font of the given size (0: the default size). */
	public static int getHeight(int size) {
		Paint p = new Paint();
		p.setTextSize(size == 0 ? DEFAULT_SIZE : size);
		Paint.FontMetricsInt m = p.getFontMetricsInt();
		return m.descent - m.ascent;
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s == null ? "" : s));
	}

	/** The fonts, by size and scale. */
	public static class Fonts {
		public Font getFont(int size, float scale) {
			return new Font(size * scale);
		}
	}
}
