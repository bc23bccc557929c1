// Stand-in for the TT analytics library's agent; calls are recorded in EventUtils.events.
package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.common.lib.EventUtils;

public class TeaAgent {
    public static void init(TeaConfig config) {
        EventUtils.record("init:" + config);
    }

    public static void setDebug(boolean debug) {
        EventUtils.record("setDebug:" + debug);
    }

    public static void onResume(Context context) {
        EventUtils.record("onResume");
    }

    public static void onPause(Context context) {
        EventUtils.record("onPause");
    }
}
