/*
 * Screen for creating a work circle. The user picks a picture by camera or album, has it cropped
 * to a 400x400 square in a fixed temp file, and sees it as a preview. Tapping the header's right
 * title checks the name and introduction, then uploads the picture list. When the upload succeeds,
 * the first returned file path is sent with the saved name and introduction to create the circle.
 * The chained handlers share the name, introduce and imagePath fields, and the progress bar stays
 * up from the upload until one of the final handlers hides it.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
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
 * 创建新工作圈
 *
 */
public class NewCircleActivity extends BaseActivity implements View.OnClickListener{
    private final CharSequence[] items = {
			Utils.getString(R.string.item_album),
			Utils.getString(R.string.item_photo)};
    private ImageView addPhoto;
    /**
     * File URI of the temp image. The camera and the crop both write to it, and setPicToView2
     * decodes the same path.
     */
    private Uri imageUri = null;
    private String IMAGE_FILE_LOCATION = null;
    private String faviconurl = null;
    private final static int MODIFYFACE_MSGNO = 0x1001;
    /**
     * Request code for the crop result; onActivityResult then reads the cropped file from
     * imageUri.
     */
    private static final int CHOOSE_BIG_PICTURE = 200;
    /**
     * Request code for the album pick, whose returned URI is sent on to the crop step.
     */
    private static final int CHOOSE_SELECT_PICTURE = 201;
    /**
     * Request code for the camera capture, whose output file is sent on to the crop step.
     */
    private static final int TAKE_BIG_PICTURE = 202;
    private Bitmap myBitmap;
	private String path = null;
	private ImageView add;
	private TextView addTv;
	private EditText circleName;
	private EditText circleIntroduce;
	private String name;
	private String introduce;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Local files handed to the upload. It stays empty until a crop result arrives and holds at
	 * most one entry, because setPicToView2 clears it before adding.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private static final int SEND_CIRCLE = 10001;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHeader();
        MAWorkGroupManager.getInstance().initFromLogin(getApplicationContext());
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mobark_icon_default)
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // One fixed file name, so each new picture overwrites the previous one.
        IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(this)+"tempcircleimage.jpg";// 用来存储头像的固定路径
		// Built from IMAGE_FILE_LOCATION so capture, crop and decode all point at the same file.
		imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
	}
	@Override
	public void initHandler(Message msg) {
		
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_new_workcircle);
	}

	/**
	 * Uses header views inherited from BaseActivity and makes the back arrow and right title
	 * clickable through onClick.
	 */
	private void setHeader(){
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		titleText.setText(Utils.getString(R.string.new_work_circle));
		mobark_righttitle.setText(Utils.getString(R.string.create_work_circle));
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setOnClickListener(this);
	}

	public void findAllButton(){
		super.findAllButton();
		circleName = (EditText)$(R.id.circle_name);
		circleIntroduce = (EditText)$(R.id.introduce_circle);
		addPhoto = (ImageView) $(R.id.iv_add_photo);
		add = (ImageView) $(R.id.iv_add);
		addTv = (TextView) $(R.id.iv_add_tv);
		addPhoto.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Checks run in order: empty name, name over 5 characters, empty introduction,
		// introduction over 20 characters. The first failure shows a toast and focuses that field.
		// For example, a 6-character name stops at the second check and no upload starts.
		if(v.equals(mobark_righttitle)){
			name = circleName.getText().toString();
			introduce = circleIntroduce.getText().toString();
			if(StringUtils.isEmpty(name)){
				showToast(R.string.circle_can_not_empty);
				circleName.requestFocus();
			}else if(name.length() > 5){
				showToast(R.string.please_name_work_circle_more);
				circleName.requestFocus();
			}else if(StringUtils.isEmpty(introduce)){
				showToast(R.string.please_introduce_work_circle);
				circleIntroduce.requestFocus();
			}else if(introduce.length() > 20){
				showToast(R.string.simple_introduce_work_circle_more);
				circleIntroduce.requestFocus();
			}else{
				showProgressBar();
				// The circle is created later in requestImageSuccessHandler because it needs the
				// server path of the uploaded image. That is why name and introduce are kept in
				// fields.
				MAWorkGroupManager.groupMultiFileUploadfornet(requestImageSuccessHandler, requestImageErrorHandler, imagePath);
			}
		}else if(v.equals(backImage)){
			// Asks before leaving; only the positive button finishes the activity, and cancel just
			// closes the dialog.
			new MessageDialog.Builder(NewCircleActivity.this)
			.setTitle(R.string.do_not_create_circle)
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
		}else if(v.equals(addPhoto)){
			showActionSheet();
		}
	}

	/**
	 * 选择拍照或相册作为工作圈图片来源
	 */
	public void showActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.addItems(new String[]{
				Utils.getString(R.string.item_photo),
				Utils.getString(R.string.item_album)});
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				// Position 0 is the camera, because the items are added as photo then album. The
				// camera writes its capture to imageUri.
				if (itemPosition == 0) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, TAKE_BIG_PICTURE);
				} else if (itemPosition == 1) {
					// Position 1 opens the album picker; the picked image URI comes back in the
					// result intent.
					Intent getImage = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					getImage.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									"tempcircleimage.jpg")));
					startActivityForResult(getImage, CHOOSE_SELECT_PICTURE);
				}
				// The sheet closes after either choice.
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealed;
		// The back key shows the same confirm dialog as the header back arrow and returns false;
		// other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new MessageDialog.Builder(NewCircleActivity.this)
			.setTitle(R.string.do_not_create_circle)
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
			dealed = false;
		} else {
			dealed = super.onKeyDown(keyCode, event);
		}
		return dealed;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码为成功时
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case CHOOSE_BIG_PICTURE:
				L.d("XXXXXXXXX", "CHOOSE_BIG_PICTURE: data = " + data);
				if (imageUri != null) {
					// The crop has written its output to imageUri, so the file is shown only when
					// that URI exists.
					setPicToView2();
				}
				break;
			case CHOOSE_SELECT_PICTURE:
				if(data != null){
					startPhotoZoom(data.getData());
				}
				break;
			case TAKE_BIG_PICTURE:
				L.d("XXXXXXXXX", "TAKE_BIG_PICTURE: data = " + data);
				// The capture was written to imageUri, so that file is cropped instead of reading
				// data.
				startPhotoZoom(imageUri);
				break;
			}
		}
	}
	
	// 将得到的图像进行显示
	private void setPicToView2() {
		// Decodes the cropped file; BitmapFactory.decodeFile returns null if the file is missing
		// or cannot be decoded.
		Bitmap bitmap = BitmapFactory
				.decodeFile(AppConstant.getFileRootPath(this)+"tempcircleimage.jpg");
		path = AppConstant.getFileRootPath(this)+"tempcircleimage.jpg";//得到拍照或者从相册选择的图片存储路径
		// Clearing first keeps a single image, so picking again replaces the old picture instead
		// of adding a second one.
		imagePath.clear();
		imagePath.add(path);
		myBitmap = bitmap;
		addPhoto.setImageBitmap(myBitmap);
		// Hides the add icon and its label once a real picture is shown.
		add.setVisibility(View.GONE);
		addTv.setVisibility(View.GONE);
	}
	
	/**
	 * 剪裁图片方法实现
	 * 
	 * @param uri 待剪裁的图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Crop intent for a 1:1 region scaled to 400x400. With return-data false the result is
		// written to imageUri instead of being returned in the intent. It comes back under
		// CHOOSE_BIG_PICTURE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);

		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}
	
	
	/**
	 * Ends the flow after a successful create call: hides the progress bar and shows a short toast
	 * (duration 0 is Toast.LENGTH_SHORT).
	 */
	private Handler requestCreateSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressBar();
			Toast.makeText(NewCircleActivity.this, "上传名称，简介成功", 0).show();
			super.handleMessage(msg);
		};
	};
	/**
	 * Ends the flow after a failed create call, with the same cleanup as the success case.
	 */
	private Handler requestCreateErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressBar();
			Toast.makeText(NewCircleActivity.this, "上传名称，简介失败", 0).show();
			super.handleMessage(msg);
		};
	};
	private Handler requestImageSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null result is treated as no image having been uploaded, so the flow stops here
			// and hides the progress bar.
			if(msg.obj == null){
				hideProgressBar();
				Toast.makeText(NewCircleActivity.this, "头像不能为空", 0).show();
			}else{
				Toast.makeText(NewCircleActivity.this, "上传图片成功", 0).show();
				// The result is cast to a list of uploaded files, and the first entry's server
				// path becomes the circle's picture for groupCreatfornet. The progress bar stays
				// visible until a create handler runs.
				List<UploadFileinfo> ufiles = (ArrayList<UploadFileinfo>) msg.obj;
				MAWorkGroupManager.groupCreatfornet(requestCreateSuccessHandler,
						requestCreateErrorHandler,
						name,
						introduce,
						ufiles.get(0).path,
						"",
						"");
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * A failed upload ends the flow before any create call is made.
	 */
	private Handler requestImageErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressBar();
			Toast.makeText(NewCircleActivity.this, "上传图片失败", 0).show();
			super.handleMessage(msg);
		};
	};
}
