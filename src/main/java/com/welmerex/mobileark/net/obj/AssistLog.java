/*
 * Holds one assist record, made of an upload type code and its time, for display.
 */
package com.welmerex.mobileark.net.obj;

public class AssistLog {
	private int assisttype;
	private String createtime;
	public int getAssisttype() {
		return assisttype;
	}
	public void setAssisttype(int assisttype) {
		this.assisttype = assisttype;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		// Stores the time with a label in front, so getCreatetime returns the labelled text.
		String time = "上传时间：";
		this.createtime = time + createtime;
	}
	
	public String getAssisttypeName() {
		
		// 2 names a log upload, 1 an image upload, and any other code is unknown.
		return assisttype == 2 ? "上传日志成功": (assisttype == 1 ? "上传图片成功" : "未知");
	}
	
}
