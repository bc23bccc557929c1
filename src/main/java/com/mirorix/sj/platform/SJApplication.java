/*
 * Application that connects the SJSDK platform layer to CSMasterSDK. In onCreate it registers an
 * ActivityCallbackAdapter: each override calls the adapter's super first and then sends the same
 * event to the CSMasterSDK singleton, using SJSDK's context. The activity onCreate callback runs
 * initGameActivity before CSMasterSDK.onCreate, the order that CSMasterSDK needs for its manager.
 * attachBaseContext sets up Log and SJSDK before onCreate; onTerminate shuts down SJSDK and then
 * Log. CS9377SDK is initialised last, with SJSDK's parameters.
 */
package com.mirorix.sj.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mirorix.sj.callinterfaceimpl.ActivityCallbackAdapter;
import com.mirorix.sj.log.Log;
import com.lib.csmaster.sdk.CSMasterApplication;
import com.lib.csmaster.sdk.CSMasterSDK;
import com.sj.sdk.CS9377SDK;

public class SJApplication extends CSMasterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // SJSDK gets the application before the activity callback is registered and before
        // CS9377SDK is initialised.
        SJSDK.getInstance().onAppCreate(this);

        SJSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter()  {

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Must come before CSMasterSDK.onCreate, which uses the manager and activity set
                // up here.
                CSMasterSDK.getInstance().initGameActivity(SJSDK.getInstance().getContext());
                CSMasterSDK.getInstance().onCreate(SJSDK.getInstance().getContext());
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // The remaining overrides follow the same pattern: the adapter's super first, then
                // the matching CSMasterSDK method with SJSDK's current context.
                CSMasterSDK.getInstance().onActivityResult(SJSDK.getInstance().getContext(),requestCode, resultCode, data);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                CSMasterSDK.getInstance().onConfigurationChanged(SJSDK.getInstance().getContext(),newConfig);
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                CSMasterSDK.getInstance().onDestroy(SJSDK.getInstance().getContext());
            }

            @Override
            public void onNewIntent(Intent newIntent) {
                super.onNewIntent(newIntent);
                CSMasterSDK.getInstance().onNewIntent(SJSDK.getInstance().getContext(),newIntent);
            }

            @Override
            public void onPause() {
                super.onPause();
                CSMasterSDK.getInstance().onPause(SJSDK.getInstance().getContext());
            }

            @Override
            public void onRestart() {
                super.onRestart();
                CSMasterSDK.getInstance().onRestart(SJSDK.getInstance().getContext());
            }

            @Override
            public void onResume() {
                super.onResume();
                CSMasterSDK.getInstance().onResume(SJSDK.getInstance().getContext());
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                CSMasterSDK.getInstance().onSaveInstanceState(SJSDK.getInstance().getContext(),outState);
            }

            @Override
            public void onStart() {
                super.onStart();
                CSMasterSDK.getInstance().onStart(SJSDK.getInstance().getContext());
            }

            @Override
            public void onStop() {
                super.onStop();
                CSMasterSDK.getInstance().onStop(SJSDK.getInstance().getContext());
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                // This is the only forwarded event that carries no context.
                CSMasterSDK.getInstance().onWindowFocusChanged(hasFocus);
            }

        });

        // Runs after the callback is registered and takes its parameters from SJSDK.
        CS9377SDK.getInstance().initSDKFromApplication(this, SJSDK.getInstance().getSDKParams());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Log is set up first, before SJSDK's attach; onTerminate shuts it down last, so the two
        // calls bracket SJSDK's work.
        Log.init(base);
        SJSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJSDK.getInstance().onAppConfigurationChanged(this,newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SJSDK.getInstance().onTerminate();
        // Called after SJSDK.onTerminate, so SJSDK's shutdown runs while Log is still initialised.
        Log.destory();
    }
}
