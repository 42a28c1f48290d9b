package com.welmerex.mobileark.pad.activity.message.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.mobileark.model.PhotoInfo;
import com.welmerex.mobileark.pad.adapter.message.album.PhotoGridPadAdapter;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.photoselecter.PhotoSelecter;
import com.welmerex.photoselecter.util.AlbumHelper;
import com.welmerex.photoselecter.util.ImageBucket;
import com.welmerex.photoselecter.util.ImageItem;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo album on a pad: the device's photos in a grid (PhotoGridPadAdapter), the picks in
 * PhotoInfo.selectedPaths, their preview in PhotoPreviewPadActivity. For a chat (fromChat) each
 * picked photo reaches the chat pane as a SENDPHOTO_RESULT; for other callers the paths come back
 * under request code PICK_PHOTOS in "img_callback".
 */
public class PhotoPadActivity extends Activity {
	/**
	 * The request code the caller's fragment sees for a non-chat pick, on success and on cancel.
	 */
	public static final int PICK_PHOTOS = 10101;
	/** The caller's answer, given the picks when the album sends or is left. */
	private static PhotoSelecter.PhotoSelectCallback callback;

	/**
	 * Grid data: one PhotoInfo per image path, filled once in onCreate in bucket order.
	 */
	private final List<PhotoInfo> mPhotos = new ArrayList<PhotoInfo>();
	private PhotoGridPadAdapter adapter;
	private TextView tvPreview;
	private TextView tvSend;
	private boolean fromChat;
	/**
	 * Original-quality choice. It starts false, changes only through a preview result, and reaches
	 * the callback as isOriginal.
	 */
	private boolean isHD;
	/**
	 * The most photos that can be picked. It defaults to 9 when the extra is missing and appears
	 * in the send button as count/maxSize.
	 */
	private int maxSize;

	public static void startThisForResult(final Fragment fragment, Context context, final boolean fromChat,
			int maxSize) {
		// Clearing the static pick list here makes every album session start with no picks.
		PhotoInfo.selectedPaths.clear();
		// The callback is static, so opening a second album before the first one answers replaces
		// the first caller's callback.
		callback = new PhotoSelecter.PhotoSelectCallback() {
					@Override
					public void onCancel() {
						// Chat callers get nothing on cancel; other callers get PICK_PHOTOS with
						// RESULT_CANCELED and null data.
						if (!fromChat) {
							fragment.onActivityResult(PICK_PHOTOS, Activity.RESULT_CANCELED, null);
						}
					}

					@Override
					public void onfinish(boolean isOriginal, List<String> paths, List<String> originalPaths) {
						if (fromChat) {
							// A chat gets one SENDPHOTO_RESULT per path, in pick order. Three
							// picks call onActivityResult three times, each with one PATH and the
							// same ORIGINAL flag.
							for (String path : paths) {
								Intent data = new Intent();
								data.putExtra("PATH", path);
								data.putExtra("ORIGINAL", isOriginal);
								fragment.onActivityResult(MessageChatPadFragment.SENDPHOTO_RESULT,
										Activity.RESULT_OK, data);
							}
						} else {
							Intent data = new Intent();
							// Other callers get all paths at once, as a copied string list under
							// PhotoSelecter.IMG_CALLBACK.
							data.putStringArrayListExtra(PhotoSelecter.IMG_CALLBACK, new ArrayList<String>(paths));
							fragment.onActivityResult(PICK_PHOTOS, Activity.RESULT_OK, data);
						}
					}
				};
		// Started with startActivity, not for a result, so the answer travels only through the
		// static callback.
		context.startActivity(new Intent(context, PhotoPadActivity.class).putExtra("fromChat", fromChat)
				.putExtra("maxSize", maxSize));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra counts as a chat pick.
		fromChat = getIntent().getBooleanExtra("fromChat", true);
		maxSize = getIntent().getIntExtra("maxSize", 9);
		AlbumHelper helper = new AlbumHelper();
		helper.init(this);
		// Every image of every bucket that AlbumHelper returns becomes one grid entry.
		for (ImageBucket bucket : helper.getImagesBucketList(true)) {
			for (ImageItem item : bucket.imageList) {
				PhotoInfo info = new PhotoInfo();
				info.setPath(item.imagePath);
				mPhotos.add(info);
			}
		}
		setContentView(R.layout.mobark_pad_activity_photo);
		tvPreview = (TextView) findViewById(R.id.tv_photo_preview);
		tvSend = (TextView) findViewById(R.id.tv_photo_send);
		adapter = new PhotoGridPadAdapter(this, mPhotos, maxSize);
		((GridView) findViewById(R.id.gv_photo)).setAdapter(adapter);
		findViewById(R.id.tv_photo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview gets a copy of the picks, the current quality and start position 0;
				// its answer comes back to onActivityResult under PHOTOPREVIEW.
				PhotoPreviewPadActivity.startThis(PhotoPadActivity.this, new ArrayList<String>(PhotoInfo.selectedPaths),
						isHD, fromChat, 0, maxSize);
			}
		});
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		refreshTvComment();
	}

	/** Shows the number of picked photos on the send and preview buttons, which need a pick. */
	public void refreshTvComment() {
		int count = PhotoInfo.selectedPaths.size();
		String send = getString(fromChat ? R.string.tv_photo_comment : R.string.tv_photo_upload);
		// With 2 of 9 picked, the send button shows its label plus "(2/9)"; with none it shows the
		// bare label and is disabled.
		tvSend.setText(count > 0 ? send + "(" + count + "/" + maxSize + ")" : send);
		tvSend.setEnabled(count > 0);
		tvPreview.setText(getString(R.string.tv_photo_preview) + (count > 0 ? "(" + count + ")" : ""));
		tvPreview.setEnabled(count > 0);
	}

	private void send() {
		if (callback != null) {
			// The callback gets a copy of the picks as paths and the live static list as
			// originalPaths.
			callback.onfinish(isHD, new ArrayList<String>(PhotoInfo.selectedPaths), PhotoInfo.selectedPaths);
		}
		// Cleared after use, so a second send or back press cannot answer the caller twice.
		callback = null;
		finish();
	}

	@Override
	public void onBackPressed() {
		// The cancel button routes here too, so it and the back key cancel the same way.
		if (callback != null) {
			callback.onCancel();
		}
		callback = null;
		finish();
	}

	/** The preview sends with its quality, or comes back with the picks it changed. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PhotoPreviewPadActivity.PHOTOPREVIEW && resultCode == RESULT_OK) {
			// Keeps the current quality if the preview sent no isHD; a RESULT_OK from the preview
			// sends at once.
			isHD = data.getBooleanExtra("isHD", isHD);
			send();
		}
		// Runs after every result, cancelled ones included, so picks changed in the preview show
		// in the grid and in the button counts.
		adapter.notifyDataSetChanged();
		refreshTvComment();
	}
}
