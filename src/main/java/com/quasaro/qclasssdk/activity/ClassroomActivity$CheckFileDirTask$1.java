/*
 * Callback for the file-state query of CheckFileDirTask. On success it parses the JSON into
 * CheckFileStateResultBean and posts it to the UI thread to be applied. On failure it logs and
 * stops the task.
 */
package com.quasaro.qclasssdk.activity;

import com.google.gson.Gson;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetTextBookStateListener;
import com.quasaro.qclasssdk.bean.CheckFileStateResultBean;
import com.quasaro.qclasssdk.utils.LogUtil;

class ClassroomActivity$CheckFileDirTask$1 implements OnGetTextBookStateListener {
    final ClassroomActivity.CheckFileDirTask this$1;

    ClassroomActivity$CheckFileDirTask$1(ClassroomActivity.CheckFileDirTask this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void getStateSuccess(final String filePath) {
        LogUtil.e("filestate", "success: " + filePath);
        if(this.this$1.this$0.mGson == null) {
            this.this$1.this$0.mGson = new Gson();
        }

        CheckFileStateResultBean fileStateBean = this.this$1.this$0.mGson.fromJson(filePath, CheckFileStateResultBean.class);
        // The view changes must run on the main thread, so the parsed bean is applied in a
        // Runnable passed to runOnUiThread.
        this.this$1.this$0.runOnUiThread(new ClassroomActivity$CheckFileDirTask$1$1(this, fileStateBean));
    }

    @Override
    public void getStateFailed(String requestCmd) {
        LogUtil.e("filestate", "error: " + requestCmd);
        // Failure stops the task without any message to the user.
        this.this$1.stop();
    }
}
