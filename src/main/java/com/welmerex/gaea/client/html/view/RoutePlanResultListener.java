/*
 * Draws the first route of walking, transit or driving route-plan results on the map. Each mode
 * has its own lazily created overlay kept on the view. A not-found toast is shown when a result is
 * null or carries any error, and biking results are ignored. Each drawn overlay becomes the map's
 * marker click handler, replacing whichever handler an earlier route or search set.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

class RoutePlanResultListener implements OnGetRoutePlanResultListener {
	final BaiduMapView view;
	
	RoutePlanResultListener(BaiduMapView view) {
		this.view = view;
	}

	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			// The early return means only NO_ERROR results reach the drawing code.
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点有歧义，需要选择具体的起终点
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (view.walkingOverlay == null) {
				view.walkingOverlay = new WalkingRouteOverlay(view.baiduMap);
			}
			// The reused overlay takes over marker clicks each time a walking route is drawn.
			view.baiduMap.setOnMarkerClickListener(view.walkingOverlay);

			// Only the first route line is shown; with three alternatives returned, for example,
			// indices 1 and 2 are never drawn.
			view.walkingOverlay.setData(result.getRouteLines().get(0));
			view.walkingOverlay.addToMap();
			view.walkingOverlay.zoomToSpan();
		}
	}

	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点有歧义，需要选择具体的起终点
		}

		else if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			// The transit overlay is created once and reused for later results.
			if (view.transitOverlay == null) {
				view.transitOverlay = new TransitRouteOverlay(view.baiduMap);
			}
			view.baiduMap.setOnMarkerClickListener(view.transitOverlay);

			view.transitOverlay.setData(result.getRouteLines().get(0));
			view.transitOverlay.addToMap();
			view.transitOverlay.zoomToSpan();
		}
	}

	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// 获取驾车线路规划结果
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点有歧义，需要选择具体的起终点
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			// Driving uses the same create-once-and-reuse pattern with its own overlay field.
			if (view.drivingOverlay == null) {
				view.drivingOverlay = new DrivingRouteOverlay(view.baiduMap);
			}
			view.baiduMap.setOnMarkerClickListener(view.drivingOverlay);

			view.drivingOverlay.setData(result.getRouteLines().get(0));
			view.drivingOverlay.addToMap();
			view.drivingOverlay.zoomToSpan();
		}
	}

	public void onGetBikingRouteResult(BikingRouteResult result) {
	}
}
