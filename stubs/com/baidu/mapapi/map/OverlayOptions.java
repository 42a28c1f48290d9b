/* Stand-in for the Baidu map SDK (not served): an overlay to add to the map (a marker at a point). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class OverlayOptions {
	public LatLng position;

	public OverlayOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
