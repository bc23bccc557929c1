/*
 * Inflates the dysdk_user_agreement layout for an activity, keeps its root view for getContentView
 * and lets the caller attach a click listener to its iv_back view. Resource ids are looked up by
 * name at run time through MResource.
 */
package com.belbevo.sdk.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.belbevo.sdk.util.MResource;

/**
 * 用户协议界面
 */
public class UserAgrementView extends BaseView {

	private View iv_back;

	public UserAgrementView(Activity activity) {
		inflater = LayoutInflater.from(activity);
		// Inflating with a null parent means the root's own layout params are not applied until
		// the view is added somewhere.
		content_view = inflater.inflate(MResource.getIdByName(activity, "layout", "dysdk_user_agreement"), null);
		iv_back = content_view.findViewById(MResource.getIdByName(activity, "id", "iv_back"));
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * Only usable after construction, since iv_back is found there; a later call replaces the
	 * earlier listener.
	 */
	public void setBackOnclik(OnClickListener onclick) {
		iv_back.setOnClickListener(onclick);
	}
}
