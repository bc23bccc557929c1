// Stand-in for the CSMaster aggregator framework's logger.
package com.cs.master.utils;

public class LogUtil {
	public static void i(String msg) {
		android.util.Log.i("CSMaster", msg);
	}
}
