/*
 * Static helpers that keep the local group database in step with the messaging SDK. Each helper
 * turns SDK group or member objects into local info records and hands them to the YuntxMsgManger
 * instance for the given Context, together with the caller's whattodo code and Handler; the
 * manager's long result is returned unchanged. exitImGroup wipes one group's local data in a fixed
 * sequence and then sends broadcasts. The two deleteNoticegroup methods compare the stored session
 * notice list with a list of current group ids and remove the notice and files of each group
 * session not in it. The static mHandler turns message code 1 into a refresh broadcast on
 * YuntxImUtil.mContext.
 */
package com.welmerex.im.imgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class YuntxGroupChange {
	
	
	private YuntxGroupChange(){
		
	}

	private YuntxGroupChange mYuntxGroupChange;

	/**
	 * deleteNoticegroup hands this shared handler to updateNoticeMessage with code 1; only what ==
	 * 1 triggers the refresh broadcast, and any other code is ignored.
	 */
	static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what)
			{
			case 1:
				YuntxImUtil.sendBroadCastRefresh(YuntxImUtil.mContext);
				break;
			default:
				break;
			}
		}};
	
	
	public YuntxGroupChange getInstance(){
		if (mYuntxGroupChange == null) {
			mYuntxGroupChange = new YuntxGroupChange();
		}
		return mYuntxGroupChange;
	}

	
	/**
	 * Converts through changeGroup on a fresh YuntxGroupInfo, keeps the object that call returns,
	 * and then delegates to the YuntxGroupInfo overload below.
	 */
	public static long  saveOrChangeGroupdb(Context mContext , ECGroup mECGroup , int whattodo , Handler handler){
		
		YuntxGroupInfo mYuntxGroupInfo = new YuntxGroupInfo();
		mYuntxGroupInfo =  mYuntxGroupInfo.changeGroup(mECGroup);
		
		return saveOrChangeGroupdb(mContext, mYuntxGroupInfo, whattodo, handler);
		
	}
	
	public static long  saveOrChangeGroupdb(Context mContext , YuntxGroupInfo mYuntxGroupInfo , int whattodo , Handler handler){
		
		return 	YuntxMsgManger.getInstance(mContext).saveAndUpGrouptoDb(mYuntxGroupInfo, whattodo, handler);

	}
	
	/**
	 * Builds the member record from the SDK member and the group id, then stores it through
	 * saveGroupPersion with the caller's code and handler.
	 */
	public static long saveOrChangeGroupPersiondb(Context mContext , ECGroupMember mECGroupMember , String groupid , int whattodo , Handler handler){
		
		
		YuntxGroupPersionInfo mYuntxGroupPersionInfo = YuntxGroupPersionInfo.changeToGroupPersion(mECGroupMember, groupid);
		return YuntxMsgManger.getInstance(mContext).saveGroupPersion(mYuntxGroupPersionInfo, whattodo, handler);

	}
	
	/**
	 * Same as above but built from the bare account string; the account comes before the group id
	 * here.
	 */
	public static long saveOrChangeGroupPersiondb(Context mContext , String imacount , String groupid , int whattodo , Handler handler){

		YuntxGroupPersionInfo mYuntxGroupPersionInfo = YuntxGroupPersionInfo.changeToGroupPersion(imacount, groupid);
		return YuntxMsgManger.getInstance(mContext).saveGroupPersion(mYuntxGroupPersionInfo, whattodo, handler);

	}

	
	public static long delAllGroupAndPersiondb(Context mContext , int whattodo , Handler handler){
		return YuntxMsgManger.getInstance(mContext).deleteAllGroup(whattodo, handler);
	}

	/**
	 * Parameter order is group id then account, the reverse of the String overload of
	 * saveOrChangeGroupPersiondb, and the record comes from creatGroupPersion instead of
	 * changeToGroupPersion.
	 */
	public static long saveGroupPersiondb(Context mContext , String groupid , String imAcount , int whattodo , Handler handler){
		
		return YuntxMsgManger.getInstance(mContext).saveGroupPersion(YuntxGroupPersionInfo.creatGroupPersion(groupid, imAcount) , whattodo, handler);
	}
	
	public static long delGroupPersiondb(Context mContext , String groupid , String imAcount , int whattodo , Handler handler){
		
		return YuntxMsgManger.getInstance(mContext).deleteGroupPersion(groupid, imAcount, whattodo, handler);
	}
	
	public static long delGroupPersiondbPuzzle(Context mContext , String groupid  , String imAcount , int whattodo , Handler handler){
		
		return YuntxMsgManger.getInstance(mContext).deleteGroupPersionPuzzle(groupid,imAcount,whattodo, handler);
	}
	
	public static long delAllPersionbyGroupdb(Context mContext , String groupid , int whattodo , Handler handler){
		
		return YuntxMsgManger.getInstance(mContext).delGroupPersionByGroupId(groupid, whattodo, handler);
	}

	/**
	 * A null or empty groupid makes this a no-op.
	 */
	public static void exitImGroup(Context context, String groupName,String groupid ,int whattodo , Handler handler) {

		if (!TextUtils.isEmpty(groupid)) {
			
			// These four deletions get a null handler, so only the notice deletion below reports
			// through the caller's handler.
			YuntxMsgManger.getInstance(context).deleteGroupByGroupId(groupid,whattodo,null);
			YuntxMsgManger.getInstance(context).delGroupPersionByGroupId(groupid, whattodo, null);
			YuntxMsgManger.getInstance(context).delGroupHistoryMessage(groupid, whattodo, null);
			YuntxMsgManger.getInstance(context).delGroupPersionByGroupIdPuzzle(groupid, whattodo, null);
			
			// The delete key carries only the group flag 1 and the session id; its other fields
			// keep their defaults.
			YuntxNoticeMsg mYuntxNoticeMsg = new YuntxNoticeMsg();
			mYuntxNoticeMsg.setIsgroup(1);
			mYuntxNoticeMsg.setSessionid(groupid);
			YuntxMsgManger.getInstance(context).delNoticeMsg(mYuntxNoticeMsg, whattodo, handler);
			IMUtil.removeAndDeleteFile(groupid);
			
			Intent intent = new Intent();
			// The group-removed broadcast carries the id in the extra "groupid" and goes out
			// through YuntxImUtil.mContext, not the context passed in.
			intent.setAction("im_groupdisdeldis");
			intent.putExtra("groupid",groupid);
			YuntxImUtil.mContext.sendBroadcast(intent);
			
			{
				YuntxImUtil.sendBroadCastRefresh(YuntxImUtil.mContext);
			}
			
		}
	}


	/**
	 * With ecgroups null, every stored group session is removed. Example: if the stored group
	 * sessions are g1 and g2 and ecgroups holds only g1, the notice and files of g2 are deleted;
	 * g1 is kept, and its session name is filled from the group's name if it is empty.
	 */
	public static void deleteNoticegroup(Context context , List<ECGroup> ecgroups ,int whattodo , Handler handler)
	{

		List<YuntxNoticeMsg> yuntxNoticeMsgsList = YuntxMsgManger.getInstance(context).getSessionNoticeList();
		if (yuntxNoticeMsgsList !=null)
		{
			for (YuntxNoticeMsg yuntxNoticeMsg : yuntxNoticeMsgsList) 
			{
					   // Sessions that IsGroupMessage rejects are never touched.
					   if (YuntxImUtil.IsGroupMessage(yuntxNoticeMsg.getSessionid()))
					   {
						    boolean isdelete = true;

						   if (ecgroups !=null) 
						   {
							   for (ECGroup ecgroup : ecgroups)
							   {
								   if (yuntxNoticeMsg.getSessionid().equals(ecgroup.getGroupId()))
								   {
									      isdelete = false;

									      if (StringUtils.isEmpty(yuntxNoticeMsg.getSessionname()))
									      {
									    	  yuntxNoticeMsg.setSessionname(ecgroup.getName());

									    	  // Uses YuntxImUtil.mContext and the shared mHandler
									    	  // with code 1 rather than the caller's context and
									    	  // handler, so the caller's handler is not given this
									    	  // update.
									    	  YuntxMsgManger.getInstance(YuntxImUtil.mContext).updateNoticeMessage(yuntxNoticeMsg, true, 1, mHandler);
												
											}
								   }
							   }
						   }
						   
						   if (isdelete)
						   {
							   	// A fresh notice holding only the group flag and session id serves
							   	// as the delete key, as in exitImGroup.
							   	YuntxNoticeMsg mYuntxNoticeMsg = new YuntxNoticeMsg();
		                		mYuntxNoticeMsg.setIsgroup(1);
		                		mYuntxNoticeMsg.setSessionid(yuntxNoticeMsg.getSessionid());
		                		YuntxMsgManger.getInstance(context).delNoticeMsg(mYuntxNoticeMsg, whattodo, handler);
		                		IMUtil.removeAndDeleteFile(yuntxNoticeMsg.getSessionid());
						   }
					   }
			}

		}
	}
	
	
/**
 * Same reconciliation as deleteNoticegroup, but against bare group ids and without renaming kept
 * sessions; a null FhimGroupids removes every group session.
 */
public static void deleteNoticegroupFhim(Context context , String[] FhimGroupids ,int whattodo , Handler handler){
		
		List<YuntxNoticeMsg> yuntxNoticeMsgsList = YuntxMsgManger.getInstance(context).getSessionNoticeList();
		if (yuntxNoticeMsgsList !=null) {
			for (YuntxNoticeMsg yuntxNoticeMsg : yuntxNoticeMsgsList) {
				   if (YuntxImUtil.IsGroupMessage(yuntxNoticeMsg.getSessionid())) {
					   boolean isdelete = true;

					   if (FhimGroupids !=null) {
						   for (String groupid : FhimGroupids) {
							   if (yuntxNoticeMsg.getSessionid().equals(groupid)) {
								  isdelete = false;

								  if (StringUtils.isEmpty(yuntxNoticeMsg.getSessionname())) {
									  
								}
								  // Stops scanning at the first matching id.
								  break;
							}
						}
					}
					   
					if (isdelete) {
						   	YuntxNoticeMsg mYuntxNoticeMsg = new YuntxNoticeMsg();
	                		mYuntxNoticeMsg.setIsgroup(1);
	                		mYuntxNoticeMsg.setSessionid(yuntxNoticeMsg.getSessionid());
	                		YuntxMsgManger.getInstance(context).delNoticeMsg(mYuntxNoticeMsg, whattodo, handler);
	                		IMUtil.removeAndDeleteFile(yuntxNoticeMsg.getSessionid());
					}
				}
			}

		}
	}


}
