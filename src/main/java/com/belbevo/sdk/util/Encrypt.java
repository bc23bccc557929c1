/*
 * Base64 over UTF-8 bytes. encode emits a single line with no line breaks; decode accepts standard
 * Base64 and throws IllegalArgumentException on bad input. decode2 behaves exactly like decode.
 */
package com.belbevo.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 请求和返回内容的编码：UTF-8字节的Base64
 */
public class Encrypt {

	public static String encode(String str) {
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	public static String decode2(String str) {
		return decode(str);
	}
}
