/*
 * Parses a delete-article result that carries no data beyond the code. The code goes into the
 * inherited field; any code other than "100000" also fills solution and message, with message
 * falling back to error_message.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 删除工作组文章响应类
 */
public class GroupArticleDelResponse extends FhContactResponse {
	private String message;
	private String solution;

	@SuppressLint("NewApi")
	@Override
	public GroupArticleDelResponse parseReader(Reader reader) {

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

			} catch (Exception ex) {
				// Failures are only logged, so callers see whatever code and messages were set
				// before the exception.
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
