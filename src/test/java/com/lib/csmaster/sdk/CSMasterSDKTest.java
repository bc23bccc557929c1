/*
 * Runs CSMasterSDK inside the host application through the example GameActivity, which forwards
 * its lifecycle to SJSDK's callback. Tests log in through the real LoginActivity, then check what
 * reaches the game's log, the static event lists of EventUtils and Tracking, the float window's
 * layout, and the records ApiServer keeps. These cover pay, role reports, logout, the quit dialog
 * and the splash timing, each built on the login helpers.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.floatwindow.FloatViewImpl;
import com.belbevo.sdk.ui.ChargeActivity;
import com.belbevo.sdk.ui.LoginActivity;
import com.belbevo.sdk.ui.PtbActivity;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.user.CSMasterCpUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.drarotia.sdk.R;
import com.drarotia.sdk.SdkTestBase;
import com.example.game.GameActivity;
import com.example.game.GameSplashActivity;
import com.mirorix.sj.platform.SJApplication;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.lib.EventUtils;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** CSMasterSDK as the host runs it: the example's GameActivity hands its lifecycle to SJApplication's callback. */
public class CSMasterSDKTest extends SdkTestBase {

	/**
	 * Kept as a controller so tests can pause and resume the game and watch the float window
	 * follow.
	 */
	private ActivityController<GameActivity> game;
	private final List<Object> got = new CopyOnWriteArrayList<Object>();

	@Before
	public void clearRecords() {
		// These event lists are static but belong to classes outside SdkTestBase's reset list, so
		// they are emptied here before each test.
		EventUtils.events.clear();
		Tracking.events.clear();
		GameActivity.log.clear();
	}

	/** Starts the game, which asks for a login, registers the account on the server and opens the login screen. */
	private LoginActivity openLogin(String name) {
		// Setting up the game runs onCreate, which asks for a login and records the LoginActivity
		// start. The account is made afterwards, before the screen is built.
		game = Robolectric.buildActivity(GameActivity.class).setup();
		account(name, "secret1");
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup().get();
	}

	private GameActivity logIn(String name) throws Exception {
		logIn(openLogin(name), name, "secret1");
		waitFor(() -> GameActivity.log.contains("login ok " + name));
		return game.get();
	}

	private static boolean floatShown() throws Exception {
		Field f = FloatViewImpl.class.getDeclaredField("mFloatLayout");
		f.setAccessible(true);
		// mFloatLayout is static; null means the float window has not been created.
		View layout = (View) f.get(null);
		return layout != null && layout.getVisibility() == View.VISIBLE;
	}

	/** Records each answer: the result itself, or the failure code. */
	private <T> CSMasterCallBack<T> recorder() {
		return new CSMasterCallBack<T>() {
			@Override
			public void onSuccess(T result) {
				got.add(result);
			}

			@Override
			public void onFailed(CSMasterErrorInfo error) {
				got.add(error.getCode());
			}
		};
	}

	private static void assertExits(Runnable action) {
		// A manager that allows everything except exit turns System.exit into a SecurityException
		// carrying the status. It is removed in finally, so later tests can exit normally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// fail throws an AssertionError, which the catch below does not take, so a missing
			// exit fails the test.
			fail("System.exit not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void startBringsUpCSMasterAndDySdkFromTheGameActivity() {
		// Robolectric builds the application class from the manifest, so the host's SJApplication
		// is the running app.
		assertTrue(app instanceof SJApplication);
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		assertEquals("1001", YTAppService.appid);
		assertEquals("2002", YTAppService.gameid);
		assertEquals("dy", YTAppService.agentid);
		assertNotNull(YTAppService.dm);
		assertTrue(EventUtils.events.contains("init:dygame,dy,1234"));
		assertTrue(EventUtils.events.contains("onResume"));
		assertTrue(Tracking.events.contains("initWithKeyAndChannelId:ry_demo_key,dy"));
		assertNotNull(FloatViewImpl.userOutListener);
		assertNotNull(LoginActivity.switchAccountListener);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginReachesTheGameAsGotUserInfoAndFloatFollowsTheLifecycle() throws Exception {
		LoginActivity screen = openLogin("gamer01");
		logIn(screen, "gamer01", "wrong12");
		// The wrong password reaches the game as a failure with code -100103, and the screen stays
		// open for the second try.
		waitFor(() -> GameActivity.log.contains("login failed -100103"));
		logIn(screen, "gamer01", "secret1");
		waitFor(() -> GameActivity.log.contains("login ok gamer01"));

		assertTrue(screen.isFinishing());
		assertTrue(EventUtils.events.contains("setRegister:gamer01,true"));
		assertTrue(EventUtils.events.contains("setLogin:gamer01,true"));
		assertTrue(Tracking.events.contains("setRegisterWithAccountID:gamer01"));
		assertTrue(Tracking.events.contains("setLoginSuccessBusiness:gamer01"));
		assertTrue(floatShown());
		// Pausing the game hides the float layout and resuming shows it again.
		game.pause();
		assertFalse(floatShown());
		game.resume();
		assertTrue(floatShown());
	}

	@Test
	public void payBySdkAnswersWithTheOrderIdOrCancel() throws Exception {
		GameActivity activity = logIn("gamer02");
		// The account is given 60 on the server. After paying an amount of 6 the test expects a
		// balance of 0.
		server.credit("gamer02", 60);
		CSMasterCpUserInfo role = new CSMasterCpUserInfo();
		role.setRoleId("r1");
		CSMasterCpPayInfo pay = new CSMasterCpPayInfo();
		pay.setAmount("6");
		pay.setZoneId("s1");
		pay.setProductName("60 gems");
		pay.setExt("x1");
		pay.setCpUserInfo(role);

		CSMasterSDK.getInstance().doPayBySDK(activity, pay, recorder());
		Activity charge = Robolectric.buildActivity(ChargeActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		charge.findViewById(R.id.btn_ptb).performClick();
		PtbActivity ptb = Robolectric.buildActivity(PtbActivity.class,
				shadowOf(charge).getNextStartedActivity()).setup().get();
		ptb.findViewById(R.id.tv_refresh).performClick();
		// Refreshing reloads the balance into the static YTAppService.ttb, and paying is only
		// pressed once the 60 has arrived.
		waitFor(() -> YTAppService.ttb == 60);
		ptb.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> !got.isEmpty());

		// A successful pay answers with a Bundle whose key_order_id also appears in the Tracking
		// order and payment events.
		String orderId = ((Bundle) got.get(0)).getString("key_order_id");
		assertTrue(Tracking.events.contains("setOrder:" + orderId + ",CNY,6.0"));
		assertTrue(Tracking.events.contains("setPayment:" + orderId + ",zhifubao,CNY,6.0"));
		assertTrue(EventUtils.events.contains("setPurchase:,,,1,,,true,6"));
		assertEquals(0, server.balance("gamer02"), 0);

		CSMasterSDK.getInstance().doPayBySDK(activity, pay, recorder());
		Robolectric.buildActivity(ChargeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
				.onBackPressed();
		assertEquals(-100201, got.get(1));
	}

	@Test
	public void submitUserInfoStoresTheRoleOnTheServer() throws Exception {
		GameActivity activity = logIn("gamer03");
		CSMasterPlatformSubUserInfo role = new CSMasterPlatformSubUserInfo();
		role.setRoleId("r9");
		role.setRoleName("Hero");
		role.setGameLevel("1");
		role.setBalance("5");
		role.setRoleCTime(1700000000L);
		role.setZoneId("s1");
		role.setZoneName("One");
		role.setVipLevel("0");

		CSMasterSDK.getInstance().submitUserInfo(activity, CSMasterGameAction.CREATE_ROLE, role);
		waitFor(() -> server.lastRole("gamer03") != null);
		JSONObject stored = server.lastRole("gamer03");
		// The server keeps the role as fields a to j. The test expects them, in this order, to be
		// the values set above plus a fixed 无, with j true for CREATE_ROLE.
		assertEquals("s1|One|Hero|r9|5|0|1|无|1700000000|true", stored.optString("a") + "|" + stored.optString("b")
				+ "|" + stored.optString("c") + "|" + stored.optString("d") + "|" + stored.optString("e") + "|"
				+ stored.optString("f") + "|" + stored.optString("g") + "|" + stored.optString("h") + "|"
				+ stored.optString("i") + "|" + stored.optBoolean("j"));
		assertTrue(EventUtils.events.contains("onEventV3:createRole,{\"roleName\":\"Hero\"}"));

		CSMasterSDK.getInstance().submitUserInfo(activity, CSMasterGameAction.ENTER_SERVER, role);
		// Any later action, here ENTER_SERVER and LEVEL_UP, stores j as false.
		waitFor(() -> !server.lastRole("gamer03").optBoolean("j"));
		role.setGameLevel("2");
		CSMasterSDK.getInstance().submitUserInfo(activity, CSMasterGameAction.LEVEL_UP, role);
		waitFor(() -> server.lastRole("gamer03").optString("g").equals("2"));
		assertFalse(server.lastRole("gamer03").optBoolean("j"));
		assertTrue(EventUtils.events.contains("setUpdateLevel:2"));
	}

	@Test
	public void logoutTellsTheSwitchCallbackAfterTheServerLogout() throws Exception {
		GameActivity activity = logIn("gamer04");
		assertTrue(server.isLoggedIn("gamer04"));

		// The callback is null, and the result is instead reported through the switch callback
		// registered in GameActivity.onCreate, as code -1000103.
		CSMasterSDK.getInstance().logout(activity, null);
		waitFor(() -> GameActivity.log.contains("switch failed -1000103"));
		assertFalse(server.isLoggedIn("gamer04"));
		assertFalse(YTAppService.isLogin);
		assertFalse(floatShown());
	}

	@Test
	public void quitDialogBackCancelsResumeClosesExitQuitsThenEndsTheProcess() throws Exception {
		GameActivity activity = logIn("gamer05");
		CSMasterQuitCallBack quit = new CSMasterQuitCallBack() {
			@Override
			public void quit() {
				got.add("quit");
			}

			@Override
			public void cancel() {
				got.add("cancel");
			}
		};

		CSMasterSDK.getInstance().quit(activity, quit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The quit dialog hides the float window while it is up.
		assertFalse(floatShown());
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the dialog closes it, calls cancel and brings the float back.
		assertEquals("[cancel]", got.toString());
		assertFalse(dialog.isShowing());
		assertTrue(floatShown());

		CSMasterSDK.getInstance().quit(activity, quit);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_resume).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(floatShown());
		// btn_resume closes the dialog and restores the float without calling cancel again, so got
		// still holds one entry.
		assertEquals("[cancel]", got.toString());

		CSMasterSDK.getInstance().quit(activity, quit);
		View exit = ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit);
		// btn_exit calls quit first and then ends the process with status 0.
		assertExits(() -> exit.performClick());
		assertEquals("[cancel, quit]", got.toString());
	}

	@Test
	public void splashShowsTheOrientationsImageAndFinishesAfterThreeUnpausedSeconds() throws Exception {
		GameSplashActivity portrait = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
		// The qualifier change affects only activities built afterwards, so portrait keeps the
		// portrait image and landscape gets the landscape one.
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<GameSplashActivity> landscape = Robolectric.buildActivity(GameSplashActivity.class)
				.setup().pause();
		assertEquals(R.drawable.dysdk_sdk_splash_portrait,
				shadowOf(portrait.findViewById(R.id.imv_splash).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dysdk_sdk_splash_landscape,
				shadowOf(landscape.get().findViewById(R.id.imv_splash).getBackground()).getCreatedFromResId());

		// Half the splash time has passed, so portrait must not have finished yet.
		Thread.sleep(1500);
		assertFalse(portrait.isFinishing());
		landscape.resume();
		waitFor(() -> portrait.isFinishing());
		assertEquals(GameActivity.class.getName(),
				shadowOf(portrait).getNextStartedActivity().getComponent().getClassName());
		// landscape was resumed only after 1.5 s of pause and must finish later than portrait, so
		// only unpaused time counts.
		assertFalse(landscape.get().isFinishing());
		waitFor(() -> landscape.get().isFinishing());

		// Back on the splash ends the process with status 0.
		assertExits(() -> landscape.get().onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
