/*
 * Holds one contact-tree node: its ids, display data and check state, plus parent and child links
 * that make the tree walkable. Expansion and depth are worked out through these links. Folding
 * spreads down through the children, and the level counts parents up to the root. The links are
 * set from outside through setParent and setChildren, and pId is stored but not used here to find
 * the parent.
 */
package com.welmerex.mobileark.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the contact tree: a group ("group", "myFriendGroup") or a member ("member",
 * "myFriendMember").
 */
public class Node {

	private String id;
	private String pId;
	private String name;
	private String mShortPY;
	private String type;
	private int num = -1;
	private String onLineRate;
	private String photoUrl;
	private boolean checked;
	private boolean expand;
	private Node parent;
	/**
	 * Starts empty, so a new node is a leaf. setChildren replaces the list object itself, so later
	 * changes to the passed list show up here.
	 */
	private List<Node> children = new ArrayList<Node>();

	public String im_account;
	public boolean isOnline;

	public Node() {
	}

	public Node(String id, String pId, String name, String mShortPY, String type, int num) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.mShortPY = mShortPY;
		this.type = type;
		this.num = num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getmShortPY() {
		return mShortPY;
	}

	public void setmShortPY(String mShortPY) {
		this.mShortPY = mShortPY;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** Member count of a group, -1 when not known. */
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/** "online/all" text of a friend group. */
	public String getOnLineRate() {
		return onLineRate;
	}

	public void setOnLineRate(String onLineRate) {
		this.onLineRate = onLineRate;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpand() {
		return expand;
	}

	/** Folding a node also folds everything under it. */
	public void setExpand(boolean expand) {
		this.expand = expand;
		// Only folding recurses: expanding a node leaves its children as they were, so a child
		// folded earlier stays folded.
		if (!expand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}

	/**
	 * Rootness follows the parent link alone, not pId, so a node whose parent was never set counts
	 * as a root.
	 */
	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** Depth in the tree, 0 for a top-level node. */
	public int getLevel() {
		// Climbs one parent per call: a member under a group under a top-level group gets 0 + 1 +
		// 1 = 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
