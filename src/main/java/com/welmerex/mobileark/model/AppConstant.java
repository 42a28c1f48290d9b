package com.welmerex.mobileark.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.gzcentaline.mobileark.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device information and the app's file paths. Every directory path ends with "/".
 */
public class AppConstant {

	/** Set when the user's photo was changed and screens showing it must reload it. */
	public static boolean isNeedUpdateFace = false;

	/** Most ExMobi modules shown on the workbench. */
	private static final int MODULE_MAX_NUM = 8;

	/** Creates the app's file directories. */
	public static void initData(Context context) {
		new File(getFileRootPath(context) + "data/db").mkdirs();
		new File(getFileRootPath(context, true) + "data/db").mkdirs();
		new File(getCrashPath(context)).mkdirs();
	}

	/** The app's directory in external storage (falls back to internal storage). */
	public static String getFileRootPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	/** isPrivate: the app's internal directory, which other apps cannot read. */
	public static String getFileRootPath(Context context, boolean isPrivate) {
		if (isPrivate) {
			return context.getFilesDir().getAbsolutePath() + "/";
		}
		return getFileRootPath(context);
	}

	public static String getCrashPath(Context context) {
		return getFileRootPath(context) + "crash/";
	}

	public static String getIMLogPath(Context context) {
		return getFileRootPath(context) + "log/im.log";
	}

	/** Where the zipped logs wait for upload (About screen). */
	public static String getUploadLogZipPath(Context context) {
		return getFileRootPath(context) + "log/upload/";
	}

	/** A new zip file for the log upload. */
	public static String getUploadLogZipFile(Context context) {
		return getUploadLogZipPath(context) + "log_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".zip";
	}

	/** Documents of the document center (no trailing separator). */
	public static String getDocDirectory() {
		return getFileRootPath(Global.getInstance().getContext()) + "doc";
	}

	/** Decrypted copies of documents being previewed. */
	public static String getDocPreviewDirectory() {
		return getDocDirectory() + "/preview";
	}

	/** Where the user's own photo is kept after it was changed. */
	public static String getLocalFaceImagePath(Context context) {
		new File(getFileRootPath(context) + "face/").mkdirs();
		return getFileRootPath(context) + "face/"
				+ Global.getInstance().getPersonInfo().getAccount() + ".jpg";
	}

	/** The stored photo of the user, or null. round: cut to a circle. */
	public static Bitmap getLocalFace(Context context, boolean round) {
		File file = new File(getLocalFaceImagePath(context));
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null || !round) {
			return bitmap;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return out;
	}

	/** The user's name on the contact server: account@ecid. */
	public static String getCurrentContactLoginName() {
		return Global.getInstance().getPersonInfo().getAccount() + "@"
				+ Global.getInstance().getSettinfo().getEcid();
	}

	/** The device id (Android id; the IMEI is not readable by apps). */
	public static String getImei(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** The SIM's subscriber id, "" when it cannot be read. */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSdkVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPlatformOS() {
		return "android";
	}

	public static DisplayMetrics getDisplayInfo(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getDeviceDPI() {
		return Resources.getSystem().getDisplayMetrics().densityDpi;
	}

	public static String getDeviceMac(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	/** Identifies this client app to the MA server (its package). */
	public static String getClientID(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getModuleMaxNum(Context context) {
		return MODULE_MAX_NUM;
	}

	public static int getSplashLoginstateTextColor(Context context) {
		return context.getResources().getColor(R.color.splash_loginstate_text);
	}
}
