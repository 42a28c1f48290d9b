/*
 * Drives the message list of one chat screen: it holds received and sent messages, turns each into
 * a left-side (other sender) or right-side (own account) row, and wires each row's taps, long
 * presses and popup menus. addData collects sender details and appends a batch to noticeDatas, and
 * getView reads that list back to front so the list's first element ends up at the bottom row.
 * Rows for images, voice, files, short videos, locations, shared documents and text each show
 * their own sub-views and hide the rest, because recycled rows keep the state of the last message
 * they showed. Voice playback runs through two shared static MediaPlayers with the proximity
 * sensor: moving the phone to the ear switches output to the earpiece and replays the current clip
 * from the start.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mcm.DocBiz;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.PhotoViewActivity;
import com.welmerex.mobileark.ui.activity.TransformInfoActivity;
import com.welmerex.mobileark.ui.activity.im.IMEnlargeActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mobileark.ui.widget.ChatPopup;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.MyURLSpan;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * List adapter that also listens to the proximity sensor, so one instance both builds rows and
 * reroutes voice playback while a clip plays.
 */
@SuppressLint("NewApi")
public class ChatMsgViewAdapter extends BaseAdapter implements SensorEventListener {
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

	/**
	 * What audioHandler receives from onSensorChanged when the phone comes near the face; it makes
	 * rePalyAudio run on the handler's thread.
	 */
	private static final int AUDIO_CHANGED = 3;// 音频输出更改

	/**
	 * 常量
	 */
	public static final int IM_PHOTO_CHANGE = 9528;
	// 两个MediaPlayer 对象，第二个用于切换输出后重新播放
	private static MediaPlayer mMediaPlayerr = new MediaPlayer();
	/**
	 * Used only by rePalyAudio; mMediaPlayerr plays clips started by a tap. Both players are
	 * static, so every adapter instance shares them, and any play path stops both before starting
	 * one.
	 */
	private static MediaPlayer mMediaPlayer1 = new MediaPlayer();
	/**
	 * Local file path of the clip now playing, or empty when none plays. A tap on the same path
	 * while a player runs stops it instead of restarting; completion handlers and stopVoicePlay
	 * clear it.
	 */
	private static String playingPath = "";
	/**
	 * Maps a clip's file path to the frame animation shown on its bubble, so stopVoicePlayAnim,
	 * which is static, can stop and rewind the animation for a path without access to the row.
	 */
	private static volatile HashMap<String, AnimationDrawable> audioPathAnimMap = new HashMap<String, AnimationDrawable>();
	/**
	 * Values returned by getItemViewType; the list keeps a separate recycle pool per type, so a
	 * left-layout view is never handed back for a right-side message.
	 */
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private static final int TYPE_COUNT = 2;
	/**
	 * 变量
	 */
	public static String chatID = "";
	/**
	 * Set by addData from the first message of each batch; both fields are public static, so their
	 * values are shared by every adapter instance.
	 */
	public static Long lastNoticetime = 0L;
	public static boolean isLastOtherNotice = false;//最后一条消息是不是别人发的
	/**
	 * Used for inflating, starting activities, broadcasts and resources; the popup menus cast it
	 * to Activity for startActivityForResult, so it must be an Activity there.
	 */
	private Context context;
	/**
	 * Shared static audio manager taken from the application context in initData; every speaker,
	 * mode and focus change in this class goes through it.
	 */
	public static AudioManager audioManager = null;// 声音管理
	private static SensorManager _sensorManager = null;
	/**
	 * Gate for rePalyAudio; stopVoicePlay sets it to false and nothing in this class sets it back
	 * to true.
	 */
	public static boolean isneedRePalay = true;
	/**
	 * Speakerphone state read once in initData; resetAudioMode and stopVoicePlay write it back
	 * when playback ends.
	 */
	public static boolean isSpeakerphoneOn = false;
	/**
	 * Message id to true makes a delivered short-video row start playing inline as soon as it is
	 * bound; the completion handler resets it to false.
	 */
	public static HashMap<String, Boolean> isPlayVideo = new HashMap<String, Boolean>();//是否播放视频
	/**
	 * Message id to true while that short video plays inline; a left-side row in this state skips
	 * rebinding its video views so a refresh does not stop the player.
	 */
	public static HashMap<String, Boolean> isPlaying = new HashMap<String, Boolean>();

	private MessageChatActivity mActivity;

	private XListView listView;

	private LayoutInflater mInflater;

	/**
	 * Messages in the order they were added, shown in reverse: index i appears at list position
	 * dataSize - 1 - i.
	 */
	private List<YuntxBaseMsg> noticeDatas = new ArrayList<YuntxBaseMsg>();

	/**
	 * Sender details keyed by IM account, filled by addallEnterDetailInfo, by mPersionHandler when
	 * results come back later, and by getView for senders not yet looked up.
	 */
	public HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>(); // 联系人

	ClipboardManager clip;

	/**
	 * One popup shared by all rows; each long press installs a fresh item listener before showing
	 * it, so the latest long press decides what the items do.
	 */
	private ChatPopup titlePopup;

	/**
	 * Count of noticeDatas taken after the last append; getItem, getItemViewType, getView and the
	 * position lookups index with it. clearData does not change it.
	 */
	private int dataSize;

	private String groupId;

	/**
	 * Emoji-converted text per message id, so EmojiConfigUtil parses a message's text only on its
	 * first bind.
	 */
	private HashMap<String, SpannableString> spannableStringList = new HashMap<String, SpannableString>(); // 消息里的表情
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// 获取自己的用户id
	private String minLoginName = IMUtil.getMineLoginName();

	/**
	 * Image bubble edge length, two fifths of the screen width; the longer side of a thumbnail is
	 * scaled to it.
	 */
	private int width;

	// 音频条最大长度
	private int audioMaxWidthdip ;
	// 音频条最小长度
	private int audioMinWidthdip;
	// 头像
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mobark_icon_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new CircleBitmapDisplayer()).build();

	// 缩略图
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mobark_icon_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Used for the static map previews; unlike options it has no circle displayer and falls back
	 * to a small placeholder image.
	 */
	private DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mobark_img_small_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Scratch value shared by all text rows: it holds either the cached emoji text or the rebuilt
	 * link text for the row being bound.
	 */
	private SpannableString spannableString;

	/**
	 * Proximity sensor read by onSensorChanged; registered only while a clip plays and
	 * unregistered by cancleSensor.
	 */
	private Sensor mProximiny = null;
	private float f_proximiny;
	/**
	 * Created in initHandler on the constructing thread; carries AUDIO_CHANGED so the replay runs
	 * there.
	 */
	private Handler audioHandler;
//语音的前后台切换
	private ViewHolder reViewHolder = null;
	/**
	 * Side of the clip last tapped and its row; rePalyAudio uses them to pick the animation and
	 * the view to animate.
	 */
	private boolean isme = false;
	private int test = 0;
	/**
	 * Replaced on every short-video play or bind, but never attached: each VideoView gets a null
	 * controller, so no system play controls appear.
	 */
	private MediaController mMediaCtrl;

	/**
	 * 优化方式1
	 * 
	 */
	public static class ViewHolder {
		/**
		 * Caches every sub-view a row may need, set once when the view is inflated and stored as
		 * its tag; both layouts share the class, but each fills only the fields its layout has.
		 */
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public TextView tvheadimage;
		public ImageView ivheadimage;
		public ImageView tvContentImg;
		public TextView tv_progress;
		public ImageView ivSendFailde;
		public LinearLayout llMessage_audio_layout;
		public LinearLayout llaudiobackgrooundlength;
		public TextView tvAudioTimeLength;
		public View audio_antt_view;
		public View audio_unread_notify;
		/**
		 * Found only in the right-side layout; left-side holders leave it null, so only the
		 * sent-message branch touches it.
		 */
		public ProgressBar content_progressBar; // 发送进度
		public LinearLayout llMessageFile;
	    public ImageView ivMessageFilePreview;
	    public TextView tvMessageFileName;
	    public TextView tvMessageFileSize;
	    public TextView tvMessageFileState;
	    public ProgressBar pbMessageFileUploading;
	    /**
	     * Read receipt label, right-side layout only; setReadView decides what it shows.
	     */
	    public TextView tv_otherIsRead;
		public RelativeLayout ll_message_short_view;
		public ImageView video_img;
		public Button mobark_playVideo;
		public RelativeLayout mobark_video_play_lay;
		public VideoView mobark_video_view;
		public RoundProgressBar mobark_short_video_progress;
		public LinearLayout llMessageLocation;
		public ImageView ivMessageLocation_Preview;
		public TextView tvMessageLocationAddress;
		public RelativeLayout rlChatmsg;
		public LinearLayout llGroupChange;
		public TextView tvGroupChange;
		/**
		 * Left-side layout only; made visible instead of the user name when the chat has no group
		 * id.
		 */
		public TextView tv_fillName;
		
		@Override
		public Object clone() throws CloneNotSupportedException {
			ViewHolder b = null; 
			b = (ViewHolder) super.clone();
			return b ;
		}
		
		
	}

	/**
	 * Receives contact details that ContactFrameworkManager looks up after addallEnterDetailInfo
	 * returns in online mode, then redraws the list so names and avatars appear.
	 */
	Handler mPersionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Code 1111 carries an ArrayList of EnterDetailInfo in obj; each entry is stored under
			// its IM account, and a null list is ignored without a redraw.
			case 1111:
				EnterDetailInfo enterDetailInfo = new EnterDetailInfo();
				ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
				persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
				if (persioninfos != null) {
					for (int i = 0; i < persioninfos.size(); i++) {
						EnterDetailInfo personDetailInfo = persioninfos.get(i);
						persondetail.put(personDetailInfo.im_account,
								personDetailInfo);
						// The same details also go into the static map of ImMessageListAdapter, so
						// a sender looked up here is known there too.
						ImMessageListAdapter.persondetail.put(
								personDetailInfo.im_account, personDetailInfo);
					}
					notifyDataSetChanged();
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only stores the list view; nothing else in this class reads it.
	 */
	public void setListView(XListView xlistView) {
		listView = xlistView;
	}

	/**
	 * 构造方法
	 * @param context
	 * @param groupId
	 * @param activity
	 */
	public ChatMsgViewAdapter(Context context, String groupId,
			MessageChatActivity activity) {

		// initData must run before initHandler and before any bind, because getView and the audio
		// code read the widths, popup, audio manager and sensor it creates.
		this.context = context;
		mActivity = activity;
		this.mInflater = LayoutInflater.from(context);

		this.groupId = groupId;

		initData();
		initHandler();
	}

	/**
	 * The handler is built here rather than at the field so it binds to the thread running the
	 * constructor, normally the UI thread where rePalyAudio touches views.
	 */
	private void initHandler() {
		audioHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case AUDIO_CHANGED:
					rePalyAudio();
					break;
				}
			}
		};
	}

	/**
	 * 获取语音的宽度
	 */
	private void initData() {
		// Voice bubble width bounds: on a 1080-pixel screen the maximum is 540 and the minimum
		// 180; getAudioBkSize maps a duration into this range.
		audioMaxWidthdip = getScreenWidthSzie(context)/2;
		audioMinWidthdip = getScreenWidthSzie(context)/6;
		DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();//手机屏幕尺寸
		// On a 1080-pixel-wide screen this gives 1080 * 2 / 5 = 432 pixels.
		width = mDisplayMetrics.widthPixels * 2 / 5;
		// 弹出菜单 popWindow的宽度和高度
		int width = ActivityUtil.dip2px(context, 120.0F);
		int height = ActivityUtil.dip2px(context, 41.0F);
		// The local width and height declared just above shadow the field; they size the popup
		// menu at 120 by 41 dp, converted to pixels.
		titlePopup = new ChatPopup(context, width, height);
		clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);// 复制使用
		
		//音频
		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// Saved so playback can switch the speaker freely and restore the user's previous setting
		// afterwards.
		isSpeakerphoneOn = audioManager.isSpeakerphoneOn();//默认的音频条输出状态保存
		_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// May be null on devices without a proximity sensor; onSensorChanged reads its maximum
		// range.
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * 添加一层消息
	 * @param mNotices
	 */
	public void addData(List<YuntxBaseMsg> mNotices) {
		// The batch's first message decides chatID, which later becomes the folder for image
		// thumbnails; a null or empty batch changes nothing and adds nothing.
		if (mNotices != null && mNotices.size() > 0) {
			chatID = IMUtil.getImFileChatId(mNotices.get(0));//获取存储路径
		}

		if (mNotices != null && mNotices.size() > 0) {
			// lastNoticetime and isLastOtherNotice describe the batch's first message, which is
			// the message shown at the bottom once appended: position dataSize - 1 - index, with
			// index 0 giving the last position.
			lastNoticetime = mNotices.get(0).getTimestamp();
			if (!mNotices.get(0).getFrom().equals(IMUtil.getMineLoginName())) {
				isLastOtherNotice = true;
			} else {
				isLastOtherNotice = false;
			}
			
			// Sender lookup and the append both happen inside this call, so addData is the only
			// path by which messages enter the list.
			addallEnterDetailInfo(mNotices);//获取发送消息的用户详细信息
		}
	}


	/**
	 * 获取所有的发送消息人的信息 存入HashMap <br/>
	 * 1 收集发送人的账号 <br/>
	 * 2 获取人员详细的信息<br/>
	 * 3 一次性存储到HashMap
	 * @param mNotices
	 */
	private void addallEnterDetailInfo(List<YuntxBaseMsg> mNotices) {
		// Fetches details for every sender in the batch, stores them by IM account, then appends
		// the batch and refreshes dataSize; the lookup runs before the append, so the list grows
		// only after it returns.
		int mNoticesSize = mNotices.size();
		ArrayList<EnterDetailInfo> personDetailInfoList = new ArrayList<EnterDetailInfo>(); 
		// Online mode sends one comma-separated request; senders who appear several times appear
		// several times in the string, and the handler may deliver results after this method
		// returns.
		if (GlobalConfig.mdatatypeisonline) {
			String accountlistString = "";
			for (int i = 0; i < mNoticesSize; i++) {
				String imc = mNotices.get(i).getFrom();
				String name = imc+",";
				accountlistString += name;
			}
			if(StringUtils.areNotEmpty(accountlistString) && accountlistString.length()>0){
				// Drops the trailing comma: senders a and b give "a,b," and then "a,b".
				accountlistString = accountlistString.substring(0, accountlistString.length()-1);
				EnterDetailInfo personDetailInfo = new EnterDetailInfo();
				// The second argument is the logged-in account joined to the enterprise id with
				// "@"; mPersionHandler is passed so late results can reach the map.
				personDetailInfoList = ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(accountlistString,Global.getInstance().getPersonInfo().getAccount()+"@"+Global.getInstance().getSettinfo().getEcid(), mPersionHandler);
				if (personDetailInfoList != null && personDetailInfoList.size() > 0) {
					for (int i = 0; i < personDetailInfoList.size(); i++) {
						personDetailInfo = personDetailInfoList.get(i);
						String imacount = personDetailInfo.im_account;
						persondetail.put(imacount, personDetailInfo);
					}
				}
			}
		} else {
			// Offline mode looks up only senders of messages whose body type is 0, through a
			// single batch query to the local contact store.
			ArrayList<String> accountList = new ArrayList<String>();
			for (int i = 0; i < mNoticesSize; i++) {
				// 判断 当类型为人的时候<br/>
				if (mNotices.get(i).getMessagebodytype() == 0) {
					String imc = mNotices.get(i).getFrom();
					accountList.add(imc);
				}
			}
			if (accountList != null && accountList.size() > 0) {
				EnterDetailInfo personDetailInfo = new EnterDetailInfo();
				personDetailInfoList = ContactFrameworkManager.getContactInstance().getMembersByIMAccountsUNControl(accountList);
				if (personDetailInfoList != null && personDetailInfoList.size() > 0) {
					for (int i = 0; i < personDetailInfoList.size(); i++) {
						personDetailInfo = personDetailInfoList.get(i);
						String imacount = personDetailInfo.im_account;
						persondetail.put(imacount, personDetailInfo);
					}
				}
			}
		}
		// Appends at the end, which getItem shows at the top, so a later batch lands above the
		// rows already shown.
		noticeDatas.addAll(mNotices);
		dataSize = noticeDatas.size();

	}

	/**
	 * Empties the list only; persondetail, the emoji cache and dataSize keep their values until
	 * the next addData.
	 */
	public void clearData() {
		if (noticeDatas != null) {
			noticeDatas.clear();
		}
	}

	@Override
	public int getCount() {
		return noticeDatas.size();
	}

	/**
	 * Reverses the order: with 5 messages, position 0 returns index 4 and position 4 returns index
	 * 0.
	 */
	@Override
	public Object getItem(int arg0) {
		return noticeDatas.get(dataSize - 1 - arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Messages from any account other than the logged-in one use the left layout; the comparison
	 * uses the login name read when the adapter was created.
	 */
	@Override
	public int getItemViewType(int position) {
		YuntxBaseMsg notice = noticeDatas.get(dataSize - 1 - position);
		if (!notice.getFrom().equals(minLoginName)) {
            return TYPE_LEFT;
        } else {
            return TYPE_RIGHT;
        }
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	/**
	 * Builds or reuses the row for one position: it picks the layout by sender, fills a ViewHolder
	 * once per inflated view, shows the sub-view for the message kind, then sets the avatar,
	 * send-failed icon, time label and avatar actions.
	 */
	@Override
	public View getView(int position, View convertView,
			final ViewGroup parent) {

		L.d(TAG, "==============================getView=======================");

		/**
		 * 1.正常消息 图片，分享文件，文本，语音
		 * 
		 * 2.更换群头像消息提示
		 */
		
		
		ViewHolder mViewHolder = null;
		
		// A position beyond dataSize returns the recycled view unchanged, which can be null.
		if(dataSize -1 - position < 0){
			return convertView;
		}
		
		// notice is captured by every listener set below, so each listener acts on the message
		// this row showed when it was bound.
		YuntxBaseMsg notice = noticeDatas.get(dataSize - 1 - position);
		long time = notice.getTimestamp();
		
		// This test matches getItemViewType, so a recycled convertView always has the holder type
		// for its branch.
		if (!notice.getFrom().equals(minLoginName)) {
			// The holder is built only for a freshly inflated view; a recycled view brings back
			// its tag.
			if(null == convertView){
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mobark_item_chatmsg_left, null);
				mViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime_left);
				mViewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
				mViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				mViewHolder.tvheadimage = (TextView) convertView.findViewById(R.id.tv_userhead_left);
				mViewHolder.ivheadimage = (ImageView) convertView.findViewById(R.id.iv_userhead_left);
				mViewHolder.tvContentImg = (ImageView) convertView.findViewById(R.id.tv_chatimg);
				mViewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_pic_progress);
				mViewHolder.ivSendFailde = (ImageView) convertView.findViewById(R.id.iv_send_failed);
				// 消息长度
				mViewHolder.llMessage_audio_layout = (LinearLayout) convertView.findViewById(R.id.message_audio_layout);
				mViewHolder.llaudiobackgrooundlength = (LinearLayout) convertView.findViewById(R.id.message_layout);
				mViewHolder.tvAudioTimeLength = (TextView) convertView.findViewById(R.id.audio_duration);
				
				mViewHolder.audio_antt_view = convertView.findViewById(R.id.audio_antt_view);
				mViewHolder.audio_unread_notify = convertView.findViewById(R.id.audio_unread_notify);
				
				/** 文件消息 **/
				// 文件消息处理
				mViewHolder.llMessageFile = (LinearLayout) convertView.findViewById(R.id.ll_message_file);
				mViewHolder.ivMessageFilePreview = (ImageView) convertView.findViewById(R.id.iv_message_file_preview);
				mViewHolder.tvMessageFileName = (TextView) convertView.findViewById(R.id.tv_message_file_name);
				mViewHolder.tvMessageFileSize = (TextView) convertView.findViewById(R.id.tv_message_file_size);
				mViewHolder.tvMessageFileState = (TextView) convertView.findViewById(R.id.tv_message_file_state);
				mViewHolder.pbMessageFileUploading = (ProgressBar) convertView.findViewById(R.id.pb_message_file_uploading);
				
				/**视频消息**/
				mViewHolder.ll_message_short_view = (RelativeLayout) convertView.findViewById(R.id.ll_message_short_view);
				mViewHolder.video_img = (ImageView) convertView.findViewById(R.id.video_img);
				mViewHolder.mobark_playVideo = (Button) convertView.findViewById(R.id.mobark_playVideo);
				mViewHolder.mobark_video_play_lay = (RelativeLayout) convertView.findViewById(R.id.mobark_video_play_lay);
				mViewHolder.mobark_short_video_progress = (RoundProgressBar) convertView.findViewById(R.id.mobark_short_video_progress);
				mViewHolder.mobark_video_view = (VideoView) convertView.findViewById(R.id.mobark_video_view);
				
				/** 位置消息 **/
				mViewHolder.llMessageLocation = (LinearLayout) convertView.findViewById(R.id.message_location_layout);
				mViewHolder.ivMessageLocation_Preview = (ImageView) convertView.findViewById(R.id.iv_location_preview);
				mViewHolder.tvMessageLocationAddress = (TextView) convertView.findViewById(R.id.tv_location_address);

				// 所有的聊天
				mViewHolder.rlChatmsg = (RelativeLayout) convertView.findViewById(R.id.allchatRelativelayout);
									
				mViewHolder.llGroupChange = (LinearLayout) convertView.findViewById(R.id.groupmsgdetail);
				mViewHolder.tvGroupChange = (TextView) convertView.findViewById(R.id.tv_groupdetail);
				
				mViewHolder.tv_fillName = (TextView) convertView.findViewById(R.id.tv_name_namefill);
				
				// Set once at inflate time: group chats show the sender's name above the bubble,
				// one-to-one chats show tv_fillName instead.
				if(groupId != null && groupId.length() > 0){
					mViewHolder.tvUserName.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.tv_fillName.setVisibility(View.VISIBLE);
				}
				
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Messages whose userdata YuntxImUtil.isFileDownloadData accepts and whose body type
			// is 1 show only the notice text; the whole bubble area is hidden.
			if (YuntxImUtil.isFileDownloadData(notice.getUserdata()) && 1 == notice.getMessagebodytype()) {
				// 群组变更提示消息
				mViewHolder.rlChatmsg.setVisibility(View.GONE);
				mViewHolder.llGroupChange.setVisibility(View.VISIBLE);
				mViewHolder.tvGroupChange.setText(notice.getText() != null ? notice.getText() : "");
			} else {
				mViewHolder.rlChatmsg.setVisibility(View.VISIBLE);
				mViewHolder.llGroupChange.setVisibility(View.GONE);
				// 图片类型
				if (2 == notice.getMessagebodytype()) {
					// Download status 1 means the image is still arriving: the bubble is fixed to
					// full width, the percentage shows and the old background is cleared so a
					// recycled row shows no stale picture.
					if (1 == notice.getMediadownloadstatus()) {
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mViewHolder.tvContentImg.getLayoutParams();
						param.width = width;
						mViewHolder.tvContentImg.setLayoutParams(param);

						mViewHolder.tv_progress.setVisibility(View.VISIBLE);
						mViewHolder.tv_progress.setText(notice.getProgress() + "%");
						if (Build.VERSION.SDK_INT >= 16) {
							mViewHolder.tvContentImg.setBackground(null);
						} else {
							mViewHolder.tvContentImg.setBackgroundDrawable(null);
						}
					} else {
						mViewHolder.tv_progress.setVisibility(View.GONE);
					}

					mViewHolder.tvContentImg.setVisibility(View.VISIBLE);
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);

					// Thumbnails are stored as "small_" plus the file name in the image folder for
					// chatID; if the file is missing or cannot be decoded, bitmap stays null.
					String path = IMUtil.getImageSavePath(chatID);
					Bitmap bitmap = null;
					if (new File(path + "small_" + notice.getFilename()).exists()) {
						bitmap = BitmapFactory.decodeFile(path + "small_" + notice.getFilename());
					}
					if (bitmap != null) {
						mViewHolder.tv_progress.setVisibility(View.GONE);
						// The longer side is scaled to width: with width 432, a 200 by 100
						// thumbnail becomes 432 by 216, and a 100 by 200 one becomes 216 by 432.
						if (bitmap.getWidth() >= bitmap.getHeight()) {
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mViewHolder.tvContentImg.getLayoutParams();
							param.width = width;
							param.height = width * bitmap.getHeight() / bitmap.getWidth();
							mViewHolder.tvContentImg.setLayoutParams(param);
						} else if (bitmap.getWidth() < bitmap.getHeight()) {

							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mViewHolder.tvContentImg.getLayoutParams();
							param.height = width;
							param.width = width * bitmap.getWidth() / bitmap.getHeight();
							mViewHolder.tvContentImg.setLayoutParams(param);
						}
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						if (Build.VERSION.SDK_INT >= 16) {
							mViewHolder.tvContentImg.setBackground(bd);
						} else {
							mViewHolder.tvContentImg.setBackgroundDrawable(bd);
						}
					} else {
						// Without a thumbnail the bubble falls back to the default icon at its own
						// size.
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mViewHolder.tvContentImg.getLayoutParams();
						param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						mViewHolder.tvContentImg.setLayoutParams(param);
						mViewHolder.tvContentImg.setBackgroundResource(R.drawable.mobark_work_icon_default);
					}
					mViewHolder.tvContentImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The full-size viewer opens only when the download status is 2; the
							// extra carries the bare file name and the whole message.
							if (notice.getMediadownloadstatus() == 2) {
								Intent intent = new Intent(context,PhotoViewActivity.class);
								intent.putExtra("IMG_PATH", notice.getFilename());
								
								intent.putExtra("IMINFORM", notice);
								context.startActivity(intent);								
							}
						}
					});
					// Menu items 2 to 4 delete by broadcast, forward to another system with
					// request code 19, or pass the saved file to another app; items 0 and 1 only
					// close the popup.
					mViewHolder.tvContentImg.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
									} else if (position == 1) {// 转发
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context, TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									} else if (position == 4) {// 转发到其他应用
										String path = IMUtil.getImageSavePath(chatID) + notice.getFilename();
										DocBiz.forwardDoc(context, path);
									}
									titlePopup.dismiss();
								}
							});
							// Only a downloaded image (status 2) gets the full menu; the flags are
							// read on each long press, so a download that finishes later changes
							// the menu.
							if (notice.getMediadownloadstatus() == 2) {
								titlePopup.showFileAsDropUpPic(v, width, true, false, false,false);
							} else {
								titlePopup.showFileAsDropUpPic(v, width, false, false, false,false);
							}
							// Returning false leaves the long press unconsumed, so the click
							// listener may also run when the finger lifts.
							return false;
						}
					});

				} else if (notice.getMessagebodytype() == 4) {
					// 语音
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					// Voice rows hide every other kind of sub-view, since the row may have shown
					// any kind before.
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.VISIBLE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					// 语音为0秒的时候 不显示语音消息
					if (notice.getDuration().equals("0\"")) {
						// Durations are text such as 5 followed by a double quote; a zero-second
						// clip hides the bubble, the duration text and the unread dot.
						mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					}
					// 设置消息宽度
					if (mViewHolder.llaudiobackgrooundlength != null) {
						// The bubble width grows with the duration; see getAudioBkSize for the
						// numbers.
						ViewGroup.LayoutParams layoutParams = mViewHolder.llaudiobackgrooundlength.getLayoutParams();
						if (layoutParams != null) {
							layoutParams.width = getAudioBkSize(notice.getDuration(),context);
						}else {
							layoutParams = new ViewGroup.LayoutParams(getAudioBkSize(notice.getDuration(),context),ViewGroup.LayoutParams.WRAP_CONTENT);
						}
						mViewHolder.llaudiobackgrooundlength.setLayoutParams(layoutParams);
					}
					
					if(notice.getDuration().equals("0\"")){
						mViewHolder.tvAudioTimeLength.setText("");
					}else{
						mViewHolder.tvAudioTimeLength.setText(notice.getDuration());
					}
					
					// Isplay 1 means the clip has been played; otherwise a red dot marks it
					// unread, except for zero-second clips.
					if (notice.getIsplay() == 1) {
						// 语音已播放显示
						mViewHolder.audio_unread_notify.setVisibility(View.GONE);
					} else {
						if (notice.getDuration().equals("0\"") ) {
							mViewHolder.audio_unread_notify.setVisibility(View.GONE);
						} else {
							mViewHolder.audio_unread_notify.setVisibility(View.VISIBLE);//未播放的红点
						}
					}
					// The tap handler is set for every bind, so it always refers to this row's
					// message.
					handleAudioPlayMusic(mViewHolder,notice, false);// 语音播放
					// 录音长按事件
					mViewHolder.llMessage_audio_layout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
									} else if (position == 1) {// 转发
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context, TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									} 
									titlePopup.dismiss();
								}
							});
							// Both branches show the same menu, so the message state has no effect
							// here.
							if (notice.getMessagestate() != 0 && notice.getMessagestate() != 2) {
								titlePopup.showAsDropUpPic(v, width, false, false,false);
							} else {
								titlePopup.showAsDropUpPic(v, width, false, false,false);
							}
							return false;
						}
					});
				} else if (notice.getMessagebodytype() == 3) {
					// 文件
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					// File rows show the file panel only; the type icon is chosen from the text
					// after the last dot.
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.VISIBLE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);

					String fileName = notice.getFilename();
					String fileSize = notice.getFilelength();
					// A missing size is read as 0 bytes so Long.parseLong gets a number;
					// non-numeric text would still fail.
					if (TextUtils.isEmpty(fileSize)) {
						fileSize = "0";
					}
					// Any failure choosing the icon, such as a null name, falls back to the
					// generic file icon; a name without a dot passes the whole name as its suffix.
					try {
						mViewHolder.ivMessageFilePreview.setImageResource(FileHelper.getImageBySuffix(fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length())));
					} catch (Exception e) {
						mViewHolder.ivMessageFilePreview.setImageResource(R.drawable.mobark_info_file_file);
					}
					mViewHolder.tvMessageFileName.setText(fileName);
					mViewHolder.tvMessageFileSize.setText(FileHelper.FormetFileSize(Long.parseLong(fileSize)));
					// 下载状态
					if (notice.getMediadownloadstatus() == 1) {
						// Status 1 downloading, 2 done, -1 failed, 0 not yet fetched; other values
						// leave the label as the recycled row had it.
						mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
						mViewHolder.pbMessageFileUploading.setProgress((int) notice.getProgress());
						mViewHolder.pbMessageFileUploading.setVisibility(View.VISIBLE);
					} else if (notice.getMediadownloadstatus() == 2) {
						mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_filehasdowned));
						mViewHolder.pbMessageFileUploading.setVisibility(View.GONE);
					} else if (notice.getMediadownloadstatus() == -1) {
						mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_filedownloadfail));
						mViewHolder.pbMessageFileUploading.setVisibility(View.GONE);
					} else if (notice.getMediadownloadstatus() == 0) {
						mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
						mViewHolder.pbMessageFileUploading.setVisibility(View.GONE);
					}
					mViewHolder.llMessageFile.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							notice.getFilename();
							String path = notice.getLocalpath();
							// A downloaded file whose local copy still exists opens directly;
							// otherwise the download dialog appears, also when the local file has
							// gone.
							if (notice.getMediadownloadstatus() == 2) {
								File file = new File(path);
								if (file.exists()) {
									Utils.openFile(file);//直接打开文件
								} else {
									IMUtil.fileDoladDialog(context, notice);
								}
							} else {
								IMUtil.fileDoladDialog(context, notice);
							}
						}
					});
					// For files, item 1 broadcasts a resend of the message id and item 4 forwards
					// the file from the chat file folder.
					mViewHolder.llMessageFile.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
									} else if (position == 1) {// 转发
										Intent intent = new Intent();
										intent.setAction("resend_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context, TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									} else if (position == 4) {// 转发到其他应用
										String path = IMUtil.getImFileSavePath(chatID) + notice.getFilename();
										DocBiz.forwardDoc(context, path);
									}
									titlePopup.dismiss();
								}
							});
							// Before the download finishes the popup is shown through
							// showAsDropUpPicOnlyDelete.
							if (notice.getMediadownloadstatus() == 2) {
								titlePopup.showFileAsDropUpPic(v, width, true, false, false,false);
							} else {
								titlePopup.showAsDropUpPicOnlyDelete(v, width, false, false);
							}
							return false;
						}
					});
				} else if (notice.getMessagebodytype() == 13) { // 小视频
					// While this message's video is playing inline, only the unrelated sub-views
					// are hidden and the video views are left alone, so the player keeps running.
					if (isPlaying.containsKey(notice.getMessageid())
							&& isPlaying.get(notice.getMessageid())) {
						mViewHolder.tvContent.setVisibility(View.GONE);
						mViewHolder.tv_progress.setVisibility(View.GONE);
						mViewHolder.tvContentImg.setVisibility(View.GONE);
						mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
						mViewHolder.llMessageFile.setVisibility(View.GONE);
						mViewHolder.llMessageLocation.setVisibility(View.GONE);
					} else {
						// Idle video rows show the thumbnail with the play button, with the inline
						// player and progress ring hidden.
						mViewHolder.tvContent.setVisibility(View.GONE);
						mViewHolder.tv_progress.setVisibility(View.GONE);
						mViewHolder.tvContentImg.setVisibility(View.GONE);
						mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
						mViewHolder.llMessageFile.setVisibility(View.GONE);
						mViewHolder.llMessageLocation.setVisibility(View.GONE);
						mViewHolder.ll_message_short_view.setVisibility(View.VISIBLE);
						mViewHolder.video_img.setVisibility(View.VISIBLE);
						mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
						mViewHolder.mobark_playVideo.setVisibility(View.VISIBLE);
						mViewHolder.mobark_short_video_progress.setVisibility(View.GONE);
						
						// The thumbnail path comes from the session id and file name; if it cannot
						// be decoded, a loading image shows and the play button hides until a
						// later bind finds it.
						Bitmap bmpout = BitmapFactory.decodeFile(YuntxImUtil.getThumbnailPath(notice.getSessionid(),notice.getFilename()));
						if (bmpout == null) { 
							mViewHolder.video_img.setBackgroundResource(R.drawable.mobark_smallvideo_loading);
							mViewHolder.mobark_playVideo.setVisibility(View.GONE);
						} else {
							mViewHolder.mobark_playVideo.setVisibility(View.VISIBLE);
							BitmapDrawable bd = new BitmapDrawable(bmpout);
							if (Build.VERSION.SDK_INT >= 16) {
								mViewHolder.video_img.setBackground(bd);
							} else {
								mViewHolder.video_img.setBackgroundDrawable(bd);
							}
						}
						
						// Final copies let the listeners reach this row's views and path after
						// getView returns.
						final ViewHolder viewHolderFinal = mViewHolder;
						final String shortViewPath = notice.getLocalpath();
						//播放按钮
						mViewHolder.mobark_playVideo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Status 2 plays the local file inline; any other status starts a
								// download instead.
								if (notice.getMediadownloadstatus() == 2) {
									viewHolderFinal.mobark_video_view.setMediaController(null);//设置视频原有的播放按钮隐藏
									viewHolderFinal.mobark_video_view.setVideoPath(shortViewPath);
									viewHolderFinal.mobark_video_view.requestFocus();
									viewHolderFinal.mobark_video_view
											.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												public void onPrepared(MediaPlayer mp) {
													// Inline playback is muted; sound is left to the
													// full-screen player.
													mp.setVolume(0f, 0f);
													mp.start();
													viewHolderFinal.mobark_video_view.start();
												}
											});
									// When playback ends, the thumbnail comes back and the player
									// and progress ring hide.
									viewHolderFinal.mobark_video_view.setOnCompletionListener(
											new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mediaPlayer) {
												viewHolderFinal.mobark_video_play_lay.setVisibility(View.GONE);
												viewHolderFinal.mobark_video_view.setVisibility(View.GONE);
												viewHolderFinal.mobark_short_video_progress.setVisibility(View.GONE);
												viewHolderFinal.ll_message_short_view.setVisibility(View.VISIBLE);
												viewHolderFinal.video_img.setVisibility(View.VISIBLE);
											}
									});
									
									viewHolderFinal.mobark_video_play_lay.setVisibility(View.VISIBLE);
									viewHolderFinal.mobark_video_view.setVisibility(View.VISIBLE);
									viewHolderFinal.video_img.setVisibility(View.GONE);
									viewHolderFinal.ll_message_short_view.setVisibility(View.GONE);
									//视频全屏按钮
									viewHolderFinal.mobark_video_play_lay.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											// The path is handed over through a static field
											// before the full-screen activity starts, so it must
											// be set first.
											VideoPlayFullScreenActivity.videoPath = shortViewPath;
											Intent intent = new Intent(context, VideoPlayFullScreenActivity.class);
											context.startActivity(intent);
										}
									});
								} else { 
									// Before the download, the play button gives way to a progress
									// ring at 0 and ImCoreHelperManger fetches the file.
									viewHolderFinal.mobark_playVideo.setVisibility(View.GONE);
									viewHolderFinal.mobark_short_video_progress.setVisibility(View.VISIBLE);
									viewHolderFinal.mobark_short_video_progress.setProgress(0);
									ImCoreHelperManger.getInstance().downloadDocument(notice);
								}
							}
						});
						
						mViewHolder.ll_message_short_view.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int width = v.getWidth();
								titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
									@Override
									public void onItemClick(int position) {
										if (position == 0) {// 复制
										} else if (position == 1) {// 转发
											Intent intent = new Intent();
											intent.setAction("resend_imnotice_action");
											intent.putExtra("msgid", notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 2) {// 删除
											Intent intent = new Intent();
											intent.setAction("delete_imnotice_action");
											intent.putExtra("msgid", notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 3) {// 转发到业务系统
											Intent intent = new Intent(context, TransformInfoActivity.class);
											intent.putExtra("message", notice);
											((Activity) context).startActivityForResult(intent, 19);
										} else if (position == 4) {// 转发到其他应用
											String path = notice.getLocalpath();
											DocBiz.forwardDoc(context, path);
										}
										titlePopup.dismiss();
									}
								});
								if (notice.getMediadownloadstatus() == 2) {
									titlePopup.showFileAsDropUpPic(v, width, true, false, false,false);
								} else {
									titlePopup.showAsDropUpPicOnlyDelete(v, width, false, false);
								}
								return false;
							}
						});
						
						
						//短视频
						if(notice.getMessagestate() == 2){
							
							// Autoplay runs only for a delivered message (state 2) flagged true in
							// isPlayVideo; it marks isPlaying so later binds leave the running
							// player alone.
							if(isPlayVideo.containsKey(notice.getMessageid())
								&& isPlayVideo.get(notice.getMessageid())){
								
								mMediaCtrl = new MediaController(context,false);

								viewHolderFinal.mobark_video_play_lay.setVisibility(View.VISIBLE);
								viewHolderFinal.mobark_video_view.setVisibility(View.VISIBLE);
								viewHolderFinal.video_img.setVisibility(View.GONE);
								viewHolderFinal.ll_message_short_view.setVisibility(View.GONE);
								viewHolderFinal.mobark_video_view.setMediaController(null);//设置视频原有的播放按钮隐藏
								viewHolderFinal.mobark_video_view.setVideoPath(shortViewPath);
								viewHolderFinal.mobark_video_view.requestFocus();
								viewHolderFinal.mobark_video_view
										.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											public void onPrepared(MediaPlayer mp) {
												mp.setVolume(0f, 0f);
												mp.start();
												viewHolderFinal.mobark_video_view.start();
											}
								});
								
								// Flagged before playback starts, so a redraw between now and
								// completion skips rebinding this row's video.
								isPlaying.put(notice.getMessageid(), true);
								// 播放完成回调
								viewHolderFinal.mobark_video_view.setOnCompletionListener(
										new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mediaPlayer) {
										viewHolderFinal.mobark_video_play_lay.setVisibility(View.GONE);
										viewHolderFinal.mobark_video_view.setVisibility(View.GONE);
										viewHolderFinal.ll_message_short_view.setVisibility(View.VISIBLE);
										viewHolderFinal.video_img.setVisibility(View.VISIBLE);
										// Both flags go back to false, so the next bind shows the
										// thumbnail and does not start playback again.
										isPlayVideo.put(notice.getMessageid(), false);
										isPlaying.put(notice.getMessageid(), false);
									}
		
								});
								
							}else{
								
								// Delivered but not flagged: the row returns to the idle thumbnail
								// with the play button.
								mViewHolder.mobark_short_video_progress.setVisibility(View.GONE);
								
								mMediaCtrl = new MediaController(context,false);
								mViewHolder.ll_message_short_view.setVisibility(View.VISIBLE);
								mViewHolder.video_img.setVisibility(View.VISIBLE);
								mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
								mViewHolder.mobark_playVideo.setVisibility(View.VISIBLE);
								mViewHolder.mobark_short_video_progress.setVisibility(View.GONE);
							}
							
							mViewHolder.mobark_video_view.requestFocus();
						}
					}
					
				} else if (notice.getText().contains("我在这里，点击查看：http://api.map.baidu.com/geocoder?")) {
					// 文本形式的位置消息
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.llMessageLocation.setVisibility(View.VISIBLE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					
					// The prefix uses a full-width comma, so indexOf(",") finds the one between
					// the coordinates; the coordinates are read from the first "=", "," and "&",
					// and the address from after the first "(" to before the last character.
					int latstart = notice.getText().indexOf("=");
					int latend = notice.getText().indexOf(",");
					int lntend = notice.getText().indexOf("&");
					int adressstart = notice.getText().indexOf("(");
					// For text ending in "location=22.5,114.0&output=html(Main St)" this gives lat
					// 22.5, lng 114.0 and address Main St; non-numeric text there throws from
					// Double.valueOf.
					String lat = notice.getText().substring(latstart + 1, latend);
					String lnt = notice.getText()
							.substring(latend + 1, lntend);
					final double latd = Double.valueOf(lat);
					final double lntd = Double.valueOf(lnt);
					final String address = notice.getText().substring(
							adressstart + 1, notice.getText().length() - 1);
					// The static map request takes longitude before latitude, at a fixed 300 by
					// 200 size and zoom 17.
					String url = "http://api.map.baidu.com/staticimage?width=300&height=200&center=" + lnt
									+ "," + lat + "&zoom=17";
					// 地图展示
					imageLoader.displayImage(url, mViewHolder.ivMessageLocation_Preview, options2);
					mViewHolder.tvMessageLocationAddress.setText(address);
					// Tapping the preview opens the map detail for the parsed point and address.
					mViewHolder.ivMessageLocation_Preview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							DetailActivity.actionStart(context, latd, lntd, address);
						}
					});
					
					mViewHolder.ivMessageLocation_Preview.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
									} else if (position == 1) {// 转发
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context, TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									}
									titlePopup.dismiss();
								}
							});
							if (notice.getMessagestate() == -1) {
								titlePopup.showAsDropUpPic(v, width, false, false,false);
							} else {
								titlePopup.showAsDropUpPic(v, width, false, false,false);
							}
							return false;
						}
					});
				} else if (YuntxImUtil.isLocationMessage(notice.getUserdata())) {
					// 位置信息
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.llMessageLocation.setVisibility(View.VISIBLE);
					
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					
					// Structured location userdata gives latitude, longitude and address at
					// indexes 0, 1 and 2.
					String[] latandlnt = YuntxImUtil.getLocationLatandlng(notice.getUserdata());
					String lat = latandlnt[0];
					String lnt = latandlnt[1];
					String address = latandlnt[2];
					final double latd = Double.valueOf(lat);
					final double lntd = Double.valueOf(lnt);
					final String address1 = address;
					String url = "http://api.map.baidu.com/staticimage?width=300&height=200&center=" + lnt
									+ "," + lat + "&zoom=17";
					// 地图展示
					imageLoader.displayImage(url, mViewHolder.ivMessageLocation_Preview, options2);
					// The same image request is issued twice with the same URL and view.
					imageLoader.displayImage(url, mViewHolder.ivMessageLocation_Preview, options2);
					mViewHolder.tvMessageLocationAddress.setText(address1);

					mViewHolder.ivMessageLocation_Preview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							DetailActivity.actionStart(context, latd, lntd, address1);
						}
					});
					
					mViewHolder.ivMessageLocation_Preview.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
									} else if (position == 1) {// 转发
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context, TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									}
									titlePopup.dismiss();
								}
							});
							if (notice.getMessagestate() == -1) {
								titlePopup.showAsDropUpPic(v, width, false, false,false);
							} else {
								titlePopup.showAsDropUpPic(v, width, false, false,false);
							}
							return false;
						}
					});
				} else if (IMUtil.isFileShare(notice.getText())) {
					// 文档分享
					final Map<String, String> fileInfo = IMUtil.getSharedFile(notice.getText());
					// Shared documents reuse the file panel with a share icon; the map from
					// IMUtil.getSharedFile supplies fileName, fileFrom, filePassword and fileUrl.
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.VISIBLE);
					mViewHolder.ivMessageFilePreview.setImageResource(R.drawable.mobark_doc_chat_fx);
					mViewHolder.pbMessageFileUploading.setVisibility(View.GONE);
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					mViewHolder.tvMessageFileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					mViewHolder.tvMessageFileName.setText(fileInfo.get("fileName"));
					mViewHolder.tvMessageFileState.setText("");
					// The size line shows who shared the document and, only when a password is
					// present, a second line with that password.
					mViewHolder.tvMessageFileSize.setText(Utils.getString(R.string.im_chatmessage_sharefrom) + fileInfo.get("fileFrom") + Utils.getString(R.string.im_chatmessage_sshare)
									+ (org.apache.commons.lang.StringUtils.isNotEmpty(fileInfo.get("filePassword"))?  
											"\n" + Utils.getString(R.string.im_chatmessage_ssharepassword) + fileInfo.get("filePassword") :""));
					mViewHolder.llMessageFile.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							// 跳到文档详情页
							DocBiz.forwardShareDetailActivity(context, null, fileInfo.get("fileUrl"), fileInfo.get("fileFrom"));
						}
					});
					
					mViewHolder.llMessageFile.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							final String content = notice.getText();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
										clip.setText(content);
										Toast.makeText(context, Utils.getString(R.string.im_chatmessage_hascopy), Toast.LENGTH_SHORT).show();
									} else if (position == 1) {// 转发
										Intent intent = new Intent();
										intent.setAction("resend_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										intent.putExtra("msgcontent", notice.getText());
										context.sendBroadcast(intent);
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context, TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									}
									titlePopup.dismiss();
								}
							});
							titlePopup.showAsDropUp(v, width, false, true,false);
							
							return true;
						}
					});

				} else {
					// 文本消息
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.tvContent.setVisibility(View.VISIBLE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					
					// Needed for the link spans added below to react to taps.
					mViewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
					// 文本消息中 包含表情标志 "["即执行表情转换
					if (notice.getText() != null && notice.getText().contains("[")) {
						// Text with "[" may hold emoji codes; the converted text is cached per
						// message id, so a message is converted once.
						if (spannableStringList.containsKey(notice.getMessageid())) {
							spannableString = spannableStringList.get(notice.getMessageid());
						} else {
							spannableString = EmojiConfigUtil.getInstance(context).getEmojiString(notice.getText(), 1, 24);
							spannableStringList.put(notice.getMessageid(), spannableString);
						}
						mViewHolder.tvContent.setText(spannableString);
					} else {
						mViewHolder.tvContent.setText(notice.getText());
					}
					// 电话号码匹配
					Pattern p = Pattern
							.compile("(([0-9]{11})|(([0-9]{7,8})|10086|10010|10000|95566|95533|95599|95588|([0-9]{4}|[0-9]{3})-([0-9]{7,8})|([0-9]{4}|[0-9]{3})-([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})|([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})))");
					// 网址linkfy
					Linkify.addLinks(mViewHolder.tvContent, Linkify.WEB_URLS);
					// 电话号码linkfy
					Linkify.addLinks(mViewHolder.tvContent, p, "");
					// After linkifying, each URLSpan is copied into a fresh SpannableString as a
					// MyURLSpan over the same range, and the text is replaced only if there was at
					// least one link.
					CharSequence text = mViewHolder.tvContent.getText();
					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) text;
						// URL
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						spannableString = new SpannableString(text);
						for (int i = 0; i < urls.length; i++) {
							MyURLSpan myURLSpan = new MyURLSpan(urls[i].getURL(),titlePopup,context);
							spannableString.setSpan(myURLSpan, sp.getSpanStart(urls[i]),
									sp.getSpanEnd(urls[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (urls.length > 0) {
							mViewHolder.tvContent.setText(spannableString);
						}
					}
					
					// Captured after the links are added, so the enlarged view gets the text as
					// shown.
					final CharSequence strContent = mViewHolder.tvContent
							.getText();

					// 消息单击事件
					mViewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
						// Double-tap detection: the first tap starts a 350 ms wait on a background
						// thread; a second tap within it opens the enlarged text, otherwise the
						// thread just clears the flag.
						private static final int DOUBLE_CLICK_TIME = 350;
						private boolean waitDouble = true;
						private Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								// 这里不做处理，作为双击检测使用
							}
						};

						public void onClick(final View v) {
							if (waitDouble) {
								waitDouble = false;
								new Thread() {
									public void run() {
										try {
											Thread.sleep(DOUBLE_CLICK_TIME);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										// If no second tap came, the flag is reset for the next
										// tap; the message goes to a handler that does nothing
										// with it.
										if (!waitDouble) {
											waitDouble = true;
											Message msg = handler.obtainMessage();
											msg.obj = v;
											handler.sendMessage(msg);
										}
									}
								}.start();
							} else {
								// Second tap inside the window: the flag is reset first so a third
								// tap starts a new wait.
								waitDouble = true;
								IMEnlargeActivity.actionStart(context, strContent);
							}
						}
					});

					// 文本信息的LongClick事件
					mViewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							TextView tv = (TextView) v;
							// Copy takes the text as displayed, including spans.
							final SpannableString content = (SpannableString) tv.getText();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
										clip.setText(content);
										Toast.makeText(context, Utils.getString(R.string.im_chatmessage_hascopy), Toast.LENGTH_SHORT).show();
									} else if (position == 1) {// 转发
										Intent intent = new Intent();
										intent.setAction("resend_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid", notice.getMessageid());
										
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context, TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									}
									titlePopup.dismiss();
								}
							});

							titlePopup.showAsDropUp(v, width, false, true,false);
							// Returning true consumes the long press, so the double-tap logic does
							// not also see it.
							return true;
						}
					});
				}
				// A sender not yet known is looked up in the local contacts, tried twice; if both
				// fail, a placeholder with the account as name and a marker photo value is stored,
				// so the lookup is not repeated.
				if (!persondetail.containsKey(notice.getFrom())) {
					String imacount = notice.getFrom();
					EnterDetailInfo personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(imacount);
					if (personDetailInfo == null) {
						personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(imacount);
						if (personDetailInfo == null) {
							//没有联系人时使用默认头像
							personDetailInfo = new EnterDetailInfo();
							// This marker is checked below to show the default avatar instead of
							// loading a URL.
							personDetailInfo.mPhoto = "无此人";
							personDetailInfo.mName = imacount;
						}
					}
					persondetail.put(notice.getFrom(), personDetailInfo);
				}
				// persondetail always has an entry for the sender at this point, so the lookups
				// below get a value.
				mViewHolder.tvUserName.setText(persondetail.get(notice.getFrom()).mName);
				// tvheadimage
				if (TextUtils.isEmpty(persondetail.get(notice.getFrom()).mPhoto)) {
					// With no photo, a text avatar from IMUtil.setIconText is shown and the image
					// view is cleared so a recycled row shows no previous face.
					mViewHolder.tvheadimage.setVisibility(View.VISIBLE);
					mViewHolder.ivheadimage.setVisibility(View.INVISIBLE);
					IMUtil.setIconText(mViewHolder.tvheadimage, persondetail.get(notice.getFrom()));
					mViewHolder.ivheadimage.setImageBitmap(null);
					mViewHolder.ivheadimage.setImageDrawable(null);
				} else {
					mViewHolder.tvheadimage.setVisibility(View.INVISIBLE);
					mViewHolder.ivheadimage.setVisibility(View.VISIBLE);
					// 加载头像
					if ("无此人".equals(persondetail.get(notice.getFrom()).mPhoto)) {
						// The marker photo value shows the default icon; any other value is
						// treated as a URL and loaded in a circle.
						mViewHolder.ivheadimage.setImageResource(R.drawable.mobark_icon_default);
					} else {
						imageLoader.fhIMDisplayImage(persondetail.get(notice.getFrom()).mPhoto,mViewHolder.ivheadimage, options);
					}
				}
				//0还没处理，1正在处理，2处理成功，-1处理失败
				mViewHolder.ivSendFailde.setVisibility(View.GONE);
				// Messagestate -1 shows the failure icon, except for files, which show their
				// failure in the file panel.
				if (notice.getMessagestate() == -1 &&  notice.getMessagebodytype() != 3) {//文件消息不显示失败图标
					mViewHolder.ivSendFailde.setVisibility(View.VISIBLE);
				}

			}
		} else {// 右边---发送消息
			// Right-side rows mirror the left ones but add the send progress bar and read label;
			// there is no tv_fillName.
			if(null == convertView){
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mobark_item_chatmsg_right, null);
				mViewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username_right);
				mViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				mViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				mViewHolder.tvheadimage = (TextView) convertView.findViewById(R.id.tv_userhead_right);
				mViewHolder.ivheadimage = (ImageView) convertView.findViewById(R.id.iv_userhead_right);
				mViewHolder.tvContentImg = (ImageView) convertView.findViewById(R.id.tv_chatimg);
				mViewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_pic_progress_right);
				mViewHolder.ivSendFailde = (ImageView) convertView.findViewById(R.id.iv_send_failed);
				// 消息长度
				mViewHolder.llMessage_audio_layout = (LinearLayout) convertView.findViewById(R.id.message_audio_layout);
				mViewHolder.llaudiobackgrooundlength = (LinearLayout) convertView
						.findViewById(R.id.message_layout);
				mViewHolder.tvAudioTimeLength = (TextView) convertView.findViewById(R.id.audio_duration);
				mViewHolder.audio_antt_view = convertView.findViewById(R.id.audio_antt_view);
				mViewHolder.audio_unread_notify = convertView.findViewById(R.id.audio_unread_notify);
			
				//发送进度条
				mViewHolder.content_progressBar = (ProgressBar) convertView
						.findViewById(R.id.tv_chat_progress);
				/** 文件消息 */
				// 消息处理
				mViewHolder.llMessageFile = (LinearLayout) convertView.findViewById(R.id.ll_message_file);
				mViewHolder.ivMessageFilePreview = (ImageView) convertView.findViewById(R.id.iv_message_file_preview);
				mViewHolder.tvMessageFileName = (TextView) convertView.findViewById(R.id.tv_message_file_name);
				mViewHolder.tvMessageFileSize = (TextView) convertView.findViewById(R.id.tv_message_file_size);
				mViewHolder.tvMessageFileState = (TextView) convertView.findViewById(R.id.tv_message_file_state);
				mViewHolder.pbMessageFileUploading = (ProgressBar) convertView.findViewById(R.id.pb_message_file_uploading);
				
				//视频
				mViewHolder.ll_message_short_view = (RelativeLayout) convertView.findViewById(R.id.ll_message_short_view);
				mViewHolder.video_img = (ImageView) convertView.findViewById(R.id.video_img);
				mViewHolder.mobark_playVideo = (Button) convertView.findViewById(R.id.mobark_playVideo);
				mViewHolder.mobark_video_play_lay = (RelativeLayout) convertView.findViewById(R.id.mobark_video_play_lay);
				mViewHolder.mobark_video_view = (VideoView) convertView.findViewById(R.id.mobark_video_view);
				mViewHolder.mobark_short_video_progress = (RoundProgressBar) convertView.findViewById(R.id.mobark_short_video_progress);
				/** 位置消息 */
				mViewHolder.llMessageLocation = (LinearLayout) convertView.findViewById(R.id.message_location_layout);
				mViewHolder.ivMessageLocation_Preview = (ImageView) convertView.findViewById(R.id.iv_location_preview);
				mViewHolder.tvMessageLocationAddress = (TextView) convertView.findViewById(R.id.tv_location_address);

				// 所有的聊天
				mViewHolder.rlChatmsg = (RelativeLayout) convertView.findViewById(R.id.allchatRelativelayout);
				
				mViewHolder.llGroupChange = (LinearLayout) convertView.findViewById(R.id.groupmsgdetail);
				mViewHolder.tvGroupChange = (TextView) convertView.findViewById(R.id.tv_groupdetail);
				
				// Read receipt label, filled by setReadView for image, voice, video and text rows
				// and hidden for file rows.
				mViewHolder.tv_otherIsRead = (TextView) convertView.findViewById(R.id.tv_otherread_right);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			Log.d("YunyinAdapter",mViewHolder.toString());
			//图文消息，文件消息，语音消息，文本消息
			//判断是否为系统提示消息
			if (10 == notice.getMessagebodytype()) {
				// On the sending side only body type 10 is shown as a notice row.
				mViewHolder.rlChatmsg.setVisibility(View.GONE);
				mViewHolder.llGroupChange.setVisibility(View.VISIBLE);
				mViewHolder.tvGroupChange.setText(notice.getText() != null ? notice.getText() : "");
			} else {
				if(mViewHolder!=null){
					mViewHolder.rlChatmsg.setVisibility(View.VISIBLE);
				}
				if(mViewHolder.llGroupChange != null)
					mViewHolder.llGroupChange.setVisibility(View.GONE);
				// 图片
				if (2 == notice.getMessagebodytype()) {
					// Each kind calls setReadView itself, because file rows hide the label
					// instead.
					setReadView(mViewHolder.tv_otherIsRead, notice,false);
					// Any state other than 0 or 2 means sending or failed: the bubble takes full
					// width, the stale background is cleared, and the percentage shows unless the
					// state is -1.
					if(notice.getMessagestate() != 0
							&& notice.getMessagestate() != 2){
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mViewHolder.tvContentImg.getLayoutParams();
						param.width = width;
						mViewHolder.tvContentImg.setLayoutParams(param);
						
						if(notice.getMessagestate() == -1){
							mViewHolder.tv_progress.setVisibility(View.GONE);
						}else{
							mViewHolder.tv_progress.setVisibility(View.VISIBLE);
						}
						mViewHolder.tv_progress.setText(notice.getProgress() + "%");
						if (Build.VERSION.SDK_INT >= 16) {
							mViewHolder.tvContentImg.setBackground(null);
						} else {
							mViewHolder.tvContentImg.setBackgroundDrawable(null);
						}
					}else{
						mViewHolder.tv_progress.setVisibility(View.GONE);
					}
					mViewHolder.tvContentImg.setVisibility(View.VISIBLE);
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.content_progressBar.setVisibility(View.GONE);
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					mViewHolder.mobark_playVideo.setVisibility(View.GONE);
					
					// Sent images use the same "small_" thumbnail and scaling as received ones.
					String path = IMUtil.getImageSavePath(chatID);
					// 图片处理
					Bitmap bitmap = null;
					if (new File(path + "small_" + notice.getFilename()).exists()) {
						bitmap = BitmapFactory.decodeFile(path + "small_" + notice.getFilename());
					}
					if(bitmap != null){
						if (bitmap.getWidth() >= bitmap.getHeight()) {
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mViewHolder.tvContentImg.getLayoutParams();
							param.width = width;
							param.height = width * bitmap.getHeight() / bitmap.getWidth();
							mViewHolder.tvContentImg.setLayoutParams(param);
						} else if (bitmap.getWidth() < bitmap.getHeight()) {
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mViewHolder.tvContentImg.getLayoutParams();
							param.height = width;
							param.width = width * bitmap.getWidth() / bitmap.getHeight();
							mViewHolder.tvContentImg.setLayoutParams(param);
						}
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						if (Build.VERSION.SDK_INT >= 16) {
							mViewHolder.tvContentImg.setBackground(bd);
						} else {
							mViewHolder.tvContentImg.setBackgroundDrawable(bd);
						}
					} else if (notice.getMessagestate() == 0 || notice.getMessagestate() == 2) {
						// The default icon is used only once the message is no longer in progress;
						// while sending without a thumbnail the background stays cleared.
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mViewHolder.tvContentImg.getLayoutParams();
						param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						mViewHolder.tvContentImg.setLayoutParams(param);
						mViewHolder.tvContentImg.setBackgroundResource(R.drawable.mobark_work_icon_default);
					}
					mViewHolder.tvContentImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unlike the received side, a sent image opens without a status check
							// and passes its full saved path.
							Intent intent = new Intent(context,PhotoViewActivity.class);
							intent.putExtra("IMG_PATH", IMUtil.getImageSavePath(chatID) + notice.getFilename());
							intent.putExtra("IMINFORM", notice);
							context.startActivity(intent);
						}
					});
					mViewHolder.tvContentImg.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
									} else if (position == 1) {// 转发
										Intent intent = new Intent();
										intent.setAction("resend_imnotice_action");
										intent.putExtra("msgid",notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid",notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context,TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									} else if (position == 4) {// 转发到其他应用
										String path = IMUtil.getImageSavePath(chatID) + notice.getFilename();
										DocBiz.forwardDoc(context, path);
									} else if (position == 5) {// 撤回
										// Item 5 asks ImCoreHelperManger to recall the message;
										// IMUtil.isShowRevokeView decides whether that item is
										// offered.
										ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(notice.getSessionid(), notice.getMessageid());
									}
									titlePopup.dismiss();
								}
							});
							// A failed image (state -1) is shown with a different first pair of
							// flags than a delivered one.
							if (notice.getMessagestate() == -1) {
								titlePopup.showFileAsDropUpPic(v, width, false, true,false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
							} else {
								titlePopup.showFileAsDropUpPic(v, width, true, false,false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
							}
							return false;
						}
					});
				} else if (notice.getMessagebodytype() == 4) {// 语音
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.VISIBLE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					mViewHolder.mobark_playVideo.setVisibility(View.GONE);
					// Sent voice rows have no zero-duration special case: the duration and unread
					// dot always follow the message values.
					setReadView(mViewHolder.tv_otherIsRead, notice,false);
					// 设置消息长度
					if (mViewHolder.llaudiobackgrooundlength != null) {
						ViewGroup.LayoutParams layoutParams = mViewHolder.llaudiobackgrooundlength.getLayoutParams();
						if (layoutParams != null) {
							layoutParams.width = getAudioBkSize(notice.getDuration(),context);
						}else {
							layoutParams = new ViewGroup.LayoutParams(getAudioBkSize(notice.getDuration(),context),ViewGroup.LayoutParams.WRAP_CONTENT);
						}
						mViewHolder.llaudiobackgrooundlength.setLayoutParams(layoutParams);
					}
					mViewHolder.tvAudioTimeLength.setText(notice.getDuration());
					if (notice.getIsplay() == 1) {
						// 语音已播放显示
						mViewHolder.audio_unread_notify.setVisibility(View.GONE);
					} else {
						mViewHolder.audio_unread_notify.setVisibility(View.VISIBLE);
					}
					// The small spinner shows only while the message state is 1.
					if(1 == notice.getMessagestate()){
						mViewHolder.content_progressBar.setVisibility(View.VISIBLE);
					}else{
						mViewHolder.content_progressBar.setVisibility(View.GONE);
					}
					
					// Passing true picks the "mine" animation and skips the read receipt.
					handleAudioPlayMusic(mViewHolder,notice, true);// 语音播放--
					mViewHolder.llMessage_audio_layout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();
							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
									} else if (position == 1) {// 转发
										Intent intent = new Intent();
										intent.setAction("resend_imnotice_action");
										intent.putExtra("msgid",
												notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid",
												notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context,
												TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									} else if (position == 5) {// 撤回
										ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(notice.getSessionid(), notice.getMessageid());
									}
									titlePopup.dismiss();
								}
							});
							if (notice.getMessagestate() == -1) {
								titlePopup.showAsDropUpPic(v, width, true, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
							} else {
								titlePopup.showAsDropUpPic(v, width, false, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
							}
							return false;
						}
					});
				} else if (notice.getMessagebodytype() == 3) {

					// Sent files always hide the read label; size formatting is skipped when the
					// length is empty and a non-numeric length is only logged.
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.VISIBLE);
					mViewHolder.content_progressBar.setVisibility(View.GONE);//进度条
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					mViewHolder.mobark_playVideo.setVisibility(View.GONE);
					
					String fileName = notice.getFilename();
					String fileSize = notice.getFilelength();
					mViewHolder.tv_otherIsRead.setVisibility(View.GONE);//文件消息，已读未读不显示
					mViewHolder.ivMessageFilePreview.setImageResource(FileHelper.getImageBySuffix(fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length())));
					mViewHolder.tvMessageFileName.setText(fileName);
					if(StringUtils.areNotEmpty(fileSize)){
						try {
							mViewHolder.tvMessageFileSize.setText(FileHelper.FormetFileSize(Long.parseLong(fileSize)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}	
					// State 1 says downloading if a remote path exists and sending if not, with
					// the progress bar.
					if (notice.getMessagestate() == 1) {
						if(notice.getRemotepath() != null){
							mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
						}else{
							mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_fileissending));
						}
						mViewHolder.pbMessageFileUploading.setProgress((int) notice.getProgress());
						mViewHolder.pbMessageFileUploading.setVisibility(View.VISIBLE);
					} else if (notice.getMessagestate() == -1) {
						mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_filesendfail));
						mViewHolder.pbMessageFileUploading.setVisibility(View.GONE);
					} else if(notice.getMessagestate() != -1){
						// In other states, progress strictly between 0 and 100 shows as
						// downloading; 0 or 100 shows the file as sent.
						if(notice.getRemotepath() != null){
							mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_filehassend));
							if (notice.getProgress() != 0 && notice.getProgress() != 100) {
								mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
								mViewHolder.pbMessageFileUploading.setProgress((int) notice
										.getProgress());
								mViewHolder.pbMessageFileUploading.setVisibility(View.VISIBLE);
							} else {
								mViewHolder.pbMessageFileUploading.setVisibility(View.GONE);
							}
						}else{
							mViewHolder.tvMessageFileState.setText(Utils.getString(R.string.im_chatmessage_filehassend));
							mViewHolder.pbMessageFileUploading.setVisibility(View.GONE);
						}
					}
					mViewHolder.llMessageFile.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							// An uploaded and downloaded file opens only if its local copy exists;
							// a file with no remote path opens its local copy directly. At most
							// one of the two applies.
							if ((notice.getMessagestate() == 0)
									&& (notice.getRemotepath() != null)
									&& new File(notice.getLocalpath()).exists()
									&& (notice.getMediadownloadstatus() == 2)) {
								String path = notice.getLocalpath();
								File file = new File(path);
								if (file.exists()) {
									Utils.openFile(file);//直接打开文件
								}

							}
							if(notice.getRemotepath() == null){
								String path = notice.getLocalpath();
								File file = new File(path);
								if (file.exists()) {
									Utils.openFile(file);//直接打开文件
								}
							}
						}
					});
					
					mViewHolder.llMessageFile.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							int width = v.getWidth();

							titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
								@Override
								public void onItemClick(int position) {
									if (position == 0) {// 复制
									} else if (position == 1) {// 转发
										Intent intent = new Intent();
										intent.setAction("resend_imnotice_action");
										intent.putExtra("msgid",
												notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 2) {// 删除
										Intent intent = new Intent();
										intent.setAction("delete_imnotice_action");
										intent.putExtra("msgid",
												notice.getMessageid());
										context.sendBroadcast(intent);
									} else if (position == 3) {// 转发到业务系统
										Intent intent = new Intent(context,
												TransformInfoActivity.class);
										intent.putExtra("message", notice);
										((Activity) context).startActivityForResult(intent, 19);
									} else if (position == 4) {// 转发到其他应用
										String path =  notice.getLocalpath();
										DocBiz.forwardDoc(context, path);
									} else if (position == 5) {// 撤回
										ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(notice.getSessionid(), notice.getMessageid());
									}
									titlePopup.dismiss();
								}
							});
							// The menu differs for states 0, -1 and 1; other states get no menu,
							// though the press is still left unconsumed.
							if (notice.getMessagestate() == 0) {
								titlePopup.showFileAsDropUpPic(v, width, true, false,false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
							} else if (notice.getMessagestate() == -1) {
								titlePopup.showFileAsDropUpPic(v, width, false, true,false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
							} else if (notice.getMessagestate() == 1) {
								titlePopup.showAsDropUpPicOnlyDelete(v, width, true,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
							} 
							return false;
						}
					});
				} else if (notice.getMessagebodytype() == 13) {//小视频
					
					L.e("chatAdapter", "小视频的播放按钮============="+mViewHolder.mobark_playVideo.isShown());
					
					mViewHolder.tvContent.setVisibility(View.GONE);
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.ll_message_short_view.setVisibility(View.VISIBLE);
					mViewHolder.video_img.setVisibility(View.VISIBLE);
					mViewHolder.llMessageLocation.setVisibility(View.GONE);
					// Sent videos start with the progress ring at 0 and no play button; the states
					// below reveal the button or hide the ring.
					mViewHolder.mobark_short_video_progress.setVisibility(View.VISIBLE);
					mViewHolder.mobark_short_video_progress.setProgress(0);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					mViewHolder.mobark_playVideo.setVisibility(View.GONE);
					
					setReadView(mViewHolder.tv_otherIsRead, notice,false);
					
					final ViewHolder viewHolderFinal = mViewHolder;
					final String shortViewPath = notice.getLocalpath();
					// Sent videos take their thumbnail from the message rather than from a derived
					// path.
					final String thumbnailPath = notice.getThumbnaillocalpath();
					
					L.e("thumbnailPath","============="+thumbnailPath);
					
					// Without a thumbnail path no long-press or play handler is attached, so the
					// row stays inert until rebound with one.
					if(!TextUtils.isEmpty(thumbnailPath)){
						String path = thumbnailPath;
						Bitmap bmpout = BitmapFactory.decodeFile(path);
						if(bmpout!=null){
							BitmapDrawable bd = new BitmapDrawable(bmpout);
							if (Build.VERSION.SDK_INT >= 16) {
								mViewHolder.video_img.setBackground(bd);
							} else {
								mViewHolder.video_img.setBackgroundDrawable(bd);
							}
						}
						
						// Kept for the play handler, which uses it as the player area's
						// background; it can be null if decoding failed.
						final Bitmap background = bmpout;
						// State 0 shows the play button; state -1 only hides the ring; other
						// states keep the ring for a send in progress.
						if(notice.getMessagestate() == 0){
							
							L.e("chatAdapter", "播放按钮 ECMESSAGESTATE_SENDSUCCESS============="+mViewHolder.mobark_playVideo.isShown());
							
							mViewHolder.mobark_short_video_progress.setVisibility(View.GONE);
							mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
							mViewHolder.mobark_playVideo.setVisibility(View.VISIBLE);
						}
						if(notice.getMessagestate() == -1){
							mViewHolder.mobark_short_video_progress.setVisibility(View.GONE);
						}
						
						mViewHolder.ll_message_short_view.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int width = v.getWidth();
								titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
									@Override
									public void onItemClick(int position) {
										if (position == 0) {// 复制
										} else if (position == 1) {// 转发
											Intent intent = new Intent();
											intent.setAction("resend_imnotice_action");
											intent.putExtra("msgid",
													notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 2) {// 删除
											Intent intent = new Intent();
											intent.setAction("delete_imnotice_action");
											intent.putExtra("msgid",
													notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 3) {// 转发到业务系统
											Intent intent = new Intent(context,
													TransformInfoActivity.class);
											intent.putExtra("message", notice);
											((Activity) context).startActivityForResult(intent, 19);
										} else if (position == 4) {// 转发到其他应用
											String path = notice.getLocalpath();
											DocBiz.forwardDoc(context, path);
										}else if(position == 5){// 撤回
											ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(notice.getSessionid(), notice.getMessageid());
										}
										titlePopup.dismiss();
									}
								});

								if (notice.getMessagestate() == 0) {
									titlePopup.showFileAsDropUpPic(v, width, true, false,false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								} else if (notice.getMessagestate() == -1) {
									titlePopup.showFileAsDropUpPic(v, width, false, true,false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								} else if (notice.getMessagestate() == 1) {
									titlePopup.showAsDropUpPicOnlyDelete(v, width, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								} 
								return false;
							}
						});
						
						// Playback here does not check a download status, since the local path is
						// the file that was sent.
						mViewHolder.mobark_playVideo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								
								mMediaCtrl = new MediaController(context,false);
								
								BitmapDrawable bd = new BitmapDrawable(background);
								viewHolderFinal.mobark_video_play_lay.setBackground(bd);
								
								viewHolderFinal.mobark_video_play_lay.setVisibility(View.VISIBLE);
								viewHolderFinal.mobark_video_view.setVisibility(View.VISIBLE);
								viewHolderFinal.video_img.setVisibility(View.GONE);
								viewHolderFinal.ll_message_short_view.setVisibility(View.GONE);
								viewHolderFinal.mobark_video_view.setMediaController(null);//设置视频原有的播放按钮隐藏
								viewHolderFinal.mobark_video_view.setVideoPath(shortViewPath);
								viewHolderFinal.mobark_video_view.requestFocus();
								viewHolderFinal.mobark_video_view
										.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											public void onPrepared(MediaPlayer mp) {
												mp.setVolume(0f, 0f);
												mp.start();
												viewHolderFinal.mobark_video_view.start();
											}
								});
								viewHolderFinal.mobark_video_view.setOnCompletionListener(
										new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mediaPlayer) {
											viewHolderFinal.mobark_video_play_lay.setVisibility(View.GONE);
											viewHolderFinal.mobark_video_view.setVisibility(View.GONE);
											viewHolderFinal.ll_message_short_view.setVisibility(View.VISIBLE);
											viewHolderFinal.video_img.setVisibility(View.VISIBLE);
										}
								});
								
									//全屏播放按钮
									viewHolderFinal.mobark_video_play_lay.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View view) {
											VideoPlayFullScreenActivity.videoPath = shortViewPath;
											Intent intent = new Intent(context, VideoPlayFullScreenActivity.class);
											context.startActivity(intent);
										}
									});
							}
						});
					}
				} else {// 文本信息
					// Sent text rows first hide the media views; location, shared document or
					// plain text is chosen from the text itself below.
					mViewHolder.tv_progress.setVisibility(View.GONE);
					mViewHolder.tvContentImg.setVisibility(View.GONE);
					mViewHolder.llMessage_audio_layout.setVisibility(View.GONE);
					mViewHolder.llMessageFile.setVisibility(View.GONE);
					mViewHolder.video_img.setVisibility(View.GONE);
					mViewHolder.ll_message_short_view.setVisibility(View.GONE);
					mViewHolder.mobark_video_play_lay.setVisibility(View.GONE);
					mViewHolder.mobark_playVideo.setVisibility(View.GONE);
					
					// Text-based rows show the spinner for states 1 and 3 and hide it otherwise.
					setReadView(mViewHolder.tv_otherIsRead, notice,false);
					if(notice.getMessagestate() != 1
							&& notice.getMessagestate() != 3){
						mViewHolder.content_progressBar.setVisibility(View.GONE);
					}else{
						mViewHolder.content_progressBar.setVisibility(View.VISIBLE);
					}
					// 位置处理
					// 文本形式的百度坐标 位置消息加载方式
					if (notice.getText().contains("我在这里，点击查看：http://api.map.baidu.com/geocoder?")) {
						// 显示位置消息控件
						mViewHolder.tvContent.setVisibility(View.GONE);
						mViewHolder.llMessageLocation.setVisibility(View.VISIBLE);
						// Same parsing as the received side: first "=", first ASCII ",", first
						// "&", and the address between the first "(" and the last character.
						int latstart = notice.getText().indexOf("=");
						int latend = notice.getText().indexOf(",");
						int lntend = notice.getText().indexOf("&");
						int adressstart = notice.getText().indexOf("(");
						String lat = notice.getText().substring(latstart + 1,latend);
						String lnt = notice.getText().substring(latend + 1,lntend);
						final double latd = Double.valueOf(lat);
						final double lntd = Double.valueOf(lnt);
						final String address = notice.getText().substring(adressstart + 1, notice.getText().length() - 1);
						String url = "http://api.map.baidu.com/staticimage?width=300&height=200&center=" + lnt+ "," + lat + "&zoom=17";
						// 地图展示
						imageLoader.displayImage(url, mViewHolder.ivMessageLocation_Preview, options2);
						mViewHolder.tvMessageLocationAddress.setText(address);
						mViewHolder.ivMessageLocation_Preview.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								DetailActivity.actionStart(context, latd, lntd, address);
							}
						});
						mViewHolder.ivMessageLocation_Preview.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int width = v.getWidth();
								titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
									@Override
									public void onItemClick(int position) {
										if (position == 0) {// 复制
										} else if (position == 1) {// 转发
											Intent intent = new Intent();
											intent.setAction("resend_imnotice_action");
											intent.putExtra("msgid",
													notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 2) {// 删除
											Intent intent = new Intent();
											intent.setAction("delete_imnotice_action");
											intent.putExtra("msgid",
													notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 3) {// 转发到业务系统
											Intent intent = new Intent(context,
													TransformInfoActivity.class);
											intent.putExtra("message", notice);
											((Activity) context).startActivityForResult(intent, 19);
										} else if (position == 5) {// 撤回
											ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(notice.getSessionid(), notice.getMessageid());
										}
										titlePopup.dismiss();
									}
								});
								if (notice.getMessagestate() == -1) {
									titlePopup.showAsDropUpPic(v, width, true, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								} else {
									titlePopup.showAsDropUpPic(v, width, false, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								}
								return false;
							}
						});
					} else if (YuntxImUtil.isLocationMessage(notice.getUserdata())) {
						mViewHolder.tvContent.setVisibility(View.GONE);
						mViewHolder.llMessageLocation.setVisibility(View.VISIBLE);
						
						// The image request and address are set twice and two identical click
						// handlers are installed; the last setOnClickListener call is the one that
						// stays.
						String[] latandlnt = YuntxImUtil.getLocationLatandlng(notice.getUserdata());
						String lat = latandlnt[0];
						String lnt = latandlnt[1];
						String address =latandlnt[2];
						final double latd = Double.valueOf(lat);
						final double lntd = Double.valueOf(lnt);
						String url = "http://api.map.baidu.com/staticimage?width=300&height=200&center=" + lnt+ "," + lat + "&zoom=17";
						// 地图展示
						imageLoader.displayImage(url, mViewHolder.ivMessageLocation_Preview, options2);
						mViewHolder.tvMessageLocationAddress.setText(address);
						final String address1 = address;
						imageLoader.displayImage(url, mViewHolder.ivMessageLocation_Preview, options2);
						mViewHolder.tvMessageLocationAddress.setText(address);

						
						mViewHolder.ivMessageLocation_Preview.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								DetailActivity.actionStart(context, latd, lntd, address1);
							}
						});
						mViewHolder.ivMessageLocation_Preview.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								DetailActivity.actionStart(context, latd, lntd, address1);
							}
						});
						mViewHolder.ivMessageLocation_Preview.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int width = v.getWidth();
								titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
									@Override
									public void onItemClick(int position) {
										if (position == 0) {// 复制
										} else if (position == 1) {// 转发
											Intent intent = new Intent();
											intent.setAction("resend_imnotice_action");
											intent.putExtra("msgid",
													notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 2) {// 删除
											Intent intent = new Intent();
											intent.setAction("delete_imnotice_action");
											intent.putExtra("msgid",
													notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 3) {// 转发到业务系统
											Intent intent = new Intent(context,
													TransformInfoActivity.class);
											intent.putExtra("message", notice);
											((Activity) context).startActivityForResult(intent, 19);
										} else if (position == 5) {// 撤回
											ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(notice.getSessionid(), notice.getMessageid());
										}
										titlePopup.dismiss();
									}
								});
								if (notice.getMessagestate() == -1) {
									titlePopup.showAsDropUpPic(v, width, true, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								} else {
									titlePopup.showAsDropUpPic(v, width, false, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								}
								return false;
							}
						});
					} else if (IMUtil.isFileShare(notice.getText())) {
						// Sent shared documents drop the file panel's progress bar and fill the
						// same share fields as the received side.
						final Map<String, String> fileInfo = IMUtil.getSharedFile(notice.getText());
						mViewHolder.tvContentImg.setVisibility(View.GONE);
						mViewHolder.tvContent.setVisibility(View.GONE);
						mViewHolder.llMessageFile.setVisibility(View.VISIBLE);
						mViewHolder.ivMessageFilePreview.setImageResource(R.drawable.mobark_doc_chat_fx);
						mViewHolder.pbMessageFileUploading.setVisibility(View.GONE);
						mViewHolder.llMessageLocation.setVisibility(View.GONE);
						mViewHolder.tvMessageFileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
						mViewHolder.tvMessageFileName.setText(fileInfo.get("fileName"));
						mViewHolder.tvMessageFileState.setText("");
						mViewHolder.tvMessageFileSize.setText(Utils.getString(R.string.im_chatmessage_sharefrom) + fileInfo.get("fileFrom") + Utils.getString(R.string.im_chatmessage_sshare)
										+ (org.apache.commons.lang.StringUtils.isNotEmpty(fileInfo.get("filePassword"))? "\n" + Utils.getString(R.string.im_chatmessage_ssharepassword) + fileInfo.get("filePassword"):""));
						mViewHolder.llMessageFile.setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
								// 跳到文档详情页
								DocBiz.forwardShareDetailActivity(context, null, fileInfo.get("fileUrl"), fileInfo.get("fileFrom"));
							}
						});
						
						mViewHolder.llMessageFile.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int width = v.getWidth();
								final String content = notice.getText();
								titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
									@Override
									public void onItemClick(int position) {
										if (position == 0) {// 复制
											clip.setText(content);
											Toast.makeText(context, Utils.getString(R.string.im_chatmessage_hascopy), Toast.LENGTH_SHORT).show();
										} else if (position == 1) {// 转发
												Intent intent = new Intent();
												intent.setAction("resend_imnotice_action");
												intent.putExtra("msgid",
														notice.getMessageid());
												intent.putExtra("msgcontent",
														notice.getText());
												context.sendBroadcast(intent);
										} else if (position == 2) {// 删除
											Intent intent = new Intent();
											intent.setAction("delete_imnotice_action");
											intent.putExtra("msgid",
													notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 3) {// 转发到业务系统
											Intent intent = new Intent(context,
													TransformInfoActivity.class);
											intent.putExtra("message", notice);
											((Activity) context).startActivityForResult(intent, 19);
											
										}
										else if (position == 5) {// 撤回
											ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(notice.getSessionid(), notice.getMessageid());
										}
										titlePopup.dismiss();
									}
								});
								// Unlike received shares, this returns false and offers revoke
								// through IMUtil.isShowRevokeView.
								if (notice.getMessagestate() == -1) {
									titlePopup.showAsDropUp(v, width, true, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								} else {
									titlePopup.showAsDropUp(v, width, false, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								}
								return false;
							}
						});
					} else {
						// Plain sent text uses the same emoji cache and link rebuild as the
						// received side, except phone links get the tel: scheme.
						mViewHolder.tvContent.setVisibility(View.VISIBLE);
						mViewHolder.llMessageLocation.setVisibility(View.GONE);

						// 文本消息中 包含表情标志 "["即执行表情转换
						if (notice.getText() != null && notice.getText().contains("[")) {
							if (spannableStringList.containsKey(notice.getMessageid())) {
								spannableString = spannableStringList.get(notice
										.getMessageid());
							} else {
								spannableString = EmojiConfigUtil.getInstance(
										context).getEmojiString(notice.getText(),
										1, 24);
								spannableStringList.put(notice.getMessageid(),
										spannableString);
							}
							mViewHolder.tvContent.setText(spannableString);
						} else {
							mViewHolder.tvContent.setText(notice.getText());
						}
						// 电话号码匹配
						Pattern p = Pattern.compile("(([0-9]{11})|(([0-9]{7,8})|10086|10010|10000|95566|95533|95599|95588|([0-9]{4}|[0-9]{3})-([0-9]{7,8})|([0-9]{4}|[0-9]{3})-([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})|([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})))");
						// 网址匹配
						Linkify.addLinks(mViewHolder.tvContent, Linkify.WEB_URLS);
						// 拨打电话
						Linkify.addLinks(mViewHolder.tvContent, p, "tel:");
						// Each URLSpan becomes a MyURLSpan over the same range, and the text is
						// replaced only when a link was found.
						CharSequence text = mViewHolder.tvContent.getText();
						if (text instanceof Spannable) {
							int end = text.length();
							Spannable sp = (Spannable) text;
							// URL
							URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
							spannableString = new SpannableString(
									text);
							for (int i = 0; i < urls.length; i++) {
								MyURLSpan myURLSpan = new MyURLSpan(urls[i].getURL(),titlePopup,context);
								spannableString.setSpan(myURLSpan,
										sp.getSpanStart(urls[i]),
										sp.getSpanEnd(urls[i]),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if (urls.length > 0) {
								mViewHolder.tvContent.setText(spannableString);
							}
						}

						// Captured after linking, for the double-tap enlarged view.
						final CharSequence strContent = mViewHolder.tvContent
								.getText();

						// 消息单击事件
						mViewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
							private static final int DOUBLE_CLICK_TIME = 350;
							private boolean waitDouble = true;
							private Handler handler = new Handler() {
								public void handleMessage(Message msg) {
									// 这里不做处理，作为双击检测使用
								}
							};

							public void onClick(final View v) {
								if (waitDouble) {
									waitDouble = false;
									new Thread() {
										public void run() {
											try {
												Thread.sleep(DOUBLE_CLICK_TIME);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if (!waitDouble) {
												waitDouble = true;
												Message msg = handler.obtainMessage();
												msg.obj = v;
												handler.sendMessage(msg);
											}
										}
									}.start();
								} else {
									waitDouble = true;
									IMEnlargeActivity.actionStart(context,
											strContent);
								}
							}
						});

						// 文本信息的LongClick事件
						mViewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								int width = v.getWidth();
								TextView tv = (TextView) v;
								// Sent text is copied as a plain string, so spans are dropped from
								// the clipboard.
								final String content = tv.getText().toString();
								titlePopup.setItemOnClickListener(new ChatPopup.OnItemOnClickListener() {
									@Override
									public void onItemClick(int position) {
										if (position == 0) {// 复制
											clip.setText(content);
											Toast.makeText(context, Utils.getString(R.string.im_chatmessage_hascopy), Toast.LENGTH_SHORT).show();
										} else if (position == 1) {// 转发
											Intent intent = new Intent();
											intent.setAction("resend_imnotice_action");
											intent.putExtra("msgid", notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 2) {// 删除
											Intent intent = new Intent();
											intent.setAction("delete_imnotice_action");
											intent.putExtra("msgid", notice.getMessageid());
											context.sendBroadcast(intent);
										} else if (position == 3) {// 转发到业务系统
											Intent intent = new Intent(context, TransformInfoActivity.class);
											intent.putExtra("message", notice);
											((Activity) context).startActivityForResult(intent, 19);
										} else if (position == 5) {// 撤回
											ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(notice.getSessionid(), notice.getMessageid());
										}
										titlePopup.dismiss();
									}
								});
								// Failed messages get different flags; this handler returns false,
								// leaving the long press unconsumed.
								if (notice.getMessagestate() == -1) {
									titlePopup.showAsDropUp(v, width, true, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								} else {
									titlePopup.showAsDropUp(v, width, false, false,IMUtil.isShowRevokeView(notice.getMessagestate(),notice));
								}

								return false;
							}
						});
					}
				}

				// 头像处理 右侧
				if (!persondetail.containsKey(notice.getFrom())) {
					// Same fallback as the left side: two lookups, then a placeholder with the
					// marker photo so the lookup is not repeated.
					String imacount = notice.getFrom();
					EnterDetailInfo personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(imacount);
					if(personDetailInfo == null){
						personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(imacount);
						if(personDetailInfo == null){
							//没有联系人时使用默认头像
							personDetailInfo = new EnterDetailInfo();
							personDetailInfo.mPhoto = "无此人";
							personDetailInfo.mName = imacount;
						}
					}
					persondetail.put(notice.getFrom(), personDetailInfo);
				}

				// The avatar choice matches the left side: text avatar for an empty photo, default
				// icon for the marker, otherwise a circular URL load.
				if (TextUtils.isEmpty(persondetail.get(notice.getFrom()).mPhoto)) {
					mViewHolder.tvheadimage.setVisibility(View.VISIBLE);
					mViewHolder.ivheadimage.setVisibility(View.INVISIBLE);
					mViewHolder.ivheadimage.setImageBitmap(null);
					mViewHolder.ivheadimage.setImageDrawable(null);
					IMUtil.setIconText(mViewHolder.tvheadimage, persondetail.get(notice.getFrom()));
				} else {
					mViewHolder.tvheadimage.setVisibility(View.INVISIBLE);
					mViewHolder.ivheadimage.setVisibility(View.VISIBLE);
					// 加载头像
					if ("无此人".equals(persondetail.get(notice.getFrom()).mPhoto)) {
						mViewHolder.ivheadimage.setImageResource(R.drawable.mobark_icon_default);
					} else {
						imageLoader.fhIMDisplayImage(persondetail.get(notice.getFrom()).mPhoto,mViewHolder.ivheadimage, options);
					}
				}
				//0还没处理，1正在处理，2处理成功，-1处理失败
				mViewHolder.ivSendFailde.setVisibility(View.GONE);
				// Files excluded from the failure icon, as on the left.
				if (notice.getMessagestate() == -1&&  notice.getMessagebodytype() != 3) {//文件消息不显示失败图标
					mViewHolder.ivSendFailde.setVisibility(View.VISIBLE);
				}
			}
		}

		// 时间，如果当前一条时间的时间 小于前一条时间 1分钟则不显示时间，否则显示
		// 记录上一条时间时间
		long latermessageTime = 0;
		// The first position has nothing above it, so its reference time is set a minute earlier
		// to force the time label: the difference is exactly 60000 and is not under 60000.
		if (position == 0) {
			latermessageTime = notice.getTimestamp() - 60000;
		} else {
			// dataSize - position is the index of the row just above: with 5 messages and position
			// 2, this row is index 2 and the one above is index 3.
			latermessageTime = noticeDatas
					.get(dataSize - position).getTimestamp();
		}
		// A gap under a minute hides the label; otherwise it shows only when the timestamp
		// converts to a non-empty string, and a recycled label keeps its old visibility in that
		// case.
		if (time - latermessageTime < 60000) {//与上一条时间间隔小于60秒时不显示时间
			mViewHolder.tvSendTime.setVisibility(View.GONE);
		} else {
			// The timestamp is turned into a string and parsed back into a date before DateUtil
			// describes it for the chat.
			if (!TextUtils.isEmpty(YuntxImUtil.changeTimeLongToString(notice.getTimestamp()))) {
				mViewHolder.tvSendTime.setVisibility(View.VISIBLE);
				mViewHolder.tvSendTime.setText(DateUtil.generateTimeDescriptionforimchat(DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(notice.getTimestamp()))));
			}
		}

		// 头像点击事件
		try {
			// Avatar taps open the person's info page; "fromchat" is 1 for a one-to-one chat and 2
			// for a group.
			mViewHolder.tvheadimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/** 通讯录模式跳转到通讯录 */
					if (!GlobalConfig.mdatatypeisonline) {
						// In contact-store mode the details are fetched fresh, and an entry with
						// an empty mID is passed as null.
						String imac = notice.getFrom();
						EnterDetailInfo personDetailInfo = ContactFrameworkManager .getContactInstance().getMemberByIMAccountUNControl(imac);
						if (personDetailInfo != null && StringUtils.isEmpty(personDetailInfo.mID)) {
							personDetailInfo = null;
						}
						Intent intent = new Intent(context.getApplicationContext(), PersonalInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("personDetailInfo", personDetailInfo);
						if (TextUtils.isEmpty(groupId)) {
							bundle.putInt("fromchat", 1);
						} else {
							bundle.putInt("fromchat", 2);
						}
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else {
						/** 云通讯模式不跳转到通讯录,跳转到PersonalInfoActivity */
						EnterDetailInfo personDetailInfo = new EnterDetailInfo();
						// Otherwise the cached details are used, or an empty record; the page is
						// started for result with IM_PHOTO_CHANGE, and the details are passed as
						// null when mID is empty.
						if (persondetail.get(notice.getFrom()) != null) {
							personDetailInfo = persondetail.get(notice.getFrom());
						}
							
						Intent intent = new Intent(context.getApplicationContext(), PersonalInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("personDetailInfo", StringUtils.isEmpty(personDetailInfo.mID) ? null : personDetailInfo);
						bundle.putSerializable("memberId", personDetailInfo.mID);
						bundle.putSerializable("im_account",personDetailInfo.im_account);
						bundle.putSerializable("photoUrl", personDetailInfo.mPhoto);
						if (TextUtils.isEmpty(groupId)) {
							bundle.putInt("fromchat", 1);
						} else {
							bundle.putInt("fromchat", 2);
						}
						intent.putExtras(bundle);
						((Activity) context).startActivityForResult(intent,IM_PHOTO_CHANGE);
					}
				}
			});
			// In a group chat, a long press on another member's avatar calls setEditViewat on the
			// chat activity with that member's account and name; own avatars and one-to-one chats
			// do nothing.
			mViewHolder.tvheadimage.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if(groupId != null && groupId.length() > 0){
						if(mActivity == null||persondetail.get(notice.getFrom()) == null){
							return true;
						}
						
						if(!notice.getFrom().equals(minLoginName)&&groupId != null && groupId.length() > 0){
							mActivity.setEditViewat(persondetail.get(notice.getFrom()).im_account,persondetail.get(notice.getFrom()).mName);
						}
					}
					
					return true;
				}
			});
		} catch (Exception e) {
			// Any exception while attaching the handlers is caught and dropped; nothing is logged,
			// so getView still returns the row.
			e.getStackTrace();
		}

		try {
			// The image avatar gets the same tap and long-press handlers as the text avatar, since
			// only one of the two is visible at a time.
			mViewHolder.ivheadimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/** 通讯录模式跳转到通讯录 */
					if (!GlobalConfig.mdatatypeisonline) {
						String imac = notice.getFrom();
						EnterDetailInfo personDetailInfo = ContactFrameworkManager .getContactInstance().getMemberByIMAccountUNControl(imac);
						if (personDetailInfo != null && StringUtils.isEmpty(personDetailInfo.mID)) {
							personDetailInfo = null;
						}
						Intent intent = new Intent(context.getApplicationContext(), PersonalInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("personDetailInfo", personDetailInfo);
						if (TextUtils.isEmpty(groupId)) {
							bundle.putInt("fromchat", 1);
						} else {
							bundle.putInt("fromchat", 2);
						}
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else {
						/** 云通讯模式不跳转到通讯录,跳转到PersonalInfoActivity */
						EnterDetailInfo personDetailInfo = new EnterDetailInfo();
						if (persondetail.get(notice.getFrom()) != null) {
							personDetailInfo = persondetail.get(notice.getFrom());
						}
							
						Intent intent = new Intent(context.getApplicationContext(), PersonalInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("personDetailInfo", StringUtils.isEmpty(personDetailInfo.mID) ? null : personDetailInfo);
						bundle.putSerializable("memberId", personDetailInfo.mID);
						bundle.putSerializable("im_account",personDetailInfo.im_account);
						bundle.putSerializable("photoUrl", personDetailInfo.mPhoto);
						if (TextUtils.isEmpty(groupId)) {
							bundle.putInt("fromchat", 1);
						} else {
							bundle.putInt("fromchat", 2);
						}
						intent.putExtras(bundle);
						((Activity) context).startActivityForResult(intent,IM_PHOTO_CHANGE);
					}
				}
			});
			mViewHolder.ivheadimage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(groupId != null && groupId.length() > 0){
						if(mActivity == null||persondetail.get(notice.getFrom()) == null){
							return true;
						}
						
						if(!notice.getFrom().equals(minLoginName)&&groupId != null && groupId.length() > 0){
							mActivity.setEditViewat(persondetail.get(notice.getFrom()).im_account,persondetail.get(notice.getFrom()).mName);
						}
					}
					
					return true;
				}
			});
		} catch (Exception e) {
			e.getStackTrace();
		}

		// The row is returned with every handler bound to the message at this position.
		return convertView;
	}

	/***
	 * 处理语音播放
	 * 
	 * @param notice
	 */
	private void handleAudioPlayMusic(final ViewHolder viewHolder,
			final YuntxBaseMsg notice, final boolean isMine) {

		// Attaches the tap handler of a voice bubble; that handler takes focus, picks the output
		// route, marks the clip played, then toggles or starts playback on mMediaPlayerr.
		final ViewHolder viewHolderCopy = viewHolder;
		LinearLayout audioLayoutCopy = viewHolder.llMessage_audio_layout;
		final boolean isMineCopy = isMine;
		final View audioAnttViewCopy = viewHolder.audio_antt_view;
		final View audioUnreadNotifyCopy = viewHolder.audio_unread_notify;

		// Focus and output mode are set before anything else, so even a tap that stops playback
		// changes them before resetAudioMode restores the speaker.
		audioLayoutCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//获取焦点
				requestAudioFocus();//语音的焦点切换
				initAudioModel();//初始化音频输出管理
				// 判断是否发送已读回执
				if (!isMine && !YuntxImUtil.IsGroupMessage(notice.getSessionid())) {

					// Read receipts go out only for received one-to-one messages, on every tap,
					// not just the first.
					FhimUtils.sendOtherMessagereadNow("" + notice.getSessionid(), "" + notice.getMessageid());

				}
				// Stored for rePalyAudio, which replays through the earpiece when the sensor
				// reports the phone near.
				isme = isMine;
				Log.d("YunyinAdapterOnclick1", viewHolderCopy.toString());
				reViewHolder = viewHolder;// 缓存变量
				// 停止已经在播放的语音,因为播放新的语音时要更改状态
				stopVoicePlayAnim(playingPath);
				// 如果未处理过该语音，则把它已读状态置为1,移除消息提示圆点
				if (notice.getIsplay() == 0) {
					// The first play writes isplay 1 to the message store and to the in-memory
					// message, so the red dot stays hidden after later binds.
					YuntxMsgManger.getInstance(context).updateMsgAudioIsPaly(notice.getMessageid(), 1, 0, null);
					audioUnreadNotifyCopy.setVisibility(View.GONE);
					notice.setIsplay(1); // 更填到实体
				}
				String pathextra = notice.getLocalpath();
				File file = new File(pathextra);
				// A missing local file does nothing beyond the steps above.
				if (file.exists()) {
					try {
						String path = pathextra;
						// Tapping while either player runs stops it and restores audio; if the
						// tapped clip is the one playing, that is the whole action, which makes a
						// second tap a stop button.
						if (mMediaPlayerr.isPlaying()) {
							mMediaPlayerr.stop();
							resetAudioMode();
							if (path.equals(playingPath)) {
								// 同一个语音正在播放
								playingPath = "";
								return;
							}
						}
						if(mMediaPlayer1.isPlaying()){
							mMediaPlayer1.stop();
							resetAudioMode();
							if (path.equals(playingPath)) {
								// 同一个语音正在播放
								playingPath = "";
								return;
							}
						}

						// Zero-second clips are never played, though they are still marked read.
						if (!notice.getDuration().equals("0\"") && new File(pathextra).exists()) {
							// 声音输出管理
							registerSensor();
							// The animation is taken from the view background after setting it, so
							// it is the instance bound to this bubble; it is stored under the path
							// so it can be stopped later.
							audioAnttViewCopy.setBackgroundResource(isMineCopy ? R.anim.mobark_tt_voice_play_mine
									: R.anim.mobark_tt_voice_play_other);
							final AnimationDrawable animationDrawable = (AnimationDrawable) audioAnttViewCopy
									.getBackground();
							audioPathAnimMap.put(path, animationDrawable);

							playingPath = path;
							animationDrawable.start();
							// Reset, setDataSource, prepare, start is the order MediaPlayer
							// requires; prepare runs synchronously, so a bad file throws into the
							// catch below.
							mMediaPlayerr.reset();
							mMediaPlayerr.setDataSource(path);
							mMediaPlayerr.prepare();
							mMediaPlayerr.start();

							// 播放完成后停止动画
							mMediaPlayerr.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								// On completion the path is cleared, and if the animation is still
								// running it is rewound to its first frame and removed, and audio
								// mode is restored.
								public void onCompletion(MediaPlayer mp) {
									Log.d("YunyinAdapterOnclick2", viewHolderCopy.toString());
									
									playingPath = "";
									if (animationDrawable.isRunning()) {
										animationDrawable.stop();
										animationDrawable.selectDrawable(0);
										audioPathAnimMap.remove(path);
										resetAudioMode();	
									}
								}
							});
						}

					} catch (Exception e) {
						// A failure undoes what was started: animation stopped, path cleared,
						// speaker and mode restored and the sensor released.
						e.printStackTrace();
						stopVoicePlayAnim(playingPath);
						playingPath = "";
						resetAudioMode();
					}
				}
			}
		});
	}

	/**
	 * 停止语音动画播放
	 * 
	 * @param path
	 */
	public static void stopVoicePlayAnim(String path) {

		// Does nothing for an empty path, a path without an animation, or an animation that has
		// already stopped; in the last case the entry stays in the map.
		if (!TextUtils.isEmpty(path) && audioPathAnimMap.containsKey(path)) {

			AnimationDrawable anim = audioPathAnimMap.get(path);
			if (anim != null && anim.isRunning()) {
				anim.stop();
				anim.selectDrawable(0);
				audioPathAnimMap.remove(path);
			}
		}
	}

	/**
	 * 获取语音条的长度
	 * 
	 * @param paramString
	 * @param paramContext
	 * @return
	 */
	public int getAudioBkSize(String paramString, Context paramContext) {
		// Maps a duration string to a bubble width in pixels; the last character, the seconds
		// mark, is cut off and unparsable text counts as 0.
		int size;
		if (paramString != null) {
			// "5" plus the quote mark gives 5; unparsable text gives 0.
			int audioSize = Utils.parseToInt(paramString.substring(0, paramString.length() - 1),0);
			// A zero duration is drawn as one second, so the bubble is never narrower than a
			// one-second clip.
			if (audioSize == 0) {
				audioSize = 1;
			}
			if (audioSize < 10) {
				// Below ten seconds each second adds 1/20 of the range: with minimum 180 and
				// maximum 540, 5 seconds gives 360 * 5 / 20 + 180 = 270 and 9 seconds gives 342.
				size = (audioMaxWidthdip-audioMinWidthdip)*audioSize/20 + audioMinWidthdip;
			}else {
				// From ten seconds on the width starts at half the range and each second adds
				// 1/104: 10 seconds gives 52 * 360 / 104 + 180 = 360, and 20 seconds gives 62 *
				// 360 / 104 + 180 = 394 with integer division.
				size = (audioSize-10+52)*(audioMaxWidthdip-audioMinWidthdip)/104 + audioMinWidthdip;
			}
			
		} else {
			size = audioMinWidthdip;
		}
		
		return size;
	}
	/**
	 * 获取屏幕的宽度
	 * @param context
	 * @return
	 */
	public int getScreenWidthSzie(Context context){
		// Falls back to 400 pixels when there is no context.
		if (context != null) {
		      DisplayMetrics dm = context.getResources().getDisplayMetrics();
		      return dm.widthPixels;
		}
		return 400;
	}
	
	
	private int px2dip(float pxValue, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		
		// Rounds to the nearest dip: at density 3.0, 92 px is 30.67 + 0.5, truncated to 31, while
		// 91 px gives 30.
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// The stream is opened and closed only to test that the file can be read; a failure is
		// logged and decoding is still tried.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			fis.available();
			fis.close();
			fis = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Sample size 8 decodes at one eighth of each side, so an 800 by 600 image comes back as
		// 100 by 75; an unreadable file returns null.
		bmpFactoryOptions.inSampleSize = 8;
		return BitmapFactory.decodeFile(url, bmpFactoryOptions);
	}

	/*
	 * 获取Imagepath指定的图片的缩略图（MINI_KIND）
	 */
	public static Bitmap getImageThumbnail(Context context,String Imagepath) {

		// Looks up the media store row whose data path equals the given path and returns its small
		// thumbnail.
		ContentResolver testcr = context.getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID, };
		String whereClause = MediaStore.Images.Media.DATA + " = ?";
		// With no cursor or no rows the method returns null without asking for a thumbnail.
		Cursor cursor = testcr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				whereClause, new String[] { String.valueOf(Imagepath) }, null);
		int _id = 0;
		Bitmap thumbnail = null;
		String imagePath = "";
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
		} else {
			if (cursor.moveToFirst()) {

				int _idColumn = cursor
						.getColumnIndex(MediaStore.Images.Media._ID);
				int _dataColumn = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// When several rows match, the loop keeps the last row's id.
				do {
					_id = cursor.getInt(_idColumn);
					imagePath = cursor.getString(_dataColumn);
				} while (cursor.moveToNext());
			}
			cursor.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// RGB_565 uses two bytes per pixel instead of four.
			options.inPreferredConfig = Bitmap.Config.RGB_565;// 最常用
			ContentResolver cr = context.getContentResolver();
			thumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr, _id, MediaStore.Images.Thumbnails.MINI_KIND, options);
		}
		return thumbnail;
	}

	/**
	 * 解析位置的从新规划 地图处理
	 * 
	 * @param locationText
	 */
	private void loactionView(final ViewHolder mViewHolder, String locationText) {
		{
			// Same parsing as the text location rows, but it only sets the address and the tap
			// action; it loads no map image.
			int latstart = locationText.indexOf("=");
			int latend = locationText.indexOf(",");
			int lntend = locationText.indexOf("&");
			int adressstart = locationText.indexOf("(");
			String lat = locationText.substring(latstart + 1, latend);
			String lnt = locationText.substring(latend + 1, lntend);
			final double latd = Double.valueOf(lat);
			final double lntd = Double.valueOf(lnt);
			final String address = locationText.substring(adressstart + 1,locationText.length() - 1);
			String url = "http://api.map.baidu.com/staticimage?width=300&height=200&center="
					+ lnt + "," + lat + "&zoom=17";
			// 地图展示
			mViewHolder.tvMessageLocationAddress.setText(address);

			mViewHolder.ivMessageLocation_Preview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					DetailActivity.actionStart(context, latd, lntd, address);
				}
			});
		}
	}

	public int getItemPosition(String attachId, String download) {
		return 0;
	}

	/**
	 * Stores the new progress on the matching message and returns one more than its list position:
	 * index 2 of 5 is position 2 and returns 3. No match returns 0; msgId must not be null.
	 */
	public int getItemPositionById(String msgId, float progress) {
		for (int index = 0; index < noticeDatas.size(); index++) {
			YuntxBaseMsg element = noticeDatas.get(index);
			if (element.getMessageid() != null && msgId.equals(element.getMessageid())) {
				element.setProgress(progress);
				return dataSize - index;
			}
		}
		return 0;
	}

	/***
	 * 根据消息id 获取position
	 * 
	 * @param msgId
	 * @return
	 */
	public int getItemPositionById(String msgId) {
		// Same search without changing progress: returns dataSize - index, or 0 when no message
		// has that id.
		for (int index = 0; index < noticeDatas.size(); index++) {
			YuntxBaseMsg element = noticeDatas.get(index);
			if (element.getMessageid() != null && msgId.equals(element.getMessageid())) {
				return dataSize - index;
			}
		}
		return 0;
	}

	/**
	 * 根据消息id获取消息
	 * 
	 * @param msgId
	 * @return
	 */
	public YuntxBaseMsg getItemById(String msgId) {
		// Linear search by id; null when not found, and msgId must not be null.
		for (int i = 0; i < noticeDatas.size(); i++) {
			YuntxBaseMsg element = noticeDatas.get(i);
			if (element.getMessageid() != null && msgId.equals(element.getMessageid())) {
				return element;
			}
		}
		return null;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first value is the distance the sensor reports.
		f_proximiny = event.values[0];
		Log.v("tag", "--> " + f_proximiny + " | " + mProximiny.getMaximumRange());
		// A reading equal to the sensor's maximum range, or exactly 9, counts as far: the speaker
		// is used unless the earphone preference is set to something other than "false".
		if (f_proximiny == mProximiny.getMaximumRange() || f_proximiny == 9) {//远离距离传感器
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			//是否是耳机模式
			if ("false".equals(ActivityUtil.getPreference(Global.getInstance().getContext(), "earphonemodel_tb", "false"))) {
				audioManager.setSpeakerphoneOn(true);
			}else {
				audioManager.setSpeakerphoneOn(false);
			}
		} else {
			// Near: the speaker is turned off, both players stop, and AUDIO_CHANGED asks the
			// handler to replay the current clip through the earpiece from the start.
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			stopAllAudio();
			Message msg = new Message();
			msg.what = AUDIO_CHANGED;
			audioHandler.sendMessage(msg);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**注册感应器，开始计算函数值**/
	public void registerSensor(){
		// Registers this adapter for the proximity sensor at normal rate; called each time a clip
		// starts playing.
		_sensorManager.registerListener(ChatMsgViewAdapter.this, mProximiny,SensorManager.SENSOR_DELAY_NORMAL);
	}
	/**取消监听**/
	public void cancleSensor(){
		// Unregistering also releases audio focus, so playback code calls this through
		// resetAudioMode.
		if (_sensorManager != null) {
			_sensorManager.unregisterListener(ChatMsgViewAdapter.this);
		}
		abandonAudioFocus();
	}
	/**恢复音频的播放状态**/
	public void resetAudioMode(){
		// Restores normal mode and the speaker state saved in initData, then releases the sensor
		// and focus.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
		cancleSensor();
	}
	
	/**重新播放音频*/
	private void rePalyAudio(){
		// Replays only if replay is still allowed, a clip path is recorded and a row was tapped;
		// the clip restarts from its beginning.
		if (isneedRePalay && playingPath.length() != 0&& reViewHolder != null){
			final boolean isMineCopy = isme;
			View  audioAnttViewCopy = reViewHolder.audio_antt_view;
			Log.d("YunyinAdapterOnclick1", "--" + playingPath);
			stopVoicePlayAnim(playingPath);
			// Uses mMediaPlayer1 and does not register the sensor again, so no further near-far
			// switching happens during this replay.
			String pathextra = playingPath;
			File file = new File(pathextra);
			if (file.exists()) {
				try {
					final String path = pathextra;
					if (mMediaPlayerr.isPlaying()) {
						mMediaPlayerr.stop();
					}
					if(mMediaPlayer1.isPlaying()){
						mMediaPlayer1.stop();
					}

					if (new File(pathextra).exists()) {
						// 声音输出管理
						audioAnttViewCopy.setBackgroundResource(isMineCopy ? R.anim.mobark_tt_voice_play_mine :
							R.anim.mobark_tt_voice_play_other);
						final AnimationDrawable animationDrawable = (AnimationDrawable) audioAnttViewCopy.getBackground();
						audioPathAnimMap.put(path, animationDrawable);
						animationDrawable.start();
						
						mMediaPlayer1.reset();
						mMediaPlayer1.setDataSource(path);
						mMediaPlayer1.prepare();
						mMediaPlayer1.start();
						
						// On completion the path is cleared and audio mode restored, as for a
						// normal play.
						mMediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								playingPath = "";
								if (animationDrawable.isRunning()) {
									animationDrawable.stop();
									animationDrawable.selectDrawable(0);
									audioPathAnimMap.remove(path);
									resetAudioMode();
									
								}
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**暂停所有播放*/
	private void stopAllAudio() {
		// Stops both players without clearing playingPath, so rePalyAudio can still find the clip.
		if (mMediaPlayerr.isPlaying()) {
			mMediaPlayerr.stop();
		}
		if(mMediaPlayer1.isPlaying()){
			mMediaPlayer1.stop();
		}
	}
	
	/**停止播放音频*/
	public void stopVoicePlay() {
		// After this, near-ear switching no longer replays clips for any adapter, since the flag
		// is static.
		isneedRePalay = false;//销毁当前页面，那么后台返回的不处理
		if (mMediaPlayerr.isPlaying()) 
			mMediaPlayerr.stop();
		if (mMediaPlayer1.isPlaying())
			mMediaPlayer1.stop();
		stopVoicePlayAnim(playingPath);
		playingPath = "";
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
		// Mode and speaker are already restored just above; this call also releases the sensor and
		// audio focus.
		resetAudioMode();
	}
	
	/**初始化语音管理*/
	private void initAudioModel() {
		// The earphone preference "true" routes sound to the earpiece; any other value routes it
		// to the speaker. Both routes use communication mode.
		if ("true".equals(ActivityUtil.getPreference(Global.getInstance().getContext(), "earphonemodel_tb", "false"))) {//声音输出的类型，
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}else {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}
	
	/**获取语音焦点*/
	private void requestAudioFocus() {
		// Asks for permanent focus on the music stream without a focus listener, so focus changes
		// from other apps are not reported here.
		if(audioManager!=null)
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
	}
	
	/**释放焦点*/
	private void abandonAudioFocus() {
		// Releases focus, again without a listener.
		if(audioManager!=null)
			audioManager.abandonAudioFocus(null);
	}

	/**
	 * Group chats and iseibake hide the label; otherwise 0 hides it, 1 shows unread and 2 shows
	 * read in gray, and any other value leaves the recycled label unchanged.
	 */
	private void setReadView(TextView view, YuntxBaseMsg notice,boolean iseibake) {
		if(groupId!=null&&groupId.length()>0){
			view.setVisibility(View.GONE);//群组不显示
		}else if (iseibake) {
			view.setVisibility(View.GONE);
		} else if (0 == notice.getOtherIsRead()) {
			view.setVisibility(View.GONE);
		} else if (1 == notice.getOtherIsRead()) {
			view.setVisibility(View.VISIBLE);
			view.setText(R.string.im_message_unread);
			view.setTextColor(context.getResources().getColor(R.color.m_changestyle_font_color));
		} else if (2 == notice.getOtherIsRead()) {
			view.setVisibility(View.VISIBLE);
			view.setText(R.string.im_message_read);
			view.setTextColor(context.getResources().getColor(R.color.gray));
		}
		
	}
	
}
