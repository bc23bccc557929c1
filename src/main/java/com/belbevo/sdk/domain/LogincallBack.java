/*
 * Holds the username, memkey, sign and logintime of a successful login.
 */
package com.belbevo.sdk.domain;

/**
 * 登录成功回调
 */
public class LogincallBack {
	public String username;
	public String memkey;
	public String sign;
	public long logintime;
}
