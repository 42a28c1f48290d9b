/* Stand-in for the maker's location SDK (not served): writes the location-reporting configuration file the location service reads. */
package com.welmerex.loc.model;

import android.content.Context;

import com.welmerex.mobileark.net.obj.LocationPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class XLocConfig {
	public static final String CONFIG_FILE = "xloc_config.properties";

	/** Writes the policy (report on/off, locate at once, interval in minutes) and the server address. */
	public static void genConfigFile(LocationPolicy policy, String ip, String port, Context context) {
		Properties config = new Properties();
		config.setProperty("location", String.valueOf(policy.isLocation()));
		config.setProperty("immediatelyLocation", String.valueOf(policy.isImmediatelyLocation()));
		config.setProperty("interval", String.valueOf(policy.mInterval));
		config.setProperty("ip", String.valueOf(ip));
		config.setProperty("port", String.valueOf(port));
		try {
			OutputStream out = new FileOutputStream(new File(context.getFilesDir(), CONFIG_FILE));
			try {
				config.store(out, "location reporting");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			android.util.Log.e("XLocConfig", "cannot write " + CONFIG_FILE, e);
		}
	}
}
