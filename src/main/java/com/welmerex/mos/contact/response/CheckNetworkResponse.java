/*
 * Reduces a reply to a flag: parseReader sets result to "1" when code equals "1", and to "0" for
 * any other or null code.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class CheckNetworkResponse extends FhContactResponse {

	private String result;

	public CheckNetworkResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if (code != null && "1".equalsIgnoreCase(code)) {
					this.result = "1";
				} else {
					this.result = "0";
				}
			} catch (Exception e) {
				Log.debugMessagePush("CheckNetworkResponse.parseReader(): "
						+ e.getMessage());
			}
		}
		// result stays null if the reader is null or reading code throws.
		return this;
	}

	public String getResult() {
		return result;
	}

}
