package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.AddIMFrequentcontactsResponse;

/**
 * Request adding members (member_ids, comma list) to the frequent contacts.
 */
public class AddIMFrequentcontactMemberRequest extends BaseContactRequest<AddIMFrequentcontactsResponse> {

	public AddIMFrequentcontactMemberRequest() {
		super("mapps.contact.frequentcontact.add", "1.0", AddIMFrequentcontactsResponse.class);
	}
}
