package com.drarotia.sdk.listener;

/**登录回掉接口**/
public interface OnLoginListener {
	/** 
	 * 登录成功
	 * @param result 返回的详细信息
	 * **/
	void onLoginSuccess(LoginResult result);
	/** 
	 * 登录失败
	 * @param code 错误码
	 * @param msg 错误提示信息
	 * **/
	void onLoginFailure(int code, String msg);
}
