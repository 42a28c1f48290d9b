package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.DeleteIMFrequentcontactsResponse;

/**
 * Request removing members (member_ids, comma list) from the frequent contacts.
 */
public class DeleteIMFrequentcontactMemberRequest extends BaseContactRequest<DeleteIMFrequentcontactsResponse> {

	public DeleteIMFrequentcontactMemberRequest() {
		super("mapps.contact.frequentcontact.delete", "1.0", DeleteIMFrequentcontactsResponse.class);
	}
}
