/*
 * When the info window is tapped, opens driving directions from the current location to the stored
 * destination in an external map app via an intent URI, then hides the info window. If no location
 * is known, or no app can start the intent, a localized message is toasted instead.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.base.AppGlobal;
import com.welmerex.gaea.client.resource.ResUtil;

import java.net.URISyntaxException;

class NavigateInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
	final BaiduMapView view;
	final String destName;
	final LatLng destLatLng;
	
	NavigateInfoWindowClickListener(BaiduMapView view,String destName, LatLng llDest) {
		this.view = view;
		this.destName = destName;
		this.destLatLng =llDest;
	}

	public void onInfoWindowClick() {
		try {
			if (view.location == null) {
				Toast.makeText(view.context, ResUtil.getString("exmobi_baidumapview_location", view.context), Toast.LENGTH_SHORT).show();
				// Returning here skips hideInfoWindow, so the window stays open.
				return;
			} else {
				// The destination name is URI-encoded, while coordinates are appended as raw
				// decimals, e.g. latlng:39.9,116.4.
				Intent intent = Intent.getIntent("intent://map/direction?origin=name:当前位置|latlng:" + view.location.getLatitude()
						+ "," + view.location.getLongitude() +
						"&destination=name:" + Uri.encode(destName) + "|latlng:" + destLatLng.latitude + "," + destLatLng.longitude +
						"&mode=driving" + // 导航路线方式
						"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				
				try {
					AppGlobal.context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(view.context, ResUtil.getString("exmobi_baidumapview_baidumap", view.context), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (URISyntaxException e) {
			// ignored
		}
		view.baiduMap.hideInfoWindow();
	}
}
