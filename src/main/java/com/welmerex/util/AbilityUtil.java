/*
 * Lazily created singleton holding two feature switches, each true only if its string resource
 * equals "true"; both are read once at construction, so Global's context must exist before the
 * first getInstance call.
 */
package com.welmerex.util;

import com.welmerex.mobileark.model.Global;
import com.gzcentaline.mobileark.R;

public class AbilityUtil {

	private AbilityUtil() {
	}

	private static AbilityUtil mInstance = null;
	
	public static synchronized AbilityUtil getInstance() {
		if(null == mInstance) {
			mInstance = new AbilityUtil();
		}
		return mInstance;
	}
	
	//是否使用定制的IP地址和端口号
	public final boolean DISABLE_IP_PORT = "true".equals(Global.getInstance().getContext().getResources().getString(R.string.disable_ip_port));
	
	//VPN和INLINE使用同一个帐号
	public final boolean ARK_VPN_SAME_ACCOUNT = "true".equals(Global.getInstance().getContext().getResources().getString(R.string.ark_vpn_same_account));
}
