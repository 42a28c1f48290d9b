/*
 * Builds the frequent-contact list call, version 1.0. It adds no parameters beyond the ones
 * BaseContactRequest sets.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetIMFrequentcontactsResponse;

/**
 * Request for the user's frequent contacts.
 */
public class GetIMFrequentcontactMemberRequest extends BaseContactRequest<GetIMFrequentcontactsResponse> {

	public GetIMFrequentcontactMemberRequest() {
		super("mapps.contact.frequentcontact.get", "1.0", GetIMFrequentcontactsResponse.class);
	}
}
