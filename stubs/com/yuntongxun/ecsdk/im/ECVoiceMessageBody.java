/* Stand-in for the Yuntongxun IM SDK (not served): a voice message body: the recorded file and its duration in seconds. */
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {
	private int duration;

	public ECVoiceMessageBody(File file, int duration) {
		setFileName(file.getName());
		setLocalUrl(file.getAbsolutePath());
		setLength(file.length());
		this.duration = duration;
	}

	public ECVoiceMessageBody(String localUrl) {
		setLocalUrl(localUrl);
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
