/*
 * Callback reporting user logout success or failure with code and message.
 */
package com.belbevo.sdk.domain;

public interface OnUserOutListener {
	public void useroutSuccess(int code, String msg);

	public void useroutFail(int code, String msg);
}
