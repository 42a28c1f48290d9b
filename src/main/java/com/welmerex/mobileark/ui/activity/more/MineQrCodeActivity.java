/*
 * Builds the user's card string from the global account and company id, draws it as a 400-pixel QR
 * code with ZXing, and shows the same string under the code.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;

/** The user's card for others to add: a QR code of the account and company id, and the two as text. */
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
		// For account "user1" and company id "100", both the code and the text hold "user1@100".
		String card = Global.getInstance().getPersonInfo().getAccount() + "@"
				+ Global.getInstance().getSettinfo().getEcid();
		ImageView code = (ImageView) findViewById(R.id.ui_image);
		code.setVisibility(View.VISIBLE);
		code.setImageBitmap(qrCode(card, 400));
		TextView info = (TextView) findViewById(R.id.ui_text);
		info.setVisibility(View.VISIBLE);
		info.setText(card);
	}

	/** A size x size QR code of the text, black on white. */
	static Bitmap qrCode(String text, int size) {
		// RGB_565 is enough because the code uses only black and white.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
		try {
			// The encoder is given the bitmap's own width and height, so the loop below can read
			// the returned matrix one cell per pixel.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		} catch (WriterException e) {
			// On an encoding error the bitmap is still returned, but without the code drawn on it.
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void initHandler(Message msg) {
	}
}
