package com.welmerex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding and JPEG compression to a size limit (maxLength in KB).
 */
public class ImageUtil {

	/**
	 * Decodes the image at path, scaled down by powers of two to about width pixels wide
	 * (width <= 0 keeps the full size).
	 */
	public static Bitmap decodeBitmap(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (width > 0) {
			while (options.outWidth / (sampleSize * 2) >= width) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Re-encodes bitmap as JPEG, lowering the quality until it fits maxLength KB, and returns the result.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxLength) {
		byte[] data = compressToJpeg(bitmap, maxLength);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path, int maxLength) {
		byte[] data = compressToJpeg(bitmap, maxLength);
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			L.e("ImageUtil", "saveBitmapToFile " + path + ": " + e.getMessage());
		}
	}

	private static byte[] compressToJpeg(Bitmap bitmap, int maxLength) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (maxLength > 0 && baos.size() / 1024 > maxLength && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
