/*
 * Applies a file-state result on the UI thread. Depending on status and type, it opens the file as
 * audio, as a paged document or as shared web content. It records the file in the activity's
 * catalog list and current-file fields, then stops the CheckFileDirTask. A failed result shows its
 * code as a toast and also stops the task. A successful result that matches no branch changes
 * nothing and leaves the task running.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;
import android.widget.Toast;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.CheckFileStateResultBean;

class ClassroomActivity$CheckFileDirTask$1$1 implements Runnable {
    final ClassroomActivity$CheckFileDirTask$1 this$2;
    final CheckFileStateResultBean val$fileStateBean;

    ClassroomActivity$CheckFileDirTask$1$1(ClassroomActivity$CheckFileDirTask$1 this$2, CheckFileStateResultBean fileStateBean) {
        this.this$2 = this$2;
        this.val$fileStateBean = fileStateBean;
    }

    @Override
    public void run() {
        if(this.val$fileStateBean.isResult()) {
            // Audio is accepted with a null status, while document and html types need status
            // "converted".
            if(this.val$fileStateBean.getFileStatus() == null && this.val$fileStateBean.getFileType() != null) {
                if(this.val$fileStateBean.getFileType().equals("audio")) {
                    ClassroomActivity.CheckFileDirTask task = this.this$2.this$1;
                    task.this$0.mCurrentPage = 1;
                    task.this$0.mPageNums = this.val$fileStateBean.getPageNums();
                    String fileID = this.val$fileStateBean.getFileID();
                    // A non-numeric file ID makes parseInt throw here, after mCurrentPage and
                    // mPageNums have already been set.
                    task.this$0.mFileId = Integer.parseInt(fileID);
                    task.this$0.mFileDir = this.val$fileStateBean.getFileDir();
                    String fileDir = task.this$0.mFileDir;
                    // Each catalog entry stores the page count as a string and starts at page 1.
                    task.this$0.mCatalogLists.add(new CatalogBean(task.fileName, fileDir, "" + task.this$0.mPageNums, 1, Integer.parseInt(fileID)));
                    task.this$0.mGraffitiInstance.doOpenFileCommand(fileID, task.fileName, task.this$0.mFileDir, task.this$0.mPageNums);
                    // Audio hides the drawing container and both page arrows and shows the music
                    // panel titled with the task's file name.
                    task.this$0.mGraffitiContainer.setVisibility(View.GONE);
                    task.this$0.mRlMusic.setVisibility(View.VISIBLE);
                    task.this$0.mLlMusicControl.setVisibility(View.VISIBLE);
                    task.this$0.mArrowRight.setVisibility(View.GONE);
                    task.this$0.mArrowLeft.setVisibility(View.GONE);
                    task.this$0.mMusicFileName = task.fileName;
                    task.this$0.mTvMusicName.setText(task.this$0.mMusicFileName);
                    task.stop();
                }
            } else if("converted".equals(this.val$fileStateBean.getFileStatus()) && this.val$fileStateBean.getFileType() != null) {
                if(this.val$fileStateBean.getFileType().equals("document")) {
                    ClassroomActivity.CheckFileDirTask task = this.this$2.this$1;
                    task.this$0.mCurrentPage = 1;
                    task.this$0.mPageNums = this.val$fileStateBean.getPageNums();
                    String fileID = this.val$fileStateBean.getFileID();
                    task.this$0.mFileId = Integer.parseInt(fileID);
                    task.this$0.mFileDir = this.val$fileStateBean.getFileDir();
                    String fileDir = task.this$0.mFileDir;
                    task.this$0.mCatalogLists.add(new CatalogBean(task.fileName, fileDir, "" + task.this$0.mPageNums, 1, Integer.parseInt(fileID)));
                    task.this$0.mGraffitiInstance.doOpenFileCommand(fileID, task.fileName, task.this$0.mFileDir, task.this$0.mPageNums);
                    // Fills pageTextString with 1 and the page count; for a 12-page document the
                    // arguments are 1 and 12.
                    String pageText = String.format(task.this$0.getResources().getString(R.string.pageTextString), new Object[]{Integer.valueOf(1), Integer.valueOf(task.this$0.mPageNums)});
                    task.this$0.mPageText.setText(pageText);
                    task.stop();
                } else if(this.val$fileStateBean.getFileType().equals("html")) {
                    ClassroomActivity.CheckFileDirTask task = this.this$2.this$1;
                    // Web mode is switched on first, before the state fields are set and the web
                    // content is opened.
                    task.this$0.startWebMode(true);
                    task.this$0.mFileDir = this.val$fileStateBean.getFileDir();
                    String fileID = this.val$fileStateBean.getFileID();
                    task.this$0.mCurrentPage = 1;
                    task.this$0.mPageNums = this.val$fileStateBean.getPageNums();
                    // Here the page text is built directly as current/total, for example "1/5",
                    // not from the pageTextString resource.
                    task.this$0.mPageText.setText(task.this$0.mCurrentPage + "/" + task.this$0.mPageNums);
                    task.this$0.mArrowLeft.setVisibility(View.GONE);
                    int visibility;
                    // With mPageNums 1, the test 1 >= 1 hides the right arrow (8). With 5 it stays
                    // visible (0).
                    if(task.this$0.mCurrentPage >= task.this$0.mPageNums) {
                        visibility = 8;
                    } else {
                        visibility = 0;
                    }

                    task.this$0.mArrowRight.setVisibility(visibility);
                    task.this$0.mFileId = Integer.parseInt(fileID);
                    //添加到目录列表
                    task.this$0.mCatalogLists.add(new CatalogBean(task.fileName, task.this$0.mFileDir, "" + task.this$0.mPageNums, 1, task.this$0.mFileId));

                    task.this$0.mGraffitiInstance.openAndShareWeb(fileID, task.this$0.mFileDir, task.this$0.mPageNums, task.fileName);

                    task.stop();
                }
            }
        } else {
            ClassroomActivity.CheckFileDirTask task = this.this$2.this$1;
            // The result's code string is shown as the toast text.
            Toast toast = Toast.makeText(task.this$0, this.val$fileStateBean.getCode(), Toast.LENGTH_SHORT);
            toast.show();
            task.stop();
        }

    }
}
