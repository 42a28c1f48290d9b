/*
 * Supplies the cells for one page of the emoji picker, one Emoji per cell in list order. An emoji
 * is drawn as its character in 24sp text, and the delete key, whose character is null, is drawn as
 * an image whose resource is its id.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One page of the emoji picker: the emojis of the page and the delete key.
 */
public class EmojiGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<Emoji> emojis;

	public EmojiGridAdapter(Context context, List<Emoji> emojis) {
		this.context = context;
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Emoji getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Emoji emoji = emojis.get(position);
		// Each cell is 40dp tall and fills its column, e.g. 120px at density 3.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// A null character marks the delete key, because only that entry is built with one.
		if (emoji.getCharacter() == null) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(emoji.getId());
			cell.addView(iv, lp);
		} else {
			TextView tv = new TextView(context);
			tv.setText(emoji.getCharacter());
			tv.setTextSize(24);
			cell.addView(tv, lp);
		}
		return cell;
	}
}
