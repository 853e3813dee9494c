package com.quasaro.qclasssdk.activity;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.utils.LogUtil;

import java.util.Iterator;

/**
 * 有用户进入直播间
 */
class ClassroomActivity$41 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;
    final /* synthetic */ int val$uuid;

    ClassroomActivity$41(final ClassroomActivity this$0, final int i) {
        this.this$0 = this$0;
        this.val$uuid = i;
    }

    @Override
    public void run() {
        if (this.this$0.mRoomType == 3) {
            // Pre-increment, so the shown count already includes the new user.
            this.this$0.mTvMemberNumber.setText(this.this$0.getString(R.string.course_detail_member) + "(" + ++this.this$0.mMemberNumber + ")");
        }
        if (this.val$uuid == this.this$0.mHostID) {
            final long currentTimeMillis = System.currentTimeMillis();
            // The window is 1500000 ms, i.e. 25 minutes. A host return inside it cancels the
            // pending leave task; a later return restarts the channel and local video.
            if (currentTimeMillis - this.this$0.mAnchorLeaveChannelTime < 1500000L) {
                this.this$0.timerHandler.removeCallbacks(this.this$0.mLeaveChannealRunnable);
            }
            else {
                EasyLiveHelper.startLiveChannel();
                EasyLiveHelper.setupLocalVideo(this.this$0.mFlLocalVideoViewContainer, false);
            }
            // A return inside the same window also cancels the pending stop-record task. The
            // record service is started either way.
            if (this.this$0.mUserType == 2 && this.this$0.mRoomType == 1) {
                EasyLiveHelper.startRecordService();
                if (currentTimeMillis - this.this$0.mAnchorLeaveChannelTime < 1500000L) {
                    this.this$0.timerHandler.removeCallbacks(this.this$0.mStopRecordRunnable);
                }
            }
        }
        // Host or anchor resends the current file state so the newcomer sees the same page.
        if (this.this$0.mUserID == this.this$0.mHostID || this.this$0.mAnchor) {
            LogUtil.e("-----", "mFileId:" + this.this$0.mFileId + ",fileDir:" + this.this$0.mFileDir + ",mCurrentPage:" + this.this$0.mCurrentPage + ",mPageNums:" + this.this$0.mPageNums);
            if (this.this$0.isWebView) {
                String fileName = "";
                // Looks up the web file name by id, last match wins. It stays empty if no catalog
                // entry matches.
                for (Iterator iterator = this.this$0.mCatalogLists.iterator(); iterator.hasNext();) {
                    final CatalogBean catalogBean = (CatalogBean) iterator.next();
                    if (this.this$0.mFileId == catalogBean.getFileId()) {
                        fileName = catalogBean.getFileName();
                    }
                }
                this.this$0.mGraffitiInstance.sendCurrentWeb(this.this$0.mFileId, fileName, this.this$0.mFileDir);
            }
            else {
                this.this$0.mGraffitiInstance.doSendCurrentFilePage(this.this$0.mFileDir, this.this$0.mFileId, this.this$0.mCurrentPage, this.this$0.mPageNums);
            }
        }
    }
}
