/* Stand-in for the ExMobi engine (not rebuilt): an address handed to a page's script. */
package com.welmerex.gaea.client.html.js;

public class JSAddrInfo {
	public String latitude;
	public String longitude;
	public String name;
	public String address;
	public String city;
}
