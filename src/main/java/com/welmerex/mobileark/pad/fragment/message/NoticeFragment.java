/*
 * Shows the locally stored notices as a paged list in the pad's left pane and opens a tapped one
 * in the right frame. All notices are read from NotifyDb into listAll, and getNoticeList copies
 * page-sized slices of it into data, which the adapter shows; pageNumber and hasMore track how far
 * that slicing has gone. Work is routed through handler messages: INIT_NORMAL reloads from the
 * database, INIT_NET asks the server first, and reply messages finish a fetch or a read-state
 * change. A receiver registered in onViewCreated and removed in onDestroy triggers reloads or
 * calls finish().
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.net.event.CheckNoticeReq;
import com.welmerex.mobileark.net.event.GetNoticeListEvent;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.CheckNoticeRsp;
import com.welmerex.mobileark.net.rsp.more.GetNoticeListRsp;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.adapter.notice.NoticeListAdapter;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.UAANickNames;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeFragment extends BasePadFragment {
	
	private XListView lvContent = null;
	private TextView tvTip = null;
	
	private NoticeListAdapter adapter = null;
	/**
	 * The adapter is built on this reference, so this list is cleared and refilled but never
	 * reassigned, unlike listAll.
	 */
	private List<NotifyEventInfo> data = new ArrayList<NotifyEventInfo>();
	/**
	 * Every notice loaded from NotifyDb; data holds a leading run of it, one page at a time.
	 */
	private List<NotifyEventInfo> listAll = new ArrayList<NotifyEventInfo>();
	
	/**
	 * Zero-based index of the last page appended to data.
	 */
	private int pageNumber = 0;
	private final int pageSize = 15;
	/**
	 * Set by getNoticeList and refreshLayout, and passed to setPullLoadEnable to allow or block
	 * load-more.
	 */
	private boolean hasMore = true;
	
	private NotifyDb db;
	private NewNoticeReceiver receiver;
	
	private TitlePopup titlePopup;
	
	private static final int INIT_NET = 1;
	private static final int INIT_NORMAL = 2;

	
	public static NoticeFragment getInstance(String from) {
		
		NoticeFragment fragment = new NoticeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	/**
	 * Returns one page of listAll and updates hasMore. With 20 notices and pageSize 15, page 0
	 * gives indexes 0 to 14 with hasMore true, page 1 gives 15 to 19 with hasMore false, and page
	 * 2 gives an empty list and leaves hasMore unchanged. The slice is a subList view of listAll,
	 * so callers copy it into data with addAll.
	 */
	public List<NotifyEventInfo> getNoticeList(int pageNumber, int pageSize) {

		if (listAll.size() > 0) {
			int requestSize = pageSize + pageNumber * pageSize;
			// Last-page case: the page starts inside the list but reaches its end, so it is cut at
			// listAll.size(); exactly 15 notices give one page with hasMore false.
			if (requestSize >= listAll.size()
					&& pageNumber * pageSize < listAll.size()) {
				hasMore = false;
				return listAll.subList(pageNumber * pageSize, listAll.size());
			} else if (requestSize < listAll.size()) {
				hasMore = true;
				return listAll.subList(pageNumber * pageSize, requestSize);
			}
		}
		// Reached when listAll is empty or the page starts past its end; hasMore is left as it
		// was.
		return new ArrayList<NotifyEventInfo>();
	}
	

	public NoticeFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				R.layout.mobark_pad_fragment_message_notice, container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setTitle(getResources().getString(R.string.notice_list_title));
		setLeftOnClose(false);
		IMUtil.padRightFragmentSessionid = "woshigonggao";

		lvContent = (XListView) view.findViewById(R.id.lv_mobark_activity_notice_content);
		tvTip = (TextView) view.findViewById(R.id.tv_mobark_activity_notice_tip);
	
		
		db = NotifyDb.getInstance();

		// 注册通知刷新列表广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fh.notice.new");
		filter.addAction("finish_self_action");
		receiver = new NewNoticeReceiver();
		// The receiver queues messages on this fragment's handler and is unregistered in
		// onDestroy.
		mActivity.registerReceiver(receiver, filter);
		
		findAllButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void initHandler(Message msg) {
		
		switch (msg.what) {
		case INIT_NORMAL:
			// 普通情况下初始化数据
			listAll = db.queryAllNotify();
			// A reload resets paging, so pages loaded before are dropped and only the first page
			// is shown.
			pageNumber = 0;
			data.clear();
			data.addAll(getNoticeList(pageNumber, pageSize));
			adapter.notifyDataSetChanged();
			refreshLayout();
			break;
			
		case INIT_NET:
			GetNoticeListEvent reqst = new GetNoticeListEvent();
			// The timestamp stored in NotifyDb goes with the request; the reply returns as a
			// handler message carrying this GetNoticeListRsp.
			reqst.setTimeStamp(db.getTimeStamp());
			GetNoticeListRsp responce = new GetNoticeListRsp();
			sendHttpMsg(reqst, responce);
			break;
			
		case 262165: // 获取通告数据
			GetNoticeListRsp rsp = (GetNoticeListRsp) msg.obj;
			// Requests repeat one at a time while the server reports more; only the final reply
			// reloads the list, the same way INIT_NORMAL does.
			if (rsp.hasMore()) {
				getmHandler().sendEmptyMessage(INIT_NET); // 递归多次的向服务器请求数据
			} else { //当前服务器各知识已经更新完毕
				listAll = db.queryAllNotify();
				pageNumber = 0;
				data.clear();
				data.addAll(getNoticeList(pageNumber, pageSize));
				adapter.notifyDataSetChanged();
				refreshLayout();
			}
			break;
		
		case 1072:
			// Reply to the read-state request sent on item click; it carries the notice and the
			// attachment icon that was in the tapped row.
			CheckNoticeRsp rspCheckNotice = (CheckNoticeRsp) msg.obj;
			if (rspCheckNotice.isOK()) {
				NotifyEventInfo notice = rspCheckNotice.getNoticeInfo();
				ImageView ivFiles = rspCheckNotice.getIvFlag();
				if (notice.isUnRead.equals("1")) {
					notice.isUnRead = "0";
					// Rows are recycled, so the icon may now sit in a row showing a different
					// notice; the position lookup and the identity check stop that notice's icon
					// from being changed.
					int shownPos = lvContent.getPositionForView(ivFiles);
					boolean sameRow = shownPos >= 0 && shownPos < data.size()
							&& data.get(shownPos) == notice;
					if (!sameRow) {
						// The row view now shows another notice; the adapter draws it when shown.
					} else if (notice.hasAttach.equals("1")) {
						ivFiles.setVisibility(View.VISIBLE);
						ivFiles.setImageResource(R.drawable.mobark_info_fujian_yd);
						ivFiles.bringToFront();
					} else {
						ivFiles.setVisibility(View.INVISIBLE);
					}
				}
				// The notice is written back even when it was already read or its row has scrolled
				// away.
				NotifyDb.getInstance().updateNotify(notice);
			}
			break;
		}

	}
	private void findAllButton() {
		
		// Either branch only queues a message; the lines below still fill the first page and
		// create the adapter that both message cases use.
		if ("push".equals(getArguments().getString("from"))) {
			// 推送消息启动时候需要网络请求数据
			getmHandler().sendEmptyMessage(INIT_NET);
		} else {
			// 其他情况下初始化数据
			getmHandler().sendEmptyMessage(INIT_NORMAL);
		}

		// The first page is filled straight from NotifyDb, so the list has rows without waiting
		// for the queued message.
		listAll = NotifyDb.getInstance().queryAllNotify();
		data.addAll(getNoticeList(pageNumber, pageSize));

		lvContent.removeHeaderView();
		adapter = new NoticeListAdapter(mActivity, data);
		lvContent.setAdapter(adapter);
		lvContent.setXListViewListener(new MyXListViewListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				MobileArkUAAAgent.getInstance(mActivity).onEvent("MP_AFFICHE_CLICK",
						UAANickNames.MP_AFFICHE_CLICK, "NoticeFragment");
				
				NotifyEventInfo notice = data.get(position);
				NoticeDetailFragment fragment = NoticeDetailFragment.getInstance(notice);
				pushToRightFrame(fragment);
				// Only unread notices cause the database write, the broadcast and the server
				// request; isUnRead itself is changed when the reply message arrives.
				if (notice.isUnRead.equals("1")) {
					NotifyDb.getInstance().updateNotify(notice);
					Intent in = new Intent();
					in.setAction("im_isnoticegonggao");
					mActivity.sendBroadcast(in);
					// The icon is handed to the response so the reply case can redraw the
					// attachment mark in place.
					ImageView ivFiles = (ImageView) view
							.findViewById(R.id.iv_mobark_activity_notice_list_item_files);
					// 通知服务器改变未读状态
					CheckNoticeReq req = new CheckNoticeReq(
							notice.noticeuuid);
					CheckNoticeRsp rsp = new CheckNoticeRsp(notice,
							ivFiles);
					sendHttpMsg(req, rsp);
				}
				
			}
		});
		lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Copied into a final local because the popup listener runs later and needs the
				// long-pressed position.
				final int mPosition = position;
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(int p) {
						// Popup item 0 deletes the long-pressed notice, item 1 deletes all of
						// them.
						if (p == 0) {
							NotifyDb.getInstance().deleteNotify(
									adapter.getItem(mPosition));
							// Kept so the same notice can be removed from listAll by equality
							// after the paging step.
							NotifyEventInfo event = data.get(mPosition);
							data.remove(mPosition);
							
							 //弹出一条之后，如果条数少于pageSize则补充
			                if (data.size() < pageSize && hasMore) {
			                    pageNumber++;
			                    data.addAll(getNoticeList(pageNumber, pageSize));
			                }				
							
							listAll.remove(event);
							// Keep data a whole-page prefix of listAll so the next page offset matches.
							if (data.size() < listAll.size()) {
								data.add(listAll.get(data.size()));
							}
							// With 40 notices and two pages shown (pageNumber 1), one delete
							// leaves 39 in listAll, the step above appends the next notice to
							// bring data back to 30, and 39 > 30 keeps hasMore true.
							if(listAll.size() > pageNumber * pageSize + pageSize) {
								hasMore = true;
							} else {
								hasMore = false;
							}
						} else if (p == 1) {
							// Calls deleteNotify with null and then empties both in-memory lists.
							NotifyDb.getInstance().deleteNotify(null);
							data.clear();
							listAll.clear();
							hasMore = false;
						}
						lvContent.setPullLoadEnable(hasMore);
						adapter.notifyDataSetChanged();
						// Both popup items end with the broadcast that the item click sends for
						// unread notices.
						Intent in = new Intent();
						in.setAction("im_isnoticegonggao");
						mActivity.sendBroadcast(in);
						titlePopup.dismiss();
					}
				});
				titlePopup.show(view);
				

				return true;
			}
		});
		initPopWindow();
		refreshLayout();

	}
	
	/**
	 * 初始化弹窗
	 */
	private void initPopWindow() {

		// The popup is 180 by 41 dp, converted to pixels for this device.
		int dip2pxW = ActivityUtil.dip2px(mActivity, 180);
		int dip2pxH = ActivityUtil.dip2px(mActivity, 41);
		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(mActivity, dip2pxW, dip2pxH);
	}
	
	/**
	 * Shows the tip when there are no rows; fewer rows than pageSize means no further page exists,
	 * so hasMore is cleared before load-more is set.
	 */
	private void refreshLayout() {

		if (adapter.getCount() == 0) {
			tvTip.setVisibility(View.VISIBLE);
		} else {
			tvTip.setVisibility(View.GONE);
		}

		if (adapter.getCount() < pageSize) {
			hasMore = false;
		}
		lvContent.setPullLoadEnable(hasMore);

	}

	/**
	 * 刷新列表数据 本地数据&服务器
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {

			pageNumber = 0;
			data.clear();
			data.addAll(getNoticeList(pageNumber, pageSize));
			adapter.notifyDataSetChanged();
			lvContent.onRefreshComplete();
			lvContent.setRefreshTime(DateUtil.formatDate(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			lvContent.setPullLoadEnable(hasMore);
		}

		@Override
		public void onLoadMore() {

			if (hasMore) {
				// getNoticeList updates hasMore for this page, so the setPullLoadEnable call at
				// the end reflects it; with 20 notices the second page adds 5 rows and turns
				// load-more off.
				pageNumber++;

				List<NotifyEventInfo> temp = getNoticeList(pageNumber, pageSize);
				int tempSize = temp.size();
				if (tempSize == 0) {
					showToast("已无更多数据！");
				} else {
					data.addAll(getNoticeList(pageNumber, pageSize));
					adapter.notifyDataSetChanged();
				}
				Log.d("load_more_size", tempSize + "");
				lvContent.onLoadMoreComplete();
			} else {
				showToast("已无更多数据！");
			}
			lvContent.setPullLoadEnable(hasMore);
		}
	}
	
	@Override
	public boolean onCustomBackPressed() {
		boolean back = false;
		Fragment fragment = this.getRightFragment();
		if (fragment instanceof NoticeDetailFragment
				&& fragment.isAdded()) {
			NoticeDetailFragment f = (NoticeDetailFragment) fragment;
			back = f.onCustomBackPressed();
		} else {
			// nothing to do
		}
		
		return back;
	}
	/**
	 * Handles both actions registered in onViewCreated: a new-notice broadcast queues INIT_NORMAL
	 * to reload from the database, and the finish action calls finish().
	 */
	private class NewNoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fh.notice.new")) {
				// 刷新列表
				getmHandler().sendEmptyMessage(INIT_NORMAL);
			}else if (intent.getAction().equals("finish_self_action")){
				finish();
				
			}
		}
	}

	

}
