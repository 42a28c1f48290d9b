/* Stand-in for the Baidu map SDK (not served): a marker drawn on the map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	public final LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}
}
