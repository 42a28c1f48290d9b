/*
 * Builds the photo upload. The headers add cmd MODIFYFAVICON and a JPEG content type, and the
 * payload comes from getFileEntity rather than a JSON body.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;

/**
 * Uploads the user's new photo (MODIFYFAVICON): the body is the JPEG file at iconpath.
 */
public class ModifyFaviconEvent extends BaseRequest {
	/**
	 * Must be set before getFileEntity is called. A null path makes the File constructor throw.
	 */
	public String iconpath;

	public ModifyFaviconEvent() {
		super(12329);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "MODIFYFAVICON"));
		headList.add(new BasicHeader("Content-Type", "image/jpeg"));
		return headList;
	}

	public FileEntity getFileEntity() {
		// The file is not read or checked here. The entity refers to it by path and is typed
		// image/jpeg.
		return new FileEntity(new File(iconpath), ContentType.create("image/jpeg"));
	}
}
