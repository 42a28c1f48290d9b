/*
 * Holds the data and callback types the IM network layer uses to report the results of
 * asynchronous requests. Each callback interface has a single onResult method. It receives an int
 * result code and a String message, plus a payload where the request yields one. Payloads include
 * a new message id, a group id, a GroupInfo, statuses, or two long arrays of group ids and tss
 * values.
 */
package com.welmerex.imsdk.network;

import java.util.List;

public class IMCommCallbacks {
  /**
   * Plain group record delivered through GetGroupInfoCallback; its fields are public and nothing
   * here validates them.
   */
  public static class GroupInfo { public long groupId;
    public String name;
    public String todo;
    /**
     * type defaults to the string "1" when nothing sets it.
     */
    public String type = "1";
    public int creator;
    public String notice;
    public int lastupdate;
    /**
     * members and block_status are separate int arrays, and nothing here keeps their lengths in
     * step.
     */
    public int[] members;
    public int[] block_status;
  }
  
  

  /* 发送消息的返回 */
  public static abstract interface SendMsgCallback {
    /**
     * msgId carries the id of the sent message alongside result and msg.
     */
    public abstract void onResult(int result, String msg, long msgId);
  }
  
  /* 获取离线消息的返回通知 */
  public static abstract interface GetOfflineMsgsCallback {
    public abstract void onResult(int result, String msg, List<IMCommNormalMessage> messages);
  }

  /* 设置已读的返回 */
  public static abstract interface SetMsgReadedCallback {
    public abstract void onResult(int result, String msg);
  }
  
  /* 创建群的返回通知 */
  public static abstract interface CreateGroupCallback {
    public abstract void onResult(int result, String msg, long groupId);
  }

  /* 解散群的返回通知 */
  public static abstract interface DeleteGroupCallback {
    public abstract void onResult(int result, String msg);
  }
  
  /* 修改群名称的返回通知 */
  public static abstract interface SetGroupNameCallback {
    public abstract void onResult(int result, String msg);
  }

  /* 增加群成员的返回回调 */
  public static abstract interface AddGroupMemberCallback {
    public abstract void onResult(int result, String msg);
  }
  
  /* 移出群成员的返回回调 */
  public static abstract interface RemoveGroupMemberCallback {
    public abstract void onResult(int result, String msg);
  }

  /* 设置群免打扰状态的返回回调 */
  public static abstract interface SetGroupBlockStatusCallback {
    public abstract void onResult(int result, String msg);
  }

  /* 获取群详情的返回回调 */
  public static abstract interface GetGroupInfoCallback {
    public abstract void onResult(int result, String msg, GroupInfo groupInfo);
  }

  /* 检测群是否存在返回回调 */
  public static abstract interface GroupExistsCallback {
    public abstract void onResult(int result, String msg, boolean exists);
  }

  /* 获取当前登录人员暨存在的群的返回 */
  public static abstract interface GetGroupsCallback {
    /**
     * ids and tss are two separate long arrays delivered together in one result.
     */
    public abstract void onResult(int result, String msg, long[] ids, long[] tss);
  }

  /* 设置当前登录人员对会话的输入状态返回通知 */
  public static interface InputStatusCallback {
    public abstract void onResult(int result, String msg);
  }

  /* 获取联系人在线状态返回通知 */
  public static abstract interface GetOnlineStatusCallback {
    public abstract void onResult(int result, String msg, int[] statuses);
  }
}
