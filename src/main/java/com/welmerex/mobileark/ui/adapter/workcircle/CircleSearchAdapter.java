/*
 * Shows work-circle search results as list rows, each with the circle's name, remarks, a round
 * cover image and a follow button. Every bind first makes the circle views visible and hides the
 * article views, then shows a section heading only on the first row. Taps on the follow button are
 * passed to a callback along with the row's current position. updateView later refreshes just that
 * row's follow label from the list given to the constructor, looking the row up through the
 * ListView passed to setListView, so setListView must be called before updateView.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.assist.FailReason;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13_.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collection;
import java.util.List;

public class CircleSearchAdapter extends CommonBaseAdapter<WorkGroupinfo>{
	
	private attentionCallBack mCallBack;

	private static final int NO_ATTENTION = 0;
	private static final int ATTENTION = 1;

	/**
	 * Covers use a default icon for an empty URI, while loading and on failure, are cached in
	 * memory and on disk, and are drawn cropped to a circle.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.mobark_icon_default)
	.showImageOnLoading(R.drawable.mobark_icon_default)
	.showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
	.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
	.build();
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * These view fields are reassigned on every convert call, so they only ever hold the views of
	 * the row bound most recently; circleShow depends on them having been set first.
	 */
	private TextView contactAlpha;// 联系人
	private LinearLayout contactTypeLay;// 联系人、邀请
	private TextView contactType;// 联系人、邀请
	private RelativeLayout circleLay;// 圈子
	private TextView circleName;
	private TextView circleIntroduction;// 简介
	private TextView circleAttention;// 关注
	private ImageView circleImg;// 圈子图标
	private TextView articleTitle;// 一个标题
	private TextView articleTime;// 一个时间
	private TextView articleDetail;// 一个详情
	private RelativeLayout articleLay;
	private ImageView articleImg;
	private View divider;//二级目录分割线
	private ListView listView;
	/**
	 * This is the list reference handed to the constructor, which updateView indexes by position
	 * to read each circle's follow state.
	 */
	private List<WorkGroupinfo> item;
	
	public CircleSearchAdapter(Context context, List<WorkGroupinfo> item ,attentionCallBack attentionCallBack) {
		super(context, R.layout.mobark_workcirle_search_item,item);
		this.imageLoader = ImageLoader.getInstance();

		this.context = context;
		this.mCallBack = attentionCallBack;
		this.item =item;

	}

	@Override
	public void convert(final ViewHolder holder, final WorkGroupinfo item) {

		// The position is captured here to decide whether to show the heading, but the click
		// listener reads the holder's position again at click time.
		final int position = holder.getPosition();
		contactAlpha = (TextView) holder.getView(R.id.contact_alpha);
		contactTypeLay = (LinearLayout) holder.getView(R.id.contact_type_lay);
		contactType = (TextView) holder.getView(R.id.contact_type);
		circleName = (TextView) holder.getView(R.id.tv_circle_name);
		circleIntroduction = (TextView) holder
				.getView(R.id.tv_circle_introduction);
		circleAttention = (TextView) holder.getView(R.id.tv_circle_attention);
		circleLay = (RelativeLayout) holder.getView(R.id.rl_circle_name);
		circleImg = (ImageView) holder.getView(R.id.circle_img);
		articleTitle = (TextView) holder.getView(R.id.tv_article_title);
		articleTime = (TextView) holder.getView(R.id.tv_article_time);
		articleDetail = (TextView) holder.getView(R.id.tv_article_detail);
		articleLay = (RelativeLayout) holder.getView(R.id.rl_article);
		articleImg = (ImageView) holder.getView(R.id.img_article);
		divider = (View)holder.getView(R.id.divider2);
		// 显示圈子相关的控件，隐藏文章相关的控件
		circleShow();
		// Only the first row shows the section heading. Because circleShow has just made
		// everything visible again, a recycled view that once was row 0 gets its heading hidden
		// correctly.
		if (position == 0) {
			contactAlpha.setVisibility(View.GONE);
			contactType.setVisibility(View.VISIBLE);
			contactType.setText(Utils.getString(R.string.work_circle));
		} else {
			contactAlpha.setVisibility(View.GONE);
			contactTypeLay.setVisibility(View.GONE);
		}
		// "1" shows the followed label with no icon, and "0" shows the follow label with a plus
		// icon. Any other value leaves the text and icon as this recycled view last had them.
		if (item.followed.equals("1")) {
			circleAttention.setText(Utils
					.getString(R.string.work_circle_paid_attention));
			circleAttention.setCompoundDrawables(null, null, null, null);
		} else if (item.followed.equals("0")) {
			circleAttention.setText(Utils.getString(R.string.channal_attend));
			Drawable drawable_more = context.getResources().getDrawable(
					R.drawable.add1);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to its minimum size first.
			drawable_more.setBounds(0, 0,
					drawable_more.getMinimumWidth(),
		            drawable_more.getMinimumHeight());
			circleAttention.setCompoundDrawables(drawable_more, null, null, null);  
		}

		circleAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.click(v, holder.getPosition());
			}
		});
		circleName.setText(item.name);
		circleIntroduction.setText(item.remarks);
		// All the listener callbacks are empty, so the image's loading state has no effect on the
		// row.
		imageLoader.displayImage(item.cover, circleImg,
				options, new ImageLoadingListener() {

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
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		super.convert(holder, item);
	}
	@Override
	public void addAll(Collection<WorkGroupinfo> collection) {
	    super.addAll(collection);
	}
	/**
	 * The implementer receives the tapped follow view and the row position, and is expected to
	 * change the follow state in the list before calling updateView.
	 */
	public interface attentionCallBack {
		void click(View v, int position);
	}

	public void updateView(int position) {

		// The adapter position is turned into a child index among the visible rows; with the first
		// visible position at 10, position 12 maps to child 2.
		int vp = listView.getFirstVisiblePosition();
		final View v =listView.getChildAt(position-vp);
		// A row that is off screen has no child view, so nothing is done, and its label is drawn
		// fresh by convert when it scrolls back in.
		if (v == null) {
			return;
		}
		TextView circleAttention = (TextView) v.findViewById(R.id.tv_circle_attention);
		// This reads the follow state from the constructor's list, so the caller must already have
		// updated that entry; the same "1" and "0" rules apply as in convert.
		if(item.get(position).followed.equals("1")){
			circleAttention.setText(Utils
					.getString(R.string.work_circle_paid_attention));
			circleAttention.setCompoundDrawables(null, null, null, null);
		} else if(item.get(position).followed.equals("0")){
			circleAttention.setText(Utils.getString(R.string.channal_attend));
			Drawable drawable_more = context.getResources().getDrawable(
					R.drawable.add1);
			drawable_more.setBounds(0, 0,
					drawable_more.getMinimumWidth(),
		            drawable_more.getMinimumHeight());
			circleAttention.setCompoundDrawables(drawable_more, null, null, null);  
		}

		
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
	/**
	 * Row views are recycled, so every visibility is reset on each bind; otherwise a view could
	 * keep whatever state it had for an earlier row.
	 */
	private void circleShow() {
		contactType.setVisibility(View.VISIBLE);
		contactTypeLay.setVisibility(View.VISIBLE);
		circleLay.setVisibility(View.VISIBLE);
		circleName.setVisibility(View.VISIBLE);
		circleIntroduction.setVisibility(View.VISIBLE);
		circleAttention.setVisibility(View.VISIBLE);
		circleImg.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		articleTitle.setVisibility(View.GONE);
		articleTime.setVisibility(View.GONE);
		articleImg.setVisibility(View.GONE);
		articleDetail.setVisibility(View.GONE);
		articleLay.setVisibility(View.GONE);
	}

}
