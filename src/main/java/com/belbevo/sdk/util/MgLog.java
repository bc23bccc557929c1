/*
 * Writes messages to the Android log under the tag game_sdk, at the single priority chosen by the
 * LEVEL constant.
 */
package com.belbevo.sdk.util;

import android.util.Log;

public class MgLog {
    private static final String TAG = "game_sdk";
    private static final int V = 0;
    private static final int D = 1;
    private static final int I = 2;
    private static final int W = 3;
    private static final int E = 4;
    /**
     * Fixed at I, so msg always logs at info priority and the other switch branches never run.
     */
    private static final int LEVEL = I;

    public static void msg(String msg){
        switch (LEVEL) {
            case V:
                Log.w(TAG, msg);
                break;
            case D:
                Log.d(TAG, msg);
                break;
            case I:
                Log.i(TAG, msg);
                break;
            case W:
                Log.w(TAG, msg);
                break;
            case E:
                Log.e(TAG, msg);
                break;
            default:
                break;
        }
    }
}
