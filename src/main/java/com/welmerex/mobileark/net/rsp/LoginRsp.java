package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.LogoInfo;
import com.welmerex.mobileark.net.obj.LocationPolicy;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.util.L;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to LOGIN (message 1001). On success it carries the session, the user, the policy (client
 * update, remembered password, MDM, location), the workbench banners and the addresses of the other
 * servers, which are put into GlobalSet. Result code "2" asks for a remote wipe, "3" means the
 * account was logged out by the server.
 */
public class LoginRsp extends BaseJsonResponseMsg {
	private String sessionid;
	private String loginid;
	private String username;
	private String needBindPhone;
	private String needIdentifyCode;
	private String pageError;
	private Policy policy;

	public LoginRsp() {
		setMsgno(1001);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// the reply carries the session and tokens, so only the result is logged
		L.d("LoginRsp", "resultcode: " + resultcode);
		if (!isOK()) {
			return;
		}
		sessionid = jso.optString("sessionid");
		loginid = jso.optString("loginid");
		username = jso.optString("username");
		needBindPhone = jso.optString("needbindphone", "0");
		needIdentifyCode = jso.optString("needidentifycode", "0");
		pageError = jso.optString("pageerror", "0");

		policy = new Policy();
		JSONObject p = jso.optJSONObject("policy");
		if (p == null) {
			p = new JSONObject();
		}
		policy.isupdateclient = p.optString("isupdateclient", "2");
		policy.updateurl = p.optString("updateurl");
		policy.releasenotes = p.optString("releasenotes");
		policy.rememberpasswd = p.optString("rememberpasswd", "1");
		policy.mdmstatus = p.optString("mdmstatus", "0");
		policy.mobileconfigurl = p.optString("mobileconfigurl");
		policy.mobileconfigmd5 = p.optString("mobileconfigmd5");
		policy.imstatus = p.optString("imstatus");
		policy.unbindflag = p.optString("unbindflag");
		policy.html5back = p.optString("html5back");
		policy.clientAutologinValidtime = p.optString("clientautologinvalidtime", "-1");
		policy.offlinelogin = p.optString("offlinelogin", "0");
		policy.eventcleandays = p.optString("eventcleandays");
		policy.imlocalmsgsavetime = p.optString("imlocalmsgsavetime", "-1");
		policy.hideOpinion = "1".equals(p.optString("hideopinion", "1"));
		policy.hideVedio = "1".equals(p.optString("hidevedio", "0"));
		LocationPolicy loc = new LocationPolicy();
		JSONObject l = p.optJSONObject("location");
		if (l != null) {
			loc.mLocation = "1".equals(l.optString("islocation"));
			loc.mImmediatelyLocation = "1".equals(l.optString("immediately"));
			loc.mInterval = l.optString("interval", loc.mInterval);
		}
		policy.mLocationPolicy = loc;

		GlobalSet.SESSIONID = sessionid;
		GlobalSet.LOGIN_ID = loginid;
		GlobalSet.USERNAME = username;
		GlobalSet.BINDPHONE = jso.optString("bindphone");
		GlobalSet.FACE_IMG_URL = jso.optString("faceimgurl");
		GlobalSet.secrettoken = jso.optString("secrettoken");
		GlobalSet.tokentimeout = jso.optString("tokentimeout");
		GlobalSet.ISPWDFORCED = "1".equals(jso.optString("ispwdforced"));
		GlobalSet.policy = policy;
		// the company's workbench banners: the image and what a tap opens
		GlobalSet.getLogoInfos().clear();
		JSONArray logos = jso.optJSONArray("logos");
		for (int i = 0; logos != null && i < logos.length(); i++) {
			LogoInfo logo = new LogoInfo();
			logo.setLogoImage(logos.optJSONObject(i).optString("logoimage"));
			logo.setLogoClick(logos.optJSONObject(i).optString("logoclick"));
			GlobalSet.getLogoInfos().add(logo);
		}

		JSONObject s = jso.optJSONObject("servers");
		if (s != null) {
			GlobalSet.PNS_URL = s.optString("pnsurl");
			GlobalSet.PNSSSL_URL = s.optString("pnssslurl");
			GlobalSet.PNSTCP_URL = s.optString("pnstcpurl");
			GlobalSet.PNS_URL_VPN = s.optString("pnsurlvpn");
			GlobalSet.PNSSSL_URL_VPN = s.optString("pnssslurlvpn");
			GlobalSet.MOSSSL_URL = s.optString("mossslurl");
			GlobalSet.BCS_URL = s.optString("bcsurl");
			GlobalSet.BCSSSL_URL = s.optString("bcssslurl");
			GlobalSet.im_ipaddress = s.optString("imipaddress");
			GlobalSet.im_port = s.optString("import");
			GlobalSet.im_lvsipaddr = s.optString("imlvsipaddr");
			GlobalSet.im_lvsport = s.optString("imlvsport");
			GlobalSet.im_fileipaddr = s.optString("imfileipaddr");
			GlobalSet.im_fileport = s.optString("imfileport");
			GlobalSet.im_ipaddress_vpn = s.optString("imipaddressvpn");
			GlobalSet.im_port_vpn = s.optString("importvpn");
			GlobalSet.im_lvsipaddr_vpn = s.optString("imlvsipaddrvpn");
			GlobalSet.im_lvsport_vpn = s.optString("imlvsportvpn");
			GlobalSet.im_fileipaddr_vpn = s.optString("imfileipaddrvpn");
			GlobalSet.im_fileport_vpn = s.optString("imfileportvpn");
		}
	}

	/** The server refuses this client version. */
	public boolean isPageError() {
		return "1".equals(pageError);
	}

	/** The device must be wiped (remote lock). */
	public boolean isBombSync() {
		return "2".equals(resultcode);
	}

	/** The account was logged out by the server. */
	public boolean isLogout() {
		return "3".equals(resultcode);
	}

	/** isupdateclient "2": the client is up to date. */
	public boolean isNotUpdate() {
		return policy != null && "2".equals(policy.isupdateclient);
	}

	/** isupdateclient "1": a newer client must be installed. */
	public boolean isForceUpdate() {
		return policy != null && "1".equals(policy.isupdateclient);
	}

	/** isupdateclient "0": a newer client may be installed. */
	public boolean isNotForceUpdate() {
		return policy != null && "0".equals(policy.isupdateclient);
	}

	public String getUpdateurl() {
		return policy == null ? null : policy.updateurl;
	}

	public String getReleasenotes() {
		return policy == null ? null : policy.releasenotes;
	}

	public String getNeedBindPhone() {
		return needBindPhone;
	}

	public String getNeedIdentifyCode() {
		return needIdentifyCode;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getLoginId() {
		return loginid;
	}

	public String getUsername() {
		return username;
	}

	public Policy getPolicy() {
		return policy;
	}
}
