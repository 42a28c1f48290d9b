package com.welmerex.util;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.AppConstant;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;

/**
 * Helpers of the work circle: where a post's video is kept, and its download.
 */
public class CircleUtils {

	/** The local file of a video URL: the circle video folder plus the URL's file name. */
	public static String getVideoTargetSavePath(String videoUrl) {
		String name = videoUrl == null ? "" : videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
		return AppConstant.getFileRootPath(Global.getInstance().getContext()) + "workcircle/video/" + name;
	}

	public static boolean checkFileIsExist(String path) {
		File file = new File(path);
		return file.exists() && file.length() > 0;
	}

	public static void downloadDoc(String url, String target, AjaxCallBack<File> callBack) {
		new File(target).getParentFile().mkdirs();
		FinalHttp.newInstance().download(url, target, false, callBack);
	}
}
