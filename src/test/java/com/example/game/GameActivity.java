/*
 * A game's main activity that passes its own lifecycle to the activity callback held by SJSDK.
 * Every override first calls super and then forwards the same call to host(). onCreate also sets
 * the SJSDK context, registers the float window's switch callback and asks CSMasterSDK to log in.
 * Answers are printed and appended to the static log, which tests read and clear between runs.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.sdk.CSMasterSDK;
import com.mirorix.sj.callinterfaceimpl.ActivityCallbackAdapter;
import com.mirorix.sj.platform.SJSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game's main activity under the SJ/CSMaster host: it hands itself and its lifecycle to the callback that
 * SJApplication registered with SJSDK (which brings up CSMasterSDK), asks CSMasterSDK to log in and prints
 * every answer (kept in {@link #log} too).
 */
public class GameActivity extends Activity {
	/**
	 * A static list shared by all GameActivity instances and tests. A copy-on-write list lets
	 * tests iterate it while callbacks append.
	 */
	public static final List<String> log = new CopyOnWriteArrayList<String>();

	static void print(String line) {
		System.out.println("game: " + line);
		log.add(line);
	}

	/**
	 * Fetched on every call rather than kept, so each forward uses the callback SJSDK holds at
	 * that moment.
	 */
	private static ActivityCallbackAdapter host() {
		return SJSDK.getInstance().getActivityCallback();
	}

	/** Prints "name ok user" or "name failed code". */
	private static CSMasterCallBack<CSMasterGotUserInfo> printing(final String name) {
		return new CSMasterCallBack<CSMasterGotUserInfo>() {
			@Override
			public void onSuccess(CSMasterGotUserInfo user) {
				print(name + " ok " + user.getUserName());
			}

			@Override
			public void onFailed(CSMasterErrorInfo error) {
				print(name + " failed " + error.getCode());
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is set before host().onCreate, so the host already has this activity when it
		// starts up.
		SJSDK.getInstance().setContext(this);
		host().onCreate(savedInstanceState);
		// Registered before login, so a switch or logout started from the float window after login
		// is reported as "switch ...".
		CSMasterSDK.getInstance().setFloatViewSwitchAccountListener(this, printing("switch"));
		CSMasterSDK.getInstance().login(this, printing("login"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		host().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		host().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		host().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		host().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		host().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		host().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		host().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		host().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		host().onConfigurationChanged(newConfig);
	}
}
