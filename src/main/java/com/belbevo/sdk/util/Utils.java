/*
 * Small helpers for the app version name and regex checks.
 */
package com.belbevo.sdk.util;

import android.content.Context;

import java.util.regex.Pattern;

public class Utils {

	public static String getAppVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure gives an empty version name.
			return "";
		}
	}

	/** text中是否有匹配regex的部分 */
	public static boolean isMatch(String regex, String text) {
		// Uses find, so a pattern without anchors matches anywhere in text; the pattern is
		// compiled again on every call.
		return Pattern.compile(regex).matcher(text).find();
	}

	/** 大陆手机号：1开头的11位数字 */
	public static boolean isPhone(String text) {
		// The anchors make it match the whole string: "12345678901" passes, and a 12-digit string
		// fails.
		return isMatch("^1\\d{10}$", text);
	}
}
