package com.welmerex.mcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Documents received in chats: hand a file to another app, or open a shared document.
 */
public class DocBiz {

	/** Offers the file at path to the other apps that can take it. */
	public static void forwardDoc(Context context, String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType(file.getName()));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		Intent chooser = Intent.createChooser(intent, file.getName());
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Opens a document shared from the document center (fileUrl) for viewing. docId: the
	 * document in the local document center, null for a shared link; fileFrom: who shared it.
	 */
	public static void forwardShareDetailActivity(Context context, String docId, String fileUrl,
			String fileFrom) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String mimeType(String name) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(name);
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		return type != null ? type : "*/*";
	}
}
