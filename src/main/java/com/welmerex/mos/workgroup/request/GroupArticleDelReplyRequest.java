/*
 * Identifies the reply to delete by two keys, the article id and the reply id, packed as text
 * parameters at construction and exposed through getTextParams.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GroupArticleDelReplyResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that deletes a reply of an article.
 */
public class GroupArticleDelReplyRequest implements FhContactRequest<GroupArticleDelReplyResponse> {
	private Map<String, String> mTextParams;

	public GroupArticleDelReplyRequest(String id, String replyId) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		// Both ids are stored without checks, and check() adds none, so a null or empty id goes
		// out as it is.
		mTextParams.put("id", id);
		mTextParams.put("replyId", replyId);
		// This value selects the server operation; getApiMethodName only supplies the verb.
		mTextParams.put("method", "mapps.wg.article.delreply");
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
	public Class<GroupArticleDelReplyResponse> getResponseClass() {
		// The reply to this call is built as GroupArticleDelReplyResponse.
		return GroupArticleDelReplyResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
