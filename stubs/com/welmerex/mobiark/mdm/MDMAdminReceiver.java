/* Stand-in for the maker's MDM agent SDK (not served): the device-admin receiver the app asks to activate. */
package com.welmerex.mobiark.mdm;

import android.app.admin.DeviceAdminReceiver;

public class MDMAdminReceiver extends DeviceAdminReceiver {
}
