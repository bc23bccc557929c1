/*
 * Routes a game's SDK calls to a channel plugin that is chosen at run time. The first getInstance
 * call reads a channel name from an asset properties file and creates
 * com.drarotia.sdk.<channel>.DrarotiaSDK by reflection. Every method then forwards to that plugin,
 * if it loaded. For any channel other than the default, login, account switching and pay first go
 * to a server on an AsyncTask, and the server's reply replaces or extends the plugin's data before
 * the game's listener runs. The static username, set by a successful login or switch, gates logout
 * and pay; init must run before login so that gameid is filled from manifest meta-data.
 */
package com.drarotia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.drarotia.sdk.bean.RoleInfo;
import com.drarotia.sdk.impl.DrarotiaSDKImpl;
import com.drarotia.sdk.impl.GetDataImpl;
import com.drarotia.sdk.listener.LoginResult;
import com.drarotia.sdk.listener.OnExitListener;
import com.drarotia.sdk.listener.OnLoginListener;
import com.drarotia.sdk.listener.OnPaymentListener;
import com.drarotia.sdk.listener.OnSwitchAccountListener;
import com.drarotia.sdk.listener.OnUserLogoutListener;
import com.drarotia.sdk.utils.DyLog;
import com.belbevo.sdk.domain.OnVerifyListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class DYSDKManager implements DrarotiaSDKImpl {
	/**
	 * Channel that skips the server round trips and passes plugin results straight through; also
	 * the fallback when the config file or its "channel" key is missing.
	 */
	private static final String DEFAULT_CHANNEL = "dy";
	private static DYSDKManager instance = null;
	/**
	 * Stays null when the plugin class cannot be loaded; every forwarding method checks it and
	 * then silently does nothing.
	 */
	private static DrarotiaSDKImpl channel_sdk = null;
	/**
	 * Replaced by every non-null context passed to getInstance; the background tasks use it to
	 * reach GetDataImpl.
	 */
	private static Context mContext = null;
	/**
	 * Set only by a successful login or account switch and cleared by logout; pay returns without
	 * action while it is null.
	 */
	private static String username = null;
	public static String channel_name = null;
	/**
	 * appid and gameid hold integer meta-data values as decimal strings, for example 1024 becomes
	 * "1024". A missing key gives "0", and they stay null until init runs or when the app has no
	 * meta-data bundle.
	 */
	public static String appid = null;
	public static String gameid = null;
	public static boolean useNewApi = true;// selects the new login endpoint

	/**
	 * Synchronized so that only one instance and one plugin load ever happen. A call off the main
	 * thread is only logged and still proceeds. Later contexts update mContext but never reload
	 * the plugin.
	 */
	public static synchronized DYSDKManager getInstance(Context context) {
		DyLog.msg("get instance");
		if(Looper.myLooper() != Looper.getMainLooper()){
			DyLog.msg("实例化失败，未在主线程调用");
		}
		if (instance == null) {
			instance = new DYSDKManager(context);
		}
		if (context != null)
			mContext = context;
		return instance;
	}

	private DYSDKManager(Context context) {
		mContext = context;
		initPlugin();
	}

	/**
	 * With a properties line channel=abc, this loads com.drarotia.sdk.abc.DrarotiaSDK.
	 * channel_name is kept even if the class then fails to load, so the server paths still treat
	 * that channel as non-default.
	 */
	private void initPlugin() {
		DyLog.msg("SDK Plugin: initialize...");
		// dysdk_config.properties
		String fileName = "dysdk_config.properties";
		try (InputStream in = mContext.getAssets().open(fileName)) {
			Properties p = new Properties();
			p.load(in);
			channel_name = p.getProperty("channel", DEFAULT_CHANNEL);
		} catch (IOException e) {
			e.printStackTrace();
			DyLog.msg("NOT FOUND Plugin setting");
			channel_name = DEFAULT_CHANNEL;
		}
		// load plugin class
		String packageName = "com.drarotia.sdk." + channel_name + ".DrarotiaSDK";
		DyLog.msg("SDK Plugin: " + packageName);
		try {
			// newInstance needs a public no-argument constructor on the plugin class; each
			// reflection failure is logged and leaves channel_sdk null.
			channel_sdk = (DrarotiaSDKImpl) Class.forName(packageName)
					.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			DyLog.msg("SDK Plugin: ClassNotFoundException");
		} catch (InstantiationException e) {
			e.printStackTrace();
			DyLog.msg("SDK Plugin: InstantiationException");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			DyLog.msg("SDK Plugin: IllegalAccessException");
		}
		DyLog.msg("SDK Plugin: initialize... DONE! ");
	}

	/**
	 * Reads the meta-data block of this app's own package; NameNotFoundException leaves appid and
	 * gameid unchanged.
	 */
	private void getAppID(Context context) {
		PackageManager pm = context.getPackageManager();
		Bundle bundle;
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			bundle = appinfo.metaData;
			if (bundle != null) {
				appid = "" + bundle.getInt("DY_APPID", 0);
				gameid = "" + bundle.getInt("DY_GAMEID", 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Meta-data is read even when no plugin is loaded, so gameid is available to the later server
	 * requests.
	 */
	@Override
	public void init(Context context) {
		getAppID(context);
		
		if (channel_sdk != null) {
			DyLog.msg("init...");
			channel_sdk.init(context);
		}
	}

	/**
	 * Wraps the game's listener, so the game sees success only after the optional server check has
	 * passed.
	 */
	@Override 
	public void login(Context context, boolean isShowQuickLogin,
			final OnLoginListener listener) {
		if (channel_sdk != null) {
			DyLog.msg("login...");
			DyLog.msg(channel_sdk.toString());
			channel_sdk.login(context, isShowQuickLogin,
					new OnLoginListener() {
						@Override
						public void onLoginSuccess(LoginResult result) {
							DyLog.msg("onLoginSuccess: " + result.username);
							// The default channel skips the server call and stores the plugin's
							// username directly.
							if (!channel_name.contentEquals(DEFAULT_CHANNEL)) {
								// The request runs in doInBackground. onPostExecute runs on the
								// main thread, so the game's listener is called there.
								new AsyncTask<LoginResult, Void, String>() {
									LoginResult mRet = null;

									@Override
									protected String doInBackground(
											LoginResult... params) {
										// Kept in a field so that onPostExecute updates the same
										// LoginResult object the plugin produced.
										mRet = params[0];
										JSONObject req = new JSONObject();
										try {
											req.put("username", URLEncoder
													.encode(mRet.username,
															"UTF_8"));
											req.put("prefix", channel_name);
											req.put("gameid", gameid);
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										// useNewApi picks which of the two login endpoints
										// receives the same JSON body.
										if(useNewApi)return GetDataImpl
												.getInstance(mContext).login(
														"http://api.example/juhe/login/",
														req.toString());
										return GetDataImpl
												.getInstance(mContext).login(
														"http://api.example/extend/login.php",
														req.toString());
									}

									@Override
									protected void onPostExecute(String res) {
										DyLog.msg("onPostExecute:" + res);
										// code starts at -99, becomes -1 when "code" is null, and
										// returns to -99 on any JSON error or rejected reply. For
										// example,
										// {"code":0,"message":"ok","data":{"username":"ch___123","logintime":"42","sign":"s"}}
										// succeeds.
										int code = -99;
										String msg = "";
										try {
											JSONObject js = new JSONObject(res);
											if (js.isNull("code"))
												code = -1;
											else
												code = js.getInt("code");
											msg = js.getString("message");
											JSONObject data = js
													.getJSONObject("data");

											if (code == 0 && data != null
													&& !data.isNull("username")) {

												String uname = data
														.getString("username");
												mRet.username = uname;
												mRet.logintime = Long
														.parseLong(data.getString("logintime"));
												mRet.sign = data
														.getString("sign");
												
												// In "ch___123" the separator is at index 2, so
												// setUID receives "123". A name that starts with
												// "___" gives index 0 and is skipped, as does a name
												// with no separator (-1).
												int index = uname.indexOf("___");
												if(index > 0)
													channel_sdk.setUID(uname.substring(index+3));
												
											} else {
												System.out
														.println("prefix error: "
																+ code
																+ "  "
																+ msg);
												// A non-zero code or a missing username becomes -99,
												// and the server's message is kept for the listener.
												code = -99;
											}
										} catch (JSONException e) {
											e.printStackTrace();
											code = -99;
										}
										// username changes only on success; on failure the
										// previous value stays in place.
										if (code == 0) {
											username = mRet.username;
											listener.onLoginSuccess(mRet);
										}
										else {
											DyLog.msg("code:" + code + ",msg:"
													+ msg);
											 
											listener.onLoginFailure(code, msg);
										}
									}
								}.execute(result);
								
							} else {
								username = result.username;
								listener.onLoginSuccess(result);
							}
						}

						@Override
						public void onLoginFailure(int code, String msg) {
							// Substitutes a fixed message so the game's listener never receives a
							// null message from this path.
							if (msg == null) {
								msg = "网络异常";
							}
							DyLog.msg(msg);
							listener.onLoginFailure(code, msg);
						}
					});
		}
	}

	@Override
	public void logout() {
		if (channel_sdk != null && username != null) {
			DyLog.msg("logout...");
			channel_sdk.logout();
			username = null;
		}
	}

	/**
	 * Convenience overload that sends empty strings as the role name and role level.
	 */
	public void pay(final Context context, 
			final String roleid,
			final String money,
			final String serverid, 
			final String productName,
			final String productDesc, 
			final String attach,
			final OnPaymentListener listener) {
		pay(context, roleid, "", "", money, serverid, productName, productDesc, attach, listener);
	}
	/**
	 * Returns without calling the listener when no plugin is loaded or nobody is logged in. For a
	 * non-default channel, the plugin's pay gets the server's orderid in the attach slot, and the
	 * game's attach goes only to the server. The default channel passes attach through unchanged.
	 */
	@Override
	public void pay(final Context context, 
			final String roleid,
			final String rolename,
			final String rolelevel,
			final String money,
			final String serverid, 
			final String productName,
			final String productDesc, 
			final String attach,
			final OnPaymentListener listener) {
		if (channel_sdk != null && username != null) {
			DyLog.msg("pay...");
			if (!channel_name.contentEquals(DEFAULT_CHANNEL)) {
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						JSONObject req = new JSONObject();
						try {
							req.put("username",
									URLEncoder.encode(username, "UTF_8"));
							req.put("prefix", channel_name);
							req.put("gameid", gameid);

							req.put("roleid", roleid);
							req.put("serverid", serverid);
							req.put("amount", money);
							// paytype is always sent empty.
							req.put("paytype", "");
							req.put("attach",
									URLEncoder.encode(attach, "UTF_8"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return GetDataImpl.getInstance(mContext)
								.pay("http://api.example/extend/unifiedorder.php",
										 req.toString());
					}

					@Override
					protected void onPostExecute(String res) {
						DyLog.msg("支付后台回调返回：" + res);
						// Same code scheme as login; success needs code 0 and a non-null orderid
						// in data.
						int code = -99;
						String msg = "";
						 
						String orderid = "";
						try {
							JSONObject js = new JSONObject(res);
							if (js.isNull("code"))
								code = -1;
							else
								code = js.getInt("code");
							msg = js.getString("message");
							JSONObject data = js.getJSONObject("data");
							System.out.println(data.getString("orderid"));
							if ((code == 0 && data != null && !data
									.isNull("orderid"))) {
								orderid = data.getString("orderid");
								 
							} else {
								System.out.println("prefix error: " + code
										+ "  " + msg);
								code = -99;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							code = -99;
						}
						// The plugin is asked to pay only after the server has returned an order.
						// Otherwise the failure, the message and the original amount go to the
						// listener.
						if (code == 0)
							channel_sdk.pay(context, roleid, rolename, rolelevel, money,
									serverid, productName, productDesc,
									orderid, listener);
						else {
							listener.onPayFailure(code, msg, money);
						}
					}
				}.execute();
			} else
				channel_sdk.pay(context, roleid, rolename, rolelevel, money, serverid, productName,
						productDesc, attach, listener);
		}
	}

	@Override
	public void setUserLogoutListener(OnUserLogoutListener listener) {
		if (channel_sdk != null) {
			DyLog.msg("setUserLogoutListener...");
			channel_sdk.setUserLogoutListener(listener);
		}
	}

	/**
	 * This and the lifecycle methods below only forward to the plugin; the manager does not
	 * register for lifecycle events itself, so the host must call each one.
	 */
	@Override
	public void onCreate() {
		if (channel_sdk != null) {
			DyLog.msg("onCreate...");
			channel_sdk.onCreate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (channel_sdk != null) {
			DyLog.msg("onConfigurationChanged...");
			channel_sdk.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (channel_sdk != null) {
			DyLog.msg("onNewIntent...");
			channel_sdk.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (channel_sdk != null) {
			DyLog.msg("onActivityResult...");
			channel_sdk.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		if (channel_sdk != null) {
			DyLog.msg("onPause...");
			channel_sdk.onPause();
		}
	}

	@Override
	public void onDestroy() {
		if (channel_sdk != null) {
			DyLog.msg("onDestroy...");
			channel_sdk.onDestroy();
		}
	}

	@Override
	public void onStop() {
		if (channel_sdk != null) {
			DyLog.msg("onStop...");
			channel_sdk.onStop();
		}
	}

	@Override
	public void onStart() {
		if (channel_sdk != null) {
			DyLog.msg("onStart...");
			channel_sdk.onStart();
		}
	}

	@Override
	public void onResume() {
		if (channel_sdk != null) {
			DyLog.msg("onResume...");
			channel_sdk.onResume();
		}

	}

	@Override
	public void onRestart() {
		if (channel_sdk != null) {
			DyLog.msg("onRestart...");
			channel_sdk.onRestart();
		}
	}

	@Override
	public void onBackPressed() {
		if (channel_sdk != null) {
			DyLog.msg("onBackPressed...");
			channel_sdk.onBackPressed();
		}
	}

	@Override
	public void exit(Context context, OnExitListener listener) {
		if (channel_sdk != null) {
			DyLog.msg("exit...");
			channel_sdk.exit(context, listener);
		}
	}

	/**
	 * Overload with no arguments; the plugin receives null for both the context and the listener.
	 */
	public void exit() {
		if (channel_sdk != null) {
			DyLog.msg("exit...");
			channel_sdk.exit(null, null);
		}
	}

	@Override
	public void setSwitchAccountListener(final OnSwitchAccountListener listener) {
		if (channel_sdk != null) {
			DyLog.msg("setSwitchAccountListener...");
			channel_sdk.setSwitchAccountListener(new OnSwitchAccountListener() {
				
				@Override
				public void onSuccess(final LoginResult result) {
					
					if (!channel_name.contentEquals(DEFAULT_CHANNEL)) {
						new AsyncTask<LoginResult, Void, String>() {
							LoginResult mRet = null;
							
							@Override
							protected String doInBackground(LoginResult... params) {
								mRet = params[0];
								JSONObject req = new JSONObject();
								try {
									req.put("username", URLEncoder.encode(mRet.username, "UTF_8"));
									req.put("prefix", channel_name);
									req.put("gameid", gameid);
								}catch(JSONException e) {
									e.printStackTrace();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								return GetDataImpl.getInstance(mContext)
										.login("http://login.example/complex/login.php", req.toString());
							}
							
							@Override
							protected void onPostExecute(String res) {
								DyLog.msg("onPostExecute:" + res);
								int code = -99;
								String msg = "";
								try {
									JSONObject js = new JSONObject(res);
									if (js.isNull("code"))
										code = -1;
									else
										code = js.getInt("code");
									msg = js.getString("message");
									JSONObject data = js.getJSONObject("data");

									if (code == 0 && data != null && !data.isNull("username")) {

										String uname = data.getString("username");
										mRet.username = data.getString("username");
										mRet.logintime = Long
												.parseLong(data
														.getString("logintime"));
										mRet.sign = data.getString("sign");
										
										int index = uname.indexOf("___");
										if(index > 0)
											channel_sdk.setUID(uname.substring(index+3));
										
									} else {
										System.out.println("prefix error: "
												+ code + "  " + msg);
										code = -99;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									code = -99;
								}
								// On success the stored username becomes the switched account, so
								// later pay calls are made for that account.
								if (code == 0) {
									username = mRet.username;
									listener.onSuccess(mRet);
								}
								else
									listener.onFailure(code, msg);
							}
						}.execute(result);
						
					} else {
						username = result.username;
						listener.onSuccess(result);
					}
				}
				
				@Override
				public void onFailure(int code, String msg) {
					listener.onFailure(code, msg);
				}
				
				@Override
				public void onCancel() {
					listener.onCancel();
				}
			});
		}
	}

	@Override
	public void updateGameRoleData(Context context, RoleInfo roleInfo) {
		if (channel_sdk != null) {
			DyLog.msg("updateGameRoleData...");
			channel_sdk.updateGameRoleData(context, roleInfo);
		}
	}

	@Override
	public void queryRealNameVerify(String userName,
			OnVerifyListener listener) {
		if (channel_sdk != null) {
			DyLog.msg("queryRealNameVerify...");
			channel_sdk.queryRealNameVerify(userName, listener);
		}
	}
	
	/**
	 * Does nothing on the manager; UIDs taken from server usernames are set on the plugin
	 * directly.
	 */
	@Override
	public void setUID(String uid) {}
}
