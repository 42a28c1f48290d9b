/*
 * Lets the user pick people from an organization tree or a keyword search, then creates an IM
 * group, returns the picks to the caller, or adds or deletes frequent contacts, depending on the
 * launch intent's "type" extra. onCreate finds the views, reads the mode and hooks the listeners.
 * It then builds the tree at once from local data, or after an online fetch whose reply arrives on
 * handler; initStructureList creates both adapters and attaches the tree click listener. Tree
 * clicks, search-result clicks and preloaded frequent contacts each put a round chip tagged with
 * the member ID into layView and record the pick in tagList, listId and, online, tag2List. The
 * confirm button reads those lists, and the network results come back as messages on callback,
 * which mostly close the screen.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.manager.FileBean;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.manager.TreeListViewAdapter;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.SearchListAdapter;
import com.welmerex.mobileark.ui.adapter.SimpleTreeAdapter;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.AddContactDialog;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomEdit2Dialog;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.assist.FailReason;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13_.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class AddContactActivity extends BaseActivity{
	/**
	 * Instance taken from ContactFrameworkManager.getContactInstance(); it answers local contact
	 * queries directly and posts the results of online requests to the Handler it is given.
	 */
	private ContactFrameworkManager contactFrameworkManager;
	/**
	 * The organization tree; it is visible whenever the search box is empty and hidden while
	 * search results are shown.
	 */
	private ListView OrganizationalStructureList;
	private TextView noSearchResult, searchDele, company_name, contact_num;
	private TextView no_search_result_text_center, no_search_result_text_right;
	/**
	 * Wraps layView, the strip of picked-contact chips; it is scrolled to its right end after a
	 * pick once four or more are picked.
	 */
	private HorizontalScrollView horizontalScrollView;
	private EditText searchInput;
	/**
	 * Search result list, paged by MyXListViewListener through pull-to-load.
	 */
	private XListView search_add_list;
	private SearchListAdapter searchAdapter;
	private ImageView contact_info_img;
	/**
	 * Launch intent, stored by setHeader; its "type" extra ("group", "contactFre", "personal" or
	 * "imgrouppersonal") selects the mode throughout the class.
	 */
	private Intent intent;
	private LinearLayout layView;

	private SimpleTreeAdapter<FileBean> mAdapter;
	/**
	 * Top-level tree nodes built by initDatas or initDatasOnLine, passed to the SimpleTreeAdapter
	 * constructor in initStructureList.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;// IM头像设置
	private LinearLayout no_search_result_lay;
	/**
	 * contactsFre holds the current frequent contacts, loaded in setHeader; in "contactFre" mode
	 * they are preloaded as chips and are the set deleted when every chip is removed.
	 */
	private ArrayList<EnterDetailInfo> contactsFre, member;
	ArrayList<GetGroupResponse.GroupData> group;
	/**
	 * Members of an existing IM group, passed in by the caller under the "imgrouppersonal" extra.
	 */
	private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();
	private EnterDetailInfo detailInfo;
	PersonInfo personInfo = null;
	OaSetInfo settinfo = null;
	/**
	 * Contacts collected when confirming; they go to group creation, back to the caller, or to
	 * addFrequentcontact, and are cleared on dialog cancel and on a group-creation error.
	 */
	ArrayList<EnterDetailInfo> addFrenContacts = new ArrayList<EnterDetailInfo>();
	EnterDetailInfo enterDetailInfo = null;
	private AddContactDialog addContactDialog;
	/**
	 * Current search results; positions in this list are the keys used in isSelected by the search
	 * list.
	 */
	private ArrayList<EnterDetailInfo> contactsAll = new ArrayList<EnterDetailInfo>();
	/**
	 * Member IDs of the current picks in pick order; its size is the count shown in contact_num
	 * and it drives the confirm button.
	 */
	List<String> tagList = new ArrayList<String>();
	/**
	 * Online-mode pick data, each entry {mID, im_account, name}, kept beside tagList and read on
	 * confirm in place of a local member lookup; preloaded frequent contacts add entries with only
	 * {mID, im_account}.
	 */
	List<String[]> tag2List = new ArrayList<String[]>();
	/**
	 * Member IDs handed to mAdapter through setListId; chip clicks in initScrollView remove from
	 * the adapter's copy of it.
	 */
	List<String> listId = new ArrayList<String>();
	/**
	 * Collects view IDs of created chips.
	 */
	List<Integer> list = new ArrayList<Integer>();
	List<String> tagListCopy = new ArrayList<String>();
	/**
	 * Number of frequent contacts preloaded in "contactFre" mode; a nonzero value lets confirm
	 * proceed with an empty tagList, which deletes the frequent contacts.
	 */
	private int tagNum = 0;
	private String companyName = "";
	private String fromWhere = "";
	private EnterDetailInfo myinfo = null;
	Handler mHandler = new Handler();

	/**
	 * Checked state keyed by list position, shared by the search list and tree clicks and passed
	 * to both adapters.
	 */
	SparseArray<Boolean> isSelected = new SparseArray<Boolean>();
	/**
	 * People already in the group ("imgrouppersonal") or the single person ("personal"); clicks on
	 * any of them are ignored.
	 */
	ArrayList<EnterDetailInfo> imGroupAndPerson = new ArrayList<EnterDetailInfo>();
	/**
	 * Filled from the IDs in imGroupAndPerson before each membership check on a click.
	 */
	List<String> groupAllList = new ArrayList<String>();
	/**
	 * Member ID of the signed-in user, found while expanding groups; tree clicks on that node are
	 * ignored.
	 */
	private String id = "";
	/**
	 * Message codes for handler: TRIGGER_SERACH runs a local search after the 200 ms typing delay,
	 * TRIGGER_SERACH_ONLINE sends an online search.
	 */
	private final int TRIGGER_SERACH = 1;
	private final int TRIGGER_SERACH_ONLINE = 2;
	private String searchData = "";
	/**
	 * Offset of the next page; recomputed from contactsAll.size() on every load-more.
	 */
	private int pageNumber = 0;//分页起始位置
	private final int pageSize = 15;//每页显示条数
	/**
	 * Whether another page may exist; set from the size of the last page received.
	 */
	private boolean hasMore = true;
	private boolean isDiscuss;
	private ArrayList<FriendtypeHandleResponse.TypeInfo> myFriendGroup = new ArrayList<FriendtypeHandleResponse.TypeInfo>();
	private ArrayList<GetMyFriendResponse.FriendInfo> myFriend = new ArrayList<GetMyFriendResponse.FriendInfo>();
	/**
	 * True when no online page request is in flight; cleared when a request is sent and set again
	 * by the 1109 and 1110 replies, so pull gestures cannot stack requests.
	 */
	private boolean onLoadMoreComplete = true;

	/**
	 * Receives both the local search trigger posted by the text watcher and the replies of online
	 * requests for search pages and for the tree root.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRIGGER_SERACH:
				// Local search returns the first 15 matches for searchData, from offset 0.
				contactsAll = contactFrameworkManager
						.getSomeMemberByKeyWord(searchData, -1, 0,15);
				// No matches: hide both lists and show the "no result" text with the search term
				// placed between its two halves.
				if (contactsAll == null || contactsAll.size() == 0) {
					no_search_result_lay.setVisibility(View.VISIBLE);
					noSearchResult.setVisibility(View.VISIBLE);
					search_add_list.setVisibility(View.GONE);
					OrganizationalStructureList.setVisibility(View.GONE);
					searchDele.setVisibility(View.VISIBLE);
					no_search_result_lay.setVisibility(View.VISIBLE);
					noSearchResult.setText(Utils.getString(R.string.contact_search_not_result));
					no_search_result_text_center.setText(searchData);
					no_search_result_text_right.setText(Utils.getString(R.string.contact_search_not_result_right));
				} else {
					// Every result starts unchecked, so checks from a previous search do not carry
					// over by position.
					for (int i = 0; i < contactsAll.size(); i++) {
						isSelected.put(i, false);
					}
					// A short first page means there is nothing more, e.g. 9 results < 15 disables
					// pull-to-load; exactly 15 keeps it on.
					if(contactsAll.size()<pageSize){
						search_add_list.setPullLoadEnable(false);
						hasMore = false;
					}else {
						search_add_list.setPullLoadEnable(true);
						hasMore = true;
					}
					
					searchAdapter.setSelected(isSelected);
					contact_info_img.setVisibility(View.GONE);
					noSearchResult.setVisibility(View.GONE);
					no_search_result_lay.setVisibility(View.GONE);
					searchDele.setVisibility(View.VISIBLE);
					searchAdapter.setContactData(contactsAll);
					searchAdapter.notifyDataSetChanged();
					OrganizationalStructureList.setVisibility(View.GONE);
					// ListView 数据加载
					search_add_list.setVisibility(View.VISIBLE);
					// The adapter is set again so the list starts from the top with the new data.
					search_add_list.setAdapter(searchAdapter);
				}
				break;
			case TRIGGER_SERACH_ONLINE:
				getOnlineSearch(searchData);
				break;
			case 1109:
				// Code 1109 carries one page of online search results; they are appended because
				// contactsAll was cleared when the search was submitted and later pages extend it.
				List<EnterDetailInfo> lists = (List<EnterDetailInfo>)msg.obj;
				if (lists != null) {
					for (EnterDetailInfo gd : lists) {
						contactsAll.add(gd);
					}
				}
				if (contactsAll == null || contactsAll.size() == 0) {
					search_add_list.setVisibility(View.GONE);
					no_search_result_lay.setVisibility(View.VISIBLE);
					noSearchResult.setVisibility(View.VISIBLE);
					no_search_result_text_center.setVisibility(View.VISIBLE);
					no_search_result_text_right.setVisibility(View.VISIBLE);
					contact_info_img.setVisibility(View.GONE);
					noSearchResult.setText(Utils.getString(R.string.contact_search_not_result));
					searchDele.setVisibility(View.VISIBLE);
					no_search_result_text_center.setText(searchData);
					no_search_result_text_right.setText(Utils.getString(R.string.contact_search_not_result_right));
					OrganizationalStructureList.setVisibility(View.GONE);
				} else {
					for (int i = 0; i < contactsAll.size(); i++) {
						isSelected.put(i, false);
					}
					// Unlike the local case, the end test uses only the new page: a second page of
					// 15 keeps loading on, a page of 7 stops it.
					if (lists.size() < pageSize) {
						search_add_list.setPullLoadEnable(false);
						hasMore = false;
					} else {
						search_add_list.setPullLoadEnable(true);
						hasMore = true;
					}

					searchAdapter.setSelected(isSelected);
					contact_info_img.setVisibility(View.GONE);
					noSearchResult.setVisibility(View.GONE);
					no_search_result_lay.setVisibility(View.GONE);
					searchDele.setVisibility(View.VISIBLE);
					searchAdapter.setContactData(contactsAll);
					searchAdapter.notifyDataSetChanged();
					OrganizationalStructureList.setVisibility(View.GONE);
					// ListView 数据加载
					search_add_list.setVisibility(View.VISIBLE);
				}
				// Re-allows load-more once the page is handled, whether or not it held results.
				onLoadMoreComplete = true;
				hideProgressBar();
				break;
			// Code 1110 leaves the list as it is and only re-enables pull-to-load and the next
			// request.
			case 1110:
				search_add_list.setPullLoadEnable(true);
				onLoadMoreComplete = true;
				hideProgressBar();
				break;
			case 1105:
				// Code 1105 is the reply to the root fetch started in onCreate; only now are the
				// tree and both adapters created.
				List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>)msg.obj;
				initStructureList(GlobalConfig.mdatatypeisonline,list);
				hideProgressBar();
				break;
			case 1106:
				// Code 1106 shows the reply object's text as a toast.
				showToast(""+msg.obj);
				hideProgressBar();
				break;
			}

		}
	};

	/**
	 * Receives the results of group creation and of the frequent-contact add, delete and sync
	 * calls; most outcomes dismiss the progress dialog and close the screen.
	 */
	Handler callback = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Group created: opens the chat of the new group with the user's own IM account (empty
			// when myinfo is null), the group name and its IM group ID, then finishes so Back
			// skips this screen.
			case YuntxConstant.ADD_IMGROUP_OK:
				addContactDialog.dismiss();
				if (msg.obj instanceof GetIMGroupResponse.IMGroupInfo) {
					GetIMGroupResponse.IMGroupInfo ginfo = (GetIMGroupResponse.IMGroupInfo)msg.obj;
					Intent it = new Intent();
					it.setClass(AddContactActivity.this, MessageChatActivity.class);
					GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(true,"ContactsFragment",myinfo != null ? myinfo.im_account : "",ginfo.name,ginfo.im_groupid);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("msgChatInfo", msgChatInfo);
					it.putExtras(mBundle);
					startActivity(it);
					finish();
				}
				break;
			// Code 1061 shows the group-fetch error text and closes the screen.
			case 1061:
				addContactDialog.dismiss();
				Toast.makeText(AddContactActivity.this,
                        Utils.getString(R.string.contact_get_imgroup_erro_text),
                        Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Code 1060 reports RESULT_OK to the caller and closes.
			case 1060:
				setResult(RESULT_OK);
				addContactDialog.dismiss();
				finish();
				break;
			case 10014:
				showToast(Utils.getString(R.string.contact_add_group_mem_error)
						+ msg.obj);
				break;
			// Code 1054 reloads the frequent contacts, sets the static ContactsFragment.addContact
			// flag and closes.
			case 1054:
				addContactDialog.dismiss();
				contactsFre = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
				ContactsFragment.addContact = true;
				finish();
				break;
			// Confirm appends to addFrenContacts, so clearing it here keeps a retry from sending
			// the same members twice.
			case YuntxConstant.ADD_IMGROUP_ERROR:
				addContactDialog.dismiss();
				addFrenContacts.clear();
				Toast.makeText(
						AddContactActivity.this,
						Utils.getString(R.string.contact_add_group_error)
								+ msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			// Codes 1056 and 1058 start a frequent-contact sync keyed "account@ecid"; its result
			// comes back on this same handler, and 1058 also closes the progress dialog.
			case 1056:
				contactFrameworkManager.sycFrequentcontact(
						personInfo.getAccount() + "@" + settinfo.getEcid(),
						callback);
				break;
			case 1058:
				contactFrameworkManager.sycFrequentcontact(
						personInfo.getAccount() + "@" + settinfo.getEcid(),
						callback);
				addContactDialog.dismiss();
				break;
			// Code 1057 shows the add error followed by the reply text; the screen stays open.
			case 1057:
				addContactDialog.dismiss();
				Toast.makeText(AddContactActivity.this,
						Utils.getString(R.string.contact_common_add_error) + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Order matters: initId fetches the views, personInfo, settinfo and contactFrameworkManager
	 * that setHeader and initEvent use. mAdapter and searchAdapter exist only after
	 * initStructureList, so in online mode they stay null until the 1105 reply arrives.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_add_contact_lay_phone);
		findAllButton();
		initId();
		setHeader();
		initEvent();
		if(GlobalConfig.mdatatypeisonline){
			showProgressBar();
			getOnlineGroupOrMember();
		}else{
			initStructureList(false,null);
		}
	}

	@Override
	public void initLayout() {
	}

	@Override
	public void initHandler(Message msg) {
	}

	/**
	 * Requests the top level of the online tree with no parent ID, up to 500 entries from offset
	 * 0; the reply arrives on handler as 1105 or 1106.
	 */
	private void getOnlineGroupOrMember(){
		if(contactFrameworkManager == null){
			contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		}
		contactFrameworkManager.getOnlineGroupOrMember(handler,personInfo.getAccount() + "@" + settinfo.getEcid(),null, 500, 0);
	}

	/**
	 * Builds the local root nodes by contactpolicy: "2" gives only the friends node "-3", "1"
	 * gives the department and company nodes, any other value gives all three. The department node
	 * uses the first ID of the comma-separated groupId, e.g. "g1,g2" gives "g1".
	 */
	private void initDatas() {
		// Own member record, used for the default group name and the chat account after group
		// creation; left null when there is no IM account.
		if(!TextUtils.isEmpty(GlobalConfig.im_account)){
			myinfo = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
		}

		companyName = contactFrameworkManager.getOrgName();
		// The stored "contact.organizationname" preference, defaulting to GlobalConfig.mOrgName,
		// is the name that ends up shown and used as the company node label.
		companyName = ActivityUtil.getPreference(this,"contact.organizationname", GlobalConfig.mOrgName, false);
		if (!GlobalConfig.contactpolicy.equals("2")) {
			String[] gids = GlobalConfig.groupId.split(",");
			mDatas.add(new FileBean(gids[0], "0", Utils.getString(R.string.my_department_text),
					"treetypemydepartment", "group", -2));
		}
		if (!GlobalConfig.contactpolicy.equals("2")) {
			mDatas.add(new FileBean("-1", "0", companyName, "hehh", "group",
					-2));
		}
		if (!GlobalConfig.contactpolicy.equals("1"))
			mDatas.add(new FileBean("-3", "0", Utils.getString(R.string.contact_gaoodfriend_text),
					"hehh", "group", -2));

		company_name.setText(companyName);
	}

	/**
	 * Looks up the views and reads the signed-in user (personInfo) and settings (settinfo); most
	 * server calls later build their account key as account + "@" + ecid from these two.
	 */
	private void initId() {
		OrganizationalStructureList = (ListView) findViewById(R.id.structure_add_list);
		search_add_list = (XListView) findViewById(R.id.search_add_list);
		layView = (LinearLayout) findViewById(R.id.horizontalScrollView_lay);
		no_search_result_lay = (LinearLayout) findViewById(R.id.no_search_result_lay);
		contact_info_img = (ImageView) findViewById(R.id.contact_info_img);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		noSearchResult = (TextView) this.findViewById(R.id.no_search_result_text);
		no_search_result_text_center = (TextView) this.findViewById(R.id.no_search_result_text_center);
		no_search_result_text_right = (TextView) this.findViewById(R.id.no_search_result_text_right);
		company_name = (TextView) this.findViewById(R.id.company_name);
		contact_num = (TextView) this.findViewById(R.id.contact_num);
		company_name.setVisibility(View.GONE);
		searchDele = (TextView) this.findViewById(R.id.search_dele);
		searchInput = (EditText) findViewById(R.id.search_input);
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		// The search list pages through MyXListViewListener and starts with pull-to-load enabled
		// because hasMore starts true.
		search_add_list.setXListViewListener(new MyXListViewListener());
		search_add_list.setPullLoadEnable(hasMore);
		search_add_list.removeHeaderView();
	}

	/**
	 * Sets the title and chip counter per mode and loads the current frequent contacts, online or
	 * local, before the mode branches read contactsFre.
	 */
	private void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		mobark_img_third.setVisibility(View.VISIBLE);
		if(GlobalConfig.mdatatypeisonline){
			contactsFre = contactFrameworkManager
			.getAllIMFrequentcontactsMembersOnline();
		}else{
			contactsFre = contactFrameworkManager
			.getAllIMFrequentcontactsMembers();
		}
		intent = getIntent();
		fromWhere = intent.getStringExtra("type");
		
		contact_num.setTextColor(getResources().getColor(R.color.m_changestyle_font_color));
		
		if ("group".equals(fromWhere)) {
			titleText.setText(Utils.getString(R.string.contact_add_group));
			tagList.clear();
			contact_num.setVisibility(View.VISIBLE);
		} else if ("contactFre".equals(fromWhere)) {
			titleText.setText(Utils.getString(R.string.contact_common_add));
			contact_num.setVisibility(View.VISIBLE);
			// "contactFre" mode starts the counter at the number of existing frequent contacts,
			// e.g. "(3)" for three.
			contact_num.setText("(" + contactsFre.size()	+ ")");

		} else if("personal".equals(fromWhere)){
			titleText.setText(Utils.getString(R.string.contact_launch_group));
			// The group-launch modes read the person or group members passed in, which
			// initStructureList then shows and blocks from re-picking.
			getEnterDetailInfo();
			contact_num.setVisibility(View.VISIBLE);
		} else if("imgrouppersonal".equals(fromWhere)){
			getEnterDetailInfo();
			titleText.setText(Utils.getString(R.string.contact_launch_group));
			contact_num.setVisibility(View.VISIBLE);
		}
		
		// Avatar options: the default icon covers empty URLs, loading and failures, images are
		// cached in memory and on disk, and they are drawn as circles.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Preloads a chip for each existing frequent contact so the user edits the current set. It
	 * must run after initStructureList has created mAdapter and searchAdapter, which it calls.
	 */
	private void initScrollView() {
		// Remembers how many were preloaded so removing every chip can still be confirmed as a
		// delete.
		tagNum = contactsFre.size();
		
		for (int i = 0; i < contactsFre.size(); i++) {
			final String tag = contactsFre.get(i).mID;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f);
			lp.setMargins(0, 0, 5, 0);
			// Chips are 40 dp squares with a 5 px gap on the right.
			lp.height = dp2px(40);
			lp.width = dp2px(40);
			
			RelativeLayout rlayout = new RelativeLayout(this);
			rlayout.setLayoutParams(lp);
			// The tag is the member ID, which is how later code finds or removes this chip with
			// findViewWithTag.
			rlayout.setTag(tag);
			layView.addView(rlayout);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.height = lp.height;
			rlp.width = lp.width;
			
			
			CircleView tv = new CircleView(this);
			tv.setText("测试");
			tagList.add(tag);
			// Preloaded entries carry only the ID and IM account, no name.
			tag2List.add(new String[]{tag,contactsFre.get(i).im_account});
			mAdapter.setTag(tagList);
			searchAdapter.setTag(tagList);
			mAdapter.setListId(listId);
			rlayout.addView(tv);
			listId.add(tag);
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setGravity(Gravity.CENTER);
			tv.setWidth(80);
			tv.setHeight(80);
			tv.setLayoutParams(rlp);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// A throwaway Node lets setHeader compute the initials and color from contactsFre's
			// entry at i.
			setHeader("search",new Node(),contactsFre,i,tv);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping a chip removes it and its ID from the adapter's pick lists; the
					// counter then shows the adapter's listId size.
					layView.removeView(layView.findViewWithTag(tag));
					mAdapter.getListId().remove(tag);
					mAdapter.getTag().remove(tag);
					contact_num.setText("(" + mAdapter.getListId().size()
							+ ")");
					contact_num.invalidate();
				}
			});
			// With a photo URL, an image view is stacked over the initials and kept invisible
			// until the image finishes loading.
			if (!TextUtils.isEmpty(contactsFre.get(i).mPhoto)) {
				final ImageView img = new ImageView(this);
				img.setLayoutParams(rlp);
				img.setVisibility(View.INVISIBLE);
				
				imageLoader.displayImage(contactsFre.get(i).mPhoto, img, options,
						new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					} 
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
						view.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				rlayout.addView(img);
				mAdapter.setListId(listId);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						layView.removeView(layView.findViewWithTag(tag));
						mAdapter.getListId().remove(tag);
						mAdapter.getTag().remove(tag);
						contact_num.setText("(" + mAdapter.getListId().size()
								+ ")");
						contact_num.invalidate();
					}
				});
			}
		}
	}

	/**
	 * Reads the group members and the single person passed by the caller; either may be absent
	 * depending on the mode.
	 */
	private void getEnterDetailInfo(){
		Intent intent = getIntent();
		if(intent != null){
			detailInfos = (ArrayList<IMGroupMemberInfo>)intent.getSerializableExtra("imgrouppersonal");
			detailInfo = (EnterDetailInfo)intent.getSerializableExtra("EnterDetailInfo");
		}
	}
	/**
	 * Wires the back and confirm buttons, the search box, the tree scroll and the search list
	 * clicks.
	 */
	private void initEvent() {

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing picked and nothing preloaded: only a toast, no request.
				if (tagList.size() == 0 && tagNum == 0) {
					Toast.makeText(
							AddContactActivity.this,
							Utils.getString(R.string.contact_not_add_contact),
							Toast.LENGTH_SHORT).show();
				} else {
					if (addContactDialog == null) {
						addContactDialog = new AddContactDialog(
								AddContactActivity.this);
					}

					// Group modes first resolve every pick into a contact: online from tag2List,
					// offline by looking up the member ID locally.
					if ("group".equals(fromWhere) || "personal".equals(fromWhere) || "imgrouppersonal".equals(fromWhere)) {
						for(int i = 0; i < tagList.size(); i++){
							if(GlobalConfig.mdatatypeisonline){
								enterDetailInfo = new EnterDetailInfo();
								// Picks with no matching tag2List entry are skipped.
								if (tag2List.size() <= i) {
									continue;
								}
								enterDetailInfo.mID = tag2List.get(i)[0];
								enterDetailInfo.im_account = tag2List.get(i)[1];
								enterDetailInfo.mName = tag2List.get(i)[2];
							}else{
							 enterDetailInfo = contactFrameworkManager.getMemberByMemberID(tagList.get(i));
							}
							 addFrenContacts.add(enterDetailInfo);
						}
						// The name dialog is not shown for "imgrouppersonal", whose picks are
						// returned to the caller further below instead.
						final CustomEdit2Dialog edit = new CustomEdit2Dialog(AddContactActivity.this);
						Button btnSubmit = edit.btnSubmit;
						final Button btnCancel = edit.btnCancel;
						final EditText editText = edit.etContent;
						
						if(!"imgrouppersonal".equals(fromWhere)){
							 edit.show();
						}
						
						final CustomEdit2Dialog editCpy = edit;
						
						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addFrenContacts.clear();
								editCpy.dismiss();
							}
						});
						
						// Submitting names and creates the group; the result arrives on callback.
						btnSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								addContactDialog.show(Utils
										.getString(R.string.contact_add_group_dialog));
								isDiscuss = edit.isDiscuss;
								StringBuffer nameAll = new StringBuffer();
								String name;
								String groupNameText = editText.getText().toString().trim();
								MobileArkUAAAgent.getInstance(AddContactActivity.this).onEvent("MP_GROUP_CREATE", UAANickNames.MP_GROUP_CREATE, "AddContactActivity");
								// Only "group" and "personal" create a group; "personal" also adds
								// the person this screen was opened for.
								if ("group".equals(fromWhere) || "personal".equals(fromWhere)) {
									if ("personal".equals(fromWhere)) {
										addFrenContacts.add((EnterDetailInfo)intent.getSerializableExtra("EnterDetailInfo"));
									}

									// An empty name becomes the user's own name followed by each
									// pick, joined with "、". E.g. myinfo "Li" with picks "Wang"
									// and "Zhao" gives "Li、Wang、Zhao", and the trailing own-name
									// append is skipped because "Li" is already present.
									if (TextUtils.isEmpty(groupNameText)) {
										if(myinfo != null && myinfo.mName != null && !TextUtils.isEmpty(myinfo.mName) && nameAll.indexOf(myinfo.mName) < 0){
											nameAll.append(myinfo.mName);
											if(addFrenContacts != null && addFrenContacts.size() > 0){
												nameAll.append("、");
											}
										}
										for(int i = 0; i < addFrenContacts.size(); i++){
											name = addFrenContacts.get(i).mName;
											if(!TextUtils.isEmpty(name)){
												if(addFrenContacts.size()!=0 && i!=addFrenContacts.size()-1){
													nameAll.append(name+"、");
												}else{
													nameAll.append(name);
												}
											}

										}
										if(myinfo != null && myinfo.mName != null && !TextUtils.isEmpty(myinfo.mName) && nameAll.indexOf(myinfo.mName) < 0){
											nameAll.append("、"+myinfo.mName);
										}
										groupNameText = nameAll.toString();
									}
									// Names over 50 characters are cut to their first 30 plus
									// "...", e.g. 60 characters become 33.
									if (groupNameText.length() > 50) {
										groupNameText = groupNameText.substring(0,30) + "...";
									}
									// Parallel arrays of IM accounts and names of the picks, in
									// pick order, for doCreateGroup.
									String[] groupMember = new String[addFrenContacts.size()];
									String[] names = new String[addFrenContacts.size()];
									for (int i = 0; i < addFrenContacts.size(); i++) {
										if (i < groupMember.length) {
											groupMember[i] = addFrenContacts.get(i).im_account;
											names[i] = addFrenContacts.get(i).mName;
										}
									}
									
									ImCoreHelperManger.getInstance().doCreateGroup(groupNameText,"", 1,
											1, isDiscuss, 1,
											groupMember, callback,names);

									editCpy.dismiss();
								}

							}
						});
					} else if ("contactFre".equals(fromWhere)) {
						// More than 150 frequent contacts are refused before anything is sent.
						if (tagList.size() > 150) {
							Toast.makeText(AddContactActivity.this,
									Utils.getString(R.string.contact_common_add_maxnum),
									Toast.LENGTH_SHORT).show();
							return;
						}
						addContactDialog.show(Utils
								.getString(R.string.contact_add_group_dialog));
						// Only member IDs are needed for the frequent-contact request.
						for (int i = 0; i < tagList.size(); i++) {
							EnterDetailInfo enterDetailInfo = new EnterDetailInfo();
							enterDetailInfo.mID = tagList.get(i);
							addFrenContacts.add(enterDetailInfo);
						}
					}
					// "imgrouppersonal" sends the picks back to the caller under "addFrenContacts"
					// with RESULT_OK and closes, without creating anything here.
					if("imgrouppersonal".equals(fromWhere)){
	            	   Intent intent =new Intent();
	            	   Bundle bundle =new Bundle();
	            	   bundle.putSerializable("addFrenContacts", addFrenContacts);
	            	   intent.putExtras(bundle);
	            	   intent.putExtra("imgroupnewname", "imgroupnewname");
	            	   setResult(RESULT_OK, intent);
	            	   finish();
	           		}else if ("contactFre".equals(fromWhere)) {
						// An empty tagList after preloading means every chip was removed, so the
						// whole previous frequent-contact set is deleted; otherwise the picks go
						// to addFrequentcontact, and either result arrives on callback.
						if (tagList.size() == 0 && tagNum != 0) {
							contactFrameworkManager
									.deleteFrequentcontact(personInfo
											.getAccount()
											+ "@"
											+ settinfo.getEcid(),
											contactsFre, callback);
						} else {
							contactFrameworkManager.addFrequentcontact(
									personInfo.getAccount() + "@"
											+ settinfo.getEcid(),addFrenContacts,
									callback);
						}

					}
				}
			}
		});
		
		// Online search runs only from the keyboard's send or Enter action; an empty box shows a
		// toast instead.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if(GlobalConfig.mdatatypeisonline){
						if(TextUtils.isEmpty(searchInput.getText().toString())){
							showToast(Utils.getString(R.string.contact_search_not_empty));
						}else{
							showProgressBar();
							// The 10 ms delay posts the search behind the clear on the same
							// thread, so earlier results are gone before the first page is
							// appended. Returning false keeps the editor's default handling.
							handler.sendEmptyMessageDelayed(TRIGGER_SERACH_ONLINE, 10);
							contactsAll.clear();
						}
					}
				}
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Cancelling the pending search makes typing debounce: with "abc" typed within 200
				// ms, only one local search for "abc" runs.
				handler.removeMessages(TRIGGER_SERACH);
				searchData = edit.toString();
				if (!TextUtils.isEmpty(edit)) {
					// Online, typing only returns to the tree; the search waits for the keyboard
					// action.
					if(GlobalConfig.mdatatypeisonline){
						noSearchResult.setVisibility(View.GONE);
						search_add_list.setVisibility(View.GONE);
						no_search_result_lay.setVisibility(View.GONE);
						OrganizationalStructureList.setVisibility(View.VISIBLE);
						searchDele.setVisibility(View.GONE);
					}else{
						handler.sendEmptyMessageDelayed(TRIGGER_SERACH,200);
					}
				} else {
					noSearchResult.setVisibility(View.GONE);
					search_add_list.setVisibility(View.GONE);
					no_search_result_lay.setVisibility(View.GONE);
					OrganizationalStructureList.setVisibility(View.VISIBLE);
					searchDele.setVisibility(View.GONE);
				}
			}
		});
		OrganizationalStructureList
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView arg0, int arg1) {
						// Any scroll of the tree hides the soft keyboard.
						ViewUtil.hideKeyboard(OrganizationalStructureList);
					}

					@Override
					public void onScroll(AbsListView arg0, int arg1, int arg2,
							int arg3) {

					}
				});
		
		searchDele.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing the text also fires the watcher above, which shows the tree again.
				searchInput.setText("");
				searchInput.setHint(Utils.getString(R.string.contact_search));
				searchDele.setVisibility(View.GONE);
				noSearchResult.setVisibility(View.GONE);
				search_add_list.setVisibility(View.GONE);
				no_search_result_lay.setVisibility(View.GONE);
				OrganizationalStructureList.setVisibility(View.VISIBLE);
			}
		});

		// Toggles a search result as a pick, adding or removing its chip, unless it is the
		// signed-in user.
		search_add_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				final CircleView tv = new CircleView(AddContactActivity.this);

				final ImageView img = new ImageView(AddContactActivity.this);
				if (!personInfo.getAccount().equalsIgnoreCase(
						contactsAll.get(position).username)) {
					// In the group-launch modes, people already in the group cannot be picked.
					if ("personal".equals(fromWhere) || "imgrouppersonal".equals(fromWhere)) {
						for (int i = 0; i < imGroupAndPerson.size(); i++) {
							groupAllList.add(imGroupAndPerson.get(i).mID);
						}
						if (groupAllList.contains(contactsAll.get(position)
								.mID)) {
							return;
						}

					}
					// Unpicking removes the chip by its member-ID tag, the ID from every pick
					// list, and every tag2List entry with that ID, compared case-insensitively.
					if (isSelected.get(position)) {
						contactsAll.get(position).State = 0;
						isSelected.put(position, false);
						layView.removeView(layView.findViewWithTag(contactsAll
								.get(position).mID));
						list.remove(Integer.valueOf(position));
						listId.remove(contactsAll.get(position).mID);
						tagList.remove(contactsAll.get(position).mID);
						if (tag2List != null && tag2List.size() > 0) {
							for (int i = tag2List.size() - 1; i >= 0; i--) {
								if(tag2List.get(i)!=null && tag2List.get(i).length > 0){
								  if(contactsAll.get(position).mID.equalsIgnoreCase(tag2List.get(i)[0])){
								  tag2List.remove(i);
								  } 
								}
							}
						}
						contact_num.setText("(" + tagList.size() + ")");
						contact_num.invalidate();
						layView.invalidate();
					} else {
						contactsAll.get(position).State = 1;
						isSelected.put(position, true);
						Handler mHandler = new Handler();
						// From four picks on, the scroll to the end is posted so it runs after
						// this click, once the chip strip has been measured.
						if(tagList.size()>=4){
							Runnable mScrollToBottom = new Runnable() {
								@Override
								public void run() {
									horizontalScrollView.scrollTo(layView.getMeasuredWidth(), 0);
								}
							};
							mHandler.post(mScrollToBottom);
							layView.invalidate();	
						}

						tv.setTextColor(Color.parseColor("#ffffff"));
						tv.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
						lp.setMargins(0, 0, 5, 0);
						lp.width = dp2px(40);
						lp.height = dp2px(40);
						RelativeLayout rlayout = new RelativeLayout(AddContactActivity.this);
						rlayout.setLayoutParams(lp);
						rlayout.setTag(contactsAll.get(position).mID);

						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						rlp.height = lp.height;
						rlp.width = lp.width;
						tv.setLayoutParams(rlp);
						img.setLayoutParams(rlp);
						img.setVisibility(View.INVISIBLE);
				        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); 
						// Sets the chip's initials and background from the result's name.
						setHeader("search",new Node(),contactsAll,position,tv);
						searchAdapter.notifyDataSetChanged();
						// With a photo, the image replaces the initials once it loads; a failed
						// load leaves the initials showing.
						if (!TextUtils.isEmpty(contactsAll.get(position).mPhoto) && options != null) {
							imageLoader.displayImage(contactsAll.get(position).mPhoto,
									img, options,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String arg0, View arg1) {

										}

										@Override
										public void onLoadingFailed(
												String arg0, View arg1,
												FailReason arg2) {
											((ImageView) arg1).setVisibility
													(View.INVISIBLE);

										}

										@Override
										public void onLoadingComplete(
												String arg0, View arg1,
												Bitmap arg2) {
											((ImageView)
													arg1).setVisibility
													(View.VISIBLE);
											
											tv.setVisibility(View.GONE);

										}

										@Override
										public void onLoadingCancelled(
												String arg0, View arg1) {

										}

									});
						}
						

							if(layView!= null){
								if (tagList.size() < 0) {
									boolean flag = false;
									// 添加
									for (int i = 0; i < tagList.size(); i++) {
										if (tagList.contains(tv.getTag())) {
											flag = false;
											break;
										} else {
											flag = true;
										}
									}
									if (flag) {

										if (!tagList
												.contains(contactsAll.get(
														position).mID)) {
											layView.addView(rlayout);
											list.add(tv.getId());
											listId.add(contactsAll.get(
													position).mID);
											tagList.add(contactsAll
													.get(position).mID);
											contact_num.setText("("
													+ tagList.size() + ")");
											contact_num.invalidate();
										}
										if (!TextUtils.isEmpty(contactsAll
												.get(position).mPhoto)) {
											rlayout.addView(img);
											rlayout.addView(tv);
										} else {
											rlayout.addView(tv);
										}
									}
								} else {
									// A chip is added only if none with this member ID is on the
									// strip, so the same person picked from the tree and from
									// search shows once.
									if (layView.findViewWithTag(contactsAll.get(
											position).mID) == null) {

										if (!list.contains(tv.getId())) {

											list.add(tv.getId());
										}
										if (!listId
												.contains(contactsAll.get(
														position).mID)) {
											listId.add(contactsAll.get(
													position).mID);
										}
										if (!tagList
												.contains(contactsAll.get(
														position).mID)) {

											// Online picks also record the IM account and name,
											// read on confirm.
											if(GlobalConfig.mdatatypeisonline){
												tagList.add(contactsAll.get(position).mID);
												tag2List.add(new String[]{contactsAll.get(position).mID,contactsAll.get(position).im_account,contactsAll.get(position).mName});
											}else{
												tagList.add(contactsAll.get(
														position).mID);
											}
										}
										contact_num.setText("("
												+ tagList.size() + ")");
										contact_num.invalidate();
										layView.addView(rlayout);
										if (TextUtils
												.isEmpty(contactsAll.get(
														position).mPhoto)) {
											rlayout.addView(tv);
										} else {
											// The image is added after the initials so it draws on
											// top of them.
											rlayout.addView(tv);
											rlayout.addView(img);
										}
									}
								}
								layView.invalidate();
							}

					}
					// The adapter is refreshed so the check marks match isSelected.
					searchAdapter.setSelected(isSelected);
					searchAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Computes a chip's label and color from a name, taken from the node for "node" and otherwise
	 * from contactsAll at pos (copied into the node). A name judged non-Chinese and digit-free
	 * uses initials: "John Smith" gives "JS", "Anna" gives "An". Other names longer than one
	 * character use their last two characters.
	 */
	private void setHeader(String headerType, Node node,
						   ArrayList<EnterDetailInfo> contactsAll, int pos, TextView textView) {
		char[] type;
		int lastStringLong;
		String lastString;
		if (headerType.equals("node")) {
			// Short pinyin is lowercased; a plain name is used as-is, so uppercase letters fall
			// through to the default color.
			if(!TextUtils.isEmpty(node.getmShortPY())){
				type = node.getmShortPY().toLowerCase().toCharArray();
			}else{
				type = node.getName().toCharArray();
			}

			lastStringLong = node.getName().length();
			if (!Util.isChinese(node.getName().trim()) &&
					!Util.isNumeric(node.getName().trim())
					&& !Util.isContainNumeric(node.getName().trim())) {
				if (node.getName().trim().contains(" ")) {
					String name = node.getName().trim();
					int posSpace = name.indexOf(" ");
					lastString = name.substring(0, 1) + name.substring(posSpace).trim().substring(0, 1);

				} else if (lastStringLong > 1) {
					lastString = node.getName().replaceAll(" ", "").substring(0, 2);
				} else {
					lastString = node.getName();
				}
			} else if (lastStringLong > 1) {

				lastString = node.getName().substring(
						lastStringLong - 2);
			} else {
				lastString = node.getName();
			}
		} else {
			node.setName(contactsAll.get(pos).mName);
			if(!TextUtils.isEmpty(contactsAll.get(pos).mShortNamePY)){
				type = contactsAll.get(pos).mShortNamePY.toLowerCase()
						.toCharArray();
			}else{
				type = contactsAll.get(pos).mName
						.toCharArray();
			}

			lastStringLong = contactsAll.get(pos).mName.length();
			if (!Util.isChinese(contactsAll.get(pos).mName.trim()) &&
					!Util.isNumeric(contactsAll.get(pos).mName.trim())
					&& !Util.isContainNumeric(node.getName().trim())) {
				if (contactsAll.get(pos).mName.trim().contains(" ")) {
					String name = contactsAll.get(pos).mName.trim();
					int posSpace = name.indexOf(" ");
					lastString = name.substring(0, 1) + name.substring(posSpace).trim().substring(0, 1);

				} else if (lastStringLong > 1) {
					lastString = contactsAll.get(pos).mName.replaceAll(" ", "").substring(0, 2);
				} else {
					lastString = contactsAll.get(pos).mName;
				}
			} else if (lastStringLong > 1) {
				lastString = (contactsAll.get(pos).mName
						.substring(lastStringLong - 2));
			} else {
				lastString = contactsAll.get(pos).mName;
			}
		}
		// The last character of the short pinyin picks the color unless
		// Util.getStringWithoutNumber returns two or more comma-separated fields, whose first is
		// then the index to use.
		String[] lastStringWithoutNum = Util.getStringWithoutNumber(
				type.length - 1, node.getName(), lastString, lastStringLong)
				.split(",");

		int lastChar = type.length - 1;
		if (lastStringWithoutNum != null && lastStringWithoutNum.length >= 2) {
			lastChar = Integer.parseInt(lastStringWithoutNum[0]);
		}
		char c = ' ';
		// An empty name or pinyin gives index -1, so the blank character selects the default
		// color.
		if(type != null && lastChar >= 0){
			c = type[lastChar];
		}
		// Letters map to colors in blocks of five, a–e, f–j, k–o, p–t and u–y, with z on its own;
		// e.g. pinyin "zs" ends in 's' and gets the p–t color.
		switch (c) {
			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
				textView.setBackgroundColor(Color.parseColor("#53c6fc"));
				textView.setText(lastString);
				break;
			case 'f':
			case 'g':
			case 'h':
			case 'i':
			case 'j':
				textView.setBackgroundColor(Color.parseColor("#ffae00"));
				textView.setText(lastString);
				break;
			case 'k':
			case 'l':
			case 'm':
			case 'n':
			case 'o':
				textView.setBackgroundColor(Color.parseColor("#3ae3e9"));
				textView.setText(lastString);
				break;
			case 'p':
			case 'q':
			case 'r':
			case 's':
			case 't':
				textView.setBackgroundColor(Color.parseColor("#ff6f36"));
				textView.setText(lastString);
				break;
			case 'u':
			case 'v':
			case 'w':
			case 'x':
			case 'y':
				textView.setBackgroundColor(Color.parseColor("#cf70f2"));
				textView.setText(lastString);
				break;
			case 'z':
				textView.setBackgroundColor(Color.parseColor("#4cd32d"));
				textView.setText(lastString);
				break;
			default:
				textView.setBackgroundColor(Color.parseColor("#4587F7"));
				textView.setText(lastString);
				break;
		}
	}
	
	/**
	 * Converts dp to pixels for this screen, truncating, e.g. 40 dp at density 2.0 gives 80 px.
	 */
	protected int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources()
                .getDisplayMetrics());
    }

	/**
	 * Builds the same root nodes as initDatas when the online reply holds a list; the children are
	 * fetched later as each node is expanded. myinfo gets only the display name for the default
	 * group name.
	 */
	private void initDatasOnLine(List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list) {

		if (list != null) {
            		myinfo = new EnterDetailInfo();
					myinfo.mName = GlobalConfig.user_displayname;
					companyName = contactFrameworkManager.getOrgName();
					if (!GlobalConfig.contactpolicy.equals("2")) {
						String[] gids = GlobalConfig.groupId.split(",");
						mDatas.add(new FileBean(gids[0], "0", Utils.getString(R.string.my_department_text),
								"treetypemydepartment", "group", -2));
					}
					if (!GlobalConfig.contactpolicy.equals("2")) {
						mDatas.add(new FileBean("-1", "0", companyName, "hehh", "group",
								-2));
					}

					if (!GlobalConfig.contactpolicy.equals("1"))
						mDatas.add(new FileBean("-3", "0", Utils.getString(R.string.contact_gaoodfriend_text),
								"hehh", "group", -2));

        	}

	}

	// 构造列表数据
	private void initStructureList(boolean isOnLine,List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list) {
		try {

			if(!isOnLine){
				initDatas();
			}else{
				initDatasOnLine(list);
			}
			// The preference value wins here as in initDatas.
			companyName = contactFrameworkManager.getOrgName();
			companyName = ActivityUtil.getPreference(this,"contact.organizationname", GlobalConfig.mOrgName, false);
			company_name.setText(companyName);
			mAdapter = new SimpleTreeAdapter<FileBean>(OrganizationalStructureList,
					this, mDatas, 10, 1,contactFrameworkManager);
			searchAdapter = new SearchListAdapter(this, "add");
			search_add_list.setAdapter(searchAdapter);
			// 设置已选择好友的逻辑
			mAdapter.setView(layView,horizontalScrollView, contact_num);
			searchAdapter.setView(layView, horizontalScrollView,contact_num);
			OrganizationalStructureList.setAdapter(mAdapter);
			mAdapter.setTag(tagList);
			searchAdapter.setTag(tagList);
			searchAdapter.setSelected(isSelected);
			// 群组默认展示
			if("imgrouppersonal".equals(fromWhere)){
				 mAdapter.setType("group");
				 searchAdapter.setTypeGroup("group");
				 ArrayList<EnterDetailInfo> enterDetailInfo = new ArrayList<EnterDetailInfo>();
				 for (int i = 0; detailInfos != null && i < detailInfos.size(); i++) {
					 enterDetailInfo.add(detailInfos.get(i).info);
				 }
				 imGroupAndPerson = enterDetailInfo;
				 mAdapter.setContactData(enterDetailInfo);
				 searchAdapter.setGroupData(enterDetailInfo);
			   }else if("personal".equals(fromWhere)){
				 mAdapter.setType("group");
				 searchAdapter.setTypeGroup("group");
				 ArrayList<EnterDetailInfo> personalDetail = new ArrayList<EnterDetailInfo>();
				 personalDetail.add(detailInfo);
				 imGroupAndPerson = personalDetail ;
				 mAdapter.setContactData(personalDetail);
				 searchAdapter.setGroupData(personalDetail);
				 
			}
			// In "contactFre" mode the existing contacts are preloaded as chips, then the strip is
			// scrolled to its end after 10 ms when every pick has a chip.
			if ("contactFre".equals(intent.getStringExtra("type"))) {
				initScrollView();
				Handler test = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							horizontalScrollView.scrollTo(layView.getMeasuredWidth(),0);
							horizontalScrollView.invalidate();
							break;
						}
					}
				};
				if (tagList.size() == layView.getChildCount()) {
					test.sendEmptyMessageDelayed(0, 10);
				}
				// tagListCopy becomes the same list object as tagList, not a snapshot.
				tagListCopy = tagList;

			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		onClickStructureList();
	}

	/**
	 * Dispatches tree clicks: friend groups and the collapsed friends node "-3" load friends, node
	 * "-2" lists the user's groups, other inner nodes toggle, member leaves toggle a pick, and
	 * other leaves fetch their children.
	 */
	private void onClickStructureList() {


		mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

			@Override
			public void onClick(final Node node, final int position, final View view) {
				if ("myFriendGroup".equals(node.getType()) || (node.getId().equals("-3") && !node.isExpand())) {
					if (node.isLeaf()) {
						if ("myFriendGroup".equals(node.getType())) {//最子级别节点
					        // A friend-group leaf lists its friends: online the contact is built
					        // from the friend record, offline it is looked up by login ID.
					        ArrayList<GetMyFriendResponse.FriendInfo> friend =contactFrameworkManager.queryIMFriendInfos(node.getId());
							ArrayList<EnterDetailInfo> myFriendMember = new ArrayList<EnterDetailInfo>();
							for (int i = 0; i < friend.size(); i++) {
								EnterDetailInfo enterDetaiInfo = new EnterDetailInfo();
								if (GlobalConfig.mdatatypeisonline) {
									enterDetaiInfo = new EnterDetailInfo();
									enterDetaiInfo.mName = friend.get(i).reqname;
									enterDetaiInfo.username = friend.get(i).reqloginid; 
									enterDetaiInfo.mID = friend.get(i).reqmemberid;
									enterDetaiInfo.mPhoto = friend.get(i).reqphoto;
									enterDetaiInfo.mShortNamePY = friend.get(i).reqjianpin;
									enterDetaiInfo.im_account = friend.get(i).reqimaccount;
									enterDetaiInfo.mbigPhoto = enterDetaiInfo.mPhoto;
								} else {
									enterDetaiInfo = contactFrameworkManager.getMemberByUsername(friend.get(i).reqloginid);
								}
								myFriendMember.add(enterDetaiInfo);
							}
				           if(myFriendMember!=null){
					       
								// The loop stops at the first entry the lookup could not find, so
								// later friends of that group are not added.
								for (int i = 0; i < myFriendMember.size() && myFriendMember.get(i) != null; i++) {
									mAdapter.addExtraNode(position, myFriendMember.get(i).mID,node.getId(),myFriendMember.get(i).mName.toString(), myFriendMember.get(i).mShortNamePY,
											"myFriendMember",-1, false,myFriendMember.get(i).mPhoto,myFriendMember.get(i).im_account );
								}
							}
						}else{// 好友分组
							// The friends node gets one child per friend type, carrying that
							// type's friend count.
							myFriendGroup = contactFrameworkManager.queryIMTypeInfos();
							
							if (myFriendGroup != null) {
								for (int i = myFriendGroup.size() - 1; i >= 0; i--) {
									myFriend= contactFrameworkManager.queryIMFriendInfos(myFriendGroup.get(i).typeid);
									mAdapter.addExtraNode(
											position,
											   myFriendGroup.get(i).typeid,
											   "-1",
											   myFriendGroup.get(i).typename.toString(),
											   myFriendGroup.get(i).typeid,
											   "myFriendGroup",
											   myFriend.size(), false,"",false);
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					}
					} else if (node.getId().equals("-2")) {
						// Node "-2" is filled once, when groupId is set and it has no children:
						// one child per comma-separated group ID, labelled with the last backslash
						// part of the matching group name, e.g. "A\B\C" gives "C"; a name without
						// a backslash gives an empty label.
						if (!TextUtils.isEmpty(GlobalConfig.groupId) && (node.getChildren() == null || node.getChildren().size() == 0)){
							String[] gids = GlobalConfig.groupId.split(",");
							String[] gnames = GlobalConfig.groupname.split(",");
							for (int i = 0; i < gids.length; i++) {
								String names = gnames[i];
								String name="";
								if(!TextUtils.isEmpty(names) && names.contains("\\")){
									name = names.split("\\\\")[names.split("\\\\").length -1];
								}
								mAdapter.addExtraNode(
										position,
										gids[i],
										node.getId(),
										name,
										"treetypemydepartment",
										"group", -1, false,"",false);
							}
							node.setExpand(!node.isExpand());
							mAdapter.expandOrCollapse(position);
							mAdapter.notifyDataSetChanged();
						} else {
							node.setExpand(!node.isExpand());
							mAdapter.expandOrCollapse(position);

						}
					} else if (!node.isLeaf()) {
						node.setExpand(!node.isExpand());
						mAdapter.expandOrCollapse(position);
					} else if (node.getType().equals("member") || "myFriendMember".equals(node.getType())) {
						// The position's state is first synced with the node's own checked flag,
						// so the toggle below reflects the node.
						isSelected.put(position, node.getChecked());
						final CircleView tv = new CircleView(AddContactActivity.this);

						final ImageView img = new ImageView(AddContactActivity.this);
						// The signed-in user's own node is never picked.
						if (!node.getId().equals(id)) {
							if ("personal".equals(fromWhere) || "imgrouppersonal".equals(fromWhere)) {
								for (int i = 0; i < imGroupAndPerson.size(); i++) {
									groupAllList.add(imGroupAndPerson.get(i).mID);
								}
								if (groupAllList.contains(node.getId())) {
									return;
								}
							}
							if (!isSelected.get(position)) {
								node.setChecked(true);
								isSelected.put(position, true);
								Handler mHandler = new Handler();
								if(tagList.size()>=4){
									Runnable mScrollToBottom = new Runnable() {
										@Override
										public void run() {
											horizontalScrollView.scrollTo(layView.getMeasuredWidth(), 0);
										}
									};
									mHandler.post(mScrollToBottom);
									layView.invalidate();
								}

		                        tv.setTextColor(Color.parseColor("#ffffff"));
		                        tv.setGravity(Gravity.CENTER);

								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
								lp.setMargins(0, 0, 5, 0);
								lp.width = dp2px(40);
								lp.height = dp2px(40);
								RelativeLayout rlayout = new RelativeLayout(AddContactActivity.this);
								rlayout.setLayoutParams(lp);
								rlayout.setTag(node.getId());
								
								RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								rlp.height = lp.height;
								rlp.width = lp.width;
								tv.setLayoutParams(rlp);
								img.setLayoutParams(rlp);
								img.setVisibility(View.INVISIBLE);
						        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); 
								// Initials and color come from the tree node itself.
								setHeader("node",node,contactsAll,0,tv);
								searchAdapter.notifyDataSetChanged();
								if (!TextUtils.isEmpty(node.getPhotoUrl()) && options != null) {
									imageLoader.displayImage(
											node.getPhotoUrl(),
											img,
											options,
											new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(
														String arg0, View arg1) {

												}

												@Override
												public void onLoadingFailed(
														String arg0, View arg1,
														FailReason arg2) {
													((ImageView) arg1).setVisibility
															(View.INVISIBLE);

												}

												@Override
												public void onLoadingComplete(
														String arg0, View arg1,
														Bitmap arg2) {
													((ImageView)
															arg1).setVisibility
															(View.VISIBLE);
													
													tv.setVisibility(View.GONE);

												}

												@Override
												public void onLoadingCancelled(
														String arg0, View arg1) {

												}

											});
								}

									if (layView != null) {
										// With picks already present, the chip is added only when
										// tagList lacks this node's ID.
										if (tagList.size() != 0) {
											boolean flag = false;
											// 添加
											for (int i = 0; i < tagList.size(); i++) {
												if (tagList.contains(tv
														.getTag())) {
													flag = false;
													break;
												} else {
													flag = true;
												}
											}
											if (flag) {
												if (!tagList.contains(node.getId())) {
													layView.addView(rlayout);
													list.add(tv.getId());
													listId.add(node.getId());
													if (GlobalConfig.mdatatypeisonline) {
														tagList.add(node.getId());
														tag2List.add(new String[]{node.getId(), node.im_account, node.getName()});
													} else {
														tagList.add(node.getId());
													}
													contact_num.setText("(" + tagList.size() + ")");
													contact_num.invalidate();
												}

												if (!TextUtils.isEmpty(node.getPhotoUrl())) {
													rlayout.addView(img);
													rlayout.addView(tv);
												} else {
													rlayout.addView(tv);
												}
											}

										} else {
											// First pick: a chip is added if none with this ID is
											// on the strip.
											if (layView.findViewWithTag(node.getId()) == null) {

												if (!list.contains(tv.getId())) {

													list.add(tv.getId());
												}
												if (!list.contains(img.getId())) {

													list.add(img.getId());
												}
												if (!listId.contains(node.getId())) {
													listId.add(node.getId());
												}
												if (!tagList.contains(node.getId())) {

													if (GlobalConfig.mdatatypeisonline) {
														tagList.add(node.getId());
														tag2List.add(new String[]{node.getId(), node.im_account, node.getName()});
													} else {
														tagList.add(node.getId());
													}
												}
												contact_num.setText("("
														+ tagList.size() + ")");
												contact_num.invalidate();

												layView.addView(rlayout);
												if (TextUtils.isEmpty(node.getPhotoUrl())) {
													rlayout.addView(tv);
												} else {

													rlayout.addView(tv);
													rlayout.addView(img);
												}
											}
										}
										layView.invalidate();
									}
								
							} else {
								// Unpicking clears the node's check, its chip, its ID in each list
								// and every tag2List entry with that ID.
								isSelected.put(position, false);
								node.setChecked(false);
								layView.removeView(layView.findViewWithTag(node
										.getId()));
								list.remove(Integer.valueOf(position));
								listId.remove(node.getId());
								tagList.remove(node.getId());
								if (tag2List != null && tag2List.size() > 0) {
									for (int i = tag2List.size() - 1; i >= 0; i--) {
										if(tag2List.get(i)!=null && tag2List.get(i).length > 0){
											  if(node.getId().equalsIgnoreCase(tag2List.get(i)[0])){
												  tag2List.remove(i);
											  } 
											}
										}
									}
								contact_num.setText("(" + tagList.size() + ")");
								contact_num.invalidate();
								layView.invalidate();
							}

							// The tree adapter takes the updated positions and redraws its checks.
							mAdapter.setSelected(isSelected);
							mAdapter.notifyDataSetChanged();
						}
					}else if(node.isLeaf()){

					// Online, expanding an unloaded group leaf fetches its children and adds them
					// in the reply handler below.
					if (GlobalConfig.mdatatypeisonline) {
							Handler OnLinehandler = new Handler() {

								@SuppressWarnings("unchecked")
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
										case 1105:
											List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>)msg.obj;

											if(list != null){
												for(int i = list.size()-1; i >= 0; i--){
													String type="";
													// Type "1" marks a subgroup; anything else is a
													// member.
													if (list.get(i).type.equals("1")) {
														type = "group";
													} else {
														type = "member";
													}
													// The department node gets only its members, no
													// subgroups.
													if ("treetypemydepartment".equals(node.getmShortPY())) {
														if ("member".equals(type)) {
														    mAdapter.addExtraNode(
																	position,
																	list.get(i).contactid,
																	node.getId(),
																	list.get(i).displayname,
																	list.get(i).jianpin,
																	type, i,false, list.get(i).photo,list.get(i).im_account);
														}

													} else {
														mAdapter.addExtraNode(
																position,
																list.get(i).contactid,
																node.getId(),
																list.get(i).displayname,
																list.get(i).jianpin,
																type, -1,false, list.get(i).photo,list.get(i).im_account);
													}
													if ("member".equals(type)) {
														// A member whose contact ID equals
														// GlobalConfig.memeberId is the signed-in user,
														// remembered so clicks on it are ignored.
														if (GlobalConfig.memeberId.equalsIgnoreCase(list.get(i).contactid)) {
															id = list.get(i).contactid;
															mAdapter.setId(id);
														}
													}
												}

												// An empty reply still marks the node as expanded.
												if (list != null && list.size() == 0) {
													mAdapter.setNodeExpand(node);
												}
												mAdapter.notifyDataSetChanged();
											}
											hideProgressBar();
											break;
										case 1106:
											showToast(""+msg.obj);
											hideProgressBar();
											break;
									}
								}
							};

							showProgressBar();
							// Root nodes other than the department fetch the top level (no parent
							// ID); all others fetch their own children, up to 500 from offset 0.
							contactFrameworkManager.getOnlineGroupOrMember(OnLinehandler, personInfo.getAccount() + "@" + settinfo.getEcid(),
								node.isRoot() && !"treetypemydepartment".equals(node.getmShortPY()) ? null : node.getId(), 500, 0);

						} else {
						// Offline, a node's subgroups (none requested for a root) and members come
						// from local data; the department node gets only members.
						group = contactFrameworkManager.getChildGroupsByGroupID(node.isRoot() ? null : node.getId());
						member = contactFrameworkManager.getChildMembersByGroupID(node.getId());
						// 子目录
						if (!"treetypemydepartment".equals(node.getmShortPY())) {
							for (int i = group.size() - 1; i >= 0; i--) {
								mAdapter.addExtraNode(position,
										group.get(i).group_id, node.getId(),
										group.get(i).mName.toString(),
										group.get(i).mPinYin, "group", -1, false,"",false);
							}
						}
						for (int i = member.size() - 1; i >= 0; i--) {
							boolean flag = false;
							if (personInfo.getAccount()
									.equalsIgnoreCase(member.get(i).username)) {
								id = member.get(i).mID;
								mAdapter.setId(member.get(i).mID);
							}

							// Outside "group" mode, members already among the frequent contacts or
							// picked in search are added pre-checked.
							if (!"group".equals(intent.getStringExtra("type"))) {

								if (contactsFre.contains(member.get(i))
										|| searchAdapter.getListId().contains(
												member.get(i).mID)) {
									flag = true;
								} else {
									flag = false;
								}
							}
							mAdapter.addExtraNode(position, member.get(i).mID,
									member.get(i).mGroupID, member.get(i).mName
									.toString(),
									member.get(i).mShortNamePY, "member", i, flag,member.get(i).mPhoto,false);
							// An existing chip for this member, e.g. from preloading.
							final View tv = layView.findViewWithTag(member.get(i).mID);

							final String tag = member.get(i).mID;
							// addExtraNode puts the member's node first among the group's children.
							final Node memberNode = node.getChildren().get(0);

							// Chips already on the bar for these members get a click handler that
							// removes them, and the pick with them.
							if(tv != null){
								// The node is marked expanded whenever one of its members already
								// has a chip.
								node.setExpand(true);
								tv.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Unpicking from the chip removes it from every pick list
										// and tag2List and unchecks the tree node.
										layView.removeView(layView
												.findViewWithTag(tag));
										listId.remove(tag);
										tagList.remove(tag);
										for (int j = tag2List.size() - 1; j >= 0; j--) {
											if (tag.equalsIgnoreCase(tag2List.get(j)[0])) {
												tag2List.remove(j);
											}
										}
										contact_num.setText("(" + tagList.size() + ")");
										memberNode.setChecked(false);
										mAdapter.notifyDataSetChanged();
									}
								});
							}
						}
						mAdapter.notifyDataSetChanged();
						}

					}
				
			}
		});

	}




	/**
	 * Requests the first online page, pageSize (15) items from offset 0, for the search term; the
	 * reply arrives on handler as 1109.
	 */
	private void getOnlineSearch(String search){
		if(contactFrameworkManager == null){
			contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		}
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		contactFrameworkManager.getOnlineSearch(handler,personInfo.getAccount() + "@" + settinfo.getEcid(), pageSize, 0,search);
	}

	/**
	 * Dropping pending messages keeps a delayed search or a late reply from touching views after
	 * the screen is gone; callback is not cleared here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}
	/**
	 * Loads further search pages when the user pulls up at the bottom of the result list.
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
		}
		@Override
		public void onLoadMore() {// 实现上拉刷新的逻辑
			Log.e("Taylor", "onLoadMore()");
			if (hasMore) {
				ArrayList<EnterDetailInfo> temp;
				// The next page starts after the results already shown.
				pageNumber = contactsAll.size();
				if (GlobalConfig.mdatatypeisonline) {
					// Online, at most one request is out at a time; its page is appended when 1109
					// arrives.
					if (onLoadMoreComplete) {
						contactFrameworkManager.getOnlineSearch(handler, personInfo.getAccount() + "@" + settinfo.getEcid(), pageSize, pageNumber,searchData);
						onLoadMoreComplete = false;
					}
				} else {
					// Offline pages hold up to 10 items; an empty page ends loading, and a short
					// one is appended, e.g. 15 shown plus 10 more gives 25.
					temp = contactFrameworkManager.getSomeMemberByKeyWord(searchData, -1, pageNumber, 10);
					pageNumber += 10;
					int tempSize = temp.size();
					if (tempSize == 0) {
						showToast(Utils.getString(R.string.contact_search_no_more));
						hasMore = false;
					} else if (tempSize < pageSize) {
						contactsAll.addAll(temp);
						searchAdapter.setSearchData(searchData);
						searchAdapter.setContactData(contactsAll);
						searchAdapter.notifyDataSetChanged();
					} else {
						contactsAll.addAll(contactFrameworkManager.getSomeMemberByKeyWord(searchData, -1, 0, pageNumber));
						searchAdapter.setSearchData(searchData);
						searchAdapter.setContactData(contactsAll);
						searchAdapter.notifyDataSetChanged();
						hasMore = true;
					}
					Log.d("load_more_size", tempSize + "");
					search_add_list.onLoadMoreComplete();
				}
			} else {
				Toast.makeText(AddContactActivity.this,Utils.getString(R.string.contact_search_no_more), Toast.LENGTH_SHORT).show();
			}
			// Every result, including those already shown, is reset to unchecked after loading.
			for (int i = 0; i < contactsAll.size(); i++) {
				isSelected.put(i, false);
			}
			// Online, pull-to-load is updated by the 1109 and 1110 replies instead.
			if (!GlobalConfig.mdatatypeisonline) {
				search_add_list.setPullLoadEnable(hasMore);
			}
		}
	}
}
