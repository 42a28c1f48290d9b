package com.welmerex.mobileark.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.fragment.BaseFragment;

/**
 * Phone main screen. The same screen as MainPadActivity (tabs from MenuUtil.getMenus, each tab
 * fragment created from Menu.leftfragment, MenuFragment as the tab bar, the start-up work of
 * initBiz), laid out for a phone: the tab bar runs along the bottom. Contact login results go to
 * the contacts tab as 1223 (ready) or 1225 (failed).
 */
public class MainActivity extends MainPadActivity {

	/** Handler of the contacts tab, given by ContactsFragment when it attaches. */
	private Handler contactsHandler;

	{
		MyHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONTACT_OK:
					contactIsOk = true;
					if (contactsHandler != null) {
						contactsHandler.sendEmptyMessage(CONTACT_RECIVE);
					}
					break;
				case CONTACT_ERROR:
					contactIsOk = true;
					if (contactsHandler != null) {
						contactsHandler.sendEmptyMessage(CONTACT_ERROR);
					}
					break;
				}
			}
		};
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_main);
	}

	@Override
	public void setHandler(Handler handler) {
		contactsHandler = handler;
	}

	@Override
	protected void onStart() {
		super.onStart();
		layTabBarInRow();
	}

	/** MenuFragment builds a column of tabs; on a phone they share one row, their titles smaller to fit. */
	private void layTabBarInRow() {
		View menuView = getMenuFragment() == null ? null : getMenuFragment().getView();
		if (menuView instanceof LinearLayout) {
			LinearLayout bar = (LinearLayout) menuView;
			bar.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < bar.getChildCount(); i++) {
				bar.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			}
		}
	}

	/**
	 * A tab that asked for its own back handling (setDefaultBack(false)) gets the key first;
	 * otherwise the app goes to the home screen.
	 */
	@Override
	public void onBackPressed() {
		Fragment current = getCurrentFragment();
		if (current instanceof BaseFragment) {
			BaseFragment bf = (BaseFragment) current;
			if (!bf.isDefaultBack() && bf.onCustomBackPressed()) {
				return;
			}
		}
		QuitAppDialog();
	}
}
