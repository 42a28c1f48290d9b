/*
 * Shows one channel's content feed as a chat-like list or, with the ISHISTORY extra, a paged
 * history of it. In live mode the list first fills from ChannelDB, then refresh() chains two
 * requests through initHandler: the channel list reply (8888) stores channels and asks for
 * contents, and the content reply (262176) spreads them over channels, saves them and rebuilds the
 * adapter from the database. Typed text and some menu picks are appended locally as one-item
 * groups and saved; text is also sent as a reply that is merged at 262167. History mode hides the
 * input and loads pages when scrolled to the end, with replies arriving at 262177. Several paths
 * append to channelInfos and then notify the adapter it was built with.
 */
package com.welmerex.mobileark.ui.activity.im.channel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.ChannelReplyEvent;
import com.welmerex.mobileark.net.event.GetChannelListEvent;
import com.welmerex.mobileark.net.event.GetContentByIdEvent;
import com.welmerex.mobileark.net.event.GetContentEvent;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ChannelMenuInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mobileark.net.rsp.ChannelReplyRsp;
import com.welmerex.mobileark.net.rsp.GetChannelListRsp;
import com.welmerex.mobileark.net.rsp.GetContentByIdRsp;
import com.welmerex.mobileark.net.rsp.GetContentListRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.adapter.channel.ContentListAdapter;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow.Builder;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow.Builder.OnItemClickListenerWinthParams;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mobileark.ui.widget.TitlePopup.OnItemOnClickListener;
import com.welmerex.photoselecter.util.BitmapCache;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ContentListActivity extends BaseActivity {
	/**
	 * Handler message codes posted by this screen itself; they share initHandler with the response
	 * codes (8888, 262167, 262176 to 262178), so they must stay distinct from them.
	 */
	private final int QUERY_HISTOTY = 1;
	private final int SEND_MESSAGE = 2;
	
	public static final int GET_REPLY_DRAWABLE = 12;
	
	private ListView list;
	private TextView notice;
	private EditText etInput;
	private LinearLayout rlInput;
	private LinearLayout llMenu;
	private LinearLayout llInputWithText;
	private LinearLayout llInputWithMenu;
	private TranslateAnimation mShowAnim;
	private TranslateAnimation mHideAnim;
	private View ivShowMenu;
	private View ivShowText;
	
	private Intent intent;
	private String input;
	private ContentListAdapter adapter;
	private ChannelDB db;
	private String channelCode;
	private String channelHead;
	private CMSChannelInfo channelInfo;
	/**
	 * Groups shown in the list, each CMSChannelInfo holding the contents of one publish time; the
	 * adapter is created with this list, and later appends are followed by notifyDataSetChanged.
	 */
	private ArrayList<CMSChannelInfo> channelInfos;
	/**
	 * Channels from the channel-list reply; stays null until that reply arrives, and while null
	 * updateChannelInfo attaches and saves nothing.
	 */
	private ArrayList<CMSChannelInfo> channellist;

	private ArrayList<String> timelist;

	private String ChannelTitle;

	private TitlePopup titlePopup;
	private boolean isAttended;
	private BitmapCache cache;
	/**
	 * History paging state: limit is the number of items requested and grows by 20 after each full
	 * page; hasMore turns false after a short page.
	 */
	private boolean hasMore;
	private int limit;
	/**
	 * Created on the first "no more" hit and never reset, so that message is shown only once per
	 * screen.
	 */
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// channelCode is read before super.onCreate, and initMenu, run from findAllButton, queries
		// the menu by it; rlInput, list and notice used below are assigned only in findAllButton.
		intent=getIntent();
		channelCode = intent.getStringExtra("channelcode");
		ChannelTitle = intent.getStringExtra("channelname");
		channelHead = intent.getStringExtra("channelhead");
		isAttended = intent.getBooleanExtra("isAttended", false);
		cache = new BitmapCache(this);
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		if (null == ChannelTitle) {
			// channelInfo holds whatever initMenu loaded from the database; with no name extra and
			// no stored channel, title and logo fall back to empty strings. Both branches treat
			// the channel as followed.
			if (channelInfo == null) {
				ChannelTitle = "";
				channelHead = "";
				isAttended = true;
			} else {
				ChannelTitle = channelInfo.getChannelName();
				channelHead = channelInfo.getLogoUrl();
				isAttended = true;
			}
		}

		// 历史记录
		if (intent.getBooleanExtra("ISHISTORY", false)) {
			setTitle(getResources().getString(
					R.string.channal_content_title_history));
			// The message is queued, and the handler reads limit when it runs.
			getmHandler().sendEmptyMessage(QUERY_HISTOTY);
			channelInfos = new ArrayList<CMSChannelInfo>();
			limit = 20;
			hasMore = true;
			rlInput.setVisibility(View.GONE);
		} else {
			// 频道消息的内容显示
			showThirdBtnLayout(R.drawable.mobark_navbar_xx_selector);
			// Live mode shows the cached database content at once; refresh() then fetches fresh
			// data, and the list is rebuilt when the replies arrive.
			channelInfos = getContentList(channelCode);
			setTitle(ChannelTitle);
			refresh();
		}

		adapter = new ContentListAdapter(this, channelInfos,
				intent.getBooleanExtra("ISHISTORY", false),
				channelHead, cache, isAttended);
		adapter.setChannelName(ChannelTitle);
		list.setAdapter(adapter);
		// Jumps to the end of the list so the newest group is in view.
		list.setSelection(channelInfos.size());

		if (adapter.getCount() == 0) {
			notice.setVisibility(View.VISIBLE);
		} else {
			notice.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the live refresh chain: the channel list reply returns to initHandler as message
	 * 8888, which then requests the contents.
	 */
	public void refresh() {
		GetChannelListEvent req = new GetChannelListEvent();
		GetChannelListRsp rsp = new GetChannelListRsp();
		rsp.setMsgno(8888);
		sendHttpMsg(req, rsp);
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		// Asks for history from timestamp 0 with the current limit, so each load requests
		// everything up to that size, e.g. 20, then 40; the reply is handled at 262177.
		case QUERY_HISTOTY:
			showProgressBar();
			GetContentEvent request = new GetContentEvent();
			request.setChannelCode(channelCode);
			request.setType("1");
			request.setTimestamp("0");
			request.setLimit(String.valueOf(limit));
			GetContentListRsp rsponse = new GetContentListRsp();
			rsponse.setMsgno(262177);
			rsponse.setHistory(true);
			sendHttpMsg(request, rsponse);
			break;
		case SEND_MESSAGE:
			// The editor listener has already rejected blank text; this only guards against the
			// empty string.
			if (!input.equals("")) {
				ChannelReplyEvent req = new ChannelReplyEvent(channelCode, input);
				ChannelReplyRsp rsp = new ChannelReplyRsp(channelCode);
				sendHttpMsg(req, rsp);
			}
			break;
		// Channel list reply: saves the channels and keeps them for updateChannelInfo. The content
		// request is sent even when the reply is not a ResponseMsg, and channellist then stays as
		// it was.
		case 8888:
			if (msg.obj instanceof ResponseMsg) {
				GetChannelListRsp rs = (GetChannelListRsp) msg.obj;
				db = ChannelDB.getInstance();
				db.updateChannel(rs.getList());
				channellist = rs.getList();
			}
			GetContentEvent _req = new GetContentEvent();
			GetContentListRsp _rsp = new GetContentListRsp();
			_rsp.setMsgno(262176);
			sendHttpMsg(_req, _rsp);
			break;
		// Reply to a sent text: on failure only a toast is shown and the notice is left as it was;
		// on success the returned groups are appended, the list scrolls to them and their contents
		// are saved.
		case 262167:
			ChannelReplyRsp rsp_ = (ChannelReplyRsp) msg.obj;
			if (!rsp_.isOK()) {
				Toast.makeText(this, rsp_.getResultmessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (rsp_.getCMSCList().size() > 0) {
				channelInfos.addAll(rsp_.getCMSCList());
				adapter.notifyDataSetChanged();
				list.setSelection(channelInfos.size());
				ChannelDB.getInstance().updateContent(rsp_.getContentList());
			}
			if (adapter.getCount() == 0) {
				notice.setVisibility(View.VISIBLE);
			} else {
				notice.setVisibility(View.GONE);
			}
			break;
		// Content reply: contents are attached to their channels and saved first. If any arrived,
		// the title is refreshed from the stored channel and the list is rebuilt from the database
		// with a new adapter. The channel's latest-content marker is reset for any ResponseMsg,
		// even an empty one.
		case 262176:
			if (msg.obj instanceof ResponseMsg) {
				GetContentListRsp rs = (GetContentListRsp) msg.obj;
				updateChannelInfo(rs.getList());
				if (rs.getList() != null && rs.getList().size() > 0) {
					channelInfo = ChannelDB.getInstance().queryChannelInfo(channelCode);
					
					if (channelInfo != null) {
						ChannelTitle=channelInfo.getChannelName();
						setTitle(ChannelTitle);
					}
					
					channelInfos = getContentList(channelCode);
					adapter = new ContentListAdapter(this, channelInfos,
							intent.getBooleanExtra("ISHISTORY", false),
							channelHead, cache, isAttended);
					adapter.setChannelName(ChannelTitle);
					list.setAdapter(adapter);
					list.setSelection(channelInfos.size());

					if (adapter.getCount() == 0) {
						notice.setVisibility(View.VISIBLE);
					} else {
						notice.setVisibility(View.GONE);
					}
				}
				db = ChannelDB.getInstance();
				db.resetLatestContentByCode(channelCode);
			}
			break;
		// History page reply: HandlerResponse groups the page and advances limit or clears
		// hasMore, and the groups are added to the adapter; channelInfos now holds only this
		// page's groups.
		case 262177:
			hideProgressBar();
			if (msg.obj instanceof ResponseMsg) {
				GetContentListRsp rs = (GetContentListRsp) msg.obj;
				if (rs.isOK()) {
					channelInfos = HandlerResponse(rs.getList());
					adapter.addData(channelInfos);
					adapter.notifyDataSetChanged();
					if (adapter.getCount() == 0) {
						notice.setVisibility(View.VISIBLE);
					} else {
						notice.setVisibility(View.GONE);
					}
				}
			}
			break;
		// Reply to a menu item of content type 1, handled like a text reply: returned groups are
		// appended and their contents saved.
		case 262178:
			GetContentByIdRsp rspGetById = (GetContentByIdRsp) msg.obj;
			if (!rspGetById.isOK()) {
				Toast.makeText(this, rspGetById.getResultmessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (rspGetById.list.size() > 0) {
				channelInfos.addAll(rspGetById.list);
				adapter.notifyDataSetChanged();
				list.setSelection(channelInfos.size());
				ChannelDB.getInstance().updateContent(rspGetById.contentList);
			}
			if (adapter.getCount() == 0) {
				notice.setVisibility(View.VISIBLE);
			} else {
				notice.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 内容展示更新
	 * @param contentlist
	 */
	private void updateChannelInfo(ArrayList<ContentInfo> contentlist) {
		// Needs both the channel list from message 8888 and the contents; if either is missing,
		// nothing is attached or saved.
		if (channellist == null || contentlist == null) {
			return;
		}
		// Every content is matched against every channel by code, and matches are appended to any
		// list the channel already carries.
		for (CMSChannelInfo channelInfo : channellist) {
			for (ContentInfo contentInfo : contentlist) {
				if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
					if (channelInfo.mContentInfos == null) {
						channelInfo.mContentInfos = new ArrayList<ContentInfo>();
					}
					channelInfo.mContentInfos.add(contentInfo);
				}
			}
		}
		// Per-channel latest content is saved first, then the contents themselves.
		db = ChannelDB.getInstance();
		db.updateLatestContent(channellist);
		db.updateContent(contentlist);
	}

	/**
	 * 历史记录数据处理
	 * @param list
	 * @return
	 */
	private ArrayList<CMSChannelInfo> HandlerResponse(ArrayList<ContentInfo> list) {
		// Groups runs of consecutive items with the same publish time: times A, A, B, A give three
		// groups [A, A], [B], [A], so equal times that are not adjacent stay apart. An empty page
		// gives no groups.
		ArrayList<CMSChannelInfo> channelInfos = new ArrayList<CMSChannelInfo>();
		String time = null;
		CMSChannelInfo channelInfo = null;
		for (ContentInfo contentInfo : list) {
			if (time == null || !contentInfo.mPublishTime.equals(time)) {
				if (channelInfo != null) {
					channelInfos.add(channelInfo);
				}
				time = contentInfo.mPublishTime;
				channelInfo = new CMSChannelInfo();
				channelInfo.mContentInfos = new ArrayList<ContentInfo>();
				channelInfo.mContentInfos.add(contentInfo);
			} else {
				channelInfo.mContentInfos.add(contentInfo);
			}
		}
		if (channelInfo != null) {
			channelInfos.add(channelInfo);
		}
		
		// Exactly 20 items counts as a full page and raises limit by 20, e.g. from 20 to 40; any
		// other size, such as 13 or 0, ends paging.
		if (list.size() != 20) {
			hasMore = false;
		} else {
			limit += 20;
		}
		return channelInfos;
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_contentlist);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		
		// 标题点击取消编辑状态
		titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title doubles as a cancel button: only when it shows the cancel text does a
				// tap leave the adapter's operate mode, hide the second button and restore the
				// channel title.
				if (titleText.getText().equals(Utils.getString(R.string.item_cancel))) {
					adapter.setOperateFlag(false);
					adapter.notifyDataSetChanged();
					mobark_img_second.setVisibility(View.GONE);
					showLeftBtnLayout();
					titleText.setText(ChannelTitle);
				}
			}
		});

		mobark_img_third.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Details open only for a channel stored in the database, passed on with
				// isAttention "1"; otherwise a toast is shown. Request code 1 is handled in
				// onActivityResult.
				CMSChannelInfo info = ChannelDB.getInstance().queryChannelInfo(channelCode);
				if (info == null) {
					showToast(R.string.channel_comment_need_attention);
				} else {
					Intent it = new Intent(ContentListActivity.this,
							ChannelDetailActivity.class);
					it.putExtra("channelCode", info.channelCode);
					it.putExtra("channelName", info.channelName);
					it.putExtra("logoUrl", info.logoUrl);
					it.putExtra("description", info.description);
					it.putExtra("channelType", info.channelType);
					it.putExtra("isAttention", "1");
					it.putExtra("summary", info.summary);
					startActivityForResult(it, 1);
				}
			}
		});
		
		// 滑动加载更多
		if (getIntent().getBooleanExtra("ISHISTORY", false)) {
			// Paging is wired only in history mode: when scrolling stops with the last row
			// visible, the next page is queued, or once paging has ended the one-time toast is
			// shown.
			list.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						if (hasMore) {
							getmHandler().sendEmptyMessage(QUERY_HISTOTY);
						} else {
							if (toast == null) {
								toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.channal_content_has_no_more), Toast.LENGTH_SHORT);
								toast.show();
							} 
						}
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				}
			});
		}
		
		// 键盘发送事件
		etInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for every send action, even with blank text; other actions return
				// false.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					input = etInput.getText().toString();
					// Whitespace-only text is ignored; non-blank text is kept untrimmed in input,
					// which the SEND_MESSAGE case sends.
					if (input.trim().length() > 0) {
						
						// 收起软键盘
						ViewUtil.hideKeyboard(etInput);
						etInput.setText("");

						// The message is shown and stored before the server answers, as a one-item
						// group with author self, type 4 and an id of self_ plus the current epoch
						// milliseconds.
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒",
								Locale.getDefault());
						String time = dateFormat.format(date);
						
						// 本地显示并保存发送的内容
						ContentInfo info = new ContentInfo();
						info.channelCode = channelCode;
						info.mAuthor = "self";
						info.mSummary = input;
						info.mPublishTime = time;
						info.mId = "self_" + date.getTime();
						info.type = "4";
						CMSChannelInfo channelInfo = new CMSChannelInfo();
						channelInfo.mContentInfos = new ArrayList<ContentInfo>();
						channelInfo.mContentInfos.add(info);
						channelInfos.add(channelInfo);
						adapter.notifyDataSetChanged();
						list.setSelection(channelInfos.size());
						// Sending goes through the handler, which reads the shared input field;
						// the reply is merged at 262167.
						getmHandler().sendEmptyMessage(SEND_MESSAGE);

						ChannelDB.getInstance().updateContent(info);
					}
					return true;
				}
				return false;
			}
		});
		
		// 显示软键盘
		llInputWithText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch go on to the normal click and focus handling.
				ViewUtil.showKeyboard(etInput);
				v.performClick();
				return false;
			}
		});
		
		// 隐藏软键盘
		list.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the keyboard; returning false leaves scrolling and
				// clicks working.
				ViewUtil.hideKeyboard(etInput);
				v.performClick();
				return false;
			}
		});
		
		// 显示菜单内容
		ivShowMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the text row for the menu row inside the same bar and hides the keyboard,
				// since menu mode takes no typing.
				rlInput.startAnimation(mHideAnim);
				llInputWithText.setVisibility(View.GONE);
				rlInput.startAnimation(mShowAnim);
				llInputWithMenu.setVisibility(View.VISIBLE);
				ViewUtil.hideKeyboard(etInput);
			}
		});
		
		// 显示文本输入
		ivShowText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlInput.startAnimation(mHideAnim);
				llInputWithMenu.setVisibility(View.GONE);
				rlInput.startAnimation(mShowAnim);
				llInputWithText.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		// Views must be found before initMenu, which hides ivShowMenu and fills llMenu.
		list = (ListView) findViewById(R.id.emp_channel_list);
		notice = (TextView) findViewById(R.id.note_view);
		etInput = (EditText) findViewById(R.id.et_channal_input);
		rlInput = (LinearLayout) findViewById(R.id.rl_channal_input);
		ivShowMenu = findViewById(R.id.iv_channel_input_menu);
		ivShowText = findViewById(R.id.iv_channel_input_text);
		llMenu = (LinearLayout) findViewById(R.id.ll_channal_menu);
		llInputWithText = (LinearLayout) findViewById(R.id.ll_channel_input_text);
		llInputWithMenu = (LinearLayout) findViewById(R.id.ll_channel_input_menu);
		initMenu();
		initPopWindow();
		initAnim();
	}

	/**
	 * 初始化Anim
	 */
	private void initAnim() {
		// The show animation slides the input bar up from one own height below into place over 500
		// ms; the hide animation does the reverse.
		mShowAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mShowAnim.setDuration(500);
		
		mHideAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		mHideAnim.setDuration(500);
	}

	/**
	 * Top-level menus in display order; each menu cell is tagged with its index here, which the
	 * click handlers use to look it up.
	 */
	private List<ChannelMenuInfo> menus = new ArrayList<ChannelMenuInfo>();

	/**
	 * 初始化频道Menu
	 */
	private void initMenu() {
		// Also sets the channelInfo field. With no stored channel nothing changes; with no menu
		// data the menu toggle is hidden.
		channelInfo = ChannelDB.getInstance().queryChannelInfo(channelCode);
		if (channelInfo != null) {
			if (channelInfo.mChannelMenuInfos == null) {
				ivShowMenu.setVisibility(View.GONE);
			} else {
				// Works on a copy of the stored entries: parentid -1 marks a top-level entry, and
				// a type 0 entry is a folder that gathers every entry whose parentid equals its
				// menuid.
				List<ChannelMenuInfo> menuCache = new ArrayList<ChannelMenuInfo>();
				menuCache.addAll(channelInfo.mChannelMenuInfos);
				for (ChannelMenuInfo info : menuCache) {
					if ("-1".equals(info.parentid)) {
						if ("0".equals(info.contentype)) {
							for (ChannelMenuInfo subInfo : menuCache) {
								if (subInfo.parentid.equals(info.menuid)) {
									info.subMenus.add(subInfo);
								}
							}
							if (info.subMenus.size() > 0) {
								// ChannelMenuInfo serves as its own Comparator, so the first
								// element sorts the list; empty lists are skipped because get(0)
								// would throw.
								Collections.sort(info.subMenus, info.subMenus.get(0));
							}
						}
						menus.add(info);
					}
				}
				if (menus.size() > 0) {
					Collections.sort(menus, menus.get(0));
				}
				// One cell per top menu, each with weight 1 so they share the row equally; folder
				// cells (type 0) get an icon before the text, and other types get plain text.
				for (int i = 0; i < menus.size(); i++) {
					TextView tv = new TextView(this);
					tv.setGravity(Gravity.CENTER);
					tv.setText(menus.get(i).menuname);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1);
					if (!menus.get(i).contentype.equals("0")) {
						tv.setLayoutParams(params);
						tv.setTag(i);
						tv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								onMemuClicked(v, menus.get((Integer) v.getTag()));
							}
						});
						tv.setSingleLine(true);
						tv.setEllipsize(TruncateAt.END);
						tv.setTextSize(14f);
						tv.setBackgroundResource(R.drawable.mobark_btn_fa_gray);
						llMenu.addView(tv);
					} else {
						LinearLayout ll = new LinearLayout(this);
						ll.setGravity(Gravity.CENTER);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						ll.setLayoutParams(params);
						
						LinearLayout.LayoutParams _tvParams = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tv.setLayoutParams(_tvParams);
						tv.setSingleLine(true);
						tv.setEllipsize(TruncateAt.END);
						tv.setTextSize(14f);
						tv.setPadding(Utils.dp2px(3, this),0,0,0);
						
						ImageView iv = new ImageView(this);
						iv.setLayoutParams(_tvParams);
						iv.setImageResource(R.drawable.mobark_dyh_list);
						ll.addView(iv);
						ll.addView(tv);
						ll.setTag(i);
						ll.setBackgroundResource(R.drawable.mobark_btn_fa_gray);
						ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								onMemuClicked(v, menus.get((Integer) v.getTag()));
							}
						});
						llMenu.addView(ll);
					}
					// Dividers go between cells, not after the last; the width is one dp in pixels
					// halved with integer division, so if dp2px(1) returns 3 the divider is 1 px.
					if (i != menus.size() - 1) {
						View v = new View(this);
						LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(Utils.dp2px(1, this) / 2,LayoutParams.MATCH_PARENT);
						v.setLayoutParams(vParams);
						v.setBackgroundResource(R.color.m_divider_line_color);
						llMenu.addView(v);
					}
				}
			}
		}
	}
	
	private ChoicePopupWindow popupWindow;
	@Override
	public void onBackPressed() {
		// Dismisses any open submenu popup after the default back handling.
		super.onBackPressed();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * View.getX needs API 11, hence the annotation. The content type picks the action: 0 opens a
	 * submenu popup, 1 fetches content by id, 2 posts a file item locally, 3 opens a web page.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void onMemuClicked(View view, ChannelMenuInfo info) {
		if ("0".equals(info.contentype)) {
			Builder builder = new Builder(this);
			// Submenus are added from last to first, so the popup lists them in reverse sorted
			// order; the last submenu, added first, uses addItemNormal and the rest use addItem.
			// Picking one runs this method again for that submenu.
			for (int i = info.subMenus.size() - 1; i >= 0; i--) {
				if (i != info.subMenus.size() - 1) {
					builder.addItem(info.subMenus.get(i).menuname, 14, 0xFF4F535C,
						info.subMenus.get(i), null, new OnItemClickListenerWinthParams() {
							@Override
							public void onItemClick(View v, Object arg1, Object arg2) {
								onMemuClicked(v, (ChannelMenuInfo) arg1);
							}
						});
				} else {
					builder.addItemNormal(info.subMenus.get(i).menuname, 14, 0xFF4F535C,
							info.subMenus.get(i), null, new OnItemClickListenerWinthParams() {
						@Override
						public void onItemClick(View v, Object arg1, Object arg2) {
							onMemuClicked(v, (ChannelMenuInfo) arg1);
						}
					});
				}
			}
			builder.modifyWidth(Utils.dp2px(68, this), 3);
			builder.showCancel(false);
			popupWindow = builder.create(3);
			// Anchored at the screen's bottom-left: x centres the popup under the tapped cell and
			// then shifts it 56 dp right, and y lifts it 66 dp above the bottom.
			popupWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.LEFT,
					(int) view.getX() + (view.getWidth() - popupWindow.getWidth()) / 2 + Utils.dp2px(56, this),
					Utils.dp2px(66, this));
		} else if ("1".equals(info.contentype)) {
			// The reply arrives as message 262178.
			GetContentByIdEvent req = new GetContentByIdEvent(this, info.menuinfo);
			GetContentByIdRsp rsp = new GetContentByIdRsp(channelCode);
			sendHttpMsg(req, rsp);
		} else if("2".equals(info.contentype)){
			// Builds a local item whose summary and original URLs join MOSSSL_URL, /files and the
			// menu's paths, with time and id suffixed _0; it is appended, the empty notice is
			// hidden and the item is saved.
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒",Locale.getDefault());
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.channelCode = channelCode;
			contentInfo.mAuthor = "self";
			contentInfo.mSummary = GlobalSet.MOSSSL_URL+"/files"+info.menuinfo;
			contentInfo.mOriginalUrl=GlobalSet.MOSSSL_URL+"/files"+info.originalurl;
			contentInfo.mPublishTime=dateFormat.format(date)+"_"+0;
			contentInfo.mId=date.getTime()+"_"+0;
			contentInfo.type = "2";
			CMSChannelInfo channelInfo = new CMSChannelInfo();
			channelInfo.mContentInfos = new ArrayList<ContentInfo>();
			channelInfo.mContentInfos.add(contentInfo);
			channelInfos.add(channelInfo);
			adapter.notifyDataSetChanged();
			list.setSelection(channelInfos.size());
			if (notice.getVisibility() == View.VISIBLE) {
				notice.setVisibility(View.GONE);
			}
			ChannelDB.getInstance().updateContent(contentInfo);
		} else if ("3".equals(info.contentype)) {
			if (!info.menuinfo.startsWith("http")) {
				info.menuinfo = "http://" + info.menuinfo;
			}
			AppHtmlPreviewActivity.actionStart(this, info.menuinfo, 
					false, true, true, ChannelTitle);
		}
	}

	/**
	 * 获取list
	 * @param channelCode
	 * @return
	 */
	private ArrayList<CMSChannelInfo> getContentList(String channelCode) {
		// Rebuilds the groups from the database, one per stored time for this channel, each
		// holding all contents at that time. It also replaces the timelist and channelInfos fields
		// and returns that same list, so later appends go to it.
		db = ChannelDB.getInstance();
		timelist = db.queryTimeList(channelCode);
		channelInfos = new ArrayList<CMSChannelInfo>();
		Iterator<String> it = timelist.iterator();
		while (it.hasNext()) {
			String time = it.next();
			CMSChannelInfo channelInfo = new CMSChannelInfo();
			channelInfo.mContentInfos = db.queryAllContent(channelCode,time);
			channelInfos.add(channelInfo);
		}
		return channelInfos;
	}

	private void initPopWindow() {
		// Row popup, 180 by 41 dp.
		int dip2pxW = ActivityUtil.dip2px(this, 180f);
		int dip2pxH = ActivityUtil.dip2px(this, 41.0f);
		titlePopup = new TitlePopup(this, dip2pxW, dip2pxH);
	}

	/**
	 * Delete options for the row at position; the listener is set again on each show so it
	 * captures that row's time. Option 0 deletes that time's contents, and option 1 deletes all of
	 * the channel's (time null); both reload the list and update the channel's latest content.
	 */
	public void showTitlePopup(View view, int position) {
		final String time = adapter.getTimeByPosition(position);
		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
			@Override
			public void onItemClick(int position) {
				ChannelDB db = ChannelDB.getInstance();
				if (position == 0) {
					db.deletContent(channelCode, time);
					adapter.setData(getContentList(channelCode));
					db.updateLatestContent(channelCode);
				} else if (position == 1) {
					db.deletContent(channelCode, null);
					adapter.setData(getContentList(channelCode));
					db.updateLatestContent(channelCode);
				}
				titlePopup.dismiss();
			}
		});
		titlePopup.show(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request 1 is the channel detail screen; RESULT_OK from it also closes this screen.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
