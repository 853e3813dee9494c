package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$23 implements Runnable {
    final GraffitiInstance instance;
    final String fileDir;
    final int fileId;
    final String fileName;

    GraffitiInstance$23(GraffitiInstance graffitiInstance, int fileId, String fileDir, String fileName) {
        this.instance = graffitiInstance;
        this.fileId = fileId;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        this.instance.mWebView.evaluateJavascript("javascript:Presentation.CurrentStatus()", new GraffitiInstance$23$1(this));
    }
}
