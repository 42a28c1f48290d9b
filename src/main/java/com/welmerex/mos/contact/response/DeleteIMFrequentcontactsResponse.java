/*
 * Parses the server's answer to a frequent-contact delete. It reads the code and, only when that
 * code is not "1", keeps the solution and the error text, trying "message" before "error_message".
 * A read failure is logged, and the object is still returned with whatever fields were filled.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class DeleteIMFrequentcontactsResponse extends FhContactResponse {

	private static final long serialVersionUID = 8944888654436656419L;
	private String solution;
	private String message;

	public DeleteIMFrequentcontactsResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				// Any other code, including a missing (null) one, counts as failure, so the error
				// fields are read.
				if (!"1".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader
								.getPrimitiveObject("error_message");
					}
				}

			} catch (Exception e) {
				Log.debugMessagePush("DeleteIMFrequentcontactsResponse.parseReader(): "
						+ e.getMessage());
			}
		}
		return this;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

}
