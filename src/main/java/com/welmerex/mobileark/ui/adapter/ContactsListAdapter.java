/*
 * Binds the rows of a contacts picker list, where each GroupOrMemberData is either a group (type
 * "1") or a member. The constructor's type picks the mode. In mode 2, checkboxes are hidden and
 * groups show member counts when GlobalConfig.mdatatypeisonline is false. In modes 1 and 3, each
 * member has a checkbox whose icon comes from myId, defaultSelectId and selectId. Members first
 * show a text avatar from IMUtil, which is swapped for the photo only once ImageLoader reports it
 * loaded.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.util.IMUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.assist.FailReason;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13_.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends CommonBaseAdapter<GetOnlineGroupOrMemberResponse.GroupOrMemberData> {

	/**
	 * Default icon for an empty URI, while loading and on failure; images are cached in memory and
	 * on disk and drawn as circles.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int type = 0;
	List<String> selectId = new ArrayList<String>();
	List<String> defaultSelectId = new ArrayList<String>();
	private String myId;

	public ContactsListAdapter(Context context, List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> datas,
			int type) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_item,
				datas);
		this.type = type;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();

	}
	
	/**
	 * Keeps the caller's list by reference, so later changes to it show on the next bind.
	 */
	public void setSelectId(List<String> selectId) {
		this.selectId = selectId;
	}

	public void setDefaultSelectId(List<String> defaultSelectId) {
		this.defaultSelectId = defaultSelectId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	@Override
	public void convert(ViewHolder holder, final GetOnlineGroupOrMemberResponse.GroupOrMemberData item) {
		final ImageView photoImg = (ImageView) holder.getView(R.id.group_img);
		final CircleView headTV = (CircleView) holder.getView(R.id.contact_header);
		ImageView arrowImg = (ImageView) holder.getView(R.id.into_member_select_img);
		ImageView checkIV = (ImageView) holder.getView(R.id.add_member_checkBox);
		TextView numTV = (TextView) holder.getView(R.id.calculate_number_textview);
		// Final copy so that the load callback, which runs after convert returns, can reach this
		// row's text avatar.
		final ViewHolder viewHolderCopy = holder;

		photoImg.setTag(item.photo);

		if ("1".equals(item.type)) {// 分组
			photoImg.setVisibility(View.GONE);
			headTV.setVisibility(View.GONE);
			arrowImg.setVisibility(View.VISIBLE);
			checkIV.setVisibility(View.GONE);
			if (type == 2 && !GlobalConfig.mdatatypeisonline) {// 显示分组人数
				numTV.setVisibility(View.VISIBLE);
				// An empty or null count is shown as 0.
				if (TextUtils.isEmpty(item.memberCountAll)) {
					numTV.setText("0");
				} else {
					numTV.setText(item.memberCountAll);
				}
			} else {
				numTV.setVisibility(View.GONE);
			}
		} else {
			photoImg.setVisibility(View.INVISIBLE);
			headTV.setVisibility(View.VISIBLE);
			arrowImg.setVisibility(View.GONE);
			numTV.setVisibility(View.GONE);

			if (type == 1 || type == 3) {
				checkIV.setVisibility(View.VISIBLE);
				// Disabled takes priority over checked: the user's own entry or a default
				// selection shows the disabled box even if it is also in selectId. contactid must
				// be non-null, since equals is called on it.
				if (item.contactid.equals(myId)
						|| defaultSelectId.contains(item.contactid)) {
					checkIV.setImageResource(R.drawable.mobark_checkbox_disable);
				} else if (selectId.contains(item.contactid)) {
					checkIV.setImageResource(R.drawable.mobark_checkbox_on);
				} else {
					checkIV.setImageResource(R.drawable.mobark_checkbox);
				}
			} else if (type == 2) {
				checkIV.setVisibility(View.GONE);
			}

			IMUtil.setIconText(headTV, item.jianpin, item.displayname);
			// Without a photo, only the text avatar shows and no load starts.
			if (TextUtils.isEmpty(item.photo)) {
				photoImg.setVisibility(View.INVISIBLE);
				headTV.setVisibility(View.VISIBLE);
			} else {
				// The photo view stays INVISIBLE until loading completes, so the default icons
				// from options are drawn in a hidden view. On failure or cancel the text avatar
				// stays in place.
				imageLoader.displayImage(item.photo, photoImg, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {// 开始时不处理
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// 头像加载成功后显示图片，隐藏文字头像
								photoImg.setVisibility(View.VISIBLE);
								if (viewHolderCopy != null) {
									viewHolderCopy.getView(R.id.contact_header)
											.setVisibility(View.INVISIBLE);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {// 取消不用处理
							}
						});
			}
		}
		// The name is set for both groups and members.
		holder.setText(R.id.add_member_textView, item.displayname);
		holder.getView(R.id.add_member_textView).setVisibility(View.VISIBLE);
	}
}
