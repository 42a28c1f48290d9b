package com.welmerex.mobileark.ui.activity.selector;

import com.gzcentaline.mobileark.R;

import java.text.DecimalFormat;
import java.util.Locale;

/** File sizes and type icons for the file picker and the chat's file messages. */
public class FileHelper {

	/** 512 -> "512B", 2048 -> "2.00KB", 3145728 -> "3.00MB". */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	/** The icon for a file suffix such as "jpg" or "docx". */
	public static int getImageBySuffix(String suffix) {
		String s = suffix == null ? "" : suffix.toLowerCase(Locale.US);
		if (s.equals("jpg") || s.equals("jpeg") || s.equals("png") || s.equals("gif")
				|| s.equals("bmp")) {
			return R.drawable.mobark_img_small_default;
		}
		if (s.equals("doc") || s.equals("docx") || s.equals("xls") || s.equals("xlsx")
				|| s.equals("ppt") || s.equals("pptx") || s.equals("pdf") || s.equals("txt")) {
			return R.drawable.mobark_doc_icon;
		}
		return R.drawable.mobark_info_file_file;
	}
}
