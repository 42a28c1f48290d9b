package com.welmerex.rtc.service.store.dataobj.content;

/**
 * Content of a voice message; voicelen is the length in seconds.
 */
public class VoiceContent extends MediaContent {
	public int voicelen;
	public String voiceslices;

	@Override
	public void setFileSlices(String slices) {
		this.voiceslices = slices;
	}
}
