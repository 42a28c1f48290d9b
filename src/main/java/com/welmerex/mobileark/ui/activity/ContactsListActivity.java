/*
 * Lets the user browse an organization tree one group at a time, search people page by page, and,
 * in the group-chat modes, pick people to start a discussion group or to update frequent contacts.
 * The int extra TYPE chooses the mode and decides which bars are shown and which clicks select
 * rows or open PersonalInfoActivity. Data comes back asynchronously through three Handlers:
 * OnLinehandler for group contents, searchHandler for search pages, and callback for group
 * creation and frequent-contact changes. The chosen people live in selectPersionList, which in
 * group modes is the same list object as StartGroupChatActivity.groupChatSelectPerson. The id
 * lists selectID, defaultSelectID, searchSelectID and defaultSearchSelectID mirror it for the
 * adapters, and notifyListViewSelect rebuilds them after the list is replaced.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.ContactsListAdapter;
import com.welmerex.mobileark.ui.adapter.GroupChatAddAdapter;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.AddContactDialog;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomEdit2Dialog;
import com.welmerex.mobileark.ui.widget.MessageDialog;
import com.welmerex.mobileark.ui.widget.NavigationHorizontalScrollView;
import com.welmerex.mobileark.ui.widget.SwipeBackLayout;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ContactsListActivity
 * @Description: 联系人选择界面
 *
 */
public class ContactsListActivity extends BaseActivity {
	/**
	 * Request code for GroupSelectPersonActivity; onActivityResult reloads the shared selection
	 * when it returns RESULT_OK.
	 */
	final public static int REQUEST_CODE_SELECT_PERSON = 4;
	/**
	 * Result sent to the caller after a group is created or frequent contacts are changed, so the
	 * caller can close its own flow too.
	 */
	final public static int RESULT_CODE_FINISH = 4;
	final public static int RESULT_CODE_CONTACT_FRESH = 6;				//刷新联系人界面 

	/**
	 * Intent extra keys read in initDatas; COMFROM_TYPE is also passed on to
	 * GroupSelectPersonActivity.
	 */
	final public static String TYPE = "type";
	final public static String TITLE = "title";
	final public static String GROUP_FRIENDS_LIST = "group_friends_list";
	final public static String SELECT_PERSON_LIST = "select_person_list";
	final public static String GROUP_ITEM = "group_item";
	final public static String FRIEND_GROUP_ID = "friend_group_id";
	final public static String COMPANY_NAME = "company_name";
	final public static String COMFROM_TYPE = "comfrom_type";
	final public static String CONTACTS_ALL = "contactsAll";
	/**
	 * Request code for PersonalInfoActivity opened from an online-mode contact row; its result
	 * carries a new photoUrl for the row at myOrgPosition.
	 */
	final private int MY_ORG_PHOTO_CHANGE = 5;
	/**
	 * Message what-value posted to searchHandler to start an online search with searchKeyWord.
	 */
	final private int TRIGGER_SERACH_ONLINE = 2;					//触发搜索联系人
	final public static int TYPE_CONTACTS = 2;             
	final public static int TYPE_START_GROUP_CHAT = 1;             		//发起讨论组
	final public static int TYPE_START_GROUP_CHAT_FRIENDS = 3;			//发起讨论组选择常用联系人界面
	/**
	 * Origin of the group-chat request; the values checked are "imgrouppersonal", "personal" and
	 * "contactFre", and they change the title, the selection limit and what the confirm button
	 * does.
	 */
	private String comfromType; 
	private ListView contentLV;    //联系人列表
	private ContactsListAdapter contentAdapter;
	

	/** 当前顶部排列的组信息 */
	private List<TabBean> groupTabList = new ArrayList<TabBean>();
	/**选择搜索到联系人列表*/
	private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
	/**默认选择联系人列表*/
	private ArrayList<EnterDetailInfo> defaultSelectPersionList = new ArrayList<EnterDetailInfo>(); 
	/**
	 * Holds only ids that are also rows in contentDatas, so it is rebuilt whenever contentDatas or
	 * selectPersionList is replaced.
	 */
	List<String> selectID = new ArrayList<String>(); 					//点击联系人整条Item 存储所有当前选择项的id
	List<String> searchSelectID = new ArrayList<String>();				// 搜索联系人选择项id
	List<String> defaultSearchSelectID = new ArrayList<String>();       // 搜索联系人默认选择项id
	List<String> defaultSelectID = new ArrayList<String>();       // 联系人默认选择项id
	
	/** 点击顶部tab会触发联系人获取,准备好的tab数据 */
	private TabBean clickTab;

	private LinearLayout searchNoResultLay;
	/** 联系人的总数据 */
	private ArrayList<EnterDetailInfo> contactsAll;

	/*搜索控件*/	
	private EditText searchInput;     //搜索人
	private TextView searchDele;  //搜索删除键
	
	private RelativeLayout contentNoDataLayout;


	/**
	 * Accumulates every loaded search page; its size is the offset for the next page, so it is
	 * cleared before each new keyword.
	 */
	private ArrayList<EnterDetailInfo> searchData = new ArrayList<EnterDetailInfo>();

	private TextView noResultTV;
	
	private XListView searchLV;
	private GroupChatAddAdapter searchSelectAdapter;
	/**
	 * Offset for the next search page, equal to the number of results already held; for example,
	 * after two full pages of 15 it is 30.
	 */
	private int pageNumber = 0;
	/*在线批量获取联系人返回*/
	private List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> contentDatas = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();
	/* 视图类型 联系人视图 讨论组视图*/
	private int type;
	
	private PersonInfo personInfo;//当前登录用户信息
	private OaSetInfo  settinfo;
    /**
     * Index of the contentDatas row whose PersonalInfoActivity is open, so the returned photo goes
     * to the right row.
     */
    private int myOrgPosition;
    private String myId = "";                      //我的ID
    /**
     * Breadcrumb index the user tapped to go back up the tree; -1 means no such tap is pending,
     * and OnLinehandler trims the tabs after it once the load succeeds.
     */
    private int topTabPosition=-1;
	private boolean isSelectAll = false;				//记录全选是否选中
	/**
	 * Group id of the request in flight; it is copied to oldId only when that request succeeds, so
	 * oldId is the group actually on screen and the one the data-change broadcast reloads.
	 */
	private String requestId;			//记录当前ID
	private String oldId;
	private NavigationHorizontalScrollView orgListScrollview;		//显示选择路径条
	private RelativeLayout selectAllRL;		//全选Layout
	private CheckBox selectAllCheckBox;	//全选Check
	private TextView selectNumTV;			//选择人数
	private Button startChatBN;		//选择人确定按钮
	private View chatNumView;		//发起聊天计数Ｖｉｅｗ
	/**
	 * Read from a string resource in initDatas; "imgrouppersonal" raises it by one and
	 * "contactFre" replaces it with the frequent-contact limit.
	 */
	private int maxSelectNum;//最多选择人数
	
	private EnterDetailInfo myinfo;
	private AddContactDialog  startGroupChatDialog;
	/**
	 * Guards against a second load-more request while one is running; it starts false, so
	 * load-more does nothing until the first search response or error arrives.
	 */
	private boolean onLoadMoreComplete;
	/** 是否还有数据可显示*/
	private boolean hasMore;
	private String searchKeyWord;
	private boolean isDiscuss;
	private ContactFrameworkManager contactFrameworkManager ;//数据管理模块

	/**
	 * The calls must run in this order: initId binds the views that initDatas fills, initDatas
	 * sets type, and initView and initClick both branch on type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_groupchat_myfriend_select);
		findAllButton();//必须写
		initId();//对xml中的控件进行注册
		setHeader();
		initDatas();			//通过适配器 获取contentData的内容给listview显示
		initView();
		initClick();
		initSearch();       // 搜索人界面显示

	}
	@Override
	public void initLayout() {
		
	}
	private void initId() {
	// 搜索联系人
		searchInput = (EditText) findViewById(R.id.search_groupchat_myfriend_input);
		orgListScrollview= (NavigationHorizontalScrollView) findViewById(R.id.search_contact_groupchat_myfriend_organization_chart_relativeLayout);

		selectAllRL = (RelativeLayout) findViewById(R.id.search_contact_groupchat_myfriend_check_all_relativeLayout);
		selectAllCheckBox = (CheckBox) findViewById(R.id.checkBox);
		contentLV = (ListView) findViewById(R.id.search_contact_groupchat_myfriend_listview);
		searchLV = (XListView) findViewById(R.id.search_add_list);
		searchNoResultLay = (LinearLayout) findViewById(R.id.no_search_result_lay);
		searchDele = (TextView) findViewById(R.id.search_groupchat_myfriend_dele);
		noResultTV = (TextView) findViewById(R.id.no_search_result_text_center);
		
		selectNumTV = (TextView) findViewById(R.id.add_member_counter_textView);
		startChatBN = (Button) findViewById(R.id.add_member_counter_button);
		chatNumView=findViewById(R.id.mobark_groupchat_myfriend_counterbar);

		contentNoDataLayout = (RelativeLayout) findViewById(R.id.no_content_data_layout);

		
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
	}
	

	private void setHeader(){
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_add_group));
	}
	private void initDatas() {
		 // Parsed from a resource string, so a non-numeric value there would throw
		 // NumberFormatException at startup.
		 maxSelectNum = Integer.parseInt(getString(R.string.max_select_person));		//保存最多选择人数
		if(getIntent()!=null)
		{
			type = getIntent().getIntExtra(TYPE,0);
			if(type==TYPE_START_GROUP_CHAT || type==TYPE_START_GROUP_CHAT_FRIENDS)
			{
				// This takes the static list itself, not a copy, so every add and remove below is
				// visible to StartGroupChatActivity.
				selectPersionList = StartGroupChatActivity.groupChatSelectPerson;//获得选择的人员列表
				comfromType = getIntent().getStringExtra(COMFROM_TYPE);
				if("imgrouppersonal".equals(comfromType) || "personal".equals(comfromType) )
				{
					titleText.setText(Utils.getString(R.string.contact_launch_group)); //界面标题
					if("imgrouppersonal".equals(comfromType))
					{
						// The limit is raised by one for this origin; the code does not say why.
						maxSelectNum++;
					}
					defaultSelectPersionList= StartGroupChatActivity.groupChatDefaultPerson;  //默认选中人
				}
				else if("contactFre".equals(comfromType)){
					titleText.setText(Utils.getString(R.string.contact_common_add));
					maxSelectNum = Integer.parseInt(getString(R.string.max_collect_person));
				}
			}else
			{
				if(!TextUtils.isEmpty(getIntent().getStringExtra(TITLE))){
					titleText.setText(getIntent().getStringExtra(TITLE));
				}else{
					titleText.setText(Utils.getString(R.string.contact_search_contact));
				}
			}
			//发起讨论组选择常用联系人
			if(type==TYPE_START_GROUP_CHAT_FRIENDS){
				String typeId = getIntent().getStringExtra(FRIEND_GROUP_ID);
				initFriendList(typeId);
				// In the frequent-contacts mode the rows come from local friend data rather than a
				// server call, so the adapter is built here and OnLinehandler is not involved.
				contentAdapter = new ContactsListAdapter(this, contentDatas, type);
				/*通知改变listView选择状态的列表*/
				notifyListViewSelect();
				contentLV.setAdapter(contentAdapter);
			}
			else{

				// Every mode except frequent contacts needs a starting group; without one
				// initDatas returns here, and the data-change receiver below is never registered.
				OrgLinearChildBean item = (OrgLinearChildBean) getIntent().getSerializableExtra(GROUP_ITEM);
				if(item==null){
					return;
				}
				if(!TextUtils.isEmpty(item.contactid)){
					// setText only starts a load when the manager's login status is 2; otherwise
					// the list stays empty and just the breadcrumb is built.
					setText(item.contactid);
				}
				String companyName = getIntent().getStringExtra(COMPANY_NAME);
				contactsAll = (ArrayList<EnterDetailInfo>) getIntent().getSerializableExtra(CONTACTS_ALL);
				initGroupTabList(companyName, item);
			}
		}
		
		IntentFilter filter = new IntentFilter();//关于联系人相关的广播
		filter.addAction("contact.datachange.notify"); 
		// Reloads the shown group (oldId) when a sync reports changed data, but only in the plain
		// contacts view with non-online data; onDestroy unregisters it.
		broadcastReceive = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("contact.datachange.notify")){
					boolean  isdataChange = intent.getBooleanExtra("syncdatechange", false); 
					if(isdataChange ){
						if(type==TYPE_CONTACTS && !GlobalConfig.mdatatypeisonline){
							getOnlineGroupOrMember(oldId);
						}
					}
				}
			}
		};  
		registerReceiver(broadcastReceive, filter); 
	}
	/**
	 * @Title:initView   
	 * @Description: 通过type来区分是否显示底部tap栏 
	 * @param:
	 */
	private void initView(){
		contentLV.setVisibility(View.VISIBLE);
		// The group-chat mode shows the breadcrumb, the counter bar and select-all; the friends
		// mode hides the breadcrumb because its rows are not part of a group tree; the contacts
		// view shows only the breadcrumb.
		if(type==TYPE_START_GROUP_CHAT)
		{
			orgListScrollview.setVisibility(View.VISIBLE);		
			chatNumView.setVisibility(View.VISIBLE);
			selectAllRL.setVisibility(View.VISIBLE);
		}else if(type == TYPE_START_GROUP_CHAT_FRIENDS){
			orgListScrollview.setVisibility(View.GONE);	
			chatNumView.setVisibility(View.VISIBLE);
			selectAllRL.setVisibility(View.VISIBLE);
			orgListScrollview.setVisibility(View.GONE);	
		}
		else if(type == TYPE_CONTACTS){
			orgListScrollview.setVisibility(View.VISIBLE);	
			chatNumView.setVisibility(View.GONE);
			selectAllRL.setVisibility(View.GONE);
		}
		// In online mode only the display name is known for the current user, so myinfo gets just
		// mName; otherwise the full record is looked up by IM account. Group auto-naming and the
		// chat launch after creation both use myinfo.
		if(GlobalConfig.mdatatypeisonline){
			myinfo =new EnterDetailInfo();				
			myinfo.mName=GlobalConfig.user_displayname;
		}else
			myinfo = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);

		personInfo=Global.getInstance().getPersonInfo();
		settinfo=Global.getInstance().getSettinfo();
		searchSelectAdapter = new GroupChatAddAdapter(this, type);
		searchLV.setAdapter(searchSelectAdapter);
		setSelectNum();

	}
	/**
	 * @Title:initSearch   
	 * @Description: 联系人搜索
	 * @param:
	 */
	private void initSearch() {

		searchLV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change in the results hides the soft keyboard so it does not
				// cover the list.
				ViewUtil.hideKeyboard(searchLV);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// 发送键或回车键触发搜索
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 触发搜索联系人操作
					if (TextUtils.isEmpty(searchInput.getText().toString())) {
					
						showToast(Utils.getString(R.string.contact_search_not_empty));	
					} else {
						
						// Data is cleared after the delayed message is posted but before it runs,
						// because the 10 ms delay lets this handler finish first; the new search
						// therefore always starts from empty lists. The method returns false on
						// every path, so the editor's own action handling still runs.
						searchKeyWord = searchInput.getText().toString();
						
						showProgressBar();
						searchHandler.sendEmptyMessageDelayed(TRIGGER_SERACH_ONLINE,10);
						searchData.clear();
						searchSelectID.clear();
						defaultSearchSelectID.clear();
						// 收缩键盘
						ViewUtil.hideKeyboard(searchInput);
					}
					return false;
				}
				return false;
			}
		});
		
		/**
		 * 清除搜索内容
		 */
		searchDele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the results and recomputes selection marks in the main list, since search
				// clicks may have added or removed people in selectPersionList.
				searchInput.setText("");
				searchDele.setVisibility(View.GONE);
				searchNoResultLay.setVisibility(View.GONE);
				searchLV.setVisibility(View.GONE);
				notifyListViewSelect();
			}
		});

		//加载listView内容
		searchLV.removeHeaderView();
		searchLV.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				if (hasMore) {
					// With 15 results per page, a third request after 30 results asks for offset
					// 30; onLoadMoreComplete is cleared so pulling again has no effect until
					// searchHandler answers.
					pageNumber = searchData.size();						//获取最后的数值
					if (onLoadMoreComplete) {
						// Type 2 (TYPE_CONTACTS) uses the organization-only search; the group-chat
						// modes use the general search. Both use the lowercased account joined to
						// the enterprise id by "@".
						if(type==2)
							contactFrameworkManager.getOnlineSearchOlnyOrg(searchHandler,personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), 15, pageNumber,searchKeyWord);
						else
							contactFrameworkManager.getOnlineSearch(searchHandler,personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), 15, pageNumber,searchKeyWord);
						onLoadMoreComplete = false;
					}
				} else {
					showToast(Utils.getString(R.string.contact_search_no_more));	
				}
			}
		});

		searchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 if(type==TYPE_START_GROUP_CHAT || type==TYPE_START_GROUP_CHAT_FRIENDS){
					//搜索结果中 联系人条目设置

					if(!searchData.get(position).mID.equals(myId) && !defaultSearchSelectID.contains(searchData.get(position).mID))
					{
						if(searchSelectID.contains(searchData.get(position).mID)) {
							searchSelectID.remove(searchData.get(position).mID);// 记录点击联系人的序列号元素
							// contains and remove here rely on EnterDetailInfo equality, unlike
							// the main list, which matches by mID.
							if (selectPersionList.contains(searchData.get(position))) {//判断 选择联系人列表中是否有它
								selectPersionList.remove(searchData.get(position));
							}
						} else {
							searchSelectID.add(searchData.get(position).mID);          //记录点击联系人的序列号元素
							if (!selectPersionList.contains(searchData.get(position))) {
								selectPersionList.add(searchData.get(position));  //向联系人列表中添加联系人
							}
						}
						searchSelectAdapter.setSelectId(searchSelectID);
						searchSelectAdapter.notifyDataSetChanged();				//刷新ListView
						setSelectNum();
					}
				}else if(type == TYPE_CONTACTS){
					// In the contacts view a tapped result opens its profile; the full record goes
					// in the bundle and the id as "memberId".
					EnterDetailInfo personDetailInfo = searchData.get(position);
					Intent intent = new Intent(ContactsListActivity.this, PersonalInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("personDetailInfo", personDetailInfo);
					intent.putExtra("memberId", personDetailInfo.mID);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
	}
	/**
	 * @Title:initClick   
	 * @Description: 点击事件的处理函数
	 * @param:
	 */
	private void initClick(){
		if(type==TYPE_START_GROUP_CHAT || type==TYPE_START_GROUP_CHAT_FRIENDS){
			//全选选项设置监听
			selectAllCheckBox.setOnClickListener(new View.OnClickListener(){
			
				@Override
				public void onClick(View v) {
				
					// The CheckBox has already toggled itself when this runs, so with nothing
					// selectable it is set back to isSelectAll to undo that toggle.
					if(!checkIsCanSelectAll()) {
						selectAllCheckBox.setChecked(isSelectAll);				//没有可选项目 设置CheckBox根据type状态
					}
				else
					// 全选联系人到底部显示
					{
					// When select-all was on, each selectable person row (type "2", not the
					// current user, not a default) loses its id and its matching entry in
					// selectPersionList.
					if(isSelectAll) {								//取消全选状态时
						for (int i = 0; i < contentDatas.size(); i++) {
							if("2".equals(contentDatas.get(i).type) && !contentDatas.get(i).contactid.equals(myId) && !defaultSelectID.contains(contentDatas.get(i).contactid))
							{
								if (selectID.contains(contentDatas.get(i).contactid)) {      //在已经选择好的数据中删除点击的当前项
									selectID.remove(contentDatas.get(i).contactid);

									// 全选时去掉底部联系人一行
									for (EnterDetailInfo item : selectPersionList) {
										if (item.mID.equals(contentDatas.get(i).contactid)) {
											// The break right after remove is required; continuing
											// the for-each loop over the list just changed would
											// throw ConcurrentModificationException.
											selectPersionList.remove(item);
											break;
										}
									}
								}
							}
						}
						isSelectAll = false;
						selectAllCheckBox.setChecked(isSelectAll);
					}
					else {
						for (int i = 0; i < contentDatas.size(); i++) {
							// Adds only rows not already selected, so pressing select-all after
							// picking some people by hand creates no duplicate entries; each new
							// entry is built from the row's fields.
							if("2".equals(contentDatas.get(i).type) && !(selectID.contains(contentDatas.get(i).contactid)) && !contentDatas.get(i).contactid.equals(myId) && !defaultSelectID.contains(contentDatas.get(i).contactid))
							{
								selectID.add(contentDatas.get(i).contactid);                    //向已经选择好的数据中添加当前项
							// 全选时添加联系人到底部显示
								EnterDetailInfo item = new EnterDetailInfo();
							item.mID=(contentDatas.get(i).contactid);
							item.mName=(contentDatas.get(i).displayname);
							item.mPhoto=(contentDatas.get(i).photo);
							item.mShortNamePY=(contentDatas.get(i).jianpin);
							item.im_account=(contentDatas.get(i).im_account);
							selectPersionList.add(item);
						}
					}
						isSelectAll = true;
						selectAllCheckBox.setChecked(isSelectAll);
					}
				
					// Both branches end by pushing the id list to the adapter and refreshing the
					// counter and button text.
					contentAdapter.setSelectId(selectID);
					contentAdapter.notifyDataSetChanged();      //刷新界面
					setSelectNum();
				}
				}
			});
			//显示已选择人员
			selectNumTV.setOnClickListener(new View.OnClickListener(){
			
				@Override
				public void onClick(View v) {
				
					Intent intent =new Intent(ContactsListActivity.this, GroupSelectPersonActivity.class);
					// The screen that shows the selection gets it through the static field, not
					// through the intent.
					StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
					intent.putExtra(COMFROM_TYPE, comfromType);
					startActivityForResult(intent, REQUEST_CODE_SELECT_PERSON);
				}
			});
			//发起聊天
			startChatBN.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// "contactFre" may confirm with nobody selected, because that path removes all
					// frequent contacts instead of adding.
					if(selectPersionList.size() == 0 && !"contactFre".equals(comfromType))
					{
						Toast.makeText(ContactsListActivity.this, Utils.getString(R.string.contact_not_add_contact),Toast.LENGTH_SHORT).show();
					
					}
					 //判断通过选择的人员是否超过最大选择人员
					else if(selectPersionList.size() > maxSelectNum - defaultSelectPersionList.size())
					{
						Toast.makeText(ContactsListActivity.this,Utils.getString(R.string.contact_common_add_maxnum),Toast.LENGTH_SHORT).show();
					}
					else{
						// This origin creates no group here; the selection is handed back through
						// the static list, and the marker extra tells the caller to use it.
						if("imgrouppersonal".equals(comfromType)){//新建返回数据到详细聊天
							Intent intent = new Intent();
							intent.putExtra("imgroupnewname", "imgroupnewname");							
							StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
							setResult(RESULT_OK, intent);
							finish();
						}
						else{
						if(startGroupChatDialog==null)
							startGroupChatDialog=new AddContactDialog(ContactsListActivity.this);//创建输入对话框
						if("contactFre".equals(comfromType)){
							// With an empty selection, all current frequent contacts (online or
							// local source) are deleted; if there are none, a toast is shown and
							// nothing is sent.
							if(selectPersionList!=null && selectPersionList.size()==0){
								ArrayList<EnterDetailInfo> contactsFre=new ArrayList<EnterDetailInfo>();
								if(GlobalConfig.mdatatypeisonline)
									contactsFre=contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
								else
									contactsFre = contactFrameworkManager
											.getAllIMFrequentcontactsMembers();
								if(contactsFre!=null && contactsFre.size()!=0 ){
									startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
									contactFrameworkManager.deleteFrequentcontact(personInfo.getAccount()+"@"+settinfo.getEcid(), contactsFre, callback);
								}
								else
									Toast.makeText(ContactsListActivity.this,R.string.contact_not_add_contact,Toast.LENGTH_SHORT).show();
							}
							else{
								startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
								// Adds the selection as frequent contacts; callback then receives
								// the result codes handled below (1057 and 1056/1058).
								contactFrameworkManager.addFrequentcontact(personInfo.getAccount()
										+ "@" + settinfo.getEcid(),selectPersionList,callback);
							}
						}else{
						final  CustomEdit2Dialog edit = new CustomEdit2Dialog(ContactsListActivity.this);//创建输入对话框   		
						Button btnSubmit = edit.btnSubmit;
						Button btnCancel= edit.btnCancel;	
						final EditText editText= edit.etContent;
						edit.show();
						final CustomEdit2Dialog editCpy = edit;
						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								editCpy.dismiss();
							}
						});
						btnSubmit.setOnClickListener(new View.OnClickListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(View v) {
								// Whether the new group is a discussion group comes from the
								// dialog's own flag at the moment of submit.
								isDiscuss=edit.isDiscuss;
								if("personal".equals(comfromType))
								{
									// For "personal" the default members are added just for
									// building the member arrays and are removed again after
									// doCreateGroup, so the on-screen selection leaves them out.
									for(EnterDetailInfo item:defaultSelectPersionList)
											selectPersionList.add(item);
								}
								// 创建讨论组
								startGroupChatDialog.show(Utils
										.getString(R.string.contact_add_group_dialog));
								StringBuffer nameAll = new StringBuffer();
								String groupNameText=editText.getText().toString().trim();
		                ///////////////////*创建讨论组统计*///////////////////////////
								MobileArkUAAAgent.getInstance(ContactsListActivity.this)
								.onEvent("MP_GROUP_CREATE", UAANickNames.MP_GROUP_CREATE, "ContactsListActivity");
								/**当讨论组名称为空时 默认采用输入用户名自动命名*/
								if(TextUtils.isEmpty(groupNameText)){
									if(myinfo!=null && !TextUtils.isEmpty(myinfo.mName) && nameAll.indexOf(myinfo.mName)<0){
										nameAll.append(myinfo.mName); // 添加自己名字
										if(selectPersionList!=null && selectPersionList.size()>0)
											nameAll.append("\u3001");
									}
										for (int i = 0; i < selectPersionList.size(); i++) {
											String name = selectPersionList.get(i).mName;
											 {
												if (selectPersionList.size() != 0
														&& i != selectPersionList
																.size() - 1) 
													nameAll.append(name
															+ "\u3001");
												else
													nameAll.append(name);
											}
										}
									if(myinfo!=null && !TextUtils.isEmpty(myinfo.mName) && nameAll.indexOf(myinfo.mName)<0)
										nameAll.append("\u3001"+myinfo.mName);
										groupNameText=nameAll.toString();
								}
								/**当前显示讨论组名称不能超过50个字*/
								if(groupNameText.length() > 50){
									groupNameText = groupNameText.substring(0, 30)+"...";
								}
								// groupMember holds IM accounts and names holds display names at
								// the same index, both in selectPersionList order.
								String[] groupMember = new String[selectPersionList.size()];
								String[] names =new String[selectPersionList.size()];
								for (int i = 0; i < selectPersionList.size(); i++) {
									if(i<groupMember.length){
										groupMember[i] = selectPersionList.get(i).im_account;
										names[i] = selectPersionList.get(i).mName;
									}
								}
								// The result arrives asynchronously in callback, which dismisses
								// the progress dialog shown above.
								ImCoreHelperManger.getInstance().doCreateGroup(groupNameText, "", 1, 1,isDiscuss, 1, groupMember, callback,names);
								if("personal".equals(comfromType))
								{
									for(EnterDetailInfo item:defaultSelectPersionList)
											selectPersionList.remove(item);
								}
								editCpy.dismiss();
							}
						});
						}
					}
					}
				}
			});
		}
		backImage.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
			  back();
			}
		});
	
		// A swipe-back finish goes through back(), the same as the back image and the back key, so
		// the caller always gets RESULT_OK.
		getSwipeBackLayout().setOnScrollToFinishListener(new SwipeBackLayout.OnScrollToFinishListener() {
			@Override
			public void onFinish() {
				back();
				
			}
		});
		contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
			    // A department row loads its children; the tapped tab is only prepared here and
			    // joins the breadcrumb when OnLinehandler gets a successful response.
			    if("1".equals(contentDatas.get(position).type))
				{
					//如果点击部门，则取其key进行在线查询；
			    	getOnlineGroupOrMember(contentDatas.get(position).contactid);
			    	clickTab =new TabBean(contentDatas.get(position).displayname, contentDatas.get(position).contactid);
			    }
			    else if(type==TYPE_START_GROUP_CHAT || type==TYPE_START_GROUP_CHAT_FRIENDS){
					//联系人条目设置
					if(!contentDatas.get(position).contactid.equals(myId) && !defaultSelectID.contains(contentDatas.get(position).contactid)) {
						if (selectID.contains(contentDatas.get(position).contactid)) {      //在已经选择好的数据中删除点击的当前项
							selectID.remove(contentDatas.get(position).contactid);

							// 去掉底部联系人一行
							for (EnterDetailInfo item : selectPersionList) {
								if (item.mID.equals(contentDatas.get(position).contactid)) {
									selectPersionList.remove(item);
									break;
								}
							}
						} else {
							selectID.add(contentDatas.get(position).contactid);                    //向已经选择好的数据中添加当前项
							//底部联系人添加条目
							EnterDetailInfo item = new EnterDetailInfo();
							item.mID = (contentDatas.get(position).contactid);
							item.mName = (contentDatas.get(position).displayname);
							item.mPhoto = (contentDatas.get(position).photo);
							item.mShortNamePY = (contentDatas.get(position).jianpin);
							item.im_account = (contentDatas.get(position).im_account);
							selectPersionList.add(item);
						}
						// After each toggle the select-all box is recomputed, so it turns on by
						// itself once every selectable row is picked by hand.
						isSelectAll=checkListIsSelected();
						selectAllCheckBox.setChecked(checkListIsSelected());
						contentAdapter.setSelectId(selectID);
						contentAdapter.notifyDataSetChanged();      //刷新界面
						setSelectNum();
					}
				}
			    else if(type==TYPE_CONTACTS){
					EnterDetailInfo personDetailInfo = null;
					Intent intent = new Intent(ContactsListActivity.this, PersonalInfoActivity.class);
					// Online mode has no local record, so an almost empty EnterDetailInfo carries
					// just the frequent-contact flag; the id and photo go as extras, and the
					// result may bring back a changed photo.
					if(GlobalConfig.mdatatypeisonline){
						personDetailInfo=new EnterDetailInfo();
						if(isInContactsAll(contentDatas.get(position).contactid)){
							personDetailInfo.isFrequentcontacts=true;
						}else{
							personDetailInfo.isFrequentcontacts=false;
						}
					Bundle bundle = new Bundle();
					bundle.putSerializable("personDetailInfo", personDetailInfo);
					intent.putExtra("memberId", contentDatas.get(position).contactid);
					intent.putExtra("photoUrl", contentDatas.get(position).photo);	
					myOrgPosition =position;
					intent.putExtras(bundle);
					startActivityForResult(intent,MY_ORG_PHOTO_CHANGE);
					}else{
						// Offline mode loads the full local record and tests frequent-contact
						// membership with contains on contactsAll; a null contactsAll counts as
						// not frequent.
						personDetailInfo = contactFrameworkManager.getMemberByMemberID(contentDatas.get(position).contactid);						
						intent = new Intent(ContactsListActivity.this, PersonalInfoActivity.class);
						if(contactsAll!=null && contactsAll.contains(personDetailInfo)){
							personDetailInfo.isFrequentcontacts=true;
						}else{
							personDetailInfo.isFrequentcontacts=false;
						}
					Bundle bundle = new Bundle();
					bundle.putSerializable("personDetailInfo", personDetailInfo);
					intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	
	/**
	 * @Title:initGroupTabList   
	 * @Description: 当前顶部数据tab
	 * @param:
	 * @param companyName
	 * @param item
	 */
	@SuppressWarnings("deprecation")
	private void initGroupTabList(String companyName, OrgLinearChildBean item) {
		// The breadcrumb always starts with a company tab that has an empty id, followed by one
		// tab per level of the starting group.
		groupTabList.clear();

		TabBean headTab = new TabBean(companyName, "");
		groupTabList.add(headTab);
		if(TextUtils.isEmpty(item.fullName) || TextUtils.isEmpty(item.groupfullid)){
			groupTabList.add(new TabBean(item.displayname, item.contactid));
		}else{
			// fullName is split on a single backslash and groupfullid on "@", and they are paired
			// by index up to the shorter length; "Co\Sales\East" with "g1@g2" gives tabs (Co,g1)
			// and (Sales,g2).
			String[] nameStr = item.fullName.split("\\\\");
			String[] groupId = item.groupfullid.split("@");
			int length = Math.min(nameStr.length, groupId.length);
			for (int i = 0; i < length; i++) {
				TabBean tab = new TabBean(nameStr[i], groupId[i]);
				groupTabList.add(tab);
			}

		}
		
		orgListScrollview.initdata(groupTabList);
		orgListScrollview.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view,int position) {
				// Tapping the last tab, the group already shown, does nothing; tapping the company
				// tab leaves the screen; any other tab loads that group and records its index so
				// the later tabs are trimmed after success.
				if(position == (groupTabList.size()-1)) {
					// 点击当前组 无反应
					return;
				}
				if(position == 0 && TextUtils.isEmpty(groupTabList.get(position).groupId)){
					back();			//返回到联系人页面
				}
				else
				{
					if(position < groupTabList.size()-1){                 //点击水平导航条其他项
							topTabPosition = position;

							getOnlineGroupOrMember(groupTabList.get(position).groupId);
					}
					
				}
			}
		});
	}

	/**
	 * @Title:setText   
	 * @Description: 在线模式下获取当前组的联系人
	 * @param:
	 */
	@SuppressWarnings("deprecation")
	private void setText(String groupId){
		// Status 2 is tagged online mode in the code; in any other status no group load starts
		// here.
		int loginstatus=ContactFrameworkManager.getContactInstance().getLoginstatus();
		if (loginstatus == 2) {//在线模式
			getOnlineGroupOrMember(groupId);
		} 
	}

	/**
	 *发起讨论组界面常用联系人列表设置 
	 */
	private void initFriendList(String groupId){
		// Each friend becomes a person row (type "2") using the friend's member id as contactid,
		// so the selection id logic works the same as for organization rows.
		ArrayList<GetMyFriendResponse.FriendInfo> friend = contactFrameworkManager.queryIMFriendInfos(groupId);
		String[] online = new String[friend.size()];
		for(int i=0;i<friend.size();i++){
			GetOnlineGroupOrMemberResponse.GroupOrMemberData item = new GetOnlineGroupOrMemberResponse.GroupOrMemberData();
			item.displayname = friend.get(i).reqname;
			item.username = friend.get(i).reqloginid;
			item.contactid = friend.get(i).reqmemberid;
			item.photo = friend.get(i).reqphoto;
			item.jianpin = friend.get(i).reqjianpin;
			item.type = "2";
			item.im_account = friend.get(i).reqimaccount;
			online[i] = friend.get(i).reqimaccount;
			contentDatas.add(item);
		}
	}
	/**
	 * Fetches up to 500 members from offset 0 in one request; requestId marks which group a 1105
	 * response belongs to.
	 */
	private void getOnlineGroupOrMember(String grpupid){
		showProgressBar();
		personInfo=Global.getInstance().getPersonInfo();
		settinfo=Global.getInstance().getSettinfo();
		requestId=grpupid;
		ContactFrameworkManager.getContactInstance().getOnlineGroupOrMember(OnLinehandler, personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), grpupid, 500, 0);
	}
	private void getFriends(){
		showProgressBar();
		personInfo=Global.getInstance().getPersonInfo();
		settinfo=Global.getInstance().getSettinfo();
	}
	private void getOnlineSearch(String search){
		if(contactFrameworkManager==null)
			contactFrameworkManager=ContactFrameworkManager.getContactInstance();
		personInfo=Global.getInstance().getPersonInfo();
		settinfo=Global.getInstance().getSettinfo();
		// Always requests the first page (offset 0, 15 items); later pages come from onLoadMore.
		if(type==2)
			contactFrameworkManager.getOnlineSearchOlnyOrg(searchHandler, personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), 15, 0,search);
		else
			contactFrameworkManager.getOnlineSearch(searchHandler, personInfo.getAccount().toLowerCase()+"@"+settinfo.getEcid(), 15, 0,search);
	}
	/**
	 * 处理头像修改页面和已选人员页面的返回结果
	 * @return void
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == MY_ORG_PHOTO_CHANGE && resultCode == RESULT_OK) {
			if(data!=null){
				String photoUrl = data.getStringExtra("photoUrl");
				// myOrgPosition was saved when the profile opened; the row at that index is
				// assumed to still be the same person.
				contentDatas.get(myOrgPosition).photo=photoUrl;
				contentAdapter.setData(contentDatas);
				contentAdapter.notifyDataSetChanged();	
			}
		}else if(requestCode == REQUEST_CODE_SELECT_PERSON && resultCode == RESULT_OK){
			if(data!=null && (type == TYPE_START_GROUP_CHAT || type==TYPE_START_GROUP_CHAT_FRIENDS)){
				// The selection screen may have removed people, so the shared list is re-read and
				// all id lists and marks are rebuilt from it.
				selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
				notifyListViewSelect();
			}	
		}
	}

	/**
	 * 判断列表中可选联系人是否已全部选中
	 * @return
	 */
	public boolean checkListIsSelected(){
		// A row counts only if it is a selectable person; with no such rows the loop never returns
		// false, so the result is true (for example a list of departments only).
		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
			if("2".equals(item.type) && !item.contactid.equals(myId) && !defaultSelectID.contains(item.contactid))
				if(!selectID.contains(item.contactid))
					return false;
		}
		return true;
	}
	/**
	 * 判断List是否可全选
	 * @return
	 */
	public boolean checkIsCanSelectAll(){
		// Returns true as soon as one selectable person row exists; select-all uses it to decide
		// whether toggling means anything.
		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
			if("2".equals(item.type) && !item.contactid.equals(myId) && !defaultSelectID.contains(item.contactid))
				return true;
		}
		return false;
	}
	private boolean isInContactsAll(String id){
		if(contactsAll==null)
			return false;
		for (EnterDetailInfo c : contactsAll) {
			// Matches by mID and skips null entries; used in online mode, where the tapped row has
			// no EnterDetailInfo to compare.
			if(c!=null && id.equals(c.mID))
				return true;
		}
		return false;
	}
	public void back(){
		Intent intent = new Intent();
		// Re-reads the shared static list before finishing, and the caller always receives
		// RESULT_OK with an empty intent.
		selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * @Title: notifyListViewSelect
	 * 通知改变listView选择状态的列表
	 * @param:
	 * @return： void
	 */
	public void notifyListViewSelect() {

		selectID.clear(); // 点击联系人整条Item

		defaultSelectID.clear(); // 保存所有默认选择联系人ID

		// An id is marked only when the person is both in the shown group and in the selection;
		// people selected in other groups are not in selectID but stay in selectPersionList.
		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
			for(EnterDetailInfo selectItem : selectPersionList){
				if(item.contactid.equals(selectItem.mID)){
					selectID.add(item.contactid);
				}
			}
		}

		for (GetOnlineGroupOrMemberResponse.GroupOrMemberData item : contentDatas) {
			for(EnterDetailInfo selectItem : defaultSelectPersionList){
				if(item.contactid.equals(selectItem.mID)){
					defaultSelectID.add(item.contactid);
				}
			}
		}
		if(contentAdapter != null) {
			contentAdapter.setSelectId(selectID);
			contentAdapter.setDefaultSelectId(defaultSelectID);
			contentAdapter.notifyDataSetChanged();
		}
		
		// Search marks are rebuilt only when some search result was already marked; otherwise the
		// search adapter is left as is.
		if(searchSelectAdapter != null &&  searchSelectID != null && searchSelectID.size()!=0) {
			searchSelectID.clear();
			
			defaultSearchSelectID.clear();
			
			for (EnterDetailInfo item : searchData) {
				for(EnterDetailInfo selectItem : selectPersionList){
					if(item.mID.equals(selectItem.mID)){
						searchSelectID.add(item.mID);
					}
				}
			}
			
			for (EnterDetailInfo item : searchData) {
				for(EnterDetailInfo selectItem : defaultSelectPersionList){
					if(item.mID.equals(selectItem.mID)){
						defaultSearchSelectID.add(item.mID);
					}
				}
			}
			
			searchSelectAdapter.setSelectId(searchSelectID);
			searchSelectAdapter.setDefaultSelectId(defaultSearchSelectID);
			searchSelectAdapter.notifyDataSetChanged();
		}	
		selectAllCheckBox.setChecked(checkListIsSelected());
		isSelectAll = checkListIsSelected();
		// 设置选择人员个数
		setSelectNum();
	}
	
	Handler OnLinehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1105:

				// Runs on success: the requested id becomes oldId, contentDatas is replaced by the
				// response list, and selection marks are rebuilt against it.
				oldId = requestId;

				contentDatas.clear();

				selectID.clear();           //重置当前选择ID
				defaultSelectID.clear();    // 所有默认选择联系人ID
				contentDatas = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
				// 通知改变listView选择状态的列表
				if(contentDatas!=null)
				{
					for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : contentDatas) {
						// The current user is found by comparing the account with username,
						// ignoring case; that row's id becomes myId and is never put into either
						// selection list.
						if(personInfo.getAccount().equalsIgnoreCase(gd.username)){
							myId = gd.contactid;
						}else{
							for (EnterDetailInfo item : defaultSelectPersionList) {
								if(item.mID.equals(gd.contactid)){
									defaultSelectID.add(gd.contactid);
									break;
								}
							}
							for (EnterDetailInfo item : selectPersionList) {
								if(item.mID.equals(gd.contactid)){
									selectID.add(gd.contactid);
									break;
								}
							}
						}
					}
				}

				// A null or empty response shows the no-data layout; the adapter still receives
				// the (possibly null) list.
				if (contentDatas == null || contentDatas.size() == 0) {
					contentNoDataLayout.setVisibility(View.VISIBLE);
					
				} else {
					contentNoDataLayout.setVisibility(View.GONE);		
				}
				// The adapter is created on the first response; later responses only swap its
				// data.
				try{
					if(contentAdapter==null){
						contentAdapter = new ContactsListAdapter(ContactsListActivity.this, contentDatas, type);
						contentLV.setAdapter(contentAdapter);
					}else{
						contentAdapter.setData(contentDatas);
					}
					contentAdapter.setMyId(myId);
					contentAdapter.setSelectId(selectID);
					contentAdapter.setDefaultSelectId(defaultSelectID);
					contentAdapter.notifyDataSetChanged();
				}catch (IllegalArgumentException e){
					e.printStackTrace();
				}
				
			
				// Only the group-chat mode syncs select-all here, since the contacts view hides
				// select-all and the friends mode never uses this handler.
				if(type == TYPE_START_GROUP_CHAT){
					selectAllCheckBox.setChecked(checkListIsSelected());
					isSelectAll=checkListIsSelected();
				}
				// 设置选择人员个数
				setSelectNum();
				contentLV.setSelection(0);

			
				/**加载顶部tab*/
				
				if(clickTab != null){
					groupTabList.add(clickTab);
					orgListScrollview.addView(clickTab);
					clickTab = null;
				}
				// Tabs after the tapped breadcrumb position are removed; with [Company, A, B, C]
				// and A tapped (index 1), B and C go, leaving [Company, A], and the view drops its
				// views from index 2.
				while((topTabPosition+1) < groupTabList.size() && (topTabPosition != -1)){
					groupTabList.remove(topTabPosition+1);
				}
				if(topTabPosition != -1)//从顶部点击进入的 并且在此基础上没有点击其他地点
					orgListScrollview.removeAfterView(topTabPosition+1);
				topTabPosition = -1;
				hideProgressBar();
				break;
			case 1106:
				//获取当前人员部门信息出错弹出错误框  如果是因为权限问题 获取部门信息失败
				if(type == TYPE_CONTACTS && !GlobalConfig.mdatatypeisonline){
					// In the contacts view with non-online data, arg1 1117 shows the no-privilege
					// dialog; its OK closes the screen with RESULT_CODE_CONTACT_FRESH. Any other
					// error shows a toast.
					if ((Integer)msg.arg1 == 1117) {
						new MessageDialog.Builder(ContactsListActivity.this).setTitle(Utils.getString(R.string.contact_tip))
						.setContent(Utils.getString(R.string.contact_error_noprivilege))
						.setOKButton(R.string.contact_sure,new MessageDialog.Builder.OnOKClickListener() {
							@Override
							public void onOKClick(View v) {
								setResult(RESULT_CODE_CONTACT_FRESH);
								finish();
							}
						}).create().show();
					}else{
						showToast(Utils.getString(R.string.get_contact_error));	
					}
				}else
					showToast(Utils.getString(R.string.get_contact_error));	
				// 去掉点击组数据 恢复页面原状
				clickTab = null;
				topTabPosition = -1;
				hideProgressBar();
				break;
			default:
				break;
			}
		}
	};
	Handler searchHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1109:
					List<EnterDetailInfo> lists = (List<EnterDetailInfo>) msg.obj;
					if (lists != null) {
						// Each page is appended to searchData, and its marks are added to the
						// search id lists the same way OnLinehandler does for group rows.
						for (EnterDetailInfo gd : lists) {
							searchData.add(gd);
							if (personInfo.getAccount().equalsIgnoreCase(gd.username)) {
								myId = gd.mID;
							} else {
								for (EnterDetailInfo item : defaultSelectPersionList) {
									if (item.mID.equals(gd.mID)) {
										defaultSearchSelectID.add(gd.mID);
										break;
									}
								}
								for (EnterDetailInfo item : selectPersionList) {
									if (item.mID.equals(gd.mID)) {
										searchSelectID.add(gd.mID);
										break;
									}
								}
							}
						}
					}

					if (searchData == null || searchData.size() == 0) {
						searchLV.setVisibility(View.GONE);
						searchNoResultLay.setVisibility(View.VISIBLE);
						searchDele.setVisibility(View.VISIBLE);
						noResultTV.setText(searchKeyWord);
					} else {
						if(searchSelectAdapter==null){
							searchSelectAdapter = new GroupChatAddAdapter(ContactsListActivity.this, type);
							searchLV.setAdapter(searchSelectAdapter);
						}
						if (type == TYPE_START_GROUP_CHAT || type==TYPE_START_GROUP_CHAT_FRIENDS) {
							searchSelectAdapter.setMyId(myId);
							searchSelectAdapter.setData(searchData);
							searchSelectAdapter.setSelectId(searchSelectID);
							searchSelectAdapter.setDefaultSelectId(defaultSearchSelectID);
							searchSelectAdapter.notifyDataSetChanged();
							setSelectNum();
						} else if (type == TYPE_CONTACTS) {
							searchSelectAdapter.setData(searchData);
							searchSelectAdapter.notifyDataSetChanged();
						}
						// A page shorter than 15 means the end was reached; for example 12 results
						// turns off pull-to-load and sets hasMore false, while a full 15 keeps
						// both on.
						if (lists.size() < 15) {
							searchLV.setPullLoadEnable(false);
							hasMore = false;
						}else{
							searchLV.setPullLoadEnable(true);
							hasMore = true;
						}
						searchLV.setVisibility(View.VISIBLE);
						searchNoResultLay.setVisibility(View.GONE);
						searchDele.setVisibility(View.VISIBLE);
					}
					// Set on success and on error alike, so the next load-more can be sent either
					// way.
					onLoadMoreComplete = true;
					hideProgressBar();
					break;
				case 1110:
					// On error the results already loaded stay visible and pull-to-load is turned
					// back on so the user can retry.
					Toast.makeText(ContactsListActivity.this, Utils.getString(R.string.get_contact_error)+msg.obj, Toast.LENGTH_SHORT).show();
					if(searchSelectAdapter==null){
						searchSelectAdapter = new GroupChatAddAdapter(ContactsListActivity.this, type);
						searchLV.setAdapter(searchSelectAdapter);
					}
					searchSelectAdapter.setData(searchData);
					searchSelectAdapter.notifyDataSetChanged();
		       		onLoadMoreComplete = true;
		       		searchLV.setPullLoadEnable(true);
					hideProgressBar();
					break;
				// Runs the search started from the editor action after the lists were cleared.
				case TRIGGER_SERACH_ONLINE:
					getOnlineSearch(searchKeyWord);
					break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	Handler callback = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The outcomes of group creation and frequent-contact changes all come here; except for
		// 1056 and 10014, every case dismisses startGroupChatDialog, which was created before any
		// request that uses this handler.
		case YuntxConstant.ADD_IMGROUP_ERROR:
			startGroupChatDialog.dismiss();	
			Toast.makeText(ContactsListActivity.this, Utils.getString(R.string.contact_add_group_error)+msg.obj, 0).show();
			break;
		case YuntxConstant.ADD_IMGROUP_OK:
				startGroupChatDialog.dismiss();				
				// On success the new group chat is opened as the current user, and this screen
				// finishes with RESULT_CODE_FINISH.
				if (msg.obj instanceof GetIMGroupResponse.IMGroupInfo) {
				GetIMGroupResponse.IMGroupInfo ginfo = (GetIMGroupResponse.IMGroupInfo) msg.obj;				
				Intent it = new Intent();
				it.setClass(ContactsListActivity.this,
						MessageChatActivity.class);
				GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
						true, "ContactsFragment", myinfo!=null?myinfo.im_account:"", ginfo.name,
						ginfo.im_groupid);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("msgChatInfo", msgChatInfo);
				it.putExtras(mBundle);
				startActivity(it);
				setResult(RESULT_CODE_FINISH);
				finish();
				}
			break;
		case 1061:
			startGroupChatDialog.dismiss();
			Toast.makeText(ContactsListActivity.this,Utils.getString(R.string.contact_get_imgroup_erro_text),0).show();
			setResult(RESULT_CODE_FINISH);
			finish();
			break;
		case 1059:
			startGroupChatDialog.dismiss();
			Toast.makeText(ContactsListActivity.this,Utils.getString(R.string.mobark_dele_fail)+msg.obj,0).show();
			break;
		case 1060:
			// The second setResult replaces the first, so the caller receives RESULT_CODE_FINISH.
			setResult(RESULT_OK);
			startGroupChatDialog.dismiss();
			setResult(RESULT_CODE_FINISH);
			finish();
			break;
		case 1057:
			startGroupChatDialog.dismiss();
			Toast.makeText(ContactsListActivity.this, Utils.getString(R.string.contact_common_add_error)+msg.obj, 0).show();
			break;
		case 1056:
			// Asks the manager to sync frequent contacts, with this handler as the callback again;
			// the later 1054 closes the screen.
			contactFrameworkManager.sycFrequentcontact(personInfo.getAccount()+"@"+settinfo.getEcid(), callback);
			break;
		case 1058:
			contactFrameworkManager.sycFrequentcontact(personInfo.getAccount()+"@"+settinfo.getEcid(), callback);
			startGroupChatDialog.dismiss();
			break;
		case 1054:
			startGroupChatDialog.dismiss();		
			// A static flag on ContactsFragment, set before finishing so that screen knows a
			// contact was added.
			ContactsFragment.addContact = true;
			setResult(RESULT_CODE_FINISH);
			finish();			
			break;
		case 10014:
			showToast(Utils.getString(R.string.contact_add_group_mem_error)+msg.obj);
			break;
		default:
			break;
		}
	}
};

@Override
public void initHandler(Message msg) {

}
private BroadcastReceiver broadcastReceive;

@Override
protected void onDestroy() {
	super.onDestroy();
	// The receiver is null when initDatas returned early, so it was never registered and must not
	// be unregistered.
	if(broadcastReceive != null)
		unregisterReceiver(broadcastReceive);
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first key-down of a press goes to back(); auto-repeated events go to the default
	// handling.
	if ((keyCode == KeyEvent.KEYCODE_BACK) 						// 如果是返回键
			&& (event.getRepeatCount() == 0)) {						// 重复按，计数加1
		back();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
	/**
	 * @Title: setSelectNum
	 * 设置选择人员个数
	 * @param:
	 * @return： void
	 */
	private void setSelectNum() {
		if (selectPersionList != null && selectPersionList.size() != 0) {
			selectNumTV.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked,""+selectPersionList.size()));
			// The button shows the selected count and the room left after defaults; with a limit
			// of 10, 3 defaults and 2 picked it shows 2 and 7.
			startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure,""+selectPersionList.size(),""+(maxSelectNum-defaultSelectPersionList.size())));
			selectNumTV.setEnabled(true);
			startChatBN.setEnabled(true);
		} else {
			selectNumTV.setText(R.string.contact_add_group_member_no_person);
			startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure,""+selectPersionList.size(),""+(maxSelectNum-defaultSelectPersionList.size())));
			selectNumTV.setEnabled(false);
			// With nobody selected the button stays enabled only for "contactFre", where
			// confirming an empty selection removes all frequent contacts.
			if("contactFre".equals(comfromType))
				startChatBN.setEnabled(true);
			else
				startChatBN.setEnabled(false);
		}
	}
	/**
	 * @ClassName: TabBean
	 * @Description: 当前顶部排列的组信息
	 */
	public static class TabBean {
		/**
		 * groupName is the breadcrumb label; groupId is passed to getOnlineGroupOrMember when the
		 * tab is tapped.
		 */
		public TabBean(String groupName, String groupId) {
			this.groupName = groupName;
			this.groupId = groupId;
		}

		public String groupName;		//组名字
		public String groupId;		//监听组ID
	}

}
