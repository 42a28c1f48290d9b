/*
 * Response for message 1034 that, on a "0" result code, stores the returned encryption key
 * globally and passes it to the crypto interface.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.crpto.api.CryptoSDKManager;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.util.L;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class DataAuthRsp extends BaseJsonResponseMsg {

	public DataAuthRsp() {
		setMsgno(1034);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// the response carries the encryption key, so only the result code is logged
		L.d("DataAuthRsp", "resultcode: " + resultcode);
		if (isOK()) {
			try {
				// A missing encrykey throws JSONException, which is logged and leaves the
				// previously stored key in place.
				String string = (String) jso.get("encrykey");
				GlobalSet.encrykey = string;
				CryptoSDKManager.getInstance().getCryptoInterface().setPws(string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
