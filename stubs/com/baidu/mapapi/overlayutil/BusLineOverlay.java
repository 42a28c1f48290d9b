/* Stand-in for the Baidu map SDK's overlay helpers (not served): the stops of a bus line. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.busline.BusLineResult;

import java.util.ArrayList;
import java.util.List;

public class BusLineOverlay extends OverlayManager {
	private BusLineResult result;

	public BusLineOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(BusLineResult result) {
		this.result = result;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return result == null ? new ArrayList<OverlayOptions>() : markers(result.stations);
	}
}
