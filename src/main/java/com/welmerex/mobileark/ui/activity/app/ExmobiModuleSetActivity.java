package com.welmerex.mobileark.ui.activity.app;

import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The ExMobi modules shown on the workbench (ModuleUtil's selection). */
public class ExmobiModuleSetActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_module_set);
		ListView listView = (ListView) findViewById(R.id.ui_list);
		listView.setVisibility(View.VISIBLE);
		List<String> names = new ArrayList<String>();
		for (Module module : ModuleUtil.getSelectedModule(this)) {
			names.add(module.getModulename());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		TextView emptyText = (TextView) findViewById(R.id.ui_text);
		emptyText.setText(R.string.ui_module_empty);
		emptyText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
