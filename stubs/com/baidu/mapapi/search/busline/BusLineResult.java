/* Stand-in for the Baidu map SDK (not served): a bus line and its stops. */
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BusLineResult extends SearchResult {
	public String busLineName;
	public final List<LatLng> stations = new ArrayList<LatLng>();

	public String getBusLineName() {
		return busLineName;
	}
}
