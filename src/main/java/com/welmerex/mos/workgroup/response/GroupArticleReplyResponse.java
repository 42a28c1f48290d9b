/*
 * Reads a server reply from a Reader into this object, with the inherited code picking the branch.
 * A value other than "100000" fills solution and message, while "100000" fills the public id field
 * instead. Failures are logged and swallowed, and the same instance is returned.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 回帖或回回复of帖子
 */
public class GroupArticleReplyResponse extends FhContactResponse{
	
	public String id;
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;

	@SuppressLint("NewApi")
	@Override
	public GroupArticleReplyResponse parseReader(final Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				// A null code counts as unequal here, so id stays null and the error fields are
				// tried.
				if(!"100000".equalsIgnoreCase(code)) {
					solution  = (String) reader.getPrimitiveObject("solution");
					message  = (String) reader.getPrimitiveObject("message");
					if( null == message){
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
				else
				{
					id  = (String) reader.getPrimitiveObject("id");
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
