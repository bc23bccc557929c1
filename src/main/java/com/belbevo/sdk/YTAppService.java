/*
 * Holds the SDK session as public static fields that other classes read and write directly, and
 * runs as a started service whose only work is a background refresh. A start intent carrying a
 * "login_success" extra queues refresh on the shared thread pool. refresh calls getTelAndQQ and
 * then, if a user is set, fetches the ttb balance. The service never binds, so the refresh runs
 * once for each start that carries the extra.
 */
package com.belbevo.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belbevo.sdk.domain.DeviceMsg;
import com.belbevo.sdk.domain.ResultCode;
import com.belbevo.sdk.domain.UserInfo;
import com.belbevo.sdk.util.GetDataImpl;
import com.belbevo.sdk.util.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存SDK会话信息；登录成功后在后台刷新客服信息与平台币余额
 */
public class YTAppService extends Service {

	public static String appid;
	public static String gameid;
	public static String agentid;// 渠道
	public static DeviceMsg dm;
	public static UserInfo userinfo;
	public static boolean isLogin = false;
	public static String ptbkey;
	public static String jsInfo;
	public static boolean isFirstClick = false;
	public static boolean isCanGetGift = false;
	public static boolean isDebug = false;
	public static double ttb = 0;// 平台币余额
	public static int ttbrate = 10;// 1元兑换的平台币
	public static String service_tel;
	public static String service_qq;
	public static String notice;
	public static int isgift = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any non-null value of the extra triggers the refresh; every other start does nothing.
		if (intent != null && intent.getStringExtra("login_success") != null) {
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
		// A killed process is not restarted to redeliver this start.
		return START_NOT_STICKY;
	}

	/**
	 * Runs on a pool thread, so it only updates static fields and never touches views.
	 */
	private void refresh() {
		GetDataImpl.getInstance(this).getTelAndQQ();
		// getTelAndQQ runs even with no logged-in user; only the balance query needs a username.
		if (userinfo == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("a", appid);
			json.put("b", userinfo.username);
			// The request body is JSON with "a" set to appid and "b" set to the username.
			ResultCode result = GetDataImpl.getInstance(this).getTTBTwo(json.toString());
			// Code 1 carries the balance as a decimal string in data, so "12.5" sets ttb to 12.5.
			// Code -2 resets it to 0. Any other code, or a null result, keeps the old value, and
			// so does a non-numeric data string, which is caught below.
			if (result != null && result.code == 1) {
				ttb = Double.parseDouble(result.data);
			} else if (result != null && result.code == -2) {
				ttb = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
