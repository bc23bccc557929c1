/*
 * Adapts the CSMasterBaseSDK contract to DYSDKManager through a lazily created singleton, whose
 * lifecycle methods pass events to the manager and to the TTRepored and TrackingUtil reporters.
 * initGameActivity must run before onCreate: it creates sdkmanager, and onCreate then initialises
 * the manager and the reporters from config keys and registers the logout and account-switch
 * listeners. Both login and account switch end in onGetUserInfo, which sends the manager's login
 * fields to onGotUserInfo and reports the outcome to the inherited loginCallBack. Payment first
 * gets an order from onGotOrderInfo, then opens the manager's payment with that order's ext and
 * reports to payCallBack. Role events become a RoleInfo passed to updateGameRoleData.
 */
package com.lib.csmaster.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterCpUserInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.LogUtil;
import com.drarotia.sdk.DYSDKManager;
import com.drarotia.sdk.bean.RoleInfo;
import com.drarotia.sdk.listener.LoginResult;
import com.drarotia.sdk.listener.OnExitListener;
import com.drarotia.sdk.listener.OnLoginListener;
import com.drarotia.sdk.listener.OnPaymentListener;
import com.drarotia.sdk.listener.OnSwitchAccountListener;
import com.drarotia.sdk.listener.OnUserLogoutListener;
import com.drarotia.sdk.listener.PaymentResult;
import com.lib.csmaster.utils.TTRepored;
import com.lib.csmaster.utils.TrackingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterSDK extends CSMasterBaseSDK {
	/**
	 * Returned by getChannelName, which both onGotUserInfo and onGotOrderInfo receive as the
	 * channel identifier.
	 */
	private final String CHANNEL_NAME = "drarotia";
	private static CSMasterSDK masterSDk;
	/**
	 * Set in initGameActivity and used by every lifecycle, login, pay, role and exit method, so
	 * initGameActivity has to be called before any of them.
	 */
	private DYSDKManager sdkmanager;
	/**
	 * Stored by setFloatViewSwitchAccountListener and read only by the logout listener; when it is
	 * null, a logout notifies nobody here.
	 */
	private CSMasterCallBack<CSMasterGotUserInfo> switchCallBack;
	private String orderId;
	
	/**
	 * Lazy creation with a second null check inside the class lock, so two threads that both see
	 * null still construct only one instance between them.
	 */
	public static CSMasterSDK getInstance(){
		if(masterSDk==null){
			synchronized (CSMasterSDK.class) {
				if(masterSDk==null){
					masterSDk = new CSMasterSDK();
				}
			}
		}
		return masterSDk;
	}
	
	
	@Override
	public void initGameActivity(Activity activity) {

		super.initGameActivity(activity);
		// Obtains the manager for mActivity after the base class has handled the activity.
		sdkmanager= DYSDKManager.getInstance(mActivity);
	}
	
	@Override
	public void onCreate(Context context) {
		super.onCreate(context);
		// The manager is initialised with the activity before its onCreate is forwarded.
		sdkmanager.init(mActivity);
		sdkmanager.onCreate();
		// TTAPPID must be a decimal integer string, because Integer.valueOf throws
		// NumberFormatException for anything else; these keys match the ones returned by
		// getConfigKeys.
		TTRepored.intiTT(context, Integer.valueOf((String) configInfo.getSdkConfigMap().get("TTAPPID")),
				"dy", (String) configInfo.getSdkConfigMap().get("TTAPPNAME"));
		TrackingUtil.initTracking(context,
				(String) configInfo.getSdkConfigMap().get("RYAPPKEY"),
				"dy");
		
		// 注册注销登陆回调接口
		sdkmanager.setUserLogoutListener(new OnUserLogoutListener() {

			@Override
			public void onLogoutSuccess(int code, String msg) {
				if (switchCallBack != null) {
					switchCallBack.onFailed(new CSMasterErrorInfo(
							-1000103, "用户失效"));
				}
			}

			@Override
			public void onLogoutFailure(int code, String msg) {
			}

		});
		// 切换账号回调接口
		sdkmanager.setSwitchAccountListener(new OnSwitchAccountListener() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				onGetUserInfo(loginResult);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				// 切换失败的回调，最好打印日志，便于观察
			}

			@Override
			public void onCancel() {
				// 切换操作取消的回调，如果不重新登录则什么都不用做，建议此时工具打印日志
			}

		});
	}



	/**
	 * 设置悬浮窗切换账号/注销回调，可为null
	 * 
	 * @param context
	 * @param callBack
	 */
	@Override
	public void setFloatViewSwitchAccountListener(Context context,
			CSMasterCallBack<CSMasterGotUserInfo> callBack) {
		super.setFloatViewSwitchAccountListener(context,callBack);
		this.switchCallBack = callBack;
	}

	/**
	 * 登入(平台界面)<br>
	 * 
	 * @param context
	 *            上下文
	 * @param callBack
	 *            登录结果回调
	 */
	@Override
	public void login(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
		super.login(context, callBack);
		// On success the login result goes through onGetUserInfo; on failure the manager's code
		// and message are dropped and loginCallBack receives -100103.
		sdkmanager.login(mActivity,false, new OnLoginListener() {
			@Override
			public void onLoginSuccess(LoginResult loginResult) {
				//登录成功后获取相关信息后进行回调处理
				onGetUserInfo(loginResult);
			}

			@Override
			public void onLoginFailure(int errorCode, String errorMessage) {
				loginCallBack.onFailed(new CSMasterErrorInfo(
						-100103, "登录失败"));
			}
		});
	}
	
	/**
	 * Copies sign, username and memkey, plus logintime turned into a decimal string (1700000000
	 * becomes "1700000000"), into the params that onGotUserInfo sends for this channel. On success
	 * it calls loginCallBack first and only then reports: the register events fire only when
	 * getRegister() is true, and the login events fire every time.
	 */
	private void onGetUserInfo(LoginResult loginResult){
		final String sign = loginResult.sign;
		final long loginTime = loginResult.logintime;
		final String username = loginResult.username;
		final String memkey = loginResult.memkey;

		Map<String, String> params = new HashMap<String, String>();
		params.put("sign", sign);
		params.put("username", username);
		params.put("memkey", memkey);
		params.put("loginTime", loginTime + "");
		onGotUserInfo(mActivity, getChannelName(), params,
				new CSMasterCallBack<CSMasterGotUserInfo>() {
					@Override
					public void onSuccess(CSMasterGotUserInfo info) {
						// 回调，登录成功
						loginCallBack.onSuccess(info);

						// 注册上报
						if (info.getRegister()) {
							TTRepored.ttRegister(username);
							TrackingUtil.TrackRegister(username);
						}
						TTRepored.ttLogin(username);
						TrackingUtil.TrackLogin(username);
					}
					@Override
					public void onFailed(CSMasterErrorInfo error) {
						// 回调，登录失败
						loginCallBack.onFailed(error);
					}
				});
	}

	/**
	 * 登出(后台接口，无平台界面)<br>
	 * 
	 * @param context
	 * @param callBack
	 *            注销回调接口
	 */
	@Override
	public void logout(Context context, CSMasterCallBack<String> callBack) {
		// 注销
		LogUtil.i("==========logout==========:16842797");
		// Only asks the manager to log out; the result comes back through the OnUserLogoutListener
		// registered in onCreate.
		sdkmanager.logout();
	}

	/**
	 * 支付(使用平台界面,SDK服务器验证)
	 * 
	 * @param context
	 *            上下文
	 * @param masterCpPayInfo
	 *            支付信息
	 * @param masterPayCallBack
	 *            平台界面支付后的回调，可监听订单是否成功，已未成功后端回调为准
	 */
	@Override
	public void doPayBySDK(final Context context,
			final CSMasterCpPayInfo masterCpPayInfo,
			final CSMasterCallBack<Bundle> masterPayCallBack) {  // 获取平台订单号
			super.doPayBySDK(context,masterCpPayInfo,masterPayCallBack);
			
			// The order request sends no extra channel parameters, only an empty map.
			Map<String, Object> params = new HashMap<String, Object>();
			onGotOrderInfo(context, getChannelName(), masterCpPayInfo, params,
					new CSMasterCallBack<CSMasterGotPayInfo>() {

						@Override
						public void onSuccess(final CSMasterGotPayInfo csMasterGotPayInfo) {
						// The order is tracked before the payment screen opens, with the amount
						// parsed as a float, so "6.00" is accepted here.
						TrackingUtil.TrackOrder(csMasterGotPayInfo.getOrderId(), Float.valueOf(masterCpPayInfo.getAmount()));
						orderId = csMasterGotPayInfo.getOrderId();
						CSMasterCpUserInfo  cpUserInfo= masterCpPayInfo.getCpUserInfo();
						// Role id, name and level come from getCpUserInfo(), which therefore must
						// be non-null; the order's ext from onGotOrderInfo is passed through to
						// the manager.
						sdkmanager.pay(mActivity,
								cpUserInfo.getRoleId(), cpUserInfo.getRoleName(),
								cpUserInfo.getGameLevel(),
								masterCpPayInfo.getAmount(),
								masterCpPayInfo.getZoneId(),
								masterCpPayInfo.getProductName(),
								masterCpPayInfo.getProductName(),
								csMasterGotPayInfo.getExt(),
								new OnPaymentListener() {
									@Override
									public void onPayFailure(int errorCode,
															 String extCode, String errorMessage) {
										// Every payment failure becomes -100201, and the manager's
										// error code and message are dropped.
										payCallBack
												.onFailed(new CSMasterErrorInfo(
														-100201,
														"支付失败"));
										
									}

									@Override
									public void onPaySuccess(
											PaymentResult paymentResult) {
										// The game receives the order id from onGotOrderInfo under
										// "key_order_id"; the callback notes the backend result is
										// final.
										Bundle bundle = new Bundle();
										String orderId = csMasterGotPayInfo.getOrderId();
										bundle.putString("key_order_id",orderId);

										// 最终结果请以后端接口为准
										payCallBack.onSuccess(bundle);
										// This runs after payCallBack.onSuccess. The amount must
										// be a whole-number string here, since Integer.valueOf
										// accepts "6" but throws on "6.00".
										TTRepored.ttPay(true,Integer.valueOf(masterCpPayInfo.getAmount()));
										TrackingUtil.TrackPay(csMasterGotPayInfo.getOrderId(),
												Float.valueOf(masterCpPayInfo.getAmount()));
									}
								});

						}

						@Override
						public void onFailed(CSMasterErrorInfo masterErrorInfo) {
							// A failure to create the order reports the same -100201 as a payment
							// failure, so the game cannot distinguish the two.
							payCallBack
									.onFailed(new CSMasterErrorInfo(
											-100201,
											"支付失败"));
						}
					});

	}

	/**
	 * 上传用户所属信息<br>
	 * 
	 * @param context
	 * @param action
	 *            行为，创建角色或者升级
	 * @param userInfo
	 */
	@Override
	public void submitUserInfo(Context context, CSMasterGameAction action,
			CSMasterPlatformSubUserInfo userInfo) {
		super.submitUserInfo(context, action, userInfo);
		// Only CREATE_ROLE, LEVEL_UP and ENTER_SERVER reach the manager; any other action stops
		// after the super call.
		if (action == CSMasterGameAction.CREATE_ROLE) {
			// 创建角色上传数据
			submitSDKUserInfo(userInfo, true);
			// The create-role report carries only the role name; a JSONException is printed and
			// the report is skipped.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("roleName", userInfo.getRoleName());
				TTRepored.ttCreateRole(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (action == CSMasterGameAction.LEVEL_UP) {
			// 角色升级上传数据
			submitSDKUserInfo(userInfo, false);
			// The game level must be an integer string, because Integer.valueOf throws otherwise.
			TTRepored.ttRoleUpdate(Integer.valueOf(userInfo.getGameLevel()));

		} else if (action == CSMasterGameAction.ENTER_SERVER) {
			// 角色登入数据
			submitSDKUserInfo(userInfo, false);
		}
	}

	/**
	 * Fills a RoleInfo from the submitted user info, with a fixed party name and the balance and
	 * creation time turned into strings by concatenation; isCreate is true only on the CREATE_ROLE
	 * path.
	 */
	private void submitSDKUserInfo(final CSMasterPlatformSubUserInfo userInfo,
			boolean isCreate) {
		RoleInfo roleInfo = new RoleInfo();
		roleInfo.setCreateRole(isCreate);
		roleInfo.setPartyName("无");
		roleInfo.setRoleBalance(userInfo.getBalance() + "");
		roleInfo.setRoleCreateTime(userInfo.getRoleCTime() + "");
		roleInfo.setRoleID(userInfo.getRoleId());
		roleInfo.setRoleLevel(userInfo.getGameLevel());
		roleInfo.setRoleName(userInfo.getRoleName());
		roleInfo.setServerID(userInfo.getZoneId());
		roleInfo.setServerName(userInfo.getZoneName());
		roleInfo.setVipLevel(userInfo.getVipLevel());
		sdkmanager.updateGameRoleData(mActivity, roleInfo);
	}

	// 是否支持平台退出界面
	@Override
	public boolean hadPlatformQuitUI() {
		// Returning true means quit goes through the manager's exit screen.
		return true;
	}

	// 向主工程提出自配置文件key
	@Override
	public String[] getConfigKeys() {
		// These names are the keys that onCreate reads from configInfo's SDK config map.
		return new String[] { "RYAPPKEY",
				"TTAPPNAME","TTAPPID"};
	}

	// 这里请填上SDK名称
	@Override
	public String getChannelName() {
		return CHANNEL_NAME;
	}

	// SDK统一版本号
	@Override
	public String getPlatformVersion() {
		return "2.2.1";
	}

	@Override
	public void onResume(Context context) {
		// The base class runs first, then the manager, then the TT resume report; onPause below
		// follows the same order.
		super.onResume(context);
		sdkmanager.onResume();
		TTRepored.ttResume(context);
	}

	@Override
	public void onStart(Context context) {
		super.onStart(context);
		sdkmanager.onStart();
	}

	@Override
	public void onStop(Context context) {
		super.onStop(context);
		sdkmanager.onStop();
	}

	@Override
	public void onRestart(Context context) {
		super.onRestart(context);
		sdkmanager.onRestart();
	}

	@Override
	public void onNewIntent(Context context, Intent intent) {
		super.onNewIntent(context, intent);
		sdkmanager.onNewIntent(intent);
	}

	@Override
	public void onPause(Context context) {
		super.onPause(context);
		sdkmanager.onPause();
		TTRepored.ttPause(context);
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		sdkmanager.onDestroy();
		// The exit tracking event is sent on activity destroy, after the manager's onDestroy.
		TrackingUtil.TrackExit();
	}

	@Override
	public void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(context, requestCode, resultCode, data);
		sdkmanager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Context context,
			Configuration newConfig) {
		super.onConfigurationChanged(context, newConfig);
		sdkmanager.onConfigurationChanged(newConfig);
	}

	/**
	 * 平台退出操作
	 * 
	 * @param context
	 * @param quitCallBack
	 *            退出结果回调
	 */
	@Override
	public void quit(final Context context, final CSMasterQuitCallBack quitCallBack) {
		// The exit screen's success calls quitCallBack.quit() and its failure calls cancel(); the
		// Context is passed straight to the manager.
		sdkmanager.exit(context, new OnExitListener() {

			@Override
			public void onSuccess() {

				quitCallBack.quit();
			}

			@Override
			public void onFailure() {
				quitCallBack.cancel();
			}
		});
	}
}
