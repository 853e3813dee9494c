/*
 * Decodes one incoming classroom message and applies it to the ClassroomActivity's state and
 * views. The raw text is passed through EasyLiveHelper.processMsg, parsed as JSON, and dispatched
 * twice. The first dispatch uses its "type" field (media, timer, sharescreen, reconnect). The
 * second uses its "subcommand" field for host changes, likes, removal, talk limits, mode switches
 * and mic or camera toggles. The first stage feeds the second: the media switch value read into
 * onOrOffSwitch is what the mic and camera branches compare. Any parse or lookup error sends the
 * rest of the message to the catch block, which only prints the stack trace.
 */
package com.quasaro.qclasssdk.activity;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.ClockBean;
import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.obnelor.talklive.imsdk.bean.ReconnectIMBean;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.adapter.SortMemberAdapter;
import com.obnelor.talklive.imsdk.bean.MemberInfo;
import com.quasaro.qclasssdk.bean.OperationMenuBean;
import com.quasaro.qclasssdk.bean.ShareScreenInfoBean;
import com.quasaro.qclasssdk.utils.sort.SortUtils;

import java.util.Collections;

import org.json.JSONObject;

class ChatMessageRunnable implements Runnable {
    /**
     * The activity whose fields this runnable reads and changes directly; apart from the message
     * text, the runnable keeps no state of its own.
     */
    final ClassroomActivity classroomActivity;
    /**
     * The raw message text as received; it is only interpreted inside run().
     */
    final String data;

    ChatMessageRunnable(ClassroomActivity classroomActivity, String str) {
        this.classroomActivity = classroomActivity;
        this.data = str;
    }

    public void run() {
        // The helper's output, not the raw data, is what gets parsed as JSON below.
        String processMsg = EasyLiveHelper.processMsg(data);
        // The activity's Gson instance is created on first use and then reused for every later
        // message.
        if (classroomActivity.mGson == null) {
            classroomActivity.mGson = new Gson();
        }
        String type;
        try {
            String subcommand;
            JSONObject js = new JSONObject(processMsg);
            type = js.getString("type");
            // Stays empty unless the type is media, in which case the mic and camera branches
            // match neither on nor off and change no state.
            String onOrOffSwitch = "";
            if (type.equals("media")) {
                onOrOffSwitch = js.getString("switch");
            } else if (type.equals("timer")) {
                // A timer message shows the class-started toast and passes the whole JSON object,
                // re-read as a ClockBean, to setTimerDate.
                Toast.makeText(classroomActivity, classroomActivity.getResources().getString(R.string.course_detail_live_start_class), Toast.LENGTH_SHORT).show();
                ClockBean clockBean = classroomActivity.mGson.fromJson(js.toString(), ClockBean.class);
                classroomActivity.setTimerDate(clockBean);
            } else if (type.equals("sharescreen")) {
                ShareScreenInfoBean.MessageBean messageBean = classroomActivity.mGson.fromJson(js.toString(), ShareScreenInfoBean.MessageBean.class);
                // Open with a non-empty liveurl starts playback, close stops the stream, and an
                // open with an empty URL or any other subcommand does nothing.
                if (messageBean.getSubcommand().equals("open")) {
                    String liveurl = messageBean.getLiveurl();
                    if (!TextUtils.isEmpty(liveurl)) {
                        classroomActivity.playVideoStream(liveurl);
                    }
                } else if (messageBean.getSubcommand().equals("close")) {
                    classroomActivity.stopVideoStream();
                }
            } else if (type.equals("reconnect")) {
                ReconnectIMBean.MessageBean messageBean = classroomActivity.mGson.fromJson(js.toString(), ReconnectIMBean.MessageBean.class);
                int id = messageBean.getUserid();
                // The account string is split on a colon or an at-sign and the second piece is
                // kept; for example "x:abc@y" yields "abc". A string with no separator has no
                // piece at index 1 and ends in the catch block.
                String account = messageBean.getUseraccount().split(":|@")[1];
                // The host's own reconnect is announced to everyone. Another user's reconnect is
                // announced only in room type 1, or in room type 2 when the local user is the
                // host.
                if (id == classroomActivity.mHostID) {
                    Toast.makeText(classroomActivity, classroomActivity.getResources().getString(R.string.course_detail_teacher_reconnect), Toast.LENGTH_SHORT).show();
                } else if (classroomActivity.mRoomType == 1 || (classroomActivity.mRoomType == 2 && classroomActivity.mUserID == classroomActivity.mHostID)) {
                    Toast.makeText(classroomActivity, account + classroomActivity.getResources().getString(R.string.course_detail_user_reconnect), Toast.LENGTH_SHORT).show();
                }

            }
            // This field is read for every message type, so a message without a subcommand stops
            // here, after any type-specific handling above has already run.
            subcommand = js.getString("subcommand");

            // Messages without a userid keep 0, which the user-matching branches below compare
            // like any other id.
            int userId = 0;
            if (js.has("userid")) {
                userId = js.getInt("userid");
            }

            // On a host change, the addressed user starts local video in the remote container,
            // records itself as anchor and shows mContainer. Every other user clears mAnchor and
            // hides mContainer. mAnchorID is updated only on the new anchor's side.
            if (subcommand.equals("changehost")) {
                if (userId == classroomActivity.mUserID) {
                    EasyLiveHelper.setupLocalVideo(classroomActivity.mFlRemoteVideoViewContainer, false);
                    classroomActivity.mAnchorID = userId;
                    classroomActivity.mAnchor = true;
                    classroomActivity.showOrHideMenu(false);
                    classroomActivity.mContainer.setVisibility(View.VISIBLE);
                } else {
                    classroomActivity.mAnchor = false;
                    classroomActivity.showOrHideMenu(true);
                    classroomActivity.mContainer.setVisibility(View.GONE);
                }
                // The member adapter is refreshed only while the member list is open, and the
                // current mAnchorID is copied into it first.
                if (classroomActivity.member_pressed) {
                    classroomActivity.mSortMemberAdapter.mAnchorID = classroomActivity.mAnchorID;
                    classroomActivity.mSortMemberAdapter.notifyDataSetChanged();
                }

            } else if (subcommand.equals("like")) {
                String username = "";
                // Every member whose id string equals the liked userId has likenum incremented by
                // one. username keeps the last match; with no match it stays empty, so the toast
                // shows only the suffix.
                for (MemberInfo.ListBean listBean : classroomActivity.mUserInfoList) {
                    if (listBean.getUserid().equals("" + userId)) {
                        username = listBean.getUsername();
                        int likenum = listBean.getLikenum();
                        likenum = likenum + 1;
                        listBean.setLikenum(likenum);
                    }
                }
                if (userId == classroomActivity.mUserID) {
                    classroomActivity.showGif();
                }
                Toast.makeText(classroomActivity, username + classroomActivity.getResources().getString(R.string.get_a_like), Toast.LENGTH_SHORT).show();

                // The sorted list is rebuilt from scratch with SortUtils.filledData and re-sorted
                // with mPinyinComparator, so the adapter gets a list that reflects the new like
                // count.
                if (classroomActivity.mUserInfoList != null) {
                    classroomActivity.mSourceDateList = SortUtils.filledData(classroomActivity.mCharacterParser, classroomActivity.mUserInfoList);
                    Collections.sort(classroomActivity.mSourceDateList, classroomActivity.mPinyinComparator);
                }
                // If the member list was never opened, the adapter does not exist yet; it is then
                // created here with the room, user and anchor ids.
                if (classroomActivity.mSortMemberAdapter == null) {
                    classroomActivity.mSortMemberAdapter = new SortMemberAdapter(classroomActivity, classroomActivity.mSourceDateList, classroomActivity.mHostID, classroomActivity.mUserID, classroomActivity.mUserType, classroomActivity.mRoomType, classroomActivity);
                    classroomActivity.mSortMemberAdapter.mAnchorID = classroomActivity.mAnchorID;
                }
                // Posting through runOnUiThread keeps the adapter update on the UI thread,
                // whichever thread runs this method.
                classroomActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        classroomActivity.mSortMemberAdapter.updateListView(classroomActivity.mSourceDateList);
                        classroomActivity.mSortMemberAdapter.notifyDataSetChanged();
                    }
                });
            } else if (subcommand.equals("goout")) {
                // Only the removed user leaves the room; every other client ignores the message.
                if (userId == classroomActivity.mUserID) {
                    classroomActivity.leaveCourseRoom(classroomActivity.getResources().getString(R.string.course_detail_live_receive_goout) );
                }
            } else if (subcommand.equals("limittalk")) {
                // A userid of -1 applies to every user, so it sets isLimitTalk locally just as a
                // direct match does.
                if (userId == classroomActivity.mUserID || userId == -1) {
                    classroomActivity.isLimitTalk = true;
                    Toast.makeText(classroomActivity, classroomActivity.getResources().getString(R.string.course_detail_live_receive_limit_talk), Toast.LENGTH_SHORT).show();
                }
                //修改禁言解禁的状态信息
                if (classroomActivity.mOperationMenuBeanList != null) {
                    // Each matching menu entry loses its speak status. With -1 every entry does,
                    // and for each entry a UI task is posted that, for user type 3, sets the
                    // limit-all button to the limit icon and selected state.
                    for (OperationMenuBean operationMenuBean : classroomActivity.mOperationMenuBeanList) {
                        if (operationMenuBean.getUseId().equals("" + userId)) {
                            operationMenuBean.setSpeakStatus(false);
                        } else if (userId == -1) {
                            operationMenuBean.setSpeakStatus(false);
                            classroomActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (classroomActivity.mUserType == 3) {
                                        classroomActivity.promotedActionsLibrary.menuLimitAllButton.setImageDrawable(ContextCompat.getDrawable(classroomActivity.getApplicationContext(), R.drawable.ic_menu_limittalk));
                                        classroomActivity.promotedActionsLibrary.menuLimitAllButton.setSelected(true);
                                        classroomActivity.promotedActionsLibrary.menuLimitAllButton.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }
                }
            } else if (subcommand.equals("allowtalk")) {
                // Mirrors the limittalk branch with the opposite values: isLimitTalk is cleared,
                // speak status is set to true, and the limit-all button shows the allow icon,
                // unselected.
                if (userId == classroomActivity.mUserID || userId == -1) {
                    classroomActivity.isLimitTalk = false;
                    Toast.makeText(classroomActivity, classroomActivity.getResources().getString(R.string.course_detail_live_receive_allow_talk), Toast.LENGTH_SHORT).show();
                }
                //修改禁言解禁的状态信息
                if (classroomActivity.mOperationMenuBeanList != null) {
                    for (OperationMenuBean operationMenuBean : classroomActivity.mOperationMenuBeanList) {
                        if (operationMenuBean.getUseId().equals("" + userId)) {
                            operationMenuBean.setSpeakStatus(true);
                        } else if (userId == -1) {
                            operationMenuBean.setSpeakStatus(true);
                            classroomActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (classroomActivity.mUserType == 3) {
                                        classroomActivity.promotedActionsLibrary.menuLimitAllButton.setImageDrawable(ContextCompat.getDrawable(classroomActivity.getApplicationContext(), R.drawable.ic_menu_allowtalk));
                                        classroomActivity.promotedActionsLibrary.menuLimitAllButton.setSelected(false);
                                        classroomActivity.promotedActionsLibrary.menuLimitAllButton.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }
                }
            } else if (subcommand.equals("switchToVideo")) {
                // isVideoMode is set before the switch call; MusicEndRunnable also reads this flag
                // to pick the placeholder background.
                classroomActivity.isVideoMode = true;
                classroomActivity.switchToVideoMode();
            } else if (subcommand.equals("switchToAudio")) {
                classroomActivity.isVideoMode = false;
                classroomActivity.switchToAudioMode();
            } else if (subcommand.equals("mic")) {
                //修改当前用户的音频的状态
                if (classroomActivity.mOperationMenuBeanList != null) {
                    // Menu entries for the target user take their mic state from the media switch
                    // value; any value other than on or off leaves them unchanged.
                    for (OperationMenuBean operationMenuBean : classroomActivity.mOperationMenuBeanList) {
                        if (operationMenuBean.getUseId().equals("" + userId)) {
                            if (onOrOffSwitch.equals("on")) {
                                operationMenuBean.setMicStatus(true);
                            } else if (onOrOffSwitch.equals("off")) {
                                operationMenuBean.setMicStatus(false);
                            }
                        }
                    }
                }
                // Only the addressed user actually toggles the local audio track and sees a toast.
                if (userId == classroomActivity.mUserID) {
                    if (onOrOffSwitch.equals("on")) {
                        EasyLiveHelper.toggleLocalAudio(true);
                        Toast.makeText(classroomActivity, classroomActivity.getResources().getString(R.string.course_detail_live_open_local_audio), Toast.LENGTH_SHORT).show();
                    } else if (onOrOffSwitch.equals("off")) {
                        EasyLiveHelper.toggleLocalAudio(false);
                        Toast.makeText(classroomActivity, classroomActivity.getResources().getString(R.string.course_detail_live_close_local_audio), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (subcommand.equals("camera")) {
                //修改当前用户的视频状态
                if (classroomActivity.mOperationMenuBeanList != null) {
                    for (OperationMenuBean operationMenuBean : classroomActivity.mOperationMenuBeanList) {
                        if (operationMenuBean.getUseId().equals("" + userId)) {
                            if (onOrOffSwitch.equals("on")) {
                                operationMenuBean.setVideoStatus(true);
                            } else if (onOrOffSwitch.equals("off")) {
                                operationMenuBean.setVideoStatus(false);
                            }
                        }
                    }
                }

                // For the addressed user the local camera is toggled. When mCurrentMultiVideoNum
                // is 0, the local preview is re-attached for on, or removed and replaced by the
                // default teacher image for off.
                if (userId == classroomActivity.mUserID) {
                    if (onOrOffSwitch.equals("on")) {
                        EasyLiveHelper.toggleLocalVideo(true);
                        Toast.makeText(classroomActivity, classroomActivity.getResources().getString(R.string.course_detail_live_restart_local_video), Toast.LENGTH_SHORT).show();
                        if (classroomActivity.mCurrentMultiVideoNum == 0) {
                            EasyLiveHelper.setupLocalVideo(classroomActivity.mFlLocalVideoViewContainer, false);
                        }
                    } else if (onOrOffSwitch.equals("off")) {
                        EasyLiveHelper.toggleLocalVideo(false);
                        Toast.makeText(classroomActivity, classroomActivity.getResources().getString(R.string.course_detail_live_mute_local_video), Toast.LENGTH_SHORT).show();
                        if (classroomActivity.mCurrentMultiVideoNum == 0) {
                            classroomActivity.mFlLocalVideoViewContainer.removeAllViews();
                            classroomActivity.mLlLocalVideoContainer.setBackgroundResource(R.drawable.defautteacherimage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed: the message is dropped part-way, and any state changes
            // already made are kept.
            e.printStackTrace();
        }
    }
}
