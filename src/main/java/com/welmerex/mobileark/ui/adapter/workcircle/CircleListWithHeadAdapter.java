/*
 * Extends the circle list adapter with one fixed head row above the articles, showing a person's
 * name, an icon text and an optional photo. It overrides the base adapter's hooks for item count,
 * view type, holder creation and binding, so that position 0 is the head and every later position
 * is shifted down by one before the base adapter handles it. The head's data comes from
 * setPersonInfo, which has to be called before the head row is bound. The imageLoader and options
 * fields are inherited from the base adapter.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.util.IMUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.assist.FailReason;
import com.nostra13_.universalimageloader.core.listener.ImageLoadingListener;

/**
* This adapter shows the circle list with a person head item on top
* 
*/
public class CircleListWithHeadAdapter
        extends
        CircleListAdapter {

    /**
     * This is the view type that onCreateRealViewHolder checks to inflate the head layout instead
     * of an article row.
     */
    private final int TYPE_CIRCLE_LSIT_HEAD = 2;

    private WorkGroupPersoninfo userInfo;

    public CircleListWithHeadAdapter(Context context) {
        super(context);
    }

    @Override
    public int getRealItemCount() {
        // The head row is added on top of the articles, so 5 articles give a count of 6.
        return super.getRealItemCount() + getHeadViewCount();
    }

    @Override
    public int getHeadViewCount() {
        // There is always exactly one head row, so head-count arithmetic elsewhere reduces to
        // position 0.
        return 1;
    }
    
    public void setPersonInfo(WorkGroupPersoninfo userInfo){
        // Binding the head dereferences this without a check, so it must be set before the list
        // shows the head.
        this.userInfo = userInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent,
            int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (TYPE_CIRCLE_LSIT_HEAD == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.mobark_layout_person_circle_article_head, parent, false);
            holder = new CircleListHeadHolder(view);
        }else{
            holder = super.onCreateRealViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
    	if(position < getHeadViewCount()){
    	    final CircleListHeadHolder headHolder = (CircleListHeadHolder) holder;
            headHolder.nameTV.setText(userInfo.name);
            IMUtil.setIconText(headHolder.headTV, userInfo.jianpin, userInfo.name);
            // The icon text stays visible as a fallback until the photo finishes loading.
            if(!TextUtils.isEmpty(userInfo.photo)){
                imageLoader.displayImage(userInfo.photo, headHolder.headIV, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap bitmap) {
                                // Once the bitmap arrives the photo is shown and the icon text is
                                // made INVISIBLE, which keeps its layout space so the head does
                                // not shift.
                                headHolder.headIV.setVisibility(View.VISIBLE);
                                if (headHolder != null) {
                                    headHolder.headTV.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                
            }else{
                // With no photo, the image view is removed from layout and only the icon text
                // remains.
                headHolder.headIV.setVisibility(View.GONE);
                headHolder.headTV.setVisibility(View.VISIBLE);
            }
            
            
    	}else{
    	    // The head offset is subtracted so that the base adapter sees its own article index;
    	    // adapter position 3 becomes article index 2.
    	    super.onBindRealViewHolder(holder, position-getHeadViewCount());
    	}
    }

    @Override
    public int getItemViewType(int position) {
    	// Positions below the head count get the head type; every other position is handed to the
    	// base adapter's type lookup.
    	return position < getHeadViewCount()?TYPE_CIRCLE_LSIT_HEAD:super.getItemViewType(position);
    }


    /**
     * Caches the head row's photo, icon-text and name views, which are looked up once when the
     * holder is inflated.
     */
    public static class CircleListHeadHolder extends RecyclerView.ViewHolder {
        public ImageView headIV;
        public TextView headTV;
        public TextView nameTV;

        public CircleListHeadHolder(View itemView) {
        	super(itemView);
        	headIV = (ImageView) itemView.findViewById(R.id.mobark_person_circle_article_head_imageview);
        	headTV = (TextView) itemView.findViewById(R.id.mobark_person_circle_article_head);
        	nameTV = (TextView) itemView.findViewById(R.id.mobark_person_circle_article_name);
        }
    }

}
