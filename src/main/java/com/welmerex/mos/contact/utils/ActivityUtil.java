package com.welmerex.mos.contact.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.request.CheckMemberRequest;
import com.welmerex.mos.contact.request.LoginRequest;
import com.welmerex.mos.contact.response.CheckMemberResponse;
import com.welmerex.mos.contact.response.GetSysParamResponse;
import com.welmerex.mos.contact.response.LoginResponse;

import java.util.HashMap;

/**
 * Preferences of the contact module, and the contact server login and update check. The
 * preferences live in the app's default preferences, the same store as
 * com.welmerex.util.ActivityUtil's; every caller passes false for the last flag.
 */
public class ActivityUtil {

	public static String getPreference(Context context, String key, String defValue, boolean flag) {
		return com.welmerex.util.ActivityUtil.getPreference(context, key, defValue);
	}

	public static void setPreference(Context context, String key, String value, boolean flag) {
		com.welmerex.util.ActivityUtil.savePreference(context, key, value);
	}

	/**
	 * Logs in to the MOS server on a new thread. The handler gets 1000 with the LoginResponse, or
	 * 1001 with the error text (arg1 1 when the server refused the login). On success the session, the user's ids, groups and policy, the IM
	 * account and the licensed modules are kept where the contact and IM code read them.
	 */
	public static void executeLogInThread(final Context context, final String username, final String pwd,
			final Handler handler, final String token) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1001;
				try {
					LoginRequest request = new LoginRequest(context);
					request.put("username", username);
					request.put("password", pwd);
					request.put("token", token);
					LoginResponse rsp = new DefaultFhClient(Constants.MOSURL, null, null, "json", false)
							.execute(request);
					String code = rsp.getCode();
					if ("1".equals(code) || "2".equals(code) || "3".equals(code) || "4".equals(code)) {
						saveLogin(context, username, rsp);
						msg.what = 1000;
						msg.obj = rsp;
					} else {
						// the server refused the login (arg1 1), as opposed to not answering
						msg.arg1 = 1;
						msg.obj = rsp.getMessage() != null ? rsp.getMessage() : rsp.getMsg();
					}
				} catch (ApiException e) {
					msg.obj = e.getErrMsg();
				} catch (Exception e) {
					msg.obj = e.getMessage();
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private static void saveLogin(Context context, String username, LoginResponse rsp) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (rsp.getSysParams() != null) {
			for (GetSysParamResponse.SysParam param : rsp.getSysParams()) {
				params.put(param.name, text(param.value));
			}
		}
		GlobalConfig.mSessionId = text(rsp.getSessionId());
		GlobalConfig.mDataFileName = username + "_" + GlobalConfig.mDataFileBaseName;
		GlobalConfig.memeberId = text(rsp.getMemberId());
		GlobalConfig.userId = text(rsp.getUserId());
		GlobalConfig.user_displayname = text(rsp.getUserName());
		GlobalConfig.groupId = text(rsp.getGroupId());
		GlobalConfig.groupfullid = text(rsp.getGroupfullid());
		GlobalConfig.groupname = text(rsp.getGroupname());
		GlobalConfig.contactpolicy = rsp.getContactpolicy();
		GlobalConfig.im_account = text(rsp.getImAccount());
		GlobalConfig.im_password = text(rsp.getImPassword());
		GlobalConfig.im_isusable = rsp.getIm_isusable();
		GlobalConfig.im_grouptype = rsp.getImgrouptype();
		GlobalConfig.im_appid = text(params.get("im.appid"));
		GlobalConfig.im_apptoken = text(params.get("im.apptoken"));
		// "1": the org is read from the server (online), else from the local contact database
		GlobalConfig.mdatatypeisonline = "1".equals(params.get("contact.getdatatype"));

		setPreference(context, "username", username, false);
		setPreference(context, "whoami", text(rsp.getWhoAmI()), false);
		setPreference(context, "contactpolicy", rsp.getContactpolicy(), false);
		setPreference(context, "im.account", GlobalConfig.im_account, false);
		setPreference(context, "im.appid", GlobalConfig.im_appid, false);
		setPreference(context, "im.apptoken", GlobalConfig.im_apptoken, false);
		// the readers fall back to GlobalConfig.mOrgName when the preference is missing
		if (params.containsKey("contact.organizationname")) {
			GlobalConfig.mOrgName = params.get("contact.organizationname");
			setPreference(context, "contact.organizationname", GlobalConfig.mOrgName, false);
		}
		// the modules this server grants, as MenuUtil.isLicenseModule reads them
		context.getSharedPreferences(MenuUtil.LICENSE_PREFS, Context.MODE_PRIVATE).edit()
				.putString(MenuUtil.LICENSE_MODULES_KEY, text(params.get("license.modules"))).commit();
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Asks the MOS server on a new thread whether the organisation data changed since the stored
	 * sync versions. The handler gets 1090 with the answer's "changed" value, or 1091 with the
	 * error text.
	 */
	public static void executeUpdataCheckThread(final Context context, final String username, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1091;
				try {
					CheckMemberRequest request = new CheckMemberRequest();
					request.put("username", username);
					request.put("group_version", version(context, "group.newvertion") + ","
							+ version(context, "group.updatevertion") + "," + version(context, "group.deletevertion"));
					request.put("member_version", version(context, "newmemberversion") + ","
							+ version(context, "updatememberversion") + "," + version(context, "deletememberversion"));
					CheckMemberResponse rsp = new DefaultFhClient(Constants.MOSURL, null, null, "json", false)
							.execute(request);
					if ("1".equals(rsp.getCode())) {
						msg.what = 1090;
						msg.obj = rsp.getChanged();
					} else {
						msg.obj = rsp.getMessage() != null ? rsp.getMessage() : rsp.getMsg();
					}
				} catch (ApiException e) {
					msg.obj = e.getErrMsg();
				} catch (Exception e) {
					msg.obj = e.getMessage();
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/** A stored sync version; missing, empty or "null" is "0", as in LoginRequest. */
	private static String version(Context context, String key) {
		String value = getPreference(context, key, "0", false);
		return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value) ? "0" : value;
	}
}
