/*
 * Reads the reply to sending feedback. Only the code is kept on "1"; any other code also keeps
 * message, with error_message as the fallback.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class SendFeedBackResponse extends FhContactResponse {

    private static final long serialVersionUID = 701042850535588225L;

    private String message;

    public SendFeedBackResponse parseReader(Reader reader) {
        try {
            if (null != reader) {
                code = (String) reader.getPrimitiveObject("code");
                // A null code also fails this test, so a reply with no code is handled as a
                // failure and its message is read.
                if (!"1".equalsIgnoreCase(code)) {
                    message = (String) reader.getPrimitiveObject("message");
                    if (message == null) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }

            }
        } catch (Exception e) {
            // The exception is only logged; callers see whatever code and message were set before
            // it.
            Log.debugMessagePush("SendFeedBackResponse.parseReader(): " + e.getMessage());
        }

        return this;
    }

    public String getMessage() {
        return message;
    }

}
