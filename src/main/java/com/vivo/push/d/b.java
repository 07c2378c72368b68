package com.vivo.push.d;

import android.app.Activity;
import android.os.SystemClock;

import com.vivo.push.IPushActionListener;
import com.vivo.push.m;
import com.vivo.push.restructure.a_2;
import com.vivo.push.util.t;

/**
 * Process-wide singleton, created lazily through the nested holder class; get it with a() rather
 * than the constructors.
 */
public final class b {
    private long lastCallTime = 0L;

    b(byte ignored) {
        this();
    }

    private b() {}

    public static b a() {
        return a.a;
    }

    public final void a(Activity activity, IPushActionListener listener) {
        if (listener == null) {
            return;
        }
        com.vivo.push.util.g.a().execute(new c(this, activity, listener));
    }

    public final void a(Activity activity, IPushActionListener listener, long time) {
        if (listener == null) {
            return;
        }
        m.a();
        // lastCallTime only moves forward for accepted calls, so a rejected call reports 1002 and queues no
        // work without restarting the window.
        if (!m.a(lastCallTime)) {
            t.c("NotifyGuideDialogManage", "tryShowGuideDialog: isCallingTooQuick, return");
            listener.onStateChanged(1002);
            return;
        }
        lastCallTime = SystemClock.elapsedRealtime();
        com.vivo.push.util.g.a().execute(new e(this, activity, listener, time));
    }

    // Returns 0 when the guide dialog may be shown on the given activity, otherwise an error code.
    static int access$21600(Activity activity) {
        // Visibility 0 is View.VISIBLE. A finishing or hidden activity yields 8105 before the
        // other checks run.
        if (activity != null && !activity.isFinishing() && activity.getWindow() != null
                && activity.getWindow().getDecorView() != null
                && activity.getWindow().getDecorView().getVisibility() == 0) {
            if (!a_2.a().g().a(16384)) {
                return 8106;
            }
            if (a_2.a().f().b(activity)) {
                return 8107;
            }
            return 0;
        }
        return 8105;
    }

    private static final class a {
        private static final b a = new b((byte) 0);
    }
}
