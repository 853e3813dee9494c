/*
 * Reports the media player's current position and total duration to the instance's graffiti
 * listener as a "play" operation, then queues the instance's mRunnable on uploadHandler.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$13 implements Runnable {
    final  GraffitiInstance instance;
    GraffitiInstance$13( GraffitiInstance graffitiInstance) {
        this.instance = graffitiInstance;
    }

    public void run() {
        instance.mOnGraffitiHandleListener.onMusicOperation("play", instance.mediaPlayer.getCurrentPosition(), instance.mediaPlayer.getDuration());
        // The delay is in milliseconds, so the queued runnable runs about 100 ms later.
        instance.uploadHandler.postDelayed(instance.mRunnable, 100);
    }
}
