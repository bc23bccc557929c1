/*
 * Builds and runs an SDK login screen inside a host Activity. On construction it inflates a layout
 * and reads the last saved account from local storage. It then shows either the manual entry form
 * or a quick-login panel that submits by itself after a delay. Clicks are routed by onClick to
 * manual login, visitor account creation, the saved-account drop-down, the forgot-password page,
 * or back to the form. Every login goes through login and UserLoginAsyTask, which posts to
 * GetDataImpl, saves credentials via UserLoginInfodao, fills static fields on YTAppService, and
 * may show a real-name dialog before loginSuccessCallback reports to the listener and finishes the
 * Activity.
 */
package com.belbevo.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotia.sdk.utils.DyLog;
import com.drarotia.sdk.widget.CertificateDialog;
import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.db.impl.UserLoginInfodao;
import com.belbevo.sdk.domain.LoginErrorMsg;
import com.belbevo.sdk.domain.LogincallBack;
import com.belbevo.sdk.domain.OnLoginListener;
import com.belbevo.sdk.domain.OnSwitchAccountListener;
import com.belbevo.sdk.domain.ResultCode;
import com.belbevo.sdk.domain.UserInfo;
import com.belbevo.sdk.floatwindow.FloatWebActivity;
import com.belbevo.sdk.ui.LoginActivity;
import com.belbevo.sdk.util.DialogUtil;
import com.belbevo.sdk.util.DimensionUtil;
import com.belbevo.sdk.util.GetDataImpl;
import com.belbevo.sdk.util.MResource;
import com.belbevo.sdk.util.MgLog;
import com.belbevo.sdk.util.NetworkImpl;
import com.belbevo.sdk.util.ThreadPoolManager;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BaseView {

	/**
	 * Static, so every anonymous task and inner class reaches the same Activity; constructing
	 * another LoginView replaces it, together with both listeners below.
	 */
	public static Activity acontext;// 上下文对象
	private static OnLoginListener loginListener;
	private static OnSwitchAccountListener switchAccountListener;
	private RelativeLayout rl_username;

	private ImageView iv_userselect;//用户下拉列表
	private PopupWindow pw_select_user;//用户登录信息下拉列表视图
	private PwAdapter pw_adapter;
	private List<UserInfo> userLoginInfos;

	private UserInfo userInfo ;
	/**
	 * Set true by the switch-account button; UserLoginAsyTask.onPostExecute then treats any login
	 * result arriving afterwards as stale: it is not reported, and a successful one is logged out
	 * instead.
	 */
	private boolean is_cut_login = false;//判断是否是切换账号

	private UserInfo userinfo_select;//需要登录的用户信息对象
	/**
	 * Starts from the intent extra, then isLoadUserLogin ANDs it with a saved preference and
	 * forces it false in switch mode.
	 */
	private boolean isShowQuikLogin ;//是否快速登录

	private boolean isPortrait;

	private SharedPreferences sp;
	private Button btn_login,btn_phoneRegister,btn_forget,btn_cut_login;
	private EditText et_username, et_pwd;
	private TextView tv_register, tv_quick_username, tv_visitor_login;
	private ImageView iv_loadingtu;

	/**
	 * Chooses switchLogin with buildJson over plain login in UserLoginAsyTask, and
	 * switchAccountListener over loginListener for reporting failures.
	 */
	private boolean isSwitchAccount;//true为切换账号，false为正常登录
	private LinearLayout ll_login, ll_quick_login;
	/**
	 * Order matters: the static Activity and both intent flags must be set before initUI, because
	 * initUI ends in isLoadUserLogin, which reads them; initData comes after initUI because it
	 * reads the text fields.
	 */
	public LoginView(Activity acontext, OnLoginListener loginListener,
			OnSwitchAccountListener switchAccountListener) {
		LoginView.acontext = acontext;
		Intent intent = acontext.getIntent();
		isShowQuikLogin = intent.getBooleanExtra("isShowQuikLogin", true);
		isSwitchAccount = intent.getBooleanExtra("isSwitchAccount", false);

		LoginView.loginListener = loginListener;
		LoginView.switchAccountListener = switchAccountListener;
		inflater = (LayoutInflater) acontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(acontext, "layout", "dysdk_ttw_login"), null);
		// Captured once here; userselect uses it to pick how wide the drop-down is built.
		isPortrait = acontext.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT;
		initUI();
		initData();

	}

	private void initUI() {
		// The quick panel stays hidden until getSqliteUser decides between quick login and the
		// form.
		ll_quick_login = (LinearLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_quick_login"));
		ll_quick_login.setVisibility(View.GONE);
		rl_username = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_username"));
		btn_cut_login = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_cut_login"));
		tv_quick_username = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_quick_username"));
		iv_loadingtu = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_loadingtu"));

		ll_login = (LinearLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_login"));
		tv_visitor_login = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_visitor_login"));
		et_username = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_username"));
		et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_pwd"));
		iv_userselect = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_userselect"));
		btn_login = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_login"));
		btn_phoneRegister = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_phoneRegister"));
		tv_register = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_register"));
		btn_forget = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_forget"));
		btn_forget.setOnClickListener(this);
		iv_userselect.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_phoneRegister.setOnClickListener(this);
		btn_cut_login.setOnClickListener(this);
		tv_visitor_login.setOnClickListener(this);
		// Starts the asynchronous read of the last saved account; its result, not this call,
		// decides which panel is shown.
		isLoadUserLogin();
	}

	private void initData() {
		// Runs before getSqliteUser's result fills the fields, so username and password usually
		// start null here and are set later by login.
		userInfo = new UserInfo();
		TelephonyManager telManager = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
		// With Android release "10", deviceinfo becomes the line number followed by "||android10";
		// a null line number yields "null||android10" through string concatenation.
		userInfo.imeil = telManager.getDeviceId();
		userInfo.deviceinfo = telManager.getLine1Number() + "||android"
				+ Build.VERSION.RELEASE;// 本机号码和安卓版本号
		userInfo.agent = YTAppService.agentid;

		String username = et_username.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();

		// Empty input is stored as null rather than as an empty string.
		userInfo.username = TextUtils.isEmpty(username) ? null : username;
		userInfo.password = TextUtils.isEmpty(pwd) ? null : pwd;
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * onClick has no branch for btn_phoneRegister, so the register controls act only through the
	 * listener installed here, which replaces the one set in initUI.
	 */
	public void setRegisterOnClick(OnClickListener onclick) {
		btn_phoneRegister.setOnClickListener(onclick);
		tv_register.setOnClickListener(onclick);
	}

	@Override
	public void onClick(View v) {
		// Without a connection, every click only shows a toast, whichever control was pressed.
		if (!NetworkImpl.isNetWorkConneted(acontext)) {
			Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！",
					Toast.LENGTH_SHORT).show();
		}else{
			if (btn_login != null && v.getId() == btn_login.getId()) {

				String username = et_username.getText().toString().trim();
				String password = et_pwd.getText().toString().trim();

				if (TextUtils.isEmpty(username)) {
					Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT)
							.show();
				} else {
					Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
					if(username.length()<6||username.length()>16||pat.matcher(username).find()){
						//不符合要求
						Toast.makeText(acontext,"账号只能由6至16位英文或数字组成", Toast.LENGTH_SHORT).show();
					}else if(password.length()<6||password.length()>16||pat.matcher(password).find()){
						Toast.makeText(acontext, "密码只能由6至16位16位英文或数字组成", Toast.LENGTH_SHORT).show();
					}else{
						if(!NetworkImpl.isNetWorkConneted(acontext)){
							Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！",
									Toast.LENGTH_SHORT).show();
						}else{
							// Guards against userInfo being absent, since login writes straight
							// into it.
							if(userInfo == null){
								initData();
							}
							// Cleared so that UserLoginAsyTask accepts this result even after an
							// earlier switch-account press.
							is_cut_login = false;
							login(username, password, false);
						}
					}
				}
			}else if(btn_cut_login != null && v.getId() == btn_cut_login.getId()){
				// Once this is set, a pending auto-login result is discarded, and the delayed
				// auto-login in login no longer fires because the form is now visible.
				is_cut_login = true;
				//切换账号
				showlogin();
			}else if (iv_userselect != null && v.getId() == iv_userselect.getId()) {
				userselect(v);
			}else if(btn_forget != null && v.getId()== btn_forget.getId()){
				web("忘记密码","http://api.example/cysdkfloat/forgetpwd.php");
			}else if(tv_visitor_login != null && v.getId() == tv_visitor_login.getId()){
				// The server creates a visitor account; on code 1, the returned credentials go
				// through the same manual path, so the progress dialog is shown and the result is
				// accepted.
				new AsyncTask<Void, Void, ResultCode>(){

					@Override
					protected ResultCode doInBackground(Void... params) {
						ResultCode result = GetDataImpl.getInstance(acontext).visitorCreate(buildVisitorJson());
						return result;
					}
					@Override
					protected void onPostExecute(ResultCode result){
						if(result != null && result.code == 1){
							DyLog.msg("游客账号："+result.username);
							is_cut_login = false;
							login(result.username, result.password, false);
						}else{
							String msg = "服务器内部错误";
							Toast.makeText(acontext,msg,Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		}
	}



	/**
	 * With flag false, login shows a progress dialog and runs at once. With flag true
	 * (auto-login), it waits 2500 ms off the UI thread and proceeds only if the form is still
	 * hidden and the Activity is not finishing, which gives the user time to press switch-account.
	 */
	public void login(String username, String password, boolean flag) {

		// Writes into the shared userInfo that UserLoginAsyTask serializes, so initData must
		// already have run.
		userInfo.username = username;
		userInfo.password = password;
		if (!flag) {
			DialogUtil.showDialog(acontext,"正在登录...");
			new UserLoginAsyTask(flag).execute();
		} else {
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result){
					if(ll_login.getVisibility()==View.GONE && !acontext.isFinishing()){
						//未切换到输入登录界面且界面未关闭时才自动登录
						new UserLoginAsyTask(flag).execute();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}//end login
	/**
	 * Sends the login request off the UI thread, then either reports the outcome or, if the
	 * attempt was abandoned, logs a successful result out.
	 */
	public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
		private boolean flag;//true 自动登录，false 手动输入登录
		public UserLoginAsyTask(boolean flag) {
			super();
			this.flag = flag;
		}
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode result;
			// Switch mode sends the current session account from YTAppService.userinfo plus the
			// new credentials through buildJson; normal mode sends userInfo's own JSON.
			if (isSwitchAccount) {
				result = GetDataImpl.getInstance(acontext).switchLogin(buildJson(userInfo));
			} else {
				JSONObject json = userInfo.buildJson();
				result = GetDataImpl.getInstance(acontext).login(json.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(final ResultCode result) {

			// The result is used only for an auto-login, or for a manual login whose progress
			// dialog is still open, and only when switch-account was not pressed. For example, an
			// auto-login finishing after the user tapped switch-account goes to the else branch.
			if ((flag || DialogUtil.isShowing()) && !is_cut_login) {
				super.onPostExecute(result);
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final LogincallBack loginCallback = new LogincallBack();
				if (result != null && result.code == 1) {
					//保存登录信息到本地
					if (UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(result.username)) {

						UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(result.username);
						UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(result.username,result.password);
					} else {
						UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(result.username,result.password);
					}
					// Static session state shared with the rest of the SDK; the callback's
					// username comes from the server result, not from userInfo.
					YTAppService.userinfo = userInfo;
					YTAppService.isLogin = true;
					YTAppService.ptbkey = result.ptbkey;

					YTAppService.jsInfo = result.msg;
					YTAppService.isFirstClick = true;

					loginCallback.logintime = result.logintime;
					loginCallback.sign = result.sign;
					loginCallback.username = result.username;
					loginCallback.memkey = result.ptbkey;
					DyLog.msg("登录实名标识符:"+result.certificate);
					// A certificate value of 0 completes the login at once; 1 shows a real-name
					// dialog the user may close, where closing also counts as success; any other
					// value shows a dialog that can only end through a successful verification.
					if(result.certificate == 0){
						//不需要实名
						loginSuccessCallback(loginCallback);
					}else{
						boolean canClose;
						if(result.certificate == 1){//可跳过实名
							canClose = true;
						}else{//必须实名
							canClose = false;
						}
						// Kept in a static field on LoginActivity so the verification task below
						// can dismiss it.
						LoginActivity.cerDialog = new CertificateDialog(acontext,canClose, new CertificateDialog.OnCertificateListener() {
							@Override
							public void onConfirm(String realName, String idNo) {
								DyLog.msg("提交实名认证");
								new AsyncTask<Void, Void, ResultCode>(){
									@Override
									protected ResultCode doInBackground(Void... params) {
										// The timestamp is in whole seconds since the epoch.
										ResultCode result = GetDataImpl.getInstance(acontext).realNameVerify(YTAppService.appid, loginCallback.username,realName, idNo, String.valueOf(System.currentTimeMillis()/1000));
										return result;
									}
									@Override
									@SuppressLint("NewApi")
									protected void onPostExecute(ResultCode result){
										if(result != null  && result.code == 1){
											LoginActivity.cerDialog.dismiss();
											Toast.makeText(acontext, "恭喜您，实名认证成功!", Toast.LENGTH_SHORT).show();
											 loginSuccessCallback(loginCallback);
										}else{
											Toast.makeText(acontext, "实名认证失败,请重试!", Toast.LENGTH_SHORT).show();
											// A null result is reported as code 0 with a null
											// message; the dialog stays open so the user can
											// retry.
											int code = result != null ? result.code : 0;
											String msg = result != null ? result.msg : null;
											if(isSwitchAccount){
												switchAccountListener.switchFailed(code, msg);
											}else{
												LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
												loginListener.loginError(errorMsg);
											}
										}
									}
								}.execute();
							}
						});
						if(canClose){
							LoginActivity.cerDialog.setOnDismissListener(new CertificateDialog.OnDismissListener() {
								@Override
								public void onClose() {
									loginSuccessCallback(loginCallback);
								}
							});
						}
						// Hides both panels so only the certificate dialog is visible over the
						// Activity.
						hideLoginView();
						LoginActivity.cerDialog.show();
						if (DialogUtil.isScreenOriatationPortrait(acontext)) {
							DialogUtil.setDialogSize(acontext,LoginActivity.cerDialog);
						}
					}

				} else {//登录失败
					// Returns to the form, reports code 0 when there is no result, and replaces a
					// null or empty server message with the default text.
					showlogin();
					int code;
					if(result != null){
						code = result.code;
					}else{
						code = 0;
					}
					String msg = "服务器内部错误，请您联系客服";
					if(result != null){
						if(result.msg == null || result.msg.equals("")){
							msg = "服务器内部错误，请您联系客服";
						}else{
							msg = result.msg;
						}
					}
					if(isSwitchAccount){
						switchAccountListener.switchFailed(code, msg);
					}else{
						LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
						loginListener.loginError(errorMsg);
					}

					Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				//执行退出代码
				if(result!= null && result.code == 1){
					// A stale but successful login is signed out in the background using the
					// server-returned username, so no session stays open for an account the user
					// abandoned.
					ThreadPoolManager.getInstance().addTask(new Runnable() {
						@Override
						public void run() {
							try {
								userInfo.username = result.username;
								YTAppService.userinfo = userInfo;
								JSONObject json = userInfo.outInfoToJson();
								GetDataImpl.getInstance(acontext).loginOut(
										json.toString());
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}// end onPostExecute
	}// end UserLoginAsyTask
	/**
	 * Notifies the listener first, then tells YTAppService through an intent extra, then starts
	 * the gift query and finishes the Activity. The query reads YTAppService.userinfo, which
	 * onPostExecute set beforehand, and stores its answer in a static field after the Activity has
	 * closed.
	 */
	private void loginSuccessCallback(LogincallBack loginCallback){
		//登录成功回调
		loginListener.loginSuccess(loginCallback);

		//通知后台服务登录成功
		Intent app_intent = new Intent(acontext, YTAppService.class);
		app_intent.putExtra("login_success", "login_success");
		acontext.startService(app_intent);
		//查询是否可领取礼包
		new AsyncTask<Void, Void, ResultCode>(){
			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode result =GetDataImpl.getInstance(acontext).isCanGetGift(YTAppService.appid, YTAppService.gameid,YTAppService.userinfo.username);
				return result;
			};
			@Override
			@SuppressLint("NewApi")
			protected void onPostExecute(ResultCode result){
				if(result != null && result.code == 1){
					YTAppService.isCanGetGift = result.isCanGetGift;
				}
			};
		}.execute();
		acontext.finish();
	}
	/**
	 * Quick login needs both the intent extra (default true) and the "isquick_login_config"
	 * preference (default true); for example, extra true with preference false shows the form.
	 * Switch mode always disables it.
	 */
	private void isLoadUserLogin(){
		sp = acontext.getSharedPreferences("config", Context.MODE_PRIVATE);
		isShowQuikLogin = isShowQuikLogin && sp.getBoolean("isquick_login_config", true);
		DyLog.msg("Login_isQuick："+isShowQuikLogin);
		if(isSwitchAccount) 
			isShowQuikLogin = false;
		getSqliteUser();
	}
	/**
	 * Reads the credentials that getSqliteUser just put into the fields and submits them with the
	 * delayed auto-login path.
	 */
	private void autoLogin(){
		String username = et_username.getText().toString().trim();
		String password = et_pwd.getText().toString().trim();
		showquick();
		login(username, password, true);
	}
	//切换到输入登录界面
	private void showlogin(){
		ll_login.setVisibility(View.VISIBLE);
		ll_quick_login.setVisibility(View.GONE);
	}
	//切换到快速登录界面
	private void showquick(){
		ll_login.setVisibility(View.GONE);
		// Starts the spinner on the quick panel while the delayed login waits.
		iv_loadingtu.startAnimation(DialogUtil.rotaAnimation());
		ll_quick_login.setVisibility(View.VISIBLE);
		btn_cut_login.setVisibility(View.VISIBLE);
	}
	private void hideLoginView(){
		ll_login.setVisibility(View.GONE);
		ll_quick_login.setVisibility(View.GONE);
	}
	/**
	 * 读取本地最后登陆的用户信息
	 */
	private void getSqliteUser() {
		// 读取本地数据库信息
		new AsyncTask<Void, Void, UserInfo>() {
			@Override
			protected UserInfo doInBackground(Void... params) {
				UserInfo userInfo = null;
				try {
					// Any storage error is logged and leaves the result null, which makes
					// onPostExecute show the form.
					userInfo = UserLoginInfodao.getInstance(acontext).getUserInfoLast();
				} catch (Exception e) {
					String code = e.getMessage();
					MgLog.msg(code + "");
					e.printStackTrace();
				}

				return userInfo;
			}

			@Override
			protected void onPostExecute(UserInfo result) {
				// Both username and password must be non-empty. When RegisterView.isSelfRegister
				// is set, RegisterView's static credentials are shown instead of the stored ones.
				if(result != null && !TextUtils.isEmpty(result.username) && !TextUtils.isEmpty(result.password)){
					if (RegisterView.isSelfRegister) {
						et_username.setText(RegisterView.username);
						et_pwd.setText(RegisterView.pwd);
						tv_quick_username.setText(RegisterView.username);
					} else {
						et_username.setText(result.username);
						et_pwd.setText(result.password);
						tv_quick_username.setText(result.username);
					}
					if(isShowQuikLogin){
						showquick();
						autoLogin();
					}else{
						showlogin();
					}
				}else{
					showlogin();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 登录下拉数据
	 * @param v
	 */
	private void userselect(View v){
		// Acts as a toggle: a second tap on the arrow closes the open list.
		if(pw_select_user != null && pw_select_user.isShowing()){
			pw_select_user.dismiss();
		}else{
			if (userLoginInfos != null) {
				// Reloads from storage on every opening, so rows deleted through the list or saved
				// by recent logins are reflected.
				userLoginInfos.clear();
			}
			userLoginInfos = UserLoginInfodao.getInstance(acontext).getUserLoginInfo();

			if (userLoginInfos != null) {
				if (pw_adapter == null) {
					pw_adapter = new PwAdapter();
				}
				DyLog.msg("isPortrait:"+isPortrait);
				int pwidth;
				// Portrait uses the screen width minus 76 dp; landscape uses the screen height
				// minus dip2px of -200.
				if(isPortrait){
					pwidth = DimensionUtil.getWidth(acontext) - DimensionUtil.dip2px(acontext, 76);
				}else{
					pwidth = DimensionUtil.getHeight(acontext) - DimensionUtil.dip2px(acontext,-200);
				}
				if (pw_select_user == null) {
					View view = inflater.inflate(MResource.getIdByName(acontext, "layout", "dysdk_ttw_pw_list"), null);
					ListView lv_pw = (ListView) view.findViewById(MResource.getIdByName(acontext, "id", "lv_pw"));
					lv_pw.setCacheColorHint(Color.TRANSPARENT);
					lv_pw.setAdapter(pw_adapter);
					lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterview,
												View view, int position, long row) {
							pw_select_user.dismiss();
							// Selecting a row copies its credentials both into the fields and into
							// userInfo, so the next login sends them.
							userinfo_select = userLoginInfos.get(position);
							et_username.setText(userinfo_select.username);
							et_pwd.setText(userinfo_select.password);
							et_username.setEnabled(true);
							userInfo.username =userinfo_select.username;
							userInfo.password =userinfo_select.password;
						}
					});
					// After construction, setWidth below replaces pwidth with the current width of
					// rl_username.
					pw_select_user = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT,true);
					pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pw_select_user.setWidth(rl_username.getWidth());// 设置popupWindow的宽
					pw_select_user.setContentView(view);
				} else {
					// The adapter reads userLoginInfos directly, so refreshing is enough once the
					// list has been reloaded.
					pw_adapter.notifyDataSetChanged();
				}
				pw_select_user.showAsDropDown(rl_username, 0, 0);
			}
		}
	}
	/**
	 * 用户选择下拉列表适配器
	 */
	private class PwAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call; each delete listener captures its own row position
		 * instead of relying on this field.
		 */
		private ImageView iv_delete;
		@Override
		public int getCount() {
			return userLoginInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return userLoginInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				View view = inflater.inflate(MResource.getIdByName(acontext, "layout",
						"dysdk_ttw_pw_list_item"), null);
				convertView = view;
			}
			TextView tv = (TextView) convertView.findViewById(MResource.getIdByName(acontext, "id", "tv_username"));
			iv_delete = (ImageView) convertView.findViewById(MResource.getIdByName(acontext, "id", "ib_delete"));
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the input fields only when they hold the account being deleted, then
					// removes the account from storage and from the list, and redraws.
					if (et_username.getText().toString().trim()
							.equals(userLoginInfos.get(position).username)) {
						et_username.setText("");
						et_pwd.setText("");
					}
					UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(userLoginInfos.get(position).username);
					userLoginInfos.remove(position);
					if (pw_adapter != null) {
						pw_adapter.notifyDataSetChanged();
					}
				}
			});
			tv.setText(userLoginInfos.get(position).username);
			return convertView;
		}// end getView
	}// end PwAdapter
	/**
	 * Opens FloatWebActivity with the given title and URL; the new-task flag is set on the intent.
	 */
	public void web(String name,String url){
		Intent intent_view=new Intent(acontext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		acontext.startActivity(intent_view);
	}
	/**
	 * Carries appid, agent and a timestamp in seconds as strings; a JSONException only leaves out
	 * the keys not yet added.
	 */
	public String buildVisitorJson(){
		JSONObject jsonObj = new JSONObject();
		String currentTime = System.currentTimeMillis()/1000+"";
		try {
			jsonObj.put("appid", YTAppService.appid);
			jsonObj.put("agent", YTAppService.agentid);
			jsonObj.put("timestamp", currentTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	/**
	 * Keys "a" to "e" come from the current session in YTAppService.userinfo, which must be
	 * non-null. "g" is the new username in lowercase, so "Player01" is sent as "player01".
	 */
	public String buildJson(UserInfo userInfo){
		//a当前用户名，b设备，c游戏id，d设备号，e渠道，f应用id，g新账号，h新密码，i设备信息，j注册方式，k验证码
		JSONObject jsonAll = new JSONObject();
		try {
			jsonAll.put("a", YTAppService.userinfo.username);
			jsonAll.put("b", YTAppService.userinfo.device);
			jsonAll.put("c", YTAppService.gameid);
			jsonAll.put("d", YTAppService.userinfo.imeil);
			jsonAll.put("e", YTAppService.userinfo.agent);
			jsonAll.put("f", YTAppService.appid);
			jsonAll.put("g", userInfo.username.toLowerCase());
			jsonAll.put("h", userInfo.password);
			jsonAll.put("i", userInfo.deviceinfo);
			jsonAll.put("j", userInfo.registerType);
			jsonAll.put("k", userInfo.verificationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonAll.toString();
	}
}
