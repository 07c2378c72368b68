/*
 * Logs errors and warnings under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.work.util;

import android.util.Log;

/**
 * Log wrapper with one fixed tag.
 */
public class SLog {
    private static final String TAG = "SLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
