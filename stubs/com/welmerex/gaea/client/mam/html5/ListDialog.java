/* Stand-in for the ExMobi engine (not rebuilt): a dialog listing choices. */
package com.welmerex.gaea.client.mam.html5;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog listing the given strings; taps go to the listener set later.
 */
public class ListDialog extends Dialog {
	private final ListView list;

	public ListDialog(Context context, String[] items) {
		super(context);
		list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		setContentView(list);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}
}
