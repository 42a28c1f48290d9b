/*
 * Builds an upload with one file parameter per given path, alongside the usual text fields. The
 * sender reads them through getFileParams and getTextParams, and the answer is parsed as
 * GroupMultiFileUploadResponse.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhUploadRequest;
import com.welmerex.mos.workgroup.response.GroupMultiFileUploadResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Request that uploads several files as parts file1..fileN, in the order given; the answer lists
 * them by those names.
 */
public class GroupMultiFileUploadRequest implements FhUploadRequest<GroupMultiFileUploadResponse> {
	private Map<String, String> mTextParams;
	/**
	 * One entry per path, keyed file1 up to fileN.
	 */
	private Map<String, File> mFileParams;

	public GroupMultiFileUploadRequest(ArrayList<String> paths) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("method", "mapps.wg.file.multiupload");
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
		mFileParams = new HashMap<String, File>();
		// Keys are 1-based: paths [a.jpg, b.jpg] give file1 for a.jpg and file2 for b.jpg. A
		// HashMap keeps no order, so the number in the key is what records each file's position.
		// An empty list adds no file part, and a null list throws NullPointerException at size().
		for (int i = 0; i < paths.size(); i++) {
			mFileParams.put("file" + (i + 1), new File(paths.get(i)));
		}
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
	public Map<String, File> getFileParams() {
		return mFileParams;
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
	public Class<GroupMultiFileUploadResponse> getResponseClass() {
		return GroupMultiFileUploadResponse.class;
	}

	public String toString() {
		// Only the text parameters are printed, not the files.
		return mTextParams.toString();
	}
}
