/*
 * Requests Android runtime permissions and reports the first permission's outcome to a callback.
 * The callback is kept in a field by requestPermissions on Android M and later, and read when
 * onRequestPermissionsResult arrives.
 */
package com.ss.android.permission.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.ss.android.common.permission.api.PermissionCallback;
import com.ss.android.common.permission.api.PermissionHandler;

public class ActivityPermissionHandler implements PermissionHandler {
    /**
     * Stays null until a request on Android M or later, so any result that arrives before then is
     * dropped.
     */
    private PermissionCallback callback;

    @Override
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.callback = callback;
            // The result handler ignores this fixed request code.
            activity.requestPermissions(permissions, 1);
        } else if (callback != null) {
            // Permissions are granted at install time before Android M
            callback.onPermissionGranted();
        }
    }

    @Override
    public boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && callback != null) {
            // Only the first entry counts: -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED, so
            // for two permissions granted then denied, granted is reported.
            if (grantResults[0] == -1) {
                callback.onPermissionDenied(permissions[0]);
            } else if (grantResults[0] == 0) {
                callback.onPermissionGranted();
            }
        }
    }
}
