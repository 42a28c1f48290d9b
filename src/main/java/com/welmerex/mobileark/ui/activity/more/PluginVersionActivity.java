/*
 * Lists, in the shared list view, one row for the ExMobi SDK version and then one row per module
 * that ExmobiUtil reports for display, each with the version of its installed app.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.gaea.export.ExMobiAppInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.exmobi.Module;

import java.util.ArrayList;

/**
 * The versions of the plug-ins the client runs: the ExMobi engine and each installed module.
 */
public class PluginVersionActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.userpage_plugin_version);
		ArrayList<String> rows = new ArrayList<String>();
		// The engine row always comes first.
		rows.add(getString(R.string.userpage_plugin_engine, ExmobiUtil.getSdkVersion(this)));
		for (Module module : ExmobiUtil.getDisplayModule(this)) {
			ExMobiAppInfo info = ExmobiUtil.getAppById(this, module.getAppid());
			// For module "Mail" with version "1.2" the row reads "Mail 1.2". When no installed app
			// is found, only the name and a trailing space remain.
			rows.add(module.getModulename() + " " + (info == null ? "" : info.version));
		}
		ListView list = (ListView) findViewById(R.id.ui_list);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void initHandler(Message msg) {
	}
}
