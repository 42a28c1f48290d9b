/*
 * Adapts a list of items of type T to an AdapterView, keeping one list that every mutator changes
 * in place and, while notifying is on, follows with notifyDataSetChanged. getView obtains a
 * ViewHolder for the row and passes it, with the row's item, to convert, which subclasses override
 * to fill the row. The row layout is the fixed mItemLayoutId when non-zero, otherwise the layout a
 * subclass maps from the row's view type.
 */
package com.welmerex.mobileark.pad.adapter.message.base;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommonBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected int mItemLayoutId;     //BaseAdapter实现类所有listview条目布局都相同,请传入mItemLayoutId
    /**
     * The list given to the constructor is stored as is, so getData and every mutator work on the
     * caller's own list object.
     */
    protected List<T> mData;
    /**
     * When false, mutators change mData without any notification; it is set through nofity.
     */
    protected boolean mNotifyOnChange;
    protected LayoutInflater mInflater;

    /**
     * 子类要复写的方法
     */
    public  void convert(ViewHolder holder, T item){

    }

    public CommonBaseAdapter(Context context) {
        // Layout id 0 means rows take their layout from getItemLayoutIdByItemViewType instead.
        this(context, 0);
    }

    public CommonBaseAdapter(Context context, List<T> data) {

        this(context, 0, data);
    }

    public CommonBaseAdapter(Context context, int itemLayoutId) {
        this(context, itemLayoutId, new ArrayList<T>());
    }

    public CommonBaseAdapter(Context context, int itemLayoutId, List<T> data) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mNotifyOnChange = true;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(final Collection<T> collection) {
        // mData.clear() is used instead of clear(), so with notifying on only addAll's single
        // notification fires rather than two refreshes.
        mData.clear();
        addAll(collection);
    }
    public void add(T object) {
        mData.add(object);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void add(int position,T object) {
        mData.add(position,object);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void addAll(Collection<T> collection) {
        mData.addAll(collection);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void addAll(int position,Collection<T> collection) {
        mData.addAll(position, collection);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void replace(int position, T object) {
        // Removing and then inserting at the same index swaps the item in place; the position must
        // already exist, or remove throws.
        mData.remove(position);
        mData.add(position, object);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void nofity(boolean notify) {
        mNotifyOnChange = notify;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        // A null or empty list yields null; otherwise the position goes straight to get,
        // unchecked.
        return (null == mData || mData.size() == 0) ? null : mData.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * getItemLayoutIdByItemViewType交给子类处理
     */
    public int getItemLayoutIdByItemViewType(int itemViewType) {
        // Only consulted when mItemLayoutId is 0; with the inherited single view type every row
        // asks for type 0, and this default answers layout 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder = getViewHolder(position, convertView, parent);
        Log.d("yuyinpad", holder.toString());
        // convert gets the item at the position recorded in the holder, so subclasses fill the
        // holder's views from that item.
        convert(holder,getItem(holder.getPosition()) );
        return holder.getConvertView();//有可能是新创建的View,有可能是传入进来的convertView
    }
    private ViewHolder getViewHolder(int position, View convertView, ViewGroup listview) {
        return (mItemLayoutId != 0) ? ViewHolder.getViewHolder(mContext, position, convertView, listview, mItemLayoutId) : ViewHolder.getViewHolder(mContext, position, convertView, listview, getItemLayoutIdByItemViewType(getItemViewType(position)));
    }


}
