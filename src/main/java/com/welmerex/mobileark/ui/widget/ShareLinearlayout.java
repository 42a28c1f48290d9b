/*
 * Bottom share panel: once inflated, it builds its own children, which are a grid of share icons
 * inside a horizontal scroll view, a copy-link row, a second row that depends on the share source,
 * and a cancel button. onFinishInflate runs initLayout before initEvent, because initEvent creates
 * the ShareAdapter and wires clicks on the views that initLayout looks up. The add and remove
 * methods, and their bulk forms, change the adapter and then call drawGV to resize the grid. Both
 * bottom rows follow one pattern: record the clicked view, fetch a ShareInfo from the
 * OnShareListener if none is held, act on it, then clear it, so continueShare can supply content
 * later and replay the click.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.loc.utils.Log;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.ShareInfo;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.fragment.contact.TransformInfoFragment;
import com.welmerex.mobileark.ui.activity.TransformInfoActivity;
import com.welmerex.mobileark.ui.adapter.ShareAdapter;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.List;

/**
 * 底部分享布局
 */
public class ShareLinearlayout extends LinearLayout {
	private Context mContext;
	private OnShareCancelListener mOnCancelListener;
	/**
	 * Called with null by each bottom row when no ShareInfo is held; a null result makes the click
	 * do nothing, leaving the caller to supply content later through continueShare.
	 */
	public OnShareListener mOnShareListener;
	/** 当前分享界面的fragment（当在fragment中时有用，用来启动activity） */
	private Html5Fragment mFragment;
	private BasePadFragment basePadFragment;
	private TextView mTvCancel;
	/** 分享xml顶部分享图标 */
	private GridView mGvContent;
	private HorizontalScrollView mSsvContent;
	/** 分享头标题 */
	private TextView mTvHead;
	/** 分享界面底部分享内容 */
	private LinearLayout mLLBottomMenu0;
	private LinearLayout mLLBottomMenu1;
	private TextView mTvBottom;
	private ImageView mIvBottom;
	/**
	 * Last bottom row clicked; continueShare replays its click, so continueShare needs one of
	 * those rows to have been clicked first.
	 */
	public View mpShareView;
	private View divideLine;
	private ShareAdapter mAdapter;
	/** 区分是分享从何处点击出来的 1 html5 2 消息卡片 */
	public int fromWhere;
	public static final int FROMHTML = 1;
	public static final int FROMMCM = 2;
	/** 用于分享界面点复制后，返回app初始化分享复制的消息体 */
	public ShareInfo mpShareInfo;
	private BroadcastReceiver mReceiver;

	public ShareLinearlayout(Context context) {
		super(context);
		mContext = context;
	}

	public ShareLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@SuppressLint("NewApi")
	public ShareLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Needs mAdapter, which exists only after onFinishInflate has run initEvent.
	 */
	public void setH5Fragment(Html5Fragment fragment) {
		this.mFragment = fragment;
		mAdapter.setFragment(fragment);
	}

	public void setBasePadFragment(BasePadFragment basePadFragment){
		this.basePadFragment = basePadFragment;
	}

	public void setOnCancelListener(OnShareCancelListener listener) {
		this.mOnCancelListener = listener;
	}

	public void setOnShareListener(OnShareListener listener) {
		this.mOnShareListener = listener;
	}

	/** 功能：设置分享内容后，重新触发之前点击的view以继续完成分享操作 */
	public void continueShare(ShareInfo info) {
		// Store the info first so the replayed click sees a non-null mpShareInfo and skips the
		// listener lookup.
		mpShareInfo = info;
		mpShareView.performClick();
	}

	/**
	 * 追加icon
	 * 
	 * @param data
	 */
	public void add(List<String> data) {
		mAdapter.add(data);
		// drawGV recomputes the grid width, the column count and the strip visibility from the new
		// adapter count.
		drawGV();
	}

	/**
	 * 追加所有icon
	 */
	public void addAll() {
		mAdapter.addAll();
		drawGV();
	}

	/**
	 * 移除icon,GV改变布局参数
	 * 
	 * @param data
	 */
	public void remove(List<String> data) {
		mAdapter.remove(data);
		drawGV();
	}

	/** 移除所有分享的icon */
	public void removeAll() {
		mAdapter.removeAll();
		drawGV();
	}

	/**
	 * 隐藏取消分享按钮
	 */
	public void hideCancel() {
		mTvCancel.setVisibility(View.GONE);
	}

	/**
	 * 显示取消分享按钮
	 */
	public void showCancel() {
		mTvCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏分享文字
	 */
	public void hideFx() {
		mTvHead.setVisibility(View.INVISIBLE);
	}

	/**
	 * 底部菜单根据来源初始化
	 * 
	 * @param mFromWhere
	 */
	public void initBottom(int mFromWhere) {
		fromWhere = mFromWhere;
		// Only FROMHTML and FROMMCM set up the second row; any other value leaves its text, icon
		// and listener as inflated.
		if (mFromWhere == FROMHTML) {
			mTvBottom
					.setText(mContext.getResources().getString(R.string.share_llq));
			mIvBottom
					.setImageResource(R.drawable.mobark_share_bottom_menu1_html);
			mLLBottomMenu1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mpShareView = v;
					if (mpShareInfo == null)
						mpShareInfo = mOnShareListener.getShareInfo(null);

					if (mpShareInfo != null) {
						// With an empty link no intent is sent, and mpShareInfo stays set for the
						// next click.
						if (!StringUtil.isEmpty(mpShareInfo.link)) {
							Uri content_url = Uri.parse(mpShareInfo.link);
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.addCategory("android.intent.category.BROWSABLE");
							intent.setData(content_url);
							// NEW_TASK lets startActivity run from a context that is not an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							boolean isViewOnly = false;
							String scheme = content_url.getScheme();
							if ((scheme != null) && scheme.startsWith("file"))
								isViewOnly = true;
							// 本地文件显式交给系统浏览器打开
							if (isViewOnly)
								intent.setClassName("com.android.browser",
										"com.android.browser.BrowserActivity");
							else
								intent.addCategory("android.intent.category.BROWSABLE");
							// A failed start, such as no matching activity, is only logged;
							// mpShareInfo is still cleared below.
							try {
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mpShareInfo = null;
						}
					}
				}
			});
		} else if (mFromWhere == FROMMCM) {
			// The IM row is shown only when MenuUtil reports the im module as licensed; otherwise
			// it is hidden and gets no listener.
			if (MenuUtil.isLicenseModule(mContext, "im")) {
				mLLBottomMenu1.setVisibility(View.VISIBLE);
				mTvBottom.setText(mContext.getResources().getString(
						R.string.doc_fx_menu1));
				mIvBottom
						.setImageResource(R.drawable.mobark_share_bottom_menu1_mcm);
				mLLBottomMenu1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mpShareView = v;
						if (mpShareInfo == null)
							mpShareInfo = mOnShareListener.getShareInfo(null);
						if (mpShareInfo != null) {
							// On a pad the forward screen opens as a fragment in the right pane,
							// and only if setBasePadFragment was called; on a phone it starts
							// TransformInfoActivity. Both paths pass a YuntxBaseMsg holding imLink
							// under the key message.
							if (ActivityUtil.isPad(getContext())) {
								TransformInfoFragment transinfo = new TransformInfoFragment();
								YuntxBaseMsg notice = new YuntxBaseMsg();
								notice.setText(mpShareInfo.imLink);
								notice.setMessagebodytype(1);
								Bundle bundle = new Bundle();
								bundle.putSerializable("message", notice);
								transinfo.setArguments(bundle);
								if(basePadFragment!=null)
									basePadFragment.pushToRightFrame(transinfo);
							} else {
								Intent infoit = new Intent(mContext,
										TransformInfoActivity.class);
								YuntxBaseMsg notice = new YuntxBaseMsg();
								notice.setText(mpShareInfo.imLink);
								notice.setMessagebodytype(1);
								infoit.putExtra("message", notice);
								infoit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(infoit);
							}
							// Cleared even when no pad fragment was set and nothing opened.
							mpShareInfo = null;
						}
					}
				});
			} else {
				mLLBottomMenu1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 功能：布局载入完成后触发初始化数据和事件
	 */
	@Override
	protected void onFinishInflate() {
		// initLayout must come before initEvent, which uses the views it finds; initData does
		// nothing.
		super.onFinishInflate();
		initData();
		initLayout();
		initEvent();
	}

	/**
	 * 传递receiver
	 * 
	 * @param receiver
	 */
	public void initReceiver(BroadcastReceiver receiver) {
		Log.d("-----initReceiver----");
		// Only stores the receiver so that getReceiver, and through it SharePopupWindow, can hand
		// it back; no code in this class registers it.
		this.mReceiver = receiver;
	}

	/**
	 * 获得receiver
	 * 
	 * @return
	 */
	public BroadcastReceiver getReceiver() {
		Log.d("-----getReceiver----");
		return mReceiver;
	}

	private void initEvent() {
		// The adapter gets mFragment as it is at inflation time; setH5Fragment hands a later one on.
		mAdapter = new ShareAdapter(mContext, this, mFragment);
		mGvContent.setAdapter(mAdapter);
		drawGV();

		mLLBottomMenu0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mpShareView = v;
				if (mpShareInfo == null)
					mpShareInfo = mOnShareListener.getShareInfo(null);
				if (mpShareInfo != null) {
					// Message cards copy imLink and every other source copies link; the toast and
					// the clearing follow either copy.
					if (fromWhere == FROMMCM)
						ActivityUtil.copyToClipboard(mContext,
								mpShareInfo.imLink);
					else
						ActivityUtil.copyToClipboard(mContext,
								mpShareInfo.link);
					Toast.makeText(mContext,
							Utils.getString(R.string.doc_share_fx_copied),
							Toast.LENGTH_SHORT).show();
					mpShareInfo = null;
				}
			}
		});

		mTvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, cancel does nothing.
				if (mOnCancelListener != null) {
					mOnCancelListener.onCancel();
				}
			}
		});

	}

	@SuppressLint("InflateParams")
	private void initLayout() {
		// attachToRoot is true, so the children are added to this layout and the returned view is
		// this layout itself.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.mobark_share_linearlayout, this, true);
		mTvCancel = (TextView) view.findViewById(R.id.tv_share_cancel);

		mGvContent = (GridView) view.findViewById(R.id.gv_share_content);
		mSsvContent = (HorizontalScrollView) view.findViewById(R.id.ssv_share_content);
		divideLine = view.findViewById(R.id.share_divideline);
		mLLBottomMenu0 = (LinearLayout) view
				.findViewById(R.id.ll_share_bottom_menu0);
		mLLBottomMenu1 = (LinearLayout) view
				.findViewById(R.id.ll_share_bottom_menu1);
		mTvBottom = (TextView) view.findViewById(R.id.tv_share_bottom_menu1);
		mIvBottom = (ImageView) view.findViewById(R.id.iv_share_bottom_menu1);

		mTvHead = (TextView) view.findViewById(R.id.tv_share_top_head);

	}

	private void initData() {

	}

	private void drawGV() {
		// Total width is count × 68dp: a 48dp column plus 20dp spacing. For example, 4 icons give
		// 272dp.
		LayoutParams lp = new LayoutParams(mAdapter.getCount()
				* ActivityUtil.dip2px(mContext, 68), LayoutParams.WRAP_CONTENT);
		mGvContent.setLayoutParams(lp); //设置图片内容的总宽度
		mGvContent.setColumnWidth(ActivityUtil.dip2px(mContext, 48)); //设置每个item的宽度
		mGvContent.setHorizontalSpacing(ActivityUtil.dip2px(mContext, 20)); //设置每个item之间的间距
		mGvContent.setVerticalSpacing(0);
		mGvContent.setStretchMode(GridView.NO_STRETCH);
		// A single row with one column per icon, so the grid grows sideways inside the
		// HorizontalScrollView.
		mGvContent.setNumColumns(mAdapter.getCount());

		// With two or fewer icons, zero included, the icon strip and its divider are hidden,
		// leaving only the bottom rows.
		if(mAdapter.getCount()<=2){
			mSsvContent.setVisibility(View.GONE);
			divideLine.setVisibility(View.GONE);
		}else{
			mSsvContent.setVisibility(View.VISIBLE);
			divideLine.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 取消按钮监听
	 */
	public interface OnShareCancelListener {
		public void onCancel();
	}

	/**
	 * 点击分享之后获取分享的内容
	 */
	public interface OnShareListener {
		/**
		 * Receives an icon code; both bottom rows pass null.
		 */
		abstract ShareInfo getShareInfo(String iconcode);
	}

}
