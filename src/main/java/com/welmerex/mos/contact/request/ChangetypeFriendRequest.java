package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.ChangetypeFriendResponse;

/**
 * Request moving a friend from friend group oldtypeid to typeid.
 */
public class ChangetypeFriendRequest extends BaseContactRequest<ChangetypeFriendResponse> {

	public ChangetypeFriendRequest() {
		super("mapps.contact.friend.changetype", "1.0", ChangetypeFriendResponse.class);
	}
}
