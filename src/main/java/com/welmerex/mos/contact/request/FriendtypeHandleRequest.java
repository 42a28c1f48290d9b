/*
 * Builds the friend-group call from a TypeInfo: the flag is always sent, and typeid and typename
 * are added only when they are non-null.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.FriendtypeHandleResponse;

/**
 * Request adding (flag "1"), renaming ("2") or deleting ("3") a friend group.
 */
public class FriendtypeHandleRequest extends BaseContactRequest<FriendtypeHandleResponse> {

	/**
	 * data must be non-null. Its sequ, deletable and count fields are never sent.
	 */
	public FriendtypeHandleRequest(FriendtypeHandleResponse.TypeInfo data, String flag) {
		super("mapps.contact.friendtype.handle", "1.0", FriendtypeHandleResponse.class);
		put("flag", flag);
		if (data.typeid != null) {
			put("typeid", data.typeid);
		}
		if (data.typename != null) {
			put("typename", data.typename);
		}
	}
}
