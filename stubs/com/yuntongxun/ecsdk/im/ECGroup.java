/* Stand-in for the Yuntongxun IM SDK (not served): one IM group, holding its data. */
package com.yuntongxun.ecsdk.im;

public class ECGroup {
	public enum Permission {
		AUTO_JOIN, NEED_AUTH, PRIVATE
	}

	public enum Scope {
		NONE, TEMP, NORMAL, NORMAL_SENIOR, VIP
	}

	private String groupId;
	private String name;
	private String declare;
	private String owner;
	private int count;
	private String dateCreated;
	private Permission permission;
	private Scope scope;
	private boolean isNotice;
	private boolean isDiscuss;
	private boolean isDismiss;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeclare() {
		return declare;
	}

	public void setDeclare(String declare) {
		this.declare = declare;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Permission getPermission() {
		return permission;
	}

	public void setPermission(Permission permission) {
		this.permission = permission;
	}

	public Scope getScope() {
		return scope;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	/** True when the group's messages raise notifications (not muted). */
	public boolean isNotice() {
		return isNotice;
	}

	public void setIsNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}

	public boolean isDiscuss() {
		return isDiscuss;
	}

	public void setIsDiscuss(boolean isDiscuss) {
		this.isDiscuss = isDiscuss;
	}

	public boolean isDismiss() {
		return isDismiss;
	}

	public void setIsDismiss(boolean isDismiss) {
		this.isDismiss = isDismiss;
	}

	@Override
	public String toString() {
		return "ECGroup{groupId=" + groupId + ", name=" + name + ", owner=" + owner + ", count=" + count
				+ ", permission=" + permission + ", scope=" + scope + ", isNotice=" + isNotice
				+ ", isDiscuss=" + isDiscuss + "}";
	}
}
