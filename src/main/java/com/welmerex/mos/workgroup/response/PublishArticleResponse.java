/*
 * Maps a Reader reply onto this response: code first, then solution and message when code is not
 * "100000", or the id returned by getId when it is. Any exception is logged and swallowed, and
 * parseReader returns this.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 发布帖子
 */
public class PublishArticleResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;
	private String id;

	@SuppressLint("NewApi")
	@Override
	public PublishArticleResponse parseReader(final Reader reader) {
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
					// One call fills either id or the error fields, never both, so after a
					// "100000" reply getMessage and getSolution stay null on a fresh object.
					id =  (String) reader.getPrimitiveObject("id");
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
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @return the solution
	 */
	public String getSolution() {
		return solution;
	}
	
}
