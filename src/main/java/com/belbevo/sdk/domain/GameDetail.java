/*
 * Wraps a server JSON object unchanged: parseJson keeps the object it is given, buildJson returns
 * that same reference, and there is no short name.
 */
package com.belbevo.sdk.domain;

import org.json.JSONObject;

/**
 * 游戏详情，保存服务器返回的JSON
 */
public class GameDetail implements JsonParseInterface {

	private JSONObject json;

	@Override
	public void parseJson(JSONObject jb) {
		json = jb;
	}

	@Override
	public JSONObject buildJson() {
		return json;
	}

	@Override
	public String getShotName() {
		return null;
	}
}
