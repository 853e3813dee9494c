package com.quasaro.qclasssdk.activity;

import com.quasaro.qclasssdk.utils.sort.SortUtils;

import java.util.Collections;

/**
 * 刷新视频指示器和成员列表
 */
class ClassroomActivity$40 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;

    ClassroomActivity$40(final ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.drawIndicator(this.this$0.mCurrentMultiVideoNum, this.this$0.mUserIdLists.size());
        // The member list is rebuilt only while it is open. Otherwise only the indicator is
        // redrawn.
        if (this.this$0.member_pressed) {
            this.this$0.mSourceDateList = SortUtils.filledData(this.this$0.mCharacterParser, this.this$0.mUserInfoList);
            // Sorted with the pinyin comparator before the adapter gets the new list.
            Collections.sort(this.this$0.mSourceDateList, this.this$0.mPinyinComparator);
            this.this$0.mSortMemberAdapter.updateListView(this.this$0.mSourceDateList);
        }
    }
}
