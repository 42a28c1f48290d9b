package com.welmerex.mobileark.pad.activity.app;

import com.welmerex.mobileark.ui.activity.app.ExmobiModuleSetActivity;

/**
 * Choosing the ExMobi modules shown on the pad workspace: the phone ExmobiModuleSetActivity.
 */
public class AppModuleSetPadActivity extends ExmobiModuleSetActivity {
}
