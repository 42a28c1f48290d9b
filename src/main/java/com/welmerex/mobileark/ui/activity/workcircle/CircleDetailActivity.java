/*
 * Shows one work-circle post with its comments and likes, and lets the user comment, reply, like,
 * favourite, pin and delete. Every network call goes through MAWorkGroupManager and reports back
 * to a Handler. requestSuccessHandler switches on msg.what and updates requestResult, commentList,
 * likeList, the header buttons and the adapter. requestErrorHandler shows the error text and
 * resets the list's loading state. The adapter shows either the comment list or the like list, set
 * by setIsShowComment, and load-more pages whichever list is showing, using the time cursors
 * commentts and likets kept from the last responses.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleDetailAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleLikeinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.response.GetGroupArticleLikeListResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleMoreReplyResponse;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key that initData reads into circleId, the post id sent with every request on
	 * this screen.
	 */
	public static final String DETAIL_CIRCLE_ID = "detail_circle_id";

	/**
	 * Page size sent as the count on detail, comment and like requests, and passed to
	 * setRequestSuccess and setRequestFail along with the number of items that came back.
	 */
	public final int DETAIL_COMMENT_COUNNT = 10;
	/**
	 * Used only by the copy item of the comment action sheet.
	 */
	private ClipboardManager mClipboardManager;
	// 动态id
	private String circleId;
	// top 固定不动的头部
	private TextView commentTV, likesTV;
	// 点击评论，输入评论文字
	private ChannelInputLinearlayout commentInputCIL;
	// 长按回复的位置
	private int replyPosition;
	// 是不是点亮了
	private boolean isLiked;
	/**
	 * Drives pull-to-refresh through refreshView and load-more through the RefreshInterface set in
	 * initEvent.
	 */
	private LoadingRecyclerView contentRV;
	private MySwipeRefreshLayout refreshView;
	private CircleDetailAdapter circleDetailAdapter;
	private LinearLayoutManager linearLayoutmanager;
	// 请求回来得数据
	private WorkGroupArticleinfo requestResult;

	/**
	 * Replaced by the reply list from the detail response on each detail load, so the adapter is
	 * handed the new list object then. More-comment pages are appended, and locally posted
	 * comments go in at index 0.
	 */
	private List<WorkGroupArticleReplayinfo> commentList = new ArrayList<WorkGroupArticleReplayinfo>();
	/**
	 * The same list object for the life of the activity: cleared on every detail load and appended
	 * by like pages.
	 */
	private List<WorkGroupArticleLikeinfo> likeList = new ArrayList<WorkGroupArticleLikeinfo>();
	// 第一页请求时间参数
	private long commentts, likets;

	/**
	 * Left empty; all responses are handled by the Handler fields below.
	 */
	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		// The views bound here are used by initData and initEvent, so this binding must run before
		// onCreate calls them.
		setContentView(R.layout.mobark_activity_circle_detail);
		findAllButton();
		showLeftBtnLayout();
		initButtonCallBack();
		setTitle(R.string.work_circle_detail_title);

		commentTV = (TextView) findViewById(R.id.mobark_circle_detail_comment_textview);
		likesTV = (TextView) findViewById(R.id.mobark_circle_detail_likes_textview);

		contentRV = (LoadingRecyclerView) findViewById(R.id.mobark_detailContent_RecyclerView);
		refreshView = (MySwipeRefreshLayout) findViewById(R.id.mobark_detailContent_RefreshLayout);
		commentInputCIL = (ChannelInputLinearlayout) findViewById(R.id.mobark_circle_list_input);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		initEvent();
	}

	/**
	 * Reads the post id, wires the adapter and refresh layout to the recycler, marks the list as
	 * requesting and starts the first detail request.
	 */
	public void initData() {
		circleId = getIntent().getStringExtra(DETAIL_CIRCLE_ID);

		circleDetailAdapter = new CircleDetailAdapter(this);
		linearLayoutmanager = new LinearLayoutManager(this);
		contentRV.setLayoutManager(linearLayoutmanager);
		contentRV.setAdapter(circleDetailAdapter);
		contentRV.initRefreshAndLoadMore(refreshView);
		mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts the list in the requesting state; the success or error handler later calls
		// setRequestSuccess or setRequestFail.
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		requestCircleDetail();
	}

	public void initEvent() {
		commentTV.setOnClickListener(this);
		likesTV.setOnClickListener(this);
		circleDetailAdapter
				.setOnHeadClickListener(new CircleDetailAdapter.OnCircleItemClickListener() {

					@Override
					public void onCircleFromClick(View v, int position) {
					}

					@Override
					public void onMoreClick(View v, int position) {
						// Chooses the post menu by role. The administrator gets save, pin and
						// delete, the author gets save and delete, and everyone else gets save
						// only. The administrator check runs first, so an administrator who also
						// wrote the post gets the administrator menu. requestResult must already
						// hold a loaded post.
						if (Global.getInstance().getPersonInfo().getAccount()
								.equals(requestResult.getAdministrator().userid)) {// 创建者
							showActionSheet(position, "1"
									.equals(requestResult.isfav), "1"
									.equals(requestResult.top), true, false);
						} else if (Global.getInstance().getPersonInfo()
								.getAccount()
								.equals(requestResult.getAuthor_id().userid)) {// 发表者
							showActionSheet(position, "1"
									.equals(requestResult.isfav), false, false,
									true);
						} else {
							showActionSheet(position, "1"
									.equals(requestResult.isfav), false, false,
									false);
						}

					}

					@Override
					public void onCommentCountClick(View v, int position,
							int offSet) {
						// Switches the adapter back to the comment list.
						circleDetailAdapter.setIsShowComment(true);
						circleDetailAdapter.notifyDataSetChanged();
					}

					@Override
					public void onLikesCountClick(View v, int position) {
						// Likes are fetched on first use. With likeList empty and likes "3", page
						// one is requested from ts 0, and the 2030 response switches the view.
						// With likes "0", or likes already loaded, the view switches at once.
						if (likeList.size() == 0
								&& !"0".equals(requestResult.likes)) {
							showProgressBar();
							requestDetailLikeList(0);
						} else {
							circleDetailAdapter.setIsShowComment(false);
							circleDetailAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onLocationClick(View v, int position) {

					}

					@Override
					public void onCommentFromItemClick(View v, int position) {
						Toast.makeText(CircleDetailActivity.this,
								"评论列表from" + position, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onCommentToItemClick(View v, int position) {
						Toast.makeText(CircleDetailActivity.this,
								"评论列表to" + position, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCommentItemClick(View v, final int position) {
						// Kept for onSendInput's reply branch and for the comment action sheet.
						replyPosition = position;
						// On the user's own comment, shows copy and delete. An administrator gets
						// copy, reply and delete. Anyone else goes straight to the input box,
						// prefilled with the commenter's name.
						if (Global.getInstance().getPersonInfo().getAccount()
								.equals(commentList.get(position).getRuid().userid)) {
							showReplyMySelfActionSheet(position, false);
						} else if (Global.getInstance().getPersonInfo().getAccount()
								.equals(requestResult.getAdministrator().userid)) {
							showReplyMySelfActionSheet(position, true);
						} else {
							commentInputCIL.setVisibility(View.VISIBLE);
							commentInputCIL.showEditText(commentList.get(
									position).getRuid().name);
						}
					}

					@Override
					public void onLikesItemClick(View v, int position) {
						Toast.makeText(CircleDetailActivity.this,
								"赞列表" + position, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPlayVieoClick(View v, String shortViewPath) {
						// 播放视频
						VideoPlayFullScreenActivity.videoPath = shortViewPath;
						Intent intent = new Intent(CircleDetailActivity.this,
								VideoPlayFullScreenActivity.class);
						startActivity(intent);
					}
				});

		contentRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {

			@Override
			public void Refresh() {
				requestCircleDetail();
			}

			@Override
			public void LoadMore() {
				// Pages whichever list is showing: comments continue from commentts, likes from
				// likets.
				if (circleDetailAdapter.getIsShowComment()) {
					requestDetailCommentList();
				} else {
					requestDetailLikeList(likets);
				}
			}
		});
		// contentRV滚动的时候输入框消失
		contentRV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the touch still reaches the recycler and scrolling goes on.
				if (commentInputCIL.getVisibility() == View.VISIBLE) {
					commentInputCIL.hideEditText();
					commentInputCIL.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// 输入评论信息回调
		commentInputCIL
				.setOnSendInputListener(new ChannelInputLinearlayout.OnSendInputListener() {

					@Override
					public void onSendInput(final String inputText, boolean isReply) {
						// isReply means the text answers the comment at replyPosition. That
						// comment's id goes with the request as the reply target.
						if (isReply) {
							final WorkGroupArticleReplayinfo replyTarget = commentList.get(replyPosition);
							String circleCommentRuId = commentList.get(
									replyPosition).id;
							// The new comment's id comes back in msg.obj, and addReplyItem inserts
							// it locally without reloading the post.
							MAWorkGroupManager
									.getGroupArticleReplyfromnet(
											new Handler() {

												public void handleMessage(
														Message msg) {
													super.handleMessage(msg);
													// The target comment is captured when the request is sent
													// and located again when the response arrives.
													addReplyItem(msg.obj.toString(), commentList.indexOf(replyTarget), inputText);
												};
											},
											requestErrorHandler,
											circleId,
											circleCommentRuId, inputText);
						}else{
							// A top-level comment sends a null target, and position -1 tells
							// addReplyItem to set no target user.
							MAWorkGroupManager.getGroupArticleReplyfromnet(
									new Handler() {

										public void handleMessage(
												Message msg) {
											super.handleMessage(msg);
											addReplyItem(msg.obj.toString(), -1, inputText);
										};
									}, requestErrorHandler, circleId, null,
									inputText);
						}
						// Hides the input as soon as the request is sent, before any response.
						commentInputCIL.setVisibility(View.GONE);
					}
				});
	}

	// 请求的回调
	private Handler requestSuccessHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// All requests in this class share this handler, and msg.what tells which one
			// answered.
			if (msg.what == 2026) {
				// 请求动态详情
				if (msg.obj != null) {
					// A detail load replaces the cached post and comment list and clears the
					// likes. commentts takes the post's ts, and likets resets to 0 so the next
					// like page starts from the beginning.
					WorkGroupArticleinfo result = (WorkGroupArticleinfo) msg.obj;

					// 请求完毕,回来把loading加载状态恢复
					contentRV.setRequestSuccess(
							result.workGroupArticleReplayinfos.size(),
							DETAIL_COMMENT_COUNNT);

					requestResult = result;
					commentList = requestResult.workGroupArticleReplayinfos;
					likeList.clear();
					// Only "0" means not liked; any other value, including null, sets isLiked to
					// true and labels the button as cancel.
					if ("0".equals(requestResult.liked)) {
						isLiked = false;
						likesTV.setText(Utils
								.getString(R.string.work_circle_detail_likes));
					} else {
						isLiked = true;
						likesTV.setText(Utils
								.getString(R.string.work_circle_detail_likes_cancel));
					}
					// After a refresh the adapter always shows comments again.
					circleDetailAdapter.setIsShowComment(true);
					circleDetailAdapter.setDatas(requestResult);
					circleDetailAdapter.setCommentList(commentList);
					circleDetailAdapter.setLikeList(likeList);

					circleDetailAdapter.notifyDataSetChanged();

					commentts = requestResult.ts;
					likets = 0;
				}
				// Runs even when msg.obj is null, so the progress bar does not stay up.
				hideProgressBar();
			} else if (msg.what == 2028) {
				// Appends the next comment page and moves the cursor to the response's time.
				GetGroupArticleMoreReplyResponse result = (GetGroupArticleMoreReplyResponse) msg.obj;
				// 更多评论
				commentList.addAll(result.getWorkGroupArticleReplayinfo());
				circleDetailAdapter.setCommentList(commentList);
				contentRV
						.setRequestSuccess(
								result.getWorkGroupArticleReplayinfo().size(),
								DETAIL_COMMENT_COUNNT);
				circleDetailAdapter.notifyDataSetChanged();
				commentts = result.getTime();
			} else if (msg.what == 2030) {
				// 赞列表
				hideProgressBar();
				GetGroupArticleLikeListResponse result = (GetGroupArticleLikeListResponse) msg.obj;
				// A null like list leaves likeList, likets and the shown list as they were.
				if (result.getWorkGroupArticleLikeinfo() != null) {
					likeList.addAll(result.getWorkGroupArticleLikeinfo());
					contentRV.setRequestSuccess(result
							.getWorkGroupArticleLikeinfo().size(),
							DETAIL_COMMENT_COUNNT);
					circleDetailAdapter.setIsShowComment(false);
					circleDetailAdapter.notifyDataSetChanged();
					likets = result.getTime();
				}
			} else if (msg.what == 2044) {
				// 点赞成功的回调
				isLiked = true;
				likesTV.setText(Utils
						.getString(R.string.work_circle_detail_likes_cancel));
				// The like count is held as a string, and empty counts as 0: "4" becomes "5", and
				// an empty value becomes "1". Only adapter item 0 is redrawn.
				int likeCount = 0;
				if (!TextUtils.isEmpty(requestResult.likes)) {
					likeCount = Integer.parseInt(requestResult.likes);
				}
				requestResult.likes = (likeCount + 1) + "";
				circleDetailAdapter.notifyItemChanged(0);
			} else if (msg.what == 2046) {
				// 取消点赞成功的回调
				isLiked = false;
				likesTV.setText(Utils.getString(R.string.work_circle_detail_likes));
				// Same parse as for a like, counted down: "5" becomes "4".
				int likeCount = 0;
				if (!TextUtils.isEmpty(requestResult.likes)) {
					likeCount = Integer.parseInt(requestResult.likes);
				}
				requestResult.likes = (likeCount - 1) + "";
				circleDetailAdapter.notifyItemChanged(0);
			} else if (msg.what == 2034) {
				// 取消收藏成功的回调
				requestResult.isfav = "0";
				circleDetailAdapter.notifyItemChanged(0);
				Toast.makeText(
						CircleDetailActivity.this,
						Utils.getString(R.string.work_circle_item_save_cancel_success),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2032) {
				// 收藏成功的回调
				requestResult.isfav = "1";
				circleDetailAdapter.notifyItemChanged(0);
				Toast.makeText(
						CircleDetailActivity.this,
						Utils.getString(R.string.work_circle_item_save_success),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2058) {
				// 删除动态成功
				finish();
			} else if (msg.what == 2038) {
				// 取消置顶成功
				requestResult.top = "0";
				// top "0" or "1" decides the pin label and action in the next administrator menu.
				circleDetailAdapter.notifyItemChanged(0);
				Toast.makeText(
						CircleDetailActivity.this,
						Utils.getString(R.string.work_circle_item_top_cancel_success),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2036) {
				// 置顶成功
				requestResult.top = "1";
				circleDetailAdapter.notifyItemChanged(0);
				Toast.makeText(
						CircleDetailActivity.this,
						Utils.getString(R.string.work_circle_item_top_success),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Shared by every request, including like, favourite and delete. msg.obj is shown as the toast
	 * text, and setRequestFail resets the list's loading state whichever request failed.
	 */
	private Handler requestErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(CircleDetailActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			contentRV.setRequestFail(DETAIL_COMMENT_COUNNT);
			circleDetailAdapter.notifyDataSetChanged();
			hideProgressBar();
		};
	};

	@Override
	public void onClick(View v) {
		// The comment button opens the input with no reply target. The likes button picks like or
		// unlike from isLiked, which changes only when the 2044 or 2046 response or a detail load
		// arrives.
		switch (v.getId()) {
		case R.id.mobark_circle_detail_comment_textview:
			commentInputCIL.setVisibility(View.VISIBLE);
			commentInputCIL.showEditText();
			break;
		case R.id.mobark_circle_detail_likes_textview:
			if (isLiked) {
				MAWorkGroupManager.groupArticleUNLikefromnet(
						requestSuccessHandler, requestErrorHandler, circleId);
			} else {
				MAWorkGroupManager.groupArticleLikefromnet(
						requestSuccessHandler, requestErrorHandler, circleId);
			}
			break;
		default:
			break;
		}
	}

	/** 请求动态详情 **/
	public void requestCircleDetail() {
		// Hidden again by the 2026 branch or by the error handler.
		showProgressBar();
		MAWorkGroupManager.getGroupArticleDetailfornet(requestSuccessHandler,
				requestErrorHandler, circleId, DETAIL_COMMENT_COUNNT);
	}

	/**
	 * Continues from commentts, set by the last detail load or comment page.
	 */
	public void requestDetailCommentList() {
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		MAWorkGroupManager.getGroupArticleMoreReplyfornet(requestSuccessHandler,
				requestErrorHandler, circleId, DETAIL_COMMENT_COUNNT,
				commentts);
	}

	/**
	 * ts 0 asks for the first like page; load-more passes likets.
	 */
	public void requestDetailLikeList(long ts) {
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		MAWorkGroupManager.getGroupArticleLikeListfornet(requestSuccessHandler,
				requestErrorHandler, circleId, DETAIL_COMMENT_COUNNT, ts);
	}

	/** 评论item操作 **/
	@SuppressLint("NewApi")
	public void showReplyMySelfActionSheet(final int replyPosition, final boolean isAdministrator) {
		// Reached only after the own-comment check in onCommentItemClick. So isAdministrator true
		// means an administrator acting on someone else's comment: copy, reply, delete. False
		// means the user's own comment: copy, delete.
		final ActionSheet menuView = new ActionSheet(CircleDetailActivity.this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		if (isAdministrator) {
			menuView.addItems(2, new String[] { Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_reply), Utils
					.getString(R.string.work_circle_item_delete) });
		}else{
			menuView.addItems(1, new String[] { Utils.getString(R.string.work_circle_item_copy), Utils
					.getString(R.string.work_circle_item_delete) });
		}
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				// Item indexes depend on the menu that was built. Copy is always 0. Delete is 1
				// without administrator rights and 2 with them. Reply exists only as administrator
				// item 1.
				if (itemPosition == 0) {
					// 复制
					mClipboardManager
							.setText(commentList.get(replyPosition).rpcontent);
					Toast.makeText(CircleDetailActivity.this,
							Utils.getString(R.string.im_chatmessage_hascopy),
							Toast.LENGTH_SHORT).show();
				} else if ((itemPosition == 1 && !isAdministrator)
						|| (itemPosition == 2 && isAdministrator)) {
					// Captured before the request so the response removes this exact object, even
					// if comments were inserted at index 0 in between.
					final WorkGroupArticleReplayinfo deletedItem = commentList.get(replyPosition);
					MAWorkGroupManager.groupArticleDelReplyfromnet(
							new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// Removes the comment captured when the menu opened, then lowers
									// the post's reply count by one.
									commentList.remove(deletedItem);
									// The reply count string drops by one: "7" becomes "6".
									requestResult.reply = (Integer.parseInt(requestResult.reply) - 1) + "";
									circleDetailAdapter
											.notifyDataSetChanged();
								};
							}, requestErrorHandler, circleId,
							commentList.get(replyPosition).id);
				}else if(itemPosition == 1 && isAdministrator){
					commentInputCIL.setVisibility(View.VISIBLE);
					commentInputCIL.showEditText(commentList.get(
							replyPosition).getRuid().name);
				}
				// Dismissed after every item, including copy.
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/** 添加评论 **/
	public void addReplyItem(String id, int position, String rpcontent) {
		WorkGroupArticleReplayinfo item = new WorkGroupArticleReplayinfo();
		if (position != -1) {
			WorkGroupArticleReplayinfo replayinfo = commentList.get(position);
			item.setOuid(replayinfo.getRuid().userid);
		}
		item.id = id;
		item.setRuid(Global.getInstance().getPersonInfo().getAccount());
		item.rpcontent = rpcontent;
		commentList.add(0, item);
		int replyCount = 0;
		if (!TextUtils.isEmpty(requestResult.reply)) {
			replyCount = Integer.parseInt(requestResult.reply);
		}
		requestResult.reply = (replyCount + 1) + "";
		circleDetailAdapter.notifyDataSetChanged();
	}

	/** 动态item更多操作 **/
	public void showActionSheet(final int position, final boolean isSave,
			final boolean isTop, final boolean isAdministrator,
			final boolean isAuthor) {
		// The menu layout is fixed by the flags. Administrator: 0 save or unsave, 1 pin or unpin,
		// 2 delete. Author: 0 save, 1 delete. Everyone else: only 0 save. isSave and isTop choose
		// both the label and the request sent.
		final ActionSheet menuView = new ActionSheet(CircleDetailActivity.this);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));

		String save = "";
		if (isSave) {
			save = Utils.getString(R.string.work_circle_item_save_cancel);
		} else {
			save = Utils.getString(R.string.work_circle_item_save);
		}
		String top = "";
		if (isTop) {
			top = Utils.getString(R.string.work_circle_item_top_cancel);
		} else {
			top = Utils.getString(R.string.work_circle_item_top);
		}
		if (isAdministrator) {
			menuView.addItems(2, new String[] { save, top, Utils
					.getString(R.string.work_circle_item_delete) });
		} else if (isAuthor) {
			menuView.addItems(1, new String[] { save, Utils
					.getString(R.string.work_circle_item_delete) });
		} else {
			menuView.addItems(new String[] { save });
		}

		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				// Item 0 is always save: isSave sends unfavourite, answered by 2034, otherwise
				// favourite, answered by 2032.
				if (itemPosition == 0) {
					// 正常收藏
					if (isSave) {
						// 取消收藏
						MAWorkGroupManager.groupArticleUNFavfornet(
								requestSuccessHandler, requestErrorHandler,
								circleId);
					} else {
						// 收藏
						MAWorkGroupManager.groupArticleFavfornet(
								requestSuccessHandler, requestErrorHandler,
								circleId);
					}
				} else if ((itemPosition == 1 && !isAdministrator && isAuthor)
						|| (itemPosition == 2 && isAdministrator)) {
					// 删除动态
					MAWorkGroupManager.groupArticleDelfromnet(
							requestSuccessHandler, requestErrorHandler,
							circleId);
				} else if (itemPosition == 1 && isAdministrator) {
					// 只有圈子创建者才能置顶
					if (isTop) {
						// isTop sends unpin, answered by 2038, otherwise pin, answered by 2036.
						// Both update requestResult.top.
						MAWorkGroupManager.groupArticleUNTopfromnet(
								requestSuccessHandler, requestErrorHandler,
								circleId);
					} else {
						MAWorkGroupManager.groupArticleTopfromnet(
								requestSuccessHandler, requestErrorHandler,
								circleId);
					}
				}
				menuView.dismissMenu();
			}
		});
		// A touch outside the menu closes it without running any item.
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

}
