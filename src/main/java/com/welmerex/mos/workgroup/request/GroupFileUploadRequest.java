/*
 * Packs the common text fields and one file into an upload request. The text parameters and the
 * file parameters are built together in the constructor and read back separately through
 * getTextParams and getFileParams.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhUploadRequest;
import com.welmerex.mos.workgroup.response.GroupFileUploadResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Request that uploads one file (part "file"); the answer holds its path and url.
 */
public class GroupFileUploadRequest implements FhUploadRequest<GroupFileUploadResponse> {
	private Map<String, String> mTextParams;
	/**
	 * Holds exactly one entry, under the key file.
	 */
	private Map<String, File> mFileParams;

	public GroupFileUploadRequest(String path) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("method", "mapps.wg.file.upload");
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
		mFileParams = new HashMap<String, File>();
		// new File only wraps the path and does not check that the file exists; a null path throws
		// NullPointerException here.
		mFileParams.put("file", new File(path));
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
		// Returns the live map of file parts.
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
	public Class<GroupFileUploadResponse> getResponseClass() {
		return GroupFileUploadResponse.class;
	}

	public String toString() {
		// Shows only the text parameters; the file is left out.
		return mTextParams.toString();
	}
}
