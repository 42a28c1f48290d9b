/*
 * Reads a Reader reply into code and then, depending on whether code equals "100000", either
 * uploadId or the pair solution and message. Each getter returns the field as set; failures are
 * logged and swallowed, and parseReader returns this.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 群组分布上传of初始化
 */
public class GroupMultiuploadInitiateResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;
	/** uploadId*/
	private String uploadId;

	@SuppressLint("NewApi")
	@Override
	public GroupMultiuploadInitiateResponse parseReader(final Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if(!"100000".equalsIgnoreCase(code)) {
					solution  = (String) reader.getPrimitiveObject("solution");
					message  = (String) reader.getPrimitiveObject("message");
					if( null == message){
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
				else
				{
					// uploadId is filled only on this path, so getuploadId returns null after any
					// other code, a null reader or a failed read.
					uploadId  = (String) reader.getPrimitiveObject("uploadId");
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
	 * @return the uploadId
	 */
	public String getuploadId() {
		return uploadId;
	}

	/**
	 * @return the solution
	 */
	public String getSolution() {
		return solution;
	}
	
}
