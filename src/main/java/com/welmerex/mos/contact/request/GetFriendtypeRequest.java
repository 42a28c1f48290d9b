/*
 * Builds the friend-group list call: method mapps.contact.friendtype.get, version 1.0, with no
 * parameters of its own.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetFriendtypeResponse;

/**
 * Request for the user's friend groups.
 */
public class GetFriendtypeRequest extends BaseContactRequest<GetFriendtypeResponse> {

	public GetFriendtypeRequest() {
		super("mapps.contact.friendtype.get", "1.0", GetFriendtypeResponse.class);
	}
}
