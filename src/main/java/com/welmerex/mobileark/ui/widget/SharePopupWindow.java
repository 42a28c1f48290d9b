/*
 * Popup that shows a ShareLinearlayout at the bottom of the screen and is built through
 * Builder.create. create inflates the popup layout, sets up the share panel for its source and
 * fragment, wires the panel's cancel to dismiss, and stores the Builder in the popup. The add,
 * remove and receiver methods reach the panel through that stored Builder. A touch listener on the
 * content view consumes every touch and dismisses the popup when an ACTION_UP falls on or beyond
 * the view's bounds.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.gzcentaline.mobileark.R;

import java.util.List;

/**
 * 底部分享PopupWindow
 */
public class SharePopupWindow extends PopupWindow {
	/**
	 * Set by Builder.create; each delegating method below dereferences it, so a popup made with
	 * the constructor alone cannot use them.
	 */
	private Builder mBuilder;

	public SharePopupWindow(Context context) {
		super(context);
	}

	/**
	 * 追加icon
	 * 
	 * @param data
	 */
	public void add(List<String> data) {
		mBuilder.mShareLinearlayout.add(data);
	}

	/**
	 * 追加所有icon
	 */
	public void addAll() {
		mBuilder.mShareLinearlayout.addAll();
	}

	/**
	 * 移除icon
	 * 
	 * @param data
	 */
	public void remove(List<String> data) {
		mBuilder.mShareLinearlayout.remove(data);
	}

	/**
	 * 移除所有分享的icon
	 */
	public void removeAll() {
		mBuilder.mShareLinearlayout.removeAll();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 取消
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 显示
	 * 
	 * @param parent
	 */
	public void show(View parent) {
		// Anchors the popup to the bottom centre of parent's window with no offset.
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 获得receiver
	 * 
	 * @return
	 */
	public BroadcastReceiver getReceiver() {
		// Returns null when the panel was not found in the layout or no receiver was passed to it.
		if (mBuilder.mShareLinearlayout != null)
			return mBuilder.mShareLinearlayout.getReceiver();
		return null;
	}

	/**
	 * 功能：构建者
	 */
	public static class Builder {
		/**
		 * Set by create and read by the popup's delegating methods.
		 */
		public ShareLinearlayout mShareLinearlayout;
		private Context mContext;
		private Html5Fragment mFragment;

		private int mFromWhere;

		/**
		 * fromWhere 区分是分享从何处点击出来的 1 html5 2 消息卡片
		 * 
		 * @param context
		 * @param fromWhere
		 * @param fragment
		 */
		public Builder(Context context, int fromWhere, Html5Fragment fragment) {
			this.mContext = context;
			this.mFromWhere = fromWhere;
			this.mFragment = fragment;
		}

		/**
		 * 传入点击事件
		 * 
		 * @param sharelistener
		 * @return
		 */
		@SuppressLint("InflateParams")
		public SharePopupWindow create(ShareLinearlayout.OnShareListener sharelistener) {

			final SharePopupWindow mPopupWindow = new SharePopupWindow(mContext);
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.mobark_share_popup_window, null);

			mShareLinearlayout = (ShareLinearlayout) view
					.findViewById(R.id.sll_share);
			// The panel's onFinishInflate has already run inside inflate, so its adapter exists
			// for setH5Fragment on the next line.
			mShareLinearlayout.initBottom(mFromWhere);
			mShareLinearlayout.setH5Fragment(mFragment);
			mShareLinearlayout
					.setOnCancelListener(new ShareLinearlayout.OnShareCancelListener() {
						@Override
						public void onCancel() {
							mPopupWindow.dismiss();
						}
					});
			mShareLinearlayout.setOnShareListener(sharelistener);

			// 当触碰到白色区域（非分享item）时，取消
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					int top = view.getTop();
					int bottom = view.getBottom();
					int left = view.getLeft();
					int right = view.getRight();
					int y = (int) ev.getY();
					int x = (int) ev.getX();
					// Only ACTION_UP is tested; a lift on or past any edge dismisses, and every
					// touch is still consumed by returning true.
					if (ev.getAction() == MotionEvent.ACTION_UP
							&& (x <= left || x >= right || y >= bottom || y <= top)) {
						// 抬起点在布局范围之外时取消
						mPopupWindow.dismiss();
					}
					// 自行触发点击事件
					if (ev.getAction() == MotionEvent.ACTION_UP)
						view.performClick();
					// true 自己控制事件流向 false直接给子view
					return true;
				}
			});

			mPopupWindow.setContentView(view);
			// FILL_PARENT makes the popup span the window width, with the height following the
			// content.
			mPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.mobark_AnimBottom);
			mPopupWindow.setBackgroundDrawable(null);
			mPopupWindow.update();
			// Links the popup back to this Builder so its delegating methods can reach
			// mShareLinearlayout.
			mPopupWindow.mBuilder = this;

			return mPopupWindow;
		}
	}
}
