package com.welmerex.mobileark.pad.activity.app;

import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;

/**
 * The app store on a pad: the phone AppStoreActivity.
 */
public class AppMainPadActivity extends AppStoreActivity {
}
