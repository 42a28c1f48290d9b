/*
 * Reads four string totals from the response reader when the code is "100000"; any other code
 * fills only solution and message. The totals are kept as strings, exactly as the reader returns
 * them.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * 获取更多信息(我的更多数量)
 */
public class GetPersonMoreResponse extends FhContactResponse {
	private String message;
	/**
	 * 讨论组数量
	 */
	public String groupTotal;
	/**
	 * 文章数量
	 */
	public String articleTotal;
	/**
	 * 收藏数量
	 */
	public String favTotal;
	/**
	 * 草稿数量
	 */
	public String draftTotal;
	private String solution;

	@SuppressLint("NewApi")
	@Override
	public GetPersonMoreResponse parseReader(Reader reader) {

		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				// For other codes, message falls back to error_message when message is null, and
				// all four totals remain null.
				if (!"100000".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null)
						message = (String) reader.getPrimitiveObject("error_message");
					return this;
				}

				// Each value is cast to String. A non-string value throws, is logged below, and
				// leaves it and every later total null.
				articleTotal = (String) reader.getPrimitiveObject("articleTotal");
				groupTotal = (String) reader.getPrimitiveObject("groupTotal");
				favTotal = (String) reader.getPrimitiveObject("favTotal");
				draftTotal = (String) reader.getPrimitiveObject("draftTotal");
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
