/*
 * Shows the settings screen for one IM group chat and carries out the user's changes: renaming,
 * editing the notice, adding and removing members, toggling no-disturb, clearing history, and
 * leaving, dissolving or transferring the group. initData reads the chat info passed under
 * "msgChatInfo", looks up the local group record and fills the views and grid adapter. Member
 * reloads go through mHandler: sysImMember posts QUERY_IMGROUPMEMBER_OK, which fetches members,
 * refreshes the adapter and title, and schedules a debounced 1024 message that builds avatar
 * bitmaps into the static groupHeaderHashMap. Server calls report back through mHandler,
 * groupNoticeHandler or mImGroupHandler, and the caller gets its answer through setResult, either
 * "todeleteandclose" or the updated "msgChatInfo".
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.AddContactActivity;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.IMGroupInfoAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ActionSheetDialog;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.FHGridView;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The caller reads the result intent. "todeleteandclose" set to true means the group is gone or
 * was left. "msgChatInfo" carries the possibly renamed chat info, whose disturb flag is updated on
 * the back key.
 */
public class IMGroupInfoActivity extends BaseActivity{
	private FHGridView gridview;
	private RelativeLayout msnSend, group_chat_notice_lay;
	private LinearLayout phoneCall;
	private TextView mobileark_message_group_name, mobileark_message_groupout,
			mobileark_message_note, group_chat_notice_content;
	private ToggleButton ring_tb;
	/**
	 * This is the local record of the group, looked up by the chat's group ID. When it is null,
	 * initData finishes the activity. refreshChangeOwner reloads it after an owner change.
	 */
	private GetIMGroupResponse.IMGroupInfo groupInfos;
	/**
	 * The members shown in the grid. Each reload replaces the list rather than changing it, so
	 * adapter.setdata must follow every replacement or the grid keeps showing the old list.
	 */
	private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();
	/**
	 * This map is static and shared by every instance. It maps a group id to at most five member
	 * avatars. A group with exactly one member gets a null entry. Background threads write to it.
	 */
	public static HashMap<String, ArrayList<Bitmap>> groupHeaderHashMap = new HashMap<String, ArrayList<Bitmap>>();
	private IMGroupInfoAdapter adapter;
	/**
	 * loginusername is built as account@ecid. imgroupname holds the name as loaded. newimgroupname
	 * holds a rename waiting for its server result and is cleared on failure.
	 */
	private String loginusername = "", imgroupname = "", newimgroupname = "";
	private boolean isowner = false;
	private String titleinfo = "";
	/**
	 * Request code for the member picker. The other requests use literal codes: 1112 for the name,
	 * 1113 for the notice, 4 for a transfer, and 11 for a person detail.
	 */
	public static final int ADDIMGROUPMEMBER = 1111;
	/**
	 * Set after the chat history is cleared. While it is false, the mobark_img_first click does
	 * nothing.
	 */
	private boolean deleteImGroupChatHistory = false;
	private ArrayList<Bitmap> groupHeaderImg = new ArrayList<Bitmap>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Key into groupHeaderHashMap. It holds a single space until the handler for message 1024 sees
	 * a non-empty member list and copies groupInfos.group_id into it.
	 */
	private String groupId = " ";
	/**
	 * Set just before a notice change is sent, so the success branch of groupNoticeHandler can
	 * display the text that was submitted.
	 */
	private String new_group_notice;
	private DisplayImageOptions options;

	/**
	 * Chat descriptor from the starting intent. The rename and disturb changes are written into it
	 * and it is handed back to the caller when the screen closes.
	 */
	private GoMessageChatActivityInfo mGoMessageChatActivityInfo;
	private MyBroadcastReciver noticeBroadcastReciver;
	private RelativeLayout relayout_discuss_to_group,relayout_transfer_manager;

	/**
	 * Reacts to the "im_groupdisdeldis" broadcast for this group only. It compares the "groupid"
	 * extra with groupInfos.im_groupid, or with the chat info's group ID when no group record is
	 * loaded. On a match it sets the close result and shows IMUtil.delGroupDialog; finishing is
	 * left to that dialog.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("im_groupdisdeldis")) {
				String groupid = intent.getStringExtra("groupid");
				if (groupInfos != null) {
					if (groupInfos != null && groupInfos.im_groupid != null
							&& groupInfos.im_groupid.equals(groupid)) {
						Intent close = new Intent();
						close.putExtra("todeleteandclose", true);
						IMGroupInfoActivity.this.setResult(RESULT_OK, close);

						IMUtil.delGroupDialog(context, null);
					}
				} else {
					if (mGoMessageChatActivityInfo != null
						&& mGoMessageChatActivityInfo.getGroupID() != null
						&& mGoMessageChatActivityInfo.getGroupID().equals(
									groupid)) {
						Intent close = new Intent();
						close.putExtra("todeleteandclose", true);
						IMGroupInfoActivity.this.setResult(RESULT_OK, close);

						IMUtil.delGroupDialog(context, null);
					}
				}

			}
		}

	}
	
	/**
	 * Receives only the result of changeGroupNotice sent from onActivityResult. The same constants
	 * as the rename result are reused, but this separate handler keeps the two cases from being
	 * confused.
	 */
	private Handler groupNoticeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case YuntxConstant.CHANGE_IMGROUP_OK:
				group_chat_notice_content.setText(new_group_notice);
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_change_notice),
						Toast.LENGTH_SHORT).show();
				break;
			case YuntxConstant.CHANGE_IMGROUP_ERROR:
				Toast.makeText(
						IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_change_notice_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Main dispatcher for member loads and for the results of every group operation except notice
	 * changes. It runs on the main thread, so its branches can touch views directly. Results from
	 * the core helper arrive here because this handler is passed to each request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Serves as the reload trigger posted by sysImMember. Nothing happens unless a group
			// record with a non-empty count is loaded.
			case YuntxConstant.QUERY_IMGROUPMEMBER_OK: {
				if (groupInfos != null
						&& !TextUtils.isEmpty(groupInfos.count)) {
					titleinfo = Utils.getString(R.string.im_group_chatmessage);
					// In online mode the members come from the server through this callback. what
					// 1 delivers the list; what 2 falls back to the local database.
					if (GlobalConfig.mdatatypeisonline) {
						Handler callback = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1: {
									detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
									// Dropping any pending 1024 before posting a new one debounces
									// the avatar rebuild. For example, two reloads 300 ms apart
									// produce a single rebuild, 800 ms after the second one.
									mHandler.removeMessages(1024);// 删除上一次地消息
									Message msgnew = new Message();
									msgnew.obj = detailInfos;
									msgnew.what = 1024;
									mHandler.sendMessageDelayed(msgnew, 800);
									// 设置数据
									if (adapter != null) {
										adapter.setdata(detailInfos);
										adapter.setShowDeleteIcon(false);
									}
									if (groupInfos != null
											&& !TextUtils
													.isEmpty(groupInfos.count)) {
										titleinfo = Utils
												.getString(R.string.im_group_chatmessage)
												+ "("
												+ detailInfos.size() + ")";
									}
									// Here the title shows the real member count once the online
									// list has arrived, for example a list of 5 gives the
									// chat-message label followed by "(5)".
									setTitle(titleinfo);
								}
									break;
								case 2: {
									// The local fallback refreshes only the grid. It does not
									// schedule an avatar rebuild and does not change the title.
									detailInfos = getmember(groupInfos.group_id);
									if (adapter != null) {
										adapter.setdata(detailInfos);
										adapter.setShowDeleteIcon(false);
									}
								}
									break;
								}
							}
						};
						IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(
								getApplicationContext(), groupInfos.group_id,
								callback);
					} else {
						// Offline mode reads the local database synchronously, then follows the
						// same debounce and adapter steps as the online path.
						detailInfos = getmember(groupInfos.group_id);
						mHandler.removeMessages(1024);// 删除上一次地消息
						Message msgnew = new Message();
						msgnew.obj = detailInfos;
						msgnew.what = 1024;
						mHandler.sendMessageDelayed(msgnew, 800);
						// 设置数据
						if (adapter != null) {
							adapter.setdata(detailInfos);
							adapter.setShowDeleteIcon(false);
						}
					}

					// In online mode this runs before the callback delivers, so the count reflects
					// the previous list. The callback later replaces the title with the new count.
					if (groupInfos != null
							&& !TextUtils.isEmpty(groupInfos.count)) {
						titleinfo = Utils
								.getString(R.string.im_group_chatmessage)
								+ "("
								+ detailInfos.size() + ")";
					}
					setTitle(titleinfo);
				}

				break;
			}
			// Rebuilds the group avatar set from the member list carried in msg.obj, which was
			// captured when the message was posted.
			case 1024:
				detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;

				groupHeaderImg = new ArrayList<Bitmap>();
				L.e("count", "count");
				// 动态设置群头像
				if (detailInfos.size()>0) {
					groupId = groupInfos.group_id;
				}
				// Only groups with two or more members get a composite avatar. A single member
				// stores null below, and an empty list leaves the map untouched.
				if (detailInfos.size() > 1) {
					// Loads images synchronously, so this work stays off the main thread. It works on
					// this rebuild's members, list and group, which a later reload does not touch.
					final ArrayList<IMGroupMemberInfo> detailInfos = IMGroupInfoActivity.this.detailInfos;
					final ArrayList<Bitmap> groupHeaderImg = IMGroupInfoActivity.this.groupHeaderImg;
					final String groupId = IMGroupInfoActivity.this.groupId;
					new Thread() {
						public void run() {
							int headerLength;
							// At most the first 10 members are examined. Only the first 5 distinct
							// bitmaps are kept for the composite, but every bitmap is still saved
							// through saveGroupPuzzle.
							if(detailInfos.size() >= 10){
								headerLength = 10;
							}else{
								headerLength = detailInfos.size();
							}
							for (int i = 0; i < headerLength; i++) {
								// Members whose mShortNamePY is empty are skipped entirely; they
								// contribute no image and nothing is saved for them.
								if (!TextUtils
										.isEmpty(detailInfos.get(i).info.mShortNamePY)) {
									if (!TextUtils
											.isEmpty(detailInfos.get(i).info.mPhoto)) {
										// loadImageSync blocks until the image is fetched or
										// decoded, which is why this loop runs on its own thread.
										Bitmap loadedImage = imageLoader.loadImageSync(detailInfos.get(i).info.mPhoto);

										YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
										mYuntxGroupPersionInfo.setGroupid(groupId);
										mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
										mYuntxGroupPersionInfo.bitmap = loadedImage;
										YuntxMsgManger.getInstance(
												getApplicationContext())
												.saveGroupPuzzle(
														mYuntxGroupPersionInfo,
														0, null);
										// The contains check skips a bitmap that is already in the
										// list, such as the same cached image returned for two
										// members, so the five slots go to different pictures.
										if(groupHeaderImg.size() < 5){
											if(!groupHeaderImg.contains(loadedImage)){
												groupHeaderImg.add(loadedImage);
											}
										}
									} else {
										// Members without a photo get a generated avatar. A
										// CircleView draws their icon text from IMUtil.setIconText
										// and is captured through its drawing cache.
										CircleView view = new CircleView(
												getApplicationContext());
										view.setDrawingCacheEnabled(true);
										view.setGravity(Gravity.CENTER);
										if (!TextUtils
												.isEmpty(detailInfos.get(i).info.im_account)) {
											view.setPadding(5, 5, 5, 5);
											view.setTextColor(Color
													.parseColor("#ffffff"));
											view.setTextSize(15);
											IMUtil.setIconText(view,
													detailInfos.get(i).info);

											// The view is never attached to a window. Measuring
											// with UNSPECIFIED lets it take its natural size, and
											// layout must give it bounds before getDrawingCache
											// can return a bitmap with content.
											int w = View.MeasureSpec
													.makeMeasureSpec(
															0,
															View.MeasureSpec.UNSPECIFIED);
											int h = View.MeasureSpec
													.makeMeasureSpec(
															0,
															View.MeasureSpec.UNSPECIFIED);
											view.measure(w, h);

											int width = view.getMeasuredWidth();
											int height = view
													.getMeasuredHeight();
											view.layout(0, 0, width, height);
											Bitmap bitmap = view
													.getDrawingCache();
											YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
											mYuntxGroupPersionInfo.setGroupid(groupId);
											mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
											mYuntxGroupPersionInfo.bitmap = bitmap;
											YuntxMsgManger.getInstance(
													getApplicationContext())
													.saveGroupPuzzle(
															mYuntxGroupPersionInfo,
															0, null);
											if(groupHeaderImg.size() < 5){
												if(!groupHeaderImg.contains(bitmap)){
													groupHeaderImg.add(bitmap);
												}
											}
										}
									}
								}
							}
							// The map entry is written only after the loop, so readers see either
							// the previous entry or the complete new list for this group.
							groupHeaderHashMap.put(groupId, groupHeaderImg);
						};
					}.start();
				}

				if (detailInfos.size() == 1) {
					groupHeaderHashMap.put(groupId, null);
				}

				break;
			// Builds the title from the server's count field instead of the loaded list size.
			case 1080:
				titleinfo = Utils.getString(R.string.im_group_chatmessage);
				if (groupInfos != null
						&& !TextUtils.isEmpty(groupInfos.count)) {
					titleinfo = Utils.getString(R.string.im_group_chatmessage)
							+ "(" + groupInfos.count + ")";
				}
				setTitle(titleinfo);
				break;
			// After a member is removed, the group detail is fetched again using im_groupid, or ""
			// when there is no group record. The reload then arrives through this same handler.
			case YuntxConstant.DELETE_IMGROUPMEMBER_OK:
				// 重新获取成员
				ImCoreHelperManger.getInstance().getGroupDetail(
						groupInfos == null ? "" : groupInfos.im_groupid,
						mHandler,
						groupInfos == null ? "" : groupInfos.im_groupid);
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_delmembersuc),
						Toast.LENGTH_SHORT).show();
				break;
			case YuntxConstant.DELETE_IMGROUPMEMBER_ERROR:
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_delmembererror),
						Toast.LENGTH_SHORT).show();
				// The notifyDataSetChanged call redraws the grid so that a failed removal still
				// shows the member.
				adapter.notifyDataSetChanged();
				break;
			// Dissolving succeeded. exitImGroup is told to report on mImGroupHandler with code 7,
			// and that handler closes the screen with the delete result.
			case YuntxConstant.DELETE_IMGROUP_OK:
				// 解散群组成功 刷新群列表并退出群聊聊天界面
				YuntxGroupChange.exitImGroup(
						getApplicationContext(),
						mGoMessageChatActivityInfo.getUserOrGroupName(),
						mGoMessageChatActivityInfo.getGroupID(), 7,
						mImGroupHandler);
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_delgroupsuc),
						Toast.LENGTH_SHORT).show();
				break;
			case YuntxConstant.DELETE_IMGROUP_ERROR:
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_delgrouperror),
						Toast.LENGTH_SHORT).show();
				break;
			// Leaving the group succeeded. Unlike a dissolve, the screen closes here directly
			// instead of waiting for a callback.
			case YuntxConstant.LOGOUT_IMGROUPMEMBER_OK:
				// 退出群组成功 刷新群列表并退出群聊聊天
				YuntxGroupChange.exitImGroup(getApplicationContext(),
						mGoMessageChatActivityInfo.getUserOrGroupName(),
						mGoMessageChatActivityInfo.getGroupID(), 0, null);
				Intent toclose = new Intent();
				toclose.putExtra("todeleteandclose", true);
				setResult(RESULT_OK, toclose);
				finish();
				break;
			case YuntxConstant.LOGOUT_IMGROUPMEMBER_ERROR:
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_exiterror),
						Toast.LENGTH_SHORT).show();
				break;
			// Rename succeeded. The pending name wins over the original and is copied into the
			// chat info so the caller sees it. The detail and member reloads then refresh the
			// count and the title.
			case YuntxConstant.CHANGE_IMGROUP_OK:
				String name = TextUtils.isEmpty(newimgroupname) ? imgroupname
						: newimgroupname;
				mobileark_message_group_name.setText(name);
				if (mGoMessageChatActivityInfo != null) {
					mGoMessageChatActivityInfo.setUserOrGroupName(name);
				}
				if (groupInfos != null
						&& !TextUtils.isEmpty(groupInfos.count)) {
					if (TextUtils.isEmpty(titleinfo)) {
						titleinfo = Utils
								.getString(R.string.im_group_chatmessage);
					}
					titleinfo = Utils.getString(R.string.im_group_chatmessage)
							+ "(" + groupInfos.count + ")";
				}
				ImCoreHelperManger.getInstance().getGroupDetail(
						groupInfos == null ? "" : groupInfos.im_groupid,
						mHandler,
						groupInfos == null ? "" : groupInfos.im_groupid);
				// 刷新群成员
				sysImMember();
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_changenamesuc),
						Toast.LENGTH_SHORT).show();
				break;
			// Clearing the pending name makes the next rename compare against imgroupname again.
			// The shown name was never changed, so it needs no reset.
			case YuntxConstant.CHANGE_IMGROUP_ERROR:
				titleinfo = Utils.getString(R.string.im_group_chatmessage);
				newimgroupname = "";
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_changenameerror),
						Toast.LENGTH_SHORT).show();
				break;
			// Re-enables the toggle that the check listener disabled while the request was in
			// flight.
			case YuntxConstant.NOTDISTURB_OK:
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_settingsuc), Toast.LENGTH_SHORT).show();
				ring_tb.setEnabled(true);
				break;
			case YuntxConstant.NOTDISTURB_ERROR:
				String erromsg = (String) msg.obj;
				// A null, empty or literal "null" message becomes "". For example, obj "null"
				// yields only the base error text, while obj "timeout" is appended to it.
				erromsg = TextUtils.isEmpty(erromsg) ? "" : "null"
						.equals(erromsg) ? "" : erromsg;
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_settingerror)+ erromsg, Toast.LENGTH_SHORT).show();
				ring_tb.setEnabled(true);
				break;
			// Arrives after the full group fetch requested in initData for a record without a
			// group_id. It reloads the member grid.
			case YuntxConstant.GET_IMGROUP_OK:
				sysImMember();
				break;
			case YuntxConstant.GET_YUNTXALLGROUP_ERROR:
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_getallgrouperror),
						Toast.LENGTH_SHORT).show();
				break;
			// The detail fetch failed. Members are still reloaded from whatever data is available
			// before the error toast appears.
			case 1081:
				sysImMember();
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_getgroupdetailerror),
						Toast.LENGTH_SHORT).show();
				break;
			// Owner transfer succeeded. refreshChangeOwner rereads the record, recomputes
			// ownership and redraws the buttons and grid.
			case YuntxConstant.CHANGE_IMGROUPOWNER_OK:
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_settingsuc), Toast.LENGTH_SHORT).show();
				// 重新获取成员
				refreshChangeOwner();
				break;
			case YuntxConstant.CHANGE_IMGROUPOWNER_ERROR:
				// The server text is appended exactly as received, with none of the empty or
				// "null" handling used for the disturb error.
				String erromsg_changeowner = (String) msg.obj;
				if (!TextUtils.isEmpty(erromsg_changeowner) && "null".equals(erromsg_changeowner)) {}
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_settingerror) + erromsg_changeowner,
						Toast.LENGTH_SHORT).show();
				break;
			// Reached directly or forwarded from mImGroupHandler after members are added. It
			// fetches the group detail again so the grid picks up the new members.
			case YuntxConstant.INVITE_IMGROUPMEMBER_OK:
				// 重新获取成员
				ImCoreHelperManger.getInstance().getGroupDetail(
						groupInfos == null ? "" : groupInfos.im_groupid,
						mHandler,
						groupInfos == null ? "" : groupInfos.im_groupid);
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_invitepersonsuc),
						Toast.LENGTH_SHORT).show();
				break;
			case YuntxConstant.INVITE_IMGROUPMEMBER_ERROR:
				Toast.makeText(IMGroupInfoActivity.this,
						Utils.getString(R.string.toast_im_group_invitepersonerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Receives the results of exitImGroup and addGroupMember. Code 7 means the dissolve finished
	 * and closes the screen. Code 9 means members were added and is turned into
	 * INVITE_IMGROUPMEMBER_OK for mHandler.
	 */
	Handler mImGroupHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7:
				Intent close = new Intent();
				close.putExtra("todeleteandclose", true);
				setResult(RESULT_OK, close);
				finish();
				break;
			case 9:
				// 添加群员成功,重新获取群成员
				Message message = new Message();
				message.what = YuntxConstant.INVITE_IMGROUPMEMBER_OK;
				mHandler.sendMessage(message);
				break;
			}
		}
	};


	/**
	 * The order matters. initData needs the views found in initButtonCallBack and builds the
	 * adapter and groupInfos that initCallback and the first sysImMember rely on. The receiver and
	 * the EventBus are registered here and released in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		ContactFrameworkManager.getContactInstance().sycALLIMGroup(
				loginusername, mHandler, false);
		initData();
		initNoticeBroadcast();
		initCallback();
		sysImMember();
		setTitle(titleinfo);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		initEventBus();
	}

	private void initEventBus() {
		EventBus.getDefault().register(this);
	}

	/**
	 * Unregisters the receiver and the EventBus subscriber that were registered in onCreate, so
	 * neither keeps calling into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(noticeBroadcastReciver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	};

	private void initNoticeBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("im_groupdisdeldis");
		noticeBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(noticeBroadcastReciver, intentFilter);
	}

	/**
	 * Posts the reload instead of running it inline, so it runs on a later pass of the main
	 * looper, after the current handler branch or lifecycle call returns.
	 */
	private void sysImMember() {
		Message message = new Message();
		message.what = YuntxConstant.QUERY_IMGROUPMEMBER_OK;
		mHandler.sendMessage(message);
	}

	/**
	 * An empty group id returns an empty list without querying. Otherwise the result is whatever
	 * IMUtil returns from the local database.
	 */
	private ArrayList<IMGroupMemberInfo> getmember(String groupid) {
		// 返回结果
		ArrayList<IMGroupMemberInfo> memberlist = new ArrayList<IMGroupMemberInfo>();
		if (TextUtils.isEmpty(groupid)) {
			return memberlist;
		}
		memberlist = IMUtil.getAllIMGroupMemberByGroupId(
				getApplicationContext(), groupid);
		return memberlist;
	}

	/**
	 * Wires every click target on the screen. Most of them first leave delete mode in the grid so
	 * that no stale delete icons remain.
	 */
	private void initCallback() {
		mobileark_message_group_name.setClickable(true);
		mobileark_message_group_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (adapter.getShowDeleteIcon()) {
					adapter.setShowDeleteIcon(false);
				}
				// Only the owner may rename. For anyone else the click just leaves delete mode.
				// The current name is passed along and the new one returns under request code
				// 1112.
				if (isowner) {
					Intent it = new Intent(IMGroupInfoActivity.this, IMGroupInfoSetNameActivity.class);
					it.putExtra("type", "imgrouppersonal");
					it.putExtra("imgroupname",
							mobileark_message_group_name.getText());
					startActivityForResult(it, 1112);
				}
			}
		});
		// 群组通知事件
		group_chat_notice_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				// 跳到相关Activity界面
				Intent intent = new Intent(IMGroupInfoActivity.this,
						IMGroupNoticeActivity.class);
				intent.putExtra("type", "imgrouppersonal");
				intent.putExtra("isowner", isowner);
				intent.putExtra("groupNotice",
						group_chat_notice_content.getText());
				startActivityForResult(intent, 1113);
			}
		});
		mobileark_message_groupout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (adapter.getShowDeleteIcon()) {
					adapter.setShowDeleteIcon(false);
				}
				// Non-owners always quit the group. On the non-Fhim core, an owner of a discussion
				// group also quits. Any other owner dissolves the group instead. For example, an
				// owner of a regular group on that core gets the dissolve dialog. These labels
				// match the text chosen in refresButton.
				if ((!ImCoreHelperManger.isFhim && YuntxGroupInfo.ISDISCUSS
								.equals(groupInfos.isdiscuss)) || !isowner) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(IMGroupInfoActivity.this);
					customBuilder
							.setIconVisible(false)
							.setMessageTxtGravity(Gravity.CENTER)
							.setMessage(
									Utils.getString(R.string.im_dialog_exitgroup))
							.setNegativeButton(
									Utils.getString(R.string.im_dialog_ensure),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// 退出讨论组
											ImCoreHelperManger.getInstance().quitTheGroup(groupInfos.group_id,
													mHandler);
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									Utils.getString(R.string.im_dialog_cancle),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(IMGroupInfoActivity.this);
					customBuilder
							.setIconVisible(false)
							.setMessageTxtGravity(Gravity.CENTER)
							.setMessage(
									Utils.getString(R.string.im_dialog_delandexitgroup))
							.setNegativeButton(
									Utils.getString(R.string.im_dialog_ensure),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// 解散群组
											ImCoreHelperManger.getInstance().delGroup(groupInfos.group_id,
													mHandler);
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									Utils.getString(R.string.im_dialog_cancle),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		});
		mobileark_message_note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				ActionSheetDialog actionDialog = new ActionSheetDialog(
						IMGroupInfoActivity.this);
				actionDialog.addButton(
						Utils.getString(R.string.im_delallchatmessage),new View.OnClickListener() {
							public void onClick(View v) {
								// Deletes the local history by group name and im_groupid. The flag
								// lets mobark_img_first send the "deleteImGroupChatHistory" result
								// back to the chat screen.
								IMUtil.delImGroupChatHistory(getApplicationContext(),
										groupInfos.name,
										groupInfos.im_groupid);
								deleteImGroupChatHistory = true;
								Toast.makeText(IMGroupInfoActivity.this,
										Utils.getString(R.string.toast_im_delcomplete),
										Toast.LENGTH_SHORT).show();
								actionDialog.dismiss();
							}
						});
				actionDialog.showAtLocation(arg0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// Returns and closes only after the history was cleared. In that case it also copies the
		// toggle state into the chat info.
		mobark_img_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				if (deleteImGroupChatHistory) {
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("msgChatInfo",
							mGoMessageChatActivityInfo);
					mGoMessageChatActivityInfo.setDisturb(ring_tb.isChecked());
					intent.putExtras(mBundle);
					intent.putExtra("deleteImGroupChatHistory",
							deleteImGroupChatHistory);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// Always returns the chat info and closes. Unlike onBackPressed, it does not copy the
		// toggle state into the chat info before returning.
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("msgChatInfo",
						mGoMessageChatActivityInfo);
				intent.putExtras(mBundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		relayout_discuss_to_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionSheet();
			}
		});
		
		// The transfer screen receives the chat info; a chosen person comes back through
		// onActivityResult under request code 4.
		relayout_transfer_manager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到转让管理员选择
				IMTransferManagerActivity.startThisForResult(IMGroupInfoActivity.this, 
						mGoMessageChatActivityInfo);
			}
		});
	}

	/**
	 * 显示讨论组转为群组的菜单
	 */
	public void showActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setTitle(Utils.getString(R.string.im_message_discuss_to_group_note));
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.addItems(new String[]{Utils.getString(R.string.im_message_discuss_to_group)});
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					showToast(Utils.getString(R.string.im_message_discuss_to_group));
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * Loads the group state from the intent and the local database, then fills the name, notice,
	 * toggle and grid. If the group record is missing, it finishes with the delete result.
	 */
	private void initData() {
	
		PersonInfo per = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		// For example, account "a" and ecid "e" give "a@e"; the value is passed to the group sync
		// in onCreate.
		loginusername = per.getAccount() + "@" + settinfo.getEcid();
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		// The intent is read only when no chat info is set yet. A null bundle or a missing
		// "msgChatInfo" leaves this null for the lookup below.
		if (mGoMessageChatActivityInfo == null) {
			mGoMessageChatActivityInfo = (GoMessageChatActivityInfo) mBundle
					.getSerializable("msgChatInfo");
		}
		groupInfos = IMUtil.getIMGroupByIMGroupId(getApplicationContext(),
				mGoMessageChatActivityInfo.getGroupID());
		if (groupInfos != null) {
			// A disturb value of "1" means no-disturb. Setting the state before the listener is
			// attached keeps this initial value from sending a server request.
			boolean isNodisturb = "1".equals(groupInfos.disturb);
			ring_tb.setChecked(isNodisturb);
			// A record without a group_id triggers a fetch of all groups. Its GET_IMGROUP_OK
			// result then reloads the members.
			if (TextUtils.isEmpty(groupInfos.group_id)) {
				ImCoreHelperManger.getInstance().getAllGroup(mHandler, groupInfos.group_id);
			} else {
				imgroupname = groupInfos.name;

				// 根据在线类型获取
				if (GlobalConfig.mdatatypeisonline) {
					ImCoreHelperManger.getInstance().getGroupDetail(
							groupInfos.group_id, mHandler, groupInfos.group_id);
				} else {
					detailInfos = IMUtil.getAllIMGroupMemberByGroupId(
							getApplicationContext(), groupInfos.group_id);
					ImCoreHelperManger.getInstance().getGroupDetail(
							groupInfos.group_id, mHandler, groupInfos.group_id);
					// The avatar key comes from the first member's mGroupID. It stays a single
					// space when the list is empty.
					String groupId = " ";
					if (detailInfos.size()>0) {
						groupId = detailInfos.get(0).info.mGroupID;
					}
					// 动态设置群成员头像, off the main thread as the images load synchronously
					final ArrayList<IMGroupMemberInfo> members = detailInfos;
					final ArrayList<Bitmap> headerImg = groupHeaderImg;
					final String headerKey = groupId;
					new Thread() {
						public void run() {
							// The loop stops as soon as five images are collected or the members
							// run out. Members without a photo are skipped here.
							for (int i = 0; i < members.size() && headerImg.size() < 5; i++) {
								if (!TextUtils.isEmpty(members.get(i).info.mPhoto)) {
									Bitmap loadedImage = imageLoader
											.loadImageSync(members.get(i).info.mPhoto);

									if(!headerImg.contains(loadedImage)){
										headerImg.add(loadedImage);
									}
								}
							}
							groupHeaderHashMap.put(headerKey, headerImg);
						}
					}.start();
				}

				// The user is the owner when the group's owner field is one of their own IM
				// accounts. An empty owner field leaves isowner false.
				String owner = groupInfos.owner;
				if (!TextUtils.isEmpty(owner)) {
					if (IMUtil.isSelfimAcount(owner)) {
						isowner = true;
					}
				}
				if (!TextUtils.isEmpty(groupInfos.count)) {
					if (TextUtils.isEmpty(titleinfo)) {
						titleinfo = Utils
								.getString(R.string.im_group_chatmessage);
					}
					titleinfo = Utils
							.getString(R.string.im_group_chatmessage)
							+ "("
							+ groupInfos.count + ")";
				}
			}
			// If the record had no name, the name from the starting chat info is used.
			if (TextUtils.isEmpty(imgroupname)) {
				imgroupname = mGoMessageChatActivityInfo.getUserOrGroupName();
			}
			String s = TextUtils.isEmpty(newimgroupname) ? imgroupname
					: newimgroupname;
			mobileark_message_group_name.setText(s);
			// 设置群公告数据
			new_group_notice = YuntxImUtil.getGroupNotice(groupInfos.group_id);
			group_chat_notice_content.setText(new_group_notice);
			// The adapter starts with the current list. Later reloads swap the data in through
			// setdata instead of creating a new adapter.
			adapter = new IMGroupInfoAdapter(this, detailInfos);
			refresButton();
			gridview.setAdapter(adapter);
			adapter.setShowDeleteIcon(false);
			adapter.setIsOwner(isowner, groupInfos);
			// Grid positions map as follows: 0 to size-1 are members, size is the add tile, and
			// size+1 toggles delete mode. For example, with 3 members, positions 0 to 2 are
			// members, 3 adds and 4 toggles. When the list is empty, any tap opens the picker.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if (detailInfos != null && detailInfos.size() > 0) {
						if (adapter.getShowDeleteIcon()
								&& position < detailInfos.size()) {
							IMGroupMemberInfo deletep = (IMGroupMemberInfo) adapter
									.getItem(position);
							// In delete mode, any member except oneself can be removed. An empty
							// own account or missing member info still allows the removal. The
							// result arrives as DELETE_IMGROUPMEMBER_OK or
							// DELETE_IMGROUPMEMBER_ERROR.
							if (deletep != null
									&& (TextUtils
											.isEmpty(GlobalConfig.im_account)
											|| deletep.info == null || !GlobalConfig.im_account
											.equals(deletep.info.im_account))) {
								ArrayList<EnterDetailInfo> deletes = new ArrayList<EnterDetailInfo>();
								if (deletep != null) {
									deletes.add(deletep.info);
									ImCoreHelperManger
											.getInstance()
											.removeGroupMember(
													groupInfos.group_id,
													deletes.get(0).im_account,
													mHandler);
								}
							}
						} else if (position == detailInfos.size()) {
							// The "newcontact" license decides which picker opens.
							// StartGroupChatActivity receives current members through its static
							// default list; AddContactActivity receives them in a serialized
							// extra.
							if (MenuUtil.isLicenseModule(IMGroupInfoActivity.this,
									"newcontact")) {
								Intent it = new Intent(IMGroupInfoActivity.this, StartGroupChatActivity.class);
								it.putExtra("type", "imgrouppersonal");
								StartGroupChatActivity.groupChatDefaultPerson = new ArrayList<EnterDetailInfo>();
								for (IMGroupMemberInfo item : detailInfos) {
									StartGroupChatActivity.groupChatDefaultPerson
											.add(item.info);
								}
								startActivityForResult(it, ADDIMGROUPMEMBER);
							} else {
								Intent it = new Intent(IMGroupInfoActivity.this, AddContactActivity.class);
								it.putExtra("type", "imgrouppersonal");
								Bundle bundle = new Bundle();
								bundle.putSerializable("imgrouppersonal",
										detailInfos);
								it.putExtras(bundle);
								startActivityForResult(it, ADDIMGROUPMEMBER);
							}
							if (adapter.getShowDeleteIcon()) {
								adapter.setShowDeleteIcon(false);
							}
						} else if (position == detailInfos.size() + 1) {
							adapter.setShowDeleteIcon(!adapter
									.getShowDeleteIcon());
						} else {
							// 跳转到人员详情
							if (adapter.getShowDeleteIcon()) {
								adapter.setShowDeleteIcon(false);
							}
							// A member whose mID is empty is sent as null with an empty memberId.
							// The detail screen's OK result under code 11 also closes this screen.
							EnterDetailInfo info = detailInfos.get(position).info;
							if (info != null && StringUtils.isEmpty(info.mID)) {
								info = null;
							}
							Intent it = new Intent(IMGroupInfoActivity.this,PersonalInfoActivity.class);
							it.putExtra("personDetailInfo", info);
							it.putExtra("memberId",
									info != null ? info.mID : "");
							IMGroupInfoActivity.this.startActivityForResult(it,
									11);
						}
					} else {
						if (MenuUtil.isLicenseModule(IMGroupInfoActivity.this,
								"newcontact")) {
							Intent it = new Intent(IMGroupInfoActivity.this, StartGroupChatActivity.class);
							it.putExtra("type", "imgrouppersonal");
							// 将原本的成员设置为选择的个人
							Bundle bundle = new Bundle();
							bundle.putSerializable("default_select_list",
									detailInfos);
							it.putExtras(bundle);
							startActivityForResult(it, ADDIMGROUPMEMBER);
						} else {
							Intent it = new Intent(IMGroupInfoActivity.this, AddContactActivity.class);
							it.putExtra("type", "imgrouppersonal");
							// 将原本的成员设置为选择的个人
							it.putParcelableArrayListExtra("imgrouppersonals",
									detailInfos);
							startActivityForResult(it, ADDIMGROUPMEMBER);
						}
						if (adapter.getShowDeleteIcon()) {
							adapter.setShowDeleteIcon(false);
						}
					}
				}
			});

			// The toggle stays disabled until a NOTDISTURB result arrives. The new value is
			// written both locally and to the server as "1" or "0", and the disturb icon follows
			// the new state right away.
			ring_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					ring_tb.setEnabled(false);
					if (groupInfos != null
							&& !TextUtils.isEmpty(groupInfos.group_id)) {
						IMUtil.setImGroupIsDisturb(getApplicationContext(),
								groupInfos.name, groupInfos.im_groupid,
								ring_tb.isChecked() ? "1" : "0", mHandler);
						ImCoreHelperManger.getInstance().changeNoDisturb(
								groupInfos.im_groupid,
								ring_tb.isChecked() ? 1 : 0, mHandler);
					} else {
						Toast.makeText(IMGroupInfoActivity.this,
								Utils.getString(R.string.toast_im_settingerror),
								Toast.LENGTH_SHORT).show();
					}
					hideDisturbImage(arg1);
				}
			});

			// The toggle already holds this value from earlier in initData, so setChecked does not
			// change it and the listener does not fire. The call mainly syncs the disturb icon
			// layout.
			if (groupInfos != null) {
				isNodisturb = "1".equals(groupInfos.disturb);
				ring_tb.setChecked(isNodisturb);
				hideDisturbImage(isNodisturb);
			}

		} else {
			// The group is unknown locally. A full group refresh is started without a handler, and
			// the screen closes with the delete result.
			ImCoreHelperManger.getInstance().getAllGroup(null, null);
			Toast.makeText(this,
					Utils.getString(R.string.im_dialog_groupnotexit), Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK, new Intent().putExtra("todeleteandclose", true));
			finish();
		}

	}

	/**
	 * true shows the disturb layout and false hides it; both the toggle listener and initData use
	 * it.
	 */
	private void hideDisturbImage(boolean isNoDisturb) {
		if (isNoDisturb) {
			showDisturbBtnLayout();
		} else {
			hideDisturbBtnLayout();
		}
	}

	@Override
	public void initHandler(Message msg) {

	}

	/**
	 * Looks up every view used by initData and initCallback, so it must run before them.
	 */
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		gridview = (FHGridView) findViewById(R.id.mobileark_group_grid);
		msnSend = (RelativeLayout) findViewById(R.id.mobileark_msn_send);
		phoneCall = (LinearLayout) findViewById(R.id.mobileark_phone_call);
		mobileark_message_group_name = (TextView) findViewById(R.id.mobileark_message_group_name);
		mobileark_message_groupout = (TextView) findViewById(R.id.mobileark_message_groupout);
		ring_tb = (ToggleButton) findViewById(R.id.ring_tb);
		mobileark_message_note = (TextView) findViewById(R.id.mobileark_message_note);
		group_chat_notice_lay = (RelativeLayout) $(R.id.group_chat_notice_lay);
		group_chat_notice_content = (TextView) $(R.id.group_chat_notice_content);
		
		relayout_discuss_to_group = (RelativeLayout) $(R.id.relayout_discuss_to_group);
		relayout_transfer_manager = (RelativeLayout) $(R.id.relayout_transfer_manager);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_imgroupinfo);
	}

	/**
	 * Dispatches sub-screen results by request code. Every server change started here reports back
	 * through mHandler, groupNoticeHandler or mImGroupHandler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ADDIMGROUPMEMBER :
				if (data !=null && resultCode == RESULT_OK) {
					ArrayList<EnterDetailInfo> addFrenContacts = new ArrayList<EnterDetailInfo>();
					if (MenuUtil.isLicenseModule(this,
							"newcontact")) {
						// With the "newcontact" module, the picker's selection is read from its
						// static field instead of the intent. It is cleared once the add request
						// has been sent.
						addFrenContacts = StartGroupChatActivity.groupChatSelectPerson;
					} else {
						addFrenContacts= (ArrayList<EnterDetailInfo>) data
								.getSerializableExtra("addFrenContacts");
					}
					if (addFrenContacts != null && addFrenContacts.size() >= 1) {
						// For example, two chosen contacts become a two-element array of their
						// im_account values for addGroupMember.
						int nember = addFrenContacts.size();
						String[] members = new String[nember];
						for (int i = 0; i < nember; i++) {
							members[i] = addFrenContacts.get(i).im_account;
						}
						// 底层统一处理
						ImCoreHelperManger.getInstance()
								.addGroupMember(
										mGoMessageChatActivityInfo.getGroupID(),
										"", 1, members, mImGroupHandler,mHandler);
						if (MenuUtil.isLicenseModule(this,
								"newcontact")) {
							if (StartGroupChatActivity.groupChatSelectPerson != null) {
								StartGroupChatActivity.groupChatSelectPerson.clear();
							}
						}
					}
				}
				break;
			case 1112 :
				if (data != null) {
					String newname = data.getStringExtra("imgroupnewname");
					if (!TextUtils.isEmpty(newname)) {
						// The same name as the current one, or an empty one, sends no request. The
						// pending name is stored so the success branch can display it.
						if (!imgroupname.equals(newname)) {
							newimgroupname = newname;
							// 修改群组名字
							ImCoreHelperManger
									.getInstance()
									.changeGroupName(getBaseContext(),
											groupInfos.group_id, newname,
											groupInfos, mHandler);
						}
					}
				}
				break;
				
			case 1113:
				if (data != null && resultCode == RESULT_OK) {
					String groupNoticeEdit = data.getStringExtra("groupNoticeEdit");
					if (groupNoticeEdit != null) {
						// The edited text is stored before the request, so groupNoticeHandler can
						// show it on success.
						new_group_notice = groupNoticeEdit;
						// 底层统一处理
						ImCoreHelperManger.getInstance().changeGroupNotice(
								getBaseContext(), 
								groupInfos.group_id,
								groupNoticeEdit, groupInfos, groupNoticeHandler);
					}
				}
				break;
			// Carries the person chosen on the transfer screen under "transferManager". Their
			// account and name go to changeGroupOwner.
			case 4:
				if (data != null && resultCode == RESULT_OK) {
					EnterDetailInfo personDetailInfo = (EnterDetailInfo)data.getSerializableExtra("transferManager");
					if (personDetailInfo != null) {
						// 转让管理员
						ImCoreHelperManger
								.getInstance()
								.changeGroupOwner(getBaseContext(),
										groupInfos.group_id,
										personDetailInfo.im_account,
										personDetailInfo.mName,
										groupInfos, mHandler);
					}
				}
				break;
			// The person detail screen returned OK, and this screen passes RESULT_OK on and closes
			// as well.
			case 11:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			default :
				break;
		}
	}

	/**
	 * 返回事件重写
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("msgChatInfo", mGoMessageChatActivityInfo);
		mGoMessageChatActivityInfo.setDisturb(ring_tb.isChecked());
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}

	// 切换群主,刷新群组信息,重新获取群成员,刷新按钮
	private void refreshChangeOwner() {
		groupInfos = IMUtil.getIMGroupByIMGroupId(getApplicationContext(), mGoMessageChatActivityInfo.getGroupID());
		isowner = false;
		if (!TextUtils.isEmpty(groupInfos.owner)) {
			if (IMUtil.isSelfimAcount(groupInfos.owner)) {
				isowner = true;
			}
		}
		adapter.setIsOwner(isowner, groupInfos);
		refresButton();
		// 重新获取成员
		sysImMember();
	}

	/**
	 * 刷新按钮状态
	 */
	private void refresButton() {
		if (ImCoreHelperManger.isFhim) {
			if (isowner) {
				mobileark_message_groupout.setText(Utils
						.getString(R.string.im_groupinfo_delandexit));
			} else {
				mobileark_message_groupout.setText(Utils
						.getString(R.string.im_groupinfo_exitgroup));
			}
		} else {
			if (YuntxGroupInfo.ISDISCUSS.equals(groupInfos.isdiscuss)) {
				mobileark_message_groupout.setText(Utils
						.getString(R.string.im_groupinfo_exitgroup));
			} else {
				if (isowner) {
					// 退出变为解散讨论组
					mobileark_message_groupout.setText(Utils
							.getString(R.string.im_groupinfo_delandexit));
				} else {
					mobileark_message_groupout.setText(Utils
							.getString(R.string.im_groupinfo_exitgroup));
				}
			}
		}

		if (ImCoreHelperManger.isFhim) {
			if (isowner) {
				relayout_discuss_to_group.setVisibility(View.VISIBLE);
				relayout_transfer_manager.setVisibility(View.VISIBLE);
			} else {
				relayout_discuss_to_group.setVisibility(View.GONE);
				relayout_transfer_manager.setVisibility(View.GONE);
			}
		} else {
			relayout_discuss_to_group.setVisibility(View.GONE);
			relayout_transfer_manager.setVisibility(View.GONE);
		}

	}

	/**
	 * 转让和解散讨论组
	 */
	public void onEventMainThread(GroupRefreshEvent groupRefreshEvent) {
		if(groupRefreshEvent.groupId.equals(mGoMessageChatActivityInfo.getGroupID())){
			refreshChangeOwner();
		}
	}

}
