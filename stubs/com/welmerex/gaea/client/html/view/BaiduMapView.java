/* Stand-in for the ExMobi engine (not rebuilt): a map element of a page, with the state the page's map tasks and search listeners work on. No map is drawn (see the Baidu stand-in's BaiduMap). */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.BusLineOverlay;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a page's map element state: script callback names, overlays, marks, center, zoom and the
 * last location the listener got. drawPendingMarkers moves pending marks into markInfos, then adds
 * one overlay per stored mark, earlier ones included; a center counts only once both coordinates
 * leave NaN.
 */
public class BaiduMapView {
	public final Context context;
	private final HtmlPage page;
	public final BaiduMap baiduMap = new BaiduMap();
	public final BusLineSearch busLineSearch = BusLineSearch.newInstance();

	public String addrCallback;
	public String mapMarkCallback;
	public String clusterItemCallback;
	public String onMapLoadedFunction;

	public BusLineOverlay busLineOverlay;
	public MapPoiOverlay poiOverlay;
	public MapPoiOverlay markerPoiOverlay;
	public WalkingRouteOverlay walkingOverlay;
	public TransitRouteOverlay transitOverlay;
	public DrivingRouteOverlay drivingOverlay;

	public List<MapMarkInfo> markInfos = new ArrayList<MapMarkInfo>();
	public List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	public Object overlayLayer;
	public final List<MapMarkInfo> pendingMarkers = new ArrayList<MapMarkInfo>();

	public int zoomLevel = -1;
	public LatLng center;
	public double centerLatitude = Double.NaN;
	public double centerLongitude = Double.NaN;
	public boolean satellite;
	public boolean trafficEnabled;
	public String coordType = "bd09ll";

	public LocationClient locationClient;
	public BDLocation location;
	public final BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation l) {
			location = l;
		}
	};

	public BaiduMapView(Context context, HtmlPage page) {
		this.context = context;
		this.page = page;
	}

	public HtmlPage getWebView() {
		return page;
	}

	public boolean hasCenter() {
		return !Double.isNaN(centerLatitude) && !Double.isNaN(centerLongitude);
	}

	public void clearOverlays() {
		baiduMap.clear();
	}

	/** Draws a mark for each stored mark info. */
	public void refreshOverlays() {
		for (MapMarkInfo info : markInfos) {
			baiduMap.addOverlay(new OverlayOptions().position(new LatLng(info.latitude, info.longitude)));
		}
	}

	public void drawPendingMarkers() {
		markInfos.addAll(pendingMarkers);
		pendingMarkers.clear();
		refreshOverlays();
	}

	public void updateMapStatus() {
	}

	public void updateLocationOverlay() {
	}

	/** Shows a place's details over the map. */
	public static void showPoiDetail(BaiduMapView view, String name, String address, LatLng location) {
		view.baiduMap.showInfoWindow(new com.baidu.mapapi.map.InfoWindow());
	}
}
