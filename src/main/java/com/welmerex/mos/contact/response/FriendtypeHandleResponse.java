/*
 * Turns the server's reply to a friend-group add, rename or delete into fields. parseReader reads
 * code first, then takes either the returned group through the nested TypeInfo parser or the
 * failure's solution and message. GetFriendtypeResponse reuses TypeInfo for the elements of its
 * list. A null reader leaves every field untouched.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;

/**
 * Reply to adding, renaming or deleting a friend group: the group as the server now holds it.
 */
public class FriendtypeHandleResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656405L;
	private String solution;
	private String message;
	public TypeInfo typeinfo;

	public FriendtypeHandleResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				// Only code "1" counts as success. A null code fails the equalsIgnoreCase test and
				// goes down the failure branch.
				if ("1".equalsIgnoreCase(code)) {
					typeinfo = (TypeInfo) reader.getObject("typeinfo", TypeInfo.class);
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					// Some failure replies name the text "error_message", so that key is tried
					// when "message" is null.
					if (message == null) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// Any parse error is logged and swallowed, and fields read before it keep their
				// values. Callers must therefore check code instead of expecting an exception.
				Log.debugMessagePush("FriendtypeHandleResponse.parseReader(): " + e.getMessage());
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

	/**
	 * One friend group. allcount and onlinecount are filled locally from the friend table.
	 */
	public static final class TypeInfo implements Serializable {
		private static final long serialVersionUID = 8944888654436656406L;
		public String typeid;
		public String typename;
		public String deletable;
		/**
		 * -1 marks a group whose reply had no sequ, because parseReader overwrites it only when a
		 * value is present.
		 */
		public int sequ = -1;
		public int allcount;
		public int onlinecount;

		public TypeInfo parseReader(Reader reader) {
			if (reader != null) {
				typeid = (String) reader.getPrimitiveObject("typeid");
				typename = (String) reader.getPrimitiveObject("typename");
				deletable = (String) reader.getPrimitiveObject("deletable");
				// The number arrives as a Long and is narrowed: 4L becomes 4. Unlike the outer
				// parser, this method has no try block.
				Long s = (Long) reader.getPrimitiveObject("sequ");
				if (s != null) {
					sequ = s.intValue();
				}
			}
			return this;
		}
	}
}
