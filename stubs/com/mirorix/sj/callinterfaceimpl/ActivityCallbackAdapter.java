// Stand-in for the SJ framework's activity lifecycle callback (no-op adapter).
package com.mirorix.sj.callinterfaceimpl;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityCallbackAdapter {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent newIntent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
