/* Stand-in for the Baidu map SDK's overlay helpers (not served): overlays made from a search answer, added to and removed from the map together. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap baiduMap;
	private final List<OverlayOptions> added = new ArrayList<OverlayOptions>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions o : getOverlayOptions()) {
			baiduMap.addOverlay(o);
			added.add(o);
		}
	}

	public final void removeFromMap() {
		for (OverlayOptions o : added) {
			baiduMap.removeOverlay(o);
		}
		added.clear();
	}

	/** Centers the map on the first overlay. */
	public void zoomToSpan() {
		if (!added.isEmpty()) {
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(added.get(0).position).build()));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	static List<OverlayOptions> markers(List<LatLng> points) {
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		for (LatLng p : points) {
			list.add(new OverlayOptions().position(p));
		}
		return list;
	}
}
