/*
 * Lets the user pick contacts and then either create an IM group, hand a new member list back to
 * an existing group, or save frequent contacts, depending on the "type" extra. Contacts come from
 * an organization tree and a "my friends" entry, which open picker screens for a result, or from a
 * paged online keyword search. The picks live in selectPersionList and the fixed members in
 * defaultSelectPersionList; the static groupChatSelectPerson and groupChatDefaultPerson point at
 * these lists while a picker screen is open and are read back in onActivityResult. Network results
 * arrive as Messages on three Handlers: handler for the org tree, searchHandler for search pages,
 * and callback for group creation and frequent-contact changes.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;
import com.welmerex.mobileark.ui.adapter.GroupChatAddAdapter;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.AddContactDialog;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomEdit2Dialog;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

public class StartGroupChatActivity extends BaseActivity {
    /**
     * Static so that picker screens can reach the selection. It is set to the same list object as
     * selectPersionList before each picker starts, and onActivityResult takes it back as the
     * selection. onDestroy clears it in every mode except "imgrouppersonal".
     */
    public static ArrayList<EnterDetailInfo> groupChatSelectPerson = new ArrayList<EnterDetailInfo>();//临时添加的联系人
    /**
     * Fixed members that cannot be unticked. In "imgrouppersonal" mode onCreate uses this very
     * list object as defaultSelectPersionList, so it must be filled before this screen starts.
     */
    public static ArrayList<EnterDetailInfo> groupChatDefaultPerson = new ArrayList<EnterDetailInfo>();//常用联系人和群默认设置默认联系人
    /**
     * Message code for searchHandler. It is posted with a short delay once a keyword is submitted,
     * and handling it sends the first page request.
     */
    private final int TRIGGER_SERACH_ONLINE = 2;
    private TagExpandableListView contentLV;
    private List<OrgLinearBean> mContentDatas = new ArrayList<OrgLinearBean>();
    private ContactsLinearAdapter contentAdapter;
    /**
     * Holds every search page loaded so far. Its size is the offset of the next page request.
     */
    private ArrayList<EnterDetailInfo> searchData = new ArrayList<EnterDetailInfo>();
    private GroupChatAddAdapter searchAdapter;
    /**
     * Members the user has picked beyond the fixed ones. In "contactFre" mode it starts out filled
     * with the stored frequent contacts.
     */
    private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
    /**
     * Members that count against maxSelectNum but cannot be toggled in the search results.
     */
    private ArrayList<EnterDetailInfo> defaultSelectPersionList = new ArrayList<EnterDetailInfo>();
    /**
     * mID of the search row whose username matches the logged-in account. That row ignores taps.
     * It stays null until such a row shows up.
     */
    private String myId;
    private EditText searchInput;
    private XListView searchLV;
    private LinearLayout searchNoResultLay;
    /**
     * Set when the last page came back full (15 rows). If false, pulling up only shows a "no more"
     * toast.
     */
    private boolean hasMore; // whether has more data?
    /**
     * Starts false and becomes true after each search response. onLoadMore sends a request only
     * while it is true, so at most one page request is in flight.
     */
    private boolean onLoadMoreComplete; // whether pull up list complete?
    private TextView searchDele;
    private TextView noResultTV;
    /**
     * Row offset sent with the next page request.
     */
    private int pageNumber = 0;
    private String searchKeyWord;
    private ContactFrameworkManager contactFrameworkManager;
    private PersonInfo personInfo;
    private OaSetInfo settinfo;
    private TextView selectNumTV;
    private Button startChatBN;
    private AddContactDialog startGroupChatDialog;//显示框
    public static final String DEFAULT_SELECT_LIST = "default_select_list";//用于默认联系人添加
    public static final String DEFAULT_SELECT_ITEM = "default_select_item";//用于传值默认联系人
    public static final String ORG_LIST = "ORG_LIST";
    /**
     * mIDs ticked in the search adapter. onItemClick updates it, and notifyListViewSelect rebuilds
     * it from selectPersionList.
     */
    List<String> searchSelectID = new ArrayList<String>();
    /**
     * mIDs of search rows that are fixed members. The adapter draws these as selected but locked.
     */
    List<String> defaultSelectID = new ArrayList<String>();
    private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();

    /**
     * One request code is shared by every picker screen, so onActivityResult handles all of their
     * results the same way.
     */
    private final int REQUSTCODE_SELECT_PERSION = 3;// 成员选择用，离开此页面时清空
    private boolean isDiscuss;// 是否是讨论组
    private String comfromType; // 开始群聊由哪个地方进入的
    private EnterDetailInfo myinfo; // 我自己的信息
    /**
     * Read from a string resource in onCreate. It gets +1 in "imgrouppersonal" mode and is
     * replaced by max_collect_person in "contactFre" mode. The allowance for new picks is
     * maxSelectNum minus defaultSelectPersionList.size().
     */
    private int maxSelectNum;//最大可选人数

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initId must run before anything touches the list and button fields. setHeader sets a
        // default title, which the mode branches below may overwrite.
        setContentView(R.layout.mobark_activity_start_group_chat);
        findAllButton();
        initId();
        setHeader();

        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
        maxSelectNum = Integer.parseInt(getString(R.string.max_select_person));

        if (getIntent() != null) {
            comfromType = getIntent().getStringExtra("type");
            if ("personal".equals(comfromType)) {// 个人模式，群默认设置设置默认联系人
            	titleText.setText(Utils.getString(R.string.contact_launch_group));
                // "personal" mode: the single fixed member comes as a serializable extra. Without
                // it the fixed list stays empty.
                if (getIntent().getSerializableExtra("default_select_item") != null) {
                    EnterDetailInfo item = (EnterDetailInfo) getIntent().getSerializableExtra("default_select_item");
                    defaultSelectPersionList.add(item);
                }else {
                    defaultSelectPersionList = new ArrayList<EnterDetailInfo>();
                }

            } else if ("imgrouppersonal".equals(comfromType)) {// 新建群后，修改群，用于显示群默认成员，不能删除
            	titleText.setText(Utils.getString(R.string.contact_launch_group));
                // With a resource value of 10 and 3 fixed members, the cap on new picks becomes 11
                // - 3 = 8.
                maxSelectNum = maxSelectNum + 1; //+本人
                // Shares the static list object rather than copying it, so the clear in onDestroy
                // empties this list too.
                defaultSelectPersionList = groupChatDefaultPerson;

            } else if ("contactFre".equals(comfromType)) {// 增加常用联系人
            	titleText.setText(Utils.getString(R.string.contact_common_add));
                // Frequent contacts use their own limit instead of the group-size limit.
                maxSelectNum = Integer.parseInt(getString(R.string.max_collect_person));
            }

            // Policy "2" starts with no org groups, so the list shows only the "my friends" entry
            // that initDatas adds.
            if ("2".equals(GlobalConfig.contactpolicy)) {//只有讨论组，不需要通讯录列表
                mContentDatas = new ArrayList<OrgLinearBean>();
            }else {
                mContentDatas = (ArrayList<OrgLinearBean>) getIntent().getSerializableExtra(ORG_LIST);
                // When the caller did not pass the org tree, fetch it and return early. handler
                // later runs initDatas and initClickEvent on both success and failure, so nothing
                // is wired up until the fetch ends.
                if (mContentDatas == null || mContentDatas.size() == 0) {//组织机构列表，在主通讯录页面获取到了，不在当前页面再请求一次。
                    mContentDatas = new ArrayList<OrgLinearBean>();
                    showProgressBar();
                    getOnlineOrgDatas();
                    return;
                }
            }
        }
        initDatas();// 界面初始化
        initClickEvent();// 界面点击事件初始化


    }

    public void initId() {
        contentLV = (TagExpandableListView) this.findViewById(R.id.mobark_content_list);
        searchInput = (EditText) this.findViewById(R.id.search_groupchat_myfriend_input);
        searchLV = (XListView) this.findViewById(R.id.search_add_list);
        searchNoResultLay = (LinearLayout) this.findViewById(R.id.no_search_result_lay);
        searchDele = (TextView) this.findViewById(R.id.search_groupchat_myfriend_dele);
        noResultTV = (TextView) this.findViewById(R.id.no_search_result_text_center);
        selectNumTV = (TextView) this.findViewById(R.id.add_member_counter_textView);
        startChatBN = (Button) this.findViewById(R.id.add_member_counter_button);
        // The search list is shown without its header view.
        searchLV.removeHeaderView();
    }

    public void setHeader() {
    	backImage.setVisibility(View.VISIBLE);
    	titleText.setText(Utils.getString(R.string.contact_add_group));
    }

    /**
     * 获取本地组织机构
     */
    private void getOnlineOrgDatas() {
        if (contactFrameworkManager == null) {
            // ContactFrameworkManager is a shared instance, fetched lazily.
            contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        }
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();
        // Every request identifies the user as the lowercased account, then "@", then the ecid.
        // This one asks for up to 500 entries from offset 0, and the answer reaches handler as
        // 1105 or 1106.
        contactFrameworkManager.getOnlineGroupOrMember(handler, personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(), null, 500, 0);

    }

	/**
     * 初始化页面数据
     */
    public void initDatas() {

        // These fields are fetched again here because the direct path through onCreate never runs
        // getOnlineOrgDatas.
        contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();

        // In online mode myinfo carries only the display name. Offline, it is looked up by IM
        // account, and later code checks it for null before use.
        if (GlobalConfig.mdatatypeisonline) {
            myinfo = new EnterDetailInfo();
            myinfo.mName = GlobalConfig.user_displayname;
        }else {
            myinfo = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
        }

        // 常用联系人，进入后，之前已选择的存在列表中
        if ("contactFre".equals(comfromType)) {
            if (GlobalConfig.mdatatypeisonline){
                selectPersionList = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
            }else{
                selectPersionList = contactFrameworkManager.getAllIMFrequentcontactsMembers();
            }
        }
        Log.e("StartGroupChat",GlobalConfig.contactpolicy);
        if (!"2".equals(GlobalConfig.contactpolicy)) {

        }
        //我的好友选项
        if (!"1".equals(GlobalConfig.contactpolicy)) {
        	OrgLinearBean item = new OrgLinearBean();
        	item.name = getString(R.string.my_friend_text);
        	item.imgResId = R.drawable.mobark_contacts_myfrieds;
        	item.isShowArrow = false;
        	item.isShowRightArrow = true;
        	mContentDatas.add(0, item);
        }
        // The header is inflated against contentLV with attachToRoot false, so it gets the list's
        // layout params without being added to it yet.
        contentLV.setHeaderView(getLayoutInflater().inflate(R.layout.mobark_organizational_structure_linear_header, contentLV, false));
        contentAdapter = new ContactsLinearAdapter(this);
        contentAdapter.setOrgDatas(mContentDatas);
        contentLV.setAdapter(contentAdapter);
        // Every group starts expanded, and the adapter is told about each header via
        // onHeadViewClick(i, 1).
        for (int i = 0; i < contentAdapter.getGroupCount(); i++) {
            contentLV.expandGroup(i);
            contentAdapter.onHeadViewClick(i, 1);
        }
        // Refreshes the counter and button so they reflect any list filled in above, such as the
        // stored frequent contacts.
        setSelectNum();

    }

    public void initClickEvent() {
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finishing triggers onDestroy, which clears the shared static lists.
                finish();
            }
        });

        // 点击我的好友
        if (!"1".equals(GlobalConfig.contactpolicy)) {
        	// This listener is only installed when the friends entry was added, so group 0 is
        	// always that entry here.
        	contentLV.setOnMyGroupClickListener(new TagExpandableListView.OnGroupClickListener() {
        		
        		@Override
        		public void onGroupClick(View v, int groupPosition) {
        			if (groupPosition == 0) {
        				Intent intent = new Intent(StartGroupChatActivity.this, GroupChatFriendActivity.class);
        				// Hands the current lists to the friends screen through the statics. Its
        				// result comes back in onActivityResult.
        				groupChatSelectPerson = selectPersionList;
        				groupChatDefaultPerson = defaultSelectPersionList;
        				intent.putExtra("type", comfromType);
        				startActivityForResult(intent, REQUSTCODE_SELECT_PERSION);
        			}
        		}
        	});
        }
        //点击组织机构列表
        contentLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Position checks keep the indexes inside mContentDatas and its childList. The
                // screen opens only when the adapter reports the group as not collapsed.
                if (groupPosition < mContentDatas.size()) {
                    if (childPosition < mContentDatas.get(groupPosition).childList.size()) {
                        if (!contentAdapter.isCollapseGroup(groupPosition)) {
                            Intent intent = new Intent(StartGroupChatActivity.this, ContactsListActivity.class);
                            intent.putExtra("type", 1); //展示子节点user
                            intent.putExtra("group_item", mContentDatas.get(groupPosition).childList.get(childPosition)); //选择的列表group
                            // The last group's name is sent as the company name. initLinearDatas
                            // puts the company node last.
                            intent.putExtra("company_name", mContentDatas.get(mContentDatas.size() - 1).name); //公司名称
                            intent.putExtra("comfrom_type", comfromType); //联系人来源
                            groupChatSelectPerson = selectPersionList;
                            groupChatDefaultPerson = defaultSelectPersionList;
                            startActivityForResult(intent, REQUSTCODE_SELECT_PERSION);
                        }
                    }
                }
                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });

        searchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the user's own row and on fixed members are ignored. If no own row was
                // found, myId is null and equals returns false, so every row passes this check.
                if (!searchData.get(position).mID.equals(myId)) { // 不是自己
                	if (!defaultSelectID.contains(searchData.get(position).mID)) { //不是默认成员
                        // A tap toggles the row. Its mID in searchSelectID and the item in
                        // selectPersionList are added or removed together. The ID list matches by
                        // mID string, while the item list uses EnterDetailInfo equality.
                        if (searchSelectID.contains(searchData.get(position).mID)) {
                            searchSelectID.remove(searchData.get(position).mID);
                            if (selectPersionList.contains(searchData.get(position))) {
                                selectPersionList.remove(searchData.get(position));
                            }
                        } else {
                            searchSelectID.add(searchData.get(position).mID);
                            if (!selectPersionList.contains(searchData.get(position))) {
                                selectPersionList.add(searchData.get(position));
                            }
                        }
                        searchAdapter.setSelectId(searchSelectID);
                        searchAdapter.notifyDataSetChanged();
                        setSelectNum();
					}
                }

            }
        });

        searchLV.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Any change of scroll state hides the soft keyboard.
                ViewUtil.hideKeyboard(searchLV);
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }

        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs on the keyboard's send action or on a hardware Enter. event is
                // null for plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        showToast(Utils.getString(R.string.contact_search_not_empty));
                    } else {
                        searchKeyWord = searchInput.getText().toString();
                        showProgressBar();
                        // The request starts from searchHandler 10 ms later. Because that handler
                        // runs on this same thread after this listener returns, the clear below
                        // always happens before the new first page arrives.
                        searchHandler.sendEmptyMessageDelayed(TRIGGER_SERACH_ONLINE, 10);
                        searchData.clear();
                        ViewUtil.hideKeyboard(searchInput);
                    }
                }

                // Returning false lets the EditText go on with its default action handling.
                return false;
            }
        });

        searchDele.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the keyword hides the search list and the no-result panel. searchData
                // keeps its rows until the next search clears it.
                searchInput.setText("");
                searchDele.setVisibility(View.GONE);
                searchNoResultLay.setVisibility(View.GONE);
                searchLV.setVisibility(View.GONE);
            }
        });
        searchLV.removeHeaderView();
        searchLV.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The next page starts after the rows already loaded. After two full pages of 15,
                // pageNumber is 30.
                if (hasMore) {
                    pageNumber = searchData.size();
                    if (onLoadMoreComplete) {
                        // onLoadMoreComplete is reset to false right away, so further pulls send
                        // nothing until searchHandler receives 1109 or 1110.
                        contactFrameworkManager.getOnlineSearch(searchHandler, personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(), 15, pageNumber, searchKeyWord);
                        onLoadMoreComplete = false;
                    }
                } else {
                    showToast(Utils.getString(R.string.contact_search_no_more));
                }
            }
        });

        // 点击了已选择的联系人
        selectNumTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a review screen for the current selection. Its result comes back through
                // onActivityResult.
                Intent intent = new Intent(StartGroupChatActivity.this, GroupSelectPersonActivity.class);
                groupChatSelectPerson = selectPersionList;
                intent.putExtra("comfrom_type", comfromType);
                startActivityForResult(intent, REQUSTCODE_SELECT_PERSION);
            }
        });

        // 点击完成不跳回原来页面，填写群名称后创建
        startChatBN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // At least one pick is needed, except in "contactFre" mode, where an empty
                // selection means removing all stored contacts. With maxSelectNum 10 and 2 fixed
                // members, 8 picks pass and 9 are refused.
                if ((selectPersionList.size() == 0) && !"contactFre".equals(comfromType)) {//选择的联系人至少1个，否则提示
                    Toast.makeText(StartGroupChatActivity.this, Utils.getString(R.string.contact_not_add_contact), Toast.LENGTH_SHORT).show();
                    return;
                } else if (selectPersionList.size() > (maxSelectNum - defaultSelectPersionList.size())) {//个数不超过最大可选人数
                    Toast.makeText(StartGroupChatActivity.this, Utils.getString(R.string.contact_common_add_maxnum), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Editing an existing group: the selection goes back through the static list, and
                // RESULT_OK carries the "imgroupnewname" marker.
                if ("imgrouppersonal".equals(comfromType)) {// 修改群
                    Intent intent = new Intent();
                    groupChatSelectPerson = selectPersionList;
                    intent.putExtra("imgroupnewname", "imgroupnewname");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The progress dialog is created once and reused. The callback cases dismiss
                    // it, so it must exist before any request whose answer reaches callback.
                    if (startGroupChatDialog == null) {
                        startGroupChatDialog = new AddContactDialog(StartGroupChatActivity.this);
                    }

                    if ("contactFre".equals(comfromType)) {  // 常用联系人从数据库删除
                        // An empty selection in "contactFre" mode deletes every stored frequent
                        // contact, freshly loaded from the source that matches the data mode. If
                        // none are stored, only a toast is shown.
                        if (selectPersionList != null && selectPersionList.size() == 0) {
                            ArrayList<EnterDetailInfo> contactsFre = new ArrayList<EnterDetailInfo>();
                            if (GlobalConfig.mdatatypeisonline){
                                contactsFre = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
                            }else {
                                contactsFre = contactFrameworkManager.getAllIMFrequentcontactsMembers();
                            }
                            if (contactsFre != null && contactsFre.size() != 0) {
                                startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
                                // The progress dialog stays up until callback handles the outcome
                                // of the delete request.
                                contactFrameworkManager.deleteFrequentcontact(personInfo.getAccount() + "@" + settinfo.getEcid(), contactsFre, callback);
                            } else {
                                Toast.makeText(StartGroupChatActivity.this, R.string.contact_not_add_contact, Toast.LENGTH_SHORT).show();
                            }

                            
                        } else {
                        	// Saves the whole selection as frequent contacts. The outcome reaches
                        	// callback, which shows 1057 as an add error.
                        	startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
                        	 // 添加常用联系人
                            contactFrameworkManager.addFrequentcontact(personInfo.getAccount() + "@" + settinfo.getEcid(),
                                    selectPersionList, callback);
                        }
                    } else { //开始群聊
                        // Asks for a group name. The dialog's fields are copied into final locals
                        // so the click listeners below can use them.
                        final CustomEdit2Dialog edit = new CustomEdit2Dialog(StartGroupChatActivity.this);
                        final Button btnSubmit = edit.btnSubmit;//确定
                        final Button btnCancel = edit.btnCancel;//取消
                        final EditText editText = edit.etContent;//可编辑框
                        edit.show();
                        final CustomEdit2Dialog editCpy = edit;
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editCpy.dismiss();
                            }
                        });

                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            // 开始群聊
                            @Override
                            public void onClick(View arg0) {
                                // The discussion-group flag is read from the dialog when the user
                                // submits, not when the dialog opens.
                                isDiscuss = edit.isDiscuss;// 是否是讨论组
                                // "personal" mode: the fixed members are added to the selection
                                // for the request, so they become members and appear in the
                                // generated name. They are removed again after the request, which
                                // leaves the screen's selection as it was.
                                if ("personal".equals(comfromType)) {
                                    for (EnterDetailInfo item : defaultSelectPersionList) {
                                        selectPersionList.add(item);
                                    }
                                }

                                startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));

                               
                                // With no name typed, one is built from the user's own name and
                                // then the members' names. For example "Ann" with members "Bo" and
                                // "Cy" gives "Ann、Bo、Cy". Members with empty names are skipped.
                                StringBuffer nameAll = new StringBuffer();
                                String groupNameText = editText.getText().toString().trim();
                                // Logs a group-creation event on every submit.
                                MobileArkUAAAgent.getInstance(StartGroupChatActivity.this)
                                .onEvent("MP_GROUP_CREATE", UAANickNames.MP_GROUP_CREATE, "StartGroupChatActivity");
                                
                                // 群名称为空，展示用户名
                                if (TextUtils.isEmpty(groupNameText)) {
                                    // 填写自己的名字
                                    if (myinfo != null && !TextUtils.isEmpty(myinfo.mName) && nameAll.indexOf(myinfo.mName) < 0) {
                                        nameAll.append(myinfo.mName);
                                        if (selectPersionList != null && selectPersionList.size() > 0) {
                                            nameAll.append("、");
                                        }
                                    }

                                    // The members' names follow, whether or not the user's own
                                    // name is known.
                                    for (int i = 0; i < selectPersionList.size(); i++) {
                                        String name = selectPersionList.get(i).mName;
                                        if (!TextUtils.isEmpty(name)) {
                                                if((selectPersionList.size() == 0) || (i == selectPersionList.size() - 1)){
                                                    nameAll.append(name);
                                                }else {
                                                    nameAll.append(name + "、");
                                                }
                                        }
                                    }

                                    if (myinfo != null && !TextUtils.isEmpty(myinfo.mName) && nameAll.indexOf(myinfo.mName) < 0) {
                                        nameAll.append("、" + myinfo.mName);
                                    }
                                    groupNameText = nameAll.toString();
                                }

                                // Names over 50 characters are cut to their first 30 plus "...". A
                                // 60-character name becomes 33 characters, and one of 50 or fewer
                                // is left as it is.
                                if (groupNameText.length() > 50) {
                                    groupNameText = groupNameText.substring(0, 30) + "...";
                                }

                                // Parallel arrays: index i holds the same member's IM account and
                                // display name.
                                String [] groupMember = new String[selectPersionList.size()];
                                String [] names = new String[selectPersionList.size()];
                                for (int i = 0; i < selectPersionList.size(); i++) {
                                    if (i < groupMember.length) {
                                        groupMember[i] = selectPersionList.get(i).im_account;
                                        names[i] = selectPersionList.get(i).mName;
                                    }
                                }
                                // The members array does not include the user. The outcome reaches
                                // callback as ADD_IMGROUP_OK or ADD_IMGROUP_ERROR.
                                ImCoreHelperManger.getInstance().doCreateGroup(groupNameText, "", 1, 1, isDiscuss, 1, groupMember, callback, names);

                                if ("personal".equals(comfromType)) {
                                    for (EnterDetailInfo item : defaultSelectPersionList) {
                                        selectPersionList.remove(item);
                                    }
                                }
                                // Only the name dialog closes here. The progress dialog stays up
                                // until callback answers.
                                editCpy.dismiss();
                            }
                        });
                    }

                }
            }
        });

    }

    /**
     * 在线搜索 *
     */
    private void getOnlineSearch(String search) {
        if (contactFrameworkManager == null) {
            contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        }
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();
        // Always asks for the first page: 15 rows from offset 0. The answer reaches searchHandler
        // as 1109 or 1110.
        contactFrameworkManager.getOnlineSearch(searchHandler, personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(), 15, 0, search);
    }

    Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRIGGER_SERACH_ONLINE: {
                    getOnlineSearch(searchKeyWord);
                    break;
                }
                case 1109: { // 在线搜索成功
                    // Each row is appended to searchData. The row matching the logged-in account,
                    // compared case-insensitively, sets myId and is never marked. Every other row
                    // is marked as fixed or as picked when its mID matches an entry in those
                    // lists.
                    List<EnterDetailInfo> lists = (List<EnterDetailInfo>) msg.obj;
                    if (lists != null) {
                        for (EnterDetailInfo gd : lists) {
                            searchData.add(gd);
                            if (personInfo.getAccount().equalsIgnoreCase(gd.username)) {
                                myId = gd.mID;
                            } else {
                                for (EnterDetailInfo info : defaultSelectPersionList) {
                                    if (info.mID.equals(gd.mID)) {
                                        defaultSelectID.add(gd.mID);
                                        break;
                                    }
                                }
                                for (EnterDetailInfo info : selectPersionList) {
                                    if (info.mID.equals(gd.mID)) {
                                        searchSelectID.add(gd.mID);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // 如果搜索数据为空
                    if (searchData == null || searchData.size() == 0) {
                        searchLV.setVisibility(View.GONE);
                        searchNoResultLay.setVisibility(View.VISIBLE);
                        searchDele.setVisibility(View.VISIBLE);
                        noResultTV.setText(searchKeyWord);
                    } else {
                        // The adapter is created on the first results and reused afterwards,
                        // including on later searches.
                        if (searchAdapter == null) {
                            searchAdapter = new GroupChatAddAdapter(StartGroupChatActivity.this, 3);
                            searchLV.setAdapter(searchAdapter);
                        }
                        searchAdapter.setMyId(myId);
                        searchAdapter.setData(searchData);
                        searchAdapter.setSelectId(searchSelectID);
                        searchAdapter.setDefaultSelectId(defaultSelectID);
                            // Page size is 15, so a shorter page ends paging. A page of 15 turns
                            // pull-to-load on, and a page of 7 turns it off.
                            if (lists.size() < 15) {
                                searchLV.setPullLoadEnable(false);
                                hasMore = false;
                            } else {
                                searchLV.setPullLoadEnable(true);
                                hasMore = true;
                            }
                        searchAdapter.notifyDataSetChanged();
                        searchLV.setVisibility(View.VISIBLE);
                        searchNoResultLay.setVisibility(View.GONE);
                        searchDele.setVisibility(View.VISIBLE);
                    }

                    // Marking rows can add IDs, so the counter is refreshed. Setting
                    // onLoadMoreComplete to true allows the next page request.
                    setSelectNum();
                    onLoadMoreComplete = true;
                    hideProgressBar();
                  
                    break;
                }
                case 1110: { // 在线搜索失败
                    // On failure the error text from msg.obj is shown, the rows already loaded
                    // stay, and pull-to-load is turned back on so the user can retry.
                    Toast.makeText(StartGroupChatActivity.this , Utils.getString(R.string.get_contact_error) + msg.obj, Toast.LENGTH_SHORT).show();
                    if (searchAdapter == null) {
                        searchAdapter = new GroupChatAddAdapter(
                                StartGroupChatActivity.this, 3);
                        searchLV.setAdapter(searchAdapter);
                    }
                    searchAdapter.setData(searchData);
                    searchAdapter.notifyDataSetChanged();
                    onLoadMoreComplete = true;
                    searchLV.setPullLoadEnable(true);
                    
                    hideProgressBar();
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 设置底部选中数量显示 *
     */
    private void setSelectNum() {
        // Shows the number picked and the remaining allowance. With 3 picked, maxSelectNum 10 and
        // 2 fixed members, the texts get "3" and "8".
        if (selectPersionList != null && selectPersionList.size() != 0) {
        	selectNumTV.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked, "" + selectPersionList.size()));
        	startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure ,
                    "" + selectPersionList.size(), ""+(maxSelectNum - defaultSelectPersionList.size())));
        	selectNumTV.setEnabled(true);
        	startChatBN.setEnabled(true);
		}else {
			selectNumTV.setText(R.string.contact_add_group_member_no_person);
			startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure, "" + selectPersionList.size(), ""+(maxSelectNum - defaultSelectPersionList.size())));
			selectNumTV.setEnabled(false);
			// With nothing picked, the button stays enabled only in "contactFre" mode, where
			// pressing it removes all stored contacts.
			if ("contactFre".equals(comfromType)) {
				startChatBN.setEnabled(true);
			}else {
				startChatBN.setEnabled(false);
			}
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUSTCODE_SELECT_PERSION) {
            // Result code 4 from a picker screen closes this screen too.
            if (4 == resultCode) {
                finish();
            }
            if (data != null) {
                // Any returned Intent means the picker may have changed the shared list, so the
                // selection is taken back from the static.
                selectPersionList = groupChatSelectPerson;//选中的联系人列表
                // A picker that returns the "imgroupnewname" marker passes the result on to this
                // screen's caller and closes, just like the edit-group branch of the start button.
                if ("imgroupnewname".equals(data.getStringExtra("imgroupnewname"))) {
                    Intent intent = new Intent();
                    selectPersionList = groupChatSelectPerson;
                    intent.putExtra("imgroupnewname", "imgroupnewname");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    notifyListViewSelect();//搜索结果刷新
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新选中的列表 *
     */
    public void notifyListViewSelect() {
        // Search ticks are rebuilt only when search results exist and at least one row was ticked
        // before. In every case the counter is refreshed at the end.
        if (searchAdapter != null && searchSelectID != null
                && searchSelectID.size() != 0) {
            searchSelectID.clear();
            defaultSelectID.clear();
            // Nested matching by mID: each search row is checked against every picked member, then
            // against every fixed member.
            for (EnterDetailInfo item : searchData) {
                for (EnterDetailInfo selectItem : selectPersionList) {
                    if (item.mID.equals(selectItem.mID)) {
                        searchSelectID.add(item.mID);
                    }
                }
            }
            for (EnterDetailInfo item : searchData) {
                for (EnterDetailInfo selectItem : defaultSelectPersionList) {
                    if (item.mID.equals(selectItem.mID)) {
                        defaultSelectID.add(item.mID);
                    }
                }
            }
            searchAdapter.setSelectId(searchSelectID);
            searchAdapter.setDefaultSelectId(defaultSelectID);
            searchAdapter.notifyDataSetChanged();
        }
        setSelectNum();
    }

	/**
	 * 处理在线查询群组/群组成员返回数据 
	 */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1105: {//本地组织机构请求成功
                    Bundle bundle = msg.getData();
                    // The bundle holds comma-separated IDs, full IDs and names used for the
                    // department children. If any one is missing, the department node is built
                    // with no children.
                    if (bundle != null && bundle.get("groupId") != null && bundle.get("groupfullid") != null
                            && bundle.get("groupname") != null) {
                        initLinearDatas(bundle.get("groupId").toString(), bundle.get("groupfullid").toString(),
                                bundle.get("groupname").toString());
                    } else {
                        initLinearDatas("", "", "");
                    }
                    // The listed org entries replace the children of group 1. At this point that
                    // is the company node built by initLinearDatas, because the friends entry is
                    // only inserted later by initDatas.
                    List< GetOnlineGroupOrMemberResponse.GroupOrMemberData> list = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> ) msg.obj;
                    if (list != null) {
                        if (mContentDatas != null && mContentDatas.size() >= 2) {
                            mContentDatas.get(1).childList.clear();
                        }
                        for (GetOnlineGroupOrMemberResponse.GroupOrMemberData gd : list){
                            if (mContentDatas != null && mContentDatas.size() >= 2) {
                                mContentDatas.get(1).childList.add(new OrgLinearChildBean(gd.contactid, gd.displayname,gd.jianpin));
                            }
                        }
                    }
                    // The screen is built only now, because onCreate returned early to wait for
                    // this answer.
                    initDatas();
                    initClickEvent();
                    hideProgressBar();
                    break;
                }
                case 1106://本地组织机构请求失败
                    // On failure the message is shown and the screen is still built, with whatever
                    // groups mContentDatas holds.
                    showToast("" + msg.obj);
                    initDatas();
                    initClickEvent();
                    hideProgressBar();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Builds two groups, department then company, replacing mContentDatas. Department children are
     * added only when the ID strings are non-empty and GlobalConfig.groupname is set. The three
     * comma lists are paired up to the length of the shortest one: 3 IDs, 2 full IDs and 2 names
     * give 2 children.
     */
    public void initLinearDatas(String groupIdStr,String groupfullidStr,String groupnameStr) {
        mContentDatas = new ArrayList<OrgLinearBean>();
        //我的部门
        OrgLinearBean item1 = new OrgLinearBean();
        item1.imgResId = R.drawable.mobark_contacts_wdbm;
        item1.name = getString(R.string.my_department_text);
        if (!TextUtils.isEmpty(groupIdStr) && !TextUtils.isEmpty(groupfullidStr) && !TextUtils.isEmpty(GlobalConfig.groupname)) {
            String [] groupId = groupIdStr.split(",");
            String [] groupfullid = groupfullidStr.split(",");
            String [] groupname = groupnameStr.split(",");
            int minSize = (groupId.length > groupfullid.length)?groupfullid.length:groupId.length;
            minSize = (minSize > groupname.length)?groupname.length:minSize;
            //我的部门添加子节点
            for (int i = 0; i < minSize; i++) {
                OrgLinearChildBean child = new OrgLinearChildBean();
                child.contactid = groupId[i];
                child.groupfullid = groupfullid[i];
                child.fullName = groupname[i];
                // The regex splits on a single backslash, and the last segment is shown. A name of
                // "Head\Sales" is displayed as "Sales", while fullName keeps the whole path.
                String [] displaynameStr = groupname[i].split("\\\\");
                child.displayname = displaynameStr[displaynameStr.length-1];
                item1.childList.add(child);
            }
        }
        // The company name comes from the "contact.organizationname" preference, falling back to
        // GlobalConfig.mOrgName.
        String companyName = ActivityUtil.getPreference(this, "contact.organizationname", GlobalConfig.mOrgName, false);
        OrgLinearBean item2 = new OrgLinearBean();
        item2.imgResId = R.drawable.mobark_contacts_jg;
        item2.name = companyName;
        mContentDatas.add(item1);
        mContentDatas.add(item2);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared selection so the next screen starts empty. In "imgrouppersonal" mode
        // it is kept, so the selection handed back with RESULT_OK can still be read after this
        // screen is gone.
        if (!"imgrouppersonal".equals(comfromType)) {//修改群成员之前用到
            if (groupChatSelectPerson == null) {
                groupChatSelectPerson = new ArrayList<EnterDetailInfo>();
            }else {
                groupChatSelectPerson.clear();
            }
        }
        
        // Clearing the static list also empties defaultSelectPersionList in "imgrouppersonal"
        // mode, since both are the same object.
        if (groupChatDefaultPerson == null) {
            groupChatDefaultPerson = new ArrayList<EnterDetailInfo>();
        }else {
            groupChatDefaultPerson.clear();
        }
        
        super.onDestroy();
    }
    /**
     * Receives the outcomes of group creation and of the frequent-contact add, delete and resync
     * requests. Most cases close the progress dialog.
     */
    Handler callback = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1054: {
                	startGroupChatDialog.dismiss();
                    // Raises the static ContactsFragment.addContact flag before closing.
                    ContactsFragment.addContact = true;
                    finish();
                    break;
                }
                case 1056: {
                    // Starts a frequent-contact resync, and its outcome comes back to this same
                    // handler.
                    contactFrameworkManager.sycFrequentcontact(
                            personInfo.getAccount() + "@" + settinfo.getEcid(),
                            callback);
                    break;
                }
                case 1057: { // 添加常用联系人报错
                	startGroupChatDialog.dismiss();
                	Toast.makeText(StartGroupChatActivity.this, Utils.getString(R.string.contact_common_add_error)+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1058: {
                    contactFrameworkManager.sycFrequentcontact(
                            personInfo.getAccount() + "@" + settinfo.getEcid(),
                            callback);
                    startGroupChatDialog.dismiss();
                    break;
                }
                case 1059: { // 删除常用联系人错误
                    startGroupChatDialog.dismiss();
                    Toast.makeText(StartGroupChatActivity.this, Utils.getString(R.string.mobark_dele_fail)+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1060: {
                    // Returns RESULT_OK to the caller and closes.
                    setResult(RESULT_OK);
                    startGroupChatDialog.dismiss();
                    finish();
                    break;
                }
                case 1061:
                	startGroupChatDialog.dismiss();
                    Toast.makeText(StartGroupChatActivity.this, Utils.getString(R.string.contact_get_imgroup_erro_text), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 10014:
                    showToast(Utils.getString(R.string.contact_add_group_mem_error)+msg.obj);
                    break;
                // Opens the chat screen for the new group, passing the user's IM account or "" if
                // myinfo is null, then finishes. If msg.obj is not an IMGroupInfo, only the dialog
                // closes and this screen stays.
                case YuntxConstant.ADD_IMGROUP_OK: // 创建群成功
                	startGroupChatDialog.dismiss();
                    if (msg.obj instanceof GetIMGroupResponse.IMGroupInfo) {
                        GetIMGroupResponse.IMGroupInfo ginfo = (GetIMGroupResponse.IMGroupInfo) msg.obj;
                        Intent it = new Intent();
                        it.setClass(StartGroupChatActivity.this, MessageChatActivity.class);
                        GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(true,
                                "ContactsFragment",
                                (myinfo != null)?myinfo.im_account:"", ginfo.name,
                                ginfo.im_groupid);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("msgChatInfo", msgChatInfo);
                        it.putExtras(mBundle);
                        startActivity(it);
                        finish();
                    }
                    break;
                // On failure the progress dialog closes and an error toast is shown. The user
                // stays on this screen with the selection unchanged.
                case YuntxConstant.ADD_IMGROUP_ERROR: // 创建群失败
                    startGroupChatDialog.dismiss();
                    Toast.makeText(StartGroupChatActivity.this, Utils.getString(R.string.contact_add_group_error)+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };

}
