/* Stand-in for the Yuntongxun IM SDK (not served): the chat manager. Voice recording is done on the device (MediaRecorder, AMR); sending, downloading and the profile need the IM relay server, which is not connected yet, so they answer with ECError.NOT_CONNECTED. */
package com.yuntongxun.ecsdk;

import android.media.MediaRecorder;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ECChatManager {
	private static final long MAX_RECORD_MILLIS = 60 * 1000;

	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	public interface OnDownloadMessageListener {
		void onDownloadMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	public interface OnSetPersonInfoListener {
		void onSetPersonInfoComplete(ECError error, int version);
	}

	public interface OnGetPersonInfoListener {
		void onGetPersonInfoComplete(ECError error, PersonInfo personInfo);
	}

	public interface OnRecordTimeoutListener {
		void onRecordingTimeOut(long duration);

		void onRecordingAmplitude(double amplitude);
	}

	public interface OnStopVoiceRecordingListener {
		void onRecordingComplete();
	}

	private MediaRecorder recorder;
	private ECMessage recording;
	private long recordStart;
	private Runnable recordTimeout;

	ECChatManager() {
	}

	/** Gives the message its id at once (as callers read it right after), then answers the send. */
	public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		if (message.getMsgId() == null) {
			message.setMsgId(UUID.randomUUID().toString());
		}
		ECDevice.MAIN.post(new Runnable() {
			@Override
			public void run() {
				message.setMsgStatus(ECMessage.MessageStatus.FAILED);
				if (listener != null) {
					listener.onSendMessageComplete(ECError.notConnected(), message);
				}
			}
		});
	}

	public void downloadMediaMessage(final ECMessage message, final OnDownloadMessageListener listener) {
		ECDevice.MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadMessageComplete(ECError.notConnected(), message);
			}
		});
	}

	public void setPersonInfo(PersonInfo personInfo, final OnSetPersonInfoListener listener) {
		ECDevice.MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetPersonInfoComplete(ECError.notConnected(), 0);
			}
		});
	}

	public void getPersonInfo(final OnGetPersonInfoListener listener) {
		ECDevice.MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPersonInfoComplete(ECError.notConnected(), null);
			}
		});
	}

	/** Records from the microphone into the local file of the message's voice body. */
	public synchronized void startVoiceRecording(ECMessage message, final OnRecordTimeoutListener listener) {
		ECFileMessageBody body = (ECFileMessageBody) message.getBody();
		File file = new File(body.getLocalUrl());
		file.getParentFile().mkdirs();
		MediaRecorder mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.MIC);
		mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mr.setOutputFile(file.getAbsolutePath());
		try {
			mr.prepare();
		} catch (IOException e) {
			mr.release();
			throw new IllegalStateException("voice recording could not start", e);
		}
		mr.start();
		recorder = mr;
		recording = message;
		recordStart = System.currentTimeMillis();
		recordTimeout = new Runnable() {
			@Override
			public void run() {
				listener.onRecordingTimeOut(System.currentTimeMillis() - recordStart);
			}
		};
		ECDevice.MAIN.postDelayed(recordTimeout, MAX_RECORD_MILLIS);
	}

	public synchronized void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
		if (recorder != null) {
			ECDevice.MAIN.removeCallbacks(recordTimeout);
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Stopped before any audio was written: the file stays empty.
			} finally {
				recorder.release();
			}
			ECFileMessageBody body = (ECFileMessageBody) recording.getBody();
			body.setLength(new File(body.getLocalUrl()).length());
			recorder = null;
			recording = null;
		}
		ECDevice.MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onRecordingComplete();
			}
		});
	}
}
