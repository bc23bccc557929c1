/*
 * A parsed server reply shared by all requests. Each parse method reads code and msg through
 * parse, then only the fields its own request returns, leaving the others at their defaults. The
 * opt getters never throw, so a missing key gives 0, false or an empty string instead of an error.
 */
package com.belbevo.sdk.domain;

import org.json.JSONObject;

/**
 * 服务器返回结果：{"code": int, "msg": "...", 其他字段}，code 为 1 表示成功
 */
public class ResultCode {

	public int code;
	public String msg;
	public String data;

	// 登录、注册
	public String username;
	public String password;
	public String ptbkey;
	public long logintime;
	public String sign;
	public int certificate; // 0 不需实名，1 可跳过，2 必须实名

	public boolean isCanGetGift;

	// 渠道新版本
	public String url;

	// 实名查询的原始应答
	public JSONObject json;

	private void parse(JSONObject jo) {
		// A reply without "code" gives 0, which is neither the success value 1 nor the -2 that
		// YTAppService checks for.
		code = jo.optInt("code");
		msg = jo.optString("msg");
	}

	public void regJson(JSONObject jo) {
		parse(jo);
		username = jo.optString("username");
		password = jo.optString("password");
		ptbkey = jo.optString("ptbkey");
		logintime = jo.optLong("logintime");
		sign = jo.optString("sign");
		certificate = jo.optInt("certificate");
	}

	public void oneregJson(JSONObject jo) {
		parse(jo);
		username = jo.optString("username");
	}

	public void visitorJson(JSONObject jo) {
		parse(jo);
		username = jo.optString("username");
		password = jo.optString("password");
	}

	public void loginoutJson(JSONObject jo) {
		parse(jo);
	}

	public void parseTTBJson(JSONObject jo) {
		parse(jo);
	}

	// 没有应答时传入空对象，code 为 0
	public void parseTTBTwoJson(JSONObject jo) {
		parse(jo);
		data = jo.optString("data");
	}

	public void parseGameRoleInfo(JSONObject jo) {
		parse(jo);
	}

	public void parseGetVerifyCode(JSONObject jo) {
		parse(jo);
	}

	public void parseIsCanGetGift(JSONObject jo) {
		parse(jo);
		// optBoolean accepts a JSON boolean or the string "true" or "false"; anything else gives
		// false.
		isCanGetGift = jo.optBoolean("isCanGetGift");
	}

	public void parseChannelVersion(JSONObject jo) {
		parse(jo);
		url = jo.optString("url");
	}

	public void parserRealNameVerify(JSONObject jo) {
		parse(jo);
		// Keeps the whole reply so that YTSDKManager.queryRealNameVerify can pass it to its
		// listener.
		json = jo;
	}

	public void parseSDKNotice(JSONObject jo) {
		parse(jo);
	}

	public void parsePushContent(JSONObject jo) {
		parse(jo);
	}

	public void parseAlipayJson(JSONObject jo) {
		parse(jo);
	}
}
