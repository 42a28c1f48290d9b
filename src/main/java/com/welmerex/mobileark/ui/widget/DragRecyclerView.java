/*
 * Lets the items of a RecyclerView be dragged to new places within a range of adapter positions,
 * through an ItemTouchHelper attached in the constructor. The helper's callback reads
 * startPosition and endPosition, which setStartAndEndPosition sets. A drag that starts or lands
 * outside that range is refused. A move inside it asks the adapter, when it implements
 * DragRecycleViewBaseAdapter, to reorder its data, and then notifies the move so the list animates
 * it.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A RecyclerView whose items between the start and end positions can be dragged to a new place
 * after a long press; the adapter moves its data.
 */
public class DragRecyclerView extends RecyclerView {

	public interface DragRecycleViewBaseAdapter {
		void reorderItems(int from, int to);

		void setHideItem(int hidePosition);

		void onItemSelected(int position);
	}

	/**
	 * Both default to 0, so until setStartAndEndPosition is called only the item at position 0 can
	 * be dragged.
	 */
	private int startPosition;
	private int endPosition;

	public DragRecyclerView(Context context) {
		this(context, null);
	}

	public DragRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
				int position = viewHolder.getAdapterPosition();
				// Returning 0 flags makes the helper ignore this item. Otherwise drags may go in
				// all four directions, and swipe flags are 0, so items cannot be swiped away.
				if (position < startPosition || position > endPosition) {
					return 0;
				}
				return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
						| ItemTouchHelper.RIGHT, 0);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
				int target = to.getAdapterPosition();
				if (target < startPosition || target > endPosition || !(getAdapter() instanceof DragRecycleViewBaseAdapter)) {
					return false;
				}
				((DragRecycleViewBaseAdapter) getAdapter()).reorderItems(from.getAdapterPosition(), target);
				getAdapter().notifyItemMoved(from.getAdapterPosition(), target);
				return true;
			}

			@Override
			public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
				super.onSelectedChanged(viewHolder, actionState);
				// When a drag ends, onSelectedChanged runs with a null holder, which this check
				// skips, so onItemSelected is reported only when an item is picked up.
				if (viewHolder != null && getAdapter() instanceof DragRecycleViewBaseAdapter) {
					((DragRecycleViewBaseAdapter) getAdapter()).onItemSelected(viewHolder.getAdapterPosition());
				}
			}

			@Override
			public void onSwiped(ViewHolder viewHolder, int direction) {
			}
		}).attachToRecyclerView(this);
	}

	/** Items from start to end (adapter positions, both included) may be dragged. */
	public void setStartAndEndPosition(int start, int end) {
		startPosition = start;
		endPosition = end;
	}
}
