/*
 * Lists system messages kept in local storage by PushMsgManager, and pulls new ones from the
 * server into that storage. Every step runs as a handler message through initHandler. onCreate
 * queues INIT, which shows the stored messages, and then INIT_MSGLIST, which sends the server
 * request. Each reply with what 1031 stores its page and asks again while more remain. After the
 * last page the list's refresh ends, isRefreshingStop is set and INIT is queued again, so the list
 * reloads and note_view shows when it is empty. Tapping a row opens SysMsgedetailActivity, and
 * long-pressing deletes one message or all of them.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.GetMessageListEvent;
import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.mobileark.net.rsp.GetMessageListRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.SysMsgListAdapter;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.L;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysMsgActivity extends BaseActivity {
	XListView im_sysmsg_list;
	SysMsgListAdapter adapter;
	/**
	 * Stays false until one server fetch has fully finished, so the empty-list note is not shown
	 * before the server has answered.
	 */
	boolean isRefreshingStop = false;
	private View note_view;
	private TitlePopup titlePopup;
	private static final int INIT = 9;
	private static final int INIT_MSGLIST = 16; // 查询消息列表
	private static final int INIT_NOTEVIEW = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.imfragment_systemmessage_title);

		// INIT goes first so stored messages appear at once, while the network request queued next
		// refreshes them.
		getmHandler().sendEmptyMessage(INIT);
		getmHandler().sendEmptyMessage(INIT_MSGLIST); // 查询消息列表
	}

	public void refresh() {
		im_sysmsg_list.beginRefesh();
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();

		note_view = findViewById(R.id.note_view);
		im_sysmsg_list = (XListView) findViewById(R.id.im_sysmsg_list);
		adapter = new SysMsgListAdapter(this);
		im_sysmsg_list.setAdapter(adapter);

		initPopWindow();
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();

		im_sysmsg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PushMessageInfo info = (PushMessageInfo) parent.getItemAtPosition(position);
				if (info != null) {
					Intent i = new Intent(SysMsgActivity.this, SysMsgedetailActivity.class);
					i.putExtra("title", info.getTitle());
					// The message's download path becomes a full URL, which the detail screen uses
					// both to download the notice and to name its cache folder.
					i.putExtra("url", Global.getInstance().getFileDownloadUrl(info.getDownloadurl()));
					startActivity(i);
				}
			}
		});

		im_sysmsg_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, final int pos, long id) {
				// The popup listener is replaced on each long press so the captured pos always
				// points at the row just pressed: popup item 0 deletes that message, item 1
				// deletes every stored message.
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(int position) {
						if (position == 0) {
							PushMessageInfo info = (PushMessageInfo) parent.getItemAtPosition(pos);
							PushMsgManager.getInstance(SysMsgActivity.this).delMsgById(info.getId());
						} else if (position == 1) {
							PushMsgManager.getInstance(SysMsgActivity.this).delAllMsg();
						}
						// Storage changed, so INIT reloads the list from it.
						getmHandler().sendEmptyMessage(INIT);
						titlePopup.dismiss();
					}
				});
				titlePopup.show(view);
				return true;
			}
		});

		// Paging is not driven by scrolling; the refresh itself keeps requesting while the server
		// reports more.
		im_sysmsg_list.setPullLoadEnable(false); // 禁用加载更多
		im_sysmsg_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getmHandler().sendEmptyMessage(INIT_MSGLIST);

			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case INIT: {
			List<PushMessageInfo> msgs = PushMsgManager.getInstance(this).getAllMsgs();
			// The adapter always receives the whole stored list, not just newly fetched messages.
			adapter.addData(msgs);
			adapter.notifyDataSetChanged();

			// Stored messages are marked read once they have been handed to the list.
			PushMsgManager.getInstance(this).updateToRead();

			// Before the first completed server fetch this is skipped, so an empty local store
			// alone never shows the note.
			if (isRefreshingStop) {
				getmHandler().sendEmptyMessage(INIT_NOTEVIEW);
			}
			break;
		}
		case INIT_MSGLIST: { // 查询消息列表
			GetMessageListEvent appReq = new GetMessageListEvent();
			GetMessageListRsp appRsp = new GetMessageListRsp();
			sendHttpMsg(appReq, appRsp);
			break;
		}
		case 1031: {
			if (msg.obj instanceof GetMessageListRsp) {
				GetMessageListRsp msgListRsp = (GetMessageListRsp) msg.obj;
				if (msgListRsp.isOK()) {
					ArrayList<PushMessageInfo> list = msgListRsp.getList();
					// Each page is saved locally before checking for more, so the list is redrawn
					// from storage once, after the last page.
					PushMsgManager.getInstance(this).addMsgList(this, list);

					if (msgListRsp.isHasmore()) {
						// 有更多继续查询
						getmHandler().sendEmptyMessage(INIT_MSGLIST);
					} else {
						// 加载完成
						im_sysmsg_list.onRefreshComplete();
						im_sysmsg_list.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

						isRefreshingStop = true;
						getmHandler().sendEmptyMessage(INIT);
					}

				} else {
					// On an error reply only the spinner stops; isRefreshingStop and the list stay
					// as they were.
					im_sysmsg_list.onRefreshComplete();
					L.e(getClass().getSimpleName(), "GetMessageList error:" + msgListRsp.getResultmessage());
				}
			}
			break;
		}
		case INIT_NOTEVIEW:
			// note_view is visible exactly when the adapter has no rows.
			if (adapter.getCount() == 0) {
				note_view.setVisibility(View.VISIBLE);
			} else {
				note_view.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_sysmsg);

	}

	/**
	 * 初始化pop
	 */
	private void initPopWindow() {
		// The popup size is given in dp and converted to pixels for the screen density.
		int popwidth = ActivityUtil.dip2px(this, 180.0F);
		int popheight = ActivityUtil.dip2px(this, 41.0F);

		titlePopup = new TitlePopup(this, popwidth, popheight);
	}

}
