/* Stand-in for the ExMobi engine (not rebuilt): asks the engine to place a web view at a rect. */
package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.common.ViewRect;

public class WebViewMessage {
	public final ViewRect rect = new ViewRect();
	public Object info;
}
