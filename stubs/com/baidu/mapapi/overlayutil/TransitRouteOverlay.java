/* Stand-in for the Baidu map SDK's overlay helpers (not served): the points of a transit route line. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteOverlay extends OverlayManager {
	private RouteLine line;

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(RouteLine line) {
		this.line = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return line == null ? new ArrayList<OverlayOptions>() : markers(line.points);
	}
}
