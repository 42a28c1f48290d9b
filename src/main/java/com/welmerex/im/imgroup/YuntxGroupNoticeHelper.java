/*
 * Receives group-change notices from the IM SDK and reflects each one in local storage and in a
 * system message shown in the group chat. handleGroupNoticeMessage casts the notice by type and
 * hands it to a method on a lazily created singleton. That method updates the stored member count
 * and member rows, and may also save or exit the group or send a broadcast. It then calls
 * groupNumberChangeDetail to compose the message text, using local name lookups or, when
 * GlobalConfig.mdatatypeisonline is set, an asynchronous contact lookup whose Handler callback
 * builds the text. Saves are passed a what code (mostly 9) and mGroupNoticeHandler, which maps
 * codes to refresh broadcasts.
 */
package com.welmerex.im.imgroup;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.yuntongxun.ecsdk.im.group.ECDismissGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage.ECGroupMessageType;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECModifyGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class YuntxGroupNoticeHelper {
	
	private static final String TAG = YuntxGroupNoticeHelper.class.getSimpleName();
	
	/**
	 * Single instance created by getHelper; the handler methods keep no fields, so it only serves
	 * as the target of the dispatch calls.
	 */
	private static YuntxGroupNoticeHelper mHelper;
	
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	private static YuntxGroupNoticeHelper getHelper() { 
		if(mHelper == null) {
			
			mHelper = new YuntxGroupNoticeHelper(); 
		}
		return mHelper;
	}
	
	/**
	 * Entry point for every group notice. Each branch casts to the SDK subclass that matches the
	 * reported type. Types without a branch, and the propose type, are only logged.
	 */
	public static void handleGroupNoticeMessage(ECGroupNoticeMessage notice) {

		ECGroupMessageType type = notice.getType();
		L.d(TAG, "群组变化通知回调"+type);

		if (type == ECGroupMessageType.PROPOSE || type == ECGroupMessageType.PROPOSE) {
			// 群组申请通知
		} else if (type == ECGroupMessageType.INVITE) {
			ECInviterMsg inviterNotice = (ECInviterMsg) notice;
			getHelper().onIMInviterMsg(inviterNotice);
			
		} else if (type == ECGroupMessageType.REMOVE_MEMBER) {
			ECRemoveMemberMsg removeMemberNotice = (ECRemoveMemberMsg) notice;
			
			getHelper().onIMRemoveMemeberMsg(removeMemberNotice);
			
		} else if (type == ECGroupMessageType.QUIT) {
			ECQuitGroupMsg quitMemberNotice = (ECQuitGroupMsg) notice;
			getHelper().onIMQuitGroupMsg(quitMemberNotice);

		} else if (type == ECGroupMessageType.DISMISS) {
			ECDismissGroupMsg dismissGroupNotice = (ECDismissGroupMsg) notice;
			getHelper().onIMGroupDismissMsg(dismissGroupNotice);
			
		} else if (type == ECGroupMessageType.JOIN) {
			ECJoinGroupMsg joinGroupNotice = (ECJoinGroupMsg) notice;
			getHelper().onIMGroupJoin(joinGroupNotice);

		} else if (type == ECGroupMessageType.REPLY_INVITE) {
			ECReplyInviteGroupMsg replyNotice = (ECReplyInviteGroupMsg) notice;
			getHelper().onIMInviterJoinGroupReplyMsg(replyNotice);
			
			
		} else if (type == ECGroupMessageType.MODIFY_GROUP) { // 群变更
			ECModifyGroupMsg modifyGroupMsg = (ECModifyGroupMsg) notice;
			getHelper().onIMModifyGroupMsg(modifyGroupMsg);
		}
	}
	
	/**
	 * Counts the invited member in and stores the member row. If the invitee is the current login
	 * (compared ignoring case), the group record is also saved and refreshed from the server
	 * before the contact groups reload. Otherwise the message names the inviting admin and the
	 * member.
	 */
	private void onIMInviterMsg(ECInviterMsg notice) {
		YuntxMsgManger.getInstance(YuntxImUtil.mContext).changeGroupNumber(notice.getGroupId(), 1, true,0,null);
		YuntxGroupChange.saveGroupPersiondb(YuntxImUtil.mContext, notice.getGroupId(), notice.getMember(),0,null);
		if(IMUtil.getMineLoginName().equalsIgnoreCase(notice.getMember())){
			YuntxGroupInfo mGroup = YuntxGroupInfo.changeGroup(notice);
			YuntxGroupChange.saveOrChangeGroupdb(YuntxImUtil.mContext, mGroup,0,null);
			ImCoreHelperManger.getInstance().getGroupDetail(mGroup.getGroupid(), null,null);
			YuntxGroupManger.getInstance().getGroupitDetailYun(mGroup.getGroupid());
			
			
			YuntxImUtil.refreshContactGroup();
			// Both accounts are passed empty because the isinviteme text names no one; 9 is the
			// what code that mGroupNoticeHandler turns into a sendBroadCastRefresh call.
			groupNumberChangeDetail(groupNumberchange_isinviteme, notice.getGroupId(), "", "", 9, mGroupNoticeHandler);
		}else{
			groupNumberChangeDetail(groupNumberchange_isinviteother, notice.getGroupId(), notice.getAdmin(), notice.getMember(), 9, mGroupNoticeHandler);
			
		}
	}
	/**
	 * Decrements the member count and deletes the member from both member tables before the
	 * message is written. The admin is passed empty, so groupNumberChangeDetail falls back to the
	 * stored group owner as the remover.
	 */
	private void onIMRemoveMemeberMsg(ECRemoveMemberMsg notice) {
		YuntxMsgManger.getInstance(YuntxImUtil.mContext).changeGroupNumber(notice.getGroupId(), 1, false,0,null);
		YuntxGroupChange.delGroupPersiondb(YuntxImUtil.mContext, notice.getGroupId(), notice.getMember(),0,null);
		YuntxGroupChange.delGroupPersiondbPuzzle(YuntxImUtil.mContext, notice.getGroupId(), notice.getMember(),0,null);
		groupNumberChangeDetail(groupNumberchange_isrmove, notice.getGroupId(), "", notice.getMember(), 9, mGroupNoticeHandler);
		
		// Compared case-sensitively with GlobalConfig.im_account. When the removed member is this
		// user, the group is exited and the member-list screens get a broadcast carrying the group
		// id.
		if(GlobalConfig.im_account.equals(notice.getMember())){
			YuntxGroupChange.exitImGroup(YuntxImUtil.mContext, notice.getGroupName(), notice.getGroupId(), groupNumberchange_isdimiss,mGroupNoticeHandler);

			Intent intent = new Intent();
			intent.setAction("im_groupdisdeldis");//群成员列表刷新
			intent.putExtra("groupid", notice.getGroupId());
			YuntxImUtil.mContext.sendBroadcast(intent);
		}
	}
	/**
	 * When another member quits, the same count and table updates as a removal are made and a
	 * leave message is written. When the current login quits, only exitImGroup runs and no leave
	 * message is added.
	 */
	private void onIMQuitGroupMsg(ECQuitGroupMsg quitMemberNotice) {
		if(!quitMemberNotice.getMember().equals(IMUtil.getMineLoginName())){
			YuntxMsgManger.getInstance(YuntxImUtil.mContext).changeGroupNumber(quitMemberNotice.getGroupId(), 1, false,0,null);
			YuntxGroupChange.delGroupPersiondb(YuntxImUtil.mContext, quitMemberNotice.getGroupId(), quitMemberNotice.getMember(),0,null);
			YuntxGroupChange.delGroupPersiondbPuzzle(YuntxImUtil.mContext, quitMemberNotice.getGroupId(), quitMemberNotice.getMember(),0,null);
			groupNumberChangeDetail(groupNumberchange_isleave, quitMemberNotice.getGroupId(), "", quitMemberNotice.getMember(), 9, mGroupNoticeHandler);
		}else{
			YuntxGroupChange.exitImGroup(YuntxImUtil.mContext, quitMemberNotice.getGroupName(), quitMemberNotice.getGroupId(),groupNumberchange_isdimiss,
					mGroupNoticeHandler);
		}

	}
	/**
	 * Writes the dismiss message with what code 0 and no handler, so this save reports to nobody.
	 * This runs before exitImGroup, and the dismiss text reads the group name from the local
	 * database.
	 */
	private void onIMGroupDismissMsg(ECDismissGroupMsg dismissGroupNotice) {
		groupNumberChangeDetail(groupNumberchange_isdimiss, dismissGroupNotice.getGroupId(), "", "", 0, null);
		YuntxGroupChange.exitImGroup(YuntxImUtil.mContext, dismissGroupNotice.getGroupName(), dismissGroupNotice.getGroupId(),groupNumberchange_isdimiss,
				mGroupNoticeHandler);
		Intent intent = new Intent();
		intent.setAction("im_groupdisdeldis");//群成员列表刷新
		intent.putExtra("groupid", dismissGroupNotice.getGroupId());
		YuntxImUtil.mContext.sendBroadcast(intent);
	}
	/**
	 * The notice sender fills the admin slot, so a join is worded like an invite of that member by
	 * the sender.
	 */
	private void onIMGroupJoin(ECJoinGroupMsg joinGroupNotice) {
		YuntxMsgManger.getInstance(YuntxImUtil.mContext).changeGroupNumber(joinGroupNotice.getGroupId(), 1, true,0,null);
		YuntxGroupChange.saveGroupPersiondb(YuntxImUtil.mContext, joinGroupNotice.getGroupId(), joinGroupNotice.getMember(),0,null);
		groupNumberChangeDetail(groupNumberchange_isinviteother, joinGroupNotice.getGroupId(), joinGroupNotice.getSender(), joinGroupNotice.getMember(), 9, mGroupNoticeHandler);
	}
	/**
	 * Same storage updates as an invite, but for the reply to an invite the group record itself is
	 * not saved or fetched.
	 */
	private void onIMInviterJoinGroupReplyMsg(ECReplyInviteGroupMsg replyNotice) {
		YuntxMsgManger.getInstance(YuntxImUtil.mContext).changeGroupNumber(replyNotice.getGroupId(), 1, true,0,null);
		YuntxGroupChange.saveGroupPersiondb(YuntxImUtil.mContext, replyNotice.getGroupId(), replyNotice.getMember(),0,null);
		if(IMUtil.getMineLoginName().equalsIgnoreCase(replyNotice.getMember())){
			groupNumberChangeDetail(groupNumberchange_isinviteme, replyNotice.getGroupId(), "", "", 9, mGroupNoticeHandler);
		}else{
			groupNumberChangeDetail(groupNumberchange_isinviteother, replyNotice.getGroupId(), replyNotice.getAdmin(), replyNotice.getMember(), 9, mGroupNoticeHandler);
			
		}
	}
	
	/**
	 * Handles a group edit. If the modify document carries a non-empty groupDeclared value, a chat
	 * message is written with R.string.im_groupmessage_newnotice placed before that value. The
	 * group details are then refetched. If the name differs from the stored one, the rename is
	 * pushed to the group record, the session notice, a broadcast and the shared name cache.
	 */
	private void onIMModifyGroupMsg(ECModifyGroupMsg modifyGroupMsg) {
		if(modifyGroupMsg!=null){
		
			if(StringUtils.isNotEmpty(modifyGroupMsg.getModifyDoc())){
				try {
				
				JSONObject	jsonobject=new JSONObject(modifyGroupMsg.getModifyDoc());
				
				// getString throws JSONException when the key is absent. The catch below then
				// skips only the notice message, and the detail fetch and rename check still run.
				String noticeStgring = jsonobject.getString("groupDeclared");
				if(StringUtils.isNotEmpty(noticeStgring)){
					if(StringUtils.isNotEmpty(noticeStgring)){
						noticeStgring= Utils.getString(R.string.im_groupmessage_newnotice)+ noticeStgring;
						createGroupMemberChangeMsg(modifyGroupMsg.getGroupId(),noticeStgring, 9, mGroupNoticeHandler);
					}

				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				modifyGroupMsg.getModifyDoc();
			}
			YuntxGroupManger.getInstance().getGroupitDetailYun(modifyGroupMsg.getGroupId());
			
			YuntxGroupInfo yuntxGroupInfo=YuntxMsgManger.getInstance(YuntxImUtil.mContext).getGroupByGroupId(modifyGroupMsg.getGroupId());
			
			// A null name in the notice, or a group not stored locally, leaves every local name
			// unchanged.
			if(yuntxGroupInfo!=null&&modifyGroupMsg.getGroupName()!=null&&!modifyGroupMsg.getGroupName().equals(yuntxGroupInfo.getName())){
				yuntxGroupInfo.setName(modifyGroupMsg.getGroupName());
				YuntxGroupChange.saveOrChangeGroupdb(YuntxImUtil.mContext, yuntxGroupInfo,0,null);
				
				YuntxNoticeMsg yuntxNoticeMsg=YuntxMsgManger.getInstance(YuntxImUtil.mContext).getSessionNoticeById(modifyGroupMsg.getGroupId());
				if(yuntxNoticeMsg!=null){
					yuntxNoticeMsg.setSessionname(modifyGroupMsg.getGroupName());
					// The session list entry keeps its own copy of the name, so it is updated
					// separately from the group record.
					YuntxMsgManger.getInstance(YuntxImUtil.mContext).updateNoticeMessage(yuntxNoticeMsg, true, 1, mGroupNoticeHandler);
				}
				 
				Intent intent = new Intent();
				intent.putExtra("groupid", modifyGroupMsg.getGroupId());
				intent.putExtra("groupname", modifyGroupMsg.getGroupName());
				intent.setAction("im_groupname_change");
				YuntxImUtil.mContext.sendBroadcast(intent);
				
				// Keeps the in-memory group-name cache in step with the database, keyed by group
				// id.
				YuntxImUtil.groupNameHashmap.put(modifyGroupMsg.getGroupId(), modifyGroupMsg.getGroupName());
			}
			
		}
	}
	 /**
	  * Created when the class initializes. The no-argument Handler constructor binds it to the
	  * Looper of that thread, so handleMessage runs there.
	  */
	 static Handler mGroupNoticeHandler = new Handler(){
		
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 1 (groupNumberchange_create) and 6 (groupNumberchange_isdimiss) send the
			// com.fh.im.notice broadcast, and 6 also reloads the contact groups. Code 9 sends the
			// general refresh, and any other code, including 0, is ignored.
			switch (msg.what) {
			case groupNumberchange_create:
				Intent intent = new Intent();
				intent.setAction("com.fh.im.notice");
				YuntxImUtil.mContext.sendBroadcast(intent);
				break;
			case groupNumberchange_isdimiss:
				Intent intent1 = new Intent();
				intent1.setAction("com.fh.im.notice");
				YuntxImUtil.mContext.sendBroadcast(intent1);
				 YuntxImUtil.refreshContactGroup();
				break;
			case 9:
				YuntxImUtil.sendBroadCastRefresh(YuntxImUtil.mContext);
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Change types used by groupNumberChangeDetail and as Message.what codes: create is 1,
	 * isinviteme 2, isinviteother 3, isrmove 4, isleave 5 and isdimiss 6.
	 */
	public static final int groupNumberchange_create = 1;
	public static final int groupNumberchange_isinviteme = groupNumberchange_create + 1;
	public static final int groupNumberchange_isinviteother= groupNumberchange_isinviteme + 1;
	public static final int groupNumberchange_isrmove= groupNumberchange_isinviteother + 1;
	public static final int groupNumberchange_isleave= groupNumberchange_isrmove + 1;
	public static final int groupNumberchange_isdimiss= groupNumberchange_isleave + 1;
	
	/**
	 * Builds and stores the chat message for one change type. adminCountt and NumberConunt are IM
	 * accounts for the acting admin and the affected member. In offline mode the names are
	 * resolved at once and the message is written before returning. In online mode the message is
	 * written only inside the lookup callback, when it receives what 1111.
	 */
	public static void groupNumberChangeDetail(int type,String groupid,String adminCountt,String NumberConunt,int whattodo,Handler handler){
		if(!GlobalConfig.mdatatypeisonline){
			// An empty admin is replaced by the stored group owner. If the group is not stored,
			// the empty value is kept.
			if(StringUtils.isEmpty(adminCountt)){
				YuntxGroupInfo mYuntxGroupInfo= YuntxMsgManger.getInstance(YuntxImUtil.mContext).getGroupByGroupId(groupid);
				if(mYuntxGroupInfo!=null){
					adminCountt=mYuntxGroupInfo.getOwner();
				}
			}
			
			final String adminCount =adminCountt;
			String adminName= YuntxImUtil.getImAcountName(adminCount);
			String numberName= YuntxImUtil.getImAcountName(NumberConunt);
			switch (type) {
			case groupNumberchange_create:
				createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_creategroupsuc), whattodo, handler);
				createGroupChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_creategroupsuc), whattodo, handler);
				break;
				
			case groupNumberchange_isinviteme:
				createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_youarethegroupmember), whattodo, handler);
				
				break;
			case groupNumberchange_isinviteother:
				if(adminCount!=null&&adminCount.equals(IMUtil.getMineLoginName())){
					createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_invite)+numberName+Utils.getString(R.string.im_groupmessage_joingroup), whattodo, handler);
					
				}else{
					createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_invite)+numberName+Utils.getString(R.string.im_groupmessage_joingroup), whattodo, handler);
				}
				
				break;
			case groupNumberchange_isrmove:
				// When the remover is the current login, the text opens with im_groupmessage_youdo
				// instead of the remover's name.
				if(adminCount!=null&&adminCount.equals(IMUtil.getMineLoginName())){
					createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_youdo)+numberName+Utils.getString(R.string.im_groupmessage_removegroup), whattodo, handler);
					
				}else{
					createGroupMemberChangeMsg(groupid,adminName+Utils.getString(R.string.im_groupmessage_do)+numberName+Utils.getString(R.string.im_groupmessage_removegroup), whattodo, handler);
				}
				break;
			case groupNumberchange_isleave:
				createGroupMemberChangeMsg(groupid,numberName+Utils.getString(R.string.im_groupmessage_exitgroup), whattodo, handler);
				break;
			case groupNumberchange_isdimiss:
				// The group name is read from the local database when the text is built, so it
				// must still be stored at that point.
				String groupName =YuntxImUtil.getGroupNameFromDB(groupid);
				createGroupMemberChangeMsg(groupid,numberName+Utils.getString(R.string.im_groupmessage_group)+groupName+Utils.getString(R.string.im_groupmessage_hasdissovle), whattodo, handler);
				break;
			default:
				break;
			}
		}else{
			if(StringUtils.isEmpty(adminCountt)){
				YuntxGroupInfo mYuntxGroupInfo= YuntxMsgManger.getInstance(YuntxImUtil.mContext).getGroupByGroupId(groupid);
				if(mYuntxGroupInfo!=null){
					adminCountt=mYuntxGroupInfo.getOwner();
				}
			}
			// Declared final so the anonymous Handler below can capture it.
			final String adminCount =adminCountt;
			final HashMap<String,String> persondetail=new HashMap<String, String>();
			// Both accounts go in one comma-joined request; for admin "a1" and member "b2" it is
			// "a1,b2".
			String imaccounts=adminCount+","+NumberConunt;
			EnterDetailInfo enterDetailInfo=new EnterDetailInfo();
			// The second argument identifies the current user as the account and the ecid joined
			// by "@". The Handler callback receives the resolved contacts later.
			ArrayList<EnterDetailInfo> personDetailInfoList= ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(imaccounts,Global.getInstance().getPersonInfo().getAccount()+"@"+Global.getInstance().getSettinfo().getEcid(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1111:
						EnterDetailInfo enterDetailInfo=new EnterDetailInfo();
						ArrayList<EnterDetailInfo> persioninfos=new ArrayList<EnterDetailInfo>();
						// msg.obj is taken to be the list of resolved contacts; a null list leaves
						// the map with only what was added after the request returned.
						persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
						if(persioninfos!=null){
							for (int i = 0; i < persioninfos.size(); i++) {
								EnterDetailInfo personDetailInfo = persioninfos.get(i);
								persondetail.put(personDetailInfo.im_account,personDetailInfo.mName);
							}
						}
						
						// Names come from the shared map, keyed by IM account.
						String adminName= persondetail.get(adminCount);
						String numberName= persondetail.get(NumberConunt);
						switch (type) {
						case groupNumberchange_create:
							createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_creategroupsuc), whattodo, handler);
							createGroupChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_creategroupsuc), whattodo, handler);
							break;
							
						case groupNumberchange_isinviteme:
							createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_youarethegroupmember), whattodo, handler);
							
							break;
						case groupNumberchange_isinviteother:
							if(adminCount!=null&&adminCount.equals(IMUtil.getMineLoginName())){
								createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_invite)+numberName+Utils.getString(R.string.im_groupmessage_joingroup), whattodo, handler);
								
							}else{
								createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_invite)+numberName+Utils.getString(R.string.im_groupmessage_joingroup), whattodo, handler);
							}
							
							break;
						case groupNumberchange_isrmove:
							if(adminCount!=null&&adminCount.equals(IMUtil.getMineLoginName())){
								createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_youdo)+numberName+Utils.getString(R.string.im_groupmessage_removegroup), whattodo, handler);
								
							}else{
								createGroupMemberChangeMsg(groupid,adminName+Utils.getString(R.string.im_groupmessage_do)+numberName+Utils.getString(R.string.im_groupmessage_removegroup), whattodo, handler);
							}
							break;
						case groupNumberchange_isleave:
							createGroupMemberChangeMsg(groupid,numberName+Utils.getString(R.string.im_groupmessage_exitgroup), whattodo, handler);
							break;
						case groupNumberchange_isdimiss:
							String groupName =YuntxImUtil.getGroupNameFromDB(groupid);
							createGroupMemberChangeMsg(groupid,numberName+Utils.getString(R.string.im_groupmessage_group)+groupName+Utils.getString(R.string.im_groupmessage_hasdissovle), whattodo, handler);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
			});
			// Copies any contacts returned at once into the same map the callback reads. The
			// returned list itself is not used to build any message here.
			if(personDetailInfoList!=null&&personDetailInfoList.size()>0){
				for (int i = 0; i < personDetailInfoList.size(); i++) {
					EnterDetailInfo personDetailInfo = personDetailInfoList.get(i);
					String imacount=personDetailInfo.im_account;
					persondetail.put(imacount,personDetailInfo.mName);
				}
			
			}
			
		}
		
		
		
		
	}
/**
 * Writes the single message for accounts the current user invited, listing all their names joined
 * by "、 ". For ["a","b"] offline the text is im_groupmessage_youinvite, then nameA、 nameB, then
 * im_groupmessage_joingroup. NumberConunt must be non-null, because both branches read its length.
 */
public static void groupNumberChangeDetail(String groupid,String adminCount,String[] NumberConunt,int whattodo,Handler handler){
		if(NumberConunt!=null&&NumberConunt.length>=0){
		}
		String names="";
		if(!GlobalConfig.mdatatypeisonline){
			for (int i = 0; i < NumberConunt.length; i++) {
				if(i==0){
					names=names+YuntxImUtil.getImAcountName(NumberConunt[i]);
				}else{
					names=names+"、 "+YuntxImUtil.getImAcountName(NumberConunt[i]);
				}
			}
			createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_youinvite)+names+Utils.getString(R.string.im_groupmessage_joingroup), whattodo, handler);
		}else{
			final HashMap<String,String> persondetail=new HashMap<String, String>();
			String imaccounts="";
			for (int i = 0; i < NumberConunt.length; i++) {
				// Every account is followed by a comma, so ["a","b"] becomes "a,b,", with a
				// trailing comma.
				String imc = NumberConunt[i]+",";
				imaccounts+=imc;
			}
			EnterDetailInfo enterDetailInfo=new EnterDetailInfo();
			ArrayList<EnterDetailInfo> personDetailInfoList= ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(imaccounts,Global.getInstance().getPersonInfo().getAccount()+"@"+Global.getInstance().getSettinfo().getEcid(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// 1111 first merges the resolved contacts into the map and then builds the
					// names, in the same order as NumberConunt.
					case 1111:
						String names="";
						EnterDetailInfo enterDetailInfo=new EnterDetailInfo();
						ArrayList<EnterDetailInfo> persioninfos=new ArrayList<EnterDetailInfo>();
						persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
						if(persioninfos!=null){
							for (int i = 0; i < persioninfos.size(); i++) {
								EnterDetailInfo personDetailInfo = persioninfos.get(i);
								persondetail.put(personDetailInfo.im_account,personDetailInfo.mName);
							}
						}
						
						for (int i = 0; i < NumberConunt.length; i++) {
							if(i==0){
								names=names+persondetail.get(NumberConunt[i]);
							}else{
								names=names+"、 "+persondetail.get(NumberConunt[i]);
							}
						}
						createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_youinvite)+names+Utils.getString(R.string.im_groupmessage_joingroup), whattodo, handler);
						
						break;
						
					// 1112 builds the text from whatever the map already holds, without reading
					// msg.obj.
					case 1112:
						String names1="";
						for (int i = 0; i < NumberConunt.length; i++) {
							if(i==0){
								names1=names1+persondetail.get(NumberConunt[i]);
							}else{
								names1=names1+"、 "+persondetail.get(NumberConunt[i]);
							}
						}
						createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_youinvite)+names1+Utils.getString(R.string.im_groupmessage_joingroup), whattodo, handler);
						
					break;	
					default:
						break;
					}
				}
			});
			// Fills the shared map from the immediate result, so code 1112 can use these names.
			if(personDetailInfoList!=null&&personDetailInfoList.size()>0){
				for (int i = 0; i < personDetailInfoList.size(); i++) {
					EnterDetailInfo personDetailInfo = personDetailInfoList.get(i);
					String imacount=personDetailInfo.im_account;
					persondetail.put(imacount,personDetailInfo.mName);
				}
			
			}
		}
		
	}
	/**
	 * Saves a local system message (body type 10) in the group's chat, timestamped now and marked
	 * as sent by the current login. whattodo and handler are passed through to the save call
	 * unchanged.
	 */
	public static void createGroupMemberChangeMsg(String groupid, String detailmsg,int whattodo,Handler handler){
		YuntxBaseMsg mYuntxBaseMsg=new YuntxBaseMsg( );
		mYuntxBaseMsg.setSessionid(groupid);// 群聊为群组ID，单聊为IM好友ID
		mYuntxBaseMsg.setMessagebodytype(10);//消息类型
		mYuntxBaseMsg.setTimestamp(System.currentTimeMillis());//设定时间戳
		mYuntxBaseMsg.setFrom(IMUtil.getMineLoginName());// 代表发送者	
		mYuntxBaseMsg.setText(detailmsg);
		YuntxMsgManger.getInstance(YuntxImUtil.mContext).saveYuntxGroupMsg(mYuntxBaseMsg, whattodo, handler);
	}
	/**
	 * Builds the session-list notice for a group: its name is read from the local database, it is
	 * flagged as a group (1), and its id is the current time in milliseconds as text.
	 */
	public static void createGroupChangeMsg(String groupid, String detailmsg,int whattodo,Handler handler) {
		YuntxNoticeMsg mYuntxBaseMsg=new YuntxNoticeMsg( );		
		mYuntxBaseMsg.setSessionid(groupid);// 群聊为群组ID，单聊为IM好友ID
		mYuntxBaseMsg.setMessagebodytype(10);//消息类型
		mYuntxBaseMsg.setTimestamp(System.currentTimeMillis());//设定时间戳
		mYuntxBaseMsg.setFrom(IMUtil.getMineLoginName());// 代表发送者	
		mYuntxBaseMsg.setSessionname(YuntxImUtil.getGroupNameFromDB(groupid));
		mYuntxBaseMsg.setText(detailmsg);
		mYuntxBaseMsg.setMessageid(System.currentTimeMillis()+"");
		mYuntxBaseMsg.setIsgroup(1);
		createGroupNoticeMessage(mYuntxBaseMsg);
		}
	
	/**
	 * Posts the notice update 500 ms later on a new Handler. The no-argument constructor needs a
	 * Looper on the calling thread and throws RuntimeException without one.
	 */
	public static void createGroupNoticeMessage(final YuntxNoticeMsg mYuntxBaseMsg){
		Handler mhHandler=new Handler();
		mhHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Passes what code 6, which equals groupNumberchange_isdimiss, together with
				// mGroupNoticeHandler.
				YuntxMsgManger.getInstance(YuntxImUtil.mContext).updateNoticeMessage(mYuntxBaseMsg, true, 6, mGroupNoticeHandler);
				
			}
		}, 500);
	
	}
	
	
}
