/*
 * Callback reporting an account switch as success, failure or cancel.
 */
package com.belbevo.sdk.domain;

public interface OnSwitchAccountListener {

	public void switchSuccess(LogincallBack callback);

	public void switchFailed(int code, String msg);
	
	public void switchCancel();

}
