/* Stand-in for the Yuntongxun IM SDK (not served): the group manager. Groups live on the IM relay server, which is not connected yet, so every call answers its listener with ECError.NOT_CONNECTED. */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import java.util.List;

public class ECGroupManager {
	public enum Target {
		ALL
	}

	public enum InvitationMode {
		FORCE_PULL
	}

	public interface OnCreateGroupListener {
		void onCreateGroupComplete(ECError error, ECGroup group);
	}

	public interface OnQueryOwnGroupsListener {
		void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
	}

	public interface OnGetGroupDetailListener {
		void onGetGroupDetailComplete(ECError error, ECGroup group);
	}

	public interface OnQueryGroupMembersListener {
		void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
	}

	public interface OnInviteJoinGroupListener {
		void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
	}

	public interface OnDeleteGroupMembersListener {
		void onDeleteGroupMembersComplete(ECError error, String groupId, String members);
	}

	public interface OnDeleteGroupListener {
		void onDeleteGroupComplete(ECError error, String groupId);
	}

	public interface OnQuitGroupListener {
		void onQuitGroupComplete(ECError error, String groupId);
	}

	public interface OnModifyGroupListener {
		void onModifyGroupComplete(ECError error, ECGroup group);
	}

	public interface OnSetGroupMessageOptionListener {
		void onSetGroupMessageOptionComplete(ECError error, String groupId);
	}

	ECGroupManager() {
	}

	public void createGroup(final ECGroup group, final OnCreateGroupListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onCreateGroupComplete(ECError.notConnected(), group);
			}
		});
	}

	public void queryOwnGroups(Target target, final OnQueryOwnGroupsListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryOwnGroupsComplete(ECError.notConnected(), null);
			}
		});
	}

	public void getGroupDetail(String groupId, final OnGetGroupDetailListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGroupDetailComplete(ECError.notConnected(), null);
			}
		});
	}

	public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryGroupMembersComplete(ECError.notConnected(), null);
			}
		});
	}

	public void inviteJoinGroup(final String groupId, String reason, final String[] members, InvitationMode mode,
			final OnInviteJoinGroupListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInviteJoinGroupComplete(ECError.notConnected(), groupId, members);
			}
		});
	}

	public void deleteGroupMember(final String groupId, final String member, final OnDeleteGroupMembersListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onDeleteGroupMembersComplete(ECError.notConnected(), groupId, member);
			}
		});
	}

	public void deleteGroup(final String groupId, final OnDeleteGroupListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onDeleteGroupComplete(ECError.notConnected(), groupId);
			}
		});
	}

	public void quitGroup(final String groupId, final OnQuitGroupListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQuitGroupComplete(ECError.notConnected(), groupId);
			}
		});
	}

	public void modifyGroup(final ECGroup group, final OnModifyGroupListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onModifyGroupComplete(ECError.notConnected(), group);
			}
		});
	}

	public void setGroupMessageOption(final ECGroupOption option, final OnSetGroupMessageOptionListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onSetGroupMessageOptionComplete(ECError.notConnected(), option.getGroupId());
			}
		});
	}

	private static void post(Runnable answer) {
		ECDevice.MAIN.post(answer);
	}
}
