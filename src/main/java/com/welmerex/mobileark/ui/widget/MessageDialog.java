/*
 * Builds a title-less dialog whose views are made in code: a vertical layout holding an optional
 * title, an optional text and a row of buttons. The Builder collects texts and listeners through
 * chained setters and makes the views only in create, so the setters must be called before create.
 * Every button goes through addButton, which dismisses the dialog before calling the action, so a
 * null listener still closes the dialog.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with a title, a text and up to three buttons (OK, positive, negative).
 * Each button dismisses the dialog and then calls its listener.
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context) {
		super(context);
	}

	public static class Builder {

		public interface OnOKClickListener {
			void onOKClick(View v);
		}

		public interface OnPositiveClickListener {
			void onPositiveClick(View v);
		}

		public interface OnNegativeClickListener {
			void onNegativeClick(View v);
		}

		private final Context context;
		private CharSequence title, content;
		/**
		 * A button is added only when its text is set. The row always runs OK, positive, negative,
		 * whatever order the setters were called in.
		 */
		private CharSequence okText, positiveText, negativeText;
		private OnOKClickListener okListener;
		private OnPositiveClickListener positiveListener;
		private OnNegativeClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int resId) {
			// Resource ids are resolved to strings at once through the Builder's context.
			return setTitle(context.getString(resId));
		}

		public Builder setContent(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder setContent(int resId) {
			return setContent(context.getString(resId));
		}

		public Builder setOKButton(int resId, OnOKClickListener listener) {
			okText = context.getString(resId);
			okListener = listener;
			return this;
		}

		public Builder setPositiveButton(int resId, OnPositiveClickListener listener) {
			positiveText = context.getString(resId);
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, OnNegativeClickListener listener) {
			negativeText = context.getString(resId);
			negativeListener = listener;
			return this;
		}

		public MessageDialog create() {
			final MessageDialog dialog = new MessageDialog(context);
			// Must be requested before setContentView, as Dialog requires.
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			// 16 dp in pixels; for example, density 2.0 gives 32 px, and the cast drops any
			// fraction.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			if (title != null) {
				TextView tv = new TextView(context);
				tv.setText(title);
				tv.setTextSize(18);
				root.addView(tv);
			}
			if (content != null) {
				TextView tv = new TextView(context);
				tv.setText(content);
				tv.setPadding(0, pad, 0, pad);
				root.addView(tv);
			}
			// The row is horizontal by default, and each button gets width 0 with weight 1.
			LinearLayout buttons = new LinearLayout(context);
			if (okText != null) {
				addButton(buttons, dialog, okText, new View.OnClickListener() {
					public void onClick(View v) {
						// The listener field is read from the Builder at click time, so a setter
						// called after create still changes what an existing dialog's button does.
						if (okListener != null) okListener.onOKClick(v);
					}
				});
			}
			if (positiveText != null) {
				addButton(buttons, dialog, positiveText, new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveListener != null) positiveListener.onPositiveClick(v);
					}
				});
			}
			if (negativeText != null) {
				addButton(buttons, dialog, negativeText, new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeListener != null) negativeListener.onNegativeClick(v);
					}
				});
			}
			// The button row is added even when it holds no buttons.
			root.addView(buttons);
			dialog.setContentView(root);
			// a dialog with only OK (a forced update, a refusal) must be answered with OK
			dialog.setCancelable(okText == null);
			return dialog;
		}

		private void addButton(LinearLayout parent, final Dialog dialog, CharSequence text,
				final View.OnClickListener action) {
			Button b = new Button(context);
			b.setText(text);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed first, so the action runs with this dialog already closing.
					dialog.dismiss();
					action.onClick(v);
				}
			});
			// Width 0 with weight 1 splits the row equally; with three buttons, each gets a third.
			parent.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
