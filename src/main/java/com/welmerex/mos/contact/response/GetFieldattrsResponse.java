/*
 * Parses the description of the member card fields. parseReader reads code, then either the
 * "fieldattr" elements of "list", each turned into a FieldattrsData by its own parseReader, or the
 * failure's solution and message. The list is reached only through getAllGroupData, which returns
 * null whenever parsing did not reach it.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply describing the member card fields: name, code, attribute, order, group and property.
 */
public class GetFieldattrsResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656407L;
	private String solution;
	private String message;
	private List<FieldattrsData> allGroupData;

	@SuppressWarnings("unchecked")
	public GetFieldattrsResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// The wrapper key is "list" and each element is "fieldattr". The list's order
					// is whatever the reader yields, not fieldorder.
					allGroupData = (List<FieldattrsData>) reader.getListObjects("list", "fieldattr", FieldattrsData.class);
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					// Uses "error_message" as the failure text when "message" is absent.
					if (message == null) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// Parse errors are logged and swallowed, so a failed read shows up only as a null
				// list or a missing code.
				Log.debugMessagePush("GetFieldattrsResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public List<FieldattrsData> getAllGroupData() {
		return allGroupData;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	public static final class FieldattrsData implements Serializable {
		private static final long serialVersionUID = 8944888654436656408L;
		public String fieldname;
		public String fieldcode;
		public String fieldattr;
		public int fieldorder;
		public int fieldgroup;
		public String fieldpro;

		/**
		 * The string fields keep whatever the reader returns, which may be null. The two numbers
		 * are taken as Long and default to 0.
		 */
		public FieldattrsData parseReader(Reader reader) {
			if (reader != null) {
				fieldname = (String) reader.getPrimitiveObject("fieldname");
				fieldcode = (String) reader.getPrimitiveObject("fieldcode");
				fieldattr = (String) reader.getPrimitiveObject("fieldattr");
				Long order = (Long) reader.getPrimitiveObject("fieldorder");
				// A missing order becomes 0, which sorts alongside an explicit 0. For example, 5L
				// becomes 5. A value beyond int range wraps when narrowed.
				fieldorder = order == null ? 0 : order.intValue();
				Long group = (Long) reader.getPrimitiveObject("fieldgroup");
				// Same rule as fieldorder: a missing group becomes 0.
				fieldgroup = group == null ? 0 : group.intValue();
				fieldpro = (String) reader.getPrimitiveObject("fieldpro");
			}
			return this;
		}
	}
}
