/* Stand-in for the Sangfor VPN SDK (not served): a VPN that is never up. Initialisation and login fail and report it through the delegate; the status is never "up" (5). */
package com.sangfor.ssl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SangforAuth {
	/** Status answered by vpnQueryStatus: the VPN is not connected. */
	public static final int VPN_STATUS_DOWN = 0;
	public static final int RESULT_VPN_AUTH_FAIL = -1;
	public static final int RESULT_VPN_INIT_FAIL = -2;

	private static final String ERROR = "VPN not available";
	private static SangforAuth instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> loginParams = new HashMap<String, String>();
	private IVpnDelegate delegate;
	private int moduleUsed;

	public static synchronized SangforAuth getInstance() {
		if (instance == null) {
			instance = new SangforAuth();
		}
		return instance;
	}

	/** mode 1: SSL VPN, 2: L3VPN. */
	public void init(Context context, IVpnDelegate delegate, int mode) throws SFException {
		this.delegate = delegate;
		this.moduleUsed = mode;
	}

	public int getModuleUsed() {
		return moduleUsed;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	public int vpnQueryStatus() {
		return VPN_STATUS_DOWN;
	}

	/** The VPN cannot be brought up: false, and the delegate is told initialisation failed. */
	public boolean vpnInit(long host, int port) {
		report(RESULT_VPN_INIT_FAIL, 0);
		return false;
	}

	public String vpnGeterr() {
		return ERROR;
	}

	public boolean vpnLogin(int authType) {
		report(RESULT_VPN_AUTH_FAIL, authType);
		return false;
	}

	public void vpnLogout() {
	}

	public void onActivityResult(int requestCode, int resultCode) {
	}

	private void report(final int result, final int authType) {
		final IVpnDelegate target = delegate;
		if (target == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				target.vpnCallback(result, authType);
			}
		});
	}
}
