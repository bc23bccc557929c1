/*
 * Pairs a numeric code with a message for login failures.
 */
package com.belbevo.sdk.domain;

public class LoginErrorMsg {
	public LoginErrorMsg(int code, String msg) {
		super();
		this.code = code;
		this.msg = msg;
	}

	public int code;
	public String msg;
}
