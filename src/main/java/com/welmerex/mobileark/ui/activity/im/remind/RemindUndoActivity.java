/*
 * Shows pending reminder events stored in the local RemindDb, lets the user filter them by app,
 * and syncs them with the server. Every load and network step runs as a message on the activity
 * handler: INIT reloads the list from the database, INIT_MSGLIST asks the server for fresh events,
 * and the server replies come back to initHandler under their own message codes. Tapping a row
 * sends a check request for that event, and the reply either downloads the app, opens it through
 * AppBiz or shows the server message. A broadcast receiver registered in onCreate and unregistered
 * in onDestroy triggers a refresh when pushes arrive.
 */
package com.welmerex.mobileark.ui.activity.im.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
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
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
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

/**
 * 待办类消息主界面
 */
public class RemindUndoActivity extends BaseActivity {
    
    /**
     * Handler message codes. EVENT_LISTNO is set as the msgno on the GetEventListRsp, so the
     * event-list reply arrives in initHandler under this code.
     */
    public static final int INIT = 9;
    public static final int INIT_MSGLIST = 16;
    public static final int INIT_NOTEVIEW = 17;
    public static final int CHECKEVENTINFO = 18;
    public static final int EVENT_LISTNO = 20007;
    public static final int CHECKEVENTS = 19;
    private XListView imRemindList;
    private TextView noteView;
    private RemindAdapter adapter;
    private TitlePopup titlePopup;
    private ArrayList<RemindEventInfo> list;
    /**
     * INIT shows or hides the empty-list note only while this is true. A successful list fetch
     * sets it to true again.
     */
    boolean isRefreshingStop = true;
    private RelativeLayout rlRemindSelect;
    private ScrollView svRemindSelect;
    private LinearLayout llRemindSelect;
    private TextView tvRemindSelect;
    /**
     * App id used to filter the list. The empty string means no filter, so INIT then loads every
     * reminder.
     */
    private String selectedAppId = "";
    private View vGray;

    private MyBroadcastReciver noticeBroadcastReciver;

    /**
     * Listens for two actions: the refresh action only shows a toast, and any other registered
     * action reloads from the server. The receiver must stay registered until onDestroy, which
     * unregisters it.
     */
    private void initNoticeBroadcast() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fh.gtasks.push");
        intentFilter.addAction("com.fh.refresh.action");

        noticeBroadcastReciver = new MyBroadcastReciver();
        registerReceiver(noticeBroadcastReciver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.imfragment_willtodo_title);
        // An intent carrying a "from" extra starts with a server refresh. Without it, only the
        // local database is read. Both paths use imRemindList, so initLayout must already have
        // run.
        if (getIntent().getStringExtra("from") != null) {
            refresh();
        } else {
            getmHandler().sendEmptyMessage(INIT);
        }
        initNoticeBroadcast();
    }

    /**
     * Shows the pull-to-refresh header first, so the list looks busy while INIT_MSGLIST fetches
     * from the server. The EVENT_LISTNO reply then closes the header again.
     */
    public void refresh() {
        imRemindList.beginRefesh();
        getmHandler().sendEmptyMessage(INIT_MSGLIST);
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        showThirdBtnLayout(R.drawable.mobark_navbar_dbtx_selector);
        adapter = new RemindAdapter(RemindUndoActivity.this);
        imRemindList.setAdapter(adapter);
        imRemindList.setRefreshTime(DateUtil.formatDate(new Date(),
                "yyyy-MM-dd HH:mm:ss"));
        // Toggles the app filter drop-down. When opening it, the items are rebuilt each time, so
        // apps added to the database since the last open appear.
        rlRemindSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(svRemindSelect.getVisibility() == View.VISIBLE){
                    hideSelect();
                }else{
                    llRemindSelect.removeAllViews();
                    // The "all" entry carries an empty app id, which INIT treats as no filter.
                    llRemindSelect.addView(getNewSelectItem("", getResources().getString(R.string.remind_select_all)));
                    // The entries come from a HashMap, so the order of the apps below "all" is not
                    // fixed.
                    HashMap<String, String> selectValues = RemindDb.getInstance().getAppIdAndNames();
                    Iterator<Map.Entry<String, String>> iter = selectValues.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        final String appId = entry.getKey();
                        final String appName = entry.getValue();
                        llRemindSelect.addView(getNewSelectItem(appId, appName));
                    }
                    svRemindSelect.setVisibility(View.VISIBLE);
                    // Both the list and the gray overlay are raised above the other views, so a
                    // tap outside the list hits the overlay and closes the drop-down.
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
        initPopWindow();
    }
    
    private void hideSelect(){
        svRemindSelect.setVisibility(View.GONE);
        vGray.setVisibility(View.GONE);
    }
    
    /**
     * Builds one 38dp-high row for the filter list and tags it with its app id. The row of the
     * current filter gets the highlight color, so after picking an app, reopening the list marks
     * that app.
     */
    private View getNewSelectItem(final String appId, final String appName){
        LineTextView tvSelectItem = new LineTextView(RemindUndoActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ActivityUtil.dip2px(getApplicationContext(), 38));
        tvSelectItem.setLayoutParams(layoutParams);
        int paddingV = ActivityUtil.dip2px(getApplicationContext(), 1.5f);
        int paddingH = ActivityUtil.dip2px(getApplicationContext(), 12);
        tvSelectItem.setPadding(paddingH, paddingV, paddingH, paddingV);
        tvSelectItem.setText(appName);
        tvSelectItem.setTag(appId);
        tvSelectItem.setTextSize(13);
        tvSelectItem.setGravity(Gravity.CENTER_VERTICAL);
        tvSelectItem.setBackgroundResource(R.drawable.mobark_btn_white_gray);
        if(appId.equals(selectedAppId)){
            tvSelectItem.setTextColor(getResources().getColor(R.color.m_changestyle_font_color));
        }
        // 为item添加点击处理事件  
        tvSelectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking an item stores the filter, shows its name in the selector, closes the
                // drop-down and reloads from the database. For example, picking "all" stores ""
                // and INIT runs queryAllRemind.
                selectedAppId = appId;
                tvRemindSelect.setText(appName);
                hideSelect();
                getmHandler().sendEmptyMessage(INIT);
            }
        });
        return tvSelectItem;
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        // Load-more from the list footer is off. Paging is done instead by the scroll listener,
        // which asks the adapter to show more rows.
        imRemindList.setPullLoadEnable(false);
        imRemindList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getmHandler().sendEmptyMessage(INIT_MSGLIST);
            }

            @Override
            public void onLoadMore() {
            }
        });

        imRemindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                MobileArkUAAAgent.getInstance(RemindUndoActivity.this).onEvent("MP_EVENT_CLICK",
                        UAANickNames.MP_EVENT_CLICK,
                        "RemindUndoActivity");

                doReadDetail(position, view, parent);
            }
        });

        imRemindList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent,
                    final View view, final int position, long id) {
                // The popup listener is replaced on every long press, so it captures the position
                // and parent of the row pressed last. Option 0 deletes that row's event. Option 1
                // passes null to deleteRemind instead of an item. Both then reload through INIT.
                titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

                    @Override
                    public void onItemClick(int positionPop) {
                        if (positionPop == 0) {
                            RemindDb db = RemindDb.getInstance();
                            RemindEventInfo remindEventInfo = (RemindEventInfo) parent
                                    .getItemAtPosition(position);
                            db.deleteRemind(remindEventInfo);
                        } else if (positionPop == 1) {

                            RemindDb db = RemindDb.getInstance();
                            db.deleteRemind(null);
                        }
                        getmHandler().sendEmptyMessage(INIT);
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
                // Runs only when scrolling stops with the last item visible. Then the adapter
                // either grows its shown count through setNum or, if it has nothing more, shows a
                // "no more" toast.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (adapter.hasMore()) {
                        // 增加显示条数
                        adapter.setNum();
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(
                                RemindUndoActivity.this,
                                getResources().getString(
                                        R.string.remind_list_no_more),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        mobark_img_third.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress bar works as a busy flag: while it is visible, taps are ignored, so
                // at most one check-all request is sent from here at a time.
                if (!isProgressBarShown()) {
                    CheckEventsEvent reqst = new CheckEventsEvent();
                    CheckEventsRsp responce = new CheckEventsRsp();
                    sendHttpMsg(reqst, responce);
                    showProgressBar();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(noticeBroadcastReciver);
        super.onDestroy();
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            // Outdated reminders are cleared before every query, so the list never shows them
            // after a reload.
            case INIT:
                RemindDb.getInstance().clearOutdated();
                if(selectedAppId.equals("")){
                    list = RemindDb.getInstance().queryAllRemind();
                }else{
                    list = RemindDb.getInstance().queryRemindInfoByAppId(selectedAppId);
                }
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                // The empty-note check is posted as a separate message after notifyDataSetChanged.
                // That way it reads adapter.getCount() after the new data is set.
                if (isRefreshingStop) {
                    getmHandler().sendEmptyMessage(INIT_NOTEVIEW);
                }
                break;
            case INIT_NOTEVIEW:
                if (adapter.getCount() == 0) {
                    noteView.setVisibility(View.VISIBLE);
                } else {
                    noteView.setVisibility(View.GONE);
                }
                break;
            case INIT_MSGLIST:
                // Only sends the request. The reply is handled under EVENT_LISTNO, because the
                // msgno was set on the response object.
                GetEventListEvent reqst = new GetEventListEvent();
                GetEventListRsp responce = new GetEventListRsp();
                responce.setMsgno(EVENT_LISTNO);
                sendHttpMsg(reqst, responce);
                break;
            case CHECKEVENTINFO:
                showProgressBar();
                // The same RemindEventInfo is given to both the request and the response. The
                // reply case below reads appInfo from that response.
                CheckEventInfoEvent req = new CheckEventInfoEvent(
                        (RemindEventInfo) msg.obj);
                CheckEventInfoRsp rsp = new CheckEventInfoRsp(
                        (RemindEventInfo) msg.obj);
                sendHttpMsg(req, rsp);
                break;
            // 获取消息列表
            case EVENT_LISTNO:
                // The refresh header is closed on both success and failure. On success, the list
                // is reloaded from the database through INIT, which assumes the reply updated the
                // stored events. On failure, the result message is only logged.
                if (msg.obj instanceof GetEventListRsp) {
                    GetEventListRsp rsp1 = (GetEventListRsp) msg.obj;
                    if (rsp1.isOK()) {
                        // 更新消息列表
                        imRemindList.onRefreshComplete();
                        imRemindList.setRefreshTime(DateUtil.formatDate(
                                new Date(), "yyyy-MM-dd HH:mm:ss"));
                        isRefreshingStop = true;
                        getmHandler().sendEmptyMessage(INIT);
                    } else {
                        imRemindList.onRefreshComplete();
                        L.e(getClass().getSimpleName(),
                                "GetEventList error:"
                                        + rsp1.getResultmessage());
                    }
                }
                break;
            // 检测事件
            case 262163:
                // This case treats msg.obj as a CheckEventInfoRsp and hides the progress bar shown
                // by CHECKEVENTINFO.
                hideProgressBar();
                CheckEventInfoRsp rsp2 = (CheckEventInfoRsp) msg.obj;
                AppDataInfo appInfo = rsp2.appInfo;
                if (rsp2.isOK()) {

                    // The branches are checked in order: install first, then permitted launch,
                    // then a note to show. A reply that matches none of them does nothing beyond
                    // hiding the progress bar.
                    if (rsp2.isNeedInstallation()) {
                        // Copies the server's package details into the event's AppDataInfo before
                        // the download starts, so the download gets the type, size, URLs, name and
                        // version from this reply.
                        appInfo.apptype = rsp2.getApptype();
                        appInfo.appSize_ = rsp2.getFilesize();
                        appInfo.downloadurl = rsp2.getDownloadurl();
                        appInfo.artworkurl = rsp2.getArtworkurl();
                        appInfo.name_ = rsp2.getApplicationName();
                        appInfo.serversion_ = rsp2.getApplicationVersion();
                        appInfo.appSizeDescription_ = rsp2.getFsDiscription();
                        appInfo.update_State = rsp2.getIsdiffupgrade();
                        AppBiz.doDownloadApp(RemindUndoActivity.this,
                                appInfo, true, false, true, true);
                        MobileArkUAAAgent.getInstance(
                                Global.getInstance().getContext()).onEvent(
                                        "MP_APP_INSTALL",
                                        UAANickNames.MP_APP_INSTALL,
                                        this.getClass().getSimpleName());
                    } else if(rsp2.isAppPermit()) {
                        // The result code is forced to "0" before the response is passed to
                        // AppBiz.doCheckAppBiz.
                        rsp2.setResultcode("0");
                        AppBiz.doCheckAppBiz(this, rsp2, appInfo);
                    }else if(rsp2.isNeedNote()){
                        Toast.makeText(RemindUndoActivity.this,
                                rsp2.getResultmessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RemindUndoActivity.this,
                            rsp2.getResultmessage(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            // 检测全部事件
            case 262162:
                hideProgressBar();
                // After a successful check-all, updateEventType is called with null and the list
                // is reloaded from the database. On failure, the server message is shown as a
                // toast.
                if (msg.obj instanceof CheckEventsRsp) {
                    CheckEventsRsp rsp1 = (CheckEventsRsp) msg.obj;
                    if(rsp1.isOK()){
                        RemindDb.getInstance().updateEventType(null);
                        getmHandler().sendEmptyMessage(INIT);
                    }else{
                        showToast(rsp1.getResultmessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ignored while a request is in progress. Otherwise the check request is posted, the event is
     * marked in the database through updateEventType, and the row's unread icon is hidden right
     * away instead of waiting for the next INIT reload.
     */
    private void doReadDetail(int position, View view, AdapterView<?> parent) {
        if (!isProgressBarShown()) {
            Object obj = parent.getItemAtPosition(position);

            if (obj != null && obj instanceof RemindEventInfo) {
                Message msg = new Message();
                msg.what = CHECKEVENTINFO;
                msg.obj = obj;
                getmHandler().sendMessage(msg);

                RemindDb db = RemindDb.getInstance();
                db.updateEventType((RemindEventInfo) obj);
                ImageView flag = (ImageView) view
                        .findViewById(R.id.iv_remind_unread);
                if (flag.getVisibility() == View.VISIBLE) {
                    flag.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void initLayout() {
        // Finds every view used by the other setup methods and the handler. It has to run before
        // findAllButton and initButtonCallBack use these fields.
        setContentView(R.layout.mobark_activity_remind);
        noteView = (TextView) findViewById(R.id.note_view);
        imRemindList = (XListView) findViewById(R.id.im_remind_list);
        rlRemindSelect = (RelativeLayout) findViewById(R.id.rl_remind_select);
        svRemindSelect = (ScrollView) findViewById(R.id.sv_remind_select);
        llRemindSelect = (LinearLayout) findViewById(R.id.ll_remind_select);
        tvRemindSelect = (TextView) findViewById(R.id.tv_remind_select);
        vGray = findViewById(R.id.v_remind_gray);
    }

    private void initPopWindow() {
        // The long-press popup is 180dp wide and 41dp tall, converted to pixels for this screen.
        int dip2pxW = ActivityUtil.dip2px(this, 180);
        int dip2pxH = ActivityUtil.dip2px(this, 41);
        titlePopup = new TitlePopup(this, dip2pxW, dip2pxH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database every time the screen comes back, for example after an app
        // opened from a row returns.
        getmHandler().sendEmptyMessage(INIT);
    }

    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Compares the action with the constant as receiver, so an intent without an action
            // would throw here.
            if (intent.getAction().equals("com.fh.refresh.action")) {
                showToast(getResources().getString(R.string.remind_list_finish_install));
            } else {
                refresh();
            }

        }
    }
}
