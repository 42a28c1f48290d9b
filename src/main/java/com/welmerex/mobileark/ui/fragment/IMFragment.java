package com.welmerex.mobileark.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.TopRefreshInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.im.yuntx.YuntxChattingHelper;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.YuntxCoreHelper;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.GetChannelListEvent;
import com.welmerex.mobileark.net.event.GetContentEvent;
import com.welmerex.mobileark.net.event.GetEventListEvent;
import com.welmerex.mobileark.net.event.GetNoticeListEvent;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.GetChannelListRsp;
import com.welmerex.mobileark.net.rsp.GetContentListRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.net.rsp.more.GetEventListRsp;
import com.welmerex.mobileark.net.rsp.more.GetNoticeListRsp;
import com.welmerex.mobileark.ui.activity.AddContactActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.NewFriendActivity;
import com.welmerex.mobileark.ui.activity.SearchAllActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.NoNetTipActivity;
import com.welmerex.mobileark.ui.activity.im.PcOnlineActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.channel.ChannelListActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.delete.DelSlideListView;
import com.welmerex.mobileark.ui.widget.delete.ListViewonSingleTapUpListenner;
import com.welmerex.mobileark.ui.widget.delete.OnDeleteListioner;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.push.PushAppInstall;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Message tab. A header holds fixed rows (PC online, system message, reminders, channel) above a
 * slide-to-delete list of IM sessions. Local counts are read on worker threads and posted to
 * refreshHandler as TopRefreshInfo. Network requests and their replies go through initHandler.
 */
public class IMFragment extends BaseFragment implements OnDeleteListioner,
		ListViewonSingleTapUpListenner, DialogInterface.OnCancelListener {

	private static final String TAG = IMFragment.class.getSimpleName();
	private static final int REFRESH_XTXX = 3;
	private static final int INIT_NET = 4;
	private static final int HANDLER_SYSTEMMESSAGE = 5;
	private static final int HANDLER_CHANNEL = 6;
	private static final int HANDLER_REMIND = 7;
	private static final int HANDLER_IMMESSAGE = 8;
	private static final int HANDLER_TABRED = 9;
	private static final int GETAPPDOWNURL_MSGNO = 2;
	private static final int IM_REFRESH = 1;
	private DelSlideListView mXListView;
	private ImMessageListAdapter imMessageListAdapter;
	private List<YuntxNoticeMsg> noticeList = new ArrayList<YuntxNoticeMsg>();
	/**
	 * Static, so the last message id seen survives recreation of this fragment. refreshImData
	 * reloads the session list only when YuntxChattingHelper.lastMessageId differs from it.
	 */
	private static String fragmentlastmessageid = ""; // 当前的messageid
	private View view_tx; // 待办提醒
	private View view_tz; // 订阅频道
	private TextView xtxxTxt;
	private TextView xtxxTimeTxt;
	private TextView remindContent;
	private TextView remindNum; // 待办提醒未读消息数
	private TextView dbtxTime;
	private TextView channelContent;
	private TextView channelNum;
	private TextView xtxxNumTxt;
	private TextView channelTime;
	private ChannelDB db;
	private ArrayList<CMSChannelInfo> channellist;
	private View systemview;
	private View msgnote_layout;
	private TextView msgnote_content;
	private View msgnote_btn;
	private ImageView pcOnline_notdisturb;
	private View view_pconline;
	private PushAppInstall appPush;

	public static final String SaveNoticeUuid = "savenoticeUuid";
	private final int TRIGGER_SERACH = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// The adapter is created in onCreate so initView can bind it. It also means refesMineHead
		// and refreshPhoto find it set before any view exists.
		imMessageListAdapter = new ImMessageListAdapter(mActivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.mobark_fragment_im,
				container, false);

		// Registered with the view so broadcasts can update the note bar and header rows. It is
		// unregistered in onDestroy.
		initNoticeBroadcast();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		showRightBtnLayout();
		if (MenuUtil.isLicenseModule(mActivity, "im")) {
			mobark_img_second
					.setImageResource(R.drawable.mobark_navbar_group_selector);
		} else {
			mobark_img_second.setVisibility(View.GONE);
		}
		if (MenuUtil.isLicensePage(mActivity, "contact")) {
			mobark_img_first.setVisibility(View.VISIBLE);
		} else {
			mobark_img_first.setVisibility(View.GONE);
		}

		initPullView(view);

		viewAction();
	}

	/**
	 * The header is inflated without a parent and later added to the list in initView. initMsgNote
	 * and initDy must run first because they fill the fields the refresh methods write to.
	 */
	private void initPullView(View view) {

		View page0 = LayoutInflater.from(mActivity).inflate(
				R.layout.mobark_im_dy_layout, null);

		initMsgNote(view);
		initDy(page0);

		initView(view, page0);
	}

	/**
	 * The PC row is shown only when the stored online flag is true; it defaults to false. The
	 * do-not-disturb icon defaults to shown unless the flag is stored as false.
	 */
	private void setPcOnlineView() {
		Context context = Global.getInstance().getContext();
		SharedPreferencesHelper sph = SharedPreferencesHelper
				.getInstance(context);
		boolean ispcOnline = sph.getBoolean(IMUtil.PCONLINE_ECISONLINE, false);
		boolean ispcNotdisturb = sph.getBoolean(
				IMUtil.PCONLINE_ECISNOTDISTURB, true);
		if (view_pconline != null) {
			if (ispcOnline) {
				if (ispcNotdisturb) {
					pcOnline_notdisturb.setVisibility(View.VISIBLE);
				} else {
					pcOnline_notdisturb.setVisibility(View.GONE);
				}
				view_pconline.setVisibility(View.VISIBLE);
			} else {
				view_pconline.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs on the main thread through refreshHandler. A count of zero or less hides and clears the
	 * badge. The fallback text needs getResources, which throws when the fragment is not added,
	 * hence the isAdded guard.
	 */
	private void setSystemView(TopRefreshInfo topInfo) {
		if (topInfo.unReadNum > 0) {
			xtxxNumTxt.setText("" + topInfo.unReadNum);
			xtxxNumTxt.setVisibility(View.VISIBLE);
		} else {
			xtxxNumTxt.setVisibility(View.GONE);
			xtxxNumTxt.setText("");
		}
		if (StringUtils.isNotEmpty(topInfo.content)) {
			xtxxTxt.setText(topInfo.content);
		} else {
			if (isAdded())
				xtxxTxt.setText(getResources().getString(
						R.string.sys_msg_note)
						+ getResources().getString(R.string.app_name));
		}

		if (StringUtils.isNotEmpty(topInfo.time)) {
			xtxxTimeTxt.setText(DateUtil.generateTimeDescription(topInfo.time));
		} else {
			xtxxTimeTxt.setText("");
		}

	}

	/**
	 * A count of zero makes the badge INVISIBLE rather than GONE, so the row keeps its layout. The
	 * time arrives already formatted by qlRemind.
	 */
	private void setRemindView(TopRefreshInfo topInfo) {
		if (!topInfo.isHide) {
			view_tx.setVisibility(View.VISIBLE);

			if (topInfo.unReadNum != 0) {
				remindNum.setVisibility(View.VISIBLE);
				remindNum.setText(String.valueOf(topInfo.unReadNum));
			} else {
				remindNum.setVisibility(View.INVISIBLE);
			}

			if (StringUtils.isNotEmpty(topInfo.content)) {
				remindContent.setVisibility(View.VISIBLE);
				remindContent.setText(topInfo.content);
			} else {
				remindContent.setVisibility(View.VISIBLE);
				remindContent
						.setText(Utils.getString(R.string.imfragment_willtodo_content));
			}

			if (StringUtils.isNotEmpty(topInfo.time)) {
				dbtxTime.setVisibility(View.VISIBLE);
				dbtxTime.setText(topInfo.time);
			} else {
				dbtxTime.setVisibility(View.INVISIBLE);
			}
		} else {
			view_tx.setVisibility(View.GONE);
		}
	}

	/**
	 * The channel badge is a bare dot sized in initDy. qlChannel only ever sets unReadNum to 0 or
	 * 1.
	 */
	private void setChannel(TopRefreshInfo topInfo) {
		if (!topInfo.isHide) {
			view_tz.setVisibility(View.VISIBLE);
			if (topInfo.unReadNum != 0) {
				channelNum.setVisibility(View.VISIBLE);
			} else {
				channelNum.setVisibility(View.INVISIBLE);
			}
			if (StringUtils.isNotEmpty(topInfo.content)) {
				channelContent.setText(topInfo.content);
			} else {
				channelContent
						.setText(Utils.getString(R.string.imfragment_channal_content));
			}
		} else {
			view_tz.setVisibility(View.GONE);
		}
	}

	/**
	 * Database reads run off the main thread, and the result is posted to refreshHandler because
	 * views may only be changed on the main thread. With no latest message, content and time stay
	 * unset so setSystemView shows its fallback text.
	 */
	private void qlSystemMessage() {
		Thread systemThread = new Thread(new Runnable() {

			@Override
			public void run() {

				Log.d(TAG, "系统消息刷新");

				PushMessageInfo latestMsg = PushMsgManager
						.getInstance(mActivity).getLatestMsg();
				int unReadMsgCount = PushMsgManager.getInstance(mActivity)
						.getUnReadMsgCount();
				TopRefreshInfo topInfo = new TopRefreshInfo();
				topInfo.unReadNum = unReadMsgCount;
				topInfo.isHide = false;
				if (latestMsg != null) {
					topInfo.content = latestMsg.getTitle();
					topInfo.time = latestMsg.getMessagetime();
				}
				Message msg = new Message();
				msg.what = HANDLER_SYSTEMMESSAGE;
				msg.obj = topInfo;
				refreshHandler.sendMessage(msg);
				L.d(TAG, "系统消息 end:" + System.currentTimeMillis());
			}
		});
		systemThread.start();
	}

	/**
	 * The first entry of queryAllRemind supplies the title and time. Entries whose eventtype is
	 * "0" count as unread. For example, types "0", "1", "0" give a badge of 2.
	 */
	private void qlRemind() {
		Thread remindThread = new Thread(new Runnable() {

			@Override
			public void run() {
				RemindDb database = RemindDb.getInstance();
				ArrayList<RemindEventInfo> remindInfos = database
						.queryAllRemind();

				TopRefreshInfo topInfo = new TopRefreshInfo();

				if (remindInfos != null && remindInfos.size() > 0) {
					topInfo.isHide = false;
				}

				int unReadNum = 0;
				for (RemindEventInfo info : remindInfos) {
					if ("0".equals(info.eventtype)) {
						unReadNum++;
					}
				}

				topInfo.unReadNum = unReadNum;

				if (remindInfos != null && remindInfos.size() > 0) {
					topInfo.content = remindInfos.get(0).title;
					topInfo.time = DateUtil
							.generateTimeDescription(remindInfos.get(0).timestamp);
				}

				Message msg = new Message();
				msg.what = HANDLER_REMIND;
				msg.obj = topInfo;
				refreshHandler.sendMessage(msg);
			}
		});

		remindThread.start();
	}

	/**
	 * Writes the db field from the worker thread. unReadNum is only a yes/no flag here.
	 */
	private void qlChannel() {
		Thread channelThread = new Thread(new Runnable() {

			@Override
			public void run() {
				TopRefreshInfo topInfo = new TopRefreshInfo();

				db = ChannelDB.getInstance();
				List<CMSChannelInfo> objects = db.queryAllChannel();
				if (objects != null && objects.size() > 0) {
					topInfo.isHide = false;
				}
				if (db.hasUnread()) {
					topInfo.unReadNum = 1;
				} else {
					topInfo.unReadNum = 0;
				}
				String latestmsg = db.getLatestContent();
				if (latestmsg != null && latestmsg.trim().length() > 0) {
					topInfo.content = latestmsg;
				}

				Message msg = new Message();
				msg.what = HANDLER_CHANNEL;
				msg.obj = topInfo;
				refreshHandler.sendMessage(msg);
			}
		});
		channelThread.start();
	}

	/**
	 * 显示状态
	 * 
	 * @param page0
	 */
	private void initMsgNote(View page0) {
		// The bar lives in the fragment layout, not the list header. Priority here is: logged out
		// by another login (with re-login button), then login failed, then net broken. onLoad
		// checks net broken first, so the two can show different notes for the same flags.
		msgnote_layout = page0.findViewById(R.id.msgnote_layout);
		msgnote_btn = page0.findViewById(R.id.msgnote_btn);
		msgnote_content = (TextView) page0.findViewById(R.id.msgnote_content);

		if (YuntxConstant.isLogedOutByOther) {
			showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);
		} else if (YuntxConstant.isLoinedFailed) {
			showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
		} else if (YuntxConstant.isnetbroken) {
			showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
			L.debugIMMessage("imfragment无网络状态2");
		} else {
			showMsgNote(false, "", false);
		}

		msgnote_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag is cleared before re-login so the next onLoad or initMsgNote does not
				// bring the note back.
				YuntxConstant.isLogedOutByOther = false;
				ImCoreHelperManger.getInstance().imreLogin();
				showMsgNote(false, "", false);
			}
		});
		msgnote_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (YuntxConstant.isnetbroken) {
					Intent intent = new Intent(mActivity, NoNetTipActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * When hiding, str and showbtn are ignored. The button is shown only for the
	 * logged-out-by-another-login note.
	 */
	public void showMsgNote(boolean isShow, String str, boolean showbtn) {

		if (isShow) {
			msgnote_layout.setVisibility(View.VISIBLE);
			msgnote_content.setText(str);
			if (showbtn) {
				msgnote_btn.setVisibility(View.VISIBLE);
			} else {
				msgnote_btn.setVisibility(View.GONE);
			}
		} else {
			msgnote_layout.setVisibility(View.GONE);
		}
	}

	private void initDy(View page0) {

		view_pconline = page0.findViewById(R.id.mobark_item_im_pcmdr);
		pcOnline_notdisturb = (ImageView) view_pconline
				.findViewById(R.id.im_mdr_disturb);

		// PC online state is queried only once the first IM login has succeeded.
		if (YuntxCoreHelper.isFirstLoginSuc) {
			YuntxCoreHelper.getInstance().pcOnlineCheck();
		}

		view_pconline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PcOnlineActivity.actionStart(getActivity());
			}
		});

		systemview = page0.findViewById(R.id.mobark_item_im_xtxx);
		ImageView imageView = (ImageView) systemview
				.findViewById(R.id.mobark_dy_userheadimage);
		TextView textView = (TextView) systemview
				.findViewById(R.id.mobark_dy_title);
		imageView.setImageResource(R.drawable.mobark_info_icon_xtxx);
		textView.setText(Utils.getString(R.string.imfragment_systemmessage_title));
		xtxxTxt = (TextView) systemview.findViewById(R.id.mobark_dy_content);
		xtxxTimeTxt = (TextView) systemview.findViewById(R.id.mobark_dy_date);
		xtxxNumTxt = (TextView) systemview
				.findViewById(R.id.mobark_immessage_number);
		systemview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SysMsgActivity.class);
				mActivity.startActivity(intent);
			}
		});

		view_tx = page0.findViewById(R.id.mobark_item_im_dbtx);
		ImageView imageView_tx = (ImageView) view_tx
				.findViewById(R.id.mobark_dy_userheadimage);
		TextView textView_tx = (TextView) view_tx
				.findViewById(R.id.mobark_dy_title);

		remindContent = (TextView) view_tx.findViewById(R.id.mobark_dy_content);
		remindNum = (TextView) view_tx
				.findViewById(R.id.mobark_immessage_number);

		dbtxTime = (TextView) view_tx.findViewById(R.id.mobark_dy_date);

		imageView_tx.setImageResource(R.drawable.mobark_info_icon_db);
		textView_tx.setText(Utils.getString(R.string.imfragment_willtodo_title));
		view_tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, RemindUndoActivity.class));
			}
		});

		view_tz = page0.findViewById(R.id.mobark_item_im_tzgg);
		// Without the "mrs" module the channel row is hidden and channelContent and channelNum
		// stay null. onLoad starts channel work only under the same check.
		if (MenuUtil.isLicenseModule(mActivity, "mrs")) {
			ImageView imageView_tz = (ImageView) view_tz
					.findViewById(R.id.mobark_dy_userheadimage);
			TextView textView_tz = (TextView) view_tz
					.findViewById(R.id.mobark_dy_title);

			channelContent = (TextView) view_tz
					.findViewById(R.id.mobark_dy_content);

			channelNum = (TextView) view_tz
					.findViewById(R.id.mobark_immessage_number);

			channelTime = (TextView) view_tz.findViewById(R.id.mobark_dy_date);

			// Forces the channel badge to a 10 dp square, converted to pixels for this screen.
			ViewGroup.LayoutParams layoutParams = channelNum.getLayoutParams();

			int dip2px = ActivityUtil.dip2px(mActivity, 10);
			if (layoutParams != null) {
				layoutParams.height = dip2px;
				layoutParams.width = dip2px;
			} else {
				layoutParams = new ViewGroup.LayoutParams(dip2px, dip2px);
			}
			channelNum.setLayoutParams(layoutParams);

			imageView_tz.setImageResource(R.drawable.mobark_info_icon_dyh);
			textView_tz.setText(Utils.getString(R.string.channal_list_title));

			view_tz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(mActivity, ChannelListActivity.class));
				}
			});
		} else {
			if (view_tz != null)
				view_tz.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart visible:" + isVisible());
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		Log.d(TAG, "visible:" + isVisible());
		// Removing before re-posting means several resumes within 200 ms lead to a single onLoad.
		handler.removeMessages(TRIGGER_SERACH);
		handler.sendEmptyMessageDelayed(TRIGGER_SERACH, 200);
		InitUtil.reloadInitIm();
		super.onResume();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TRIGGER_SERACH:
				onLoad();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Refresh order: system message row, local reminders then the reminder request (20007),
	 * channel rows and the channel request when licensed, PC row, notice request, note bar, tab
	 * red dot, notice session.
	 */
	public void onLoad() {
		Log.d(TAG, "onLoad");
		// 系统消息
		getmHandler().sendEmptyMessage(REFRESH_XTXX);
		// 提醒
		qlRemind();
		// 获取提醒信息
		getmHandler().sendEmptyMessage(20007);

		if (MenuUtil.isLicenseModule(mActivity, "mrs")) {
			// 订阅频道
			qlChannel();
			// 刷新订阅信息
			refreshTzxx();
		}
		setPcOnlineView();

		getmHandler().sendEmptyMessage(INIT_NET);
		if (YuntxConstant.isnetbroken) {
			showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
			L.debugIMMessage("imfragment无网络状态1");
		} else if (YuntxConstant.isLogedOutByOther) {
			showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);
		} else if (YuntxConstant.isLoinedFailed) {
			showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
		} else {
			showMsgNote(false, "", false);
		}
		checkImFlag();

		// 刷新公告信息
		refreshNotice();

	}

	/**
	 * 主页IM标签的红点：频道、IM消息、系统消息、提醒中有未读时显示
	 */
	private void checkImFlag() {
		L.d(TAG, "checkImFlag");
		Thread tabThread = new Thread(new Runnable() {

			@Override
			public void run() {
				TopRefreshInfo topInfo = new TopRefreshInfo();

				boolean channelHasUnRead = false;
				if (MenuUtil.isLicenseModule(mActivity, "mrs")) {
					ChannelDB dbInstance = ChannelDB.getInstance();
					channelHasUnRead = dbInstance.hasUnread();
				}

				boolean hasUnRead = false;
				if (MenuUtil.isLicenseModule(mActivity, "im")) {
					// 设置显示IM tab的红点
					hasUnRead = IMUtil.hasUnRead(mActivity);
				}

				boolean hasPushMsgUnRead = PushMsgManager
						.getInstance(mActivity).hasUnRead();
				RemindDb database = RemindDb.getInstance();
				ArrayList<RemindEventInfo> remindInfos = database
						.queryAllRemind();
				int unReadNum = 0;
				for (RemindEventInfo info : remindInfos) {
					if ("0".equals(info.eventtype)) {
						unReadNum++;
					}
				}

				boolean hasUnreadRemind = false;
				if (unReadNum > 0) {
					hasUnreadRemind = true;
				} else {
					hasUnreadRemind = false;
				}

				boolean hasUnReadAny = false;
				if (channelHasUnRead || hasUnRead || hasPushMsgUnRead
						|| hasUnreadRemind) {
					hasUnReadAny = true;
				} else {
					hasUnReadAny = false;
				}

				topInfo.isHide = !hasUnReadAny;
				Message msg = new Message();
				msg.what = HANDLER_TABRED;
				msg.obj = topInfo;
				refreshHandler.sendMessage(msg);
			}
		});
		tabThread.start();
	}

	/**
	 * getActivity returns null once detached, so the null check skips the update then. The host is
	 * expected to be MainActivity.
	 */
	private void toShowImFlag(boolean show) {
		FragmentActivity activity = getActivity();
		MainActivity ma = (MainActivity) activity;
		if (ma != null) {
			if (show) {
				ma.setIMFlag(true);
			} else {
				ma.setIMFlag(false);
			}
		}
	}

	private void refreshTzxx() {
		Log.d(TAG,"订阅频道刷新");
		getmHandler().sendEmptyMessage(21011);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.d(TAG, "onHiddenChanged," + hidden);
		Log.d(TAG, "onHiddenChanged,isVisible:" + isVisible());
		if (!hidden && isVisible()) {
		}
		super.onHiddenChanged(hidden);
	}

	Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			TopRefreshInfo topInfo = (TopRefreshInfo) msg.obj;
			switch (msg.what) {
			case HANDLER_SYSTEMMESSAGE:
				setSystemView(topInfo);
				break;
			case HANDLER_REMIND:
				setRemindView(topInfo);
				break;
			case HANDLER_CHANNEL:
				setChannel(topInfo);
				break;
			case HANDLER_TABRED:
				toShowImFlag(!topInfo.isHide);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Handles both local triggers and network replies. The channel chain runs 21011 → request
	 * answered as 8888 → content request answered as 262176, with the codes fixed through
	 * setMsgno.
	 */
	@Override
	public void initHandler(android.os.Message msg) {
		switch (msg.what) {
		case IM_REFRESH:
			refreshImData();
			break;

		case GETAPPDOWNURL_MSGNO:
			// The progress bar shown here is hidden when the 1028 reply arrives.
			showProgressBar();
			if (appPush != null) {
				// 请求下载地址
				GetAppDownloadUrlEvent appReq = new GetAppDownloadUrlEvent();
				GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
				AppDataInfo localapp = AppManager.getInstance().getApp(
						appPush.getAppid(), appPush.getAppType());
				appReq.appid_ = appPush.getAppid();
				// The installed app's version is sent when it exists; otherwise the pushed version
				// is sent.
				appReq.appVersion = localapp != null ? localapp.version_
						: appPush.getAppVersion();
				appReq.type = appPush.getAppType();
				sendHttpMsg(appReq, appRsp);
			}
			break;

		case REFRESH_XTXX:
			qlSystemMessage();
			// 系统消息
			break;
		case INIT_NET:
			// 通知公告
			GetNoticeListEvent reqnotice = new GetNoticeListEvent();
			reqnotice.setTimeStamp(NotifyDb.getInstance().getTimeStamp());
			GetNoticeListRsp renotice = new GetNoticeListRsp();
			this.sendHttpMsg(reqnotice, renotice);

			break;

		case 1028:
			// 下载地址
			hideProgressBar();
			if (msg.obj instanceof GetAppDownloadUrlRsp) {
				GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;
				if (cir.isOK()) {
					if (cir.downloadurl != null) {
						AppDataInfo item = new AppDataInfo();
						if (appPush != null) {
							item.appid_ = appPush.getAppid();
							item.serversion_ = appPush.getAppVersion();
						}
						String filesize = cir.filesize;
						// "0.0" is treated as no size, so the description stays empty and no size
						// text is built. appSize_ is then set again from the raw filesize either
						// way. For example, "0.0" gives an empty description and appSize_ 0.
						if (filesize.equals("0.0")) {
							item.appSizeDescription_ = "";
						} else {
							item.appSizeDescription_ = filesize;
						}
						if (StringUtils.isNotEmpty(item.appSizeDescription_)) {
							float appSize = Utils
									.parseToFloat(
											item.appSizeDescription_, 0);
							item.appSize_ = (int) appSize;
							String netSize = Utils.parseNetSize(appSize);
							item.appSizeDescription_ = netSize;
						}
						item.filesize = filesize;
						float appSize = Utils.parseToFloat(
								filesize, 0);
						item.appSize_ = (int) appSize;
						item.name_ = cir.appName;
						item.artworkurl = cir.artworkurl;
						item.downloadurl = cir.downloadurl;
						item.apptype = cir.apptype;
						item.update_State = cir.update_State;
						item.difffilesize = cir.difffilesize;
						AppBiz.doDownloadApp(mActivity,item, true, false, true,true);
					}
				} else {
					String resultmessage = cir.getResultmessage();
					if (StringUtils.isNotEmpty(resultmessage)) {
						Toast.makeText(mActivity, resultmessage,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		// The channel list is saved to the database and kept in channellist because
		// updateChannelInfo matches content against it. The content request is sent even when the
		// channel list reply failed. Its reply comes back under code 262176 because of setMsgno.
		case 8888: {
			if (msg.obj instanceof ResponseMsg) {
				GetChannelListRsp rs = (GetChannelListRsp) msg.obj;
				if (rs.isOK()) {
					db = ChannelDB.getInstance();
					db.updateChannel(rs.getList());
					channellist = rs.getList();
				}
			}
			// 获取频道会话列表之后获取频道资讯列表
			GetContentEvent request = new GetContentEvent();
			GetContentListRsp rsponse = new GetContentListRsp();
			rsponse.setMsgno(262176);
			sendHttpMsg(request, rsponse);
			break;
		}
		// updateChannelInfo returns early when channellist is still null. The channel row and tab
		// dot refresh only when content came back non-empty.
		case 262176: {
			if (msg.obj instanceof ResponseMsg) {
				GetContentListRsp rs = (GetContentListRsp) msg.obj;
				updateChannelInfo(rs.getList());
				if (rs.getList() != null && rs.getList().size() > 0) {
					qlChannel();
					checkImFlag();
				}
			}
			break;
		}
		case 262164:
			if (msg.obj instanceof GetEventListRsp) {
				GetEventListRsp getEventListRsp = (GetEventListRsp) msg.obj;
				if (getEventListRsp.hasNew) {
					qlRemind();
					checkImFlag();
				}

			}
			break;
		case 262165:
			// 公告返回成功之后
			GetNoticeListRsp rspnotice = (GetNoticeListRsp) msg.obj;
			// Keep re-requesting the notice list while the server reports more pages. Only the
			// final page broadcasts "com.fh.notice.new" and rebuilds the notice row.
			if (rspnotice.hasMore()) {
				getmHandler().sendEmptyMessage(INIT_NET);
			} else {
				if (rspnotice.hasNew) {
					Intent in = new Intent();
					in.setAction("com.fh.notice.new");
					mActivity.sendBroadcast(in);
					refreshNotice();
				}
			}
			break;
		case 20007:
			// 发请求获取提醒信息
			GetEventListEvent reqst = new GetEventListEvent();
			GetEventListRsp responce = new GetEventListRsp();
			sendHttpMsg(reqst, responce);
			break;
		case 21011:
			GetChannelListEvent req = new GetChannelListEvent();
			GetChannelListRsp rsp = new GetChannelListRsp();
			rsp.setMsgno(8888);
			sendHttpMsg(req, rsp);
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onBack() {
	}

	/**
	 * Reloads unconditionally, unlike refreshImData. Without the "im" module, only the first
	 * session with id "woshigonggao" is kept.
	 */
	private void refreshImData2() {
		L.d(TAG, "im refreshImData2");
		noticeList = YuntxMsgManger.getInstance(mActivity)
				.getSessionNoticeList();
		if (!MenuUtil.isLicenseModule(mActivity, "im")) {
			List<YuntxNoticeMsg> noticeListGonggao = new ArrayList<YuntxNoticeMsg>();
			if (noticeList != null) {
				for (YuntxNoticeMsg msg : noticeList) {
					if ("woshigonggao".equals(msg.getSessionid())) {
						noticeListGonggao.add(msg);
						break;
					}
				}
			}
			noticeList = noticeListGonggao;
		}

		imMessageListAdapter.addData(noticeList);

	}

	private void refreshImData() {
		L.d(TAG, "im refreshImData");
		if (!fragmentlastmessageid.equals(YuntxChattingHelper.lastMessageId)) {
			fragmentlastmessageid = YuntxChattingHelper.lastMessageId;
			// notice list
			noticeList = YuntxMsgManger.getInstance(mActivity)
					.getSessionNoticeList();
			if (!MenuUtil.isLicenseModule(mActivity, "im")) {
				List<YuntxNoticeMsg> noticeListGonggao = new ArrayList<YuntxNoticeMsg>();
				if (noticeList != null) {
					for (YuntxNoticeMsg msg : noticeList) {
						if ("woshigonggao".equals(msg.getSessionid())) {
							noticeListGonggao.add(msg);
							break;
						}
					}
				}
				noticeList = noticeListGonggao;
			}
			imMessageListAdapter.addData(noticeList);
		}
	}

	/**
	 * The header must be added before setAdapter, since older ListView versions reject
	 * addHeaderView after an adapter is set. The header takes position 0, so list positions are
	 * one ahead of noticeList indexes.
	 */
	private void initView(View view, View child) {
		mXListView = (DelSlideListView) view
				.findViewById(R.id.immessagelist_listview);
		mXListView.addHeaderView(child);
		mXListView.setAdapter(imMessageListAdapter);
		mXListView.setDeleteListioner(this);
		mXListView.setSingleTapUpListenner(this);
		imMessageListAdapter.setOnDeleteListioner(this);
		refreshImData2();
	}

	private void viewAction() {

		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头部占一个位置
				int i = position - 1;
				// Body type 11 opens new friends and 12 opens notices. Every other type opens a
				// chat.
				if (noticeList.get(i).getMessagebodytype() == 11) {
					Intent it = new Intent();
					it.setClass(mActivity, NewFriendActivity.class);
					startActivity(it);
				} else if (noticeList.get(i).getMessagebodytype() == 12) {
					NoticeActivity.startThis(mActivity, null);
				} else {
					String imAcount = "";
					Intent it = new Intent();
					it.setClass(mActivity, MessageChatActivity.class);
					boolean isGroup = noticeList.get(i).getIsgroup() == 1 ? true
							: false;
					if (noticeList.get(i).getSessionid().length() > 0) {
						imAcount = noticeList.get(i).getSessionid();
					}
					String userOrGroupName;
					String groupId;
					// For a group, the session id is the group id. For a single chat, the name
					// comes from the adapter's cache and falls back to the account.
					if (isGroup) {
						userOrGroupName = noticeList.get(i).getSessionname();
						groupId = noticeList.get(i).getSessionid();
					} else {
						EnterDetailInfo enterDetailInfo = ImMessageListAdapter.persondetail
								.get(imAcount);
						if (enterDetailInfo != null) {
							userOrGroupName = enterDetailInfo.mName;
						} else {
							userOrGroupName = imAcount;
						}
						groupId = "";
					}

					boolean isDisturb  = YuntxImUtil.IsNoDisturb(noticeList.get(i).getSessionid());
					GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
							isGroup, "imfragment", imAcount, userOrGroupName,
							groupId);
					msgChatInfo.setDisturb(isDisturb);
					// Online state is set only when the account is in personOnlineMap; otherwise
					// the default is kept.
					if (ImMessageListAdapter.personOnlineMap
							.containsKey(imAcount)) {
						msgChatInfo
								.setIsImState(ImMessageListAdapter.personOnlineMap
										.get(imAcount).isOnline ? GoMessageChatActivityInfo.ImState_online
										: GoMessageChatActivityInfo.ImState_offline);
					}

					Bundle mBundle = new Bundle();
					mBundle.putSerializable("msgChatInfo",
							msgChatInfo);
					it.putExtras(mBundle);
					startActivity(it);
				}
			}
		});

		mobark_img_second.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping does nothing unless the contact login status is 2. Without "newcontact",
				// group creation goes through AddContactActivity with type "group".
				if (ContactFrameworkManager.getContactInstance()
						.getLoginstatus() == 2) {
					if (MenuUtil.isLicenseModule(mActivity, "newcontact")) {
						Intent intent = new Intent(mActivity,
								StartGroupChatActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity,
								AddContactActivity.class);
						intent.putExtra("type", "group");
						startActivity(intent);
					}
				}
			}
		});

		mobark_img_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, SearchAllActivity.class));
			}
		});
	}

	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onSingleTapUp() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// unregisterReceiver throws if the receiver is not registered, so the failure is caught.
		try {
			mActivity.unregisterReceiver(noticeBroadcastReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends every content item whose channelCode matches to that channel's list, then saves the
	 * latest content and all content. Calling it twice with the same list adds the items twice.
	 */
	public void updateChannelInfo(ArrayList<ContentInfo> contentList) {
		if (channellist == null || contentList == null) {
			return;
		}

		for (CMSChannelInfo channelInfo : channellist) {
			for (ContentInfo contentInfo : contentList) {
				if (channelInfo.channelCode
						.equals(contentInfo.channelCode)) {
					if (channelInfo.mContentInfos == null) {
						channelInfo.mContentInfos = new ArrayList<ContentInfo>();
					}
					channelInfo.mContentInfos.add(contentInfo);
				}
			}
		}

		db = ChannelDB.getInstance();
		db.updateLatestContent(channellist);
		db.updateContent(contentList);
	}

	@Override
	public void onDelete(int ID, YuntxNoticeMsg msg) {
		// The row is removed from the view first. The stored session is then deleted with reply
		// code 2, which refreshes the dot and list, and the session is marked read.
		mXListView.deleteItem();
		ImMsgModify.delNoticeMsg(mActivity, msg, 2, mMessageFragmentHandler);
		FhimUtils.setMsgReadandFhimAck(msg.getSessionid());
	}

	/**
	 * 有消息变化时的处理函数
	 */
	Handler mMessageFragmentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case IM_REFRESH:
				checkImFlag();
				refreshImData();
				break;
			case 2:
				checkImFlag();
				refreshImData();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	public void refesMineHead() {
		if (imMessageListAdapter != null) {
			imMessageListAdapter.refresh();
		}
	}

	public void refreshPhoto(String im_account, EnterDetailInfo enterDetailInfo) {
		if (imMessageListAdapter != null) {
			imMessageListAdapter.refreshPhoto(im_account, enterDetailInfo);
		}
	}

	MyBroadcastReciver noticeBroadcastReciver;

	/**
	 * Builds a key from noticeuuid + account + "@" + ecid. For example, uuid "n1", account "u" and
	 * ecid "e" give "n1u@e". If the key matches the stored SaveNoticeUuid, only the unread number
	 * of the notice session is updated. Otherwise the new key is stored first and the whole notice
	 * message is updated. Either update reports back through mMessageFragmentHandler.
	 */
	public void refreshNotice() {
		NotifyEventInfo notifyEventInfo = NotifyDb.getInstance().getLatestNotice();
		if (notifyEventInfo != null && !StringUtils.isEmpty(notifyEventInfo.noticeuuid)) {
			if (notifyEventInfo != null && StringUtils.isNotEmpty(notifyEventInfo.noticeuuid)) {
				ArrayList<NotifyEventInfo> querylist = NotifyDb.getInstance().queryUnreadNotify();
				int number = querylist.size();
				YuntxNoticeMsg yuntxNoticeMsg = YuntxNoticeMsg.NoticeGongGao(notifyEventInfo,
						number);

				String noticeid = "";
				noticeid = notifyEventInfo.noticeuuid + Global.getInstance().getPersonInfo().getAccount()
						+ "@" + Global.getInstance().getSettinfo().getEcid();
				String isSaveNoticeUuid = ActivityUtil.getPreference(mActivity, SaveNoticeUuid, "");
				if (noticeid.equals(isSaveNoticeUuid)) {
					YuntxMsgManger.getInstance(mActivity).updateonlynoticemessageunreadnumber(yuntxNoticeMsg, true,
							1, mMessageFragmentHandler);
				} else {
					ActivityUtil.savePreference(mActivity, SaveNoticeUuid, notifyEventInfo.noticeuuid + Global.getInstance().getPersonInfo().getAccount()
                            + "@" + Global.getInstance().getSettinfo().getEcid());
					YuntxMsgManger.getInstance(mActivity).updateNoticeMessageUnreadNumber(yuntxNoticeMsg,
                            true, 1, mMessageFragmentHandler);
				}
			} else {
				checkImFlag();
				refreshImData();
			}
		} else {
			// With no latest notice, the stored "woshigonggao" session is deleted if it exists.
			// This is checked only while the visible list is non-empty.
			if (noticeList != null && noticeList.size() > 0) {
				YuntxNoticeMsg gongGaoNotice = YuntxMsgManger.getInstance(
						mActivity).getSessionNoticeById("woshigonggao");
				if(gongGaoNotice != null && StringUtils.isNotEmpty(gongGaoNotice.getSessionid())){
					YuntxNoticeMsg notice = new YuntxNoticeMsg();
					notice.setSessionid("woshigonggao");
					ImMsgModify.delNoticeMsg(mActivity, notice, 2, mMessageFragmentHandler);
				}
			}
			checkImFlag();
			refreshImData();
		}
	}

	private void initNoticeBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fh.im.notice");
		intentFilter.addAction("com.fh.notify.new");
		intentFilter.addAction("com.fh.gtasks.push");
		intentFilter.addAction("im_isloginsuccessed");
		intentFilter.addAction("im_isloginedfailed");
		intentFilter.addAction("is_LogedOutByOther");
		intentFilter.addAction("im_isnetbroken");
		intentFilter.addAction("im_isnetconnect");
		intentFilter.addAction("im_isnoticegonggao");
		intentFilter.addAction("im_ecispconlinechange");
		noticeBroadcastReciver = new MyBroadcastReciver();
		mActivity.registerReceiver(noticeBroadcastReciver, intentFilter);
	}

	/**
	 * A receiver registered at runtime runs on the main thread, so it may change views directly. A
	 * login failure while the network is flagged broken shows the net-broken text instead.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fh.im.notice")) {
				refreshImData2();
			} else if (action.equals("com.fh.notify.new")) {
				qlSystemMessage();
			} else if (action.equals("com.fh.gtasks.push")) {
				getmHandler().sendEmptyMessage(20007);
			} else if (action.equals("im_isnoticegonggao")) {
				Log.d("gongonggao", "来公告了");
				getmHandler().sendEmptyMessage(INIT_NET);
			} else if (action.equals("is_LogedOutByOther")) {
				showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);
			} else if (action.equals("im_isloginedfailed")) {
				if (!YuntxConstant.isnetbroken) {
					showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
				} else {
					showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
				}
			} else if (action.equals("im_isloginsuccessed")) {
				showMsgNote(false, "", false);
			} else if (action.equals("im_isnetbroken")) {
				showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
				L.debugIMMessage("imfragment无网络状态3");
			} else if (action.equals("im_isnetconnect")) {
				showMsgNote(false, "", false);
			} else if (action.equals("im_ecispconlinechange")) {
				setPcOnlineView();
			}
		}
	}
}
