/* Stand-in for the Baidu map SDK's overlay helpers (not served): the places of a POI search answer. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {
	private PoiResult result;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult result) {
		this.result = result;
	}

	public PoiResult getPoiResult() {
		return result;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (result != null) {
			for (PoiInfo info : result.getAllPoi()) {
				points.add(info.location);
			}
		}
		return markers(points);
	}

	/** A tap on the index'th place; true when handled. */
	public boolean onPoiClick(int index) {
		return false;
	}
}
