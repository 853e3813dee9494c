package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;
import com.obnelor.talklive.imsdk.interfaces.OnIMCommandListener;

/**
 * 获取房间信息
 */
class ClassroomActivity$34 implements OnIMCommandListener {
    final /* synthetic */ ClassroomActivity this$0;

    ClassroomActivity$34(final ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Both callbacks post their work with runOnUiThread, since they update mTimerView.
     */
    @Override
    public void onSuccess(final CourseRoomInfo courseRoomInfo) {
        this.this$0.runOnUiThread(new ClassroomActivity$34$1(this, courseRoomInfo));
    }

    @Override
    public void onFailure(final String s) {
        this.this$0.runOnUiThread(new ClassroomActivity$34$2(this));
    }
}
