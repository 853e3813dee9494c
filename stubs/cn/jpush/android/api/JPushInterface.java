// Stand-in for the JPush push SDK (cn.jpush.android, not served). There is no push server here: init
// hands out a local registration id, and showNotification does what the real service does when a push
// arrives: it posts the notification and sends NOTIFICATION_RECEIVED; tapping the notification sends
// NOTIFICATION_OPENED to the app's own receivers with the push's extras (EXTRA_EXTRA is its JSON).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String PREFS = "cn.jpush.android.standin";
    private static final String CHANNEL = "jpush";
    private static final List<Integer> sShown = new ArrayList<>();
    private static boolean sDebug;
    private static int sNextId = 1;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** Registers the device: the first call makes its registration id and tells the app's receivers. */
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("registration_id", null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registration_id", id).apply();
            Intent intent = appIntent(context, ACTION_REGISTRATION_ID);
            intent.putExtra(EXTRA_REGISTRATION_ID, id);
            context.sendBroadcast(intent);
        }
    }

    /** The registration id, "" until init has run. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /** Removes the notifications this service posted. */
    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (sShown) {
            for (Integer id : sShown) {
                nm.cancel(id);
            }
            sShown.clear();
        }
    }

    /**
     * A push arrives: unless push is stopped, posts the notification and sends NOTIFICATION_RECEIVED; its
     * tap sends NOTIFICATION_OPENED. Both carry the title, alert, extras JSON, message and notification id.
     * Returns the notification id, or 0 when push is stopped.
     */
    public static int showNotification(Context context, String title, String alert, String extrasJson) {
        if (isPushStopped(context)) {
            return 0;
        }
        int id;
        synchronized (sShown) {
            id = sNextId++;
            sShown.add(id);
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_NOTIFICATION_TITLE, title);
        extras.putString(EXTRA_ALERT, alert);
        extras.putString(EXTRA_EXTRA, extrasJson);
        extras.putString(EXTRA_MSG_ID, String.valueOf(System.currentTimeMillis()));
        extras.putInt(EXTRA_NOTIFICATION_ID, id);

        Intent opened = appIntent(context, ACTION_NOTIFICATION_OPENED);
        opened.putExtras(extras);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened, flags);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(tap);
        nm.notify(id, builder.build());

        Intent received = appIntent(context, ACTION_NOTIFICATION_RECEIVED);
        received.putExtras(extras);
        context.sendBroadcast(received);
        if (sDebug) {
            android.util.Log.d("JPush", "notification " + id + ": " + extrasJson);
        }
        return id;
    }

    /** The SDK's broadcasts go to the app's own receivers only, under its package as category. */
    private static Intent appIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
