/*
 * Renders one list of work circles in two sections: the circles the user follows (myCircleAll)
 * first, then recommended circles (recCircleAll) after them. getView maps each flat position into
 * one of the two lists by comparing it with myCircleAll's size, reuses rows through ViewHolder
 * tags, and shows a section header only on the first row of each section. Taps on the follow label
 * and the edit icon are passed, with the flat position, to the attentionCallBack given at
 * construction, so the receiver must make the same split to find the circle. setMyCircle and
 * setRecCircle replace the backing lists without notifying the list view.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CircleFollowAdapter extends BaseAdapter {
	/**
	 * Followed circles; they fill flat positions 0 to size-1.
	 */
	private List<WorkGroupinfo> myCircleAll = new ArrayList<WorkGroupinfo>();
	/**
	 * Recommended circles, capped at 10 entries by setRecCircle; they fill the positions after the
	 * followed circles.
	 */
	private List<WorkGroupinfo> recCircleAll = new ArrayList<WorkGroupinfo>();
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private attentionCallBack mCallBack;
	private static final int ATTENTION = 1;
	private static final int NO_ATTENTION = 0;

	/* 构造函数 */
	public CircleFollowAdapter(Context context, attentionCallBack callback) {
		/* 根据context上下文加载布局 */
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mCallBack = callback;
		// Empty, failed and loading states all show the default icon, and loaded covers are cached
		// in memory and on disk. CircleBitmapDisplayer draws each cover as a round bitmap.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();

		imageLoader = ImageLoader.getInstance();
	}

	/* 组件集合，对应mobark_circle_follow_item.xml中的控件 */
	public static class ViewHolder {
		TextView contactType;
		TextView circleName;
		TextView circleIntroduction;
		TextView circleAttention;
		RelativeLayout circleLay;
		ImageView circleImg;
		ImageView editImg;
		View divider;
		LinearLayout contactTypeLay;
	}

	@Override
	public int getCount() {
		// Rows from both sections are counted together; for example, 3 followed and 10 recommended
		// circles give 13 rows.
		int circle = myCircleAll.size();
		int article = recCircleAll.size();
		return circle + article;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobark_circle_follow_item,
					null);
			holder = new ViewHolder();
			holder.contactTypeLay = (LinearLayout) convertView
					.findViewById(R.id.contact_type_lay);
			holder.contactType = (TextView) convertView
					.findViewById(R.id.contact_type);
			holder.circleName = (TextView) convertView
					.findViewById(R.id.tv_circle_name);
			holder.circleIntroduction = (TextView) convertView
					.findViewById(R.id.tv_circle_introduction);
			holder.circleAttention = (TextView) convertView
					.findViewById(R.id.tv_circle_attention);
			holder.circleLay = (RelativeLayout) convertView
					.findViewById(R.id.rl_circle_name);
			holder.circleImg = (ImageView) convertView
					.findViewById(R.id.circle_img);
			holder.editImg = (ImageView) convertView
					.findViewById(R.id.img_circle_edit);
			holder.divider = convertView.findViewById(R.id.divider2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions past the followed range belong to the recommended section. A recycled row may
		// come from either section with views hidden, so every visibility is set again here.
		if (position > myCircleAll.size() - 1) {
			holder.contactType.setVisibility(View.VISIBLE);
			holder.contactTypeLay.setVisibility(View.VISIBLE);
			holder.circleLay.setVisibility(View.VISIBLE);
			holder.circleName.setVisibility(View.VISIBLE);
			holder.circleIntroduction.setVisibility(View.VISIBLE);
			holder.circleAttention.setVisibility(View.VISIBLE);
			holder.circleImg.setVisibility(View.VISIBLE);
			holder.editImg.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);

			// The first recommended row carries the recommend header. With 3 followed circles this
			// is position 3; with none it is position 0. Later rows hide the header layout.
			if (position == myCircleAll.size()) {
				if (position == 0) {
					holder.contactType.setVisibility(View.VISIBLE);
					holder.contactType.setText(Utils
							.getString(R.string.circle_recommend_follow));
				} else {
					holder.contactType.setVisibility(View.VISIBLE);
					holder.contactType.setText(Utils
							.getString(R.string.circle_recommend_follow));
				}
			} else {
				holder.contactTypeLay.setVisibility(View.GONE);
			}
			holder.circleAttention.setText(Utils
					.getString(R.string.channal_attend));
			// setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing until
			// bounds are set, so they are set from the drawable's minimum size.
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.add1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.circleAttention.setCompoundDrawables(drawable, null, null,
					null);
			// The index into recCircleAll is the flat position minus the followed count; for
			// example, with 3 followed circles, position 5 reads recCircleAll index 2.
			holder.circleName.setText(recCircleAll.get(
					position - myCircleAll.size()).name);
			holder.circleIntroduction.setText(recCircleAll.get(
					position - myCircleAll.size()).remarks);
			imageLoader.displayImage(recCircleAll.get(
					position - myCircleAll.size()).cover, holder.circleImg,
					options);

		} else {
			holder.circleLay.setVisibility(View.VISIBLE);
			holder.circleName.setVisibility(View.VISIBLE);
			holder.circleIntroduction.setVisibility(View.VISIBLE);
			holder.circleAttention.setVisibility(View.VISIBLE);
			holder.circleImg.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.editImg.setVisibility(View.VISIBLE);
			// Only position 0 of the followed section shows the my-follow header.
			if (position == 0) {
				if (myCircleAll.get(position) != null && myCircleAll.size() > 0) {
					holder.contactType.setVisibility(View.VISIBLE);
					holder.contactTypeLay.setVisibility(View.VISIBLE);
					holder.contactType.setText(Utils
							.getString(R.string.circle_my_follow));
				}
			} else {
				holder.contactTypeLay.setVisibility(View.GONE);
			}

			holder.circleAttention.setText(Utils
					.getString(R.string.work_circle_paid_attention));
			// Clears the add icon that a recycled recommended row may still carry.
			holder.circleAttention.setCompoundDrawables(null, null, null, null);

			// The edit icon shows only when the circle administrator's userid equals the signed-in
			// account. The administrator and its userid must be non-null here.
			if (myCircleAll
					.get(position)
					.getAdministrator()
					.userid
					.equals(Global.getInstance().getPersonInfo().getAccount())) {
				holder.editImg.setVisibility(View.VISIBLE);
			} else {
				holder.editImg.setVisibility(View.GONE);
			}

			holder.circleName.setText(myCircleAll.get(position).name);
			holder.circleIntroduction.setText(myCircleAll.get(position).remarks);
			imageLoader.displayImage(myCircleAll.get(position).cover,
					holder.circleImg, options);
		}

		// Listeners are set again on every bind, so the captured position always matches the data
		// now shown in the recycled row.
		holder.circleAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.click(v, position);
			}
		});
		holder.editImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.edit(v, position);

			}
		});

		return convertView;
	}

	public void setMyCircle(List<WorkGroupinfo> circle) {
		this.myCircleAll = circle;
	}

	public void setRecCircle(List<WorkGroupinfo> article) {
		// Only the first 10 recommendations are kept. subList returns a view over the caller's
		// list rather than a copy.
		if (article.size() > 10) {
			this.recCircleAll = article.subList(0, 10);
		} else {
			this.recCircleAll = article;
		}
	}

	public List<WorkGroupinfo> getMyCircleAll() {
		return myCircleAll;
	}

	public List<WorkGroupinfo> getrecCircleAll() {
		return recCircleAll;
	}

	/**
	 * Both methods receive the flat adapter position, which covers both sections.
	 */
	public interface attentionCallBack {
		public void click(View v, int position);

		public void edit(View v, int position);

	}

}
