package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetFieldattrsResponse;

/**
 * Request for the member card field descriptions.
 */
public class GetFieldattrsRequest extends BaseContactRequest<GetFieldattrsResponse> {

	public GetFieldattrsRequest() {
		super("mapps.contact.fieldattrs.get", "1.0", GetFieldattrsResponse.class);
	}
}
