/*
 * Reads the reply to a photo update. A code other than "1" keeps solution and message, with
 * error_message as the fallback. On "1" it keeps photo, user_id and username. Fields of the branch
 * not taken stay null.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class UPdatephotoResponse extends FhContactResponse {

    private static final long serialVersionUID = 8944888654436656678L;
    private String solution;
    private String message;
	private String photo;
	private String userid;
	private String username;

    public UPdatephotoResponse parseReader(Reader reader) {
        try {
            if (null != reader) {
                code = (String) reader.getPrimitiveObject("code");
                if (!"1".equalsIgnoreCase(code)) {
                    this.solution = (String) reader.getPrimitiveObject("solution");
                    this.message = (String) reader.getPrimitiveObject("message");
					if (null == this.message) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
                } else {
					this.photo = (String) reader.getPrimitiveObject("photo");
					// The key is user_id, while the field and getter are named userid.
					this.userid = (String) reader.getPrimitiveObject("user_id");
					this.username = (String) reader.getPrimitiveObject("username");

				}
            }
                
        } catch (Exception e) {
            // A failed cast on any of the three success keys stops reading there; keys after it
            // stay null.
            Log.debugMessagePush("UPdatephotoResponse.parseReader(): " + e.getMessage());
		}

        return this;
    }

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	public String getPhoto() {
		return photo;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

}
