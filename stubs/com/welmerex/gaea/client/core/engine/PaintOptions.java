/* Stand-in for the ExMobi engine (not rebuilt): how a paint pass runs; offscreen paints into a snapshot. */
package com.welmerex.gaea.client.core.engine;

public class PaintOptions {
	public boolean offscreen;
}
