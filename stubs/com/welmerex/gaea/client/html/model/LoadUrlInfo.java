/* Stand-in for the ExMobi engine (not rebuilt): a link to open: its URL, target and the element it comes from. */
package com.welmerex.gaea.client.html.model;

public class LoadUrlInfo {
	public String url;
	public String method;
	public String data;
	public short target;
	public Object origin;
}
