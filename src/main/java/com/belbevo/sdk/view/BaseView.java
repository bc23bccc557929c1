/*
 * Base class for screen views. Subclasses inflate content_view and return it from getContentView,
 * and they override onClick for their own buttons; the default onClick ignores clicks.
 */
package com.belbevo.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 登录、注册、充值等界面视图的基类
 */
public abstract class BaseView implements View.OnClickListener {

	protected LayoutInflater inflater;
	protected View content_view;

	public abstract View getContentView();

	@Override
	public void onClick(View v) {
	}
}
