/* Stand-in for the ExMobi engine (not rebuilt): a key pressed on a view. */
package com.welmerex.gaea.client.core.event;

public class KeyInput {
	public final int keyCode;

	public KeyInput(int keyCode) {
		this.keyCode = keyCode;
	}
}
