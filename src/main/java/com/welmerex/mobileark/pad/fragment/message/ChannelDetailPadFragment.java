/*
 * Shows one channel's details from its arguments, lets the user attend or unattend it, and opens
 * its content list. The attention state lives in info.isAttention, and refreshAttention turns it
 * into isAttended and the state of the two buttons. Attending or unattending goes through ATTEND
 * or DEATTEND, then the response under 1046, then on success a channel list reload tagged 8888
 * whose result updates ChannelDB. That last step either finishes with a result after an unattend
 * or opens the content list after an attend, and onFragmentResult can later reset the state to not
 * attended.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.ChannelAttentionEvent;
import com.welmerex.mobileark.net.event.GetChannelListEvent;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.rsp.ChannelAttantionRsp;
import com.welmerex.mobileark.net.rsp.GetChannelListRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.ui.activity.im.channel.ContentListActivity;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;

public class ChannelDetailPadFragment extends BasePadFragment implements IFragmentCallbackEvent{
	private final String TAG = ChannelDetailPadFragment.class.getSimpleName();
	private TextView channel_code;
	private TextView channel_attend;
	private TextView channel_deattend;
	private TextView channel_name;
	private TextView channel_function;
	private ImageView channel_img;
	private RelativeLayout history_view;
	private DisplayImageOptions options;
	private CMSChannelInfo info;
	protected ImageLoader imageLoader ;
	/**
	 * Local handler codes; 1046 and 8888 are the response codes handled in initHandler.
	 */
	private static final int ATTEND = 1;
	private static final int DEATTEND = 2;
	/**
	 * Put under REQUEST_CODE in the result bundle when the channel is unattended.
	 */
	public static final int request_code = 1;
	public static final String REQUEST_CODE="REQUEST_CODE";
	/**
	 * Last content fragment built; openContent pushes this field on a pad, so it must be set just
	 * before each call.
	 */
	private ContentPadFragment fragment;
	/**
	 * The arguments bundle, kept so the attention requests can read "channelCode" again.
	 */
	private Bundle it;
	/**
	 * From the "fromcontent" argument: when true, entering an attended channel finishes this
	 * screen instead of opening another content list.
	 */
	private boolean fromContentList;
	private boolean isAttended;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.mobark_img_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
		imageLoader= ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.mobark_pad_fragment_channeldetail, container,
				false);
		return rootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		L.d(TAG, "onViewCreated");
		setLeftOnClose(true);
		channel_img = (ImageView) view.findViewById(R.id.channel_img);
		channel_name = (TextView) view.findViewById(R.id.channel_name);
		channel_code = (TextView) view.findViewById(R.id.channel_code);
		channel_function = (TextView) view.findViewById(R.id.function_content);
		channel_attend = (TextView) view.findViewById(R.id.channel_attend_btn);
		channel_deattend = (TextView) view.findViewById(R.id.channel_deattend_btn);
		history_view = (RelativeLayout) view.findViewById(R.id.history_layout);
		init();
		initListner();
	}

	private void initListner() {
		channel_attend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button enters the channel when attended and asks to attend otherwise.
				if (isAttended) {
					if(fromContentList){
						finish();
					}else{
						Bundle bundle = new Bundle(); 
						bundle.putString("channelcode", info.channelCode); 
						bundle.putString("channelname", info.channelName); 
						bundle.putString("channelhead", info.logoUrl); 
						bundle.putBoolean("isAttended", true);
						fragment = new ContentPadFragment(); 
						fragment.setArguments(bundle); 
						openContent(bundle);
					}
				} else {
					
					getmHandler().sendEmptyMessage(ATTEND);
				}
			}
		});
		channel_deattend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getmHandler().sendEmptyMessage(DEATTEND);
				
			}

		});

		history_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(); 
				bundle.putString("channelcode", info.channelCode); 
				bundle.putString("channelname", info.channelName); 
				bundle.putString("channelhead", info.logoUrl); 
				// Opens the history list with the current attention state, whether attended or
				// not.
				bundle.putBoolean("ISHISTORY", true);
				bundle.putBoolean("isAttended", isAttended);
				fragment = new ContentPadFragment(); 
				fragment.setArguments(bundle); 
				openContent(bundle);
			}
		});

	}

	/** The channel's content: in the right frame on a pad, as its own screen on a phone. */
	private void openContent(Bundle bundle) {
		// On a phone the fragment field goes unused and the bundle becomes the activity's extras.
		if (ActivityUtil.isPad(mActivity)) {
			pushToRightFrame(fragment);
		} else {
			startActivity(new Intent(mActivity, ContentListActivity.class).putExtras(bundle));
		}
	}

	private void init() {
		info = new CMSChannelInfo();

		it = getArguments();
		fragment = null;

		// Reads camel-case keys ("channelName", "channelCode", ...), unlike the lower-case keys
		// written for ContentPadFragment.
		info.channelName=it.getString("channelName");
		info.channelCode=it.getString("channelCode");
		info.logoUrl=it.getString("logoUrl");
		info.description=it.getString("description");
		info.channelType=it.getString("channelType");
		info.isAttention=it.getString("isAttention");
		info.summary=it.getString("summary");
		fromContentList	=	it.getBoolean("fromcontent",false);
		setTitle(it.getString("channelName"));
		// The logo path from the arguments is appended to MOSSSL_URL plus "/files".
		imageLoader.displayImage(GlobalSet.MOSSSL_URL + "/files"
				+ it.getString("logoUrl"), channel_img, options);
		channel_name.setText(it.getString("channelName"));
		channel_code.setText(Utils.getString(R.string.channal_code) + it.getString("channelCode"));
		channel_function.setText(it.getString("summary"));
		refreshAttention();
	}

	private void refreshAttention() {
		// Only "1" counts as attended; null or any other value does not.
		if ("1".equals(info.isAttention)) {
			// 已关注
			isAttended = true;
		} else {
			// 未关注
			isAttended = false;
		}
		if (isAttended) {
			// 已关注
			
			channel_attend.setText(Utils.getString(R.string.channal_attend_enter)); 
			// 频道类型为1时才可取消关注
			if ("1".equals(info.channelType)) {
				channel_deattend.setVisibility(View.VISIBLE); 
			} else {
				channel_deattend.setVisibility(View.GONE); 
			}
			
		} else {
			// 未关注
			channel_attend.setText(Utils.getString(R.string.channal_attend)); 
			channel_deattend.setVisibility(View.GONE); 
			
		}
	}
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case ATTEND: {
			showProgressBar();
			ChannelAttentionEvent req = new ChannelAttentionEvent();
			ChannelAttantionRsp rsp = new ChannelAttantionRsp();
			// "1" asks to attend here and "0" in DEATTEND asks to unattend; both name the channel
			// by its argument code.
			req.setAttention("1");
			req.setChannelCode(it.getString("channelCode"));
			sendHttpMsg(req, rsp);
		} break;
		case DEATTEND: {
			showProgressBar();
			ChannelAttentionEvent req = new ChannelAttentionEvent();
			ChannelAttantionRsp rsp = new ChannelAttantionRsp();
			req.setAttention("0");
			req.setChannelCode(it.getString("channelCode"));
			sendHttpMsg(req, rsp);
		} break;
		case 1046:{ // 关注/取消关注的返回
			hideProgressBar();
		    // Only a ChannelAttantionRsp is handled; on failure the server message is shown and
		    // the current state is kept.
		    if((msg.obj instanceof ChannelAttantionRsp)){
		    	ChannelAttantionRsp rsp=(ChannelAttantionRsp)msg.obj;
				if(rsp.isOK()){
					GetChannelListEvent req = new GetChannelListEvent();
					GetChannelListRsp channleRsp=new GetChannelListRsp();
					// The reload is tagged 8888 so that its response is handled under case 8888.
					channleRsp.setMsgno(8888);
					sendHttpMsg(req, channleRsp);
				}else{
					showToast(rsp.getResultmessage());
				}
				
			}
		} break;
		case 8888: {
			if((msg.obj instanceof ResponseMsg)){
				GetChannelListRsp rs=(GetChannelListRsp)msg.obj;
				Log.e(TAG, rs.getList().toString()+" "+rs.getMsgno());
				if(rs.isOK()){
					ChannelDB.getInstance().updateChannel(rs.getList());
					// isAttended still holds the state from before the request. true means this
					// was an unattend, because DEATTEND is only shown to attended users, so the
					// channel is removed from ChannelDB and the caller gets request_code.
					if(isAttended){
						ChannelDB.getInstance().delete(info.channelCode);
						Bundle bundle=new Bundle();
						bundle.putInt(REQUEST_CODE, request_code);
						putResultBundle(bundle);
						finish();
					}else{
						Bundle bundle = new Bundle(); 
						bundle.putString("channelcode", info.channelCode); 
						bundle.putString("channelname", info.channelName); 
						bundle.putString("channelhead", info.logoUrl); 
						bundle.putBoolean("isAttended", true);
						fragment = new ContentPadFragment(); 
						// Only this path registers for onFragmentResult, so only a content list
						// opened right after attending can reset the state here.
						fragment.setResultListener(this);
						fragment.setArguments(bundle); 
						openContent(bundle);
						// The state is set by hand rather than through refreshAttention, because
						// info.isAttention still holds the old value.
						isAttended=true;
						channel_attend.setText(Utils.getString(R.string.channal_attend_enter)); 
						channel_deattend.setVisibility("1".equals(info.channelType) ? View.VISIBLE : View.GONE);
					}
				}
			}
			
		} break;
		default:
			break;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFragmentResult(Bundle args) {
		info.isAttention = "0";
		refreshAttention();
	}

	

}
