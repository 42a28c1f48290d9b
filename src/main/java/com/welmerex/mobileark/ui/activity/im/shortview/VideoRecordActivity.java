/*
 * Launches the device's camera app through ACTION_VIDEO_CAPTURE to record into a fresh file under
 * the session's IM folder. When the recording comes back with data, it writes a thumbnail and
 * publishes both paths through static fields of VideoPlayFullScreenActivity before answering the
 * caller. The target file is chosen in onCreate, kept across recreation through the saved state
 * and checked in onActivityResult, so these methods share the video field in that order.
 */
package com.welmerex.mobileark.ui.activity.im.shortview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gzcentaline.mobileark.R;
import com.welmerex.util.IMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Records a short video with the device's camera app (at most MAX_SECONDS) into the session's
 * file folder, writes a JPEG thumbnail of the same name beside it (where the chat rows look for
 * it) and returns RESULT_OK; the paths are left in VideoPlayFullScreenActivity.videoPath and
 * thumbnailVideoPath.
 */
public class VideoRecordActivity extends Activity {

	/**
	 * Passed as EXTRA_DURATION_LIMIT, which the capture app reads in seconds.
	 */
	private static final int MAX_SECONDS = 10;
	private static final int REQUEST_CAPTURE = 1;
	/**
	 * Where the recording goes; it stays null only when the activity was recreated without a saved
	 * path.
	 */
	private File video;

	public static void actionStart(Activity activity, String sessionId, int requestCode) {
		activity.startActivityForResult(intent(activity, sessionId), requestCode);
	}

	public static void actionStartFragment(Fragment fragment, Context context, String sessionId,
			int requestCode) {
		fragment.startActivityForResult(intent(context, sessionId), requestCode);
	}

	/**
	 * Both entry points build the same intent, so the session id always arrives under "sessionId".
	 */
	private static Intent intent(Context context, String sessionId) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		intent.putExtra("sessionId", sessionId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null state means a first start, so the camera is launched only once. After recreation
		// only the path is restored, and the result still reaches onActivityResult.
		if (savedInstanceState == null) {
			File dir = new File(IMUtil.getImFileSavePath(getIntent().getStringExtra("sessionId")));
			dir.mkdirs();
			// The millisecond stamp gives each recording its own name in the shared folder.
			video = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
			Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video));
			capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
			// Quality 0 asks the capture app for its low-quality setting, which keeps the file
			// small.
			capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			try {
				startActivityForResult(capture, REQUEST_CAPTURE);
			} catch (ActivityNotFoundException e) {
				// With no app to handle the capture, the activity closes at once and leaves the
				// default canceled result.
				Toast.makeText(this, R.string.ui_video_no_camera, Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (savedInstanceState.getString("video") != null) {
			video = new File(savedInstanceState.getString("video"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the chosen path so that a recreated activity can still find the recording.
		if (video != null) {
			outState.putString("video", video.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result alone is not trusted: the file must exist with some bytes and the thumbnail
		// step must succeed. Any other case answers RESULT_CANCELED.
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && video != null
				&& video.length() > 0 && saveThumbnail()) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private boolean saveThumbnail() {
		String path = video.getAbsolutePath();
		// Drops the four-character extension, so ".../video_123.mp4" gets ".../video_123.jpg"
		// beside it.
		File thumb = new File(path.substring(0, path.length() - 4) + ".jpg");
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		try {
			// A null thumbnail is not a failure: the video is still returned, with an empty
			// thumbnail path.
			if (bitmap != null) {
				OutputStream tout = new FileOutputStream(thumb);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, tout);
				} finally {
					tout.close();
				}
			}
			// These static fields are how the caller learns the paths; they are set only after any
			// thumbnail write has succeeded.
			VideoPlayFullScreenActivity.videoPath = path;
			VideoPlayFullScreenActivity.thumbnailVideoPath = bitmap != null ? thumb.getAbsolutePath() : "";
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed thumbnail write makes the whole recording count as canceled.
			return false;
		}
	}
}
