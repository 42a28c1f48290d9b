package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetChangedGroupResponse;

/**
 * Request for the groups added, changed and deleted since the given versions.
 */
public class GetChangedGroupRequest extends BaseContactRequest<GetChangedGroupResponse> {

	public GetChangedGroupRequest() {
		super("mapps.contact.group.getchanged", "4.1", GetChangedGroupResponse.class);
	}
}
