/*
 * Plugs the game into DrarotiaSplashActivity: when the splash calls onFinish, the game's main
 * activity is started.
 */
package com.example.game;

import android.content.Intent;

import com.drarotia.sdk.dy.DrarotiaSplashActivity;

/** The game's splash: the SDK shows its image for 3 s, then the game opens its main activity. */
public class GameSplashActivity extends DrarotiaSplashActivity {
	@Override
	public void onFinish() {
		startActivity(new Intent(this, GameActivity.class));
	}
}
