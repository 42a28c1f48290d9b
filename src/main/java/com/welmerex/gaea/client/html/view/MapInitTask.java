/*
 * Finishes map setup once the map is ready. It notifies the page's load callback, applies zoom,
 * center, map type and traffic from the view's settings, and starts location updates when no
 * center was given. It then re-adds stored overlays and pending markers and refreshes map status
 * and the location overlay. All work is skipped while the view's overlays list is null, and any
 * exception is printed rather than propagated.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.LogUtil;

class MapInitTask implements java.lang.Runnable {
	final BaiduMapView view;
	
	MapInitTask(BaiduMapView view) {
		this.view = view;
	}

	public void run() {
		try {
			if (view.overlays != null) {

				JScript script = view.getWebView().script;
				if (script != null) {

					if (view.onMapLoadedFunction != null && view.onMapLoadedFunction.length() > 0) {
						try {
							// A failing load callback is logged and does not stop the rest of the
							// setup.
							script.callJSFunction(view.onMapLoadedFunction);
						} catch (Exception e) {
							LogUtil.e("地图回调", "onMaploaded(): " + e.getMessage());
						}
					}
				}

				int zoomLevel = view.zoomLevel;
				// -1 means no zoom level was set, so 14 is used instead.
				if (zoomLevel == -1) {
					zoomLevel = 14;							
				} 

				if(view.hasCenter()){
					view.center = new LatLng(view.centerLatitude, view.centerLongitude);
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(view.center).zoom(zoomLevel).build());
					view.baiduMap.animateMapStatus(mapStatusUpdate);
				}else{
					// Without a center, only the zoom is changed.
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoomLevel).build());
					view.baiduMap.animateMapStatus(mapStatusUpdate);
				}
				
				if(view.satellite){
					view.baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				}else{
					view.baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
				
				view.baiduMap.setTrafficEnabled(view.trafficEnabled);
				
				// Location tracking starts only when no center was configured. It requests GPS,
				// address details and a fix every 3000 ms in the view's coordinate type.
				if(!view.hasCenter()){
					view.baiduMap.setMyLocationEnabled(true);
					view.locationClient = new LocationClient(view.context);
					view.locationClient.registerLocationListener(view.locationListener); // 注册监听函数

					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);// 使用gps
					option.setCoorType(view.coordType);// 定位结果坐标系
					int span = 3000;
					option.setScanSpan(span);// 定位请求间隔
					option.setIsNeedAddress(true);// 需要地址信息
			        view.locationClient.setLocOption(option);
			        view.locationClient.start();
				}

				// Stored overlays are added back only when overlayLayer is non-null.
				if (view.overlayLayer != null && view.baiduMap != null) {
					for (int index = 0; index < view.overlays.size(); index++) {
						view.baiduMap.addOverlay(view.overlays.get(index));
					}
				}

				view.refreshOverlays();

				// Pending markers are drawn only when the list is non-empty, after refreshOverlays
				// has run.
				if(view.pendingMarkers.size()>0){
					view.drawPendingMarkers();
				}
																						
				view.updateMapStatus();
				view.updateLocationOverlay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
