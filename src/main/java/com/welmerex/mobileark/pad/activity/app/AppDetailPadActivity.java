package com.welmerex.mobileark.pad.activity.app;

import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;

/**
 * An app's detail (install, open) on a pad: the phone AppDetailActivity, extras "appid" and
 * "apptype".
 */
public class AppDetailPadActivity extends AppDetailActivity {
}
