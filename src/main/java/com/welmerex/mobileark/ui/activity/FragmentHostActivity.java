package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.pad.fragment.DefaultPadRightFragment;

/**
 * Shows a pad pane fragment as a whole phone screen: the fragment's pushes stack in the same
 * container, its result bundle becomes this activity's RESULT_OK data, and the activity closes
 * when the last fragment has finished.
 */
public abstract class FragmentHostActivity extends BaseActivity implements IFragmentCallbackEvent {

	/** The fragment to show; its arguments are usually the intent's extras. */
	protected abstract Fragment createFragment();

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_fragment_host);
		final FragmentManager fm = getSupportFragmentManager();
		Fragment restored = fm.findFragmentById(R.id.ui_fragment_container);
		Fragment fragment = restored != null ? restored : createFragment();
		if (fragment instanceof BasePadFragment) {
			BasePadFragment pane = (BasePadFragment) fragment;
			pane.setRightResid(R.id.ui_fragment_container);
			pane.setResultListener(this);
		}
		fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentDetached(FragmentManager manager, Fragment f) {
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						// a pane that finished itself leaves the empty pane in its place
						Fragment shown = fm.findFragmentById(R.id.ui_fragment_container);
						if (!isFinishing() && (shown == null || shown instanceof DefaultPadRightFragment)) {
							finish();
						}
					}
				});
			}
		}, false);
		if (restored == null) {
			fm.beginTransaction().replace(R.id.ui_fragment_container, fragment).commit();
		}
	}

	@Override
	public void onFragmentResult(Bundle bundle) {
		setResult(RESULT_OK, new Intent().putExtras(bundle));
	}

	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.ui_fragment_container);
		if (current instanceof BasePadFragment && ((BasePadFragment) current).onCustomBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void initHandler(Message msg) {
	}
}
