/*
 * Funnels every error, warning, info and success overload into show, so all four kinds display
 * identically and differ only in name. Calls use Toast.LENGTH_SHORT unless a duration is passed,
 * and resource-id overloads resolve their text first with getText.
 */
package com.work.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Toasts for error, warning, info and success messages. A null or empty message shows nothing.
 */
public class ToastUtil {

    public static void error(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * context must not be null here, because getText is called on it before show's null check
     * runs.
     */
    public static void error(Context context, @StringRes int resId) {
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * duration goes straight to Toast, which defines Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    public static void error(Context context, CharSequence message, int duration) {
        show(context, message, duration);
    }

    public static void warning(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void warning(Context context, @StringRes int resId) {
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void info(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void info(Context context, @StringRes int resId) {
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * Same as info(context, resId) but with the caller's duration.
     */
    public static void info(Context context, @StringRes int resId, int duration) {
        show(context, context.getText(resId), duration);
    }

    public static void success(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void success(Context context, @StringRes int resId) {
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    private static void show(Context context, CharSequence message, int duration) {
        if (context == null || TextUtils.isEmpty(message)) return;
        // The application context keeps the toast from holding an Activity that finishes right
        // after the call.
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
