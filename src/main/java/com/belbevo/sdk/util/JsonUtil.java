/*
 * Builds JsonParseInterface objects from raw JSON text by creating each instance through
 * reflection and handing it its JSONObject.
 */
package com.belbevo.sdk.util;

import com.belbevo.sdk.domain.JsonParseInterface;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把服务器返回的JSON(不带短名包装)转成对象
 */
public class JsonUtil {

	@SuppressWarnings("unchecked")
	public static <T extends JsonParseInterface> T[] parseJson2ArrayNoShotName(Class<T> c, String jsonArray) {
		try {
			JSONArray ja = new JSONArray(jsonArray);
			// Array.newInstance creates a real array of the runtime class, so the cast is valid.
			T[] ts = (T[]) Array.newInstance(c, ja.length());
			for (int i = 0; i < ja.length(); i++) {
				// Needs a public no-argument constructor. Any failure, including bad JSON, returns
				// null rather than a partial array.
				ts[i] = c.newInstance();
				ts[i].parseJson(ja.getJSONObject(i));
			}
			return ts;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T extends JsonParseInterface> T parseJson2ObjectNoShotName(Class<T> c, String json) {
		try {
			T t = c.newInstance();
			t.parseJson(new JSONObject(json));
			return t;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
