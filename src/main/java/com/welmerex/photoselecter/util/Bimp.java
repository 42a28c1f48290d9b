package com.welmerex.photoselecter.util;

import java.util.ArrayList;

/** The images picked so far, shared by the album, the preview and the chat that sends them. */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
