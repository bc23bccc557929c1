/*
 * Thin wrapper over Android Log that writes every message under one fixed tag and picks the Log
 * method from a numeric level.
 */
package com.drarotia.sdk.utils;

import android.util.Log;

public class DyLog {
	/**
	 * Level used by the one-argument msg: those calls log at info.
	 */
	private static final int LEVEL = DyLog.I; // default log level
	/**
	 * Levels run from 0 to 4 in rising severity, and msg switches on exactly these values.
	 */
	public static final int V = 0;
	public static final int D = 1;
	public static final int I = 2;
	public static final int W = 3;
	public static final int E = 4;
	
	private static final String TAG = "DRAROTIA_SDK";
	
	public static void msg(String str) {
		msg(LEVEL, str);
	}
	
	public static void msg(int level, String str) {
		switch (level) {
        case V:
            Log.v(TAG, str);
            break;
        case D:
            Log.d(TAG, str);
            break;
        case I:
            Log.i(TAG, str);
            break;
        case W:
            Log.w(TAG, str);
            break;
        case E:
            Log.e(TAG, str);
            break;
        // Any level outside 0 to 4 is dropped silently, so nothing is logged for it.
        default:
            break;
    }
	}
}
