/*
 * Shows the user's contacts in a four-page pager: organisation structure, IM groups, frequent
 * contacts and friends, with the tab buttons kept in step by changeSelected. The organisation page
 * is either a tree (orgList with SimpleTreeAdapter over mDatas) or a linear expandable list
 * (orgLinearList with ContactsLinearAdapter over mLinearDatas); isTreeOrg, fixed in onCreate,
 * picks one, and only that view is looked up. Data comes from the ContactFrameworkManager
 * singleton, partly synchronously and partly as Messages on handler, which the host
 * MainPadActivity is handed in onAttach. Login outcomes arrive on logincallback, and onViewCreated
 * polls every 100 ms before loading anything.
 */
package com.welmerex.mobileark.ui.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.mobileark.manager.FileBean;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.manager.TreeListViewAdapter.OnTreeNodeClickListener;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.AddContactActivity;
import com.welmerex.mobileark.ui.activity.ContactsListActivity;
import com.welmerex.mobileark.ui.activity.GroupManageActivity;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.MyDepartmentActivity;
import com.welmerex.mobileark.ui.activity.NewFriendActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.SearchAllActivity;
import com.welmerex.mobileark.ui.activity.SearchMyFriendActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.CommonContactAdapter;
import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;
import com.welmerex.mobileark.ui.adapter.GroupContactAdapter;
import com.welmerex.mobileark.ui.adapter.SimpleTreeAdapter;
import com.welmerex.mobileark.ui.adapter.ViewPagerAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.AddContactDialog;
import com.welmerex.mobileark.ui.widget.ChatPopup;
import com.welmerex.mobileark.ui.widget.CircularProgress;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.NoTouchViewPage;
import com.welmerex.mobileark.ui.widget.RightIndexListView;
import com.welmerex.mobileark.ui.widget.RightIndexListView.OnRightIndexChangeListener;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.ContactsInfo;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetGroupResponse.GroupData;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse.GroupOrMemberData;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Also serves as the click listener of the frequent-contacts page, where a tap anywhere closes the
 * add-contact overlay through onClick.
 */
public class ContactsFragment extends BaseFragment implements OnClickListener {
	
	private static final String TAG = ContactsFragment.class.getSimpleName();
	
	private TextView mobark_framework_textview;
	private TextView mobark_group_textview;
	private TextView mobark_common_textview;
	private TextView mobark_myFriend_textview;
	
	private NoTouchViewPage tabPager;
	private List<View> tabViews;
	private View page1;// 第一个viewpage中布局
	private View page3;// 第三个viewpage中布局
	// 组织机构
	private ListView orgList;
	private TagExpandableListView orgLinearList;
	private TextView company_name;
	private TextView company_num;
	private ProgressBar textProgressBar;
	private TextView rate_text;
	private TextView load_text;
	/**
	 * False when the "newcontact" license module is present. Only one of orgList and orgLinearList
	 * is looked up in initOrganizationalStructure, so every use of either list is guarded by this
	 * flag; company_name, company_num and my_department_layout likewise exist only in the tree
	 * layout.
	 */
	private boolean isTreeOrg = false;
	/**
	 * Shown as a percentage by message 0 while below 101; 102 is the value message 1 sets once
	 * loading is finished, after which message 0 reveals the organisation list instead of a
	 * percentage.
	 */
	private int progress = 10;
	
	
	// 常用联系人
	private ListView commonContactList;
	private ImageView commonContactImg;
	private TextView commonContactText;
	private TextView common_contact_text_add;
	private TextView alphaEffect;
	private RightIndexListView rightListView;
	private CommonContactAdapter commonContactAdapter;
	/**
	 * Also passed whole to ContactsListActivity and used to set isFrequentcontacts when a detail
	 * page opens; it stays null until onLoad, upDateCommonContact or onActivityResult first reads
	 * it.
	 */
	private ArrayList<EnterDetailInfo> contactsAll;// 常用联系人
	
	private LinearLayout add_friend_lay;
	
	public ArrayList<GetGroupResponse.GroupData> testTop;
	
	/**
	 * Main message dispatcher, bound to the thread that creates the fragment. It receives replies
	 * of getOnlineGroupOrMember and yuntxImGroup.getOnline, messages from IMUtil.getPuzzle, and
	 * CONTACT_RECIVE or CONTACT_ERROR from sendHandlerMsg and the host activity. The cases touch
	 * views directly, so background work must reach the UI through this handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress tick. With progress 45 the text becomes "45%"; with 102 the text is left
			// alone and the organisation view of the current mode is shown instead.
			case 0:
				textProgressBar.setVisibility(View.GONE);
				textProgressBar.setProgress(progress);	
				rate_text.setVisibility(View.GONE);
				if (progress < 101) {
					rate_text.setText(progress + "%");
				}
				if (progress == 102) {
					textProgressBar.setVisibility(View.GONE);
					if(isTreeOrg) {
						orgList.setVisibility(View.VISIBLE);
						company_name.setVisibility(View.VISIBLE);
					} else {
						orgLinearList.setVisibility(View.VISIBLE);
					}
					rate_text.setVisibility(View.GONE);
					load_text.setVisibility(View.GONE);
				}
				break;
			// Finish: forces "100%" and sets progress to 102 so any later message 0 only reveals
			// lists. The member count goes to company_num in tree mode and into the second linear
			// row otherwise.
			case 1:
				//显示到100%
				progress = 102;
				rate_text.setText("100%");
				textProgressBar.setVisibility(View.GONE);
				if(isTreeOrg) {
					orgList.setVisibility(View.VISIBLE);
					company_name.setVisibility(View.VISIBLE);
					company_num.setVisibility(View.VISIBLE);
					company_num.setText(""+companyNum);
				} else {
					orgLinearList.setVisibility(View.VISIBLE);
					setCompanyNum(""+companyNum);
				}
				rate_text.setVisibility(View.GONE);
				load_text.setVisibility(View.GONE);
				break;
			// Only redraws the group list; the adapter's group data is not replaced here.
			case 1027:
				Log.e(TAG, "GROUP_PUZZLE_SUCESS_REFRESH");
				if(groupContactAdapter != null) {
					groupContactAdapter.notifyDataSetChanged();
				}
				break;
			// Reply of getOnlineGroupOrMember. In linear mode mLinearDatas is rebuilt from the
			// bundle's comma-separated department strings before msg.obj is copied in, because
			// initLinearDatas creates a new list and initDatasOnLine writes into its second row;
			// the reverse order would put the children into the discarded list.
			case 1105:
				if(!isTreeOrg) {
					Bundle bundle	= msg.getData();
					if(bundle!=null&&bundle.get("groupId")!=null&&bundle.get("groupfullid")!=null&&bundle.get("groupname")!=null) {
						initLinearDatas(bundle.get("groupId").toString(), bundle.get("groupfullid").toString(), bundle.get("groupname").toString(),bundle.get("groupcount"));
					} else {
						initLinearDatas("","","",null);
					}
				}
				// Raw cast of msg.obj; a null list makes initDatasOnLine leave the current data as
				// it is.
				List<GroupOrMemberData> list = (List)msg.obj;
				initDatasOnLine(list); 
				// In tree mode this sets orgAdapter on orgList, which the online adapter set below
				// then replaces; in linear mode it refreshes the header name and count.
				refreshOrgStructure();
				if(isTreeOrg) {
					orgList.setVisibility(View.VISIBLE);
					company_name.setVisibility(View.VISIBLE);
					company_num.setVisibility(View.GONE);
					company_num.setText(""+companyNum);
				} else {
					orgLinearList.setVisibility(View.VISIBLE);
					setCompanyNum(""+companyNum);
				}
				
				load_false_lay.setVisibility(View.GONE);
				rate_text.setVisibility(View.GONE);
				load_text.setVisibility(View.GONE);
				// The SimpleTreeAdapter constructor declares these two exceptions; if one is
				// thrown the list keeps its previous adapter and no click listener is installed,
				// but the spinner is still hidden below.
				try {
					if(isTreeOrg) {
						onLineAdapter = new SimpleTreeAdapter<FileBean>(orgList, context, mDatas, 10,0,contactFrameworkManager);
						orgList.setAdapter(onLineAdapter);
					} else {
						initOrgLinearAdapter();
					}
					
					onClickStructureListOnLine();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				hideProgressBarUnBlock();
				break;
			// Load failure: hides the list and shows the retry layout with the reload button
			// enabled, so reload_btn can start InitUtil.reLonginContactandIM again.
			case 1106:
				showToast(Utils.getString(R.string.get_contact_error));
				hideProgressBarUnBlock();
				if(isTreeOrg) {
					orgList.setVisibility(View.GONE);
				} else {
					orgLinearList.setVisibility(View.GONE);
				}
				load_false_lay.setVisibility(View.VISIBLE);
				reload_dialog.setVisibility(View.GONE);
				reload_btn.setClickable(true);
				break;
			// Both codes rebuild the friends tree; getOnline sends 1024 itself when there is no
			// friend account to query.
			case 1023:
			case 1024:
				initMyFriendData();
				break;
			// Contacts are ready. Offline tree mode rebuilds from local data and stops here.
			// Otherwise tab visibility follows GlobalConfig.contactpolicy: "1" keeps the friend
			// tab hidden, "2" keeps the organisation tab hidden, any other value shows both, and
			// since setOrgVisble runs after setFriendVisble the organisation page ends up
			// selected.
			case MainPadActivity.CONTACT_RECIVE:
				L.e("InitUtil", "Contact login ok==============");
				if(!GlobalConfig.mdatatypeisonline) {
					if(isTreeOrg) {
						hideProgressBarUnBlock();
						setOrgOrFriend();
						refreshOrgStructure();
						break;
					}
				}
				if(!GlobalConfig.contactpolicy.equals("1")) {
					setFriendVisble();
				}
				if(!GlobalConfig.contactpolicy.equals("2")) {
					setOrgVisble();
				}
				// Requests the root groups; the result returns to this handler as 1105 or 1106.
				getOnlineGroupOrMember();
				//List列表在线状态
				if(!isTreeOrg&&!GlobalConfig.mdatatypeisonline) {
					if(!GlobalConfig.contactpolicy.equals("1")) {
						getOnline();
					}
				}
				break;
			// Shows the retry layout only when no root group is cached locally; with cached groups
			// the existing list stays usable.
			case MainPadActivity.CONTACT_ERROR:
				hideProgressBarUnBlock();
				if(contactFrameworkManager.getChildGroupsByGroupID(null).size() == 0){
					if(isTreeOrg) {
						orgList.setVisibility(View.GONE);
					} else {
						orgLinearList.setVisibility(View.GONE);
					}
					load_false_lay.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	// 联系人登录结果回调
	final Handler logincallback = new Handler() {
		// The status is read from the manager, not from msg.what, so the message reloginReceive
		// sends with the status as its code behaves the same as a callback from InitUtil.
		public void handleMessage(Message msg) {
			Log.d(TAG, "login ok");
			// Status 2 is the only branch that loads data; 3 and 4 show their error toast and
			// re-enable the reload button without hiding the retry layout.
			if(contactFrameworkManager.getLoginstatus() == 2) {
				if(mLinearDatas.size() == 0 && !isTreeOrg) {
				}
				reload_btn.setClickable(true);
				if(isTreeOrg) {
					orgList.setVisibility(View.VISIBLE);
				} else {
					orgLinearList.setVisibility(View.VISIBLE);
				}
				load_false_lay.setVisibility(View.GONE);
				reload_dialog.setVisibility(View.GONE);
				String companyName = contactFrameworkManager.getOrgName();
				if(companyName != null) {
					if(isTreeOrg) {
						company_name.setText(companyName);
					} else {
						setCompanyName(companyName);
					}
				}
				// The offline tree data is rebuilt on the handler's thread. The UI update is then
				// requested through message 1223 so it runs on the handler's thread.
				if(!GlobalConfig.mdatatypeisonline && isTreeOrg) {
					// sycFrequentcontact runs on the new thread while initDatas is posted back to
					// handler. The post and the CONTACT_RECIVE message go to the same handler in
					// that order, so mDatas is rebuilt before the CONTACT_RECIVE case calls
					// refreshOrgStructure.
					new Thread() {
						public void run() {
							Log.e(TAG, "-----------------------------------------------");
							handler.post(new Runnable() {
								public void run() {
									initDatas();
								}
							});
							handler.sendEmptyMessage(MainPadActivity.CONTACT_RECIVE);
							contactFrameworkManager.sycFrequentcontact(personInfo.getAccount() + "@" + settinfo.getEcid(), callback);
						}
					}.start();
				} else {
					// The blocking spinner stays until the 1105 or 1106 reply calls
					// hideProgressBarUnBlock.
					showProgressBarUnBlock();
					getOnlineGroupOrMember();
					contactFrameworkManager.sycFrequentcontact(personInfo.getAccount() + "@" + settinfo.getEcid(), callback);
				}
			} else if(contactFrameworkManager.getLoginstatus() == 3) {
				showToast(Utils.getString(R.string.login_contact_error));
				reload_btn.setClickable(true);
				reload_dialog.setVisibility(View.GONE);
			} else if(contactFrameworkManager.getLoginstatus() == 4) {
				reload_btn.setClickable(true);
				showToast(Utils.getString(R.string.get_contact_error));
				reload_dialog.setVisibility(View.GONE);
			}
			// Runs after every status, failures included, but only while an activity is attached
			// that has the "im" module.
			if(getActivity() != null && MenuUtil.isLicenseModule(getActivity(), "im")) {
				IMUtil.changeContactTypeOnlne();
			}
		}
	};
	
	// 设置组织机构或我的好友
	public void setOrgOrFriend() {
		// Policy "1", or no "im" license, hides only the friend tab; policy "2" with "im" hides
		// the organisation tab and page and switches to friends; any other value with "im" changes
		// nothing.
		if(!GlobalConfig.contactpolicy.equals("1")) {
			if(MenuUtil.isLicenseModule(mActivity, "im")  ) {
				if(GlobalConfig.contactpolicy.equals("2")) {
					//只显示我的好友，不显示组织机构
					setOrgGone();
				}
			}else {
				setFriendGone();
			}
		}else {
			setFriendGone();
		}
	}
	
	/**
	 * Index 3 is the friends page in the fixed page order built by initViewPagers. The friend tab
	 * takes the left-edge background because it becomes the first visible tab.
	 */
	private void setOrgGone() {
		hideProgressBarUnBlock();
		mobark_framework_textview.setVisibility(View.GONE);
		mobark_myFriend_textview.setBackgroundResource(R.drawable.mobark_tabmenu_left_selector);
		changeSelected(mobark_myFriend_textview);
		mobark_myFriend_textview.setSelected(true);
		page1.setVisibility(View.GONE);
		tabPager.setCurrentItem(3);
	}
	
	/**
	 * Only the tab button is hidden; the friends page stays in the pager and can still be reached
	 * with setCurrentItem(3).
	 */
	private void setFriendGone() {
		mobark_myFriend_textview.setVisibility(View.GONE);
	} 
	
	private String contactpolicy = "";
	/**
	 * Reads the saved "contactpolicy" preference, falling back to the current GlobalConfig value,
	 * and caches it in contactpolicy; onViewCreated uses it to lay out tabs before any login
	 * result is known.
	 */
	private String getOldContactpolicy() {
		contactpolicy = ActivityUtil.getPreference(mActivity, "contactpolicy", GlobalConfig.contactpolicy, false);
		return contactpolicy; 
	}
	
	private void setOrgVisble() {
		mobark_framework_textview.setVisibility(View.VISIBLE);
		mobark_framework_textview.setBackgroundResource(R.drawable.mobark_tabmenu_left_selector);
		mobark_myFriend_textview.setBackgroundResource(R.drawable.mobark_tabmenu_friend_selector);
		changeSelected(mobark_framework_textview);
		page1.setVisibility(View.VISIBLE);
		tabPager.setCurrentItem(0);
	}
	
	/**
	 * Whatever the license, the organisation tab and page1 end up hidden; only with "im" is the
	 * friend tab shown and selected. Callers that want both tabs call setOrgVisble afterwards,
	 * which undoes the hiding.
	 */
	private void setFriendVisble() {
		if(MenuUtil.isLicenseModule(mActivity, "im")) {
			mobark_myFriend_textview.setVisibility(View.VISIBLE);
			changeSelected(mobark_myFriend_textview);
			tabPager.setCurrentItem(3);
		} 
		mobark_myFriend_textview.setBackgroundResource(R.drawable.mobark_tabmenu_left_selector);
		page1.setVisibility(View.GONE);
		mobark_framework_textview.setVisibility(View.GONE);
	}
	
	//刷新好友在线状态
	 public void refreshOnLine(final Handler onLineHandler) {
		 Calendar nowc = Calendar.getInstance();
		// Throttled to one query per 30 seconds since the friend adapter's last sync: a sync 20 s
		// ago does nothing, 31 s ago calls getOnLineRefresh. Needs myFriendAdapter and its sync
		// time to be non-null, which refreshOnLineIM checks first.
		if (nowc.getTimeInMillis() - myFriendAdapter.getLastSyncTime().getTimeInMillis() > 30 * 1000) {
			    getOnLineRefresh(onLineHandler);
			Log.e("Calendar", "*************************************");
		}
	}
	 
	 public void refreshOnLineIM(final Handler onLineHandler) {
		 if(myFriendAdapter != null && myFriendAdapter.getLastSyncTime() != null) {
			 refreshOnLine(onLineHandler);
		 }
	}
	 
	 public void refreshAddfriend() {
		 if(myFriendAdapter != null) {
			 myFriendAdapter.refreshOnLine();
		 }
	}

	/**
	 * Collects the IM account of every friend in every friend type and asks for their states,
	 * replying to onLineHandler. Online mode takes reqimaccount directly; offline mode looks each
	 * friend up by reqloginid and skips those not found locally. The myFriendGroup and myFriend
	 * fields are overwritten on the way and end up holding the last type's friends.
	 */
	public void getOnLineRefresh(Handler onLineHandler) {
		List<String> onLine = new ArrayList<String>();
		if (contactFrameworkManager == null) {
			contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		}
		myFriendGroup = contactFrameworkManager.queryIMTypeInfos();
		if (myFriendGroup != null) {
			for (int i = 0; i < myFriendGroup.size(); i++) {
				myFriend = contactFrameworkManager.queryIMFriendInfos(myFriendGroup.get(i).typeid);
				for (int y = 0; y < myFriend.size(); y++) {
					if (GlobalConfig.mdatatypeisonline) {
						onLine.add(myFriend.get(y).reqimaccount);
					} else {
						EnterDetailInfo enterDetaiInfo = contactFrameworkManager
								.getMemberByUsername(myFriend.get(y).reqloginid);
						if (enterDetaiInfo != null) {
							onLine.add(enterDetaiInfo.im_account);
						}
					}
				}
			}
		}
		
		// With no account the caller still gets a reply: message 0 is sent at once instead of a
		// query.
		if(onLine.size() == 0) {
			onLineHandler.sendEmptyMessage(0);
		} else {
			// Net effect of the two loops: null or empty entries become "" and the array keeps the
			// list's length. Example: ["a", null, ""] gives ["a", "", ""].
			String[] onLinePer = new String[onLine.size()];
			for (int i = 0; i < onLine.size(); i++) {
				if(!TextUtils.isEmpty(onLine.get(i))) {
					onLinePer[i] = onLine.get(i);
				}
			}
			for (int i = 0; i < onLinePer.length; i++) {
				if(onLinePer[i] == null) {
					onLinePer[i] = "";
				}
			}
			yuntxImGroup.getUsersState(onLinePer, onLineHandler,true);
		}
	}
	
	/**
	 * Receives the replies of sycFrequentcontact; no branch acts on them, so the frequent-contact
	 * page updates only through onLoad, upDateCommonContact or onActivityResult.
	 */
	private Handler callback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	
	private ListView groupList;
	private TextView groupNum;
	private TextView groupText;
	private ImageView groupImg;
	private TextView contact_group_text_add;
	private ArrayList<GetIMGroupResponse.IMGroupInfo> imGroupDetail;
	private GroupContactAdapter groupContactAdapter;
	/**
	 * member and group are overwritten by onClickStructureList with the children of the tapped
	 * group, and group also by initDatas with the root groups.
	 */
	private ArrayList<EnterDetailInfo> member = new ArrayList<EnterDetailInfo>();
	public ArrayList<GetGroupResponse.GroupData> group = new ArrayList<GetGroupResponse.GroupData>();
	/**
	 * Flat node list for the tree, whose root entries carry parent id "-1"; rebuilt by initDatas
	 * offline and by initDatasOnLine online.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	private List<FileBean> myFriendDatas = new ArrayList<FileBean>();
	
	private ArrayList<GetMyFriendResponse.FriendInfo> myFriend = new ArrayList<GetMyFriendResponse.FriendInfo>();
	/**
	 * onLineAdapter serves the tree when children are fetched per tap from the server, orgAdapter
	 * when they come from local data. Both may exist at once, but orgList shows only the one set
	 * last.
	 */
	private SimpleTreeAdapter<FileBean> onLineAdapter;
	private SimpleTreeAdapter<FileBean> orgAdapter;
	private SimpleTreeAdapter<FileBean> myFriendAdapter;
	private ContactFrameworkManager contactFrameworkManager;
	private Context context;
	private LinearLayout contact_img_lay;
	private LinearLayout group_img_lay;
	private CircularProgress circularProgress_contact;
	private ChatPopup mChatPopup;
	/**
	 * 1 while the frequent-contacts tab was chosen, 0 after the organisation or group tab;
	 * onResume uses it to decide whether to jump to that tab.
	 */
	private int type = 0;
	/**
	 * Static flag read in onResume: when true and type is not 1, the fragment switches to the
	 * frequent-contacts page and reloads it. The organisation and group tabs reset it.
	 */
	public static boolean addContact = false;
	public static boolean photoIsChanged = false;
	public RelativeLayout big_lay;
	private TextView reload_btn;
	private RelativeLayout load_false_lay;
	private RelativeLayout reload_dialog;
	private ListView my_friend_list;
	private RelativeLayout new_friend_lay;
	private ArrayList<FriendtypeHandleResponse.TypeInfo> myFriendGroup = new ArrayList<FriendtypeHandleResponse.TypeInfo>();
	private ArrayList<EnterDetailInfo> myFriendMemberOnLine = new ArrayList<EnterDetailInfo>();
	private ArrayList<EnterDetailInfo> myFriendMemberOffline = new ArrayList<EnterDetailInfo>();
	private PersonInfo personInfo = null;
	private OaSetInfo settinfo = null;
	private BroadcastReceiver broadcastReceive = null;
	private BroadcastReceiver imgroupbroadcastReceive = null;
	private BroadcastReceiver reloginReceive =null;
	private LinearLayout addContactLay;
	private View currentBtn;
	private AddContactDialog addContactDialog;
	private RelativeLayout my_department_layout;
	/**
	 * Set when an expanded offline group contains the signed-in account, matched on username
	 * ignoring case.
	 */
	public static boolean isMySelfExpand = false;

	/**
	 * Total member count from getALLMembersCount, shown in company_num in tree mode or in the
	 * second linear row through setCompanyNum.
	 */
	private int companyNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// The account and ecid read here form the "account@ecid" key of every server query in this
		// class.
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		if(MenuUtil.isLicenseModule(mActivity,"newcontact")) {
			isTreeOrg = false;
		}else {
			isTreeOrg = true;
		}
		
		// Any "im_groupdisdeldis" broadcast reloads all pages through onLoad.
		IntentFilter filter = new IntentFilter();
        filter.addAction("im_groupdisdeldis");
        imgroupbroadcastReceive = new BroadcastReceiver(){
            public void onReceive(Context arg0, Intent intent) {
                if (intent.getAction().equals("im_groupdisdeldis")) {
                	onLoad();
                }
            }
        };
        mActivity.registerReceiver(imgroupbroadcastReceive, filter);
        
        IntentFilter reloginfilter = new IntentFilter();
        reloginfilter.addAction(mActivity.getApplicationContext().getPackageName() + ".contactloginok");
        // Acts only while the retry layout or reload dialog is showing, so a login broadcast
        // during normal display changes nothing.
        reloginReceive = new BroadcastReceiver(){
            public void onReceive(Context arg0, Intent intent) {
                if (intent.getAction().equals(mActivity.getApplicationContext().getPackageName() + ".contactloginok")) {
                	if(load_false_lay.getVisibility() == View.VISIBLE || reload_dialog.getVisibility() == View.VISIBLE) {
                		if(logincallback != null) {
                			logincallback.sendEmptyMessage(ContactFrameworkManager.getContactInstance().getLoginstatus());
                		}
                	}
                	
                }else if (intent.getAction().equals(mActivity.getApplicationContext().getPackageName() + ".contactloginfail")) {
                	if(load_false_lay.getVisibility() == View.VISIBLE || reload_dialog.getVisibility() == View.VISIBLE) {
                        if(isTreeOrg) {
                        	orgList.setVisibility(View.VISIBLE);
                		} else {
                			orgLinearList.setVisibility(View.VISIBLE);
                		}
                		reload_btn.setClickable(true);
                        load_false_lay.setVisibility(View.GONE);
                		reload_dialog.setVisibility(View.GONE);
                	}
                }
            }
        };
        // Both receivers are registered on the activity, so they keep firing while the fragment is
        // hidden; onDestroy removes them.
        mActivity.registerReceiver(reloginReceive, reloginfilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.mobark_fragment_contactsmain, container, false);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// getActivity() is cast to MainPadActivity, so this fragment can only be hosted by
		// MainActivity or, as the pad's contacts tab, MainPadActivity. The activity gets the
		// fragment handler to post messages such as 1223 and 1225.
		context = activity;
		super.onAttach(activity);
		MainPadActivity mainActivity = (MainPadActivity) getActivity();
		mainActivity.setHandler(handler);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		showRightBtnLayout();
		// Order matters: initId finds the tab views that initViewPagers and changeSelected use,
		// and initViewPagers must run before the policy checks because setOrgGone touches page1
		// and tabPager.
		initId(view);
		initViewPagers();
		changeSelected(mobark_framework_textview);
		// The saved policy gives a first tab layout before the manager reports; CONTACT_RECIVE may
		// change it later.
		if(getOldContactpolicy().equals("1") || !MenuUtil.isLicenseModule(mActivity, "im")) {
			setFriendGone();
		}else if(getOldContactpolicy().equals("2")) {
			setOrgGone();
		}
		
		// Retries every 100 ms only while the manager is not initialised and mActivity is null
		// together; as soon as either changes, loading proceeds.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if (contactFrameworkManager == null) {
					contactFrameworkManager = ContactFrameworkManager.getContactInstance();
				}
				if(!contactFrameworkManager.isHasinit()&&mActivity == null) {
					sendEmptyMessageDelayed(0, 100);
				} else {
					// contactIsOk on the host activity tells whether contacts are ready; if not, a
					// later CONTACT_RECIVE or CONTACT_ERROR finishes what is started here.
					if (((MainPadActivity) getActivity()).contactIsOk) {
						if(!GlobalConfig.mdatatypeisonline) {
							if(isTreeOrg) {
								// With no cached root group the retry layout appears unless the
								// login status is already 2.
								if(contactFrameworkManager.getChildGroupsByGroupID(null).size() == 0) {
									if(contactFrameworkManager.getLoginstatus() != 2){
										if(isTreeOrg) {
											orgList.setVisibility(View.GONE);
										} else {
											orgLinearList.setVisibility(View.GONE);
										}
										load_false_lay.setVisibility(View.VISIBLE);
										reload_dialog.setVisibility(View.GONE);
										reload_btn.setClickable(true);
									}
									if(isTreeOrg) {
										company_num.setVisibility(View.VISIBLE);
									}
								} else {
									setOrgOrFriend();
									refreshOrgStructure();
								}
							} else {
								// Offline linear mode, like online mode below, fetches root groups
								// from the server when status is 2 and shows the retry layout
								// otherwise.
								if(!GlobalConfig.contactpolicy.equals("1")) {
									setFriendVisble();
								}
								if(!GlobalConfig.contactpolicy.equals("2")) {
									setOrgVisble();
								}
								// 获取初始数据
								if(contactFrameworkManager.getLoginstatus() == 2){
									showProgressBarUnBlock();
									getOnlineGroupOrMember();
								} else {
									if(isTreeOrg) {
										orgList.setVisibility(View.GONE);
									} else {
										orgLinearList.setVisibility(View.GONE);
									}
									load_false_lay.setVisibility(View.VISIBLE);
									reload_dialog.setVisibility(View.GONE);
									reload_btn.setClickable(true);
								}
							}
						} else {
							if(!GlobalConfig.contactpolicy.equals("1")) {
								setFriendVisble();
							}
							if(!GlobalConfig.contactpolicy.equals("2")) {
								setOrgVisble();
							}
							// 获取初始数据
							if(contactFrameworkManager.getLoginstatus() == 2){
								showProgressBarUnBlock();
								getOnlineGroupOrMember();
							} else {
								if(isTreeOrg) {
									orgList.setVisibility(View.GONE);
								} else {
									orgLinearList.setVisibility(View.GONE);
								}
								load_false_lay.setVisibility(View.VISIBLE);
								reload_dialog.setVisibility(View.GONE);
								reload_btn.setClickable(true);
							}
						}
					} else {
						if(contactFrameworkManager.getChildGroupsByGroupID(null).size() == 0) {
							showProgressBarUnBlock();
						} else {
							refreshOrgStructure();
						}
					}
					
					// Runs after initViewPagers, so its listeners for mobark_img_first and
					// mobark_img_second replace the empty ones set by initBtnListener.
					initTopBtnListener();
				}
			}
			
		}.sendEmptyMessageDelayed(0, 100);
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	private void initId(View view) {
		mobark_framework_textview = (TextView) view.findViewById(R.id.mobark_contact_framework_textview);
		mobark_group_textview = (TextView) view.findViewById(R.id.mobark_contact_group_textview);
		mobark_common_textview = (TextView) view.findViewById(R.id.mobark_contact_common_textview);
		mobark_myFriend_textview = (TextView) view.findViewById(R.id.mobark_contact_friend_textview);
		big_lay = (RelativeLayout)view.findViewById(R.id.big_lay);
		load_false_lay = (RelativeLayout)view.findViewById(R.id.load_false_lay);
		reload_btn = (TextView)view.findViewById(R.id.reload_btn);
		reload_dialog = (RelativeLayout)view.findViewById(R.id.reload_dialog);
		group_img_lay = (LinearLayout)view.findViewById(R.id.group_img_lay);
		contact_img_lay = (LinearLayout)view.findViewById(R.id.contact_img_lay);
		add_friend_lay = (LinearLayout)view.findViewById(R.id.add_friend_lay);
		addContactLay = (LinearLayout)view.findViewById(R.id.add_contact_lay);
		// Starts as the organisation tab so changeSelected always has a previous tab to unselect.
		currentBtn = mobark_framework_textview;
		mobark_img_second.setImageResource(R.drawable.mobark_navbar_add_selector);
		
		tabPager = (NoTouchViewPage) view.findViewById(R.id.vPager);
		tabViews = new ArrayList<View>();
 
		circularProgress_contact = (CircularProgress)view.findViewById(R.id.circularProgress_contact);	
	}
	
	/**
	 * The search button opens SearchAllActivity and also long-clicks whichever organisation list
	 * exists.
	 */
	private void initTopBtnListener() {
		mobark_img_first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity,SearchAllActivity.class)); 
				if(isTreeOrg) {
					orgList.performLongClick();
				} else {
					orgLinearList.performLongClick();
				}
			}
		});
		mobark_img_second.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Without the "im" module the plus button opens the add screen directly; with it,
				// the button toggles the big_lay overlay and swaps its icon.
				if(!MenuUtil.isLicenseModule(mActivity, "im")) {
					if(isTreeOrg) {
						Intent intent1 = new Intent(mActivity,AddContactActivity.class);
						intent1.putExtra("type", "contactFre");
						// Started through the activity, so the result goes to the activity's
						// onActivityResult; the linear branch uses the fragment's method and
						// receives its result in this fragment's onActivityResult.
						mActivity.startActivityForResult(intent1, 1);
					} else {
						Intent intent1 = new Intent(mActivity,StartGroupChatActivity.class);
						intent1.putExtra("ORG_LIST", mLinearDatas);
						intent1.putExtra("type", "contactFre");
						startActivityForResult(intent1, 1);
					}
				} else {
					if(!big_lay.isShown()) {
						setDefaultBack(false);
						big_lay.setVisibility(View.VISIBLE);
						mobark_img_second.setImageResource(R.drawable.mobark_cancel_contact);
						addContactLay.setVisibility(View.VISIBLE);
					} else {
						setDefaultBack(true);
						big_lay.setVisibility(View.INVISIBLE);
						mobark_img_second.setImageResource(R.drawable.mobark_navbar_add_selector);
					}
					// Policy "1" hides the add-friend entry each time the overlay is toggled.
					if(GlobalConfig.contactpolicy.equals("1")) {
						add_friend_lay.setVisibility(View.GONE);
					}
				}
			}
		});
		
		//加号后面的可点击底背景
		big_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(big_lay != null && big_lay.isShown()) {
					setDefaultBack(true);
					big_lay.setVisibility(View.INVISIBLE);
					mobark_img_second.setImageResource(R.drawable.mobark_navbar_add_selector);
				}
			}
		});
		group_img_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isTreeOrg) {
					Intent intent1 = new Intent(mActivity,AddContactActivity.class);
					intent1.putExtra("type", "group");
					startActivityForResult(intent1, 0);
				} else {
					Intent intent1 = new Intent(mActivity,StartGroupChatActivity.class);
					intent1.putExtra("ORG_LIST", mLinearDatas);
					startActivityForResult(intent1, 0);
				}
				// After 400 ms the overlay is closed and its icon restored, while the new screen
				// opens over it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						big_lay.setVisibility(View.INVISIBLE);
						setDefaultBack(true);
						mobark_img_second.setImageResource(R.drawable.mobark_navbar_add_selector);
					}
				}, 400);
			}
		});
		contact_img_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isTreeOrg) {
					Intent intent1 = new Intent(mActivity,AddContactActivity.class);
					intent1.putExtra("type", "contactFre");
					mActivity.startActivityForResult(intent1, 1);
				} else {
					Intent intent1 = new Intent(mActivity,StartGroupChatActivity.class);
					intent1.putExtra("ORG_LIST", mLinearDatas);
					intent1.putExtra("type", "contactFre");
					startActivityForResult(intent1, 1);
				}
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						big_lay.setVisibility(View.INVISIBLE);
						setDefaultBack(true);
						mobark_img_second.setImageResource(R.drawable.mobark_navbar_add_selector);
					}
				}, 400);
			}
		});
		
		if(!MenuUtil.isLicenseModule(mActivity, "im")) {
			add_friend_lay.setVisibility(View.GONE);
		}
		
		add_friend_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, SearchMyFriendActivity.class);
				startActivity(intent);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						big_lay.setVisibility(View.INVISIBLE);
						setDefaultBack(true);
						mobark_img_second.setImageResource(R.drawable.mobark_navbar_add_selector);
					}
				}, 400);
			}
		});
	
	}
	@Override
	public boolean onCustomBackPressed() {
		// With the overlay open, Back only closes it; otherwise it sends the app to the home
		// screen instead of leaving the activity. False is returned in both cases.
		if(big_lay.getVisibility() == View.VISIBLE) {
			mobark_img_second.setImageResource(R.drawable.mobark_navbar_add_selector);
			big_lay.setVisibility(View.GONE);
			setDefaultBack(true);
		}else {
			setDefaultBack(false);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		return false;
	}
	
	
	/**
	 * Page order is fixed: 0 organisation, 1 IM groups, 2 frequent contacts, 3 friends, and every
	 * setCurrentItem call in this class depends on it. Pages of unlicensed features are hidden but
	 * stay in the pager so the indexes do not shift.
	 */
	private void initViewPagers() {
		LayoutInflater mLi = LayoutInflater.from(mActivity);
		
		if(isTreeOrg) {
			page1 = mLi.inflate(R.layout.mobark_organizational_structure, null);
		} else {
			page1 = mLi.inflate(R.layout.mobark_organizational_structure_linear, null);
		}
		// Must run before the next line, because it looks up textProgressBar.
		initOrganizationalStructure(page1);
		
		textProgressBar.setVisibility(View.GONE);
		boolean isneedlogin = false;
		if(contactFrameworkManager == null){
			contactFrameworkManager = ContactFrameworkManager.getContactInstance();
			if(contactFrameworkManager.getLoginstatus() != 2){
				isneedlogin = true;
			}
		}else{
			if(contactFrameworkManager.getLoginstatus() != 2){
				isneedlogin = true;
			}
		}
		
		// Only status 3 shows the retry layout at this point; other statuses other than 2 wait for
		// later messages.
		if(isneedlogin){
			//登录不成功，则显示重新登录的界面
			if(contactFrameworkManager.getLoginstatus() == 3){
				load_false_lay.setVisibility(View.VISIBLE);
			}
		}
		
		// The button stays disabled and the dialog shown until logincallback or a failure message
		// re-enables it, so repeated taps cannot start parallel logins.
		reload_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reload_btn.setClickable(false);
				reload_dialog.setVisibility(View.VISIBLE);
				InitUtil.reLonginContactandIM(mActivity, logincallback, null);
			}
		});
		
		View page2 = mLi.inflate(R.layout.mobark_fragment_contact_group_lay, null);
		groupContactAdapter = new GroupContactAdapter(context);
		initGroupList(page2);
		
		if(!MenuUtil.isLicenseModule(mActivity, "im")) {
			page2.setVisibility(View.GONE);
			mobark_group_textview.setVisibility(View.GONE);
		}
		
		page3 = mLi.inflate(R.layout.mobark_fragment_common_contact_lay, null);
		page3.setOnClickListener(this);
		commonContactAdapter = new CommonContactAdapter(context);
		initCommonList(page3);
		
		View page4 = mLi.inflate(R.layout.mobark_fragment_contact_my_friend, null);
		
		if(!MenuUtil.isLicenseModule(mActivity, "im")) {
			page4.setVisibility(View.GONE);
			mobark_myFriend_textview.setVisibility(View.GONE);
		}
		
		// initMyFriend calls getOnline, which starts building the friends tree while the pager is
		// being set up.
		initMyFriend(page4);
		tabViews.add(page1);
		tabViews.add(page2);
		tabViews.add(page3);
		tabViews.add(page4);
		tabPager.setAdapter(new ViewPagerAdapter(tabViews));
		initBtnListener();
	}
	
	private void initCommonList(View v){
		commonContactList = (ListView) v.findViewById(R.id.common_cantact_listview);
		commonContactImg = (ImageView)v.findViewById(R.id.common_contact_img);
		commonContactText = (TextView)v.findViewById(R.id.common_contact_text);
		common_contact_text_add = (TextView)v.findViewById(R.id.common_contact_text_add);
		// Opens the person's detail with request code 4; onActivityResult then refreshes that
		// member's photo in the friend and online trees.
		commonContactList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EnterDetailInfo personDetailInfo = commonContactAdapter.getPosition(position);

				Intent intent = new Intent(context, PersonalInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personDetailInfo", personDetailInfo);
				intent.putExtra("memberId", personDetailInfo.mID);
				intent.putExtras(bundle);
				if(GlobalConfig.mdatatypeisonline) {
					intent.putExtra("photoUrl", personDetailInfo.mPhoto);
				}
				startActivityForResult(intent,4);
			}
		});
		
		// Consumes long presses so they do nothing on this list.
		commonContactList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});
		alphaEffect = (TextView)v.findViewById(R.id.alpha_effect);
		rightListView = (RightIndexListView)v.findViewById(R.id.rightListView);
		rightListView.setOnRightIndexChangeListener(new OnRightIndexChangeListener() {
			@Override
			public void onRightIndexChanged(String s) {
				// A letter with no match shows the empty-index text; "#" gets 0 and scrolls to the
				// top without the bubble; any other found letter is shown upper-cased.
				int num = searchFirstNamePositionByChar(s,commonContactAdapter.getCommonContacts());
				if(num < 0) {
					alphaEffect.setVisibility(View.VISIBLE);
					alphaEffect.setText(Utils.getString(R.string.contact_index_null));
					dismissAlpha();
				}else {
					if(s.equals("#")) {
						alphaEffect.setVisibility(View.GONE);
					}else{
						alphaEffect.setVisibility(View.VISIBLE);
					}
					alphaEffect.setText(s.toUpperCase());
					commonContactList.setSelectionFromTop(num,0);
					dismissAlpha();
				}
			}
		});
	}
	
	/**
	 * Linear mode only refreshes the count, clears the organisation row's children and asks the
	 * server for root groups, which the 1105 reply refills. Tree mode rebuilds mDatas
	 * synchronously from the local root groups.
	 */
	private  void initDatas() {  
		if(!isTreeOrg) {
			companyNum = contactFrameworkManager.getALLMembersCount();
			if( mLinearDatas != null && mLinearDatas.size() >= 2) {
				mLinearDatas.get(1).childList.clear();
			}
			getOnlineGroupOrMember();
		} else {
			group = contactFrameworkManager.getChildGroupsByGroupID(null);
			if (group != null && group.size() == 0) {
				
			}
			companyNum = 0;
			mDatas.clear(); 
			companyNum = contactFrameworkManager.getALLMembersCount();
	        for (int i = 0; i < group.size(); i++) { 
	        	// Null parents become "-1", the root id that initDatasOnLine also uses.
	        	if(group.get(i).mParentgroupId == null) {
	        		group.get(i).mParentgroupId = "-1";
	        	}
	        	// Groups with has_privilege 0 or less are left out. mCountAll is parsed from its
	        	// string form: "12" gives 12, null gives 0.
	        	if(group.get(i).has_privilege > 0) {
	        		mDatas.add(new FileBean(group.get(i).group_id,group.get(i).mParentgroupId,group.get(i).mName,group.get(i).mPinYin,"group",group.get(i).mCountAll == null ? 0 : Integer.valueOf(group.get(i).mCountAll.toString()))); 
	        	}
	        	 
	        } 
		}
      
    }
	
	/**
	 * Replaces the root level with the server's list. Tree mode makes flat root nodes with parent
	 * "-1" and count 0; linear mode adds each entry with its memberCountAll to the second row, and
	 * drops them if mLinearDatas has fewer than two rows.
	 */
	private void initDatasOnLine(List<GroupOrMemberData> list) { 
		if(list != null) {
			if(isTreeOrg) {
				mDatas.clear();
			} else {
				if( mLinearDatas != null && mLinearDatas.size() >= 2) {
					mLinearDatas.get(1).childList.clear();
				}
			}
			for(GroupOrMemberData gd : list) {
				if(isTreeOrg) {
					mDatas.add(new FileBean(gd.contactid, "-1", gd.displayname, gd.jianpin, "group",0));
				} else {
					if( mLinearDatas != null && mLinearDatas.size() >= 2) { 
						mLinearDatas.get(1).childList.add(new OrgLinearChildBean(gd.contactid , gd.displayname, gd.jianpin, gd.memberCountAll));
					}
				}
			}
		}
	}
	
	/**
	 * Like getOnLineRefresh but always uses reqimaccount and replies to the fragment's handler.
	 * Before the manager is initialised the previous myFriendGroup is used; the initial empty list
	 * leads straight to message 1024.
	 */
	private void getOnline() {
		List<String> onLine = new ArrayList<String>();
		if(contactFrameworkManager.isHasinit()){
			myFriendGroup = contactFrameworkManager.queryIMTypeInfos();
		}
		if (myFriendGroup != null) {
			for (int i = 0; i < myFriendGroup.size(); i++) {
				myFriend = contactFrameworkManager.queryIMFriendInfos(myFriendGroup.get(i).typeid);
				for (int y = 0; y < myFriend.size(); y++) {
					onLine.add(myFriend.get(y).reqimaccount);
				}
			}
		}
		if(onLine.size() == 0) {
			handler.sendEmptyMessage(1024);
		} else {
			String[] onLinePer = new String[onLine.size()];
			for (int i = 0; i < onLine.size(); i++) {
				if(!TextUtils.isEmpty(onLine.get(i))) {
					onLinePer[i] = onLine.get(i);
				}
			}
			for (int i = 0; i < onLinePer.length; i++) {
				if(onLinePer[i] == null) {
					onLinePer[i] = "";
				}
			}
			yuntxImGroup.getOnline(onLinePer,handler,true);
		}		
	}
	 
	/**
	 * Builds only the friend types as root nodes; friends are added lazily when a type is tapped,
	 * in onMyFriendClick. The label is "online/all", e.g. onlinecount 3 and allcount 10 give
	 * "3/10", or just "10" when GlobalSet.ImStausGone() is true.
	 */
	private void initMyFriendData() {  
		myFriendDatas.clear();
		myFriendGroup = contactFrameworkManager.queryIMTypeInfos();
		if (myFriendGroup != null) {
			for (int i = 0; i < myFriendGroup.size(); i++) {
				myFriend = contactFrameworkManager.queryIMFriendInfos(myFriendGroup.get(i).typeid);
				String onLineRate = "";
				if(GlobalSet.ImStausGone()) {
					onLineRate = "" + myFriendGroup.get(i).allcount;
				}else {
					onLineRate = myFriendGroup.get(i).onlinecount+ "/" + myFriendGroup.get(i).allcount;
				}
				
				myFriendDatas.add(new FileBean(myFriendGroup.get(i).typeid, "-1", myFriendGroup.get(i).typename, "", "group", onLineRate));
			}
		}

		try {
			// A new adapter each time, so onMyFriendClick must install the click listener again.
			myFriendAdapter = new SimpleTreeAdapter<FileBean>(my_friend_list, context, myFriendDatas, 10,0,contactFrameworkManager);
			
			myFriendAdapter.setType("friend");
			my_friend_list.setAdapter(myFriendAdapter);
			onMyFriendClick();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		new_friend_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(mActivity,NewFriendActivity.class);
				startActivity(intent);			
			}
		});
    }

	
	/**
	 * Both layouts use the id structure_list for different view types, so the cast follows
	 * isTreeOrg. The linear adapter is bound at once to the still empty mLinearDatas.
	 */
	private void initOrganizationalStructure(View v) {
		if(!isTreeOrg) {
			orgLinearList = (TagExpandableListView)v.findViewById(R.id.structure_list);
			View headerView = LayoutInflater.from(mActivity).inflate(R.layout.mobark_organizational_structure_linear_header, orgLinearList, false);
			orgLinearList.setHeaderView(headerView);
			initOrgLinearAdapter();
		} else {
			orgList = (ListView)v.findViewById(R.id.structure_list);
			company_name = (TextView)v.findViewById(R.id.company_name);
			company_num = (TextView)v.findViewById(R.id.company_num);
			// Read from page1, which initViewPagers assigns before calling this method.
			my_department_layout = (RelativeLayout)page1.findViewById(R.id.my_department_layout);
		}
		
		textProgressBar = (ProgressBar)v.findViewById(R.id.text_pb);
		rate_text = (TextView)v.findViewById(R.id.rate_text);
		load_text = (TextView)v.findViewById(R.id.load_text);
	}

	
	private void initMyFriend(View v) {
		my_friend_list = (ListView)v.findViewById(R.id.my_friend_list);
		new_friend_lay = (RelativeLayout)v.findViewById(R.id.new_friend_lay);
		getOnline();
	}

	private void initGroupList(View v) {
		groupNum = (TextView) v.findViewById(R.id.group_num);
		groupImg = (ImageView) v.findViewById(R.id.contact_group_img);
		groupText = (TextView) v.findViewById(R.id.contact_group_text);
		groupList = (ListView) v.findViewById(R.id.cantact_group_listview);
		contact_group_text_add = (TextView) v.findViewById(R.id.contact_group_text_add);
		// Opens the group chat with request code TOIMGROUP; if the chat returns todeleteandclose,
		// onActivityResult reloads through onLoad.
		groupList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					GetIMGroupResponse.IMGroupInfo ig = (GetIMGroupResponse.IMGroupInfo) groupContactAdapter.getItem(arg2);
					if(ig!=null){
						Intent it = new Intent();
						it.setClass(mActivity, MessageChatActivity.class);
						GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(true, "ContactsFragment", "", ig.name, ig.im_groupid);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("msgChatInfo", msgChatInfo);
						it.putExtras(mBundle);	
						startActivityForResult(it, TOIMGROUP);
					}
				}
		});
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
		// Back from an add-contact flow, the frequent-contacts page is shown unless it was already
		// the current one (type 1).
		if(addContact){
			if(type != 1){
				mobark_common_textview.setPressed(true);
				changeSelected(mobark_common_textview);
				tabPager.setCurrentItem(2);
				upDateCommonContact();
			}
		}
		// Loads only when visible; a fragment shown later gets its load through onHiddenChanged.
		if(isVisible()) {
			onLoad();
		}
		super.onResume();
		
	}
	
	/**
	 * 读取常用联系人
	 */
	private void upDateCommonContact(){
		// Online and offline modes read frequent contacts through different manager queries.
		if (GlobalConfig.mdatatypeisonline) {
			contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
		} else {
			contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembers();
		}
		
		commonContactAdapter.setContactData(contactsAll);
		// The index bar is hidden below 20 entries (19 hides it) but never turned on here; onLoad
		// shows it at 20 or more.
		if(commonContactAdapter != null && commonContactAdapter.getCommonContacts() != null && contactsAll.size()<20) {
			rightListView.setVisibility(View.GONE);
		}
		if(contactsAll != null){
			commonContactList.setAdapter(commonContactAdapter);
			commonContactImg.setVisibility(View.GONE);
			commonContactText.setVisibility(View.GONE);
			common_contact_text_add.setVisibility(View.GONE);
		}
		if (contactsAll == null || contactsAll.size() == 0 ) {
			commonContactImg.setVisibility(View.VISIBLE);
			commonContactText.setVisibility(View.VISIBLE);
			common_contact_text_add.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.GONE);
		}
		commonContactAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode first, then requestCode. Code 6 for REQUEST_CODE_TO_CONTACTS
		// rebuilds the linear organisation data when working offline.
		switch(resultCode){
		case 6: 
			if(requestCode == REQUEST_CODE_TO_CONTACTS){
				if(!GlobalConfig.mdatatypeisonline  && !isTreeOrg ) {
					initDatas();
					onClickStructureList();
				}
			}
			break;
		// 9527 and RESULT_OK (-1) carry memberId and photoUrl; requests 4 (friend or frequent
		// contact) and 5 (organisation member) push the new photo into the trees.
		case 9527:
		case -1:
			Log.d(TAG, "切换fragment");
			if(data != null){
				if(requestCode == 4){
					String photoUrl = data.getStringExtra("photoUrl");
					myFriendAdapter.refreshPhoto(data.getStringExtra("memberId"), photoUrl);
					if(isTreeOrg && onLineAdapter != null) {
						onLineAdapter.refreshPhoto(data.getStringExtra("memberId"), photoUrl);
					}
				} else if(requestCode == 5) {
					String photoUrl = data.getStringExtra("photoUrl");
					if(isTreeOrg) {
						onLineAdapter.refreshPhoto(data.getStringExtra("memberId"), photoUrl);
					}
					myFriendAdapter.refreshPhoto(data.getStringExtra("memberId"), photoUrl);
				} else if (requestCode==TOIMGROUP){
					boolean isDelete=data.getBooleanExtra("todeleteandclose", false);
			    	if(isDelete){
			    		onLoad();
			    	}
			    }
			}
			break;
		// RESULT_CANCELED re-reads contactsAll; the adapter is only told to redraw.
		case 0:
			if(GlobalConfig.mdatatypeisonline) {
				contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
			} else {
				contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembers();
			}
			commonContactAdapter.notifyDataSetChanged();
			break;
			
		}
	}
	/**
	 * Reloads every page. IMUtil.getPuzzle receives the handler field, because the local handler
	 * below is declared after that call.
	 */
	public void onLoad(){ 
		Log.d(TAG, "onLoad");
		
		//获取拼图
		IMUtil.getPuzzle(handler);
		// Runs when the throttled online-state query of refreshOnLineIM replies, then refreshes
		// the friend tree through Util.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				L.e("onload", "============================================");
				Util.refreshMyFriend();
				Util.refreshMyFriendGroup();
				Util.deleMyFriendGroup();
				Util.reNameRootFriend();
			}
		};
		refreshOnLineIM(handler);
		if(contactFrameworkManager != null){
			contactFrameworkManager.getOrgName();
			String companyName = ActivityUtil.getPreference(mActivity, "contact.organizationname", GlobalConfig.mOrgName, false);
			if (companyName != null) {  
				if(isTreeOrg) {
					company_name.setText(companyName);
					company_num.setText(""+companyNum);
				} else {
					setCompanyName(companyName);
					setCompanyNum(""+companyNum);
				}
			}
			
			// Status 0, 3 or 4 starts a new login answered on logincallback; status 2 reloads
			// frequent contacts and IM groups; any other value changes nothing here.
			switch(contactFrameworkManager.getLoginstatus()){
			case 0:
			case 3:
			case 4:
				//登录
				InitUtil.reLonginContactandIM(mActivity, logincallback, null);
				break;
			case 2:
				if(GlobalConfig.mdatatypeisonline) {
					contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
				}else {
					contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembers();
				}
				commonContactAdapter.setContactData(contactsAll);
				imGroupDetail = contactFrameworkManager.getAllIMGroups();
				groupContactAdapter.setGroupData(imGroupDetail);
				if(imGroupDetail == null || imGroupDetail.size() == 0 ) {
					groupImg.setVisibility(View.VISIBLE);
					groupText.setVisibility(View.VISIBLE);
					groupNum.setVisibility(View.INVISIBLE);
					contact_group_text_add.setVisibility(View.VISIBLE);
				} else {
					contact_group_text_add.setVisibility(View.GONE);
					groupNum.setVisibility(View.VISIBLE);
					groupImg.setVisibility(View.GONE);
					groupText.setVisibility(View.GONE);
					groupNum.setText(imGroupDetail.size() + Utils.getString(R.string.contact_group_size));
				}
				groupContactAdapter.notifyDataSetChanged();
				groupContactAdapter.notifyDataSetInvalidated();
				if(contactsAll == null || contactsAll.size() == 0 ) {
					commonContactImg.setVisibility(View.VISIBLE);
					commonContactText.setVisibility(View.VISIBLE);
					common_contact_text_add.setVisibility(View.VISIBLE);
					rightListView.setVisibility(View.GONE);
				}else {
					commonContactImg.setVisibility(View.GONE);
					commonContactText.setVisibility(View.GONE);
					common_contact_text_add.setVisibility(View.GONE);
					if(contactsAll.size()<20){
						rightListView.setVisibility(View.GONE);
					}else{
						rightListView.setVisibility(View.VISIBLE);
					}
				}
				commonContactAdapter.notifyDataSetChanged();
				break;
			}
		}
		// Offline data is resynced by onClikRefresh only once the host activity reports contacts
		// ready; the cast needs a MainPadActivity host.
		if(!GlobalConfig.mdatatypeisonline) {
			if (((MainPadActivity) mActivity).contactIsOk) {
				onClikRefresh();
			}
			
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.d(TAG, "onHiddenChanged," + hidden);
		Log.d(TAG, "onHiddenChanged,isVisible:" + isVisible());
		// Reloads when shown again, covering the case onResume skips for hidden fragments.
		if(!hidden && isVisible()){
			onLoad();
		}
		super.onHiddenChanged(hidden);
	} 

	@Override
	public void initHandler(Message msg) {
	}

	
	private void initBtnListener(){
		
		// Each tab calls changeSelected so exactly one stays selected, and its page index follows
		// the order built in initViewPagers.
		mobark_framework_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type = 0;
				mobark_common_textview.setPressed(false);
				changeSelected(arg0);
				tabPager.setCurrentItem(0);
				addContact = false;
				//再次刷新组织结构
				onClikRefresh();
			}
		});
		
		mobark_myFriend_textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeSelected(arg0);
				tabPager.setCurrentItem(3);				
			}
		});
		
		// my_department_layout exists only in the tree layout.
		if(isTreeOrg) {
			my_department_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mydepartmentintent=new Intent(mActivity,MyDepartmentActivity.class);
					startActivity(mydepartmentintent);
				}
			});
		}
			
		
		mobark_group_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mobark_common_textview.setPressed(false);
				changeSelected(arg0);
				type = 0;
				tabPager.setCurrentItem(1);
				addContact = false;
				//再次刷新组群列表
				notificationGroup();
				
			}
		});
		mobark_common_textview.setOnClickListener(new OnClickListener() {
			
		@Override
		public void onClick(View arg0) {
			changeSelected(arg0);
			tabPager.setCurrentItem(2);
			type = 1;
			//刷新常用联系人
			upDateCommonContact();
			
		}
	});
		
tabPager.setOnPageChangeListener(new OnPageChangeListener() { 
			
			@Override
			public void onPageSelected(int arg0) {
				Log.d(TAG, "onPageScrollStateChanged: position:" + arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Placeholders; initTopBtnListener, run later from onViewCreated, sets the real listeners
		// on these two buttons.
		mobark_img_second.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		mobark_img_first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	private void changeSelected(View arg0) {
		// Keeps a single selected tab by unselecting the previous one before marking the new one.
		currentBtn.setSelected(false);
		arg0.setSelected(true);
		currentBtn = arg0;
	}
	
	private void dismissAlpha() {
		// Each call queues its own hide after 400 ms, so quick index changes can hide a newer
		// bubble early.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				alphaEffect.setVisibility(View.GONE);

			}
		}, 400);
	}
	
	/**
	 * Returns 0 for null, blank or "#" input and for a null or empty list; otherwise the first
	 * index whose mShortNamePY starts with the given letter, ignoring case, else -1. Example: "b"
	 * on pinyin ["an", "Bo"] returns 1. An empty mShortNamePY throws inside the loop and ends as
	 * -1.
	 */
	public static int searchFirstNamePositionByChar(String index,
			ArrayList<EnterDetailInfo> vcards) {
		int startposition = 0;
		if (index != null && index.trim().length() != 0 && !"#".equalsIgnoreCase(index)
				&& vcards != null && !vcards.isEmpty()) {
			try {
				String s = index.toUpperCase();
				for (int i = startposition; i < vcards.size(); i++) {
					ContactsInfo pv = vcards.get(i);
					String startchar = pv.mShortNamePY.substring(0, 1)
							.toUpperCase();
					if (startchar.equals(s)) {
						return i;
					}
				}
			} catch (Exception e) {
				Log.e("error",
						"ContactsActivity.searchFirstNamePositionByChar(): "
								+ e.getMessage());
			}
			return -1;
		}
		return startposition;
	}
	
	private static final int REQUEST_CODE_TO_CONTACTS = 1002;
	private static final int TOIMGROUP = 1001;

	@Override
	public void onClick(View arg0) {
		// A tap on the frequent-contacts page closes the overlay.
		if(big_lay != null && big_lay.isShown()) {
			big_lay.setVisibility(View.GONE);
			setDefaultBack(true);
		}
	}
	
	/**
	 * Positions saved before opening a detail page with request codes 4 and 5; the same values
	 * appear as literals in onActivityResult.
	 */
	private int myFriendPosition = 0;
	private int myOrgPosition = 0;
	private final int MY_FRIEND_PHOTO_CHANGE = 4;
	private final int MY_ORG_PHOTO_CHANGE = 5;
	
	private String groupId = "";
	
	/**
	 * 组织机构点击事件list
	 */
	public void onClickStructureListOnLine() {
		// Linear mode: a child tap opens ContactsListActivity for that department, passing the
		// last row's name as company, contactsAll and type 2; getArguments() must be present for
		// the "menuid" title lookup. Taps are ignored when an index is out of range or the adapter
		// reports the group collapsed.
		if(!isTreeOrg) {
			orgLinearList.setOnChildClickListener(new OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					if((groupPosition < mLinearDatas.size() && childPosition < mLinearDatas.get(groupPosition).childList.size()) && !orgLinearAdapter.isCollapseGroup(groupPosition)) {
						Intent intent = new Intent(mActivity, ContactsListActivity.class);
						intent.putExtra("group_item", mLinearDatas.get(groupPosition).childList.get(childPosition));				// group_id
						intent.putExtra("company_name", mLinearDatas.get(mLinearDatas.size()-1).name);	//org_name
						intent.putExtra("contactsAll", contactsAll);
						intent.putExtra("type", 2);
						String menuid = getArguments().getString("menuid");
						if(StringUtils.isNotEmpty(menuid)) {
							intent.putExtra("title", MenuUtil.getMenuById(mActivity, menuid).getHeadTitle());
						}
						//跳转到组织机构底层
						startActivityForResult(intent,REQUEST_CODE_TO_CONTACTS);
					}
					return false;
				}
			});
		} else {
			// Online tree: branch nodes just toggle; a group leaf fetches its children from the
			// server into a per-tap handler; a member opens its detail with request code 5.
			onLineAdapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener(){
				@Override
				public void onClick(final Node node, final int position, View view) {
					if (!node.isLeaf()) {
						node.setExpand(!node.isExpand() ? true : false);
						onLineAdapter.expandOrCollapse(position);
					} else {
						if(!node.getType().equals("member")) {
							final int pos = position;
							final Node nodeCopy = node;
							Handler OnLinehandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 1105:
										List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> list = (List)msg.obj;
										if (list != null) {
											// Children are added from last to first, all with the
											// tapped position, typed "group" when type is "1" and
											// "member" otherwise.
											for(int i= list.size() - 1; i >= 0; i--) {
												String type = "";
												if(list.get(i).type.equals("1")) {
													type = "group";
												} else {
													type = "member";
												}
												onLineAdapter.addExtraNode(pos, list.get(i).contactid,nodeCopy.getId(), list.get(i).displayname,list.get(i).jianpin,type,-1,false,list.get(i).photo,false);
											}
										}
										
										// An empty reply still goes through setNodeExpand, the
										// same call used when tapping an already expanded leaf.
										if(list == null || list.size() == 0) {
											onLineAdapter.setNodeExpand(nodeCopy);
										}
										onLineAdapter.notifyDataSetChanged();
										hideProgressBar();
										break;
									case 1106:
										showToast(Utils.getString(R.string.get_contact_error));
										hideProgressBar();
										break;
									}
								}
							};
							// Only an unexpanded leaf triggers a request, and the spinner stays
							// until the reply arrives.
							if(!node.isExpand()) {
								showProgressBar();
								contactFrameworkManager.getOnlineGroupOrMember(OnLinehandler, personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(), node.getId(),500,0);
							} else {
								onLineAdapter.setNodeExpand(nodeCopy);
								onLineAdapter.notifyDataSetChanged();
							}
						} else {
							// The detail page gets an empty EnterDetailInfo; the person is
							// identified only by the memberId and photoUrl extras.
							EnterDetailInfo personDetailInfo = new EnterDetailInfo();
							Intent intent = new Intent(context, PersonalInfoActivity.class);
							if(contactsAll != null && contactsAll.contains(personDetailInfo)) {
								personDetailInfo.isFrequentcontacts = true;
							} else {
								personDetailInfo.isFrequentcontacts = false;
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("personDetailInfo", personDetailInfo);
							intent.putExtra("memberId", node.getId());
							intent.putExtra("photoUrl", node.getPhotoUrl());
							myOrgPosition = position;
							intent.putExtras(bundle);
							startActivityForResult(intent,MY_ORG_PHOTO_CHANGE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 组织机构点击事件list
	 */
	public void onClickStructureList() {
		// Offline counterpart: the linear branch matches onClickStructureListOnLine, while the
		// tree expands a group leaf from local data in one step.
		if(!isTreeOrg) {
			orgLinearList.setOnChildClickListener(new OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					if((groupPosition < mLinearDatas.size() && childPosition < mLinearDatas.get(groupPosition).childList.size()) && !orgLinearAdapter.isCollapseGroup(groupPosition)) {
						Intent intent = new Intent(mActivity, ContactsListActivity.class);
						intent.putExtra("group_item", mLinearDatas.get(groupPosition).childList.get(childPosition));				// group_id
						intent.putExtra("company_name", mLinearDatas.get(mLinearDatas.size()-1).name);	//org_name
						intent.putExtra("contactsAll", contactsAll);
						intent.putExtra("type", 2);
						String menuid = getArguments().getString("menuid");
						if(StringUtils.isNotEmpty(menuid)) {
							intent.putExtra("title", MenuUtil.getMenuById(mActivity, menuid).getHeadTitle());
						}
						//跳转到组织机构底层
						startActivityForResult(intent,REQUEST_CODE_TO_CONTACTS);
					}
					return false;
				}
			});
		} else {
			orgAdapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener(){
				@Override
				public void onClick(Node node, int position, View view) {
					if (node.isLeaf()) {
						
						if(!node.getType().equals("member")) {
							// Child groups and members come synchronously from the manager and
							// replace the group and member fields.
							group = contactFrameworkManager.getChildGroupsByGroupID(node.getId());
							member = contactFrameworkManager.getChildMembersByGroupID(node.getId());
							ArrayList<String> rootGroupNum = new ArrayList<String>();
							for(GroupData gd : group ){
								rootGroupNum.add(gd.group_id);
							}
							Log.d(TAG, "onClickStructureList()-!node.getType().equals(member)--=" +node.getId());
							//群组内对象
							int i=0;
			                // Child groups are added before members, each list from last to first
			                // at the tapped position.
			                for (i = group.size() - 1; i >= 0; i--) {
			                	if(i >= rootGroupNum.size()) {
			            			break;
			            		}
			                	if(rootGroupNum.size() != group.size()) {
			                		
			                	}
			                	int groupNum = group.get(i).mCountAll == null ? 0 : Integer.valueOf(group.get(i).mCountAll.toString());
			                	orgAdapter.addExtraNode(position,group.get(i).group_id,node.getId(),group.get(i).mName.toString(),group.get(i).mPinYin,"group",groupNum,false,"",false);
			                }
			            	//群组内人员
			                for (i = member.size() - 1; i >= 0; i--) {
			                	if(personInfo.getAccount().equalsIgnoreCase(member.get(i).username)) {
			                		isMySelfExpand = true;
			                	}
			                	orgAdapter.addExtraNode(position,member.get(i).mID, member.get(i).mGroupID, member.get(i).mName.toString(), member.get(i).mShortNamePY,"member",-1,false,member.get(i).mPhoto,false);
			                }
			                
			                orgAdapter.notifyDataSetChanged();
			                node.setExpand(true);
						} else {
							// Unlike the online tree, the detail opens with startActivity, so no
							// photo update comes back; the lookup must find the member id.
							EnterDetailInfo personDetailInfo = contactFrameworkManager.getMemberByMemberID(node.getId());
							Intent intent = new Intent(context, PersonalInfoActivity.class);
							if(contactsAll != null && contactsAll.contains(personDetailInfo)) {
								personDetailInfo.isFrequentcontacts = true;
							} else {
								personDetailInfo.isFrequentcontacts = false;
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
		
	}
	/**
	 * 我的好友点击事件
	 */
	public void onMyFriendClick() {
		// Popup of 120 x 41 dp for managing friend types on long press.
		mChatPopup = new ChatPopup(mActivity, ViewUtil.dip2px(context, 120), ViewUtil.dip2px(context, 41));
		myFriendAdapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener(){
			@Override
			public void onClick(final Node node, final int position, View view) {
				final int pos = position;
				final Node nodeCopy = node;
				if (!node.isLeaf()) {
					node.setExpand(!node.isExpand());
					myFriendAdapter.expandOrCollapse(position);
				} else {
					// A leaf that is not a friend is a friend type: its friends are loaded, online
					// ones first, then offline, and added under it.
					if(!node.getType().equals("myFriendMember")) {
						ArrayList<GetMyFriendResponse.FriendInfo> friend = contactFrameworkManager.queryIMFriendInfos(node.getId());
						ArrayList<EnterDetailInfo> myFriendMember = new ArrayList<EnterDetailInfo>();
						String [] online = new String[friend.size()];
						for (int i = 0; i < friend.size(); i++){
							EnterDetailInfo enterDetaiInfo = new EnterDetailInfo();
							// Online mode builds the person from the friend record; offline mode
							// looks the person up by login id and skips friends missing locally.
							if(GlobalConfig.mdatatypeisonline) {
								enterDetaiInfo = new EnterDetailInfo();
								enterDetaiInfo.mName = friend.get(i).reqname; 
								enterDetaiInfo.username = friend.get(i).reqloginid;
								
								enterDetaiInfo.mID  = friend.get(i).reqmemberid;
								enterDetaiInfo.mPhoto = friend.get(i).reqphoto;
								enterDetaiInfo.mShortNamePY = friend.get(i).reqjianpin;
								enterDetaiInfo.mbigPhoto = enterDetaiInfo.mPhoto;
								enterDetaiInfo.im_account = friend.get(i).reqimaccount;
								enterDetaiInfo.isOnLine= friend.get(i).isonline;
								online[i] = friend.get(i).reqimaccount;
							}else {
								enterDetaiInfo = contactFrameworkManager.getMemberByUsername(friend.get(i).reqloginid);
								if(enterDetaiInfo == null) {
									continue;
								}
								enterDetaiInfo.isOnLine= friend.get(i).isonline;
								online[i] = enterDetaiInfo.im_account;
							}
							myFriendMember.add(enterDetaiInfo);
						}
						// Stable split: order inside each half is kept, only online friends move
						// ahead of offline ones.
						myFriendMemberOnLine.clear();
						myFriendMemberOffline.clear();
						for(int i = 0; i < myFriendMember.size(); i++){
							if(myFriendMember.get(i).isOnLine){
								myFriendMemberOnLine.add(myFriendMember.get(i));
							}else{
								myFriendMemberOffline.add(myFriendMember.get(i));
							}
						}
						myFriendMember.clear();
						myFriendMember.addAll(myFriendMemberOnLine);
						myFriendMember.addAll(myFriendMemberOffline);
						if(myFriendMember != null){
							// Added from last to first at the same position; a blank mName falls
							// back to the username as label.
							for (int i = myFriendMember.size() - 1; i >= 0 && myFriendMember.get(i) != null; i--) {
								myFriendAdapter.addExtraNode(pos,myFriendMember.get(i).mID, nodeCopy.getId(),com.welmerex.mos.connect.util.StringUtils.areNotEmpty(myFriendMember.get(i).mName)?myFriendMember.get(i).mName:myFriendMember.get(i).username, myFriendMember.get(i).mShortNamePY,"myFriendMember",-1,false,myFriendMember.get(i).mPhoto,myFriendMember.get(i).isOnLine,myFriendMember.get(i).im_account);
							}
						}
						if(myFriendMember != null && myFriendMember.size() == 0 && isTreeOrg) {
							orgAdapter.setNodeExpand(nodeCopy);
						}
						myFriendAdapter.notifyDataSetChanged();
					} else {
						// A friend opens the detail with request code 4; memberId, photoUrl and
						// isOnline extras are set only in online mode.
						EnterDetailInfo personDetailInfo = contactFrameworkManager.getMemberByMemberID(node.getId());
						Intent intent = new Intent(context, PersonalInfoActivity.class);
						
						intent.putExtra("isFriend", true);
						if(personDetailInfo != null){
							if(contactsAll != null && contactsAll.contains(personDetailInfo)) {
								personDetailInfo.isFrequentcontacts = true;
							} else {
								personDetailInfo.isFrequentcontacts = false;
							}
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("personDetailInfo", personDetailInfo);
						intent.putExtras(bundle);
						if(GlobalConfig.mdatatypeisonline) {
							intent.putExtra("memberId", node.getId());
							intent.putExtra("photoUrl", node.getPhotoUrl());
							intent.putExtra("isOnline", node.isOnline);
						}
						myFriendPosition = position;
						startActivityForResult(intent,MY_FRIEND_PHOTO_CHANGE);
					}
				}
			}
		});
		my_friend_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				//获得node
				if(myFriendAdapter.getNodeByPosition(position).isRoot()){
					// Only root rows (friend types) open the popup; long presses on friends are
					// consumed without effect.
					mChatPopup.showAsDropUpPicMyFriend(arg1, arg1.getWidth());
				}
				return true;
			}
		});

		// 对组群增删改操作
		mChatPopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
			// Every popup item opens GroupManageActivity.
			@Override
			public void onItemClick(int position) {
				mChatPopup.dismiss();
				Intent intent = new Intent(mActivity, GroupManageActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 
	 * 刷新组织结构数据
	 */
	
	public void onClikRefresh() {
		// Offline only, and throttled to once per 30 minutes: a last sync 10 minutes ago does
		// nothing, 31 minutes ago starts one; a null sync time always proceeds.
		if(!GlobalConfig.mdatatypeisonline) {
			Calendar nowc = Calendar.getInstance();
			if (ContactFrameworkManager.getContactInstance().getLastSyncTime() == null
					|| nowc.getTimeInMillis() - ContactFrameworkManager.getContactInstance().getLastSyncTime().getTimeInMillis() > 1000 * 60 * 30) {
				// A new sync starts only when none is running and status is neither 1 nor 5; the
				// second tosyncdata argument is true when status is neither 2 nor 4.
				if (!ContactFrameworkManager.getContactInstance().isdataonsync()
						&& ContactFrameworkManager.getContactInstance().getLoginstatus() != 1 &&
						ContactFrameworkManager.getContactInstance().getLoginstatus() != 5) {
					ContactFrameworkManager.getContactInstance().tosyncdata(new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
							// Codes 1 and -1 with arg2 1 both rebuild the organisation data,
							// rebind the tree adapter, reinstall listeners and reload all pages.
							case 1:
								if (msg.arg2 == 1) {
									try {
										Log.d(TAG, "onClikRefresh() case 1 ");
										showDialog();
										if(isTreeOrg) {
											mDatas.clear();
										} else {
											if( mLinearDatas != null && mLinearDatas.size() > 2) {
												mLinearDatas.get(1).childList.clear();
											}
										}
										companyNum = 0;
										initDatas();
										if(isTreeOrg) {
											orgAdapter = new SimpleTreeAdapter<FileBean>(orgList,context, mDatas, 10,0,contactFrameworkManager);
											orgList.setAdapter(orgAdapter);
											orgAdapter.notifyDataSetChanged();
											orgAdapter.notifyDataSetInvalidated();
										} 
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									onClickStructureList();
									dismissDialog();
									onLoad();
								}
								if (msg.arg2 == -1) {
								}
								break;
							case -1:
								// arg2 为-1数据未更新，为1表示数据已更新
								if (msg.arg2 == 1) {
									try {
										Log.d(TAG, "onClikRefresh() case -1 ");
										showDialog();
										if(isTreeOrg) {
											mDatas.clear();
										} else {
											if( mLinearDatas != null && mLinearDatas.size() >= 2) {
												mLinearDatas.get(1).childList.clear();
											}
										}
										companyNum = 0;
										initDatas();
										if(isTreeOrg) {
											orgAdapter = new SimpleTreeAdapter<FileBean>(orgList,context, mDatas, 10,0,contactFrameworkManager);
											orgList.setAdapter(orgAdapter);
											orgAdapter.notifyDataSetChanged();
											orgAdapter.notifyDataSetInvalidated();
										}
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									onClickStructureList();
									dismissDialog();
									onLoad();
								}
								break;
							case 0:
								break;
							}
						}
					}, ContactFrameworkManager.getContactInstance().getLoginstatus() != 2
							&& ContactFrameworkManager.getContactInstance().getLoginstatus() != 4);
	
				} else {
					// With a sync already running, a one-shot receiver waits for
					// "contact.datachange.notify", replacing any earlier one, and unregisters
					// itself after its first matching broadcast.
					IntentFilter filter = new IntentFilter();
					filter.addAction("contact.datachange.notify");
					if (broadcastReceive != null) {
						mActivity.unregisterReceiver(broadcastReceive);
					}
					broadcastReceive = new BroadcastReceiver() {
						public void onReceive(Context arg0, Intent intent) {
							if (intent.getAction().equals("contact.datachange.notify")) {
								if (intent.getBooleanExtra("syncdatechange", false)) {
									try {
										showDialog();
										Log.d(TAG,
												"onClikRefresh() onReceive syncdatechange false");
										if(isTreeOrg) {
											mDatas.clear();
										} else {
											if( mLinearDatas != null && mLinearDatas.size() > 2) {
												mLinearDatas.get(1).childList.clear();
											}
										}
										companyNum = 0;
										initDatas();
										if(isTreeOrg) {
											orgAdapter = new SimpleTreeAdapter<FileBean>(orgList,context, mDatas, 10,0,contactFrameworkManager);
											orgList.setAdapter(orgAdapter);
											orgAdapter.notifyDataSetChanged();
											orgAdapter.notifyDataSetInvalidated();
										} else {
											if(orgLinearAdapter == null) {
												orgLinearAdapter = new  ContactsLinearAdapter(mActivity);
												if(GlobalConfig.mdatatypeisonline) {
													orgLinearAdapter.setIsShowNum(false);
												} else {
													orgLinearAdapter.setIsShowNum(true);
												}
											}
										}
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									onClickStructureList();
									dismissDialog();
									onLoad();
								}
								if (broadcastReceive != null) {
									mActivity.unregisterReceiver(broadcastReceive);
									broadcastReceive = null;
								}
							}
						}
	
					};
	
					mActivity.registerReceiver(broadcastReceive, filter);
				}
			}
		}
	}
	/**
	 * Creates addContactDialog on first use while an activity is attached.
	 */
	public void showDialog() {
		if (addContactDialog == null) {
			if(mActivity != null) {
				addContactDialog = new AddContactDialog(mActivity);
			}
		}
		if(addContactDialog != null){
			if(!mActivity.isFinishing()) {
			}
		}
	}

	public void dismissDialog() {
		// Dismisses only while the activity is not finishing.
		if(addContactDialog != null){
			if(!mActivity.isFinishing()) {
				addContactDialog.dismiss();
			}
		}
	}
	@Override
	public void onDestroy() {
		// Removes what onCreate and onClikRefresh registered, including the EventBus subscription.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (broadcastReceive != null) {
			mActivity.unregisterReceiver(broadcastReceive);
			broadcastReceive = null;
		}
		if (imgroupbroadcastReceive != null) {
			mActivity.unregisterReceiver(imgroupbroadcastReceive);
		}
		if(reloginReceive != null) {
			mActivity.unregisterReceiver(reloginReceive);
		}
	}

	/**
	 * These forwarders do nothing until initMyFriendData has created myFriendAdapter.
	 */
	public void refreshMyFriend() {
		if(myFriendAdapter != null) {
			myFriendAdapter.refreshMyFriend();
		}
	}

	public void refreshRootFriend() {
		if(myFriendAdapter != null) {
			myFriendAdapter.refreshRootFriend();
		}
	}
	
	public void deleRootFriend() {
		if(myFriendAdapter != null) {
			myFriendAdapter.deleRootFriend();
		}
	}
	
	public void reNameRootFriend() {
		if(myFriendAdapter != null) {
			myFriendAdapter.reNameRootFriend();
		}
	}

	public void refreshMyFriendGroup() {
		if(myFriendAdapter != null) {
			myFriendAdapter.refreshMyFriendGroup();
		}
	}
	
	public void reloadMyFriend() {
			// Shows the list again and rebuilds the friend types, the adapter and its listeners.
			my_friend_list.setVisibility(View.VISIBLE);
			myFriendDatas.clear();
			initMyFriendData();
			try {
				myFriendAdapter = new SimpleTreeAdapter<FileBean>(my_friend_list, context, myFriendDatas, 10,0,contactFrameworkManager);
				my_friend_list.setAdapter(myFriendAdapter);
				onMyFriendClick();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	
	private void getOnlineGroupOrMember() {
		// Requests the root level (null parent) for the key "account@ecid" with the account
		// lowercased: "ABC" with ecid "e1" gives "abc@e1". The reply arrives on handler as 1105 or
		// 1106.
		if (contactFrameworkManager == null) {
			contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		}
		contactFrameworkManager.getOnlineGroupOrMember(handler, personInfo.getAccount().toLowerCase() + "@" + settinfo.getEcid(), null,500,0);
	}
	/**
	 * 
	 * 刷新组织结构
	 */
	private void refreshOrgStructure() {
		// Refreshes the header and rebinds the organisation list: offline tree data is rebuilt
		// from local groups, linear mode only updates the member count, and a new adapter is set
		// either way before the listeners are reinstalled.
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		contactFrameworkManager.getOrgName();
		String companyName =  ActivityUtil.getPreference(mActivity, "contact.organizationname", GlobalConfig.mOrgName, false);
		if(isTreeOrg) {
			if (companyName != null) {
				
				company_name.setText(companyName);
			}
			company_name.setVisibility(View.VISIBLE);
			company_num.setVisibility(View.VISIBLE);
			orgList.setVisibility(View.VISIBLE);
		} else {
			if (companyName != null) {
				setCompanyName(companyName);
			}
			orgLinearList.setVisibility(View.VISIBLE);
		}
		
		if(!GlobalConfig.mdatatypeisonline && isTreeOrg) {
			initDatas();
		}else {
			if(!isTreeOrg) {
				companyNum = contactFrameworkManager.getALLMembersCount();
			}
		}
		try {
			if(isTreeOrg) {
				orgAdapter = new SimpleTreeAdapter<FileBean>(orgList,context, mDatas, 10,0,contactFrameworkManager);
				orgList.setAdapter(orgAdapter);
			} else {
				initOrgLinearAdapter();
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if(isTreeOrg) {
			company_num.setText(""+companyNum);
		} else {
			setCompanyNum(""+companyNum);
		}
		onClickStructureList();
	}

	
	/**
	 * Sends CONTACT_RECIVE when contacts are ready and CONTACT_ERROR otherwise.
	 */
	public void sendHandlerMsg(boolean contactIsOk) {
        if(handler != null) {
        	if(contactIsOk) {
        		handler.sendEmptyMessage(MainPadActivity.CONTACT_RECIVE);
        	} else {
        		handler.sendEmptyMessage(MainPadActivity.CONTACT_ERROR);
        	}
        }
    }
	
	public Context getContext() {
		return context;
	}

	/**
	 * Shows the spinner and disables the organisation list, the group, frequent and friend tabs
	 * and the plus button; hideProgressBarUnBlock re-enables the same set, so the two calls come
	 * in pairs.
	 */
	public void showProgressBarUnBlock() {
		circularProgress_contact.setVisibility(View.VISIBLE);
		if(isTreeOrg) {
			orgList.setEnabled(false);
		} else {
			orgLinearList.setEnabled(false);
		}
		mobark_group_textview.setEnabled(false);
		mobark_common_textview.setEnabled(false);
		mobark_myFriend_textview.setEnabled(false);
		mobark_img_second.setEnabled(false);
	}

	public void hideProgressBarUnBlock() {
		circularProgress_contact.setVisibility(View.GONE);
		if(isTreeOrg) {
			orgList.setEnabled(true);
		} else {
			orgLinearList.setEnabled(true);
		}
		mobark_group_textview.setEnabled(true);
		mobark_common_textview.setEnabled(true);
		mobark_myFriend_textview.setEnabled(true);
		mobark_img_second.setEnabled(true);
	}
	
	/**
	 * Only in tree mode; each tree adapter that exists is refreshed.
	 */
	public void refreshMySlef() {
		if(isTreeOrg) {
			if(onLineAdapter != null) {
				onLineAdapter.refreshMySelfPhoto();
			}
			if(orgAdapter != null) {
				orgAdapter.refreshMySelfPhoto();
			}
		}
	}
	public void refreshPhoto(String memberId, String photoUrl) {
		if(myFriendAdapter != null) {
			myFriendAdapter.refreshPhoto(memberId, photoUrl);
		}
		if(isTreeOrg) {
			if(onLineAdapter != null) {
				onLineAdapter.refreshPhoto(memberId, photoUrl);
			}
		}
	}
	
	//获取拼图
	private void getPuzzle(){
		// For each IM group, collects its member bitmaps from YuntxMsgManger, null ones included,
		// and stores the list in IMGroupInfoActivity.groupHeaderHashMap only when it holds more
		// than one entry.
		if(contactFrameworkManager == null){
			contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		}
		imGroupDetail = contactFrameworkManager.getAllIMGroups();
		for (int z = 0; z < imGroupDetail.size(); z++) {
			ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
			List<YuntxGroupPersionInfo> yuntxGroupPersionInfoList = YuntxMsgManger.getInstance(mActivity).getGroupPuzzle(imGroupDetail.get(z).im_groupid);
			for (int i = 0; i < yuntxGroupPersionInfoList.size(); i++) {
				if(yuntxGroupPersionInfoList.get(i).bitmap != null) {
				}
				bitmapList.add(yuntxGroupPersionInfoList.get(i).bitmap);
			}
			if(bitmapList.size() > 1){
				IMGroupInfoActivity.groupHeaderHashMap.put(imGroupDetail.get(z).im_groupid, bitmapList);
			}
		}
	}
	
	/**
	 * Row index 1 of mLinearDatas is the organisation row; nothing is set before initLinearDatas
	 * has created both rows.
	 */
	private void setCompanyName(String name) {
		if( mLinearDatas != null && mLinearDatas.size() >= 2) {
			mLinearDatas.get(1).name = name;
		}
	}
	
	/**
	 * An empty count keeps the previous value.
	 */
	private void setCompanyNum(String num) {
		if( mLinearDatas != null && mLinearDatas.size() >= 2) {
			if(!TextUtils.isEmpty(num)) {
				mLinearDatas.get(1).num = num;
			}
		}
	}
	
	private ContactsLinearAdapter orgLinearAdapter;
	private ArrayList<OrgLinearBean> mLinearDatas = new ArrayList<OrgLinearBean>();
	/**
	 * Builds a new adapter over the current mLinearDatas; since initLinearDatas replaces that
	 * list, the adapter has to be rebuilt afterwards, as the 1105 case does. Every group is
	 * expanded and passed to onHeadViewClick with 1.
	 */
	private void initOrgLinearAdapter() {
		orgLinearAdapter = new ContactsLinearAdapter(mActivity);
		if(GlobalConfig.mdatatypeisonline) {
			orgLinearAdapter.setIsShowNum(false);
		} else {
			orgLinearAdapter.setIsShowNum(true);
		}
		
      
		orgLinearAdapter.setOrgDatas(mLinearDatas);
        
        orgLinearList.setAdapter(orgLinearAdapter);
        for(int i=0;i<orgLinearAdapter.getGroupCount();i++){
        	orgLinearList.expandGroup(i);
        	orgLinearAdapter.onHeadViewClick(i, 1);
        }
	}

	 /**
	  * Builds two rows: row 0 lists the user's departments, row 1 the organisation, whose name and
	  * children are filled later. The department strings are parallel comma-separated lists read
	  * up to the shortest: ids "a,b", fullids "f1,f2" and names "Head\Sales" yield one child. Any
	  * of the three being empty leaves row 0 without children; counts are assigned only where an
	  * index exists.
	  */
	 public void initLinearDatas(String groupIdStr, String groupfullidStr, String groupnameStr,Object groupCountStr) {
		 mLinearDatas = new ArrayList<OrgLinearBean>();
        OrgLinearBean item1 = new OrgLinearBean();
        item1.imgResId = R.drawable.mobark_contacts_wdbm;
        item1.name = getString(R.string.my_department_text);
        if(!TextUtils.isEmpty(groupIdStr)
        		&& !TextUtils.isEmpty(groupfullidStr)
        		&& !TextUtils.isEmpty(groupnameStr)
        		) {
        	
        	String groupId[] = groupIdStr.split(",");
        	String groupfullid[]= groupfullidStr.split(",");
        	String groupname[] = groupnameStr.split(",");
        	String groupCount[] = null ;
        	if(groupCountStr != null) {
        		groupCount = groupCountStr.toString().split(",");
        	}
        	int minSize = Math.min(groupId.length, groupfullid.length);
        	minSize = Math.min(minSize, groupname.length);
        	for(int i = 0; i < minSize; i++) { 
        		OrgLinearChildBean child = new OrgLinearChildBean();
        		child.contactid = groupId[i];
        		child.groupfullid = groupfullid[i];
        		child.fullName = groupname[i];
        		// The regex matches one backslash and the display name is the last segment, so
        		// "Head\Sales" shows as "Sales".
        		String [] displaynameStr = groupname[i].split("\\\\");
        		child.displayname = displaynameStr[displaynameStr.length - 1]; 
        		if(groupCount != null && groupCount.length > 0 && i<groupCount.length){
        			child.num = groupCount[i];
        		}
        		item1.childList.add(child);
        	}
        }
        OrgLinearBean item2 = new OrgLinearBean();
        item2.imgResId = R.drawable.mobark_contacts_jg;
        item2.name = "";
        mLinearDatas.add(item1);
        mLinearDatas.add(item2);
    }

	/**
	 * EventBus delivers "delete" on the main thread, and the same Util refresh sequence as
	 * onLoad's local handler runs.
	 */
	public void onEventMainThread(String event) {
		if ("delete".equals(event)) {
			Util.refreshMyFriend();
			Util.refreshMyFriendGroup();
			Util.deleMyFriendGroup();
			Util.reNameRootFriend();
		}
	}
	
	// 群组更新
	public void onEventMainThread(GroupRefreshEvent refreshEvent) {
		notificationGroup();
	}
	
	/**
	 * No groups shows the placeholder; otherwise the adapter gets the new list and is set on
	 * groupList again.
	 */
	private void notificationGroup(){
		if(contactFrameworkManager != null){
			imGroupDetail = contactFrameworkManager.getAllIMGroups();
			if(imGroupDetail == null || imGroupDetail.size() == 0 ) {
				groupImg.setVisibility(View.VISIBLE);
				groupText.setVisibility(View.VISIBLE);
				contact_group_text_add.setVisibility(View.VISIBLE);
				groupNum.setVisibility(View.INVISIBLE);
			} else {
				groupNum.setVisibility(View.VISIBLE);
				groupImg.setVisibility(View.GONE);
				contact_group_text_add.setVisibility(View.GONE);
				groupText.setVisibility(View.GONE);
				groupContactAdapter.setGroupData(imGroupDetail);
				groupList.setAdapter(groupContactAdapter);
				groupNum.setText(imGroupDetail.size() + Utils.getString(R.string.contact_group_size));
			}
			groupContactAdapter.notifyDataSetChanged();
		}
	}
}
