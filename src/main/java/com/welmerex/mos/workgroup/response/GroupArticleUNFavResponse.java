/*
 * Maps a Reader reply onto this response, keeping the inherited code and, for any code other than
 * "100000", the solution and message that the getters return. Exceptions are logged with the class
 * name and swallowed, and the same instance is returned either way.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 取消收藏of帖子
 */
public class GroupArticleUNFavResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;

	@SuppressLint("NewApi")
	@Override
	public GroupArticleUNFavResponse parseReader(final Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if(!"100000".equalsIgnoreCase(code)) {
					solution  = (String) reader.getPrimitiveObject("solution");
					message  = (String) reader.getPrimitiveObject("message");
					// For example, a reply carrying only error_message still yields that text from
					// getMessage.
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
