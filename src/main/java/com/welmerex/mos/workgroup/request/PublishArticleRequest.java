/*
 * Gathers everything for a new article in a group into text parameters in the constructor: the
 * group id, the top flag, the title, the content and the image document id. The answer is parsed
 * as GroupArticlePublish's PublishArticleResponse.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.PublishArticleResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that publishes an article with a title and content into a group.
 */
public class PublishArticleRequest implements FhContactRequest<PublishArticleResponse> {
	private Map<String, String> mTextParams;

	public PublishArticleRequest(String groupId, String top, String title, String content, String imgdocId) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		// The group id is sent under the key id, the key the other article calls use for an
		// article id.
		mTextParams.put("id", groupId);
		// top is passed as the string given; no value is checked here.
		mTextParams.put("top", top);
		mTextParams.put("title", title);
		mTextParams.put("content", content);
		// Stored even when null, since HashMap allows null values.
		mTextParams.put("imgdocId", imgdocId);
		mTextParams.put("method", "mapps.wg.article.add");
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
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
	public Class<PublishArticleResponse> getResponseClass() {
		return PublishArticleResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
