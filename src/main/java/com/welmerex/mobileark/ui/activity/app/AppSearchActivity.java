package com.welmerex.mobileark.ui.activity.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;

/** The app store list filtered by the name typed in the search box. */
public class AppSearchActivity extends AppStoreActivity {

	@Override
	public void findAllButton() {
		super.findAllButton();
		setTitle(R.string.ui_app_search);
		mobark_righttitle.setVisibility(View.GONE);
		EditText searchEdit = (EditText) findViewById(R.id.ui_edit);
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				show(s.toString().trim());
			}
		});
	}
}
