package com.welmerex.im.imgroup;

import android.content.Context;
import android.content.Intent;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.YuntxImUtil;

/**
 * Applies a group change reported by the server to the local state.
 */
public class GroupChangedDescribe {

	private static GroupChangedDescribe helper = null;

	public static synchronized GroupChangedDescribe getHelper() {
		if (helper == null) {
			helper = new GroupChangedDescribe();
		}
		return helper;
	}

	/**
	 * When the name differs from the stored one: updates the group row, the session's name in the
	 * conversation list, broadcasts "im_groupname_change" and updates the name cache.
	 */
	public void refreshGroupName(String groupId, String groupName) {
		Context context = Global.getInstance().getContext();
		YuntxGroupInfo groupInfo = YuntxMsgManger.getInstance(context).getGroupByGroupId(groupId);
		if (groupInfo == null || groupName == null || groupName.equals(groupInfo.getName())) {
			return;
		}
		groupInfo.setName(groupName);
		YuntxGroupChange.saveOrChangeGroupdb(context, groupInfo, 0, null);

		YuntxNoticeMsg noticeMsg = YuntxMsgManger.getInstance(context).getSessionNoticeById(groupId);
		if (noticeMsg != null) {
			noticeMsg.setSessionname(groupName);
			YuntxMsgManger.getInstance(context).updateNoticeMessage(noticeMsg, true, 0, null);
		}

		Intent intent = new Intent();
		intent.putExtra("groupid", groupId);
		intent.putExtra("groupname", groupName);
		intent.setAction("im_groupname_change");
		context.sendBroadcast(intent);

		YuntxImUtil.groupNameHashmap.put(groupId, groupName);
	}
}
