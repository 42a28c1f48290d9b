/*
 * Receives the attribute through actionStart, lists its range as single-choice rows, and sends the
 * tapped value to the server at once. initHandler answers the caller with the attribute once the
 * server accepts it. The attr field carries the chosen value from the click to the response.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.event.more.ModifyUserAttributeEvent;
import com.welmerex.mobileark.net.obj.AttrOrderPojo;
import com.welmerex.mobileark.net.rsp.more.ModifyUserAttributeRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;

/**
 * Picks the value of a profile attribute from its range, saves it on the server
 * (MODIFYUSERATTRIBUTE) and returns "attr" with the chosen value as RESULT_OK.
 */
public class SelectPersonInfoActivity extends BaseActivity {

	private AttrOrderPojo attr;

	public static void actionStart(Activity activity, int requestCode, AttrOrderPojo attr) {
		Intent intent = new Intent(activity, SelectPersonInfoActivity.class);
		intent.putExtra("attr", attr);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		attr = (AttrOrderPojo) getIntent().getSerializableExtra("attr");
		// The attribute is required here, because it is read without a null check.
		setTitle(attr.getAttrName());
		ListView listView = (ListView) findViewById(R.id.ui_list);
		listView.setVisibility(View.VISIBLE);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, attr.getRange()));
		// If the current value is not in the range, indexOf gives -1 and no row starts checked.
		int current = attr.getRange().indexOf(attr.getAttrValue());
		if (current >= 0) {
			listView.setItemChecked(current, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// There is no confirm step: a tap both picks and saves. The value is set before
				// the request, so a failure leaves it in attr without returning it.
				attr.setAttrValue(attr.getRange().get(position));
				showProgressBar();
				sendHttpMsg(new ModifyUserAttributeEvent(attr.getAttrId(), attr.getAttrValue()),
						new ModifyUserAttributeRsp());
			}
		});
	}

	/** The value is returned only once the server saved it; the profile reloads from the server. */
	@Override
	public void initHandler(Message msg) {
		// Only responses of this type are handled. The progress bar is hidden in both outcomes,
		// and on failure the list stays open for another pick.
		if (msg.what == 1068 && msg.obj instanceof ModifyUserAttributeRsp) {
			hideProgressBar();
			ModifyUserAttributeRsp rsp = (ModifyUserAttributeRsp) msg.obj;
			if (rsp.isOK()) {
				setResult(RESULT_OK, new Intent().putExtra("attr", attr));
				finish();
			} else {
				showToast(rsp.getResultmessage());
			}
		}
	}
}
