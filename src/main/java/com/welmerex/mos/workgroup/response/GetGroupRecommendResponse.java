/*
 * Parses the server's recommended-group reply from a Reader. When the code is anything but
 * "100000" it keeps the solution and the message, falling back to error_message, and returns
 * without reading the list. Otherwise it reads every "groupinfo" entry of "list" and then hands
 * the same reader to GetGroupMyfollowResponse.readUsers. An exception is logged, and the fields
 * read before it are kept.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

/**
 * Recommended groups (those the user does not follow).
 */
public class GetGroupRecommendResponse extends FhContactResponse {

	private String message;
	private String solution;
	private List<WorkGroupinfo> mAllWorkGroupinfo;

	@Override
	public GetGroupRecommendResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				// The match ignores case. A null code also takes this branch, so
				// getAllWorkGroupData then returns null.
				if (!"100000".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null)
						message = (String) reader.getPrimitiveObject("error_message");
					return this;
				}
				mAllWorkGroupinfo = reader.getListObjects("list", "groupinfo", WorkGroupinfo.class);
				GetGroupMyfollowResponse.readUsers(reader);
			} catch (Exception ex) {
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + ex.getMessage());
			}
		}
		// A null reader leaves every field null.
		return this;
	}

	public String getMessage() {
		return message;
	}

	public String getSolution() {
		return solution;
	}

	public List<WorkGroupinfo> getAllWorkGroupData() {
		return mAllWorkGroupinfo;
	}
}
