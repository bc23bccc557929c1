// Stand-in for the SJ framework's channel SDK initialised from the Application.
package com.sj.sdk;

import android.app.Application;

import java.util.Map;

public class CS9377SDK {
    private static final CS9377SDK instance = new CS9377SDK();

    public static CS9377SDK getInstance() {
        return instance;
    }

    public void initSDKFromApplication(Application app, Map<String, String> params) {
        android.util.Log.i("CS9377SDK", "initSDKFromApplication " + params);
    }
}
