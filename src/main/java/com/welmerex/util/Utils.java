package com.welmerex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.HttpUtil;
import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * App-wide helpers: strings, the app's directories, numbers and sizes, login data
 * (user, password, data key), logout and remote wipe, client update download, system intents.
 */
public class Utils {
	private static final String TAG = "Utils";
	private static final String PREF_ENCRYKEY = "encrykey";
	private static final int UPDATE_NOTIFY_ID = 1002;
	private static String workCirclePhotoPath = "";

	public static String getString(int resId) {
		return Global.getInstance().getContext().getString(resId);
	}

	/** The string resource with its %1$s, %2$s... filled with args. */
	public static String getStringWithKey(int resId, String... args) {
		return String.format(getString(resId), (Object[]) args);
	}

	public static String base64Encode(String value) {
		return com.welmerex.pushsdk.utils.KAesUtil.base64Encode(value);
	}

	public static String base64Decode(String value) {
		return com.welmerex.pushsdk.utils.KAesUtil.base64Decode(value);
	}

	public static boolean match(String regex, String str) {
		return str != null && Pattern.compile(regex).matcher(str).find();
	}

	public static int parseToInt(String value, int defValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static float parseToFloat(String value, float defValue) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int dp2px(int dp, Context context) {
		return ActivityUtil.dip2px(context, dp);
	}

	/** A size in bytes as text: "512B", "12.5KB", "3.2MB", "1.1GB". */
	public static String parseNetSize(float size) {
		DecimalFormat df = new DecimalFormat("0.#");
		if (size < 1024) {
			return df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024 * 1024)) + "MB";
		}
		return df.format(size / (1024 * 1024 * 1024)) + "GB";
	}

	public static String parseNetFileSize(float size) {
		return parseNetSize(size);
	}

	/** The text cut to length characters, with "..." when it was longer. */
	public static String subTextString(String text, int length) {
		return text.length() > length ? text.substring(0, length) + "..." : text;
	}

	public static String getNetFileSizeDescription(float size) {
		return parseNetSize(size);
	}

	// ---- directories under the app's file root (AppConstant.getFileRootPath, ends with "/")

	public static String getAppSysPath() {
		return AppConstant.getFileRootPath(Global.getInstance().getContext());
	}

	/** Folder of a named kind of data, e.g. "im_files", "html" (no trailing separator). */
	public static String getSysDirectory(String name) {
		return getAppSysPath() + name;
	}

	/** Folder of the company's installed apps: <root>apps/<ecid>/. */
	public static String getAppDirectory() {
		return getAppSysPath() + "apps/" + Global.getInstance().getSettinfo().getEcid() + "/";
	}

	public static String getAppDirectory(String appid) {
		return getAppDirectory() + appid + "/";
	}

	/** Where ExMobi app packages and icons are downloaded. */
	public static String getExmobiAppDownLoadFilePath(String fileName) {
		return getAppSysPath() + "download/" + fileName;
	}

	/** Folder of the ExMobi modules (of the given company, or of the current one when null). */
	public static String getModuleDirectory(String ecid) {
		if (ecid == null) {
			ecid = Global.getInstance().getSettinfo().getEcid();
		}
		return getAppSysPath() + "modules/" + ecid + "/";
	}

	/** A new camera photo file name; the work circle reads it back with getWorkCirlePhotoPath. */
	public static String getPhotoFileName() {
		workCirclePhotoPath = getSysDirectory("photo") + "/IMG_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		return workCirclePhotoPath;
	}

	public static String getWorkCirlePhotoPath() {
		return workCirclePhotoPath;
	}

	public static File createNewFile(String path) {
		return FileUtils.createNewFile(path);
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		File file = createNewFile(path);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			L.e(TAG, "saveBitmapToFile " + path + ": " + e.getMessage());
		}
	}

	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	// ---- device

	public static boolean isSdCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void noSdNotify(Context context) {
		Toast.makeText(context, R.string.util_no_sdcard, Toast.LENGTH_LONG).show();
	}

	public static boolean isApkDebugable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Whether an su binary is present. */
	public static boolean isSystemRoot() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** Package of the task on top of the screen, "" when unknown. */
	@SuppressWarnings("deprecation")
	public static String getTopActivePackages() {
		android.app.ActivityManager am = (android.app.ActivityManager) Global.getInstance().getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getPackageName();
	}

	// ---- system intents

	public static void telPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the SMS app addressed to the numbers (separated by ";"), with body as the text if given. */
	public static void openSysSmsto(Context context, String[] numbers, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
		if (body != null) {
			intent.putExtra("sms_body", body);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the file with the app that handles its type. */
	public static void openFile(File file) {
		Context context = Global.getInstance().getContext();
		String name = file.getName();
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(context, R.string.util_no_app_to_open, Toast.LENGTH_SHORT).show();
		}
	}

	private static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Installs the downloaded Android app (<app dir>/application.apk). */
	public static void installAndroidApp(String appid, Context context) {
		installApk(context, new File(getAppDirectory(appid) + "application.apk"));
	}

	/** The ExMobi engine stand-in runs no module scripts, so unloading a module has no script step. */
	public static void processUnloadScript(AppDataInfo app, Context context) {
		L.d(TAG, "processUnloadScript: no script engine for " + app.appid_);
	}

	/**
	 * Downloads the new client APK on a worker thread, showing the progress in the dialog (if
	 * given) or the notification (if given), then opens the installer.
	 */
	public static void doDownLoadApk(final Context context, final String url, final AlertDialog dialog,
			final ProgressBar progressBar, final TextView progressText, final Notification notification,
			final NotificationManager notificationManager) {
		final Handler ui = new Handler(Looper.getMainLooper());
		final File apk = new File(getSysDirectory("download") + "/" + context.getPackageName() + ".apk");
		if (dialog != null) {
			dialog.show();
		}
		ActivityUtil.saveClientApkDownloadState(context, true);
		new Thread() {
			public void run() {
				boolean ok = false;
				DefaultHttpClient client = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					FileUtils.createNewFile(apk.getPath());
					client = HttpUtil.createHttpClient(context);
					URL target = new URL(url);
					if ("https".equals(target.getProtocol())) {
						int port = target.getPort() > 0 ? target.getPort() : 443;
						client.getConnectionManager().getSchemeRegistry()
								.register(new Scheme("https", new TrustAllSSLSocketFactory(), port));
					}
					HttpResponse response = client.execute(new HttpGet(url));
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					long total = entity.getContentLength();
					in = entity.getContent();
					out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int len;
					long done = 0;
					int lastPercent = -1;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
						done += len;
						final int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != lastPercent) {
							lastPercent = percent;
							ui.post(new Runnable() {
								public void run() {
									showProgress(percent, progressBar, progressText, notification, notificationManager);
								}
							});
						}
					}
					out.close();
					in.close();
					client.getConnectionManager().shutdown();
					ok = true;
				} catch (Exception e) {
					L.e(TAG, "doDownLoadApk: " + e.getMessage());
					closeQuietly(out);
					closeQuietly(in);
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
				final boolean success = ok;
				ui.post(new Runnable() {
					public void run() {
						ActivityUtil.saveClientApkDownloadState(context, false);
						if (dialog != null) {
							dialog.dismiss();
						}
						if (notificationManager != null) {
							notificationManager.cancel(UPDATE_NOTIFY_ID);
						}
						if (success) {
							installApk(context, apk);
						} else {
							Toast.makeText(context, R.string.util_update_download_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** Closes c (when there is one); a failure to close is only logged. */
	public static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				L.e(TAG, "close: " + e.getMessage());
			}
		}
	}

	private static void showProgress(int percent, ProgressBar progressBar, TextView progressText,
			Notification notification, NotificationManager notificationManager) {
		if (progressBar != null) {
			progressBar.setProgress(percent);
		}
		if (progressText != null) {
			progressText.setText(percent + "%");
		}
		if (notification != null && notificationManager != null) {
			RemoteViews views = notification.contentView;
			if (views != null) {
				views.setTextViewText(R.id.name, getString(R.string.update_downloading) + " " + percent + "%");
			}
			notificationManager.notify(UPDATE_NOTIFY_ID, notification);
		}
	}

	// ---- login data

	/**
	 * Stores the signed-in user: account (loginId when given), name, the auto-login validity
	 * and remember-password policy, and the login time. A sign-in asks for auto login
	 * (LoginEvent's isautologin "1"), so the next launch signs in again while the policy allows.
	 */
	public static void saveUserInfo(LoginRsp loginRsp, String loginId, Context context) {
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		if (loginId != null) {
			personInfo.setAccount(loginId);
		}
		personInfo.setNickName(loginRsp.getUsername());
		if (loginRsp.getPolicy() != null) {
			personInfo.setClientAutologinValidtime(loginRsp.getPolicy().clientAutologinValidtime);
			personInfo.setAllowRememberPasswd(!"0".equals(loginRsp.getPolicy().rememberpasswd));
		}
		personInfo.setAutoLogin(true);
		personInfo.setLastLoginTime(String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Stores the password: always as the hidden password (used for automatic re-login), and as
	 * the remembered password only when remembering is allowed. "" clears both.
	 */
	public static void savePasswordInfo(String password) {
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		personInfo.setHidePassword(password);
		personInfo.setPassword(personInfo.isAllowRememberPasswd() ? password : "");
	}

	/** Keeps the data key from the data-auth answer (GlobalSet.encrykey). */
	public static void saveEncryKey() {
		ActivityUtil.savePreference(Global.getInstance().getContext(), PREF_ENCRYKEY, GlobalSet.encrykey);
	}

	/** Forgets the signed-in user's password and data key. */
	public static void clearPersonData(Context context) {
		savePasswordInfo("");
		ActivityUtil.savePreference(context, PREF_ENCRYKEY, "");
		GlobalSet.encrykey = "";
	}

	public static void deleteGestruePwd(Context context) {
		ActivityUtil.savePreference(context, "gesturepwd", "");
	}

	/** Removes the stored preferences (settings) of the app. */
	public static void deleteSetingData() {
		PreferenceManager.getDefaultSharedPreferences(Global.getInstance().getContext()).edit().clear().commit();
	}

	/** Removes the installed apps' files. */
	public static void removeAppDataFile() {
		FileUtils.deleteFolder(new File(getAppSysPath() + "apps"));
	}

	/** Removes the ExMobi modules' files. */
	public static void removeExmobiAppDbDataFile() {
		FileUtils.deleteFolder(new File(getAppSysPath() + "modules"));
	}

	/** Removes the temporary files the app left behind (camera, H5 image, IM temp). */
	public static void mobileArkDataRemoval(Context context) {
		FileUtils.deleteFolder(new File(getSysDirectory("photo")));
		FileUtils.deleteFolder(new File(getSysDirectory("im_files") + "/temp"));
		FileUtils.deleteFolder(new File(getSysDirectory("html") + "/image"));
	}

	/** Removes ExMobi app downloads left behind. */
	public static void exmobiAppDataRemoval(Context context) {
		FileUtils.deleteFolder(new File(getAppSysPath() + "download"));
	}

	/**
	 * Server-side remote wipe: the user's password, data key, gesture password, apps and
	 * modules are removed and IM is signed out. The caller then shows the login screen.
	 */
	public static void doBombSync(Activity activity) {
		clearPersonData(activity);
		deleteGestruePwd(activity);
		removeAppDataFile();
		removeExmobiAppDbDataFile();
		Global.getInstance().clearAccountInfo();
		imLogout();
	}

	/** The server logged this account out: forget the password and sign out of IM. */
	public static void doLogout(Activity activity) {
		savePasswordInfo("");
		imLogout();
	}

	/** Signs in again from the start screen (after the server settings changed). */
	public static void doRelogin(Activity activity) {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("needAutoLogin", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		ActivityManager.getScreenManager().popAllActivity();
	}

	private static void imLogout() {
		try {
			ImCoreHelperManger.getInstance().imLogout();
		} catch (Exception e) {
			L.e(TAG, "imLogout: " + e.getMessage());
		}
	}
}
