/*
 * Shows one tab of a work-circle article feed in a pull-to-refresh list and lets the user like,
 * favourite, pin, delete, comment on and reply to the articles, all through MAWorkGroupManager
 * network calls. Becoming visible with an empty list, pull-to-refresh and load-more all go through
 * requestDatas, and the pages it receives reach requestSuccessHandler, which fills circleList, the
 * one list shared with the adapter. Adapter click callbacks record the target article and reply
 * positions in fields, then open action sheets or the comment input. Each call's success Handler
 * changes the matching item in circleList in place and tells the adapter which row changed. Every
 * network call here passes requestErrorHandler for failures.
 */
package com.welmerex.mobileark.ui.fragment.workcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleDetailActivity;
import com.welmerex.mobileark.ui.activity.workcircle.PersonCircleArticleActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleListFragment extends BaseFragment {

    private MySwipeRefreshLayout refreshLayout;
    private LoadingRecyclerView circleListRV;
    /**
     * Comment input bar, made visible only while a comment or reply is being written and hidden
     * again on send or on any touch of the list.
     */
    private ChannelInputLinearlayout commentInputCIL;

    /**
     * Kept as a field so onCommentCountClick can scroll the tapped article into view above the
     * input bar.
     */
    private LinearLayoutManager linearLayoutmanager;

    /**
     * Page size sent with every list request, and also handed to the list's success and failure
     * callbacks.
     */
    private final int PAGE_LIMIT = 10;
    /**
     * Number of replies requested per article with each page of articles.
     */
    private final int REPLYS_LIMIT = 4;

    /**
     * Index in circleList of the article being commented on, set only by clicks and read by
     * onSendInput.
     */
    private int replyPosition;
    /**
     * Index into that article's workGroupArticleReplayinfos of the reply being answered;
     * onCommentCountClick leaves it unchanged.
     */
    private int replyToPosition;
    /**
     * The same list instance is given to the adapter, so it is cleared and refilled rather than
     * replaced, and each change is followed by an adapter notify call.
     */
    private List<WorkGroupArticleinfo> circleList = new ArrayList<WorkGroupArticleinfo>();
    private CircleListAdapter circleListAdapter;

    /**
     * Group shown by this tab, read from the arguments or swapped by refreshData; its id filters
     * the list for tabs past 1 and its administrator decides who gets admin menus.
     */
    private WorkGroupinfo circleTabInfo;
    /**
     * Tab index: 0 and 1 fetch special feeds, and any other index fetches the articles of
     * circleTabInfo.
     */
    private int circleTabPosition;
    /**
     * Set by requestDatas so requestSuccessHandler knows whether the page replaces the list or is
     * appended.
     */
    private boolean isRefrsh = false;
    /**
     * Paging cursor from the last successful page; 0 asks for the first page and LoadMore sends
     * the stored value.
     */
    private long ts = 0;

    private ClipboardManager mClipboardManager;

    /**
     * Packs the tab index and group under "position" and "tabItem"; onAttach reads these back
     * without a null check, so the fragment has to be created here.
     */
    public static CircleListFragment newInstance(int position,WorkGroupinfo circleTabInfo) {
        CircleListFragment f = new CircleListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("tabItem", circleTabInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // Read before super.onAttach, so both fields are set before any view or data code runs.
        circleTabPosition=getArguments().getInt("position");
        circleTabInfo = (WorkGroupinfo)getArguments().getSerializable("tabItem");
        super.onAttach(activity);
    }

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads lazily: only the first time the tab becomes visible with no articles is the first
        // page (ts 0) requested; later visibility changes keep the loaded list.
        if (isVisibleToUser && circleList.size() == 0){
        	requestDatas(0);
        }
    }

    public void refreshData(WorkGroupinfo circleTabInfo) {
        // Only a different group id swaps the group and clears the list, e.g. id "a" to "b"; the
        // same id, or no current group, changes nothing. The cleared list makes the next visible
        // call reload.
        if (this.circleTabInfo != null && !this.circleTabInfo.id.equals(circleTabInfo.id)) {
            this.circleTabInfo = circleTabInfo;
            circleList.clear();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view itself.
        View view = inflater.inflate(R.layout.mobark_fragment_circle_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: initView finds the views, initData builds the adapter on them, and
        // initEvent registers listeners on that adapter.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initView(View v) {
        refreshLayout = (MySwipeRefreshLayout) v.findViewById(R.id.mobark_circle_list_swiperefreshlayout);
        circleListRV = (LoadingRecyclerView) v.findViewById(R.id.mobark_circle_list_recyclerview);
        commentInputCIL = (ChannelInputLinearlayout) v.findViewById(R.id.mobark_circle_list_input);
        circleListRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle state, dragging or settling, pauses image loading, so images are
                // only fetched once the list stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //重新允许加载图片
                    ImageLoader.getInstance().resume();
                } else {
                    //暂停加载图片
                    ImageLoader.getInstance().pause();
                }
            }
        });
    }

    public void initData() {
        linearLayoutmanager = new LinearLayoutManager(getActivity());
        circleListRV.setLayoutManager(linearLayoutmanager);
        circleListAdapter = new CircleListAdapter(getActivity());
        // The adapter holds circleList itself, so later changes to the list show after a notify
        // call.
        circleListAdapter.setdatas(circleList);
        circleListRV.setAdapter(circleListAdapter);

        // Links the swipe layout to the list so pull-down and scrolling to the end reach the
        // RefreshInterface set in initEvent.
        circleListRV.initRefreshAndLoadMore(refreshLayout);
        circleListAdapter.notifyDataSetChanged();

        mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void initEvent() {
        // Both gestures set the request state first; Refresh asks with ts 0 so the result replaces
        // the list, and LoadMore asks with the stored cursor so it is appended.
        circleListRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
            @Override
            public void Refresh() {
                circleListRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
                requestDatas(0);
            }

            @Override
            public void LoadMore() {
                circleListRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
                requestDatas(ts);
            }
        });
        circleListAdapter.setOnCircleItemClickListener(new CircleListAdapter.OnCircleItemClickListener() {
            @Override
            public void onLocationClick(View v, int position) {

            }

            @Override
            public void onCircleFromClick(View v, int position) {

            }

            @Override
            public void onMoreClick(View v, int position) {
                //状态==是否收藏==是否置顶
                // 负责人：可以对帖子收藏，置顶，删除。
                // 组员：可以收藏。
                // 未加入者：可以收藏。
                // 文章发表人：可以收藏，删除。
                // 文章发表人&&负责人：收藏，置顶，删除。
                if (circleTabInfo != null && Global.getInstance().getPersonInfo().getAccount().equals(circleTabInfo.getAdministrator().userid)) {
                    //组管理员
                    showActionSheet(position, "1".equals(circleList.get(position).isfav), "1".equals(circleList.get(position).top), true, false);
                } else if (Global.getInstance().getPersonInfo().getAccount().equals(circleList.get(position).getAuthor_id().userid)) {
                    //帖子作者
                    showActionSheet(position, "1".equals(circleList.get(position).isfav), false, false, true);
                } else {
                    // Everyone else only gets the favourite toggle.
                    showActionSheet(position, "1".equals(circleList.get(position).isfav), false, false, false);
                }
            }

            @Override
            public void onCommentCountClick(View v, int position, int offset) {
                // Only the article is recorded, while replyToPosition keeps whatever an earlier
                // click left there.
                replyPosition = position;
                linearLayoutmanager.scrollToPosition(position);
                commentInputCIL.setVisibility(View.VISIBLE);
                commentInputCIL.showEditText();
            }

            @Override
            public void onLikesCountClick(View v, final int position) {
                // Only "0" counts as not liked, so any other value, null included, takes the
                // unlike branch. The count changes only after the server answers, through
                // changeCircleLiked with the captured position.
                if ("0".equals(circleList.get(position).liked)) {
                    //未点赞
                    MAWorkGroupManager.groupArticleLikefromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            changeCircleLiked(position, true);
                        }
                    }, requestErrorHandler, circleList.get(position).id);
                } else {
                    MAWorkGroupManager.groupArticleUNLikefromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            changeCircleLiked(position, false);
                        }
                    }, requestErrorHandler, circleList.get(position).id);
                }
            }

            @Override
            public void onCommentClick(View v, int position, int commentPosition) {
                replyPosition = position;
                replyToPosition = commentPosition;
                // The own-reply check comes first, so an administrator tapping their own reply
                // gets copy and delete but no reply item; admins get copy, reply and delete on
                // others' replies, and other users go straight to replying with the author's name
                // shown.
                if (Global.getInstance().getPersonInfo().getAccount().equals(circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid().userid)) {
                    //删除&复制
                    showReplyMySelfActionSheet(position, commentPosition, false);
                } else if (Global.getInstance().getPersonInfo().getAccount().equals(circleTabInfo.getAdministrator().userid)) {
                    //回复&复制&删除
                    showReplyMySelfActionSheet(position, commentPosition, true);
                } else {
                    //回复
                    commentInputCIL.setVisibility(View.VISIBLE);
                    // Both position fields were set above, so a later send targets this reply.
                    commentInputCIL.showEditText(circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid().name);
                }
            }

            @Override
            public void onCommentFromClick(View v, int position, int commentPosition) {
                Intent intent = new Intent(getActivity(), PersonCircleArticleActivity.class);
                // Opens the profile of the reply's author (getRuid).
                intent.putExtra("person_user_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid());
                startActivity(intent);
            }

            @Override
            public void onCommentToClick(View v, int position, int commentPosition) {
                Intent intent = new Intent(getActivity(), PersonCircleArticleActivity.class);
                // Opens the profile of the person the reply answered (getOuid).
                intent.putExtra("person_user_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getOuid());
                startActivity(intent);
            }

            @Override
            public void onPlayVieoClick(View v, String shortViewPath) {
                // The path goes through a static field of the player activity, not through intent
                // extras.
                VideoPlayFullScreenActivity.videoPath = shortViewPath;
                Intent intent = new Intent(getActivity(), VideoPlayFullScreenActivity.class);
                startActivity(intent);
            }
        });
        commentInputCIL.setOnSendInputListener(new ChannelInputLinearlayout.OnSendInputListener() {
            @Override
            public void onSendInput(final String inputText, boolean isReply) {
                // replyPosition and replyToPosition are fields set by the last click. They are
                // copied when the text is sent, so the handlers below use those values.
                final int articlePosition = replyPosition;
                final int targetPosition = replyToPosition;
                // The article id is always sent; with isReply the answered reply's id goes along
                // as the target, otherwise null makes it a comment on the article itself.
                String circleCommentId = circleList.get(articlePosition).id;
                if (isReply) {
                    String circleCommentRuId = circleList.get(articlePosition).workGroupArticleReplayinfos.get(targetPosition).id;
                    MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // msg.obj carries the new reply's id, which addReplyItem stores with
                            // the text.
                            addReplyItem(msg.obj.toString(), articlePosition, targetPosition, inputText);
                        }
                    }, requestErrorHandler, circleCommentId, circleCommentRuId, inputText);
                } else {
                    MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Passing -1 tells addReplyItem there is no reply being answered.
                            addReplyItem(msg.obj.toString(), articlePosition, -1, inputText);
                        }
                    }, requestErrorHandler, circleCommentId, null, inputText);
                }

                // The bar is hidden as soon as the text is sent, before the server answers.
                commentInputCIL.setVisibility(View.GONE);
            }
        });
        circleListRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the input; returning false lets scrolling and item
                // clicks still go through.
                if (commentInputCIL.getVisibility() == View.VISIBLE) {
                    commentInputCIL.hideEditText();
                    commentInputCIL.setVisibility(View.GONE);
                }
                return false;
            }
        });
        circleListAdapter.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                // The detail screen gets only the article id, under "detail_circle_id".
                intent.putExtra("detail_circle_id", circleList.get(position).id);
                startActivity(intent);
            }
        });
    }

    /**
     * Menus by role: administrator [save, pin, delete], author [save, delete], others [save]. Item
     * 0 is always the favourite toggle, delete is item 2 for admins and item 1 for authors, and
     * item 1 for admins is pin. All flags are captured when the sheet opens.
     */
    public void showActionSheet(final int position, final boolean isSave, final boolean isTop, final boolean isAdministrator, final boolean isAuthor) {
        final ActionSheet menuView = new ActionSheet(mActivity);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
        String save;
        String top;
        if (isSave) {
            save = Utils.getString(R.string.work_circle_item_save_cancel);
        } else {
            save = Utils.getString(R.string.work_circle_item_save);
        }
        if (isTop) {
            top = Utils.getString(R.string.work_circle_item_top_cancel);
        } else {
            top = Utils.getString(R.string.work_circle_item_top);
        }
        if (isAdministrator) {
            // Pin and save labels switch between set and cancel from the flags, e.g. a favourited
            // article shows the cancel-save label.
            menuView.addItems(2, new String[]{save, top, Utils.getString(R.string.work_circle_item_delete)});
        } else if (isAuthor) {
            menuView.addItems(1, new String[]{save, Utils.getString(R.string.work_circle_item_delete)});
        } else {
            menuView.addItems(new String[]{save});
        }
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Toggles by the isSave captured when the sheet opened; on success isfav is
                // updated and only that row is redrawn.
                if (itemPosition == 0) {
                    if (isSave) {
                        MAWorkGroupManager.groupArticleUNFavfornet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).isfav = "0";
                                circleListAdapter.notifyItemChanged(position);
                                Toast.makeText(getActivity(), Utils.getString(R.string.work_circle_item_save_cancel_success), Toast.LENGTH_SHORT).show();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    } else {
                        MAWorkGroupManager.groupArticleFavfornet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).isfav = "1";
                                circleListAdapter.notifyItemChanged(position);
                                Toast.makeText(getActivity(), Utils.getString(R.string.work_circle_item_save_success), Toast.LENGTH_SHORT).show();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    }
                } else if ((itemPosition == 1 && !isAdministrator && isAuthor)
                        || (itemPosition == 2 && isAdministrator)) {
                    //删除
                    MAWorkGroupManager.groupArticleDelfromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Removes by the position captured when the sheet opened;
                            // notifyItemRemoved lets the rows below move up.
                            circleList.remove(position);
                            circleListAdapter.notifyItemRemoved(position);
                        }
                    }, requestErrorHandler, circleList.get(position).id);
                } else if (itemPosition == 1 && isAdministrator) {
                    //置顶
                    if (!isTop) {
                        // Success only sets the top field and shows a toast; the next
                        // showActionSheet reads top to choose the pin label.
                        MAWorkGroupManager.groupArticleTopfromnet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).top = "1";
                                Toast.makeText(getActivity(), Utils.getString(R.string.work_circle_item_top_success), Toast.LENGTH_SHORT).show();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    } else {
                        MAWorkGroupManager.groupArticleUNTopfromnet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).top = "0";
                                Toast.makeText(getActivity(), Utils.getString(R.string.work_circle_item_top_cancel_success), Toast.LENGTH_SHORT).show();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    }
                }
                // The sheet closes right after any item, even when that item only started a
                // network call.
                menuView.dismissMenu();
            }
        });

        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    @SuppressLint("NewApi")
    public void showReplyMySelfActionSheet(final int replyPosition, final int replyToPosition, final boolean isAdministrator) {
        final ActionSheet menuView = new ActionSheet(mActivity);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
        if (isAdministrator) {
            menuView.addItems(2, new String[]{Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_reply), Utils.getString(R.string.work_circle_item_delete)});
        } else {
            menuView.addItems(1, new String[]{Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_delete)});
        }
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                if (itemPosition == 0) {
                    // Copies the reply's text to the system clipboard and confirms with a toast.
                    mClipboardManager.setText(circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).rpcontent);
                    Toast.makeText(getActivity(), Utils.getString(R.string.im_chatmessage_hascopy), Toast.LENGTH_SHORT).show();
                } else if ((itemPosition == 1 && !isAdministrator)
                        || (itemPosition == 2 && isAdministrator)) {
                    MAWorkGroupManager.groupArticleDelReplyfromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The reply is removed and the count lowered, then the whole article row is redrawn.
                            circleList.get(replyPosition).workGroupArticleReplayinfos.remove(replyToPosition);
                            int replyCount = 0;
                            // An empty or null count counts as 0, e.g. "5" becomes "4"; a
                            // non-numeric string makes parseInt throw NumberFormatException.
                            if (!TextUtils.isEmpty(circleList.get(replyPosition).reply)) {
                                replyCount = Integer.parseInt(circleList.get(replyPosition).reply);
                            }
                            circleList.get(replyPosition).reply = "" + (replyCount - 1);
                            circleListAdapter.notifyItemChanged(replyPosition);
                        }
                    }, requestErrorHandler, circleList.get(replyPosition).id, circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).id);
                } else if (itemPosition == 1 && isAdministrator) {
                    //回复
                    commentInputCIL.setVisibility(View.VISIBLE);
                    // The position fields were already set by onCommentClick, so sending then
                    // answers this reply.
                    commentInputCIL.showEditText(circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).getRuid().name);
                }
                menuView.dismissMenu();
            }
        });

        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    public void requestDatas(long ts) {
        // ts 0 marks a refresh, which replaces the list; any other value marks a load-more, which
        // appends.
        if(ts == 0){
        	isRefrsh = true;
        }else{
        	isRefrsh = false;
        }
        // Tab 0 lists across groups (null group id), tab 1 fetches the hot list, and other tabs
        // need circleTabInfo, so without a group nothing is requested.
        if (circleTabPosition == 0) {
            //首页特殊获取
            MAWorkGroupManager.getGroupArticleListfromnet(requestSuccessHandler, requestErrorHandler, null, PAGE_LIMIT, ts, REPLYS_LIMIT);
        } else if (circleTabPosition == 1) {
            //热门特殊获取
            MAWorkGroupManager.getGroupArticleHotListfromnet(requestSuccessHandler, requestErrorHandler, PAGE_LIMIT, ts, REPLYS_LIMIT);
        } else {
            if (circleTabInfo != null) {
                MAWorkGroupManager.getGroupArticleListfromnet(requestSuccessHandler, requestErrorHandler, circleTabInfo.id, PAGE_LIMIT, ts, REPLYS_LIMIT);
            }
        }
    }

    /**
     * Applies a received page; a null msg.obj is ignored, leaving the list and the cursor
     * unchanged.
     */
    private Handler requestSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                WorkGroupArticlesinfo result = (WorkGroupArticlesinfo) msg.obj;

                // The list's loading view gets the page's article count together with PAGE_LIMIT.
                circleListRV.setRequestSuccess(result.workGroupArticleinfos.size(), PAGE_LIMIT);
                if (isRefrsh) {
                    // Clearing and refilling keeps the same list instance that the adapter already
                    // holds.
                    circleList.clear();
                    isRefrsh = false;
                    circleList.addAll(result.workGroupArticleinfos);
                    circleListAdapter.setdatas(circleList);
                } else {
                    if(result.workGroupArticleinfos != null) {
                        int oldSize = circleList.size();
                        circleList.addAll(result.workGroupArticleinfos);
                    }
                }
                circleListAdapter.notifyDataSetChanged();
                // Stores the server's cursor so the next LoadMore continues after this page.
                ts = result.ts;
            }
        }
    };

    private Handler requestErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every error shows msg.obj's text as a toast.
            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            // Only these two codes put the list into its failed state and redraw it; other codes
            // show the toast alone.
            if(msg.what == 2021 || msg.what == 2023){
                circleListRV.setRequestFail(PAGE_LIMIT);
                circleListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Inserts a reply the server accepted: id is the new reply's id, position the article index,
     * and replyPosition the answered reply's index or -1. It shadows the field of the same name.
     */
    public void addReplyItem(String id, int position, int replyPosition, String rpcontent) {
        WorkGroupArticleReplayinfo item = new WorkGroupArticleReplayinfo();
        if (replyPosition != -1) {
            // The answered reply is read before the insert, because adding at index 0 shifts every
            // existing reply down by one.
            WorkGroupArticleReplayinfo replayinfo = circleList.get(position).workGroupArticleReplayinfos.get(replyPosition);
            item.setOuid(replayinfo.getRuid().userid);
        }
        item.id = id;
        // The current account is set as author, so the reply counts as the user's own in
        // onCommentClick.
        item.setRuid(Global.getInstance().getPersonInfo().getAccount());
        item.rpcontent = rpcontent;
        // Added at the front, so the new reply shows first among the loaded replies.
        circleList.get(position).workGroupArticleReplayinfos.add(0, item);
        int replyCount = 0;
        // Missing counts are taken as 0, e.g. "3" becomes "4" and an empty count becomes "1".
        if (!TextUtils.isEmpty(circleList.get(position).reply)) {
            replyCount = Integer.parseInt(circleList.get(position).reply);
        }
        circleList.get(position).reply = "" + (replyCount + 1);
        circleListAdapter.notifyItemChanged(position);
    }

    /**
     * Updates the liked flag read by onLikesCountClick and adjusts the count string, e.g. "7"
     * becomes "8" on like or "6" on unlike, with empty taken as 0, then redraws that row.
     */
    public void changeCircleLiked(int position, boolean isLike) {
        int likes = 0;
        if (!TextUtils.isEmpty(circleList.get(position).likes)) {
            likes = Integer.parseInt(circleList.get(position).likes);
        }
        if (isLike) {
            circleList.get(position).liked = "1";
            circleList.get(position).likes = "" + (likes + 1);
        } else {
            circleList.get(position).liked = "0";
            circleList.get(position).likes = "" + (likes - 1);
        }
        circleListAdapter.notifyItemChanged(position);
    }

}
