/*
 * Fills this response from a Reader in one pass. parseReader stores code and, when code is
 * anything but "1" (null included), reads solution and message, using error_message if message is
 * null.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class AddIMGroupMemberResponse extends FhContactResponse {

	private static final long serialVersionUID = 8944888654436656568L;
	private String solution;
	private String message;
	public AddIMGroupMemberResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code=(String)reader.getPrimitiveObject("code");
				// On success only code is kept; solution and message stay null.
				if(!"1".equalsIgnoreCase(code)) {
					solution = (String)reader.getPrimitiveObject("solution");
					message = (String)reader.getPrimitiveObject("message");
					if(message==null){
						message=(String)reader.getPrimitiveObject("error_message");
					}
				}

			}catch(Exception e){
				Log.debugMessagePush("AddIMGroupMemberResponse.parseReader(): "+e.getMessage());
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
