/*
 * Reads the reply that identifies the current user. A code other than "1" keeps only message, with
 * error_message as the fallback. On "1" it reads whoami without a presence check, then activeFlag,
 * open_flag, phone_open and photo_open only when each key is present. The three flag strings are
 * public fields, read directly with no getters, and stay null when absent.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class WhoAmIResponse extends FhContactResponse{
    
    private static final long serialVersionUID = -3510220427822740701L;
    private String message;
    private String whoami;
    private boolean isActiveFlag;
    public String open_flag;
    public String phone_open;
    public String photo_open;
    
    public WhoAmIResponse parseReader(Reader reader) {
        try {
            if (null != reader) {
                code = (String) reader.getPrimitiveObject("code");
                if(!"1".equalsIgnoreCase(code)){
                    message = (String) reader.getPrimitiveObject("message");
                    if(message == null){
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }else{
                    whoami = (String) reader.getPrimitiveObject("whoami");
                    // Boolean.valueOf gives true only for the text "true" in any case; anything
                    // else, including null, gives false.
                    if(reader.hasReturnField("activeFlag"))                    
                    	isActiveFlag = Boolean.valueOf((String)reader.getPrimitiveObject("activeFlag"));
                    if(reader.hasReturnField("open_flag"))                    
                    	open_flag = (String) reader.getPrimitiveObject("open_flag");
                    // The if covers only the next statement, so each optional key is read only
                    // when the reader reports it.
                    if(reader.hasReturnField("phone_open"))
                    phone_open = (String) reader.getPrimitiveObject("phone_open");
                    if(reader.hasReturnField("photo_open"))
                    photo_open = (String) reader.getPrimitiveObject("photo_open");
                }
            }                
        } catch (Exception e) {
            Log.debugMessagePush("WhoAmIResponse.parseReader(): " + e.getMessage());
        }

        return this;
    }
    
    public String getMessage() {
        return message;
    }

    public String getWhoami() {
        return whoami;
    }
}
