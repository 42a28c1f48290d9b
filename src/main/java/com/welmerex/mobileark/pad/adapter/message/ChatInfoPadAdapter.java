/*
 * Feeds a grid with a single contact cell followed by one trailing "add" cell. getCount reports
 * the entry count plus one, and getView fills positions below that count from the stored entry and
 * paints the add image on the last position. Photos load through the shared ImageLoader with a
 * circular displayer and the default icon as placeholder. delflag is only stored and returned
 * through setFlag/getFlag; nothing in this class reads it.
 */
package com.welmerex.mobileark.pad.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;

public class ChatInfoPadAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<EnterDetailInfo> list;

    private boolean delflag;
    private DisplayImageOptions options;

    protected ImageLoader imageLoader;

    /**
     * A null detailInfo leaves the list empty, so getCount returns 0 + 1 and the grid shows only
     * the add cell.
     */
    public ChatInfoPadAdapter(Context c, EnterDetailInfo detailInfo) {
        mContext = c;
        list = new ArrayList<EnterDetailInfo>();
        if (detailInfo != null) {
            list.add(detailInfo);
        }
        delflag = false;
        // The default icon stands in while loading, on failure and for an empty URI; results are
        // cached in memory and on disk and drawn cropped to a circle.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // one extra cell for the "add" button
        return (list != null) ? (list.size() + 1) : (0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not the stored entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: inflate and look up children only for a new row, then cache them in the
        // row's tag for reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mobark_item_groupgrid,
                    null);
            holder = new ViewHolder();
            holder.deskTopGridItemIcon = (ImageView) convertView
                    .findViewById(R.id.gruop_grid_item_logo);
            holder.deskTopGridItemName = (TextView) convertView
                    .findViewById(R.id.group_grid_item_name);
            holder.ItemIcon = (TextView) convertView
                    .findViewById(R.id.gruop_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions below the entry count are contact cells; with one entry, position 0 is the
        // contact and position 1 is the add cell.
        if (position < list.size()) {
            holder.deskTopGridItemName.setText(list.get(position).mName);
            // A photo that is non-blank after trimming shows the image view and hides the text
            // icon.
            if (list.get(position).mPhoto != null
                    && list.get(position).mPhoto.trim().length() != 0) {
                holder.ItemIcon.setVisibility(View.INVISIBLE);
                holder.deskTopGridItemIcon.setVisibility(View.VISIBLE);
                imageLoader.displayImage(list.get(position).mPhoto,
                        holder.deskTopGridItemIcon, options);
            } else {
                // Without a photo the text icon is filled by IMUtil.setIconText, but an isfromim
                // entry still switches to the image view and passes its blank or null photo on, so
                // the loader shows the empty-URI default icon.
                holder.ItemIcon.setVisibility(View.VISIBLE);
                holder.deskTopGridItemIcon.setVisibility(View.INVISIBLE);
                if (position >= 0 && position < list.size()) {
                    IMUtil.setIconText(holder.ItemIcon, list.get(position));
                    if (list.get(position).isfromim) {
                        holder.ItemIcon.setVisibility(View.INVISIBLE);
                        holder.deskTopGridItemIcon.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(list.get(position).mPhoto,
                                holder.deskTopGridItemIcon, options);
                    }
                }
            }
        } else {
            // Every property is set again because a recycled view may still hold a contact's text,
            // visibility and image.
            holder.ItemIcon.setVisibility(View.INVISIBLE);
            holder.deskTopGridItemIcon.setVisibility(View.VISIBLE);
            holder.deskTopGridItemName.setText("");
            holder.deskTopGridItemIcon
                    .setImageResource(R.drawable.pad_mplus_meg_add);
        }
        return convertView;
    }

    public boolean getFlag() {
        return delflag;
    }

    public void setFlag(boolean flag) {
        this.delflag = flag;
    }

    private class ViewHolder {
        public ImageView deskTopGridItemIcon;
        public TextView deskTopGridItemName;
        public TextView ItemIcon;
    }

}
