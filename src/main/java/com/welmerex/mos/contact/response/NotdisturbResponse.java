/*
 * Parses the reply that lists member ids. On code "1" it stores the memberList entries as strings;
 * on any other code it keeps solution and message, falling back to error_message. total is never
 * assigned here, so getTotal returns null. The nested IMFrequentcontactData holds a single
 * member_id and can be filled either from a Reader or by streaming from a JsonReader.
 */
package com.welmerex.mos.contact.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

public class NotdisturbResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656467L;
	private Long total;
    private String solution;
    private String message;
	private List<String> allIMFrequentcontactData;

    public NotdisturbResponse parseReader(Reader reader) {
        try {
            if (null != reader) {
                code = (String) reader.getPrimitiveObject("code");
                if ("1".equalsIgnoreCase(code)) {
                	// Reads memberList entries keyed member_id as String items; this is the list
                	// returned by both list getters.
                	allIMFrequentcontactData = (List<String>) reader.getListObjects("memberList","member_id", String.class );
				} else {
					this.solution = (String) reader.getPrimitiveObject("solution");
					this.message = (String) reader.getPrimitiveObject("message");
					if (null == this.message) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
            }
        } catch (Exception e) {
            Log.debugMessagePush("GetMemberResponse.parseReader(): " + e.getMessage());
        }

        return this;
    }
    

    /**
     * Carries one member id. Its two parseReader overloads give the same result from a Reader or
     * from a JsonReader.
     */
    public static final class IMFrequentcontactData {
    	public String member_id;
		
		public IMFrequentcontactData parseReader(final Reader reader) {
    		if (null != reader) {
    			// A missing member_id leaves the field null; the method never throws for a
    			// non-null reader itself.
    			this.member_id = (String)reader.getPrimitiveObject("member_id");
			}
			return this;
		}
		
	    @SuppressLint("NewApi")
		public IMFrequentcontactData parseReader(final JsonReader reader) throws Exception {
	    	if (null != reader) {
		        // Expects the reader to be positioned at the start of an object; beginObject
		        // throws otherwise.
		        reader.beginObject();
		        while (reader.hasNext()) {
		        	// Matches the name case-insensitively and skips every other value, so unknown
		        	// keys and nested values are passed over.
		        	if(reader.nextName().equalsIgnoreCase("member_id"))
		            	this.member_id = reader.nextString();
		            else 
		            	reader.skipValue();
		        }
		        // Consumes the closing brace, so the caller's reader is left just after this
		        // object.
		        reader.endObject();
			}
			return this;
	    }
	}


	public Long getTotal() {
		return total;
	}


	/**
	 * Returns the same list object as getAllIMFrequentcontactData.
	 */
	public List<String> getAllMemberData() {
		return allIMFrequentcontactData;
	}


	public String getSolution() {
		return solution;
	}


	public String getMessage() {
		return message;
	}


	public List<String> getAllIMFrequentcontactData() {
		return allIMFrequentcontactData;
	}

}
