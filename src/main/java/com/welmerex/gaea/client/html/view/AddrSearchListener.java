/*
 * Turns the first point of interest from a POI search into an address record and reports it to the
 * page's address callback, with status 0 on success or -1 on failure. The owning view supplies the
 * callback name and script bridge. The searched name and city are echoed back as given rather than
 * taken from the result.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.js.JSAddrInfo;

import java.util.List;

class AddrSearchListener implements OnGetPoiSearchResultListener {
	final BaiduMapView view;
	final String name;

	final String city;
	
	AddrSearchListener(BaiduMapView view, String name, String city) {
		this.view = view;
		this.name = name;
		this.city = city;
	}

	public void onGetPoiResult(PoiResult result) {
		// Existing overlays are cleared on every result, success or failure, before anything is
		// reported.
		view.clearOverlays();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			if (view.addrCallback != null) {
				// A null result or any error code calls back with (null, -1).
				view.getWebView().script.callJSFunction(view.addrCallback, new Object[] { null,Integer.valueOf(-1) });
			}
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			List<PoiInfo> infos = result.getAllPoi();
			PoiInfo info = infos.get(0);

			JSAddrInfo addrInfo = new JSAddrInfo();
			// Coordinates reach the script as strings, built by concatenating with an empty
			// string.
			addrInfo.latitude = "" + info.location.latitude;
			addrInfo.longitude = "" + info.location.longitude;
			addrInfo.name = name;
			addrInfo.address = info.address;
			addrInfo.city = city;
			
			if (view.addrCallback != null) {
				view.getWebView().script.callJSFunction(view.addrCallback, new Object[] {addrInfo,Integer.valueOf(0)  });
			}
		}
	}

	public void onGetPoiDetailResult(PoiDetailResult result) {
	}
}
