/*
 * Shows a splash image chosen by screen orientation and closes after about three seconds of
 * visible time. A background thread sleeps in 100 ms steps and counts a step only while mPaused is
 * false, which onPause and onResume toggle, so time spent in the background is not counted. When
 * the count is reached it calls the onSplashStop hook, and the finally block finishes the activity
 * even if an exception occurs.
 */
package com.belbevo.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.belbevo.sdk.util.MResource;

public class SDKSplashActivity extends Activity {
	private ImageView imv_splash;
	/**
	 * Visible time in milliseconds: 3000 means 30 counted steps of 100 ms.
	 */
	private long mSplashTime = 3000;
	private boolean mPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "dysdk_sdk_splash"));
		imv_splash = (ImageView) findViewById(MResource.getIdByName(this, "id", "imv_splash"));

		/** 获取屏幕方向 */
		int mOrientation = getResources().getConfiguration().orientation;
		/** 根据屏幕方向设置闪屏图片 */
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			imv_splash.setBackgroundDrawable(getResources().getDrawable(MResource.getIdByName(this, "drawable", "dysdk_sdk_splash_portrait")));
		}// 竖屏
		else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			imv_splash.setBackgroundDrawable(getResources().getDrawable(MResource.getIdByName(this, "drawable", "dysdk_sdk_splash_landscape")));
		}// 横屏
		// If the orientation is neither portrait nor landscape, no splash image is set, but the
		// timer still runs.
		Thread splashTimer = new Thread() {
			public void run() {
				try {
					long ms = 0;
					while (ms < mSplashTime) {
						sleep(100);
						if (!mPaused)
							ms += 100;
					}
					onSplashStop();
				} catch (Exception e) {
					Log.e("Splash", e.getMessage());
				} finally {
					finish();
				}
			}
		};
		splashTimer.start();
	}

	protected void onPause() {
		super.onPause();
		mPaused = true;
	}

	protected void onResume() {
		super.onResume();
		mPaused = false;
	}

	/* 按键监听 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			// System.exit ends the whole process, not just this activity. Every key returns true,
			// so all keys are consumed.
			System.exit(0);
			break;
		default:
			break;
		}

		return true;
	}

	public void onSplashStop() {
	}

}
