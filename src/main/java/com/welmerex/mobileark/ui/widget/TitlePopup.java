package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welmerex.mobileark.model.AppConstant;
import com.gzcentaline.mobileark.R;

public class TitlePopup extends PopupWindow {
	private Context mContext;
	// 弹窗子类项按钮监听事件
	private OnItemOnClickListener mItemOnClickListener;

	protected final int LIST_PADDING = 10;// listView 的内边距值

	// 实例化一个矩形
	private Rect mRect = new Rect();

	// 坐标的位置（x、y）
	private final int[] mLocation = new int[2];

	private int mScreenWidth, mScreenHeight;// 屏幕的宽度和高度

	private int popupGravity = Gravity.TOP;// 判断显示的位置在上面还是下面

	private View menu1_del_op;
	private View menu1_delall_op;

	public TitlePopup(Context context, int width, int height) {
		this.mContext = context;

		// 设置可以获得焦点
		setFocusable(true);
		// 设置弹窗内可点击
		setTouchable(true);
		// 设置弹窗外可点击
		setOutsideTouchable(true);

		// 获得屏幕的宽度和高度
		mScreenWidth = AppConstant.getDisplayInfo(mContext).widthPixels;
		mScreenHeight = AppConstant.getDisplayInfo(mContext).heightPixels;
		// Stored because show centres with this.width. With the one-argument constructor it is
		// WRAP_CONTENT (-2), so show measures the content view instead.
		this.width = width;
		this.height = height;
		// 设置弹窗的宽度和高度
		setWidth(width);
		setHeight(height);

		// A background is set because older platforms need one for outside touches and back to
		// dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());

		// 设置弹窗的布局界面
		View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_popup_sysmsg, null);

		setContentView(view);

		initUI(view);
	}

	private int width;
	private int height;

	public TitlePopup(Context context) {
		this(context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	private void initUI(View view) {
		// menu1_del_op reports position 0 and menu1_delall_op position 1 to the listener.
		menu1_del_op = view.findViewById(R.id.menu1_del_op);
		menu1_delall_op = view.findViewById(R.id.menu1_delall_op);

		menu1_del_op.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(0);
				}
			}
		});
		
		menu1_delall_op.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(1);
				}
			}
		});

	}

	// 显示的方法
	public void show(View view) {
		// 获得点击屏幕的位置坐标
		view.getLocationOnScreen(mLocation);
		// 设置矩形的大小
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
				mLocation[1] + view.getHeight());
		// 计算水平居中的位置并显示
		int popupWidth = this.width;
		if (popupWidth == LinearLayout.LayoutParams.WRAP_CONTENT) {
			getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			popupWidth = getContentView().getMeasuredWidth();
		}
		int item_x = popupWidth/2;
		// The offset is added to the anchor's left edge, so the anchor's screen x is subtracted.
		// For example, width 400 on a 1080px screen with the anchor at the left edge gives x = 340.
		// The y offset of -height puts the popup's top level with the anchor's top.
		int x = mScreenWidth/2-item_x-mLocation[0];
		showAsDropDown(view, x,
				-view.getHeight());
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}


	/**
	 * 功能：按钮点击监听接口
	 */
	public interface OnItemOnClickListener {
		public void onItemClick(int position);
	}
}
