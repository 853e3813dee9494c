/*
 * Records the microphone as mono AAC in an ADTS stream to filePath at sampleRate, and reports each
 * state change through the optional Handler. start and stop are synchronized on the instance and
 * share the recorder field, which is non-null exactly while a recording runs. Any failure releases
 * the recorder, so a later start can try again.
 */
package com.ralrano.utils;

import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Records the microphone into a file. The handler set with setHandle gets what = 0 when recording
 * has started, 1 when it has stopped, and 2 when it failed.
 */
public class RecMicToMp3 {

    private static final int MSG_REC_STARTED = 0;
    private static final int MSG_REC_STOPPED = 1;
    private static final int MSG_ERROR = 2;

    private final String filePath;
    private final int sampleRate;
    private Handler handler;
    private MediaRecorder recorder;

    public RecMicToMp3(String filePath, int sampleRate) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    /**
     * Does nothing while a recording is already running. The MediaRecorder calls keep the order
     * the platform requires: source before output format, format before encoder and output file,
     * and prepare before start.
     */
    public synchronized void start() {
        if (recorder != null) {
            return;
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(sampleRate);
            recorder.setAudioChannels(1);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            send(MSG_REC_STARTED);
        } catch (Exception e) {
            e.printStackTrace();
            release();
            send(MSG_ERROR);
        }
    }

    public synchronized void stop() {
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws a RuntimeException when no audio was captured, for example
            // when stop follows start too closely. The catch then releases the recorder and
            // reports what = 2 instead of 1.
            recorder.stop();
            release();
            send(MSG_REC_STOPPED);
        } catch (Exception e) {
            e.printStackTrace();
            release();
            send(MSG_ERROR);
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
