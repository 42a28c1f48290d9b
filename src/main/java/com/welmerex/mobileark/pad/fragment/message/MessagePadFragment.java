/*
 * Runs the tablet message pane. A header of status rows (network note, PC online, reminders,
 * channels, system messages) sits above the IM session list, and a search mode covers contacts,
 * groups, chat records and notices; each chosen item opens as a fragment in the right frame.
 * Refreshes come from MyBroadcastReciver, from a Boolean posted on EventBus, from onResume through
 * onLoad, and from codes posted to getmHandler and handled in initHandler, where tagged network
 * replies also arrive. Search is debounced through the callback handler and shares searchData,
 * type, isSearchMore, isChatMore and the index-aligned chatObject and chatNoticeList among
 * getSearch, searchMore, getChatMoreMsg and the list click handlers.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.YuntxCoreHelper;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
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
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.activity.contact.AddContactActivityPad;
import com.welmerex.mobileark.pad.fragment.contact.ContactPadFragment;
import com.welmerex.mobileark.pad.fragment.contact.PersonalInfoPadFragment;
import com.welmerex.mobileark.ui.activity.SearchActivity;
import com.welmerex.mobileark.ui.activity.SearchChatMoreActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.SearchAllAdapter;
import com.welmerex.mobileark.ui.adapter.SearchNoticeAdapter;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.ui.widget.XListView.IXListViewListener;
import com.welmerex.mobileark.ui.widget.delete.DelSlideListView;
import com.welmerex.mobileark.ui.widget.delete.ListViewonSingleTapUpListenner;
import com.welmerex.mobileark.ui.widget.delete.OnDeleteListioner;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse.IMGroupInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.push.PushAppInstall;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;

/**
 * im消息frameagent
 * 
 */
public class MessagePadFragment extends BasePadFragment implements
		OnDeleteListioner, ListViewonSingleTapUpListenner,
		DialogInterface.OnCancelListener,IFragmentCallbackEvent {
	private static final String TAG = MessagePadFragment.class.getSimpleName();

	/**
	 * App push whose id, type and version feed the download-URL request in GETAPPDOWNURL_MSGNO and
	 * the download item built in case 1028; that request is sent only while this is non-null.
	 */
	private PushAppInstall appPush;
	/**
	 * Codes posted to getmHandler and dispatched in initHandler. MSGNO_NOTIFY to MESSAGE_NOTIFY
	 * are the delayed open requests from the perform methods, and IM_REFRESH reloads the session
	 * list.
	 */
	private static final int GETAPPDOWNURL_MSGNO=2006;
	private static final int MSGNO_NOTIFY = 1000;
	private static final int REMIND_NOTIFY = 1001;
	private static final int NOTICE_NOTIFY = 1002;
	private static final int CHANNEL_NOTIFY = 1003;
	private static final int CHANNEL_NOTIFY_2 = 1004;
	private static final int MESSAGE_NOTIFY = 1005;
	private static final int IM_REFRESH = 20001;
	/**
	 * Preference key under which refreshNotice stores the latest notice uuid joined with the
	 * account and ecid, so it can tell a new notice from one already recorded.
	 */
	private final String SaveNoticeUuid="savenoticeUuid";

	private ContactFrameworkManager contactFrameworkManager;
	/**
	 * Channel store, fetched again with ChannelDB.getInstance() before most uses.
	 */
	private ChannelDB db;

	/**
	 * Session list. Its position 0 is the status header added in initView, so adapter position p
	 * maps to noticeList index p - 1.
	 */
	private DelSlideListView mXListView;
	// list 数据
	private ImMessageListAdapter imMessageListAdapter;
	/**
	 * Sessions shown in mXListView, replaced as a whole by refreshImData.
	 */
	private List<YuntxNoticeMsg> noticeList;
	/**
	 * Also codes for getmHandler. TRIGGER_SERACH shares the value 1 with INIT_NET but goes to the
	 * separate callback handler, so the two never meet in one switch.
	 */
	private static final int REFRESH_XTXX = 0;
	private static final int INIT_NET = 1;

	private View mobark_msg_pad_layout;
	private LinearLayout search_layout_content;
	private RelativeLayout search_layout_msg;
	private ImageView search_img;
	// 搜索输入框
	private EditText search_input_pad;
	
	private View view_pconline;   // 消息页面显示的PC在线
	private ImageView pcOnline_notdisturb;	// 消息页面显示的PC在线----新增免打扰图标
	
	private View view_tz;  // 消息页面----订阅频道
	/**
	 * Channels from the latest channel-list reply (case 8888); updateChannelInfo attaches content
	 * items to these objects.
	 */
	private ArrayList<CMSChannelInfo> channellist=new ArrayList<CMSChannelInfo>();
	
	

	// 点击搜索列表
	private ListView search_list_pad;
	
	private LinearLayout no_search_result_lay;
	
	private ImageView contact_info_img;

	// 没有搜索结果文字提示
	private TextView noSearchResult, no_search_result_text_center,no_search_result_text_right;
	//搜索删除
	private TextView searchDele;

	// 搜索
	private XListView search_add_xlist_pad;
	private ImageView search_back_pad,search_back_pad_chat_more;

    private View search_layout,search_layout_chat_more;

	// 搜索框搜索结果适配
	private SearchAllAdapter searchALLAdapter;
	//聊天更多搜索结果框
	private SearchNoticeAdapter searchNoticeAdapter;

	/**
	 * Debounce code for the callback handler: afterTextChanged removes any pending one and posts a
	 * fresh one 200 ms later.
	 */
	private final int TRIGGER_SERACH = 1;
	/**
	 * True while the paged more list search_add_xlist_pad is the active result view; it decides
	 * whether a query runs searchMore or getSearch.
	 */
	private boolean isSearchMore=false;
	
	// 群组信息
	private ArrayList<IMGroupInfo> searchImGroupDetail;
	// 成员变量
	private ArrayList<EnterDetailInfo> contactsAll, searchContactsAll;

	/**
	 * Notice hits from the last getSearch, shown as the last section of the combined results.
	 */
	List<YuntxBaseMsg> searchNoticeList = new ArrayList<YuntxBaseMsg>();

	
	

	private YuntxMsgManger mYuntxMsgManger;

	/**
	 * Current query after ContactPadFragment.DanYinHao; every search path reads it.
	 */
	private String searchData = "";
	/**
	 * Section the more list shows: "contact", "group" or "chatMore", as set by the combined-list
	 * click handler. searchMore and the more-list click handler branch on it.
	 */
	private String type = "contact";
	/**
	 * Hint text chosen by the clear button while in more mode.
	 */
	private String search = "";
	
	private boolean hasMore = true;//当搜索结果大于十五的时候进行翻页
	private int pageNumber = 0;//用于上拉加载请求
	/**
	 * A page with fewer than pageSize rows counts as the last one: 14 rows turn pull-to-load off,
	 * 15 leave it on.
	 */
	private final int pageSize=15;
	
	/**
	 * Kept index-aligned with chatObject. Every row added to chatObject is paired with one message
	 * here, so the click handlers fetch the message for row k with chatNoticeList.get(k).
	 */
	private List<YuntxBaseMsg> chatNoticeList = new ArrayList<YuntxBaseMsg>();
	private ArrayList<EnterDetailInfo> chatObject = new ArrayList<EnterDetailInfo>();
	/**
	 * Search hits grouped per conversation by getImNoticeByContent2. An empty map together with no
	 * group hits makes the combined search show the no-result text.
	 */
	private Map<GoMessageChatActivityInfo, List<YuntxBaseMsg>> noticeMap = null;
    private PersonInfo personInfo = null;
	private OaSetInfo settinfo = null;
	/**
	 * Query restored into the input when the back button leaves the more list.
	 */
	private String searchSave="";
	/**
	 * Reused for each activity started from the search lists.
	 */
	private Intent intent = null;
	
	/**
	 * True while search_list_pad shows the second-level records of one conversation through
	 * SearchNoticeAdapter instead of the combined results.
	 */
	private boolean isChatMore = false;

    /**
     * Registered on mActivity in initNoticeBroadcast and unregistered in onDestroy.
     */
    private MyBroadcastReciver noticeBroadcastReciver;

	/**
	 * Shared by the reminder, channel, system-message and new-friends rows. A tap that comes
	 * within 200 ms of the last accepted tap on any of them is ignored.
	 */
	private long lastClickTime=0;//获取最后一次点击的时间

	private TextView search_chat_more_name; //聊天更多标题


    /**
     * Registers with EventBus so onEventMainThread receives Boolean events. It also creates the
     * session adapter and an empty list before any view exists; onDestroy unregisters.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		imMessageListAdapter=new ImMessageListAdapter(mActivity);
		noticeList=new ArrayList<YuntxNoticeMsg>();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the message manager and the global person and settings before binding views.
	 * initSearchModule must run before initEvent, because initEvent attaches listeners to the
	 * fields that initSearchModule binds. The broadcast receiver is registered here, once for each
	 * view created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.mobark_pad_fragment_message,
				container, false);
		mYuntxMsgManger = YuntxMsgManger.getInstance(mActivity);
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();
		addGrop = (ImageView)view.findViewById(R.id.mobark_contact_add);
        search_chat_more_name = (TextView)view.findViewById(R.id.search_chat_more_name);

        initNoticeBroadcast();

        initSearchModule(view);

        initEvent();

		contactFrameworkManager = ContactFrameworkManager
				.getContactInstance();
		return view;
	}

    /**
     * 初始化广播
     */
    private void initNoticeBroadcast() {
        // Each action added here is dispatched in MyBroadcastReciver.onReceive; an action left out
        // of the filter never reaches it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fh.im.notice");
        intentFilter.addAction("com.fh.notify.new");
        intentFilter.addAction("com.fh.remind.new");
        intentFilter.addAction("com.fh.channel.new");
        intentFilter.addAction("com.fh.gtasks.push");
        intentFilter.addAction("im_isloginsuccessed");
        intentFilter.addAction("im_isloginedfailed");
        intentFilter.addAction("is_LogedOutByOther");
        intentFilter.addAction("im_isnetbroken");
        intentFilter.addAction("im_isnetconnect");
        intentFilter.addAction("com.fh.im.statechanged");
        intentFilter.addAction("im_isnoticegonggao"); // 通知 公告
        intentFilter.addAction("im_ecispconlinechange"); // pc在线

        noticeBroadcastReciver= new MyBroadcastReciver();

        mActivity.registerReceiver(noticeBroadcastReciver, intentFilter);

    }

    /**
     * Runs after onCreateView on the same view. It binds the search views a second time, builds
     * the header and session list in initPullView, then attaches the session click handler.
     * Without the im license the search bar is hidden and the reminder row takes the pressed-state
     * background.
     */
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		L.d(TAG, "onViewCreated");

		addGrop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the create-group screen only when an IM account is known and the im module
				// is licensed. The result comes back in onActivityResult with request code
				// AddContactActivityPad.ADDCONTACT.
				if(GlobalConfig.im_account!=null&&MenuUtil.isLicenseModule(mActivity, "im"))
				{
					EnterDetailInfo detailInfo=ContactFrameworkManager.getContactInstance().getMemberByIMAccount(GlobalConfig.im_account);
					AddContactActivityPad.startThisForResult(mActivity, MessagePadFragment.this, "group", null,detailInfo);
				}
			}
		});
		setLeftCornerRadius(getResources().getColor(R.color.m_pad_topbar_bgcolor),
				R.id.mobark_msg_pad_layout, true, false);

		initSearchModule(view);
		
		initPullView(view);
		
		viewAction();
		if (!MenuUtil.isLicenseModule(mActivity, "im")) {
			search_layout_content.setVisibility(View.GONE);
			view_tx.setBackgroundResource(R.drawable.mobark_pad_more_item_on_click);
		}
	}

	/**
	 * Runs from both onCreateView and onViewCreated with the same view. Each run rebinds the same
	 * ids and replaces searchALLAdapter with a new instance; search_layout_content and
	 * search_layout are bound to the same id.
	 */
	private void initSearchModule(View v){
		mobark_msg_pad_layout=(LinearLayout) v.findViewById(R.id.mobark_msg_pad_layout);
		search_layout_content = (LinearLayout) v.findViewById(R.id.search_layout);
		search_layout_msg = (RelativeLayout) v.findViewById(R.id.search_layout_msg);
		search_img = (ImageView) v.findViewById(R.id.search_img);
		search_input_pad = (EditText) v.findViewById(R.id.search_input_pad);
		search_img = (ImageView) v.findViewById(R.id.search_img);
		search_list_pad=(ListView) v.findViewById(R.id.search_list_pad);
		no_search_result_lay = (LinearLayout) v.findViewById(R.id.no_search_result_lay);
		contact_info_img=(ImageView) v.findViewById(R.id.contact_info_img);
		noSearchResult = (TextView) v.findViewById(R.id.no_search_result_text);
		no_search_result_text_center = (TextView) v.findViewById(R.id.no_search_result_text_center);
		no_search_result_text_right =(TextView) v.findViewById(R.id.no_search_result_text_right);
		searchDele=(TextView) v.findViewById(R.id.search_dele);
		search_img=(ImageView) v.findViewById(R.id.search_img);
		search_add_xlist_pad=(XListView) v.findViewById(R.id.search_add_xlist_pad);
		search_back_pad=(ImageView) v.findViewById(R.id.search_back_pad);
        search_layout_chat_more = (RelativeLayout) v.findViewById(R.id.search_layout_chat_more);
        search_back_pad_chat_more = (ImageView)v.findViewById(R.id.search_back_pad_chat_more);
        search_layout = (LinearLayout) v.findViewById(R.id.search_layout);
		searchALLAdapter = new SearchAllAdapter(mActivity);

		// Without the im license the whole search bar is hidden.
		if (!MenuUtil.isLicenseModule(mActivity, "im")) {
			search_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Attaches every search listener, so the fields they touch must already be bound by
	 * initSearchModule.
	 */
	private void initEvent(){
		search_input_pad.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					ViewUtil.hideKeyboard(v);
				}
			}
		});

		search_layout_msg.setOnClickListener(new android.view.View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Swaps the search icon for the input box, focuses it and opens the keyboard.
				search_img.setVisibility(View.GONE);
				search_input_pad.setVisibility(View.VISIBLE);
				search_input_pad.setFocusable(true);
				search_input_pad.setFocusableInTouchMode(true);
				search_input_pad.requestFocus();
				ViewUtil.showKeyboard(search_input_pad);
			}
		});

		search_back_pad.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving the second-level record list: getSearch rebuilds the combined results
				// for the current query, and search_list_pad goes back to searchALLAdapter.
				if (isChatMore) {
						getSearch();


						search_list_pad.setAdapter(searchALLAdapter);
						searchALLAdapter.setNotice(searchNoticeList, false);
						searchALLAdapter.notifyDataSetChanged();
						search_list_pad.setVisibility(View.VISIBLE);
						searchNoticeAdapter.notifyDataSetChanged();
						search_back_pad.setVisibility(View.GONE);
						search_chat_more_name.setVisibility(View.GONE);
						isChatMore = false;


				}else{
					// Leaving the more list. isSearchMore is cleared before setText because
					// setText fires afterTextChanged, which then schedules a combined search and
					// not searchMore.
					search_list_pad.setVisibility(View.VISIBLE);
					search_back_pad.setVisibility(View.GONE);
					search_add_xlist_pad.setVisibility(View.GONE);
					isSearchMore=false;
					search_input_pad.setText(searchSave);
				}
			}
		});

		search_back_pad_chat_more.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same return as the chat-more branch of search_back_pad. It also brings back the
				// search bar and input that were hidden when the record list opened.
				getSearch();
				search_layout.setVisibility(View.VISIBLE);
				search_layout_chat_more.setVisibility(View.GONE);
				search_list_pad.setAdapter(searchALLAdapter);
				searchALLAdapter.setNotice(searchNoticeList, false);
				searchALLAdapter.notifyDataSetChanged();
				search_list_pad.setVisibility(View.VISIBLE);
				search_input_pad.setVisibility(View.VISIBLE);
				search_layout_msg.setVisibility(View.VISIBLE);
				searchNoticeAdapter.notifyDataSetChanged();
				search_back_pad.setVisibility(View.GONE);
				search_chat_more_name.setVisibility(View.GONE);
				isChatMore = false;
			}
		});

		searchDele.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the query. setText("") below then runs afterTextChanged with empty text,
				// which hides the result views.
				searchData = "";
				ViewUtil.hideKeyboard(searchDele);
				// Outside more mode the session list comes back. Inside it the more list stays,
				// only its results and text are cleared, and the hint is set by type; chatMore
				// keeps whatever hint was set before.
				if (!isSearchMore) {
					mXListView.setVisibility(View.VISIBLE);
					search_input_pad.setText("");
					search_list_pad.setVisibility(View.GONE);
					search_input_pad.setVisibility(View.VISIBLE);
					

				}else{
					if ("contact".equals(type)) {
						search = "搜索联系人";
					}else if ("group".equals(type)) {
						search = "搜索群组";
					}
					search_add_xlist_pad.setVisibility(View.GONE);
					search_input_pad.setText("");
					search_input_pad.setHint(search);
				}
				
			}
		});

		mobark_msg_pad_layout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewUtil.hideKeyboard(mobark_msg_pad_layout);
			}
		});

		search_input_pad.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Debounce: each edit drops the pending search, so typing "abc" quickly runs one
				// search 200 ms after the last key.
				callback.removeMessages(TRIGGER_SERACH);
				// The trimmed text decides only whether the query is empty; searchData keeps the
				// untrimmed text. Input made only of spaces therefore counts as empty.
				String search = edit.toString().toString().trim();
				if (edit.toString().length()>0) {
					searchDele.setVisibility(View.VISIBLE);
				}else{
					searchDele.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(search)) {
					Util.isChinese(edit.toString());
					searchData = ContactPadFragment.DanYinHao(edit.toString());
					callback.sendEmptyMessageDelayed(TRIGGER_SERACH, 200);
					searchDele.setVisibility(View.VISIBLE);
				} else {// 搜索内容为空时搜索页面添加的内容还存在 所以需要隐藏
                    if(isSearchMore){
                        search_add_xlist_pad.setVisibility(View.GONE);
                    }else {
                        no_search_result_lay.setVisibility(View.GONE);
                        no_search_result_text_center.setVisibility(View.GONE);
                        no_search_result_text_right.setVisibility(View.GONE);
                        contact_info_img.setVisibility(View.VISIBLE);
                        mXListView.setVisibility(View.VISIBLE);
                        search_list_pad.setVisibility(View.GONE);
                    }
				}
			}
		});

		// Scrolling the result list closes the keyboard.
		search_list_pad.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				ViewUtil.hideKeyboard(search_add_xlist_pad);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		search_list_pad.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				view.setSelected(true);


				// In the second-level record list, position p maps straight to chatObject and
				// chatNoticeList, which getChatMoreMsg fills row for row.
				if (isChatMore){
					EnterDetailInfo personDetailInfo = chatObject.get(position);
					if (personDetailInfo != null) {
						GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
								personDetailInfo.isGroupChat, "Search",
								personDetailInfo.im_account,
								personDetailInfo.mName, personDetailInfo.isGroupChat ? personDetailInfo.groupMID : "");
						msgChatInfo.setYuntxBaseMsg(chatNoticeList.get(position));
						MessageChatPadFragment messageChatPadFragment=new MessageChatPadFragment();
						messageChatPadFragment.setImUserParams(msgChatInfo);
						addToRightFrame2(messageChatPadFragment, false);
					}

				} else {
					ViewUtil.hideKeyboard(search_list_pad);
					// The combined list holds four sections in order: contacts, groups, chat rows,
					// notices. With 2 contacts, 3 groups and 4 chat rows, positions 0-1 are
					// contacts, 2-4 groups, 5-8 chats, and 9 onward notices at index p - 9. The
					// branches below test these bounds from the last section down.
					contactsAll = searchALLAdapter.getCommonContacts();
					searchImGroupDetail = searchALLAdapter.getContactGroup();
					chatObject = searchALLAdapter.getChatObject();
					List<YuntxBaseMsg> notice = searchALLAdapter.getNoticeList();
					String searchData = searchALLAdapter.getSearchData();

					if (position > (contactsAll.size() + searchImGroupDetail.size() - 1)
							+ chatObject.size()) {
						// A notice row whose session id is "-1" opens SearchActivity for notices;
						// other notice rows do nothing here.
						if ("-1".equals(notice.get(
								position - contactsAll.size()
										- searchImGroupDetail.size()
										- chatObject.size()).getSessionid())) {
							intent = new Intent(mActivity,
									SearchActivity.class);
							intent.putExtra("searchData", searchData);
							intent.putExtra("type", "notice");
							startActivity(intent);
						}
					}
					else if (position > (contactsAll.size() + searchImGroupDetail
							.size()) - 1) {
						// Chat row index is p minus the contact and group counts; in the example
						// above, position 6 is chat row 1.
						EnterDetailInfo personDetailInfo = chatObject
								.get(position - contactsAll.size() - searchImGroupDetail.size());

						Intent it = new Intent();
						it.setClass(mActivity, MessageChatActivity.class);
						if (personDetailInfo != null && personDetailInfo.chatNum > 1) { // 聊天记录多余一条时进入聊天二级页面
							search_chat_more_name.setVisibility(View.VISIBLE);
							search_chat_more_name.setText(personDetailInfo.mName);
							searchNoticeAdapter = new SearchNoticeAdapter(mActivity);
							searchNoticeAdapter.setSearchData(searchData);
							// A row with several hits opens a second level in place.
							// getChatMoreMsg returns one row per matching message and refills
							// chatNoticeList to match, and the title becomes the first row's name
							// when there is a row.
							chatObject = getChatMoreMsg(searchData, personDetailInfo, personDetailInfo.mName);
							if (chatObject.size() > 0)
								search_chat_more_name.setText(chatObject.get(0).mName);
							searchNoticeAdapter.setChatObject(chatObject);
							searchNoticeAdapter.setIsChat(true);
							search_list_pad.setAdapter(searchNoticeAdapter);
							search_layout_msg.setVisibility(View.GONE);
							search_list_pad.setVisibility(View.VISIBLE);
							search_back_pad.setVisibility(View.VISIBLE);
							search_layout_chat_more.setVisibility(View.VISIBLE);
							search_layout.setVisibility(View.GONE);
							isChatMore = true;
						} else if ("-1".equals(personDetailInfo.groupMID)) {
							type = "chatMore";
							isSearchMore = true;
							search_list_pad.setVisibility(View.GONE);
							search_back_pad.setVisibility(View.VISIBLE);
							searchSave = searchData;
							searchMore();
						} else if (personDetailInfo != null
								&& personDetailInfo.isGroupChat) { // 群聊
							if (personDetailInfo != null) {
								GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
										true, "Search",
										personDetailInfo.im_account,
										personDetailInfo.mName,
										personDetailInfo.groupMID);
								// The message uses the same chat-row index, because getSearch
								// keeps chatNoticeList aligned with chatObject.
								msgChatInfo
										.setYuntxBaseMsg(chatNoticeList
												.get(position
														- contactsAll
														.size()
														- searchImGroupDetail
														.size()));
								MessageChatPadFragment messageChatPadFragment=new MessageChatPadFragment();
								messageChatPadFragment.setImUserParams(msgChatInfo);
								addToRightFrame2(messageChatPadFragment, false);
							}
						} else if (personDetailInfo != null) { // 点对点聊天
							GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
									false, "Search",
									personDetailInfo.im_account,
									personDetailInfo.mName, "");
							msgChatInfo.setYuntxBaseMsg(chatNoticeList
									.get(position - contactsAll
											.size()
											- searchImGroupDetail
											.size()));
							MessageChatPadFragment messageChatPadFragment=new MessageChatPadFragment();
							messageChatPadFragment.setImUserParams(msgChatInfo);
							addToRightFrame2(messageChatPadFragment, false);
						}

					} else if (position > contactsAll.size() - 1) { // 点击群组信息
						// 群聊
						IMGroupInfo ig = searchImGroupDetail.get(position
								- contactsAll.size());
						// Group row at index p minus the contact count. A group_id of "-1" opens
						// the more list for groups; any other id opens that group's chat in the
						// right frame.
						if (ig != null) {
							Intent it = new Intent();
							if ("-1".equals(ig.group_id)) {
								type = "group";
								isSearchMore = true;
								search_list_pad.setVisibility(View.GONE);
								search_back_pad.setVisibility(View.VISIBLE);
								searchSave = searchData;
								searchMore();
							} else {
								it.setClass(mActivity, MessageChatActivity.class);

								GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
										true, "ContactsFragment", "", ig.name,
										ig.im_groupid);
								MessageChatPadFragment messageChatPadFragment=new MessageChatPadFragment();
								messageChatPadFragment.setImUserParams(msgChatInfo);
								addToRightFrame2(messageChatPadFragment, false);
							}
						}
					} else {  // 点击通讯录信息
						EnterDetailInfo personDetailInfo =  contactsAll.get(position);
						// An mID of "-1" opens the more list for contacts; any other contact opens
						// its profile in the right frame.
						if ("-1".equals(personDetailInfo.mID)) {

							type = "contact";
							isSearchMore = true;
							search_list_pad.setVisibility(View.GONE);
							search_back_pad.setVisibility(View.VISIBLE);
							searchSave = searchData;
							searchMore();
						}else {
							PersonalInfoPadFragment personalInfoFragment=new PersonalInfoPadFragment();
							personalInfoFragment.setPersonalParams(personDetailInfo, 1, MessagePadFragment.this);
							addToRightFrame2(personalInfoFragment, true);
						}

					}
				}
			}
		});

		search_add_xlist_pad.setOnScrollListener(new OnScrollListener() {// 搜索页面列表不上滑隐藏键盘
					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
						ViewUtil.hideKeyboard(search_add_xlist_pad);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {

					}
				});
		search_add_xlist_pad.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ViewUtil.hideKeyboard(search_add_xlist_pad);
				// This searchData is the adapter's copy and shadows the field.
				String searchData = searchNoticeAdapter.getSearchData();

				// Positions map by type: chatMore and chat index chatObject, group indexes
				// searchImGroupDetail, and anything else indexes contactsAll.
				if ("chatMore".equals(type)) {
					EnterDetailInfo personDetailInfo = chatObject.get(position);
					if (personDetailInfo != null) {
						// Several hits open the second-level record list in search_list_pad, the
						// same way the combined list does.
						if (personDetailInfo.chatNum > 1) {
							search_chat_more_name.setVisibility(View.VISIBLE);
							search_chat_more_name.setText(personDetailInfo.mName);
                            searchNoticeAdapter = new SearchNoticeAdapter(mActivity);
                            searchNoticeAdapter.setSearchData(searchData);
                            chatObject = getChatMoreMsg(searchData, personDetailInfo, personDetailInfo.mName);
                            if (chatObject.size() > 0)
                                search_chat_more_name.setText(chatObject.get(0).mName);
                            searchNoticeAdapter.setChatObject(chatObject);
                            search_list_pad.setAdapter(searchNoticeAdapter);
                            search_layout_msg.setVisibility(View.GONE);
                            search_list_pad.setVisibility(View.VISIBLE);
                            search_back_pad.setVisibility(View.VISIBLE);
                            search_layout_chat_more.setVisibility(View.VISIBLE);
                            search_layout.setVisibility(View.GONE);
                            isChatMore = true;

						} else {
                            GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
                                    false, "Search",
                                    personDetailInfo.im_account,
                                    personDetailInfo.mName, "");
                            // The single hit's message comes from chatNoticeList at the same
                            // position.
                            msgChatInfo.setYuntxBaseMsg(chatNoticeList.get(position));

                            MessageChatPadFragment messageChatPadFragment=new MessageChatPadFragment();
                            messageChatPadFragment.setImUserParams(msgChatInfo);
                            addToRightFrame2(messageChatPadFragment, false);
                        }
					}

				} else if ("chat".equals(type)) {
					EnterDetailInfo personDetailInfo = chatObject.get(position);
					Intent it = new Intent();
					it.setClass(mActivity, MessageChatActivity.class);
					// Several hits open SearchChatMoreActivity with the query and the
					// conversation, and a groupMID of "-1" opens it in chat mode. A group row
					// starts MessageChatActivity with the chat info and its notice in a bundle; a
					// one-to-one row opens the chat fragment.
					if (personDetailInfo != null && personDetailInfo.chatNum > 1) {

						intent = new Intent(mActivity,
								SearchChatMoreActivity.class);
						intent.putExtra("searchData", searchData);
						intent.putExtra("isGroup", personDetailInfo.isGroupChat);
						intent.putExtra("from", personDetailInfo.im_account);
						intent.putExtra("type", "chatMore");
						intent.putExtra("title", personDetailInfo.mName);
						startActivity(intent);
					} else if ("-1".equals(personDetailInfo.groupMID)) {
						intent = new Intent(mActivity,
								SearchChatMoreActivity.class);
						intent.putExtra("type", "chat");
						startActivity(intent);
					} else if (personDetailInfo != null
							&& personDetailInfo.isGroupChat) { // 群聊
						
						if (personDetailInfo != null) {
							GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
									true, "Search",
									personDetailInfo.im_account,
									personDetailInfo.mName,
									personDetailInfo.groupMID);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("msgChatInfo",
									msgChatInfo);
							mBundle.putSerializable(
									"notice",
									(Serializable) chatNoticeList
											.get(position
													- contactsAll
															.size()
													- searchImGroupDetail
															.size()));
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtras(mBundle);
							startActivity(it);
						}
					} else if (personDetailInfo != null) { // 点对点聊天
						GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
								false, "Search",
								personDetailInfo.im_account,
								personDetailInfo.mName, "");
						MessageChatPadFragment messageChatPadFragment=new MessageChatPadFragment();
						messageChatPadFragment.setImUserParams(msgChatInfo);

						addToRightFrame2(messageChatPadFragment, false);
					}
				} else if ("group".equals(type)) {
					// In group mode, positions index searchImGroupDetail directly.
					IMGroupInfo ig = searchImGroupDetail.get(position);
						if (ig != null) {
							GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
									true, "ContactsFragment", "", ig.name,
									ig.im_groupid);

							MessageChatPadFragment messageChatPadFragment=new MessageChatPadFragment();
							messageChatPadFragment.setImUserParams(msgChatInfo);
							addToRightFrame2(messageChatPadFragment, false);
						}
				} else {
					// Any other type, contact included, opens the profile at this position of
					// contactsAll.
					EnterDetailInfo personDetailInfo = contactsAll.get(position);
					PersonalInfoPadFragment personalInfoFragment=new PersonalInfoPadFragment();
					personalInfoFragment.setPersonalParams(personDetailInfo, 1, MessagePadFragment.this);
					addToRightFrame2(personalInfoFragment, true);

				}

			}
		});
	}
	/**
	 * Views of the channel row. They are bound only when the mrs module is licensed, so code that
	 * touches them relies on that license.
	 */
	private TextView channelContent,channelNum,channelTime;
	/**
	 * Row currently highlighted; changeBtnBg deselects it before selecting the next one.
	 */
	private View mSelectedItem;
	private TextView xtxxTxt, xtxxTimeTxt,xtxxNumTxt;
	private View xttzView;
	/**
	 * Inflates the header rows into a separate view and binds the network note from the fragment
	 * view. initDy then fills the header and initView attaches it to the session list; the header
	 * must exist before addHeaderView runs.
	 */
	private void initPullView(View view){
		View page0 = LayoutInflater.from(mActivity).inflate(
				R.layout.mobark_pad_im_dy_layout, null);
		initMsgNote(view);
		initDy(page0);
		initView(view,page0);
	}
	private View msgnote_layout;
	private View msgnote_btn;
	private TextView msgnote_content;
	//定义dbtx。tz图标 等
	private View view_tx;

	/**
	 * Binds the network and login note and shows the current state at once through
	 * refreshImStatus.
	 */
	private void initMsgNote(View page0){
		msgnote_layout=page0.findViewById(R.id.msgnote_layout);
		msgnote_btn=page0.findViewById(R.id.msgnote_btn);
		msgnote_content=(TextView) page0.findViewById(R.id.msgnote_content);
		refreshImStatus();
		msgnote_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the logged-out flag before calling imreLogin, then hides the note.
				YuntxConstant.isLogedOutByOther = false;
				ImCoreHelperManger.getInstance().imreLogin();
				showMsgNote(false,"", false);
			}
		});

		msgnote_layout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The note opens the no-network tip only while the network is flagged broken.
				if (YuntxConstant.isnetbroken) {
					PadNoNetTipFragment padNoNetTipFragment=new PadNoNetTipFragment();
					pushToRightFrame(padNoNetTipFragment);
				}


			}
		});
	}
	/**
	 * Builds each header row and its badge from local stores, then posts the first system-message
	 * refresh and notice request and sets the unread flag. checkImFlag comes last because it reads
	 * the visibility of remindNum, which is set here.
	 */
	private void initDy(View page0){
		view_pconline = page0
				.findViewById(R.id.mobark_item_im_pcmdr);
		pcOnline_notdisturb=(ImageView) view_pconline.findViewById(R.id.im_mdr_disturb);
		// The PC online check is requested only after a first successful login.
		if (YuntxCoreHelper.isFirstLoginSuc) {
			YuntxCoreHelper.getInstance().pcOnlineCheck();
		}			
		view_pconline.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				addToRightFrame2(new PcOnlineFragment(), true);
				changeBtnBg(v);
			}
		});
		
		view_tx = page0
				.findViewById(R.id.mobark_item_im_dbtx);
		ImageView imageView_tx = (ImageView) view_tx
				.findViewById(R.id.mobark_dy_userheadimage);
		TextView textView_tx = (TextView) view_tx
				.findViewById(R.id.mobark_dy_title);
		remindContent=(TextView) view_tx.findViewById(R.id.mobark_dy_content);
		remindNum=(TextView)view_tx.findViewById(R.id.mobark_immessage_number);
		dbtxTime=(TextView)view_tx.findViewById(R.id.mobark_dy_date);
		imageView_tx.setImageResource(R.drawable.mobark_info_icon_db);
		textView_tx.setText(Utils.getString(R.string.imfragment_willtodo_title));
		
		// Unread reminders are those with eventtype "0". For types "0", "1", "0" the badge shows
		// 2; with no unread reminder the badge becomes INVISIBLE.
		int unReadNum=0;
		
		RemindDb database=RemindDb.getInstance();
		ArrayList<RemindEventInfo> remindInfos=database.queryAllRemind();
		for (RemindEventInfo info:remindInfos)
		{
			if("0".equals(info.eventtype))
			{
				unReadNum++;
			}
		}
		if (unReadNum!=0) {
			remindNum.setVisibility(View.VISIBLE);
			remindNum.setText(String.valueOf(unReadNum));
		} else {
			remindNum.setVisibility(View.INVISIBLE);
		}
		
		// The row text and time come from the first reminder returned. With no reminders a default
		// text shows and the time is hidden.
		if(remindInfos!=null&&remindInfos.size()>0)
		{
				remindContent.setVisibility(View.VISIBLE);
				dbtxTime.setVisibility(View.VISIBLE);
				dbtxTime.setText(DateUtil.generateTimeDescription(remindInfos.get(0).timestamp));
				remindContent.setText(remindInfos.get(0).title);
		}else {
			
				remindContent.setVisibility(View.VISIBLE);
				remindContent.setText(Utils.getString(R.string.imfragment_willtodo_content));
				dbtxTime.setVisibility(View.INVISIBLE);
		}
		
		
		view_tx.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// A tap within 200 ms of the last accepted one is dropped. A later tap opens the
				// reminder pane and highlights this row.
				if (new Date().getTime()-lastClickTime<200) {
					//点击时间小于200ms不加载Fragment
				}else{
					lastClickTime=new Date().getTime();
					addToRightFrame2(new RemindUndoPadFragment(), true);
					changeBtnBg(v);
				}
				
			}
		});
		
		//订阅频道  有订阅才显示
		view_tz=page0.findViewById(R.id.mobark_item_im_tzgg);
		// The channel row is built only when the mrs module is licensed.
		if (MenuUtil.isLicenseModule(mActivity, "mrs")) {
			ImageView imageView_tz = (ImageView) view_tz
					.findViewById(R.id.mobark_dy_userheadimage);
			TextView textView_tz = (TextView) view_tz
					.findViewById(R.id.mobark_dy_title);
			channelContent=(TextView)view_tz.findViewById(R.id.mobark_dy_content);
			channelNum=(TextView)view_tz.findViewById(R.id.mobark_immessage_number);
			channelTime=(TextView)view_tz.findViewById(R.id.mobark_dy_date);

			// The channel badge is forced to a 10 dp square and is never given text, so it works
			// as an unread dot.
			LayoutParams layoutParams=channelNum.getLayoutParams();
			int dip2px = ActivityUtil.dip2px(mActivity, 10);
			if (layoutParams!=null) {
				layoutParams.height=dip2px;
				layoutParams.width=dip2px;
			}else{
				layoutParams=new LayoutParams(dip2px, dip2px);
			}
			channelNum.setLayoutParams(layoutParams);

			imageView_tz.setImageResource(R.drawable.mobark_info_icon_dyh);
			textView_tz.setText(Utils.getString(R.string.channal_list_title));
			db=ChannelDB.getInstance();
			// The dot shows while ChannelDB reports unread content. The text is the latest
			// content, or a default text when there is none.
			if(db.hasUnread())
			{
				channelNum.setVisibility(View.VISIBLE);
			}else{
				channelNum.setVisibility(View.INVISIBLE);
			}
			String latestmsg=db.getLatestContent();
			if(latestmsg!=null){
				channelContent.setText(latestmsg);
			}else{
				channelContent.setText(Utils.getString(R.string.imfragment_channal_content));
			}
			view_tz.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (new Date().getTime()-lastClickTime<200) {
						//点击时间小于200ms不加载Fragment
					}else{
						lastClickTime=new Date().getTime();
					addToRightFrame2(new ChannelPadFragment(), true);
					changeBtnBg(v);
					}

				}
			});
		} else {
			// Without the mrs license the channel row is hidden. If it was the selected row, the
			// back stack is popped: the loop runs count + 1 times, so with 2 entries it pops three
			// times, the last on an empty stack.
			if (view_tz != null) {
				view_tz.setVisibility(View.GONE);
				if (mSelectedItem == view_tz && getFragmentManager().getBackStackEntryCount() >0) {
					for (int i=getFragmentManager().getBackStackEntryCount(); i>=0;i--){
						getFragmentManager().popBackStackImmediate();
					}
				}
			}
		}
		
		
		//系统通知
		xttzView=page0.findViewById(R.id.mobark_item_im_xtxx);
		ImageView imageView = (ImageView) xttzView.findViewById(R.id.mobark_dy_userheadimage);
		TextView textView = (TextView) xttzView.findViewById(R.id.mobark_dy_title);
		imageView.setImageResource(R.drawable.mobark_info_icon_xtxx);
		textView.setText(Utils.getString(R.string.imfragment_systemmessage_title));
		xtxxTxt=(TextView)xttzView.findViewById(R.id.mobark_dy_content);
		xtxxTimeTxt=(TextView)xttzView.findViewById(R.id.mobark_dy_date);
		xtxxNumTxt=(TextView)xttzView.findViewById(R.id.mobark_immessage_number);
		xttzView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap while the fragment is detached is ignored.
				if (isAdded()) {
					if (new Date().getTime()-lastClickTime<200) {
						//点击时间小于200ms不加载Fragment
					}else{
						lastClickTime=new Date().getTime();
						SysMsgPadFragment sysMsgPadFragment=new SysMsgPadFragment();
						addToRightFrame2(sysMsgPadFragment, true);
						changeBtnBg(arg0);
					}

				}
			}
		});
		
		// Posting these makes the system-message refresh and the notice request run after initDy
		// returns.
		getmHandler().sendEmptyMessage(REFRESH_XTXX);
		getmHandler().sendEmptyMessage(INIT_NET);
		checkImFlag();
	}
	
	public void performXtxx()
	{
		// Each runs 500 ms later, and only if the fragment is still added when it runs.
		getmHandler().sendEmptyMessageDelayed(MSGNO_NOTIFY, 500);
	}
	
	public void performDbtx()
	{
		getmHandler().sendEmptyMessageDelayed(REMIND_NOTIFY, 500);
	}
	public void performNotice()
	{
		getmHandler().sendEmptyMessageDelayed(NOTICE_NOTIFY, 500);
	}
	/**
	 * Opens the channel pane and then selects channelCode in it.
	 */
	public void performChannel(String channelCode)
	{
		// CHANNEL_NOTIFY carries the channel code in obj through to CHANNEL_NOTIFY_2.
		Message msg=new Message();
		msg.what=CHANNEL_NOTIFY;
		msg.obj=channelCode;
		getmHandler().sendMessageDelayed(msg, 500);
	}
	/**
	 * Opens the chat for msgChatInfo in the right frame through MESSAGE_NOTIFY.
	 */
	public void performOpenChat(GoMessageChatActivityInfo msgChatInfo)
	{
		Message msg=new Message();
		msg.what=MESSAGE_NOTIFY;
		msg.obj=msgChatInfo;
		getmHandler().sendMessageDelayed(msg, 500);
	}
	/**
	 * Sets the host's unread flag from four sources: channels (only with the mrs license), IM
	 * sessions (only with the im license), push messages, and the reminder badge. The reminder
	 * part reads the visibility of remindNum, so it reflects the badge as last drawn.
	 */
	public void checkImFlag(){
		L.d(TAG, "checkImFlag");
		boolean channelHasUnRead=false;
		if(MenuUtil.isLicenseModule(mActivity, "mrs"))
		{
			ChannelDB dbInstance=ChannelDB.getInstance();
			 channelHasUnRead=dbInstance.hasUnread();
		}
		boolean hasUnRead=false;
		if(MenuUtil.isLicenseModule(mActivity, "im")){
			hasUnRead=IMUtil.hasUnRead(mActivity);
		}
		
		boolean hasPushMsgUnRead=PushMsgManager.getInstance(mActivity).hasUnRead();
		boolean hasUnreadRemind=remindNum.getVisibility() == View.VISIBLE?true:false;
		L.d(TAG, "channelHasUnRead:"+channelHasUnRead+",im hasUnRead:"+hasUnRead+",hasPushMsgUnRead:"+hasPushMsgUnRead);
		toShowImFlag(channelHasUnRead || hasUnRead||hasPushMsgUnRead||hasUnreadRemind);
	}
	
	/**
	 * The host activity must be a MainPadActivity, or the cast fails.
	 */
	private void toShowImFlag(boolean b){
		MainPadActivity ma=(MainPadActivity)mActivity;
		if(b){//有未读
			ma.setIMFlag(true);
		}else {//无未读
			ma.setIMFlag(false);
		}
	}
	
	/**
	 * Shows the PC online row only when the stored online flag is true, and shows its
	 * do-not-disturb icon when that flag is true. A missing do-not-disturb value counts as true; a
	 * missing online value counts as false.
	 */
	private void setPcOnlineView(){
		Context context = Global.getInstance().getContext();
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(context);
		boolean ispcOnline = sph.getBoolean(IMUtil.PCONLINE_ECISONLINE, false);
		boolean ispcNotdisturb = sph.getBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, true);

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
	 * Redraws the system-message row from PushMsgManager: a badge with the unread count (hidden at
	 * 0), and the latest message's title and time. The null check on xtxxNumTxt skips the update
	 * when a broadcast or handler call comes before initDy has bound the row.
	 */
	public void refreshXtxx()
        {
            Log.d(TAG, "系统消息刷新");
            if(xtxxNumTxt!=null){
				PushMessageInfo latestMsg =PushMsgManager.getInstance(mActivity).getLatestMsg();
                int	unReadMsgCount=PushMsgManager.getInstance(mActivity).getUnReadMsgCount();
				if (unReadMsgCount>0) {
					xtxxNumTxt.setText(""+unReadMsgCount);
					xtxxNumTxt.setVisibility(View.VISIBLE);
				}else{
					xtxxNumTxt.setVisibility(View.GONE);
					xtxxNumTxt.setText("");
				}
				if (latestMsg != null) {
					xtxxTxt.setText(latestMsg.getTitle());
					String messagetime=latestMsg.getMessagetime();

						xtxxTimeTxt.setText(DateUtil.generateTimeDescription(messagetime));				
				}else{
					// getResources needs an attached fragment, so the default text is set only
					// while the fragment is added.
					if(isAdded())
					{
						xtxxTxt.setText(getResources().getString(R.string.sys_msg_note) 
								+ getResources().getString(R.string.app_name)); //重置消息，默认为该
						                                                      
					}
					
					
					xtxxTimeTxt.setText("");
				}
				L.d(TAG, "系统消息 end:"+System.currentTimeMillis());
			}
		
		}
	// 刷新订阅频道图标
	private void refreshTzxx()
	{
		// Posts the channel-list request (21011), whose reply leads through case 8888 to a content
		// request, and the event-list request (20007).
		Log.d(TAG, "订阅频道刷新");
		getmHandler().sendEmptyMessage(21011);
		getmHandler().sendEmptyMessage(20007);
	}
	/**
	 * Computes the same reminder count and text as initDy. It does not call checkImFlag, so the
	 * broadcast receiver calls that afterwards.
	 */
	private void refreshDbtx()
	{
		Log.d(TAG, "待办提醒刷新");
		int unReadNum=0;
		
		RemindDb database=RemindDb.getInstance();
		ArrayList<RemindEventInfo> remindInfos=database.queryAllRemind();
		for (RemindEventInfo info:remindInfos)
		{
			if("0".equals(info.eventtype))
			{
				unReadNum++;
			}
		}
		if (unReadNum!=0) {
			remindNum.setVisibility(View.VISIBLE);
			remindNum.setText(String.valueOf(unReadNum));
		} else {
			remindNum.setVisibility(View.INVISIBLE);
		}
		if(remindInfos!=null&&remindInfos.size()>0)
		{
				remindContent.setVisibility(View.VISIBLE);
				dbtxTime.setVisibility(View.VISIBLE);
				dbtxTime.setText(DateUtil.generateTimeDescription(remindInfos.get(0).timestamp));
				remindContent.setText(remindInfos.get(0).title);
		}else {
			
				remindContent.setVisibility(View.VISIBLE);
				remindContent.setText(Utils.getString(R.string.imfragment_willtodo_content));
				dbtxTime.setVisibility(View.INVISIBLE);
		}
	}
	//订阅频道
	private void refreshDypd()
	{
	    // Updates the channel dot and latest text from ChannelDB; it needs the channel views,
	    // which exist only with the mrs license.
	    db=ChannelDB.getInstance();
	    if(db.hasUnread()){
		channelNum.setVisibility(View.VISIBLE);
	    }else{
		channelNum.setVisibility(View.INVISIBLE);
	    }
	    String latestmsg=db.getLatestContent();
	    if(latestmsg!=null){
		channelContent.setText(latestmsg);
	    }else{
		channelContent.setText(Utils.getString(R.string.imfragment_channal_content));
	    }
	}

	/**
	 * Dispatches getmHandler messages: refresh and open requests posted by this fragment, and
	 * replies whose msgno was set before sendHttpMsg.
	 */
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case REFRESH_XTXX:
			refreshXtxx();
			break;
		// Asks for notices from the timestamp stored in NotifyDb; the GetNoticeListRsp reply is
		// handled in case 262165.
		case INIT_NET:
			GetNoticeListEvent reqnotice = new GetNoticeListEvent();
			reqnotice.setTimeStamp(NotifyDb.getInstance()
                    .getTimeStamp());
			GetNoticeListRsp renotice = new GetNoticeListRsp();
			sendHttpMsg(reqnotice, renotice);
			break;
		case MSGNO_NOTIFY:
			// Each open request replays a tap on its header row, so the same 200 ms guard and
			// highlighting apply. The request is dropped if the fragment was detached in the
			// meantime.
			if (isAdded()&&xttzView!=null) {
				xttzView.performClick();
			}
			break;
		case REMIND_NOTIFY:
			if (isAdded()&&view_tx!=null) {
				view_tx.performClick();
			}
			break;
		case NOTICE_NOTIFY:
			if (isAdded()) {
				// The notice pane opens with the "push" argument when performNotice requested it.
				NoticeFragment noticeFragment=NoticeFragment.getInstance("push");
				addToRightFrame2(noticeFragment, true);
			}
			break;
		case CHANNEL_NOTIFY:
			if(isAdded()&&view_tz!=null){
				// The click opens ChannelPadFragment. Then CHANNEL_NOTIFY_2 is posted 500 ms later with the
				// same channel code so that this fragment can select the channel.
				view_tz.performClick();
				Message _msg=new Message();
				_msg.what=CHANNEL_NOTIFY_2;
				_msg.obj=msg.obj;
				getmHandler().sendMessageDelayed(_msg, 500);
			}
			break;
		case CHANNEL_NOTIFY_2:
			// The channel is selected only if the right frame holds a ChannelPadFragment by then;
			// otherwise the code is dropped.
			Fragment fragment=getRightFragment();
			if(fragment instanceof ChannelPadFragment)
			{
				((ChannelPadFragment) fragment).selectChannel((String)msg.obj);
			}

			break;
		case MESSAGE_NOTIFY:
			// Unlike the other open requests, this one opens the chat fragment directly and does
			// not replay a header tap.
			MessageChatPadFragment messageChatInfoPadFragment=new MessageChatPadFragment();
			messageChatInfoPadFragment.setImUserParams((GoMessageChatActivityInfo)msg.obj);
			addToRightFrame2(messageChatInfoPadFragment, true);
			break;
		case 21011:  // 获取订阅频道信息
            GetChannelListEvent request = new GetChannelListEvent();
            GetChannelListRsp response = new GetChannelListRsp();
            // The msgno set here sends the reply to case 8888 below.
            response.setMsgno(8888);
            sendHttpMsg(request, response);
			break;
		case 20007:
			GetEventListEvent reqst = new GetEventListEvent();
			GetEventListRsp responce = new GetEventListRsp();
			sendHttpMsg(reqst, responce);
			break;
		case 8888:
			// A channel-list reply replaces the stored channels and channellist. The content
			// request is sent either way, and its reply goes to case 262176.
			if (msg.obj instanceof ResponseMsg) {
                GetChannelListRsp rs = (GetChannelListRsp) msg.obj;
                db=ChannelDB.getInstance();
				    db.updateChannel(rs.getList());

				if (channellist != null) {
					channellist.clear();
				}
				channellist = rs.getList();
			}
			GetContentEvent request2 = new GetContentEvent();
			GetContentListRsp rsponse2 = new GetContentListRsp();
			rsponse2.setMsgno(262176);
			sendHttpMsg(request2, rsponse2);
			break;
		case GETAPPDOWNURL_MSGNO:
			// The progress bar shown here is hidden when the reply comes back in case 1028.
			showProgressBar();
			if (appPush != null) {
				GetAppDownloadUrlEvent appReq = new GetAppDownloadUrlEvent();
				GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
				AppDataInfo localapp = AppManager.getInstance()
						.getApp(appPush.getAppid(), appPush.getAppType());
				appReq.appid_ = appPush.getAppid();
				// Asks with the installed version when AppManager knows the app, and with the
				// version from the push otherwise.
				appReq.appVersion = localapp != null ? localapp.version_
						: appPush.getAppVersion();
				appReq.type = appPush.getAppType();
				sendHttpMsg(appReq, appRsp);
			}
			break;
		case 262176:
			// The contents are matched against channellist from case 8888, which sent this
			// request.
			if (msg.obj instanceof ResponseMsg) {
                GetContentListRsp rs = (GetContentListRsp) msg.obj;
				updateChannelInfo(rs.getList());
				checkTZView();
			}
			break;
		case IM_REFRESH:
			refreshImData();
			break;
		case 1028:
			hideProgressBar();
			if (msg.obj instanceof GetAppDownloadUrlRsp) {
				GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;
				if (cir.isOK()) {
					if (cir.downloadurl != null) {
						AppDataInfo item = new AppDataInfo();
						// 设置appid
						if (appPush != null) {
							item.appid_ = appPush.getAppid();
							item.serversion_ = appPush.getAppVersion();
						}
						// 设置文件大小
						String filesize = cir.filesize;
						// A size of "0.0" gives an empty description; any other size is parsed and
						// shown through parseNetSize. appSize_ is then set again from filesize, so
						// "12.5" gives 12 and an unparsable value gives 0.
						if (filesize.equals("0.0")) {
							item.appSizeDescription_ = "";
						} else {
							item.appSizeDescription_ = filesize;
						}
						if (StringUtils
								.isNotEmpty(item.appSizeDescription_)) {
							float appSize = Utils.parseToFloat(
									item.appSizeDescription_, 0.0f);
							item.appSize_ = (int) appSize;
							String netSize = Utils.parseNetSize(appSize);
							item.appSizeDescription_ = netSize;
						}
						item.filesize = filesize;
						float appSize = Utils.parseToFloat(filesize, 0.0f);
						item.appSize_ = (int) appSize;
						item.name_ = cir.appName;
						item.artworkurl = cir.artworkurl;
						item.downloadurl = cir.downloadurl;
						item.apptype = cir.apptype;
						item.update_State = cir.update_State;
						item.difffilesize = cir.difffilesize;
						AppBiz.doDownloadApp(mActivity, item, true, false,
								true, true);
					}
				} else {
					// On failure the server's result message is shown as a toast when there is
					// one.
					String resultmessage = cir.getResultmessage();
					if (StringUtils.isNotEmpty(resultmessage)) {
						Toast.makeText(mActivity, resultmessage,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case 262164:
			// Sends the com.fh.pad.gtasks.new broadcast, then redraws the reminder row the same
			// way refreshDbtx does and shows or hides the row. The unread flag is updated after
			// the badge so checkImFlag sees the new state.
			RemindDb database = RemindDb.getInstance();
			ArrayList<RemindEventInfo> remindInfos = database.queryAllRemind();
			Intent in = new Intent();
			in.setAction("com.fh.pad.gtasks.new");
			mActivity.sendBroadcast(in);
			int unReadNum=0;
			
			for (RemindEventInfo info : remindInfos) {
				if("0".equals(info.eventtype))
				{
					unReadNum++;
				}
			}
			

			if (unReadNum!=0) {
				remindNum.setVisibility(View.VISIBLE);
				remindNum.setText(String.valueOf(unReadNum));
			} else {
				remindNum.setVisibility(View.INVISIBLE);
			}
				
			if(remindInfos!=null&&remindInfos.size()>0)
			{
					remindContent.setVisibility(View.VISIBLE);
					dbtxTime.setVisibility(View.VISIBLE);
					dbtxTime.setText(DateUtil.generateTimeDescription(remindInfos.get(0).timestamp));
					remindContent.setText(remindInfos.get(0).title);
			}else {
				
					remindContent.setVisibility(View.VISIBLE);
					remindContent.setText(Utils.getString(R.string.imfragment_willtodo_content));
					dbtxTime.setVisibility(View.INVISIBLE);
			}

			checkRemindView();
			checkImFlag();
			break;
		case 262165:
			GetNoticeListRsp rspnotice = (GetNoticeListRsp) msg.obj;
			// While the reply reports hasMore, INIT_NET is posted again, and refreshNotice runs
			// only on a reply without more.
			if (rspnotice.hasMore()) {
				getmHandler().sendEmptyMessage(INIT_NET);
				break;
			}

			// A reply with new notices also broadcasts com.fh.notice.new; both paths refresh the
			// notice session.
			if (rspnotice.hasNew) {
				refreshNotice();
				Intent intentNoticeNew = new Intent();
				intentNoticeNew.setAction("com.fh.notice.new");
				mActivity.sendBroadcast(intentNoticeNew);
			}else{
				refreshNotice();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Reloads the session list from YuntxMsgManger and redraws it. If the top session is the one
	 * open in the right frame, its row is highlighted; getChildAt(1) is the first session row only
	 * while the header is on screen as child 0.
	 */
	private void refreshImData(){
		L.d(TAG, "im refreshImData");
		noticeList=YuntxMsgManger.getInstance(mActivity).getSessionNoticeList();

		imMessageListAdapter.addData(noticeList);
		imMessageListAdapter.notifyDataSetChanged();

		if(StringUtils.isNotEmpty(IMUtil.padRightFragmentSessionid)&&noticeList!=null&&noticeList.size()>0&&
				noticeList.get(0)!=null&&noticeList.get(0).getSessionid().equals(IMUtil.padRightFragmentSessionid)
				&&mXListView.getChildAt(1)!=null)
		{
			RelativeLayout v=(RelativeLayout) mXListView.getChildAt(1).findViewById(R.id.mobark_immessage_content_layout);
			changeBtnBg(v);
		}

	}

	private TextView dbtxTime,remindNum,remindContent;

	/**
	 * Adds the header before setAdapter, and sets this fragment as the delete and tap listener of
	 * both list and adapter, then loads the sessions once.
	 */
	private void initView(View view,View child) {
		mXListView = (DelSlideListView) view.findViewById(R.id.immessagelist_listview);

		mXListView.addHeaderView(child);

		mXListView.setAdapter(imMessageListAdapter);
		mXListView.setDeleteListioner(this);
		mXListView.setSingleTapUpListenner(this);
		imMessageListAdapter.setOnDeleteListioner(this);

		

		refreshImData();
	}

	private void viewAction() {

		mXListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String imAcount = "";
				String userOrGroupName = "";
				String groupId = "";
				boolean isGroup;
				// Position 0 is the header, so row p is noticeList index p - 1.
				int i = arg2 - 1;
				if (noticeList.get(i).getIsgroup() == 1) {
					isGroup = true;
				} else {
					isGroup = false;
				}

				if (noticeList.get(i).getSessionid().length() > 0) {
					imAcount = noticeList.get(i).getSessionid();
				}

				// A group takes the session name and uses the session id as group id. A one-to-one
				// chat takes the contact's name from the adapter's cache, or the raw account when
				// the contact is not cached.
				if (isGroup) {
					userOrGroupName = noticeList.get(i).getSessionname();
					groupId = noticeList.get(i).getSessionid();
				} else {
					EnterDetailInfo enterDetailInfo = ImMessageListAdapter.persondetail
							.get(imAcount);
					if (enterDetailInfo != null) {
						userOrGroupName = enterDetailInfo.mName;
					}else {
						userOrGroupName=imAcount;
					}
				}

				boolean isDisturb = YuntxImUtil.IsNoDisturb(noticeList.get(i)
						.getSessionid());

				GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
						isGroup, "imfragment", imAcount, userOrGroupName,
						groupId);
				msgChatInfo.setDisturb(isDisturb);
				// The online state is set only when the adapter holds one for this account.
				if (ImMessageListAdapter.personOnlineMap.containsKey(imAcount)) {
					msgChatInfo
							.setIsImState(ImMessageListAdapter.personOnlineMap
									.get(imAcount).isOnline ? GoMessageChatActivityInfo.ImState_online
									: GoMessageChatActivityInfo.ImState_offline);
				}

				// Body type 11 opens the new-friends pane behind the 200 ms guard, type 12 opens
				// the notice pane, and any other type opens the chat.
				if (noticeList.get(arg2 - 1).getMessagebodytype() == 11) {
					if (new Date().getTime()-lastClickTime<200) {
						return;
					}
					lastClickTime=new Date().getTime();
					//newfriends
					NewFriendsPadFragment newFriendsPadFragment=new NewFriendsPadFragment();
					addToRightFrame2(newFriendsPadFragment, true);
				}else if (noticeList.get(arg2 - 1).getMessagebodytype() == 12) {
					//notice
					NoticeFragment noticeFragment=NoticeFragment.getInstance(null);
					pushToRightFrameNotice(noticeFragment);
				} 
				else {
					MessageChatPadFragment messageChatInfoPadFragment=new MessageChatPadFragment();
					messageChatInfoPadFragment.setImUserParams(msgChatInfo);
					addToRightFrame2(messageChatInfoPadFragment, true);


				}
				changeBtnBg(arg1.findViewById(R.id.mobark_immessage_content_layout));

				// For every session except woshigonggao, opening the row calls
				// ImMsgModify.noticeUnreadNumberZero with mMessagePadHandler for replies. It also
				// sets the clicked item's unread count to 0 and hides its badge at once.
				if (!"woshigonggao".equals(noticeList.get(i).getSessionid()))
				{
					ImMsgModify.noticeUnreadNumberZero(mActivity,imAcount,1,mMessagePadHandler);

					// i returns to the list position, because getItemAtPosition counts the header.
					i++;
					YuntxNoticeMsg clickedMsg = (YuntxNoticeMsg) arg0.getItemAtPosition(i);
					if (clickedMsg != null) {
						clickedMsg.setUnreadcount(0);
					}

					TextView tv = (TextView) arg1
							.findViewById(R.id.mobark_immessage_number_im);
					tv.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	/**
	 * Keeps at most one row highlighted: the previous one is deselected and curView becomes
	 * mSelectedItem.
	 */
	private void changeBtnBg(View curView){
		if(mSelectedItem!=null)
		{
			mSelectedItem.setSelected(false);
		}
		mSelectedItem=curView;
		curView.setSelected(true);
	}
	/**
	 * A Boolean true posted on EventBus reloads every row through onLoad; false is ignored.
	 */
	public void onEventMainThread(Boolean mboolean  ){
		if (mboolean) {
			onLoad();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
        // The catch absorbs the exception Android throws when the receiver is not registered.
        try{
            mActivity.unregisterReceiver(noticeBroadcastReciver);
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	/**
	 * Gives each channel the contents whose channelCode matches, after clearing any earlier set:
	 * contents for codes A, B, A give channel A two items and B one. It then stores the latest and
	 * full content in ChannelDB and redraws the channel dot and text. It returns early if either
	 * list is null.
	 */
	public void updateChannelInfo(ArrayList<ContentInfo> contentlist) {

		if (channellist == null||contentlist==null) {
			return;
		}
		// 把contentlist加载到对应的channel上;
        for(CMSChannelInfo channelInfo : channellist){

				if(channelInfo.mContentInfos==null)
				{
					channelInfo.mContentInfos=new ArrayList<ContentInfo>();
			    }else{
			    	channelInfo.mContentInfos.clear();
			    }
            for (ContentInfo contentInfo : contentlist) {
				    if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
				    	channelInfo.mContentInfos.add(contentInfo);
				    }
			    }

             }
			 db=ChannelDB.getInstance();
			 db.updateLatestContent(channellist);
			 db.updateContent(contentlist);
			if(db.hasUnread())
			{
				channelNum.setVisibility(View.VISIBLE);
			}else{
				channelNum.setVisibility(View.INVISIBLE);
			}
			String latestmsg=db.getLatestContent();
				if(latestmsg!=null){
				channelContent.setVisibility(View.VISIBLE);
				channelContent.setText(latestmsg);
				}else{
					channelContent.setText(Utils.getString(R.string.imfragment_channal_content));
					channelContent.setVisibility(View.VISIBLE);
				}
			}

	@Override
	public void onSingleTapUp() {
	}
	//delet
	@Override
	public boolean isCandelete(int position) {
		// Every session row may be deleted.
		return true;
	}

	/**
	 * Removes the row from the list at once and passes the session to ImMsgModify.delNoticeMsg
	 * with mMessagePadHandler. If the right frame shows this session, finish_self_action is
	 * broadcast to close it. Last, FhimUtils.setMsgReadandFhimAck is called for the session.
	 */
	@Override
	public void onDelete(int ID,YuntxNoticeMsg notice) {
		mXListView.deleteItem();

		ImMsgModify.delNoticeMsg(mActivity, notice, 2, mMessagePadHandler);

		if (StringUtils.isNotEmpty(IMUtil.padRightFragmentSessionid)&&notice.getSessionid().equals(IMUtil.padRightFragmentSessionid))
		{
			Intent intent=new Intent();
			intent.setAction("finish_self_action");
			mActivity.getApplication().sendBroadcast(intent);
		}
		FhimUtils.setMsgReadandFhimAck(notice.getSessionid());
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onCancel(DialogInterface arg0) {

	}
	
	/**
	 * 网络状态提示
	 */
	public void showMsgNote(boolean isShow,String str,boolean showbtn){
		// With isShow the note shows str, plus the relogin button when showbtn is true; isShow
		// false hides the whole note.
		if(isShow)
		{
			msgnote_layout.setVisibility(View.VISIBLE);
			msgnote_content.setText(str);
			if(showbtn){
				msgnote_btn.setVisibility(View.VISIBLE);
			}else
 		{
				msgnote_btn.setVisibility(View.GONE);
			}
		}
		else
		{
			msgnote_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart visible:"+isVisible());
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * Reloads all rows before super.onResume, then calls InitUtil.reloadInitIm.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		Log.d(TAG, "visible:"+isVisible());
		onLoad();
		InitUtil.reloadInitIm();
		super.onResume();

	}
	
	/**
	 * Full refresh. The posted codes (system messages, channel and event requests when mrs is
	 * licensed, notices, sessions) run on later loop turns. The IM status, unread flag, reminder
	 * and channel row visibility, notice session and PC online row update at once, so checkImFlag
	 * here reads the badges before any posted refresh has run.
	 */
	public void onLoad() {
		Log.d(TAG, "onLoad");
		getmHandler().sendEmptyMessage(REFRESH_XTXX);
		if (MenuUtil.isLicenseModule(mActivity, "mrs")) {
			refreshTzxx();
		}
		getmHandler().sendEmptyMessage(INIT_NET);
		refreshImStatus();
		getmHandler().sendEmptyMessage(IM_REFRESH);
		checkImFlag();
		checkRemindView();
		checkTZView();
        refreshNotice();
        setPcOnlineView();


	}
	/**
	 * Picks one note by priority: broken network, then logged in elsewhere (the only case with the
	 * relogin button), then failed login. With none of these the note is hidden.
	 */
	public void refreshImStatus(){
		if (YuntxConstant.isnetbroken) {
			showMsgNote(true,mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
		}else {
			if (YuntxConstant.isLogedOutByOther) {
				showMsgNote(true,mActivity.getApplicationContext().getString(R.string.im_isloginedbyother_reminder),true);
			}else {
				if (YuntxConstant.isLoinedFailed) {
					showMsgNote(true,mActivity.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
				}else {
					showMsgNote(false, "", false);
				}
			}
		}
	}

	private ImageView addGrop;
	/**
	 * Result code 0 is Activity.RESULT_CANCELED, so a cancelled result or one without extras
	 * returns early. A successful add-contact result opens the chat described by the
	 * GoMessageChatActivityInfo extra in the right frame.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//若resultCode为RESULT_OK ，拿到intent，创建聊天窗口
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || resultCode == 0) {
			return;
		}
		if (data.getExtras() == null) {
			return;// 判断data是否为null
		}
		if (requestCode == AddContactActivityPad.ADDCONTACT&&resultCode==Activity.RESULT_OK) {
			MessageChatPadFragment mMessageChatPadFragment=new MessageChatPadFragment();
			mMessageChatPadFragment.setImUserParams((GoMessageChatActivityInfo)data.getSerializableExtra("GoMessageChatActivityInfo"));
			addToRightFrame2(mMessageChatPadFragment, true);
		}
	}

    /**
     * Maps each action registered in initNoticeBroadcast to a redraw. Data actions refresh one row
     * and then the unread flag, connection actions show or hide the note, and the gtasks push and
     * gonggao actions post network requests.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Session changes reload the list first, so the unread flag that follows sees the new
            // counts.
            if (action.equals("com.fh.im.notice")) {
                refreshImData();
                checkImFlag();
            } else if (action.equals("com.fh.notify.new")) {
                refreshXtxx();
                checkImFlag();
            } else if (action.equals("com.fh.gtasks.push")) {
                getmHandler().sendEmptyMessage(20007);

            } else if (action.equals("com.fh.remind.new")) {
                refreshDbtx();
                checkImFlag();
            } else if (action.equals("com.fh.channel.new")) {
                refreshDypd();
                checkImFlag();
            } else if (action.equals("im_isnoticegonggao")) {
                // A notice broadcast runs the notice request again, and its reply refreshes the
                // notice session.
                getmHandler().sendEmptyMessage(INIT_NET);
            } else if (action.equals("is_LogedOutByOther")) {
                showMsgNote(true,mActivity.getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);
            } else if (action.equals("im_isloginedfailed")) {
                // While the network is flagged broken, a failed login shows the broken-network
                // text instead.
                if (!YuntxConstant.isnetbroken) {
                    showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
                } else {
                    showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
                }
            } else if (action.equals("im_isloginsuccessed")) {
                showMsgNote(false, "", false);
            } else if (action.equals("im_isnetbroken")) {
                showMsgNote(true, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), false);
            } else if (action.equals("im_isnetconnect")) {
                showMsgNote(false, "", false);
            } else if (action.equals("com.fh.im.statechanged")) {
                refreshImData();
                checkImFlag();
            }else if (action.equals("im_ecispconlinechange")) {
            	setPcOnlineView();           
            }
        }
    }

	/**
	 * Saves nothing for this fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}


	/**
	 * 设置公告 代替最后一条消息
	 */
	public void refreshNotice(){

		// Keeps the notice session in step with NotifyDb. Without a latest notice, or without its
		// uuid, a notice with session id woshigonggao goes to delNoticeMsg if any sessions are
		// listed. Otherwise a notice session carrying the unread notice count is built and
		// compared against the stored key.
		int number=NotifyDb.getInstance().queryUnreadNotify().size();
		NotifyEventInfo notifyEventInfo= NotifyDb.getInstance().getLatestNotice();
		//最新的公告 不为空 当前的用户记录 不为空 则 更新或者插入公告记录
		if (notifyEventInfo==null||StringUtils.isEmpty(notifyEventInfo.noticeuuid)){
			//删除公告
			if(noticeList!=null&&noticeList.size()>0)
			{
				YuntxNoticeMsg notice = new YuntxNoticeMsg();
				notice.setSessionid("woshigonggao");
				ImMsgModify.delNoticeMsg(mActivity, notice, 2,mMessagePadHandler);
			}

		}else if (notifyEventInfo!=null&&StringUtils.isNotEmpty(notifyEventInfo.noticeuuid)){

				YuntxNoticeMsg yuntxNoticeMsg = YuntxNoticeMsg.NoticeGongGao(notifyEventInfo,number);

				// The key is uuid + account + "@" + ecid, so uuid u1, account a and ecid e give
				// "u1a@e". The same key calls updateonlynoticemessageunreadnumber; a new key is
				// saved first and then calls updateNoticeMessageUnreadNumber. Both use
				// mMessagePadHandler.
				if ((notifyEventInfo.noticeuuid+
						Global.getInstance().getPersonInfo().getAccount() + "@"+
						Global.getInstance().getSettinfo().getEcid()).equals(ActivityUtil
						.getPreference(mActivity, SaveNoticeUuid, ""))) {
					YuntxMsgManger.getInstance(mActivity).updateonlynoticemessageunreadnumber(yuntxNoticeMsg,true, 1,mMessagePadHandler);

				}else {
					ActivityUtil.savePreference(mActivity, SaveNoticeUuid, notifyEventInfo.noticeuuid+
							Global.getInstance().getPersonInfo().getAccount() + "@"+
							Global.getInstance().getSettinfo().getEcid());

					YuntxMsgManger.getInstance(mActivity).updateNoticeMessageUnreadNumber(yuntxNoticeMsg,true, 1,mMessagePadHandler);
				}

			}

	}


	public void refesMineHead()
	{
	    if(imMessageListAdapter!=null)
		{
			imMessageListAdapter.refresh();
	    }
	}
	
	public void refreshPhoto(String im_account,EnterDetailInfo enterDetailInfo)
	    {
	    	if(imMessageListAdapter!=null)
			{
				imMessageListAdapter.refreshPhoto(im_account,enterDetailInfo);
		    }
	}

	public void refesPuzzle()
	{
		if(imMessageListAdapter!=null)
	    {
	    	imMessageListAdapter.notifyDataSetChanged();
	    }
	}
	/**
	 * 检测待办提醒，有才显示底部提醒页面
	 */
	private void checkRemindView(){
		// Shows the reminder row only while RemindDb holds at least one reminder, read or not.
		RemindDb database=RemindDb.getInstance();
		ArrayList<RemindEventInfo> remindInfos=database.queryAllRemind();
		if(remindInfos!=null&&remindInfos.size()>0)
		{
			view_tx.setVisibility(View.VISIBLE);
		}
		else
		{
			view_tx.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 检测频道，有订阅才显示订阅频道
	 */
	private void checkTZView(){
		// With the mrs license, shows the channel row only while ChannelDB holds channels. When it
		// hides the selected channel row it pops the back stack the same way initDy does. Without
		// the license it does nothing.
		if (MenuUtil.isLicenseModule(getActivity(), "mrs")) {
			db = ChannelDB.getInstance();
			List<CMSChannelInfo> objects = db.queryAllChannel();
			if (objects != null && objects.size() > 0) {
				view_tz.setVisibility(View.VISIBLE);
			} else {
				view_tz.setVisibility(View.GONE);
				if (mSelectedItem == view_tz && getFragmentManager().
						getBackStackEntryCount() > 0) {
					for (int i = getFragmentManager().getBackStackEntryCount(); i >= 0; i--) {
						getFragmentManager().popBackStackImmediate();
					}
				}
			}
		}
			
	}

	@Override
	public void onFragmentResult(Bundle data) {

	}
	//点击搜索后item的点击事件
	public void searchMore() {
		// Loads the paged more list for the current type into a fresh SearchNoticeAdapter. A
		// section with fewer than pageSize (15) results turns pull-to-load off: 12 contacts
		// disable it and 15 enable it. No results show the no-result text with the query.
		searchNoticeAdapter = new SearchNoticeAdapter(mActivity);
		search_add_xlist_pad.setXListViewListener(new MyXListViewListener());
		search_add_xlist_pad.removeHeaderView();
		search_add_xlist_pad.setPullLoadEnable(hasMore);
		// The adapter first gets the lowercased query; the group branch sets it again with the
		// query as typed.
		searchNoticeAdapter.setSearchData(searchData.toLowerCase());
		search_add_xlist_pad.setAdapter(searchNoticeAdapter);
		if ("contact".equals(type)) {
			// Only the contact section pages; onLoadMore extends contactsAll.
			contactsAll = contactFrameworkManager
					.getSomeMemberByKeyWord(searchData, -1, 0, 15);
			if (contactsAll.size() == 0) { // 没有查找到联系人信息
				search_add_xlist_pad.setVisibility(View.GONE);
                no_search_result_lay.setVisibility(View.VISIBLE);
                noSearchResult.setVisibility(View.VISIBLE);
                no_search_result_text_center.setVisibility(View.VISIBLE);
                no_search_result_text_right.setVisibility(View.VISIBLE);
                contact_info_img.setVisibility(View.GONE);
				noSearchResult.setText("没有找到\"");
				search_img.setVisibility(View.GONE);
				searchDele.setVisibility(View.VISIBLE);
				// Long queries are cut for display by reassigning searchData: a 25-character query
				// becomes its first 20 characters plus "...".
				if (searchData.length() >= 20) {
					searchData = searchData.substring(0, 20) + "...";
				}
				no_search_result_text_center.setText(searchData);
				no_search_result_text_right.setText("\"相关结果");
			} else {
				search_add_xlist_pad.setVisibility(View.VISIBLE);
				searchNoticeAdapter.setContactData(contactsAll);
				if (contactsAll.size()<pageSize) {
					search_add_xlist_pad.setPullLoadEnable(false);
					hasMore=false;
				}else {
					search_add_xlist_pad.setPullLoadEnable(true);
					hasMore=true;
				}
				search_add_xlist_pad.setVisibility(View.VISIBLE);
				search_add_xlist_pad.setAdapter(searchNoticeAdapter);
			}
		} else if ("group".equals(type)) {

			searchImGroupDetail = IMUtil.getIMGroupBySearch(mActivity,
					searchData);
			searchNoticeAdapter.setSearchData(searchData);
			searchNoticeAdapter.setContactGroupData(searchImGroupDetail) ;
			if (searchImGroupDetail.size() == 0) {
				search_list_pad.setVisibility(View.GONE);
				no_search_result_lay.setVisibility(View.VISIBLE);
				noSearchResult.setVisibility(View.VISIBLE);
				no_search_result_text_center.setVisibility(View.VISIBLE);
				no_search_result_text_right.setVisibility(View.VISIBLE);
				contact_info_img.setVisibility(View.GONE);

				noSearchResult.setText("没有找到\"");
				search_img.setVisibility(View.GONE);
				searchDele.setVisibility(View.VISIBLE);
				if (searchData.length() >= 20) {
					searchData = searchData.substring(0, 20) + "...";
				}
				no_search_result_text_center.setText(searchData);
				no_search_result_text_right.setText("\"相关结果");
				// Unlike the contact branch, no group result here also hides the combined list and
				// the session list.
				mXListView.setVisibility(View.GONE);

			} else {
				if (searchImGroupDetail.size()<pageSize) {
					search_add_xlist_pad.setPullLoadEnable(false);
					hasMore=false;
				}else {
					search_add_xlist_pad.setPullLoadEnable(true);
					hasMore=true;
				}
				search_add_xlist_pad.setVisibility(View.VISIBLE);
				search_add_xlist_pad.setAdapter(searchNoticeAdapter);
			}
		} else if ("chatMore".equals(type)) {
			// chatMore rebuilds chatObject with getSearch and lists one row per conversation.
			getSearch();
			searchNoticeAdapter.setChatObject(chatObject);
			searchNoticeAdapter.setIsChat(true);
			if (chatObject.size()<pageSize) {
				search_add_xlist_pad.setPullLoadEnable(false);
				hasMore=false;
			}else {
				search_add_xlist_pad.setPullLoadEnable(true);
				hasMore=true;
			}
			search_add_xlist_pad.setVisibility(View.VISIBLE);
			search_add_xlist_pad.setAdapter(searchNoticeAdapter);
		}
	}
	//根据搜索内容检索
	public  void getSearch() {

		// Rebuilds the combined-search state from searchData, with groups from IMUtil and chat
		// hits from YuntxMsgManger grouped per conversation. Each conversation adds one row to
		// chatObject and its first message to chatNoticeList, which keeps the two aligned.
		// searchContactsAll is left empty here.
		searchContactsAll = new ArrayList<EnterDetailInfo>();
		searchImGroupDetail = IMUtil.getIMGroupBySearch(mActivity,
				searchData);
		searchNoticeList.clear();
		chatNoticeList.clear();
		// chatObject becomes a new list, so an adapter still holding the old one shows the old
		// rows until it is given the new list.
		chatObject = new ArrayList<EnterDetailInfo>();
		noticeMap = mYuntxMsgManger
				.getImNoticeByContent2(searchData);

		for (Entry<GoMessageChatActivityInfo, List<YuntxBaseMsg>> entry : noticeMap
				.entrySet())

		{
			// The hits of the notice conversation become searchNoticeList as a whole.
			if (entry.getKey().isGongGao()) {
				searchNoticeList = entry.getValue();
			} else if (entry.getKey().isGroup()) // 群聊
			{

				if (entry.getValue().size() > 1) {   //如果一个群中的聊天记录多于一条，取出第一条做显示，然后点击跳转二级页面
					EnterDetailInfo personDetailInfo = new EnterDetailInfo();
					personDetailInfo.im_account = entry.getValue().get(0)
							.getSessionid();
					personDetailInfo.content = entry.getValue().get(0)
							.getText();
					personDetailInfo.groupMID = entry.getValue().get(0)
							.getSessionid();
					personDetailInfo.mName = entry.getValue().get(0)
							.getSessionname();
					// With 3 hits in a group the row reads "3条相关聊天记录" with chatNum 3. A single hit
					// shows its own text, and chatNum is not set for it.
					personDetailInfo.content = entry.getValue().size()
							+ "条相关聊天记录";
					personDetailInfo.chatNum = entry.getValue().size();
					personDetailInfo.isGroupChat = true;
					chatObject.add(personDetailInfo);
					chatNoticeList.add(entry.getValue().get(0));
				} else if (entry.getValue().size() > 0) {
					EnterDetailInfo personDetailInfo = new EnterDetailInfo();
					personDetailInfo.im_account = entry.getValue().get(0)
							.getSessionid();
					personDetailInfo.groupMID = entry.getValue().get(0)
							.getSessionid();
					personDetailInfo.mName = entry.getValue().get(0)
							.getSessionname();
					personDetailInfo.content = entry.getValue().get(0)
							.getText();
					personDetailInfo.isGroupChat = true;
					chatObject.add(personDetailInfo);
					chatNoticeList.add(entry.getValue().get(0));
				}

			} else { // 点对点聊天记录

				// One-to-one rows come from the contact directory; a conversation whose account
				// has no contact adds nothing to either list.
				if (entry.getValue().size() > 1) {
					EnterDetailInfo personDetailInfo =ContactFrameworkManager.getContactInstance()
							.getMemberByIMAccount(entry.getValue().get(0)
									.getSessionid());
					if (personDetailInfo != null) {
						personDetailInfo.mName = entry.getValue().get(0)
								.getSessionname();
						personDetailInfo.im_account = entry.getValue()
								.get(0).getSessionid();
						personDetailInfo.chatNum = entry.getValue().size();
						personDetailInfo.content = entry.getValue().size()
								+ "条相关聊天记录";
						chatObject.add(personDetailInfo);
						chatNoticeList.add(entry.getValue().get(0));
					}
				} else if (entry.getValue().size() > 0) {
					EnterDetailInfo personDetailInfo = ContactFrameworkManager.getContactInstance()
							.getMemberByIMAccount(entry.getValue().get(0)
									.getSessionid());
					if (personDetailInfo != null) {

						personDetailInfo.mName = entry.getValue().get(0)
								.getSessionname();
						personDetailInfo.im_account = entry.getValue()
								.get(0).getSessionid();
						personDetailInfo.content = entry.getValue().get(0)
								.getText();

						chatObject.add(personDetailInfo);
						chatNoticeList.add(entry.getValue().get(0));
					}
				}
			}
		}
	}
	//搜索更多进入二级页面显示页面
	public ArrayList<EnterDetailInfo> getChatMoreMsg(String searchaData, EnterDetailInfo personDetailInfo, String groupTitle){
		// Only chatNoticeList refers to the field here, refilled row for row with the returned list.
		// The other three lists are locals that shadow fields of the same name.
		chatNoticeList.clear();
		ArrayList<IMGroupInfo> searchImGroupDetail = new ArrayList<IMGroupInfo>();
		List<YuntxBaseMsg> searchNoticeList = new ArrayList<YuntxBaseMsg>();
		ArrayList<EnterDetailInfo> chatObject = new ArrayList<EnterDetailInfo>();
		// Lists one row per matching message of the chosen conversation: for a group, the entry
		// whose group id equals personDetailInfo.groupMID; for a person, the entry whose IM
		// account equals personDetailInfo.im_account. Notice entries are skipped.
		Map<GoMessageChatActivityInfo, List<YuntxBaseMsg>> noticeMap =mYuntxMsgManger.getImNoticeByContent2(searchaData);
		//过滤出限定的消息记录
		for (Entry<GoMessageChatActivityInfo, List<YuntxBaseMsg>> entry : noticeMap
				.entrySet())

		{
			if (entry.getKey().isGongGao()) {
				continue;
			}
			else if (personDetailInfo.isGroupChat && entry.getKey().isGroup()
					&& entry.getKey().getGroupID().equals(personDetailInfo.groupMID)) // 群聊
			{
				List<YuntxBaseMsg> searchGroupChatList = entry.getValue();
				if (entry.getValue().size() > 0) {
					for (int i = 0; i < searchGroupChatList.size(); i++) {
						EnterDetailInfo personDetailInfoSearch = new EnterDetailInfo();
						if (personDetailInfoSearch != null) {
							personDetailInfoSearch.groupMID = entry.getValue().get(i)
									.getSessionid();
							personDetailInfoSearch.mName = personDetailInfo.mName;
							personDetailInfoSearch.content = entry.getValue()
									.get(i).getText();
							// Each row carries its message time, turned from the long timestamp
							// into a string, then a Date, then a chat-style description.
							personDetailInfoSearch.chatTime = DateUtil
									.generateTimeDescriptionforimchat(DateUtil.parseDate(YuntxImUtil
											.changeTimeLongToString(entry.getValue()
													.get(i).getTimestamp())));
							personDetailInfoSearch.isGroupChat = true;
							if (personDetailInfo.isGroupChat) {
								chatObject.add(personDetailInfoSearch);
								chatNoticeList.add(entry.getValue().get(i));
							}
						}
					}
				}
			} if (!entry.getKey().isGroup()) { // 点对点聊天记录

				if (entry.getKey().isGongGao()) {
					continue;
				}else if (entry.getKey().getImAccount().equals(personDetailInfo.im_account))

				{
					List<YuntxBaseMsg> searchChatList = entry.getValue();

					if (entry.getValue().size() > 0) {
						for (int i = 0; i < searchChatList.size(); i++) {
							// Each row is the directory entry for the first message's session; a
							// person missing from the directory adds nothing.
							EnterDetailInfo personDetailInfoSearch = ContactFrameworkManager.getContactInstance()
									.getMemberByIMAccount(entry.getValue().get(0)
											.getSessionid());
							if (personDetailInfoSearch != null) {
								personDetailInfoSearch.content = entry.getValue()
										.get(i).getText();
								personDetailInfoSearch.chatTime = DateUtil
										.generateTimeDescriptionforimchat(DateUtil.parseDate(YuntxImUtil
												.changeTimeLongToString(entry.getValue()
														.get(i).getTimestamp())));
								if (!personDetailInfo.isGroupChat) {
									chatObject.add(personDetailInfoSearch);
									chatNoticeList.add(entry.getValue().get(i));
								}
							}
						}
					}
				}
			}
		}
		return chatObject;
	}


	/**
	 * Pull-to-load for the more list; only the contact section loads more rows.
	 */
	private class MyXListViewListener implements IXListViewListener {
		@Override
		public void onRefresh() {
		}
		@Override
		public void onLoadMore() {
			Log.e("Charlie", "onLoadMore()" );
			if (hasMore && "contact".equals(type)) {
				// pageNumber starts from the number of rows already shown, and the next call asks
				// with that value and 10.
				pageNumber = contactsAll.size();
				ArrayList<EnterDetailInfo> temp = contactFrameworkManager
						.getSomeMemberByKeyWord(searchData, -1, pageNumber, 10);
				// pageNumber ends 10 past the rows shown; the larger call below uses this count.
				pageNumber = pageNumber + 10;

				int tempSize = temp.size();
				// No new rows end paging with a toast. Fewer than pageSize new rows are appended.
				// Otherwise contactsAll grows by a further directory call with 0 and pageNumber.
				if (tempSize == 0) {
					showToast("已无更多数据！");
					hasMore = false;
				}else if (tempSize<pageSize){
					contactsAll.addAll(temp);
					searchNoticeAdapter.setSearchData(searchData);
					searchNoticeAdapter.setContactData(contactsAll);
					searchNoticeAdapter.notifyDataSetChanged();
				}
				else {
					contactsAll.addAll(contactFrameworkManager
							.getSomeMemberByKeyWord(searchData, -1, 0, pageNumber));
					searchNoticeAdapter.setSearchData(searchData);
					searchNoticeAdapter.setContactData(contactsAll);
					searchNoticeAdapter.notifyDataSetChanged();
					hasMore = true;
				}
				Log.d("load_more_size", tempSize + "");
				search_add_xlist_pad.onLoadMoreComplete();

			} else {
				hasMore = false;
				showToast("已无更多数据！");
			}
			// The pull-to-load footer follows hasMore after every attempt.
			search_add_xlist_pad.setPullLoadEnable(hasMore);

		}
	}


	/**
	 * Runs the debounced search on the main thread: in more mode through searchMore, otherwise
	 * through getSearch and the combined list.
	 */
	Handler callback = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRIGGER_SERACH:
				if (isSearchMore) {
					searchMore();
				} else {
					getSearch();

					// Without the im license, group, chat and notice hits are dropped, so the
					// combined list has no IM sections.
					if (!MenuUtil.isLicenseModule(mActivity, "im")) {
						searchImGroupDetail.clear();
						noticeMap.clear();
						chatObject.clear();
						searchNoticeList.clear();
					}

					// The inner handler applies the results on a later loop turn. The message sent
					// below has no obj, so searchContactsAll keeps the empty list from getSearch.
					Handler handler = new Handler(){
						public void handleMessage(Message msg) {
							if (msg.obj != null) {
								List<EnterDetailInfo> lists = (List<EnterDetailInfo>) msg.obj;
								searchContactsAll = (ArrayList<EnterDetailInfo>) lists;
							}

							// The no-result text shows only when there is a query and both the
							// group hits and noticeMap are empty; otherwise every section goes to
							// searchALLAdapter.
							if (!TextUtils.isEmpty(searchData)
									&& (searchImGroupDetail == null || searchImGroupDetail
									.size() == 0)
									&& (noticeMap == null || noticeMap.size() == 0)) {
								search_list_pad.setVisibility(View.GONE);
                                no_search_result_lay.setVisibility(View.VISIBLE);
                                noSearchResult.setVisibility(View.VISIBLE);
                                no_search_result_text_center.setVisibility(View.VISIBLE);
                                no_search_result_text_right.setVisibility(View.VISIBLE);
                                contact_info_img.setVisibility(View.GONE);
								noSearchResult.setText("没有找到\"");
								search_img.setVisibility(View.GONE);
								searchDele.setVisibility(View.VISIBLE);
								if (searchData.length() >= 20) {
									searchData = searchData.substring(0, 20)
											+ "...";
								}
								no_search_result_text_center.setText(searchData);
								no_search_result_text_right.setText("\"相关结果");
								mXListView.setVisibility(View.GONE);

							}else {
									// The combined list gets the query and all four sections, then
									// takes the place of the session list on screen.
									searchALLAdapter.setSearchData(searchData);
									searchALLAdapter.setContactData(searchContactsAll);
									searchALLAdapter.setContactGroupData(searchImGroupDetail);
									searchALLAdapter.setChatObject(chatObject);
									searchALLAdapter.setNotice(searchNoticeList, false);
									searchALLAdapter.notifyDataSetChanged();
									search_list_pad.setVisibility(View.VISIBLE);
									search_list_pad.setAdapter(searchALLAdapter);
									mXListView.setVisibility(View.GONE);
									search_img.setVisibility(View.GONE);
									no_search_result_text_center.setVisibility(View.GONE);
                                    no_search_result_text_right.setVisibility(View.GONE);
									noSearchResult.setVisibility(View.GONE);
									contact_info_img.setVisibility(View.GONE);
									searchDele.setVisibility(View.VISIBLE);
							}
						};
					};
					handler.sendEmptyMessage(0);

					// The session list is hidden at once, before the inner handler runs.
					mXListView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reply handler passed to ImMsgModify and YuntxMsgManger calls; codes 1 and 2 both update the
	 * unread flag and reload the sessions.
	 */
	Handler mMessagePadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					checkImFlag();
					refreshImData();
					break;
				case 2:
					checkImFlag();
					refreshImData();
					break;
			}
		}
	};
}
