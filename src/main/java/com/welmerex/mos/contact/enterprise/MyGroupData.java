/*
 * Holds one group parsed from a Reader, where mCount is the number of comma-separated member ids.
 */
package com.welmerex.mos.contact.enterprise;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public final class MyGroupData {

	public String mID;
	public String mName;
	public String mPinYin;
	public Long mSqeu;

	public String mMemberIds;
	public int mCount = 0;

	public MyGroupData parseReader(Reader reader) {
		if (null == reader) {
			return this;
		}
		try {
			this.mID = (String) reader.getPrimitiveObject("id");
			this.mName = (String) reader.getPrimitiveObject("name");
			this.mPinYin = (String) reader.getPrimitiveObject("pinyin");
			this.mSqeu = (Long) reader.getPrimitiveObject("sqeu");

			mMemberIds = (String) reader.getPrimitiveObject("member_ids");
			// For example, "a,b,c" gives 3. When the value is blank, mCount keeps its earlier
			// value, which is 0 on a new object. If a cast fails, the fields already set stay set.
			if(mMemberIds != null && mMemberIds.trim().length() > 0) {
				mCount = mMemberIds.split(",").length;
			}
		} catch (Exception e) {
			Log.debugMessagePush("MyGroupData.parseReader(): " + e.getMessage());
		}
		return this;
	}
}
