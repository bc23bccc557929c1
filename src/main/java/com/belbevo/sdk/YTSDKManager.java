/*
 * Entry point that game code calls for login, the floating window, logout, payment, exit, role
 * reporting and real-name queries. The single instance copies appid, gameid and channel from
 * DYSDKManager into YTAppService when it is created, records device ids and starts an update check
 * at once, so DYSDKManager's fields must be set before the first getInstance. Screens are opened
 * by putting the caller's listener in a static field of the target activity and then starting it.
 * Network calls run either in AsyncTask, with results delivered on the main thread, or as
 * fire-and-forget tasks on ThreadPoolManager.
 */
package com.belbevo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belbevo.sdk.domain.DeviceMsg;
import com.belbevo.sdk.domain.OnLoginListener;
import com.belbevo.sdk.domain.OnPaymentListener;
import com.belbevo.sdk.domain.OnSwitchAccountListener;
import com.belbevo.sdk.domain.OnUserOutListener;
import com.belbevo.sdk.domain.OnVerifyListener;
import com.belbevo.sdk.domain.ResultCode;
import com.belbevo.sdk.floatwindow.FloatViewImpl;
import com.belbevo.sdk.ui.ChargeActivity;
import com.belbevo.sdk.ui.LoginActivity;
import com.belbevo.sdk.util.DialogUtil;
import com.belbevo.sdk.util.GetDataImpl;
import com.belbevo.sdk.util.ThreadPoolManager;
import com.drarotia.sdk.BuildConfig;
import com.drarotia.sdk.DYSDKManager;
import com.drarotia.sdk.listener.OnUserLogoutListener;
import com.drarotia.sdk.widget.DyProgressDialog;
import com.drarotia.sdk.widget.DyUpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK核心：登录、悬浮窗、注销、支付、退出、角色上报、实名查询与渠道更新
 */
public class YTSDKManager {

	private static YTSDKManager instance;
	/**
	 * The context from the first getInstance call is kept for the life of the process, and later
	 * calls with other contexts get this same instance.
	 */
	private final Context context;
	/**
	 * True once the floating window has been created and not removed; it decides whether
	 * showFloatView creates the window or only re-shows it.
	 */
	private boolean hasFloat = false;
	private OnUserLogoutListener logoutListener;

	/**
	 * Synchronized, so two threads cannot both build an instance and both run the update check.
	 */
	public static synchronized YTSDKManager getInstance(Context context) {
		if (instance == null) {
			instance = new YTSDKManager(context);
		}
		return instance;
	}

	private YTSDKManager(Context context) {
		this.context = context;
		YTAppService.appid = DYSDKManager.appid;
		YTAppService.gameid = DYSDKManager.gameid;
		YTAppService.agentid = DYSDKManager.channel_name;
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		YTAppService.dm = new DeviceMsg();
		// Both TelephonyManager calls need the phone-state permission. getLine1Number may return
		// null, which then appears as "null" in the string, as in "null||android9".
		YTAppService.dm.imeil = telManager.getDeviceId();
		YTAppService.dm.deviceinfo = telManager.getLine1Number() + "||android" + Build.VERSION.RELEASE;
		YTAppService.isDebug = BuildConfig.DEBUG;
		// Started from the constructor, so the check runs once per process, on the first
		// getInstance.
		checkUpdate();
	}

	/** 查询渠道最新版本，有新版本时提示下载安装 */
	private void checkUpdate() {
		// Code 1 means a newer version exists and url holds its address; any other code, or a null
		// result, shows nothing.
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(context).getChangelNewestVersionInfo(context,
						YTAppService.appid, YTAppService.gameid, YTAppService.agentid);
			}

			@Override
			protected void onPostExecute(final ResultCode result) {
				if (result != null && result.code == 1) {
					new DyUpdateDialog(context, new DyUpdateDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							download(result.url);
						}
					}).show();
				}
			}
		}.execute();
	}

	/**
	 * Saves the file at url as update.apk in app-specific external storage, replacing any earlier
	 * download, while a progress dialog is shown; the install button appears only after a complete
	 * download.
	 */
	private void download(final String url) {
		final DyProgressDialog progress = new DyProgressDialog(context);
		progress.show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length, and then no progress is
					// published until onPostExecute sets 100.
					int length = conn.getContentLength();
					File file = new File(context.getExternalFilesDir(null), "update.apk");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int total = 0;
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						total += len;
						if (length > 0) {
							// Percent of bytes read so far: 2048 of 8192 bytes gives 25.
							publishProgress(total * 100 / length);
						}
					}
					out.close();
					in.close();
					return file;
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether a bad url, an I/O error or missing storage, returns
					// null, which only dismisses the dialog.
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(final File file) {
				if (file == null) {
					progress.dismiss();
					return;
				}
				progress.setProgress(100);
				progress.setInstallButtonVisible();
				progress.setInstallListener(new DyProgressDialog.OnInstallListener() {
					@Override
					public void onInstall() {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}.execute();
	}

	/**
	 * A later showLogin replaces the static listener. NEW_TASK is added when ctx is not an
	 * Activity, because starting an activity from any other context requires it.
	 */
	public void showLogin(Context ctx, boolean isShowQuickLogin, OnLoginListener listener) {
		LoginActivity.loginlistener = listener;
		Intent intent = new Intent(ctx, LoginActivity.class);
		// The key is spelled "isShowQuikLogin" as written, and the reading side must use that same
		// spelling.
		intent.putExtra("isShowQuikLogin", isShowQuickLogin);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public void setSwitchAccountListener(OnSwitchAccountListener listener) {
		LoginActivity.switchAccountListener = listener;
	}

	/**
	 * Wraps the caller's listener so that a successful logout from the floating window also clears
	 * hasFloat before it is forwarded; failures are forwarded unchanged.
	 */
	public void setUserOutListener(final OnUserOutListener listener) {
		FloatViewImpl.userOutListener = new OnUserOutListener() {
			@Override
			public void useroutSuccess(int code, String msg) {
				hasFloat = false;// 悬浮窗注销时已移除悬浮窗
				listener.useroutSuccess(code, msg);
			}

			@Override
			public void useroutFail(int code, String msg) {
				listener.useroutFail(code, msg);
			}
		};
	}

	public void setLogoutListener(OnUserLogoutListener listener) {
		this.logoutListener = listener;
	}

	/**
	 * Does nothing unless the user is logged in. The first call creates the window through
	 * FloatViewImpl.getInstance; later calls only re-show it.
	 */
	public void showFloatView() {
		if (YTAppService.isLogin) {
			if (hasFloat) {
				FloatViewImpl.ShowFloat();
			} else {
				FloatViewImpl.getInstance(context);
				hasFloat = true;
			}
		}
	}

	public void removeFloatView() {
		if (hasFloat) {
			FloatViewImpl.removeFloat();
			hasFloat = false;
		}
	}

	public void recycle() {
		removeFloatView();
		DialogUtil.recycle();
	}

	public void logout() {
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				// YTAppService.userinfo must still be set when the task runs, since its fields
				// form the request body.
				return GetDataImpl.getInstance(context).loginOut(YTAppService.userinfo.outInfoToJson().toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				// On code 1, the login state and the floating window are cleared before the
				// listener hears of it. Otherwise it reports the server code, or -1 when there was
				// no result. With no listener set, the outcome goes unreported.
				if (result != null && result.code == 1) {
					YTAppService.isLogin = false;
					YTAppService.userinfo = null;
					removeFloatView();
					if (logoutListener != null) {
						logoutListener.onLogoutSuccess(1, "用户退出登录成功");
					}
				} else if (logoutListener != null) {
					logoutListener.onLogoutFailure(result != null ? result.code : -1, "用户退出登录失败");
				}
			}
		}.execute();
	}

	/**
	 * Uses the same static-listener pattern as showLogin. extension travels as the "attach" extra,
	 * and money is a string that ChargeView parses as a decimal.
	 */
	public void showPay(Context ctx, String roleId, String roleName, String roleLevel, String money,
			String serverId, String productName, String productDesc, String extension,
			OnPaymentListener listener) {
		ChargeActivity.paymentListener = listener;
		Intent intent = new Intent(ctx, ChargeActivity.class);
		intent.putExtra("roleid", roleId);
		intent.putExtra("rolename", roleName);
		intent.putExtra("rolelevel", roleLevel);
		intent.putExtra("money", money);
		intent.putExtra("serverid", serverId);
		intent.putExtra("productname", productName);
		intent.putExtra("productdesc", productDesc);
		intent.putExtra("attach", extension);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Only hides the floating window, which stays created, before the exit dialog is shown.
	 */
	public void exit(Context ctx, DialogUtil.OnExitListener listener) {
		if (hasFloat) {
			FloatViewImpl.hidFloat();
		}
		DialogUtil.exitDialog(ctx, listener);
	}

	public void setGameRoleInfo(final Context ctx, final String serverID, final String serverName,
			final String roleName, final String roleID, final String roleBalance, final String vipLevel,
			final String roleLevel, final String partyName, final String roleCreateTime,
			final boolean createRole) {
		// Fire-and-forget: nothing reports success or failure back to the caller.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				GetDataImpl.getInstance(ctx).setGameRoleInfo(serverID, serverName, roleName, roleID,
						roleBalance, vipLevel, roleLevel, partyName, roleCreateTime, createRole);
			}
		});
	}

	/**
	 * The listener is called on the main thread with the reply's code, msg and raw JSON.
	 */
	public void queryRealNameVerify(final String userName, final OnVerifyListener listener) {
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(context).queryRealNameVerify(YTAppService.appid, userName);
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				listener.onQuerySuccess(result.code, result.msg, result.json);
			}
		}.execute();
	}
}
