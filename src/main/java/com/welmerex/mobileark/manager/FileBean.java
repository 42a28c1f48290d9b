package com.welmerex.mobileark.manager;

/**
 * A row given to the contact tree (TreeListViewAdapter): a group or member with its parent id
 * ("-1" / "0" = top level), name, pinyin, type and member count or "online/all" text.
 */
public class FileBean {

	private String id;
	private String pId;
	private String label;
	private String pinyin;
	private String type;
	private int num;
	private String onLineRate;

	public FileBean(String id, String pId, String label, String pinyin, String type, int num) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.pinyin = pinyin;
		this.type = type;
		this.num = num;
	}

	public FileBean(String id, String pId, String label, String pinyin, String type, String onLineRate) {
		this(id, pId, label, pinyin, type, -1);
		this.onLineRate = onLineRate;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getLabel() {
		return label;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getType() {
		return type;
	}

	public int getNum() {
		return num;
	}

	public String getOnLineRate() {
		return onLineRate;
	}
}
