/*
 * Builds the call that answers a friend request: the flag is always sent, and the requester login
 * id, friend id, friend group id and message come from the given FriendInfo.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.AccorRejectFriendtypeResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;

/**
 * Request accepting (flag "1") or rejecting ("3") a friend request.
 */
public class AccorRejectFriendtypeRequest extends BaseContactRequest<AccorRejectFriendtypeResponse> {

	/**
	 * friend must be non-null. Any of its four fields that is null is left out of the parameters
	 * instead of being stored as a null value.
	 */
	public AccorRejectFriendtypeRequest(GetMyFriendResponse.FriendInfo friend, String flag) {
		super("mapps.contact.friend.accorreject", "1.0", AccorRejectFriendtypeResponse.class);
		put("flag", flag);
		putIfSet("reqloginid", friend.reqloginid);
		putIfSet("friendid", friend.friendid);
		putIfSet("typeid", friend.typeid);
		putIfSet("reqmsg", friend.reqmsg);
	}

	private void putIfSet(String key, String value) {
		if (value != null) {
			put(key, value);
		}
	}
}
