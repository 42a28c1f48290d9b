/*
 * Image grid backed by one CircleListImageAdapter created in the constructor. setDatas hands the
 * string list to that adapter, attaches it on the first call and only notifies it of changes after
 * that.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.welmerex.mobileark.ui.adapter.workcircle.CircleListImageAdapter;

import java.util.List;

public class CircleImageGridView extends GridView {
    private CircleListImageAdapter adapter;

    public CircleImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CircleListImageAdapter(context);
    }

    public void setDatas(List<String> picsList) {
        adapter.setData(picsList);
        if (getAdapter() == null) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
