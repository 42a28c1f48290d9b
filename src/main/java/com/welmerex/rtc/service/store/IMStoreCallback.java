/*
 * Groups the callback interfaces that IMStoreService's asynchronous download, group and
 * online-status requests report through. Each one passes an error code with the affected group or
 * the result data.
 */
package com.welmerex.rtc.service.store;

import com.welmerex.imsdk.network.IMCommNormalMessage;

public class IMStoreCallback {

	public interface DownloadCallback {
		void onProgress(IMCommNormalMessage msg, String param, long total,
				long progress);

		void onFinished(int errorcode, String savePath);
	}
	
	public interface GroupCreateCallback {
		void onGroupCreateResult(int errorcode, long groupId);
	}

    public interface GroupAddMemberCallback {
        void onGroupAddMember(int errorcode, long groupId);
    }

	public interface GroupRemoveMemberCallback {
		void onGroupRemoveMember(int errorcode, long groupId);
	}
	
	public interface DeleteGroupCallback {
		void onResult(int errorcode, long groupId);
	}

	/**
	 * Also used by reqSetGroupOwner and reqSetGroupProp, not only for name changes.
	 */
	public interface SetGroupNameCallback {
		void onResult(int errorcode, long groupId);
	}
	
	public interface SetGroupBlockStatusCallback {
		void onResult(int errorcode, long groupId);
	}

	public interface GetOnlineStatusCallback {
		void onResult(int errorcode, String errormsg, int[] userids, int[] status);
	}
}
