/*
 * Robolectric test that feeds hand-built search results straight into AddrSearchListener,
 * MapMarkSearchListener and RoutePlanResultListener on a BaiduMapView. One recording script
 * function serves both page callbacks. The test checks what each listener passes to the script. It
 * also checks that a mark is stored at once but drawn only after the main looper runs. Finally, it
 * checks that a walking route adds overlays, takes over marker clicks and centres the map on the
 * route's first point.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.welmerex.gaea.client.core.page.PageData;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSAddrInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.html.js.JScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The map page's search listeners turn the map service's answers into the page's callbacks and overlays. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchListenersTest {
	/**
	 * Holds the argument array of each script call, in order. Both callback names map to the same
	 * recorder.
	 */
	private final List<Object[]> calls = new ArrayList<Object[]>();

	@Test
	public void searchAnswersReachThePageAndTheMap() {
		HtmlPage page = new HtmlPage(new PageData());
		JScript.Function record = new JScript.Function() {
			@Override
			public Object call(Object[] args) {
				calls.add(args);
				return null;
			}
		};
		page.script.define("onAddr", record);
		page.script.define("onMark", record);
		BaiduMapView view = new BaiduMapView(RuntimeEnvironment.getApplication(), page);
		// The listeners call the page's script functions by these names.
		view.addrCallback = "onAddr";
		view.mapMarkCallback = "onMark";

		PoiResult found = new PoiResult();
		PoiInfo poi = new PoiInfo();
		poi.location = new LatLng(39.9, 116.4);
		poi.address = "1 Main St";
		// The result holds a single point of interest at 39.9, 116.4.
		found.getAllPoi().add(poi);

		// the first hit, with the asked name and city
		new AddrSearchListener(view, "Office", "Beijing").onGetPoiResult(found);
		JSAddrInfo addr = (JSAddrInfo) calls.get(0)[0];
		// The latitude comes back as text, formatted from the double 39.9.
		assertEquals("39.9", addr.latitude);
		// The name is the one given to the listener, while the address comes from the hit.
		assertEquals("Office", addr.name);
		assertEquals("1 Main St", addr.address);
		// A second argument of 0 marks success, and the failures below pass -1.
		assertEquals(0, calls.get(0)[1]);
		// not found or another error: (null, -1)
		new AddrSearchListener(view, "x", "y").onGetPoiResult(null);
		assertNull(calls.get(1)[0]);
		assertEquals(-1, calls.get(1)[1]);
		PoiResult failed = new PoiResult();
		failed.error = SearchResult.ERRORNO.NETWORK_ERROR;
		new AddrSearchListener(view, "x", "y").onGetPoiResult(failed);
		// Three calls so far: one success and two failures, one for each search.
		assertEquals(3, calls.size());
		assertNull(calls.get(2)[0]);
		assertEquals(-1, calls.get(2)[1]);

		// a mark is stored, reported, and drawn on the main thread
		new MapMarkSearchListener(view, "Office", "Beijing").onGetPoiResult(found);
		assertEquals("Office", ((JSMapMark) calls.get(3)[0]).getMarkInfo().name);
		assertEquals(1, view.markInfos.size());
		// The mark is stored and reported synchronously, and only the overlay waits for the idle
		// below.
		assertEquals(0, view.baiduMap.getOverlays().size());
		ShadowLooper.idleMainLooper();
		assertEquals(1, view.baiduMap.getOverlays().size());

		// a walking plan draws its first line; the overlay answers marker taps
		WalkingRouteResult walk = new WalkingRouteResult();
		RouteLine line = new RouteLine();
		line.points.add(new LatLng(1, 2));
		line.points.add(new LatLng(3, 4));
		walk.getRouteLines().add(line);
		// The route's line has two points. Its first point, latitude 1.0, is where the map ends up
		// centred.
		new RoutePlanResultListener(view).onGetWalkingRouteResult(walk);
		assertSame(view.walkingOverlay, view.baiduMap.getOnMarkerClickListener());
		// Three overlays: the earlier mark plus two added for the route.
		assertEquals(3, view.baiduMap.getOverlays().size());
		assertEquals(1.0, view.baiduMap.getMapStatus().target.latitude, 0);
	}
}
