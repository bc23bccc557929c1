/*
 * Application subclass whose onCreate adds nothing beyond the framework's default startup.
 */
package com.drarotia.sdk.dy;

import android.app.Application;

public class DrarotiaApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
