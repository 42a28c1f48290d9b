/*
 * Shows one channel's contents as a chat-style list on a tablet, in one of two modes chosen by the
 * "ISHISTORY" argument. Live mode loads stored content from ChannelDB, then asks the server for
 * the channel list and new content and rebuilds the list. History mode pages older content from
 * the server 20 items at a time. A bottom bar switches between a text box and a menu built from
 * the channel's menu records; menu actions and typed replies add rows at once, save them to
 * ChannelDB, and may send a request. Requests and replies return through initHandler, keyed by
 * msg.what, and share the channelInfos list that backs the adapter and the limit/hasMore paging
 * state.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.ChannelReplyEvent;
import com.welmerex.mobileark.net.event.GetChannelListEvent;
import com.welmerex.mobileark.net.event.GetContentByIdEvent;
import com.welmerex.mobileark.net.event.GetContentEvent;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ChannelMenuInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mobileark.net.rsp.ChannelReplyRsp;
import com.welmerex.mobileark.net.rsp.GetChannelListRsp;
import com.welmerex.mobileark.net.rsp.GetContentByIdRsp;
import com.welmerex.mobileark.net.rsp.GetContentListRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.pad.activity.app.AppHtmlPreviewPadActivity;
import com.welmerex.mobileark.ui.adapter.channel.ContentListAdapter;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow.Builder;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mobileark.ui.widget.TitlePopup.OnItemOnClickListener;
import com.welmerex.photoselecter.util.BitmapCache;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements IFragmentCallbackEvent so the channel detail fragment it opens can report back
 * through onFragmentResult.
 */
public class ContentPadFragment extends BasePadFragment implements
		IFragmentCallbackEvent {
	
	private static final String TAG = ContentPadFragment.class.getSimpleName();

	/**
	 * Message codes for this fragment's own handler messages; they share initHandler's switch with
	 * the reply numbers 8888 and 262167 to 262178.
	 */
	private final int QUERY_HISTOTY = 1;
	private final int SEND_MESSAGE = 2;
	private final int FINISH_SELF = 3;

	private LinearLayout llMenu = null;
	private LinearLayout rlInput = null;
	private View ivShowMenu = null;
	private View ivShowText = null;
	private LinearLayout llInputWithText = null;
	private LinearLayout llInputWithMenu = null;
	/**
	 * Top-level menu entries in sorted order; each menu view's tag is an index into this list.
	 */
	private List<ChannelMenuInfo> menus = new ArrayList<ChannelMenuInfo>();

	private ListView list;
	private ContentListAdapter adapter;
	private ArrayList<CMSChannelInfo> channelInfos;
	/**
	 * History paging state: limit is how many items the next query asks for, and hasMore goes
	 * false once a reply comes back short.
	 */
	private boolean hasMore;
	private int limit;
	private BitmapCache cache;
	private TextView notice;
	private EditText etInput;

	private TranslateAnimation mHideAnim;
	private TranslateAnimation mShowAnim;

	private ChannelDB db;
	private ArrayList<String> timelist;
	private TitlePopup titlePopup;

	/**
	 * Text of the last reply typed; SEND_MESSAGE reads it later from the handler, not at the
	 * moment it is typed.
	 */
	private String input;

	private Bundle bundle;

	private String channelCode;
	private String ChannelTitle;
	private String channelHead;
	/**
	 * Channel list from the last 8888 reply; updateChannelInfo does nothing while this is null.
	 */
	private ArrayList<CMSChannelInfo> channellist;
	private boolean isAttended;
	private ChoicePopupWindow popupWindow;

	/**
	 * This channel's record from ChannelDB, which can be null when the channel is not stored;
	 * initMenu then builds no menu.
	 */
	private CMSChannelInfo channelInfo;

	/**
	 * mShowAnim moves the view up from one own height below to its resting place; mHideAnim moves
	 * it from rest down by its own height. Both run for 500 ms.
	 */
	private void initAnim() {
		mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mShowAnim.setDuration(500);
		mHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1f);
		mHideAnim.setDuration(500);
	}

	/**
	 * Builds the menu bar from channelInfo.mChannelMenuInfos. Only entries whose parentid is "-1"
	 * become buttons. For popup entries (contentype "0"), every entry whose parentid equals that
	 * entry's menuid is put in subMenus. When the list is null, the menu toggle button is hidden
	 * instead.
	 */
	private void initMenu() {
		if (channelInfo != null) {
			if (channelInfo.mChannelMenuInfos == null) {
				ivShowMenu.setVisibility(View.GONE);
			} else {
				List<ChannelMenuInfo> menuCache = new ArrayList<ChannelMenuInfo>();
				menuCache.addAll(channelInfo.mChannelMenuInfos);
				for (ChannelMenuInfo info : menuCache) {
					if ("-1".equals(info.parentid)) {
						if ("0".equals(info.contentype)) {
							for (ChannelMenuInfo subInfo : menuCache) {
								if (subInfo.parentid.equals(info.menuid)) {
									info.subMenus.add(subInfo);
								}
							}
							// The first element is passed as the Comparator, so sorting is skipped
							// on an empty list, where get(0) would throw.
							if (info.subMenus.size() > 0) {
								Collections.sort(info.subMenus,
										info.subMenus.get(0));
							}
						}
						menus.add(info);
					}

				}

				if (menus.size() > 0) {
					Collections.sort(menus, menus.get(0));
				}

				for (int i = 0; i < menus.size(); i++) {
					TextView tv = new TextView(mActivity);
					tv.setGravity(Gravity.CENTER);
					tv.setText(menus.get(i).menuname);
					// Every button gets width 0 and weight 1, so they split the bar equally. Plain
					// actions are bare TextViews; popup entries are an icon plus text in a
					// LinearLayout. Each keeps its index as its tag for the click handler.
					if (!menus.get(i).contentype.equals("0")) {
						LayoutParams tvParams = new LayoutParams(0,
								LayoutParams.MATCH_PARENT, 1);
						tv.setLayoutParams(tvParams);
						tv.setTag(i);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onMemuClicked(v, menus.get((Integer) v.getTag()));
							}
						});
						tv.setSingleLine(true);
						tv.setTextSize(16);
						tv.setBackgroundResource(R.drawable.mobark_btn_fa_gray);
						llMenu.addView(tv);
					} else {
						LinearLayout ll = new LinearLayout(mActivity);
						ll.setGravity(Gravity.CENTER);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						LayoutParams llParams = new LayoutParams(0,
								LayoutParams.MATCH_PARENT, 1);
						ll.setLayoutParams(llParams);
						LayoutParams tvParams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						tv.setLayoutParams(tvParams);
						tv.setSingleLine(true);
						tv.setTextSize(16);
						tv.setPadding(Utils.dp2px(5, mActivity), 0, 0, 0);
						ImageView iv = new ImageView(mActivity);
						iv.setLayoutParams(tvParams);
						iv.setImageResource(R.drawable.mobark_dyh_list);
						ll.addView(iv);
						ll.addView(tv);
						ll.setTag(i);
						ll.setBackgroundResource(R.drawable.mobark_btn_fa_gray);
						ll.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onMemuClicked(v, menus.get((Integer) v.getTag()));
							}
						});
						llMenu.addView(ll);
					}

					// Dividers go only between buttons, not after the last one. Their width is
					// half of 1dp in pixels under integer division: at 3 px per dp that is 1 px,
					// and at 1 px per dp it is 0.
					if (i != menus.size() - 1) {
						View v = new View(mActivity);
						LayoutParams vParams = new LayoutParams(
								Utils.dp2px(1, mActivity) / 2,
								LayoutParams.MATCH_PARENT);
						v.setLayoutParams(vParams);
						v.setBackgroundResource(R.color.m_divider_line_color);
						llMenu.addView(v);
					}

				}

			}
		}

	}

	/**
	 * Acts on a menu entry by contentype. "0" opens a popup of its submenus, "1" asks the server
	 * for content by id, "2" appends a file item locally, and "3" opens the entry's URL in the
	 * HTML preview activity. Any other value does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void onMemuClicked(View view, final ChannelMenuInfo menusi) {
		if ("0".equals(menusi.contentype)) { // 弹出式菜单
			ChoicePopupWindow.Builder builder = new ChoicePopupWindow.Builder(
					mActivity);
			// Walks the submenus backwards. The last sorted entry, which is added first, uses
			// addItemNormal and the rest use addItem. Each item's click calls this method again
			// with that submenu.
			for (int i = menusi.subMenus.size() - 1; i >= 0; i--) {
				if (i != menusi.subMenus.size() - 1) {
					builder.addItem(menusi.subMenus.get(i).menuname,
							16, 0xFF4F535C, menusi.subMenus.get(i),
							null,
							new Builder.OnItemClickListenerWinthParams() {

								@Override
								public void onItemClick(View v, Object arg1,
										Object arg2) {
									onMemuClicked(v, (ChannelMenuInfo) arg1);
								}
							});
				} else {
					builder.addItemNormal(menusi.subMenus.get(i).menuname,
							16, 0xFF4F535C, menusi.subMenus.get(i),
							null,
							new Builder.OnItemClickListenerWinthParams() {

								@Override
								public void onItemClick(View v, Object arg1,
										Object arg2) {
									onMemuClicked(v, (ChannelMenuInfo) arg1);
								}
							});
				}

			}
			// Horizontal offset is (window width − 70dp)/3 + 126dp, and the popup is offset + 80dp
			// wide. For example, at 1280 px and 2 px per dp: (1280−140)/3 = 380, plus 252 gives
			// 632, so the width is 792. It is placed 71dp above the bottom, centred on the button
			// plus the offset.
			int offset = (ViewUtil.getWindowWidth(mActivity) - Utils.dp2px(
					70, mActivity)) / 3;
			offset += Utils.dp2px(126, mActivity);
			builder.modifyWidth(offset + Utils.dp2px(80, mActivity), 3);
			builder.showCancel(false);
			popupWindow = builder.create(3);

			popupWindow.showAtLocation(view, Gravity.BOTTOM |Gravity.LEFT,
					(int) view.getX() + offset + (view.getWidth() - popupWindow.getWidth())/2
					, Utils.dp2px(71, mActivity));
		} else if ("1".equals(menusi.contentype)) {
			GetContentByIdEvent req = new GetContentByIdEvent(mActivity,menusi.menuinfo);
			GetContentByIdRsp rsp = new GetContentByIdRsp(channelCode);
			sendHttpMsg(req, rsp);
		} else if ("2".equals(menusi.contentype)) {
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());
			// Builds a one-item group with the file URLs under GlobalSet.MOSSSL_URL, the current
			// time with "_0" appended as its publish time, and the current milliseconds with "_0"
			// as its id. It is then shown at the bottom, the empty notice is hidden, and the item
			// is saved.
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.channelCode = channelCode;
			contentInfo.mAuthor = "self";
			contentInfo.mSummary = GlobalSet.MOSSSL_URL + "/files"
					+ menusi.menuinfo;
			contentInfo.mOriginalUrl = GlobalSet.MOSSSL_URL + "/files"
					+ menusi.originalurl;
			contentInfo.mPublishTime = dateFormat.format(date) + "_0";
			contentInfo.mId = date.getTime() + "_0";
			contentInfo.type = "2";

			CMSChannelInfo cn = new CMSChannelInfo();
			cn.mContentInfos = new ArrayList<ContentInfo>();
			cn.mContentInfos.add(contentInfo);
			channelInfos.add(cn);
			adapter.notifyDataSetChanged();
			list.setSelection(channelInfos.size());
			if (notice.getVisibility() == View.VISIBLE) {
				notice.setVisibility(View.GONE);
			}
			ChannelDB.getInstance().updateContent(contentInfo);
		} else if ("3".equals(menusi.contentype)) { // Html5
			// startsWith("http") also matches "https". The prefix is written back into the menu
			// entry, so later clicks do not add it again.
			if (!menusi.menuinfo.startsWith("http")) {
				menusi.menuinfo = "http://" + menusi.menuinfo;
			}
			AppHtmlPreviewPadActivity.actionStart(mActivity, menusi.menuinfo, false, true, true, ChannelTitle);
		}
	}

	/**
	 * The bitmap cache is made once per fragment instance and handed to every adapter built later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		cache = new BitmapCache(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(
				R.layout.mobark_pad_fragment_contentlist, container, false);
		return rootView;
	}

	/**
	 * Reads the channel arguments, then sets up the list for history or live mode. It builds the
	 * adapter over channelInfos and then the menu, title popup, animations and listeners.
	 * setSelection(size) scrolls to the last row, where the newest content sits.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		L.d(TAG, "onViewCreated");

		list = (ListView) view.findViewById(R.id.emp_channel_list);
		notice = (TextView) view.findViewById(R.id.note_view);
		etInput = (EditText) view.findViewById(R.id.et_channal_input);
		rlInput = (LinearLayout) view.findViewById(R.id.rl_channal_input);
		ivShowMenu = view.findViewById(R.id.iv_channel_input_menu);
		ivShowText = view.findViewById(R.id.iv_channel_input_text);
		llMenu = (LinearLayout) view.findViewById(R.id.ll_channal_menu);
		llInputWithText = (LinearLayout) view
				.findViewById(R.id.ll_channel_input_text);
		llInputWithMenu = (LinearLayout) view
				.findViewById(R.id.ll_channel_input_menu);

		setLeftOnClose(true);

		bundle = getArguments();

		channelCode = bundle.getString("channelcode");
		ChannelTitle = bundle.getString("channelname");
		channelHead = bundle.getString("channelhead");
		isAttended = bundle.getBoolean("isAttended", false);

		channelInfo = ChannelDB.getInstance().queryChannelInfo(channelCode);

		// When "channelname" is absent, the title and logo come from the stored record, so that
		// record must exist; the channel is then also treated as attended.
		if (ChannelTitle == null) {
			ChannelTitle = channelInfo.getChannelName();
			channelHead = channelInfo.getLogoUrl();
			isAttended = true;
		}
		// History mode starts with an empty list and a limit of 20, hides the input bar, and posts
		// the first page request to the handler.
		if (bundle.getBoolean("ISHISTORY", false)) {
			setTitle(getResources().getString(
					R.string.channal_content_title_history));
			getmHandler().sendEmptyMessage(QUERY_HISTOTY);
			channelInfos = new ArrayList<CMSChannelInfo>();
			limit = 20;
			hasMore = true;
			rlInput.setVisibility(View.GONE);
		} else {
			mobark_img_first.setVisibility(View.VISIBLE);
			mobark_img_first.setImageResource(R.drawable.mobark_navbar_xx);
			channelInfos = getContentList(channelCode);
			setTitle(ChannelTitle);
			refresh();
		}
		adapter = new ContentListAdapter(mActivity, channelInfos,
				bundle.getBoolean("ISHISTORY", false), channelHead,
				cache, isAttended);
		adapter.setLinkedFragment(this);
		adapter.setChannelName(ChannelTitle);
		list.setAdapter(adapter);
		list.setSelection(channelInfos.size());

		if (adapter.getCount() == 0) {
			notice.setVisibility(View.VISIBLE);
		} else {
			notice.setVisibility(View.GONE);
		}
		initMenu();
		initPopWindow();
		initAnim();
		initListener();
	}

	/**
	 * Asks the server for the channel list with the reply tagged 8888; initHandler's 8888 case
	 * saves it and then asks for new content.
	 */
	public void refresh() {
		GetChannelListEvent req = new GetChannelListEvent();
		GetChannelListRsp rsp = new GetChannelListRsp();
		rsp.setMsgno(8888);
		sendHttpMsg(req, rsp);
	}

	/**
	 * The popup is 180 by 41 dp; showTitlePopup reuses this single instance and only swaps its
	 * click listener.
	 */
	private void initPopWindow() {
		int popwidth = ActivityUtil.dip2px(mActivity, 180); // titlePopup的宽
		int popsrcHeight = ActivityUtil.dip2px(mActivity, 41); // titlePopup的高

		// 实例化标题栏弹出框对象titlePopup
		titlePopup = new TitlePopup(mActivity, popwidth, popsrcHeight);
	}

	/**
	 * Closes an open submenu popup, then still returns the base class's result, so the base back
	 * handling also runs.
	 */
	@Override
	public boolean onCustomBackPressed() {

		if (popupWindow !=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		return super.onCustomBackPressed();
	}

	/**
	 * Scroll paging is attached only in history mode. The rest is always wired: the top-bar
	 * button, the text box's send action, keyboard show/hide on touch, and the text/menu toggles.
	 */
	private void initListener() {
		if (getArguments().getBoolean("ISHISTORY", false)) {
			list.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						// Fires only when scrolling stops with the last row visible; it either
						// queues the next history page or shows a "no more" toast.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							if (hasMore) {
								getmHandler().sendEmptyMessage(QUERY_HISTOTY);
							} else {
								showToast(mActivity.getResources().getString(
										R.string.channal_content_has_no_more));
							}
						}

					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
		mobark_img_first.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The channel is looked up again at click time. Only a stored, followed channel
				// opens the detail fragment, so "isAttention" is always "1" there.
				CMSChannelInfo info = ChannelDB.getInstance()
						.queryChannelInfo(channelCode);
				if (info == null) {
					showToast(R.string.channel_comment_need_attention);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("channelCode", info.channelCode);
					bundle.putString("channelName", info.channelName);
					bundle.putString("logoUrl", info.logoUrl);
					bundle.putString("description", info.description);
					bundle.putString("channelType", info.channelType);
					bundle.putString("isAttention", "1");
					bundle.putString("summary", info.summary);
					bundle.putBoolean("fromcontent", true);
					ChannelDetailPadFragment fragment = new ChannelDetailPadFragment();
					fragment.setArguments(bundle);
					fragment.setResultListener(ContentPadFragment.this);
					pushToRightFrame(fragment);
				}
			}
		});

		etInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME send action is handled, and it is consumed even when the text is
				// blank. Blank or whitespace-only text is ignored, leaving the keyboard and text
				// as they were.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					input = etInput.getText().toString();
					if (input.trim().length() > 0) {
						ViewUtil.hideKeyboard(etInput);
						etInput.setText("");
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());
						String time = dateFormat.format(date);

						// The reply is shown at once as its own one-item group, with type "4" and
						// an id made of "self_" plus the current milliseconds. Then SEND_MESSAGE
						// is posted to send it, and the item is saved to ChannelDB.
						ContentInfo contentinfo = new ContentInfo();
						contentinfo.channelCode = channelCode;
						contentinfo.mAuthor = "self";
						contentinfo.mSummary = input;
						contentinfo.mPublishTime = time;
						contentinfo.mId = "self_" + date.getTime();
						contentinfo.type = "4";
						CMSChannelInfo cn = new CMSChannelInfo();
						cn.mContentInfos = new ArrayList<ContentInfo>();
						cn.mContentInfos.add(contentinfo);
						channelInfos.add(cn);
						adapter.notifyDataSetChanged();
						list.setSelection(channelInfos.size());
						getmHandler().sendEmptyMessage(SEND_MESSAGE);
						ChannelDB.getInstance().updateContent(contentinfo);
					}
					return true;
				}
				return false;
			}
		});

		// Both touch listeners return false, so the touched view still gets its normal touch
		// handling after the keyboard change.
		llInputWithText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ViewUtil.showKeyboard(etInput);
				v.performClick();
				return false;
			}
		});

		list.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewUtil.hideKeyboard(etInput);
				v.performClick();
				return false;
			}
		});

		ivShowMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// startAnimation replaces any animation already running on rlInput, so after the
				// swap only mShowAnim's slide-up is seen.
				rlInput.startAnimation(mHideAnim);
				llInputWithText.setVisibility(View.GONE);
				rlInput.startAnimation(mShowAnim);
				llInputWithMenu.setVisibility(View.VISIBLE);
				ViewUtil.hideKeyboard(etInput);
			}
		});

		ivShowText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlInput.startAnimation(mHideAnim);
				llInputWithMenu.setVisibility(View.GONE);
				rlInput.startAnimation(mShowAnim);
				llInputWithText.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Popup item 0 deletes the group stored at this row's time; item 1 passes a null time to
	 * delete the channel's content. Either way it broadcasts, reloads the list from ChannelDB and
	 * updates the channel's latest content. Any item closes the popup.
	 */
	public void showTitlePopup(View view, final int position) {
		final String time = adapter.getTimeByPosition(position);
		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
			@Override
			public void onItemClick(int position) {
				ChannelDB db = ChannelDB.getInstance();
				if (position == 0) {
					db.deletContent(channelCode, time);
					sendUIBroadcast();
					adapter.setData(getContentList(channelCode));
					db.updateLatestContent(channelCode);
				} else if (position == 1) {
					db.deletContent(channelCode, null);
					sendUIBroadcast();
					adapter.setData(getContentList(channelCode));
					db.updateLatestContent(channelCode);
				}

				titlePopup.dismiss();
			}
		});

		titlePopup.show(view);
	}

	@Override
	public void onStart() {
		super.onStart();
		L.d(TAG, "onStart visible:" + isVisible());
	}

	/**
	 * Makes one group per stored time, holding all of the channel's content at that time. As side
	 * effects it replaces the channelInfos, db and timelist fields; with no stored times the
	 * result is an empty list.
	 */
	private ArrayList<CMSChannelInfo> getContentList(String channelCode) {
		db = ChannelDB.getInstance();
		timelist = db.queryTimeList(channelCode);
		channelInfos = new ArrayList<CMSChannelInfo>();
		for (String time : timelist) {
			CMSChannelInfo channelInfo = new CMSChannelInfo();
			channelInfo.mContentInfos = db.queryAllContent(channelCode, time);
			channelInfos.add(channelInfo);
		}
		return channelInfos;
	}

	/**
	 * The base handler runs first; replies arrive here under the number set with setMsgno on their
	 * response object.
	 */
	@Override
	public void initHandler(Message msg) {
		super.initHandler(msg);
		switch (msg.what) {

		// Asks for up to limit history items from timestamp "0", with type "1"; the reply comes
		// back as 262176, marked as history.
		case QUERY_HISTOTY:
			showProgressBar();
			GetContentEvent request = new GetContentEvent();
			request.setChannelCode(channelCode);
			request.setType("1");
			request.setTimestamp("0");
			request.setLimit(String.valueOf(limit));
			GetContentListRsp rsponse = new GetContentListRsp();
			rsponse.setMsgno(262176);
			rsponse.setHistory(true);
			sendHttpMsg(request, rsponse);

			break;
		case SEND_MESSAGE:
			// Nothing is sent for an empty string; the reply is handled as a ChannelReplyRsp in
			// case 262167.
			if (!input.equals("")) {
				ChannelReplyEvent req = new ChannelReplyEvent(channelCode, input);
				ChannelReplyRsp rsp = new ChannelReplyRsp(channelCode);
				sendHttpMsg(req, rsp);
			}
			break;

		// Hands back an empty result bundle and closes the fragment; onFragmentResult posts this
		// 300 ms after request code 1.
		case FINISH_SELF:
			Bundle bundle = new Bundle();
			putResultBundle(bundle);
			finish();
			break;

		// Saves the channel list when a reply object is present, then requests new content in
		// every case, with the reply tagged 262177.
		case 8888:
			if (msg.obj instanceof ResponseMsg) {
				GetChannelListRsp rs = (GetChannelListRsp) msg.obj;
				db = ChannelDB.getInstance();
				db.updateChannel(rs.getList());
				channellist = rs.getList();
			}
			GetContentEvent queryNewsEvent = new GetContentEvent();
			GetContentListRsp responseNew = new GetContentListRsp();
			responseNew.setMsgno(262177);
			sendHttpMsg(queryNewsEvent, responseNew);
			break;

		default:
			break;

		// On failure it shows the server's message and stops. Otherwise it appends the returned
		// groups, scrolls to the end, saves the content and updates the empty notice.
		case 262167:
			ChannelReplyRsp rspChannel = (ChannelReplyRsp) msg.obj;
			if (!rspChannel.isOK()) {
				Toast.makeText(mActivity, rspChannel.getResultmessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (rspChannel.getCMSCList().size() > 0) {
				channelInfos.addAll(rspChannel.getCMSCList());
				adapter.notifyDataSetChanged();
				list.setSelection(channelInfos.size());
				ChannelDB.getInstance().updateContent(
						rspChannel.getContentList());
			}

			if (adapter.getCount() == 0) {
				notice.setVisibility(View.VISIBLE);
			} else {
				notice.setVisibility(View.GONE);
			}
			break;
		// Groups the new page and appends it through addData; paging state was already moved on
		// inside HandlerResponse.
		case 262176:
			hideProgressBar();
			if (msg.obj instanceof ResponseMsg) {
				GetContentListRsp rs = (GetContentListRsp) msg.obj;
				if (rs.isOK()) {
					channelInfos = HandlerResponse(rs.getList());
					adapter.addData(channelInfos);
					adapter.notifyDataSetChanged();
					if (adapter.getCount() == 0) {
						notice.setVisibility(View.VISIBLE);
					} else {
						notice.setVisibility(View.GONE);
					}
				}
			}

			break;
		// Merges the new items into the saved channel list and ChannelDB. If any arrived, it
		// reloads this channel from ChannelDB and builds a new adapter, so rows added only in
		// memory are replaced by stored ones.
		case 262177:
			if (msg.obj instanceof ResponseMsg) {
				GetContentListRsp rs = (GetContentListRsp) msg.obj;
				updateChannelInfo(rs.getList());
				if (rs.getList() != null && rs.getList().size() > 0) {
					channelInfos = getContentList(channelCode);
					adapter = new ContentListAdapter(mActivity, channelInfos,
							getArguments().getBoolean("ISHISTORY",
									false), channelHead, cache, isAttended);
					adapter.setLinkedFragment(this);
					adapter.setChannelName(ChannelTitle);
					list.setAdapter(adapter);
					list.setSelection(channelInfos.size());
					if (adapter.getCount() == 0) {
						notice.setVisibility(View.VISIBLE);
					} else {
						notice.setVisibility(View.GONE);
					}
				}
			}
			break;

		// Same steps as case 262167, for the reply to a contentype "1" menu action.
		case 262178:
			GetContentByIdRsp rspGetById = (GetContentByIdRsp) msg.obj;
			if (!rspGetById.isOK()) {
				Toast.makeText(mActivity, rspGetById.getResultmessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (rspGetById.list.size() > 0) {
				channelInfos.addAll(rspGetById.list);
				adapter.notifyDataSetChanged();
				list.setSelection(channelInfos.size());
				ChannelDB.getInstance().updateContent(
						rspGetById.contentList);
			}

			if (adapter.getCount() == 0) {
				notice.setVisibility(View.VISIBLE);
			} else {
				notice.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Adds each content item to every channel in channellist whose code matches, checking every
	 * channel against every item. It then saves each channel's latest content and all the items.
	 * It needs both lists non-null, so it does nothing until an 8888 reply has set channellist.
	 */
	private void updateChannelInfo(ArrayList<ContentInfo> contentlist) {
		if (channellist != null && contentlist != null) {
			for (CMSChannelInfo channelInfo : channellist) {
				for (ContentInfo contentInfo : contentlist) {
					if (channelInfo.channelCode
							.equals(contentInfo.channelCode)) {
						if (channelInfo.mContentInfos == null) {
							channelInfo.mContentInfos = new ArrayList<ContentInfo>();
						}
						channelInfo.mContentInfos.add(contentInfo);
					}
				}
			}
			db = ChannelDB.getInstance();
			db.updateLatestContent(channellist);
			db.updateContent(contentlist);
		}

	}

	/**
	 * Skips the first limit − 20 items already shown and groups runs of adjacent items with equal
	 * publish times. For example, times A, A, B, A give three groups. With limit 40 and 15 items,
	 * Math.min makes subList(15, 15), which is empty instead of throwing.
	 */
	private ArrayList<CMSChannelInfo> HandlerResponse(
			ArrayList<ContentInfo> list) {
		ArrayList<CMSChannelInfo> channelInfos = new ArrayList<CMSChannelInfo>();
		String time = null;
		CMSChannelInfo channelInfo = null;
		for (ContentInfo contentInfo : list.subList(
				Math.min(limit - 20, list.size()), list.size())) {
			if (time == null || !contentInfo.mPublishTime.equals(time)) {
				if (channelInfo != null) {
					channelInfos.add(channelInfo);
				}
				time = contentInfo.mPublishTime;
				channelInfo = new CMSChannelInfo();
				channelInfo.mContentInfos = new ArrayList<ContentInfo>();
				channelInfo.mContentInfos.add(contentInfo);
			} else {
				channelInfo.mContentInfos.add(contentInfo);
			}
		}
		if (channelInfo != null) {
			channelInfos.add(channelInfo);
		}

		// Each reply holds up to limit items from timestamp "0", of which only the last 20 are new.
		// A reply shorter than limit ends paging; a full one raises limit by 20, and the next
		// QUERY_HISTOTY asks for that many items from timestamp "0".
		if (list.size() != limit) {
			hasMore = false;
		} else {
			limit = limit + 20;
		}

		return channelInfos;
	}

	/**
	 * Only request code 1 is acted on: it closes this fragment after a 300 ms delay. Other codes
	 * are ignored.
	 */
	@Override
	public void onFragmentResult(Bundle args) {
		switch (args.getInt("REQUEST_CODE")) {
		case 1:
			getmHandler().sendEmptyMessageDelayed(FINISH_SELF, 300);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a broadcast with no extras after local deletions.
	 */
	private void sendUIBroadcast() {
		Intent in = new Intent();
		in.setAction("com.fh.channel.new");
		mActivity.sendBroadcast(in);
	}

}
