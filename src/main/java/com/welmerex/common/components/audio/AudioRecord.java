/*
 * Drives a press-to-record voice clip on top of AudioManager and reports volume level and the
 * finished file to an AudioListener. touchDown posts messages to a Handler that start a 100 ms
 * polling thread and arm a 60-second timeout; touchUp or touchCancel ends the take. Both the
 * timeout and touchUp can report completion, so the static isSend flag lets only the first one
 * reach the listener.
 */
package com.welmerex.common.components.audio;

import android.os.Handler;
import android.os.Message;

public class AudioRecord {

    public static interface AudioListener {
        public void onFinished(float time, String path);

        public void voice_change(int level);
    }

    private AudioListener mListener;

    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGE = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;
    private static final int MSG_TIME_OUT = 0x113;

    private static final int MAX_TIME = 60; // 60秒

    private boolean isRecording = false;
    private float mTime = 0f;
    private AudioManager mAudioManager;
    private AudioRecord mAudioRecord = null;
    /**
     * This flag is static, so every instance shares it. A timeout report sets it, and the next
     * touchUp or touchCancel clears it.
     */
    private static boolean isSend = false;

    private static final int STATE_NORMAL = 1;
    private boolean mReady;

    private AudioRecord() {
    }

    /**
     *
     * @param dir
     *            创建文件目录
     * @param mAudioListener
     */
    public AudioRecord(String dir, AudioListener mAudioListener) {
        setAudioListener(mAudioListener);

        mAudioManager = AudioManager.getInstance(dir);
        mReady = true;
        mAudioManager.prepareAudio();
    }

    public void setAudioListener(AudioListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Both messages go through mhandler, so the polling thread is started from the handler's
     * thread. The timeout fires there after 60 × 1000 = 60000 ms.
     */
    public void touchDown() {
        // 初始化
        mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        // 起一个定时
        mhandler.sendEmptyMessageDelayed(MSG_TIME_OUT, MAX_TIME * 1000);

    }

    public void touchUp() {
        mhandler.removeMessages(MSG_TIME_OUT);
        mAudioManager.release();

        // This consumes the flag left by a timeout, so each recording is reported once; a
        // recording that failed to start has no file and is not reported.
        if (isSend || mAudioManager.getCurrentFilePath() == null) {
            isSend = false;
        } else if (mListener != null) {
            mListener.onFinished(mTime, mAudioManager.getCurrentFilePath());
        }
        reset();
    }

    /**
     * Discards the take without reporting it. It also clears isSend, so an earlier timeout report
     * does not suppress the next take.
     */
    public void touchCancel() {
        mhandler.removeMessages(MSG_TIME_OUT);
        mAudioManager.cancel();
        isSend = false;
        reset();
    }

    /**
     * 录音完成后重置参数
     */
    private void reset() {
        isRecording = false;
        mReady = false;
        mTime = 0;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, and listener callbacks run on that thread.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AUDIO_PREPARED:
                isRecording = true;
                // 开启一个线程，改变音量
                new Thread(mGetVoiceLevelRunnable).start();
                break;

            case MSG_VOICE_CHANGE:
                mListener.voice_change(mAudioManager.getVoiceLevel(7));
                break;

            case MSG_TIME_OUT:
                if (mListener != null && mAudioManager.getCurrentFilePath() != null) {
                    isSend = true;
                    mListener.onFinished(MAX_TIME, mAudioManager.getCurrentFilePath());
                }
                break;

            }
        }
    };

    /**
     * 获取音量大小的线程
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {

            // mTime grows by 0.1 per pass, so 25 passes give about 2.5 seconds. It counts sleeps
            // rather than measured time, and the loop ends once reset clears isRecording.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };

}
