/*
 * Parses the user's frequent contacts. parseReader reads code, then either the "member" elements
 * under "list", each turned into an IMFrequentcontactData by its own parseReader, or the failure's
 * solution and message. Callers take the list from getAllIMFrequentcontactData and check code for
 * errors.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the user's frequent contacts.
 */
public class GetIMFrequentcontactsResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656417L;
	private String solution;
	private String message;
	private List<IMFrequentcontactData> allIMFrequentcontactData;

	@SuppressWarnings("unchecked")
	public GetIMFrequentcontactsResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// The element name here is "member", and each element is handed to
					// IMFrequentcontactData.parseReader.
					allIMFrequentcontactData = (List<IMFrequentcontactData>) reader.getListObjects("list", "member",
							IMFrequentcontactData.class);
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						// A reply without "message" takes its text from "error_message".
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// Errors are logged only. The list stays null if reading it failed.
				Log.debugMessagePush("GetIMFrequentcontactsResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	/**
	 * Returns null on failure, when the reader is null, or before parseReader has run.
	 */
	public List<IMFrequentcontactData> getAllIMFrequentcontactData() {
		return allIMFrequentcontactData;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * One frequent contact.
	 */
	public static final class IMFrequentcontactData implements Serializable {
		private static final long serialVersionUID = 8944888654436656418L;
		public String member_id;
		public String display_name;
		public String jianpin;
		public String photo;
		public String full_name;

		/**
		 * All five values are cast to String, and a missing one stays null. This method catches
		 * nothing, so a non-string value throws a ClassCastException out of it.
		 */
		public IMFrequentcontactData parseReader(Reader reader) {
			if (reader != null) {
				member_id = (String) reader.getPrimitiveObject("member_id");
				display_name = (String) reader.getPrimitiveObject("display_name");
				jianpin = (String) reader.getPrimitiveObject("jianpin");
				photo = (String) reader.getPrimitiveObject("photo");
				full_name = (String) reader.getPrimitiveObject("full_name");
			}
			return this;
		}
	}
}
