/*
 * Builds a location report. The cmd header is LOCATIONREPORT, and the JSON body carries version,
 * the device id as esn, and every given LocationInfo as an element of the locations array.
 */
package com.welmerex.mobileark.net.event.more;

import android.content.Context;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.LocationInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reports the device's locations (LOCATIONREPORT).
 */
public class LocationReportEvent extends BaseRequest {
	private ArrayList<LocationInfo> locations;
	/**
	 * Kept only to look up the device id for the esn field.
	 */
	private Context context;

	public LocationReportEvent(ArrayList<LocationInfo> locations, Context context) {
		super(12344);
		this.locations = locations;
		this.context = context;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "LOCATIONREPORT"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("esn", AppConstant.getImei(context));
			JSONArray array = new JSONArray();
			// Each entry becomes one array element, in list order. A null locations list throws
			// NullPointerException here, which the JSONException catch does not stop.
			for (LocationInfo info : locations) {
				array.put(info.toJsonObject());
			}
			json.put("locations", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
