package com.welmerex.mobileark.pad.fragment.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.common.components.audio.AudioRecord;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.BTUserItem;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.OtherMessageInputEvent;
import com.welmerex.im.iminfo.ReadReplyMessageEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.im.yuntx.YuntxChattingHelper;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.YuntxCoreHelper;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.activity.message.album.PhotoPadActivity;
import com.welmerex.mobileark.pad.activity.message.location.LocationPadActivity;
import com.welmerex.mobileark.pad.activity.message.selector.HomePadActivity;
import com.welmerex.mobileark.pad.adapter.message.MessageAdapter;
import com.welmerex.mobileark.pad.fragment.ContactIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.MessageIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.contact.TransformInfoFragment;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mobileark.ui.fragment.ImGroupNoticeFragment;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mobileark.ui.widget.msg.MsgPadRelativeLayout;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.photoselecter.ui.GalleryActivity;
import com.welmerex.photoselecter.util.ImageItem;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * Child fragments such as the info panels and the notice editor report back through
 * IFragmentCallbackEvent into onFragmentResult. AudioRecord.AudioListener receives the level and
 * finished-file callbacks when the AudioRecord voice path is in use.
 */
public class MessageChatPadFragment extends BasePadFragment implements IFragmentCallbackEvent, AudioRecord.AudioListener {
    private static final String TAG = MessageChatPadFragment.class.getSimpleName();

    // 用于页面所需的实体
    private XListView mLvContent; // 聊天信息内容
    /**
     * These action strings are matched in MessageChatBroadcastReciver.onReceive and are also added
     * to the intent filter in initNoticeBroadcast. Whoever sends them sets extras such as msgid,
     * messageid or progress, which the matching branch reads back.
     */
    public static final String FINISH_SELF_ACTION = "finish_self_action";
    public static final String RESEND_IMNOTICE_ACTION = "resend_imnotice_action";
    public static final String DEL_IMNOTICE_ACTION = "delete_imnotice_action";
    public static final String REFRESH_PROGRESS_ACTION = "refresh_progress_action";

    private MsgPadRelativeLayout mRlBottom;

    private ImageView mIvDisturb;

    // 消息内容自定义控件适配器
    private MessageAdapter mChatMsgViewAdapter;
    // 用户信息实体
    private BTUserItem mUserItem;
    private RelativeLayout mRlContent;
    // 用户向另一个用户的Session id
    private String mSessionid;
    // 声音信息
    protected String mAmrPathName;

    private final static int CHECKAPP_MSGNO = 2005;

    // 应用上下文
    private Context mContext;

    /**
     * Own account, copied from GlobalConfig in initAccountData. It is passed as the sender to the
     * ImCoreHelperManger send calls, and it stays null if GlobalConfig had no account when the
     * fragment was created.
     */
    private String im_account; // 雲通訊上的impusername
    // im消息类
    private YuntxNoticeMsg mYuntxNoticeMsg;

    // 聊天界面跟对话界面传递的实体类
    private GoMessageChatActivityInfo mGoMessageChatActivityInfo;

    // 获取最新消息的广播
    private MessageChatBroadcastReciver messageChatBroadcastReciver;
    // 获取notice 的广播
    private MyBroadcastReciver noticeBroadcastReciver;

    // 页面的显示类型
    private final static String RECEIVER_NEWMESSAGE = "receiver_newmessage";
    /**
     * The three modes of refreshAdapter. HIS_OLDMESSAGE appends the next older page at the current
     * offset. RECEIVER_NEWMESSAGE and SEND_NEWMESSAGE clear the adapter and reload from offset 0,
     * and differ only in how the list is scrolled afterwards.
     */
    private final static String HIS_OLDMESSAGE = "his_oldmessage";
    private final static String SEND_NEWMESSAGE = "send_newmessage";

    // 本次查询到的消息
    private List<YuntxBaseMsg> noticeList = new ArrayList<YuntxBaseMsg>();

    public final static String UPDATE_SYSCONTACTS_ACTION = "update_syscontacts_action";

    // 页面的返回code
    private static final int ADDPHOTO_RESULT = 12;
    /**
     * Request codes returned to onActivityResult. SETISDISTURB, SHOWINPUTKEYBOARD and
     * CANCLESHOWINPUT are Handler message codes instead, used by the base handler, mHandler and
     * uiHandler respectively.
     */
    private static final int TAKEPHOTO_RESULT = 13;
    public static final int ADDPHOTOS_RESULT = 16;
    private static final int SETISDISTURB = 17;
    public static final int SENDPHOTO_RESULT = 18;
    public static final int TRANSFORM_RESULT = 19;
    public static final int REQUEST_LOCATION = 20;
    private static final int AUDIO_TIMELENGTH = 21;
    private static final int REQUEST_FILE = 22;
    public static final int REQUEST_IMAGE_RESEND = 23;
    private final static int SEND_SHORT_VIDEO = 24;
    private static final int SHOWINPUTKEYBOARD = 28;
    public static final int CANCLESHOWINPUT = 29;

    private List<String> mPhotos;
    /**
     * Message id of the group message that mentioned the current user. It is taken from
     * YuntxImUtil.atmeGroupHashmap when the session opens and is cleared once the user taps the
     * mention banner.
     */
    private String whoatme = "";

    /**
     * Number of messages already loaded, and so the offset of the next older page. For example, a
     * first page of 20 moves it to 20; if the next page returns only 7 it becomes 27 and
     * pull-to-refresh is switched off.
     */
    private int page_index_ByCategory = 0;
    private final int page_size_ByCategory = 20;
    private String todo;
    /**
     * Re-entry guard for refreshAdapter. It is true only while a load runs and is reset at the end
     * of the same call.
     */
    private boolean mIsrefeshdata = false;
    private String appid;
    private String apptype;
    private String scheme;

    /**
     * Scroll state from the list's scroll listener. Progress broadcasts update the rows only while
     * it is 0, meaning idle.
     */
    public int mScrollStates; // 1滚动ing  0滚动结束
    // 语音
    public static final int RECORD_IDLE = 0;
    public static final int RECORD_ING = 1;
    /**
     * Push-to-talk state for the SDK recorder. In this class it is read and written only through
     * getRecordState and setRecordState, which lock on mLock because recording callbacks can
     * arrive from other threads.
     */
    public int mRecordState = RECORD_IDLE;
    private Object mLock = new Object();
    private boolean isRecordAndSend = false;
    /**
     * Duration in seconds, measured from the recorded file by YuntxImUtil.calculateVoiceTime. It
     * becomes the duration of the voice message body before sending.
     */
    private int mVoiceRecodeTime; // 录音时长(相对于发送的)
    private int MIX_TIME = 1 * 1000;
    /**
     * Created on the thread that builds the fragment. The SDK start and stop recording calls are
     * posted to it rather than run inline from the touch callbacks.
     */
    private Handler mAudioHandler = new Handler(); // 录音
    /**
     * Voice message created when recording starts. It is sent with its duration when recording
     * stops, unless the recording was cancelled.
     */
    private ECMessage mPreMessage;
    private GetIMGroupResponse.IMGroupInfo groupInfos;
    private ECChatManager mChatManager;

    private String new_group_notice;

    /**
     * Touch Y at press (y1) and at the latest move (y2). An upward drag of more than 100 pixels
     * means cancel; for example y1 = 500 and y2 = 380 gives 120, which cancels.
     */
    protected float x1, y1;
    protected float x2, y2 = 0;

    private LinearLayout mLlAudio;
    /**
     * Seconds shown on the recording timer. It starts at -1 because the timer's first tick fires
     * immediately and raises it to 0, which shows "00:00".
     */
    private int mVoiceTime = -1;
    /**
     * Text left in the input box at onPause. initDraft puts it back if the view is rebuilt, and a
     * successful send clears it.
     */
    private String thismessage;
    private long startVoiceT;
    private long endVoiceT;

    /**
     * Timestamps of the last two presses of the talk button; click alternates which of the two the
     * next press fills. The recording handlers run only while both are not yet set or the two
     * differ by more than 500 ms, so a quick second press is ignored.
     */
    private long clickOneT = 0;
    private long clickTwoT = 0;
    private boolean click = false;

    private HashMap<String, String> atpersion = new HashMap<String, String>();

    private RelativeLayout msg_chat_group_lay;
    private LinearLayout msg_chat_group_notice, msg_chat_group_notice_none;
    private RelativeLayout atMessage_rl;
    private TextView atHead_tv;
    private ImageView atHead_iv;
    // @我的那条消息
    private YuntxBaseMsg atmessage;

    private LinearLayout msg_chat_group_todo;

    private String subTile = "";
    private TextView group_chat_notice_content;
    private TextView group_chat_todo_content;

    private boolean isowner = false;
    private AppDataInfo groupTodoDataInfo;
    private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();
    /**
     * Starts as a single space and is set to the group id once the member list is non-empty. It
     * keys the avatar list stored in IMGroupInfoActivity.groupHeaderHashMap.
     */
    private String groupId = " ";
    private DisplayImageOptions options;
    private final int GROUP_PUZZLE = 1024;
    /**
     * Up to 5 avatar bitmaps for the group puzzle, filled on a background thread in mHandler. It
     * is cleared before each rebuild.
     */
    private ArrayList<Bitmap> groupHeaderImg = new ArrayList<Bitmap>();

    // put图片
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Receives the result of changeGroupNotice, which is started from onFragmentResult. On success
     * it reloads the notice panel and shows a toast; on error it only shows a toast.
     */
    private Handler groupNoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case YuntxConstant.CHANGE_IMGROUP_OK:
                    refreshGroupNotice();
                    Toast.makeText(getActivity(), Utils.getString(R.string.toast_im_group_change_notice), Toast.LENGTH_SHORT).show();
                    break;
                case YuntxConstant.CHANGE_IMGROUP_ERROR:
                    Toast.makeText(getActivity(), Utils.getString(R.string.toast_im_group_change_notice_error), Toast.LENGTH_SHORT).show();
                    break;
                default:

            }
        }
    };

    /**
     * Returns a bare instance. The session info still has to be supplied through setImUserParams
     * before the fragment is created.
     */
    public static MessageChatPadFragment actionStart() {
        MessageChatPadFragment mFragment = new MessageChatPadFragment();
        return mFragment;
    }

    /**
     * Must run before onCreate. initAccountData builds mUserItem and mSessionid from this info
     * there, and most later steps use them without null checks.
     */
    public void setImUserParams(GoMessageChatActivityInfo info) {
        mGoMessageChatActivityInfo = info;
    }

    private final MessageChatPadFragment mInstance = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 默认不弹出键盘
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Each setSoftInputMode call sets the whole mode, so the window ends with the value of
        // this last call.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initImData must come first, because initNoticeBroadcast registers its receiver on the
        // mContext that initImData sets.
        initImData();
        initNoticeBroadcast();
        // Subscribes the three onEventMainThread handlers (group notice change, typing, read
        // reply). onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters. initPageView creates the list and bottom bar that initDraft and
        // setAtmessage use, and initTopBarView sets up mobark_img_first, which setGroupChatNotice
        // wires up.
        View view = inflater.inflate(R.layout.mobark_pad_fragment_message_chat, container, false);
        initPageView(view);
        // If the main activity's current fragment is anything other than MessageIndexPadFragment,
        // the chat was opened from elsewhere and the left button is switched to close.
        if (!(((MainPadActivity) (ActivityManager.getScreenManager().getMainActivity())).getCurrentFragment() instanceof MessageIndexPadFragment)) {
            setLeftOnClose(true);
        }
        initTopBarView(view);
        initDraft();
        setAtmessage();
        groupPuzzle();
        setGroupChatNotice();
        sendOtherMessageread();
        return view;
    }

    private void sendOtherMessageread() {
        // Only one-to-one sessions, meaning an empty group id, send the peer a read notice, with
        // an empty message id.
        if (StringUtils.isEmpty(mUserItem.getGroupID())) {
            FhimUtils.sendOtherMessageread(mUserItem.getLoginName(), "");
        }
    }

    private void initPageView(View view) {
        mRlContent = (RelativeLayout) view.findViewById(R.id.rl_message_chat_content);
        mRlBottom = (MsgPadRelativeLayout) view.findViewById(R.id.rl_message_chat_bottom);
        mLvContent = (XListView) view.findViewById(R.id.lv_message_chat_content);
        mLlAudio = (LinearLayout) view.findViewById(R.id.lxx_message_chat_audio);
        atMessage_rl = (RelativeLayout) view.findViewById(R.id.msg_at_right);
        atHead_tv = (TextView) view.findViewById(R.id.tv_userhead_at);
        atHead_iv = (ImageView) view.findViewById(R.id.iv_userhead_at);
        msg_chat_group_lay = (RelativeLayout) view.findViewById(R.id.msg_chat_group_lay);
        msg_chat_group_notice = (LinearLayout) view.findViewById(R.id.msg_chat_group_notice);
        group_chat_notice_content = (TextView) view.findViewById(R.id.group_chat_notice_content);

        msg_chat_group_todo = (LinearLayout) view.findViewById(R.id.msg_chat_group_todo);
        group_chat_todo_content = (TextView) view.findViewById(R.id.group_chat_todo_content);

        msg_chat_group_notice_none = (LinearLayout) view.findViewById(R.id.msg_chat_group_notice_none);

        initListView();
        initChatButtonView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListView() {
        // The list starts with its header hidden and load-more turned off. Older history is loaded
        // only through pull-to-refresh.
        mLvContent.hideHead();
        mLvContent.setPullLoadEnable(false);
        mLvContent.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Waits 400 ms, loads the next older page and then ends the refresh animation.
                // Both steps run on the list's thread through postDelayed.
                mLvContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter(HIS_OLDMESSAGE);
                        mLvContent.onRefreshComplete();
                    }
                }, 400);
            }

            @Override
            public void onLoadMore() {

            }
        });

        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollStates = scrollState; // 1滚动ing 0滚动结束
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Touching the list collapses the keyboard and the emoji, more and voice panels. Returning
        // false lets the list still scroll and handle the touch.
        mLvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRlBottom.hideKeyboard();
                mRlBottom.hideEmojiView();
                mRlBottom.hideMoreView();
                mRlBottom.hideVoiceView();
                return false;
            }
        });
        // The adapter was built in initAccountData, so the session info has to be set before this
        // runs.
        mLvContent.setAdapter(mChatMsgViewAdapter);
    }

    private void initChatButtonView() {
        mRlBottom.setOnSendClickListener(new MsgPadRelativeLayout.OnSendClickListener() {
            @Override
            public void onSendClick(View v, String text) {
                // Texts of up to 2047 characters are sent; anything longer is rejected with a
                // toast and nothing is sent.
                if (text.length() > 2047) {
                    Toast.makeText(getActivity(), R.string.im_sendmessage_toolang, Toast.LENGTH_LONG).show();
                    return;
                }
                thismessage = "";
                // 当前如果有草稿的情况
                if (mYuntxNoticeMsg != null && com.welmerex.mos.connect.util.StringUtils.areNotEmpty(mYuntxNoticeMsg.getDraft())) {
                    mYuntxNoticeMsg.setDraft("");
                    IMUtil.saveDraft(mContext, mSessionid, "");
                }

                // Without mentions the text goes out with empty userdata. With mentions, the
                // userdata JSON is built from atpersion, each U+2005 marker in the body becomes a
                // plain space, and the map is cleared so the mentions apply only to this message.
                if (atpersion.isEmpty()) {
                    ImCoreHelperManger.getInstance().sendMessage_Txt(im_account, mSessionid, text, "");
                } else {
                    String userdata = YuntxImUtil.getatJsondate(atpersion, "0", text);
                    String s1 = text.replaceAll("\u2005", " ");
                    ImCoreHelperManger.getInstance().sendMessage_Txt(im_account, mSessionid, s1, userdata);
                    atpersion.clear();
                }

                mRlBottom.hideEtinput();

            }
        });

        // The photo, camera and file items are added only when MenuUtil.isLicenseModule reports
        // false for "disableimfile". The location and short video items are added in every case.
        if (!MenuUtil.isLicenseModule(mActivity, "disableimfile")) {
            mRlBottom.addOnMoreItemClickListener(new MsgPadRelativeLayout.OnMoreItemClickListener() {
                @Override
                public void onMoreItemClick(View v) {
                    PhotoPadActivity.startThisForResult(MessageChatPadFragment.this, mActivity, true, 9);

                }
            });

            mRlBottom.addOnMoreItemClickListener(new MsgPadRelativeLayout.OnMoreItemClickListener() {
                @Override
                public void onMoreItemClick(View v) {
                    Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to im_files/temp/temp.jpg. The folder is created first
                    // because the capture intent only receives the output path. The
                    // TAKEPHOTO_RESULT branch later renames this file.
                    String path = Utils.getSysDirectory("im_files") + "/temp/";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Utils.getSysDirectory("im_files") + "/temp/", "temp.jpg")));
                    // isCameraCanUse actually opens and releases camera 0 as a probe. The capture
                    // starts only if that succeeds, and LockTask.cameraFlag is set once it has
                    // been launched.
                    if (isCameraCanUse()) {
                        startActivityForResult(getImageByCamera, TAKEPHOTO_RESULT);
                        LockTask.cameraFlag = true;
                    } else {
                        showToast(Utils.getString(R.string.camera_not_canuse));
                    }

                }
            });

            mRlBottom.addOnMoreItemClickListener(new MsgPadRelativeLayout.OnMoreItemClickListener() {
                @Override
                public void onMoreItemClick(View v) {
                    HomePadActivity.actionStart(MessageChatPadFragment.this, mActivity, REQUEST_FILE, "file", "message");
                }
            });
        }

        mRlBottom.addOnMoreItemClickListener(new MsgPadRelativeLayout.OnMoreItemClickListener() {
            @Override
            public void onMoreItemClick(View v) {
                LocationPadActivity.startThisForResult(MessageChatPadFragment.this, mActivity);
            }
        });

        mRlBottom.addOnMoreItemClickListener(new MsgPadRelativeLayout.OnMoreItemClickListener() {
            @Override
            public void onMoreItemClick(View v) {
                // The recorder returns through SEND_SHORT_VIDEO. The video paths are then read
                // from static fields of VideoPlayFullScreenActivity, not from the result intent.
                VideoRecordActivity.actionStartFragment(MessageChatPadFragment.this, mActivity, mSessionid, SEND_SHORT_VIDEO);
            }
        });

        mRlBottom.setMessageInputingListener(new MsgPadRelativeLayout.MessageInputingListener() {
            @Override
            public void meIsInputing() {
                // Each time the input bar reports typing, a typing notice is sent to the peer's
                // login name.
                ImCoreHelperManger.getInstance().sendMessageInput(im_account, mUserItem.getLoginName(), "", "");
            }
        });

        // 按住说话
        mRlBottom.setOnRecordTouchListener(new MsgPadRelativeLayout.OnRecordTouchListener() {

            @Override
            public void onRecordTouchDown(View v, MotionEvent event) {
                // Example: a press at t = 0 fills clickOneT with clickTwoT still 0, so recording
                // starts. A second press at t = 300 fills clickTwoT, the gap is 300 ms, and that
                // press and its move, up and cancel are ignored.
                if (!click) {
                    clickOneT = System.currentTimeMillis();
                    click = true;
                } else {
                    clickTwoT = System.currentTimeMillis();
                    click = false;
                }

                // The same test guards all four touch callbacks, so a gesture that was skipped on
                // press never reaches the move, up or cancel handling.
                if (clickOneT == 0 || clickTwoT == 0 || Math.abs(clickOneT - clickTwoT) > 500) {
                    y1 = event.getY();
                    showVoiceViewDown();
                }
            }

            @Override
            public void onRecordTouchMove(View v, MotionEvent event) {
                if (clickOneT == 0 || clickTwoT == 0 || Math.abs(clickOneT - clickTwoT) > 500) {
                    y2 = event.getY();
                    showVoiceViewMove();
                }
            }

            @Override
            public void onRecordTouchUp(View v, MotionEvent event) {
                if (clickOneT == 0 || clickTwoT == 0 || Math.abs(clickOneT - clickTwoT) > 500) {
                    showVoiceViewUp();
                }
            }

            @Override
            public void onRecordTouchCancel(View v, MotionEvent event) {
                if (clickOneT == 0 || clickTwoT == 0 || Math.abs(clickOneT - clickTwoT) > 500) {
                    showVoiceViewCancle();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mUserItem != null) {
            // The title is the user or group name from the session info. mUserItem is null only
            // when no session info was supplied.
            setTitle(mGoMessageChatActivityInfo.getUserOrGroupName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.e("pad", "onResume");
        // While the chat is resumed, the open session id is published in
        // IMUtil.padRightFragmentSessionid; onPause clears it.
        IMUtil.padRightFragmentSessionid = mSessionid;
        // Reloads the messages when the fragment is visible or at least not hidden. After that it
        // re-runs the IM initialisation and marks the session read and acknowledged.
        if (isVisible()) {
            onLoad();
        } else {
            if (!isHidden()) {
                onLoad();
            }
        }
        InitUtil.reloadInitIm();
        FhimUtils.setMsgReadandFhimAck(mSessionid);
        super.onResume();
    }

    public void onLoad() {
        // Loads the first page, or the search context. The do-not-disturb flag is read on a worker
        // thread and posted as SETISDISTURB to the base handler, and initHandler then shows or
        // hides the icon on the UI thread. One-to-one chats always post "0".
        refreshImNotice();
        // 开启线程更新
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String isdisturb = "0";
                if (mGoMessageChatActivityInfo.isGroup()) {
                    if (YuntxImUtil.IsNoDisturb(mGoMessageChatActivityInfo.getGroupID())) {
                        isdisturb = "1";
                    } else {
                        isdisturb = "0";
                    }
                }
                Message message = new Message();
                message.what = SETISDISTURB;
                message.obj = isdisturb;
                getmHandler().sendMessage(message);
            }
        });
        thread.start();

        // Only group sessions that already have groupInfos set update the notice panel here.
        refreshGroupNotice();
    }

    @Override
    public void onPause() {
        L.d(TAG, "pause");
        IMUtil.padRightFragmentSessionid = "";
        // Only keeps the typed text in memory. The stored draft, including mentions, is written in
        // onDestroy.
        String draft = mRlBottom.getMsgContent().toString();
        thismessage = draft;
        FhimUtils.setMsgReadandFhimAck(mSessionid);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // 缓存发送的草稿
        String draft = mRlBottom.getMsgContent().toString();
        // When mentions are pending and the draft is not empty, the draft is saved as the text,
        // then U+2006, then the mention string from YuntxImUtil.getatString. initDraft splits on
        // that U+2006 marker to restore both parts.
        if (!(atpersion == null) && !atpersion.isEmpty() && com.welmerex.mos.connect.util.StringUtils.areNotEmpty(draft)) {
            String atstring = YuntxImUtil.getatString(atpersion, draft);
            if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(atstring)) {
                draft = draft + "\u2006" + atstring;
            }

        }

        IMUtil.saveDraft(mActivity.getApplicationContext(), mSessionid, draft);
        // The first receiver is unregistered from mContext and the second from mActivity, the same
        // contexts they were registered with in initNoticeBroadcast.
        try {
            mContext.unregisterReceiver(messageChatBroadcastReciver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mActivity.unregisterReceiver(noticeBroadcastReciver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e("pad", "onHiddenChanged");
        // Reloads when the fragment is shown again after being hidden.
        if (!hidden && isVisible()) {
            onLoad();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case SETISDISTURB:
                String isShow = (String) msg.obj;
                // "1" shows the do-not-disturb icon and any other value hides it. onLoad computes
                // the value, and onFragmentResult can change the icon directly.
                if ("1".equals(isShow)) {
                    mIvDisturb.setVisibility(View.VISIBLE);
                } else {
                    mIvDisturb.setVisibility(View.GONE);
                }
                break;

            case CHECKAPP_MSGNO: {
                showProgressBar();
                CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                cReq.appid_ = appid;
                cReq.scheme = scheme;
                if (groupTodoDataInfo != null) {
                    cReq.appVersion = groupTodoDataInfo.version_;
                    cReq.apptype = groupTodoDataInfo.apptype;
                } else {
                    cReq.apptype = apptype;
                }

                CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                sendHttpMsg(cReq, cRsp);
                break;
            }

            // Hides the progress bar, then ignores any message whose payload is not a
            // CheckAppInfoRsp. A response that is not OK, or not permitted, only shows the server
            // message.
            case 1010: {
                hideProgressBar();
                if (!(msg.obj instanceof CheckAppInfoRsp))
                    break;
                CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                if (cir.isOK()) {
                    if (cir.isPermit()) {
                        // For an app already known to AppManager the response goes to
                        // AppBiz.doCheckAppBiz. Otherwise an AppDataInfo is built from the
                        // response with installState 0 and a download starts right away.
                        if (groupTodoDataInfo != null) {
                            AppBiz.doCheckAppBiz(getActivity(), cir, groupTodoDataInfo);
                        } else {
                            AppDataInfo appItem = new AppDataInfo();
                            appItem.appid_ = appid;
                            appItem.apptype = cir.getApptype();
                            appItem.installState = 0;
                            appItem.artworkurl = cir.getArtworkurl();
                            appItem.appSize_ = cir.getFilesize();
                            appItem.appSizeDescription_ = cir.getUpdatescription();
                            appItem.downloadurl = cir.getDownloadurl();
                            showToast(R.string.app_downloading_tip);
                            AppBiz.downloadApp(null, appItem, getActivity(), true, false, false, false);
                        }
                    } else {
                        String resultmessage = cir.getResultmessage();
                        showToast(resultmessage);
                    }
                } else {

                    String resultmessage = cir.getResultmessage();
                    showToast(resultmessage);
                }
                break;
            }
            default:
                break;
        }
    }

    private void initTopBarView(View view) {
        super.initTopBar(view);
        // The centre image is the do-not-disturb marker and the first image toggles the group
        // notice panel. The second image opens the group or person info fragment, whose results
        // come back through onFragmentResult because this fragment is set as the listener.
        mIvDisturb = (ImageView) view.findViewById(R.id.mobark_img_center);
        mIvDisturb.setImageResource(R.drawable.pad_mplus_info_disturb);
        mobark_img_first.setImageResource(R.drawable.mobark_group_chat_nocice);

        if (mUserItem != null) {
            ImageView ivOK = (ImageView) view.findViewById(R.id.mobark_img_second);
            ivOK.setVisibility(View.VISIBLE);
            // A non-empty group id chooses the group info panel; an empty one chooses the person
            // info panel.
            if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(mUserItem.getGroupID())) {
                ivOK.setImageResource(R.drawable.mobark_navbar_dr);
                ivOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageChatInfoGroupPadFragment mCharInfoGroupFragment = MessageChatInfoGroupPadFragment.actionStart(mGoMessageChatActivityInfo);
                        mCharInfoGroupFragment.setResultListener(MessageChatPadFragment.this);
                        pushToRightFrame(mCharInfoGroupFragment);
                    }
                });
            } else {
                ivOK.setImageResource(R.drawable.mobark_navbar_xx);
                ivOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageChatInfoPersonPadFragment mChatInfoFragment = MessageChatInfoPersonPadFragment.actionStart(mGoMessageChatActivityInfo);
                        mChatInfoFragment.setResultListener(MessageChatPadFragment.this);
                        pushToRightFrame(mChatInfoFragment);
                    }
                });
            }
        }

        setImState();
    }

    private void setImState() {
        // Only one-to-one chats show an online or offline subtitle, and only when
        // GlobalSet.ImStausGone returns false. The cached state is shown first, then getUsersState
        // asks for the current state.
        if (!GlobalSet.ImStausGone() && com.welmerex.mos.connect.util.StringUtils.isEmpty(mUserItem.getGroupID())) {
            // A one-element array lets the anonymous Handler read the peer account from inside its
            // handleMessage.
            final String[] persion = {mUserItem.getLoginName()};
            if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
                subTile = Utils.getString(R.string.im_chatmessage_online);
            } else {
                subTile = Utils.getString(R.string.im_chatmessage_offline);
            }
            setImUserState(subTile);

            yuntxImGroup.getUsersState(persion, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Message 1023 only redisplays the cached state.
                        case 1023:
                            if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
                                subTile = Utils.getString(R.string.im_chatmessage_online);
                            } else if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_offline) {
                                subTile = Utils.getString(R.string.im_chatmessage_offline);
                            }
                            if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(subTile)) {
                                setImUserState(subTile);
                            }
                            break;

                        // Message 1024 carries a map from account to online flag. If the peer's
                        // entry differs from the cached state, the stored state is updated and the
                        // friend list is refreshed through Util.getOnLineRefreshPad. If the peer
                        // is missing from the map, the cached state is shown.
                        case 1024:
                            @SuppressWarnings("unchecked")
                            HashMap<String, Boolean> onlineStatusMap = (HashMap<String, Boolean>) msg.obj;
                            if (onlineStatusMap.containsKey(persion[0])) {
                                // 对于私聊都是 单人
                                if (onlineStatusMap.get(persion[0])) {
                                    subTile = Utils.getString(R.string.im_chatmessage_online);
                                    if (mGoMessageChatActivityInfo.getIsImState() != GoMessageChatActivityInfo.ImState_online) {
                                        YuntxImUtil.setImuserState(persion[0], onlineStatusMap.get(persion[0]));
                                        Handler handler = new Handler() {
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                Util.refreshMyFriendPad();
                                            }
                                        };
                                        Util.getOnLineRefreshPad(handler);
                                    }
                                } else {
                                    subTile = Utils.getString(R.string.im_chatmessage_offline);
                                    if (mGoMessageChatActivityInfo.getIsImState() != GoMessageChatActivityInfo.ImState_offline) {
                                        YuntxImUtil.setImuserState(persion[0], onlineStatusMap.get(persion[0]));
                                        Handler handler = new Handler() {
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                Util.refreshMyFriendPad();
                                            }
                                        };
                                        Util.getOnLineRefreshPad(handler);
                                    }
                                }
                                setImUserState(subTile);
                            } else {
                                if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
                                    subTile = Utils.getString(R.string.im_chatmessage_online);
                                } else if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_offline) {
                                    subTile = Utils.getString(R.string.im_chatmessage_offline);
                                }
                                if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(subTile)) {
                                    setImUserState(subTile);
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            }, false);
        }
    }

    /**
     * 初始化yuntx聊天信息类
     */
    private void initImData() {
        // The application context is kept so that receiver registration and message store lookups
        // do not depend on the activity.
        mContext = mActivity.getApplicationContext();
        mChatManager = YuntxCoreHelper.getECChatManager();

        initAccountData();
    }

    private void initAccountData() { // 初始化对于ID账号的数据
        if (GlobalConfig.im_account != null) {
            im_account = GlobalConfig.im_account; // 获取ID
        } else {
            L.debugIMMessage("======================  GlobalConfig.im_account  为空了啊  ======================");
        }

        // The session id is the group id for groups and the peer's login name otherwise; for
        // example a group "g1" gives "g1" and a peer "u2" gives "u2". The mention banner id is
        // used only if the map entry is non-empty and is not the literal text "null".
        if (mGoMessageChatActivityInfo != null) {
            mUserItem = new BTUserItem();
            mUserItem.setLoginName(mGoMessageChatActivityInfo.getImAccount());
            mUserItem.setGroupID("");
            if (mGoMessageChatActivityInfo.isGroup()) {
                mUserItem.setGroupID(mGoMessageChatActivityInfo.getGroupID());
            }
            mUserItem.setName(mGoMessageChatActivityInfo.getUserOrGroupName());

            mSessionid = (mGoMessageChatActivityInfo.isGroup() ? mGoMessageChatActivityInfo.getGroupID() : mUserItem.getLoginName());
            mChatMsgViewAdapter = new MessageAdapter(mActivity, mInstance, mUserItem.getGroupID());

            if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(YuntxImUtil.atmeGroupHashmap.get(mSessionid))) {
                if (!YuntxImUtil.atmeGroupHashmap.get(mSessionid).equals("null")) {
                    whoatme = YuntxImUtil.atmeGroupHashmap.get(mSessionid);
                }

            }
        }
    }

    private void initDraft() {
        mYuntxNoticeMsg = new YuntxNoticeMsg();
        // The object created on the line above is replaced by the stored session. The result can
        // be null for a session with no stored entry, which the check below handles.
        mYuntxNoticeMsg = YuntxMsgManger.getInstance(mActivity.getApplicationContext()).getSessionNoticeById(mSessionid);
        mRlBottom.setGoMessageChatActivityInfo(mGoMessageChatActivityInfo);
        mRlBottom.setFragment(mInstance);
        // The text kept from onPause is put back first. A non-empty stored draft then replaces it
        // in the input box.
        if (!com.welmerex.mos.connect.util.StringUtils.isEmpty(thismessage)) {
            mRlBottom.setMsgContent(EmojiConfigUtil.getInstance(mActivity).getEmojiString(thismessage, 0, 24));
        }

        // 判断输入框的草稿缓存
        if (mYuntxNoticeMsg != null) {
            if (mYuntxNoticeMsg.getDraft() != null && !(mYuntxNoticeMsg.getDraft().length() == 0)) {
                String myDraft = mYuntxNoticeMsg.getDraft();
                if (mYuntxNoticeMsg.getDraft().contains("\u2006")) {
                    String[] draftarray = mYuntxNoticeMsg.getDraft().split("\u2006");
                    if (draftarray.length >= 2) {
                        myDraft = draftarray[0];
                        String[] atpersionarray = draftarray[1].split(";;;");
                        if (atpersionarray != null && atpersionarray.length > 0) {
                            for (int i = 0; i < atpersionarray.length; i++) {
                                if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(atpersionarray[i])) {
                                    String[] atpersionkeyval = atpersionarray[i].split(",,,");

                                    if (atpersionkeyval.length >= 2) {
                                        atpersion.put(atpersionkeyval[1], atpersionkeyval[0]);
                                    }
                                }
                            }
                        }
                    }
                }

                if (!com.welmerex.mos.connect.util.StringUtils.isEmpty(myDraft)) {
                    mRlBottom.setMsgContent(EmojiConfigUtil.getInstance(mActivity).getEmojiString(myDraft, 0, 24));
                }
            }
        }
    }

    private void setAtmessage() {
        // Runs only when there is a pending @-me message id. It loads that message, then looks up
        // its sender either online (asynchronously) or from the local contacts, and shows the
        // banner with whatever was found, or with null.
        if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(whoatme)) {
            atmessage = YuntxMsgManger.getInstance(mActivity).getGroupMessagebyMsgId(whoatme);
            if (atmessage != null && com.welmerex.mos.connect.util.StringUtils.areNotEmpty(atmessage.getFrom())) {
                final ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
                if (GlobalConfig.mdatatypeisonline) {
                    ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(atmessage.getFrom(), Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(),
                            new Handler() {
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        // Message 1111 carries the list of matching contacts and
                                        // shows the banner once per entry. Message 1112, or a null
                                        // list, shows the banner without contact details.
                                        case 1111: {
                                            EnterDetailInfo personDetailInfo = new EnterDetailInfo();
                                            ArrayList<EnterDetailInfo> persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
                                            if (persioninfos != null) {
                                                for (int i = 0; i < persioninfos.size(); i++) {
                                                    personDetailInfo = persioninfos.get(i);
                                                    showwhoatme(personDetailInfo);
                                                }
                                            } else {
                                                showwhoatme(null);
                                            }
                                            break;
                                        }
                                        case 1112: {
                                            showwhoatme(null);
                                            break;
                                        }
                                    }
                                }
                            });
                } else {
                    ArrayList<String> imacounts = new ArrayList<String>();
                    imacounts.add(atmessage.getFrom());
                    ArrayList<EnterDetailInfo> personDetailInfoList = ContactFrameworkManager.getContactInstance().getMembersByIMAccountsUNControl(imacounts);
                    if (!(personDetailInfoList == null || personDetailInfoList.size() < 1)) {
                        showwhoatme(personDetailInfoList.get(0));
                    } else {
                        showwhoatme(null);
                    }
                }

            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showwhoatme(EnterDetailInfo personDetailInfo) {
        // The banner is skipped when the mentioning message is among the first N loaded messages,
        // where N is the number of visible rows. For example, first visible 0 and last visible 9
        // give N = 10, and noticeList[0..9] is checked with endsWith.
        int firetposition = mLvContent.getFirstVisiblePosition();
        int lasttposition = mLvContent.getLastVisiblePosition();
        int showsize = lasttposition - firetposition + 1;
        for (int i = 0; i < showsize && i < noticeList.size(); i++) {
            if (whoatme.endsWith(noticeList.get(i).getMessageid())) {
                return;
            }
        }

        atMessage_rl.setVisibility(View.VISIBLE);
        // With no contact a default avatar is shown. A contact with a photo shows the photo; one
        // without a photo shows a text icon in its place.
        if (personDetailInfo == null) {
            IMUtil.setimage("", atHead_iv);
            atHead_tv.setVisibility(View.GONE);
            atHead_iv.setVisibility(View.VISIBLE);
        } else {
            if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(personDetailInfo.mPhoto)) {
                IMUtil.setimage(personDetailInfo.mPhoto, atHead_iv);
                atHead_tv.setVisibility(View.GONE);
                atHead_iv.setVisibility(View.VISIBLE);
            } else {
                IMUtil.setIconText(atHead_tv, personDetailInfo);
                atHead_iv.setVisibility(View.GONE);
                atHead_tv.setVisibility(View.VISIBLE);
            }
        }

        atMessage_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner clears the pending id and hides the banner. It then counts
                // the messages after the mention's timestamp and jumps there through
                // showatmessage.
                whoatme = "";
                atMessage_rl.setVisibility(View.GONE);
                if (atmessage != null) {
                    int size = YuntxMsgManger.getInstance(mActivity).getGroupNoticeFromtimeListNumber(atmessage.getSessionid(), atmessage.getTimestamp()); // 获取@我这条语句后面的信息
                    showatmessage(size);
                }
            }
        });
    }

    public void showatmessage(int size) {
        // When the mention lies within the 20 loaded rows, the target row is 20 − size − 1; for
        // example 5 later messages gives row 14. Otherwise the group's newest size messages are
        // reloaded, the list jumps to row 0, and the page offset becomes that count.
        if (size <= 20) {
            mLvContent.requestFocus();
            mLvContent.setItemChecked(20 - size - 1, true);
            mLvContent.setSelection(20 - size - 1);
            mLvContent.smoothScrollToPosition(20 - size - 1);
        } else {
            if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(mUserItem.getGroupID())) {
                mChatMsgViewAdapter.clear();
                noticeList = YuntxMsgManger.getInstance(mActivity).getGroupMessageList(mGoMessageChatActivityInfo.getGroupID(), 0, size);
            }
            mChatMsgViewAdapter.addAll(noticeList);
            mChatMsgViewAdapter.notifyDataSetChanged();
            mLvContent.requestFocus();
            mLvContent.setItemChecked(0, true);
            mLvContent.setSelection(0);
            mLvContent.smoothScrollToPosition(0);

            if (!(noticeList == null) && noticeList.size() >= 20) {
                page_index_ByCategory = noticeList.size();
            } else {
                mLvContent.setPullRefreshEnable(false);
                page_index_ByCategory = noticeList.size();
            }
        }
    }

    /**
     * 初次初始化聊天界面加载
     */
    private void refreshImNotice() {
        // When opened from a search, messages are loaded from the found message's timestamp
        // onward, shown from the top, and the page offset is set to how many were loaded.
        // Otherwise the normal first page loads and the list scrolls to its end.
        if ("Search".equals(mGoMessageChatActivityInfo.getFromWhichActivity())) {
            YuntxBaseMsg notice = mGoMessageChatActivityInfo.getYuntxBaseMsg();
            if (YuntxImUtil.IsGroupMessage(notice.getSessionid())) { // 获取对话session id
                noticeList = YuntxMsgManger.getInstance(mActivity.getApplicationContext()).getGroupNoticeFromtimeList(notice.getSessionid(), notice.getTimestamp());
            } else { // 展示个人用户对话最新的那几条消息
                noticeList = YuntxMsgManger.getInstance(mActivity.getApplicationContext()).getIandfromtimeList(mSessionid, notice.getTimestamp());
            }
            mChatMsgViewAdapter.clear();
            mChatMsgViewAdapter.addAll(noticeList);
            mChatMsgViewAdapter.notifyDataSetChanged();
            mLvContent.setSelection(0);
            page_index_ByCategory = noticeList.size();
        } else {
            refreshAdapter(HIS_OLDMESSAGE);
            mLvContent.setSelection(mChatMsgViewAdapter.getCount());
        }
    }

    @SuppressWarnings("unused")
    private void refreshAdapter(String whatrefresh) {
        // A received message turns pull-to-refresh back on, even if an earlier short page had
        // switched it off.
        if (whatrefresh.equals(RECEIVER_NEWMESSAGE)) {
            mLvContent.setPullRefreshEnable(true); // 打开上下的刷新状态
        }
        if (!mIsrefeshdata) {
            // Each refresh also marks the session read and acknowledged.
            IMUtil.setMsgReadandAck(mUserItem, mGoMessageChatActivityInfo.getGroupID(), mActivity.getApplicationContext());
            if (whatrefresh.equals(HIS_OLDMESSAGE)) {
                mIsrefeshdata = true;
                // After the older page is added, the list selects new count − old count, the
                // number of rows the page added. For example, 20 rows plus a 20-row page selects
                // row 20.
                int lastViewselection = mChatMsgViewAdapter.getCount(); // 网络刷新的消息个数
                if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(mUserItem.getGroupID())) {
                    noticeList = YuntxMsgManger.getInstance(mActivity.getApplicationContext()).getGroupMessageList(mGoMessageChatActivityInfo.getGroupID(), page_index_ByCategory, page_size_ByCategory);
                } else {
                    noticeList = YuntxMsgManger.getInstance(mActivity.getApplicationContext()).getPerSionMessageList(mUserItem.getLoginName(), page_index_ByCategory, page_size_ByCategory);
                }
                mChatMsgViewAdapter.addAll(noticeList);
                mChatMsgViewAdapter.notifyDataSetChanged();
                lastViewselection = mChatMsgViewAdapter.getCount() - lastViewselection;
                mLvContent.setSelection(lastViewselection);
                // A full page of 20 moves the offset on by 20. A short page moves it by the real
                // count and turns off pull-to-refresh because no more history is expected.
                if (noticeList != null && noticeList.size() >= 20) {
                    page_index_ByCategory = page_index_ByCategory + 20;
                } else {
                    mLvContent.setPullRefreshEnable(false);
                    page_index_ByCategory = page_index_ByCategory + noticeList.size();
                }

            } else if (whatrefresh.equals(RECEIVER_NEWMESSAGE) || whatrefresh.equals(SEND_NEWMESSAGE)) {
                mIsrefeshdata = true;
                mChatMsgViewAdapter.clear();
                int loactionnum;
                if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(mUserItem.getGroupID())) {
                    // Reloads as many messages as are already paged in, and at least 20. For
                    // example an offset of 27 reloads 27 rows, while an offset of 5 reloads 20 and
                    // raises the offset to 20.
                    int getDataSize = page_index_ByCategory;
                    if (getDataSize < 20) {
                        getDataSize = 20;
                        page_index_ByCategory = 20;
                    }
                    noticeList = YuntxMsgManger.getInstance(mActivity.getApplicationContext()).getGroupMessageList(mGoMessageChatActivityInfo.getGroupID(), 0, getDataSize);
                } else {
                    int getDataSize = page_index_ByCategory;
                    if (getDataSize < 20) {
                        getDataSize = 20;
                        page_index_ByCategory = 20;
                    }
                    noticeList = YuntxMsgManger.getInstance(mActivity.getApplicationContext()).getPerSionMessageList(mUserItem.getLoginName(), 0, getDataSize);
                }
                mChatMsgViewAdapter.addAll(noticeList);
                mChatMsgViewAdapter.notifyDataSetChanged();
                // After sending, the list always jumps to the last row. After receiving, it jumps
                // there only while the last visible position is at most the row count + 2.
                if (whatrefresh.equals(SEND_NEWMESSAGE)) {
                    mLvContent.setSelection(mChatMsgViewAdapter.getCount() - 1);
                }

                if (whatrefresh.equals(RECEIVER_NEWMESSAGE)) {
                    loactionnum = mLvContent.getLastVisiblePosition();
                    if (loactionnum <= mChatMsgViewAdapter.getCount() + 2) {
                        mLvContent.setSelection(mChatMsgViewAdapter.getCount() - 1);
                    }
                }
            }
            mIsrefeshdata = false;
        }
    }

    @Override
    public void onFragmentResult(Bundle args) {
        // Keys the child panels may return are groupName, exitGroup, deletehistory, notNotify,
        // select, photoChange and groupNotice. Exiting the group or deleting the history closes
        // this chat after the left list is told to refresh.
        if (!com.welmerex.mos.connect.util.StringUtils.isEmpty(args.getString("groupName"))) {
            setTitle(args.getString("groupName"));
            refreshLeft();
        }
        if (args.getBoolean("exitGroup")) {
            refreshLeft();
            finishThis();
        }

        if (args.getBoolean("groupMemberChanged")) {
        }

        if (args.getBoolean("deletehistory")) {
            refreshLeft();
            finishThis();
        }

        // The disturb icon is hidden only when notNotify is present and false. Each result also
        // broadcasts the state change.
        if (args.getBoolean("notNotify")) {
            mIvDisturb.setVisibility(View.VISIBLE);
            refreshLeft();
        } else {
            if (args.containsKey("notNotify")) {
                mIvDisturb.setVisibility(View.GONE);
            }
            refreshLeft();
        }
        // A member was picked for a mention. Their name plus U+2005 is appended after 200 ms and
        // the keyboard is opened at 300 ms through SHOWINPUTKEYBOARD on mHandler, so the text is
        // in place before the keyboard opens.
        if (args.getBoolean("select")) {
            final EnterDetailInfo personDetailInfo = (EnterDetailInfo) args.getSerializable("selectReply");

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    atpersion.put(personDetailInfo.im_account, "@" + personDetailInfo.mName + "\u2005");
                    mRlBottom.setMsgContentAppend(personDetailInfo.mName + "\u2005");
                    IMUtil.padRightFragmentSessionid = mSessionid;
                }
            }, 200);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Message message = new Message();
                    message.what = SHOWINPUTKEYBOARD;
                    mHandler.sendMessage(message);
                }
            }, 300);
        }

        if (args.getBoolean("photoChange")) {
            // Puts the updated contact into the adapter's per-account cache so that the rows
            // redraw with the new photo.
            EnterDetailInfo personDetailInfo = (EnterDetailInfo) args.getSerializable("personDetailInfo");
            mChatMsgViewAdapter.mPersonalDetail.put(personDetailInfo.im_account, personDetailInfo);
            mChatMsgViewAdapter.notifyDataSetChanged();
        }

        // The notice change is sent only when the returned text differs from what the panel shows.
        // It uses groupInfos, which groupPuzzle and setGroupChatNotice set for group sessions, and
        // reports back to groupNoticeHandler.
        if (args.getString("groupNotice") != null) {
            new_group_notice = args.getString("groupNotice");
            if (!group_chat_notice_content.getText().toString().equals(new_group_notice)) {
                ImCoreHelperManger.getInstance().changeGroupNotice(mActivity.getBaseContext(), groupInfos.group_id, groupInfos.name, groupInfos, groupNoticeHandler);
            }
        }
    }

    private void refreshLeft() {
        // Sends the "com.fh.im.statechanged" broadcast, used here after changes that affect the
        // session list.
        Intent in = new Intent();
        in.setAction("com.fh.im.statechanged");
        mActivity.sendBroadcast(in);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("onActivityResult", "MessageChatPadFragment:onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. The inner resultCode == -1 checks compare against
        // the value of Activity.RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 3 hands the returned data to IMUtil.setPicToView.
                case 3:
                    if (data != null) {
                        IMUtil.setPicToView(data, mActivity.getApplicationContext());
                    }
                    break;
                case TAKEPHOTO_RESULT:
                    //相机回调
                    mRlBottom.hideMoreView();
                    if (resultCode == -1) {
                        File file = new File(Utils.getSysDirectory("im_files") + "/temp/temp.jpg");
                        // The temporary capture is renamed to a name built from IMUtil.getnowTime,
                        // with spaces and colons replaced by underscores, and is rotated to its
                        // proper orientation. It then opens in GalleryActivity for a preview,
                        // which returns through SENDPHOTO_RESULT.
                        String time = IMUtil.getnowTime().replace(" ", "_").replace(":", "_");
                        String path = Utils.getSysDirectory("im_files") + "/temp/" + time + ".jpg";
                        file.renameTo(new File(path));
                        IMUtil.rotaingDegreeImage(path);
                        ImageItem item = new ImageItem();
                        item.setImagePath(path);
                        Intent it = new Intent(mActivity.getApplicationContext(), GalleryActivity.class);
                        it.putExtra("position", "3");
                        it.putExtra("image", item);
                        startActivityForResult(it, SENDPHOTO_RESULT);
                    }
                    break;

                case SENDPHOTO_RESULT:
                    //是否是原图
                    if (resultCode == -1) {
                        try {
                            // The preview returns the image path and whether to send the original
                            // file; both are passed to sendMessage_Image.
                            String path = data.getStringExtra("PATH");
                            boolean original = data.getBooleanExtra("ORIGINAL", false);
                            ImCoreHelperManger.getInstance().sendMessage_Image(im_account, mSessionid, path, original);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case TRANSFORM_RESULT:
                    if (resultCode == -1) {
                        finish();
                    }
                    break;
                case REQUEST_LOCATION:
                    if (Activity.RESULT_OK == resultCode) {
                        try {
                            // Missing coordinates default to 0. The location goes out as a text
                            // message: the body is the localized location label and the userdata
                            // is JSON holding the latitude, longitude and address.
                            double lat = data.getDoubleExtra("lat", 0);
                            double lng = data.getDoubleExtra("lng", 0);
                            String address = data.getStringExtra("address");

                            String msg = Utils.getString(R.string.im_messagetype_location);
                            String datajson = YuntxImUtil.getLoacationJsondate("0", lat + "", lng + "", address);
                            ImCoreHelperManger.getInstance().sendMessage_Txt(im_account, mSessionid, msg, datajson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case REQUEST_FILE:
                    if (resultCode == -1) {
                        Bundle bundle = data.getBundleExtra("file");
                        ArrayList<String> array = bundle.getStringArrayList("file");

                        // Each selected file is sent as its own message, in the order of the
                        // returned list.
                        int size = array.size();
                        for (int i = 0; i < size; i++) {
                            String path = array.get(i);
                            ImCoreHelperManger.getInstance().sendMessage_File(im_account, mSessionid, path);
                        }

                    }
                    break;
                case REQUEST_IMAGE_RESEND:
                    TransformInfoFragment fragment = new TransformInfoFragment();
                    // The returned bundle becomes the arguments of a TransformInfoFragment, which
                    // is pushed into the right-hand pane.
                    fragment.setArguments(data.getBundleExtra("bundle"));
                    pushToRightFrame(fragment);
                    break;
                case SEND_SHORT_VIDEO:
                    // Nothing is sent when the recorder left no video path.
                    if (!TextUtils.isEmpty(VideoPlayFullScreenActivity.videoPath)) {
                        ImCoreHelperManger.getInstance().sendMessage_ShortVideo(im_account, mSessionid, VideoPlayFullScreenActivity.videoPath, VideoPlayFullScreenActivity.thumbnailVideoPath);
                    }
                    break;

                case 10101:
                    //多拍回调
                    mRlBottom.hideMoreView();

                    if (resultCode == -1) {
                        L.e(TAG, "sendImg time :  " + IMUtil.getnowTime());

                        // Request code 10101 returns a list of image paths under "img_callback"
                        // and one ORIGINAL flag that applies to all of them.
                        final ArrayList<String> fileList = data.getStringArrayListExtra("img_callback");
                        final boolean original = data.getBooleanExtra("ORIGINAL", false);
                        // Sends each picked image in turn off the main thread. Looper.prepare lets
                        // code in the send path create Handlers on this thread. Looper.loop then
                        // handles the messages already queued, then the posted quit ends it, so the
                        // thread ends.
                        new Thread() {
                            public void run() {
                                Looper.prepare();
                                for (String filePath : fileList) {
                                    ImCoreHelperManger.getInstance().sendMessage_Image(im_account, mSessionid, filePath, original);
                                }
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        Looper.myLooper().quit();
                                    }
                                });
                                Looper.loop();
                            }
                        }.start();
                    }
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * 接收新消息的广播
     */
    public class MessageChatBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // One receiver routes every chat action. New, sent and file notices reload the list,
            // delete and resend change stored messages, and the remaining actions update the
            // title, progress display or group state.
            if (action.equals(FINISH_SELF_ACTION)) {
                finish();
            } else if (action.equals("com.fh.im.notice")) {
                refreshAdapter(RECEIVER_NEWMESSAGE);
            } else if (action.equals("com.fh.file_notice_action")) {
                refreshAdapter(RECEIVER_NEWMESSAGE);
                // After reloading, only the given message id is left flagged in
                // ChatMsgViewAdapter.isPlayVideo.
                String messageid = intent.getStringExtra("messageid");
                if (!TextUtils.isEmpty(messageid)) {
                    ChatMsgViewAdapter.isPlayVideo.clear();
                    ChatMsgViewAdapter.isPlayVideo.put(messageid, true);
                }
            } else if (action.equals("com.fh.send_notice_action")) {
                refreshAdapter(SEND_NEWMESSAGE);
            } else if (action.equals(DEL_IMNOTICE_ACTION)) {
                String msgId = intent.getStringExtra("msgid");
                String attachid = intent.getStringExtra("attachid");
                // Deletion uses result code 10 with mChatPadHandler, which handles code 10 by
                // reloading the list in RECEIVER_NEWMESSAGE mode.
                YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(mContext, mGoMessageChatActivityInfo.isGroup(), msgId);
                if (!(TextUtils.isEmpty(msgId) || mNotice == null)) {
                    ImMsgModify.delHisMsgById(mContext, mNotice.getSessionid(), msgId, 10, mChatPadHandler);
                }

            } else if (action.equals(RESEND_IMNOTICE_ACTION)) {
                String msgId = intent.getStringExtra("msgid");
                // Resend first deletes the stored copy and then sends again according to the body
                // type. Type 2 goes out as an image (original), 4 as a voice message through the
                // chat helper, 3 as a file, and any other type as text with its userdata. Image,
                // voice and file resends need the local file to still exist.
                YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(mContext, mGoMessageChatActivityInfo.isGroup(), msgId);
                long del = 0;
                if (!(TextUtils.isEmpty(msgId) || mNotice == null)) {
                    if (YuntxImUtil.IsGroupMessage(mNotice.getSessionid())) {
                        ImMsgModify.delGroupHisMsg(mContext, mNotice.getSessionid(), msgId, 0, null);
                    } else {
                        ImMsgModify.delPersionHisMsg(mContext, mNotice.getSessionid(), msgId, 0, null);
                    }
                    del = 1;
                }

                if (del > 0) {
                    if (mNotice.getMessagebodytype() == 2) { // 图片消息
                        String imagefilePath = mNotice.getLocalpath();
                        File imageFile = new File(imagefilePath);
                        if (imageFile.exists()) {
                            ImCoreHelperManger.getInstance().sendMessage_Image(im_account, mNotice.getSessionid(), imagefilePath, true);
                        } else {
                            IMUtil.notFindFileShow(mContext);
                        }
                    } else if (mNotice.getMessagebodytype() == 4) { // 如果是语音消息
                        String audiofilePath = mNotice.getLocalpath();
                        File file = new File(audiofilePath);
                        if (file.exists()) {
                            ECMessage message = YuntxChattingHelper.getInstance().creatAudioMessage(mNotice.getSessionid(), IMUtil.getFilename(mNotice.getLocalpath()));
                            YuntxChattingHelper.getInstance().sendECMessage(message);
                        } else {
                            IMUtil.notFindFileShow(mContext);
                        }
                    } else if (mNotice.getMessagebodytype() == 3) { // 如果是文件消息
                        String filePath = mNotice.getLocalpath();
                        File file = new File(filePath);
                        if (file.exists()) {
                            ImCoreHelperManger.getInstance().sendMessage_File(im_account, mNotice.getSessionid(), mNotice.getLocalpath());
                        } else {
                            IMUtil.notFindFileShow(mContext);
                        }

                    } else {
                        ImCoreHelperManger.getInstance().sendMessage_Txt(im_account, mNotice.getSessionid(), mNotice.getText(), mNotice.getUserdata());

                    }
                }

            } else if (action.equals("im_groupdisdeldis")) {
                String groupid = intent.getStringExtra("groupid");
                // Only the session whose group id matches shows the group dissolved dialog.
                if (mGoMessageChatActivityInfo.getGroupID().equals(groupid)) {
                    IMUtil.delGroupDialog(mActivity, mInstance);
                }
            } else if (action.equals(REFRESH_PROGRESS_ACTION)) {
                String messageid = intent.getStringExtra("messageid");
                float progress = intent.getFloatExtra("progress", 0);
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                intent.getBooleanExtra("isComplete", false);
                boolean isSend = intent.getBooleanExtra("issend", false);
                L.e(TAG, "===========  " + messageid + "   " + progress + "   " + isSuccess + "   " + isSend + "  ===========");
                if (mScrollStates == 0) {
                    // Row index = adapter position − first visible position + 1; for example,
                    // position 12 with row 10 first visible gives child 3. Updates are applied
                    // only while the list is idle, so views are not changed in the middle of a
                    // scroll.
                    int positon = mChatMsgViewAdapter.getPositionByMessageId(messageid) - mLvContent.getFirstVisiblePosition() + 1;
                    View view = mLvContent.getChildAt(positon);
                    L.e("position", String.valueOf(positon));
                    if (view != null) {
                        ProgressBar loadingPr = (ProgressBar) view.findViewById(R.id.pb_message_loading);
                        RoundProgressBar roundProgressBar = (RoundProgressBar) view.findViewById(R.id.mobark_short_video_progress);
                        if (loadingPr != null) {
                            loadingPr.setProgress((int) progress);
                            if (loadingPr.getVisibility() == View.GONE) {
                                loadingPr.setVisibility(View.VISIBLE);
                            }
                        }

                        if (roundProgressBar != null) {
                            if (roundProgressBar.getVisibility() == View.VISIBLE) {
                                // The round video bar stops at 97 when progress reaches 100 or
                                // more. The text label shows the raw float followed by "%", for
                                // example "42.5%".
                                if ((int) progress >= 100) {
                                    roundProgressBar.setProgress(97);
                                } else {
                                    roundProgressBar.setProgress((int) progress);
                                }
                            }
                        }

                        TextView filestate = (TextView) view.findViewById(R.id.tv_message_file_state);
                        if (filestate != null) {
                            if (isSend) {
                                filestate.setText(Utils.getString(R.string.im_chatmessage_fileissending));
                            } else {
                                filestate.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
                            }
                        }

                        TextView picloading = (TextView) view.findViewById(R.id.tv_message_progress);
                        if (picloading != null) {
                            if (picloading.getVisibility() == View.GONE) {
                                picloading.setVisibility(View.VISIBLE);
                            }
                            picloading.setText(progress + "%");
                        }
                    }
                }

            } else if (action.equals("im_groupname_change")) {
                String groupname = intent.getStringExtra("groupname");
                String groupid = intent.getStringExtra("groupid");
                // The title changes only when the new name is non-empty and this session's group
                // id ends with the given id.
                if (com.welmerex.mos.connect.util.StringUtils.areNotEmpty(groupname) && mGoMessageChatActivityInfo.getGroupID().endsWith(groupid)) {
                    setTitle(groupname);
                    mGoMessageChatActivityInfo.setUserOrGroupName(groupname);
                }
            }
        }
    }

    /***************************
     * 接收通知
     ********************************/
    private void initNoticeBroadcast() {
        // The first receiver is registered on the application context with these actions. The same
        // filter object then gets one more action and is registered on the activity for
        // MyBroadcastReciver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fh.im.notice");
        intentFilter.addAction(DEL_IMNOTICE_ACTION);
        intentFilter.addAction(RESEND_IMNOTICE_ACTION);
        intentFilter.addAction("im_isloginsuccessed");
        intentFilter.addAction("im_isloginedfailed");
        intentFilter.addAction("is_LogedOutByOther");
        intentFilter.addAction("im_isnetbroken");
        intentFilter.addAction("im_isnetconnect");
        intentFilter.addAction("im_issendmessagefailed");
        intentFilter.addAction("im_groupdisdeldis");
        intentFilter.addAction(UPDATE_SYSCONTACTS_ACTION);
        intentFilter.addAction(REFRESH_PROGRESS_ACTION);
        intentFilter.addAction(FINISH_SELF_ACTION);
        intentFilter.addAction("im_groupname_change");
        intentFilter.addAction("com.fh.send_notice_action");
        intentFilter.addAction("com.fh.file_notice_action");
        messageChatBroadcastReciver = new MessageChatBroadcastReciver();
        registerAppReceiver(mContext, messageChatBroadcastReciver, intentFilter);

        intentFilter.addAction("com.fh.refresh.action");
        noticeBroadcastReciver = new MyBroadcastReciver();
        registerAppReceiver(mActivity, noticeBroadcastReciver, intentFilter);
    }

    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps these receivers from accepting
        // broadcasts from other apps. Earlier levels lack that overload and ask the sender for
        // the app's own signature permission instead.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.CHAT_ACTIONS", null);
        }
    }

    /**
     * Receives the result of ImMsgModify.delHisMsgById; code 10 reloads the list.
     */
    Handler mChatPadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    refreshAdapter(RECEIVER_NEWMESSAGE);
                    break;
            }
        }

    };

    // 获取Notice广播消息
    private class MyBroadcastReciver extends BroadcastReceiver {
        /**
         * Its filter carries all the chat actions as well, but it reacts only to
         * "com.fh.refresh.action", which shows a toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fh.refresh.action")) {
                showToast(getResources().getString(R.string.remind_list_finish_install));
            }
        }
    }

    /***************************
     * 语音录入
     ********************************/

    // 手指按住说话的初始动作
    @SuppressWarnings("deprecation")
    public void OnVoiceRcdInitReuqest() {
        // 生成录音文件名
        mAmrPathName = YuntxImUtil.md5(String.valueOf(System.currentTimeMillis())) + ".amr";

        // Only an idle recorder starts recording. The file name is the md5 of the current
        // milliseconds plus ".amr". The voice message is created and recording started on
        // mAudioHandler. A timeout ends and sends the recording, and each amplitude value is cast
        // to int and divided by 20 for the level display, so 85.7 shows level 4.
        if (getRecordState() != RECORD_ING) {
            setRecordState(RECORD_ING);

            final ECChatManager chatManager = YuntxCoreHelper.getECChatManager();
            if (chatManager != null) {
                mAudioHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ECMessage message = YuntxChattingHelper.creatAudioMessage(mSessionid, mAmrPathName);
                            mPreMessage = message;
                            mChatManager.startVoiceRecording(message, new ECChatManager.OnRecordTimeoutListener() {
                                @Override
                                public void onRecordingTimeOut(long duration) {
                                    L.d("voice", "onRecordingTimeOut");
                                    doProcesOperationRecordOver(false);
                                }

                                @Override
                                public void onRecordingAmplitude(double amplitude) {
                                    L.d("voidhight", "onRecordingAmplitude" + amplitude);
                                    if (getRecordState() == RECORD_ING) {
                                        mRlBottom.setVoiceLevel((int) amplitude / 20);
                                    }
                                }

                            });
                        } catch (Exception e) {
                            L.e(TAG, "请检查录音权限是否被禁止");
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    // 取消录音
    public void OnVoiceRcdCancelRequest() {
        handleMotionEventActionUp(true);
    }

    // 手指松开,录音停止
    public void OnVoiceRcdStopRequest() {
        handleMotionEventActionUp(false);
    }

    // 处理录音过程中的ACTION UP事件
    // true 取消录音
    // false 停止录音并发送
    private void handleMotionEventActionUp(boolean doCancle) {
        // Stop or cancel matters only while recording. The choice between them is carried through
        // to the stop-complete callback.
        if (getRecordState() == RECORD_ING) {
            doVoiceRecordAction(doCancle);
        }
    }

    private void doVoiceRecordAction(boolean doCancle) {
        L.d("voice", "---doVoiceRecordAction" + doCancle);
        final boolean cancleVoice = doCancle;
        if (mChatManager != null) {
            // Stopping is posted to mAudioHandler. Only the SDK's onRecordingComplete callback
            // decides whether to send or discard.
            mAudioHandler.post(new Runnable() {
                @Override
                public void run() {
                    mChatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                        @Override
                        public void onRecordingComplete() {
                            L.d("voice", "doVoiceRecordActiononRecordingComplete");
                            doProcesOperationRecordOver(cancleVoice);
                        }
                    });
                }
            });
        }
    }

    protected void doProcesOperationRecordOver(boolean cancle) {
        // The state goes back to idle before sending, so a second end callback, for example a
        // timeout followed by a stop, finds no recording in progress and cannot send again.
        if (getRecordState() == RECORD_ING) {
            L.d("voice", "doProcesOperationRecordOver1");
            File amrPathFile = new File(IMUtil.sendAudioSaveFile(mSessionid), mAmrPathName);
            if (amrPathFile.exists()) { // 文件是否存在
                L.d("voice", "doProcesOperationRecordOver2");
                mVoiceRecodeTime = YuntxImUtil.calculateVoiceTime(amrPathFile.getAbsolutePath());
                if (isRecordAndSend == false) {
                    if (mVoiceRecodeTime * 1000 < MIX_TIME) {
                    }
                }
            }

            setRecordState(RECORD_IDLE);

            // 语音录制即时消息发送
            if (!cancle && mPreMessage != null) { // 如果语音录制成功
                if (!isRecordAndSend) {
                    try {
                        L.d("voice", "doProcesOperationRecordOver3");
                        ECVoiceMessageBody body = (ECVoiceMessageBody) mPreMessage.getBody();
                        body.setDuration(mVoiceRecodeTime);
                        YuntxChattingHelper.sendECMessage(mPreMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else { // 如果语音录制确实需要取消了/或者是语音所在的ECMessage为空
                mVoiceRecodeTime = 0;
            }
        }
    }

    // 获取语音操作的状态
    public int getRecordState() {
        // Locks on mLock, which setRecordState also uses, so the state is read and written under
        // the same lock.
        synchronized (mLock) {
            return mRecordState;
        }

    }

    // 设置语音操作的状态
    public void setRecordState(int mRecordState) {
        synchronized (mLock) {
            this.mRecordState = mRecordState;
        }
    }

    /**
     * A new timer is created for each press of the talk button, and the up and cancel handlers
     * cancel it.
     */
    private Timer mAudiotimer;

    public void showVoiceViewDown() {
        // Resets the duration display and records the press time for the minimum-length check. It
        // then starts the recorder chosen by ImCoreHelperManger.isFhim.
        mRlBottom.setVoiceDuration("00:00");
        startVoiceT = System.currentTimeMillis();
        mRlBottom.setVoiceTip(Utils.getString(R.string.im_chatmessage_toast_uptocanclesend));
        if (ImCoreHelperManger.isFhim) {
            fhimTouchDown();
        } else {
            OnVoiceRcdInitReuqest();
        }

        TimerTask voicetask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = VOICE_TIMERTIME_CHANGE;
                voiceHandler.sendMessage(message);
            }
        };
        // A daemon timer ticks every second starting at once. Each tick posts
        // VOICE_TIMERTIME_CHANGE to voiceHandler, so the duration view is changed on that
        // handler's thread rather than the timer thread.
        mAudiotimer = new Timer(true);
        mAudiotimer.schedule(voicetask, 0, 1000);
    }

    public final static int VOICE_TIMERTIME_CHANGE = 24;
    public final static int VOICE_TIMERTIME_ZERO = 25;
    public final static int VOICE_TIMETOOSHORT_SHOW = 26;
    public final static int VOICE_TIMETOOSHORT_CANCLE = 27;
    @SuppressLint("HandlerLeak")
    final Handler voiceHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case VOICE_TIMERTIME_CHANGE:
                    mVoiceTime = mVoiceTime + 1;
                    String showTime = "";
                    if (mVoiceTime < 10) {
                        showTime = "00:0" + mVoiceTime;
                        mRlBottom.setVoiceDuration(showTime + "");
                    } else if (10 <= mVoiceTime && mVoiceTime <= 60) {
                        showTime = "00:" + mVoiceTime;
                        mRlBottom.setVoiceDuration(showTime + "");
                    }
                    break;
                case VOICE_TIMERTIME_ZERO:
                    mVoiceTime = -1;
                    mRlBottom.setVoiceDuration("");
                    break;
                case VOICE_TIMETOOSHORT_SHOW:
                    mLlAudio.bringToFront();
                    mLlAudio.setVisibility(View.VISIBLE);
                    break;
                case VOICE_TIMETOOSHORT_CANCLE:
                    mLlAudio.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void showVoiceViewMove() {
        // The tip switches to release-to-cancel once the finger is more than 100 pixels above
        // where it went down.
        if (y1 - y2 > 100) {
            mRlBottom.setVoiceTip(Utils.getString(R.string.im_chatmessage_toast_loosencanclesend));
        } else {
            mRlBottom.setVoiceTip(Utils.getString(R.string.im_chatmessage_toast_uptocanclesend));
        }
    }

    public void showVoiceViewUp() {
        L.d("voice", "---showVoiceViewUp1");
        mRlBottom.setVoiceTip("");
        endVoiceT = System.currentTimeMillis();
        // There are three outcomes. A drag up cancels. A press held for at least 1100 ms stops and
        // sends. A shorter press, for example 900 ms, shows the too-short panel for 2 seconds
        // using a one-shot timer and cancels the recording.
        if (y1 - y2 > 100) {
            if (ImCoreHelperManger.isFhim) {
                fhimThouchCancel();
            } else {
                OnVoiceRcdCancelRequest();
            }
            L.d("voice", "---showVoiceViewUp4");
        } else {
            L.d("voice", "---showVoiceViewUp2");
            if (endVoiceT - startVoiceT >= 1100) {
                if (ImCoreHelperManger.isFhim) {
                    fhimTouchUp();
                } else {
                    OnVoiceRcdStopRequest();
                }
            } else {
                L.d("voice", "---showVoiceViewUp3");
                Message message = new Message();
                message.what = VOICE_TIMETOOSHORT_SHOW;
                voiceHandler.sendMessage(message);
                mLlAudio.setVisibility(View.VISIBLE);

                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = VOICE_TIMETOOSHORT_CANCLE;
                        voiceHandler.sendMessage(message);
                        timer.cancel();
                    }
                }, 2000);

                if (ImCoreHelperManger.isFhim) {
                    fhimThouchCancel();
                } else {
                    OnVoiceRcdCancelRequest();
                }
            }

        }
        // 结束录音
        mAudiotimer.cancel();

        Message message = new Message();
        message.what = VOICE_TIMERTIME_ZERO;
        voiceHandler.sendMessage(message);
    }

    public void showVoiceViewCancle() {
        L.d("voice", "---showVoiceViewCancle");
        // 结束录音
        mAudiotimer.cancel();
        mRlBottom.setVoiceTip("");
        endVoiceT = System.currentTimeMillis();

        if (ImCoreHelperManger.isFhim) {
            fhimThouchCancel();
        } else {
            OnVoiceRcdCancelRequest();
        }

        Message message = new Message();
        message.what = VOICE_TIMERTIME_ZERO;
        voiceHandler.sendMessage(message);
    }

    @Override
    public void voice_change(int voice) {
        mRlBottom.setVoiceLevel(voice);
    }

    @Override
    public void onFinished(float seconds, String filePath) {
        // Seconds are rounded up from .49: 2.49 gives 3 and 2.48 gives 2.
        ImCoreHelperManger.getInstance().sendMessage_Voice(GlobalConfig.im_account, mSessionid, (int) (seconds + 0.51), filePath); // 发送内容和录制声音
    }

    AudioRecord mAudioRecord = null;

    public void fhimTouchDown() {
        // A new AudioRecord is created for each press, writing to the session's audio path and
        // reporting level and finish to this fragment. fhimTouchUp and fhimThouchCancel use the
        // instance made here.
        String filepath = IMUtil.getAudioSavePath(mSessionid);
        mAudioRecord = new AudioRecord(filepath, this);
        mAudioRecord.touchDown();
    }

    public void fhimTouchUp() {
        mAudioRecord.touchUp();
    }

    public void fhimThouchCancel() {
        mAudioRecord.touchCancel();
    }

    private void refreshGroup() {
        // Asks the main activity's contact fragment to reload its group list, if that inner
        // fragment exists.
        ContactIndexPadFragment contactFragment = (ContactIndexPadFragment) ((MainPadActivity) (ActivityManager.getScreenManager().getMainActivity())).getContactFragment();
        if (contactFragment.getContactFragment() != null) {
            contactFragment.getContactFragment().refreshGroupToLeft();
        }
    }

    public void finishThis() {
        finish();
    }

    @Override
    public void setEditViewat(String imaccount, String uesername) {
        // Appends "@name" plus U+2005 to the input and records the mention, so sending attaches it
        // as userdata and the U+2005 becomes a space.
        mRlBottom.setMsgContent(mRlBottom.getMsgContent() + "@" + uesername + "\u2005");
        atpersion.put(imaccount, "@" + uesername + "\u2005");
        super.setEditViewat(imaccount, uesername);
    }

    private void sysImMember() {
        Message message = new Message();
        // Moves on to the member query step in mHandler.
        message.what = YuntxConstant.QUERY_IMGROUPMEMBER_OK;
        mHandler.sendMessage(message);
    }

    private ArrayList<IMGroupMemberInfo> getmember(String groupid) {
        // An empty group id gives null instead of querying.
        return TextUtils.isEmpty(groupid) ? null : IMUtil.getAllIMGroupMemberByGroupId(getActivity(), groupid);
    }

    private void groupPuzzle() {
        // Only for groups with a stored group record. It sets the round avatar options and
        // requests the group detail. That starts the chain in mHandler: GET_IMGROUP_OK, then
        // QUERY_IMGROUPMEMBER_OK, then loading the members, then building the puzzle, then
        // GROUP_PUZZLE.
        if (mGoMessageChatActivityInfo.isGroup()) {
            groupInfos = IMUtil.getIMGroupByIMGroupId(getActivity(), mGoMessageChatActivityInfo.getGroupID());
            if (groupInfos != null) {
                options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_icon_default)
                        .showImageOnFail(R.drawable.mobark_icon_default)
                        .showImageOnLoading(R.drawable.mobark_icon_default).cacheInMemory(true).cacheOnDisk(true)
                        .displayer(new CircleBitmapDisplayer()).build();
                // 获取群详情，结果回调到mHandler
                ImCoreHelperManger.getInstance().getGroupDetail(groupInfos.group_id, mHandler, groupInfos.group_id);
            }
        }
    }

    /**
     * Handles the steps of the group avatar chain, the group list error toast and the delayed
     * keyboard request from onFragmentResult.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case YuntxConstant.QUERY_IMGROUPMEMBER_OK:
                    if (groupInfos != null) {
                        if (!TextUtils.isEmpty(groupInfos.count)) {

                            // Receives the online member query. Message 1 carries the member list
                            // and message 2 only hides the progress bar.
                            Handler handler = new Handler() {
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 1:
                                            hideProgressBar();
                                            detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
                                            groupHeaderImg.clear();
                                            if (detailInfos.size() > 0) {
                                                groupId = groupInfos.group_id;
                                            }
                                            // A puzzle is built only for more than one member,
                                            // from the first 5 members at most. Members with an
                                            // empty mShortNamePY are skipped. It runs on a new
                                            // thread because loadImageSync blocks.
                                            if (detailInfos.size() > 1) {
                                                // 开启线程生成拼图更新
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        int headerLength = 0;
                                                        if (detailInfos.size() >= 5) {
                                                            headerLength = 5;
                                                        } else {
                                                            headerLength = detailInfos.size();
                                                        }
                                                        for (int i = 0; i < headerLength; i++) {
                                                            if (!TextUtils.isEmpty(detailInfos.get(i).info.mShortNamePY)) {
                                                                if (!TextUtils.isEmpty(detailInfos.get(i).info.mPhoto)) {
                                                                    Bitmap loadedImage = imageLoader.loadImageSync(detailInfos.get(i).info.mPhoto);
                                                                    // 当用户有头像时
                                                                    YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                                                    mYuntxGroupPersionInfo.setGroupid(groupId);
                                                                    mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
                                                                    mYuntxGroupPersionInfo.bitmap = loadedImage;

                                                                    YuntxMsgManger.getInstance(getActivity()).saveGroupPuzzle(mYuntxGroupPersionInfo, 0, null);
                                                                    if (groupHeaderImg.size() < 5) {
                                                                        if (!groupHeaderImg.contains(loadedImage)) {
                                                                            groupHeaderImg.add(loadedImage);
                                                                        }
                                                                    }
                                                                } else {
                                                                    // 当用户没有头像时
                                                                    CircleView view = new CircleView(mActivity);
                                                                    view.setDrawingCacheEnabled(true);
                                                                    view.setGravity(Gravity.CENTER);
                                                                    view.setPadding(5, 5, 5, 5);
                                                                    view.setTextColor(Color.parseColor("#ffffff"));
                                                                    view.setTextSize(15);
                                                                    IMUtil.setIconText(view, detailInfos.get(i).info);

                                                                    // 测量控件的大小
                                                                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                                                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                                                                    Bitmap bitmap = view.getDrawingCache();

                                                                    YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                                                    mYuntxGroupPersionInfo.setGroupid(groupId);
                                                                    mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
                                                                    mYuntxGroupPersionInfo.bitmap = bitmap;

                                                                    YuntxMsgManger.getInstance(getActivity()).saveGroupPuzzle(mYuntxGroupPersionInfo, 0, null);
                                                                    if (groupHeaderImg.size() < 5) {
                                                                        if (!groupHeaderImg.contains(bitmap)) {
                                                                            groupHeaderImg.add(bitmap);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Stores the list for IMGroupInfoActivity and posts
                                                        // GROUP_PUZZLE so that contact and self views
                                                        // refresh their puzzles on the handler's thread.
                                                        IMGroupInfoActivity.groupHeaderHashMap.put(groupId, groupHeaderImg);
                                                        mHandler.sendEmptyMessage(GROUP_PUZZLE);
                                                    }
                                                }.start();
                                            }

                                            // A group with exactly one member stores null, and no
                                            // puzzle is drawn.
                                            if (detailInfos.size() == 1) {
                                                IMGroupInfoActivity.groupHeaderHashMap.put(groupId, null);
                                            }

                                            if (groupInfos != null) {
                                                if (!TextUtils.isEmpty(groupInfos.count)) {
                                                }
                                            }

                                            break;
                                        case 2:
                                            hideProgressBar();
                                            break;
                                    }
                                }
                            };

                            if (GlobalConfig.mdatatypeisonline) {
                                IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(getActivity(), groupInfos.group_id, handler);
                            } else {
                                // In offline data mode the members come from the local database at
                                // once, and the same puzzle steps follow.
                                hideProgressBar();
                                detailInfos = getmember(groupInfos.group_id);
                                groupHeaderImg.clear();
                                if (detailInfos.size() > 0) {
                                    groupId = groupInfos.group_id;
                                }
                                if (detailInfos.size() > 1) {
                                    // 开启线程生成拼图更新
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            int headerLength = 0;
                                            if (detailInfos.size() >= 5) {
                                                headerLength = 5;
                                            } else {
                                                headerLength = detailInfos.size();
                                            }
                                            for (int i = 0; i < headerLength; i++) {
                                                if (!TextUtils.isEmpty(detailInfos.get(i).info.mShortNamePY)) {
                                                    if (!TextUtils.isEmpty(detailInfos.get(i).info.mPhoto)) {
                                                        Bitmap loadedImage = imageLoader.loadImageSync(detailInfos.get(i).info.mPhoto);
                                                        // 当用户有头像时
                                                        YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                                        mYuntxGroupPersionInfo.setGroupid(groupId);
                                                        mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
                                                        mYuntxGroupPersionInfo.bitmap = loadedImage;

                                                        YuntxMsgManger.getInstance(getActivity()).saveGroupPuzzle(mYuntxGroupPersionInfo, 0, null);
                                                        if (groupHeaderImg.size() < 5) {
                                                            if (!groupHeaderImg.contains(loadedImage)) {
                                                                groupHeaderImg.add(loadedImage);
                                                            }
                                                        }
                                                    } else {
                                                        // 当用户没有头像时
                                                        CircleView view = new CircleView(mActivity);
                                                        view.setDrawingCacheEnabled(true);
                                                        view.setGravity(Gravity.CENTER);
                                                        view.setPadding(5, 5, 5, 5);
                                                        view.setTextColor(Color.parseColor("#ffffff"));
                                                        view.setTextSize(15);
                                                        IMUtil.setIconText(view, detailInfos.get(i).info);

                                                        // 测量控件的大小
                                                        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                                        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                                                        Bitmap bitmap = view.getDrawingCache();

                                                        YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                                        mYuntxGroupPersionInfo.setGroupid(groupId);
                                                        mYuntxGroupPersionInfo.setImaccount(detailInfos.get(i).info.im_account);
                                                        mYuntxGroupPersionInfo.bitmap = bitmap;

                                                        YuntxMsgManger.getInstance(getActivity()).saveGroupPuzzle(mYuntxGroupPersionInfo, 0, null);
                                                        if (groupHeaderImg.size() < 5) {
                                                            if (!groupHeaderImg.contains(bitmap)) {
                                                                groupHeaderImg.add(bitmap);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            IMGroupInfoActivity.groupHeaderHashMap.put(groupId, groupHeaderImg);
                                            mHandler.sendEmptyMessage(GROUP_PUZZLE);
                                        }
                                    }.start();
                                }
                            }

                        }
                    }
                    break;
                case YuntxConstant.GET_YUNTXALLGROUP_ERROR:
                    hideProgressBar();
                    showToast(Utils.getString(R.string.get_group_list_error));
                    break;
                case YuntxConstant.GET_IMGROUP_OK:
                    sysImMember();
                    break;
                case SHOWINPUTKEYBOARD:
                    mRlBottom.showKeyboard();
                    break;
                // Refreshes the group puzzle in the contacts and own views. The case then runs on
                // into default, which does nothing.
                case GROUP_PUZZLE:
                    YuntxImUtil.refreshContactGroupPuzzle();
                    Util.refreshMySelfPadPuzzle();

                default:
                    break;
            }
        }
    };

    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Opening camera 0 and setting its orientation is the probe; any exception means the
            // camera cannot be used. A camera that did open is released at once.
            mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            mCamera.release();
        }
        return canUse;
    }

    public void setGroupChatNotice() {
        if (!mGoMessageChatActivityInfo.isGroup()) {

            return;
        }
        groupInfos = IMUtil.getIMGroupByIMGroupId(mActivity.getApplicationContext(), mGoMessageChatActivityInfo.getGroupID());

        if (groupInfos != null) {
            if (!TextUtils.isEmpty(groupInfos.count)) {
                String owner = groupInfos.owner;
                if (!TextUtils.isEmpty(owner)) {
                    if (IMUtil.isSelfimAcount(owner)) {
                        isowner = true;
                    }
                }
            }

            mobark_img_first.setVisibility(View.VISIBLE);
            new_group_notice = YuntxImUtil.getGroupNotice(groupInfos.group_id);
            todo = YuntxImUtil.getGroupTodoByGroupId(groupInfos.group_id);
            group_chat_notice_content.setText(new_group_notice);
            group_chat_todo_content.setText(todo);
            // This replaces the scroll listener set in initListView, so in group chats
            // mScrollStates keeps its last value. Instead, any scroll state change closes an open
            // notice panel and resets the toggle icon.
            mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    if (msg_chat_group_lay.isShown()) {
                        msg_chat_group_lay.setVisibility(View.GONE);
                        mobark_img_first.setImageResource(R.drawable.mobark_group_chat_nocice);
                    }
                }
                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                }
            });

            mobark_img_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new_group_notice = YuntxImUtil.getGroupNotice(groupInfos.group_id);
                    group_chat_notice_content.setText(new_group_notice);
                    msg_chat_group_notice_none.setVisibility(View.GONE);
                    if (msg_chat_group_lay.isShown()) {
                        msg_chat_group_lay.setVisibility(View.GONE);
                        mobark_img_first.setImageResource(R.drawable.mobark_group_chat_nocice);
                    } else {
                        mobark_img_first.setImageResource(R.drawable.mobark_group_chat_nocice_on);
                        msg_chat_group_lay.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(new_group_notice)) {
                            msg_chat_group_notice.setVisibility(View.VISIBLE);
                            msg_chat_group_notice_none.setVisibility(View.GONE);
                        } else {
                            msg_chat_group_notice.setVisibility(View.GONE);
                            msg_chat_group_notice_none.setVisibility(View.VISIBLE);
                        }

                        if (!TextUtils.isEmpty(todo)) {
                            msg_chat_group_todo.setVisibility(View.VISIBLE);
                        } else {
                            msg_chat_group_todo.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(new_group_notice) && TextUtils.isEmpty(todo)) {
                            msg_chat_group_notice_none.setVisibility(View.VISIBLE);
                            msg_chat_group_notice.setVisibility(View.GONE);
                            msg_chat_group_todo.setVisibility(View.GONE);
                        }
                    }
                }
            });

            msg_chat_group_notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor opens with the owner flag and the current notice. Its result
                    // comes back to onFragmentResult under the groupNotice key.
                    ImGroupNoticeFragment imGroupNoticeFragment = ImGroupNoticeFragment.actionStart(isowner, new_group_notice);
                    imGroupNoticeFragment.setResultListener(mInstance);
                    pushToRightFrame(imGroupNoticeFragment);
                }
            });

            msg_chat_group_todo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appid = YuntxImUtil.getGroupTodoAppId(groupInfos.group_id);
                    scheme = YuntxImUtil.getGroupTodoScheme(groupInfos.group_id);
                    apptype = YuntxImUtil.getGroupTodoType(groupInfos.group_id);

                    groupTodoDataInfo = AppManager.getInstance().getApp(appid, apptype);
                    if (groupTodoDataInfo != null) {
                    }
                    getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
                }
            });
        }
    }

    private void refreshGroupNotice() {
        // Applies the same visibility rules as the toggle, without opening or closing the panel.
        // It is called from onLoad, from groupNoticeHandler on success and from the String
        // EventBus event.
        if (!mGoMessageChatActivityInfo.isGroup()) {
            return;
        }
        if (groupInfos != null) {
            new_group_notice = YuntxImUtil.getGroupNotice(groupInfos.group_id);
            todo = YuntxImUtil.getGroupTodoByGroupId(groupInfos.group_id);
            group_chat_notice_content.setText(new_group_notice);
            group_chat_todo_content.setText(todo);
            msg_chat_group_notice_none.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(new_group_notice)) {
                msg_chat_group_notice.setVisibility(View.VISIBLE);
            } else {
                msg_chat_group_notice.setVisibility(View.GONE);
                msg_chat_group_notice_none.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(todo)) {
                msg_chat_group_todo.setVisibility(View.VISIBLE);
            } else {
                msg_chat_group_todo.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(new_group_notice) && TextUtils.isEmpty(todo)) {
                msg_chat_group_notice_none.setVisibility(View.VISIBLE);
                msg_chat_group_notice.setVisibility(View.GONE);
                msg_chat_group_todo.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Any String posted on EventBus that equals this group's id reloads the notice panel 200 ms
     * later.
     */
    public void onEventMainThread(String groupId) {
        if (!mGoMessageChatActivityInfo.isGroup()) {
            return;
        }
        if(groupId.equals(mGoMessageChatActivityInfo.getGroupID())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshGroupNotice();
                }
            }, 200);
        }

    }

    public void onEventMainThread(final OtherMessageInputEvent otherMessageInputEvent) {
        // Shows the typing title and restarts a 10-second reset each time. For example, events at
        // 0 s and 6 s keep it shown until 16 s.
        if((otherMessageInputEvent.userId + "").equals(mUserItem.getLoginName())) {
            otherInputing(true);
            uiHandler.removeMessages(CANCLESHOWINPUT);
            uiHandler.sendEmptyMessageDelayed(CANCLESHOWINPUT, 10*1000);
        }
    }

    public void onEventMainThread(ReadReplyMessageEvent newMessageEvent) {
        // Only for the current peer. In one-to-one chats, when needReadly is set, it sends an
        // immediate read receipt for that message id. Any reply from the peer ends the typing
        // indicator.
        if((newMessageEvent.userId+"").equals(mUserItem.getLoginName())) {
            if (StringUtils.isEmpty(mUserItem.getGroupID())) {
                if (newMessageEvent.needReadly) {
                    FhimUtils.sendOtherMessagereadNow(mUserItem.getLoginName(), "" + newMessageEvent.messagid);
                }
            }
            otherInputing(false);
        }
    }

    /**
     * Holds the pending CANCLESHOWINPUT reset that the typing event removes and schedules again.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case CANCLESHOWINPUT:
                otherInputing(false);
                break;
            default:
                break;
            }
        }

    };

    /**
     * 对方正在输入
     */
    public void otherInputing(boolean isInput) {
        // false puts the session name back as the title, and true shows the "other side is typing"
        // string.
        if(isInput == false) {
            if (mUserItem != null) {
                if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
                    setTitle(mGoMessageChatActivityInfo.getUserOrGroupName());
                } else {
                    setTitle(mGoMessageChatActivityInfo.getUserOrGroupName());
                }
            }
        } else {
            setTitle(getResources().getString(R.string.im_message_other_inputing));
        }
    }
}
