/*
 * Binds a list of image URIs to grid cells, loading each with Universal Image Loader and wiring
 * its delete button to an OnImageDeleteListener. When isShowAddPic is on, the last entry of data
 * is treated as the add tile and its delete button is hidden. The tile must be present in data
 * itself, because the count is data.size(). selectedOrignPaths runs alongside data by index,
 * giving the listener each picture's original path when one exists.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of a post being written ("file://" URIs), each with a delete button, and when
 * isShowAddPic the "add" tile as last item.
 */
public class SimpleGridAdapter extends BaseAdapter {

	public interface OnImageDeleteListener {
		/**
		 * path is the shown URI; originalPath is the entry at the same index in
		 * selectedOrignPaths, or null.
		 */
		void onImageDeleteClick(String path, String originalPath, int position);
	}

	private final Context context;
	private final int layoutId;
	private final List<String> data;
	/**
	 * Index-aligned with data; it can be shorter, for example it may lack an entry for the add
	 * tile.
	 */
	private List<String> selectedOrignPaths;
	private boolean showAddPic;
	private OnImageDeleteListener onImageDeleteListener;

	public SimpleGridAdapter(Context context, int layoutId, List<String> data, List<String> selectedOrignPaths) {
		this.context = context;
		this.layoutId = layoutId;
		this.data = data;
		this.selectedOrignPaths = selectedOrignPaths;
	}

	public void setOnImageDeleteListener(OnImageDeleteListener l) {
		onImageDeleteListener = l;
	}

	/**
	 * Affects only the delete button of the last item; it adds no item and triggers no redraw.
	 */
	public void isShowAddPic(boolean show) {
		showAddPic = show;
	}

	public void setSelectedOrignPaths(List<String> paths) {
		selectedOrignPaths = paths;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, so every view state below is set on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.work_cirle_grid_image);
		ImageView delete = (ImageView) convertView.findViewById(R.id.work_cirle_grid_delete);
		final String path = data.get(position);
		ImageLoader.getInstance().displayImage(path, image);
		// With four entries and the add tile on, position 3 is the tile and has no delete button;
		// positions 0 to 2 do.
		boolean addTile = showAddPic && position == data.size() - 1;
		delete.setVisibility(addTile ? View.GONE : View.VISIBLE);
		// A new listener per bind captures this position and path, so a recycled cell never
		// reports its previous item.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onImageDeleteListener != null) {
					// Null when the original list is missing or too short for this position.
					String original = selectedOrignPaths != null && position < selectedOrignPaths.size()
							? selectedOrignPaths.get(position) : null;
					onImageDeleteListener.onImageDeleteClick(path, original, position);
				}
			}
		});
		return convertView;
	}
}
