/* Stand-in for the ExMobi engine (not rebuilt): receives data an element asked for. */
package com.welmerex.gaea.client.common;

public interface DataListener {
	void onData(String name, Object data, int code);
}
