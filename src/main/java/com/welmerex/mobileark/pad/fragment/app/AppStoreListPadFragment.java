package com.welmerex.mobileark.pad.fragment.app;

import com.welmerex.mobileark.pad.BasePadFragment;

/**
 * The app store list on the pad. AppUtils reports its name as the page of app installs in the
 * usage statistics (UAA).
 */
public class AppStoreListPadFragment extends BasePadFragment {
}
