package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.CheckMemberResponse;

/**
 * Asks whether the organisation data changed since the sync versions the client holds
 * (group_version and member_version, "new,update,delete" as in the login request).
 */
public class CheckMemberRequest extends BaseContactRequest<CheckMemberResponse> {

	public CheckMemberRequest() {
		super("mapps.contact.member.check", "1.0", CheckMemberResponse.class);
	}
}
