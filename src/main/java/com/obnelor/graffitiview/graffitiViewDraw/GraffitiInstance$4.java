/*
 * Message handler for the owning graffiti instance. Message 100 saves the current view's drawing
 * as JSON keyed by file and page, tears the view down, syncs the page number to the whiteboard
 * bean and the listener, and then rebuilds the view through initCreatView. Messages 10010 to 10012
 * report loading status, switch web mode over to image mode, and either schedule the uploaded
 * image to open, log progress, or show a failure toast. All of this state lives on the instance,
 * so these steps depend on its fields being set.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obnelor.graffitiview.bean.GraffitiPaintmsgBean;
import com.obnelor.graffitiview.bean.GraffitiPathPage;
import com.obnelor.graffitiview.bean.UpLoadPhotoResult;
import com.obnelor.graffitiview.util.Logger;

class GraffitiInstance$4 extends Handler {
    final GraffitiInstance instance;

    GraffitiInstance$4(GraffitiInstance instance) {
        this.instance = instance;
    }

    @Override
    public void handleMessage(Message msg) {
        String jsonString;
        // Codes not listed here are ignored, and each handled case returns without falling
        // through.
        switch (msg.what) {
            case 100:
                if (this.instance.mGraffitiView != null) {
                    Logger.errorTagged("graffiti", "size:" + this.instance.mGraffitiView.mPathStackBackup.size());
                    GraffitiPathPage graffitiPathPage = this.instance.mGraffitiView.getGraffitiPathPage();
                    // Key for one page's drawing, e.g. file id 12 on page 3 gives "12-3"; both the
                    // paint list and the page map are keyed by it.
                    String curPageString = graffitiPathPage.getFileid() + "-" + graffitiPathPage.getCurrentPage();
                    int i = 0;
                    // Drops earlier saved JSON for this page so a fresh snapshot can take its
                    // place.
                    while (i < this.instance.mGraffitiPaintData.size()) {
                        if (this.instance.mGraffitiPaintData.get(i).getFileId().equals(curPageString)) {
                            this.instance.mGraffitiPaintData.remove(i);
                        }
                        i++;
                    }
                    if (this.instance.mGraffitiPathPageMap.containsKey(curPageString)) {
                        this.instance.mGraffitiPathPageMap.remove(curPageString);
                    }
                    // With an empty backup stack, no snapshot is saved and the page's entries are
                    // removed instead.
                    if (this.instance.mGraffitiView.mPathStackBackup.size() > 0) {
                        /**获取offLineData,还有多少操作是RedoStack*/
                        int offLineStackSize = this.instance.mGraffitiView.mGraffitiOrderData.size() - this.instance.mGraffitiView.mPathStackBackup.size();
                        // Trims from the end so the order data matches the backup stack, e.g. 7
                        // orders with 5 backed up leaves the first 5.
                        for(i = 0;i < offLineStackSize;i++) {
                            this.instance.mGraffitiView.mGraffitiOrderData.remove(this.instance.mGraffitiView.mGraffitiOrderData.size() - 1);
                        }
                        jsonString = new com.google.gson.Gson().toJson(this.instance.mGraffitiView.mGraffitiOrderData);
                        // The snapshot is stored only when the teacher is on the same page, the
                        // room type is 1, the user is the anchor, or the user is the host;
                        // otherwise the page keeps no saved drawing.
                        if (this.instance.mTeacherCurrentPage == this.instance.mCurrentPage || this.instance.mRoomType == 1 || this.instance.mAnchor || GraffitiInstance.mUserID == this.instance.mHostID) {
                            this.instance.mGraffitiPaintData.add(new GraffitiPaintmsgBean(curPageString, jsonString));
                            this.instance.mGraffitiPathPageMap.put(curPageString, graffitiPathPage);
                        }
                    } else {
                        this.instance.mGraffitiPathPageMap.remove(curPageString);
                        this.instance.mGraffitiPaintData.remove(curPageString);
                    }
                    // The view reference is cleared and its layout emptied before initCreatView
                    // below builds a new one.
                    this.instance.mGraffitiView = null;
                    this.instance.mGraffitiLayout.removeAllViews();
                }
                // A pending page turn writes the current page into the whiteboard bean once and
                // then clears the flag.
                if (this.instance.isTurnPage && this.instance.mWhiteBoardBean != null) {
                    this.instance.mWhiteBoardBean.setCurrentpage(this.instance.mCurrentPage);
                    this.instance.isTurnPage = false;
                }
                // A null mFileID or "0" skips the page-number callback; any other value must parse
                // as an int, or NumberFormatException is thrown.
                if (this.instance.mFileID != null && !this.instance.mFileID.equals("0")) {
                    Logger.errorTagged("pageturn", this.instance.mCurrentPage + "||" + this.instance.mPageNums);
                    this.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.instance.mFileID), this.instance.mCurrentPage, this.instance.mPageNums);
                }
                // Runs on every message 100, even when no view existed.
                this.instance.initCreatView();
                return;
            case 101:
                // Only clears the turn flag; no view is rebuilt here.
                if (this.instance.isTurnPage)
                    this.instance.isTurnPage = false;
                return;
            case 10010:
                this.instance.mOnGraffitiHandleListener.onLoadingStatus(true);
                // In web mode the web view is marked hidden and the listener is told to switch to
                // IMG before the result is parsed.
                if (this.instance.isWebModeEnable) {
                    this.instance.isWebViewShow = false;
                    this.instance.mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
                }
                jsonString = (String) msg.obj;
                // msg.obj must be the JSON text of an UpLoadPhotoResult.
                final UpLoadPhotoResult result = new com.google.gson.Gson().fromJson(jsonString, UpLoadPhotoResult.class);

                /*
                 * 判断是否上传成功，加载图片到白板
                 * isresult = false 表示上传失败；
                 * */
                if (result.isResult()) {
                    // Opening is delayed 200 ms on uploadHandler through the nested runnable,
                    // which reads the file fields when it runs.
                    this.instance.uploadHandler.postDelayed(new GraffitiInstance$4$1(this, result), 200);
                }
                return;
            case 10011:
                Logger.errorTagged("上传", "上传进度：" + msg.arg1);
                int currentProgress = msg.arg1;
                // The progress value in arg1 is only logged; the listener gets a false loading
                // status on each update.
                this.instance.mOnGraffitiHandleListener.onLoadingStatus(false);
                return;
            case 10012:
                this.instance.mOnGraffitiHandleListener.onLoadingStatus(true);
                // Same mode switch as the result case, followed by a short failure toast.
                if (this.instance.isWebModeEnable) {
                    this.instance.isWebViewShow = false;
                    this.instance.mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
                }
                    Toast.makeText(this.instance.mContext, "Failed to upload", Toast.LENGTH_SHORT).show();
                    return;
            default:
                return;
        }
    }
}
