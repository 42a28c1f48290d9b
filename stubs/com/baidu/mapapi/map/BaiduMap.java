/* Stand-in for the Baidu map SDK (not served): the map's state. No map is drawn: the status, type, traffic flag and overlays are kept as set. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private MapStatus status;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean traffic;
	private boolean myLocation;
	private boolean infoWindowShown;
	private OnMarkerClickListener markerListener;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	/**
	 * The status is set at once with no animation, unlike Baidu's, which animates the change.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		status = update.status;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		traffic = enabled;
	}

	public boolean isTrafficEnabled() {
		return traffic;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocation = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocation;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerListener;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void removeOverlay(OverlayOptions options) {
		overlays.remove(options);
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void clear() {
		overlays.clear();
	}

	/**
	 * The window argument is ignored and only a flag is set, whereas Baidu's draws the window over
	 * the map.
	 */
	public void showInfoWindow(InfoWindow window) {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
