/*
 * Finds resource ids by type and name in the context's own package; getIdentifier returns 0 when
 * nothing matches.
 */
package com.belbevo.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class MResource {

	public static int getIdByName(Context ctx, String type, String name) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
