package com.welmerex.mobileark.ui.activity.im.shortview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gzcentaline.mobileark.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a short video with the device's camera app (at most MAX_SECONDS), copies it into the
 * app's folder with a JPEG thumbnail and returns RESULT_OK; the paths are left in
 * VideoPlayFullScreenActivity.videoPath and thumbnailVideoPath.
 */
public class VideoRecordActivity extends Activity {

	private static final int MAX_SECONDS = 10;
	private static final int REQUEST_CAPTURE = 1;

	public static void actionStart(Activity activity, String sessionId, int requestCode) {
		activity.startActivityForResult(intent(activity, sessionId), requestCode);
	}

	public static void actionStartFragment(Fragment fragment, Context context, String sessionId,
			int requestCode) {
		fragment.startActivityForResult(intent(context, sessionId), requestCode);
	}

	private static Intent intent(Context context, String sessionId) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		intent.putExtra("sessionId", sessionId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
			capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			try {
				startActivityForResult(capture, REQUEST_CAPTURE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.ui_video_no_camera, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null
				&& data.getData() != null && saveVideo(data)) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private boolean saveVideo(Intent data) {
		File dir = new File(getExternalFilesDir(null), "shortvideo");
		dir.mkdirs();
		String name = "video_" + System.currentTimeMillis();
		File video = new File(dir, name + ".mp4");
		File thumb = new File(dir, name + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(video);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(),
					MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				OutputStream tout = new FileOutputStream(thumb);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, tout);
				} finally {
					tout.close();
				}
			}
			VideoPlayFullScreenActivity.videoPath = video.getAbsolutePath();
			VideoPlayFullScreenActivity.thumbnailVideoPath = bitmap != null ? thumb.getAbsolutePath() : "";
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
