package com.welmerex.mobileark.model;

/**
 * A workbench banner: the image and what a tap opens (an http URL or "app://id:type").
 */
public class LogoInfo {

	private String logoImage;
	private String logoClick;

	public String getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public String getLogoClick() {
		return logoClick;
	}

	public void setLogoClick(String logoClick) {
		this.logoClick = logoClick;
	}
}
