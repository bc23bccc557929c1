package com.drarotia.sdk.listener;

/**
 * 注销/退出登录
 * ** */
public interface OnUserLogoutListener {
	/**
	 * 退出登录成功
	 * **/
	void onLogoutSuccess(int code, String msg);

	/** 退出登录失败 **/
	void onLogoutFailure(int code, String msg);
}
