/*
 * Carries the detail view of a single application: its identity, type, category, rating, release
 * date, update log, file size, download URL, screenshots and comments, each reached through a
 * plain getter and setter. Unlike AppDataInfo, it keeps screenshot URLs in a list and the rating
 * as a float, and it holds no install state. isExmobi, isAndroid and isHtml5 test the private
 * apptype against the same codes AppDataInfo uses: "1", "2" and "4".
 */
package com.welmerex.mobileark.net.obj;

import java.util.ArrayList;

public class AppDetail {

	/**
	 * Kept as a string that starts as "0", so a detail that is never filled in still shows zero
	 * installs.
	 */
	public String installedCount = "0";// 应用安装量

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBriefdescription() {
		return briefdescription;
	}

	public void setBriefdescription(String briefdescription) {
		this.briefdescription = briefdescription;
	}

	public float getStarnumber() {
		return starnumber;
	}

	public void setStarnumber(float starnumber) {
		this.starnumber = starnumber;
	}

	public ArrayList<AppCommentInfo> getCommentinfos() {
		return commentinfos;
	}

	public void setCommentinfos(ArrayList<AppCommentInfo> commentinfos) {
		this.commentinfos = commentinfos;
	}

	public ArrayList<String> getScreenshoturls() {
		return screenshoturls;
	}

	public void setScreenshoturls(ArrayList<String> screenshoturls) {
		this.screenshoturls = screenshoturls;
	}

	public String getReleasedate() {
		return releasedate;
	}

	public void setReleasedate(String releasedate) {
		this.releasedate = releasedate;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getUpdatelog() {
		return updatelog;
	}

	public void setUpdatelog(String updatelog) {
		this.updatelog = updatelog;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getInstalledCount() {
		return installedCount;
	}

	public void setInstalledCount(String installedCount) {
		this.installedCount = installedCount;
	}

	private String appcategory;
	private String appcategoryuuid;
	private String appid;
	private String appname;
	private String version;
	private String apptype;
	private String artworkurl;
	private String author;
	private String html5opentype;
	private String html5url;
	private String thirdhttpurl;
	/**
	 * Raw flag text; this class does not interpret it, while AppDataInfo does so in
	 * isNotNeedUpdate and isForcedUpdate.
	 */
	private String updateflag;
	/**
	 * A float, unlike AppDataInfo's string starnumber, so a rating such as 3.5 keeps its fraction.
	 */
	private float starnumber;// 应用评分
	private String releasedate;// 上架时间
	private String updatelog;// 更新日志
	private String comments;
	private String downloadurl;
	private String briefdescription;
	/**
	 * The two lists stay null until their setters run. The getters return the same list object
	 * that was set, so changes made through it show up here.
	 */
	private ArrayList<String> screenshoturls;
	private String filesize;
	private ArrayList<AppCommentInfo> commentinfos;

	public void setAppcategory(String appcategory) {
		this.appcategory = appcategory;
	}

	public void setAppcategoryuuid(String appcategoryuuid) {
		this.appcategoryuuid = appcategoryuuid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public void setArtworkurl(String artworkurl) {
		this.artworkurl = artworkurl;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setHtml5opentype(String html5opentype) {
		this.html5opentype = html5opentype;
	}

	public void setHtml5url(String html5url) {
		this.html5url = html5url;
	}

	public void setThirdhttpurl(String thirdhttpurl) {
		this.thirdhttpurl = thirdhttpurl;
	}

	public void setUpdateflag(String updateflag) {
		this.updateflag = updateflag;
	}

	public String getAppcategory() {
		return appcategory;
	}

	public String getAppcategoryuuid() {
		return appcategoryuuid;
	}

	public String getAppid() {
		return appid;
	}

	public String getAppname() {
		return appname;
	}

	public String getApptype() {
		return apptype;
	}

	public String getArtworkurl() {
		return artworkurl;
	}

	public String getAuthor() {
		return author;
	}

	public String getHtml5opentype() {
		return html5opentype;
	}

	public String getHtml5url() {
		return html5url;
	}

	public String getThirdhttpurl() {
		return thirdhttpurl;
	}

	public String getUpdateflag() {
		return updateflag;
	}

	/**
	 * A null apptype gives false; the code must match exactly, so "01" does not count.
	 */
	public boolean isExmobi() {
		boolean isexmobi = (null != apptype && "1".equals(apptype)) ? true
				: false;
		return isexmobi;
	}

	/**
	 * Exact match on "2"; a null apptype gives false.
	 */
	public boolean isAndroid() {
		boolean isandroid = (null != apptype && "2".equals(apptype)) ? true
				: false;
		return isandroid;
	}

	public boolean isHtml5() {
		boolean ishtml5 = (null != apptype && "4".equals(apptype)) ? true
				: false;
		return ishtml5;
	}

}
