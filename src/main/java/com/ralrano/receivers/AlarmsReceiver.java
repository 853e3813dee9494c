/*
 * Schedules a daily reminder and posts a study notification when it fires. A saved minute-of-day
 * sets the next trigger time. Each alarm fires only once, so onReceive re-arms it after starting a
 * fetch of ongoing tasks, and a boot broadcast re-arms it because alarms do not survive a reboot.
 * The task fetch runs asynchronously through Volley. When the result is not empty, it builds a
 * notification, and tapping that notification opens the main pager.
 */
package com.ralrano.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmsReceiver extends BroadcastReceiver {

	/**
	 * Action of the alarm intent: setRingTime aims it at this receiver explicitly, and onReceive
	 * matches it to tell alarm firings apart from boot broadcasts.
	 */
	public static final String ACTION_ALARM_RECEIVER = "com.ralrano.phone.action.alarm.receiver";

	public static final String TAG = "AlarmsReceiver";


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_ALARM_RECEIVER.equals(action)) {
			// The fetch is asynchronous, so rescheduling happens right away without waiting for
			// the notification.
			getTaskDatas(context);
			setRingTime(context);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// 开机启动，读取闹钟设置，重新注册闹钟
			setRingTime(context);
		}
	}

	/**
	 * 设置延时时间
	 *
	 * @param context
	 */
	private void setRingTime(Context context) {
		// The stored value is minutes after midnight. The default of -1 means no reminder is set,
		// so nothing is scheduled.
		int ringMinutes = Preferences.getInt("my_alarm_id", -1);
		if (ringMinutes == -1) {
			return;
		}

		Calendar calendar = Calendar.getInstance();
		// Example: 510 gives hour 8 and minute 30, which is today at 08:30:00.000.
		calendar.set(Calendar.HOUR_OF_DAY, ringMinutes / 60);
		calendar.set(Calendar.MINUTE, ringMinutes % 60);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time already past moves to tomorrow. When the alarm itself fires at 08:30, the rebuilt
		// 08:30:00.000 is slightly in the past, so the next alarm lands a day later.
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DATE, 1);
		}

		// 设置AlarmReceiver广播
		Intent ringIntent = new Intent(ACTION_ALARM_RECEIVER);
		ringIntent.setClass(context, AlarmsReceiver.class);
		// The same action, target and request code give the same PendingIntent each time, so a new
		// alarm replaces the pending one rather than adding a second.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, ringIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From KitKat on, plain set may be delivered late, so setExact keeps the reminder on time.
		// Older versions already fire exactly with set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}
	}

	private void showNotification(Context context, String content) {
		NotificationManager notificationManager	= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The can_alarm switch defaults to on. When it is off, no notification is posted.
		boolean isCanSound = Preferences.getBoolean("can_alarm", true);
		if(!isCanSound) {
			return ;
		}

		Intent openMainPagerIntent = new Intent();
		openMainPagerIntent.setClass(context, MPSMainPager.class);
		// A receiver context has no task of its own, so NEW_TASK is needed to start the activity.
		openMainPagerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent openMainPagerPendingIntent = PendingIntent.getActivity(context, 0, openMainPagerIntent, 0);

		String id = "study_channel_ID";
		String name="学习闹钟";
		int importance = NotificationManager.IMPORTANCE_HIGH;
		String channelID = createNotificationChannel(context, id, name, importance);

		Notification notification = new NotificationCompat.Builder(context, channelID).setAutoCancel(true)
				.setContentTitle(context.getString(com.vhall.ims.R.string.app_name)).setContentText(content)
				.setContentIntent(openMainPagerPendingIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.build();
		// The id comes from the icon field, which is the same on every call, so a new reminder
		// replaces the previous one instead of stacking.
		notificationManager.notify(notification.icon, notification);
	}

	/**
	 * On Oreo and later, notifications need a channel, so this creates it and returns its id.
	 * Channels do not exist before Oreo, so null is handed to the builder there.
	 */
	private String createNotificationChannel(Context context, String channelID, String channelNAME, int level){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(channelID, channelNAME, level);
			manager.createNotificationChannel(channel);
			return channelID;
		} else {
			return null;
		}
	}

	private void getTaskDatas(final Context context) {
		// When offline, the fetch is skipped and this firing shows no notification.
		if (!GeneralTools.isNetworkConnected()) {
			return;
		}
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				JSONObject jsonObject = JSONDataConverter.convertTaskAndHistoryJson(response);
				if (jsonObject != null) {
					// Only a positive count leads to a notification. Its text uses the title of
					// the first result.
					int count = jsonObject.optInt("count");
					if (count > 0) {
						JSONArray array = jsonObject.optJSONArray("results");
						String title = "";
						if (array != null) {
							JSONObject jobj = array.optJSONObject(0);
							title = jobj.optString("title");
						}

						if (TextUtils.isEmpty(title)) {
							showNotification(context, context.getString(ralrano.core.R.string.alarm_clock_worn1));
						} else {
							// Example: title "Fire drill" and count 3 fill the template in that
							// order. With an empty title, the generic string is used instead.
							String content = String.format(context.getString(ralrano.core.R.string.alarm_clock_worn), title, count);
							showNotification(context, content);
						}
					}
				}
			}
		};

		// Failures are ignored, so a failed request leaves this firing without a notification.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		// 进行中任务的url
		String url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6";
		VolleyRequestHelper requestHelper = AppConfig.getRequestHelper(TAG);
		requestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

}
