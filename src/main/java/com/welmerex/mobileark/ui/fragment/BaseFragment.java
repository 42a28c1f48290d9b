package com.welmerex.mobileark.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * Base of the tab fragments: the host activity (set on attach, before onCreate), the title bar
 * buttons, the progress dialog and sendHttpMsg, which posts the response under its msgno to
 * initHandler (or to the given handler).
 */
public class BaseFragment extends Fragment {

	protected Activity mActivity;
	protected ImageView mobark_img_first, mobark_img_second, mobark_img_third;
	protected TextView titleText;
	public boolean isPaused;
	/** True while the host's own back behaviour applies; false lets the fragment handle back. */
	private boolean defaultBack = true;
	private FhProgressDialog mProgressBar;
	private com.welmerex.mobileark.net.HttpHandler httpMsgHandler;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			initHandler(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mobark_img_first = (ImageView) view.findViewById(R.id.mobark_img_first);
		mobark_img_second = (ImageView) view.findViewById(R.id.mobark_img_second);
		mobark_img_third = (ImageView) view.findViewById(R.id.mobark_img_third);
		titleText = (TextView) view.findViewById(R.id.mobark_maintitle);
	}

	/** The text of the fragment's own title bar. */
	protected void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	/** Receives the fragment's own messages and the responses of sendHttpMsg. */
	public void initHandler(Message msg) {
	}

	public void sendHttpMsg(BaseRequest request, ResponseMsg response) {
		sendHttpMsg(request, response, mHandler);
	}

	public void sendHttpMsg(final BaseRequest request, final ResponseMsg response,
			final Handler handler) {
		if (httpMsgHandler == null) {
			httpMsgHandler = new com.welmerex.mobileark.net.HttpHandler(mActivity);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					httpMsgHandler.sendMessage(request, response);
				} catch (CusHttpException e) {
					e.printStackTrace();
					toLogin(e.getExNo());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = response.getMsgno();
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * As the activities do: 800 signs in again from the start screen, 900 (the session timed out)
	 * opens the login screen without the stored password.
	 */
	private void toLogin(int exNo) {
		if (exNo == 800) {
			Intent intent = new Intent(mActivity, WelcomeActivity.class);
			intent.putExtra("needAutoLogin", true);
			mActivity.startActivity(intent);
			ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		} else if (exNo == 900) {
			Utils.savePasswordInfo("");
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("needAutoLogin", false);
			mActivity.startActivity(intent);
			ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		}
	}

	public void showProgressBar() {
		showProgressBar(null);
	}

	public void showProgressBar(String info) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		if (mProgressBar == null) {
			mProgressBar = new FhProgressDialog(mActivity);
		}
		if (!mProgressBar.isShowing()) {
			if (info == null) {
				mProgressBar.show();
			} else {
				mProgressBar.show(info);
			}
		}
	}

	public void hideProgressBar() {
		try {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isProgressDialogShow() {
		return mProgressBar != null && mProgressBar.isShowing();
	}

	public void showToast(String tip) {
		if (mActivity != null && StringUtils.isNotEmpty(tip))
			Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		if (mActivity != null)
			showToast(mActivity.getResources().getString(resId));
	}

	protected void showRightBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	protected void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}

	protected void showThirdBtnLayout() {
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	protected void hideThirdTtnLayout() {
		mobark_img_third.setVisibility(View.GONE);
	}

	public void setDefaultBack(boolean defaultBack) {
		this.defaultBack = defaultBack;
	}

	public boolean isDefaultBack() {
		return defaultBack;
	}

	/** Back key on the host; returns true when the fragment handled it. */
	public boolean onCustomBackPressed() {
		return false;
	}

	/** Called by the host when the tab is left by a back action. */
	public void onBack() {
	}

	@Override
	public void onDestroy() {
		hideProgressBar();
		super.onDestroy();
	}
}
