/* Stand-in for the ExMobi engine (not rebuilt): a point of the engine's painter. */
package com.welmerex.gaea.client.graphics;

public class Point {
	public int x, y;

	public Point(int x, int y) {
		set(x, y);
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
