/*
 * Reads the two message settings, reply and notice, from the response reader and normalises each
 * to "1" or "0". Codes other than "100000" fill only solution and message instead.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

/**
 * 消息配置信息接口类
 */
public class GetWorkGroupMsgConfigResponse extends FhContactResponse {
	private String message;
	public String reply;
	public String notice;
	private String solution;

	@SuppressLint("NewApi")
	@Override
	public GetWorkGroupMsgConfigResponse parseReader(Reader reader) {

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

				// A missing or empty reply defaults to "1", "1" stays "1", and any other value
				// becomes "0". For example, "2" gives "0" and null gives "1".
				reply = (String) reader.getPrimitiveObject("reply");
				if (StringUtil.areNotEmpty(reply)) {
					if ("1".equalsIgnoreCase(reply))
						reply = "1";
					else
						reply = "0";
				} else {
					reply = "1";
				}

				// notice follows the same rule. Both fields end up as "1" or "0" unless an
				// exception stops parsing first, which leaves the unread ones null.
				notice = (String) reader.getPrimitiveObject("notice");
				if (StringUtil.areNotEmpty(notice)) {
					if ("1".equalsIgnoreCase(notice))
						notice = "1";
					else
						notice = "0";
				} else {
					notice = "1";
				}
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
