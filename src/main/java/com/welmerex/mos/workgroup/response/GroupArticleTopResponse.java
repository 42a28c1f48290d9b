/*
 * Copies a Reader reply into code, solution and message; solution and message are read only when
 * code differs from "100000", otherwise they stay null. parseReader logs and swallows exceptions
 * and returns this for chaining.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 置顶of帖子
 */
public class GroupArticleTopResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;

	@SuppressLint("NewApi")
	@Override
	public GroupArticleTopResponse parseReader(final Reader reader) {
		// With a null reader nothing is read and each field keeps its earlier value.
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
