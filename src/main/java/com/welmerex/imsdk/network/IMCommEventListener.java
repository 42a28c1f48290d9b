/*
 * Defines the events the IM network connection reports to the app: connection progress and
 * closure, heartbeats, login outcome, incoming messages, read receipts, group membership changes,
 * being kicked off, and online and input status changes.
 */
package com.welmerex.imsdk.network;

public abstract interface IMCommEventListener
{
  public void IMComm_onConnecting();

  public void IMComm_onHeartbeat();

  public void IMComm_onConnectResult(boolean success);

  public void IMComm_onConnectionClosed();

  public void IMComm_onLoginResult(int loginMode, String userid);

  public void IMComm_onNormalMessage(IMCommNormalMessage message);

  public void IMComm_onMsgReaded(int sender, long[] msgids);

  public void IMComm_onGroupMemberChanged(long groupId);

  public void IMComm_onKickOff();

  public void IMComm_onOnlineStatusChanged();

  public void IMComm_onInputStatusChanged(int sender, int status);

  public void IMComm_onSeltOtherStatus(int sender, int status);
}
