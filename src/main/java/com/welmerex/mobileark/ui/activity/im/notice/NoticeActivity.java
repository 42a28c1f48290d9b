/*
 * Shows the stored notice list in pages of fifteen, optionally after pulling new notices from the
 * server. Notices are read from NotifyDb into listAll, and getNoticeList cuts pages from it into
 * data, the list the adapter displays. Handler messages drive loading: INIT_NET sends a list
 * request, its response either asks again or reloads from the database, and INIT_NORMAL reloads
 * from the database directly. pageNumber and hasMore are shared by paging, pull-to-refresh,
 * load-more and deletion, and every change to data is followed by notifyDataSetChanged.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.net.event.CheckNoticeReq;
import com.welmerex.mobileark.net.event.GetNoticeListEvent;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.CheckNoticeRsp;
import com.welmerex.mobileark.net.rsp.more.GetNoticeListRsp;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.notice.NoticeListAdapter;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.UAANickNames;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeActivity extends BaseActivity {

    /**
     * Handler message that starts a server request for notices newer than the database timestamp.
     */
    private static final int INIT_NET = 1;

    /**
     * Handler message that reloads the list from the local database only.
     */
    private static final int INIT_NORMAL = 2;

    private XListView lvContent = null;

    private TextView tvTip = null;

    private NoticeListAdapter adapter = null;

    /**
     * The same list object is handed to the adapter, so rows change by mutating it in place and
     * then notifying the adapter.
     */
    private List<NotifyEventInfo> data = new ArrayList<NotifyEventInfo>();

    private List<NotifyEventInfo> listAll = new ArrayList<NotifyEventInfo>(); // 列表原始数据

    /**
     * Index of the last page copied into data; page 0 covers items 0 to 14 of listAll.
     */
    private int pageNumber = 0;

    private final int pageSize = 15;

    private NotifyDb db;

    private TitlePopup titlePopup;

    /**
     * Whether listAll holds items past the pages already loaded; it also sets whether pull-to-load
     * is enabled.
     */
    private boolean hasMore = true;

    private class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A sender marked "push" means new notices may exist on the server, so fetch first;
            // any other sender only needs a reload from the database.
            if ("push".equals(intent.getStringExtra("from"))) {
                getmHandler().sendEmptyMessage(INIT_NET);
            } else {
                getmHandler().sendEmptyMessage(INIT_NORMAL);
            }
        }

    }

    private NewNoticeReceiver receiver;

    public static void startThis(Context context, String from) {
        Intent it = new Intent(context, NoticeActivity.class);
        it.putExtra("from", from);
        // Needed because the context may not be an Activity, and Android requires this flag to
        // start an activity from such a context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Returns page listpage of listAll and updates hasMore. With 40 items and size 15, page 0
     * gives items 0 to 14 with hasMore true, page 2 gives items 30 to 39 with hasMore false, and
     * page 3 falls through to an empty list, leaving hasMore unchanged. The pages are subList
     * views of listAll, so callers copy them into data with addAll.
     */
    public List<NotifyEventInfo> getNoticeList(int listpage, int listsize) {
        if (listAll.size() > 0) {
            int tsize = listsize + listpage * listsize; // 要分的页总共到第几条数据

            if (tsize >= listAll.size()
                    && listpage * listsize < listAll.size()) {
                hasMore = false;
                return listAll.subList(listpage * listsize, listAll.size());
            } else if (tsize < listAll.size()) {
                hasMore = true;
                return listAll.subList(listpage * listsize, tsize);
            }
        }
        // Reached when listAll is empty or the page starts past its end.
        return new ArrayList<NotifyEventInfo>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        db = NotifyDb.getInstance();

        super.onCreate(savedInstanceState);
        showLeftBtnLayout();
        initButtonCallBack();
        addBroadcastListener();
        setTitle(getResources().getString(R.string.notice_list_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate through addBroadcastListener.
        unregisterReceiver(receiver);
    }

    private void addBroadcastListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fh.notice.new");
        receiver = new NewNoticeReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_notice);
        lvContent = (XListView) findViewById(R.id.lv_mobark_activity_notice_content);
        tvTip = (TextView) findViewById(R.id.tv_mobark_activity_notice_tip);
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
        // This case treats msg.obj as a GetNoticeListRsp; while it reports more data it sends
        // INIT_NET again with the database's current timestamp, and only the last batch leads to a
        // reload of page 0 from the database.
        case 262165: {
            GetNoticeListRsp rsp = (GetNoticeListRsp) msg.obj;

            if (rsp.hasMore()) {
                getmHandler().sendEmptyMessage(INIT_NET);
            } else {
                listAll = db.queryAllNotify();
                pageNumber = 0;
                data.clear();
                data.addAll(getNoticeList(pageNumber, pageSize));
                adapter.notifyDataSetChanged();
                refreshLayout();
            }
        }
            break;
        case 1072: {
            // Answers the request sent on item click; the response carries the clicked notice and
            // that row's attachment icon so the row can be updated in place.
            CheckNoticeRsp rspCheckNotice = (CheckNoticeRsp) msg.obj;
            if (rspCheckNotice.isOK()) {
                NotifyEventInfo notice = rspCheckNotice.getNoticeInfo();
                ImageView ivFiles = rspCheckNotice.getIvFlag();
                // Only an unread notice is flipped to read, and the attachment icon switches to
                // its read drawable or is hidden; the notice is written back to the database
                // whenever the response is OK.
                if (notice.isUnRead.equals("1")) {
                    notice.isUnRead = "0";
                    if (notice.hasAttach.equals("1")) {
                        ivFiles.setVisibility(View.VISIBLE);
                        ivFiles.setImageResource(R.drawable.mobark_info_fujian_yd);
                        ivFiles.bringToFront();
                    } else {
                        ivFiles.setVisibility(View.INVISIBLE);
                    }
                }
                NotifyDb.getInstance().updateNotify(notice);
            }
        }
            break;

        case INIT_NET: {
            GetNoticeListEvent reqst = new GetNoticeListEvent();
            reqst.setTimeStamp(db.getTimeStamp());
            GetNoticeListRsp responce = new GetNoticeListRsp();
            sendHttpMsg(reqst, responce);
        }
            break;

        case INIT_NORMAL: {
            listAll = db.queryAllNotify();
            pageNumber = 0;
            data.clear();
            data.addAll(getNoticeList(pageNumber, pageSize));
            adapter.notifyDataSetChanged();
            refreshLayout();
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        // Chooses the first load the same way the broadcast receiver does, from the "from" extra
        // of the starting intent.
        if ("push".equals(getIntent().getStringExtra("from"))) {
            getmHandler().sendEmptyMessage(INIT_NET);
        } else {
            getmHandler().sendEmptyMessage(INIT_NORMAL);
        }

        // On a fresh activity listAll is still empty here, so this adds nothing; the rows arrive
        // when the queued message reloads from the database.
        data.addAll(getNoticeList(pageNumber, pageSize));
        lvContent.removeHeaderView();
        adapter = new NoticeListAdapter(this, data);
        lvContent.setAdapter(adapter);
        lvContent.setXListViewListener(new MyXListViewListener());
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                MobileArkUAAAgent.getInstance(NoticeActivity.this).onEvent(
                        "MP_AFFICHE_CLICK",
                        UAANickNames.MP_AFFICHE_CLICK, "NoticeActivity");// 公告点击次数
                // The click position is used directly as an index into data.
                NotifyEventInfo notice = data.get(position);
                NoticeDetailActivity.startThis(NoticeActivity.this, notice);
                ImageView ivFiles = (ImageView) view
                        .findViewById(R.id.iv_mobark_activity_notice_list_item_files);
                // Marks the notice as checked on the server; the 1072 case in initHandler handles
                // the reply.
                CheckNoticeReq req = new CheckNoticeReq(notice.noticeuuid);
                CheckNoticeRsp rsp = new CheckNoticeRsp(notice, ivFiles);
                sendHttpMsg(req, rsp);

            }
        });

        lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int mPosition, long arg3) {

                // The popup listener is replaced on each long press so that it captures that row's
                // mPosition.
                titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // Popup item 0 deletes the pressed notice and item 1 deletes all notices.
                        if (position == 0) {
                            NotifyDb.getInstance().deleteNotify(adapter.getItem(mPosition));
                            
                            NotifyEventInfo event = data.get(mPosition);
                            
                            data.remove(mPosition);
                            
                            // If the deletion left less than a full page and more items exist, the
                            // next page is loaded to fill the list.
                            if(data.size()<pageSize && hasMore){
                                pageNumber++;
                                data.addAll(getNoticeList(pageNumber, pageSize));
                                
                            }
                            
                            listAll.remove(event);
                            // The removal shifts listAll down by one, so the item that moved into
                            // the loaded range is appended to keep later page offsets aligned.
                            if (data.size() < listAll.size()) {
                                data.add(listAll.get(data.size()));
                            }
                            // Recomputes hasMore from the pages now loaded: with pageNumber 0 and
                            // 20 items left, 20 > 15 keeps it true, while 15 items would make it
                            // false.
                            if(listAll.size()>(pageNumber*pageSize+pageSize)){
                                hasMore = true;
                            }else{
                                hasMore = false;
                            }
                            
                            
                        } else if (position == 1) {
                            // Passing null to deleteNotify is what this code uses to clear every
                            // stored notice.
                            NotifyDb.getInstance().deleteNotify(null);
                            data.clear();
                            listAll.clear();
                            hasMore = false;
                        }
                        lvContent.setPullLoadEnable(hasMore);
                        adapter.notifyDataSetChanged();
                        titlePopup.dismiss();
                    }
                });

                titlePopup.show(view);

                return true;
            }
        });

        // The popup must exist before the first long press, which is only possible after this
        // setup ends.
        initPopWindow();

        refreshLayout();
    }

    private void refreshLayout() {
        // The tip view is the empty-list message, shown only when no row is loaded.
        if (adapter.getCount() == 0) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.GONE);
        }

        // Fewer than a page of rows means there is nothing further to load, so hasMore is cleared
        // even if getNoticeList left it true.
        if (adapter.getCount() < pageSize) {
            hasMore = false;
        }

        lvContent.setPullLoadEnable(hasMore);
    }

    private class MyXListViewListener implements XListView.IXListViewListener {

        /**
         * Refresh reuses the in-memory listAll from page 0; it does not query the database or the
         * server again.
         */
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
                // The page counter advances before the fetch, so an empty page still leaves
                // pageNumber one past the last non-empty page.
                pageNumber++;
                List<NotifyEventInfo> temp = getNoticeList(pageNumber, pageSize);
                int tempSize = temp.size();
                if (tempSize == 0) {
                    showToast(getResources().getString(
                            R.string.notice_list_no_more));
                } else {
                    data.addAll(getNoticeList(pageNumber, pageSize));
                    adapter.notifyDataSetChanged();
                }
                Log.d("load_more_size", "" + tempSize);
                lvContent.onLoadMoreComplete();
            } else {
                showToast(getResources().getString(
                        R.string.notice_list_no_more));
            }

            lvContent.setPullLoadEnable(hasMore);
        }

    }

    private void initPopWindow() {
        // The popup is 180 by 41 dp, converted to pixels for this screen's density.
        int width = ActivityUtil.dip2px(this, 180);
        int height = ActivityUtil.dip2px(this, 41);
        titlePopup = new TitlePopup(this, width, height);
    }
}
