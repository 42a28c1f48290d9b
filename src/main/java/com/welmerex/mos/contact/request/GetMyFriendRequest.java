package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetMyFriendResponse;

/**
 * Request for the friend changes since the given timestamp.
 */
public class GetMyFriendRequest extends BaseContactRequest<GetMyFriendResponse> {

	public GetMyFriendRequest() {
		super("mapps.contact.friend.get", "1.0", GetMyFriendResponse.class);
	}
}
