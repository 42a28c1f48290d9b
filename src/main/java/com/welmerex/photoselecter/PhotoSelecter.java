/*
 * Builds and launches a photo picker, then delivers the selected image paths back to the caller. A
 * caller chains the setters, registers a callback with setCallBack, and calls show, which opens
 * WxAlbumActivity with the options as extras. The selection itself lives in the shared static list
 * Bimp.tempSelectBitmap. The static callbacks list is shared by all instances. The picker later
 * calls doCallBack with the callback index, and doCallBack either cancels, returns paths
 * unchanged, or compresses each image on a background task first.
 */
package com.welmerex.photoselecter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welmerex.photoselecter.ui.WxAlbumActivity;
import com.welmerex.photoselecter.util.Bimp;
import com.welmerex.photoselecter.util.ImageItem;
import com.welmerex.util.FileUtils;
import com.welmerex.util.IMUtil;
import com.welmerex.util.ImageUtil;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelecter {
	public static final String IMG_CALLBACK = "img_callback";
	public static final String ORIGINAL = "ORIGINAL";
	/**
	 * Default label for the send button, read from string resources when the instance is created.
	 */
	private String mSendingString = Utils
			.getString(R.string.tv_photo_comment);
	private boolean mShowCamera = false;
	private int mMaxSize = 9;
	private int mCallbackId = -1;
	private boolean mShowOriginal = true;
	private Activity mContext;
	/**
	 * Index in this list is the callback id passed through the intent. Used slots are set to null
	 * rather than removed, so earlier ids stay valid and the list only grows.
	 */
	final static List<PhotoSelectCallback> callbacks = new ArrayList<PhotoSelectCallback>();
	/**
	 * Static, so setCompressSize on any instance changes the target for every later compression.
	 */
	static int mCompressSize = 100;
	public interface PhotoSelectCallback {
		public void onCancel();

		public void onfinish(boolean flag,
				List<String> thumbnailPaths, List<String> originalPaths);
	}
	
	private PhotoSelecter(Activity context) {
		mContext = context;
	}
	public static PhotoSelecter creat(Activity context) {
		// Clears the shared selection so paths from an earlier picker session are not carried
		// over.
		Bimp.tempSelectBitmap.clear();
		return new PhotoSelecter(context);
	}
	/**
	 * 最大可选择图片数
	 * @param maxSize
	 * @return
	 */
	public PhotoSelecter setMaxSize(int maxSize) {
		mMaxSize = maxSize;
		return this;
	}
	/**
	 *  回调，用于接收图片信息
	 * @param callBack
	 * @return
	 */
	public PhotoSelecter setCallBack(PhotoSelectCallback callBack) {
		// Adding and reading size under one class lock keeps two concurrent registrations from
		// receiving the same index.
		synchronized (PhotoSelecter.class) {
			callbacks.add(callBack);
			mCallbackId = callbacks.size() - 1;
			return this;
		}
	}
	/**
	 * 发送按钮的字符串
	 * @param sendString
	 * @return
	 */
	public PhotoSelecter setSendingString(String sendString){
		mSendingString = sendString;
		return this;
	}
	/**
	 *  标识是否需要照相功能  true 支持 false 不支持
	 * @param ifShowCamera
	 * @return
	 */
	public PhotoSelecter setShowCamera(boolean ifShowCamera){
		mShowCamera = ifShowCamera;
		return this;
	}
	/**
	 * 之前选择的照片列表，用于预选择，如果没有不需要调用此方法
	 * @param selecteds
	 * @return
	 */
	public PhotoSelecter setSelectedPhotoPaths(List<String> selecteds){
		// Each path becomes a pre-selected ImageItem in the shared list; call this after creat,
		// which clears that list.
		for (String temp : selecteds) {
			ImageItem item = new ImageItem();
			item.imagePath = temp;
			item.isSelected = true;
			Bimp.tempSelectBitmap.add(item);
		}
		return this;
	}
	/**
	 * 标识需不需要原图选项
	 * @param showOriginal
	 * @return
	 */
	public PhotoSelecter setShowOriginal(boolean showOriginal) {
		mShowOriginal = showOriginal;
		return this;
	}
	/**
	 * 压缩至
	 * @param size 大小 默认 100kb
	 * @return
	 */
	public PhotoSelecter setCompressSize(int size) {
		mCompressSize = size;
		return this;
	}
	/**
	 * 显示
	 * @return
	 */
	public boolean show(){
		// Without a registered callback, doCallBack would have no slot to report to, so nothing is
		// launched.
		if (mCallbackId == -1) {
			L.e("PhotoSelecter", "set callback first");
			return false;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, WxAlbumActivity.class);
		intent.putExtra("maxsize", mMaxSize);
		intent.putExtra("showcamera", mShowCamera);
		intent.putExtra("sendingstring", mSendingString);
		intent.putExtra("callbackid", mCallbackId);
		intent.putExtra("showoriginal", mShowOriginal);
		// With the camera enabled, the picker is started for a result with request code 2;
		// otherwise it is started plainly.
		if (mShowCamera) {
			mContext.startActivityForResult(intent, 2);
		}else {
			mContext.startActivity(intent);
		}
		return true;
	}
	public static void doCallBack(boolean cancel, boolean original,
			final int callbackid) {
		// Each branch looks up the callback by index and then nulls its slot, so a second call
		// with the same id lands in the catch block. Each branch also clears the shared selection.
		if (cancel) {
			try {
				callbacks.get(callbackid).onCancel();
				callbacks.set(callbackid, null);
			} catch (Exception e) {
				L.e("PhotoSelecter", "callback missing");
			}
			Bimp.tempSelectBitmap.clear();
		} else if (original) {
			// For original images the same path list is passed as both the thumbnail and the
			// original list.
			ArrayList<String> callBackcallbackpaths = new ArrayList<String>();
			for (ImageItem item : Bimp.tempSelectBitmap) {
				callBackcallbackpaths.add(item.imagePath);
			}
			try {
				callbacks.get(callbackid).onfinish(
						true, callBackcallbackpaths, callBackcallbackpaths);
				callbacks.set(callbackid, null);
			} catch (Exception e) {
				L.e("PhotoSelecter", "callback missing");
			}
			Bimp.tempSelectBitmap.clear();
		} else {
			// Compression runs in doInBackground off the calling thread, and onPostExecute reports
			// the result on the thread AsyncTask uses for post-execution.
			AsyncTask<String, Integer, ArrayList<String>> newask = new AsyncTask<String, Integer, ArrayList<String>>() {

				private ArrayList<String> originalPathsCallBack = new ArrayList<String>();

				@Override
				protected ArrayList<String> doInBackground(
						String... params) {
					ArrayList<String> imgs = new ArrayList<String>();
					for (String photo : params) {
						originalPathsCallBack.add(photo);
						// Example: /sdcard/DCIM/a.jpg splits into 4 parts, so the output name is
						// the save path plus "DCIM" plus "a.jpg" joined with no separator.
						String[] photoCashName = photo.split("/");
						int size = photoCashName.length;
						Bitmap bitmap = BitmapFactory.decodeFile(photo);
						if (null != bitmap) {
							// mCompressSize is read when the task runs, not when doCallBack was
							// called.
							bitmap = ImageUtil.compressBitmap(bitmap,
									mCompressSize);
							StringBuffer sbFile = new StringBuffer();
							String sFile;
							// A path with no slash splits into one part, so only that part is
							// appended.
							if (size > 1) {
								sFile = sbFile
										.append(IMUtil
												.getImageSavePath())
										.append(photoCashName[size - 2])
										.append(photoCashName[size - 1])
										.toString();
							} else {
								sFile = sbFile
										.append(IMUtil
												.getImageSavePath())
										.append(photoCashName[size - 1])
										.toString();
							}
							File file = FileUtils
									.createNewFile(sFile);
							FileOutputStream out = null;
							try {
								out = new FileOutputStream(file);
								bitmap.compress(
										Bitmap.CompressFormat.JPEG,
										100, out);
								out.flush();
								out.close();
								// The output path is added only after a successful write; if
								// writing throws, this photo gets no thumbnail entry, so the two
								// lists can differ in length.
								imgs.add(sFile);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								Utils.closeQuietly(out);
							}
						} else {
							// A file BitmapFactory cannot decode is passed through with its
							// original path.
							imgs.add(photo);
						}
					}
					return imgs;
				}

				protected void onPostExecute(ArrayList<String> result) {
					final ArrayList<String> thumbnailPaths = new ArrayList<String>();
					thumbnailPaths.addAll(result);
					try {
						callbacks.get(callbackid).onfinish(
								true, thumbnailPaths,
								originalPathsCallBack);
						callbacks.set(callbackid, null);
					} catch (Exception e) {
						L.e("PhotoSelecter", "callback missing");
					}
					Bimp.tempSelectBitmap.clear();
				}
			};

			// Paths are copied out of the shared list before execute, so the task works on a
			// snapshot rather than on Bimp.tempSelectBitmap.
			ArrayList<String> callBackpaths = new ArrayList<String>();
			for (ImageItem item : Bimp.tempSelectBitmap) {
				callBackpaths.add(item.imagePath);
			}
			newask.execute(callBackpaths
					.toArray(new String[callBackpaths.size()]));
		}
	}
}
