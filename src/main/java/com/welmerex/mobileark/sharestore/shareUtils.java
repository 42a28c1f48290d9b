package com.welmerex.mobileark.sharestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.mobileark.model.ShareInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Shares a ShareInfo to WeChat (friend / moments) or QQ (friend / QZone).
 */
public class shareUtils {

	/** scene 0 = WeChat friend. */
	public static void shareToWeChatFriend(Context context, ShareInfo info, int scene) {
		shareToWeChat(context, info, scene);
	}

	/** scene 1 = WeChat moments. */
	public static void shareToWeChatHome(Context context, ShareInfo info, int scene) {
		shareToWeChat(context, info, scene);
	}

	/**
	 * No WeChat SDK is linked into this build, so a WeChat share cannot be sent: the result is
	 * answered at once on the broadcast the WeChat result screen uses.
	 */
	private static void shareToWeChat(Context context, ShareInfo info, int scene) {
		context.sendBroadcast(new Intent("ErrCode.ERR_UNSUPPORT"));
	}

	public static void shareToQQ(Context context, ShareInfo info, IUiListener listener, int type) {
		Bundle params = new Bundle();
		params.putInt("req_type", type);
		params.putString("title", info.title);
		params.putString("summary", info.desc);
		params.putString("targetUrl", info.link);
		params.putString("imageUrl", info.imgUrl);
		Tencent.createInstance(shareAppConstants.QQ_APP_ID, context)
				.shareToQQ((Activity) context, params, listener);
	}

	public static void shareToQzone(Context context, ShareInfo info, IUiListener listener, int type) {
		Bundle params = new Bundle();
		params.putInt("req_type", type);
		params.putString("title", info.title);
		params.putString("summary", info.desc);
		params.putString("targetUrl", info.link);
		ArrayList<String> images = new ArrayList<String>();
		if (info.imgUrl != null && info.imgUrl.length() > 0) {
			images.add(info.imgUrl);
		}
		params.putStringArrayList("imageUrl", images);
		Tencent.createInstance(shareAppConstants.QQ_APP_ID, context)
				.shareToQzone((Activity) context, params, listener);
	}
}
