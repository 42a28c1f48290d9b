/*
 * Builds the POST parameters for publishing an article to a workgroup under method
 * mapps.wg.article.publish. It sends the group id, top flag, subject and type, plus the optional
 * images, location, gps, mars, snapshot, video and follower lists. All of them go into one map
 * read through getTextParams. The optional fields are normalised so that the server receives each
 * of their keys.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.PublishResponse;

import java.util.HashMap;
import java.util.Map;

public class PublishRequest implements FhContactRequest<PublishResponse> {
	private Map<String, String> mTextParams;

	public PublishRequest(String id, String top, String subject, String type,
			String images, String location, String gps, String mars,
			String snapshot, String video, String followIds, String followDepIds) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		// id, top, subject and type are stored as passed, so a null here stays a null map value.
		mTextParams.put("id", id);
		mTextParams.put("top", top);
		mTextParams.put("subject", subject);
		mTextParams.put("type", type);
		// Each optional field goes through TextUtils.isEmpty, which turns null into an empty
		// string. For example, images == null is sent as images="", and a non-empty value passes
		// through unchanged.
		mTextParams.put("images", TextUtils.isEmpty(images) ? "" : images);
		mTextParams.put("location", TextUtils.isEmpty(location) ? "" : location);
		mTextParams.put("gps", TextUtils.isEmpty(gps) ? "" : gps);
		mTextParams.put("mars", TextUtils.isEmpty(mars) ? "" : mars);
		mTextParams.put("snapshot", TextUtils.isEmpty(snapshot) ? "" : snapshot);
		mTextParams.put("video", TextUtils.isEmpty(video) ? "" : video);
		mTextParams.put("followIds", TextUtils.isEmpty(followIds) ? "" : followIds);
		mTextParams.put("followDepIds", TextUtils.isEmpty(followDepIds) ? "" : followDepIds);
		mTextParams.put("method", "mapps.wg.article.publish");
		// sessionId follows the same rule, read from GlobalSet.secrettoken at construction.
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	public void put(String key, String value) {
		mTextParams.put(key, value);
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public Class<PublishResponse> getResponseClass() {
		return PublishResponse.class;
	}
	
	public String toString() {
		return mTextParams.toString();
	}
}
