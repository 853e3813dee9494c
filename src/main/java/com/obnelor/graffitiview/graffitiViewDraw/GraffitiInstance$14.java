package com.obnelor.graffitiview.graffitiViewDraw;

import android.media.MediaPlayer;

class GraffitiInstance$14 implements MediaPlayer.OnPreparedListener {
    final  GraffitiInstance instance;
    final  float seekPosition;

    GraffitiInstance$14( GraffitiInstance graffitiInstance,  float seekPosition) {
        this.instance = graffitiInstance;
        this.seekPosition = seekPosition;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo((int) seekPosition);
        mediaPlayer.start();
        instance.mOnGraffitiHandleListener.onMusicOperation("play", instance.mediaPlayer.getCurrentPosition(), instance.mediaPlayer.getDuration());
        instance.uploadHandler.post(instance.mRunnable);
    }
}
