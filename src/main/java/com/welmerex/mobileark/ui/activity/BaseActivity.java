/*
 * Base for phone and pad screens that fixes orientation by device type, aligns the screen's locale
 * with the application's and runs its setup in a fixed order, so subclass views exist before
 * findAllButton looks them up. Each activity is pushed onto the shared ActivityManager stack in
 * onCreate and popped in finish and onDestroy. sendHttpMsg runs each request on a new thread and
 * hands the response to a handler made on the main thread, where the subclass's initHandler
 * dispatches on the msgno. LockTask is told of foreground entry in onResume and of leaving in
 * onPause.
 */
package com.welmerex.mobileark.ui.activity;

import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.mobileark.ui.widget.SwipeBackLayout;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * Base of the ordinary screens. Same template as BaseFragmentActivity (without its main-screen
 * start-up work):
 * initLayout -> handler -> findAllButton -> initButtonCallBack, the common title bar, the
 * progress dialog and sendHttpMsg delivering the response's msgno to initHandler. The content
 * sits in a SwipeBackLayout so that a swipe closes the screen unless disabled.
 */
public abstract class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/** Time the screen went off while the gesture lock was armed (see LockTask). */
	public static long time;

	/**
	 * Made lazily by showProgressBar and reused after that.
	 */
	public FhProgressDialog mProgressBar = null;

	public TextView titleText;
	public ImageView backImage;
	protected ImageView mobark_img_first, mobark_img_second, mobark_img_third;
	protected ImageView mobark_right_second;
	protected TextView mobark_righttitle;
	protected TextView mobark_img_num;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Handler mHandler;
	/**
	 * Used only from sendHttpMsg's worker thread.
	 */
	private com.welmerex.mobileark.net.HttpHandler httpMsgHandler;
	private SwipeBackLayout swipeBackLayout;
	/**
	 * The layout as passed to setContentView, kept so setSwipeBackEnable can move it in and out of
	 * the swipe container.
	 */
	private View contentView;
	/**
	 * Last state appended to the title, remembered so the next call can strip it before adding the
	 * new one.
	 */
	private String imUserState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		if (ActivityUtil.isPad(this)) {
			// Pads are locked to landscape, phones to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppConstant.isNeedUpdateFace = false;
		followAppLocale();
		httpMsgHandler = new com.welmerex.mobileark.net.HttpHandler(this);
		initLayout();
		// Made inside onCreate on the main thread, so initHandler always runs on the UI thread
		// whichever thread sends.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				initHandler(msg);
			}
		};
		findAllButton();
		initButtonCallBack();
		// Pushed only after the setup steps above have run.
		ActivityManager.getScreenManager().pushActivity(this);
	}

	/**
	 * The screen takes the locale that MobileArkApplication forces on the application's resources
	 * from the "language" preference (a screen's resources are not the application's).
	 */
	private void followAppLocale() {
		// A copy is edited, so the live configuration is not changed in place before
		// updateConfiguration.
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(getApplicationContext().getResources().getConfiguration().locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	@Override
	protected void onStart() {
		// Refreshed on every start, so Global holds the application context.
		Global.getInstance().setContext(getApplicationContext());
		super.onStart();
	}

	@Override
	protected void onResume() {
		LockTask.onFront(this, true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LockTask.onFront(this, false);
	}

	/** Puts the layout inside the swipe-back container. */
	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the root's layout params are not applied;
		// setContentView(View) adds it to the container with MATCH_PARENT instead.
		View content = getLayoutInflater().inflate(layoutResID, null);
		setContentView(content);
	}

	@Override
	public void setContentView(View view) {
		contentView = view;
		// A new container is made on every call, so a second setContentView replaces the old
		// wrapper.
		swipeBackLayout = new SwipeBackLayout(this);
		swipeBackLayout.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A finished swipe calls finish(), which also hides the keyboard and pops this activity
		// from the stack.
		swipeBackLayout.setOnScrollToFinishListener(new SwipeBackLayout.OnScrollToFinishListener() {
			@Override
			public void onFinish() {
				finish();
			}
		});
		super.setContentView(swipeBackLayout);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}

	/** false takes the content out of the swipe-back container, true puts it back. */
	public void setSwipeBackEnable(boolean enable) {
		// Nothing to move before a content view was set.
		if (contentView == null) {
			return;
		}
		// Each branch acts only when the state really changes, so repeated calls with the same
		// value do nothing.
		boolean wrapped = contentView.getParent() == swipeBackLayout;
		if (enable && !wrapped) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			swipeBackLayout.addView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			super.setContentView(swipeBackLayout);
		} else if (!enable && wrapped) {
			swipeBackLayout.removeView(contentView);
			super.setContentView(contentView);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * An id absent from the subclass's layout leaves its field null; showLeftBtnLayout,
	 * showRightBtnLayout, hideRightBtnLayout and showThirdBtnLayout need their views in the
	 * layout.
	 */
	public void findAllButton() {
		backImage = (ImageView) findViewById(R.id.mobark_img_backmenu);
		titleText = (TextView) findViewById(R.id.mobark_maintitle);
		mobark_img_first = (ImageView) findViewById(R.id.mobark_img_first);
		mobark_img_second = (ImageView) findViewById(R.id.mobark_img_second);
		mobark_img_third = (ImageView) findViewById(R.id.mobark_img_third);
		mobark_right_second = (ImageView) findViewById(R.id.mobark_right_second);
		mobark_righttitle = (TextView) findViewById(R.id.mobark_righttitle);
		mobark_img_num = (TextView) findViewById(R.id.mobark_img_num);
	}

	public void initButtonCallBack() {
		if (backImage != null) {
			backImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hideProgressBar();
					finish();
				}
			});
		}
	}

	public abstract void initLayout();

	public abstract void initHandler(Message msg);

	protected void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string and goes through setTitle(String), which ignores a layout without a
		// title view.
		setTitle(getResources().getString(titleId));
	}

	/** Shows the chat partner's online state after the title, e.g. "Li Lei(online)". */
	public void setImUserState(String state) {
		if (titleText == null) {
			return;
		}
		String title = titleText.getText().toString();
		// The old suffix is stripped only if the title still ends with it. Example: title
		// "Chat(online)", old state "online", new "busy": 6 + 2 characters are cut, giving "Chat",
		// then "Chat(busy)"; a null or empty new state leaves just "Chat".
		if (imUserState != null && title.endsWith("(" + imUserState + ")")) {
			title = title.substring(0, title.length() - imUserState.length() - 2);
		}
		imUserState = state;
		titleText.setText(StringUtils.isEmpty(state) ? title : title + "(" + state + ")");
	}

	public void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	public void showRightBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	public void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}

	public void showThirdBtnLayout(int drawable) {
		mobark_img_third.setImageResource(drawable);
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	/** Do-not-disturb mark after the title. */
	public void showDisturbBtnLayout() {
		if (titleText != null) {
			// Drawn as the title's right compound drawable; hideDisturbBtnLayout clears all four.
			titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pad_mplus_info_disturb, 0);
		}
	}

	public void hideDisturbBtnLayout() {
		if (titleText != null) {
			titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	public boolean isProgressBarShown() {
		return mProgressBar != null && mProgressBar.isShowing();
	}

	public void showProgressBar() {
		// One reused dialog plus the isShowing check means repeated calls show it only once.
		if (mProgressBar == null) {
			mProgressBar = new FhProgressDialog(this);
		}
		if (!mProgressBar.isShowing()) {
			mProgressBar.show();
		}
	}

	public void hideProgressBar() {
		// Any exception from dismiss is printed and swallowed.
		try {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String tip) {
		// Nothing is shown while finishing or for null or empty text.
		if (!isFinishing() && StringUtils.isNotEmpty(tip))
			Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getResources().getString(resId));
	}

	/** Sends the app to the home screen; the task stays alive. */
	public void QuitAppDialog() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Sends the request on a worker thread and posts the response to initHandler under its msgno,
	 * also when sending failed. Exception 800 restarts with auto login, 900 goes to the login
	 * screen without the stored password (as BaseFragmentActivity does).
	 */
	public void sendHttpMsg(final BaseRequest request, final ResponseMsg response) {
		new Thread() {
			@Override
			public void run() {
				// The exception is caught on the worker thread, so the message below is still
				// posted and initHandler gets the response as the failed call left it.
				try {
					httpMsgHandler.sendMessage(request, response);
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof CusHttpException) {
						int exNo = ((CusHttpException) e).getExNo();
						// Both branches start the new screen from the worker thread, then pop the
						// stack except for LoginActivity through ActivityManager.
						if (exNo == 800) {
							Log.d(TAG, BaseActivity.this.getClass().getSimpleName());
							Intent intent = new Intent(BaseActivity.this, WelcomeActivity.class);
							intent.putExtra("needAutoLogin", true);
							startActivity(intent);
							ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
						} else if (exNo == 900) {
							// The stored password is overwritten before the login screen opens
							// without auto login.
							Utils.savePasswordInfo("");
							Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
							intent.putExtra("needAutoLogin", false);
							startActivity(intent);
							ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
						}
					}
				}
				Message msg = new Message();
				// The what code is the response's msgno, so one handler routes replies of
				// different requests.
				msg.what = response.getMsgno();
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void finish() {
		// The keyboard is hidden while the focused view still exists, then the activity leaves the
		// shared stack.
		closeKeybord();
		ActivityManager.getScreenManager().popActivityOut(this);
		super.finish();
	}

	protected void closeKeybord() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		hideProgressBar();
		// Popped again here, which also covers a screen destroyed without going through finish().
		ActivityManager.getScreenManager().popActivityOut(this);
		super.onDestroy();
	}
}
