/*
 * Shows one work-circle article as a RecyclerView list: an optional header row for the article,
 * then either its comments or its likes, then the loading footer inherited from the base adapter.
 * The article and both lists come in through setters, and isShowComment picks which list is
 * counted, typed and bound. Header offsets all run through getHeadViewCount. Binding fills row
 * views from the model objects and routes their clicks to one OnCircleItemClickListener, which
 * receives the adapter position for header actions and an index into the shown list for comment
 * and like rows. A video attached to the article is downloaded to a local path on first play.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.widget.CircleImageGridView;
import com.welmerex.mobileark.ui.widget.PartClickableTextView;
import com.welmerex.mobileark.ui.widget.WorkCircleVideoView;
import com.welmerex.mos.workgroup.model.WorkGroupArticleLikeinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.ViewUtil;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.assist.FailReason;
import com.nostra13_.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

public class CircleDetailAdapter extends BaseLoadingRecylerAdapter{

    /**
     * Row types for the header and the two list modes; they must stay different from the base
     * FOOT_TYPE of 9999.
     */
    private final int TYPE_CIRCLE_DETAIL_HEAD = 1;
    private final int TYPE_CIRCLE_DETAIL_COMMENT_ITEM = 2;
    private final int TYPE_CIRCLE_DETAIL_LIKES_ITEM = 3;
    /**
     * Null means no header row: getHeadViewCount returns 0 and list rows start at adapter position
     * 0.
     */
    private WorkGroupArticleinfo headItem;
    private List<WorkGroupArticleReplayinfo> commentList = new ArrayList<WorkGroupArticleReplayinfo>();
    private List<WorkGroupArticleLikeinfo> likesList = new ArrayList<WorkGroupArticleLikeinfo>();
    /**
     * Height of one image row in the header grid, one third of the window width; for a
     * 1080-pixel-wide window this is 360.
     */
    private int oneImgHeight;

    private Context context;

    public CircleDetailAdapter(Context context){
        this.context = context;
        oneImgHeight = ViewUtil.getWindowWidth(context) / 3;
        // One placeholder drawable is used for empty URIs, while loading and on failure, and
        // loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_circle_image_loading).showImageOnLoading(R.drawable.mobark_circle_image_loading).showImageOnFail(R.drawable.mobark_circle_image_loading).cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * None of these setters notifies RecyclerView; the caller must refresh the adapter afterwards.
     * Each stores the given reference, and a list passed here must not be null because
     * getRealItemCount reads its size.
     */
    public void setDatas(WorkGroupArticleinfo item){
        this.headItem = item;
    }

    public void setCommentList(List<WorkGroupArticleReplayinfo> commentList){
        this.commentList = commentList;
    }

    public void setLikeList(List<WorkGroupArticleLikeinfo> likesList){
        this.likesList = likesList;
    }

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    @Override
    public int getHeadViewCount() {
        // At most one header row, present only when an article has been set.
        return headItem != null ? 1 : 0;
    }

    /**
     * 是否显示评论列表，true：评论列表，false：赞列表
     */
    private boolean isShowComment = true;

    public void setOnHeadClickListener(OnCircleItemClickListener l) {
        this.onCircleItemClickListener = l;
    }

    /**
     * Only switches which list the adapter reports and binds. The header's tab styling is applied
     * in initViews, so the adapter needs a refresh after this call.
     */
    public void setIsShowComment(boolean isShowComment){
        this.isShowComment = isShowComment;
    }

    public boolean getIsShowComment(){
        return isShowComment;
    }

    @Override
    public int getRealItemCount() {
        // Counts the header plus the shown list; the base class adds the footer. Example: an
        // article with 5 comments in comment mode gives 6 here and 7 items in total, with position
        // 0 the header, 1 to 5 the comments and 6 the footer.
        return isShowComment ? getHeadViewCount()+commentList.size() : getHeadViewCount()+likesList.size();
    }

    @Override
    public int getRealItemViewType(int position) {
        // Only positions past the header reach the list types, and every list row shares one type,
        // chosen by the current mode.
        return position < getHeadViewCount() ? TYPE_CIRCLE_DETAIL_HEAD : isShowComment ? TYPE_CIRCLE_DETAIL_COMMENT_ITEM :TYPE_CIRCLE_DETAIL_LIKES_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null ;
        View view ;
        // A view type other than these three leaves the holder null.
        switch (viewType) {
            case TYPE_CIRCLE_DETAIL_HEAD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_detail_head, parent, false);
                holder = new CircleDetailHeadHolder(view);
                break;
            case TYPE_CIRCLE_DETAIL_COMMENT_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_detail_comment, parent, false);
                holder = new CircleDetailCommentItemHolder(view);
                break;
            case TYPE_CIRCLE_DETAIL_LIKES_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_detail_likes, parent, false);
                holder = new CircleDetailLikesItemHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header binds from headItem; every other position is shifted by the header count to
        // index the shown list, so adapter position 1 with a header is list index 0.
        if (position < getHeadViewCount()) {
            CircleDetailHeadHolder circleholder = (CircleDetailHeadHolder)holder;
            final WorkGroupArticleinfo item = headItem;
            initViews(circleholder,item,position);
            initEvents(circleholder,item,position);
        } else {

            if(isShowComment){
                final int listPosition = position - getHeadViewCount();
                CircleDetailCommentItemHolder commentItemHolder = (CircleDetailCommentItemHolder)holder;
                // The spannable is built from the reply author's name (getRuid), the reply label
                // string, the target's name (getOuid) and the reply text.
                commentItemHolder.commentTV.setText(commentItemHolder.commentTV.getSpannable(context,commentList.get(listPosition).getRuid().name,context.getString(R.string.work_circle_item_reply),commentList.get(listPosition).getOuid().name,commentList.get(listPosition).rpcontent));
                // The three part callbacks pass listPosition, the index into commentList, not the
                // adapter position.
                commentItemHolder.commentTV.setOnPartClickListener(new PartClickableTextView.OnPartClickListener() {
                    @Override
                    public void onFirstClick(View v) {
                        if(onCircleItemClickListener != null){
                            onCircleItemClickListener.onCommentFromItemClick(v,listPosition);
                        }
                    }

                    @Override
                    public void onSecondClick(View v) {
                        if(onCircleItemClickListener != null){
                            onCircleItemClickListener.onCommentToItemClick(v,listPosition);
                        }
                    }

                    @Override
                    public void onContentClick(View v) {
                        if(onCircleItemClickListener != null){
                            onCircleItemClickListener.onCommentItemClick(v,listPosition);
                        }
                    }
                });

            }else{
                final int listPosition = position - getHeadViewCount();
                final CircleDetailLikesItemHolder likesItemHolder = (CircleDetailLikesItemHolder)holder;
                final WorkGroupArticleLikeinfo item = likesList.get(listPosition);
                // The text avatar is always filled from jianpin and name, so it can stand in when
                // no photo URL exists.
                IMUtil.setIconText(likesItemHolder.headTV, item.getLuid().jianpin, item.getLuid().name);
                // An empty photo URL hides the image view and shows the text avatar. Otherwise the
                // image replaces the text avatar only once loading completes; on failure or cancel
                // the placeholder from options stays in the image view.
                if (TextUtils.isEmpty(item.getLuid().photo)) {
                    likesItemHolder.headIV.setVisibility(View.GONE);
                    likesItemHolder.headTV.setVisibility(View.VISIBLE);
                } else {
                    imageLoader.displayImage(item.getLuid().photo, likesItemHolder.headIV, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            likesItemHolder.headIV.setVisibility(View.VISIBLE);
                            if (likesItemHolder != null) {
                                // INVISIBLE rather than GONE keeps the text avatar's space in the
                                // layout while the photo is shown.
                                likesItemHolder.headTV.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }

                likesItemHolder.nameTV.setText(likesList.get(listPosition).getLuid().name);

                // The click passes the index into likesList.
                likesItemHolder.lieksLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onCircleItemClickListener != null){
                            onCircleItemClickListener.onLikesItemClick(v,listPosition);
                        }
                    }
                });

            }
        }
    }

    /**
     * Fills the header row from the article; the holder is final because the image-loading
     * callback uses it after this method has returned.
     */
    public void initViews(final CircleDetailAdapter.CircleDetailHeadHolder circleholder, WorkGroupArticleinfo item, int position){
        circleholder.nameTV.setText(item.getAuthor_id().name);
        // The pt timestamp is turned into a string, parsed back into a date and then rendered by
        // DateUtil as a time description.
        circleholder.timeTV.setText(DateUtil.generateTimeDescription(((DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(item.pt))))));
        // The source-group line appears only when the article has a group name; the location line
        // likewise only when a location is set.
        if (TextUtils.isEmpty(item.groupName)) {
            circleholder.fromLayoutLL.setVisibility(View.GONE);
        } else {
            circleholder.fromLayoutLL.setVisibility(View.VISIBLE);
            circleholder.fromTV.setText(item.groupName);
        }
        circleholder.subjectTV.setText(item.getSubjectSpan(context));
        if (!TextUtils.isEmpty(item.location)) {
            circleholder.locationTV.setText(item.location);
            circleholder.locationTV.setVisibility(View.VISIBLE);
        } else {
            circleholder.locationTV.setVisibility(View.GONE);
        }
        circleholder.commentCountTV.setText(item.reply);
        circleholder.likesCountTV.setText(item.likes);

        // Hidden by default here; the video check further down shows it again when the article has
        // a video.
        circleholder.videoWCV.setVisibility(View.GONE);

        IMUtil.setIconText(circleholder.headTV, item.getAuthor_id().jianpin, item.getAuthor_id().name);

        if (TextUtils.isEmpty(item.getAuthor_id().photo)) {
            circleholder.headIV.setVisibility(View.GONE);
            circleholder.headTV.setVisibility(View.VISIBLE);
        } else {
            imageLoader.displayImage(item.getAuthor_id().photo, circleholder.headIV, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    circleholder.headIV.setVisibility(View.VISIBLE);
                    if (circleholder != null) {
                        circleholder.headTV.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // The tab in use gets the highlight color, its selected icon and a bottom indicator
        // drawable; the other tab gets the plain color, its normal icon and no bottom drawable.
        if(isShowComment){
            circleholder.commentCountTV.setTextColor(context.getResources().getColor(R.color.m_changestyle_font_color));
            circleholder.commentCountTV.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.mobark_circle_comment_selected), null, null, context.getResources().getDrawable(R.drawable.mobark_circle_comment_bottom));
            circleholder.likesCountTV.setTextColor(context.getResources().getColor(R.color.m_button_font_color_black));
            circleholder.likesCountTV.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.mobark_circle_follows), null, null, null);
        }else{
            circleholder.commentCountTV.setTextColor(context.getResources().getColor(R.color.m_button_font_color_black));
            circleholder.commentCountTV.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.mobark_circle_comment), null, null, null);
            circleholder.likesCountTV.setTextColor(context.getResources().getColor(R.color.m_changestyle_font_color));
            circleholder.likesCountTV.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.mobark_circle_follows_selected), null, null, context.getResources().getDrawable(R.drawable.mobark_circle_comment_bottom));
        }

        // A non-empty video field shows the snapshot; playback waits for a tap handled in
        // initEvents.
        if (TextUtils.isEmpty(item.video)) {
            circleholder.videoWCV.setVisibility(View.GONE);

        } else {
            //有视频显示视频
            circleholder.videoWCV.setVisibility(View.VISIBLE);
            circleholder.videoWCV.showVideo(item.snapshot);

        }
        if (item.urlslist != null) {
            circleholder.imageGV.setVisibility(View.VISIBLE);
            // Exactly four images use a 2-column grid, any other count uses 3 columns.
            if (item.urlslist.size() == 4) {
                circleholder.imageGV.setNumColumns(2);
            } else {
                circleholder.imageGV.setNumColumns(3);
            }
            // Grid height is oneImgHeight times the number of 3-image rows, rounded up by (n + 2)
            // / 3. Example: 4 images give 6 / 3 = 2 rows, so 720 with a 360 row height; 7 images
            // give 3 rows; a non-null empty list gives height 0.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,oneImgHeight * ((item.urlslist.size()+2)/3));
            circleholder.imageGV.setLayoutParams(layoutParams);
            circleholder.imageGV.setDatas(item.urlslist);
        } else {
            circleholder.imageGV.setVisibility(View.GONE);
        }

    }

    /**
     * Attaches the header's click handlers. Every header callback gets the adapter position of the
     * header, which is 0 whenever the header row exists.
     */
    public void initEvents(final CircleDetailAdapter.CircleDetailHeadHolder circleholder, final WorkGroupArticleinfo item, final int position){
        circleholder.fromTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCircleItemClickListener != null){
                    onCircleItemClickListener.onCircleFromClick(view,position);
                }
            }
        });

        circleholder.moreIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCircleItemClickListener != null){
                    onCircleItemClickListener.onMoreClick(view,position);
                }
            }
        });
        circleholder.commentCountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onCircleItemClickListener != null){
                    // Also passes getBottom(), the tapped view's bottom edge relative to its
                    // parent.
                    onCircleItemClickListener.onCommentCountClick(v,position,v.getBottom());
                }
            }
        });

        circleholder.likesCountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCircleItemClickListener != null){
                    onCircleItemClickListener.onLikesCountClick(v,position);
                }
            }
        });

        circleholder.locationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCircleItemClickListener != null){
                    onCircleItemClickListener.onLocationClick(view,position);
                }
            }
        });

        circleholder.videoWCV.setOnVideoClickListener(new WorkCircleVideoView.OnVideoClickListener() {
            @Override
            public void onVideoBeforePlayClick(View view) {
                // The local save path is derived from the video URL, so a file already saved there
                // is played without downloading again.
                if (!CircleUtils.checkFileIsExist(CircleUtils.getVideoTargetSavePath(item.video))) {
                    CircleUtils.downloadDoc(item.video, CircleUtils.getVideoTargetSavePath(item.video), new AjaxCallBack<File>() {
                        @Override
                        public void onLoading(long count, long current) {
                            super.onLoading(count, current);
                            // Percent done, computed in long so current * 100 cannot overflow int.
                            // Example: 512000 of 2048000 bytes gives 25.
                            circleholder.videoWCV.upDataProgress((int) (current*100L/count));
                        }

                        @Override
                        public void onSuccess(File file, Header[] headers) {
                            super.onSuccess(file, headers);
                            // Plays from the saved local path, not from the URL.
                            circleholder.videoWCV.playVideo(CircleUtils.getVideoTargetSavePath(item.video));
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            // Drop the partial file so the next tap downloads again, and reset the view.
                            new File(CircleUtils.getVideoTargetSavePath(item.video)).delete();
                            // Progress goes back to 0 and the snapshot is shown again, so the next
                            // tap starts the download check over.
                            circleholder.videoWCV.upDataProgress(0);
                            circleholder.videoWCV.showVideo(item.snapshot);
                        }
                    });
                } else {
                    circleholder.videoWCV.playVideo(CircleUtils.getVideoTargetSavePath(item.video));
                }

            }

            @Override
            public void onVideoPlayingClick(View view, String shortViewPath) {
                if(onCircleItemClickListener != null){
                    // Forwards the path the video view reports while playing to the listener.
                    onCircleItemClickListener.onPlayVieoClick(view,shortViewPath);
                }
            }
        });

        // A tap on the whole header row uses the base class's item listener, not the circle
        // listener.
        circleholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * Null until setOnHeadClickListener is called; every handler checks it, so while it is null
     * all these clicks do nothing.
     */
    private OnCircleItemClickListener onCircleItemClickListener;
    /**
     * Comment callbacks receive an index into commentList, onLikesItemClick an index into
     * likesList, and the other position callbacks the header's adapter position.
     */
    public interface OnCircleItemClickListener{
        void onCommentFromItemClick(View view, int position);
        void onCommentToItemClick(View view, int position);
        void onCommentItemClick(View view, int position);
        void onLikesItemClick(View view, int position);
        void onCircleFromClick(View view, int position);
        void onMoreClick(View view, int position);
        void onCommentCountClick(View view, int position,int itemBottom);
        void onLikesCountClick(View view, int position);
        void onLocationClick(View view, int position);
        void onPlayVieoClick(View view, String Video);

    }

    /**
     * Inner, non-static holder classes keep a reference to this adapter. Each constructor looks up
     * its views by ID, so the inflated layout must contain every one of those IDs or the matching
     * field is null.
     */
    public class CircleDetailHeadHolder extends RecyclerView.ViewHolder {

        public ImageView headIV;
        public TextView headTV;
        public TextView nameTV , fromTV ,subjectTV , locationTV;
        public TextView commentCountTV, likesCountTV;
        public TextView timeTV;
        public LinearLayout fromLayoutLL;
        public ImageView moreIV;
        public CircleImageGridView imageGV;
        public WorkCircleVideoView videoWCV;

        public CircleDetailHeadHolder(View itemView) {
            super(itemView);
            headIV = (ImageView) itemView.findViewById(R.id.mobark_circle_item_head_imageview);
            headTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_head);
            nameTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_name);
            timeTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_time);
            fromTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_from);
            fromLayoutLL = (LinearLayout) itemView.findViewById(R.id.mobark_circle_item_from_layout);
            subjectTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_subject);
            locationTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_location);
            commentCountTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_comment_count);
            likesCountTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_likes_count);
            moreIV = (ImageView) itemView.findViewById(R.id.mobark_circle_item_more);
            videoWCV = (WorkCircleVideoView) itemView.findViewById(R.id.mobark_circle_item_video);
            imageGV = (CircleImageGridView) itemView.findViewById(R.id.mobark_circle_item_image);
        }
    }

    public class CircleDetailCommentItemHolder  extends RecyclerView.ViewHolder {

        /**
         * Text view whose parts are separately clickable, bound with the reply's names and
         * content.
         */
        public PartClickableTextView commentTV;

        public CircleDetailCommentItemHolder(View itemView) {
            super(itemView);
            commentTV = (PartClickableTextView) itemView.findViewById(R.id.mobark_circle_detail_item_comment);
        }
    }

    public class CircleDetailLikesItemHolder extends RecyclerView.ViewHolder  {

        /**
         * Image avatar and text avatar share the same slot; binding shows one or the other.
         */
        public ImageView headIV;
        public TextView headTV,nameTV;
        public LinearLayout lieksLL;

        public CircleDetailLikesItemHolder(View itemView) {
            super(itemView);
            headIV = (ImageView) itemView.findViewById(R.id.mobark_circle_detail_like_item_imageview);
            headTV = (TextView) itemView.findViewById(R.id.mobark_circle_detail_like_item_head);
            nameTV = (TextView) itemView.findViewById(R.id.mobark_circle_detail_item_name);
            lieksLL = (LinearLayout) itemView.findViewById(R.id.mobark_circle_detail_item_likes_layout);
        }
    }

}
