/*
 * Reads the list of followed groups from the list field and, as a side effect, records each person
 * in userInfo in the workgroup manager's shared person map. When code is not "100000", parseReader
 * fills message and solution instead and reads no data. Exceptions are logged and swallowed.
 * readUsers is static with package access, so the combined follow-and-recommend response reuses
 * the same person handling.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.util.List;

/**
 * The groups the user follows.
 */
public class GetGroupMyfollowResponse extends FhContactResponse {

	private String message;
	private String solution;
	/**
	 * Null until a successful parse; it stays null after an error code or a null reader.
	 */
	private List<WorkGroupinfo> mAllWorkGroupinfo;

	@Override
	public GetGroupMyfollowResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if (!"100000".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null)
						message = (String) reader.getPrimitiveObject("error_message");
					return this;
				}
				mAllWorkGroupinfo = reader.getListObjects("list", "groupinfo", WorkGroupinfo.class);
				// Runs only on a success code, after the group list is read.
				readUsers(reader);
			} catch (Exception ex) {
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + ex.getMessage());
			}
		}
		return this;
	}

	/** Puts the persons of "userInfo" into the manager's shared person map. */
	static void readUsers(Reader reader) throws Exception {
		// Without userInfo nothing is touched, so entries already in the map are kept.
		if (reader.hasReturnField("userInfo")) {
			List<WorkGroupPersoninfo> infos = reader.getListObjects("userInfo", "userInfo", WorkGroupPersoninfo.class);
			if (infos != null) {
				for (WorkGroupPersoninfo w : infos) {
					// Entries whose userid fails this check are skipped, because the userid is the
					// map key.
					if (StringUtil.areNotEmpty(w.userid)) {
						MAWorkGroupManager.getInstance().getPersoninfoMap().put(w.userid, w);
					}
				}
			}
		}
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
