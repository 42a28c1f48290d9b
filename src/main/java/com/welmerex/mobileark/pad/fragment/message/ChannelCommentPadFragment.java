/*
 * Shows the comments on one content item and sends new comments and replies to them, with all work
 * routed through initHandler. The small codes start requests through sendHttpMsg, and the large
 * codes take the matching response object from msg.obj. The timeStamp field is the paging cursor:
 * "0" asks for a fresh first page that replaces the list, and any other value appends the next
 * page. Replying takes two steps: code 4 stores which comment or reply was tapped, then code 5
 * sends the text to that target, and a successful reply reloads that comment's replies through
 * code 3.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.net.event.ChannelContentCommentEvent;
import com.welmerex.mobileark.net.event.ChannelContentCommentReplyEvent;
import com.welmerex.mobileark.net.event.GetCommentListEvent;
import com.welmerex.mobileark.net.event.GetCommentReplyListEvent;
import com.welmerex.mobileark.net.obj.ChannelCommentInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mobileark.net.rsp.ChannelCommentReplyRsp;
import com.welmerex.mobileark.net.rsp.ChannelCommentRsp;
import com.welmerex.mobileark.net.rsp.GetChannelCommentReplyRsp;
import com.welmerex.mobileark.net.rsp.GetChannelCommentRsp;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.adapter.channel.ChannelCommentAdapter;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.L;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  评论页面
 */
public class ChannelCommentPadFragment extends BasePadFragment {
	private final String TAG = ChannelCommentPadFragment.class.getSimpleName();
	
	/**
	 * Message codes handled in initHandler; codes 3 (load a comment's replies) and 4 (reply
	 * tapped) are used there as bare numbers.
	 */
	private final int COMMENT_WRITE = 1;
	private final int COMMENT_GET = 2;
	private final int COMMENT_REPLY_WRITE_SEND = 5;
	
	/**
	 * Request code handed to the input bar and matched again in onActivityResult to route the
	 * typed text.
	 */
	private final int SHOW_INPUT_DIALOG = 11;
	
	private XListView lvComment;
	private TextView tvEmpty; 
	private ChannelInputLinearlayout vInput; 
	private ChannelCommentAdapter adapter; 
	
	/**
	 * Paging cursor sent with GetCommentListEvent: "0" means start over, otherwise it is the value
	 * from the last list response.
	 */
	private String timeStamp = "0"; 
	private String mContentId; 
	/**
	 * Rows shown by the adapter; replaced on a fresh load and appended to on a later page.
	 */
	private List<ChannelCommentInfo> commentInfos = new ArrayList<ChannelCommentInfo>(); 

	private ContentInfo contentInfo; 
	
	private String mChannelTitle; 
	
	/**
	 * Comment count: read in initLayout to decide whether to show the empty hint, then set from
	 * each list response and written to ChannelDB.
	 */
	private String mContentNum; 
	
	/**
	 * Reply target set in case 4: commentPosition is the adapter row, replyPisition is the index
	 * in that comment's replys or -1 for the comment itself, and ReplyCommentInfo is the row's
	 * comment. Case 5 reads all three, and the reply response reuses commentPosition to reload
	 * replies.
	 */
	private  int commentPosition; 
	private int replyPisition; 
	private  ChannelCommentInfo ReplyCommentInfo; 

	/**
	 * Only an attended user may write or reply; everyone else gets a toast instead.
	 */
	private boolean isAttended;
	
	
	/**
	 * Packs the arguments under the keys initData reads back: "contentinfo", "channeltitle" and
	 * "isAttended". contentInfo must not be null, since initData reads its mId.
	 */
	public static  ChannelCommentPadFragment  getInstance(ContentInfo contentInfo,String channelTitle, boolean isAttended){
		ChannelCommentPadFragment fragment = new ChannelCommentPadFragment();
		Bundle bundle = new Bundle(); 
		bundle.putSerializable("contentinfo", contentInfo); 
		bundle.putString("channeltitle", channelTitle); 
		bundle.putBoolean("isAttended", isAttended);
		fragment.setArguments(bundle);
		return fragment; 
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		// initData runs first because initLayout uses mChannelTitle and contentInfo, and initEvent
		// needs the views that initLayout finds.
		initData();
		initLayout(view);
		initEvent();		
	}

	/**
	 * 事件注册
	 */
	private void initEvent() {
		lvComment.setXListViewListener(new MyXListViewListener());
		vInput.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}); 
		vInput.setOnWtriteListener(new ChannelInputLinearlayout.OnWriteClickListener() { 
			@Override
			public boolean onWriteClick() {
				// True only for a user who has not attended the channel, after the toast says why.
				boolean b = false;
				if (!isAttended) {
					showToast(R.string.channel_comment_need_attention);
					b = true;
				}
				return b;
			}
		}); 
		// a phone writes in the bar itself (a pad in ChannelCommentInputPadActivity, see onActivityResult)
		vInput.setOnSendInputListener(new ChannelInputLinearlayout.OnSendInputListener() {
			@Override
			public void onSendInput(String inputText, boolean isReply) {
				// The text travels as a message, so the same handler cases serve this bar and the
				// text returned through onActivityResult.
				getmHandler().sendMessage(getmHandler().obtainMessage(isReply ? COMMENT_REPLY_WRITE_SEND : COMMENT_WRITE, inputText));
			}
		});
	}


	/**
	 * 布局
	 * @param view
	 */
	private void initLayout(View view) {
		setLeftOnClose(true);
		setTitle(mChannelTitle); 
		
		tvEmpty = (TextView)view.findViewById(R.id.tv_comment_null); 
		lvComment = (XListView) view.findViewById(R.id.lv_comment); 
		vInput = (ChannelInputLinearlayout) view.findViewById(R.id.rl_comment_input); 
		
		// Gives the bar this fragment and SHOW_INPUT_DIALOG, the request code that
		// onActivityResult waits for.
		vInput.setFragment(this, SHOW_INPUT_DIALOG); 
		
		
		//设置底部栏
		int imgSizeSmall = ActivityUtil.dip2px(mActivity, 20);
		Drawable drawableWrite = getResources().getDrawable(R.drawable.mobark_comment_write);
		drawableWrite.setBounds(0, 0, imgSizeSmall, imgSizeSmall);
		vInput.getTvWrite().setText(getResources().getString(R.string.channal_comment_write));
		vInput.getTvWrite().setCompoundDrawables(drawableWrite, null, null, null);
		vInput.getTvRight().setText(R.string.channel_comment_content);
		vInput.getIvRight().setVisibility(View.GONE); 
		//无评论提示信息
		if(mContentNum == null || mContentNum.equals("0")) {
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.bringToFront();
		}
		
		//内容
		adapter = new ChannelCommentAdapter(commentInfos, mActivity, contentInfo,null, getmHandler());
		lvComment.setAdapter(adapter);
		// Load-more stays off until a response holds at least 10 rows.
		lvComment.setPullLoadEnable(false);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Bundle bundle = getArguments();
		contentInfo = (ContentInfo) bundle.getSerializable("contentinfo");
		mContentId = contentInfo.mId;
		mChannelTitle = bundle.getString("channeltitle");
		isAttended = bundle.getBoolean("isAttended", false);

		// Only queues the first page request; timeStamp is still "0", so the response replaces the
		// list.
		getmHandler().sendEmptyMessage(COMMENT_GET); 

	}
	
	// 上拉加载，下拉刷新
	private class MyXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// The refresh indicator closes at once; the new rows arrive later through case 262168.
			lvComment.onRefreshComplete();
			lvComment.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			// Resetting the cursor makes the response replace the list instead of appending to it.
			timeStamp = "0";
			getmHandler().sendEmptyMessage(COMMENT_GET);
		}

		@Override
		public void onLoadMore() {
			// Keeps the current timeStamp, so the request asks for the page after the last one
			// loaded.
			getmHandler().sendEmptyMessage(COMMENT_GET);
		}
	}
	
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case COMMENT_WRITE: //写评论，发送
			// Missing or empty text sends nothing.
			if (msg.obj != null && ((String) msg.obj).length() > 0) {
				String comment = (String) msg.obj;

				ChannelContentCommentEvent req = new ChannelContentCommentEvent(mContentId, comment);
				ChannelCommentRsp rsp = new ChannelCommentRsp(); 
				sendHttpMsg(req,rsp);
			}
			break; 
		case COMMENT_REPLY_WRITE_SEND: //写评论的回复，发送
			if (msg.obj != null && ((String) msg.obj).length() > 0) {
				String reply = (String) msg.obj;
				 ChannelContentCommentReplyEvent req;
				// replyPisition -1 addresses the comment's author (userId); any other value
				// addresses that reply's cuserid, both under the same commid.
				if (replyPisition != -1) {
					//回复回复
					req =  new ChannelContentCommentReplyEvent( ReplyCommentInfo.replys.get(replyPisition).cuserid, mContentId, ReplyCommentInfo.commid,  reply);
				} else {
					//回复评论
					req =  new ChannelContentCommentReplyEvent( ReplyCommentInfo.userId, mContentId, ReplyCommentInfo.commid,  reply);
				}
				ChannelCommentReplyRsp rsp = new ChannelCommentReplyRsp();
				sendHttpMsg(req, rsp);
			}
			break; 
		case COMMENT_GET: { //获取评论
			GetCommentListEvent req = new GetCommentListEvent(mContentId, timeStamp);
			GetChannelCommentRsp rsp = new GetChannelCommentRsp(); 
			sendHttpMsg(req, rsp);
		} break; 
		case 3: { //获取评论下回复
			int position = (Integer) msg.obj;
			ChannelCommentInfo info = (ChannelCommentInfo)adapter.getItem(position);

			if (info != null) {
				GetCommentReplyListEvent req; 
				// A comment whose reply cursor is null or blank starts its replies from "0".
				if (info.replyTimeStamp != null && info.replyTimeStamp.trim().length() > 0) {
					req = new GetCommentReplyListEvent(info.commid, info.replyTimeStamp);
				} else {
					req = new GetCommentReplyListEvent(info.commid, "0");
				}
				// The response object is given the comment itself; on success case 262169 only
				// calls notifyDataSetChanged, with nothing copied here.
				GetChannelCommentReplyRsp rsp = new GetChannelCommentReplyRsp(info); 
				sendHttpMsg(req, rsp);
			} else {
				L.d(TAG, "error: COMMENT_REPLY_GET, ChannelCommentInfo is null");
			}
		} break;
		case 4: { //点击回复
			if (!isAttended) { //未关注
				showToast(R.string.channel_comment_need_attention);
				
			} else { //已关注
				// arg1 is the comment row and arg2 the reply index, -1 for the comment itself; the
				// input bar opens with the name of whoever is being answered.
				commentPosition = msg.arg1;	//评论位置
				replyPisition = msg.arg2;		//回复的位置
				ReplyCommentInfo = (ChannelCommentInfo) adapter.getItem(commentPosition);

				if (ReplyCommentInfo != null) {
					if(replyPisition != -1) {
						vInput.showEditText(ReplyCommentInfo.replys.get(replyPisition).creator);
					}else {
						vInput.showEditText(ReplyCommentInfo.creator); 
					}
				} else {
					L.d(TAG, "error: COMMENT_REPLY_GET, ChannelCommentInfo is null");
				}
			}
		} break;
		case 262168: { //获取评论的返回
			GetChannelCommentRsp rsp= ((GetChannelCommentRsp) msg.obj);
			// A failed response leaves the list, count and cursor as they are.
			if(!rsp.isOK() ){
				break;
			}
			mContentNum = rsp.getCount(); 
			ChannelDB.getInstance().updateContentCommentCount(mContentId, mContentNum);
			// Fewer than 10 rows are taken as the last page and turn pull-up loading off; 10 or
			// more leave it on.
			if (rsp.getList().size() < 10) {
				lvComment.setPullLoadEnable(false); 
			} else {
				lvComment.setPullLoadEnable(true); 
			}
			// Example: on a first load with cursor "0" and 10 rows, the old rows are cleared, the
			// list is replaced and a new adapter is set. A later page of 10 takes the else branch:
			// sizeOld is 10, the list grows to 20, and setSelection(10) puts the first new row at
			// the top.
			if (timeStamp.equals("0")) {
				timeStamp = rsp.getTimeStamp(); 
				// Clearing and notifying before the swap empties what the current adapter shows,
				// so an empty response leaves only the empty hint visible after the break.
				commentInfos.clear();
				adapter.notifyDataSetChanged();
				commentInfos = rsp.getList(); 
				if (commentInfos.size() > 0) {
					lvComment.setVisibility(View.VISIBLE);
					tvEmpty.setVisibility(View.GONE);
				} else {
					tvEmpty.setVisibility(View.VISIBLE);
					tvEmpty.bringToFront();
					break;
				}
				// A new adapter is needed because commentInfos now points to a different list
				// object, and it also picks up the new count.
				adapter = new ChannelCommentAdapter(commentInfos, mActivity, contentInfo, mContentNum,getmHandler());
				lvComment.setAdapter(adapter); 
			} else {
				int sizeOld = commentInfos.size();
				timeStamp = rsp.getTimeStamp(); 
				commentInfos.addAll(rsp.getList()); 
				if (commentInfos.size() > 0) {
					lvComment.setVisibility(View.VISIBLE);
					tvEmpty.setVisibility(View.GONE);
				} else {
					tvEmpty.setVisibility(View.VISIBLE);
					tvEmpty.bringToFront();
					break;
				}
				adapter = new ChannelCommentAdapter(commentInfos, mActivity, contentInfo, mContentNum,getmHandler());
				lvComment.setAdapter(adapter); 
				lvComment.setSelection(sizeOld);
			}
		} break;
		case 262166: { //写评论的返回
			ChannelCommentRsp rsp= ((ChannelCommentRsp) msg.obj);
			if(rsp.isOK() ){
				// A written comment is shown by reloading from the first page.
				timeStamp = "0"; 
				getmHandler().sendEmptyMessage(COMMENT_GET);
			}else {
				showToast(rsp.getResultmessage());
			}
		} break;
		case 262169: { //获取评论下回复的返回
			GetChannelCommentReplyRsp rsp = ((GetChannelCommentReplyRsp) msg.obj);
			if(rsp.isOK() ){
				adapter.notifyDataSetChanged();
			}
		} break;
		case 262176: { //写评论的回复的返回
			ChannelCommentReplyRsp rsp= ((ChannelCommentReplyRsp) msg.obj);
			if(rsp.isOK() ){
				// A sent reply is shown by reloading the replies of the comment at commentPosition
				// through code 3.
				Message msg2 = new Message();
				msg2.what = 3; 
				msg2.obj = commentPosition;
				getmHandler().sendMessage(msg2);
			}else {
				showToast(rsp.getResultmessage());
			}
		} 
		default:
			break;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mobark_pad_fragment_channel_comment,container,false);
		return view;
	}
	
	/**
	 * 数据回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only SHOW_INPUT_DIALOG with RESULT_OK is handled; the "isReply" extra picks code 5 over
		// code 1, and the "input" extra becomes the text.
		switch (requestCode) {
		case SHOW_INPUT_DIALOG:
			if (resultCode == Activity.RESULT_OK) {
				if (data.getBooleanExtra("isReply", false)) {
					Message msg = new Message();
					msg.what = COMMENT_REPLY_WRITE_SEND; 
					msg.obj = data.getStringExtra("input");
					getmHandler().sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = COMMENT_WRITE; 
					msg.obj = data.getStringExtra("input");
					getmHandler().sendMessage(msg);
				}
			}
			break;
	     default:
	    	 break;
		}
	}
	
	
}
