/*
 * Adds pull-to-refresh and scroll-to-end paging to a RecyclerView whose adapter is a
 * BaseLoadingRecylerAdapter with a footer. One of the two init methods hooks the footer click and
 * a scroll listener, and the first also hooks a MySwipeRefreshLayout. These listeners call
 * RefreshInterface.Refresh or LoadMore. The caller then reports the outcome through
 * setRequestSuccess or setRequestFail, which set the footer to "hide", "load" or "fail" and return
 * the loading state to default. The loading state lives in the refresh layout when there is one,
 * otherwise in loadMoreRequestState.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;

public class LoadingRecyclerView extends RecyclerView {
    /**
     * Only dropDownRefresh and loadMore are ever assigned; the mode matters only to
     * getLoadingState and setLoadingState when no refresh layout is attached.
     */
    private enum RefreshMode {
        dropDownRefresh(0), // 下拉刷新
        loadMore(1), // 加载更多
        dropDownRefresh_And_LoadMore(2);// 又有下拉又有加载更多

        private final int value;

        RefreshMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private MySwipeRefreshLayout refreshView;
    private RefreshInterface refreshInterface;
    /**
     * requestCounts and pageSize both start at 0, so before the first setRequestSuccess 0 == 0
     * would allow a load-more: callers put the list in its loading state before the first request.
     */
    private int requestCounts;// 请求返回的条数
    private BaseLoadingRecylerAdapter adapter;
    private RefreshMode refreshMode;
    private MySwipeRefreshLayout.LoadingState loadMoreRequestState;
    /**
     * Page size from the last setRequestSuccess; load-more is allowed only while the last page
     * came back full (requestCounts == pageSize).
     */
    private int pageSize;

    public RefreshInterface getRefreshInterface() {
        return refreshInterface;
    }

    public void setRefreshInterface(RefreshInterface refreshInterface) {
        this.refreshInterface = refreshInterface;
    }

    public LoadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 初始化下拉刷新和上拉加载
    public void initRefreshAndLoadMore(MySwipeRefreshLayout refreshLayout) {
        refreshMode = RefreshMode.dropDownRefresh;
        refreshView = refreshLayout;
        // The adapter is taken from getAdapter(), so this must run after setAdapter; otherwise the
        // adapter field stays null until setRequestSuccess fills it.
        if (getAdapter() instanceof BaseLoadingRecylerAdapter) {
            adapter = (BaseLoadingRecylerAdapter) getAdapter();
            adapter.setOnFootClickListener(new BaseLoadingRecylerAdapter.OnFootClickListener() {
                @Override
                public void onFootClick(View footView) {
                    // 点击底部视图重新加载
                    if (refreshInterface != null) {
                        // Retrying from the footer also clears a "fail" footer to "load", which
                        // re-enables the scroll trigger below.
                        refreshInterface.LoadMore();
                        adapter.setFootViewState("load");
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running request is ignored and the spinner is stopped at once,
                // so a refresh is not started on top of another request.
                if (getLoadingState() != MySwipeRefreshLayout.LoadingState.requestState) {
                    if (refreshInterface != null) {
                        refreshInterface.Refresh();
                    }
                } else {
                    refreshView.setRefreshing(false);
                }
            }
        });

        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager layoutManager = getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager, so the grid test must come before
                // the linear one. Staggered grids report one last position per span, and the
                // largest is used.
                if (layoutManager instanceof GridLayoutManager) {
                    if (((GridLayoutManager) getLayoutManager())
                            .findLastCompletelyVisibleItemPosition() == getAdapter()
                            .getItemCount() - 1) {
                        // Loads the next page only when no request is running, the footer has not
                        // failed and the previous page was full. Nothing in this class sets
                        // requestState, so callers set it with setLoadingState when a request
                        // starts; otherwise each further scroll event at the end can call LoadMore
                        // again.
                        if (getLoadingState() != MySwipeRefreshLayout.LoadingState.requestState
                                && adapter.getFootViewState() != "fail"
                                && requestCounts == pageSize) {
                            if (refreshInterface != null) {
                                refreshInterface.LoadMore();
                            }
                        }
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager)
                            .getSpanCount()];
                    ((StaggeredGridLayoutManager) layoutManager)
                            .findLastCompletelyVisibleItemPositions(lastPositions);
                    int max = findMax(lastPositions);
                    if (max == getAdapter().getItemCount() - 1) {
                        if (getLoadingState() != MySwipeRefreshLayout.LoadingState.requestState
                                && adapter.getFootViewState() != "fail"
                                && requestCounts == pageSize) {
                            if (refreshInterface != null) {
                                refreshInterface.LoadMore();
                            }
                        }
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {

                    if (((LinearLayoutManager) getLayoutManager())
                            .findLastCompletelyVisibleItemPosition() == getAdapter()
                            .getItemCount() - 1) {
                        if (adapter != null && getLoadingState() != MySwipeRefreshLayout.LoadingState.requestState
                                && adapter.getFootViewState() != "fail"
                                && requestCounts == pageSize) {
                            if (refreshInterface != null) {
                                refreshInterface.LoadMore();
                            }
                        }
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
               
        });
    }

    /**
     * Finds the largest last-visible position across spans, e.g. [17, 19, 18] gives 19; the array
     * is sized by getSpanCount, so index 0 exists.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    // 初始化上拉加载
    public void initLoadMore() {
        // Works like initRefreshAndLoadMore without a refresh layout, so the loading state is kept
        // in loadMoreRequestState; its scroll listener handles only grid and linear layout
        // managers.
        refreshMode = RefreshMode.loadMore;
        if (getAdapter() instanceof BaseLoadingRecylerAdapter) {
            adapter = (BaseLoadingRecylerAdapter) getAdapter();
            adapter.setOnFootClickListener(new BaseLoadingRecylerAdapter.OnFootClickListener() {
                @Override
                public void onFootClick(View footView) {
                    // 点击底部视图重新加载
                    if (refreshInterface != null) {
                        refreshInterface.LoadMore();
                        adapter.setFootViewState("load");
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (getLayoutManager() instanceof GridLayoutManager) {
                    if (((GridLayoutManager) getLayoutManager())
                            .findLastCompletelyVisibleItemPosition() == getAdapter()
                            .getItemCount() - 1) {
                        if (getLoadingState() != MySwipeRefreshLayout.LoadingState.requestState
                                && adapter.getFootViewState() != "fail"
                                && requestCounts == pageSize) {
                            if (refreshInterface != null) {
                                refreshInterface.LoadMore();
                            }
                        }
                    }

                    super.onScrolled(recyclerView, dx, dy);
                } else if (getLayoutManager() instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) getLayoutManager())
                            .findLastCompletelyVisibleItemPosition() == getAdapter()
                            .getItemCount() - 1) {
                        if (adapter != null && getLoadingState() != MySwipeRefreshLayout.LoadingState.requestState
                                && adapter.getFootViewState() != "fail"
                                && requestCounts == pageSize) {
                            if (refreshInterface != null) {
                                refreshInterface.LoadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Example with pagesize 20: a count of 20 shows the "load" footer and keeps paging on. A count
     * of 12 hides the footer and, since 12 != 20, stops the scroll trigger until a later full
     * page. A BaseLoadingRecylerAdapter must be set.
     */
    public void setRequestSuccess(int count, int pagesize) {
        requestCounts = count;
        pageSize = pagesize;
        setDefaultStatus();

        if (adapter == null) {
            adapter = (BaseLoadingRecylerAdapter) getAdapter();
        }

        if (count < pagesize) {
            adapter.setFootViewState("hide");
        } else {
            adapter.setFootViewState("load");
        }
    }

    /**
     * Sets the footer from how many items are already shown, then resets the state like
     * setRequestSuccess; unlike that method, it leaves requestCounts and pageSize as they were.
     */
    public void setRequestFail(int pagesize) {
        int itemCount = 0;
        if (getAdapter() == null) {
            itemCount = 0;
        } else {
            itemCount = getAdapter().getItemCount();
        }

        // With less than one page of items, the footer is simply hidden.
        if (itemCount < pagesize) {
            if (adapter == null) {
                adapter = (BaseLoadingRecylerAdapter) getAdapter();
            }
            adapter.setFootViewState("hide");
        } else {
            // 说明下拉进入请求失败，当前已有数据
            if (refreshView != null && refreshView.isRefreshing()) {
                adapter.setFootViewState("load");
                // A failed refresh over existing data keeps "load" only when the count is a whole
                // number of pages: itemCount 40 with pagesize 20 stays "load", while 45 leaves 5
                // over and hides the footer.
                if (itemCount % pagesize > 0) {
                    adapter.setFootViewState("hide");
                }
            } else {
                // 说明请求遇到错误或者超时
                adapter.setFootViewState("fail");
            }
        }
        setDefaultStatus();
    }

    /**
     * Returns null when there is no refresh layout and the mode is not loadMore, e.g. before any
     * init call; null never equals requestState, so the scroll checks then allow loading.
     */
    public MySwipeRefreshLayout.LoadingState getLoadingState() {
        if (refreshView != null) {
            return this.refreshView.getLoadingState();
        } else if (refreshMode == RefreshMode.loadMore) {
            return this.loadMoreRequestState;
        }
        return null;
    }

    /**
     * Stops the refresh spinner as well as resetting the state, so both report paths end any
     * visible refresh.
     */
    private void setDefaultStatus() {
        if (refreshView != null) {
            refreshView.setRefreshing(false);
        }
        setLoadingState(MySwipeRefreshLayout.LoadingState.defaultState);
    }

    public void setLoadingState(MySwipeRefreshLayout.LoadingState loadingState) {
        if (refreshView != null) {
            refreshView.setLoadingState(loadingState);
        } else if (refreshMode == RefreshMode.loadMore) {
            this.loadMoreRequestState = loadingState;
        }
    }

    /**
     * Callbacks fired by the swipe, the scroll trigger and the footer click; neither is called
     * while no implementation is set.
     */
    public interface RefreshInterface {
        void Refresh();

        void LoadMore();
    }
}
