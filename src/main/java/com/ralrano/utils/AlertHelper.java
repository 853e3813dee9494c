/*
 * Builds and shows one- or two-button alert dialogs: the short overloads fill the missing
 * arguments with null and forward to the full one, which sets title, message and buttons on a
 * builder, then creates and shows the dialog at once. Nothing is kept between calls.
 */
package com.ralrano.utils;

import android.content.Context;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

/**
 * Shows the app's one- and two-button alerts. Texts (message, button, title) are a String or a
 * string resource id; null keeps the dialog's default.
 */
public class AlertHelper {

    /**
     * Message only: no listener, default button text and default title.
     */
    public static void show1BAlert(Context context, Object msg) {
        show1BAlert(context, msg, null, null, null);
    }

    public static void show1BAlert(Context context, Object msg, MPSAlertInterface.PositiveClickListener listener) {
        show1BAlert(context, msg, listener, null, null);
    }

    public static void show1BAlert(Context context, Object msg, MPSAlertInterface.PositiveClickListener listener,
                                   Object btnText, Object title) {
        // A new builder on each call, so every alert is a separate dialog, shown before this
        // method returns.
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setOnPositiveClickListener(btnText, listener);
        builder.create().show();
    }

    public static void show2BAlert(Context context, Object msg, MPSAlertInterface.PositiveClickListener listener) {
        show2BAlert(context, msg, listener, null, null, null, null);
    }

    public static void show2BAlert(Context context, Object msg, MPSAlertInterface.PositiveClickListener listener,
                                   Object positiveText, Object negativeText) {
        // Only the positive side gets a listener; the negative listener is passed as null, as is
        // the title.
        show2BAlert(context, msg, listener, positiveText, null, negativeText, null);
    }

    public static void show2BAlert(Context context, Object msg, MPSAlertInterface.PositiveClickListener positive,
                                   Object positiveText, MPSAlertInterface.NegativeClickListener negative,
                                   Object negativeText, Object title) {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setOnPositiveClickListener(positiveText, positive);
        builder.setOnNegativeClickListener(negativeText, negative);
        builder.create().show();
    }
}
