package com.welmerex.mos.contact.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields shared by every contact card: id, names, photo, sex, title, department and phones.
 * Two cards are equal when their ids are.
 */
public class ContactsInfo implements Serializable {
	private static final long serialVersionUID = -2386209420712860498L;

	public String mID;
	public String mName;
	public String mPinYin;
	public String mShortNamePY;
	public String mFullNameNum;
	public String mShortNameNum;
	public String mPhoto;
	public String mbigPhoto;
	public short mSex;
	public String mTitle;
	public String mDepartment;
	public ArrayList<String> mPhones;
	public String mMobile;
	public String userID;
	public int mContactsType;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContactsInfo)) {
			return false;
		}
		ContactsInfo other = (ContactsInfo) o;
		return mID != null && mID.equals(other.mID);
	}

	@Override
	public int hashCode() {
		return mID == null ? 0 : mID.hashCode();
	}
}
