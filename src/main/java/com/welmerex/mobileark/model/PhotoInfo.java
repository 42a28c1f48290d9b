package com.welmerex.mobileark.model;

import java.util.ArrayList;

/**
 * A photo of the picker. selectedPaths holds the paths picked so far, shared by the picker
 * screens.
 */
public class PhotoInfo {

	public static ArrayList<String> selectedPaths = new ArrayList<String>();

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
