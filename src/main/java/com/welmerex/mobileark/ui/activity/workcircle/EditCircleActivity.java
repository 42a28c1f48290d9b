/*
 * Edits a work circle's name, introduction and cover image, starting from values passed in the
 * intent. The cover can be replaced by a camera shot or a gallery pick. Either source goes through
 * the system crop activity into one fixed file, and that file's path becomes the single upload
 * entry. Tapping OK validates the text, uploads imagePath, and then calls groupEditfornet with
 * either the uploaded path or the existing cover. Only a successful edit sets saved, which makes
 * finish return RESULT_OK with the new values. Every other exit returns no result.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.MessageDialog;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.UploadFileinfo;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页面
 */
public class EditCircleActivity extends BaseActivity implements
		View.OnClickListener {

	private final CharSequence[] items = { Utils.getString(R.string.item_album),
			Utils.getString(R.string.item_photo) };
	private EditText circleName;
	private EditText circleIntroduce;
	private String name;
	private String introduce;
	private String image;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView addPhoto;
	private ImageView add;
	private TextView addTv;
	public static final String EDIT_NAME = "edit_name";
	public static final String EDIT_REMARKS = "edit_remarks";
	public static final String EDIT_COVER = "edit_cover";
	public static final String EDIT_ID = "edit_id";

	private Uri imageUri = null;
	/**
	 * One fixed file under the app's root path is shared by the camera, the crop output and
	 * setPicToView2, so each new pick overwrites the previous one.
	 */
	private String IMAGE_FILE_LOCATION = null;
	private final static int CHOOSE_BIG_PICTURE = 200;
	private final static int CHOOSE_SELECT_PICTURE = 201;
	private final static int TAKE_BIG_PICTURE = 202;
	private String faviconurl = null;
	private String path = null;
	/**
	 * Holds at most one path: setPicToView2 clears it before adding.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private String id;
	private Bitmap myBitmap;
	/**
	 * The cover URL handed back to the caller, in full form with the server prefix.
	 */
	private String editPath;
	/**
	 * Set only by the edit success handler; finish checks it to decide whether to report
	 * RESULT_OK.
	 */
	private boolean saved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header views and the text fields used below are not looked up in this method; they
		// must already be set by findAllButton by the time super.onCreate returns.
		setHeader();
		Intent intent = getIntent();
		id = intent.getStringExtra(EDIT_ID);
		name = intent.getStringExtra(EDIT_NAME);
		image = intent.getStringExtra(EDIT_COVER);
		introduce = intent.getStringExtra(EDIT_REMARKS);
		// Starts as the incoming cover, so the caller gets the old cover back if it is never
		// replaced.
		editPath = image;

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.cacheInMemory(true).cacheOnDisk(true).build();

		IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(this)
				+ "editcircleimage.jpg";
		imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);

		circleName.setText(name);
		circleIntroduce.setText(introduce);
		ImageLoader.getInstance().displayImage(image, addPhoto, options);

	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_new_workcircle);
	}

	private void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		titleText.setText(Utils.getString(R.string.edit_work_circle));
		mobark_righttitle.setText(Utils.getString(R.string.item_ok));
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setOnClickListener(this);

	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		circleName = (EditText) $(R.id.circle_name);
		circleIntroduce = (EditText) $(R.id.introduce_circle);
		addPhoto = (ImageView) $(R.id.iv_add_photo);
		add = (ImageView) $(R.id.iv_add);
		addTv = (TextView) $(R.id.iv_add_tv);

		addPhoto.setOnClickListener(this);
		// The add icon and label are hidden because an existing cover is always shown here.
		add.setVisibility(View.GONE);
		addTv.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		if (v.equals(mobark_righttitle)) {
			// name and introduce are only refreshed here, so they hold what was last submitted
			// rather than what is on screen.
			name = circleName.getText().toString();
			introduce = circleIntroduce.getText().toString();
			// Rules: name must be non-empty and at most 5 characters, introduction non-empty and
			// at most 20, and each failure focuses the offending field.
			if (StringUtils.isEmpty(name)) {
				showToast(R.string.circle_can_not_empty);
				circleName.requestFocus();
			} else if (name.length() > 5) {
				showToast(R.string.please_name_work_circle_more);
				circleName.requestFocus();
			}  else if(StringUtils.isEmpty(introduce)){
				showToast(R.string.please_introduce_work_circle);
				circleIntroduce.requestFocus();
			}else if(introduce.length() > 20){
				showToast(R.string.simple_introduce_work_circle_more);
				circleIntroduce.requestFocus();
			}else{
				showProgressBar();
				// Upload runs even when no new image was picked; imagePath is then empty and the
				// success handler's null-object branch keeps the current cover.
				MAWorkGroupManager.groupMultiFileUploadfornet(
						requestImageSuccessHandler, requestImageErrorHandler,
						imagePath);
			}
		} else if (v.equals(backImage)) {
			// Leaving needs confirmation; cancelling the dialog does nothing and keeps the screen
			// open.
			new MessageDialog.Builder(this).setTitle(R.string.do_not_edit_circle)
			.setPositiveButton(R.string.item_ok,
					new MessageDialog.Builder.OnPositiveClickListener() {
						@Override
						public void onPositiveClick(View v) {
							finish();
						}
					}).setNegativeButton(R.string.item_cancel,
					new MessageDialog.Builder.OnNegativeClickListener() {
						@Override
						public void onNegativeClick(View v) {
						}
					}).create().show();
		} else if (v.equals(addPhoto)) {
			showActionSheet();
		}
	}

	public void showActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
		menuView.addItems(new String[] { Utils.getString(R.string.item_photo),
				Utils.getString(R.string.item_album) });
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				// Item 0 is the camera and item 1 the gallery; this order is separate from the
				// items field.
				if (itemPosition == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// The camera writes straight to imageUri, so onActivityResult crops that same
					// URI.
					startActivityForResult(intent, TAKE_BIG_PICTURE);
				} else if (itemPosition == 1) {
					Intent getImage = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					getImage.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									"editcircleimage.jpg")));
					// The gallery result is read from data.getData() in onActivityResult, not from
					// the EXTRA_OUTPUT file given here.
					startActivityForResult(getImage, CHOOSE_SELECT_PICTURE);
				}
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key gets the same discard confirmation as the header back button; other keys
		// get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new MessageDialog.Builder(this).setTitle(R.string.do_not_edit_circle)
					.setPositiveButton(R.string.item_ok,
							new MessageDialog.Builder.OnPositiveClickListener() {
								@Override
								public void onPositiveClick(View v) {
									finish();
								}
							}).setNegativeButton(R.string.item_cancel,
							new MessageDialog.Builder.OnNegativeClickListener() {
								@Override
								public void onNegativeClick(View v) {
								}
							}).create().show();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Flow: camera or gallery result goes to startPhotoZoom, and the crop result
		// (CHOOSE_BIG_PICTURE) goes to setPicToView2. Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_SELECT_PICTURE:
				// A gallery pick with no data is dropped without cropping.
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case CHOOSE_BIG_PICTURE:
				L.d("XXXXXXXXX", "CHOOSE_BIG_PICTURE: data = " + data);
				if (imageUri != null) {
					setPicToView2();
				}
				break;

			case TAKE_BIG_PICTURE:
				L.d("XXXXXXXXX", "TAKE_BIG_PICTURE: data = " + data);
				startPhotoZoom(imageUri);
				break;
			}
		}
	}

	/**
	 * Reads the cropped file from disk because the crop is started with return-data false, so no
	 * bitmap comes back in the intent.
	 */
	private void setPicToView2() {
		Bitmap bitmap = BitmapFactory.decodeFile(AppConstant
				.getFileRootPath(this) + "editcircleimage.jpg");
		path = AppConstant.getFileRootPath(this)
				+ "editcircleimage.jpg";
		imagePath.clear();
		imagePath.add(path);
		myBitmap = bitmap;
		addPhoto.setImageBitmap(myBitmap);
		add.setVisibility(View.GONE);
		addTv.setVisibility(View.GONE);
	}

	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		// With return-data false the crop is written to imageUri instead of being returned in the
		// intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Asks for PNG output even though the target file is named .jpg.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	/**
	 * 图片上传成功后调用接口
	 */
	private Handler requestImageSuccessHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A message without an object means no new file came back; the existing cover is kept.
			if(msg.obj == null){
				
				hideProgressBar();
				// A cover that starts with Constants.WGFILEURL is sent to the server without that
				// prefix, e.g. prefix + "g/c.png" becomes "g/c.png", while editPath keeps the full
				// URL for the caller.
				if (image.startsWith(Constants.WGFILEURL)) {
					editPath = image;
					image = image.replace(Constants.WGFILEURL, "");
				}
				Toast.makeText(EditCircleActivity.this, "头像不变", Toast.LENGTH_SHORT).show();
				MAWorkGroupManager.groupEditfornet(
					requestCreateSuccessHandler, requestCreateErrorHandler,
					name, introduce, image, id);
			}else{
				Toast.makeText(EditCircleActivity.this, "编辑图片成功", Toast.LENGTH_SHORT).show();
				// Only the first uploaded file is used: the server gets its bare path, and the
				// caller gets it with the WGFILEURL prefix.
				List<UploadFileinfo> ufiles = (ArrayList<UploadFileinfo>) msg.obj;
				editPath = Constants.WGFILEURL + ufiles.get(0).path;
				MAWorkGroupManager.groupEditfornet(
					requestCreateSuccessHandler, requestCreateErrorHandler,
					name, introduce, ufiles.get(0).path, id);
			}
					
			super.handleMessage(msg);
		}
	};

	private Handler requestImageErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			Toast.makeText(EditCircleActivity.this, "编辑图片失败", Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	};

	private Handler requestCreateSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			Toast.makeText(EditCircleActivity.this, "编辑名称，简介成功", Toast.LENGTH_SHORT)
					.show();
			// Must be set before finish so the overridden finish reports RESULT_OK.
			saved = true;
			finish();
			super.handleMessage(msg);
		}
	};

	private Handler requestCreateErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			// On failure the screen stays open with the entered values, so the user can retry.
			Toast.makeText(EditCircleActivity.this, "编辑名称，简介失败", Toast.LENGTH_SHORT)
					.show();
			super.handleMessage(msg);
		}
	};

	@Override
	public void finish() {
		// Every exit, including a confirmed discard, goes through this method. The caller
		// gets RESULT_OK with the current name, introduction and editPath only after a save.
		Intent intent = new Intent();
		intent.putExtra(EDIT_NAME, name);
		intent.putExtra(EDIT_REMARKS, introduce);
		intent.putExtra(EDIT_COVER, editPath);
		if (saved) {
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
}
