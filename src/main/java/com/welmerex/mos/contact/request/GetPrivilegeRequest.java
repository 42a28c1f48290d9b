package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetPrivilegeResponse;

/**
 * Request for the user's group privileges newer than priv_version.
 */
public class GetPrivilegeRequest extends BaseContactRequest<GetPrivilegeResponse> {

	public GetPrivilegeRequest() {
		super("mapps.contact.privilege.get", "1.0", GetPrivilegeResponse.class);
	}
}
