/*
 * Reads installed-package details into AppInfo records and opens the system settings screens for
 * this app. getAppInfo and getAllAppsInfo both build their records through toAppInfo, so labels
 * and version codes are formed the same way in each. The settings openers choose an Intent by API
 * level and launch it through start. start adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity.
 */
package com.work.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed-package information and the app's system settings pages.
 */
public class AppUtils {

    /**
     * Immutable record of one package's label, package name, version name and version code, as
     * filled in by toAppInfo.
     */
    public static class AppInfo {
        private final String name;
        private final String packageName;
        private final String versionName;
        private final int versionCode;

        public AppInfo(String name, String packageName, String versionName, int versionCode) {
            this.name = name;
            this.packageName = packageName;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

    /**
     * Uses the application label when applicationInfo is present and otherwise falls back to the
     * package name. PackageInfoCompat gives the long version code on every API level, and the int
     * cast keeps only its low 32 bits.
     */
    private static AppInfo toAppInfo(PackageManager pm, PackageInfo info) {
        String name = info.applicationInfo != null ? String.valueOf(info.applicationInfo.loadLabel(pm)) : info.packageName;
        return new AppInfo(name, info.packageName, info.versionName, (int) PackageInfoCompat.getLongVersionCode(info));
    }

    /**
     * This app's own package, or null if it cannot be read.
     */
    public static AppInfo getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 ask for no extra package fields; only the basic info that toAppInfo reads is
            // needed.
            return toAppInfo(pm, pm.getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds one AppInfo per package the PackageManager reports, in its order. A label is loaded
     * for each package, so the cost grows with the number of installed packages. Which packages
     * are reported depends on the platform's package-visibility rules.
     */
    public static List<AppInfo> getAllAppsInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            list.add(toAppInfo(pm, info));
        }
        return list;
    }

    /**
     * Existence check only: any package the PackageManager resolves counts as installed, and flags
     * 0 keep the lookup minimal.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * From Android 8.0 (O) this opens the app's own notification page, keyed by EXTRA_APP_PACKAGE.
     * Older versions lack that action, so it opens the general app-details screen with a package:
     * Uri instead.
     */
    public static void openAppNotificationSetting(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // This method does not catch ActivityNotFoundException from start, so a missing settings
        // screen reaches the caller.
        start(context, intent);
    }

    /**
     * True when the system applies no battery optimisation to this app (it is on the ignore list,
     * or the system has no such optimisation); the callers ask the user to exempt it otherwise.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Below API 23 (M) PowerManager has no isIgnoringBatteryOptimizations, so the method
        // answers true without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Opens the battery optimisation settings; false if they could not be opened.
     */
    public static boolean goToBatteryOptimizationSettings(Context context) {
        // Below M the settings action does not exist, so this reports false without starting
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        try {
            start(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Starting an activity from a non-Activity context such as an Application or Service needs
     * FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent object.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
