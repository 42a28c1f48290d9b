/*
 * Copies a picture picked from the gallery into the app's file root and uploads it in two requests
 * on the same handler. A "checkindex" request comes first, then, when its answer allows, a
 * "client-image" request carrying the index the server returned. A local message starts each
 * request and the upload response moves the phase on, so type, index and fileid carry the state
 * between the two requests.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.event.more.LogFileUploadEvent;
import com.welmerex.mobileark.net.rsp.more.LogFileUpLoadRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Uploads a picture from the album to the server for support, in the two phases of the log upload
 * (AboutActivity): "checkindex" asks where to start, "client-image" sends the file from there and
 * gets the upload's number back.
 */
public class UploadPictureActivity extends BaseActivity {
	private static final int PICK_PICTURE = 1;
	/**
	 * Posted on the same handler that receives the HTTP responses, so it must not equal the
	 * response code handled below.
	 */
	private static final int UPLOAD_MSGNO = 0x1001;

	private Button pickBtn;
	private File picture;
	/**
	 * A fresh id for each picked picture, used for both requests.
	 */
	private String fileid;
	/**
	 * The current phase: "checkindex" first, then "client-image".
	 */
	private String type;
	/**
	 * The value from the last response, sent with the next request; it is empty for the check.
	 */
	private String index;

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.userpage_image_upload);
		pickBtn = (Button) findViewById(R.id.ui_button);
		pickBtn.setText(R.string.userpage_upload_pick);
		pickBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		pickBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PICTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or empty picks are ignored.
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// The name is fixed, so each pick overwrites the previous copy.
		picture = new File(AppConstant.getFileRootPath(this) + "uploadpicture.jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(picture);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Utils.closeQuietly(in);
			Utils.closeQuietly(out);
			// Removes a partial copy so that no broken file is left behind.
			picture.delete();
			showToast(e.toString());
			return;
		}
		// Each pick restarts the exchange with a new id, the check phase and an empty index.
		fileid = UUID.randomUUID().toString();
		type = "checkindex";
		index = "";
		getmHandler().sendEmptyMessage(UPLOAD_MSGNO);
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case UPLOAD_MSGNO:
			showProgressBar();
			LogFileUploadEvent req = new LogFileUploadEvent();
			req.setFileid(fileid);
			req.setFileName(picture.getName());
			// The length and path come from the copied file, so the copy must be complete before
			// this message is posted.
			req.setLength(picture.length());
			req.setIndex(index);
			req.setType(type);
			req.setLogZipPath(picture.getAbsolutePath());
			sendHttpMsg(req, new LogFileUpLoadRsp());
			break;
		case 1038:
			hideProgressBar();
			LogFileUpLoadRsp rsp = (LogFileUpLoadRsp) msg.obj;
			if (!rsp.isOK()) {
				showToast(rsp.getResultmessage());
				break;
			}
			index = rsp.getUpLoadIndex();
			if ("checkindex".equals(type)) {
				// An empty or "0" index ends the upload after the check, with no further request
				// and no message.
				if (StringUtils.isNotEmpty(index) && !"0".equals(index)) {
					type = "client-image";
					getmHandler().sendEmptyMessage(UPLOAD_MSGNO);
				}
			} else if (StringUtils.isNotEmpty(index)) {
				// A non-empty index after the send phase counts as done: the local copy is deleted
				// and the index is shown as the upload's number.
				picture.delete();
				showToast(getString(R.string.userpage_upload_done, index));
			} else {
				showToast(rsp.getResultmessage());
			}
			break;
		}
	}
}
