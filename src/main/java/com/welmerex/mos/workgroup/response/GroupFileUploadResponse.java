/*
 * Reads a Reader reply for this response. A code other than "100000" fills solution and message. A
 * code equal to it fills path and url, read in that order and returned by getPath and getUrl.
 * Exceptions are logged and swallowed, and parseReader returns this.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 单个文件上传of群组
 */
public class GroupFileUploadResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;
	/** 文件下载*/
	private String url;
	/** 附件path*/
	private String path;

	@SuppressLint("NewApi")
	@Override
	public GroupFileUploadResponse parseReader(final Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				// On this branch path and url are never read, so both getters return their earlier
				// values, null on a fresh object.
				if(!"100000".equalsIgnoreCase(code)) {
					solution  = (String) reader.getPrimitiveObject("solution");
					message  = (String) reader.getPrimitiveObject("message");
					if( null == message){
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
				else
				{
					// Because path is read first, an exception here leaves url null as well.
					path  = (String) reader.getPrimitiveObject("path");
					url  = (String) reader.getPrimitiveObject("url");
				}
			} catch (Exception e) {
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): "
					+ e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the solution
	 */
	public String getSolution() {
		return solution;
	}
	
}
