package com.welmerex.mobileark.ui.widget.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.HashMap;

/**
 * A grid whose items can be moved: createDragItemViewImage (on a long press) lifts an item, the
 * finger drags its picture, and crossing another cell reorders the items through the
 * DragGridBaseAdapter; released without a move, the item shows its delete badge. The grid is
 * fully expanded inside a ScrollView, which is scrolled when the finger reaches its edges.
 */
public class DragGridView extends GridView {

	/** true while an item is being dragged. */
	public static boolean isDrag = false;
	/** Color of the gap left by the dragged item. */
	public static int DragViewBGColor = Color.parseColor("#33000000");

	private static final String ADD_ICON_KEY = "mobark_item_addIcon";
	private final HashMap<String, Bitmap> viewCache = new HashMap<String, Bitmap>();
	private ScrollView mScrollView;
	private GridView mOtherGrid;
	private int mTopbarHeight;
	private Bitmap mDragBitmap;
	private int mDragPosition = AdapterView.INVALID_POSITION;
	private boolean mMoved;
	private float mDragX, mDragY;
	private int mOffsetX, mOffsetY;

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void setScrollView(ScrollView scrollView) {
		mScrollView = scrollView;
	}

	public void setmTopbarHeight(int height) {
		mTopbarHeight = height;
	}

	/** The other grid in the same scroll view (the module grid). */
	public void setGridView(GridView gridView) {
		mOtherGrid = gridView;
	}

	/** A snapshot of the cell of the item with this key ("appid#apptype"), taken at drag start. */
	public Bitmap getViewCacheBitmap(String key) {
		return viewCache.get(key);
	}

	private static String keyOf(Object item) {
		if (item instanceof AppDataInfo) {
			AppDataInfo app = (AppDataInfo) item;
			return String.format("%s#%s", app.appid_, app.apptype);
		}
		return ADD_ICON_KEY;
	}

	private static Bitmap snapshot(View v) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Starts dragging the item shown by view at position. */
	public void createDragItemViewImage(View view, int position) {
		viewCache.clear();
		ListAdapter adapter = getAdapter();
		for (int i = 0; i < getChildCount(); i++) {
			int pos = getFirstVisiblePosition() + i;
			viewCache.put(keyOf(adapter.getItem(pos)), snapshot(getChildAt(i)));
		}
		mDragBitmap = snapshot(view);
		mDragPosition = position;
		mMoved = false;
		mDragX = view.getLeft();
		mDragY = view.getTop();
		mOffsetX = view.getWidth() / 2;
		mOffsetY = view.getHeight() / 2;
		isDrag = true;
		if (mScrollView != null) {
			mScrollView.requestDisallowInterceptTouchEvent(true);
		}
		((DragGridBaseAdapter) adapter).setHideItem(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag || mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragX = ev.getX() - mOffsetX;
			mDragY = ev.getY() - mOffsetY;
			swapTo((int) ev.getX(), (int) ev.getY());
			scrollIfNeeded(ev);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// a long press that ends without a move shows the item's delete badge: the next tap deletes it
			if (!mMoved && ev.getAction() == MotionEvent.ACTION_UP) {
				((DragGridBaseAdapter) getAdapter()).setShowItemDelIcon(mDragPosition, true);
			}
			stopDrag();
			break;
		}
		return true;
	}

	private void swapTo(int x, int y) {
		int target = pointToPosition(x, y);
		ListAdapter adapter = getAdapter();
		// The trailing "add" cell has no item and keeps its place.
		if (target == AdapterView.INVALID_POSITION || target == mDragPosition
				|| !(adapter.getItem(target) instanceof AppDataInfo)) {
			return;
		}
		DragGridBaseAdapter dragAdapter = (DragGridBaseAdapter) adapter;
		dragAdapter.reorderItems(mDragPosition, target);
		mDragPosition = target;
		mMoved = true;
		dragAdapter.setHideItem(target);
	}

	private void scrollIfNeeded(MotionEvent ev) {
		if (mScrollView == null) {
			return;
		}
		float y = ev.getRawY();
		int[] loc = new int[2];
		mScrollView.getLocationOnScreen(loc);
		int edge = mScrollView.getHeight() / 10 + 1;
		if (y < loc[1] + edge + mTopbarHeight) {
			mScrollView.smoothScrollBy(0, -edge);
		} else if (y > loc[1] + mScrollView.getHeight() - edge) {
			mScrollView.smoothScrollBy(0, edge);
		}
	}

	private void stopDrag() {
		isDrag = false;
		mDragBitmap = null;
		mDragPosition = AdapterView.INVALID_POSITION;
		viewCache.clear();
		if (mScrollView != null) {
			mScrollView.requestDisallowInterceptTouchEvent(false);
		}
		((DragGridBaseAdapter) getAdapter()).setHideItem(AdapterView.INVALID_POSITION);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mDragX, mDragY, null);
		}
	}
}
