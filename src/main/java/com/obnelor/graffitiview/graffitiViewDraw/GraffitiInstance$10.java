package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$10 implements Runnable {
    final  GraffitiInstance instance;

    GraffitiInstance$10( GraffitiInstance graffitiInstance) {
        this.instance = graffitiInstance;
    }

    public void run() {
        instance.mGraffitiView.setScale(instance.mScale);
        float middleTransX = instance.mGraffitiView.toTransX(instance.mGraffitiView.getWidth() / 2,
                instance.mCenterXOnGraffiti);
        float middleTransY = instance.mGraffitiView.toTransY(instance.mGraffitiView.getHeight() / 2,
                instance.mCenterYOnGraffiti);
        instance.mGraffitiView.setTrans(middleTransX, middleTransY);
    }
}
