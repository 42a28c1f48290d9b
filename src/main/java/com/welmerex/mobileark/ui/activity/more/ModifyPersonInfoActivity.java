/*
 * Shows the attribute handed over in "attr" in the shared edit field and sends the edited value to
 * the server from the title-bar button. It answers the caller with the updated attribute only when
 * the server response is OK. The attr field is shared by the click handler, which writes the new
 * value, and by initHandler, which returns it.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.event.more.ModifyUserAttributeEvent;
import com.welmerex.mobileark.net.obj.AttrOrderPojo;
import com.welmerex.mobileark.net.rsp.more.ModifyUserAttributeRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Edits one free-text attribute of the user's profile ("attr"); the title-bar button saves it on
 * the server (MODIFYUSERATTRIBUTE) and returns it as RESULT_OK, and the profile screen reloads.
 */
public class ModifyPersonInfoActivity extends BaseActivity {

	private AttrOrderPojo attr;
	private EditText valueEdit;

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		attr = (AttrOrderPojo) getIntent().getSerializableExtra("attr");
		// Without an attribute a generic title is used and the field starts empty.
		setTitle(attr != null ? attr.getAttrName() : getString(R.string.ui_modify_title));
		valueEdit = (EditText) findViewById(R.id.ui_edit);
		valueEdit.setVisibility(View.VISIBLE);
		valueEdit.setHint("");
		if (attr != null) {
			valueEdit.setText(attr.getAttrValue());
			// Puts the cursor after the current text.
			valueEdit.setSelection(valueEdit.length());
		}
		mobark_righttitle.setText(R.string.ui_save);
		mobark_righttitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = valueEdit.getText().toString().trim();
				// Empty values are refused, so an attribute cannot be cleared here.
				if (StringUtils.isEmpty(value)) {
					showToast(R.string.ui_modify_empty);
					return;
				}
				// With no attribute there is nothing to save, so the click does nothing.
				if (attr == null) {
					return;
				}
				// The value is set before the request, so a failed save leaves the new value in
				// attr without returning it; a second tap sends it again.
				attr.setAttrValue(value);
				showProgressBar();
				sendHttpMsg(new ModifyUserAttributeEvent(attr.getAttrId(), value), new ModifyUserAttributeRsp());
			}
		});
	}

	/** The value is returned only once the server saved it; the profile reloads from the server. */
	@Override
	public void initHandler(Message msg) {
		// Only responses of this type are handled. The progress bar shown on send is hidden here
		// in both outcomes.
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
