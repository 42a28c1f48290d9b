package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Base of every request to the MA server: a JSON body POSTed to https://ip:port/services/ma
 * (address from the settings), identified by the "cmd" header each subclass adds.
 */
public class BaseRequest {
	/** command code of the request */
	protected int cmdId;
	protected JSONObject json = new JSONObject();
	protected ArrayList<Header> headList = new ArrayList<Header>();

	public BaseRequest(int cmdId) {
		this.cmdId = cmdId;
	}

	public int getCmdId() {
		return cmdId;
	}

	public String getUrl() throws CusHttpException {
		OaSetInfo set = Global.getInstance().getSettinfo();
		// No server set yet: the request cannot be sent
		if (StringUtils.isEmpty(set.getIp())) {
			throw new CusHttpException(1005);
		}
		return "https://" + set.getIp() + ":" + getPort() + "/services/ma";
	}

	public int getPort() {
		try {
			String port = String.valueOf(Global.getInstance().getSettinfo().getPort());
			// "8443.0" counts as 8443
			return (int) Double.parseDouble(port);
		} catch (Exception e) {
			return 443;
		}
	}

	public ArrayList<Header> getHttpReqHead() {
		headList.clear();
		headList.add(new BasicHeader("ecid", Global.getInstance().getSettinfo().getEcid()));
		if (StringUtils.isNotEmpty(GlobalSet.getSESSIONID())) {
			headList.add(new BasicHeader("sessionid", GlobalSet.getSESSIONID()));
		}
		return headList;
	}

	public String getHttpReqBody() {
		json = new JSONObject();
		return json.toString();
	}
}
