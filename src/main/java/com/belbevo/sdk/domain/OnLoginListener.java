/*
 * Callback receiving either a LoginErrorMsg or a LogincallBack after login.
 */
package com.belbevo.sdk.domain;

public interface OnLoginListener {
	 public void loginError(LoginErrorMsg msg);
	 public void loginSuccess(LogincallBack back);
}
