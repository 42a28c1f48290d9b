/* Stand-in for the ExMobi engine (not rebuilt): the canvas a page is painted on. */
package com.welmerex.gaea.client.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class GraphicsContext {
	private final Canvas canvas;

	public GraphicsContext(Canvas canvas) {
		this.canvas = canvas;
	}

	public void drawImage(Bitmap image, ViewRect rect) {
		canvas.drawBitmap(image, rect.x, rect.y, null);
	}
}
