/* Stand-in for the ExMobi engine (not rebuilt): a key or touch event given to an element. */
package com.welmerex.gaea.client.core.engine;

public class InputEvent {
}
