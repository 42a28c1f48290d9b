/*
 * Fills this response from a Reader. parseReader stores code, takes the failure text from message
 * or error_message when code is not "1", and otherwise reads version and group_id. Caught
 * exceptions are logged, and this is returned regardless.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class AddMyGroupResponse extends FhContactResponse {

	private static final long serialVersionUID = -4472846774129443497L;

	private String message;
	private Long version;

	private String groupID;
	
	public AddMyGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code=(String)reader.getPrimitiveObject("code");
				if(!"1".equalsIgnoreCase(code)) {
					message = (String)reader.getPrimitiveObject("message");
					if(message==null){
						message=(String)reader.getPrimitiveObject("error_message");
					}
				}else{
					// version is read first; if its cast to Long fails, group_id is never read and
					// getGroupID returns null.
					version = (Long)reader.getPrimitiveObject("version");
					groupID = (String)reader.getPrimitiveObject("group_id");
				}

			}catch(Exception e){
				Log.debugMessagePush("AddMyGroupResponse.parseReader(): "+e.getMessage());
			}	
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public Long getVersion() {
		return version;
	}

	public String getGroupID() {
		return groupID;
	}

}
