/* Stand-in for the ExMobi engine (not rebuilt): the engine's painter over an Android canvas: images, text in a box, rects, clips. */
package com.welmerex.gaea.client.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class Painter {
	private final Canvas canvas;
	private final int width, height;
	private Rectangle clip;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Painter(Context context, int width, int height, Canvas canvas) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		this.clip = new Rectangle(0, 0, width, height);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Rectangle getClip() {
		return new Rectangle(clip);
	}

	public void clipRect(Rectangle r, Object page) {
		canvas.save();
		canvas.clipRect(r.x, r.y, r.getRight(), r.getBottom());
		clip = new Rectangle(r);
	}

	public void restoreClip(Rectangle r, Object page) {
		canvas.restore();
		clip = r == null ? new Rectangle(0, 0, width, height) : r;
	}

	public void drawImage(Drawable d, Canvas target, Rectangle r, Object view) {
		if (d != null) {
			d.setBounds(r.x, r.y, r.getRight(), r.getBottom());
			d.draw(canvas);
		}
	}

	public void drawBitmap(Bitmap b, Rectangle r) {
		if (b != null && !b.isRecycled()) {
			canvas.drawBitmap(b, r.x, r.y, null);
		}
	}

	/** Text in a box; hAlign/vAlign are percentages (50: centered). */
	public void drawText(String text, int color, Rectangle r, int hAlign, int vAlign, Font font, int maxWidth) {
		if (text == null) {
			return;
		}
		Paint p = font.paint;
		p.setColor(color);
		float w = p.measureText(text);
		Paint.FontMetrics m = p.getFontMetrics();
		float x = r.x + (r.width - w) * hAlign / 100f;
		float y = r.y + (r.height - (m.descent - m.ascent)) * vAlign / 100f - m.ascent;
		canvas.drawText(text, x, y, p);
	}

	public void drawRect(Rectangle r, int fill, int border, Paint.Style style) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fill);
		canvas.drawRect(r.x, r.y, r.getRight(), r.getBottom(), paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(border);
		canvas.drawRect(r.x, r.y, r.getRight(), r.getBottom(), paint);
	}

	public void drawRoundRect(Rectangle r, int color, int radius, int borderWidth, Paint.Style style) {
		paint.setStyle(style);
		paint.setColor(color);
		canvas.drawRoundRect(new RectF(r.x, r.y, r.getRight(), r.getBottom()), radius, radius, paint);
	}
}
