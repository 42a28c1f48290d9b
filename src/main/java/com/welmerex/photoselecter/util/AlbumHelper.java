/*
 * Queries MediaStore's external images, most recently modified first. Each row whose file still
 * exists is added to a bucket keyed by folder display name. Buckets keep the order in which each
 * folder is first met, so the folder with the newest image comes first. The list is built on first
 * request and reused until a refresh is asked for. init must run first, because the query uses the
 * resolver it stores.
 */
package com.welmerex.photoselecter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Reads the device's images from MediaStore, grouped by folder (bucket). */
public class AlbumHelper {

	private ContentResolver cr;
	private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * This is set after any build, even when the query returns no cursor, so an empty result is
	 * reused until a refresh.
	 */
	private boolean hasBuilt = false;

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DATE_MODIFIED };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					// The indices follow the columns array: 0 id, 1 file path, 2 bucket name, 3
					// size, 4 modified date.
					String path = cur.getString(1);
					// Rows whose file was deleted but is still indexed are skipped.
					if (path == null || !new File(path).exists()) {
						continue;
					}
					// A LinkedHashMap accepts a null key, so images with no bucket name share one
					// bucket.
					String bucketName = cur.getString(2);
					ImageBucket bucket = bucketList.get(bucketName);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucketList.put(bucketName, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cur.getString(0);
					item.imagePath = path;
					item.setSize(cur.getLong(3));
					item.setModifiedDate(cur.getLong(4));
					bucket.imageList.add(item);
					// count grows with each add, so it stays equal to imageList's size.
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		hasBuilt = true;
	}

	/** The folders with their images; refresh reads MediaStore again. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		// The outer list is a fresh copy on each call, but the buckets in it are the same objects
		// each time.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
