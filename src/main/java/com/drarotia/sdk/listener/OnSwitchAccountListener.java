package com.drarotia.sdk.listener;

/**切换账号回掉接口**/
public interface OnSwitchAccountListener {
	/**
	 * 切换成功
	 * **/
	void onSuccess(LoginResult result);
	/**
	 * 失败
	 * @param errorCode 错误码
	 * @param msg 错误提示
	 * **/
	void onFailure(int errorCode,String msg);
	/** 
	 * 取消切换
	 * **/
	void onCancel();
}
