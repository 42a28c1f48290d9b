/* Stand-in for the ExMobi engine (not rebuilt): a rectangle in page coordinates. */
package com.welmerex.gaea.client.common;

public class ViewRect {
	public int x, y, width, height;

	public ViewRect() {
	}

	public ViewRect(ViewRect r) {
		set(r);
	}

	public ViewRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(ViewRect r) {
		if (r != null) {
			x = r.x;
			y = r.y;
			width = r.width;
			height = r.height;
		}
	}

	public boolean sameAs(ViewRect r) {
		return r != null && x == r.x && y == r.y && width == r.width && height == r.height;
	}
}
