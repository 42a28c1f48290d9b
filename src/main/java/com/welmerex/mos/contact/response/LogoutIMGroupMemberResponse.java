/*
 * Reads the reply to leaving an IM group: code "1" is treated as success and sets nothing else.
 * Any other code captures solution and message, with error_message as the fallback for message. A
 * null reader or a caught exception leaves both fields null.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class LogoutIMGroupMemberResponse extends FhContactResponse {

    private static final long serialVersionUID = 8944888654436656579L;
    private String solution;
    private String message;

    public LogoutIMGroupMemberResponse parseReader(Reader reader) {
        try {
            if (null != reader) {
                code = (String) reader.getPrimitiveObject("code");
                if (!"1".equalsIgnoreCase(code)) {
                    this.solution = (String) reader.getPrimitiveObject("solution");
                    this.message = (String) reader.getPrimitiveObject("message");
					if (null == this.message) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
                }
            }
                
        } catch (Exception e) {
            // Uses the runtime class name, so a subclass logs under its own name.
            Log.debugMessagePush(getClass().getName() + ".parseReader(): " + e.getMessage());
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
