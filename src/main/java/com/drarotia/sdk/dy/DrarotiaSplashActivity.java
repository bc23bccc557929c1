/*
 * Splash screen base class that turns the parent's onSplashStop signal into a call to the
 * subclass's onFinish.
 */
package com.drarotia.sdk.dy;

import com.belbevo.sdk.ui.SDKSplashActivity;

/**
 * 闪屏界面
 */
public abstract class DrarotiaSplashActivity extends SDKSplashActivity{

	@Override
	public void onSplashStop() {
		onFinish();
	}
	
	public abstract void onFinish();

}
