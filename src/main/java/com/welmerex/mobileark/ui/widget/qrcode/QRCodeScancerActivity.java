package com.welmerex.mobileark.ui.widget.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;

/**
 * The QR code scanner of the H5 bridge. No barcode decoder is on the class path, so the code's
 * content is entered as text; it is returned as "result" with RESULT_OK (back cancels).
 */
public class QRCodeScancerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView hint = new TextView(this);
		hint.setText(R.string.w_qrcode_hint);
		final EditText input = new EditText(this);
		Button ok = new Button(this);
		ok.setText(R.string.item_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				Bundle bundle = new Bundle();
				bundle.putString("result", TextUtils.isEmpty(text) ? "error" : text);
				Intent data = new Intent();
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(hint);
		root.addView(input);
		root.addView(ok);
		setContentView(root);
	}
}
