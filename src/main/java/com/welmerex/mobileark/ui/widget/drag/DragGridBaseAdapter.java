package com.welmerex.mobileark.ui.widget.drag;

import com.welmerex.mobileark.net.obj.AppDataInfo;

/**
 * What DragGridView asks of its adapter while an item is dragged.
 */
public interface DragGridBaseAdapter {
	/** Moves the item at oldPosition to newPosition. */
	void reorderItems(int oldPosition, int newPosition);

	/** Draws the cell at hidePosition as the gap of the dragged item (INVALID_POSITION: none). */
	void setHideItem(int hidePosition);

	void setShowItemDelIcon(int showPosition, boolean isnotify);

	void setShowItemDelIcon(int showPosition, boolean isnotify, boolean anima);

	int getmShowPosition();

	void setDelItem(AppDataInfo app);
}
