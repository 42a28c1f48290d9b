package com.welmerex.mobileark.ui.activity.more;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;

/** The user's card for others to add: photo, account and company id. */
public class MineQrCodeActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_qrcode_title);
		ImageView photo = (ImageView) findViewById(R.id.ui_image);
		photo.setVisibility(View.VISIBLE);
		imageLoader.displayImage(Global.getInstance().getImageUrl(GlobalSet.FACE_IMG_URL), photo);
		TextView info = (TextView) findViewById(R.id.ui_text);
		info.setVisibility(View.VISIBLE);
		info.setText(Global.getInstance().getPersonInfo().getAccount() + "@"
				+ Global.getInstance().getSettinfo().getEcid());
	}

	@Override
	public void initHandler(Message msg) {
	}
}
