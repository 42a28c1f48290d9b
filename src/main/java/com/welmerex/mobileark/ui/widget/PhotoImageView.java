package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A thumbnail of the photo grid: as high as it is wide, so the grid's cells are squares.
 */
public class PhotoImageView extends ImageView {

	public PhotoImageView(Context context) {
		super(context);
	}

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
