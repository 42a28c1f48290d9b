/*
 * Reads the download link and related app attributes from the JSON reply to a push-triggered
 * download request, message number 1035. init fills the public fields only when resultcode is
 * exactly "0"; otherwise they stay null. optString turns absent keys into empty strings, and
 * filesize is kept as raw text.
 */
package com.welmerex.mobileark.net.rsp.app;

import android.util.Log;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

public class GetAppDownloadUrlForPushRsp extends BaseJsonResponseMsg 
{
	public GetAppDownloadUrlForPushRsp()
	{
		super();
		setMsgno(1035);
	}
	
	@Override
	public void init(HttpResponse httpresponse) 
	{
		super.init(httpresponse);
		Log.d("GetAppDownloadUrlForPushRsp", strResult);
		if (isOK()) 
		{			
			downloadurl = jso.optString("downloadurl");
			
			artworkurl = jso.optString("artworkurl");
			
			apptype = jso.optString("apptype");
			
			filesize = jso.optString("filesize");
			
			html5url = jso.optString("html5url");
			
			html5opentype = jso.optString("html5opentype");	
		}
	}
	
	
	@Override
	public boolean isOK() 
	{
		return "0".equals(resultcode)?true:false;
	}

	public String downloadurl;
	public String artworkurl;
	public String apptype;
	public String filesize;
	public String html5url;
	public String html5opentype;
}
