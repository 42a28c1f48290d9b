package com.welmerex.mobileark.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items come in groups, each under a header: getCountForHeader items follow
 * header i, in order.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	int getCountForHeader(int header);

	int getNumHeaders();

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
