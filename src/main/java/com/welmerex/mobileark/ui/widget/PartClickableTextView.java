/*
 * Shows a reply line with two clickable names and routes taps to three callbacks. getSpannable
 * builds the text with a ClickableSpan on each name. LinkMovementMethod delivers taps on a span,
 * and the view's own click listener handles the rest. A span's onClick runs during the touch
 * event, before the view's posted click, so the span sets partClicked and the click listener
 * clears it instead of reporting a content tap.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A reply line "first [link] second: content" whose two names are clickable on their own; a tap
 * elsewhere counts as a tap on the content.
 */
public class PartClickableTextView extends TextView {

	public interface OnPartClickListener {
		void onFirstClick(View v);

		void onSecondClick(View v);

		void onContentClick(View v);
	}

	private OnPartClickListener onPartClickListener;
	/**
	 * Set by a span tap and cleared by the next view click, so a tap on a name is not also
	 * reported as a tap on the content.
	 */
	private boolean partClicked;

	public PartClickableTextView(Context context) {
		this(context, null);
	}

	public PartClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without a movement method, the ClickableSpans would not receive taps.
		setMovementMethod(LinkMovementMethod.getInstance());
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (partClicked) {
					partClicked = false;
				} else if (onPartClickListener != null) {
					onPartClickListener.onContentClick(v);
				}
			}
		});
	}

	public void setOnPartClickListener(OnPartClickListener l) {
		onPartClickListener = l;
	}

	/**
	 * "first link second: content", or "first: content" when second is empty; the names are
	 * clickable spans.
	 */
	public SpannableString getSpannable(Context context, String first, String link, String second, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// A null first is appended as an empty name, which still gets a zero-length span.
		append(sb, first == null ? "" : first, true);
		// Example: first "A", link " reply ", second "B", content "hi" gives "A reply B: hi". With
		// second empty it gives "A: hi", and link is left out.
		if (!TextUtils.isEmpty(second)) {
			sb.append(link);
			append(sb, second, false);
		}
		sb.append(": ");
		sb.append(content == null ? "" : content);
		return new SpannableString(sb);
	}

	private void append(SpannableStringBuilder sb, String name, final boolean first) {
		int start = sb.length();
		sb.append(name);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended right after the name (the link or ": ") out
		// of the span.
		sb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				partClicked = true;
				if (onPartClickListener != null) {
					if (first) {
						onPartClickListener.onFirstClick(widget);
					} else {
						onPartClickListener.onSecondClick(widget);
					}
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(0xff3f6ea8);
				ds.setUnderlineText(false);
			}
		}, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
