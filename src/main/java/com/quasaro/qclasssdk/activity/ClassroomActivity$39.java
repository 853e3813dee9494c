/*
 * Refreshes the classroom's multi-video indicator from a captured dot count and selected index: it
 * rebuilds a row of small dots and sets a label naming the user whose video is shown. It reads the
 * activity's member list, user-id list and current video index, and rewrites the activity's
 * indicator layout and name text view.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.MemberInfo;
import com.quasaro.qclasssdk.utils.DensityUtil;

class ClassroomActivity$39 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;
    final /* synthetic */ int val$size;
    final /* synthetic */ int val$currentMultiVideoNum;

    ClassroomActivity$39(final ClassroomActivity this$0, final int val$size, final int val$currentMultiVideoNum) {
        this.this$0 = this$0;
        this.val$size = val$size;
        this.val$currentMultiVideoNum = val$currentMultiVideoNum;
    }

    @Override
    public void run() {
        // Rebuilt from scratch on each call. With size 0 or 1 the dots stay empty and the name
        // label stays GONE.
        this.this$0.mLlVideoIndicator.removeAllViews();
        this.this$0.mTvNameIndicator.setVisibility(View.GONE);
        if (this.val$size > 1) {
            this.this$0.mTvNameIndicator.setVisibility(View.VISIBLE);
            String s = "";
            // Name lookup is skipped when mUserType is 2 and the activity's current video index is
            // 0, so the label then stays blank.
            if (this.this$0.mUserType != 2 || this.this$0.mCurrentMultiVideoNum != 0) {
                for (final MemberInfo.ListBean listBean : this.this$0.mUserInfoList) {
                    // The id comes from mUserIdLists at the activity's own mCurrentMultiVideoNum,
                    // which must be a valid index; if several members match, the last match's name
                    // wins.
                    if (listBean.getUserid().equals(this.this$0.mUserIdLists.get(this.this$0.mCurrentMultiVideoNum))) {
                        s = listBean.getUsername();
                    }
                }
            }
            this.this$0.mTvNameIndicator.setText(s);
            for (int i = 0; i < this.val$size; ++i) {
                final ImageView imageView = new ImageView(this.this$0);
                // Each dot is 5dp square with a 5dp left gap, converted to pixels for the device
                // density.
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.this$0, 5.0f), DensityUtil.dip2px(this.this$0, 5.0f));
                layoutParams.leftMargin = DensityUtil.dip2px(this.this$0, 5.0f);
                // The blue dot follows the captured index, not the activity field: size 3 with
                // index 1 gives gray, blue, gray.
                if (i == this.val$currentMultiVideoNum) {
                    imageView.setImageResource(R.drawable.shape_indicator_blue);
                }
                else {
                    imageView.setImageResource(R.drawable.shape_indicator_gray);
                }
                this.this$0.mLlVideoIndicator.addView(imageView, layoutParams);
            }
        }
    }
}
