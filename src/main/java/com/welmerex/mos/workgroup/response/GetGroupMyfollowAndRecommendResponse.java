/*
 * Reads one reply that holds the followed groups, the recommended groups and a userInfo block of
 * persons. On a success code, each group list is taken only when its field is present; otherwise
 * the list keeps its empty starting value. The persons go into the manager's shared map through
 * GetGroupMyfollowResponse.readUsers. On an error code only message and solution are set.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user follows (in the user's order) and the recommended ones.
 */
public class GetGroupMyfollowAndRecommendResponse extends FhContactResponse {

	private String message;
	private String solution;
	/**
	 * Starts empty, so callers get an empty list rather than null when the field is absent or the
	 * code is an error.
	 */
	private List<WorkGroupinfo> myfollowWorkGroupinfos = new ArrayList<WorkGroupinfo>();
	private List<WorkGroupinfo> recommendWorkGroupinfos = new ArrayList<WorkGroupinfo>();

	@Override
	public GetGroupMyfollowAndRecommendResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if (!"100000".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null)
						message = (String) reader.getPrimitiveObject("error_message");
					// The early return skips both lists and the users.
					return this;
				}
				if (reader.hasReturnField("follow"))
					myfollowWorkGroupinfos = reader.getListObjects("follow", "groupinfo", WorkGroupinfo.class);
				if (reader.hasReturnField("recommend"))
					recommendWorkGroupinfos = reader.getListObjects("recommend", "groupinfo", WorkGroupinfo.class);
				// Runs after both lists, so an exception here leaves the lists already read; the
				// catch below logs it.
				GetGroupMyfollowResponse.readUsers(reader);
			} catch (Exception ex) {
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + ex.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public String getSolution() {
		return solution;
	}

	public List<WorkGroupinfo> getMyfollowWorkGroupinfos() {
		return myfollowWorkGroupinfos;
	}

	public List<WorkGroupinfo> getRecommendWorkGroupinfos() {
		return recommendWorkGroupinfos;
	}
}
