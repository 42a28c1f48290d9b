/*
 * Turns a reply's "param" items under "params" into a list of SysParam name and value pairs.
 * Unlike the other contact responses, parseReader reads the list whatever the code is, and
 * exceptions are only logged.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply carrying system parameters (name and value), as the login answer does under
 * params.param.
 */
public class GetSysParamResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656422L;
	private List<SysParam> sysParams;

	@SuppressWarnings("unchecked")
	public GetSysParamResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				// Read even when the code is not "1", so callers decide from getCode whether to
				// trust it.
				sysParams = (List<SysParam>) reader.getListObjects("params", "param", SysParam.class);
			} catch (Exception e) {
				Log.debugMessagePush("GetSysParamResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public List<SysParam> getSysParams() {
		return sysParams;
	}

	/**
	 * One system parameter, e.g. name "license.modules".
	 */
	public static final class SysParam implements Serializable {
		private static final long serialVersionUID = 8944888654436656423L;
		public String name;
		public String value;

		public SysParam parseReader(Reader reader) {
			if (reader != null) {
				name = (String) reader.getPrimitiveObject("name");
				Object v = reader.getPrimitiveObject("value");
				// String.valueOf turns a number or boolean value into text, e.g. true becomes
				// "true".
				value = v == null ? null : String.valueOf(v);
			}
			return this;
		}
	}
}
