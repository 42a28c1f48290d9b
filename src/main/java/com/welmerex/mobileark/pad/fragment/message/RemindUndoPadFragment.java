/*
 * Shows a pad screen listing pending reminders from the local RemindDb, optionally filtered by
 * app, and lets the user refresh, open, delete or mark them all read. Nearly all work goes through
 * initHandler. Message 16 asks the server for the event list, and the 20007 reply triggers message
 * 9. Message 9 purges outdated rows, reloads the list for selectedAppId into the adapter and then
 * sends 17 to toggle the empty-list note. Tapping a reminder sends 18, whose check reply (262163)
 * either starts an app download or opens the app. The toolbar button's check reply (262162) marks
 * everything read and reloads, and a registered receiver also reloads on the new-task broadcast.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.CheckEventInfoEvent;
import com.welmerex.mobileark.net.event.CheckEventsEvent;
import com.welmerex.mobileark.net.event.GetEventListEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.CheckEventInfoRsp;
import com.welmerex.mobileark.net.rsp.CheckEventsRsp;
import com.welmerex.mobileark.net.rsp.more.GetEventListRsp;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.adapter.remind.RemindAdapter;
import com.welmerex.mobileark.ui.widget.LineTextView;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.L;
import com.welmerex.util.UAANickNames;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemindUndoPadFragment extends BasePadFragment{
	private final String TAG = RemindUndoPadFragment.class.getSimpleName();
	
	/*提醒事项广播*/
	public static final String GTASKS_NEW_PAD = "com.fh.pad.gtasks.new";
	
	private RemindAdapter adapter;
	private XListView imRemindList;
	private TextView noteView;
	private ArrayList<RemindEventInfo> list;
	private TitlePopup titlePopup;
	private RemindEventInfo currentRemindInfo;
	private AppDataInfo appInfo;
	private RelativeLayout rlRemindSelect;
	private ScrollView svRemindSelect;
	private LinearLayout llRemindSelect;
	private TextView tvRemindSelect;
	private View vGray;
	
	/**
	 * Created and registered once in onCreateView while still null, and unregistered in onDestroy.
	 */
	private MyBroadcastReciver noticeBroadcastReciver;
	
	/**
	 * Empty means no app filter, so case 9 queries every reminder; a select item click sets it,
	 * and getNewSelectItem uses it to colour the current choice.
	 */
	private String selectedAppId = "";
	/**
	 * Gates the empty-note update (message 17) at the end of case 9; it starts true and is set
	 * true again after a successful server refresh.
	 */
	boolean isRefreshingStop = true;
	
	private void initNoticeBroadcast(){
		IntentFilter filter = new IntentFilter();   
        filter.addAction(GTASKS_NEW_PAD); 
        filter.addAction("com.fh.refresh.action"); 
        noticeBroadcastReciver = new MyBroadcastReciver();
        mActivity.registerReceiver(noticeBroadcastReciver, filter);
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action, which here can only be GTASKS_NEW_PAD, reloads the list from the
			// database.
			if (intent.getAction().equals("com.fh.refresh.action")) {
				showToast(getResources().getString(
						R.string.remind_list_finish_install));
			} else {
				getmHandler().sendEmptyMessage(9);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Paired with the registration in initNoticeBroadcast.
		mActivity.unregisterReceiver(noticeBroadcastReciver);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mobark_pad_fragment_remind, container, false);
		noteView = (TextView)view.findViewById(R.id.note_view);
		imRemindList = (XListView) view.findViewById(R.id.im_remind_list);		
		rlRemindSelect = (RelativeLayout) view.findViewById(R.id.rl_remind_select);
		svRemindSelect = (ScrollView) view.findViewById(R.id.sv_remind_select);
		llRemindSelect = (LinearLayout) view.findViewById(R.id.ll_remind_select);
		tvRemindSelect = (TextView) view.findViewById(R.id.tv_remind_select);
		vGray = view.findViewById(R.id.v_remind_gray);
		// The null check keeps a recreated view from registering a second receiver on the same
		// fragment.
		if (noticeBroadcastReciver == null) {
			initNoticeBroadcast();
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle(getResources().getString(R.string.imfragment_willtodo_title));
		initButtonCallBack();
		initPopWindow();
		// The click handler for this button is set in initButtonCallBack and sends the
		// mark-all-read request.
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_first.setImageResource(R.drawable.mobark_navbar_db);

		adapter = new RemindAdapter(mActivity);
		adapter.setFragment(this);
		imRemindList.setAdapter(adapter);
		imRemindList.setRefreshTime(DateUtil.formatDate(new Date(),
				"yyyy-MM-dd HH:mm:ss"));
		// Toggles the filter dropdown. Each time it opens, the items are rebuilt from the
		// database: first an "all" entry with an empty id, then one entry per app id and name
		// pair.
		rlRemindSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   
            	if(svRemindSelect.getVisibility()==View.VISIBLE){
            		hideSelect();
            	}else{
            		llRemindSelect.removeAllViews();
    				llRemindSelect.addView(getNewSelectItem("", getResources().getString(R.string.remind_select_all)));// 全部  
            		HashMap<String, String> selectValues = RemindDb.getInstance().getAppIdAndNames();
    				
    				Iterator<Map.Entry<String, String>> iter = selectValues.entrySet().iterator();
    				while(iter.hasNext()){
    					Map.Entry<String, String> entry = iter.next();
    					String appId = entry.getKey();
    					String appName = entry.getValue();
    					llRemindSelect.addView(getNewSelectItem(appId, appName));
    				}
    				
    				svRemindSelect.setVisibility(View.VISIBLE);
    			 	// Both the dropdown and the gray overlay are brought to the front so they sit
    			 	// above the list; tapping the overlay closes the dropdown.
    			 	svRemindSelect.bringToFront();
    			 	vGray.setVisibility(View.VISIBLE);
    			 	vGray.bringToFront();
            	}
            }
        });
		vGray.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSelect();
			}
		});
	}
	
	private void hideSelect(){
		svRemindSelect.setVisibility(View.GONE);
		vGray.setVisibility(View.GONE);
	}
	
	/**
	 * Builds a 30dp-high row whose tag holds the app id. Clicking it stores the id, shows the name
	 * in the filter bar, closes the dropdown and reloads through message 9.
	 */
	private View getNewSelectItem(String appId, String appName){
		LineTextView tvSelectItem = new LineTextView(mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ActivityUtil.dip2px(mActivity, 30));
        tvSelectItem.setLayoutParams(layoutParams);
        int paddingV = ActivityUtil.dip2px(mActivity, 1.5f);
        int paddingH = ActivityUtil.dip2px(mActivity, 12f);
        tvSelectItem.setPadding(paddingH, paddingV, paddingH, paddingV);
        tvSelectItem.setText(appName);
        tvSelectItem.setTag(appId);
        tvSelectItem.setTextSize(13);
        tvSelectItem.setGravity(Gravity.CENTER_VERTICAL);
        
        tvSelectItem.setBackgroundResource(R.drawable.mobark_btn_white_gray);
        // Because selectedAppId starts empty, the "all" entry is the highlighted one until another
        // app is picked.
        if(appId.equals(selectedAppId)){
        	tvSelectItem.setTextColor(getResources().getColor(R.color.m_changestyle_font_color));
        }
        tvSelectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	selectedAppId = appId;
            	tvRemindSelect.setText(appName);
        		hideSelect();
            	getmHandler().sendEmptyMessage(9);
            }
        });
        return tvSelectItem;
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		Log.d(TAG, "visible:" + isVisible());
		// Runs on every resume, so the list is fetched from the server again each time the
		// fragment comes back.
		refresh();
		super.onResume();
	}
	

	public void refresh() {
		// Puts the list into its refreshing state; onRefreshComplete in case 20007 ends it on both
		// success and failure.
		imRemindList.beginRefesh();
		getmHandler().sendEmptyMessage(16);
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case 9:
			// 刷新列表数据
			// 清除过期的提醒
			RemindDb.getInstance().clearOutdated();
			if(selectedAppId.equals("")){
				list = RemindDb.getInstance().queryAllRemind();
			}else{
				list = RemindDb.getInstance().queryRemindInfoByAppId(selectedAppId);
			}
			
			adapter.setData(list);
			adapter.notifyDataSetChanged();
			if(isRefreshingStop){
				getmHandler().sendEmptyMessage(17);
			}
			break;
		case 16:
			// 通过网络结构刷新列表
			GetEventListEvent reqst = new GetEventListEvent();
			GetEventListRsp responce = new GetEventListRsp();
			// Tags the response with 20007, which is the case that checks for a GetEventListRsp
			// and finishes the refresh.
			responce.setMsgno(20007);
			sendHttpMsg(reqst, responce);
			break;
		case 20007:
			if (msg.obj instanceof GetEventListRsp) {
				GetEventListRsp rsp = (GetEventListRsp) msg.obj;
				// On success, other listeners are notified through "com.fh.remind.new" and the
				// refresh time is stamped.
				if (rsp.isOK()) {
					//发送消息通知
					Intent in = new Intent();
					in.setAction("com.fh.remind.new");
					mActivity.sendBroadcast(in);
					
					imRemindList.onRefreshComplete();
					imRemindList.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					isRefreshingStop = true;
				} else {
					imRemindList.onRefreshComplete();
					L.e(this.getClass().getSimpleName(), "GetEventList error:"
							+ rsp.getResultmessage());
				}
				// Runs whether or not the request succeeded, so the list always shows local data
				// after a failed fetch.
				getmHandler().sendEmptyMessage(9);
			}
			break;
		case 17:
			// The note is shown only while the adapter has zero rows.
			if (adapter.getCount() == 0) {
				noteView.setVisibility(View.VISIBLE);
			} else {
				noteView.setVisibility(View.GONE);
			}
			break;
		// 提醒详情
		case 18:
			// The progress bar shown here is hidden when the 262163 reply arrives.
			showProgressBar();
			// 1先检测提醒是否过期
			CheckEventInfoEvent req = new CheckEventInfoEvent(
					(RemindEventInfo) msg.obj);
			CheckEventInfoRsp rsp = new CheckEventInfoRsp((RemindEventInfo) msg.obj);
			sendHttpMsg(req, rsp);
			break;
		case 262163:
			hideProgressBar();
			CheckEventInfoRsp rsp1 = (CheckEventInfoRsp) msg.obj;

			AppDataInfo appInfo = rsp1.appInfo;
			// 2请求成功
			if (rsp1.isOK()) {
				// 若需要安装
				if (rsp1.isNeedInstallation()) {
					appInfo.apptype = rsp1.getApptype();
					appInfo.appSize_ = rsp1.getFilesize();
					appInfo.downloadurl = rsp1.getDownloadurl();
					appInfo.artworkurl = rsp1.getArtworkurl();
					appInfo.name_ = rsp1.getApplicationName();
					appInfo.serversion_ = rsp1.getApplicationVersion();
					appInfo.appSizeDescription_ = rsp1.getFsDiscription();
					appInfo.update_State = rsp1.getIsdiffupgrade();
					AppBiz.doDownloadApp(mActivity, appInfo, true, false, true,true);
					// 记录安装事件
					MobileArkUAAAgent.getInstance(Global.getInstance().getContext())
							.onEvent("MP_APP_INSTALL",
									UAANickNames.MP_APP_INSTALL,
									this.getClass().getSimpleName());
				}else {
					//如果有权限
					if (rsp1.isAppPermit()) {
						rsp1.setResultcode("0");
						AppBiz.doCheckAppBiz(mActivity, rsp1, appInfo);
					} else if (rsp1.isNeedNote()) {
						Toast.makeText(mActivity,
								rsp1.getResultmessage(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				String errmsg = rsp1.getResultmessage();
				Toast.makeText(mActivity, errmsg, Toast.LENGTH_SHORT).show();

			}
			break;
		case 262162:
			hideProgressBar();
			if (msg.obj instanceof CheckEventsRsp) {
				CheckEventsRsp rsp2 = (CheckEventsRsp) msg.obj;

				if (rsp2.isOK()) {
					// 更新所有未读的数据状态
					RemindDb.getInstance().updateEventType(null);

					// 发送消息通知
					Intent in = new Intent();
					in.setAction("com.fh.remind.new");
					mActivity.sendBroadcast(in);

					// 刷新界面
					getmHandler().sendEmptyMessage(9);
				} else {
					showToast(rsp2.getResultmessage());
				}
			}
			break;
		}
	}

	public void initButtonCallBack() {
		// Loading more is disabled here; instead, the scroll listener below pages by growing the
		// adapter.
		imRemindList.setPullLoadEnable(false);
		imRemindList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getmHandler().sendEmptyMessage(16);
				
			}

			@Override
			public void onLoadMore() {

			}
		});

		imRemindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobileArkUAAAgent.getInstance(mActivity)
						.onEvent("MP_EVENT_CLICK",
								UAANickNames.MP_EVENT_CLICK,
								"RemindUndoPadFragment");

				doReadDetail(position, view, parent);
			}
		});

		imRemindList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// The pressed row is saved so that the popup listener, which is replaced on every long
			// press, acts on the row that was actually pressed.
			private AdapterView<?> mParent;
			private int mPosition;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, int position, long id) {
				this.mParent = parent;
				this.mPosition = position;

				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

					@Override
					public void onItemClick(int position) {
						// Popup choice 0 deletes only the pressed reminder and choice 1 calls
						// deleteRemind with null. Both broadcast "com.fh.gtasks.push", and any
						// choice then reloads the list and dismisses the popup.
						if (position == 0) {
							RemindDb db = RemindDb.getInstance();
							db.deleteRemind((RemindEventInfo) mParent
									.getItemAtPosition(mPosition));
							// 发送消息通知
							Intent in = new Intent();
							in.setAction("com.fh.gtasks.push");
							mActivity.sendBroadcast(in);
						} else if (position == 1) {
							RemindDb.getInstance().deleteRemind(null);

							// 发送消息通知
							Intent in = new Intent();
							in.setAction("com.fh.gtasks.push");
							mActivity.sendBroadcast(in);
						}
						getmHandler().sendEmptyMessage(9);
						titlePopup.dismiss();
					}

				});

				titlePopup.show(view);
				return true;
			}
		});

		imRemindList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Runs only once scrolling stops with the last row visible, for example at
					// last visible position 19 of 20. If the adapter has more rows, setNum widens
					// the shown set; otherwise a toast says there are no more.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// 判断是否还有数据
						if (adapter.hasMore()) {
							adapter.setNum();
							adapter.notifyDataSetChanged();
						} else {
							showToast(mActivity.getResources().getString(
									R.string.remind_list_no_more));
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		mobark_img_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the progress dialog is up, which avoids duplicate
				// requests; the 262162 reply hides it.
				if (isProgressDialogShow()) {
					return;
				}
				CheckEventsEvent event = new CheckEventsEvent();
				CheckEventsRsp rsp2 = new CheckEventsRsp();
				sendHttpMsg(event, rsp2);
				showProgressBar();
			}
		});

	}
	
	/**
	 * 查看详情
	 * 
	 * @param position
	 * @param view
	 * @param parent
	 */
	private void doReadDetail(int position, View view,
			android.widget.AdapterView<?> parent) {

		Object obj = parent.getItemAtPosition(position);
		if (obj == null) {
			return;
		}
		if (obj instanceof RemindEventInfo) {
			// 阅读状态
			ImageView flag = (ImageView) view.findViewById(R.id.iv_remind_unread);
			// The unread dot is hidden at once. The reminder is then checked on the server
			// (message 18), marked read in the database, and "com.fh.remind.new" is broadcast.
			if (flag.getVisibility() == View.VISIBLE) {
				flag.setVisibility(View.GONE);
			}

			Message msg = new Message();
			msg.what = 18;
			msg.obj = obj;
			getmHandler().sendMessage(msg);

			RemindDb db = RemindDb.getInstance();
			db.updateEventType((RemindEventInfo) obj);

			// 发送消息通知
			Intent in = new Intent();
			in.setAction("com.fh.remind.new");
			mActivity.sendBroadcast(in);
		}
	}

	private void initPopWindow() {
		// The long-press popup is sized 180 by 41 dp, converted to pixels for this device.
		int dip2pxW = ActivityUtil.dip2px(mActivity, 180);
		int dip2pxH = ActivityUtil.dip2px(mActivity, 41);

		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(mActivity, dip2pxW, dip2pxH);
	}
}
