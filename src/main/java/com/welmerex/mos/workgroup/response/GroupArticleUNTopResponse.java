/*
 * Builds this response from a Reader by storing code and, unless code equals "100000", solution
 * and message as well. Errors while reading are logged and dropped, and the method returns this.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 取消置顶of帖子
 */
public class GroupArticleUNTopResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;

	@SuppressLint("NewApi")
	@Override
	public GroupArticleUNTopResponse parseReader(final Reader reader) {
		if (reader != null) {
			try {
				// code is not declared in this class, so it is the field inherited from
				// FhContactResponse, overwritten on each call with a non-null reader.
				code = (String) reader.getPrimitiveObject("code");
				if(!"100000".equalsIgnoreCase(code)) {
					solution  = (String) reader.getPrimitiveObject("solution");
					message  = (String) reader.getPrimitiveObject("message");
					if( null == message){
						message = (String) reader.getPrimitiveObject("error_message");
					}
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
	 * @return the solution
	 */
	public String getSolution() {
		return solution;
	}
	
}
