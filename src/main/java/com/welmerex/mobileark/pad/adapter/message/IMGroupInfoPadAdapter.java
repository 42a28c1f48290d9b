/*
 * Fills a grid with IM group members followed by up to two action cells, "add" and "remove". The
 * member list is a private list filled by the constructor or setdata, while setIsOwner and
 * setShowDeleteIcon change the flags read by getCount and getView and then refresh the grid.
 * getCount picks the number of trailing cells from the group type, ImCoreHelperManger.isFhim and
 * ownership. getView draws positions below the member count as members, the position equal to it
 * as add and any later one as subtract. The member whose im_account equals GlobalConfig.im_account
 * never shows a delete marker, and getItem returns null for it.
 */
package com.welmerex.mobileark.pad.adapter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.util.IMUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;

public class IMGroupInfoPadAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<IMGroupMemberInfo> list;

    /**
     * When true, every member cell except the one matching GlobalConfig.im_account shows the
     * delete marker.
     */
    private boolean isShowDeleteIcon = false;
    private boolean isowner = false;
    /**
     * Set only through setIsOwner; its isdiscuss value decides whether non-owners get an add cell.
     */
    private GetIMGroupResponse.IMGroupInfo mImGroupInfo;

    private boolean delflag;
    private DisplayImageOptions options;

    protected ImageLoader imageLoader;

    /**
     * The given members are added to a new list, so later changes to the caller's list are not
     * seen until setdata is called.
     */
    public IMGroupInfoPadAdapter(Context c, ArrayList<IMGroupMemberInfo> maps) {
        mContext = c;
        list = new ArrayList<IMGroupMemberInfo>();
        if (maps != null)
            list.addAll(maps);

        delflag = false;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
        imageLoader = ImageLoader.getInstance();
    }

    public void setShowDeleteIcon(boolean isShowDeleteIcon) {
        this.isShowDeleteIcon = isShowDeleteIcon;
        // Both notifications are sent so the grid redraws every cell with the new marker state.
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public boolean getShowDeleteIcon() {
        return this.isShowDeleteIcon;
    }

    public void setIsOwner(boolean isow, GetIMGroupResponse.IMGroupInfo imgGroupInfo) {
        this.isowner = isow;
        this.mImGroupInfo = imgGroupInfo;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    /**
     * Replaces the contents in place; a null argument leaves the grid with no member cells.
     */
    public void setdata(ArrayList<IMGroupMemberInfo> maps) {
        if (list != null)
            list.clear();
        else
            list = new ArrayList<IMGroupMemberInfo>();
        if (maps != null)
            list.addAll(maps);
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        // extra cells: "add" for discussions or fhim, "remove" for the owner
        if (null != mImGroupInfo && YuntxGroupInfo.ISDISCUSS
                .equals(mImGroupInfo.isdiscuss) || ImCoreHelperManger.isFhim) {
            if (isowner)
                return list.size() + 2;
            else
                return list.size() + 1;
        } else {
            if (isowner)
                return list.size() + 2;
            else
                return list.size() + 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Marks the member matching GlobalConfig.im_account; an empty im_account never matches.
        boolean isy = false;
        if (!TextUtils.isEmpty(GlobalConfig.im_account)
                && list != null && list.size() > position
                && list.get(position).info != null
                && GlobalConfig.im_account.equals(list.get(position).info.im_account)) {
            isy = true;
        }
        // Yields null for trailing action positions and for the matching member, so callers must
        // check for null before using the result.
        return list != null && list.size() > position && !isy ? list
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
            holder.item_delete = convertView
                    .findViewById(R.id.group_grid_item_delete);
            holder.ItemIcon = (TextView) convertView
                    .findViewById(R.id.gruop_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < list.size()) {
            holder.deskTopGridItemName.setText(list.get(position).info.mName);
            // item_delete is null when the inflated layout lacks that id, so the marker is only
            // touched when it exists.
            if (holder.item_delete != null) {
                boolean bmy = false;
                if (!TextUtils.isEmpty(GlobalConfig.im_account)
                        && list.get(position).info != null
                        && GlobalConfig.im_account.equals(list.get(position).info.im_account)) {
                    bmy = true;
                }
                // The marker is visible only when delete mode is on and the member is not the
                // matching account.
                holder.item_delete
                        .setVisibility(!isShowDeleteIcon || bmy ? View.GONE
                                : View.VISIBLE);
            }
            // TextUtils.isEmpty does not trim, so a photo string of spaces still goes to the
            // loader.
            if (!TextUtils.isEmpty(list.get(position).info.mPhoto)) {
                holder.ItemIcon.setVisibility(View.INVISIBLE);
                holder.deskTopGridItemIcon.setVisibility(View.VISIBLE);
                imageLoader.displayImage(list.get(position).info.mPhoto,
                        holder.deskTopGridItemIcon, options);
            } else {
                holder.ItemIcon.setVisibility(View.VISIBLE);
                holder.deskTopGridItemIcon.setVisibility(View.INVISIBLE);
                if (position >= 0 && position < list.size()) {
                    IMUtil.setIconText(holder.ItemIcon, list.get(position).info);
                    if (list.get(position).info.isfromim) {
                        holder.ItemIcon.setVisibility(View.INVISIBLE);
                        holder.deskTopGridItemIcon.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(list.get(position).info.mPhoto,
                                holder.deskTopGridItemIcon, options);
                    }
                }
            }
        } else {
            // Action cells clear the name and hide the marker because a recycled view may still
            // show a member's state.
            holder.ItemIcon.setVisibility(View.INVISIBLE);
            holder.deskTopGridItemIcon.setVisibility(View.VISIBLE);
            holder.deskTopGridItemName.setText("");
            holder.item_delete.setVisibility(View.GONE);
            // With 5 members, position 5 shows the add image and position 6 shows the subtract
            // image.
            if (position == list.size()) {
                holder.deskTopGridItemIcon
                        .setImageResource(R.drawable.pad_mplus_meg_add);
            } else if (position > list.size()) {
                holder.deskTopGridItemIcon
                        .setImageResource(R.drawable.pad_mplus_meg_subtract);
            }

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
        public View item_delete;
    }
}
