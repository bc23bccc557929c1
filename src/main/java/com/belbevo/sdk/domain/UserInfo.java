/*
 * Account and device fields for one user, turned into short-keyed JSON request bodies. gameid and
 * appid are read from YTAppService when a body is built, so they must be set first. Each builder
 * catches JSONException and returns whatever had been added by then.
 */
package com.belbevo.sdk.domain;

import com.belbevo.sdk.YTAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息。请求JSON的键：a用户名，b密码，c游戏id，d设备号，e渠道，f应用id，g设备，i设备信息，j注册方式，k验证码
 */
public class UserInfo {

	public String username;
	public String password;
	public String imeil;
	public String deviceinfo;
	public String agent;
	public String device;
	public String registerType;
	public String verificationCode;

	/** 登录、注册请求 */
	public JSONObject buildJson() {
		JSONObject jo = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so unset fields are simply absent
			// from the body.
			jo.put("a", username);
			jo.put("b", password);
			jo.put("c", YTAppService.gameid);
			jo.put("d", imeil);
			jo.put("e", agent);
			jo.put("f", YTAppService.appid);
			jo.put("g", device);
			jo.put("i", deviceinfo);
			jo.put("j", registerType);
			jo.put("k", verificationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/** 退出请求 */
	public JSONObject outInfoToJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("a", username);
			jo.put("c", YTAppService.gameid);
			jo.put("f", YTAppService.appid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/** 一键获取用户名请求 */
	public JSONObject deviceInfoToJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("d", imeil);
			jo.put("e", agent);
			jo.put("f", YTAppService.appid);
			jo.put("i", deviceinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
