/*
 * Composes and publishes a work-circle post that is plain text, up to nine pictures, one recorded
 * video, or a location. The launch type read in initData decides which picker opens first. Results
 * from the circle list, location, camera and video screens come back through onActivityResult, and
 * the photo selector reports through onfinish; each updates the shared type field and the path
 * lists. Tapping the right title runs initMAWorkGroupManage: text and location posts publish at
 * once, while image and video posts first upload their files and then publish from handlerOk once
 * the upload message brings back the stored paths. The back key and the back image both open an
 * action sheet that either keeps the screen open or finishes it.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.FHGridView;
import com.welmerex.mobileark.ui.widget.msg.Emoji;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mobileark.ui.widget.msg.EmojiGridAdapter;
import com.welmerex.mobileark.ui.widget.msg.ViewPagerAdapter;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.UploadFileinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.photoselecter.PhotoSelecter;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowWorkCirleActivity extends BaseActivity implements View.OnClickListener,
		SimpleGridAdapter.OnImageDeleteListener,
		PhotoSelecter.PhotoSelectCallback {
	/**
	 * Request codes given to the launched screens; onActivityResult routes each result by these
	 * values, so each code must stay distinct.
	 */
	private final int WORK_CIRLE_LIST_RESQUEST = 0;
	private final int LOCATION_RESQUEST = 1;
	public static final int IMAGE_RESQUEST = 2;
	private final int VIDEO_RESQUEST = 3;
	private final int IMAGE_PREVIEW = 4;

	private List<String> mData;
	private SimpleGridAdapter simpleGridAdapter;

	private LinearLayout show_work_cirle_lay;
	private TextView work_cirle_name;
	private EditText work_cirle_edit;
	private ImageView foot_location_image_select, location_dele,
			foot_grid_view_image_select, foot_video_image_select,
			foot_face_image_select;
	private ImageView video_image;
	private Button video_playVideo;
	private TextView location_name;
	private FHGridView work_cirle_upload_gridview;
	/**
	 * location holds the display name and location_mars holds "latitude,longitude"; an empty
	 * location means none is chosen, which initMAWorkGroupManage checks.
	 */
	private String location = "", location_mars = "";
	private RelativeLayout video_lay;
	private LinearLayout foot_face_image_lay;

	// === 图片相关
	private PhotoSelecter photoSelecter;
	/**
	 * mSelectedPaths holds unprefixed thumbnail paths, and these are what an image post uploads;
	 * mSelectedOrignPaths holds the original paths, which are handed back to the selector as its
	 * selected set.
	 */
	private ArrayList<String> mSelectedPaths;
	private ArrayList<String> mSelectedOrignPaths;
	private String mPhotoPath;

	// === == 视频相关
	private String videoPath, thumbnailVideoPath;
	/**
	 * Thumbnail first, then video; handlerOk reads the upload results in this same order, index 0
	 * as the image and index 1 as the video.
	 */
	private ArrayList<String> videoPathList;

	public static final int TYPE_WORD = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_LOCATION = 4;

	/**
	 * Starts as text, is overwritten by the launch extra and then by each picker result, and
	 * decides both how the post is sent and which publish arguments are filled.
	 */
	private int type = TYPE_WORD;
	/**
	 * Default circle id, used only when no circle has been picked in the fragment or returned by
	 * the circle list.
	 */
	private String workCirleId = "c7bbd17e-1592-43c9-8144-5cd1d00e575f";

	// 表情控件
	private LinearLayout mLlEmojiDots;
	private ViewPager mVpEmoji;
	private List<View> mEmojiViews;
	private List<ImageView> mEmojiDotViews;
	private List<List<Emoji>> mEmojis;
	private EmojiConfigUtil mEmojiConversionUtil;

	/**
	 * The context is cast to Activity so a result can be returned, so a non-Activity context
	 * throws here; type should be one of the TYPE_ constants.
	 */
	public static void actionStart(Context mcontext, int type, int code) {
		Intent intent = new Intent(mcontext, ShowWorkCirleActivity.class);
		intent.putExtra("type", type);
		((Activity) mcontext).startActivityForResult(intent, code);
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initId must run before initData, which writes into the name view and footer icons.
		// initData also creates the emoji lists and mSelectedOrignPaths that initEmoji and
		// initGridView then use.
		this.setContentView(R.layout.activity_show_work_cirle);
		this.setSwipeBackEnable(false);// 关闭滑动关闭
		findAllButton();
		setHeader();
		initId();
		initData();
		initEmoji();
		initGridView();
	}

	private void setHeader() {
		this.backImage.setVisibility(View.VISIBLE);
		this.mobark_righttitle.setVisibility(View.VISIBLE);
		this.mobark_righttitle.setText(Utils.getString(R.string.tv_photo_comment));
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionSheet();
			}
		});
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar stays up until handlerOk receives message 2052 or 2053.
				showProgressBar();
				initMAWorkGroupManage();
			}
		});
	}

	private void initId() {
		show_work_cirle_lay = (LinearLayout) $(R.id.show_work_cirle_lay);
		work_cirle_name = (TextView) $(R.id.work_cirle_name);
		work_cirle_edit = (EditText) $(R.id.work_cirle_edit);
		foot_location_image_select = (ImageView) $(R.id.foot_location_image_select);
		work_cirle_upload_gridview = (FHGridView) $(R.id.work_cirle_upload_gridview);
		foot_grid_view_image_select = (ImageView) $(R.id.foot_grid_view_image_select);
		video_lay = (RelativeLayout) $(R.id.video_lay);
		foot_video_image_select = (ImageView) $(R.id.foot_video_image_select);
		foot_face_image_select = (ImageView) $(R.id.foot_face_image_select);
		location_name = (TextView) $(R.id.location_name);
		location_dele = (ImageView) $(R.id.location_dele);
		video_image = (ImageView) $(R.id.video_image);
		video_playVideo = (Button) $(R.id.video_playVideo);

		// 表情控件
		foot_face_image_lay = (LinearLayout) $(R.id.foot_face_image_lay);
		mLlEmojiDots = (LinearLayout) $(R.id.ll_msg_emoji_dots);
		mVpEmoji = (ViewPager) $(R.id.vp_msg_emoji);

		show_work_cirle_lay.setOnClickListener(this);
		foot_location_image_select.setOnClickListener(this);
		foot_grid_view_image_select.setOnClickListener(this);
		location_name.setOnClickListener(this);
		location_dele.setOnClickListener(this);
		foot_video_image_select.setOnClickListener(this);
		video_playVideo.setOnClickListener(this);
		foot_face_image_select.setOnClickListener(this);
	}

	@Override
	public void initLayout() {

	}

	private void initData() {
		mEmojiConversionUtil = EmojiConfigUtil.getInstance(this);
		mEmojiViews = new ArrayList<View>();
		mEmojiDotViews = new ArrayList<ImageView>();
		mEmojis = mEmojiConversionUtil.getEmojiLists();
		mSelectedOrignPaths = new ArrayList<String>();

		// A missing extra gives 0, which matches no case below, so the screen opens with no picker
		// and type stays 0.
		type = this.getIntent().getIntExtra("type", 0);
		// Only the first entry of the fragment's static selection list is used.
		if ((WorkCircleFragment.circleSelectList != null)
				&& (WorkCircleFragment.circleSelectList.size() > 0)) {
			WorkGroupinfo workGroupinfo = WorkCircleFragment.circleSelectList.get(0);
			workCirleId = workGroupinfo.id;
			work_cirle_name.setText(workGroupinfo.name);
		}
		switch (type) {
		case TYPE_WORD:
			ViewUtil.showKeyboard(work_cirle_edit);
			break;
		// Opening with images greys out and disables the video icon, and opening with video does
		// the same to the image icon, so one post never mixes media.
		case TYPE_IMAGE:
			photoSelecter();
			foot_video_image_select.setImageResource(R.drawable.footicon_video_un);
			foot_video_image_select.setEnabled(false);
			break;
		case TYPE_VIDEO:
			VideoRecordActivity.actionStart(this, "video",
					VIDEO_RESQUEST);
			foot_grid_view_image_select
					.setImageResource(R.drawable.footicon_image_un);
			foot_grid_view_image_select.setEnabled(false);
			break;
		case TYPE_LOCATION:
			LocationWorkCirleActivity.actionStart(this, LOCATION_RESQUEST);
			break;

		default:
			break;
		}
	}

	private void initEmoji() {
		// One seven-column GridView page per emoji list; clicking an item edits work_cirle_edit at
		// the cursor.
		for (int i = 0; i < mEmojis.size(); i++) {
			GridView gvPage = new GridView(this);
			EmojiGridAdapter adapter = new EmojiGridAdapter(this, mEmojis.get(i));
			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(7);
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(1);
			gvPage.setVerticalSpacing(1);
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(0);
			gvPage.setPadding(5, 0, 5, 0);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			gvPage.setGravity(Gravity.CENTER);
			gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Emoji item = (Emoji) parent.getItemAtPosition(position);

					int selection = work_cirle_edit.getSelectionStart();
					Editable editable = work_cirle_edit.getText();
					// Delete removes a whole bracketed emoji code in one step. For example, with
					// "hi[x]" and the cursor at 5, the character before it is "]",
					// lastIndexOf("[", 4) gives 2, and deleting 2 to 5 leaves "hi". Otherwise a
					// single character is removed.
					if (item.getId() == R.drawable.mobark_face_del_ico_dafeult) {// 如果点击了表情盘中的删除图标
						String text = editable.toString();
						if (selection > 0) {
							// This substring is the single character just before the cursor.
							String text2 = text.substring(selection - 1, selection);
							if ("]".equals(text2)) {
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								editable.delete(start, end);
								return;
							}
							editable.delete(selection - 1, selection);
						}
					}
					// Only items with text are inserted, as the span built by addEmoji, at the
					// cursor position read before any deletion.
					if (!TextUtils.isEmpty(item.getTxt())) {
						SpannableString spannableString = mEmojiConversionUtil
								.addEmoji(item.getId(), item.getTxt());
						editable.insert(selection, spannableString);
					}
				}
			});
			mEmojiViews.add(gvPage);
		}

		mVpEmoji.setAdapter(new ViewPagerAdapter(mEmojiViews));
		mVpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Dots are only toggled when there are two or more pages, which matches
				// initEmojiDots hiding the dot row for one page or none.
				int size = mEmojiDotViews.size();
				if (size > 1) {
					for (int i = 0; i < mEmojiDotViews.size(); i++) {
						if (i == arg0) {
							mEmojiDotViews.get(i).setSelected(true);
						} else {
							mEmojiDotViews.get(i).setSelected(false);
						}
					}
				}
			}
		});

		mVpEmoji.setCurrentItem(0);
		initEmojiDots();
	}

	/**
	 * Inflates one dot per emoji page in page order, so a dot's index equals the page index used
	 * in onPageSelected.
	 */
	private void initEmojiDots() {
		LayoutInflater inflater = LayoutInflater.from(this);
		int size = mEmojiViews.size();
		for (int i = 0; i < size; i++) {
			ImageView dot = (ImageView) inflater.inflate(R.layout.mobark_im_dot,
					null);
			mLlEmojiDots.addView(dot);
			mEmojiDotViews.add(dot);
		}
		if (size > 0) {
			mEmojiDotViews.get(0).setSelected(true);
		}
		if (size <= 1) {
			mLlEmojiDots.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_work_cirle_lay:
			WorkCirleListActivity.actionStart(this, WORK_CIRLE_LIST_RESQUEST);
			break;
		case R.id.video_playVideo:
			startActivity(new Intent(ShowWorkCirleActivity.this,
					VideoPlayFullScreenActivity.class));
			break;

		case R.id.location_name:
			LocationWorkCirleActivity.actionStart(this, LOCATION_RESQUEST);
			break;
		case R.id.location_dele:
			// Clearing both strings makes initMAWorkGroupManage stop treating the post as a
			// location post.
			location_dele.setVisibility(View.GONE);
			location_name.setText("显示位置");
			location = "";
			location_mars = "";
			break;
		case R.id.foot_location_image_select:
			LocationWorkCirleActivity.actionStart(this, LOCATION_RESQUEST);
			break;
		case R.id.foot_grid_view_image_select:
			photoSelecter();
			break;
		case R.id.foot_video_image_select:
			VideoRecordActivity.actionStart(this, "video",
					VIDEO_RESQUEST);
			break;
		case R.id.foot_face_image_select:
			// The keyboard is hidden first. If the emoji panel was showing, it closes and the
			// keyboard returns; if it was gone, the panel opens in the keyboard's place.
			ViewUtil.hideKeyboard(work_cirle_edit);
			if (foot_face_image_lay.getVisibility() == View.VISIBLE) {
				hideEmojiView();
				ViewUtil.showKeyboard(work_cirle_edit);
			} else if (foot_face_image_lay.getVisibility() == View.GONE) {
				showEmojiView();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Visibility is checked first, so the slide-in animation only plays when the panel really
	 * changes state.
	 */
	public void showEmojiView() {
		if (foot_face_image_lay.getVisibility() == View.GONE) {
			foot_face_image_lay.setVisibility(View.VISIBLE);
			foot_face_image_lay
					.setAnimation(AnimationUtils.loadAnimation(this,
							R.anim.mobark_im_push_bottom_in));
		}
	}

	/**
	 * Likewise, the slide-out animation only plays when the panel was visible.
	 */
	public void hideEmojiView() {
		if (foot_face_image_lay.getVisibility() == View.VISIBLE) {
			foot_face_image_lay.setVisibility(View.GONE);
			foot_face_image_lay.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.mobark_im_push_bottom_out));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case WORK_CIRLE_LIST_RESQUEST:
			// The circle-list result is applied whenever data is present, whatever the result
			// code.
			if (data != null) {
				WorkGroupinfo workGroupinfo = (WorkGroupinfo) data
						.getSerializableExtra("workGroupinfo");
				workCirleId = workGroupinfo.id;
				work_cirle_name.setText(workGroupinfo.name);
			}
			break;
		case LOCATION_RESQUEST:
			if (resultCode == Activity.RESULT_OK) {
				location = data.getStringExtra("name");
				// Bundle参数 LatLng纬度经度
				LatLng LatLng = data.getExtras()
						.getParcelable("LatLng");
				// Stored as "latitude,longitude", so a point at 23.1 and 113.3 becomes
				// "23.1,113.3".
				location_mars = LatLng.latitude + "," + LatLng.longitude;
				location_name.setText(location);
				location_dele.setVisibility(View.VISIBLE);
			}
			break;
		case IMAGE_RESQUEST:
			if (resultCode == Activity.RESULT_OK) {
				video_lay.setVisibility(View.GONE);
				// A camera shot is saved at this fixed temp path. A media-scanner broadcast
				// registers the file, and the path is added to mSelectedPaths before the grid is
				// rebuilt; the video area is hidden.
				mPhotoPath = Utils.getSysDirectory("im_files")
						+ "/temp/temp.jpg";
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile((new File(mPhotoPath))));
				this.sendBroadcast(intent);
				mSelectedPaths.add(mPhotoPath);
				type = TYPE_IMAGE;
				refreshGridView();
			}
			break;
		case VIDEO_RESQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// The video screen leaves its paths in static fields, which are read here. The
				// picture grid is hidden and the decoded thumbnail is shown in the video area.
				work_cirle_upload_gridview.setVisibility(View.GONE);
				thumbnailVideoPath = VideoPlayFullScreenActivity.thumbnailVideoPath;
				videoPath = VideoPlayFullScreenActivity.videoPath;
				videoPathList = new ArrayList<String>();
				videoPathList.add(thumbnailVideoPath);
				videoPathList.add(videoPath);
				Bitmap videoIconBitmap = BitmapFactory
						.decodeFile(thumbnailVideoPath);
				// drawable类型转换
				BitmapDrawable bd = new BitmapDrawable(getResources(),
						videoIconBitmap);
				video_lay.setVisibility(View.VISIBLE);
				video_image.setImageDrawable(bd);
				type = TYPE_VIDEO;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true), so the screen only closes through the action
		// sheet.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showActionSheet();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showDraftDialog() {
		// "保存" only dismisses the dialog and keeps the screen; "不保存" dismisses it and finishes the
		// activity.
		CustomDialog dialog = new CustomDialog.Builder(this)
				.setIconVisible(false).setMessage("是否保存草稿")
				.setMessageTxtGravity(Gravity.CENTER)
				.setNegativeButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("不保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				}).create();
		dialog.show();
	}

	public void showActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.setColor(true);
		menuView.addItems(1, new String[] { "保存草稿", "不保存" });
		// Position 0 only closes the sheet, so the draft choice keeps the screen open; position 1
		// finishes the activity.
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				switch (itemPosition) {
				case 0:
					menuView.dismissMenu();
					break;
				case 1:
					finish();
					break;
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	private void initGridView() {
		mData = new ArrayList<String>();
		mSelectedPaths = new ArrayList<String>();
		// The adapter is given mData and mSelectedOrignPaths; refreshGridView mutates mData in
		// place and then notifies the adapter.
		simpleGridAdapter = new SimpleGridAdapter(this,
				R.layout.work_cirle_simple_grid_item, mData, mSelectedOrignPaths);

		work_cirle_upload_gridview.setAdapter(simpleGridAdapter);
		simpleGridAdapter.setOnImageDeleteListener(this);

		work_cirle_upload_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
						// The last cell is treated as the add-picture entry. Any other cell opens
						// the preview over mSelectedPaths at that position.
						if (position == mData.size() - 1) {// 最后一个是增加图片的+号
							photoSelecter();
						} else {
							PicturePreviewActivity.actionStart(
									ShowWorkCirleActivity.this, mSelectedPaths,
									mSelectedPaths, position, IMAGE_PREVIEW, false);
						}
					}
				});
	}

	private void refreshGridView() {
		mData.clear();
		simpleGridAdapter.isShowAddPic(false);
		simpleGridAdapter.setSelectedOrignPaths(mSelectedOrignPaths);
		for (int i = 0; i < mSelectedPaths.size(); i++) {
			if (!mSelectedPaths.get(i).startsWith("file://")) {
				mData.add("file://" + mSelectedPaths.get(i));
			}
		}
		// Nine matches the selector's max size: below nine the footer image button stays enabled
		// and, from one to eight pictures, an extra trailing entry is added; at nine, no entry is
		// added and the button is disabled.
		if (mData.size() < 9) {
			if (mData.size() > 0) {
				mData.add("drawable://" + R.drawable.work_cirle_add_pic);
				simpleGridAdapter.isShowAddPic(true);
			}
			foot_grid_view_image_select
					.setImageResource(R.drawable.foot_photo_image_select);
			foot_grid_view_image_select.setEnabled(true);
		} else {
			foot_grid_view_image_select
					.setImageResource(R.drawable.footicon_image_un);
			foot_grid_view_image_select.setEnabled(false);
		}
		simpleGridAdapter.notifyDataSetChanged();
	}

	private void photoSelecter() {
		// The selector is created once and reconfigured on each call, so later changes to the
		// lists are always passed in before it is shown.
		if (photoSelecter == null) {
			photoSelecter = PhotoSelecter.creat(this);
		}
		photoSelecter.setMaxSize(9);
		photoSelecter.setSendingString("下一步");
		photoSelecter.setSelectedPhotoPaths(mSelectedOrignPaths);
		photoSelecter.setShowCamera(true);
		photoSelecter.setCallBack(this);
		photoSelecter.show();
	}

	@Override
	public void onImageDeleteClick(String path, String originalPath, int position) {
		mData.remove(path);
		String[] selectPathArray = path.split("//");
		mSelectedPaths.remove(selectPathArray[1]);
		mSelectedOrignPaths.remove(originalPath);
		simpleGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onfinish(boolean isOriginal, List<String> thumbnailPaths,
			List<String> originalPaths) {
		// The selector's lists replace the fields, and the casts expect ArrayList instances. An
		// empty selection leaves type unchanged.
		mSelectedPaths = (ArrayList<String>) thumbnailPaths;
		mSelectedOrignPaths = (ArrayList<String>) originalPaths;
		if (!mSelectedPaths.isEmpty()) {
			type = TYPE_IMAGE;
		}
		refreshGridView();
	}

	// 接收消息结果处理类
	private Handler handlerOk = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 2052 hides the progress bar and closes the screen, 2053 only hides it, and 2068
			// carries the list of uploaded files in msg.obj.
			case 2052:
				hideProgressBar();
				finish();
				break;
			case 2053:
				hideProgressBar();
				break;
			case 2068:
				List<UploadFileinfo> ufiles = (ArrayList<UploadFileinfo>) msg.obj;
				StringBuffer imageName;
				switch (type) {
				case TYPE_WORD:
					break;
				case TYPE_IMAGE:
					imageName = new StringBuffer();
					for (UploadFileinfo uploadFileinfo : ufiles) {
						imageName.append(uploadFileinfo.path).append(",");
					}
					imageName.toString();
					// The paths are joined with commas and the trailing comma is dropped, so "a",
					// "b" becomes "a,b"; at least one upload result is needed here.
					String imageFileName = imageName.substring(0, imageName.length()-1);
					// handlerOk is passed for both handlers, so the publish reply comes back to
					// this same handler.
					MAWorkGroupManager.otherPublishfornet(handlerOk, handlerOk,
							workCirleId, "0", work_cirle_edit.getText().toString(),
							"" + type, imageFileName, location, "", location_mars,
							"", "", "", "");
					break;
				case TYPE_VIDEO:
					// Relies on the order set in videoPathList: the thumbnail upload first, then
					// the video.
					String videoImageName = ufiles.get(0).path;
					String videoFileName = ufiles.get(1).path;
					MAWorkGroupManager.otherPublishfornet(handlerOk, handlerOk,
							workCirleId, "0", work_cirle_edit.getText().toString(),
							"" + type, "", location, "", location_mars,
							videoImageName, videoFileName, "", "");
					break;
				case TYPE_LOCATION:
					break;
				}
				break;
			default:
				break;
			}
		};
	};

	private void initMAWorkGroupManage() {
		// 传地址和端口号
		MAWorkGroupManager.getInstance().initFromLogin(this.getApplicationContext());

		// A chosen location with no attached media sets the location type, so the request goes
		// straight to publish with no file upload.
		if(!TextUtils.isEmpty(location) && type != TYPE_IMAGE && type != TYPE_VIDEO){
			type = TYPE_LOCATION;
		}
		// Text and location posts publish at once. Image and video posts only upload here, and
		// publishing follows in handlerOk when message 2068 arrives.
		switch (type) {
		case TYPE_WORD:
			MAWorkGroupManager.otherPublishfornet(handlerOk, handlerOk,
					workCirleId, "0", work_cirle_edit.getText().toString(),
					"" + type, "", location, "", location_mars, "", "", "", "");
			break;
		case TYPE_IMAGE:
			MAWorkGroupManager.groupMultiFileUploadfornet(handlerOk, handlerOk,
					mSelectedPaths);
			break;
		case TYPE_VIDEO:
			MAWorkGroupManager.groupMultiFileUploadfornet(handlerOk, handlerOk,
					videoPathList);
			break;
		case TYPE_LOCATION:
			MAWorkGroupManager.otherPublishfornet(handlerOk, handlerOk,
					workCirleId, "0", work_cirle_edit.getText().toString(),
					"" + type, "", location, "", location_mars, "", "", "", "");
			break;
		}
	}
}
