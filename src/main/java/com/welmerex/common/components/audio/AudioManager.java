package com.welmerex.common.components.audio;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * Records voice into .amr files in one directory, one recording at a time.
 */
public class AudioManager {

	private static AudioManager mInstance;

	private final String mDir;
	private MediaRecorder mMediaRecorder;
	private String mCurrentFilePath;

	private AudioManager(String dir) {
		mDir = dir;
	}

	/**
	 * The shared recorder; a call with another directory replaces it.
	 */
	public static synchronized AudioManager getInstance(String dir) {
		if (mInstance == null || !mInstance.mDir.equals(dir)) {
			mInstance = new AudioManager(dir);
		}
		return mInstance;
	}

	/**
	 * Starts recording into a new file.
	 */
	public void prepareAudio() {
		try {
			File dir = new File(mDir);
			dir.mkdirs();
			File file = new File(dir, UUID.randomUUID().toString() + ".amr");
			mCurrentFilePath = file.getAbsolutePath();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setOutputFile(mCurrentFilePath);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
		}
	}

	/**
	 * The current level scaled to 1..maxLevel; 1 while nothing is recorded.
	 */
	public int getVoiceLevel(int maxLevel) {
		if (mMediaRecorder != null) {
			try {
				return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
			} catch (Exception e) {
				// the recorder is not started
			}
		}
		return 1;
	}

	/**
	 * Stops recording and keeps the file.
	 */
	public void release() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * Stops recording and deletes the file.
	 */
	public void cancel() {
		release();
		if (mCurrentFilePath != null) {
			new File(mCurrentFilePath).delete();
			mCurrentFilePath = null;
		}
	}

	public String getCurrentFilePath() {
		return mCurrentFilePath;
	}
}
