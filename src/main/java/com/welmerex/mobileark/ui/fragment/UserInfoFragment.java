package com.welmerex.mobileark.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.UserInfoPadActivity;
import com.welmerex.mobileark.ui.activity.BaseFragmentActivity;
import com.welmerex.mobileark.ui.activity.more.AboutActivity;
import com.welmerex.mobileark.ui.activity.more.MinePersonInfoActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.util.ActivityUtil;

/**
 * The "userinfo" tab of the main screen (phone and pad): the user's name leading to the profile
 * (UserInfoPadActivity on a pad, MinePersonInfoActivity on a phone), the About screen and the server
 * settings, whose change makes the main screen log out and sign in again (CLOSE_MAINACTIVITY).
 */
public class UserInfoFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.userpage_fragment_userinfo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.mobark_img_backmenu).setVisibility(View.GONE);
		Menu menu = MenuUtil.getLocalMenuById(mActivity, "userinfo");
		((TextView) view.findViewById(R.id.mobark_maintitle)).setText(menu == null ? "" : menu.getTitle());
		((TextView) view.findViewById(R.id.userpage_username)).setText(GlobalSet.USERNAME);
		view.findViewById(R.id.userpage_row_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ActivityUtil.isPad(mActivity)) {
					UserInfoPadActivity.actionStart(mActivity);
				} else {
					startActivity(new Intent(mActivity, MinePersonInfoActivity.class));
				}
			}
		});
		view.findViewById(R.id.userpage_row_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, AboutActivity.class));
			}
		});
		view.findViewById(R.id.userpage_row_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity's own call keeps the request code that BaseFragmentActivity handles.
				mActivity.startActivityForResult(new Intent(mActivity, SettingActivity.class),
						BaseFragmentActivity.CLOSE_MAINACTIVITY);
			}
		});
	}
}
