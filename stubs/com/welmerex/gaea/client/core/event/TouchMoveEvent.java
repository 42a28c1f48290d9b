/* Stand-in for the ExMobi engine (not rebuilt): a touch at a point of the view. */
package com.welmerex.gaea.client.core.event;

public class TouchMoveEvent {
	public final int x, y;

	public TouchMoveEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
