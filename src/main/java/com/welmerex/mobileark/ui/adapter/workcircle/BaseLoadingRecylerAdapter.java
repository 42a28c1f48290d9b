/*
 * Wraps a RecyclerView adapter so that its list ends with one extra footer row showing a loading
 * or failure state. Subclasses supply the real rows through the four abstract methods. The base
 * class sends each position and view type either to its own footer handling or to those methods.
 * The footer takes the last position, so real rows keep positions 0 to getRealItemCount() - 1. The
 * footer state string is read only while binding, so after setFootViewState the footer row must be
 * rebound for the change to show.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gzcentaline.mobileark.R;

public abstract class BaseLoadingRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved view type for the footer. A subclass must not return 9999 from getRealItemViewType,
     * or onCreateViewHolder would build a FootHolder for that row and the footer branch of
     * onBindViewHolder would handle it.
     */
    public final static int FOOT_TYPE = 9999;
    protected OnItemClickListener mListener;
    protected OnItemLongClickListener mLongClickListener;
    protected OnFootClickListener mFootListener;
    /**
     * Null until setFootViewState is called; a null or unknown value leaves the footer views with
     * whatever visibility they had before.
     */
    private String footViewState;

    public final static String FOOT_TYPE_LOAD = "load";
    public final static String FOOT_TYPE_FAIL = "fail";
    public final static String FOOT_TYPE_HIDE = "hide";

    /**
     * Looks up the failure frame, the loading layout and the root that wraps the whole footer from
     * the inflated footer layout.
     */
    public static  class FootHolder extends RecyclerView.ViewHolder{
        public FrameLayout failFL;//失败
        public LinearLayout loadLL;//加载中
        public RelativeLayout rootRV;

        public FootHolder(View itemView) {
            super(itemView);
            failFL = (FrameLayout)itemView.findViewById(R.id.wfl_fl_request_fail);
            loadLL = (LinearLayout)itemView.findViewById(R.id.wfl_fl_request_progressbar);
            rootRV = (RelativeLayout)itemView.findViewById(R.id.wfl_rl_root);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public interface  OnFootClickListener{
        void onFootClick(View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnItemLongListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    public void setOnFootClickListener(OnFootClickListener listener) {
        this.mFootListener = listener;
    }

    /**
     * Always 0 here and never read by this class; subclasses override it for their own position
     * arithmetic.
     */
    public int getHeadViewCount(){
        return 0;
    }

    /**
     * An override returning 0 removes the footer: getItemCount then equals getRealItemCount, and
     * getItemViewType never yields FOOT_TYPE.
     */
    public int getFooterCount(){
        return 1;
    }

    public abstract int getRealItemCount();

    public abstract int getRealItemViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * 设置foot状态
     * @param state
     */
    public void setFootViewState(String state){
        this.footViewState = state;
    }

    public String getFootViewState(){
        return footViewState;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the view type rather than the holder class, so the position alone decides
        // whether this is the footer.
        switch (getItemViewType(position)){
            case FOOT_TYPE :
                FootHolder footHolder = (FootHolder) holder;
                // "load" shows the footer and hides the failure frame, "fail" shows both, and
                // "hide" collapses the whole footer with GONE; the loading layout itself is not
                // touched in any branch.
                if(FOOT_TYPE_LOAD.equals(footViewState)){
                    footHolder.rootRV.setVisibility(View.VISIBLE);
                    footHolder.failFL.setVisibility(View.GONE);
                }else if(FOOT_TYPE_FAIL.equals(footViewState)){
                    footHolder.rootRV.setVisibility(View.VISIBLE);
                    footHolder.failFL.setVisibility(View.VISIBLE);
                }else if(FOOT_TYPE_HIDE.equals(footViewState)){
                    footHolder.rootRV.setVisibility(View.GONE);
                }
                // Reattached on every bind; a tap on the failure frame reaches mFootListener and
                // is ignored while that listener is null.
                footHolder.failFL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mFootListener != null){
                            mFootListener.onFootClick(v);
                        }
                    }
                });

                break;
            default:
                onBindRealViewHolder(holder,position);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType){
            case FOOT_TYPE :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_footview_loading, parent, false);
                holder = new FootHolder(view);
                break;
            default:
                holder = onCreateRealViewHolder(parent,viewType);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer whenever a footer exists. Example: 5 real rows and 1
        // footer give getItemCount 6, so position 5 is FOOT_TYPE and positions 0 to 4 go to
        // getRealItemViewType.
        return getFooterCount() !=0 && position == getItemCount()-1 ? FOOT_TYPE : getRealItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getRealItemCount() + getFooterCount();
    }
}
