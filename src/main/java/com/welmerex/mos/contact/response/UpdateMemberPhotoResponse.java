/*
 * Reads the reply to a member photo update. It keeps the code and, for any code other than "1", a
 * message, with error_message as the fallback.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class UpdateMemberPhotoResponse extends FhContactResponse {

    private static final long serialVersionUID = -4472846774129443497L;
    
    private String message;   
    
    public UpdateMemberPhotoResponse parseReader(Reader reader) {
        try {
            if (null != reader) {
                code = (String) reader.getPrimitiveObject("code");
                // A null or missing code counts as a failure here, so the message lookup still
                // runs.
                if(!"1".equalsIgnoreCase(code)){
                    message = (String) reader.getPrimitiveObject("message");
                    if(message == null){
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }
                
            }
                
        } catch (Exception e) {
            Log.debugMessagePush("UpdateMemberPhotoResponse.parseReader(): " + e.getMessage());
        }

        return this;
    }

    public String getMessage() {
        return message;
    }    
     
}
