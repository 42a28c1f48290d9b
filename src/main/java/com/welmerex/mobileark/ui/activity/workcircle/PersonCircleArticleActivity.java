/*
 * Shows one person's work-circle articles in a paged, pull-to-refresh list, with like, favourite
 * and delete actions on each row. The person comes in as a serialized WorkGroupPersoninfo extra,
 * and its userid is used for every list request. requestPersonCircle sends a request with a
 * cursor. The success handler either replaces or appends to circleList and stores the returned
 * cursor in ts for the next LoadMore. Row callbacks look up circleList by adapter position and
 * call MAWorkGroupManager with a one-off Handler. That Handler updates the matching item and
 * notifies the adapter, while every failure goes to the shared requestErrorHandler.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

public class PersonCircleArticleActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Page size sent with every list request; also passed to setRequestSuccess and setRequestFail
	 * on the list view.
	 */
	private final int PAGE_LIMIT = 10;
	/**
	 * Sent as the last argument of every list request; it is zero here.
	 */
	private final int REPLYS_LIMIT = 0;
	/**
	 * Intent extra key under which callers must put the WorkGroupPersoninfo that initData reads
	 * back.
	 */
	public static final String PERSON_USER_INFO = "person_user_id";

	private MySwipeRefreshLayout refreshView;
	private LoadingRecyclerView contentRV;
	private LinearLayoutManager linearLayoutmanager;
	private CircleListWithHeadAdapter circleArticleListAdapter;
	/**
	 * Paging cursor: 0 before the first page, then replaced by result.ts after each successful
	 * list response and sent by LoadMore.
	 */
	private long ts = 0;
	/**
	 * Set by requestPersonCircle from its cursor argument and read by the success handler to
	 * choose replace (true) or append (false).
	 */
	private boolean isRefrsh = false;
	/**
	 * Rows shown by the adapter; every click callback and action sheet handler indexes it by the
	 * adapter position it is given.
	 */
	private List<WorkGroupArticleinfo> circleList = new ArrayList<WorkGroupArticleinfo>();
	private ImageView backIV;
	private WorkGroupPersoninfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initEvent();
	}

	@Override
	public void initHandler(Message msg) {
		
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_person_circle_article);
		refreshView = (MySwipeRefreshLayout) findViewById(R.id.mobark_person_circle_article_RefreshLayout);
		contentRV = (LoadingRecyclerView) findViewById(R.id.mobark_person_circle_article_RecyclerView);
		backIV = (ImageView) findViewById(R.id.mobark_person_circle_article_back_img);
	}

	/**
	 * Uses contentRV and refreshView, so the views from initLayout must already be set when this
	 * runs. The first request sends ts, which is still 0 here, so it counts as a refresh.
	 */
	public void initData() {
		userInfo = (WorkGroupPersoninfo) getIntent().getSerializableExtra(
				PERSON_USER_INFO);
		circleArticleListAdapter = new CircleListWithHeadAdapter(
				PersonCircleArticleActivity.this);
		linearLayoutmanager = new LinearLayoutManager(
				PersonCircleArticleActivity.this);
		contentRV.setLayoutManager(linearLayoutmanager);
		circleArticleListAdapter.setPersonInfo(userInfo);
		contentRV.setAdapter(circleArticleListAdapter);
		contentRV.initRefreshAndLoadMore(refreshView);
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		requestPersonCircle(ts);

	}

	/**
	 * Refresh always sends cursor 0 so the next response replaces the list; LoadMore sends the
	 * cursor kept from the last response.
	 */
	public void initEvent() {
		backIV.setOnClickListener(this);
		contentRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {

			@Override
			public void Refresh() {
				contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
				requestPersonCircle(0);
			}

			@Override
			public void LoadMore() {
				contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
				requestPersonCircle(ts);
			}
		});
		circleArticleListAdapter
				.setOnCircleItemClickListener(new CircleListAdapter.OnCircleItemClickListener() {

					@Override
					public void onCircleFromClick(View v, int position) {

					}

					@Override
					public void onMoreClick(View v, final int position) {
						// The delete entry is offered only when the logged-in account equals the
						// userid of the person whose articles are shown.
						if (Global
								.getInstance()
								.getPersonInfo()
								.getAccount()
								.equals(userInfo.userid)) {
							showActionSheet(position,
									"1".equals(circleList.get(position).isfav),
									false, false, true);
						} else {
							showActionSheet(position,
									"1".equals(circleList.get(position).isfav),
									false, false, false);
						}

					}

					@Override
					public void onCommentCountClick(View v, int position,
							int commentPosition) {

					}

					@Override
					public void onLikesCountClick(View v, final int position) {
						// An article counts as liked unless its liked field is exactly "0", so a
						// null value also sends an unlike. The success Handler then moves the
						// count by one through changeCircleLiked.
						if ("0".equals(circleList.get(position).liked)) {
							MAWorkGroupManager.groupArticleLikefromnet(
									new Handler() {
										public void handleMessage(
												android.os.Message msg) {
											super.handleMessage(msg);
											changeCircleLiked(position, true);
										};
									}, requestErrorHandler,
									circleList.get(position).id);
						} else {
							MAWorkGroupManager.groupArticleUNLikefromnet(
									new Handler() {
										public void handleMessage(
												android.os.Message msg) {
											super.handleMessage(msg);
											changeCircleLiked(position, false);
										};
									}, requestErrorHandler,
									circleList.get(position).id);
						}

					}

					@Override
					public void onLocationClick(View v, int position) {

					}

					@Override
					public void onCommentClick(View v, int position,
							int commentPosition) {

					}

					@Override
					public void onCommentFromClick(View v, int position,
							int commentPosition) {

					}

					@Override
					public void onCommentToClick(View v, int position,
							int commentPosition) {

					}

					@Override
					public void onPlayVieoClick(View v,
							String shortViewPath) {
						// The path is handed over through a static field that the video activity
						// reads, so it must be set before startActivity.
						VideoPlayFullScreenActivity.videoPath = shortViewPath;
						Intent intent = new Intent(
								PersonCircleArticleActivity.this,
								VideoPlayFullScreenActivity.class);
						startActivity(intent);
					}

				});
		circleArticleListAdapter
				.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View v, int position) {
						Intent intent = new Intent(
								PersonCircleArticleActivity.this,
								CircleDetailActivity.class);
						// The detail screen receives only the article id, under the
						// "detail_circle_id" key.
						intent.putExtra("detail_circle_id",
								circleList.get(position).id);
						startActivity(intent);
					}
				});

	}

	/**
	 * A cursor of 0 asks for the first page and marks the response as a refresh; any other value
	 * asks for the page after that cursor, and its rows are appended.
	 */
	public void requestPersonCircle(long ts) {
		if (ts == 0) {
			isRefrsh = true;
		} else {
			isRefrsh = false;
		}
		showProgressBar();
		MAWorkGroupManager.getGroupArticleUserListfromnet(requestSuccessHandler,
				requestErrorHandler, "1", userInfo.userid, PAGE_LIMIT, ts,
				REPLYS_LIMIT);
	}

	/**
	 * A null msg.obj only hides the progress bar. Otherwise, on a refresh the list is cleared,
	 * refilled and passed to setdatas. On a load-more the rows are appended to circleList without
	 * calling setdatas again, and both paths end with notifyDataSetChanged.
	 */
	private Handler requestSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			if (msg.obj != null) {
				WorkGroupArticlesinfo result = (WorkGroupArticlesinfo) msg.obj;
				contentRV.setRequestSuccess(result.workGroupArticleinfos.size(),
						PAGE_LIMIT);
				if (isRefrsh) {
					circleList.clear();
					isRefrsh = false;
					circleList.addAll(result.workGroupArticleinfos);
					circleArticleListAdapter.setdatas(circleList);
				} else {
					if (result.workGroupArticleinfos != null) {
						int size = circleList.size();
						circleList.addAll(result.workGroupArticleinfos);
					}
				}
				circleArticleListAdapter.notifyDataSetChanged();
				// The response's cursor is kept for the next LoadMore; a later Refresh ignores it
				// and sends 0.
				PersonCircleArticleActivity.this.ts = result.ts;

			}
		};
	};

	/**
	 * Shared by the list request and every row action, so a failed like, favourite or delete also
	 * marks the list request as failed and refreshes the whole list. msg.obj must be non-null
	 * because its text is shown.
	 */
	private Handler requestErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast.makeText(PersonCircleArticleActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			contentRV.setRequestFail(PAGE_LIMIT);
			circleArticleListAdapter.notifyDataSetChanged();
			hideProgressBar();
		};
	};

	/**
	 * Builds the menu from the flags. With isAdministrator the items are save, top and delete;
	 * with isAuthor only, save and delete; otherwise save alone. The click handler maps indexes to
	 * this same layout, so both must change together. Every call in this activity passes false for
	 * isTop and isAdministrator.
	 */
	public void showActionSheet(final int position, boolean isSave,
			boolean isTop, boolean isAdministrator, boolean isAuthor) {
		final ActionSheet menuView = new ActionSheet(
				PersonCircleArticleActivity.this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		String save;
		if (isSave) {
			save = Utils.getString(R.string.work_circle_item_save_cancel);
		} else {
			save = Utils.getString(R.string.work_circle_item_save);
		}
		String top;
		if (isTop) {
			top = Utils.getString(R.string.work_circle_item_top_cancel);
		} else {
			top = Utils.getString(R.string.work_circle_item_top);
		}
		if (isAdministrator) {
			menuView.addItems(2, new String[] { save, top,
					Utils.getString(R.string.work_circle_item_delete) });
		} else if (isAuthor) {
			menuView.addItems(1, new String[] { save,
					Utils.getString(R.string.work_circle_item_delete) });
		} else {
			menuView.addItems(new String[] { save });
		}
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					// isSave means the article is already a favourite, so choosing item 0 removes
					// it; the success Handler sets isfav to "0" and redraws that row.
					if (isSave) {
						MAWorkGroupManager.groupArticleUNFavfornet(
								new Handler() {
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);
										circleList.get(position).isfav = "0";
										circleArticleListAdapter
												.notifyItemChanged(position);
										Toast.makeText(
												PersonCircleArticleActivity.this,
												Utils.getString(R.string.work_circle_item_save_cancel_success),
												Toast.LENGTH_SHORT).show();
									};
								}, requestErrorHandler,
								circleList.get(position).id);
					} else {
						MAWorkGroupManager.groupArticleFavfornet(
								new Handler() {
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);
										circleList.get(position).isfav = "1";
										circleArticleListAdapter
												.notifyItemChanged(position);
										Toast.makeText(
												PersonCircleArticleActivity.this,
												Utils.getString(R.string.work_circle_item_save_success),
												Toast.LENGTH_SHORT).show();
									};
								}, requestErrorHandler,
								circleList.get(position).id);
					}
				} else if ((itemPosition == 1 && !isAdministrator && isAuthor)
						|| (itemPosition == 2 && isAdministrator)) {
					// Delete success removes the row at the position captured when the sheet was
					// opened and tells the adapter only that row went away.
					MAWorkGroupManager.groupArticleDelfromnet(new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							circleList.remove(position);
							circleArticleListAdapter.notifyItemRemoved(position);
						};
					}, requestErrorHandler, circleList.get(position).id);
				} else if (itemPosition == 1 && isAdministrator) {
					if (isTop) {
						MAWorkGroupManager.groupArticleTopfromnet(new Handler() {
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								circleList.get(position).top = "1";
								Toast.makeText(
										PersonCircleArticleActivity.this,
										Utils.getString(R.string.work_circle_item_top_success),
										Toast.LENGTH_SHORT).show();
							};
						}, requestErrorHandler, circleList.get(position).id);
					} else {
						MAWorkGroupManager.groupArticleUNTopfromnet(new Handler() {
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								circleList.get(position).top = "0";
								Toast.makeText(
										PersonCircleArticleActivity.this,
										Utils.getString(R.string.work_circle_item_top_cancel_success),
										Toast.LENGTH_SHORT).show();
							};
						}, requestErrorHandler, circleList.get(position).id);
					}
				}
				// The menu closes as soon as the request is sent; the result arrives later through
				// the Handler passed with it.
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();

	}
	
	/**
	 * An empty or null likes count is treated as 0, and a non-empty one must parse as an int. For
	 * example, likes "4" becomes "5" with liked "1" on a like, and "3" with liked "0" on an
	 * unlike.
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
		circleArticleListAdapter.notifyItemChanged(position);
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, and tapping it closes the screen.
		switch (v.getId()) {
		case R.id.mobark_person_circle_article_back_img:
			finish();
			break;

		default:
			break;
		}
	}
}
