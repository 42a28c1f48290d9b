/*
 * Builds the request that asks the server for the latest client: the body is a JSON object with
 * version 3.0 and the client ID and version name read through the global context, plus a certowner
 * entry when the MDM agent's isSupportSamsungsafe check passes. The headers gain cmd
 * GETLATESTCLIENT.
 */
package com.welmerex.mobileark.net.event.more;

import android.content.Context;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetLatestClientEvent extends BaseRequest {

	public int command_;
	public String clientid = "";
	public String clientversion = "";

	public GetLatestClientEvent() {
		super(12325);
	}

	@Override
	public String getHttpReqBody() {
		// The returned string is dropped; the body is the inherited json object after the puts
		// below.
		super.getHttpReqBody();
		StringBuffer BodyStr = new StringBuffer();
		try {
			json.put("version", "3.0");
			Context context = Global.getInstance().getContext();
			json.put("clientid", AppConstant.getClientID(context));
			json.put("clientversion", AppConstant.getVersionName(context));

			if (MAEngineManager.getInstance().getMdmAgent().isSupportSamsungsafe(context))
				json.put("certowner", "samsung");
		} catch (JSONException e) {
			// If a put fails, the error is printed and the body still holds the keys set before
			// it.
			e.printStackTrace();
		}
		BodyStr.append(json.toString());
		return BodyStr.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// Runs first, so any headers the base puts into the inherited headList come before cmd.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETLATESTCLIENT"));

		return headList;
	}

}
