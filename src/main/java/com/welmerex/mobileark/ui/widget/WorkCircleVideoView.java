/*
 * Stacks a snapshot image, a centred state text and, once playing, a VideoView inserted beneath
 * them in one frame. showVideo resets to the snapshot and drops any VideoView; upDataProgress
 * writes a percentage into the state text; playVideo hides both overlays and plays the file.
 * playingPath, set only by playVideo and cleared by showVideo, decides which listener method a tap
 * on the view calls.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.ImageLoader;

/**
 * The video of a post: its snapshot until a tap, then the download progress, then the video
 * playing in place (muted loop); a tap on the playing video hands its file to the listener.
 */
public class WorkCircleVideoView extends FrameLayout {

	public interface OnVideoClickListener {
		void onVideoPlayingClick(View v, String shortViewPath);

		void onVideoBeforePlayClick(View v);
	}

	private final ImageView snapshotIV;
	private final TextView stateTV;
	private VideoView videoView;
	private OnVideoClickListener onVideoClickListener;
	/**
	 * Non-null only between playVideo and the next showVideo; it is the path passed to
	 * onVideoPlayingClick.
	 */
	private String playingPath;

	public WorkCircleVideoView(Context context) {
		this(context, null);
	}

	public WorkCircleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		snapshotIV = new ImageView(context);
		snapshotIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
		snapshotIV.setBackgroundColor(0xff333333);
		addView(snapshotIV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		stateTV = new TextView(context);
		stateTV.setTextColor(0xffffffff);
		stateTV.setText(R.string.work_circle_video_play);
		addView(stateTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until a listener is set.
				if (onVideoClickListener == null) {
					return;
				}
				if (playingPath != null) {
					onVideoClickListener.onVideoPlayingClick(v, playingPath);
				} else {
					onVideoClickListener.onVideoBeforePlayClick(v);
				}
			}
		});
	}

	public void setOnVideoClickListener(OnVideoClickListener l) {
		onVideoClickListener = l;
	}

	/** Shows the snapshot of a video not yet played. */
	public void showVideo(String snapshotUrl) {
		playingPath = null;
		// Stops and drops any earlier VideoView so an old video does not keep playing under a new
		// snapshot.
		if (videoView != null) {
			videoView.stopPlayback();
			removeView(videoView);
			videoView = null;
		}
		snapshotIV.setVisibility(View.VISIBLE);
		stateTV.setVisibility(View.VISIBLE);
		stateTV.setText(R.string.work_circle_video_play);
		// Loads the snapshot asynchronously through the Universal Image Loader singleton.
		ImageLoader.getInstance().displayImage(snapshotUrl, snapshotIV);
	}

	/** percent: 0..100 of the download. */
	public void upDataProgress(int percent) {
		stateTV.setVisibility(View.VISIBLE);
		// The number is shown as given, e.g. 42 becomes "42%", with no clamping.
		stateTV.setText(percent + "%");
	}

	public void playVideo(String path) {
		playingPath = path;
		stateTV.setVisibility(View.GONE);
		if (videoView == null) {
			videoView = new VideoView(getContext());
			// Index 0 puts the video below the snapshot and text in drawing order; it is created
			// once and reused until showVideo drops it.
			addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		snapshotIV.setVisibility(View.GONE);
		videoView.setVideoPath(path);
		videoView.start();
	}
}
