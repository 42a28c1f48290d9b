/*
 * Parses the response of a delete call that returns an id. For code "100000" it reads that id; for
 * any other code it fills solution and message, with message falling back to error_message.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 删除批注类
 */
public class GroupArticleDelReplyResponse extends FhContactResponse {
	private String message;
	public String id;
	private String solution;

	@SuppressLint("NewApi")
	@Override
	public GroupArticleDelReplyResponse parseReader(Reader reader) {

		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if (!"100000".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null)
						message = (String) reader.getPrimitiveObject("error_message");
					return this;
				}

				// id is read only on the "100000" path. It stays null for other codes, or when the
				// value is not a String and the cast throws.
				id = (String) reader.getPrimitiveObject("id");

			} catch (Exception ex) {
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + ex.getMessage());
			}

		}
		return this;
	}

	/**
	 * 获取反馈消息
	 * 
	 * @return
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 获取建议内容
	 * 
	 * @return
	 */
	public String getSolution() {
		return solution;
	}

}
