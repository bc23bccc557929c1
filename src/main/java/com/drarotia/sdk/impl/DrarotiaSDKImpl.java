/*
 * Declares the operations an SDK adapter gives the game: setup, forwarding of the host activity's
 * lifecycle and back key, login, logout and account switching with their listeners, payment, an
 * exit prompt, role data upload, a UID setter and a real-name verification query.
 */
package com.drarotia.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.drarotia.sdk.bean.RoleInfo;
import com.drarotia.sdk.listener.OnExitListener;
import com.drarotia.sdk.listener.OnLoginListener;
import com.drarotia.sdk.listener.OnPaymentListener;
import com.drarotia.sdk.listener.OnSwitchAccountListener;
import com.drarotia.sdk.listener.OnUserLogoutListener;
import com.belbevo.sdk.domain.OnVerifyListener;

/**
 * In DrarotiaSDK, init must come before the other calls. The lifecycle methods mirror the Activity
 * callbacks of the same names, so each should be called from its match.
 */
public interface DrarotiaSDKImpl {

	//初始化SDK
	public void init(Context context);
	//生命周期监听
	public void onCreate();
	//配置改变
	public void onConfigurationChanged(Configuration config);
	//生命周期监听
	public void onNewIntent(Intent intent);
	//生命周期监听
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	//生命周期监听
	public void onStart();
	//生命周期监听
	public void onResume();
	//生命周期监听
	public void onPause();
	//生命周期监听
	public void onStop();
	//生命周期监听
	public void onRestart();
	//生命周期监听
	public void onDestroy();
	//返回键
	public void onBackPressed();
	//退出提示
	public void exit(Context activity,OnExitListener listener);
	//账号登录方法
	public void login(Context context, boolean isShowQuickLogin, OnLoginListener listener);
	//账号注销回调
	public void setUserLogoutListener(OnUserLogoutListener listener);
	//支付接口
	public void pay(Context context, String roleId, String roleName,
			String roleLevel, String moneyOfYuan, String serverId,
			String productName, String productDescription, String extension,
			OnPaymentListener listener);
	
	//账号注销
	public void logout();
	//切换账号监听
	public void setSwitchAccountListener(OnSwitchAccountListener listener);
	//上传角色信息
	public void updateGameRoleData(Context context, RoleInfo role);
	//渠道信息
	public void setUID(String uid);
	//查询实名认证
	public void queryRealNameVerify(String userName,OnVerifyListener onVerifyListener);
	
}
