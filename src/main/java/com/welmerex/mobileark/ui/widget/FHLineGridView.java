/*
 * Draws grey divider lines over a fully expanded grid. After the children are drawn, each cell
 * gets a line along its bottom edge and, unless it ends a row, along its right edge.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A fully expanded GridView that draws divider lines between its cells.
 */
public class FHLineGridView extends FHGridView {
	private final Paint mLinePaint = new Paint();
	private GridView mOtherGrid;

	public FHLineGridView(Context context) {
		this(context, null);
	}

	public FHLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.parseColor("#FFE5E5E5"));
	}

	/** The other grid in the same scroll view (the app grid). */
	public void setGridView(GridView gridView) {
		mOtherGrid = gridView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Guards against a column count of 0 or less, which would make the modulo below divide by
		// zero.
		int columns = getNumColumns() > 0 ? getNumColumns() : 1;
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
			// Example with 3 columns: children 0 and 1 get a right-edge line, while child 2 ends
			// the row and gets none.
			if ((i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
		}
	}
}
