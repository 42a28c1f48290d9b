package com.welmerex.mobileark.ui.activity.mcm;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;

/**
 * The content (document) centre on a phone: the fragment of the "content" menu, created from
 * Menu.leftfragment as the main screen creates its tabs. Without such a menu the screen closes.
 */
public class McmHomeActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		Menu menu = MenuUtil.getLocalMenuById(this, "content");
		Fragment fragment = null;
		if (menu != null) {
			try {
				fragment = (Fragment) Class.forName(menu.getLeftfragment()).newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("menuid", menu.getId());
				fragment.setArguments(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (fragment == null) {
			finish();
			fragment = new Fragment();
		}
		return fragment;
	}
}
