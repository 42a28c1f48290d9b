/*
 * Extends the chat input bar with a recording indicator placed above it. The indicator holds the
 * duration, a level bar and a tip, and it stays hidden until the chat pane sets a non-empty tip.
 * The chat pane drives it through setVoiceTip, setVoiceDuration and setVoiceLevel while recording.
 * It also lists its "more" labels in its own order.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;

/**
 * The chat input bar of the pad chat pane: the phone bar plus the recording indicator (tip,
 * duration and level) shown while a voice message is recorded.
 */
public class MsgPadRelativeLayout extends MsgRelativeLayout {
	/**
	 * These fields are assigned in addExtraViews, which runs inside the superclass constructor.
	 * They must keep no initializer, because a subclass field initializer runs after that
	 * constructor returns and would overwrite them.
	 */
	private LinearLayout mVoiceView;
	private TextView mVoiceTip, mVoiceDuration;
	private ProgressBar mVoiceLevel;
	private MessageChatPadFragment mFragment;

	public MsgPadRelativeLayout(Context context) {
		super(context);
	}

	public MsgPadRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MsgPadRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void addExtraViews(LinearLayout root) {
		Context context = root.getContext();
		mVoiceView = new LinearLayout(context);
		mVoiceView.setOrientation(LinearLayout.VERTICAL);
		mVoiceView.setGravity(Gravity.CENTER);
		// The indicator starts hidden and is shown only by a non-empty tip.
		mVoiceView.setVisibility(View.GONE);
		mVoiceDuration = new TextView(context);
		mVoiceLevel = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mVoiceLevel.setMax(10);
		mVoiceTip = new TextView(context);
		mVoiceView.addView(mVoiceDuration);
		mVoiceView.addView(mVoiceLevel, new LinearLayout.LayoutParams(
				(int) (160 * context.getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.WRAP_CONTENT));
		mVoiceView.addView(mVoiceTip);
		root.addView(mVoiceView);
	}

	@Override
	protected int[] moreItemLabels(int count) {
		// Video comes last here and there is no special case for four items. With count 4 the
		// labels are therefore camera, file, location and video; with count 2 they are location
		// and video.
		int[] all = { R.string.w_more_album, R.string.w_more_camera, R.string.w_more_file,
				R.string.w_more_location, R.string.w_more_video };
		return lastOf(all, count);
	}

	/** The chat pane this bar belongs to. */
	public void setFragment(MessageChatPadFragment fragment) {
		mFragment = fragment;
	}

	public void hideEmojiView() {
		// Only the emoji pager is hidden, and the "more" grid keeps its state.
		mEmojiPager.setVisibility(View.GONE);
	}

	public void hideVoiceView() {
		mVoiceView.setVisibility(View.GONE);
	}

	/** The recording tip; an empty tip ends the recording indicator. */
	public void setVoiceTip(String tip) {
		mVoiceTip.setText(tip);
		mVoiceView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
	}

	public void setVoiceDuration(String duration) {
		mVoiceDuration.setText(duration);
	}

	/** The microphone level, 0 to 10. */
	public void setVoiceLevel(int level) {
		mVoiceLevel.setProgress(level);
	}
}
