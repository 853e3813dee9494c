package com.obnelor.graffitiview.graffitiViewDraw;

import android.media.MediaPlayer;

class GraffitiInstance$15 implements MediaPlayer.OnCompletionListener {
    final  GraffitiInstance instance;
    final  String key;

    GraffitiInstance$15( GraffitiInstance graffitiInstance,  String key) {
        this.instance = graffitiInstance;
        this.key = key;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
        if (instance.map.containsKey(key)) {
            instance.map.remove(key);
            instance.uploadHandler.removeCallbacks(instance.mRunnable);
            instance.mOnGraffitiHandleListener.onMusicOperation("stop", 0, 0);
        }
    }
}
