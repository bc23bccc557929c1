/*
 * Shows a web page inside the SDK, taking its title and address from the start intent's "title"
 * and "url" extras; the back icon finishes the activity. JavaScript is enabled, and a
 * CloseWindowJavaScriptInterface that holds this activity is exposed to page scripts under the
 * name "dysdk". Installing a default WebViewClient keeps link navigation inside this WebView.
 */
package com.belbevo.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belbevo.sdk.domain.CloseWindowJavaScriptInterface;
import com.belbevo.sdk.util.MResource;

/**
 * 悬浮窗中的网页（用户中心、礼包、客服、论坛）
 */
public class FloatWebActivity extends Activity {

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and ids are looked up by name at runtime, so these resources must exist in
		// the host app's package.
		setContentView(MResource.getIdByName(this, "layout", "dysdk_float_web"));
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_title")))
				.setText(getIntent().getStringExtra("title"));
		findViewById(MResource.getIdByName(this, "id", "iv_back")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		WebView web = (WebView) findViewById(MResource.getIdByName(this, "id", "wv_web"));
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		CloseWindowJavaScriptInterface js = new CloseWindowJavaScriptInterface();
		js.ctx = this;
		web.addJavascriptInterface(js, "dysdk");
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
