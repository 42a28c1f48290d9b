/*
 * Builds a choice menu as a popup window. A caller creates a Builder, adds items and optionally a
 * title and cancel setting, then calls create(type). create inflates a layout picked by type,
 * fills its content area with the collected item views, sizes the popup from the window width and
 * returns it for the caller to show. An item click dismisses the most recently created popup and
 * then calls that item's listener. The cancel row and a touch released outside the content view
 * also dismiss it.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.LinkedList;

/**
 * The show and dismiss overrides only delegate to PopupWindow.
 */
public class ChoicePopupWindow extends PopupWindow {

    /**
     * Layout selectors for create. TYPE_NONE has no case of its own and, like any unlisted value,
     * takes the default layout.
     */
    public static final int TYPE_DOWN = 0;
    public static final int TYPE_UP = 1;
    public static final int TYPE_NONE = 2;
    public static final int TYPE_CHANNAL = 3;
    public static final int TYPE_CIRCLE = 4;

    public ChoicePopupWindow(Context context) {
        super(context);
    }

    @Override
    public void showAsDropDown(View anchor) {

        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {

        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    public static class Builder {
        private Activity mActivity = null;
        /**
         * Returned by every setter so calls can be chained; it always refers to this builder.
         */
        private Builder mInstance = this;// 本实例
        private LayoutInflater mInflater;// 解析器
        private LineTextView mTvTitle;// 标题
        private TextView mTvCancel;// 取消
        private LinearLayout mLlContent;// 内容布局
        /**
         * Views are inserted at the front, so create adds them in reverse call order. After
         * addItem(A) then addItem(B), B sits above A.
         */
        private LinkedList<View> items;// Item项的View集合
        private String mTitle;// 标题
        /**
         * Set by create and read by the click handlers at click time. A click before the first
         * create dismisses nothing but still calls the listener. After a second create, it
         * dismisses the newer popup.
         */
        private ChoicePopupWindow mPopupWindow;// 弹出框
        private View mView;
        //是否有取消按钮
        private boolean showCancel = true;

        //设置显示宽度
        private int padding = 1;
        /**
         * The popup width is (window width - padding) / divNum using integer division. For
         * example, the defaults on a 1080px window give (1080 - 1) / 3 = 359.
         */
        private int divNum = 3;

        /**
         * "选择" 弹出框
         *
         * @param activity
         */
        public Builder(Activity activity) {
            // The title starts empty, so create hides the title row unless setTitle received a
            // non-empty string.
            this.mActivity = activity;
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = new LinkedList<>();
            mTitle = "";
        }

        /**
         * @param flag
         *         是否显示取消按钮 false 不显示  默认为true
         * @return
         */
        public Builder showCancel(boolean flag) {
            showCancel = flag;
            return mInstance;
        }

        /**
         * 修改展示宽度
         *
         * @param padding
         *         需要往主页面间距的px大小
         * @param div
         *         分母
         * @return
         */
        public Builder modifyWidth(int padding, int div) {
            // div must be non-zero, or create throws ArithmeticException when it divides by it.
            this.padding = padding;
            divNum = div;
            return mInstance;
        }


        /**
         * 添加Title
         *
         * @param text
         *         标题
         */
        public Builder setTitle(String text) {
            // Null or empty text is ignored, and any earlier title is kept.
            if (!TextUtils.isEmpty(text)) {
                mTitle = text;
            }
            return mInstance;
        }

        /**
         * 添加Item
         *
         * @param text
         *         Item标题
         * @param listener
         *         Item点击事件
         */
        public Builder addItem(String text, final OnItemClickListener listener) {
            // listener must be non-null, because the click handler calls it without a check. The
            // popup is dismissed before the listener runs.
            LineTextView view = (LineTextView) mInflater.inflate(R.layout.mobark_pad_popup_window_choice_item, null);
            view.setText(text);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    listener.onItemClick(v);
                }
            });
            items.addFirst(view);
            return mInstance;
        }


        public Builder addItem(String text, int textSize,
                               int color, final Object arg1, final Object arg2, final OnItemClickListenerWinthParams listener) {

            // Adds a divider and then the text view, both at the front of items, so the view ends
            // up directly above its own divider. The divider height is dp2px(1) / 2 in integer
            // pixels; for example, if dp2px gives 3, the divider is 1px tall.
            View divview = new View(mActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(1, mActivity) / 2);
            divview.setLayoutParams(layoutParams);
            divview.setBackgroundResource(R.color.m_divider_line_color);
            items.addFirst(divview);


            TextView view = (TextView) mInflater.inflate(R.layout.mobark_pad_popup_window_choice_item_normal, null);
            view.setText(text);
            view.setTextColor(color);
            // The one-argument setTextSize takes sp units.
            view.setTextSize(textSize);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    listener.onItemClick(v, arg1, arg2);
                }
            });
            items.addFirst(view);
            return mInstance;
        }


        /**
         * Same as the six-argument addItem but without the divider.
         */
        public Builder addItemNormal(String text, int textSize,
                                     int color, final Object arg1, final Object arg2, final OnItemClickListenerWinthParams listener) {


            TextView view = (TextView) mInflater.inflate(R.layout.mobark_pad_popup_window_choice_item_normal, null);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(textSize);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    listener.onItemClick(v, arg1, arg2);
                }
            });
            items.addFirst(view);
            return mInstance;
        }


        /**
         * 添加Item
         *
         * @param text
         *         Item标题
         * @param listener
         *         Item点击事件
         */
        public Builder addItem(boolean isred, String text, final OnItemClickListener listener) {

            LineTextView view = (LineTextView) mInflater.inflate(R.layout.mobark_pad_popup_window_choice_item, null);
            view.setText(text);
            // isred only changes the text colour; otherwise the item matches addItem(String,
            // OnItemClickListener).
            if (isred) {
                view.setTextColor(mActivity.getResources().getColor(R.color.m_red_blue));

            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    listener.onItemClick(v);
                }
            });
            items.addFirst(view);
            return mInstance;
        }


        /**
         * 添加Item
         *
         * @param text
         *         Item标题
         * @param leftImgRes
         *         图片
         * @param listener
         *         Item点击事件
         */
        public Builder addItem(String text, Drawable leftImgRes, final OnItemClickListener listener) {
            LineTextView view = (LineTextView) mInflater.inflate(R.layout.mobark_pad_popup_window_choice_item, null);
            view.setText(text);
            // The drawable goes on the left at its intrinsic size; null shows none.
            view.setCompoundDrawablesWithIntrinsicBounds(leftImgRes, null, null, null);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    listener.onItemClick(v);
                }
            });
            items.addFirst(view);
            return mInstance;
        }

        /**
         * 创建 PopupWindow
         *
         * @return PopupWindow
         */
        public ChoicePopupWindow create(int type) {
            // Each call builds a new popup and view tree from the builder's current state, so one
            // builder can create more than once.
            mPopupWindow = new ChoicePopupWindow(mActivity);
            switch (type) {
                case TYPE_DOWN:
                    mView = mInflater.inflate(R.layout.mobark_pad_popup_window_choice_down, null);
                    break;
                case TYPE_UP:
                    mView = mInflater.inflate(R.layout.mobark_pad_popup_window_choice_up, null);
                    break;
                case TYPE_CHANNAL:
                    mView = mInflater.inflate(R.layout.mobark_pad_popup_window_choice_down_phone, null);
                    break;
                case TYPE_CIRCLE:
                    mView = mInflater.inflate(R.layout.mobark_popup_window_choice_circle_phone, null);
                    break;
                default:
                    mView = mInflater.inflate(R.layout.mobark_pad_popup_window_choice_none, null);
                    break;
            }
            // Every selectable layout must contain these three ids; a missing one leaves a null
            // that fails on first use.
            mTvTitle = (LineTextView) mView.findViewById(R.id.tv_popup_window_choice_title);
            mTvCancel = (TextView) mView.findViewById(R.id.tv_popup_window_choice_cancel);
            mLlContent = (LinearLayout) mView.findViewById(R.id.ll_popup_window_choice_content);
            if (!TextUtils.isEmpty(mTitle)) {//设置标题
                mTvTitle.setText(mTitle);
            } else {
                mTvTitle.setVisibility(View.GONE);
            }

            /*设置Item内容*/
            for (View item : items) {
                // An item view may still belong to the content of an earlier create. Detaching it
                // first avoids the exception addView throws for a child that already has a parent.
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                mLlContent.addView(item);
            }

            // Cancel only dismisses the popup; no callback is made.
            if (showCancel) {
                mTvCancel.setText(R.string.item_cancel);
                mTvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
            } else {
                mTvCancel.setVisibility(View.GONE);
            }


            // On ACTION_UP, the release point in mView's own coordinates is checked against
            // mView's left, top, right and bottom in its parent. A point strictly inside does
            // nothing; a point on or past any edge dismisses the popup. Returning true consumes
            // every touch that reaches mView.
            mView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mView.getTop();
                    int bottom = mView.getBottom();
                    int left = mView.getLeft();
                    int right = mView.getRight();
                    int y = (int) event.getY();
                    int x = (int) event.getX();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (x > left && x < right && y > height && y < bottom) {
                        } else {
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                        }
                    }
                    return true;
                }
            });

            // 设置SelectPicPopupWindow的View
            mPopupWindow.setContentView(mView);
            // 设置SelectPicPopupWindow弹出窗体的宽度
            mPopupWindow.setWidth((ViewUtil.getWindowWidth(mActivity) - padding) / divNum);
            // Height wraps the content, so it grows with the number of items.
            mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // Fully transparent background; together with outside touch, it lets a tap outside
            // close the popup.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            mPopupWindow.setBackgroundDrawable(dw);
            // 刷新状态
            mPopupWindow.update();
            return mPopupWindow;
        }

        /**
         * v is the tapped item view.
         */
        public interface OnItemClickListener {
            public void onItemClick(View v);
        }

        /**
         * arg1 and arg2 are the objects given to addItem or addItemNormal, passed back unchanged.
         */
        public interface OnItemClickListenerWinthParams {
            public void onItemClick(View v, Object arg1, Object arg2);
        }
    }
}
