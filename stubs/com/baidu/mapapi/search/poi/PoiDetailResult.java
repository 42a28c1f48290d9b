/* Stand-in for the Baidu map SDK (not served): the details of one place. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	public String name;
	public String address;
	public LatLng location;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
