package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.manager.TreeListViewAdapter;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contact trees: the organisation (groups and members, loaded a level at a time with
 * addExtraNode) and the friends (friend groups and friends, type "friend"). In pick mode (mode
 * 1) members carry a check box: checked when picked (node flag, row flag, picked ids or tags),
 * disabled for oneself and for the members a group already has (type "group").
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
	private static final String FRIEND_GROUP = "myFriendGroup", FRIEND_MEMBER = "myFriendMember";
	private final int mode;
	private final ContactFrameworkManager manager;
	private String type = "";
	private String myId = "";
	private List<String> listId = new ArrayList<String>();
	private List<String> tagList = new ArrayList<String>();
	private SparseArray<Boolean> isSelected = new SparseArray<Boolean>();
	private LinearLayout chipBar;
	private final Set<String> memberIds = new HashSet<String>();
	private Calendar lastSyncTime = Calendar.getInstance();

	/** mode: 0 browse, 1 pick people. */
	public SimpleTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel, int mode,
			ContactFrameworkManager manager) throws IllegalArgumentException, IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel);
		this.mode = mode;
		this.manager = manager;
	}

	/** "group": picking for a group (setContactData gives its members); "friend": the friend tree. */
	public void setType(String type) {
		this.type = type;
	}

	/** The members the group already has. */
	public void setContactData(ArrayList<EnterDetailInfo> members) {
		memberIds.clear();
		if (members != null) {
			for (EnterDetailInfo m : members) {
				if (m != null) {
					memberIds.add(m.mID);
				}
			}
		}
	}

	/** The user's own member id. */
	public void setId(String id) {
		myId = id == null ? "" : id;
	}

	public void setListId(List<String> listId) {
		this.listId = listId;
	}

	public List<String> getListId() {
		return listId;
	}

	public void setTag(List<String> tagList) {
		this.tagList = tagList;
	}

	public List<String> getTag() {
		return tagList;
	}

	public void setSelected(SparseArray<Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	/** The bar of picked people (chips tagged with the member id). */
	public void setView(LinearLayout chipBar, HorizontalScrollView scrollView, TextView num) {
		this.chipBar = chipBar;
	}

	public Node getNodeByPosition(int position) {
		return mNodes.get(position);
	}

	/** Folds or unfolds the node. */
	public void setNodeExpand(Node node) {
		node.setExpand(!node.isExpand());
		refreshNodes();
	}

	/** Time the friends' online state was last refreshed. */
	public Calendar getLastSyncTime() {
		return lastSyncTime;
	}

	public void addExtraNode(int position, String id, String pid, String name, String pinyin, String nodeType,
			int num, boolean checked, String photo, boolean isOnline) {
		addExtraNode(position, id, pid, name, pinyin, nodeType, num, checked, photo, isOnline, null);
	}

	public void addExtraNode(int position, String id, String pid, String name, String pinyin, String nodeType,
			int num, boolean checked, String photo, String imAccount) {
		addExtraNode(position, id, pid, name, pinyin, nodeType, num, checked, photo, false, imAccount);
	}

	/**
	 * Adds a child under the node shown at position (as its first child) and unfolds that node.
	 * Children are added last one first.
	 */
	public void addExtraNode(int position, String id, String pid, String name, String pinyin, String nodeType,
			int num, boolean checked, String photo, boolean isOnline, String imAccount) {
		Node parent = mNodes.get(position);
		Node node = new Node(id, pid, name, pinyin, nodeType, num);
		node.setChecked(checked);
		node.setPhotoUrl(photo);
		node.isOnline = isOnline;
		node.im_account = imAccount;
		node.setParent(parent);
		parent.getChildren().add(0, node);
		mAllNodes.add(mAllNodes.indexOf(parent) + 1, node);
		parent.setExpand(true);
		refreshNodes();
	}

	/** Reloads the friends of the unfolded friend groups (friends added or removed). */
	public void refreshMyFriend() {
		rebuildFriendTree();
	}

	/** Reloads the friend groups (one added). */
	public void refreshRootFriend() {
		rebuildFriendTree();
	}

	/** Reloads the friend groups (one deleted). */
	public void deleRootFriend() {
		rebuildFriendTree();
	}

	/** Reloads the friend groups (one renamed). */
	public void reNameRootFriend() {
		rebuildFriendTree();
	}

	/** Reloads the friend groups and their counts. */
	public void refreshMyFriendGroup() {
		rebuildFriendTree();
	}

	/** Takes the friends' online state from the contact database again. */
	public void refreshOnLine() {
		rebuildFriendTree();
		lastSyncTime = Calendar.getInstance();
	}

	/** Rebuilds the friend tree from the contact database, keeping the unfolded groups unfolded. */
	private void rebuildFriendTree() {
		if (!"friend".equals(type)) {
			return;
		}
		Set<String> expanded = new HashSet<String>();
		for (Node n : mAllNodes) {
			if (n.isRoot() && n.isExpand()) {
				expanded.add(n.getId());
			}
		}
		mAllNodes.clear();
		ArrayList<FriendtypeHandleResponse.TypeInfo> groups = manager.queryIMTypeInfos();
		if (groups != null) {
			for (FriendtypeHandleResponse.TypeInfo group : groups) {
				Node g = new Node(group.typeid, "-1", group.typename, "", "group", -1);
				g.setOnLineRate(group.onlinecount + "/" + group.allcount);
				mAllNodes.add(g);
				if (expanded.contains(group.typeid)) {
					g.setExpand(true);
					ArrayList<GetMyFriendResponse.FriendInfo> friends = manager.queryIMFriendInfos(group.typeid);
					if (friends != null) {
						for (GetMyFriendResponse.FriendInfo f : friends) {
							Node m = new Node(f.reqmemberid, group.typeid,
									TextUtils.isEmpty(f.reqname) ? f.reqloginid : f.reqname, f.reqjianpin,
									FRIEND_MEMBER, -1);
							m.setPhotoUrl(f.reqphoto);
							m.im_account = f.reqimaccount;
							m.isOnline = f.isonline;
							m.setParent(g);
							g.getChildren().add(m);
							mAllNodes.add(m);
						}
					}
				}
			}
		}
		refreshNodes();
	}

	/** New photo of a member. */
	public void refreshPhoto(String memberId, String photoUrl) {
		for (Node n : mAllNodes) {
			if (memberId != null && memberId.equals(n.getId())) {
				n.setPhotoUrl(photoUrl);
			}
		}
		notifyDataSetChanged();
	}

	/** The user's own row takes the photo of the contact database. */
	public void refreshMySelfPhoto() {
		EnterDetailInfo me = manager.getMemberByMemberID(GlobalConfig.memeberId);
		if (me != null) {
			refreshPhoto(me.mID, me.mPhoto);
		}
	}

	private boolean isMember(Node node) {
		return "member".equals(node.getType()) || FRIEND_MEMBER.equals(node.getType());
	}

	private int dp(int v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(mContext);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(12) + node.getLevel() * dp(20), dp(10), dp(12), dp(10));
		if (isMember(node)) {
			CircleView head = new CircleView(mContext);
			head.setGravity(Gravity.CENTER);
			head.setTextColor(Color.WHITE);
			IMUtil.setIconText(head, node.getmShortPY(), node.getName());
			row.addView(head, new LinearLayout.LayoutParams(dp(36), dp(36)));
			if (!TextUtils.isEmpty(node.getPhotoUrl())) {
				ImageView photo = new ImageView(mContext);
				IMUtil.setimage(node.getPhotoUrl(), photo);
				row.removeView(head);
				row.addView(photo, new LinearLayout.LayoutParams(dp(36), dp(36)));
			}
		} else {
			TextView arrow = new TextView(mContext);
			arrow.setText(node.isExpand() ? "\u25BE" : "\u25B8");
			arrow.setPadding(0, 0, dp(8), 0);
			row.addView(arrow);
		}
		TextView name = new TextView(mContext);
		name.setText(node.getName());
		name.setTextColor(Color.BLACK);
		name.setPadding(dp(8), 0, dp(8), 0);
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		if (FRIEND_MEMBER.equals(node.getType()) && !node.isOnline) {
			name.setAlpha(0.5f);
		}
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (!isMember(node)) {
			TextView count = new TextView(mContext);
			count.setTextSize(12);
			count.setText(node.getOnLineRate() != null ? node.getOnLineRate()
					: node.getNum() >= 0 ? String.valueOf(node.getNum()) : "");
			row.addView(count);
		} else if (mode == 1) {
			ImageView check = new ImageView(mContext);
			Boolean rowFlag = isSelected.get(position);
			if (node.getId() != null && (node.getId().equals(myId) || ("group".equals(type) && memberIds.contains(node.getId())))) {
				check.setImageResource(R.drawable.mobark_checkbox_disable);
			} else if (node.getChecked() || (rowFlag != null && rowFlag) || listId.contains(node.getId())
					|| tagList.contains(node.getId()) || (chipBar != null && chipBar.findViewWithTag(node.getId()) != null)) {
				check.setImageResource(R.drawable.mobark_checkbox_on);
			} else {
				check.setImageResource(R.drawable.mobark_checkbox);
			}
			row.addView(check);
		}
		return row;
	}
}
