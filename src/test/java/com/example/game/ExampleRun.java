/*
 * Runs the example game from its splash screen to the SDK login screen, printing each step. Each
 * activity is built from the Intent its predecessor asked for, found by next. The server runs for
 * the whole walk and is stopped even if a step fails.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belbevo.sdk.ui.LoginActivity;
import com.drarotia.sdk.R;
import com.example.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example, run on its own with `mvn test -Dtest=ExampleRun` (left out of the default run): the stand-in
 * server starts, the game's splash runs its 3 s, opens GameActivity, which hands its start to the SDK and asks for
 * a login, and the SDK's login screen comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	/**
	 * Tries up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each time so a
	 * start posted there, such as the splash's after its 3 s, gets to run.
	 */
	private static Intent next(Activity from) throws InterruptedException {
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				System.out.println(from.getClass().getSimpleName() + " -> " + intent.getComponent().getShortClassName());
				return intent;
			}
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
	}

	@Test
	public void run() throws Exception {
		ApiServer server = ApiServer.start();
		try {
			Activity splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
			System.out.println("splash up, waiting for its 3 s");
			Activity game = Robolectric.buildActivity(GameActivity.class, next(splash)).setup().get();
			Activity login = Robolectric.buildActivity(LoginActivity.class, next(game)).setup().get();
			System.out.println("login screen: account field \""
					+ ((TextView) login.findViewById(R.id.et_username)).getHint() + "\", password field \""
					+ ((TextView) login.findViewById(R.id.et_pwd)).getHint() + "\", button \""
					+ ((TextView) login.findViewById(R.id.btn_login)).getText() + "\"");
			System.out.println("back on the login screen");
			// Backing out of the login screen ends the run the way a player cancelling would.
			login.onBackPressed();
		} finally {
			server.stop();
		}
	}
}
