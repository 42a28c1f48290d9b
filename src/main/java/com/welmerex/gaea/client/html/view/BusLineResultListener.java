/*
 * Draws a found bus or subway line on the map and shows its name in a short toast, or shows a
 * not-found toast when the search fails. The view's single line overlay is created lazily and
 * reused across results.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.baidu.mapapi.overlayutil.BusLineOverlay;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.SearchResult;

class BusLineResultListener implements OnGetBusLineSearchResultListener {
	final BaiduMapView view;
	
	BusLineResultListener(BaiduMapView view) {
		this.view = view;
	}

	public void onGetBusLineResult(BusLineResult result) {

		if (view.busLineOverlay == null) {
			view.busLineOverlay = new BusLineOverlay(view.baiduMap);
		}

		// A null result or any error code shows the failure toast; only a successful result goes on
		// to the drawing branch.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			// The overlay becomes the map's marker click handler before its data is drawn,
			// replacing any handler set by other overlays.
			view.baiduMap.setOnMarkerClickListener(view.busLineOverlay);
			view.busLineOverlay.setData(result);
			view.busLineOverlay.addToMap();
			view.busLineOverlay.zoomToSpan();
			
			Toast.makeText(view.context, result.getBusLineName(), Toast.LENGTH_SHORT).show();
		}
	}
}
