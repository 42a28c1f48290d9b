/*
 * Builds the parameter map for the mapps.userservice.login call from the given Context. The map
 * holds device identifiers, OS and model details, the package name, a fixed list of requested
 * settings, and the sync versions stored in preferences. Six stored versions are joined into
 * group_version and member_version, a seventh is sent alone as priv_version, and the largest of
 * all seven becomes max_version. Everything is computed once in the constructor; getTextParams
 * then returns the map for a POST request parsed into LoginResponse.
 */
package com.welmerex.mos.contact.request;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.contact.response.LoginResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest implements FhContactRequest<LoginResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();

	@SuppressWarnings("static-access")
	public LoginRequest(Context ctx){
		mTextParams.put("format", "json");
		mTextParams.put("v", "2.6");
		String language = Global.getInstance().getContext()
				.getResources().getConfiguration().locale.getLanguage();
		if ("zh".equalsIgnoreCase(language)) {
			mTextParams.put("language", "0");
		} else if ("en".equalsIgnoreCase(language)) {
			mTextParams.put("language", "1");
		} else {
			mTextParams.put("language", "0");
		}
		mTextParams.put("method", "mapps.userservice.login");
		mTextParams.put("app_type", "mos.contact|im");
		// The Context passed in is used for these device lookups and for preferences, while the
		// language still comes from the Global context.
		mTextParams.put("esn",AppConstant.getImei(ctx));
		mTextParams.put("imsi", AppConstant.getImsi(ctx));
		mTextParams.put("os_type", AppConstant.getPlatformOS());
		mTextParams.put("type", "android");
		mTextParams.put("os_version", AppConstant.getSdkVersion());
		mTextParams.put("terminal_model",
				AppConstant.getPhoneModel());
		mTextParams.put("app_id", ctx.getPackageName());
		// Passed as one comma-separated string exactly as written, with no splitting or checking
		// on this side.
		mTextParams.put("params",
				"systemsafe.authctype,im.isusable,im.ipaddress,im.port,im.appid,im.apptoken,im.fileport,im.dsport,im.avport,im.mainaccount,im.maintoken,im.aessecretkey,contact.organizationname,contact.memberselfupdatefields,license.modules,contact.isgroupshowlevel,contact.isshowallmode,contact.clientsyncstrategy,contact.getdatatype,system.clientautologinday,im.aessecretkey,im.mainaccount,im.maintoken,photo");
		
		// Each of the seven versions is read with default "0". A stored "null" in any case, or an
		// empty string, is also replaced by "0", so a missing or cleared preference counts as
		// version 0.
		String gnew_version = ActivityUtil.getPreference(ctx,
				"group.newvertion", "0", false);
		if ("null".equalsIgnoreCase(gnew_version)
				|| TextUtils.isEmpty(gnew_version)) {
			gnew_version = "0";
		}
		String gupdate_version = ActivityUtil.getPreference(ctx,
				"group.updatevertion", "0", false);
		if ("null".equalsIgnoreCase(gupdate_version)
				|| TextUtils.isEmpty(gupdate_version)) {
			gupdate_version = "0";
		}
		String gdelete_version = ActivityUtil.getPreference(ctx,
				"group.deletevertion", "0", false);
		if ("null".equalsIgnoreCase(gdelete_version)
				|| TextUtils.isEmpty(gdelete_version)) {
			gdelete_version = "0";
		}
		String mnew_version = ActivityUtil.getPreference(ctx,
				"newmemberversion", "0", false);
		if ("null".equalsIgnoreCase(mnew_version)
				|| TextUtils.isEmpty(mnew_version)) {
			mnew_version = "0";
		}
		String mupdate_version = ActivityUtil.getPreference(ctx,
				"updatememberversion", "0", false);
		if ("null".equalsIgnoreCase(mupdate_version)
				|| TextUtils.isEmpty(mupdate_version)) {
			mupdate_version = "0";
		}
		String mdelete_version = ActivityUtil.getPreference(ctx,
				"deletememberversion", "0", false);
		if ("null".equalsIgnoreCase(mdelete_version)
				|| TextUtils.isEmpty(mdelete_version)) {
			mdelete_version = "0";
		}
		// Joined in new, update, delete order: stored group versions "12", "null" and "7" give
		// "12,0,7".
		mTextParams.put("group_version", new StringBuilder().append(gnew_version)
				.append(",").append(gupdate_version).append(",")
				.append(gdelete_version).toString());
		
		mTextParams.put("member_version", new StringBuilder().append(mnew_version)
				.append(",").append(mupdate_version).append(",")
				.append(mdelete_version).toString());
		
		String priv_version = ActivityUtil.getPreference(ctx,
				"newprivilegeversion", "0", false);
		if ("null".equalsIgnoreCase(priv_version)
				|| TextUtils.isEmpty(priv_version)) {
			priv_version = "0";
		}
		mTextParams.put("priv_version", priv_version);
		// Every stored version must be a decimal long. Any other text, such as "1.5", makes
		// Long.parseLong throw NumberFormatException out of the constructor, after the string
		// parameters above have already been put.
		long glong_new_version = Long.parseLong(gnew_version);
		long glong_update_version = Long.parseLong(gupdate_version);
		long glong_delete_version = Long.parseLong(gdelete_version);
		long mlong_new_version = Long.parseLong(mnew_version);
		long mlong_update_version = Long.parseLong(mupdate_version);
		long mlong_delete_version = Long.parseLong(mdelete_version);
		long mlong_priv_version = Long.parseLong(priv_version);
		// Folds the seven numbers pairwise with Math.max: group 12,0,7, member 3,20,0 and
		// privilege 5 give max_version 20. With every version at its default, the result is 0.
		long max_version = java.lang.Math.max(glong_new_version,
				glong_update_version);
		max_version = java.lang.Math
				.max(max_version, glong_delete_version);
		max_version = java.lang.Math
				.max(max_version, mlong_new_version);
		max_version = java.lang.Math.max(max_version,
				mlong_update_version);
		max_version = java.lang.Math.max(max_version,
				mlong_delete_version);
		max_version = java.lang.Math.max(max_version,
				mlong_priv_version);
		
		mTextParams.put("max_version", String.valueOf(max_version));
	}
	
	@Override
	public String getApiMethodName() {
		return "POST";
	}


	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		
	}

	@Override
	public Class<LoginResponse> getResponseClass() {
		return LoginResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {

	}

	/**
	 * Adds or overwrites an entry after construction, for example replacing a computed version
	 * string.
	 */
	public void put(String key, String value) {
		mTextParams.put(key, value);
	}
}
