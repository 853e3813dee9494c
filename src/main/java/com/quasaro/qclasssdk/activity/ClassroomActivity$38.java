package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.obnelor.graffitiview.bean.ClockBean;
import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.obnelor.talklive.imsdk.base.IMHelper;
import com.quasaro.qclasssdk.R;

/**
 * 获取课件列表
 */
class ClassroomActivity$38 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;

    ClassroomActivity$38(final ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // With no files, page state falls back to page 1 of 10. mFileId and mFileDir keep their
        // previous values.
        if (this.this$0.mFileInfoList == null || this.this$0.mFileInfoList.size() == 0) {
            this.this$0.mCurrentPage = 1;
            this.this$0.mPageNums = 10;
        }
        else {
            // H5 files take precedence over paged files, and only the first entry of either list
            // is opened.
            if (this.this$0.mH5Lists.size() > 0) {
                this.this$0.mFileId = this.this$0.mH5Lists.get(0).getFileID();
                this.this$0.mFileDir = this.this$0.mH5Lists.get(0).getFileDir();
                this.this$0.mCurrentPage = 1;
                this.this$0.startWebMode(true);
            }
            else {
                this.this$0.mFileId = this.this$0.mFileInfoList.get(0).getFileID();
                this.this$0.mFileDir = this.this$0.mFileInfoList.get(0).getFileDir();
                this.this$0.mCurrentPage = 1;
                this.this$0.startWebMode(false);
                // An empty page count string defaults to 10; any other value must parse as an int.
                if (this.this$0.mFileInfoList.get(0).getPageNums().equals("")) {
                    this.this$0.mPageNums = 10;
                }
                else {
                    this.this$0.mPageNums = Integer.parseInt(this.this$0.mFileInfoList.get(0).getPageNums());
                }
            }
        }
        // Only the host shares the opened file, and only when mUserInfoList holds more than one
        // user.
        if (this.this$0.mUserID == this.this$0.mHostID && this.this$0.mUserInfoList.size() > 1) {
            if (this.this$0.isWebView) {
                this.this$0.mGraffitiInstance.switchAndShareWeb(String.valueOf(this.this$0.mFileId), this.this$0.mFileDir, this.this$0.mH5Lists.get(0).getFileName());
            }
            else {
                this.this$0.mGraffitiInstance.doSendCurrentFilePage(this.this$0.mFileDir, this.this$0.mFileId, this.this$0.mCurrentPage, this.this$0.mPageNums);
            }
            if (this.this$0.mRoomType == 1) {
                // After an IM reconnect the timer is not restarted and no start toast is shown.
                // The record service starts either way.
                if (!this.this$0.isIMReconnected) {
                    IMHelper.sendLiveData(EasyLiveHelper.doSendTimerCommand("timer", "start", 0));
                    final ClockBean clockBean = new ClockBean();
                    clockBean.setType("timer");
                    clockBean.setSubcommand("start");
                    // The local timer gets the same "start" command that was sent to the others.
                    this.this$0.setTimerDate(clockBean);
                    Toast.makeText(this.this$0, this.this$0.getResources().getString(R.string.course_detail_live_start_class), Toast.LENGTH_SHORT).show();
                }
                EasyLiveHelper.startRecordService();
            }
        }
    }
}
