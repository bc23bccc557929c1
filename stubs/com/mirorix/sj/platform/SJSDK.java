// Stand-in for the SJ framework's SDK entry (the host keeps the app, the game activity and its callback).
package com.mirorix.sj.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mirorix.sj.callinterfaceimpl.ActivityCallbackAdapter;

import java.util.HashMap;
import java.util.Map;

public class SJSDK {
    private static final SJSDK instance = new SJSDK();
    private final Map<String, String> sdkParams = new HashMap<String, String>();
    private Application application;
    private Activity context;
    private ActivityCallbackAdapter activityCallback;

    public static SJSDK getInstance() {
        return instance;
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        application = app;
    }

    public void onAppCreate(Application app) {
        application = app;
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
    }

    public void onTerminate() {
    }

    /** The game activity hands itself over here before passing its lifecycle to getActivityCallback(). */
    public void setContext(Activity activity) {
        context = activity;
    }

    public Activity getContext() {
        return context;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    public ActivityCallbackAdapter getActivityCallback() {
        return activityCallback;
    }

    public Map<String, String> getSDKParams() {
        return sdkParams;
    }
}
