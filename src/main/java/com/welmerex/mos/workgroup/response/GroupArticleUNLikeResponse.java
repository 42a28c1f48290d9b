/*
 * Parses a Reader reply: code is stored first, and only a code other than "100000" leads to
 * reading solution and message. A failure is logged and ignored, and parseReader hands back this.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 取消点赞of帖子
 */
public class GroupArticleUNLikeResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;

	@SuppressLint("NewApi")
	@Override
	public GroupArticleUNLikeResponse parseReader(final Reader reader) {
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
				// Fields read before the failing step keep their values, so solution may be set
				// while message stays null.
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
