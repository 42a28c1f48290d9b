/* Stand-in for the Baidu map SDK (not served): the window shown over a marker. */
package com.baidu.mapapi.map;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
