/*
 * Reuses the store screen's list, paging and detail taps, but fills the list from a keyword
 * search. The title-bar button is hidden, nothing loads at start, and an editor action in the
 * search box asks for page 1 of the matches.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.event.app.GetAppListForKeywordEvent;
import com.welmerex.mobileark.net.rsp.app.GetAppListForKeywordRsp;

import org.apache.commons.lang.StringUtils;

/**
 * The app store searched by a keyword typed in the search box (GetAppListForKeyword, 1036): the
 * server matches it against the apps' names and descriptions.
 */
public class AppSearchActivity extends AppStoreActivity {

	private EditText searchEdit;

	@Override
	public void findAllButton() {
		super.findAllButton();
		setTitle(R.string.ui_app_search);
		mobark_righttitle.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.ui_edit);
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action starts a fresh search at page 1; returning true consumes it.
				request(1);
				return true;
			}
		});
	}

	/** Nothing is listed before a keyword is entered. */
	@Override
	protected void load() {
		show(null, false);
	}

	@Override
	protected void request(int page) {
		String keyword = searchEdit.getText().toString().trim();
		// A blank or whitespace-only box sends nothing, so the footer does nothing either.
		if (StringUtils.isEmpty(keyword)) {
			return;
		}
		pendingPage = page;
		showProgressBar();
		GetAppListForKeywordEvent req = new GetAppListForKeywordEvent();
		req.keyword = keyword;
		req.pageIndex = page;
		sendHttpMsg(req, new GetAppListForKeywordRsp());
	}

	@Override
	public void initHandler(Message msg) {
		// Only the search answer is handled; this screen never sends the store's category or list
		// requests.
		if (msg.what == 1036) {
			hideProgressBar();
			GetAppListForKeywordRsp rsp = (GetAppListForKeywordRsp) msg.obj;
			if (answered(rsp)) {
				pageIndex = pendingPage;
				show(rsp.getAppList(), rsp.isHasMore());
			}
		}
	}
}
