/*
 * Builds a simple dialog entirely in code. The Builder stores the icon, title, message, group-name
 * mode and two button texts with listeners. create() turns them into a vertical layout of a header
 * row, a body and a button row. The body is either a one-line input field or the message text,
 * never both. A button with a listener hands the click to it with the dialog and the matching
 * DialogInterface button code; a button without one just closes the dialog.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog: icon, title, message (or an input field), and two buttons. In this app the
 * "negative" button is the confirm action and the "positive" one the cancel action; neither
 * dismisses the dialog by itself.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private Drawable icon;
		/**
		 * The icon shows only when this stays true and setIcon gave a drawable.
		 */
		private boolean iconVisible = true;
		private CharSequence title;
		private boolean titleInCenter;
		private CharSequence message;
		private int messageGravity = Gravity.LEFT;
		private CharSequence negativeText, positiveText;
		private DialogInterface.OnClickListener negativeListener, positiveListener;
		private boolean forGroup;
		private String groupName;
		/** The input field of a group-name dialog (usedByGroup); set by create(). */
		public EditText editText;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		public Builder setIconVisible(boolean visible) {
			this.iconVisible = visible;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int resId) {
			return setTitle(context.getString(resId));
		}

		public Builder setTitleInCenter(boolean center) {
			this.titleInCenter = center;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(context.getString(resId));
		}

		public Builder setMessageTxtGravity(int gravity) {
			this.messageGravity = gravity;
			return this;
		}

		/** Shows an input field for a group name, prefilled with name, instead of the message. */
		public Builder usedByGroup(boolean forGroup, String name) {
			this.forGroup = forGroup;
			this.groupName = name;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(resId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(resId), listener);
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, since Android refuses window features once content
			// is set.
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			// This is 16 dp in pixels, for example 32 px at density 2; the title takes half of it
			// as its left gap.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			LinearLayout head = new LinearLayout(context);
			head.setGravity(titleInCenter ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
			if (iconVisible && icon != null) {
				ImageView iv = new ImageView(context);
				iv.setImageDrawable(icon);
				head.addView(iv);
			}
			if (title != null) {
				TextView tv = new TextView(context);
				tv.setText(title);
				tv.setTextSize(18);
				tv.setPadding(pad / 2, 0, 0, 0);
				head.addView(tv);
			}
			root.addView(head);
			// Group mode wins, so a message that was also set is not shown.
			if (forGroup) {
				editText = new EditText(context);
				editText.setSingleLine(true);
				if (groupName != null) {
					editText.setText(groupName);
					// Puts the cursor after the prefilled name so typing adds to it.
					editText.setSelection(groupName.length());
				}
				root.addView(editText);
			} else if (message != null) {
				TextView tv = new TextView(context);
				tv.setText(message);
				tv.setGravity(messageGravity);
				tv.setPadding(0, pad, 0, pad);
				root.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			LinearLayout buttons = new LinearLayout(context);
			// The negative button is added first, so it sits on the left and the positive button
			// on the right.
			addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		private void addButton(LinearLayout parent, final CustomDialog dialog, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button with no text is left out; with neither text set, the button row stays
			// empty.
			if (text == null) {
				return;
			}
			Button b = new Button(context);
			b.setText(text);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener the dialog stays open unless the listener dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Zero width with weight 1 splits the row equally, so two buttons each take half.
			parent.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
