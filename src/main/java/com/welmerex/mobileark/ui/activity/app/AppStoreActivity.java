package com.welmerex.mobileark.ui.activity.app;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's apps known to the client (AppManager), installed ones marked; a tap opens the
 * app's details, the title-bar button searches. AppSearchActivity is the same list filtered by
 * name.
 */
public class AppStoreActivity extends BaseActivity {

	protected ListView listView;
	protected TextView emptyText;
	protected final ArrayList<AppDataInfo> shown = new ArrayList<AppDataInfo>();

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_app_store);
		listView = (ListView) findViewById(R.id.ui_list);
		listView.setVisibility(View.VISIBLE);
		emptyText = (TextView) findViewById(R.id.ui_text);
		mobark_righttitle.setText(R.string.ui_search);
		mobark_righttitle.setVisibility(View.VISIBLE);
		show(null);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AppStoreActivity.this, AppSearchActivity.class));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppDataInfo app = shown.get(position);
				Intent intent = new Intent(AppStoreActivity.this, AppDetailActivity.class);
				intent.putExtra("appid", app.appid_);
				intent.putExtra("apptype", app.apptype);
				startActivity(intent);
			}
		});
	}

	/** Lists the apps whose name holds the key (all for an empty key). */
	protected void show(String key) {
		shown.clear();
		List<String> labels = new ArrayList<String>();
		for (AppDataInfo app : AppManager.getInstance().getAllWidgets()) {
			if (StringUtils.isEmpty(key) || StringUtils.contains(app.name_, key)) {
				shown.add(app);
				labels.add(app.name_ + "  " + app.version_
						+ (app.isInstalled ? "  (" + getString(R.string.ui_app_installed) + ")" : ""));
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		emptyText.setText(R.string.ui_search_empty);
		emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
