/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface, each acting on the
 * activity held in ctx. They finish that activity, open the login screen for an account switch, or
 * open a site in the browser. They also read and save the quick-login flag in the "config"
 * preferences, set a static gift-popup flag, or copy a gift code to the clipboard.
 */
package com.belbevo.sdk.domain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.drarotia.sdk.utils.DyLog;
import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.ui.LoginActivity;
import com.belbevo.sdk.util.MgLog;

/**
 * 供Js调用的接口
 * 
 */
public class CloseWindowJavaScriptInterface {
	/**
	 * Must be set before JavaScript calls anything, because every method except setCanGetGift
	 * dereferences it.
	 */
	public Activity ctx;
	private static final String TAG = "CloseWindowJavaScriptInterface";
	/**
	 * Re-fetched on each quick-login call, so it carries no state between calls.
	 */
	private SharedPreferences sp;

	@JavascriptInterface
	public void goToGame() {// 跳转回游戏

		MgLog.msg("______________goToGame");

		ctx.finish();
	}

	@JavascriptInterface
	public void closeOneself() {// 关闭当前页面
		ctx.finish();
	}

	@JavascriptInterface
	public void switchAccount() {// 切换账号
		Intent login_switch = new Intent(ctx, LoginActivity.class);
		login_switch.putExtra("isSwitchAccount", true);
		login_switch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(login_switch);
		// Finishing right after starting the login screen leaves only the login screen in front.
		ctx.finish();
	}

	@JavascriptInterface
	public void goToLeyou() {// 用浏览器打开官网
		Uri uri = Uri.parse("http://www.gamesite.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ctx.startActivity(intent);
	}

	@JavascriptInterface
	public boolean getQuickLogin() {// 读取是否快速登录

		sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Defaults to true when the key was never saved, so quick login stays on until
		// setQuickLogin(false) is called.
		boolean isShowQuikLogin = sp.getBoolean("isquick_login_config", true);
		return isShowQuikLogin;
	}

	@JavascriptInterface
	public void setQuickLogin(boolean isQuickLogin) {// 保存是否快速登录

		sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isquick_login_config", isQuickLogin);
		// commit() writes synchronously, and the read-back below logs the stored value next to the
		// requested one.
		editor.commit();
		boolean isShowQuikLogin = sp.getBoolean("isquick_login_config", true);
		DyLog.msg("Web_isQuick："+isQuickLogin+",In_fact:"+isShowQuikLogin);
	}

	//设置是否能弹出礼包码窗口
	@JavascriptInterface
	public void setCanGetGift(boolean isCanGetGift) {

		// The static field is shared by every instance and stays set until the next call.
		YTAppService.isCanGetGift=isCanGetGift;
	}

	@SuppressLint("NewApi")
	@JavascriptInterface
	public void goToGift(String code) {// 复制礼包码到剪贴板

		MgLog.msg("______________code" + code);

		// Levels above HONEYCOMB (11) use the content ClipboardManager; HONEYCOMB and below take the
		// older text ClipboardManager.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// 得到剪贴板管理器
			ClipboardManager mClipboard = (ClipboardManager) ctx
					.getSystemService(Context.CLIPBOARD_SERVICE);

			// 为剪贴板添加数据
			ClipData clip = ClipData.newPlainText("simple text", code);

			// 把数据设置到剪切板
			mClipboard.setPrimaryClip(clip);
			Toast.makeText(ctx, "复制成功，请尽快使用", Toast.LENGTH_SHORT).show();

		} else {

			android.text.ClipboardManager Mclipboard = (android.text.ClipboardManager) ctx
					.getSystemService(Context.CLIPBOARD_SERVICE);
			Mclipboard.setText(code);
			Toast.makeText(ctx, "复制成功，请尽快使用", Toast.LENGTH_SHORT).show();

		}
	}

}
