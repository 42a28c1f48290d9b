/*
 * Re-geocodes an existing mark. The first POI of the result supplies the position, while the old
 * mark's icon, style, index, id and any non-empty address are kept. The new record is added to the
 * view's markInfos and an overlay refresh is posted. No script callback is made.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;
import com.welmerex.gaea.client.util.MainThread;

import java.util.List;

class MapMarkUpdateListener implements OnGetPoiSearchResultListener {
	final BaiduMapView view;
	final String name;
	final String city;
	final MapMarkInfo marker;
	
	MapMarkUpdateListener(BaiduMapView view, String name, String city, MapMarkInfo marker) {
		super();
		this.view = view;
		this.name = name;
		this.city = city;
		this.marker = marker;
	}

	public void onGetPoiResult(PoiResult result) {
		view.clearOverlays();
		
		// Null and not-found results add nothing, and neither does any other code except NO_ERROR;
		// the map stays cleared.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> infos = result.getAllPoi();
			PoiInfo info = infos.get(0);

			MapMarkInfo markInfo = new MapMarkInfo();
			markInfo.latitude = info.location.latitude;
			markInfo.longitude = info.location.longitude;
			markInfo.name = name;
			markInfo.city = city;
			markInfo.address = info.address;
			// A non-empty stored address overrides the POI address; a null or empty one keeps the
			// searched address.
			if (marker.address != null && marker.address.length() > 0) {
				markInfo.address = marker.address;
			}

			markInfo.icon = marker.icon;
			markInfo.style = marker.style;
			markInfo.index = marker.index;
			markInfo.id = marker.id;

			// When markInfos is null, the record is dropped and no refresh is posted.
			if (view.markInfos != null) {
				view.markInfos.add(markInfo);
				MainThread.handler.post(new MarkRefreshTask(this));
			}
		}
	}

	public void onGetPoiDetailResult(PoiDetailResult result) {
	}
}
