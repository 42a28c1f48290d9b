/* Stand-in for the ExMobi engine (not rebuilt): a touch at a point of the view. */
package com.welmerex.gaea.client.core.event;

public class TouchUpEvent {
	public final int x, y;

	public TouchUpEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
