/*
 * Callback pair reporting whether exiting the game succeeded or failed.
 */
package com.drarotia.sdk.listener;

/**退出游戏回掉接口**/

public interface OnExitListener {
	void onSuccess();
	void onFailure();
}
