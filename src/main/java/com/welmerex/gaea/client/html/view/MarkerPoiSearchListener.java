/*
 * Same flow as the general POI listener, but its overlay is kept in view.markerPoiOverlay. Results
 * become a clickable overlay, detail results go to showPoiDetail, and failures toast.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

class MarkerPoiSearchListener implements OnGetPoiSearchResultListener {
	final BaiduMapView view;
	
	MarkerPoiSearchListener(BaiduMapView view) {
		this.view = view;
	}

	public void onGetPoiDetailResult(PoiDetailResult result) {
		// For details, any code other than NO_ERROR shows the toast; for list results below, only
		// not-found does.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			BaiduMapView.showPoiDetail(view, result.getName(), result.getAddress(), result.getLocation());
		}
	}

	public void onGetPoiResult(PoiResult result) {

		view.clearOverlays();
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Each success creates a new overlay, which then handles marker clicks on the map.
			view.markerPoiOverlay = new MapPoiOverlay(view, view.baiduMap);
			view.baiduMap.setOnMarkerClickListener(view.markerPoiOverlay);
			view.markerPoiOverlay.setData(result);
			view.markerPoiOverlay.addToMap();
			view.markerPoiOverlay.zoomToSpan();
		}
	}
}
