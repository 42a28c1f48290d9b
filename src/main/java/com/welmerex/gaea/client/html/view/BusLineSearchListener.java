/*
 * First stage of a line lookup: scans a POI search result for bus or subway line entries and
 * starts a line search by uid for each one, in the city given at construction. The follow-up
 * search goes through the view's busLineSearch.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiInfo.POITYPE;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.List;

class BusLineSearchListener implements OnGetPoiSearchResultListener {
	final BaiduMapView view;
	final String city;
	
	BusLineSearchListener(BaiduMapView view, String city) {
		this.view = view;
		this.city = city;
	}

	public void onGetPoiResult(PoiResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> infos = result.getAllPoi();
			for (PoiInfo info : infos) {
				// Every matching entry starts its own search, so a result listing several lines
				// issues several line searches; other POI types are skipped.
				if (info.type == POITYPE.BUS_LINE || info.type == POITYPE.SUBWAY_LINE) {
					view.busLineSearch.searchBusLine((new BusLineSearchOption()).city(city).uid(info.uid));
				}
			}
		} else {
			Toast.makeText(view.context, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
		}
	}

	public void onGetPoiDetailResult(PoiDetailResult result) {
	}
}
