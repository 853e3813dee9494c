/*
 * Listener for the remarks request that parses the returned JSON into RemarksInfoBean and stores
 * either its remarks or the localized no-remarks string in mRoomRemarks.
 */
package com.quasaro.qclasssdk.activity;

import com.google.gson.Gson;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.RemarksInfoBean;
import com.quasaro.qclasssdk.utils.LogUtil;

class ClassroomActivity$8 implements OnGetRemarksListener {
    final ClassroomActivity this$0;

    ClassroomActivity$8(ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(String requestCmd) {
        LogUtil.e("getRemarks", requestCmd);
        // Gson is created lazily and cached on the activity, where the file-state callback reuses
        // the same field.
        if(this.this$0.mGson == null) {
            this.this$0.mGson = new Gson();
        }

        RemarksInfoBean remarksInfoBean = this.this$0.mGson.fromJson(requestCmd, RemarksInfoBean.class);
        if(remarksInfoBean.isResult()) {
            this.this$0.mRoomRemarks = remarksInfoBean.getRemarks();
        } else {
            this.this$0.mRoomRemarks = this.this$0.getResources().getString(R.string.course_whiteboard_no_remarks);
        }

    }

    @Override
    public void onFailure(String requestCmd) {
        // On failure mRoomRemarks keeps its previous value, and the response is only logged.
        LogUtil.e("getRemarks", requestCmd);
    }
}
