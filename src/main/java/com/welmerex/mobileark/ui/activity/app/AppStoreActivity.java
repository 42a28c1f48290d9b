/*
 * Lists store apps page by page in one ListView, with a row of category tabs as header and a
 * "more" footer. load asks for the categories and for page 1. request records the wanted page in
 * pendingPage and sends either the list request or the category request, depending on
 * categoryUuid. A successful answer in initHandler copies pendingPage into pageIndex and then
 * calls show, which replaces or extends shown. Subclasses override load, request and initHandler
 * to feed the same list from another source.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.app.GetAppCategoryEvent;
import com.welmerex.mobileark.net.event.app.GetAppListByCategoryEvent;
import com.welmerex.mobileark.net.event.app.GetAppListEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.app.GetAppCategoryRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppListByCategoryRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppListRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's app store, asked page by page from the server: all apps (GetAppList, 1002) or the
 * apps of a category chosen in the row above the list (GetAppCategory, 1039; GetAppListByCategory,
 * 1037). The last row loads the next page while the server has more; a tap on an app opens its
 * details, the title-bar button the keyword search.
 */
public class AppStoreActivity extends BaseActivity {

	protected ListView listView;
	protected TextView emptyText;
	protected LinearLayout categoryRow;
	protected TextView moreText;
	/**
	 * The apps listed, in row order below the header; row taps index into it.
	 */
	protected final ArrayList<AppDataInfo> shown = new ArrayList<AppDataInfo>();
	/**
	 * The page last shown. It changes only when an answer succeeds, so after a failure the next
	 * footer tap asks for the same page again.
	 */
	protected int pageIndex = 1;
	/**
	 * The page asked for and not yet answered; copied into pageIndex on success.
	 */
	protected int pendingPage = 1;
	protected boolean hasMore;
	/** The category listed; null for all apps. */
	protected String categoryUuid;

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
		categoryRow = new LinearLayout(this);
		listView.addHeaderView(categoryRow, null, false);
		moreText = new TextView(this);
		moreText.setPadding(24, 24, 24, 24);
		moreText.setText(R.string.wb_app_more);
		listView.addFooterView(moreText, null, true);
		mobark_righttitle.setText(R.string.ui_search);
		mobark_righttitle.setVisibility(View.VISIBLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		// Called last, once every view exists, so overrides of load can use them.
		load();
	}

	/** Asks for the categories and the first page. */
	protected void load() {
		sendHttpMsg(new GetAppCategoryEvent(), new GetAppCategoryRsp());
		request(1);
	}

	/** Asks for a page of the current list. */
	protected void request(int page) {
		pendingPage = page;
		showProgressBar();
		// A null category means all apps.
		if (categoryUuid == null) {
			GetAppListEvent req = new GetAppListEvent();
			req.pageIndex = page;
			sendHttpMsg(req, new GetAppListRsp());
		} else {
			GetAppListByCategoryEvent req = new GetAppListByCategoryEvent();
			req.categoryUuid = categoryUuid;
			req.pageIndex = page;
			sendHttpMsg(req, new GetAppListByCategoryRsp());
		}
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
				// The footer asks for the page after the last one shown.
				if (view == moreText) {
					request(pageIndex + 1);
					return;
				}
				// List positions count the header. For example, with one header the first app is
				// at position 1 and maps to index 0 of shown.
				AppDataInfo app = shown.get(position - listView.getHeaderViewsCount());
				Intent intent = new Intent(AppStoreActivity.this, AppDetailActivity.class);
				intent.putExtra("appid", app.appid_);
				intent.putExtra("apptype", app.apptype);
				startActivity(intent);
			}
		});
	}

	/** Shows a page of apps: the first page replaces the list, later ones are added to it. */
	protected void show(ArrayList<AppDataInfo> apps, boolean more) {
		// Callers set pageIndex before calling. So an answer to page 1 (at start, after a category
		// switch or a new search) replaces the list, and later pages append to it.
		if (pageIndex == 1) {
			shown.clear();
		}
		if (apps != null) {
			shown.addAll(apps);
		}
		hasMore = more;
		List<String> labels = new ArrayList<String>();
		for (AppDataInfo app : shown) {
			// A row is marked installed when AppManager knows the app by id and type; the labels
			// for the whole list are rebuilt on every page.
			AppDataInfo local = AppManager.getInstance().getApp(app.appid_, app.apptype);
			labels.add(app.name_ + "  " + app.serversion_ + "  " + getString(R.string.wb_app_stars, app.starnumber)
					+ (local != null ? "  (" + getString(R.string.ui_app_installed) + ")" : ""));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		moreText.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		emptyText.setText(R.string.ui_search_empty);
		// The empty message shows only when nothing at all is listed.
		emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showCategories(GetAppCategoryRsp rsp) {
		categoryRow.removeAllViews();
		// Copies are made so that "All" can be put first without touching the answer's lists;
		// uuids and names are paired by index.
		ArrayList<String> uuids = new ArrayList<String>(rsp.getUuids());
		ArrayList<String> names = new ArrayList<String>(rsp.getNames());
		uuids.add(0, null);
		names.add(0, getString(R.string.wb_app_all));
		for (int i = 0; i < uuids.size(); i++) {
			final String uuid = uuids.get(i);
			TextView tab = new TextView(this);
			tab.setPadding(24, 24, 24, 24);
			tab.setText(names.get(i));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching category restarts at page 1, whose answer clears the list.
					categoryUuid = uuid;
					request(1);
				}
			});
			categoryRow.addView(tab);
		}
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case 1039:
			// A failed category answer leaves the row as it was, with no toast and no change to
			// the progress bar.
			if (((GetAppCategoryRsp) msg.obj).isOK()) {
				showCategories((GetAppCategoryRsp) msg.obj);
			}
			break;
		case 1002: {
			hideProgressBar();
			GetAppListRsp rsp = (GetAppListRsp) msg.obj;
			if (answered(rsp)) {
				pageIndex = pendingPage;
				show(rsp.getAppList(), rsp.isHasMore());
			}
			break;
		}
		case 1037: {
			hideProgressBar();
			GetAppListByCategoryRsp rsp = (GetAppListByCategoryRsp) msg.obj;
			if (answered(rsp)) {
				pageIndex = pendingPage;
				show(rsp.getAppList(), rsp.isHasMore());
			}
			break;
		}
		}
	}

	/** A failed answer is told to the user. */
	protected boolean answered(ResponseMsg rsp) {
		// Returns false after showing the server's message, so callers leave pageIndex and the
		// list as they were.
		if (!rsp.isOK()) {
			showToast(rsp.getResultmessage());
			return false;
		}
		return true;
	}
}
