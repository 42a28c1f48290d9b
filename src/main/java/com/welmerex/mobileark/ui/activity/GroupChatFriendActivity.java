/*
 * Lets the user pick contacts and then either create an IM group, hand the picks back to the
 * calling screen, or rewrite the frequent-contacts list, depending on the "type" extra. Contacts
 * are picked by opening a friend group in a child list screen or by an online search shown here,
 * 15 results per page. The picks live in selectPersionList, and they pass between screens through
 * the static lists on StartGroupChatActivity. Those lists are written before each child screen
 * starts and read back in onActivityResult. Search pages arrive on searchHandler, and group-create
 * and frequent-contact outcomes arrive on callback, which closes the progress dialog and usually
 * finishes with result code 4.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.GroupChatAddAdapter;
import com.welmerex.mobileark.ui.adapter.GroupChatFriendsAdapter;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.AddContactDialog;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomEdit2Dialog;
import com.welmerex.mobileark.ui.widget.SwipeBackLayout;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen serves three modes chosen by comfromType: "imgrouppersonal" returns the picks to its
 * caller, "contactFre" edits frequent contacts, and any other value, "personal" included, creates
 * a new group.
 */
public class GroupChatFriendActivity extends BaseActivity {
    /**
     * Left empty; the layout is set directly in onCreate.
     */
    @Override
    public void initLayout() {
    }

    /**
     * Left empty; this screen handles its messages on searchHandler and callback instead.
     */
    @Override
    public void initHandler(Message v) {
    }

    public static final String ORG_LIST = "ORG_LIST";
    private ListView contentLV;
    /**
     * The message code posted to searchHandler to start the first page of a search. It must differ
     * from the 1109 and 1110 result codes handled in the same switch.
     */
    private final int TRIGGER_SERACH_ONLINE = 2;
    /**
     * The request code for both child screens, the friend-group list and the selected-person
     * review. onActivityResult treats their results the same way.
     */
    private final int REQUSTCODE_SELECT_PERSION = 3;
    /**
     * Friend groups loaded from ContactFrameworkManager. A row position in contentLV indexes
     * straight into this list.
     */
    private List<FriendtypeHandleResponse.TypeInfo> mContentDatas = new ArrayList<FriendtypeHandleResponse.TypeInfo>();
    private ContactFrameworkManager contactFrameworkManager;

    private GroupChatAddAdapter searchAdapter;
    private PersonInfo personInfo;

    private OaSetInfo settinfo;
    private EditText searchInput;
    private XListView searchLV; // 查询列表
    /**
     * True when the last page held a full 15 results, so another page may exist.
     */
    private boolean hasMore;
    /**
     * Gates paging so that only one load-more request is in flight. It starts false, so pulling
     * before the first result arrives sends nothing; 1109 and 1110 set it back to true.
     */
    private boolean onLoadMoreComplete;
    private String searchKeyWord;

    /**
     * Search results gathered over all pages. Its size is the offset for the next page request,
     * and it is cleared when a new search starts.
     */
    private ArrayList<EnterDetailInfo> searchData = new ArrayList<EnterDetailInfo>();
    private LinearLayout searchNoResultLay;
    private TextView searchDele; // X

    private TextView noResultTV;
    // 底部选择
    private TextView selectNumTV;
    // 开始聊天按钮
    private Button startChatBN;

    // 已经选择的人的数组
    private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
    /**
     * Members that are already fixed, such as current group members passed in by the caller. They
     * count against the limit and cannot be toggled in the search list.
     */
    private ArrayList<EnterDetailInfo> defaultSelectPersionList = new ArrayList<EnterDetailInfo>();

    /**
     * The upper bound on total members, parsed from a string resource. onCreate adds one for
     * "imgrouppersonal" and swaps in a different resource for "contactFre".
     */
    private int maxSelectNum;

    private String comfromType;

    /**
     * The search-result ID of the signed-in user, set when a result's username matches the account
     * ignoring case. The row with this ID cannot be toggled.
     */
    private String myId;
	/**
	 * The user's own contact entry, used to build a default group name and to open the new chat.
	 * In online mode it carries only the display name.
	 */
	private EnterDetailInfo myinfo;
	private int pageNumber = 0;
	/**
	 * Copied from the naming dialog when the group is submitted and passed to doCreateGroup.
	 */
	private boolean isDiscuss;

    /**
     * Views are bound and the default title is set before the mode check, so the mode check can
     * overwrite the title. initDatas runs after selectPersionList is taken from the static field,
     * because setSelectNum reads that list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobark_activity_group_chat_friends);
        findAllButton();
        initId();
        setHeader();
        maxSelectNum = Integer.parseInt(getString(R.string.max_select_person));

        if (getIntent() != null) {
            comfromType = getIntent().getStringExtra("type");
            // Assigning the reference shares one list object with StartGroupChatActivity. Toggles
            // made here show through the static field until either side reassigns it.
            selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
            if ("imgrouppersonal".equals(comfromType) || "personal".equals(comfromType)) {
                titleText.setText(Utils.getString(R.string.contact_launch_group));
                if ("imgrouppersonal".equals(comfromType)) {
                    // In "imgrouppersonal" mode the limit grows by one; for example, a resource
                    // value of 10 allows 11.
                    maxSelectNum += 1;
                }
                defaultSelectPersionList = StartGroupChatActivity.groupChatDefaultPerson;
            } else if ("contactFre".equals(comfromType)){
            	titleText.setText(Utils.getString(R.string.contact_common_add));
            	// "contactFre" uses its own limit and never loads a default list, so
            	// defaultSelectPersionList stays empty and all capacity is free.
            	maxSelectNum = Integer.parseInt(getString(R.string.max_collect_person));
            }
        }
        initDatas();
        initClickEvent();
    }


    public void initId() {
        contentLV = (ListView) findViewById(R.id.mobark_content_list);
        searchInput = (EditText) findViewById(R.id.search_groupchat_myfriend_input);
        searchLV = (XListView) findViewById(R.id.search_add_list);
        searchNoResultLay = (LinearLayout) findViewById(R.id.no_search_result_lay);
        searchDele = (TextView) findViewById(R.id.search_groupchat_myfriend_dele);

        noResultTV = (TextView) findViewById(R.id.no_search_result_text_center);
        selectNumTV = (TextView) findViewById(R.id.add_member_counter_textView);
        startChatBN = (Button) findViewById(R.id.add_member_counter_button);
        // The search list has no pull-to-refresh, so its header view is removed.
        searchLV.removeHeaderView();
    }

    public void setHeader() {
        backImage.setVisibility(View.VISIBLE);
        titleText.setText(Utils.getString(R.string.contact_add_group));
    }

    /**
     * Loads the friend groups and the user's own entry, then fills the group list and the
     * selection counter.
     */
    public void initDatas() {
        contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();

        mContentDatas = contactFrameworkManager.queryIMTypeInfos();
		// In online mode the user's entry is built from the display name alone; otherwise it is
		// looked up by IM account in the local contact store.
		if (GlobalConfig.mdatatypeisonline) {
			myinfo = new EnterDetailInfo();
			myinfo.mName = GlobalConfig.user_displayname;
		} else {
			myinfo = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
		}

        GroupChatFriendsAdapter contentAdapter = new GroupChatFriendsAdapter(this, mContentDatas);
        contentLV.setAdapter(contentAdapter);
        // Called at once so the counter and button reflect any picks carried in from the caller.
        setSelectNum();
    }

    public void initClickEvent() {
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back, the hardware key and the swipe gesture all go through back(), so the
                // selection is always published before this screen closes.
                back();
            }
        });
        getSwipeBackLayout().setOnScrollToFinishListener(new SwipeBackLayout.OnScrollToFinishListener() {

            @Override
            public void onFinish() {
                back();
            }
        });
        // 好友分组列表点击事件
        contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A group with zero members shows a toast instead of opening an empty list.
                if (mContentDatas.get(position).allcount == 0) {
                    Toast.makeText(GroupChatFriendActivity.this, getString(R.string.contact_no_contains_friend),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(GroupChatFriendActivity.this, ContactsListActivity.class);
                    // Type 3 and the group ID tell ContactsListActivity which group to list.
                    intent.putExtra("type", 3);
                    intent.putExtra("friend_group_id", mContentDatas.get(position).typeid);
                    intent.putExtra("comfrom_type", comfromType);

                    // Publishes both lists so the child screen works on the same picks;
                    // onActivityResult reads them back.
                    StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
                    StartGroupChatActivity.groupChatDefaultPerson = defaultSelectPersionList;
                    startActivityForResult(intent,REQUSTCODE_SELECT_PERSION);
                }
            }
        });

        // 搜索结果点击事件
        searchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user's own row and fixed rows are ignored. Any other row toggles its ID in
                // selectID, which the adapter uses to draw check marks, and its entry in
                // selectPersionList, which is what is sent onward, keeping the two in step.
                if (!searchData.get(position).mID.equals(myId)
                        && !defaultSearchSelectID.contains(searchData.get(position).mID)) {
                    if (selectID.contains(searchData.get(position).mID)) {
                        selectID.remove(searchData.get(position).mID);
                        if (selectPersionList.contains(searchData.get(position))) {
                            selectPersionList.remove(searchData.get(position));
                        }
                    } else {
                        selectID.add(searchData.get(position).mID);
                        if (!selectPersionList.contains(searchData.get(position))) {
                            selectPersionList.add(searchData.get(position));
                        }
                    }
                    // The adapter gets the updated IDs before redrawing, and the counter and limit
                    // text are refreshed.
                    searchAdapter.setSelectId(selectID);
                    searchAdapter.notifyDataSetChanged();
                    setSelectNum();
                }
            }

        });

        searchLV.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Any scroll-state change hides the keyboard so it does not cover the results.
                ViewUtil.hideKeyboard(searchLV);
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        /*
         * 主要用于联系人界面搜索
         */
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the IME send action or an Enter key. The event may be null for IME
                // actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        showToast(Utils.getString(R.string.contact_search_not_empty));
                    } else {

                        searchKeyWord = searchInput.getText().toString();
                        showProgressBar();

                        // 搜索
                        searchHandler.sendEmptyMessageDelayed(TRIGGER_SERACH_ONLINE, 10);
                        searchData.clear();

                        ViewUtil.hideKeyboard(searchInput);
                    }
                }
                // Returning false leaves the default handling of the action in place.
                return false;
            }
        });

        // Clears the keyword and hides the results and the no-result panel. searchData and the
        // current selection are kept.
        searchDele.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchInput.setText("");
                searchDele.setVisibility(View.GONE);
                searchNoResultLay.setVisibility(View.GONE);
                searchLV.setVisibility(View.GONE);
            }
        });
        // 搜索下拉不用刷新时，去掉header
        searchLV.removeHeaderView();

        searchLV.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of results so far; after two full pages it is 30. The
                // request is sent only when the last page completed, and the flag is cleared until
                // searchHandler receives 1109 or 1110.
                if (hasMore) {
                    pageNumber = searchData.size();
                    if (onLoadMoreComplete) {
                        // Same account form as the first page: the lowercase account, "@", and the
                        // enterprise ID from the settings, with a page size of 15.
                        contactFrameworkManager.getOnlineSearch(searchHandler, personInfo.getAccount().toLowerCase() + "@"
                                + settinfo.getEcid(), 15, pageNumber, searchKeyWord);
                        onLoadMoreComplete = false;
                    }
                } else {
                    // 没有更多加载
                    showToast(Utils.getString(R.string.contact_search_no_more));
                }

            }
        });
        // Opens the review screen of the current picks, publishing the list first so that screen
        // can remove entries.
        selectNumTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatFriendActivity.this, GroupSelectPersonActivity.class);
                StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
                intent.putExtra("comfrom_type", comfromType);
                startActivityForResult(intent,REQUSTCODE_SELECT_PERSION);
            }
        });
        startChatBN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection is rejected except in "contactFre" mode, where it means
                // clearing all frequent contacts.
                if (selectPersionList.size() == 0 && !"contactFre".equals(comfromType)) {
                    Toast.makeText(GroupChatFriendActivity.this, Utils.getString(R.string.contact_not_add_contact),
                            Toast.LENGTH_SHORT).show();
                    return;
				}
                else if (selectPersionList.size() > (maxSelectNum - defaultSelectPersionList.size())) {
                    Toast.makeText(GroupChatFriendActivity.this, Utils.getString(R.string.contact_common_add_maxnum),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // This mode creates nothing here. It publishes the picks and returns RESULT_OK
                    // with the "imgroupnewname" marker, so the caller adds the members.
                    if ("imgrouppersonal".equals(comfromType)) {
                        Intent intent = new Intent();

                        StartGroupChatActivity.groupChatSelectPerson = selectPersionList;

                        intent.putExtra("imgroupnewname", "imgroupnewname");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A single progress dialog is created on first use and reused. Each
                        // outcome handled in callback dismisses it.
                        if (startGroupChatDialog == null) {
                            startGroupChatDialog = new AddContactDialog(GroupChatFriendActivity.this);
                        }
                        if ("contactFre".equals(comfromType)) {
                        	// With nothing picked, all current frequent contacts are fetched,
                        	// online or from the local store, and deleted. If there are none, only
                        	// a toast is shown.
                        	if(selectPersionList!=null && selectPersionList.size() == 0){
                        		//清空
                        		ArrayList<EnterDetailInfo> contactsFre = new ArrayList<EnterDetailInfo>();
                        		if(GlobalConfig.mdatatypeisonline){
                        			contactsFre = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
                        		}else{
                        			contactsFre = contactFrameworkManager.getAllIMFrequentcontactsMembers();
                        		}
                        		if (contactsFre != null && contactsFre.size()!= 0) {
                        			startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
                        			contactFrameworkManager.deleteFrequentcontact(
                        					personInfo.getAccount() + "@" + settinfo.getEcid(), contactsFre, callback);
                        		} else {
                        			Toast.makeText(GroupChatFriendActivity.this, R.string.contact_not_add_contact, Toast.LENGTH_SHORT)
                        			.show();
                        		}
                        		
                        	}else{
                        		// Adds the picks as frequent contacts; the outcome arrives on
                        		// callback.
                        		startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
                        		// 添加到常用联系人
                        		contactFrameworkManager.addFrequentcontact(
                        				personInfo.getAccount() + "@" + settinfo.getEcid(), selectPersionList, callback);
                        		
                        	}
                        } else {
                            // For group creation, a dialog asks for a group name and whether to
                            // make a discussion group.
                            final CustomEdit2Dialog edit = new CustomEdit2Dialog(GroupChatFriendActivity.this);
                            Button btnSubmit = edit.btnSubmit;
                            Button btnCancel = edit.btnCancel;
                            final EditText editText = edit.etContent;
                            edit.show();

                            final CustomEdit2Dialog editCpy = edit;
                            // 取消
                            btnCancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    editCpy.dismiss();
                                }
                            });
                            // 确定
                            btnSubmit.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                	
                                	// In "personal" mode the fixed members are appended for the
                                	// name and member arrays, then removed again after the create
                                	// call, so selectPersionList goes back to holding only the
                                	// user's picks.
                                	isDiscuss = edit.isDiscuss;
                                	if ("personal".equals(comfromType)) {
                                		for (EnterDetailInfo item : defaultSelectPersionList) {
                                			selectPersionList.add(item);
                                		}
                                	}

                                    startGroupChatDialog.show(Utils.getString(R.string.contact_add_group_dialog));
                                    StringBuffer nameAll= new StringBuffer();
                                    String groupNameText = editText.getText().toString().trim();
                                    
                                    MobileArkUAAAgent.getInstance(GroupChatFriendActivity.this).onEvent("MP_GROUP_CREATE",UAANickNames.MP_GROUP_CREATE,"GroupChatFriendActivity");
                                    
                                    // With no name typed, the name is built from the members. Own
                                    // name first, then each member, joined by "、": own "A" with
                                    // members "B" and "C" gives "A、B、C"; with the own name not
                                    // known, "B、C".
                                    if (TextUtils.isEmpty(groupNameText)) {
                                    	// At this point nameAll is empty, so the own name is
                                    	// appended whenever it is known, and the separator follows
                                    	// only if members are picked.
                                    	if(myinfo != null && !TextUtils.isEmpty(myinfo.mName) && nameAll.indexOf(myinfo.mName) < 0){
                                    		nameAll.append(myinfo.mName);
                                    		if(selectPersionList !=null && selectPersionList.size() >0){
                                    			nameAll.append("、");
                                    		}
                                    	}
                                            for (int i = 0; i < selectPersionList.size(); i++) {
                                                String name = selectPersionList.get(i).mName;
                                                if (!TextUtils.isEmpty(name)) {
                                                    if (selectPersionList.size() == 0 || i == (selectPersionList.size() - 1)) {
                                                        nameAll.append(name);
                                                    } else {
                                                        nameAll.append(name + "、");
                                                    }
                                                }
                                            }
                                            if(myinfo != null && !TextUtils.isEmpty(myinfo.mName) && nameAll.indexOf(myinfo.mName) < 0){
                                            	nameAll.append("、" + myinfo.mName);
                                            }
                                            groupNameText = nameAll.toString();
                                    }
                                    // A name longer than 50 characters is cut to its first 30 plus
                                    // "..."; for example, a 60-character name becomes 33
                                    // characters.
                                    if(groupNameText.length()>50){
                                    	groupNameText = groupNameText.substring(0, 30)+"...";
                                    }

                                    // Parallel arrays in list order, each member's IM account
                                    // paired with the name at the same index.
                                    String[] groupMember = new String[selectPersionList.size()];
                                    String[] names = new String[selectPersionList.size()];
                                    for (int i = 0; i < selectPersionList.size(); i++) {
                                        if (i < groupMember.length) {
                                            groupMember[i] = selectPersionList.get(i).im_account;
                                            names[i] = selectPersionList.get(i).mName;
                                        }

                                    }

                                    // The result of the create call comes back on callback as
                                    // ADD_IMGROUP_OK or ADD_IMGROUP_ERROR.
                                    ImCoreHelperManger.getInstance().doCreateGroup(groupNameText, "", 1, 1,
                                            isDiscuss, 1, groupMember, callback, names);

                                    if ("personal".equals(comfromType)) {
                                		for (EnterDetailInfo item : defaultSelectPersionList) {
                                			selectPersionList.remove(item);
                                		}
                                	}
                                    // The naming dialog closes at once; the progress dialog stays
                                    // up until callback answers.
                                    editCpy.dismiss();
                                }
                            });
                        }
                    }
                }
            }
        });
    }
    /**
     * Receives search pages and the search trigger on the main thread. 1109 carries one page of
     * results, 1110 a failure text, and TRIGGER_SERACH_ONLINE starts the first page.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1109:
                    // Each result is appended. The user's own row sets myId; any other row is
                    // checked against the fixed and picked lists, so check marks survive across
                    // pages and new searches.
                    List<EnterDetailInfo> lists = (List<EnterDetailInfo>) msg.obj;
                    if (lists != null) {
                        for (EnterDetailInfo gd : lists) {
                            searchData.add(gd);
                            if (personInfo.getAccount().equalsIgnoreCase(gd.username)) {
                                myId = gd.mID;
                            } else {
                                for (EnterDetailInfo info : defaultSelectPersionList) {
                                    if (info.mID.equals(gd.mID)) {
                                        defaultSearchSelectID.add(gd.mID);
                                        break;
                                    }
                                }
                                for (EnterDetailInfo info : selectPersionList) {
                                    if (info.mID.equals(gd.mID)) {
                                        selectID.add(gd.mID);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The adapter is created on the first non-empty result and reused afterwards,
                    // always receiving the full accumulated list.
                    if (searchData != null && searchData.size() != 0) {
                        if (searchAdapter == null) {
                            searchAdapter = new GroupChatAddAdapter(GroupChatFriendActivity.this, 3);
                            searchLV.setAdapter(searchAdapter);
                        }
                        searchAdapter.setMyId(myId);
                        searchAdapter.setData(searchData);
                        searchAdapter.setSelectId(selectID);
                        searchAdapter.setDefaultSelectId(defaultSearchSelectID);
                        // A page shorter than 15 is taken as the last; for example, 15 results
                        // enable pulling for more, while 7 disable it.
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
                    } else {
                        // With no results at all, the keyword is shown in the no-result panel, and
                        // the clear button stays visible to reset the search.
                        searchLV.setVisibility(View.GONE);
                        searchNoResultLay.setVisibility(View.VISIBLE);

                        searchDele.setVisibility(View.VISIBLE);
                        noResultTV.setText(searchKeyWord);
                    }
                    setSelectNum();
                    // Paging is allowed again only now that this page has been handled.
                    onLoadMoreComplete = true;
                    hideProgressBar();
                    break;
                // On failure the text is shown after the error string, the results gathered so far
                // stay on screen, and pulling is enabled so the user can try the page again.
                case 1110:
                    Toast.makeText(GroupChatFriendActivity.this, Utils.getString(R.string.get_contact_error) + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    if (searchAdapter == null) {
                        searchAdapter = new GroupChatAddAdapter(GroupChatFriendActivity.this, 3);
                        searchLV.setAdapter(searchAdapter);
                    }
                    searchAdapter.setData(searchData);
                    searchAdapter.notifyDataSetChanged();
                    onLoadMoreComplete = true;
                    searchLV.setPullLoadEnable(true);
                    hideProgressBar();

                    break;
                case TRIGGER_SERACH_ONLINE:
                    // Reached through the delayed message posted by the search box.
                    getOnlineSearch(searchKeyWord);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reloads the user and settings from Global before each first-page request and asks for 15
     * results from offset 0; results arrive on searchHandler.
     */
    private void getOnlineSearch(String search) {
        if(contactFrameworkManager==null){
            contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        }
        personInfo = Global.getInstance().getPersonInfo();
        settinfo = Global.getInstance().getSettinfo();
        contactFrameworkManager.getOnlineSearch(searchHandler, personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(), 15, 0, search);
    }

    /**
     * Updates the bottom bar. The button shows the number picked against the free capacity; for
     * example, 3 picked with a limit of 10 and 2 fixed members reads 3 and 8. The counter is
     * disabled when nothing is picked, and the button is too unless the mode is "contactFre",
     * where an empty pick means clearing the list.
     */
    private void setSelectNum() {
        if (selectPersionList == null || selectPersionList.size() == 0) {
            selectNumTV.setText(R.string.contact_add_group_member_no_person);
            startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure, ""
                    + selectPersionList.size(), (maxSelectNum - defaultSelectPersionList.size()) + ""));
            selectNumTV.setEnabled(false);
            if ("contactFre".equals(comfromType)) {
                startChatBN.setEnabled(true);
            } else {
                startChatBN.setEnabled(false);
            }
        } else {
            selectNumTV.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked, ""
                    + selectPersionList.size()));
            startChatBN.setText(Utils.getStringWithKey(R.string.contact_add_group_member_checked_number_ensure, ""
                    + selectPersionList.size(), (maxSelectNum - defaultSelectPersionList.size()) + ""));
            selectNumTV.setEnabled(true);
            startChatBN.setEnabled(true);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 4 from a child is passed up and this screen finishes.
        if(requestCode == REQUSTCODE_SELECT_PERSION){
            if(4 == resultCode){
                setResult(4);
                finish();
            }
            if(data!=null)
            {
                // With data present, the child's edits are taken from the shared static list. The
                // marker extra is forwarded to the caller as RESULT_OK; otherwise only the search
                // rows and counter are refreshed.
                selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
                if("imgroupnewname".equals(data.getStringExtra("imgroupnewname")))
                {
                    Intent intent = new Intent();
                    StartGroupChatActivity.groupChatSelectPerson = selectPersionList;

                    intent.putExtra("imgroupnewname", "imgroupnewname");
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    notifyListViewSelect();
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Rebuilds the selected and fixed ID sets from the current search results after a child screen
     * has changed the selection. This is skipped when there is no adapter yet.
     */
    public void notifyListViewSelect(){
        if(searchAdapter!=null)
        if (selectID != null) {
            selectID.clear();
            defaultSearchSelectID.clear();
            for (EnterDetailInfo item : searchData) {
                for (EnterDetailInfo selectItem : selectPersionList) {
                    if (item.mID.equals(selectItem.mID)) {
                        selectID.add(item.mID);
                    }
                }
            }
            for (EnterDetailInfo item : searchData) {
                for (EnterDetailInfo selectItem : defaultSelectPersionList) {
                    if (item.mID.equals(selectItem.mID)) {
                        defaultSearchSelectID.add(item.mID);
                    }
                }
            }
            searchAdapter.setSelectId(selectID);
            searchAdapter.setDefaultSelectId(defaultSearchSelectID);
            searchAdapter.notifyDataSetChanged();
        }
        // The counter is refreshed even when no search has produced an adapter yet.
        setSelectNum();
    }

    /*
     * 记录搜索结果中被选中的好友项
     */
    List<String> selectID = new ArrayList<String>();
    /**
     * IDs of fixed members found among the search results. The adapter shows these rows as not
     * toggleable, and the list is rebuilt in notifyListViewSelect.
     */
    List<String> defaultSearchSelectID = new ArrayList<String>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down acts, so holding Back does not call back() twice; the key is
        // then consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Publishes the picks to the static list and returns RESULT_OK with an empty intent, so the
     * caller reads the selection from StartGroupChatActivity.
     */
    public void back() {
        Intent intent = new Intent();
        StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
        setResult(RESULT_OK, intent);
        GroupChatFriendActivity.this.finish();
    }
    /**
     * Created lazily by the start button; callback dismisses it, so it exists only once an
     * operation has begun.
     */
    private AddContactDialog startGroupChatDialog;

    /**
     * Outcomes of the frequent-contact add, delete and sync calls and of group creation. Most
     * cases close the progress dialog, and the success paths finish with result 4.
     */
    Handler callback = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
                // Sets ContactsFragment.addContact, then finishes with result 4.
                case 1054:
                    startGroupChatDialog.dismiss();
                    ContactsFragment.addContact = true;
                    setResult(4);
                    finish();
				break;
                case 1057:
                    startGroupChatDialog.dismiss();
                    Toast.makeText(GroupChatFriendActivity.this,
                            Utils.getString(R.string.contact_common_add_error) + msg.obj, Toast.LENGTH_SHORT).show();
				break;
                // Opens the new group's chat, using the user's own IM account or an empty string
                // when myinfo is null. It then finishes with result 4. If the payload is not group
                // info, only the dialog closes and the screen stays open.
                case YuntxConstant.ADD_IMGROUP_OK:
                    startGroupChatDialog.dismiss();
                    if (msg.obj instanceof GetIMGroupResponse.IMGroupInfo) {
                        final GetIMGroupResponse.IMGroupInfo ginfo = (GetIMGroupResponse.IMGroupInfo) msg.obj;
                        Intent it = new Intent();
                        // 跳转聊天界面
                        it.setClass(GroupChatFriendActivity.this, MessageChatActivity.class);
                        GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(true,
                                "ContactsFragment", myinfo != null ? myinfo.im_account : "", ginfo.name,
                                ginfo.im_groupid);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("msgChatInfo", msgChatInfo);
                        it.putExtras(mBundle);
                        startActivity(it);
                        setResult(4);
                        finish();
                    }
                break;
                case YuntxConstant.ADD_IMGROUP_ERROR:
                    startGroupChatDialog.dismiss();
                    Toast.makeText(GroupChatFriendActivity.this,
                            Utils.getString(R.string.contact_add_group_error) + msg.obj, Toast.LENGTH_SHORT).show();
				break;
                // Starts a sync of frequent contacts that reports back to this same handler,
                // leaving the progress dialog up.
                case 1056:
                    contactFrameworkManager.sycFrequentcontact(personInfo.getAccount() + "@" + settinfo.getEcid(),
                            callback);
				break;
                // Starts the same sync but closes the dialog at once.
                case 1058:
                    contactFrameworkManager.sycFrequentcontact(personInfo.getAccount() + "@" + settinfo.getEcid(),
                            callback);
                    startGroupChatDialog.dismiss();
				break;
                // Shows the error text, then finishes with result 4.
                case 1061:
                    startGroupChatDialog.dismiss();
                    Toast.makeText(GroupChatFriendActivity.this, Utils.getString(R.string.contact_get_imgroup_erro_text), Toast.LENGTH_SHORT).show();
                    setResult(4);
                    finish();
                break;
                // Only the last setResult call counts, so the caller receives 4.
                case 1060:
                    startGroupChatDialog.dismiss();
                    setResult(-1);
                    setResult(4);
                    finish();
				break;
                // Deletion failed; the failure text is shown after the error string and the screen
                // stays open.
                case 1059:
                    startGroupChatDialog.dismiss();
                    Toast.makeText(GroupChatFriendActivity.this, Utils.getString(R.string.mobark_dele_fail) + msg.obj, Toast.LENGTH_SHORT).show();
                break;
                // Shows the member error string followed by the message payload.
                case 10014:
                    showToast(Utils.getString(R.string.contact_add_group_mem_error) + msg.obj);
			}
			
		}
	};
}
