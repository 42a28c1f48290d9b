/* Stand-in for the ExMobi engine (not rebuilt): what a page is made from: its content, type and bounds. */
package com.welmerex.gaea.client.core.page;

public class PageData {
	public String content;
	public int type;
	public int left, top, right, bottom;
}
