/* Stand-in for the ExMobi engine (not rebuilt): what a draw pass is for. */
package com.welmerex.gaea.client.core.event;

public class RenderInfo {
}
