/*
 * Gives every SDK test the same start: static fields of the SDK classes are put back to their
 * first values, READ_PHONE_STATE is granted and ApiServer is started. Exceptions thrown on any
 * thread are collected. After the test, queued background work is drained before the server stops,
 * and any collected exception fails the test. Subclasses use account, logIn, waitFor and
 * assertFitsItsWindow as shared steps.
 */
package com.drarotia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belbevo.sdk.domain.UserInfo;
import com.belbevo.sdk.util.GetDataImpl;

import com.example.api.ApiServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in API server for each test and puts the SDK's static session state back to how the
 * classes first had it, since Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Every class whose non-final static fields are reset between tests. A class left out keeps
	 * whatever the previous test put in its statics; Class.forName fails the test if a name here
	 * does not load.
	 */
	private static final String[] STATEFUL = { "com.drarotia.sdk.DYSDKManager", "com.belbevo.sdk.YTSDKManager",
			"com.belbevo.sdk.YTAppService", "com.belbevo.sdk.util.GetDataImpl", "com.drarotia.sdk.impl.GetDataImpl",
			"com.belbevo.sdk.db.impl.UserLoginInfodao", "com.belbevo.sdk.floatwindow.FloatViewImpl",
			"com.belbevo.sdk.util.DialogUtil", "com.belbevo.sdk.util.ActivityTaskManager",
			"com.belbevo.sdk.ui.LoginActivity", "com.belbevo.sdk.view.LoginView", "com.belbevo.sdk.view.RegisterView",
			"com.belbevo.sdk.ui.ChargeActivity", "com.belbevo.sdk.view.ChargeView",
			"com.lib.csmaster.sdk.CSMasterSDK", "com.mirorix.sj.platform.SJSDK" };
	/**
	 * Static, so it is filled by the first test only and read by all later ones.
	 */
	private static Map<Field, Object> initial;

	protected ApiServer server;
	protected Application app;
	/** What a background thread threw; on a device that ends the app. */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startSdkTest() throws Exception {
		// The first test records the values before any of its own code runs, because this @Before
		// precedes the subclass's.
		if (initial == null) {
			initial = new HashMap<Field, Object>();
			for (String name : STATEFUL) {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						initial.put(f, f.get(null));
					}
				}
			}
		} else {
			for (Map.Entry<Field, Object> e : initial.entrySet()) {
				// Only the references are put back. A mutable object that was held from the start,
				// and changed by a test, stays changed.
				e.getKey().set(null, e.getValue());
			}
		}
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = ApiServer.start();
		// A background thread's exception would otherwise only be printed. Collecting it lets
		// stopSdkTest fail the test instead.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	/** Lets the test's background requests finish before the server goes, so none reaches the next test. */
	@After
	public void stopSdkTest() throws InterruptedException {
		// Each round queues an empty task on AsyncTask's serial executor and waits for it, so
		// every task queued before it has run. Idling the main looper then runs what those tasks
		// posted back, and that may queue more work, hence three rounds.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(15, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();
		// Checked after the server stops, so the server is stopped even when this assertion fails.
		assertTrue("crashed: " + crashes, crashes.isEmpty());
	}

	/** Makes an account at the stand-in server, as a registration does, and ends the session that opened. */
	protected void account(String name, String pwd) {
		UserInfo user = new UserInfo();
		user.username = name;
		user.password = pwd;
		// Code 1 is the success answer the test requires from register.
		assertEquals(1, GetDataImpl.getInstance(app).register(user.buildJson().toString()).code);
		// Registering leaves the account logged in on the server, and tests that check isLoggedIn
		// need it logged out first.
		GetDataImpl.getInstance(app).loginOut(user.outInfoToJson().toString());
	}

	/** Types the account into the login screen and presses login. */
	protected static void logIn(Activity screen, String name, String pwd) {
		((EditText) screen.findViewById(R.id.et_username)).setText(name);
		((EditText) screen.findViewById(R.id.et_pwd)).setText(pwd);
		screen.findViewById(R.id.btn_login).performClick();
	}

	/** Runs the main looper until the condition holds, while background work goes on (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms sleep is about 10 s, plus the time spent idling.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached in time");
	}

	/** Lays the window out and fails unless the view is at least 40 dp high and ends inside its window. */
	protected static void assertFitsItsWindow(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Builds a failure message such as "60 px high, bottom 1900 of 1920".
		String got = v.getHeight() + " px high, bottom " + (at[1] + v.getHeight()) + " of " + v.getRootView().getHeight();
		// 40 dp converted to pixels, for example 80 px at density 2.0.
		assertTrue(got, v.getHeight() >= 40 * v.getResources().getDisplayMetrics().density
				&& at[1] + v.getHeight() <= v.getRootView().getHeight());
	}
}
