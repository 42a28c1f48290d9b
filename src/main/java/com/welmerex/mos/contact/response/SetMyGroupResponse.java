/*
 * Reads the reply to setting the user's group. A code other than "1" keeps message, with
 * error_message as the fallback. On "1" it stores the returned version as a Long.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class SetMyGroupResponse extends FhContactResponse {

    private static final long serialVersionUID = -2535687442450847965L;

    private String message;
    private Long version;

    public SetMyGroupResponse parseReader(Reader reader) {
        try {
            if (null != reader) {
                code = (String) reader.getPrimitiveObject("code");
                if (!"1".equalsIgnoreCase(code)) {
                    message = (String) reader.getPrimitiveObject("message");
                    if (message == null) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                } else {
                    // If the reader returns anything other than a Long, the cast throws and the
                    // catch below logs it, leaving version null.
                    version = (Long) reader.getPrimitiveObject("version");
                }

            }
        } catch (Exception e) {
            Log.debugMessagePush("SetMyGroupResponse.parseReader(): " + e.getMessage());
        }

        return this;
    }

    public String getMessage() {
        return message;
    }

    public Long getVersion() {
        return version;
    }

}
