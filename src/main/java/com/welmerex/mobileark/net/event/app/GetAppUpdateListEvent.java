/*
 * A request that sends the apps on the device, with their ids, types and versions, plus the
 * client's version, and asks which need updating, installing or removing, under the
 * GETAPPUPDATELIST command header. The app list given to the constructor is used when present;
 * otherwise the installed list from AppManager is read at body-build time.
 */
package com.welmerex.mobileark.net.event.app;

import android.content.Context;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the apps on the device with their versions and asks which have updates and which must be
 * installed or removed (GETAPPUPDATELIST). Without a given list, the installed apps are sent.
 */
public class GetAppUpdateListEvent extends BaseRequest {
	/**
	 * Used only to read the client version name when the body is built.
	 */
	private Context context;
	/**
	 * May be null, which selects the installed apps instead.
	 */
	private ArrayList<AppDataInfo> apps;

	public GetAppUpdateListEvent(Context context, ArrayList<AppDataInfo> apps) {
		super(12291);
		this.context = context;
		this.apps = apps;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Added after the ecid and session headers from the super call.
		headList.add(new BasicHeader("cmd", "GETAPPUPDATELIST"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		// Chosen on each build, so with no given list the installed apps are read afresh at every
		// send.
		ArrayList<AppDataInfo> list = apps != null ? apps
				: AppManager.getInstance().getCompeleteInstalledApp();
		try {
			json.put("version", "3.0");
			json.put("clientversion", AppConstant.getVersionName(context));
			// One object per app with appid, apptype and appversion; two apps give two entries,
			// and an empty list sends "apps" as an empty array.
			JSONArray array = new JSONArray();
			for (AppDataInfo app : list) {
				JSONObject item = new JSONObject();
				item.put("appid", app.appid_);
				item.put("apptype", app.apptype);
				item.put("appversion", app.version_);
				array.put(item);
			}
			json.put("apps", array);
		} catch (JSONException e) {
			// On failure the partly built body is still returned, possibly without the apps array.
			e.printStackTrace();
		}
		return json.toString();
	}
}
