/*
 * Builds a title-less dialog that lists text options in a vertical layout made in code. The
 * Builder keeps the texts and listeners in two parallel lists, which addItem fills together.
 * create turns each pair into a padded row that, when tapped, dismisses the dialog and then calls
 * its listener if one was given.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog listing options under a title; tapping an option dismisses the dialog and runs the
 * option's listener.
 */
public class OptionDialog extends Dialog {

	public OptionDialog(Context context) {
		super(context);
	}

	public static class Builder {

		public interface OnItemClickListener {
			void onItemClick(View v);
		}

		private final Context context;
		private CharSequence title;
		/**
		 * items and listeners share indexes: addItem always adds one entry to each, so entry i in
		 * both lists belongs to the same row.
		 */
		private final ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		private final ArrayList<OnItemClickListener> listeners = new ArrayList<OnItemClickListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int resId) {
			title = context.getString(resId);
			return this;
		}

		public Builder addItem(CharSequence text, OnItemClickListener listener) {
			items.add(text);
			listeners.add(listener);
			return this;
		}

		public OptionDialog create() {
			final OptionDialog dialog = new OptionDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 14 dp in pixels, used as padding for the title and every row.
			int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			if (title != null) {
				TextView tv = new TextView(context);
				tv.setText(title);
				tv.setTextSize(18);
				tv.setPadding(pad, pad, pad, pad);
				root.addView(tv);
			}
			for (int i = 0; i < items.size(); i++) {
				// Copied into a final local so each click handler keeps the listener of its own
				// row.
				final OnItemClickListener listener = listeners.get(i);
				TextView tv = new TextView(context);
				tv.setText(items.get(i));
				tv.setPadding(pad, pad, pad, pad);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing first closes the dialog even when the listener is null.
						dialog.dismiss();
						if (listener != null) {
							listener.onItemClick(v);
						}
					}
				});
				root.addView(tv);
			}
			dialog.setContentView(root);
			return dialog;
		}
	}
}
