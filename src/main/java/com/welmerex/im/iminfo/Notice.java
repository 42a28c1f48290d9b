/*
 * Plain value holder: every field is private and written only through its own setter, which stores
 * the argument as given with no check or conversion, so unset strings stay null and unset ints
 * stay 0.
 */
package com.welmerex.im.iminfo;

/**
 * A row of the old IM notice table (see YuntxMsgManger.parseNotice).
 */
public class Notice {
	/**
	 * All fields but noticeType, attachmentCount and status are kept as text, including the ones
	 * whose names read as flags, counts or lengths, so a caller must pass those already as
	 * strings.
	 */
	private String id;
	private String content;
	private String title;
	private String from;
	private String fromName;
	private String to;
	private String noticeTime;
	/**
	 * The three int fields stay 0 when their setter is never called, which cannot be told apart
	 * from a stored 0.
	 */
	private int noticeType;
	private int attachmentCount;
	private String contentType;
	private String groupTalkId;
	private String noticeGuid;
	private String noticeReceivers;
	private int status;
	private String isShowOnList;
	private String isNoDisturb;
	private String groupId;
	private String mFileType;
	private String isSendSuccessed;
	private String download;
	private String attachId;
	private String audioTimeLength;
	private String audioFileIsRead;

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setGroupTalkId(String groupTalkId) {
		this.groupTalkId = groupTalkId;
	}

	public void setNoticeGuid(String noticeGuid) {
		this.noticeGuid = noticeGuid;
	}

	public void setNoticeReceivers(String noticeReceivers) {
		this.noticeReceivers = noticeReceivers;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsShowOnList(String isShowOnList) {
		this.isShowOnList = isShowOnList;
	}

	public void setIsNoDisturb(String isNoDisturb) {
		this.isNoDisturb = isNoDisturb;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * The setter keeps the field's m prefix in its name, so code that fills the object by setter
	 * name must use the spelling setmFileType.
	 */
	public void setmFileType(String mFileType) {
		this.mFileType = mFileType;
	}

	public void setIsSendSuccessed(String isSendSuccessed) {
		this.isSendSuccessed = isSendSuccessed;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public void setAudioTimeLength(String audioTimeLength) {
		this.audioTimeLength = audioTimeLength;
	}

	public void setAudioFileIsRead(String audioFileIsRead) {
		this.audioFileIsRead = audioFileIsRead;
	}
}
