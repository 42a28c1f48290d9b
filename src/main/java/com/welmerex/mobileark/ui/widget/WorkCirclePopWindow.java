/*
 * Popup menu of three work-circle actions that dims its host activity's window while shown. The
 * constructor builds a vertical list of three inflated rows from parallel text and image arrays
 * and fixes the popup at 100dp square. Each row reports its index to the registered listener. The
 * four-argument showAsDropDown sets the window alpha to 0.5 after showing, and the dismiss
 * listener restores it to 1.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

public class WorkCirclePopWindow extends PopupWindow {
	public interface OnPopwindowItemClickListener {
		void onItemClick(View v, int position);
	}

	private OnPopwindowItemClickListener onPopwindowItemClickListener;
	/**
	 * Parallel to workCicleMainImage: index i gives row i's text and icon, and i is the position
	 * passed to the listener; the loop needs three entries in each array.
	 */
	int[] workCicleMainText = { R.string.work_circle_pop_add_circle,
			R.string.work_circle_pop_create_circle,
			R.string.work_circle_pop_add_follow };
	int[] workCicleMainImage = { R.drawable.mobark_popwindow_item_add_circle,
			R.drawable.mobark_popwindow_item_create_circle,
			R.drawable.mobark_popwindow_item_add_follow };

	Activity context;

	public WorkCirclePopWindow(Activity context) {
		super();
		this.context = context;
		initView();
	}

	public void initView() {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setBackgroundResource(R.drawable.mobark_pop_bg);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < 3; i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.mobark_popwindow_item_work_circle, null, false);
			// Zero height with weight 1 splits the vertical space equally among the three rows.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
					1));
			ImageView image = (ImageView) view
					.findViewById(R.id.mobark_pop_item_image);
			TextView text = (TextView) view
					.findViewById(R.id.mobark_pop_item_text);
			View line = view
					.findViewById(R.id.mobark_pop_item_bottom_line);
			image.setImageResource(workCicleMainImage[i]);
			text.setText(workCicleMainText[i]);
			// Final copy of i for the click listener, giving 0, 1 or 2.
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onPopwindowItemClickListener != null)
						onPopwindowItemClickListener.onItemClick(v, position);
				}
			});
			// The last row hides its bottom divider.
			if (i == 2) {
				line.setVisibility(View.GONE);
			}

			linearLayout.addView(view);
		}
		setContentView(linearLayout);
		setWidth(ViewUtil.dip2px(context, 100));
		setHeight(ViewUtil.dip2px(context, 100));
		setFocusable(true);
		setTouchable(true);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the dimming applied when the popup was shown.
				backgroundAlpha(context, 1f);
			}
		});
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		// Dims only after the popup has been shown.
		backgroundAlpha(context, 0.5f);
	}

	public void setOnPopwindowItemClickListener(
			OnPopwindowItemClickListener onPopwindowItemClickListener) {
		this.onPopwindowItemClickListener = onPopwindowItemClickListener;
	}

	/**
	 * 设置屏幕透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		// Writes alpha into the activity window's attributes with FLAG_DIM_BEHIND added; 1f
		// restores full opacity.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
}
