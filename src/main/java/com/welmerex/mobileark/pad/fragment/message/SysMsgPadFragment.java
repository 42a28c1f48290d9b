/*
 * Shows the locally stored system push messages in a pull-to-refresh list for the pad layout, and
 * merges pages fetched from the server into that store. All loading runs through the base
 * fragment's handler: onLoad posts INIT, which reads the store into the adapter and marks messages
 * read, and INIT_MSGLIST, which sends the list request. The 1031 response saves each page and asks
 * for the next while hasmore is set; on the last page it ends the refresh, sets isRefreshingStop
 * and posts INIT again, which then posts INIT_NOTEVIEW to toggle the empty-state view. Tapping a
 * row opens a detail fragment in the right frame, and long-pressing offers deleting that message
 * or all messages.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.GetMessageListEvent;
import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.mobileark.net.rsp.GetMessageListRsp;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.adapter.SysMsgListAdapter;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysMsgPadFragment extends BasePadFragment {
    private static final String TAG = SysMsgPadFragment.class.getSimpleName();
    /**
     * Handler message codes read in initHandler; they share the what values with the response code
     * 1031, so they must stay distinct from it.
     */
    private static final int INIT = 9;
    private static final int INIT_MSGLIST = 16;
    private static final int INIT_NOTEVIEW = 17;
    XListView im_sysmsg_list;
    SysMsgListAdapter adapter;
    SysMsgDetailPadFragment fragment;
    private TitlePopup titlePopup;
    private View note_view;
    /**
     * Set only when server paging finishes; before that, INIT leaves the empty-state view alone,
     * and this class never sets it back to false.
     */
    boolean isRefreshingStop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.mobark_pad_fragment_sysmsg,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.d(TAG, "onViewCreated");
        setTitle(Utils.getString(R.string.imfragment_systemmessage_title));
        note_view = view.findViewById(R.id.note_view);
        im_sysmsg_list = (XListView) view.findViewById(R.id.im_sysmsg_list);
        adapter = new SysMsgListAdapter(mActivity);
        im_sysmsg_list.setAdapter(adapter);
        initPopWindow();
        initListener();
    }

    private void initPopWindow() {
        // Popup size of 180 by 41 dp converted to pixels for the current screen density.
        int dip2pxW = ActivityUtil.dip2px(mActivity, 180.0F);
        int dip2pxH = ActivityUtil.dip2px(mActivity, 41.0F);
        titlePopup = new TitlePopup(mActivity, dip2pxW, dip2pxH);
    }

    private void initListener() {
        im_sysmsg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A null item makes the click do nothing, so rows without a message open no
                // detail.
                PushMessageInfo item = (PushMessageInfo) parent
                        .getItemAtPosition(position);
                if (item != null) {
                    // Each click pushes a new detail fragment with the item's arguments.
                    fragment = new SysMsgDetailPadFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", item.getTitle());
                    // The stored download path is turned into a full URL by Global before being
                    // handed to the detail fragment.
                    bundle.putString("url",
                            Global.getInstance().getFileDownloadUrl(
                                    item.getDownloadurl()));
                    fragment.setArguments(bundle);
                    pushToRightFrame(fragment);
                }
            }
        });

        im_sysmsg_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view,
                                           final int pos, long id) {
                // The shared popup keeps only one listener, so it is replaced on every long press
                // to bind the captured pos of the row just pressed.
                titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            PushMessageInfo item = (PushMessageInfo) parent.getItemAtPosition(pos);
                            PushMsgManager.getInstance(mActivity).delMsgById(item.getId());
                        }else if(position == 1){
                            PushMsgManager.getInstance(mActivity).delAllMsg();
                        }
                        // After either deletion, INIT re-reads all messages from the store so the
                        // list matches it.
                        getmHandler().sendEmptyMessage(INIT);
                        titlePopup.dismiss();
                    }
                });
                titlePopup.show(view);
                // Returning true consumes the long press so the item click listener does not fire
                // as well.
                return true;
            }
        });

        // Only pull-down refresh is used; load-more is off and onLoadMore is empty.
        im_sysmsg_list.setPullLoadEnable(false);
        im_sysmsg_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull only starts the server request; the list is reloaded from the store once
                // the response paging ends.
                getmHandler().sendEmptyMessage(INIT_MSGLIST);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        L.d(TAG, "onStart visible:" + isVisible());
    }

    @Override
    public void onResume() {
        L.d(TAG, "onResume");
        L.d(TAG, "visible:" + isVisible());
        L.d(TAG, "isInLayout:" + isInLayout() + ",isDetached:"
                + isDetached() + ",isHidden:" + isHidden());
        // Together these branches load whenever the fragment is visible or not hidden, covering a
        // resume before the view counts as visible.
        if (isVisible()) {
            onLoad();
        } else {
            if (!isHidden()) {
                onLoad();
            }
        }
        super.onResume();
    }

    public void onLoad() {
        Log.d(TAG, "onLoad");
        // INIT is queued first so cached messages appear before the network request goes out.
        getmHandler().sendEmptyMessage(INIT);
        getmHandler().sendEmptyMessage(INIT_MSGLIST);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        L.d(TAG, "onHiddenChanged," + hidden);
        L.d(TAG, "onHiddenChanged,isVisible:" + isVisible());
        // Reloads when a hidden fragment is shown again.
        if (!hidden && isVisible()) {
            onLoad();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void initHandler(Message msg) {
        // getActivity() can be null once the fragment is detached; the broadcast step below checks
        // it together with isFinishing.
        FragmentActivity activity = getActivity();
        switch (msg.what) {
            case INIT:
                List<PushMessageInfo> pushMsgs = PushMsgManager.getInstance(
                        activity).getAllMsgs();
                adapter.addData(pushMsgs);
                adapter.notifyDataSetChanged();

                // Messages are marked read in the store right after they are handed to the
                // adapter.
                PushMsgManager.getInstance(activity).updateToRead();//更新状态
                if(isRefreshingStop){
                    getmHandler().sendEmptyMessage(INIT_NOTEVIEW);
                }
                break;
            case INIT_MSGLIST:
                GetMessageListEvent appReq = new GetMessageListEvent();
                GetMessageListRsp appRsp = new GetMessageListRsp();
                sendHttpMsg(appReq, appRsp);

                break;

            case INIT_NOTEVIEW:
                // The note view is shown only when the adapter holds zero rows.
                if (adapter.getCount() == 0) {
                    note_view.setVisibility(View.VISIBLE);
                } else {
                    note_view.setVisibility(View.GONE);
                }
                break;

            // response of the message list request
            case 1031:
                // Any payload with this what that is not a GetMessageListRsp is ignored.
                if (msg.obj instanceof GetMessageListRsp) {
                    GetMessageListRsp msgListRsp = (GetMessageListRsp) msg.obj;
                    if(msgListRsp.isOK()) {
                        ArrayList<PushMessageInfo> list = msgListRsp.getList();
                        PushMsgManager.getInstance(activity).addMsgList(activity, list);
                        // Each page that reports more posts another INIT_MSGLIST, so the spinner
                        // stays up until the last page; three pages on the server mean two more
                        // requests, then completion on the third.
                        if(msgListRsp.isHasmore()) {
                            getmHandler().sendEmptyMessage(INIT_MSGLIST);
                        }else{
                            im_sysmsg_list.onRefreshComplete();
                            if(activity != null && !activity.isFinishing()) {
                                PushMsgManager.getInstance(activity).sendNotifyBroadcast(activity);
                            }
                            // The refresh header shows the finish time in the pattern yyyy-MM-dd
                            // HH:mm:ss.
                            im_sysmsg_list.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                            isRefreshingStop = true;
                            getmHandler().sendEmptyMessage(INIT);
                        }
                    }else{
                        // On failure the spinner stops but isRefreshingStop is not set and no
                        // reload is posted, so the list keeps its earlier content.
                        im_sysmsg_list.onRefreshComplete();
                        L.e(getClass().getSimpleName(),"GetMessageList error:"+msgListRsp.getResultmessage());
                    }


                }
                break;

            default:
                break;
        }
    }
}
