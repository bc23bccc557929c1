// Stand-in for the CSMaster aggregator framework's channel base class.
package com.cs.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class CSMasterBaseSDK {
	/** Holds the getConfigKeys() values read from the manifest meta-data, as strings. */
	public static class ConfigInfo {
		private final Map<String, Object> sdkConfigMap = new HashMap<String, Object>();

		public Map<String, Object> getSdkConfigMap() {
			return sdkConfigMap;
		}
	}

	private static final Set<String> knownUsers = new HashSet<String>();

	protected Activity mActivity;
	protected final ConfigInfo configInfo = new ConfigInfo();
	protected CSMasterCallBack<CSMasterGotUserInfo> loginCallBack;
	protected CSMasterCallBack<Bundle> payCallBack;

	public void initGameActivity(Activity activity) {
		mActivity = activity;
		try {
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			for (String key : getConfigKeys()) {
				Object value = meta == null ? null : meta.get(key);
				if (value != null) {
					configInfo.getSdkConfigMap().put(key, String.valueOf(value));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Answers with the user named in params; register is true the first time the name is seen. */
	public void onGotUserInfo(Context context, String channel, Map<String, String> params,
			CSMasterCallBack<CSMasterGotUserInfo> callBack) {
		String username = params.get("username");
		boolean register;
		synchronized (knownUsers) {
			register = knownUsers.add(username);
		}
		LogUtil.i("onGotUserInfo " + channel + " " + username + " register=" + register);
		callBack.onSuccess(new CSMasterGotUserInfo(username, username, register));
	}

	/** Answers with a new order id and the pay info's ext. */
	public void onGotOrderInfo(Context context, String channel, CSMasterCpPayInfo payInfo,
			Map<String, Object> params, CSMasterCallBack<CSMasterGotPayInfo> callBack) {
		String orderId = UUID.randomUUID().toString().replace("-", "");
		LogUtil.i("onGotOrderInfo " + channel + " " + orderId);
		callBack.onSuccess(new CSMasterGotPayInfo(orderId, payInfo.getExt()));
	}

	public void setFloatViewSwitchAccountListener(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
	}

	public void login(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
		loginCallBack = callBack;
	}

	public void doPayBySDK(Context context, CSMasterCpPayInfo payInfo, CSMasterCallBack<Bundle> callBack) {
		payCallBack = callBack;
	}

	public void submitUserInfo(Context context, CSMasterGameAction action, CSMasterPlatformSubUserInfo userInfo) {
	}

	public abstract void logout(Context context, CSMasterCallBack<String> callBack);

	public abstract boolean hadPlatformQuitUI();

	public abstract String[] getConfigKeys();

	public abstract String getChannelName();

	public abstract String getPlatformVersion();

	public abstract void quit(Context context, CSMasterQuitCallBack quitCallBack);

	public void onCreate(Context context) {
	}

	public void onStart(Context context) {
	}

	public void onRestart(Context context) {
	}

	public void onResume(Context context) {
	}

	public void onPause(Context context) {
	}

	public void onStop(Context context) {
	}

	public void onDestroy(Context context) {
	}

	public void onNewIntent(Context context, Intent intent) {
	}

	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Context context, Configuration configuration) {
	}

	public void onSaveInstanceState(Context context, Bundle outState) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}
}
