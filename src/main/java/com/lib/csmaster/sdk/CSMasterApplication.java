/*
 * Application base class for the game that adds nothing of its own and hands onCreate straight to
 * DrarotiaApplication.
 */
package com.lib.csmaster.sdk;

import com.drarotia.sdk.dy.DrarotiaApplication;

/**
 * MSDK游戏的Application类继承此类
 */
public class CSMasterApplication extends DrarotiaApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
