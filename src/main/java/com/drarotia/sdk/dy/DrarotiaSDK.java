/*
 * Wraps a YTSDKManager obtained in init and forwards account, payment, role, exit and verification
 * requests to it, turning each manager callback into a call on the caller's listener. The manager
 * reference is the only shared state. init must run first, because login, logout, pay and
 * setUserLogoutListener use it without a null check. The lifecycle hooks, exit, account-switch and
 * real-name calls skip the manager while it is null. The floating view is shown after a successful
 * login or account switch and on resume or restart, removed on pause or stop, and the manager is
 * recycled on destroy.
 */
package com.drarotia.sdk.dy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.drarotia.sdk.bean.RoleInfo;
import com.drarotia.sdk.impl.DrarotiaSDKImpl;
import com.drarotia.sdk.listener.LoginResult;
import com.drarotia.sdk.listener.OnExitListener;
import com.drarotia.sdk.listener.OnLoginListener;
import com.drarotia.sdk.listener.OnPaymentListener;
import com.drarotia.sdk.listener.OnSwitchAccountListener;
import com.drarotia.sdk.listener.OnUserLogoutListener;
import com.drarotia.sdk.listener.PaymentResult;
import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.YTSDKManager;
import com.belbevo.sdk.domain.LoginErrorMsg;
import com.belbevo.sdk.domain.LogincallBack;
import com.belbevo.sdk.domain.OnUserOutListener;
import com.belbevo.sdk.domain.OnVerifyListener;
import com.belbevo.sdk.domain.PaymentCallbackInfo;
import com.belbevo.sdk.domain.PaymentErrorMsg;
import com.belbevo.sdk.util.DialogUtil;

/**
 * Adapts YTSDKManager to the DrarotiaSDKImpl contract and converts its callbacks into this package's
 * listener and result types.
 */
public class DrarotiaSDK implements DrarotiaSDKImpl {

	/**
	 * Null until init runs. The login and switch callbacks read it again through DrarotiaSDK.this
	 * when they show the float view.
	 */
	private YTSDKManager sdkmanager;

	@Override
	public void init(Context context) {
		this.sdkmanager = YTSDKManager.getInstance(context);
	}

	@Override
	public void login(final Context context, boolean isShowQuickLogin,
			final OnLoginListener listener) {
		// On success the caller gets a LoginResult copied field by field from LogincallBack; on
		// error it gets only the code and message.
		this.sdkmanager.showLogin(context, isShowQuickLogin,
				new com.belbevo.sdk.domain.OnLoginListener() {

					@Override
					public void loginSuccess(LogincallBack logincallback) {
						LoginResult ret = new LoginResult();
						ret.username = logincallback.username;
						ret.logintime = logincallback.logintime;
						ret.memkey = logincallback.memkey;
						ret.sign = logincallback.sign;
						listener.onLoginSuccess(ret);
						// Runs after the caller's onLoginSuccess returns, so the game handles the
						// login before the overlay appears.
						DrarotiaSDK.this.sdkmanager.showFloatView();
					}

					@Override
					public void loginError(LoginErrorMsg errorMsg) {
						listener.onLoginFailure(errorMsg.code,
								errorMsg.msg);
					}
				});
	}

	@Override
	public void logout() {
		this.sdkmanager.logout();
	}

	public void pay(Context context, String roleId, String moneyOfYuan,
			String serverId, String productName, String productDescription,
			String extension, OnPaymentListener listener) {
		// Role name and level go out as empty strings. For example, pay(ctx, "r1", "6", "s1", ...)
		// reaches showPay with roleName "" and roleLevel "".
		pay(context, roleId, "", "", moneyOfYuan, serverId, productName,
				productDescription, extension, listener);
	}

	@Override
	public void pay(Context context, String roleId, String roleName,
			String roleLevel, String moneyOfYuan, String serverId,
			String productName, String productDescription, String extension,
			final OnPaymentListener listener) {
		this.sdkmanager.showPay(context, roleId, roleName, roleLevel,
				moneyOfYuan, serverId, productName, productDescription,
				extension,
				new com.belbevo.sdk.domain.OnPaymentListener() {
					@Override
					public void paymentError(PaymentErrorMsg errorMsg) {
						// The failed amount reaches onPayFailure as text through String.valueOf.
						listener.onPayFailure(errorMsg.code,
								errorMsg.msg,
								String.valueOf(errorMsg.money));
					}

					@Override
					public void paymentSuccess(
							PaymentCallbackInfo callbackInfo) {
						PaymentResult ret = new PaymentResult();
						// Only money and msg are copied, and the amount becomes text through
						// String.valueOf.
						ret.money = String.valueOf(callbackInfo.money);
						ret.msg = callbackInfo.msg;
						listener.onPaySuccess(ret);

					}
				});
	}

	@Override
	public void setUserLogoutListener(final OnUserLogoutListener listener) {
		// The manager's logout outcomes are relayed with their code and message to onLogoutSuccess
		// or onLogoutFailure.
		this.sdkmanager.setUserOutListener(new OnUserOutListener() {
			@Override
			public void useroutSuccess(int code, String msg) {
				listener.onLogoutSuccess(code, msg);
			}

			@Override
			public void useroutFail(int code, String msg) {
				listener.onLogoutFailure(code, msg);
			}
		});
		// The same listener is also registered directly, so the manager holds it both wrapped and
		// unwrapped.
		this.sdkmanager.setLogoutListener(listener);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onPause() {
		// With this null check the pause, stop, resume, restart and destroy hooks do nothing
		// before init.
		if (this.sdkmanager != null) {
			this.sdkmanager.removeFloatView();
		}
	}

	@Override
	public void onDestroy() {
		if (this.sdkmanager != null) {
			this.sdkmanager.recycle();
		}
	}

	@Override
	public void onStop() {
		if (this.sdkmanager != null) {
			this.sdkmanager.removeFloatView();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
		if (this.sdkmanager != null) {
			this.sdkmanager.showFloatView();
		}
	}

	@Override
	public void onRestart() {
		if (this.sdkmanager != null) {
			this.sdkmanager.showFloatView();
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void exit(Context mContext, final OnExitListener listener) {
		if (this.sdkmanager != null) {
			// If init has not run, neither listener method is ever called, so the caller gets no
			// answer.
			this.sdkmanager.exit(mContext, new DialogUtil.OnExitListener() {

				@Override
				public void success() {
					listener.onSuccess();
				}

				@Override
				public void fail() {
					listener.onFailure();
				}
			});
		}
	}

	@Override
	public void setSwitchAccountListener(final OnSwitchAccountListener listener) {
		if (this.sdkmanager != null) {
			this.sdkmanager
					.setSwitchAccountListener(new com.belbevo.sdk.domain.OnSwitchAccountListener() {

						@Override
						public void switchSuccess(LogincallBack logincallback) {
							// Converted exactly like a login success, and the float view is shown
							// again after the caller's onSuccess.
							LoginResult ret = new LoginResult();
							ret.username = logincallback.username;
							ret.logintime = logincallback.logintime;
							ret.memkey = logincallback.memkey;
							ret.sign = logincallback.sign;
							listener.onSuccess(ret);
							DrarotiaSDK.this.sdkmanager.showFloatView();
						}

						@Override
						public void switchFailed(int code, String msg) {
							listener.onFailure(code, msg);
						}

						@Override
						public void switchCancel() {
							listener.onCancel();
						}
					});
		}
	}

	@Override
	public void updateGameRoleData(final Context context, final RoleInfo role) {
		// When YTAppService.isDebug is set, the role is also shown in a dialog on the UI thread,
		// even before init. This path casts context to Activity, so context must be an Activity in
		// that case.
		if (YTAppService.isDebug) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogUtil.showRoleInfoDialog(context, role);
				}
			});
		}
		if (this.sdkmanager != null) {
			// The role's fields are passed by position in this order. role must be non-null, and
			// nothing is sent before init.
			this.sdkmanager.setGameRoleInfo(context, role.getServerID(),
					role.getServerName(), role.getRoleName(),
					role.getRoleID(), role.getRoleBalance(),
					role.getVipLevel(), role.getRoleLevel(),
					role.getPartyName(), role.getRoleCreateTime(),
					role.isCreateRole());
		}
	}

	@Override
	public void setUID(String uid) {
	}

	@Override
	public void queryRealNameVerify(String userName,
			OnVerifyListener onVerifyListener) {
		if (this.sdkmanager != null) {
			// The caller's listener goes to the manager unwrapped; before init it is never called.
			this.sdkmanager.queryRealNameVerify(userName, onVerifyListener);
		}

	}

}
