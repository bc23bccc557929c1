/*
 * Callback receiving a code, a parameter string and a JSON result.
 */
package com.belbevo.sdk.domain;

import org.json.JSONObject;

public interface OnVerifyListener {
	void onQuerySuccess(int code, String paras,JSONObject jb);
}
