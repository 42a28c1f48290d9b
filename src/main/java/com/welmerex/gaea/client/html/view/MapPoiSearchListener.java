/*
 * Shows POI search results as a clickable overlay. For detail lookups it hands name, address and
 * location to the view's static showPoiDetail. Failures show a not-found toast.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

class MapPoiSearchListener implements OnGetPoiSearchResultListener {
	final BaiduMapView view;
	
	MapPoiSearchListener(BaiduMapView view) {
		this.view = view;
	}

	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			BaiduMapView.showPoiDetail(view, result.getName(), result.getAddress(), result.getLocation());
		}
	}

	public void onGetPoiResult(PoiResult result) {

		view.clearOverlays();
		// Only null and not-found results toast; other error codes leave the map cleared without a
		// message.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Each success puts a fresh overlay in view.poiOverlay, and that overlay becomes the
			// marker click handler before drawing.
			view.poiOverlay = new MapPoiOverlay(view, view.baiduMap);
			view.baiduMap.setOnMarkerClickListener(view.poiOverlay);
			view.poiOverlay.setData(result);
			view.poiOverlay.addToMap();
			view.poiOverlay.zoomToSpan();
		}
	}
}
