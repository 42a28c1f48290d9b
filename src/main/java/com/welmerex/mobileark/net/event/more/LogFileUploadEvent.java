/*
 * Describes one upload of a zipped log file that can resume from a byte position. The headers
 * carry the file ID from the previous round, the total length, the start index, the file name and
 * suffix, the device serial and a URL-encoded note. getFileEntity supplies the file body starting
 * at that index. Callers set LogZipPath and these fields before the request is built; an empty
 * index means no body is produced.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.entity.FileByPointEntity;
import com.welmerex.mobileark.net.event.BaseRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class LogFileUploadEvent extends BaseRequest {

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String fileid = "";// 文件上次通知后得到的ID，第一个包可为空
	public long length;// 压缩包大小
	public String index = "";// 上传的字节开始位置（单位字节）

	public String fileName = "";// 压缩包文件名
	public String type = "";// 压缩包文件名后缀
	public String Content_Type = "";
	public String note = "";
	
	public String LogZipPath;

	public String getLogZipPath() {
		return LogZipPath;
	}

	public void setLogZipPath(String logZipPath) {
		LogZipPath = logZipPath;
	}

	public LogFileUploadEvent() {
		super(36867);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();

		headList.add(new BasicHeader("Connection", "close"));
		headList.add(new BasicHeader("fileid", fileid));
		// length is a long, so it is sent as a decimal string; the default 0 goes out as "0".
		headList.add(new BasicHeader("length", "" + length));
		headList.add(new BasicHeader("index", index));
		headList.add(new BasicHeader("fileName", fileName));
		headList.add(new BasicHeader("type", type));
		headList.add(new BasicHeader("Content-Type", "application/octet-stream"));// application/octet-stream表示任意二进制流
		headList.add(new BasicHeader("esn", AppConstant.getImei(Global
				.getInstance().getContext())));// 手机序列号
		try {
			// A note is URL-encoded as UTF-8 so non-ASCII text can travel in a header value; a
			// null or empty note is sent as an empty value.
			if (StringUtils.isNotEmpty(note)) {
				headList.add(new BasicHeader("note", URLEncoder.encode(note,
						"utf-8")));
			} else {
				headList.add(new BasicHeader("note", ""));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return headList;
	}

	public FileByPointEntity getFileEntity() {

		FileByPointEntity fileEntity = null;
		// A null or empty index returns null, so no body is attached.
		if (StringUtils.isEmpty(index))
			return fileEntity;

		// LogZipPath must be set once index is non-empty; a missing file or a directory also
		// yields null.
		File upfile = new File(LogZipPath);
		if (upfile != null && upfile.exists() && !upfile.isDirectory()) {
			try {
				// index counts from 1, so the offset passed on is one less: index "1" starts at
				// byte 0 and index "1025" at byte 1024. A non-numeric index is printed and null is
				// returned.
				int startOffset = Integer.parseInt(index);
				fileEntity = new FileByPointEntity(upfile, startOffset - 1,
						"multipart/form-data");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return fileEntity;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
