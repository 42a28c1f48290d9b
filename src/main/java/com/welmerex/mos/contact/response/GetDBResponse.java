/*
 * Parses the reply of the contact-database request. Code "1" gives the download path in url, any
 * other code gives the solution and the message, with "error_message" used as the fallback.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * Reply of "mapps.contact.getdb": where to download the prepared contact database file
 * (a path under the MOS file URL).
 */
public class GetDBResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656421L;
	private String solution;
	private String message;
	public String url;

	public GetDBResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// url is set only on success, so it stays null on failure or when the reader
					// is null.
					url = (String) reader.getPrimitiveObject("url");
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// A cast or read error is logged, and the object is still returned, so callers
				// must check code and url.
				Log.debugMessagePush("GetDBResponse.parseReader(): " + e.getMessage());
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
