/* Stand-in for the Yuntongxun IM SDK (not served): the chat manager. Voice recording is done on the device (MediaRecorder, AMR); sending (with the file's upload), downloading and the profile go to the IM relay of the stand-in server. */
package com.yuntongxun.ecsdk;

import android.media.MediaRecorder;

import com.google.gson.JsonObject;
import com.welmerex.standin.ImRelayClient;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Each relay-bound operation goes through ECDevice.call, which runs it on a background thread and
 * posts the listener callback to the main thread with ECDevice.answer. Success and failure both
 * arrive as an ECError: 200, or the relay's code. sendMessage sets the id and SENDING status
 * before it returns. It uploads a file body only while that body has no remote URL, then sends the
 * message JSON and stores the time the relay returns. Voice recording keeps the recorder, message
 * and start time in fields guarded by the instance lock. The 60-second timer only reports the
 * timeout and leaves stopping to the listener. stopVoiceRecording with no recording running still
 * posts onRecordingComplete.
 */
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

	/**
	 * Gives the message its id at once (as callers read it right after), then uploads its file, if
	 * it has one, with progress, and hands it to the relay; the listener hears the result.
	 */
	public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		if (message.getMsgId() == null) {
			message.setMsgId(UUID.randomUUID().toString());
		}
		message.setMsgStatus(ECMessage.MessageStatus.SENDING);
		ECDevice.call(new ECDevice.Call() {
			@Override
			public void run(ImRelayClient relay) throws IOException {
				if (message.getBody() instanceof ECFileMessageBody) {
					ECFileMessageBody body = (ECFileMessageBody) message.getBody();
					if (body.getRemoteUrl() == null) {
						File file = new File(body.getLocalUrl());
						byte[] data = Files.readAllBytes(file.toPath());
						if (body.getFileName() == null) {
							body.setFileName(file.getName());
						}
						body.setLength(data.length);
						body.setRemoteUrl(relay.upload(data, file.getName(), new ImRelayClient.Progress() {
							@Override
							public void onProgress(final int total, final int done) {
								ECDevice.answer(new Runnable() {
									@Override
									public void run() {
										if (listener != null) {
											listener.onProgress(message.getMsgId(), total, done);
										}
									}
								});
							}
						}));
					}
				}
				JsonObject req = new JsonObject();
				req.add("message", message.toJson());
				final long time = relay.call("send", req).get("time").getAsLong();
				ECDevice.answer(new Runnable() {
					@Override
					public void run() {
						message.setMsgTime(time);
						message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
						if (listener != null) {
							listener.onSendMessageComplete(new ECError(200, "success"), message);
						}
					}
				});
			}
		}, new ECDevice.ErrorAnswer() {
			@Override
			public void run(ECError error) {
				message.setMsgStatus(ECMessage.MessageStatus.FAILED);
				if (listener != null) {
					listener.onSendMessageComplete(error, message);
				}
			}
		});
	}

	/** Downloads the message's file from its remote URL to its local URL (an image's thumbnail path gets a copy). */
	public void downloadMediaMessage(final ECMessage message, final OnDownloadMessageListener listener) {
		ECDevice.call(new ECDevice.Call() {
			@Override
			public void run(ImRelayClient relay) throws IOException {
				ECFileMessageBody body = (ECFileMessageBody) message.getBody();
				byte[] data = relay.download(body.getRemoteUrl(), new ImRelayClient.Progress() {
					@Override
					public void onProgress(final int total, final int done) {
						if (total <= 0) {
							return;
						}
						ECDevice.answer(new Runnable() {
							@Override
							public void run() {
								listener.onProgress(message.getMsgId(), total, done);
							}
						});
					}
				});
				write(body.getLocalUrl(), data);
				if (body instanceof ECImageMessageBody && ((ECImageMessageBody) body).getThumbnailFileUrl() != null) {
					write(((ECImageMessageBody) body).getThumbnailFileUrl(), data);
				}
				ECDevice.answer(new Runnable() {
					@Override
					public void run() {
						listener.onDownloadMessageComplete(new ECError(200, "success"), message);
					}
				});
			}
		}, new ECDevice.ErrorAnswer() {
			@Override
			public void run(ECError error) {
				listener.onDownloadMessageComplete(error, message);
			}
		});
	}

	private static void write(String path, byte[] data) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Files.write(file.toPath(), data);
	}

	/** Sets the account's nick name on the relay (it goes with the account's messages). */
	public void setPersonInfo(final PersonInfo personInfo, final OnSetPersonInfoListener listener) {
		ECDevice.call(new ECDevice.Call() {
			@Override
			public void run(ImRelayClient relay) throws IOException {
				JsonObject req = new JsonObject();
				req.addProperty("nick", personInfo.getNickName() == null ? "" : personInfo.getNickName());
				relay.call("person", req);
				ECDevice.answer(new Runnable() {
					@Override
					public void run() {
						listener.onSetPersonInfoComplete(new ECError(200, "success"), 1);
					}
				});
			}
		}, new ECDevice.ErrorAnswer() {
			@Override
			public void run(ECError error) {
				listener.onSetPersonInfoComplete(error, 0);
			}
		});
	}

	public void getPersonInfo(final OnGetPersonInfoListener listener) {
		ECDevice.call(new ECDevice.Call() {
			@Override
			public void run(ImRelayClient relay) throws IOException {
				final PersonInfo info = new PersonInfo();
				info.setNickName(relay.call("person", new JsonObject()).get("nick").getAsString());
				ECDevice.answer(new Runnable() {
					@Override
					public void run() {
						listener.onGetPersonInfoComplete(new ECError(200, "success"), info);
					}
				});
			}
		}, new ECDevice.ErrorAnswer() {
			@Override
			public void run(ECError error) {
				listener.onGetPersonInfoComplete(error, null);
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
