package com.welmerex.rtc.service;

import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.rtc.service.store.ContactDelegate;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM store's contact source, backed by the contact module: names of IM numbers and the
 * user's frequent contacts.
 */
public class DemoContactService implements ContactDelegate {

	public static final DemoContactService instance = new DemoContactService();

	public interface GetContactsCallback {
		public void onResult(int status, String info, List<DemoContact> contacts);
	}

	private DemoContactService() {
	}

	/**
	 * The display name of the member with this IM account, or null when unknown.
	 */
	@Override
	public String getUsername(int imId) {
		EnterDetailInfo member = ContactFrameworkManager.getContactInstance().getMemberByIMAccount("" + imId);
		return member == null ? null : member.mName;
	}

	/**
	 * Answers 200 with the user's frequent contacts that have an IM account.
	 */
	public void http_getContacts(GetContactsCallback callback) {
		List<DemoContact> contacts = new ArrayList<DemoContact>();
		ArrayList<EnterDetailInfo> members = ContactFrameworkManager.getContactInstance().getAllIMFrequentcontactsMembers();
		if (members != null) {
			for (EnterDetailInfo member : members) {
				int imNo = Utils.parseToInt(member.im_account, 0);
				if (imNo != 0) {
					contacts.add(new DemoContact(imNo, member.mName));
				}
			}
		}
		callback.onResult(200, "", contacts);
	}
}
