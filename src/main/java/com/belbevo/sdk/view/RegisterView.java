/*
 * Runs the sign-up screen of the login flow in one of two modes, picked by the constructor flag:
 * account registration, where the name is typed or generated by the server, and phone
 * registration, which needs an SMS code. The constructor inflates the layout, gathers device data
 * into a UserInfo and routes button clicks to onClick. onClick checks the input and starts one of
 * three AsyncTasks: an SMS code request that starts a 60-second countdown on success, one-key name
 * generation, or registration itself. A successful registration saves the credentials and sets
 * global state in YTAppService. It then notifies the listeners at once or first shows a real-name
 * dialog. The activity and listeners sit in static fields, so every task uses the values from the
 * most recently constructed view.
 */
package com.belbevo.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belbevo.sdk.ui.LoginActivity;
import com.belbevo.sdk.util.DialogUtil;
import com.belbevo.sdk.util.GetDataImpl;
import com.belbevo.sdk.util.MResource;
import com.belbevo.sdk.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterView extends BaseView  {
	private EditText et_username;
	private EditText et_pwd;
	private EditText mEtCode;
	private UserInfo userinfo;
	private Button 	btn_back;
	private TextView tv_user_aggrement;
	private Button btn_game_in;
	private ImageView iv_register;
	private TextView tv_copy;
	/**
	 * Static, so a later RegisterView overwrites them. Both the registration result and the
	 * real-name dialog callbacks read these.
	 */
	private  static OnLoginListener loginListener;
	private  static OnSwitchAccountListener switchAccountListener;
	/**
	 * Context for every task, toast and dialog here. It is finished once registration completes.
	 */
	public static Activity acontext;
	private boolean isSwitchAccount;
	/**
	 * Set to true after any successful registration and never reset in this class.
	 */
	public static boolean isSelfRegister = false;
	private Button mBtnSendCode;
	private Handler mHandler;
	private TimerTask mTimeTask;
	/**
	 * Counts down one step per timer tick. It is put back to 60 when it reaches 0, so the next
	 * countdown starts full.
	 */
	private int mRemainingTime = 60;
	/**
	 * Public statics holding the username and password returned by the last successful
	 * registration.
	 */
	public static String username;
	public static String pwd;
	/**
	 * True means account mode, where mEtCode holds the account name and the username row is
	 * hidden. False means phone mode.
	 */
	private boolean isRegister;
	public  RegisterView(Activity ctx,OnLoginListener loginlist,OnSwitchAccountListener switchlist,boolean switchVertion) {
		isRegister=switchVertion;
		acontext = ctx;
		inflater = (LayoutInflater) acontext
				.getSystemService(acontext.LAYOUT_INFLATER_SERVICE);
	     // Read from the hosting activity's intent. It decides which server call RegisterAsyTask
	     // makes and which listener gets the result.
	     isSwitchAccount = acontext.getIntent()
				.getBooleanExtra("isSwitchAccount", false);
		 loginListener = loginlist;
		 switchAccountListener = switchlist;
		content_view = inflater.inflate(MResource.getIdByName(ctx, "layout","dysdk_ttw_register"), null);
		// Runs after acontext is set, because initData gets the telephony service through it.
		initData();
		et_username = (EditText) content_view.findViewById(MResource.getIdByName(ctx, "id", "et_username"));
		et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(ctx, "id", "et_pwd"));
		mEtCode=(EditText) content_view.findViewById(MResource.getIdByName(ctx, "id", "et_code"));
		btn_back = (Button) content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_back"));
		tv_user_aggrement = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_user_aggrement"));
		btn_game_in = (Button) content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_game_in"));
		iv_register = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_register"));
	    tv_copy = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_copy"));
	    mBtnSendCode=(Button) content_view.findViewById(MResource.getIdByName(ctx, "id","btn_sendcode_register"));
	    ImageView ivCode=(ImageView) content_view.findViewById(MResource.getIdByName(ctx, "id","iv_icon_codeorname_register"));
		// In account mode the code field becomes the account input and the send-code button
		// becomes the one-key name generator.
		if(isRegister){
			ivCode.setImageResource(MResource.getIdByName(ctx, "drawable", "dysdk_icon_user"));
			tv_copy.setText("用户注册");
        	
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				et_username.setBackground(null);
			} else {
				et_username.setBackgroundDrawable(null);
			}
			tv_copy.setText("用户注册");
			iv_register.setImageResource(
					MResource.getIdByName(ctx, "drawable", "dysdk_ico_user_register"));
			 mBtnSendCode.setText("一键用户名");
			 mEtCode.setHint("请输入账号");
			 content_view.findViewById(MResource.getIdByName(ctx, "id", "rl_username")).setVisibility(View.GONE);	
		}	
        // The agreement listener set here is replaced if setOnClick is called later. The back
        // button only gets a listener through setOnClick.
        mBtnSendCode.setOnClickListener(this);
		btn_game_in.setOnClickListener(this);
		tv_user_aggrement.setOnClickListener(this);
		// Field initializers run before the constructor body, so uname is still "" here and the
		// field starts empty.
		et_username.setText(uname);
		sp = acontext.getSharedPreferences("config",
				acontext.MODE_PRIVATE);

		// The Handler binds to the constructing thread's Looper; timer ticks post to it so the
		// button is only changed on that thread.
		mHandler = new Handler();

	}
		
	/**
	 * Needs the phone-state permission for the TelephonyManager calls. The strings are
	 * concatenated, so a null line number with release "9" gives deviceinfo "null||android9".
	 */
	private void initData(){
		userinfo = new UserInfo();
		TelephonyManager tm = (TelephonyManager) acontext
				.getSystemService(Context.TELEPHONY_SERVICE);
		userinfo.imeil = tm.getDeviceId();
		userinfo.deviceinfo = tm.getLine1Number() + "||android"
				+ android.os.Build.VERSION.RELEASE;
		userinfo.agent = YTAppService.agentid;
	}
	private String uname="";
	private SharedPreferences sp;

	/**
	 * Gives the back button its only listener and takes over the agreement link from this view.
	 */
	public void setOnClick(View.OnClickListener onclick) {
		btn_back.setOnClickListener(onclick);
		tv_user_aggrement.setOnClickListener(onclick);
	}

	@Override
	public void onClick(View v) {
		
		// Resource ids are looked up by name on every click, because the layout ids come from
		// MResource rather than R.
		if (v.getId() == MResource.getIdByName(acontext, "id", "btn_game_in")) {
			
			if (isRegister) {// 账号注册
				String username = mEtCode.getText().toString().trim();
				String password = et_pwd.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The name must be 6 to 16 characters and pass the CJK-range check; for example,
				// "abc12" (5 characters) is rejected and "player01" passes.
				if (username.length() < 6 || username.length() > 16 || Utils.isMatch("[\u4e00-\u9fa5]", username)) {
					Toast.makeText(acontext, "账号只能由6至16位英文或数字组成", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (password.length() < 6 || password.length() > 16 || Utils.isMatch("[\u4e00-\u9fa5]", password)) {
					Toast.makeText(acontext, "密码只能由6至16位英文或数字组成", Toast.LENGTH_SHORT).show();
					return;
				}
				if (userinfo == null) {
					initData();
				}
				userinfo.username = username;
				userinfo.password = password;
				// The progress dialog opened here is dismissed in RegisterAsyTask.onPostExecute,
				// whatever the result.
				DialogUtil.showDialog(acontext, "正在注册帐号...");
				new RegisterAsyTask().execute();
				
			}else {
				// Phone mode checks run in order: account, code and password present, then phone
				// format, then the password rule. The first failure shows a toast and stops.
				String username = et_username.getText().toString().trim();
				String password = et_pwd.getText().toString().trim();
				String code = mEtCode.getText().toString().trim();
				
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(code)){
					Toast.makeText(acontext, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!Utils.isPhone(username)){
					Toast.makeText(acontext, "请填写有效的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.length() < 6 || password.length() > 16 || Utils.isMatch("[\u4e00-\u9fa5]", password)) {
					Toast.makeText(acontext, "密码只能由6至16位16位英文或数字组成", Toast.LENGTH_SHORT).show();
					return;
				}
				if (userinfo == null) {
					initData();
				}
				userinfo.username = username;
				userinfo.password = password;
				userinfo.verificationCode=code;
				// Only phone mode sets registerType and the code; account mode leaves the UserInfo
				// defaults.
				userinfo.registerType="mobile";
				DialogUtil.showDialog(acontext, "正在注册帐号...");
				new RegisterAsyTask().execute();
				
			}
			
	    }else if(v.getId() == MResource.getIdByName(acontext, "id", "btn_sendcode_register")){
	    		// 一键注册，成功后返回用户名
	            if(isRegister){
	            	
	            	 // The callback is empty, so only the field update in UserOneKeyRegisterTask
	            	 // has a visible effect.
	            	 OneKeyRegister(new LoginActivity.onRegisterBack() {
	            		 @Override
	            		 public void toRegister() {
	            		 }							
	            		});
	    		}else{
	    			// The untrimmed text is checked, but the trimmed text is sent.
	    			if(!Utils.isPhone(et_username.getText().toString())){
	    				Toast.makeText(acontext, "请填写有效的手机号码", Toast.LENGTH_SHORT).show();
	    				return;
	    			}else{
	    				new GetSmsVerifyCodeAsynTask().execute(et_username.getText().toString().trim());
	    			}
	    		}
			
		} 
	}

	private class GetSmsVerifyCodeAsynTask extends
			AsyncTask<String, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(String... params) {

			// The phone number is the single trimmed argument passed by onClick.
			String phoneNum = params[0];
			ResultCode result = GetDataImpl.getInstance(acontext)
					.sendVerifyCode(YTAppService.appid,phoneNum);
			return result;

		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);

			// A null result or a closing activity leaves the button enabled and shows nothing.
			if (result == null || acontext.isFinishing()) {
				return;
			}
			// Code 1 means success in every server call in this class.
			if (result.code == 1) {// 请求成功
				startSmsTimer();
			} else {
				// 设置弹窗提示
				if (!TextUtils.isEmpty(result.msg)) {
					Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}
	/**
	 * 60秒倒计时
	 */
	private void startSmsTimer() {

		// The button stays disabled for the countdown, so no second code request can start from
		// it.
		mBtnSendCode.setEnabled(false);

		final Timer timer = new Timer();
		mTimeTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mRemainingTime--;

						if (mRemainingTime == 0) {

							mRemainingTime = 60;

							mBtnSendCode.setEnabled(true);
							mBtnSendCode.setText("发送验证码");

							mTimeTask.cancel();
							timer.cancel();

						} else {
							mBtnSendCode.setText(mRemainingTime + "s");
						}
					}
				});

			}

		};

		// The first tick runs at once, so the label shows "59s" straight away. The 60th tick,
		// about 59 seconds later, brings the count to 0 and enables the button again.
		timer.schedule(mTimeTask, 0, 1000);
	}


	//一键用户名
	public void OneKeyRegister(LoginActivity.onRegisterBack onregister) {
		if (userinfo == null) {
			initData();
		}
		// Reuses the device data from initData; the server response supplies the generated name.
		new UserOneKeyRegisterTask(onregister).execute();
	}

	private class UserOneKeyRegisterTask extends
			AsyncTask<Void, Void, ResultCode> {
		public LoginActivity.onRegisterBack onRegisterBack;

		public UserOneKeyRegisterTask(LoginActivity.onRegisterBack onregister) {
			this.onRegisterBack = onregister;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			// Only device information is sent; no user input is included.
			JSONObject json = userinfo.deviceInfoToJson();
			ResultCode result = GetDataImpl.getInstance(acontext)
					.UserOneKeyRegister(json.toString());
			return result;
		}

		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mEtCode == null) {
				return;
			}
			// The callback runs before the result is checked, so it fires on failure too.
			onRegisterBack.toRegister();
			if (result == null || acontext.isFinishing()) {
				return;
			}

			// The generated name goes into whichever field the current mode uses as the account
			// input.
			if (result.code == 1) {// 请求成功
				if (isRegister) {
					mEtCode.setText(result.username);
				} else {
					et_username.setText(result.username);
				}

				userinfo.username = result.username;
				// Also kept in uname and userinfo, so a later registration sends this name.
				uname = result.username;
			}
		}
	}

	private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			// Switch registration sends the compact JSON from buildJson, which also describes the
			// currently logged-in user. Normal registration uses UserInfo's own JSON.
			if (isSwitchAccount) {// 切换账号注册 
				return GetDataImpl.getInstance(acontext)
						.switchRegister(buildJson(userinfo));
			} else {
				// 正常注册
				JSONObject json = userinfo.buildJson();
				return GetDataImpl.getInstance(acontext).register(
						json.toString());
			}
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the activity is closing, nothing is saved or reported, even on success.
			if (acontext.isFinishing()) {
				return;
			}

			if (result != null) {
				if (result.code == 1) {
					isSelfRegister = true;
					username=result.username;
					pwd=result.password;
					YTAppService.ptbkey=result.ptbkey;
					LogincallBack loginCallback = new LogincallBack();
					
					// An existing entry for the name is deleted before saving, so the stored
					// record takes the new password.
					if (!UserLoginInfodao
							.getInstance(acontext)
							.findUserLoginInfoByName(result.username)) {
						UserLoginInfodao.getInstance(acontext)
								.saveUserLoginInfo(result.username,result.password);
					} else {

						UserLoginInfodao.getInstance(acontext)
								.deleteUserLoginByName(result.username);
						UserLoginInfodao.getInstance(acontext)
								.saveUserLoginInfo(result.username,result.password);
					}
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isfirst_install_config", false);
					// commit writes synchronously, so the first-install flag is cleared before the
					// listeners run.
					editor.commit();
					// Global login state is set before any listener is told, so listeners can read
					// it.
					YTAppService.isLogin = true;
					YTAppService.userinfo = userinfo;
					YTAppService.jsInfo = result.msg;
					YTAppService.isFirstClick = true;
					loginCallback.logintime = result.logintime;
					loginCallback.sign = result.sign;
					loginCallback.username = result.username;
					loginCallback.memkey = result.ptbkey;
					
					// Account switching skips the real-name step entirely.
					if (isSwitchAccount) {// 切换账号

						switchAccountListener.switchSuccess(loginCallback);
						acontext.finish();
					} else {// 普通注册

						final LogincallBack callBack = loginCallback;
						
						DyLog.msg("注册实名标识符:"+result.certificate);
						// 0 means no dialog. 1 shows a dialog the user may close, and closing
						// counts as success. Any other value shows a dialog that can't be closed,
						// and only a verified submission completes login.
						if (result.certificate == 0) {// 关闭实名验证
							
							loginListener.loginSuccess(callBack);
							acontext.finish();

						} else {// 需要弹出实名认证弹窗，为1时可关闭
							
							boolean canClose=(result.certificate==1)?true:false;
							LoginActivity.cerDialog = new CertificateDialog(
									acontext,canClose,new CertificateDialog.OnCertificateListener() {
										
										@Override
										public void onConfirm(final String realName, final String idNo) {
											DyLog.msg("提交实名认证");
											new AsyncTask<Void, Void, ResultCode>() {

												@Override
												protected ResultCode doInBackground(
														Void... params) {
													ResultCode result = GetDataImpl.getInstance(acontext).realNameVerify(
															YTAppService.appid, callBack.username, realName, idNo, String.valueOf(System.currentTimeMillis()/1000));
													return result;
												}
												
												@SuppressLint("NewApi")
												protected void onPostExecute(ResultCode result) {
														// On failure the dialog stays open for a retry.
														// loginError is only sent when the server actually
														// replied.
														if(result!=null&&result.code==1){
															Toast.makeText(acontext, "恭喜您，实名认证成功!", Toast.LENGTH_SHORT).show();
															LoginActivity.cerDialog.dismiss();
															loginListener.loginSuccess(callBack);
															acontext.finish();
														}else{
															Toast.makeText(acontext, "实名认证失败,请重试!", Toast.LENGTH_SHORT).show();
															if (result != null) {
																LoginErrorMsg errorMsg = new LoginErrorMsg(result.code,result.msg);
																loginListener.loginError(errorMsg);
															}
														}
												};

											}.execute();
										}
									});
						if(canClose){
						    LoginActivity.cerDialog.setOnDismissListener(new CertificateDialog.OnDismissListener() {
								
								@Override
								public void onClose() {
									loginListener.loginSuccess(callBack);
									acontext.finish();	
								}
							});
						}
						// Hides the form so that only the certificate dialog is visible.
						hideResView();
						LoginActivity.cerDialog.show();
						// The dialog is resized only in portrait orientation.
						if(DialogUtil.isScreenOriatationPortrait(acontext)){
							DialogUtil.setDialogSize(acontext, LoginActivity.cerDialog);
						}
						}

					}
				} else {

					Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT)
							.show();
					// 注册失败，给出窗口提示
				}
			} else {
				// 给出弹窗提示，没有从服务器获取到数据
				if (result != null) {
					String msg = result.msg;
				} 
				// Reached only when the server returned no result.
				Toast.makeText(acontext, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
			}
		}

	}
	private void hideResView(){
		content_view.setVisibility(View.GONE);
	}

	@Override
	public View getContentView() {
		return content_view;
	}
	/**
	 * Keys a to f describe the account already in YTAppService.userinfo and the app; keys g to k
	 * carry the new registration, with the name lowercased. A JSONException is printed, and
	 * whatever was built so far is returned.
	 */
	public String buildJson(UserInfo userInfo){
	    JSONObject jsonAll = new JSONObject();
	    try {   
	    	 jsonAll.put("a", YTAppService.userinfo.username);//登录用户名
	    	 jsonAll.put("b", YTAppService.userinfo.device);
	    	 jsonAll.put("c", YTAppService.gameid);
	    	 jsonAll.put("d", YTAppService.userinfo.imeil);
	    	 jsonAll.put("e", YTAppService.userinfo.agent);
	    	 jsonAll.put("f", YTAppService.appid);
	    	 jsonAll.put("g", userInfo.username.toLowerCase());//注册用户名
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
