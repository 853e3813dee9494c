/*
 * Handles clicks on a draggable frame by showing or hiding the switch bar in the activity's video
 * texture fragment.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.easylive.interfaces.OnDragFrameLayoutClickListener;

/**
 * 显示或隐藏切换栏
 */
class ClassroomActivity$4 implements OnDragFrameLayoutClickListener {
    final /* synthetic */ ClassroomActivity this$0;

    ClassroomActivity$4(final ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onDragFrameLayoutClick(final boolean mIsAnchor) {
        // 0 and 8 are View.VISIBLE and View.GONE, so true shows the bar and false removes it from
        // layout.
        this.this$0.mVideoTextureFragment.mLlSwitch.setVisibility((mIsAnchor ? 0 : 8));
    }
}
