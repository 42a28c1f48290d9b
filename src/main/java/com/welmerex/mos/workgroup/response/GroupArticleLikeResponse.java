/*
 * Fills this response from a Reader: parseReader stores the inherited code and, only when code is
 * not "100000", also reads solution and message for the two getters. Any exception is passed to
 * Log.debugMessagePush with the class name and swallowed, so the call returns this even after a
 * failure.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 点赞of帖子
 */
public class GroupArticleLikeResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;

	@SuppressLint("NewApi")
	@Override
	public GroupArticleLikeResponse parseReader(final Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if(!"100000".equalsIgnoreCase(code)) {
					solution  = (String) reader.getPrimitiveObject("solution");
					message  = (String) reader.getPrimitiveObject("message");
					// The message key wins; error_message is read only when message came back
					// null.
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
