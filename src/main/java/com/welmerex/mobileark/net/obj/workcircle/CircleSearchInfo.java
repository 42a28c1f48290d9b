package com.welmerex.mobileark.net.obj.workcircle;

/**
 * One article found by the work-circle search: title, time, text and picture.
 */
public class CircleSearchInfo {
	private String articleTitle;
	private String articleTime;
	private String articleDetail;
	private String articleImg;

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public String getArticleTime() {
		return articleTime;
	}

	public String getArticleDetail() {
		return articleDetail;
	}

	public String getArticleImg() {
		return articleImg;
	}
}
