/* Stand-in for the ExMobi engine (not rebuilt): a rectangle of the engine's painter. */
package com.welmerex.gaea.client.graphics;

public class Rectangle {
	public int x, y, width, height;

	public Rectangle(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public Rectangle(Rectangle r) {
		set(r.x, r.y, r.width, r.height);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Shrinks the rectangle by d on each side (grows it when d is negative). */
	public void inset(int d) {
		set(x + d, y + d, width - 2 * d, height - 2 * d);
	}

	public int getRight() {
		return x + width;
	}

	public int getBottom() {
		return y + height;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
