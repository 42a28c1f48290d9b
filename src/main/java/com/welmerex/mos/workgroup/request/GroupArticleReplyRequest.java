/*
 * Builds the form parameters for replying to a workgroup article. The constructor fills one map
 * with the fixed format, version, appKey and method values, the caller's id and content, and a
 * sessionId read from GlobalSet.secrettoken at construction time. The connection layer reads that
 * map through getTextParams, sends it as POST and maps the answer to GroupArticleReplyResponse.
 * put can add or overwrite entries before then.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GroupArticleReplyResponse;

import java.util.HashMap;
import java.util.Map;

public class GroupArticleReplyRequest implements
		FhContactRequest<GroupArticleReplyResponse> {
	private Map<String, String> mTextParams;

	public GroupArticleReplyRequest(String id, String replyId, String content) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("id", id);
		mTextParams.put("content", content);
		// replyId is sent only when it is non-empty, so a plain reply carries no replyId key at
		// all.
		if(!TextUtils.isEmpty(replyId))
			mTextParams.put("replyId", replyId);
			// This put runs whether or not replyId was set, because the if above governs only the
			// single replyId statement.
			mTextParams.put("method", "mapps.wg.article.reply");
		// A null or empty token becomes an empty string, so the sessionId key is always present.
		// The token is read once here, so a later change to GlobalSet does not reach this request.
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
	public Class<GroupArticleReplyResponse> getResponseClass() {
		return GroupArticleReplyResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
