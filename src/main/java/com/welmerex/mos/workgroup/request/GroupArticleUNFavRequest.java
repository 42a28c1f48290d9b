/*
 * Removes one article from the favourites by sending its id and the delfav operation, built once
 * in the constructor; the answer is parsed as GroupArticleUNFavResponse.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GroupArticleUNFavResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that removes an article from the favourites.
 */
public class GroupArticleUNFavRequest implements FhContactRequest<GroupArticleUNFavResponse> {
	private Map<String, String> mTextParams;

	public GroupArticleUNFavRequest(String id) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		// The same id key that GroupArticleFavRequest uses, passed through unchanged.
		mTextParams.put("id", id);
		mTextParams.put("method", "mapps.wg.article.delfav");
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		// Returns the map itself, so changes by a caller affect what is sent.
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	/**
	 * No checks run before sending.
	 */
	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public Class<GroupArticleUNFavResponse> getResponseClass() {
		return GroupArticleUNFavResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
