package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.Gson;
import com.welmerex.imsdk.network.IMCommNormalMessage;

/**
 * Reads the type and the content object of a Fhim message. The parsed object is kept in
 * msg.parsedObject, so each message is parsed once.
 */
public class ContentParser {

	private static final Gson gson = new Gson();

	/**
	 * 1 text, 2 image, 3 file, 4 voice, 5 location, 8 notice, 9 read receipt, 10 revoke, 0 other.
	 */
	public static int getMimeType(IMCommNormalMessage msg) {
		String mime = msg.mime;
		if ("txt".equals(mime)) {
			return 1;
		} else if ("image".equals(mime)) {
			return 2;
		} else if ("file".equals(mime)) {
			return 3;
		} else if ("voice".equals(mime)) {
			return 4;
		} else if ("loc".equals(mime)) {
			return 5;
		} else if ("notice".equals(mime)) {
			return 8;
		} else if ("system_readreply".equals(mime)) {
			return 9;
		} else if ("system_revise".equals(mime)) {
			return 10;
		}
		return 0;
	}

	public static ImageContent getImage(IMCommNormalMessage msg) {
		return parse(msg, ImageContent.class);
	}

	public static DocumentContent getDocument(IMCommNormalMessage msg) {
		return parse(msg, DocumentContent.class);
	}

	public static VoiceContent getVoice(IMCommNormalMessage msg) {
		return parse(msg, VoiceContent.class);
	}

	private static <T> T parse(IMCommNormalMessage msg, Class<T> type) {
		if (type.isInstance(msg.parsedObject)) {
			return type.cast(msg.parsedObject);
		}
		T content = gson.fromJson(msg.content, type);
		msg.parsedObject = content;
		return content;
	}
}
