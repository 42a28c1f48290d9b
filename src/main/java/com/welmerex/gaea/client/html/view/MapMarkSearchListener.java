/*
 * Turns the first POI of a search result into a map mark. The mark is recorded in the view's
 * markInfos, an overlay refresh is posted to the main thread, and the mark is reported to the
 * page's mark callback with status 0. On failure the callback gets null with -1. Name and city
 * come from the constructor, not from the result.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.util.MainThread;

import java.util.List;

class MapMarkSearchListener implements OnGetPoiSearchResultListener {
	final BaiduMapView view;
	final String name;

	final String city;
	
	MapMarkSearchListener(BaiduMapView view, String name, String city) {
		this.view = view;
		this.name = name;
		this.city = city;
	}

	public void onGetPoiResult(PoiResult result) {
		// Overlays are cleared on every result before anything is reported.
		view.clearOverlays();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			if (view.mapMarkCallback != null) {
				// A null result or any error code, including not-found, calls back with
				// (null, -1).
				view.getWebView().script.callJSFunction(view.mapMarkCallback, new Object[] { null,Integer.valueOf(-1) });
			}
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> infos = result.getAllPoi();
			PoiInfo info = infos.get(0);

			MapMarkInfo markInfo = new MapMarkInfo();
			markInfo.latitude = info.location.latitude;
			markInfo.longitude = info.location.longitude;
			markInfo.name = name;
			markInfo.city = city;
			markInfo.address = info.address;

			// The list changes here, but the redraw runs later on the main thread, so the callback
			// below may fire before the mark appears.
			view.markInfos.add(markInfo);	
			MainThread.handler.post(new MapMarkRefreshTask(this));

			// The script receives a JSMapMark wrapper built from the same record.
			JSMapMark jsMarkInfo = new JSMapMark();
			jsMarkInfo.setMarkInfo(markInfo);
	

			if (view.mapMarkCallback != null) {
				view.getWebView().script.callJSFunction(view.mapMarkCallback, new Object[] { jsMarkInfo,Integer.valueOf(0)  });
			}
		}
	}

	public void onGetPoiDetailResult(PoiDetailResult result) {
	}
}
