/*
 * Builds the call that invites or deletes a friend: the flag is always sent, and the accepter
 * login id, friend id, friend group id, message and IM account are copied from the given
 * FriendInfo.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.AddorDelFriendtypeResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;

/**
 * Request inviting someone as a friend (flag "0") or deleting a friend ("2").
 */
public class AddorDelFriendtypeRequest extends BaseContactRequest<AddorDelFriendtypeResponse> {

	/**
	 * friend must be non-null. A null field is skipped by putIfSet, so the server only sees the
	 * keys that hold a value.
	 */
	public AddorDelFriendtypeRequest(GetMyFriendResponse.FriendInfo friend, String flag) {
		super("mapps.contact.friend.addordel", "1.0", AddorDelFriendtypeResponse.class);
		put("flag", flag);
		putIfSet("accloginid", friend.accloginid);
		putIfSet("friendid", friend.friendid);
		putIfSet("typeid", friend.typeid);
		putIfSet("reqmsg", friend.reqmsg);
		putIfSet("reqimaccount", friend.reqimaccount);
	}

	private void putIfSet(String key, String value) {
		if (value != null) {
			put(key, value);
		}
	}
}
