/* Stand-in for the Baidu map SDK (not served): a biking route plan, its lines. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BikingRouteResult extends SearchResult {
	private final List<RouteLine> lines = new ArrayList<RouteLine>();

	public List<RouteLine> getRouteLines() {
		return lines;
	}
}
