// Stand-in for the SJ framework's log setup.
package com.mirorix.sj.log;

import android.content.Context;

public class Log {
    public static void init(Context context) {
        android.util.Log.i("SJLog", "init");
    }

    public static void destory() {
        android.util.Log.i("SJLog", "destory");
    }
}
