/* Stand-in for the ExMobi engine (not rebuilt): a map page's POI overlay; a tapped place shows its details. */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;

public class MapPoiOverlay extends PoiOverlay {
	final BaiduMapView view;

	public MapPoiOverlay(BaiduMapView view, BaiduMap baiduMap) {
		super(baiduMap);
		this.view = view;
	}

	@Override
	public boolean onPoiClick(int index) {
		PoiInfo info = getPoiResult().getAllPoi().get(index);
		BaiduMapView.showPoiDetail(view, info.name, info.address, info.location);
		return true;
	}
}
