package com.welmerex.mobileark.pad;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.pad.fragment.DefaultPadRightFragment;
import com.welmerex.mobileark.ui.fragment.BaseFragment;

/**
 * Base of the pad fragments: the top bar of a pane and the right-pane protocol. A left fragment
 * is given the container of its right pane (setRightResid); the fragments it opens there share
 * that container, stack on the back stack (pushToRightFrame) and pop themselves (finish),
 * handing a result bundle to the fragment that listens for it.
 */
public abstract class BasePadFragment extends BaseFragment {

	private static final float CORNER_RADIUS_DP = 6;

	/** Container id of the right pane; 0 when the fragment has none. */
	protected int rightResid;
	private BasePadFragment leftFragment;
	private IFragmentCallbackEvent resultListener;
	private Bundle resultBundle;

	protected View mobark_topbar_layout;
	private ImageView backView;
	private TextView titleView;
	private String mTitle = "";
	private boolean leftOnClose;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTopBar(view);
	}

	/** Handler messages of the fragment; the base handles none. */
	@Override
	public void initHandler(Message msg) {
	}

	/**
	 * Binds the top bar views of the pane; the back view closes this fragment.
	 */
	public void initTopBar(View view) {
		mobark_topbar_layout = view.findViewById(R.id.mobark_topbar_layout);
		mobark_img_first = (ImageView) view.findViewById(R.id.mobark_img_first);
		mobark_img_second = (ImageView) view.findViewById(R.id.mobark_img_second);
		backView = (ImageView) view.findViewById(R.id.mobark_img_backmenu);
		titleView = (TextView) view.findViewById(R.id.mobark_maintitle);
		if (backView != null) {
			backView.setVisibility(leftOnClose ? View.VISIBLE : View.GONE);
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard(v);
					finish();
				}
			});
		}
		if (titleView != null && !TextUtils.isEmpty(mTitle)) {
			titleView.setText(mTitle);
		}
	}

	public void setTitle(String title) {
		mTitle = title == null ? "" : title;
		if (titleView != null) {
			titleView.setText(mTitle);
		}
	}

	public void setTitle(int resId) {
		setTitle(getResources().getString(resId));
	}

	/** Shows the menu's title in the top bar. */
	public void setImageOrStringTitle(Menu menu) {
		setTitle(menu.getTitle());
	}

	/** Shows the chat partner's online state after the title. */
	public void setImUserState(String state) {
		if (titleView != null) {
			titleView.setText(TextUtils.isEmpty(state) ? mTitle : mTitle + "(" + state + ")");
		}
	}

	/** true shows the back (close) button of the pane, false hides it. */
	public void setLeftOnClose(boolean onClose) {
		leftOnClose = onClose;
		if (backView != null) {
			backView.setVisibility(onClose ? View.VISIBLE : View.GONE);
		}
	}

	public void setLeftCloseNotDisplay() {
		setLeftOnClose(false);
	}

	public View getBackView() {
		return backView;
	}

	/**
	 * Paints the view with the color, rounding its top left corner and/or its bottom left corner.
	 */
	public void setLeftCornerRadius(int color, int viewId, boolean topLeft, boolean bottomLeft) {
		if (getView() == null) {
			return;
		}
		View target = getView().findViewById(viewId);
		if (target == null) {
			return;
		}
		float r = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
		float tl = topLeft ? r : 0;
		float bl = bottomLeft ? r : 0;
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadii(new float[] { tl, tl, 0, 0, 0, 0, bl, bl });
		target.setBackgroundDrawable(drawable);
	}

	/** Rounds the top left corner of this pane's top bar. */
	public void setLeftRoundCorner() {
		setLeftCornerRadius(getResources().getColor(R.color.m_pad_topbar_bgcolor),
				R.id.mobark_topbar_layout, true, false);
	}

	/** Hook for @-mentions picked in a chat: the chat fragment puts the name in its input. */
	public void setEditViewat(String imaccount, String username) {
	}

	public void setLeftFragment(BasePadFragment fragment) {
		leftFragment = fragment;
	}

	public void setRightResid(int resid) {
		rightResid = resid;
	}

	public int getRightResid() {
		return rightResid;
	}

	/** The fragment shown now in this fragment's right pane. */
	public Fragment getRightFragment() {
		if (rightResid == 0 || getFragmentManager() == null) {
			return null;
		}
		return getFragmentManager().findFragmentById(rightResid);
	}

	private void joinPane(Fragment fragment) {
		if (fragment instanceof BasePadFragment) {
			BasePadFragment f = (BasePadFragment) fragment;
			f.rightResid = rightResid;
			f.leftFragment = leftFragment != null ? leftFragment : this;
		}
	}

	/** Clears the right pane and shows the fragment as its first page. */
	public void addToRightFrame(Fragment fragment) {
		addToRightFrame2(fragment, true);
	}

	/**
	 * Clears the right pane's stack and shows the fragment; closeKeyboard hides the soft input
	 * first.
	 */
	public void addToRightFrame2(Fragment fragment, boolean closeKeyboard) {
		FragmentManager fm = getFragmentManager();
		if (closeKeyboard && getView() != null) {
			hideKeyboard(getView());
		}
		joinPane(fragment);
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(rightResid, fragment).commitAllowingStateLoss();
	}

	/** Shows the fragment on top of the right pane; finish() returns to the page below. */
	public void pushToRightFrame(Fragment fragment) {
		joinPane(fragment);
		getFragmentManager().beginTransaction().replace(rightResid, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	/** Shows the notice list as the first page of the right pane. */
	public void pushToRightFrameNotice(Fragment fragment) {
		addToRightFrame2(fragment, true);
	}

	public void setResultListener(IFragmentCallbackEvent listener) {
		resultListener = listener;
	}

	/** The bundle handed to the result listener when this fragment finishes. */
	public void putResultBundle(Bundle bundle) {
		resultBundle = bundle;
	}

	/**
	 * Closes this fragment: pops it from the right pane (the first page of the pane gives way to
	 * the empty pane) and delivers its result bundle.
	 */
	public void finish() {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStackImmediate();
			} else if (rightResid != 0 && fm.findFragmentById(rightResid) == this) {
				fm.beginTransaction().replace(rightResid, new DefaultPadRightFragment()).commitAllowingStateLoss();
			} else {
				fm.beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
		if (resultListener != null && resultBundle != null) {
			IFragmentCallbackEvent listener = resultListener;
			Bundle bundle = resultBundle;
			resultBundle = null;
			listener.onFragmentResult(bundle);
		}
	}

	/**
	 * Back key: pops the right pane when it holds pushed pages. Returns false when there is
	 * nothing to go back to.
	 */
	public boolean onCustomBackPressed() {
		FragmentManager fm = getFragmentManager();
		if (fm != null && fm.getBackStackEntryCount() > 0) {
			Fragment top = leftFragment != null ? leftFragment.getRightFragment() : getRightFragment();
			if (top instanceof BasePadFragment) {
				((BasePadFragment) top).finish();
			} else {
				fm.popBackStackImmediate();
			}
			return true;
		}
		return false;
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
