/*
 * Walks the user through the pages listed in PAGES, one at a time, with a single button. The
 * button advances the page while pages remain. On the last page it turns into a start button that
 * clears the guide flag in the shared settings and finishes the activity.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.Global;

/**
 * First-run guide: a few pages, then (or on Back) it marks the guide as seen and returns to the
 * splash, which goes on with its start-up.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Shown in this order: the page field indexes this array, so it must stay within 0 to length -
	 * 1, and the entry at length - 1 gets the start label.
	 */
	private static final int[] PAGES = { R.string.ui_guide_page1, R.string.ui_guide_page2,
			R.string.ui_guide_page3 };

	private TextView guideText;
	private Button nextBtn;
	/**
	 * Starts at 0 as an int field, so the first entry of PAGES is shown first.
	 */
	private int page;

	public static void actionStart(Activity context) {
		context.startActivity(new Intent(context, GuideActivity.class));
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_guide);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		guideText = (TextView) findViewById(R.id.ui_guide_text);
		nextBtn = (Button) findViewById(R.id.ui_guide_next);
		setSwipeBackEnable(false);
		// The text view and button must be found before this call, and calling it here shows the
		// first page before any click.
		showPage();
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three pages, clicks on page 0 and page 1 advance, and a click on page 2
				// clears the flag and finishes.
				if (page < PAGES.length - 1) {
					page++;
					showPage();
				} else {
					Global.getInstance().getSettinfo().setShowGuide(false);
					finish();
				}
			}
		});
	}

	/** Back skips the rest of the guide. */
	@Override
	public void onBackPressed() {
		// Back clears the same flag as the last page, so leaving either way counts as having seen
		// the guide.
		Global.getInstance().getSettinfo().setShowGuide(false);
		super.onBackPressed();
	}

	private void showPage() {
		guideText.setText(PAGES[page]);
		nextBtn.setText(page < PAGES.length - 1 ? R.string.ui_guide_next : R.string.ui_guide_start);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
