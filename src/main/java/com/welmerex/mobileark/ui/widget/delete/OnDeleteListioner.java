package com.welmerex.mobileark.ui.widget.delete;

import com.welmerex.im.iminfo.YuntxNoticeMsg;

/**
 * Asked by DelSlideListView whether a row may be swiped open, and told when the row's delete
 * button is pressed.
 */
public interface OnDeleteListioner {
	boolean isCandelete(int position);

	void onDelete(int position, YuntxNoticeMsg notice);
}
