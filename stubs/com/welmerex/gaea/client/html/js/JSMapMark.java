/* Stand-in for the ExMobi engine (not rebuilt): a map mark handed to a page's script. */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.activity.MapMarkInfo;

public class JSMapMark {
	private MapMarkInfo markInfo;

	public void setMarkInfo(MapMarkInfo markInfo) {
		this.markInfo = markInfo;
	}

	public MapMarkInfo getMarkInfo() {
		return markInfo;
	}
}
