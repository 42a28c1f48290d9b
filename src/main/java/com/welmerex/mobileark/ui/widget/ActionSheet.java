package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.gzcentaline.mobileark.R;

/**
 * An action sheet with a list of items, built on ActionSheetDialog (up to four items). Tapping
 * an item closes the sheet and reports the item's index.
 */
public class ActionSheet {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private final Activity activity;
	private final ActionSheetDialog dialog;
	private MenuItemClickListener itemClickListener;
	private int itemCount;
	private boolean color;
	private static final int[] BUTTONS = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };

	public ActionSheet(Context context) {
		activity = (Activity) context;
		dialog = new ActionSheetDialog(activity);
	}

	public void setTitle(String title) {
		dialog.setActionInfo(title);
	}

	public void setCancelButtonTitle(String title) {
		((Button) dialog.getContentView().findViewById(R.id.btn_cancel)).setText(title);
	}

	public void addItems(String[] items) {
		for (String item : items) {
			final int position = itemCount++;
			dialog.addButton(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
		}
	}

	/** With color set, addItems(int, String[]) shows the item it names in red (a destructive choice). */
	public void setColor(boolean color) {
		this.color = color;
	}

	/** Adds the items; the one at colorPosition (among these) is red when setColor(true) was called. */
	public void addItems(int colorPosition, String[] items) {
		int first = itemCount;
		addItems(items);
		int index = first + colorPosition;
		if (color && index < BUTTONS.length) {
			((Button) dialog.getContentView().findViewById(BUTTONS[index])).setTextColor(Color.RED);
		}
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		itemClickListener = listener;
	}

	/** false keeps the sheet open when the user touches outside it. */
	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		if (!cancelable) {
			dialog.getContentView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}

	public void showMenu() {
		dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void dismissMenu() {
		dialog.dismiss();
	}
}
