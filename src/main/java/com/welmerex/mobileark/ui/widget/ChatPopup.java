/*
 * Shows an action menu for a chat message as a popup. The constructor inflates one layout holding
 * copy, re-send, delete, forward, menu_transfile and revoke items. Each show method chooses which
 * items are visible, sets the popup width to a multiple of its base width and places it next to
 * the anchor view. Taps reach OnItemOnClickListener as a fixed index from 0 to 5, and the popup
 * does not dismiss itself on those taps. Visibility lives in the views and carries over between
 * calls on the same instance, so each show method resets only the items it touches.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

public class ChatPopup extends PopupWindow {
    private Context mContext;

    private TextView menu_copy;// 复制
    private TextView menu_re_send;// 重发
    private View menu_re_send_view;// 重发
    private TextView menu_delete;// 删除
    private View menu_delete_view;
    private TextView menu_transmit;// 转发
    private View menu_transmit_view;
    private TextView menu_transfile;// 转发到文件中心
    private View re_send;// 重发
    private View menu_revoke;// 撤销
    protected final int LIST_PADDING = 10;

    private Rect mRect = new Rect();

    /**
     * Reused buffer for View.getLocationOnScreen in show. Index 0 holds x and index 1 holds y, in
     * screen pixels.
     */
    private final int[] mLocation = new int[2];
    /**
     * Screen size in pixels, read once in the constructor. A later change such as rotation is not
     * picked up.
     */
    private int mScreenWidth;
    /**
     * Base size from the constructor. Show methods compute widths as multiples of this field, for
     * example width * 3 / 2, and never change it, so repeated calls do not compound.
     */
    private int width;
    private int height;

    private int mScreenHeight;
    /**
     * 显示方式
     */
    private int popupGravity = Gravity.TOP;

    public ChatPopup(Context context) {
        // The base size both callers give: the show methods widen and place the popup from it.
        this(context, ViewUtil.dip2px(context, 120), ViewUtil.dip2px(context, 41));
    }

    /**
     * Focusable plus outside-touchable lets a tap outside close the popup. These sizes are only
     * the starting size: every show method except show(View) calls setWidth again, and the height
     * is never changed.
     */
    public ChatPopup(Context context, int width, int height) {

        this.mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        mScreenWidth = AppConstant.getDisplayInfo(mContext).widthPixels;
        mScreenHeight = AppConstant.getDisplayInfo(mContext).heightPixels;
        this.width = width;
        this.height = height;

        setWidth(width);
        setHeight(height);

        // 设置SelectPicPopupWindow弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());

        // Inflating with a null parent means the root's layout params are not applied. The popup
        // size comes only from setWidth and setHeight.
        View mMenuView = LayoutInflater.from(mContext).inflate(
                R.layout.mobark_popup_chatmsg, null);
        setContentView(mMenuView);
        initUI(mMenuView);
    }

    /**
     * Looks up every menu view once and wires each clickable item to a fixed index: menu_copy 0,
     * menu_re_send 1, menu_delete 2, menu_transmit 3, menu_transfile (id menu_transdownload) 4,
     * menu_revoke 5. A missing id leaves null, which fails at setOnClickListener or at a later
     * setVisibility.
     */
    private void initUI(View mMenuView) {
        menu_copy = (TextView) mMenuView.findViewById(R.id.menu_copy);
        menu_re_send = (TextView) mMenuView.findViewById(R.id.menu_re_send);
        menu_re_send_view = mMenuView.findViewById(R.id.menu_re_send_view);
        menu_delete = (TextView) mMenuView.findViewById(R.id.menu_delete);
        menu_delete_view = mMenuView.findViewById(R.id.menu_delete_view);
        menu_transmit = (TextView) mMenuView.findViewById(R.id.menu_transmit);
        menu_transmit_view = mMenuView.findViewById(R.id.menu_transmit_view);
        menu_transfile = (TextView) mMenuView.findViewById(R.id.menu_transdownload);
        // re_send and the *_view fields get no click listener and are only shown or hidden.
        // re_send follows menu_re_send in every show method except the MyFriend variants, which
        // show menu_re_send but hide re_send.
        re_send = mMenuView.findViewById(R.id.re_send);
        menu_revoke = mMenuView.findViewById(R.id.menu_revoke);

        menu_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so it may be set before or after
                // showing. With no listener the tap does nothing and the popup stays open.
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(0);
                }
            }
        });
        menu_re_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(1);
                }
            }
        });
        menu_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(2);
                }
            }
        });
        menu_transmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(3);
                }
            }
        });
        menu_transfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(4);
                }
            }
        });

        menu_revoke.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(5);
                }

            }
        });
    }

    /**
     * choice is the index assigned in initUI. Dismissing the popup is left to the implementation.
     */
    public interface OnItemOnClickListener {
        void onItemClick(int choice);
    }

    private OnItemOnClickListener mItemOnClickListener;

    /**
     * Records the anchor's screen bounds in mRect, then shows the popup without touching
     * visibility or width. showAsDropDown measures xoff from the anchor's left edge and yoff from
     * its bottom edge. yoff = -v.getHeight() therefore puts the popup's top level with the
     * anchor's top, and xoff shifts it right by half the screen minus half the base width; for
     * example, a 1080px screen and a 360px base give xoff 360.
     */
    public void show(View v) {
        v.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(),
                mLocation[1] + v.getHeight());
        showAsDropDown(v, mScreenWidth / 2 - width / 2, -v.getHeight()); // 以某个控件的x和y的偏移量位置开始显示窗口
    }

    /**
     * 向上拉出
     */
    public void showAsDropUp(View v, int screenWidth, boolean isYes, boolean roleType, boolean revoke) {
        // Text-message menu: copy and forward always show and menu_transfile always hides. isYes
        // adds re-send and raises the width from 1.5 to 2 times the base; for example, a 360px
        // base gives 720px instead of 540px.
        setmRevokeVisibile(revoke);
        if (isYes) {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.VISIBLE);
            setWidth(width * 2);
        } else {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.VISIBLE);
            setWidth(width * 3 / 2);
        }


        menu_transmit.setVisibility(View.VISIBLE);
        menu_transfile.setVisibility(View.GONE);
        // Every drop-up method places the popup the same way. yoff = -(anchor height + popup
        // height) moves it from below the anchor to just above it; for example, a 150px anchor and
        // a 123px popup give yoff -273. With roleType the popup's left edge lines up with the
        // anchor's. Otherwise, when screenWidth is narrower than the popup, xoff = screenWidth -
        // width pulls it left; for example, 600 - 720 gives -120.
        if (roleType) {
            showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
        } else {

            if (screenWidth < this.getWidth()) {
                showAsDropDown(v, screenWidth - getWidth(), -(v.getHeight() + getHeight()));
            } else {
                showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
            }

        }
    }

    /**
     * 向上拉出
     */
    public void showAsDropUpPic(View v, int screenWidth, boolean isYes, boolean role, boolean revoke) {
        // Picture-message menu; copy never shows. isYes shows re-send and hides forward at 1.5
        // times the base width. Otherwise forward shows alone at the base width.
        setmRevokeVisibile(revoke);
        if (isYes) {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            setWidth(width * 3 / 2);
        } else {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.VISIBLE);
            setWidth(width);
        }

        menu_transfile.setVisibility(View.GONE);
        if (role) {
            showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
        } else {
            if (screenWidth < this.getWidth()) {
                showAsDropDown(v, screenWidth - getWidth(), -(v.getHeight() + getHeight()));
            } else {
                showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
            }

        }
    }

    /**
     * Turns the menu into one item: menu_re_send is relabelled with R.string.item_message_group at
     * 12sp, and every other item and divider is hidden. No other show method restores the new
     * text, the delete row or the dividers, so an instance shown this way keeps those changes.
     * xoff uses mScreenWidth from the constructor rather than the screenWidth argument.
     */
    public void showAsDropUpPicMyFriend(View v, int screenWidth) {
        menu_re_send.setVisibility(View.VISIBLE);
        menu_re_send.setText(R.string.item_message_group);
        menu_re_send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        re_send.setVisibility(View.GONE);
        menu_re_send_view.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        menu_transfile.setVisibility(View.GONE);
        menu_delete.setVisibility(View.GONE);
        menu_delete_view.setVisibility(View.GONE);
        menu_transmit_view.setVisibility(View.GONE);
        menu_revoke.setVisibility(View.GONE);
        // 1.25 times the base width; for example, 360px becomes 450px.
        this.setWidth(width * 5 / 4);
        showAsDropDown(v, mScreenWidth / 2 - getWidth() / 2, -(v.getHeight() + getHeight()));
    }


    /**
     * Same one-item menu as showAsDropUpPicMyFriend, but with 14sp text and xoff taken from the
     * caller's screenWidth.
     */
    public void showAsDropUpPicMyFriendPad(View v, int screenWidth) {
        menu_re_send.setVisibility(View.VISIBLE);
        menu_re_send.setText(R.string.item_message_group);
        menu_re_send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        re_send.setVisibility(View.GONE);
        menu_re_send_view.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        menu_transfile.setVisibility(View.GONE);
        menu_delete.setVisibility(View.GONE);
        menu_delete_view.setVisibility(View.GONE);
        menu_transmit_view.setVisibility(View.GONE);
        menu_revoke.setVisibility(View.GONE);
        this.setWidth(width * 5 / 4);
        showAsDropDown(v, screenWidth / 2 - getWidth() / 2, -(v.getHeight() + getHeight()));
    }

    /**
     * 向上拉出
     */
    public void showFileAsDropUpPic(View v, int screenWidth, boolean isYingyong, boolean isYes, boolean role, boolean revoke) {
        // File-message menu; copy never shows. Widths are in base-width units. With isYes, re-send
        // shows, plus menu_transfile when either "content" license check passes, at 2.5 with it or
        // 2 without. With isYingyong, forward shows plus the licensed menu_transfile, at 2 or 1.5.
        // Otherwise neither shows and the width depends on language.
        setmRevokeVisibile(revoke);
        if (isYes) {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content")) {
                menu_transfile.setVisibility(View.VISIBLE);
                setWidth(width * 5 / 2);
            } else {
                menu_transfile.setVisibility(View.GONE);
                setWidth(width * 4 / 2);
            }
        } else {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            if (isYingyong) {
                if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content")) {
                    menu_transmit.setVisibility(View.VISIBLE);
                    menu_transfile.setVisibility(View.VISIBLE);
                    setWidth(width * 4 / 2);
                } else {
                    menu_transmit.setVisibility(View.VISIBLE);
                    menu_transfile.setVisibility(View.GONE);
                    setWidth(width * 3 / 2);
                }
            } else {
                menu_transmit.setVisibility(View.GONE);
                menu_transfile.setVisibility(View.GONE);

                // Reads the stored "language" preference, defaulting to an empty string. Only
                // exactly "en" gives 2.5 times the base; any other value gives half. For example,
                // 360px becomes 900px or 180px.
                String mLanguage = ActivityUtil.getPreference(Global
                        .getInstance().getContext(), "language", "", false);
                if ("en".equals(mLanguage)) {
                    setWidth(width * 5 / 2);
                } else {
                    setWidth(width / 2);
                }
            }
        }
        if (role) {
            showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
        } else {
            if (screenWidth < this.getWidth()) {
                showAsDropDown(v, screenWidth - getWidth(), -(v.getHeight() + getHeight()));
            } else {
                showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
            }

        }
    }

    /**
     * 向上拉出
     */
    public void showVideoAsDropUpPic(View v, int screenWidth, boolean isYingyong, boolean isYes, boolean role, boolean revoke) {
        // Same visibility and width rules as showFileAsDropUpPic except in the final branch.
        setmRevokeVisibile(revoke);
        if (isYes) {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content")) {
                menu_transfile.setVisibility(View.VISIBLE);
                setWidth(width * 5 / 2);
            } else {
                menu_transfile.setVisibility(View.GONE);
                setWidth(width * 4 / 2);
            }
        } else {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            if (isYingyong) {
                if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content")) {
                    menu_transmit.setVisibility(View.VISIBLE);
                    menu_transfile.setVisibility(View.VISIBLE);
                    setWidth(width * 4 / 2);
                } else {
                    menu_transmit.setVisibility(View.VISIBLE);
                    menu_transfile.setVisibility(View.GONE);
                    setWidth(width * 3 / 2);
                }
            } else {
                // Unlike the file variant, the width does not depend on language.
                menu_transmit.setVisibility(View.GONE);
                menu_transfile.setVisibility(View.GONE);

                setWidth(width * 5 / 2);
            }
        }
        if (role) {
            showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
        } else {
            if (screenWidth < this.getWidth()) {
                showAsDropDown(v, screenWidth - getWidth(), -(v.getHeight() + getHeight()));
            } else {
                showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
            }

        }
    }


    /**
     * 向上拉出
     */
    public void showAsDropUpPicOnlyDelete(View v, int screenWidth, boolean role, boolean revoke) {
        // Hides re-send, copy, forward and menu_transfile. Delete stays, unless a MyFriend variant
        // hid it earlier, and revoke shows when requested. The later setWidth wins, so the popup
        // is half the base width, for example 180px for a 360px base.
        setmRevokeVisibile(revoke);

        menu_re_send.setVisibility(View.GONE);
        re_send.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        this.setWidth(width);
        menu_transfile.setVisibility(View.GONE);
        this.setWidth(width * 1 / 2);
        if (role) {
            showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
        } else {
            if (screenWidth < this.getWidth()) {
                showAsDropDown(v, screenWidth - getWidth(), -(v.getHeight() + getHeight()));
            } else {
                showAsDropDown(v, 0, -(v.getHeight() + getHeight()));
            }

        }
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    /**
     * Each drop-up method that takes a revoke flag calls this first, so menu_revoke follows the
     * latest such call.
     */
    private void setmRevokeVisibile(boolean isShow) {
        if (isShow) {
            menu_revoke.setVisibility(View.VISIBLE);
        } else {
            menu_revoke.setVisibility(View.GONE);

        }
    }

}
