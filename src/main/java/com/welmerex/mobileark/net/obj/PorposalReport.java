/*
 * Holds one report message with its time and a flag; a flag of "0" marks the message as the user's
 * own.
 */
package com.welmerex.mobileark.net.obj;

public class PorposalReport {
	private String message;
	private String reporttime;
	private String flag;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getReporttime() {
		return reporttime;
	}
	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	//是否为请求报告
	public boolean isMineMsg(){
		// A null flag gives false, since the literal is the receiver of equals.
		return "0".equals(flag);
	}
}
