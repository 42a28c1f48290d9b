/*
 * Shows the share panel from the mobark_share_popup_window layout in a title-less dialog pinned to
 * the bottom of the window. Builder.create inflates the layout and sets up its ShareLinearlayout
 * with the source kind and the fragment. It wires the panel's cancel action to dismiss the dialog
 * and stores the Builder in the dialog. The dialog's add and remove methods forward to that panel,
 * so they need a dialog built by create.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.gzcentaline.mobileark.R;

import java.util.List;

/**
 * The share sheet of SharePopupWindow shown as a dialog (the same ShareLinearlayout, at the
 * bottom of the window).
 */
public class ShareDialog extends Dialog {
	private Builder mBuilder;

	public ShareDialog(Context context) {
		super(context);
	}

	public void add(List<String> data) {
		mBuilder.mShareLinearlayout.add(data);
	}

	public void addAll() {
		mBuilder.mShareLinearlayout.addAll();
	}

	public void remove(List<String> data) {
		mBuilder.mShareLinearlayout.remove(data);
	}

	public void removeAll() {
		mBuilder.mShareLinearlayout.removeAll();
	}

	public static class Builder {
		/**
		 * Set only in create, so it is null before create runs, and each call replaces it with a
		 * newly inflated panel.
		 */
		public ShareLinearlayout mShareLinearlayout;
		private Context mContext;
		private Html5Fragment mFragment;
		private int mFromWhere;

		/** fromWhere: 1 html5, 2 message card (as in SharePopupWindow). */
		public Builder(Context context, int fromWhere, Html5Fragment fragment) {
			this.mContext = context;
			this.mFromWhere = fromWhere;
			this.mFragment = fragment;
		}

		@SuppressLint("InflateParams")
		public ShareDialog create(ShareLinearlayout.OnShareListener sharelistener) {
			final ShareDialog dialog = new ShareDialog(mContext);
			// Requested before setContentView, as Dialog requires.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_share_popup_window, null);
			mShareLinearlayout = (ShareLinearlayout) view.findViewById(R.id.sll_share);
			mShareLinearlayout.initBottom(mFromWhere);
			mShareLinearlayout.setH5Fragment(mFragment);
			mShareLinearlayout.setOnCancelListener(new ShareLinearlayout.OnShareCancelListener() {
				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
			mShareLinearlayout.setOnShareListener(sharelistener);
			dialog.setContentView(view);
			// Touching outside the dialog closes it, just as the panel's cancel action does.
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			// A MATCH_PARENT width with a WRAP_CONTENT height makes the sheet span the window's
			// width and only as tall as the panel.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The dialog keeps this Builder so its add and remove calls reach the panel inflated
			// here.
			dialog.mBuilder = this;
			return dialog;
		}
	}
}
