/*
 * Plays the video at the static videoPath in a full-screen VideoView with no title and with
 * playback controls, and closes when playback ends.
 */
package com.welmerex.mobileark.ui.activity.im.shortview;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a short video full screen. The path is handed over in the static videoPath (callers set
 * it before starting); VideoRecordActivity also leaves its result there and in
 * thumbnailVideoPath.
 */
public class VideoPlayFullScreenActivity extends Activity {

	/**
	 * Shared static state: it keeps its value after this screen closes, until something sets it
	 * again.
	 */
	public static String videoPath;
	public static String thumbnailVideoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		VideoView videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// With no path set, the screen stays black until it is closed.
		if (videoPath != null) {
			videoView.setVideoPath(videoPath);
			videoView.start();
		}
	}
}
