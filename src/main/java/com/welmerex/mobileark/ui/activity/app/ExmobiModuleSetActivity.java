/*
 * Builds the module choice screen from the modules found on the device and the saved choice. On
 * save it stores the choice and broadcasts a refresh. Each run of adjacent modules with the same
 * app id and type becomes one app entry. The adapter receives the saved selection, the app groups
 * and the modules before it is attached to the list.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.ModuleSetAdapter;

import java.util.ArrayList;

/**
 * Choosing the ExMobi modules shown on the workbench: every module the apps' module packages offer,
 * grouped by app (ModuleSetAdapter), the user's choice marked; at most AppConstant.getModuleMaxNum
 * can be chosen. Save writes the choice to ExmobiDB and tells the workbench to redraw its modules.
 */
public class ExmobiModuleSetActivity extends BaseActivity {

	private ModuleSetAdapter adapter;

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_module_set);
		mobark_righttitle.setText(R.string.ui_save);
		mobark_righttitle.setVisibility(View.VISIBLE);
		ArrayList<Module> modules = ModuleUtil.getAllModules(this);
		ArrayList<AppDataInfo> apps = new ArrayList<AppDataInfo>();
		for (Module module : modules) {
			// A new group starts whenever a module's app id or type differs from the previous
			// module's. So an app's modules form one group only when they come next to each other
			// in the list.
			AppDataInfo last = apps.isEmpty() ? null : apps.get(apps.size() - 1);
			if (last == null || !last.appid_.equals(module.getAppid()) || !last.apptype.equals(module.getAppType())) {
				last = new AppDataInfo();
				last.appid_ = module.getAppid();
				last.apptype = module.getAppType();
				AppDataInfo installed = AppManager.getInstance().getApp(last.appid_, last.apptype);
				// The group is titled with the installed app's name, or with the app id when that
				// app isn't installed.
				last.name_ = installed != null ? installed.name_ : last.appid_;
				apps.add(last);
			}
			// Counts the modules of the current group.
			last.setModluesCount(last.getModluesCount() + 1);
		}
		adapter = new ModuleSetAdapter(this, AppConstant.getModuleMaxNum(this));
		// The saved choice is looked up by the signed-in account and the settings' getEcid value,
		// with the other two filters left null.
		adapter.setModules(ExmobiDB.getInstance().queryModules(Global.getInstance().getPersonInfo().getAccount(),
				Global.getInstance().getSettinfo().getEcid(), null, null));
		adapter.addAppsData(apps);
		adapter.addModules(modules);
		ListView listView = (ListView) findViewById(R.id.ui_list);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		TextView emptyText = (TextView) findViewById(R.id.ui_text);
		emptyText.setText(R.string.ui_module_empty);
		// The empty message shows only when no module was found.
		emptyText.setVisibility(modules.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is written first; then the refresh action is broadcast and the screen
				// closes.
				adapter.updateResult();
				sendBroadcast(new Intent("com.fh.refresh.exmobimodule.action"));
				finish();
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}
}
