/*
 * An activity whose screen is a stack of views: push shows a new view on top, and pop returns to
 * the one below it.
 */
package com.belbevo.sdk.ui;

import android.app.Activity;
import android.view.View;

import java.util.Stack;

/**
 * 以视图栈方式切换界面的Activity
 */
public class BaseActivity extends Activity {

	private final Stack<View> views = new Stack<View>();

	/** 显示新视图并压入栈顶 */
	public void pushView2Stack(View view) {
		views.push(view);
		setContentView(view);
	}

	/** 返回上一个视图，最后一个视图出栈时关闭界面 */
	public void popViewFromStack() {
		if (!views.isEmpty()) {
			views.pop();
		}
		// Popping the last view, or popping an empty stack, finishes the activity.
		if (views.isEmpty()) {
			finish();
		} else {
			setContentView(views.peek());
		}
	}

	/** 栈中只剩一个视图时为true */
	public boolean isTop() {
		// Also true for an empty stack.
		return views.size() <= 1;
	}
}
