/* Stand-in for the maker's MDM agent SDK (not served): its Base64 helper, on android.util.Base64. */
package com.welmerex.mobiark.mdm.util;

import android.util.Base64;

public class Base64Util {
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
