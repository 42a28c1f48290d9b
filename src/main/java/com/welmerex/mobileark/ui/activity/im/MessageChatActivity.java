package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;
import com.welmerex.mobileark.ui.activity.selector.HomeActivity;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mobileark.ui.widget.msg.MsgRelativeLayout;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.photoselecter.PhotoSelecter;
import com.welmerex.photoselecter.ui.GalleryActivity;
import com.welmerex.photoselecter.util.Bimp;
import com.welmerex.photoselecter.util.ImageItem;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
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
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Chat screen activity; it is its own OnClickListener for the first title button and its own
 * AudioRecord.AudioListener, so AudioRecord reports volume through voice_change and the finished
 * file through onFinished.
 */
public class MessageChatActivity extends BaseActivity implements
        OnClickListener, AudioRecord.AudioListener {
    /**
     * Describes the other side of the chat: login name is the peer IM account, group id is "" for
     * one-to-one chats and the group id otherwise, and that emptiness test decides group versus
     * personal queries throughout the class.
     */
    private BTUserItem mUserItem = new BTUserItem();
    private static final String TAG = MessageChatActivity.class.getSimpleName();
    private static final String TAG_VOICE = "VOICE_" + MessageChatActivity.class.getSimpleName();
    /**
     * Holds the last list read from the message store by refreshAdapter or showatmessage;
     * showwhoatme scans it for the mention, and the login-success broadcast hands it to
     * IMUtil.AutoReceivefile.
     */
    private List<YuntxBaseMsg> noticeList = new ArrayList<YuntxBaseMsg>();
    private GoMessageChatActivityInfo mGoMessageChatActivityInfo;
    /**
     * Extra key used both to receive the chat description in the launching intent and to pass it
     * on to the group info and chat info screens, whose results are read back under the same key.
     */
    public static final String intentKey = "msgChatInfo";
    /**
     * Request code for the file picker started from the more panel; its result carries a JSON
     * array of file paths under the "file" extra.
     */
    private final int REQUEST_FILE = 12345;
    private ChatMsgViewAdapter mChatMsgViewAdapter;
    private XListView message_list;
    private String appid;
    private String scheme;
    private String apptype;
    private ECChatManager mChatManager;
    private MsgRelativeLayout mMsgChatBottom;
    private String mSessionid;
    private RelativeLayout msgnote_layout;
    private TextView msgnote_btn;
    private TextView msgnote_content;
    private String im_account;
    /**
     * Broadcast actions this screen listens for; the delete and resend actions carry a "msgid"
     * extra and the progress action carries message id, progress, success, send flag and audio
     * length extras.
     */
    public static final String UPDATE_SYSCONTACTS_ACTION = "update_syscontacts_action";
    public static final String DEL_IMNOTICE_ACTION = "delete_imnotice_action";
    public static final String RESEND_IMNOTICE_ACTION = "resend_imnotice_action";
    public static final String REFRESH_PROGRESS_ACTION = "refresh_progress_action";
    /* 被@的消息 */
    private RelativeLayout atMessage_rl;
    private TextView atHead_tv;
    private ImageView atHead_iv;
    private int test = 0;
    /**
     * Id of a group message that mentions the current user, taken from
     * YuntxImUtil.atmeGroupHashmap in initData; "" means there is nothing to show, and tapping the
     * mention banner resets it to "".
     */
    private String whoatme = "";
    /**
     * Static so getAudioUiHandler can hand it to other classes; initHandler replaces it on every
     * onCreate, so it belongs to the most recently created instance and is null before the first
     * one.
     */
    private static Handler uiHandler = null;
    /* 滑动分页的数据 */
    private int page_index_ByCategory = 0;
    private final int page_size_ByCategory = 20;
    /**
     * Refresh modes understood by refreshAdapter: older history page, reload after a received
     * message, and reload after a sent message, which also scrolls to the bottom.
     */
    private static final String HIS_OLDMESSAGE = "his_oldmessage";
    private static final String RECEIVER_NEWMESSAGE = "receiver_newmessage";
    private static final String SEND_NEWMESSAGE = "send_newmessage";
    /**
     * Re-entry guard for refreshAdapter; it is true only while a refresh runs, so a refresh
     * triggered during another one returns without loading.
     */
    private boolean isrefeshdata = false;
    // 录制语音时的音量显示dialog
    private Dialog soundVolumeDialog = null;
    private ImageView soundVolumeImg = null;
    private ImageView soundRecordImg = null;
    private TextView soundTextRecord = null;
    private TextView soundTextCancle = null;
    private LinearLayout soundVolumeLayout = null;
    // 通知
    private RelativeLayout msg_chat_group_lay;
    private LinearLayout msg_chat_group_notice;
    private LinearLayout msg_chat_group_todo;
    private TextView group_chat_notice_content;
    private TextView group_chat_todo_content;
    private LinearLayout msg_chat_group_notice_none;
    private View group_chat_notice_line;

    private String new_group_notice = "";
    private String subTile = "";
    private String todo = "";
    /**
     * True once the group owner account matches the current user; it is passed to the notice
     * editor and is not set back to false in this class.
     */
    private boolean isowner;

    /**
     * Local record of the current group, null for one-to-one chats or when the group is not in the
     * local store; several group paths check it for null before use.
     */
    private GetIMGroupResponse.IMGroupInfo groupInfos;
    private DisplayImageOptions options;
    private AppDataInfo groupTodoDataInfo;

    /**
     * Voice message created when SDK recording starts; doProcesOperationRecordOver sets its
     * duration and sends it once recording completes normally.
     */
    private ECMessage mPreMessage;
    /**
     * Touch coordinates for the record button: y1 is taken on touch down and y2 on each move, and
     * y1 - y2 > 100 pixels means the finger slid up far enough to cancel.
     */
    protected float x1;
    protected float y2 = 0;
    protected float y1;
    protected float x2;

    /**
     * Handler bound to the thread that builds the activity, the main thread, so the start and stop
     * recording calls posted to it run on the main looper.
     */
    private Handler mAudioHandler = new Handler();
    protected String mAmrPathName;
    private long startVoiceT;
    private long endVoiceT;
    /**
     * Lets the first onResume after onCreate skip the reload that refreshImNotice has just done;
     * later resumes reload to pick up messages that arrived meanwhile.
     */
    private boolean isFirstStart = true;
    /**
     * Double-press filter for the record button: click flips on each touch down and the two times
     * alternate, so two downs within 500 ms leave the second gesture ignored.
     */
    private long clickOneT = 0;
    private long clickTwoT = 0;
    private boolean click = false;
    YuntxNoticeMsg mYuntxNoticeMsg = null;
    private HashMap<String, String> atpersion = new HashMap<String, String>();
    /**
     * Request codes for started activities and message codes for uiHandler and mMessageHandler;
     * SHOWINPUTKEYBOARD is 21, the literal that onActivityResult sends after a mention pick.
     */
    public final static int ADDPHOTOS_RESULT = 16;
    private final int TAKEPHOTO_RESULT = 13;
    public final int SENDPHOTO_RESULT = 18;
    private final static int SETISDISTURB = 17;
    public final static int UPDATAGROUP_RESULT = 11;
    public final static int TRANSFORM_RESULT = 19;
    protected final static int REQUEST_LOCATION = 20;
    private final static int SHOWINPUTKEYBOARD=21;
    private final static int SEND_SHORT_VIDEO=22;
    public final static int UPDATEIMSTATUS=23;
    public final static int CANCLESHOWINPUT=24;
    /**
     * Group members fetched by mHandler; groupId is copied from the group record once members are
     * known and is used as the key when avatar bitmaps are saved.
     */
    private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();
    private String groupId = " ";
    private ArrayList<Bitmap> groupHeaderImg = new ArrayList<Bitmap>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Animation anim;

    /**
     * Receives the result of changeGroupNotice started from the notice editor result; on success
     * it reloads the panel from the store and shows a toast.
     */
    private Handler groupNoticeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case YuntxConstant.CHANGE_IMGROUP_OK:
                refreshGroupNotice();
                Toast.makeText(MessageChatActivity.this,
                        Utils.getString(R.string.toast_im_group_change_notice),
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        };
    };
    /**
     * Main-thread handler for group replies: group detail results lead to sysImMember, which posts
     * QUERY_IMGROUPMEMBER_OK back here to load members, save avatar bitmaps and work out
     * ownership.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

            case YuntxConstant.CHANGE_IMGROUP_OK:
                // After a group change, requests the group detail again with the group id as both
                // id and tag, falling back to "" when no group record exists, and then reloads
                // members.
                ImCoreHelperManger.getInstance().getGroupDetail(
                        groupInfos == null ? "" : groupInfos.im_groupid,
                        mHandler, groupInfos == null ? "" : groupInfos.im_groupid);
                sysImMember();
                break;
            case 1081:
                sysImMember();
                break;

            // Member loading runs only when the group record exists and has a non-empty count;
            // online mode fetches members through a callback, otherwise they are read from the
            // local store synchronously.
            case YuntxConstant.QUERY_IMGROUPMEMBER_OK:
                if (groupInfos != null
                        && !TextUtils.isEmpty(groupInfos.count)) {
                    if (GlobalConfig.mdatatypeisonline) {

                        // Callback for the online member request: message 1 carries the member
                        // list and message 2 falls back to the local store through getmember.
                        Handler callback = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                case 1:
                                    detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
                                    groupHeaderImg = new ArrayList<Bitmap>();
                                    /* 保存头像到数据库 */
                                    if (detailInfos.size() > 0) {
                                        groupId = groupInfos.group_id;
                                    }
                                    // Avatars are only built for groups of two or more; a
                                    // one-member group instead puts a null entry in
                                    // IMGroupInfoActivity.groupHeaderHashMap below.
                                    if (detailInfos.size() > 1) {
                                        // The current list objects are captured in finals so the
                                        // worker thread keeps working on them even if a later
                                        // callback assigns new lists to the fields.
                                        final ArrayList<IMGroupMemberInfo> members = detailInfos;
                                        final ArrayList<Bitmap> headers = groupHeaderImg;
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                ArrayList<IMGroupMemberInfo> detailInfos = members;
                                                ArrayList<Bitmap> groupHeaderImg = headers;
                                                int headerLength;
                                                // Online mode processes at most the first 10
                                                // members: 14 members give 10 iterations, 3 members
                                                // give 3.
                                                if (detailInfos.size() >= 10) {
                                                    headerLength = 10;
                                                } else {
                                                    headerLength = detailInfos
                                                            .size();
                                                }
                                                for (int i = 0; i < headerLength; i++) {
                                                    // 没有参加im就不保存群组头像
                                                    if (!TextUtils
                                                            .isEmpty(detailInfos
                                                                    .get(i).info.mShortNamePY)) {
                                                        if (!TextUtils
                                                                .isEmpty(detailInfos
                                                                        .get(i).info.mPhoto)) {
                                                            // loadImageSync blocks until the image is fetched,
                                                            // which is why this loop runs on its own thread
                                                            // instead of the main thread.
                                                            Bitmap loadedImage = imageLoader
                                                                    .loadImageSync(detailInfos
                                                                            .get(i).info.mPhoto);
                                                            YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                                            mYuntxGroupPersionInfo
                                                                    .setGroupid(groupId);
                                                            mYuntxGroupPersionInfo
                                                                    .setImaccount(detailInfos
                                                                            .get(i).info.im_account);
                                                            mYuntxGroupPersionInfo.bitmap = loadedImage;
                                                            // Each member bitmap is stored per group and IM
                                                            // account through saveGroupPuzzle, whether it came
                                                            // from the photo URL or was drawn from the name.
                                                            YuntxMsgManger
                                                                    .getInstance(
                                                                            getApplicationContext())
                                                                    .saveGroupPuzzle(
                                                                            mYuntxGroupPersionInfo,
                                                                            0, null);
                                                            // Only the first five distinct bitmaps go into
                                                            // groupHeaderImg, so later members are saved to the
                                                            // store but not added to this list.
                                                            if (groupHeaderImg
                                                                    .size() < 5) {
                                                                if (!groupHeaderImg
                                                                        .contains(loadedImage)) {
                                                                    groupHeaderImg
                                                                            .add(loadedImage);
                                                                }
                                                            }
                                                        } else {
                                                            // Without a photo, a CircleView with white 15-size
                                                            // text from IMUtil.setIconText is rendered off
                                                            // screen and its drawing cache becomes the avatar
                                                            // bitmap.
                                                            CircleView view = new CircleView(
                                                                    getApplicationContext());
                                                            view.setDrawingCacheEnabled(true);
                                                            view.setGravity(Gravity.CENTER);
                                                            if (!TextUtils
                                                                    .isEmpty(detailInfos
                                                                            .get(i).info.mShortNamePY)) {
                                                                view.setPadding(5,
                                                                        5, 5, 5);
                                                                view.setTextColor(Color
                                                                        .parseColor("#ffffff"));
                                                                view.setTextSize(15);
                                                                IMUtil.setIconText(
                                                                        view,
                                                                        detailInfos
                                                                                .get(i).info);
                                                                // Measuring with UNSPECIFIED lets the view size
                                                                // itself to its content; the layout call then gives
                                                                // it bounds so getDrawingCache returns a bitmap of
                                                                // that size.
                                                                view.measure(
                                                                        View.MeasureSpec
                                                                                .makeMeasureSpec(
                                                                                        0,
                                                                                        View.MeasureSpec.UNSPECIFIED),
                                                                        View.MeasureSpec
                                                                                .makeMeasureSpec(
                                                                                        0,
                                                                                        View.MeasureSpec.UNSPECIFIED));
                                                                view.layout(0,
                                                                        0,
                                                                        view.getMeasuredWidth(),
                                                                        view.getMeasuredHeight());
                                                                Bitmap bitmap = view
                                                                        .getDrawingCache();
                                                                YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                                                mYuntxGroupPersionInfo
                                                                        .setGroupid(groupId);
                                                                mYuntxGroupPersionInfo
                                                                        .setImaccount(detailInfos
                                                                                .get(i).info.im_account);
                                                                mYuntxGroupPersionInfo.bitmap = bitmap;
                                                                YuntxMsgManger
                                                                        .getInstance(
                                                                                getApplicationContext())
                                                                        .saveGroupPuzzle(
                                                                                mYuntxGroupPersionInfo,
                                                                                0,
                                                                                null);
                                                                if (groupHeaderImg
                                                                        .size() < 5) {

                                                                    if (!groupHeaderImg
                                                                            .contains(bitmap)) {
                                                                        groupHeaderImg
                                                                                .add(bitmap);
                                                                    }
                                                                }

                                                            }
                                                        }

                                                    }

                                                }
                                            }
                                        }.start();
                                    }
                                    /* 只有一个人，就不用保存群组头像了 */
                                    if (detailInfos.size() == 1) {
                                        // A single-member group gets a null entry keyed by groupId
                                        // instead of a composed avatar.
                                        IMGroupInfoActivity.groupHeaderHashMap
                                                .put(groupId, null);
                                    }
                                    /* 判断群人数变化情况 */
                                    if (groupInfos != null
                                            && !TextUtils
                                                    .isEmpty(groupInfos.count)) {

                                    }
                                    break;
                                case 2:
                                    // Fallback when the online request reports message 2: members
                                    // come from the local store, which is null for an empty group
                                    // id.
                                    detailInfos = getmember(groupInfos.group_id);
                                    break;
                                default:
                                    break;
                                }
                            }
                        };
                        IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(
                                getApplicationContext(), groupInfos.group_id,
                                callback);

                    } else {
                        // Offline mode reads members synchronously from the local store and then
                        // renders avatars on a worker thread like the online branch.
                        detailInfos = getmember(groupInfos.group_id);
                        groupHeaderImg = new ArrayList<Bitmap>();
                        /* 保存头像到数据库 */
                        if (detailInfos.size() > 0) {
                            groupId = groupInfos.group_id;
                        }
                        final ArrayList<IMGroupMemberInfo> members = detailInfos;
                        final ArrayList<Bitmap> headers = groupHeaderImg;
                        new Thread() {
                            @Override
                            public void run() {
                                ArrayList<IMGroupMemberInfo> detailInfos = members;
                                ArrayList<Bitmap> groupHeaderImg = headers;
                                int headerLength;
                                // Offline mode handles at most 5 members, and unlike the online
                                // branch it does not skip members with an empty short pinyin name.
                                if (detailInfos.size() >= 5) {
                                    headerLength = 5;
                                } else {
                                    headerLength = detailInfos.size();
                                }
                                for (int i = 0; i < headerLength; i++) {
                                    if (!TextUtils.isEmpty(detailInfos.get(i).info.mPhoto)) {
                                        Bitmap loadedImage = imageLoader
                                                .loadImageSync(detailInfos.get(
                                                        i).info.mPhoto);
                                        YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                        mYuntxGroupPersionInfo
                                                .setGroupid(groupId);
                                        mYuntxGroupPersionInfo
                                                .setImaccount(detailInfos
                                                        .get(i).info.im_account);
                                        mYuntxGroupPersionInfo.bitmap = loadedImage;
                                        YuntxMsgManger
                                                .getInstance(
                                                        getApplicationContext())
                                                .saveGroupPuzzle(
                                                        mYuntxGroupPersionInfo,
                                                        0, null);

                                        if (groupHeaderImg.size() < 5) {
                                            if (!groupHeaderImg
                                                    .contains(loadedImage)) {
                                                groupHeaderImg
                                                        .add(loadedImage);
                                            }
                                        }
                                    } else {
                                        CircleView view = new CircleView(
                                                getApplicationContext());
                                        view.setDrawingCacheEnabled(true);
                                        view.setGravity(Gravity.CENTER);
                                        view.setPadding(5, 5, 5, 5);
                                        view.setTextColor(Color
                                                .parseColor("#ffffff"));
                                        view.setTextSize(15);
                                        IMUtil.setIconText(view,
                                                detailInfos.get(i).info);
                                        view.measure(
                                                View.MeasureSpec
                                                        .makeMeasureSpec(
                                                                0,
                                                                View.MeasureSpec.UNSPECIFIED),
                                                View.MeasureSpec
                                                        .makeMeasureSpec(
                                                                0,
                                                                View.MeasureSpec.UNSPECIFIED));
                                        view.layout(0, 0,
                                                view.getMeasuredWidth(),
                                                view.getMeasuredHeight());
                                        Bitmap bitmap = view.getDrawingCache();
                                        YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
                                        mYuntxGroupPersionInfo
                                                .setGroupid(groupId);
                                        mYuntxGroupPersionInfo
                                                .setImaccount(detailInfos
                                                        .get(i).info.im_account);
                                        mYuntxGroupPersionInfo.bitmap = bitmap;
                                        YuntxMsgManger
                                                .getInstance(
                                                        getApplicationContext())
                                                .saveGroupPuzzle(
                                                        mYuntxGroupPersionInfo,
                                                        0, null);
                                        if (groupHeaderImg.size() < 5) {
                                            if (!groupHeaderImg
                                                    .contains(bitmap)) {
                                                groupHeaderImg.add(bitmap);
                                            }
                                        }
                                    }
                                }
                            }
                        }.start();
                    }
                }
                // Ownership is decided from the owner account on the group record; only a match
                // with the current user sets isowner.
                if (groupInfos != null && !TextUtils.isEmpty(groupInfos.count)) {
                    String owner = groupInfos.owner;
                    if (!TextUtils.isEmpty(owner)) {
                        if (IMUtil.isSelfimAcount(owner)) {
                            isowner = true;
                        }
                    }
                }
                break;

            // A group detail reply also leads to a member reload through sysImMember.
            case YuntxConstant.GET_IMGROUP_OK:
                sysImMember();
                break;

            default:
                break;
            }
        };
    };

    /**
     * Initialisation order matters: initBaseView reads the chat info that the later steps use,
     * initMySelfView binds views before handlers and data touch them, initAdapter builds the
     * adapter that initViewOnlick attaches, and refreshImNotice loads the first page before
     * setAtmessage inspects the visible rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initYuntxIm();
        initBaseView();
        groupPuzzle();
        initMySelfView();
        initSoundVolumeDlg();
        initHandler();
        initNoticeBroadcast();
        initData();
        initAdapter();
        initViewOnlick();
        refreshImNotice();
        setAtmessage();
        checkImStatus();
        setDraft();
        // Result code 1024 is returned if the screen closes without another setResult; the back
        // paths replace it with RESULT_OK and a close flag.
        setResult(1024);
        startAnimation();
        setGroupChatNotice();
        sendOtherMessageread();
    }

    /**
     * For one-to-one chats only, sends a read notice for the peer with an empty message id when
     * the screen opens.
     */
    private void sendOtherMessageread() {
        if (StringUtils.isEmpty(mUserItem.getGroupID())) {
            FhimUtils.sendOtherMessageread(mUserItem.getLoginName(), "");
        }
    }

    /**
     * Shows the mention banner when whoatme names a stored message: the sender's profile is
     * resolved online through an asynchronous handler (1111 success, 1112 failure) or offline
     * through a direct lookup, and showwhoatme is called with the profile or null.
     */
    private void setAtmessage() {
        if (StringUtils.isNotEmpty(whoatme)) {
            atmessage = YuntxMsgManger.getInstance(this).getGroupMessagebyMsgId(
                    whoatme);
            if (atmessage != null && StringUtils.isNotEmpty(atmessage.getFrom())) {
                // The account list is only used by the offline lookup; the online request takes
                // the sender account and the own account joined with "@" and the enterprise id.
                ArrayList<String> imaccountlist = new ArrayList<String>();
                if (GlobalConfig.mdatatypeisonline) {
                    ContactFrameworkManager.getContactInstance()
                            .getMembersByIMAccounts_OnLinetype(atmessage.getFrom(),
                                    Global.getInstance().getPersonInfo().getAccount() + "@"
                                            + Global.getInstance().getSettinfo().getEcid(),
                                    new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                            case 1111:
                                                EnterDetailInfo personDetailInfo = new EnterDetailInfo();
                                                List<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
                                                persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;

                                                if (persioninfos != null) {
                                                    // Each returned profile is passed to showwhoatme in
                                                    // turn, so with several results the last one decides
                                                    // the avatar shown.
                                                    for (int i = 0; i < persioninfos.size(); i++) {
                                                        personDetailInfo = persioninfos.get(i);
                                                        showwhoatme(personDetailInfo);
                                                    }
                                                } else {
                                                    showwhoatme(null);
                                                }

                                                break;
                                            case 1112:
                                                showwhoatme(null);
                                                break;
                                            }
                                        }
                                    });
                } else {
                    imaccountlist.add(atmessage.getFrom());
                    List<EnterDetailInfo> personDetailInfoList = ContactFrameworkManager
                            .getContactInstance().getMembersByIMAccountsUNControl(
                                    imaccountlist);
                    // An empty or null offline result still shows the banner, with the placeholder
                    // avatar.
                    if (personDetailInfoList == null
                            || personDetailInfoList.size() < 1) {
                        showwhoatme(null);
                    } else {
                        showwhoatme(personDetailInfoList.get(0));
                    }

                }

            }

        }
    }

    /**
     * Skips the banner when the mention is already on screen: showsize is the number of visible
     * rows, for example first 3 and last 9 give 7, and the first 7 entries of noticeList are
     * compared by message id; indexes past the list end throw and are ignored.
     */
    private void showwhoatme(EnterDetailInfo personDetailInfo) {
        int firetposition = message_list.getFirstVisiblePosition();
        int lasttposition = message_list.getLastVisiblePosition();
        int showsize = lasttposition - firetposition + 1;
        for (int i = 0; i < showsize; i++) {
            try {
                if (whoatme.endsWith(noticeList.get(i).getMessageid())) {
                    return;
                }
            } catch (Exception e) {

            }
        }
        // The banner shows a placeholder image when no profile was found, the photo when the
        // profile has one, and otherwise the name-based icon text.
        atMessage_rl.setVisibility(View.VISIBLE);
        if (personDetailInfo == null) {
            IMUtil.setimage("", atHead_iv);
            atHead_tv.setVisibility(View.GONE);
            atHead_iv.setVisibility(View.VISIBLE);
        } else if (StringUtils.isNotEmpty(personDetailInfo.mPhoto)) {
            IMUtil.setimage(personDetailInfo.mPhoto, atHead_iv);
            atHead_tv.setVisibility(View.GONE);
            atHead_iv.setVisibility(View.VISIBLE);
        } else {
            IMUtil.setIconText(atHead_tv, personDetailInfo);
            atHead_iv.setVisibility(View.GONE);
            atHead_tv.setVisibility(View.VISIBLE);
        }

        // Tapping the banner clears the mention, counts the stored group messages from the
        // mention's timestamp on, and lets showatmessage scroll to it.
        atMessage_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                whoatme = "";
                atMessage_rl.setVisibility(View.GONE);
                if (atmessage != null) {
                    int size = YuntxMsgManger.getInstance(MessageChatActivity.this)
                            .getGroupNoticeFromtimeListNumber(atmessage.getSessionid(),
                                    atmessage.getTimestamp());
                    showatmessage(size);
                }
            }
        });
    }

    /**
     * Shows the peer's online or offline subtitle for one-to-one chats when the status line is not
     * hidden: the cached state from the chat info is shown first, then a live query replaces it,
     * and a live value that differs from the cache is written to the store and triggers a friend
     * list refresh.
     */
    private void checkImStatus() {
        if (!GlobalSet.ImStausGone()
                && !StringUtils.isNotEmpty(mUserItem.getGroupID())) {
            if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online)
                subTile = Utils.getString(R.string.im_chatmessage_online);
            else
                subTile = Utils.getString(R.string.im_chatmessage_offline);
            setImUserState(subTile);
            // Held in an array so the anonymous handler below can read the account.
            final String[] persion = { mUserItem.getLoginName() };
            yuntxImGroup.getUsersState(persion, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    // Message 1023 from the status query only re-applies the cached state.
                    case 1023:
                        if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online)
                            subTile = Utils
                                    .getString(R.string.im_chatmessage_online);
                        else if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_offline)
                            subTile = Utils
                                    .getString(R.string.im_chatmessage_offline);
                        if (StringUtils.isNotEmpty(subTile))
                            setImUserState(subTile);
                        break;
                    case 1024: {
                        // Message 1024 carries a map from IM account to online flag; if the peer
                        // is missing from the map the cached state is used instead.
                        HashMap<String, Boolean> onlineStatusMap = (HashMap<String, Boolean>) msg.obj;
                        if (onlineStatusMap.containsKey(persion[0])) {
                            if (onlineStatusMap.get(persion[0])) {
                                subTile = Utils
                                        .getString(R.string.im_chatmessage_online);
                                // The store and the friend lists are only updated when the live
                                // flag differs from the cached state, for example cached offline
                                // but reported online.
                                if (mGoMessageChatActivityInfo
                                        .getIsImState() != GoMessageChatActivityInfo.ImState_online) {
                                    /* 修改数据库中状态 */
                                    YuntxImUtil.setImuserState(
                                            persion[0],
                                            onlineStatusMap.get(persion[0]));
                                    /* 刷新界面 */
                                    Handler handler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            Util.refreshMyFriend();
                                            Util.refreshMyFriendGroup();
                                            Util.deleMyFriendGroup();
                                            Util.reNameRootFriend();
                                        }
                                    };
                                    Util.getOnLineRefresh(handler);
                                }
                            } else {
                                subTile = Utils
                                        .getString(R.string.im_chatmessage_offline);
                                if (mGoMessageChatActivityInfo
                                        .getIsImState() != GoMessageChatActivityInfo.ImState_offline) {
                                    /* 修改数据库中状态 */
                                    YuntxImUtil.setImuserState(
                                            persion[0],
                                            onlineStatusMap.get(persion[0]));
                                    /* 刷新界面 */
                                    Handler handler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);

                                            Util.refreshMyFriend();
                                            Util.refreshMyFriendGroup();
                                            Util.deleMyFriendGroup();
                                            Util.reNameRootFriend();

                                        }
                                    };
                                    Util.getOnLineRefresh(handler);
                                }
                            }
                            setImUserState(subTile);
                        } else {
                            if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online)
                                subTile = Utils
                                        .getString(R.string.im_chatmessage_online);
                            else if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_offline)
                                subTile = Utils
                                        .getString(R.string.im_chatmessage_offline);
                            if (StringUtils.isNotEmpty(subTile))
                                setImUserState(subTile);
                        }
                        break;
                    }

                    default:
                        break;
                    }
                }
            }, false);
        }
    }

    /**
     * The session id is the group id for group chats and the peer IM account otherwise; it keys
     * drafts, mentions, acknowledgements and sends.
     */
    private void initData() {
        mSessionid = mGoMessageChatActivityInfo.isGroup() ? mGoMessageChatActivityInfo
                .getGroupID() : mUserItem.getLoginName();
        // The mention map can hold the literal text "null", which is treated the same as no entry.
        if (StringUtils.isNotEmpty(YuntxImUtil.atmeGroupHashmap.get(mSessionid))
                && !YuntxImUtil.atmeGroupHashmap.get(mSessionid).equals(
                        "null")) {
            whoatme = YuntxImUtil.atmeGroupHashmap.get(mSessionid);
        }
    }

    /**
     * Chooses the first content: when opened from search, loads every stored message from the
     * found message's timestamp on and shows the top, setting the page offset to that count, for
     * example 35 found messages make the next pull start at 35; otherwise loads the newest page
     * and scrolls to the bottom.
     */
    private void refreshImNotice() {
        if ("Search".equals(mGoMessageChatActivityInfo.getFromWhichActivity())) {
            List<YuntxBaseMsg> listNotice = new ArrayList<YuntxBaseMsg>();
            // The found message comes in the "notice" extra; its session id decides whether the
            // group or the personal timestamp query is used.
            YuntxBaseMsg notice = (YuntxBaseMsg) getIntent()
                    .getSerializableExtra("notice");
            if (YuntxImUtil.IsGroupMessage(notice.getSessionid())) {
                listNotice = YuntxMsgManger.getInstance(getBaseContext())
                        .getGroupNoticeFromtimeList(notice.getSessionid(),
                                notice.getTimestamp());
            } else {
                listNotice = YuntxMsgManger.getInstance(getBaseContext())
                        .getIandfromtimeList(mSessionid, notice.getTimestamp());
            }
            mChatMsgViewAdapter.addData(listNotice);
            mChatMsgViewAdapter.notifyDataSetChanged();
            message_list.setSelection(0);
            page_index_ByCategory = listNotice.size();
        } else {
            refreshAdapter(HIS_OLDMESSAGE);
            message_list.setSelection(mChatMsgViewAdapter.getCount());
        }
        // Set here so the onResume that follows onCreate does not reload what was just loaded.
        isFirstStart = true;

    }

    /**
     * Caches the SDK chat manager and the current user's IM account; if the global account is
     * null, a debug line is logged and im_account stays null.
     */
    private void initYuntxIm() {
        mChatManager = YuntxCoreHelper.getECChatManager();
        if (GlobalConfig.im_account != null) {
            im_account = GlobalConfig.im_account;
        } else {
        	L
			.debugIMMessage("======================  GlobalConfig.im_account  \u4e3a\u7a7a\u4e86\u554a  ======================");
        }
    }

    /**
     * UI handler for work posted from other threads or delayed: SETISDISTURB carries "1" or "0"
     * from loadView's thread, SHOWINPUTKEYBOARD opens the keyboard after a mention pick, and
     * CANCLESHOWINPUT restores the title after the typing indicator times out.
     */
    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case SETISDISTURB:
                    String isShow = (String) msg.obj;
                    if ("1".equals(isShow)) {
                        showDisturbBtnLayout();
                    } else {
                        hideDisturbBtnLayout();
                    }
                    break;
                case YuntxConstant.CHANGE_IMGROUP_ERROR:
                    Toast.makeText(MessageChatActivity.this,
                            Utils.getString(R.string.toast_im_group_change_notice_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case SHOWINPUTKEYBOARD:
                    mMsgChatBottom.showKeyboard();
                    break;
                case   CANCLESHOWINPUT:
                	otherInputing(false);
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Static access to the current instance's UI handler; returns null until an instance has run
     * initHandler.
     */
    public static Handler getAudioUiHandler() {
        return uiHandler;
    }

    /**
     * Creates the list adapter for this session and clears the adapter's static map of playing
     * videos, which is shared across instances.
     */
    private void initAdapter() {
        mChatMsgViewAdapter = new ChatMsgViewAdapter(this, mUserItem.getGroupID(),this);
        ChatMsgViewAdapter.isPlayVideo.clear();

    }

    /**
     * Loads messages into the adapter. HIS_OLDMESSAGE appends the next 20 older messages at
     * page_index_ByCategory and keeps the view near where it was; a received or sent message
     * clears the adapter and reloads every loaded message from offset 0. Each call first marks the
     * session read and acknowledged, and returns early while another refresh is running.
     */
    private void refreshAdapter(String whatrefresh) {
        if (whatrefresh.equals(RECEIVER_NEWMESSAGE)) {
            // A received message turns pull-to-refresh back on, which an earlier short history
            // page may have turned off.
            message_list.setPullRefreshEnable(true);
        }
        if (!isrefeshdata) {
            IMUtil.setMsgReadandAck(mUserItem,mGoMessageChatActivityInfo.getGroupID(),this);
        } else {

            return;
        }

        if (whatrefresh.equals(HIS_OLDMESSAGE)) {
            isrefeshdata = true;
            // The new selection is the number of rows added: 25 rows before and 45 after select
            // row 20, where the previously first row lands once the older page is placed above it.
            int lastViewselection = mChatMsgViewAdapter.getCount();
            if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
                noticeList = YuntxMsgManger.getInstance(this).getGroupMessageList(
                        mGoMessageChatActivityInfo.getGroupID(),
                        page_index_ByCategory, page_size_ByCategory);
            } else {
                noticeList = YuntxMsgManger.getInstance(this).getPerSionMessageList(
                        mUserItem.getLoginName(), page_index_ByCategory,
                        page_size_ByCategory);
            }
            // A null page resets the guard and leaves the adapter and offset unchanged.
            if (noticeList == null) {
                isrefeshdata = false;
                return;
            }
            mChatMsgViewAdapter.addData(noticeList);
            Log.e("mChatMsgViewAdapter", "********===========" + HIS_OLDMESSAGE);
            mChatMsgViewAdapter.notifyDataSetChanged();
            lastViewselection = mChatMsgViewAdapter.getCount() - lastViewselection;
            message_list.setSelection( lastViewselection);
            // A full page advances the offset by 20; a short page means history is exhausted, so
            // pull is disabled and the offset grows by what arrived, for example 7 messages move
            // 40 to 47.
            if (noticeList != null && noticeList.size() >= page_size_ByCategory) {
                page_index_ByCategory = page_index_ByCategory + 20;
            } else {
                message_list.setPullRefreshEnable(false);
                page_index_ByCategory = page_index_ByCategory
                        + noticeList.size();
            }
        } else if (whatrefresh.equals(RECEIVER_NEWMESSAGE)
                || whatrefresh.equals(SEND_NEWMESSAGE)) {
            isrefeshdata = true;
            mChatMsgViewAdapter.clearData();
            if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
            	// Reloads everything loaded so far, with at least one page: an offset of 47 reads
            	// 47 messages from 0, while an offset of 5 reads 20 and raises the offset to 20.
            	int getDataSize=page_index_ByCategory;
            	if(getDataSize<page_size_ByCategory){
            		getDataSize=page_size_ByCategory;
            		page_index_ByCategory=page_size_ByCategory;
            	}
               noticeList = YuntxMsgManger.getInstance(this)
                        .getGroupMessageList(
                                mGoMessageChatActivityInfo.getGroupID(), 0,
                                getDataSize);
            } else {
            	int getDataSize=page_index_ByCategory;
            	if(getDataSize<page_size_ByCategory){
            		getDataSize=page_size_ByCategory;
            		page_index_ByCategory=page_size_ByCategory;
            	}
                noticeList = YuntxMsgManger.getInstance(this)
                        .getPerSionMessageList(mUserItem.getLoginName(), 0,
                        		getDataSize);
            }

            if (noticeList == null) {
                isrefeshdata = false;
                return;
            }

            mChatMsgViewAdapter.addData(noticeList);
            Log.e("mChatMsgViewAdapter", "********===========" + SEND_NEWMESSAGE);
            mChatMsgViewAdapter.notifyDataSetChanged();
            // Only a sent message jumps to the last row; a received one leaves the scroll position
            // alone.
            if (whatrefresh.equals(SEND_NEWMESSAGE)) {
                message_list.setSelection(mChatMsgViewAdapter.getCount() - 1);
            }
        }

        isrefeshdata = false;
    }

    /**
     * Scrolls to a message that is size messages from the newest. Within the first page it checks
     * and scrolls to row 20 - size - 1, for example size 5 gives row 14; beyond it, the newest
     * size group messages are reloaded and row 0, the oldest loaded, is shown.
     */
    public void showatmessage(int size) {
        if (size <= page_size_ByCategory) {
            message_list.requestFocus();
            message_list.setItemChecked((page_size_ByCategory - size - 1), true);
            message_list.setSelection((page_size_ByCategory - size - 1));
            message_list.smoothScrollToPosition((page_size_ByCategory - size - 1));

        } else {
            // Only group sessions reload here; in a personal session noticeList keeps its last
            // page.
            if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
                noticeList = YuntxMsgManger.getInstance(this).getGroupMessageList(
                        mGoMessageChatActivityInfo.getGroupID(), 0, size);
            }
            if (noticeList == null) {
                return;
            }
            mChatMsgViewAdapter.clearData();
            mChatMsgViewAdapter.addData(noticeList);
            mChatMsgViewAdapter.notifyDataSetChanged();

            message_list.requestFocus();
            message_list.setItemChecked(0, true);
            message_list.setSelection(0);
            message_list.smoothScrollToPosition(0);

            // After the jump the offset equals the number loaded, and a result under 20 turns
            // pull-to-refresh off.
            if (noticeList != null && noticeList.size() >= page_size_ByCategory) {
                page_index_ByCategory = noticeList.size();
            } else {
                message_list.setPullRefreshEnable(false);
                page_index_ByCategory = noticeList.size();
            }
        }
    }

    /**
     * Updates one visible row for an upload or download progress broadcast. The adapter position
     * of the message is found, rows outside the visible range are skipped, and the row's view
     * holder is taken from the child at index minus first visible position; an audio length
     * updates the duration text, otherwise the progress views are updated, in file mode for body
     * type 3.
     */
    private void refreshItemById(String messageid, float progress,
            boolean isSuccess, boolean isComplete, String audioLength,boolean issend) {
        int index = 0;
        YuntxBaseMsg indexMsg=null;
        if (messageid != null) {
            // With a null message id the index stays 0, so the row at position 0 is updated if it
            // is visible.
            index = mChatMsgViewAdapter.getItemPositionById(messageid, progress);
            indexMsg=mChatMsgViewAdapter.getItemById(messageid);
        }
        int firstVisible = message_list.getFirstVisiblePosition();
        int lastVisible = message_list.getLastVisiblePosition();
        L.e(TAG, index + "  " + firstVisible + "  " + lastVisible + "   ");
        if (index >= firstVisible && index <= lastVisible) {
            ChatMsgViewAdapter.ViewHolder holder = (ChatMsgViewAdapter.ViewHolder) message_list
                    .getChildAt(index - firstVisible).getTag();
            L.e(TAG, "=============  updateListViewItem  ===========  "
                    + progress + "   " + audioLength);
            if (StringUtils.isNotEmpty(audioLength)) {
                updateListAudioItem(holder, audioLength);
            } else {
                // Body type 3 is the type the resend path sends as a file, so the file status
                // label is set only for such messages.
                if(indexMsg!=null&&indexMsg.getMessagebodytype()==3){
                    updateListViewItem(holder, progress, isSuccess, true,issend);
                }else{
                    updateListViewItem(holder, progress, isSuccess, false,issend);
                }
            }
        }

    }

    /**
     * Writes the audio length text into the row; a null holder or missing length view leaves the
     * row untouched.
     */
    private void updateListAudioItem(ChatMsgViewAdapter.ViewHolder holder,
            String audioLength) {
        if (holder != null) {
            if (holder.tvAudioTimeLength != null) {
                holder.tvAudioTimeLength.setText(audioLength);
            }
        }
    }

    /**
     * Shows the upload or download progress on a row: makes both progress bars visible and hides
     * the video play button. A video bar is capped at 97, so 100.0 shows 97 there while the file
     * bar shows 100 and the label reads "100.0%". File rows also get a sending or downloading
     * label chosen by issend.
     */
    private void updateListViewItem(ChatMsgViewAdapter.ViewHolder holder,
            float progress, boolean isSuccess, boolean isFile,boolean issend) {
    	Log.e("progress", "********"+progress);
        if (holder != null) {
            if (holder.tv_progress != null) {
            	if (holder.pbMessageFileUploading.getVisibility() == View.GONE) {
                    holder.pbMessageFileUploading.setVisibility(View.VISIBLE);
                }
           
                if(holder.mobark_short_video_progress.getVisibility()!=View.VISIBLE){
                	holder.mobark_short_video_progress.setVisibility(View.VISIBLE);
                }
                if(holder.mobark_playVideo.getVisibility()==View.VISIBLE){
                	holder.mobark_playVideo.setVisibility(View.GONE);
                }
               
                if(holder.mobark_short_video_progress.getVisibility()==View.VISIBLE){
                	if((int)progress>=100){
                		holder.mobark_short_video_progress.setProgress(97);
                	}else{
                		holder.mobark_short_video_progress.setProgress((int)progress);
                	}
                }
                holder.pbMessageFileUploading.setProgress((int)progress);
                if (holder.tv_progress.getVisibility() == View.VISIBLE) {

                    holder.tv_progress.setText(progress + "%");
                }
                if (isFile) {
                    if (holder.tvMessageFileState != null) {
                    	if (issend) {
                            holder.tvMessageFileState
                                    .setText(Utils
                                            .getString(R.string.im_chatmessage_fileissending));
                        } else {
                            holder.tvMessageFileState
                                    .setText(Utils
                                            .getString(R.string.im_chatmessage_fileisdowning));
                        }

                    }
                }

            }
        }

    }
    /**
     * Plays a short video, body type 13, inline in its row when the row is visible: the thumbnail
     * and short-view layout are hidden, the video view plays the local file without controls, and
     * on completion the thumbnail layout is restored.
     */
    private void updateListViewVideoItem(String messageid) {
        int index = 0;
        YuntxBaseMsg indexMsg=null;
        if (messageid != null) {
            index = mChatMsgViewAdapter.getItemPositionById(messageid);
            indexMsg=mChatMsgViewAdapter.getItemById(messageid);
        }
        int firstVisible = message_list.getFirstVisiblePosition();
        int lastVisible = message_list.getLastVisiblePosition();
        L.e(TAG, index + "  " + firstVisible + "  " + lastVisible + "   ");
        if (index >= firstVisible && index <= lastVisible) {
        	ChatMsgViewAdapter.ViewHolder viewoHolder = (ChatMsgViewAdapter.ViewHolder) message_list
                    .getChildAt(index - firstVisible).getTag();
        	if (indexMsg != null && indexMsg.getMessagebodytype() ==13) {
    			if(viewoHolder!=null){
    				final ChatMsgViewAdapter.ViewHolder viewHolderCopy = viewoHolder;
    				final String shortViewPath = indexMsg.getLocalpath();
    				viewoHolder.mobark_video_play_lay.setVisibility(View.VISIBLE);
    				viewoHolder.mobark_video_view.setVisibility(View.VISIBLE);
    				viewoHolder.video_img.setVisibility(View.GONE);
    				viewoHolder.ll_message_short_view.setVisibility(View.GONE);
    				viewoHolder.mobark_video_view.setMediaController(null);
    				viewoHolder.mobark_video_view.setVideoPath(shortViewPath);
    				viewoHolder.mobark_video_view.start();
    				viewoHolder.mobark_video_view.requestFocus();
    				viewoHolder.mobark_video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    					@Override
    					public void onCompletion(MediaPlayer mediaPlayer) {
    						viewHolderCopy.mobark_video_play_lay.setVisibility(View.GONE);
    						viewHolderCopy.mobark_video_view.setVisibility(View.GONE);
    						viewHolderCopy.ll_message_short_view.setVisibility(View.VISIBLE);
    						viewHolderCopy.video_img.setVisibility(View.VISIBLE);
    					}
    				});
    			}
    		}
        }

    }

    /**
     * Reads the chat description from the intent, which must carry it under intentKey since the
     * next lines dereference it, fills mUserItem, and sets the title and the right button icon for
     * group or personal chats; the soft keyboard starts hidden and resizes the window when shown.
     */
    private void initBaseView() {
    	getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mGoMessageChatActivityInfo = (GoMessageChatActivityInfo) getIntent()
                .getSerializableExtra(intentKey);

        mUserItem.setLoginName(mGoMessageChatActivityInfo.getImAccount());
        mUserItem.setGroupID("");
        if (mGoMessageChatActivityInfo.isGroup()) {
            mUserItem.setGroupID(mGoMessageChatActivityInfo.getGroupID());
        }
        mUserItem.setName(mGoMessageChatActivityInfo.getUserOrGroupName());
        if (mUserItem != null) {
            if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
                titleText.setText(mGoMessageChatActivityInfo
                        .getUserOrGroupName());
                showThirdBtnLayout(R.drawable.mobark_navbar_dr_selector);
            } else {
                titleText.setText(mGoMessageChatActivityInfo
                        .getUserOrGroupName());
                showThirdBtnLayout(R.drawable.mobark_navbar_xx_selector);
            }
        }
        showLeftBtnLayout();
    }

    /**
     * Binds the list, the connection note bar, the input bar, the mention banner and the group
     * notice panel; the list header is hidden.
     */
    private void initMySelfView() {
        message_list = (XListView) findViewById(R.id.msg_chat_list);
        message_list.hideHead();
        msgnote_layout = (RelativeLayout) findViewById(R.id.msg_chat_note);
        msgnote_btn = (TextView) findViewById(R.id.msg_chat_note_btn);
        msgnote_content = (TextView) findViewById(R.id.msg_chat_note_content);
        mMsgChatBottom = (MsgRelativeLayout) findViewById(R.id.msg_chat_bottom);
        atMessage_rl = (RelativeLayout) findViewById(R.id.msg_at_right);
        atHead_tv = (TextView) findViewById(R.id.tv_userhead_at);
        atHead_iv = (ImageView) findViewById(R.id.iv_userhead_at);
        msg_chat_group_lay = (RelativeLayout) $(R.id.msg_chat_group_lay);
        msg_chat_group_notice = (LinearLayout) $(R.id.msg_chat_group_notice);
        msg_chat_group_todo = (LinearLayout) $(R.id.msg_chat_group_todo);
        group_chat_notice_content = (TextView) $(R.id.group_chat_notice_content);
        group_chat_todo_content = (TextView) $(R.id.group_chat_todo_content);
        msg_chat_group_notice_none = (LinearLayout) $(R.id.msg_chat_group_notice_none);
        group_chat_notice_line = (View) $(R.id.group_chat_notice_line);
    }

    /**
     * Wires the list, input bar and title buttons. Pull-to-refresh loads the next older page after
     * a 400 ms delay and then ends the refresh animation, and load-more stays disabled.
     */
    private void initViewOnlick() {
        message_list.setPullLoadEnable(false);
        message_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                message_list.postDelayed(new Runnable() {
                    public void run() {
                        refreshAdapter(HIS_OLDMESSAGE);
                        message_list.onRefreshComplete();
                    }
                }, 400);
            }

            @Override
            public void onLoadMore() {

            }
        });
        message_list.setAdapter(mChatMsgViewAdapter);
        mMsgChatBottom
                .setOnSendClickListener(new MsgRelativeLayout.OnSendClickListener() {
                    @Override
                    public void onSendClick(View v, String text) {
                        // Text over 2047 characters is refused with a toast and nothing is sent;
                        // 2047 characters are accepted.
                        if (text.length() > 2047) {
                            Toast.makeText(getBaseContext(),
                                    R.string.im_sendmessage_toolang,
                                    Toast.LENGTH_LONG).show();
                        } else {
                        	// Without mentions the text is sent with empty user data. With
                        	// mentions, the mention JSON is built from atpersion and the raw text
                        	// before the U+2005 separators are turned into spaces, and the map is
                        	// cleared after sending so mentions do not carry into the next
                        	// message.
                        	if(atpersion.isEmpty()){
                        		ImCoreHelperManger.getInstance().sendMessage_Txt(im_account,
                                        mSessionid, text, "");
                        	}else{
                        		String userdata=YuntxImUtil.getatJsondate(atpersion,"0",text);
                        		text=text.replaceAll("\u2005", " ");
                                ImCoreHelperManger.getInstance().sendMessage_Txt(im_account,
                                        mSessionid, text,userdata);
                        		atpersion.clear();
                        	}
                            mMsgChatBottom.hideEtinput();
                        }

                    }
                });
        // When the "disableimfile" licence module is on, the image, camera, short video and file
        // entries are not added; the location entry below is added in every case.
        if (!MenuUtil.isLicenseModule(this, "disableimfile")) {
            mMsgChatBottom
                    .addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
                        @Override
                        public void onMoreItemClick(View v) {
                            PhotoSelecter
                                    .creat(MessageChatActivity.this)
                                    .setCallBack(
                                            new PhotoSelecter.PhotoSelectCallback() {

                                                @Override
                                                public void onCancel() {

                                                }

                                                @Override
                                                public void onfinish(
                                                        final boolean isOriginal,
                                                        final List<String> fileList,
                                                        List<String> originalfileList) {

                                                    L.e(
                                                            TAG,
                                                            "sendImg time :  "
                                                                    + IMUtil.getnowTime());
                                                    // Images are sent on a worker thread that gets its
                                                    // own Looper so code needing one can run there; the
                                                    // quit posted before loop() runs after anything
                                                    // already queued, so the loop drains and the thread
                                                    // ends.
                                                    new Thread() {
                                                        public void run() {
                                                            Looper.prepare();
                                                            for (String filePath : fileList) {
                                                                ImCoreHelperManger.getInstance()
                                                                  .sendMessage_Image(
                                                                        im_account,
                                                                        mSessionid,
                                                                        filePath,
                                                                        isOriginal);
                                                            }
                                                            new Handler().post(new Runnable() {
                                                                public void run() {
                                                                    Looper.myLooper().quit();
                                                                }
                                                            });
                                                            Looper.loop();
                                                        };
                                                    }.start();  
                                                }
                                            }).show();

                        }
                    });
            mMsgChatBottom
                    .addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
                        @Override
                        public void onMoreItemClick(View v) {
                            // The camera writes to a fixed temp.jpg in the im_files temp
                            // directory, created first if missing; TAKEPHOTO_RESULT then renames
                            // it so the next capture does not overwrite it.
                            Intent getImageByCamera = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            String path=Utils.getSysDirectory("im_files") + "/temp/";
                            File file=new File(path);
                            if(!file.exists()){
                                file.mkdirs();
                            }
                            getImageByCamera
                                    .putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Utils
                                                    .getSysDirectory("im_files")
                                                    + "/temp/", "temp.jpg")));
                            // The camera is started only after a test open succeeds; otherwise a
                            // toast says the camera cannot be used.
                            if (isCameraCanUse()) {
                                startActivityForResult(getImageByCamera,
                                        TAKEPHOTO_RESULT);
                                LockTask.cameraFlag = true;
                            } else {
                                showToast(Utils
                                        .getString(R.string.camera_not_canuse));
                            }

                        }
                    });
            // The short video entry is skipped when the policy hides video; recording returns
            // through SEND_SHORT_VIDEO.
            if(!GlobalSet.policy.hideVedio){
            	// 短视频发送
            	mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
            		@Override
            		public void onMoreItemClick(View v) {
            			if (isCameraCanUse()) {
            				VideoRecordActivity.actionStart(MessageChatActivity.this,mSessionid,SEND_SHORT_VIDEO);
            			} else {
            				showToast(Utils.getString(R.string.camera_not_canuse));
            			}
            		}
            	});
            }
         
            mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

                @Override
                public void onMoreItemClick(View v) {

                    HomeActivity.actionStart(MessageChatActivity.this, REQUEST_FILE, "file");

                }
            });
        }

        mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

                        @Override
                        public void onMoreItemClick(View v) {

                            LocationActivity.actionStart(MessageChatActivity.this,REQUEST_LOCATION);

                        }
                    });
        // Record点击
        mMsgChatBottom
                .setOnRecordTouchListener(new MsgRelativeLayout.OnRecordTouchListener() {
                    @Override
                    public void onRecordTouchDown(View v, MotionEvent event) {
                        // Alternates which time a press writes: presses at 1000 and 1300 ms differ
                        // by 300 ms, so the second gesture is ignored; a third press at 3000 ms
                        // writes clickOneT, differs by 1700 ms and records normally. Until both
                        // times are set, every press records.
                        if (!click) {
                            clickOneT = System.currentTimeMillis();
                            click = true;
                        } else {
                            clickTwoT = System.currentTimeMillis();
                            click = false;
                        }

                        // Move, up and cancel use the same test, so an ignored press shows no
                        // dialog and stops no recording.
                        if (clickOneT == 0
                                || clickTwoT == 0
                                || Math.abs(clickOneT - clickTwoT) > 500) {
                            y1 = event.getY();
                            showVoiceViewDown();
                            // ImCoreHelperManger.isFhim selects the AudioRecord path; otherwise
                            // the SDK chat manager records.
                            if(ImCoreHelperManger.isFhim){
                       		 fhimTouchDown();
                       	  }else{
                       	 	 OnVoiceRcdInitReuqest();
                       	  }
                        }
                    }

                    @Override
                    public void onRecordTouchMove(View v, MotionEvent event) {
                        if (clickOneT == 0
                                || clickTwoT == 0
                                || Math.abs(clickOneT - clickTwoT) > 500) {
                            y2 = event.getY();
                            showVoiceViewMove();
                        }
                    }

                    @Override
                    public void onRecordTouchUp(View v, MotionEvent event) {
                        if (clickOneT == 0
                                || clickTwoT == 0
                                || Math.abs(clickOneT - clickTwoT) > 500) {
                            showVoiceViewUp();
                        }
                    }

                    @Override
                    public void onRecordTouchCancel(View v, MotionEvent event) {
                        if (clickOneT == 0
                                || clickTwoT == 0
                                || Math.abs(clickOneT - clickTwoT) > 500) {
                            showVoiceViewCancle();
                        }
                    }
                });
        // touch ListView隐藏键盘
        message_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMsgChatBottom.hideKeyboard();
                mMsgChatBottom.hideEmojiAndMoreView();
                return false;
            }
        });
        // The third title button opens group info for groups, or shows a toast when the group id
        // is empty, and opens chat info with request 2015 for one-to-one chats with a non-blank
        // account.
        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoMessageChatActivityInfo != null
                        && mGoMessageChatActivityInfo.isGroup()) {
                    if (TextUtils.isEmpty(mGoMessageChatActivityInfo
                            .getGroupID())) {
                        Toast.makeText(
                                MessageChatActivity.this.getApplication(),
                                Utils.getString(R.string.im_chatmessage_dialog_nogeroupid),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent it = new Intent().setClass(
                                MessageChatActivity.this,
                                IMGroupInfoActivity.class);
                        Bundle mBundle = new Bundle();

                        mBundle.putSerializable(intentKey,
                                mGoMessageChatActivityInfo);
                        it.putExtras(mBundle);
                        startActivityForResult(it, UPDATAGROUP_RESULT);
                    }
                } else if (mGoMessageChatActivityInfo != null
                        && mGoMessageChatActivityInfo.getImAccount() != null
                        && mGoMessageChatActivityInfo.getImAccount().trim()
                        .length() != 0) {
                    Intent it = new Intent().setClass(MessageChatActivity.this,
                            ChatInfoActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable(intentKey, mGoMessageChatActivityInfo);
                    it.putExtras(mBundle);
                    if (mGoMessageChatActivityInfo.getImAccount() != null
                            && mGoMessageChatActivityInfo.getImAccount().trim()
                            .length() != 0) {
                        startActivityForResult(it, 2015);
                    }
                }
            }
        });
        // The relogin button clears the logged-out-elsewhere flag before asking for a new login
        // and hides the note bar.
        msgnote_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YuntxConstant.isLogedOutByOther = false;
                ImCoreHelperManger.getInstance().imreLogin();
                showMsgNote(false, "", false);
            }
        });
        // While the user types, an input notice is sent to the peer login name.
        mMsgChatBottom.setMessageInputingListener(new MsgRelativeLayout.MessageInputingListener() {

            @Override
            public void meIsInputing() {
                ImCoreHelperManger.getInstance().sendMessageInput(im_account, mUserItem.getLoginName(), "", "");
            }
        });
    }

    /**
     * The first title button closes the screen with RESULT_OK and a "todeleteandclose" flag, the
     * same result onBackPressed sets.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mobark_img_first:
            Intent close = new Intent();
            close.putExtra("todeleteandclose", true);
            setResult(RESULT_OK, close);
            finish();
            break;
        default:
            break;
        }

    }

    /**
     * Shows the connection note bar with the given text and, if asked, the relogin button; isShow
     * false hides the bar and ignores the other arguments.
     */
    public void showMsgNote(boolean isShow, String str, boolean showbtn) {
        if (isShow) {
            msgnote_layout.setVisibility(View.VISIBLE);
            msgnote_content.setText(str);
            if (showbtn) {
                msgnote_btn.setVisibility(View.VISIBLE);
            } else {
                msgnote_btn.setVisibility(View.GONE);
            }
        } else {
            msgnote_layout.setVisibility(View.GONE);
        }
    }

    private void setDraft() {
        mYuntxNoticeMsg = new YuntxNoticeMsg();
        mYuntxNoticeMsg = YuntxMsgManger.getInstance(this).getSessionNoticeById(
                mSessionid);
        mMsgChatBottom.setGoMessageChatActivityInfo(mGoMessageChatActivityInfo);
        if (mYuntxNoticeMsg != null
                && StringUtils.isNotEmpty(mYuntxNoticeMsg.getDraft())) {
            String myDraft = mYuntxNoticeMsg.getDraft();
            if (mYuntxNoticeMsg.getDraft().contains("\u2006")) {
                String[] draftarray = mYuntxNoticeMsg.getDraft().split(
                        "\u2006");
                if (draftarray.length >= 2) {
                    myDraft = draftarray[0];
                    String[] atpersionarray = draftarray[1].split(";;;");
                    if (atpersionarray != null && atpersionarray.length > 0) {
                        for (int i = 0; i < atpersionarray.length; i++) {
                            if (StringUtils.isNotEmpty(atpersionarray[i])) {
                                String[] atpersionkeyval = atpersionarray[i]
                                        .split(",,,");
                                if (atpersionkeyval.length >= 2) {
                                    atpersion.put(atpersionkeyval[1],
                                            atpersionkeyval[0]);
                                }
                            }
                        }
                    }
                }
            }
            // The draft text is converted to emoji spans at size 24 before being placed in the
            // input.
            mMsgChatBottom.setMsgContent(EmojiConfigUtil.getInstance(this)
                    .getEmojiString(myDraft, 0, 24));
        }
    }

    /**
     * On each resume pull-to-refresh is re-enabled, new messages are picked up through loadView,
     * the group notice is reloaded, the online status check is scheduled 1 s later through
     * mMessageHandler, and the session is acknowledged as read.
     */
    @Override
    protected void onResume() {
    	L.e(TAG, "onResume started :  "
                + IMUtil.getnowTime());
        super.onResume();
        message_list.setPullRefreshEnable(true);
        ChatMsgViewAdapter.isneedRePalay = true;
        loadView();
        InitUtil.reloadInitIm();
        refreshGroupNotice();
        mMessageHandler.sendEmptyMessageDelayed(UPDATEIMSTATUS, 1000);
        FhimUtils.setMsgReadandFhimAck(mSessionid);

    }

    /**
     * Reloads the loaded range except on the first resume or when opened from search, where a
     * reload would replace the searched slice. The note bar then follows the connection flags in
     * order: network broken, logged in elsewhere with the relogin button, login failed, otherwise
     * hidden.
     */
    private void loadView() {
        if (isFirstStart) {
            isFirstStart = false;
        } else {
            if (!"Search".equals(mGoMessageChatActivityInfo.getFromWhichActivity())) {
                refreshAdapter(RECEIVER_NEWMESSAGE);
            }
        }
        if (YuntxConstant.isnetbroken) {
            showMsgNote(true, getApplicationContext().getString(R.string.im_isnetbroken),
                    false);
        } else if (YuntxConstant.isLogedOutByOther) {
            showMsgNote(true, getApplicationContext().getString(

            R.string.im_isloginedbyother_reminder), true);
        } else if (YuntxConstant.isLoinedFailed) {
            showMsgNote(true, getApplicationContext().getString(
                    R.string.im_isloginedfailed_reminder), false);
        } else {
            showMsgNote(false, "", false);
        }
        // A recording dialog left open from before the pause is dismissed.
        if (soundVolumeDialog.isShowing()) {
            soundVolumeDialog.dismiss();
        }
        // The do-not-disturb lookup runs on a worker thread and its result goes to uiHandler as
        // SETISDISTURB; one-to-one chats send "0".
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String isdisturb = "0";
                if (mGoMessageChatActivityInfo.isGroup()) {
                    if (YuntxImUtil.IsNoDisturb(mGoMessageChatActivityInfo
                            .getGroupID())) {
                        isdisturb = "1";
                    } else {
                        isdisturb = "0";
                    }
                }

                Message message = new Message();
                message.what = SETISDISTURB;
                message.obj = isdisturb;
                uiHandler.sendMessage(message);
            }
        });
        thread.start();

    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
        case 1010:    //检查版本
            hideProgressBar();
            if (msg.obj instanceof CheckAppInfoRsp) {               
                CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;               
                if (cir.isOK()) {
                    if (cir.isPermit()) {                                
                            // An app already known locally goes through the normal app check flow;
                            // an unknown one is built from the response fields and downloaded.
                            if (groupTodoDataInfo != null) {
                                AppBiz.doCheckAppBiz(this,cir,groupTodoDataInfo);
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
                                AppBiz.downloadApp(null,appItem, this, true,false,false,false);
                            }                        
                    }else{
                        String resultmessage = cir.getResultmessage();
                        showToast(resultmessage);
                    }

                } else {
                    String resultmessage = cir.getResultmessage();
                    showToast(resultmessage);
                }
            }
            break;
        
        case CHECKAPP_MSGNO:  //请求检查应用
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
        	default:
        	break;
        }

    }

    /*---------------------------------
     * UI
     * -----------------------------------
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_message_chat);

    }

    /*---------------------------------
    * 接收广播
    * -----------------------------------
    */
    private MessageChatBroadcastReciver messageChatBroadcastReciver;
    /**
     * Registers this activity on EventBus for the onEventMainThread methods and two receivers
     * built on the same IntentFilter object; the refresh action is added after the first
     * registration, and MyBroadcastReciver reacts only to that action.
     */
    private void initNoticeBroadcast() {
    	EventBus.getDefault().register(this);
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
        intentFilter.addAction("im_groupname_change");
        intentFilter.addAction("com.fh.send_notice_action");
        intentFilter.addAction("com.fh.file_notice_action");
        messageChatBroadcastReciver = new MessageChatBroadcastReciver();
        MessageChatPadFragment.registerAppReceiver(this, messageChatBroadcastReciver, intentFilter);
        intentFilter.addAction("com.fh.refresh.action");
        noticeBroadcastReciver = new MyBroadcastReciver();
        MessageChatPadFragment.registerAppReceiver(this, noticeBroadcastReciver, intentFilter);
    }

    /**
     * Dispatches chat broadcasts: new or file messages and sends reload the adapter, delete and
     * resend act on a stored message, login and network actions drive the note bar, and progress,
     * group dissolve and rename actions update the screen.
     */
    public class MessageChatBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("BroadcastReceiver", "********===========" + action);
            if (action.equals("com.fh.im.notice")) {
                refreshAdapter(RECEIVER_NEWMESSAGE);
            } else if (action.equals("com.fh.file_notice_action")) {
                refreshAdapter(RECEIVER_NEWMESSAGE);
                String messageid = intent.getStringExtra("messageid");
            } else if (action.equals("com.fh.send_notice_action")) {
                refreshAdapter(SEND_NEWMESSAGE);
            } else if (action.equals(DEL_IMNOTICE_ACTION)) {
                // The message is looked up with the group flag of this screen; deletion runs only
                // for a non-empty id that was found, then 1.5 s later a send-notice broadcast
                // reloads the list and scrolls to the bottom.
                String msgId = intent.getStringExtra("msgid");
                String attachid = intent.getStringExtra("attachid");
                YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(
                        getApplicationContext(),
                        mGoMessageChatActivityInfo.isGroup(), msgId);
                if (!TextUtils.isEmpty(msgId) && mNotice != null) {
                    // mMessageHandler is passed in so its message 2 can broadcast the same
                    // send-notice action.
                    ImMsgModify.delHisMsgById(getApplicationContext(),
                            mNotice.getSessionid(), msgId, 2, mMessageHandler);
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(1500);
                                Intent intent = new Intent();
                                intent.setAction("com.fh.send_notice_action");
                                context.sendBroadcast(intent);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        };
                    }.start();
                }
            } else if (action.equals(RESEND_IMNOTICE_ACTION)) {
                String msgId = intent.getStringExtra("msgid");
                YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(
                        getApplicationContext(),
                        mGoMessageChatActivityInfo.isGroup(), msgId);
                // The old record is deleted first, and the message is sent again only if deletion
                // removed a row, so a message that is no longer stored is not resent.
                if (mNotice != null) {
                    long del = 0;
                    if (!TextUtils.isEmpty(msgId)) {
                        if (YuntxImUtil.IsGroupMessage(mNotice.getSessionid())) {
                            del = ImMsgModify.delGroupHisMsg(
                                    MessageChatActivity.this,
                                    mNotice.getSessionid(), msgId, 0, null);
                        } else {
                            del = ImMsgModify.delPersionHisMsg(
                                    MessageChatActivity.this,
                                    mNotice.getSessionid(), msgId, 0, null);
                        }
                    }
                    if (del > 0) {
                        // Resending depends on body type: 2 sends the local image as original, 4
                        // rebuilds an audio message from the file name, 3 sends the file, 13 sends
                        // the short video and thumbnail to the current session, and any other type
                        // resends the text with its original user data. Missing local files show a
                        // not-found notice.
                        if (mNotice.getMessagebodytype() == 2) {
                            String imagefilePath = mNotice.getLocalpath();
                            File imageFile = new File(imagefilePath);
                            if (imageFile.exists()) {
                                ImCoreHelperManger
                                        .getInstance()
                                        .sendMessage_Image(
                                                im_account,
                                                mNotice.getSessionid(),
                                                imagefilePath, true);
                            } else {
                                IMUtil.notFindFileShow(getBaseContext());
                            }
                        } else if (mNotice.getMessagebodytype() == 4) {
                            String audiofilePath = mNotice.getLocalpath();
                            File imageFile = new File(audiofilePath);
                            if (imageFile.exists()) {
                                YuntxChattingHelper.getInstance();
                                YuntxChattingHelper.getInstance();
                                YuntxChattingHelper.sendECMessage(
                                        YuntxChattingHelper.creatAudioMessage(mNotice.getSessionid(),
                                                IMUtil.getFilename(mNotice.getLocalpath())));
                            } else {
                                IMUtil.notFindFileShow(getBaseContext());
                            }
                        }else if (mNotice.getMessagebodytype() == 3) {
                            String filePath = mNotice.getLocalpath();
                            File file = new File(filePath);
                            if (file.exists()) {
                                ImCoreHelperManger  .getInstance()
                                .sendMessage_File(im_account,
                                                        mNotice.getSessionid(),
                                                        mNotice.getLocalpath() );
                            } else {
                                IMUtil.notFindFileShow(getBaseContext());
                            }
                        }else if (mNotice.getMessagebodytype() == 13) {
                            String shortViewPath = mNotice.getLocalpath();
                            String thumbnailPath=mNotice.getThumbnaillocalpath();
                            String filePath = mNotice.getLocalpath();
                            File file = new File(filePath);
                            if (file.exists()) {
                                ImCoreHelperManger  .getInstance()
                                .sendMessage_ShortVideo(im_account,
                                		mSessionid,shortViewPath,thumbnailPath );
                            } else {
                                IMUtil.notFindFileShow(getBaseContext());
                            }
                        } else {
                            ImCoreHelperManger.getInstance().sendMessage_Txt(im_account,
                                    mNotice.getSessionid(), mNotice.getText(), mNotice.getUserdata());
                        }
                    }

                }
            } else if (action.equals("is_LogedOutByOther")) {
                showMsgNote(true, context.getApplicationContext().getString(

                        R.string.im_isloginedbyother_reminder), true);
            } else if (action.equals("im_isloginedfailed")) {
                // A login failure shows the network message instead when the network is already
                // known to be broken.
                if (!YuntxConstant.isnetbroken) {
                    showMsgNote(true, context.getApplicationContext().getString(
                            R.string.im_isloginedfailed_reminder), false);
                } else {
                    showMsgNote(true, context.getApplicationContext().getString(

                    R.string.im_isnetbroken), false);
                }
            } else if (action.equals("im_isloginsuccessed")) {
                showMsgNote(false, "", false);
                // After login succeeds, pending files in the current page are handed to the
                // automatic file receive helper.
                IMUtil.AutoReceivefile(noticeList, getApplicationContext());
            } else if (action.equals("im_isnetbroken")) {
                showMsgNote(true, context.getApplicationContext().getString(
                        R.string.im_isnetbroken), false);
            } else if (action.equals("im_isnetconnect")) {
                showMsgNote(false, "", false);
            } else if ((action.equals(UPDATE_SYSCONTACTS_ACTION))) {
            } else if (action.equals("im_groupdisdeldis")) {
                // A dissolve or delete notice for this group opens the group-deleted dialog; other
                // groups are ignored.
                String groupid = intent.getStringExtra("groupid");
                if (mGoMessageChatActivityInfo.getGroupID().equals(groupid)) {
                    IMUtil.delGroupDialog(context, null);
                }
            } else if (action.equals(REFRESH_PROGRESS_ACTION)) {
                // The "issend" extra feeds both the completion and send flags; only the send flag
                // chooses the sending or downloading label, and the "audiolength" extra, when
                // present, updates only the duration text.
                String messageid = intent.getStringExtra("messageid");
                float progress = intent.getFloatExtra("progress", 0);
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                intent.getBooleanExtra("isComplete", false);
                boolean isComplete = intent.getBooleanExtra("issend", false);
                boolean isSend = isComplete;
                String isAudioLength = intent.getStringExtra("audiolength");
                L.e(TAG, "===========  " + messageid + "   " + progress
                        + "   " + isSuccess + "   " + isComplete
                        + "  ===========");
                refreshItemById(messageid, progress, isSuccess, isComplete,
                        isAudioLength,isSend);
            } else if (action.equals("im_groupname_change")) {
                String groupname = intent.getStringExtra("groupname");
                String groupid = intent.getStringExtra("groupid");
                // The rename applies when the new name is non-empty and the current group id ends
                // with the broadcast group id; the title and the stored chat info both take the
                // new name.
                if (StringUtils.isNotEmpty(groupname)
                        && mGoMessageChatActivityInfo.getGroupID().endsWith(
                                groupid)) {
                    titleText.setText(groupname);
                    mGoMessageChatActivityInfo.setUserOrGroupName(groupname);
                }
            }
        }
    }

    /**
     * The sensor release and the first receiver unregister share a try block so a failure there is
     * logged and the second receiver and EventBus are still unregistered before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        L.d("draft", "onDestroy()");
        try {           
        	if(mChatMsgViewAdapter!=null){
        		mChatMsgViewAdapter.cancleSensor();
        	}
            unregisterReceiver(messageChatBroadcastReciver);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        unregisterReceiver(noticeBroadcastReciver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private MyBroadcastReciver noticeBroadcastReciver;

    /**
     * Shows the install-finished toast when the refresh action arrives; other actions in its
     * filter are ignored.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fh.refresh.action")) {
                // 安装成功提示
                showToast(getResources().getString(
                        R.string.remind_list_finish_install));
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Handles results from the activities this screen starts, keyed by the request codes declared
     * above and by the literals 3, 4, 2015, 9528 and 1113.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request 3 comes from startPhotoZoom; the cropped picture in the result is handed to
        // IMUtil.setPicToView.
        case 3:
            if (data != null) {
                IMUtil.setPicToView(data, getApplicationContext());
            }
            break;
        case 4:
        	// Request 4 returns the picked person under "selectReply"; the mention is recorded,
        	// the name and U+2005 are appended to the input without an "@", and the keyboard is
        	// reopened 50 ms later through message 21.
        	if(resultCode == Activity.RESULT_OK){
        		  EnterDetailInfo personDetailInfo = (EnterDetailInfo) data.getExtras()
                  .getSerializable("selectReply");
        		  mYuntxNoticeMsg = YuntxMsgManger.getInstance(this).getSessionNoticeById(
                          mSessionid);
        		  atpersion.put(personDetailInfo.im_account, "@"
                          + personDetailInfo.mName+"\u2005");
        		  mMsgChatBottom.setMsgContentAppend(personDetailInfo.mName+"\u2005");
        		  Message message=new Message();
            	  message.what=21;
            	  uiHandler.sendMessageDelayed(message, 50);
        	}
        	break;
        case REQUEST_FILE:
            if (resultCode == Activity.RESULT_OK) {
                try {
                	
                	// The picker returns a JSON array of paths and each path is sent as a separate
                	// file message; malformed JSON sends nothing.
                	JSONArray array=new JSONArray(data.getStringExtra("file"));
        			
                	int length=array.length();
                	
                	for(int i=0;i<length;i++){
                		String path=array.getString(i);
                		ImCoreHelperManger.getInstance().sendMessage_File(im_account,mSessionid, path);
                	}
				} catch (JSONException e) {

				}
            }
            break;
        case TAKEPHOTO_RESULT:
            mMsgChatBottom.hideMoreView();
            if (resultCode == Activity.RESULT_OK) {
                File file = new File(Utils.getSysDirectory("im_files")
                        + "/temp/temp.jpg");
                // Spaces and colons in the current time string become underscores so the renamed
                // capture has a file-safe unique name.
                String time=IMUtil.getnowTime().replace(" ", "_").replace(":", "_");
                String path=Utils.getSysDirectory("im_files")
                        + "/temp/"+time+".jpg";
                // After renaming, the image is rotated by IMUtil.rotaingDegreeImage and previewed
                // in GalleryActivity, whose result arrives as SENDPHOTO_RESULT.
                file.renameTo(new File(path));
                IMUtil.rotaingDegreeImage(path);
                ImageItem item = new ImageItem();
                item.setImagePath(path);
                Intent it = new Intent(MessageChatActivity.this,
                        GalleryActivity.class);
                it.putExtra("position", "from_camera");
                it.putExtra("image", item);
                startActivityForResult(it, SENDPHOTO_RESULT);
            }
            break;
        case SENDPHOTO_RESULT:
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The previewed image is the first entry of the shared Bimp selection, which
                    // is cleared right after so later selections start empty; the ORIGINAL extra
                    // picks original or compressed sending.
                    String path = Bimp.tempSelectBitmap.get(0).imagePath;
                    Bimp.tempSelectBitmap.clear();
                    boolean isOriginal = data.getBooleanExtra("ORIGINAL",
                            false);
                    ImCoreHelperManger.getInstance().sendMessage_Image(im_account,
                            mSessionid, path, isOriginal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case UPDATAGROUP_RESULT:
            if (resultCode == Activity.RESULT_OK && data!=null) {
            	// Group info can report a deleted group, which closes this screen with an
            	// "imgroupdelete" flag; otherwise a changed group name from the returned chat info
            	// updates the title.
            	if(data.getBooleanExtra("todeleteandclose", false)){
            		 Intent close = new Intent();
                     close.putExtra("imgroupdelete", true);
                     setResult(RESULT_OK, close);
                     finish();
            	}else{
                    Bundle mBundle = data.getExtras();
                    if(mBundle!=null){

                        try {
                            GoMessageChatActivityInfo goMsgChatAcInfo = (GoMessageChatActivityInfo) mBundle
                                    .getSerializable(intentKey);
                            if(goMsgChatAcInfo!=null){
                            	if (!mGoMessageChatActivityInfo
                                        .getUserOrGroupName().equals(
                                                goMsgChatAcInfo.getUserOrGroupName())) {
                                    mGoMessageChatActivityInfo
                                            .setUserOrGroupName(goMsgChatAcInfo
                                                    .getUserOrGroupName());
                                    mUserItem.setName(mGoMessageChatActivityInfo
                                            .getUserOrGroupName());
                                    titleText.setText(goMsgChatAcInfo
                                            .getUserOrGroupName());
                                }
                            }

                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    }
            		
            	}

            }else{
                // RESULT_OK without data from group info also closes the screen.
                if(resultCode == Activity.RESULT_OK){
                    finish();
                }
            }

            break;
        case TRANSFORM_RESULT:
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
            break;
        case 2015:
            if (resultCode == Activity.RESULT_OK) {
                Intent close = new Intent();
                close.putExtra("todeleteandclose", true);
                setResult(RESULT_OK, close);
                finish();
            }
            break;
        case 9528:
            // Result 9527 carries a changed photo URL for an account already in the adapter's
            // profile cache; both adapters' caches get the new photo and the list redraws.
            if (resultCode == 9527) {

                String photoUrl = data.getStringExtra("photoUrl");
                String im_account = data.getStringExtra("im_account");
                if (mChatMsgViewAdapter.persondetail.containsKey(im_account)) {
                    EnterDetailInfo enterDetailInfo = new EnterDetailInfo();
                    enterDetailInfo = mChatMsgViewAdapter.persondetail.get(im_account);
                    enterDetailInfo.mPhoto = photoUrl;
                    mChatMsgViewAdapter.persondetail.put(im_account, enterDetailInfo);
                    ImMessageListAdapter.persondetail.put(im_account, enterDetailInfo);
                    mChatMsgViewAdapter.notifyDataSetChanged();
                }
            }
            break;
        case REQUEST_LOCATION:
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The chosen position becomes a location text message whose user data is JSON
                    // with latitude, longitude and address; missing extras default to 0 and null.
                    double lat = data.getDoubleExtra("lat", 0);
                    double lng = data.getDoubleExtra("lng", 0);
                    String address = data.getStringExtra("address");
                    String msg=Utils.getString(R.string.im_messagetype_location);
                    String datajson=YuntxImUtil.getLoacationJsondate("0",""+lat,""+lng,address);
                    ImCoreHelperManger.getInstance().sendMessage_Txt(im_account,mSessionid,msg,datajson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
        case SEND_SHORT_VIDEO:
        	  if (resultCode == Activity.RESULT_OK) {
                 
                  // The recorded video and thumbnail paths are read from static fields of
                  // VideoPlayFullScreenActivity; an empty path sends nothing.
                  if (!TextUtils.isEmpty(VideoPlayFullScreenActivity.videoPath)) {
                	  ImCoreHelperManger  .getInstance()
                      .sendMessage_ShortVideo(im_account,mSessionid,
                              VideoPlayFullScreenActivity.videoPath,VideoPlayFullScreenActivity.thumbnailVideoPath);
                  }
              }
        	break;
        // 修改群公告
        case 1113:
            // The edited notice is stored in new_group_notice and sent to the server;
            // groupNoticeHandler shows the outcome.
            if(data!=null && resultCode== Activity.RESULT_OK ){
                String groupNoticeEdit = data.getStringExtra("groupNoticeEdit");
                if (groupNoticeEdit!= null) {
                    new_group_notice = groupNoticeEdit;
                    ImCoreHelperManger.getInstance().changeGroupNotice(getBaseContext(),
                            groupInfos.group_id,
                            groupNoticeEdit,
                            groupInfos, groupNoticeHandler);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Resolves a content URI to a file path through the media DATA column; returns null when the
     * query yields no cursor.
     */
    protected String getAbsoluteImagePath(Uri uri) {
        String imagePath = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            imagePath = cursor.getString(column_index);

        }
        return imagePath;
    }

    /**
     * Starts the system crop activity for a square 150 by 150 crop with the image data returned
     * inline; the result arrives as request 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Saves the input as the session draft, appending U+2006 and the encoded mention list only
     * when both mentions and text exist, then dismisses the recording dialog, stops voice playback
     * and releases the sensor, and acknowledges the session as read.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String draft = mMsgChatBottom.getMsgContent().toString();
        if(atpersion!=null&&!atpersion.isEmpty()&&StringUtils.isNotEmpty(draft)){
        	 String atstring=YuntxImUtil.getatString(atpersion, draft);
        	 if(StringUtils.isNotEmpty(atstring)){
        		 draft+="\u2006"+atstring;
        	 }
        }
        IMUtil.saveDraft(this, mSessionid, draft);

        if (soundVolumeDialog.isShowing()) {
            soundVolumeDialog.dismiss();
        }

        // 停止声音播放，以免页面已经finish还播放声音
        if(mChatMsgViewAdapter!=null){
        	 mChatMsgViewAdapter.stopVoicePlay();
        	 mChatMsgViewAdapter.cancleSensor();
        }
        FhimUtils.setMsgReadandFhimAck(mSessionid);
    }

    /**
     * Back returns RESULT_OK with the "todeleteandclose" flag before the default back handling
     * finishes the screen.
     */
    @Override
    public void onBackPressed() {
        Intent close = new Intent();
        close.putExtra("todeleteandclose", true);
        setResult(RESULT_OK, close);
		super.onBackPressed();
    }

    /**
     * Builds the full-screen recording dialog once; it can be dismissed by touching outside, and
     * its views are reused by the record touch handlers.
     */
    private void initSoundVolumeDlg() {

        soundVolumeDialog = new Dialog(this, R.style.mobark_SoundVolumeStyle);
        soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        soundVolumeDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        soundVolumeDialog.setContentView(R.layout.mobark_sound_volume_dialog);
        soundVolumeDialog.setCanceledOnTouchOutside(true);
        soundVolumeImg = (ImageView) soundVolumeDialog
                .findViewById(R.id.sound_volume_img);
        soundRecordImg = (ImageView) soundVolumeDialog
                .findViewById(R.id.sound_volume_img_record);
        soundTextRecord = (TextView) soundVolumeDialog
                .findViewById(R.id.audio_text_record);
        soundTextCancle = (TextView) soundVolumeDialog
                .findViewById(R.id.andio_text_cancle);
        soundVolumeLayout = (LinearLayout) soundVolumeDialog
                .findViewById(R.id.sound_volume_bk);
    }

    /**
     * 提供振幅Amplitude 改变Dialog
     */
 private void updateDisplay(double signalEMA) {
       switch ((int) signalEMA /15) {
        case 0:
            soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_1);
            break;
        case 1:
            soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_2);
            break;
        case 2:
            soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_3);
            break;
        case 3:
            soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_4);
            break;
        case 4:
            soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_5);
            break;
        case 5:
            soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_6);
            break;
        default:
            soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_6);
            break;
        }

    }

 /**
	* 触摸事件为Down的时候
	*/
	 public void OnVoiceRcdInitReuqest() {
	        mAmrPathName=YuntxImUtil.md5(String.valueOf(System
	                .currentTimeMillis()))+ ".amr";
	        if (getRecordState() != com.welmerex.mobileark.ui.activity.im.MessageChatActivity.RECORD_ING) {
	            setRecordState(com.welmerex.mobileark.ui.activity.im.MessageChatActivity.RECORD_ING);
	            final ECChatManager chatManager = YuntxCoreHelper
	                    .getECChatManager();
	            if (chatManager != null) {
	                mAudioHandler.post(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                        	ECMessage message = YuntxChattingHelper.creatAudioMessage(mSessionid, mAmrPathName);
	                            mPreMessage = message;
	                            mChatManager.startVoiceRecording(message,
	                                    new ECChatManager.OnRecordTimeoutListener() {
	                                        @Override
	                                        public void onRecordingTimeOut(
	                                                long duration) {
	                                            L.d(TAG_VOICE, "onRecordingTimeOut");
	                                            doProcesOperationRecordOver(false);
	                                        }

	                                        @Override
	                                        public void onRecordingAmplitude(
	                                                double amplitude) {
	                                            L.d(TAG_VOICE,
	                                                    "onRecordingAmplitude"
	                                                            + amplitude);
	                                            if (getRecordState() == com.welmerex.mobileark.ui.activity.im.MessageChatActivity.RECORD_ING) {
	                                                updateDisplay(amplitude
	                                                        );
	                                            }
	                                        }
	                                    });
	                        } catch (Exception e) {
	                        	L.e(TAG,
	                                    "请检查录音权限是否被禁止");
	                            e.printStackTrace();
	                        }
	                    }
	                });
	            }
	        }
 }
	   /**
	    * 触摸取消的时候
	    */
public void OnVoiceRcdCancelRequest() {
	    // Ends recording without sending.
	    handleMotionEventActionUp(true);
}
/**
 * 录音正常停止的时候
 */
 public void OnVoiceRcdStopRequest() {
	    // Ends recording and sends the message if it is long enough.
	    handleMotionEventActionUp(false);
 }
 /**
	* 触摸事件为UP的时候
	*/
	private void handleMotionEventActionUp(final boolean doCancle) {

	     // Only acts while recording, so a release after a timeout has already processed the
	     // recording does nothing.
	     if (getRecordState() == com.welmerex.mobileark.ui.activity.im.MessageChatActivity.RECORD_ING) {
	            doVoiceRecordAction(doCancle);
	     }
	}
	/**
	 * Asks the SDK to stop recording on mAudioHandler; the cancel flag is kept for the completion
	 * callback, which does the send-or-discard step.
	 */
	private void doVoiceRecordAction(final boolean doCancle) {
        L.d(TAG_VOICE, "---doVoiceRecordAction" + doCancle);
        
        final boolean cancleVoice = doCancle;
        if (mChatManager != null) {
            mAudioHandler.post(new Runnable() {
                @Override
                public void run() {
                    mChatManager
                            .stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                                @Override
                                public void onRecordingComplete() {
                                    L.d(TAG_VOICE,
                                            "doVoiceRecordActiononRecordingComplete");
                                    doProcesOperationRecordOver(cancleVoice);
                                }
                            });
                }
            });
        }
    }


	protected void doProcesOperationRecordOver(boolean cancle) {
        // Processing runs only while the state is recording and the state is reset to idle before
        // sending, so a timeout and a later stop cannot both send the same message.
        if (getRecordState() == RECORD_ING) {
            L.d(TAG_VOICE, "doProcesOperationRecordOver1");
             boolean isVoiceToShort = false; //是否是语音太短
            File amrPathFile = new File(
                    IMUtil.sendAudioSaveFile(mSessionid), mAmrPathName);
            if (amrPathFile.exists()) {
                L.d(TAG_VOICE, "doProcesOperationRecordOver2");
                // The measured length is treated as seconds: it is multiplied by 1000 and compared
                // with MIX_TIME, so 0 s counts as too short while 1 s passes. A missing file also
                // counts as too short.
                mVoiceRecodeTime = YuntxImUtil
                        .calculateVoiceTime(amrPathFile.getAbsolutePath());
                if (!isRecordAndSend && mVoiceRecodeTime * 1000 < MIX_TIME){
                    isVoiceToShort = true;
                }
            }else{
                isVoiceToShort = true;
            }
            setRecordState(RECORD_IDLE);
            //（时间短，取消）都不需要发送语音
            if (isVoiceToShort || cancle) {
                
            }else {
                // A message is sent only when not too short, not cancelled and a prepared message
                // exists; its body gets the measured duration first.
                if (!cancle && mPreMessage != null) {
                    if (!isRecordAndSend) {
                        try {
                            L.d(TAG_VOICE, "doProcesOperationRecordOver3");
                            ECVoiceMessageBody body = (ECVoiceMessageBody) mPreMessage
                                    .getBody();
                            body.setDuration(mVoiceRecodeTime);
                            YuntxChattingHelper.sendECMessage(mPreMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    mVoiceRecodeTime = 0;
                }
            }
        }
    }
    /**
     * Reads and writes of the recording state go through mLock, so a change made in a recording
     * callback is seen consistently by the touch handlers.
     */
    public int getRecordState() {
        synchronized (mLock) {
            return mRecordState;
        }
    }
    public void setRecordState(int state) {
        synchronized (mLock) {
            mRecordState = state;
        }
    }
    // 手指放下监听
    public  void showVoiceViewDown(){

        L.d(TAG_VOICE, "---showVoiceViewDown1");
        startVoiceT = System.currentTimeMillis();
        soundVolumeImg
                .setImageResource(R.drawable.mobark_info_yuyin_icon_spking_1);
        soundVolumeImg.setVisibility(View.VISIBLE);
        soundRecordImg
                .setImageResource(R.drawable.mobark_info_yuyin_icon_spking);
        soundTextRecord.setVisibility(View.VISIBLE);
        soundTextRecord
                .setText(Utils.getString(R.string.im_chatmessage_toast_uptocanclesend));
        soundTextCancle.setVisibility(View.GONE);

        soundVolumeDialog.show();
    };
    //手指移动监听
    public  void showVoiceViewMove(){

        L.d(TAG_VOICE, "---showVoiceViewMove1");
        // A finger more than 100 pixels above the press point switches the dialog to its cancel
        // look; moving back below that restores the recording look.
        if (y1 - y2 > 100) {
            soundVolumeImg.setVisibility(View.GONE);
            soundRecordImg
                    .setImageResource(R.drawable.mobark_info_yuyin_icon_cancle);
            soundTextRecord.setVisibility(View.GONE);
            soundTextCancle.setVisibility(View.VISIBLE);
        }
        else {
            soundVolumeImg.setVisibility(View.VISIBLE);
            soundRecordImg
                    .setImageResource(R.drawable.mobark_info_yuyin_icon_spking);
            soundTextRecord.setVisibility(View.VISIBLE);
            soundTextRecord
                    .setText(Utils.getString(R.string.im_chatmessage_toast_uptocanclesend));
            soundTextCancle.setVisibility(View.GONE);
        }
    };

    //手指放开监听
    public  void showVoiceViewUp(){

        endVoiceT = System.currentTimeMillis();
        if (soundVolumeDialog.isShowing()) {
            soundVolumeDialog.dismiss();
        }
        if (y1 - y2 <= 100) {
            if (endVoiceT - startVoiceT >= 1200) {
                if(ImCoreHelperManger.isFhim){
               	 fhimTouchUp();
              }else{
             	 OnVoiceRcdStopRequest();
              }
            } else {
                soundVolumeImg.setVisibility(View.GONE);
                soundRecordImg
                        .setImageResource(R.drawable.mobark_info_yuyin_icon_sjd);
                soundTextRecord.setVisibility(View.VISIBLE);
                soundTextRecord
                        .setText(Utils.getString(R.string.im_chatmessage_toast_speaktoshort));
                soundTextCancle.setVisibility(View.GONE);
                soundVolumeDialog.show();
                // A Timer dismisses the too-short dialog 2 s later and then cancels its task.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (soundVolumeDialog.isShowing()) {
                            soundVolumeDialog.dismiss();
                        }
                        this.cancel();
                    }
                }, 2000);
                if(ImCoreHelperManger.isFhim){
               	 fhimThouchCancel();
              }else{
             	 OnVoiceRcdCancelRequest();
              }
                File file=new File("");
                if(file.exists()){
                    file.delete();
                }
            }
        }else {
            if(ImCoreHelperManger.isFhim){
           	 fhimThouchCancel();
          }else{
         	 OnVoiceRcdCancelRequest();
          }

          L.d(TAG_VOICE, "---showVoiceViewUp4");

        }
    };

    //手指异常抬起监听
    public  void showVoiceViewCancle(){
        L.d(TAG_VOICE, "---showVoiceViewCancle");

        endVoiceT = System.currentTimeMillis();
        if (soundVolumeDialog.isShowing()) {
            soundVolumeDialog.dismiss();
        }
        if(ImCoreHelperManger.isFhim){
       	 fhimThouchCancel();
      }else{
     	 OnVoiceRcdCancelRequest();
      }

    };


    // 录音音量实时监听
    @Override
    public void voice_change(int voice) {
         updateDisplay(voice*15);  
    }

    @Override
    public void onFinished(float seconds, String filePath) {
        ImCoreHelperManger.getInstance()
        .sendMessage_Voice(GlobalConfig.im_account,
        		mSessionid, (int) (seconds + 0.51),
                filePath);
        if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
            soundVolumeDialog.dismiss();
        }

    }

    /**
     * A new AudioRecord is created on each touch down, and touch up and cancel act on the one from
     * the latest down.
     */
    AudioRecord mAudioRecord ;

	public void fhimTouchDown() {
		String filepath= IMUtil.getAudioSavePath(mSessionid);
		mAudioRecord = new AudioRecord(filepath,this);
		mAudioRecord.touchDown();
	} 
	public void fhimTouchUp(){
		mAudioRecord.touchUp();
	} 
	public void fhimThouchCancel(){
		mAudioRecord.touchCancel();
	}
	public void setEditViewat(String imaccount,String uesername){
		mMsgChatBottom.setMsgContent(
				mMsgChatBottom.getMsgContent()
				+ "@"
				+ uesername+"\u2005");
		atpersion.put(imaccount, "@"
				+ uesername+"\u2005");
	}
    /***********************************************
     * 群聊 start
     *************************************************/
	private static final int CHECKAPP_MSGNO = 2005;
	/**
	 * Mentioning message loaded by setAtmessage; the banner click uses its session id and
	 * timestamp to count how far back it is.
	 */
	private YuntxBaseMsg atmessage;

    /**
     * Posts QUERY_IMGROUPMEMBER_OK to mHandler so member loading runs as a handler message on the
     * main thread.
     */
    private void sysImMember() {
        Message message = new Message();
        message.what = YuntxConstant.QUERY_IMGROUPMEMBER_OK;
        mHandler.sendMessage(message);
    }

    /**
     * Returns the stored members of a group, or null for an empty group id without querying the
     * store.
     */
    private ArrayList<IMGroupMemberInfo> getmember(String groupid) {
        ArrayList<IMGroupMemberInfo> imgroupmembers = null;
        if (TextUtils.isEmpty(groupid)) {
            return imgroupmembers;
        }
        imgroupmembers = IMUtil.getAllIMGroupMemberByGroupId(
                getApplicationContext(), groupid);

        return imgroupmembers;
    }

    /**
     * For groups found in the local store, builds circular avatar display options with a default
     * icon for empty, failed and loading states, and requests the group detail; the replies go to
     * mHandler.
     */
    private void groupPuzzle() {

        if (mGoMessageChatActivityInfo.isGroup()) {
            groupInfos = IMUtil.getIMGroupByIMGroupId(
                    getApplicationContext(),
                    mGoMessageChatActivityInfo.getGroupID());
            if (groupInfos != null) {
                options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.mobark_icon_default)
                        .showImageOnFail(R.drawable.mobark_icon_default)
                        .showImageOnLoading(R.drawable.mobark_icon_default)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .displayer(new CircleBitmapDisplayer()).build();
            	ImCoreHelperManger.getInstance().getGroupDetail(groupInfos.group_id,
                        mHandler, groupInfos.group_id);
            }

        }

    }
    private void startAnimation() {
    }
    /**
     * Tests the camera by opening camera 0 and setting its orientation; any exception means it
     * cannot be used, and a camera that opened is released before returning.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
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
        if (mGoMessageChatActivityInfo.isGroup()) {
            mobark_right_second.setVisibility(View.VISIBLE);
            message_list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    if (msg_chat_group_lay.isShown()) {
                        msg_chat_group_lay.setVisibility(View.GONE);
                        mobark_right_second.setImageResource(R.drawable.mobark_group_chat_nocice);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    
                }
            });

            mobark_right_second.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(groupInfos != null)
                    {
                        new_group_notice = YuntxImUtil.getGroupNotice(groupInfos.group_id);
                        todo = YuntxImUtil.getGroupTodoByGroupId(groupInfos.group_id);
                    }

                    group_chat_notice_content.setText(new_group_notice);
                    group_chat_todo_content.setText(todo);
                    group_chat_notice_line.setVisibility(View.INVISIBLE);
                    if (msg_chat_group_lay.isShown()) {
                        msg_chat_group_lay.setVisibility(View.GONE);
                        mobark_right_second.setImageResource(R.drawable.mobark_group_chat_nocice);
                    } else {
                        mobark_right_second.setImageResource(R.drawable.mobark_group_chat_nocice_on);
                        if (!TextUtils.isEmpty(new_group_notice)) {
                            msg_chat_group_notice.setVisibility(View.VISIBLE);
                        } else {
                            msg_chat_group_notice.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(todo)) {
                            msg_chat_group_todo.setVisibility(View.VISIBLE);
                            group_chat_notice_line.setVisibility(View.VISIBLE);
                        } else {
                            msg_chat_group_todo.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(new_group_notice) && TextUtils.isEmpty(todo)) {
                            msg_chat_group_notice_none.setVisibility(View.VISIBLE);
                            msg_chat_group_notice.setVisibility(View.GONE);
                        } else {
                            msg_chat_group_notice_none.setVisibility(View.GONE);
                        }

                        msg_chat_group_lay.setVisibility(View.VISIBLE);
                    }
                }
            });
            msg_chat_group_notice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MessageChatActivity.this, IMGroupNoticeActivity.class);
                    intent.putExtra("type", "imgrouppersonal");
                    intent.putExtra("isowner",isowner);
                    intent.putExtra("groupNotice",group_chat_notice_content.getText());
                    startActivityForResult(intent, 1113);
                }
            });
            msg_chat_group_todo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                	   appid = YuntxImUtil.getGroupTodoAppId(groupInfos.group_id);
                       scheme = YuntxImUtil.getGroupTodoScheme(groupInfos.group_id);                       
                       apptype = YuntxImUtil.getGroupTodoType(groupInfos.group_id);
                       groupTodoDataInfo = AppManager.getInstance()
                               .getApp(appid, apptype);                       
                       if (groupTodoDataInfo != null) {

                       }
                       getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
                }
            });

        }
    }

    private void refreshGroupNotice() {
        if (mGoMessageChatActivityInfo.isGroup()) {
            group_chat_notice_line.setVisibility(View.INVISIBLE);
            if (groupInfos != null) {
                new_group_notice = YuntxImUtil.getGroupNotice(groupInfos.group_id);
                todo = YuntxImUtil.getGroupTodoByGroupId(groupInfos.group_id);
                group_chat_notice_content.setText(new_group_notice);
                msg_chat_group_notice_none.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(new_group_notice)) {
                    msg_chat_group_notice.setVisibility(View.VISIBLE);
                } else {
                    msg_chat_group_notice.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(todo)) {
                    msg_chat_group_todo.setVisibility(View.VISIBLE);
                    group_chat_notice_line.setVisibility(View.VISIBLE);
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
    }

    /**
     * EventBus delivers a group id string here on the main thread; a matching group reloads the
     * notice panel after 200 ms.
     */
    public void onEventMainThread(String groupId) {
        if(mGoMessageChatActivityInfo.isGroup() && groupId.equals(mGoMessageChatActivityInfo.getGroupID())){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshGroupNotice();
                }
            }, 200);
        }
    }

    /**
     * Shows the typing indicator in the title when the event is from the peer; each event restarts
     * the 10 s timeout that restores the title.
     */
    public void onEventMainThread(OtherMessageInputEvent otherMessageInputEvent) {
        if ((otherMessageInputEvent.userId + "").equals(mUserItem.getLoginName())) {
            otherInputing(true);
            uiHandler.removeMessages(CANCLESHOWINPUT);
            uiHandler.sendEmptyMessageDelayed(CANCLESHOWINPUT, 10000);
        }
    }
    /**
     * A read-reply event from the peer clears the typing indicator and, in one-to-one chats when
     * the event asks for it, sends the read receipt for that message at once.
     */
    public void onEventMainThread(ReadReplyMessageEvent omalMessageEvent) {
        if ((omalMessageEvent.userId + "").equals(mUserItem.getLoginName())) {
        	if(StringUtils.isEmpty(mUserItem.getGroupID())&&omalMessageEvent.needReadly){
        		FhimUtils.sendOtherMessagereadNow(mUserItem.getLoginName(),omalMessageEvent.messagid + "");
        	}
            otherInputing(false);
        }
    }
    /**
     * False restores the group or peer name as title, true shows the other-side-typing text.
     */
    public void otherInputing(boolean isInput) {
        if (!isInput) {
            if (mUserItem != null) {
                if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
                    titleText.setText(mGoMessageChatActivityInfo
                            .getUserOrGroupName());
                } else {
                    titleText.setText(mGoMessageChatActivityInfo
                            .getUserOrGroupName());
                }
            }
        } else {
            titleText.setText(getResources().getString(
                    R.string.im_message_other_inputing));
        }
    }
    /**
     * Recording state values read and written through mLock: RECORD_IDLE between recordings and
     * RECORD_ING from start until the stop is processed.
     */
    public static final int RECORD_IDLE = 0;
    public static final int RECORD_ING = 1;
    public int mRecordState = RECORD_IDLE;
    Object mLock = new Object();
    /**
     * isRecordAndSend stays false in this class, so the length check and the send step both run;
     * MIX_TIME is the minimum voice length in milliseconds.
     */
    private boolean isRecordAndSend = false;
    private int mVoiceRecodeTime = 0;
    private int MIX_TIME = 1000;
    /**
     * Message 2 broadcasts the send-notice action through the global context so the list reloads;
     * UPDATEIMSTATUS, sent 1 s after each resume, repeats the online status check.
     */
    Handler mMessageHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                Intent intent2 = new Intent();
                intent2.setAction("com.fh.send_notice_action");
                Global.getInstance().getContext().sendBroadcast(intent2);
                break;
             case UPDATEIMSTATUS:
            	 checkImStatus();
                 break;	
            default:
                break;
            }
        };
    };
}
