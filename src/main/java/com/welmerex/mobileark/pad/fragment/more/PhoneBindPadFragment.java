/*
 * Drives a phone-number verification screen shared by four flows chosen by the type argument:
 * binding a phone, changing a bound phone, logging in by SMS code, and starting a password reset.
 * Clicks and server replies are all funnelled as messages through the base fragment's handler into
 * initHandler. That method requests a code (GET_MSG_CODE), checks it (VALIDATE_MSG_CODE) or logs
 * in with it (DO_LOGIN), and reacts to the matching responses. A successful code request stores
 * the server's login id in mLoginId and starts a countdown that locks the number fields until it
 * ends; the reset check and the SMS login read that id, so a code must be requested first. In SMS
 * login mode the fragment is also the VPN delegate and may query, initialise and log in to the VPN
 * before the code request is sent.
 */
package com.welmerex.mobileark.pad.fragment.more;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.event.CheckIdentifyCodeEvent;
import com.welmerex.mobileark.net.event.GetIdentifyCodeEvent;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.rsp.CheckIdentifyCodeResponse;
import com.welmerex.mobileark.net.rsp.GetIdentifyCodeResponse;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.CommonFragmentActivity;
import com.welmerex.mobileark.ui.activity.PasswordResetActivity;
import com.welmerex.mobileark.ui.widget.MessageDialog;
import com.welmerex.mobileark.ui.widget.OptionDialog;
import com.welmerex.mobileark.ui.widget.SimpleGesture;
import com.welmerex.sso_v2.utils.SSOLoginEvents;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;

public class PhoneBindPadFragment extends BasePadFragment implements OnClickListener, IVpnDelegate {

    private static final String TAG = PhoneBindPadFragment.class.getSimpleName();

    /**
     * Mode values passed as the type argument; each one selects a layout, a back-button behaviour,
     * a request type and a success action below.
     */
    public static final String PHONE_BIND = "phone_bind";
    public static final String PHONE_MODIFY = "phone_modify";
    public static final String MSG_LOGIN = "msg_login";
    public static final String FORGET_PWD = "forget_pwd";

    /**
     * What codes for the messages this fragment posts to its own handler; server responses arrive
     * on separate codes, handled at the end of initHandler.
     */
    private static final int GET_MSG_CODE = 10000;
    private static final int VALIDATE_MSG_CODE = 10001;
    private static final int DO_LOGIN = 10002;
    private static final int ON_TICK = 10003;
    private static final int ON_FINISH = 10004;
    private static final int VPN_STATUS = 10005;    // VPN状态
    private static final int DISMISS_TOAST = 10006;
    private TextView mTvLocation;
    /**
     * mLocations and mPrefix are parallel arrays: the same index picks a region label and its dial
     * prefix, and GET_MSG_CODE strips the leading plus sign from the prefix.
     */
    private String[] mLocations = {"中国大陆", "中国香港"};
    private TextView mTvPrefix;
    private String[] mPrefix = {"+86", "+852"};
    private EditText mEtNum;
    private ImageView mIvNumClear;
    private EditText mEtCode;
    private ImageView mIvCodeClear;
    private TextView mTvTime;
    private Button mBtnOK;
    private ProgressBar mPbDownload;
    private TextView mTvDownload;
    private AlertDialog mDlgDownload;
    private GestureDetector detector;
    private ScrollView scrollContainer;
    /**
     * Login id returned by the code request; DO_LOGIN and the reset flow's code check send it, so
     * it stays null until a code has been sent successfully.
     */
    private String mLoginId;
    /**
     * Password held in memory for the bind flow while the saved copy is blanked; it is written
     * back only after the code check succeeds.
     */
    private String mPassword;
    /**
     * Written by the lookup thread in initSslVpn and read by the runnable that thread posts to the
     * handler.
     */
    private InetAddress mInetAddress = null;
    private String mType;
    private String mTitle;
    private RelativeLayout wrong_toast;
    private TextView Tv_wrong;
    private RelativeLayout success_toast;
    private TextView Tv_right;
    /**
     * Check code passed in by the caller; it is forwarded only with the code request in
     * PHONE_MODIFY mode.
     */
    private String mCheckCode;
    /**
     * Running resend countdown; it is replaced on each successful code request and cancelled in
     * onDestroyView.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Alias of this, registered as the click listener for every clickable view and as the VPN
     * delegate in initVpn.
     */
    private final PhoneBindPadFragment mInstance = this;

    /**
     * Factory that stores title, type and check code as arguments. onCreate reads them from
     * getArguments(), which returns null for a fragment built without arguments, so the fragment
     * has to be created through this method.
     */
    public static PhoneBindPadFragment actionStart(String title, String type, String checkCode) {
        PhoneBindPadFragment fragment = new PhoneBindPadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("type", type);
        bundle.putString("checkCode", checkCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mTitle = bundle.getString("title");
        mType = bundle.getString("type");
        mCheckCode = bundle.getString("checkCode");

        // The bind flow copies the current password into mPassword and saves an empty password
        // info until the phone is verified; the 1070 branch writes the copy back.
        if (PHONE_BIND.equals(mType)) {
            mPassword = Global.getInstance().getPersonInfo().getPassword();
            Utils.savePasswordInfo("");
        } else if (MSG_LOGIN.equals(mType)) {
            // Only the SMS login flow sets up the VPN SDK, because only that flow can route the
            // code request through the VPN.
            initVpn();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The modify layout has no scroll container, so the tap-to-hide-keyboard gesture is
        // attached only in the other modes; both layouts must provide the view ids looked up
        // below.
        if (PHONE_MODIFY.equals(mType)) {
            view = inflater.inflate(R.layout.mobark_pad_fragment_phone_bind2, container, false);
        } else {
            view = inflater.inflate(R.layout.mobark_pad_fragment_phone_bind, container, false);
            scrollContainer = (ScrollView) view.findViewById(R.id.scrollContainer);
            // On a single tap anywhere in the scroll container, both input fields drop the
            // keyboard, and the base gesture result is still returned.
            detector = new GestureDetector(new SimpleGesture() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    ViewUtil.hideKeyboard(mEtNum);
                    ViewUtil.hideKeyboard(mEtCode);
                    return super.onSingleTapUp(e);
                }
            });
            // Each touch is fed to the detector, and the listener returns false so the scroll view
            // still handles the event and scrolls normally.
            scrollContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    return false;
                }
            });
        }

        mTvLocation = (TextView) view.findViewById(R.id.tv_phone_bind_location);
        mTvPrefix = (TextView) view.findViewById(R.id.tv_phone_bind_prefix);
        mEtNum = (EditText) view.findViewById(R.id.et_phone_bind_num);
        mIvNumClear = (ImageView) view.findViewById(R.id.iv_phone_bind_num_clear);
        mEtCode = (EditText) view.findViewById(R.id.et_phone_bind_code);
        mIvCodeClear = (ImageView) view.findViewById(R.id.iv_phone_bind_code_clear);
        mTvTime = (TextView) view.findViewById(R.id.tv_phone_bind_time);
        mBtnOK = (Button) view.findViewById(R.id.btn_phone_bind_ok);

        wrong_toast = (RelativeLayout) view.findViewById(R.id.wrong_toast);
        Tv_wrong = (TextView) view.findViewById(R.id.Tv_wrong);
        success_toast = (RelativeLayout) view.findViewById(R.id.rl_right_toast);
        Tv_right = (TextView) view.findViewById(R.id.Tv_right);

        // Built here so the dialog and its progress views already exist when a forced update from
        // the login response needs them.
        initDownloadDialog();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so that no tick or finish message reaches the handler and touches
        // views that are gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both fields start on index 0 of the parallel arrays, so the default region and prefix
        // match.
        mTvLocation.setText(mLocations[0]);
        mTvPrefix.setText(mPrefix[0]);
        mTvLocation.setOnClickListener(mInstance);
        mTvTime.setOnClickListener(mInstance);
        mBtnOK.setOnClickListener(mInstance);
        mIvNumClear.setOnClickListener(mInstance);
        mIvCodeClear.setOnClickListener(mInstance);

        // Shows the clear icon only while the field has text; the code field below follows the
        // same rule.
        mEtNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mIvNumClear.setVisibility(View.INVISIBLE);
                } else {
                    mIvNumClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mIvCodeClear.setVisibility(View.INVISIBLE);
                } else {
                    mIvCodeClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // setLeftOnClose(true) is applied before the per-mode overrides below, which may hide the
        // close control or replace the back action.
        setTitle(mTitle);
        setLeftOnClose(true);

        // Bind mode hides the close control, while SMS login and reset replace the back action so
        // that it finishes the host activity.
        if (PHONE_BIND.equals(mType)) {
            setLeftCloseNotDisplay();
        } else if (MSG_LOGIN.equals(mType)) {
            View back = getBackView();
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        } else if (FORGET_PWD.equals(mType)) {
            mBtnOK.setText(R.string.more_next);
            View back = getBackView();
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone_bind_location:
                // Builds one option per region; each item captures its own index in position, so
                // the chosen label and prefix are set together.
                OptionDialog.Builder builder = new OptionDialog.Builder(mActivity)
                        .setTitle(R.string.more_phone_bind_select_location);

                for (int i = 0; i < mLocations.length; i++) {
                    final int position = i;
                    builder.addItem(mLocations[i], new OptionDialog.Builder.OnItemClickListener() {

                        @Override
                        public void onItemClick(View v) {
                            mTvLocation.setText(mLocations[position]);
                            mTvPrefix.setText(mPrefix[position]);
                        }
                    });
                }
                builder.create().show();
                break;
            case R.id.iv_phone_bind_num_clear:
                mEtNum.setText("");
                break;
            case R.id.tv_phone_bind_time:
                // In SMS login mode the code request may have to go through the VPN first. A
                // missing server IP sends the user to settings. When the vpn_ishidden resource is
                // the text false and the saved VPN switch is the string true, all four VPN
                // settings must be non-empty and the VPN status is queried, which later posts
                // GET_MSG_CODE itself. Any other combination posts GET_MSG_CODE directly.
                if (MSG_LOGIN.equals(mType)) {
                    OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
                    if (StringUtils.isEmpty(oaSetInfo.getIp())) {
                        showToast(R.string.login_ip_isnull);
                        redirectToSettingActivity();
                        break;
                    }

                    boolean vpn_ishiddenFlag = "false".equalsIgnoreCase(
                            getResources().getString(R.string.vpn_ishidden));
                    String isuseVpnsangfor_ = oaSetInfo.getVpnsangforis();
                    if (vpn_ishiddenFlag) {
                        if ("true".equals(isuseVpnsangfor_)) {
                            if (!StringUtils.isEmpty(oaSetInfo.getVpnsangforIp()) && !StringUtils.isEmpty(oaSetInfo.getVpnsangforPort())
                                    && !StringUtils.isEmpty(oaSetInfo.getVpnsangforUsername()) && !StringUtils.isEmpty(oaSetInfo.getVpnsangforKey())) {
                                queryVpnStatus();   // 请求VPN配置状态
                            } else {
                                showToast(R.string.more_server_vpn_error);
                                redirectToSettingActivity();
                                break;
                            }
                        } else {
                            getmHandler().sendEmptyMessage(GET_MSG_CODE);
                        }
                    } else {
                        getmHandler().sendEmptyMessage(GET_MSG_CODE);
                    }
                } else {
                    getmHandler().sendEmptyMessage(GET_MSG_CODE);
                }
                break;

            case R.id.iv_phone_bind_code_clear:
                mEtCode.setText("");
                break;
            case R.id.btn_phone_bind_ok:
                // SMS login goes straight to DO_LOGIN with the code, and every other mode checks
                // the code with VALIDATE_MSG_CODE; for that reason VALIDATE_MSG_CODE sets no type
                // for MSG_LOGIN.
                if (MSG_LOGIN.equals(mType)) {
                    getmHandler().sendEmptyMessage(DO_LOGIN);
                } else {
                    getmHandler().sendEmptyMessage(VALIDATE_MSG_CODE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case GET_MSG_CODE:
                // Checks run in this order: an empty number, then (in modify mode) a number equal
                // to the bound one, then a length that must fit the chosen prefix.
                String phone = mEtNum.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.more_phone_bind_num);
                } else if (PHONE_MODIFY.equals(mType) && phone.equals(GlobalSet.BINDPHONE)) {
                    showToast(R.string.more_phone_bind_equal);
                } else {
                    // The progress bar is shown before the length check, so the failing branch
                    // below has to hide it again.
                    showProgressBar();
                    // substring(1) drops the plus sign. Example: prefix +852 with the 8-digit
                    // number 12345678 becomes 85212345678, while +86 with 8 digits fails and shows
                    // the error toast.
                    String prefix = mTvPrefix.getText().toString().substring(1);
                    if (((prefix.equals("86")) && phone.length() == 11)
                            || (prefix.equals("852") && phone.length() == 8)) {
                        phone = prefix + phone;

                        GetIdentifyCodeEvent getCodeEvent = new GetIdentifyCodeEvent();
                        getCodeEvent.setLoginId(GlobalSet.LOGIN_ID);
                        getCodeEvent.setPhoneNumber(phone);
                        // Each mode sends its own type value; only the modify flow also sends the
                        // caller's check code.
                        if (MSG_LOGIN.equals(mType)) {
                            getCodeEvent.setType("3");
                        } else if (PHONE_BIND.equals(mType)) {
                            getCodeEvent.setType("1");
                        } else if (PHONE_MODIFY.equals(mType)) {
                            getCodeEvent.setType("5");
                            getCodeEvent.setCheckCode(mCheckCode);
                        } else if (FORGET_PWD.equals(mType)) {
                            getCodeEvent.setType("6");
                        }
                        // The reply arrives later as message 1069 carrying a
                        // GetIdentifyCodeResponse.
                        sendHttpMsg(getCodeEvent, new GetIdentifyCodeResponse());
                    } else {
                        hideProgressBar();
                        showToast(R.string.more_phone_bind_error);
                    }
                }
                break;
            case VALIDATE_MSG_CODE:
                // Unlike GET_MSG_CODE, this step only checks that the number is non-empty; it does
                // not check the length or the prefix.
                String code = mEtCode.getText().toString();
                if (TextUtils.isEmpty(mEtNum.getText().toString())) {
                    showToast(R.string.more_phone_bind_num);
                } else if (TextUtils.isEmpty(code)) {
                    showToast(R.string.more_phone_bind_code);
                } else {
                    CheckIdentifyCodeEvent checkCodeEevent = new CheckIdentifyCodeEvent();
                    showProgressBar();
                    // The reset flow identifies the user by the login id from the code reply, and
                    // the other flows by the global login id.
                    if (FORGET_PWD.equals(mType)) {
                        checkCodeEevent.setLoginId(mLoginId);
                    } else {
                        checkCodeEevent.setLoginId(GlobalSet.LOGIN_ID);
                    }
                    if (PHONE_BIND.equals(mType)) {
                        checkCodeEevent.setType("1");
                    } else if (PHONE_MODIFY.equals(mType)) {
                        checkCodeEevent.setType("5");
                    }else if (FORGET_PWD.equals(mType)) {
                        checkCodeEevent.setType("6");
                    }

                    // The number is rebuilt as the prefix digits plus the trimmed input, the same
                    // format used when the code was requested; the countdown keeps the region and
                    // number locked in the meantime.
                    checkCodeEevent.setPhoneNumber(mTvPrefix.getText().toString().substring(1).trim()
                            + mEtNum.getText().toString().trim());
                    checkCodeEevent.setIdentityCode(code);
                    // The answer comes back as message 1070.
                    sendHttpMsg(checkCodeEevent, new CheckIdentifyCodeResponse());
                }
                break;
            // Posted one second after either custom banner is shown; it hides both, whichever one
            // was visible.
            case DISMISS_TOAST:
                wrong_toast.setVisibility(View.GONE);
                success_toast.setVisibility(View.GONE);
                break;
            case DO_LOGIN:
                // Only the code is checked here. The number is sent without its prefix, and the
                // login name is mLoginId from an earlier successful code request.
                if (TextUtils.isEmpty(mEtCode.getText().toString())) {
                    showToast(R.string.more_phone_bind_code);
                } else {
                    showProgressBar(Utils.getString(R.string.login_init));
                    LoginEvent loginE = new LoginEvent(mActivity);
                    loginE.setLoginName(mLoginId);
                    loginE.setIsAutoLogin("0");
                    loginE.setLoginType("1");
                    loginE.setIdentifycodePhonenumber(mEtNum.getText().toString().trim());
                    loginE.setIdentifyCode(mEtCode.getText().toString());
                    LoginRsp rsp = new LoginRsp();
                    sendHttpMsg(loginE, rsp);
                }
                break;

            // Posted by the countdown every second. It locks the send button, the region picker,
            // the number field and its clear icon so the number cannot change while a code is
            // pending, and it shows the remaining seconds.
            case ON_TICK:
                mTvTime.setEnabled(false);
                mTvLocation.setEnabled(false);
                mEtNum.setEnabled(false);
                mIvNumClear.setEnabled(false);
                mTvTime.setText(msg.obj.toString());
                break;

            // At the end of the countdown, the same views are unlocked and the send-button text is
            // restored.
            case ON_FINISH:
                mTvTime.setEnabled(true);
                mTvLocation.setEnabled(true);
                mEtNum.setEnabled(true);
                mIvNumClear.setEnabled(true);
                mTvTime.setText(R.string.more_phone_bind_time);
                break;

            // Result of queryVpnStatus from its worker thread. A status of 5 goes straight to the
            // code request; any other value starts VPN initialisation, after which vpnCallback
            // drives the login and the request.
            case VPN_STATUS:
                int status = msg.arg1;
                if (status == 5) {
                    getmHandler().sendEmptyMessage(GET_MSG_CODE);
                } else { // VPN配置初始化
                    initSslVpn();
                }
                break;
            // Login reply. After the session is saved, update handling runs only when
            // SSOLoginEvents.loginSuccess returns false; otherwise nothing further is done here.
            case 1001:
                hideProgressBar();
                if (msg.obj instanceof LoginRsp) {
                    LoginRsp loginRsp = (LoginRsp) msg.obj;
                    if (loginRsp.isOK()) {
                        doLoginSuccess(loginRsp);
                        if (!SSOLoginEvents.loginSuccess(mActivity)) {
                            String updateUrl = loginRsp.getUpdateurl();
                            String releasenotes = loginRsp.getReleasenotes();
                            // A non-empty update URL that does not start with http is treated as a
                            // relative path and expanded with the global file download URL.
                            if (StringUtils.isNotEmpty(updateUrl)
                                    && !updateUrl.startsWith("http"))
                                updateUrl = Global.getInstance().getFileDownloadUrl(updateUrl);

                            final String updateUrl2 = updateUrl;
                            // Three update outcomes are handled. No update opens the main screen.
                            // A forced update shows a dialog whose only button downloads with the
                            // in-app progress dialog. An optional update downloads in the
                            // background with a notification and opens the main screen either way.
                            // If none of the three flags is set, the user stays here.
                            if (loginRsp.isNotUpdate()) {
                                InitUtil.goMainActivity(mActivity);
                            } else if (loginRsp.isForceUpdate()) {
                                if (TextUtils.isEmpty(releasenotes)) {
                                    releasenotes = Utils.getString(R.string.update_new);
                                }
                                new MessageDialog.Builder(mActivity)
                                        .setTitle(R.string.update_title)
                                        .setContent(releasenotes)
                                        .setOKButton(R.string.update_install,
                                                new MessageDialog.Builder.OnOKClickListener() {

                                                    @Override
                                                    public void onOKClick(View v) {
                                                        Utils.doDownLoadApk(mActivity, updateUrl2,
                                                                mDlgDownload, mPbDownload,
                                                                mTvDownload, null, null);
                                                    }
                                                }).create().show();
                            } else if (loginRsp.isNotForceUpdate()) {
                                if (TextUtils.isEmpty(releasenotes)) {
                                    releasenotes = Utils.getString(R.string.update_new);
                                }
                                new MessageDialog.Builder(mActivity)
                                        .setTitle(R.string.update_title)
                                        .setContent(releasenotes)
                                        .setPositiveButton(R.string.update_install,
                                                new MessageDialog.Builder.OnPositiveClickListener() {

                                                    @Override
                                                    public void onPositiveClick(View v) {
                                                        Notification setUpNotification = InitUtil
                                                                .setUpNotification(mActivity);
                                                        NotificationManager mNotificationManager = (NotificationManager) mActivity
                                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                                        Utils.doDownLoadApk(mActivity, updateUrl2,
                                                                null, null, null,
                                                                setUpNotification,
                                                                mNotificationManager);
                                                        InitUtil.goMainActivity(mActivity);
                                                    }
                                                })
                                        .setNegativeButton(R.string.update_cancel,
                                                new MessageDialog.Builder.OnNegativeClickListener() {

                                                    @Override
                                                    public void onNegativeClick(View v) {
                                                        InitUtil.goMainActivity(mActivity);
                                                    }
                                                }).create().show();
                            }
                        }
                    } else {
                        // A failure is reported both to the SSO listener and as a toast showing
                        // the server's message.
                        SSOLoginEvents.loginFailed(
                                mActivity,
                                loginRsp.getResultmessage());
                        showToast(loginRsp.getResultmessage());
                    }
                }
                break;
            // Code request reply. On success it shows a banner in reset mode or a toast otherwise,
            // saves the returned login id and restarts the countdown.
            case 1069:
                if (msg.obj instanceof GetIdentifyCodeResponse) {
                    hideProgressBar();
                    GetIdentifyCodeResponse response = (GetIdentifyCodeResponse) msg.obj;
                    if (response.isOK()) {
                        if (FORGET_PWD.equals(mType)) {
                            success_toast.setVisibility(View.VISIBLE);
                            Tv_right.setText(R.string.more_phone_bind_code_send_success);
                            getmHandler().sendEmptyMessageDelayed(DISMISS_TOAST, 1000);
                        } else {
                            showToast(R.string.more_phone_bind_code_send_success);
                        }
                        mLoginId = response.getLoginId();
                        // Any earlier timer is cancelled first, so two countdowns never post ticks
                        // at the same time.
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                        }
                        // getTime() holds a number of seconds as text. For example, 60 gives a
                        // 60000 ms timer that ticks every 1000 ms, so the button shows about 60s,
                        // then 59s and so on. The timer only posts messages; the view changes
                        // happen in ON_TICK and ON_FINISH.
                        mCountDownTimer = new CountDownTimer(Long.parseLong(response.getTime()) * 1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                Message msg = getmHandler().obtainMessage();
                                msg.what = ON_TICK;
                                msg.obj = millisUntilFinished / 1000 + "s";
                                getmHandler().sendMessage(msg);
                            }

                            @Override
                            public void onFinish() {
                                getmHandler().sendEmptyMessage(ON_FINISH);
                            }
                        }.start();
                    } else {
                        if (FORGET_PWD.equals(mType)) {
                            wrong_toast.setVisibility(View.VISIBLE);
                            Tv_wrong.setText(response.getResultmessage());
                            getmHandler().sendEmptyMessageDelayed(DISMISS_TOAST, 1000);
                        } else {
                            showToast(response.getResultmessage());
                        }
                    }
                }
                break;
            // Code check reply. Bind saves the number without its prefix as the bound phone,
            // restores the password saved in onCreate and opens the main screen. Modify saves the
            // number and shows the security page in the right frame. Reset opens the password
            // reset screen with the returned reload id.
            case 1070:
                if (msg.obj instanceof CheckIdentifyCodeResponse) {
                    hideProgressBar();
                    CheckIdentifyCodeResponse response = (CheckIdentifyCodeResponse) msg.obj;
                    if (response.isOK()) {
                        if (PHONE_BIND.equals(mType)) {
                            GlobalSet.BINDPHONE = mEtNum.getText().toString();
                            Utils.savePasswordInfo(mPassword);
                            InitUtil.goMainActivity(mActivity);
                        } else if (PHONE_MODIFY.equals(mType)) {
                            GlobalSet.BINDPHONE = mEtNum.getText().toString();
                            addToRightFrame(SecurityPadFragment.actionStart());
                        } else if (FORGET_PWD.equals(mType)) {
                            String reloadid = response.getReloadid();
                            Intent intent = new Intent(mActivity, PasswordResetActivity.class);
                            intent.putExtra("reLoadId", reloadid);
                            startActivity(intent);
                        }
                    } else {
                        // Failures use the banner in reset mode and a toast in the other modes, as
                        // in the 1069 branch.
                        if (FORGET_PWD.equals(mType)) {
                            wrong_toast.setVisibility(View.VISIBLE);
                            Tv_wrong.setText(response.getResultmessage());
                            getmHandler().sendEmptyMessageDelayed(DISMISS_TOAST, 1000);
                        } else {
                            showToast(response.getResultmessage());
                        }
                    }
                }
                break;
        }
    }

    /**
     * Persists the login reply under its own login id and sets that same id as the current
     * account.
     */
    private void doLoginSuccess(LoginRsp loginRsp) {
        Utils.saveUserInfo(loginRsp, loginRsp.getLoginId(), mActivity);
        Global.getInstance().getPersonInfo().setAccount(loginRsp.getLoginId());
    }

    /**
     * VPN初始化
     */
    private void initVpn() {
        // The VPN is set up only when the vpn_ishidden resource equals false, ignoring case. An
        // SFException only prints its stack trace, which leaves the VPN uninitialised.
        boolean vpn_ishiddenFlag = "false".equalsIgnoreCase(
                getResources().getString(R.string.vpn_ishidden));    // 是否显示虚拟专网
        if (vpn_ishiddenFlag) {
            SangforAuth sfAuth = SangforAuth.getInstance();
            try {
                if ("l3vpn".equalsIgnoreCase(
                        getResources().getString(R.string.vpn_mode))) {
                    sfAuth.init(mActivity, mInstance, 2); // L3VPN模式
                } else {
                    sfAuth.init(mActivity, mInstance, 1);// URL模式
                }
                sfAuth.setLoginParam("Auth.Connect.timeout",
                        String.valueOf(25));    // 登陆超时时间

            } catch (SFException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the ordinal of ACTIVITY_SETTING, so the extra's value depends on the declaration
     * order of that enum.
     */
    private void redirectToSettingActivity() {
        Intent it = new Intent(mActivity, CommonFragmentActivity.class);
        it.putExtra("type_fragment",
                CommonFragmentActivity.TYPE_FRAGMENT_ACTIVITY.ACTIVITY_SETTING.ordinal());
        startActivity(it);
    }

    /**
     * VPN状态查询
     */
    private void queryVpnStatus() {
        // vpnQueryStatus runs on a new thread, and its result is handed back through the handler
        // as VPN_STATUS in arg1, so the decision is made on the handler's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int status = SangforAuth.getInstance().vpnQueryStatus();
                Message msg = getmHandler().obtainMessage();
                msg.arg1 = status;
                msg.what = VPN_STATUS;
                getmHandler().sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads the VPN host and port from the saved settings.
     */
    private void initSslVpn() {
        OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
        final String sfIp = oaSetInfo.getVpnsangforIp();
        final String sfPort = oaSetInfo.getVpnsangforPort();

        final SangforAuth sfAuth = SangforAuth.getInstance();

        // The host name is resolved on a worker thread, and vpnInit then runs in a runnable posted
        // to the handler. A failed lookup leaves mInetAddress unchanged; when it is null, the
        // posted runnable logs and returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    mInetAddress = InetAddress.getByName(sfIp);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                getmHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInetAddress == null || mInetAddress.getHostAddress() == null) {
                            L.d(TAG, "vpn host error");
                            return;
                        }

                        // The resolved address text is turned into the numeric form vpnInit takes,
                        // and the port text is parsed as an integer. A false result is logged with
                        // the SDK's error number, and nothing else happens here.
                        long host = VpnCommon.ipToLong(mInetAddress.getHostAddress());

                        if (!sfAuth.vpnInit(host, Integer.valueOf(sfPort))) {
                            L.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
                            return;
                        }
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void vpnCallback(int vpnResult, int authType) {
        switch (vpnResult) {
        case -3:
            showToast(R.string.more_server_vpn_l3vpn_error);
            break;
        case -2:    // 初始化失败
            showToast(R.string.more_server_vpn_init_error);
            break;
        case -1:    // 认证失败
            showToast(R.string.more_server_vpn_validate_error);
            break;
        case 1:
            doVpnLogin(1);
            break;
        case 2:
            if (authType == 17
                    && SangforAuth.getInstance().getModuleUsed() == 1) {
                showToast(R.string.more_server_vpn_success);
                getmHandler().sendEmptyMessage(GET_MSG_CODE);
            }
            break;
        case 5:
            if (SangforAuth.getInstance().getModuleUsed() == 2) {
                showToast(R.string.more_server_vpn_success);
                getmHandler().sendEmptyMessage(GET_MSG_CODE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 执行VPN登录
     */
    private void doVpnLogin(int authType) {
        SangforAuth sfAuth = SangforAuth.getInstance();
        switch (authType) {
        case 1:    // 用户名密码认证
            OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
            String user = oaSet_.getVpnsangforUsername();
            String passwd = oaSet_.getVpnsangforKey();
            sfAuth.setLoginParam("NamePasswordAuth.name", user);
            sfAuth.setLoginParam("NamePasswordAuth.password", passwd);
            sfAuth.vpnLogin(1);
            break;
        default:
            L.w(TAG, "default authType " + authType);
            break;
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] rndCode) {
    }

    @Override
    public void reloginCallback(int resultCode, int authType) {

    }

    /**
     * Builds the download dialog from a custom layout and keeps its progress bar and text in
     * fields, which Utils.doDownLoadApk receives in the forced-update path; the optional path
     * passes nulls and a notification instead. Touches outside the dialog do not close it.
     */
    private void initDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(Utils.getString(R.string.login_version_update));
        View view = LayoutInflater.from(mActivity).inflate(R.layout.mobark_download_diglog, null);
        mPbDownload = (ProgressBar) view.findViewById(R.id.mobark_progress_bar);
        mTvDownload = (TextView) view.findViewById(R.id.mobark_progress_text);
        builder.setView(view);
        mDlgDownload = builder.create();
        mDlgDownload.setCanceledOnTouchOutside(false);
    }

}
