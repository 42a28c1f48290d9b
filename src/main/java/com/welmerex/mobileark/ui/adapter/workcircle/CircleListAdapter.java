/*
 * A RecyclerView adapter that renders a feed of work-circle articles, one row each: the author's
 * avatar or initials, time, source circle, expandable text, location, a video snapshot, an image
 * grid, like and comment counts, and up to three inline comments. It implements the real-item
 * hooks of BaseLoadingRecylerAdapter, and onBindRealViewHolder uses the given position directly as
 * an index into list. Each bind runs initViews to fill the row, then initEvents to wire its
 * clicks. Most clicks go to OnCircleItemClickListener with the article position; a whole-row click
 * goes to the inherited mListener. The video button downloads the file to a local path before
 * playing it. Binding writes state back into the article objects (cached comment spans and
 * isSeeAll), so that state is still there when a recycled row binds the article again.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.widget.CircleImageGridView;
import com.welmerex.mobileark.ui.widget.ExpandTextView;
import com.welmerex.mobileark.ui.widget.PartClickableTextView;
import com.welmerex.mobileark.ui.widget.WorkCircleVideoView;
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

public class CircleListAdapter extends BaseLoadingRecylerAdapter {

	private Context context;
	
	/**
	 * Articles shown in the feed; setdatas replaces the whole list.
	 */
	private List<WorkGroupArticleinfo> list = new ArrayList<WorkGroupArticleinfo>();
	
	private final int TYPE_CIRCLE_LIST_ITEM = 1;
	
	protected DisplayImageOptions options;
	
	protected ImageLoader imageLoader;
	
	private OnCircleItemClickListener onCircleItemClickListener;
	
	/**
	 * Height given to each row of the image grid: one third of the window width.
	 */
	private int oneImgHeight ;
	

	public CircleListAdapter(Context context) {
		super();
		this.context = context;
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_circle_image_loading)
				.showImageOnLoading(R.drawable.mobark_circle_image_loading)
				.showImageOnFail(R.drawable.mobark_circle_image_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		imageLoader = ImageLoader.getInstance();
		// The window width is read once here, so the grid row height does not follow later changes
		// in width.
		oneImgHeight = ViewUtil.getWindowWidth(context)/3;
	}
	
	public void setOnCircleItemClickListener(
			OnCircleItemClickListener onCircleItemClickListener) {
		this.onCircleItemClickListener = onCircleItemClickListener;
	}

	public static class CircleListItemHolder extends RecyclerView.ViewHolder {
		public ImageView headIV;
		public TextView headTV;
		public TextView nameTV;
		public TextView timeTV;
		public TextView fromTV;
		public LinearLayout fromLayoutLL;
		public ExpandTextView subjectTV;
		public TextView locationTV;
		public WorkCircleVideoView videoWCV;
		public CircleImageGridView imageGV;
		public TextView commentCountTV;
		public TextView likesCountTV;
		public ImageView moreIV;
		public LinearLayout commentListLL;
		public CircleListItemHolder(View itemView) {
			super(itemView);
			headIV = (ImageView) itemView.findViewById(R.id.mobark_circle_item_head_imageview);
			headTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_head);
			nameTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_name);
			timeTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_time);
			fromTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_from);
			fromLayoutLL = (LinearLayout) itemView.findViewById(R.id.mobark_circle_item_from_layout);
			subjectTV = (ExpandTextView) itemView.findViewById(R.id.mobark_circle_item_subject);
			locationTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_location);
			commentCountTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_comment_count);
			likesCountTV = (TextView) itemView.findViewById(R.id.mobark_circle_item_likes_count);
			moreIV = (ImageView) itemView.findViewById(R.id.mobark_circle_item_more);
			videoWCV = (WorkCircleVideoView) itemView.findViewById(R.id.mobark_circle_item_video);
			imageGV = (CircleImageGridView) itemView.findViewById(R.id.mobark_circle_item_image);
			commentListLL = (LinearLayout) itemView.findViewById(R.id.mobark_circle_item_comment_list);
		}
	}
	
	/**
	 * The list is replaced without notifying the RecyclerView.
	 */
	public void setdatas(List<WorkGroupArticleinfo> list) {
		this.list = list;
	}

	@Override
	public int getRealItemCount() {
		return list.size();
	}

	@Override
	public int getRealItemViewType(int position) {
		// Every article row uses the same view type.
		return TYPE_CIRCLE_LIST_ITEM ;
	}

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup viewGroup, int viewType) {
		CircleListItemHolder holder = null;
		// The holder stays null for any other view type.
		if (viewType == TYPE_CIRCLE_LIST_ITEM) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.mobark_item_circle_list, viewGroup, false);
			holder = new CircleListItemHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final CircleListItemHolder circleholder = (CircleListItemHolder) viewHolder;
		final WorkGroupArticleinfo item = list.get(position);
		initViews(circleholder, item, position);
		initEvents(circleholder, item, position);
	}

	public void initViews(final CircleListItemHolder circleholder, final WorkGroupArticleinfo item, final int position) {
		circleholder.nameTV.setText(item.getAuthor_id().name);
		// The pt timestamp is turned into a string, parsed back into a date, and then shown as a
		// relative time description.
		circleholder.timeTV.setText(DateUtil.generateTimeDescription(DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(item.pt))));
		// The source line is hidden when the article has no group name.
		if (TextUtils.isEmpty(item.groupName)) {
			circleholder.fromLayoutLL.setVisibility(View.GONE);
		}else {
			circleholder.fromLayoutLL.setVisibility(View.VISIBLE);
			circleholder.fromTV.setText(item.groupName);
		}
		// isSeeAll restores the expanded or collapsed state of the text; the see-all listener in
		// initEvents keeps it up to date.
		circleholder.subjectTV.setText(item.getSubjectSpan(context),item.isSeeAll);
		if (!TextUtils.isEmpty(item.location)) {
			circleholder.locationTV.setText(item.location);
			circleholder.locationTV.setVisibility(View.VISIBLE);
		}else {
			circleholder.locationTV.setVisibility(View.GONE);
		}
		// The initials are always set so that something shows while there is no photo. When a
		// photo URL exists, headIV is made visible and the initials are hidden only after the
		// image finishes loading.
		IMUtil.setIconText(circleholder.headTV, item.getAuthor_id().jianpin, item.getAuthor_id().name);
		if (TextUtils.isEmpty(item.getAuthor_id().photo)) {
			circleholder.headIV.setVisibility(View.GONE);
			circleholder.headTV.setVisibility(View.VISIBLE);
		}else {
			imageLoader.displayImage(item.getAuthor_id().photo, circleholder.headIV, options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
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
		circleholder.commentCountTV.setText(item.reply);
		circleholder.likesCountTV.setText(item.likes);
		// A liked value of "1" selects the highlighted like icon; any other value, including null,
		// shows the plain icon.
		if ("1".equals(list.get(position).liked)) {
			circleholder.likesCountTV.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.mobark_circle_follows_selected), null, null, null);
		}else {
			circleholder.likesCountTV.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.mobark_circle_follows), null, null, null);
		}
		// A video URL only shows the snapshot; the download and playback start from the video
		// click listener.
		if (TextUtils.isEmpty(item.video)) {
			circleholder.videoWCV.setVisibility(View.GONE);
		}else {
			circleholder.videoWCV.setVisibility(View.VISIBLE);
			circleholder.videoWCV.showVideo(item.snapshot);
		}
		if (item.urlslist!=null) {
			circleholder.imageGV.setVisibility(View.VISIBLE);
			// Four images are laid out 2x2; any other count uses three columns.
			if (item.urlslist.size()==4) {
				circleholder.imageGV.setNumColumns(2);
			}else {
				circleholder.imageGV.setNumColumns(3);
			}
			// The grid height is oneImgHeight times the row count (n+2)/3, which rounds n/3 up.
			// For example, 1 image gives 1 row, 4 or 5 images give 2 rows, and 7 images give 3
			// rows.
			circleholder.imageGV.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					oneImgHeight*((item.urlslist.size()+2)/3)));
			circleholder.imageGV.setDatas(item.urlslist);
		}else {
			circleholder.imageGV.setVisibility(View.GONE);
		}
		// A recycled row still holds the comment views of its previous article, so they are
		// removed before the new ones are added.
		circleholder.commentListLL.removeAllViews();
		if (item.workGroupArticleReplayinfos==null||item.workGroupArticleReplayinfos.size()==0) {
			circleholder.commentListLL.setVisibility(View.GONE);
		}else {
			circleholder.commentListLL.setVisibility(View.VISIBLE);
			for (int i = 0; i < item.workGroupArticleReplayinfos.size(); i++) {
				final WorkGroupArticleReplayinfo commentItem = item.workGroupArticleReplayinfos.get(i);
				final PartClickableTextView textView = new PartClickableTextView(context);
				// The span is built once and stored on the reply object, so later binds reuse it.
				if (commentItem.emojiContent==null) {
					// The spannable is made of the ruid name as the first clickable part, the
					// reply word, the ouid name as the second part, and then the content.
					item.workGroupArticleReplayinfos.get(i).emojiContent = textView.getSpannable(context, commentItem.getRuid().name, context.getString(R.string.work_circle_item_reply), commentItem.getOuid().name, commentItem.rpcontent);
				}
				textView.setText(commentItem.emojiContent);
				textView.setPadding(ViewUtil.dip2px(context, 5), ViewUtil.dip2px(context, 5), ViewUtil.dip2px(context, 5), 0);
				// The loop index is copied into a final local so the anonymous listener can
				// capture it.
				final int commentPosition = i;
				textView.setOnPartClickListener(new PartClickableTextView.OnPartClickListener() {
					
					@Override
					public void onSecondClick(View v) {
						onCircleItemClickListener.onCommentToClick(v, position,commentPosition);
					}
					
					@Override
					public void onFirstClick(View v) {
						onCircleItemClickListener.onCommentFromClick(v, position,commentPosition);
					}
					
					@Override
					public void onContentClick(View v) {
						if (onCircleItemClickListener!=null) {
							onCircleItemClickListener.onCommentClick(v, position,commentPosition);
						}
					}
				});
				circleholder.commentListLL.addView(textView);
				// After the third comment, when the article has four or more, a divider and a
				// more-comments label are added and the loop stops. Five comments therefore show
				// three plus the label, while exactly three show all three with no label.
				if (i==2&&item.workGroupArticleReplayinfos.size()>=4) {
					View view = new View(context);
					// The divider is 0.2dp tall with a 5dp top margin.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewUtil.dip2px(context, 0.2f));
					lp.topMargin = ViewUtil.dip2px(context, 5);
					view.setLayoutParams(lp);
					view.setBackgroundColor(context.getResources().getColor(R.color.m_divider_line_color));
					circleholder.commentListLL.addView(view);
					TextView bottomTV = new TextView(context);
					bottomTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
					bottomTV.setText(R.string.work_circle_item_more_comment);
					bottomTV.setGravity(Gravity.CENTER);
					bottomTV.setPadding(0, ViewUtil.dip2px(context, 5), 0, ViewUtil.dip2px(context, 5));
					circleholder.commentListLL.addView(bottomTV);
					break;
				}
			}
		}

	}

	/**
	 * Listeners are set again on every bind so that each captures this row's current position and
	 * item.
	 */
	public void initEvents(final CircleListItemHolder circleholder, final WorkGroupArticleinfo item, final int position) {
		circleholder.fromTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener!=null) {
					onCircleItemClickListener.onCircleFromClick(v, position);
				}
			}
		});
		circleholder.moreIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener!=null) {
					onCircleItemClickListener.onMoreClick(v, position);
				}
			}
		});
		circleholder.commentCountTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener!=null) {
					// The y value passed on is v.getBottom(), the bottom edge of the count view
					// within its parent.
					onCircleItemClickListener.onCommentCountClick(v, position,v.getBottom());
				}
			}
		});
		circleholder.likesCountTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener!=null) {
					onCircleItemClickListener.onLikesCountClick(v, position);
				}
			}
		});
		circleholder.locationTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCircleItemClickListener!=null) {
					onCircleItemClickListener.onLocationClick(v, position);
				}
			}
		});
		circleholder.subjectTV.setOnSeeAllClickListener(new ExpandTextView.OnSeeAllClickListener() {
			@Override
			public void onSeeAllClick(boolean isSeeAll) {
				// Storing the state in the model lets initViews restore it when the row is bound
				// again.
				list.get(position).isSeeAll = isSeeAll;
			}
		});
		circleholder.videoWCV.setOnVideoClickListener(new WorkCircleVideoView.OnVideoClickListener() {
			@Override
			public void onVideoPlayingClick(View v, String shortViewPath) {
				if (onCircleItemClickListener!=null) {
					onCircleItemClickListener.onPlayVieoClick(v, shortViewPath);
				}
			}
			@Override
			public void onVideoBeforePlayClick(View v) {
				// The video is downloaded only when no file exists at its save path. Playback
				// starts from that local path after the download succeeds; on failure the partial
				// file is dropped and the snapshot shows again.
				if (!CircleUtils.checkFileIsExist(CircleUtils.getVideoTargetSavePath(item.video))) {
					CircleUtils.downloadDoc(item.video,
							CircleUtils.getVideoTargetSavePath(item.video),
							new AjaxCallBack<File>() {
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
							// Converts the downloaded byte count into a percentage; for example,
							// 512 of 2048 bytes gives 25.
							circleholder.videoWCV.upDataProgress((int)(current*100/count));
						}
						@Override
						public void onSuccess(File t, Header[] headers) {
							super.onSuccess(t, headers);
							circleholder.videoWCV.playVideo(CircleUtils.getVideoTargetSavePath(item.video));
						}
						@Override
						public void onFailure(Throwable t,
								String strMsg) {
							super.onFailure(t, strMsg);
							// Deletes the partial file so that the file-exists check does not
							// treat it as a finished download on the next tap.
							new File(CircleUtils.getVideoTargetSavePath(item.video)).delete();
							circleholder.videoWCV.showVideo(item.snapshot);
						}
					});
				}else {
					circleholder.videoWCV.playVideo(CircleUtils.getVideoTargetSavePath(item.video));
				}
			}
		});
		// The whole-row click goes to mListener, which is inherited from
		// BaseLoadingRecylerAdapter, not to OnCircleItemClickListener.
		circleholder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.onItemClick(v, position);
				}
			}
		});
	}

	/**
	 * Every position is an index into list. commentPosition is an index into that article's
	 * workGroupArticleReplayinfos.
	 */
	public interface OnCircleItemClickListener {
		void onCircleFromClick(View clickView, int position);
		void onMoreClick(View v, int position);
		/**
		 * y receives the bottom edge of the tapped comment-count view.
		 */
		void onCommentCountClick(View v, int position,int y);
		void onLikesCountClick(View v, int position);
		void onLocationClick(View v, int position);
		void onPlayVieoClick(View v, String videoUrl);
		void onCommentFromClick(View v, int position,int commentPosition);
		void onCommentToClick(View v, int position,int commentPosition);
		void onCommentClick(View v, int position,int commentPosition);
	}
	
}
