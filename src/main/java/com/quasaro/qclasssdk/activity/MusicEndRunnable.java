/*
 * Resets the classroom after media playback ends. It releases the player, clears the progress bar
 * and time labels, and blanks the remote video area. It then starts the 25-minute leave countdown
 * and sets the menu visibility for the current user and room type.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

import com.quasaro.qclasssdk.R;

class MusicEndRunnable implements Runnable {
    final ClassroomActivity classroomActivity;

    MusicEndRunnable(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public void run() {
        classroomActivity.mGraffitiInstance.musicRelease();
        classroomActivity.IsPlaying = false;
        classroomActivity.mSpbMusic.setProgress(0.0F);
        // Both labels return to 00:00, and the progress bar is set to 0, so no stale position is
        // shown.
        classroomActivity.mTvMusicCurrentTime.setText("00:00");

        classroomActivity.mTvMusicDuration.setText("00:00");
        classroomActivity.mFlRemoteVideoViewContainer.removeAllViews();


        // The placeholder depends on isVideoMode: the teacher image in video mode, the audio
        // background otherwise.
        classroomActivity.mFlRemoteVideoViewContainer.setBackgroundResource(classroomActivity.isVideoMode ? R.drawable.defautteacherimage : R.drawable.max_audio_background);


        //开始计时是否退出
        classroomActivity.mAnchorLeaveChannelTime = System.currentTimeMillis();
        // The leave timestamp is recorded first, then mLeaveChannealRunnable is posted 25 * 60 *
        // 1000 = 1,500,000 ms later.
        classroomActivity.timerHandler.postDelayed(classroomActivity.mLeaveChannealRunnable, 25 * 60 * 1000);
        // The stop-record countdown, with the same 1,500,000 ms delay, is scheduled only for user
        // type 2 in room type 1.
        if (classroomActivity.mUserType == 2 && classroomActivity.mRoomType == 1) {
            //开启倒计时是否关闭视频结束录制
            classroomActivity.timerHandler.postDelayed(classroomActivity.mStopRecordRunnable, 25 * 60 * 1000);
        }
        // The two calls are complementary. For user type 3, or type 2 outside room type 3,
        // showOrHideMenu gets false and frameLayoutMenu is shown; in every other case the reverse
        // happens.
        classroomActivity.showOrHideMenu(classroomActivity.mUserType == 3 || (classroomActivity.mUserType == 2 && classroomActivity.mRoomType != 3) ? false : true);
        classroomActivity.frameLayoutMenu.setVisibility(classroomActivity.mUserType == 3 || (classroomActivity.mUserType == 2 && classroomActivity.mRoomType != 3) ? View.VISIBLE : View.GONE);
    }
}
