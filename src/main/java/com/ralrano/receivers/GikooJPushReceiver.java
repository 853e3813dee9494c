/*
 * Handles JPush broadcasts and acts only when the user opens a notification. The payload string
 * under cn.jpush.android.EXTRA is routed by the app's state. If this app's package owns the top
 * task, GikooJPushAlert gets the payload and the top screen's simple name. Otherwise, exam-result
 * payloads still go to GikooJPushAlert, and all other types go straight to LogicUtils. The
 * ActivityManager field is set at the start of each onReceive and read by both task helpers.
 */
package com.ralrano.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrano.app.AppManager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GikooJPushReceiver extends BroadcastReceiver {

    private ActivityManager mActivityManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        GeneralTools.dazhi("收到通知 push---------------" + intent.getAction());

        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored, whatever their action.
        if (bundle == null) {
            return;
        }
        // Stays null when the opened notification carries no extra. The foreground path passes
        // that null on, and GikooJPushAlert then finishes at once.
        String extra = null;
        //jpush 1.为该设备分配了一个唯一的标识 ID，第一次运行应用时由 JPush 服务器端动态生成，也叫做 RegistrationID
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            //jpush 2.收到自定义消息
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            //jpush 3.收到通知
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //jpush 4.用户点击通知

            for (String key : bundle.keySet()) {
                if (key.equals("cn.jpush.android.EXTRA")) {
                    extra = bundle.getString(key);
                }
            }
            GeneralTools.dazhi("push---------------" + extra);

            // In the foreground case the payload is not parsed here; GikooJPushAlert checks it
            // itself.
            if (isMPSRunningInForeground()) { //当前运行一个模块
                String runningName = getMPSRunningActivityName();

                Intent intentFlag = new Intent(context, GikooJPushAlert.class);
                intentFlag.putExtra("jpush_info", extra);
                intentFlag.putExtra("running_name", runningName);
                // Starting an activity from a receiver context needs NEW_TASK.
                intentFlag.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentFlag);
            } else {
                if (extra == null) {
                    return;
                }

                JSONObject jpushInfo = null;
                try {
                    jpushInfo = new JSONObject(extra.trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String type = jpushInfo.optString("type");
                // A missing type reads as an empty string, so this comparison cannot throw.
                if (type.equals("newexamresult")) {
                    Intent intentFlag = new Intent(context, GikooJPushAlert.class);
                    intentFlag.putExtra("jpush_info", extra);
                    intentFlag.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentFlag);
                    return;
                }

                // The running name is null because no screen of this app is on top.
                LogicUtils.getInstance().doJPushAlert(context, jpushInfo, null);

            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            //jpush 6.富媒体处理
        }
    }

    //判断 Activity 是否 Running
    private boolean isMPSRunningInForeground() {
        // Only the top task is read. A match with the app's package counts as running in the
        // foreground.
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
        if (runningTasks != null && runningTasks.size() > 0) {
            ComponentName top = runningTasks.get(0).topActivity;
            if (top != null && top.getPackageName().equals(AppConfig.getPackage())) {
                return true;
            }
        }

        return false;
    }

    private String getMPSRunningActivityName() {
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
        if (runningTasks != null && runningTasks.size() > 0) {
            ComponentName top = runningTasks.get(0).topActivity;
            if (top != null) {
                String className = top.getClassName();
                if (className != null) {
                    // Keeps the part after the last dot: a top class com.x.MPSExamAndSurveyPager
                    // yields MPSExamAndSurveyPager, which is the name GikooJPushAlert compares
                    // against. With no dot, the whole name is returned.
                    return className.substring(className.lastIndexOf(".") + 1);
                }
            }
        }

        return null;
    }

    /**
     * Reports whether AppManager holds a current activity and logs the result either way.
     */
    public boolean isAppStart(Context context) {
        AppManager am = AppManager.getAppManager();
        if (am.getCurrentActivity() != null) {
            GeneralTools.dazhi("已经启动----");
            return true;
        } else {
            GeneralTools.dazhi("未运行----");
            return false;
        }
    }
}
