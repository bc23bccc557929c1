/*
 * Screen-size helpers in pixels, plus dp-to-pixel conversion.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DimensionUtil {

	/**
	 * Uses the default display's metrics from the WindowManager.
	 */
	private static DisplayMetrics metrics(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 屏幕宽度(像素) */
	public static int getWidth(Context ctx) {
		return metrics(ctx).widthPixels;
	}

	/** 屏幕高度(像素) */
	public static int getHeight(Context ctx) {
		return metrics(ctx).heightPixels;
	}

	public static int dip2px(Context ctx, float dp) {
		// Adding 0.5 before truncation rounds to nearest: 3dp at density 1.5 is 4.5 and becomes 5.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
