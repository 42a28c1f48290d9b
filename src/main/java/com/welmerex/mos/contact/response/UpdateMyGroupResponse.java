/*
 * Reads the reply to updating the user's group. A code other than "1" keeps message, with
 * error_message as the fallback. On "1" it reads the new version as a Long and the group_id.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class UpdateMyGroupResponse extends FhContactResponse {

    private static final long serialVersionUID = -148635879942470417L;

    private String message;
    private Long version;
    private String groupID;

    public UpdateMyGroupResponse parseReader(Reader reader) {
        try {
            if(null!=reader){
                code = (String) reader.getPrimitiveObject("code");
                if (!"1".equalsIgnoreCase(code)) {
                    message = (String) reader.getPrimitiveObject("message");
                    if (message == null) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }else{
                    // version is read before group_id, so a failed Long cast here also leaves
                    // groupID null, because the catch skips the rest.
                    version = (Long) reader.getPrimitiveObject("version");
                    groupID = (String) reader.getPrimitiveObject("group_id");
                }
            }
        } catch (Exception e) {
            Log.debugMessagePush("UpdateMyGroupResponse.parseReader(): " + e.getMessage());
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
