package com.welmerex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupManger;
import com.welmerex.im.iminfo.BTUserItem;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.push.PushBiz;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * IM helpers shared by the chat screens and both IM back ends: the own account, file
 * locations per conversation, do-not-disturb, drafts, group lookups, avatar texts.
 */
public class IMUtil {
	private static final String TAG = "IMUtil";
	/** Preference: the same account is online on a PC. */
	public static final String PCONLINE_ECISONLINE = "pconline_ecisonline";
	/** Preference: mute the phone while the PC is online. */
	public static final String PCONLINE_ECISNOTDISTURB = "pconline_ecisnotdisturb";
	/** Conversation shown in the pad's right pane ("" when none). */
	public static String padRightFragmentSessionid = "";
	/** PC online and phone muted. */
	public static boolean pcOnlineAndNotdistrub = false;

	public static String getMineLoginName() {
		return GlobalConfig.im_account == null ? "" : GlobalConfig.im_account;
	}

	/** The own IM account as stored for notifications received while the app is not running. */
	public static String getMineOfflineLoginName() {
		String account = getMineLoginName();
		if (TextUtils.isEmpty(account)) {
			account = ActivityUtil.getPreference(Global.getInstance().getContext(), "im.account", "");
		}
		return account;
	}

	public static boolean isSelfimAcount(String account) {
		return account != null && account.equals(getMineLoginName());
	}

	public static String getnowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- files of a conversation: <root>im_files/<account>/<sessionid>/<kind>/

	private static String getSessionDir(String sessionid, String kind) {
		String path = Utils.getSysDirectory("im_files") + "/" + Global.getInstance().getPersonInfo().getAccount()
				+ "/" + sessionid + "/" + kind + "/";
		new File(path).mkdirs();
		return path;
	}

	/** Folder of images not tied to a conversation (e.g. compressed picks before sending). */
	public static String getImageSavePath() {
		String path = Utils.getSysDirectory("im_files") + "/" + Global.getInstance().getPersonInfo().getAccount() + "/image/";
		new File(path).mkdirs();
		return path;
	}

	public static String getImageSavePath(String sessionid) {
		return getSessionDir(sessionid, "image");
	}

	public static String getAudioSavePath(String sessionid) {
		return getSessionDir(sessionid, "voice");
	}

	public static String getImFileSavePath(String sessionid) {
		return getSessionDir(sessionid, "file");
	}

	/** Folder where recorded voice messages are written before sending. */
	public static String sendAudioSaveFile(String sessionid) {
		return getAudioSavePath(sessionid);
	}

	/** The conversation a message's files belong to. */
	public static String getImFileChatId(YuntxBaseMsg notice) {
		return notice.getSessionid();
	}

	/** Removes all files of the conversation. */
	public static void removeAndDeleteFile(String sessionid) {
		FileUtils.deleteFolder(new File(Utils.getSysDirectory("im_files") + "/"
				+ Global.getInstance().getPersonInfo().getAccount() + "/" + sessionid));
	}

	public static String getFilename(String path) {
		return path == null ? "" : new File(path).getName();
	}

	public static String getExtensionName(String path) {
		String name = getFilename(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static void notFindFileShow(Context context) {
		Toast.makeText(context, R.string.im_chatmessage_filedownloadfail, Toast.LENGTH_SHORT).show();
	}

	/** The image decoded so that its longer side is at most maxSize pixels. */
	public static Bitmap getimage(String path, float maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while ((float) longer / sample > maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Turns the photo at path upright according to its EXIF orientation (rewriting the file). */
	public static void rotaingDegreeImage(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
							: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degree == 0) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			FileOutputStream out = new FileOutputStream(path);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			L.e(TAG, "rotaingDegreeImage " + path + ": " + e.getMessage());
		}
	}

	/** Saves the photo returned by a crop/camera intent ("data" extra) as the user's photo. */
	public static void setPicToView(Intent data, Context context) {
		if (data == null || data.getExtras() == null) {
			return;
		}
		Bitmap photo = data.getExtras().getParcelable("data");
		if (photo != null) {
			Utils.saveBitmapToFile(photo, Utils.getSysDirectory("im_files") + "/temp/temp.jpg");
		}
	}

	// ---- document share messages: a JSON text {"fileName", "fileFrom", "filePassword", "fileUrl"}

	public static boolean isFileShare(String text) {
		if (text == null || !text.trim().startsWith("{")) {
			return false;
		}
		try {
			return new JSONObject(text).has("fileUrl");
		} catch (Exception e) {
			return false;
		}
	}

	public static Map<String, String> getSharedFile(String text) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(text);
			for (String key : new String[] { "fileName", "fileFrom", "filePassword", "fileUrl" }) {
				map.put(key, json.optString(key));
			}
		} catch (Exception e) {
			L.e(TAG, "getSharedFile: " + e.getMessage());
		}
		return map;
	}

	/** Own sent messages can be revoked on the Fhim back end within its time limit. */
	public static boolean isShowRevokeView(int messagestate, YuntxBaseMsg notice) {
		return ImCoreHelperManger.isFhim && messagestate == 0 && isSelfimAcount(notice.getFrom())
				&& FhimUtils.isMsgCanRevoke(notice.getMessageid()) == FhimUtils.MESSAGE_CAN_REVOKE;
	}

	// ---- letter avatars, as the contact picker draws them (AddContactActivity.setHeader):
	// Chinese or numbered names show their last two characters, other names their initials
	// (or first two letters); the circle's colour follows the last pinyin initial.

	public static void setIconText(TextView view, EnterDetailInfo info) {
		if (info == null) {
			view.setText("");
			return;
		}
		setIconText(view, info.mShortNamePY, info.mName);
	}

	public static void setIconText(TextView view, String jianpin, String name) {
		name = name == null ? "" : name.trim();
		String text;
		if (!Util.isChinese(name) && !Util.isNumeric(name) && !Util.isContainNumeric(name)) {
			if (name.contains(" ")) {
				text = name.substring(0, 1) + name.substring(name.indexOf(' ')).trim().substring(0, 1);
			} else {
				text = name.length() > 1 ? name.substring(0, 2) : name;
			}
		} else {
			text = name.length() > 1 ? name.substring(name.length() - 2) : name;
		}
		String letters = TextUtils.isEmpty(jianpin) ? name : jianpin;
		char c = letters.length() > 0 ? Character.toLowerCase(letters.charAt(letters.length() - 1)) : ' ';
		if (view instanceof CircleView) {
			((CircleView) view).setCircleColor(Color.parseColor(iconColor(c)));
		}
		view.setText(text);
	}

	private static String iconColor(char c) {
		if (c >= 'a' && c <= 'e') {
			return "#53c6fc";
		} else if (c >= 'f' && c <= 'j') {
			return "#ffae00";
		} else if (c >= 'k' && c <= 'o') {
			return "#3ae3e9";
		} else if (c >= 'p' && c <= 't') {
			return "#ff6f36";
		} else if (c >= 'u' && c <= 'y') {
			return "#cf70f2";
		} else if (c == 'z') {
			return "#4cd32d";
		}
		return "#4587F7";
	}

	/** Shows a contact photo (its full URL, EnterDetailInfo.mPhoto) as a circle; the default icon when empty. */
	public static void setimage(String photo, ImageView view) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
		ImageLoader.getInstance().displayImage(photo, view, options);
	}

	// ---- do-not-disturb and notifications

	/** Whether every IM notification is muted (muted while the PC is online, if chosen). */
	public static boolean getAllDisturb() {
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(Global.getInstance().getContext());
		pcOnlineAndNotdistrub = sph.getBoolean(PCONLINE_ECISONLINE, false) && sph.getBoolean(PCONLINE_ECISNOTDISTURB, true);
		return pcOnlineAndNotdistrub;
	}

	public static void initPcisOnline() {
		SharedPreferencesHelper.getInstance(Global.getInstance().getContext()).putBoolean(PCONLINE_ECISONLINE, false);
		pcOnlineAndNotdistrub = false;
	}

	/** Whether the contact with this IM account is muted (its do-not-disturb flag in the contact data). */
	public static boolean getImSingleIsDisturb(Context context, String sessionid) {
		EnterDetailInfo info = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(sessionid);
		return info != null && info.mUndisturb == 1;
	}

	/** Whether the group is muted (stored with the group). */
	public static boolean getImGroupIsDisturb(Context context, String groupid) {
		YuntxGroupInfo group = YuntxMsgManger.getInstance(context).getGroupByGroupId(groupid);
		return group != null && group.getIsnodisturb() == 1;
	}

	/** Stores the group's mute flag locally ("1" muted); the IM server is told by ImCoreHelperManger.changeNoDisturb. */
	public static void setImGroupIsDisturb(Context context, String name, String groupid, String disturb, Handler handler) {
		YuntxMsgManger.getInstance(context).updateGroupDisturb(groupid, "1".equals(disturb) ? 1 : 0, 0, null);
	}

	/** Sound and/or vibration for a new message, as chosen in the notification settings. */
	public static void notifyType(Context context) {
		int type = PushBiz.pushNotifyType(context);
		try {
			if ((type & Notification.DEFAULT_SOUND) != 0) {
				RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
			}
			if ((type & Notification.DEFAULT_VIBRATE) != 0) {
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			}
		} catch (Exception e) {
			L.e(TAG, "notifyType: " + e.getMessage());
		}
	}

	public static boolean isRunningForeground(Context context) {
		return ActivityUtil.isAppOnForeground(context);
	}

	/** Whether one of the app's activities is alive. */
	public static boolean arkisRuning(Context context) {
		return ActivityManager.getScreenManager().currentActivity() != null;
	}

	public static boolean hasUnRead(Context context) {
		return YuntxMsgManger.getInstance(context).getUnReadCount() > 0;
	}

	// ---- drafts

	/**
	 * Keeps the unsent text of a conversation in its conversation-list row ("" clears it); a
	 * conversation without a row keeps no draft.
	 */
	public static void saveDraft(Context context, String sessionid, String draft) {
		YuntxMsgManger manager = YuntxMsgManger.getInstance(context);
		YuntxNoticeMsg notice = manager.getSessionNoticeById(sessionid);
		if (notice != null) {
			notice.setDraft(draft == null ? "" : draft);
			manager.updateonlynoticemessageunreadnumber(notice, notice.getIsgroup() == 1, 0, null);
		}
	}

	// ---- contacts' online state

	/** At app start nobody, the own PC included, is known to be online. */
	public static void initContactTypeOnline() {
		initPcisOnline();
	}

	/** After IM login: ask for the friends' presence and redraw the contact screens with it. */
	public static void changeContactTypeOnlne() {
		if (GlobalSet.ImStausGone()) {
			return;
		}
		Util.getOnLineRefresh(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Util.refreshMyFriend();
				Util.refreshMyFriendPad();
			}
		});
	}

	// ---- groups

	public static GetIMGroupResponse.IMGroupInfo getIMGroupByIMGroupId(Context context, String groupId) {
		YuntxGroupInfo group = YuntxMsgManger.getInstance(context).getGroupByGroupId(groupId);
		if (group == null) {
			return null;
		}
		GetIMGroupResponse.IMGroupInfo info = new GetIMGroupResponse.IMGroupInfo();
		info.group_id = group.getGroupid();
		info.im_groupid = group.getGroupid();
		info.name = group.getName();
		info.count = String.valueOf(group.getCount());
		info.owner = group.getOwner();
		info.isdiscuss = group.getIsdiscuss();
		info.disturb = String.valueOf(group.getIsnodisturb());
		info.declared = group.getDeclared();
		info.groupTodo = group.getGrouptodo();
		return info;
	}

	public static ArrayList<GetIMGroupResponse.IMGroupInfo> getIMGroupBySearch(Context context, String key) {
		ArrayList<GetIMGroupResponse.IMGroupInfo> result = new ArrayList<GetIMGroupResponse.IMGroupInfo>();
		for (YuntxGroupInfo group : YuntxMsgManger.getInstance(context).searchGroupByKey(key)) {
			result.add(getIMGroupByIMGroupId(context, group.getGroupid()));
		}
		return result;
	}

	/** The group's members as contact records (members without a contact record are skipped). */
	public static ArrayList<IMGroupMemberInfo> getAllIMGroupMemberByGroupId(Context context, String groupId) {
		ArrayList<IMGroupMemberInfo> result = new ArrayList<IMGroupMemberInfo>();
		List<YuntxGroupPersionInfo> members = YuntxMsgManger.getInstance(context).getGroupPersionList(groupId);
		for (YuntxGroupPersionInfo member : members) {
			EnterDetailInfo info = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(member.getImaccount());
			if (info != null) {
				IMGroupMemberInfo item = new IMGroupMemberInfo();
				item.info = info;
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Online contact data: fetches the contact records of the group's members from the contact
	 * server. handler gets what 1 with the ArrayList<IMGroupMemberInfo>, or what 2 on failure.
	 */
	public static void getAllIMGroupMemberByGroupIdOnlinetype(Context context, String groupId, final Handler handler) {
		List<YuntxGroupPersionInfo> members = YuntxMsgManger.getInstance(context).getGroupPersionList(groupId);
		StringBuilder accounts = new StringBuilder();
		for (YuntxGroupPersionInfo member : members) {
			if (accounts.length() > 0) {
				accounts.append(',');
			}
			accounts.append(member.getImaccount());
		}
		String username = Global.getInstance().getPersonInfo().getAccount() + "@"
				+ Global.getInstance().getSettinfo().getEcid();
		final boolean[] answered = { false };
		Handler relay = new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (answered[0]) {
					return;
				}
				answered[0] = true;
				if (msg.what == 1111) {
					handler.obtainMessage(1, toMemberInfos((ArrayList<EnterDetailInfo>) msg.obj)).sendToTarget();
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		};
		ArrayList<EnterDetailInfo> known = ContactFrameworkManager.getContactInstance()
				.getMembersByIMAccounts_OnLinetype(accounts.toString(), username, relay);
		if (known != null && !known.isEmpty() && !answered[0]) {
			answered[0] = true;
			handler.obtainMessage(1, toMemberInfos(known)).sendToTarget();
		}
	}

	private static ArrayList<IMGroupMemberInfo> toMemberInfos(ArrayList<EnterDetailInfo> infos) {
		ArrayList<IMGroupMemberInfo> result = new ArrayList<IMGroupMemberInfo>();
		if (infos != null) {
			for (EnterDetailInfo info : infos) {
				IMGroupMemberInfo item = new IMGroupMemberInfo();
				item.info = info;
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Loads the stored group avatar pieces (puzzles) of every IM group into
	 * IMGroupInfoActivity.groupHeaderHashMap on a worker thread, then sends what 1027 to handler.
	 */
	public static void getPuzzle(final Handler handler) {
		new Thread() {
			public void run() {
				Context context = Global.getInstance().getContext();
				ArrayList<GetIMGroupResponse.IMGroupInfo> groups = ContactFrameworkManager.getContactInstance().getAllIMGroups();
				if (groups != null) {
					for (GetIMGroupResponse.IMGroupInfo group : groups) {
						ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
						for (YuntxGroupPersionInfo person : YuntxMsgManger.getInstance(context).getGroupPuzzle(group.im_groupid)) {
							bitmaps.add(person.bitmap);
						}
						if (bitmaps.size() > 1) {
							IMGroupInfoActivity.groupHeaderHashMap.put(group.im_groupid, bitmaps);
						}
					}
				}
				handler.sendEmptyMessage(1027);
			}
		}.start();
	}

	public static void reNameGroupNameYun(Context context, String groupId, String newName, Handler handler) {
		ECGroup group = new ECGroup();
		group.setGroupId(groupId);
		group.setName(newName);
		YuntxGroupManger.getInstance().modifyGroup(group, "群名修改", handler);
	}

	public static void reNameGroupNoticeYun(Context context, String groupId, String newNotice, Handler handler) {
		ECGroup group = new ECGroup();
		group.setGroupId(groupId);
		group.setDeclare(newNotice);
		YuntxGroupManger.getInstance().modifyGroup(group, "公告修改", handler);
	}

	/**
	 * Tells the user that the open group chat was dissolved; OK closes the chat (the pad pane
	 * when fragment is given, else the activity).
	 */
	public static void delGroupDialog(final Context context, final BasePadFragment fragment) {
		new AlertDialog.Builder(context).setMessage(R.string.util_group_dissolved).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (fragment != null) {
							fragment.finish();
						} else if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).show();
	}

	/** Deletes a one-to-one chat's messages and files; false when nothing could be deleted. */
	public static boolean delImPersionChatHistory(Context context, String sessionid, String name) {
		int count = YuntxMsgManger.getInstance(context).delPersionHistoryMsg(sessionid, 0, null);
		removeAndDeleteFile(sessionid);
		return count >= 0;
	}

	/** Deletes a group chat's messages and files. */
	public static void delImGroupChatHistory(Context context, String name, String groupid) {
		YuntxMsgManger.getInstance(context).delGroupHistoryMessage(groupid, 0, null);
		removeAndDeleteFile(groupid);
	}

	/**
	 * Marks the open conversation read: read receipts to the server (Fhim), the messages' read
	 * flags, and the conversation's unread count.
	 */
	public static void setMsgReadandAck(BTUserItem userItem, String groupId, Context context) {
		boolean isGroup = !TextUtils.isEmpty(groupId);
		String sessionid = isGroup ? groupId : userItem.getLoginName();
		FhimUtils.setMsgReadandFhimAck(sessionid);
		YuntxMsgManger manager = YuntxMsgManger.getInstance(context);
		if (isGroup) {
			manager.groupMsgUpdateUnread(sessionid, 0, null);
			manager.groupMsgUpdateServiceUnread(sessionid, 0, null);
		} else {
			manager.persionMsgUpdateUnread(sessionid, 0, null);
			manager.persionMsgUpdateServiceUnread(sessionid, 0, null);
		}
		manager.persionMsgUnreadNumZero(sessionid, 0, null);
	}

	/** Asks whether to download the file of a message, and downloads it on OK. */
	public static void fileDoladDialog(Context context, final YuntxBaseMsg notice) {
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.util_file_download_confirm, notice.getFilename()))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ImCoreHelperManger.getInstance().downloadDocument(notice);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** After a re-login, resumes the file downloads (type 3) of received messages that were cut off. */
	public static void AutoReceivefile(List<YuntxBaseMsg> notices, Context context) {
		for (YuntxBaseMsg notice : notices) {
			if (notice.getMessagebodytype() == 3 && notice.getMediadownloadstatus() == 1
					&& !isSelfimAcount(notice.getFrom())) {
				ImCoreHelperManger.getInstance().downloadDocument(notice);
			}
		}
	}
}
