/* Stand-in for the ExMobi engine (not rebuilt): a mark on a map page. */
package com.welmerex.gaea.client.html.activity;

public class MapMarkInfo {
	public double latitude;
	public double longitude;
	public String name;
	public String city;
	public String address;
	public String icon;
	public String style;
	public int index;
	public String id;
}
