/*
 * Backs the share popup grid with one cell per share target, each keyed by a menu-item string such
 * as "menuItem:share:qq". The list starts from whichever WeChat and QQ app ids are configured, and
 * callers can replace, reset, trim or empty it, while the count always includes two blank cells. A
 * click takes the pending ShareInfo from the ShareLinearlayout (asking its listener when none is
 * pending), sends it through shareUtils and clears it. QQ and QZone results return through an
 * IUiListenerImpl. WeChat results return as broadcasts to a receiver registered in the
 * constructor. Each result becomes a Toast when fromWhere is 2 and a callback into the
 * Html5Fragment otherwise.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.loc.utils.Log;
import com.welmerex.mobileark.model.ShareInfo;
import com.welmerex.mobileark.sharestore.shareAppConstants;
import com.welmerex.mobileark.sharestore.shareUtils;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.mobileark.ui.widget.ShareLinearlayout;
import com.gzcentaline.mobileark.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享界面adapter
 *
 */
public class ShareAdapter extends BaseAdapter {

    /**
     * Shared with the click handlers: holds the pending ShareInfo, the last clicked view, the
     * fromWhere flag used for WeChat results and the listener that supplies ShareInfo.
     */
    private ShareLinearlayout mShareLinearlayout;
    /**
     * Receives cancel, success and fail callbacks when fromWhere is not 2; while null, those
     * results are dropped.
     */
    private Html5Fragment mFragment;
    /**
     * Menu keys in display order; getView maps each key to an icon, a label and a share action.
     */
    private List<String> mData = new ArrayList<String>();
    private Context mContext;
    private LayoutInflater mInflater;
    private BroadcastReceiver mReceiver;
    /**
     * WeChat result broadcasts carry no callback id, so the id of the latest WeChat share is kept
     * here; a second WeChat share before the first result arrives overwrites it.
     */
    private int callBackIdForWx;

    public ShareAdapter(Context context, ShareLinearlayout sl, Html5Fragment fragment) {
        super();
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mShareLinearlayout = sl;
        mFragment = fragment;
        initData();
        // Must run after mShareLinearlayout is assigned, because registration hands the new
        // receiver to that layout.
        registerWXAPIReceiver(mContext);
    }

    private void initData() {
        mData.clear();
        // An app id that is null or shorter than two characters counts as not configured, and its
        // two menu items are left out.
        if (shareAppConstants.WX_APP_ID != null && shareAppConstants.WX_APP_ID.length() > 1) {
            mData.add("menuItem:share:timeline");
            mData.add("menuItem:share:appMessage");
        }

        if (shareAppConstants.QQ_APP_ID != null && shareAppConstants.QQ_APP_ID.length() > 1) {
            mData.add("menuItem:share:qq");
            mData.add("menuItem:share:QZone");
        }
    }

    public void setFragment(Html5Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * 新增新的分享菜单
     *
     * @param data
     */
    public void add(List<String> data) {
        // Replaces the whole list instead of appending, and duplicate keys in data are kept.
        mData.clear();
        for (int i = 0; i < data.size(); i++) {
            mData.add(data.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * 重置为数据初始化状态
     */
    public void addAll() {
        initData();
        notifyDataSetChanged();
    }

    /**
     * 移除不需要的分享菜单
     *
     * @param removeItem
     */
    public void remove(List<String> removeItem) {
        // Starts again from the defaults, so removals do not pile up across calls; with both ids
        // configured, removing "menuItem:share:qq" leaves timeline, appMessage and QZone.
        // List.remove matches case-sensitively and ignores keys that are not present.
        initData();
        for (int i = 0; i < removeItem.size(); i++) {
            mData.remove(removeItem.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * 移除所有的分享方式
     */
    public void removeAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two padding cells follow the real items; with 4 items the grid has 6 cells and getView
        // leaves positions 4 and 5 blank.
        return mData.size() + 2;
    }

    @Override
    public String getItem(int position) {
        // Valid only below mData.size(); getView never calls it for the padding positions.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup root) {
        ViewHolder holder;

        // 超出分享菜单数量的位置显示空白项
        if (position >= mData.size()) {
            if (view == null) {
                view = mInflater.inflate(R.layout.mobark_share_popup_window_item, null);
                holder = new ViewHolder();
                holder.mIvThumb = (ImageView) view.findViewById(R.id.iv_share_item_thumb);
                holder.mTvName = (TextView) view.findViewById(R.id.tv_share_item_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A recycled view may still show a share target, so its icon, text and click listener
            // are cleared here.
            holder.mIvThumb.setImageDrawable(null);
            holder.mTvName.setText("");
            view.setOnClickListener(null);
            return view;
        }

        if (view == null) {
            view = mInflater.inflate(R.layout.mobark_share_popup_window_item, null);
            holder = new ViewHolder();
            holder.mIvThumb = (ImageView) view.findViewById(R.id.iv_share_item_thumb);
            holder.mTvName = (TextView) view.findViewById(R.id.tv_share_item_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final String name = getItem(position);

        // getThumb returns 0 for an unknown key.
        holder.mIvThumb.setImageResource(getThumb(name));
        holder.mTvName.setText(getName(name));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareLinearlayout.mpShareView = v;
                // A ShareInfo already placed on the layout is used as it is; the listener is asked
                // only when none is pending.
                if (mShareLinearlayout.mpShareInfo == null) {
                    mShareLinearlayout.mpShareInfo = mShareLinearlayout.mOnShareListener.getShareInfo(name);
                }
                // Keys match ignoring case here, unlike the case-sensitive removal in remove.
                if ("menuItem:share:appMessage".equalsIgnoreCase(name)) {
                    if (mShareLinearlayout.mpShareInfo != null) {
                        shareUtils.shareToWeChatFriend(mContext, mShareLinearlayout.mpShareInfo,
                                0);
                        // Saved before the pending info is cleared so the broadcast receiver can
                        // report this share under its id.
                        callBackIdForWx = mShareLinearlayout.mpShareInfo.callBackId;
                        // Clearing makes the next click fetch a new ShareInfo; a key that no
                        // branch handles leaves it pending.
                        mShareLinearlayout.mpShareInfo = null;
                    }
                } else if ("menuItem:share:timeline".equalsIgnoreCase(name)) {
                    if (mShareLinearlayout.mpShareInfo != null) {
                        shareUtils.shareToWeChatHome(mContext, mShareLinearlayout.mpShareInfo, 1);
                        callBackIdForWx = mShareLinearlayout.mpShareInfo.callBackId;
                        mShareLinearlayout.mpShareInfo = null;
                    }
                } else if ("menuItem:share:qq".equalsIgnoreCase(name)) {
                    if (mShareLinearlayout.mpShareInfo != null) {
                        // The listener takes the ShareInfo reference before the field is cleared,
                        // so its callbacks still have fromWhere and callBackId.
                        shareUtils.shareToQQ(
                                mContext,
                                mShareLinearlayout.mpShareInfo,
                                new IUiListenerImpl(mShareLinearlayout.mpShareInfo),
                                1);
                        mShareLinearlayout.mpShareInfo = null;
                    }
                } else if ("menuItem:share:sinaWeibo".equalsIgnoreCase(name)) {
                    // Sina Weibo only discards the pending info; no share is sent.
                    if (mShareLinearlayout.mpShareInfo != null) {
                        mShareLinearlayout.mpShareInfo = null;
                    }
                } else if ("menuItem:share:QZone".equalsIgnoreCase(name)) {
                    if (mShareLinearlayout.mpShareInfo != null) {
                        shareUtils.shareToQzone(mContext, mShareLinearlayout.mpShareInfo,
                                new IUiListenerImpl(mShareLinearlayout.mpShareInfo), 1);
                        mShareLinearlayout.mpShareInfo = null;
                    }
                }
            }
        });

        return view;
    }

    /**
     * Ties one QQ or QZone share result to the ShareInfo it was made with and passes cancel,
     * complete and error on to the shared callBack methods.
     */
    private final class IUiListenerImpl implements IUiListener {
        private ShareInfo info;

        public IUiListenerImpl(ShareInfo info) {
            this.info = info;
        }

        @Override
        public void onCancel() {
            callBackCancel(info.fromWhere, info.callBackId);
        }

        @Override
        public void onComplete(Object obj) {
            callBackSuccess(info.fromWhere, info.callBackId);
        }

        @Override
        public void onError(UiError err) {
            // The SDK's error message becomes the failure text.
            callBackFailed(info.fromWhere, info.callBackId, err.errorMessage);
        }
    }

    /**
     * Returns an empty label for an unknown key; only QQ uses a fixed string rather than a
     * resource.
     */
    private String getName(String name) {
        String result = "";
        if ("menuItem:share:appMessage".equalsIgnoreCase(name)) {
            result = mContext.getResources().getString(R.string.share_wx);
        } else if ("menuItem:share:timeline".equalsIgnoreCase(name)) {
            result = mContext.getResources().getString(R.string.share_pyq);
        } else if ("menuItem:share:qq".equalsIgnoreCase(name)) {
            result = "QQ";
        } else if ("menuItem:share:sinaWeibo".equalsIgnoreCase(name)) {
            result = mContext.getResources().getString(R.string.share_wb);
        } else if ("menuItem:share:QZone".equalsIgnoreCase(name)) {
            result = mContext.getResources().getString(R.string.share_qzone);
        }
        return result;
    }

    /**
     * Returns 0 when the key matches no known target.
     */
    private int getThumb(String name) {
        int thumb = 0;
        if ("menuItem:share:appMessage".equalsIgnoreCase(name)) {
            thumb = R.drawable.mobark_share_wx_selecter;
        } else if ("menuItem:share:timeline".equalsIgnoreCase(name)) {
            thumb = R.drawable.mobark_share_pyq_selecter;
        } else if ("menuItem:share:qq".equalsIgnoreCase(name)) {
            thumb = R.drawable.mobark_share_qq_selecter;
        } else if ("menuItem:share:sinaWeibo".equalsIgnoreCase(name)) {
            thumb = R.drawable.mobark_share_wb_selecter;
        } else if ("menuItem:share:QZone".equalsIgnoreCase(name)) {
            thumb = R.drawable.mobark_share_qzone_selecter;
        }
        return thumb;
    }

    /**
     * 分享取消回调
     *
     * @param fromWhere 2分享无回调，其他通过回调返回
     */
    private void callBackCancel(int fromWhere, int callBackId) {
        // The result map keys differ per outcome: "cancelMsg" here, "success" and "errMsg" in the
        // other two methods.
        if (fromWhere == 2) {
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.share_cancel),
                    Toast.LENGTH_LONG).show();
        } else {
            Map<String, Object> mapReturnValue = new HashMap<String, Object>();
            mapReturnValue.put("cancelMsg",
                    mContext.getResources().getString(R.string.share_cancel));
            if (mFragment != null) {
                mFragment.callbackCancel(callBackId, mapReturnValue);
            }
        }
    }

    /**
     * 分享成功回调
     *
     * @param fromWhere 2分享无回调，其他通过回调返回
     */
    private void callBackSuccess(int fromWhere, int callBackId) {
        if (fromWhere == 2) {
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.share_success),
                    Toast.LENGTH_LONG).show();
        } else {
            Map<String, Object> mapReturnValue = new HashMap<String, Object>();
            mapReturnValue.put("success",
                    mContext.getResources().getString(R.string.share_success));
            if (mFragment != null) {
                mFragment.callbackSuccess(callBackId, mapReturnValue);
            }
        }
    }

    /**
     * 分享失败回调
     *
     * @param fromWhere 2分享无回调，其他通过回调返回
     * @param errMsg    失败信息
     */
    private void callBackFailed(int fromWhere, int callBackId, String errMsg) {
        if (fromWhere == 2) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
        } else {
            Map<String, Object> mapReturnValue = new HashMap<String, Object>();
            mapReturnValue.put("errMsg", errMsg);
            if (mFragment != null) {
                mFragment.callbackFail(callBackId, mapReturnValue);
            }
        }
    }


    /**
     * Builds the receiver only once and hands it to the layout, but registers it with a new filter
     * on every call.
     */
    private void registerWXAPIReceiver(Context mPctx) {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int errCode = intent.getIntExtra("wxapi_data", -6);
                    String actionStr = intent.getAction();
                    // The outcome comes from the action name alone. Any other action, including
                    // the ERR_UNSUPPORT, ERR_COMM and ERR_BAN actions in the filter, is reported
                    // as "ErrCode.ERR_UNKNOWN".
                    if (actionStr.equals("ErrCode.ERR_OK")) {
                        // Uses the layout's fromWhere because the ShareInfo was cleared when the
                        // share was sent.
                        callBackSuccess(mShareLinearlayout.fromWhere, callBackIdForWx);
                    } else if (actionStr.equals("ErrCode.ERR_USER_CANCEL")) {
                        callBackCancel(mShareLinearlayout.fromWhere, callBackIdForWx);
                    } else if (actionStr.equals("ErrCode.ERR_AUTH_DENIED")) {
                        callBackFailed(mShareLinearlayout.fromWhere, callBackIdForWx, "ErrCode.ERR_AUTH_DENIED");
                    } else if (actionStr.equals("ErrCode.ERR_SENT_FAILED")) {
                        callBackFailed(mShareLinearlayout.fromWhere, callBackIdForWx, "ErrCode.ERR_SENT_FAILED");
                    } else {
                        callBackFailed(mShareLinearlayout.fromWhere, callBackIdForWx, "ErrCode.ERR_UNKNOWN");
                    }
                    Log.d("====" + actionStr + "====");
                }
            };
            mShareLinearlayout.initReceiver(mReceiver);
        }

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("ErrCode.ERR_OK");
        intentfilter.addAction("ErrCode.ERR_USER_CANCEL");
        intentfilter.addAction("ErrCode.ERR_AUTH_DENIED");
        intentfilter.addAction("ErrCode.ERR_SENT_FAILED");
        intentfilter.addAction("ErrCode.ERR_UNSUPPORT");
        intentfilter.addAction("ErrCode.ERR_COMM");
        intentfilter.addAction("ErrCode.ERR_BAN");
        mPctx.registerReceiver(mReceiver, intentfilter);
    }


    private class ViewHolder {
        ImageView mIvThumb;
        TextView mTvName;
    }
}
