/*
 * Shows the settings screen for a one-to-one chat, built from the GoMessageChatActivityInfo passed
 * in the intent. initDataFirst resolves the contact, either through the online lookup (whose later
 * answer can arrive on mPersionHandler) or a local lookup. initData then sets row visibility and
 * the grid adapter, and initCallback wires the SMS, call, clear-history and read-history rows. The
 * do-not-disturb toggle sends a request whose reply comes back on mHandler. Any screen opened from
 * the grid that returns RESULT_OK closes this one with RESULT_OK too.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.ui.activity.AddContactActivity;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.ChatInfoAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheetDialog;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.FHGridView;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

public class ChatInfoActivity extends BaseActivity {

	private LinearLayout msnSend;
	private LinearLayout phoneCall;

	/** 消息清除 **/
	private RelativeLayout msgHistoryClear;
	private RelativeLayout msgHistoryRead;
	private FHGridView gridview;
	private String ecid;
	/**
	 * Read from the "msgChatInfo" extra; its IM account and display name drive the contact lookup,
	 * the placeholder contact and history deletion.
	 */
	private GoMessageChatActivityInfo mGoMessageChatActivityInfo;
	private ChatInfoAdapter adapter;
	/**
	 * Null means no contact was resolved; initData then replaces it with a placeholder, so after
	 * the first initData it is non-null.
	 */
	private EnterDetailInfo detailInfo;

	private ToggleButton disturb;
	public static final int ADDCONTACT_RESULT = 2015; // 加联系人的回调
	public static final int SHOWORHIDEDISTURB = 2016;

	private RelativeLayout rlmsnSend;
	private RelativeLayout rlphoneCall;
	private RelativeLayout rldisturb;

	/**
	 * Receives replies to the setNotDisturb request; both outcomes re-enable the toggle that
	 * onCheckedChanged disabled, so the user can try again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设置免打扰成功
			case 1082:
				Toast.makeText(ChatInfoActivity.this,
						Utils.getString(R.string.toast_im_settingsuc),
						Toast.LENGTH_SHORT).show();
				disturb.setEnabled(true);
				break;
			// 设置免打扰失败
			case 1083:
				String erromsg = (String) msg.obj;
				// A missing error text and the literal "null" both collapse to empty, so the toast
				// shows only the generic failure message.
				if (TextUtils.isEmpty(erromsg) || "null".equals(erromsg)) {
					erromsg = "";
				}
				Toast.makeText(ChatInfoActivity.this,
						Utils.getString(R.string.toast_im_settingerror)
								+ erromsg, Toast.LENGTH_SHORT).show();
				disturb.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message 1111 carries a contact list from the online lookup; it is applied the same way as
	 * the immediate result in initDataFirst.
	 */
	Handler mPersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1111:
				EnterDetailInfo infos = new EnterDetailInfo();
				List<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
				persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
				// Only exactly one match is accepted; an empty or multi-entry list keeps the
				// current contact. initData rebuilds the adapter and visibilities, and
				// initCallback re-sets the listeners, which replace the earlier ones.
				if (persioninfos != null && persioninfos.size() == 1) {
					detailInfo = persioninfos.get(0);
					initData();
					initCallback();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		// initData and initCallback dereference the views assigned in initButtonCallBack, so those
		// must already be set when these run.
		initDataFirst();
		initData();
		initCallback();
		if (detailInfo != null) {

			setTitle(Utils.getString(R.string.im_chatmessage));
		}

	}

	public void initDataFirst() {
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		ecid = settinfo.getEcid();
		Intent intent = getIntent();
		// getExtras() must be non-null and hold "msgChatInfo", or this throws.
		mGoMessageChatActivityInfo = (GoMessageChatActivityInfo) intent
				.getExtras().getSerializable("msgChatInfo");
		if (mGoMessageChatActivityInfo.getImAccount() == null) {
			showToast(Utils.getString(R.string.toast_im_group_nogetgroupdetail));
			// finish() does not leave onCreate, so initData and initCallback still run afterwards
			// and build a placeholder from the same chat info.
			this.finish();
		} else {
			if (GlobalConfig.mdatatypeisonline) {

				List<EnterDetailInfo> personDetailInfoList = new ArrayList<EnterDetailInfo>();
				// The current user is identified as "account@ecid"; the immediate return is used
				// only when it holds exactly one entry.
				personDetailInfoList = ContactFrameworkManager
						.getContactInstance()
						.getMembersByIMAccounts_OnLinetype(
								mGoMessageChatActivityInfo.getImAccount(),
								Global.getInstance().getPersonInfo()
										.getAccount()
										+ "@"
										+ Global.getInstance().getSettinfo()
												.getEcid(), mPersionHandler);
				if (personDetailInfoList != null
						&& personDetailInfoList.size() == 1) {

					detailInfo = personDetailInfoList.get(0);
				}
			} else {
				// A local lookup by IM account; a null result is turned into a placeholder in
				// initData.
				detailInfo = ContactFrameworkManager.getContactInstance()
						.getMemberByIMAccountUNControl(
								mGoMessageChatActivityInfo.getImAccount());
			}
		}
	}
	

	private void initCallback() {

		msnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After initData, detailInfo is at least the placeholder, which has no mobile, so
				// the no-number toast shows instead.
				if (detailInfo != null) {
					if (detailInfo.mMobile == null
							|| detailInfo.mMobile.length() == 0) {
						Toast.makeText(ChatInfoActivity.this,
								Utils.getString(R.string.toast_im_nocallmember),
								Toast.LENGTH_SHORT).show();
					} else {
						String[] mobile = new String[1];
						// 去掉手机号码的86前缀
						mobile[0] = detailInfo.mMobile.substring(2);

						// The recipient goes in a one-element array because openSysSmsto takes a
						// list of numbers.
						Utils.openSysSmsto(ChatInfoActivity.this, mobile, null);
					}

				}
			}
		});

		phoneCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (detailInfo != null) {
					if (detailInfo.mMobile == null
							|| detailInfo.mMobile.length() == 0) {
						Toast.makeText(ChatInfoActivity.this,
								Utils.getString(R.string.toast_im_nocallmember),
								Toast.LENGTH_SHORT).show();
					} else {
						// 去掉手机号码的86前缀
						String mobile = detailInfo.mMobile.substring(2);

						/**
						 * 直接拨打
						 */
						Utils.telPhone(ChatInfoActivity.this, mobile);
					}

				}
			}
		});

		msgHistoryClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declared final so the button listener can dismiss the same dialog after
				// deleting.
				final ActionSheetDialog actionDialog = new ActionSheetDialog(
						ChatInfoActivity.this);
				actionDialog.addButton(
						Utils.getString(R.string.im_delallchatmessage),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The history is keyed by IM account and display name, and the
								// dialog closes whether or not the deletion succeeded.
								boolean result = IMUtil.delImPersionChatHistory(
										ChatInfoActivity.this,
										mGoMessageChatActivityInfo
												.getImAccount(),
										mGoMessageChatActivityInfo
												.getUserOrGroupName());
								if (result) {
									Toast.makeText(
											ChatInfoActivity.this,
											Utils.getString(R.string.toast_im_delcomplete),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											ChatInfoActivity.this,
											Utils.getString(R.string.toast_im_delerror),
											Toast.LENGTH_SHORT).show();
								}
								actionDialog.dismiss();
							}
						});
				actionDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		msgHistoryRead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The read-history row just closes this settings screen.
				ChatInfoActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化相关数据信息，以及控件是否显示的控制
	 * 如果有电话则显示电话和短信
	 */
	private void initData() {
		// No contact was resolved, so SMS, call and do-not-disturb rows are hidden, and a
		// placeholder flagged isfromim is built from the chat's name and IM account.
		if (detailInfo == null) {
			rlmsnSend.setVisibility(View.GONE);
			rlphoneCall.setVisibility(View.GONE);
			rldisturb.setVisibility(View.GONE);
			detailInfo = new EnterDetailInfo();

			detailInfo.mName = mGoMessageChatActivityInfo.getUserOrGroupName();
			detailInfo.im_account = mGoMessageChatActivityInfo.getImAccount();
			detailInfo.isfromim = true;
		} else {
			// SMS and call rows are shown only when there is a non-empty mobile number.
			if (detailInfo.mMobile != null && detailInfo.mMobile.length() != 0) {
				rlmsnSend.setVisibility(View.VISIBLE);
				rlphoneCall.setVisibility(View.VISIBLE);
			} else {
				rlmsnSend.setVisibility(View.GONE);
				rlphoneCall.setVisibility(View.GONE);
			}

			if (GlobalConfig.mdatatypeisonline) {// 在线是否显示屏蔽选项

				rldisturb.setVisibility(View.GONE);
			} else {

				rldisturb.setVisibility(View.GONE);
			}
		}

		if (detailInfo != null) {
			// Each initData call builds a new adapter, so a second call from mPersionHandler
			// replaces the grid contents with the looked-up contact.
			adapter = new ChatInfoAdapter(this, detailInfo);
		}
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The last grid cell is the add item. With a count of 2, position 1 opens the add
				// screen. Both targets use request code ADDCONTACT_RESULT, so
				// onActivityResult handles either.
				if (position + 1 == adapter.getCount()) {

					if (MenuUtil.isLicenseModule(ChatInfoActivity.this,
							"newcontact")) {
						Intent it = new Intent(ChatInfoActivity.this,
								StartGroupChatActivity.class);
						it.putExtra("type", "personal");
						it.putExtra("default_select_item", detailInfo);
						startActivityForResult(it, ADDCONTACT_RESULT);
					} else {
						Intent it = new Intent(ChatInfoActivity.this,
								AddContactActivity.class);
						it.putExtra("type", "personal");
						it.putExtra("EnterDetailInfo", detailInfo);
						startActivityForResult(it, ADDCONTACT_RESULT);
					}

				} else {

					// In online mode a contact whose mPhoto equals the compared literal is
					// replaced by an empty one. The profile screen then gets null details when mID
					// is empty, plus the memberId extra.
					if (GlobalConfig.mdatatypeisonline) {
						if (detailInfo == null
								|| "无此人".equals(detailInfo.mPhoto)) {
							detailInfo = new EnterDetailInfo();
						}

						Intent it = new Intent(ChatInfoActivity.this,
								PersonalInfoActivity.class);
						it.putExtra("personDetailInfo",
								StringUtils.isEmpty(detailInfo.mID) ? null
										: detailInfo);
						it.putExtra("memberId", detailInfo.mID);
						startActivityForResult(it, ADDCONTACT_RESULT);
					} else {
						// In offline mode only the details are passed, with no memberId extra.
						if (detailInfo == null) {
							detailInfo = new EnterDetailInfo();
						}

						Intent it = new Intent(ChatInfoActivity.this,
								PersonalInfoActivity.class);
						it.putExtra("personDetailInfo",
								StringUtils.isEmpty(detailInfo.mID) ? null
										: detailInfo);
						startActivityForResult(it, ADDCONTACT_RESULT);

					}
				}
			}
		});

		if (detailInfo != null) {
			L.d("disturb", String.valueOf(detailInfo.mUndisturb));
		}
		
		// The toggle is disabled until mHandler reports success or failure, so the user cannot
		// send overlapping requests.
		disturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				disturb.setEnabled(false);

				if (detailInfo != null) {
					// The checked state is sent as "1" for on and "0" for off, for the contact's
					// username.
					ContactFrameworkManager.getContactInstance().setNotDisturb(
							mHandler,
							Global.getInstance().getPersonInfo().getAccount()
									+ "@"
									+ Global.getInstance().getSettinfo()
											.getEcid(), null, null,
							detailInfo.username, arg1 ? "1" : "0", "0");
				}
				// The toolbar layout changes at once, without waiting for the server reply.
				if (arg1) {
					showDisturbBtnLayout();
				} else {
					hideDisturbBtnLayout();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();

		// Every view looked up here is used by initData and initCallback.
		gridview = (FHGridView) findViewById(R.id.mobileark_group_grid);
		msnSend = (LinearLayout) findViewById(R.id.mobileark_msn_send);
		phoneCall = (LinearLayout) findViewById(R.id.mobileark_phone_call);
		disturb = (ToggleButton) findViewById(R.id.tb_mobileark_disturb);
		msgHistoryClear = (RelativeLayout) findViewById(R.id.relativeLayout4);
		msgHistoryRead = (RelativeLayout) findViewById(R.id.relativeLayout3);
		rlmsnSend = (RelativeLayout) findViewById(R.id.relativeLayout1);
		rlphoneCall = (RelativeLayout) findViewById(R.id.rl_mobileark_phone);
		rldisturb = (RelativeLayout) findViewById(R.id.rl_mobileark_disturb);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_singleinfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code ADDCONTACT_RESULT covers the add and profile screens; any other result
		// leaves this screen open.
		if (requestCode == ADDCONTACT_RESULT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
