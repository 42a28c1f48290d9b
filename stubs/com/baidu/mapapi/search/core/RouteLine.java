/* Stand-in for the Baidu map SDK (not served): one line of a route plan, its points in order. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLine {
	public final List<LatLng> points = new ArrayList<LatLng>();
}
