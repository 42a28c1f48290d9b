/*
 * Drives IM sign-in on the store service. login initialises SystemConfig, points IMStoreService at
 * the configured server, then logs in with the configured account and password. Logout clears the
 * shared FhimMessageListener.imLoginStaus flag. Re-login acts only while that flag is true, so
 * after imLogout it does nothing until the flag is set again.
 */
package com.welmerex.im.fhim;

import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.DemoContact;
import com.welmerex.rtc.service.DemoContactService;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.Utils;

import java.util.List;

public class FhImloginUtil {

	/**
	 * The default handed to Utils.parseToInt for both the port and the account number; 0xFFFF is
	 * 65535.
	 */
	public static final int IMACOUNT = 0xFFFF;
	private static final String TAG = FhImloginUtil.class.getSimpleName();
	
	public static FhImloginUtil instance = null;
	private FhImloginUtil() {
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new FhImloginUtil();
		}
	}

	public static FhImloginUtil getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}
	
	public void login() {
		SystemConfig.instance().init(Global.getInstance().getContext());
		
		// The same im_port value is parsed for both the plain and the SSL port arguments.
		IMStoreService.instance.setIMServerAddress(GlobalSet.im_ipaddress,
				Utils.parseToInt(GlobalSet.im_port, IMACOUNT),
				Utils.parseToInt(GlobalSet.im_port, IMACOUNT),
				ImCoreHelperManger.ishttps);
		
		onGetContactsSuccess(Utils.parseToInt(GlobalConfig.im_account, IMACOUNT)
				, GlobalConfig.im_password);
	}
	
	private void onLoginSuccess(final int imno, final String imsec, String imserverIp, int imserverPort,
                                int imserverSSLPort) {
		// 获取联系人list
		IMStoreService.instance.setIMServerAddress("192.168.160.146", 51001, 50002, false);
		
		DemoContactService.instance.http_getContacts(new DemoContactService.GetContactsCallback() {
			@Override
			public void onResult(int status, String info, List<DemoContact> contacts) {
				if (status == 200) {
	                onGetContactsSuccess(25, "YOUR_IM_SECRET");
				}
			}
		});
	}
	/**
	 * The locally stored max message id is copied into FhimUtils.MESSAGE_LOGINID, and the contact
	 * delegate is set, before login. Both are therefore in place when the store service starts its
	 * session.
	 */
	private void onGetContactsSuccess(int imno, String imsec) {
		FhimUtils.MESSAGE_LOGINID = SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.LOCMAX_MESSAGEID);
		IMStoreService.instance.setContactDelegate(DemoContactService.instance);
		IMStoreService.instance.login(imno, imsec);
	}
	/**
	 * IM退出登录
	 */
	public void imLogout() {
		IMStoreService.instance.logout();
		FhimMessageListener.imLoginStaus = false;
	}
	/**
	 * IM重新登录
	 */
	public void imreLogin() {
		if (FhimMessageListener.imLoginStaus) {
			IMStoreService.instance.login(Utils.parseToInt(GlobalConfig.im_account, IMACOUNT)
					, GlobalConfig.im_password);
		}
	}

}
