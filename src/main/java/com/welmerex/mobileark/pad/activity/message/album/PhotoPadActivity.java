package com.welmerex.mobileark.pad.activity.message.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.photoselecter.PhotoSelecter;
import com.welmerex.photoselecter.ui.WxAlbumActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo album on a pad: the phone album (WxAlbumActivity, opened through PhotoSelecter).
 * For a chat (fromChat) each picked photo reaches the chat pane as a SENDPHOTO_RESULT; for
 * other callers the paths come back under request code PICK_PHOTOS in "img_callback".
 */
public class PhotoPadActivity extends WxAlbumActivity {
	public static final int PICK_PHOTOS = 10101;

	public static void startThisForResult(final Fragment fragment, Context context, final boolean fromChat,
			int maxSize) {
		PhotoSelecter.creat((Activity) context).setMaxSize(maxSize).setShowOriginal(fromChat)
				.setCallBack(new PhotoSelecter.PhotoSelectCallback() {
					@Override
					public void onCancel() {
						if (!fromChat) {
							fragment.onActivityResult(PICK_PHOTOS, Activity.RESULT_CANCELED, null);
						}
					}

					@Override
					public void onfinish(boolean isOriginal, List<String> paths, List<String> originalPaths) {
						if (fromChat) {
							for (String path : paths) {
								Intent data = new Intent();
								data.putExtra("PATH", path);
								data.putExtra("ORIGINAL", isOriginal);
								fragment.onActivityResult(MessageChatPadFragment.SENDPHOTO_RESULT,
										Activity.RESULT_OK, data);
							}
						} else {
							Intent data = new Intent();
							data.putStringArrayListExtra(PhotoSelecter.IMG_CALLBACK, new ArrayList<String>(paths));
							fragment.onActivityResult(PICK_PHOTOS, Activity.RESULT_OK, data);
						}
					}
				}).show();
	}

	/** Shows the number of picked photos on the send and preview buttons. */
	public void refreshTvComment() {
		isShowOkBt();
	}
}
