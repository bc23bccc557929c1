/*
 * Drives the SDK through DYSDKManager the way a game does and checks what reaches the server and
 * the game's listeners: logout accepted and refused, role upload, the real-name query, the exit
 * dialog and the update download. Each test starts with initGame, and most then log in through the
 * real LoginActivity. Results arrive on other threads, so listener calls are recorded as short
 * strings in calls and awaited with waitFor, while server, account, logIn and waitFor come from
 * SdkTestBase.
 */
package com.belbevo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.belbevo.sdk.ui.LoginActivity;
import com.belbevo.sdk.util.GetDataImpl;
import com.belbevo.sdk.util.MResource;
import com.drarotia.sdk.DYSDKManager;
import com.drarotia.sdk.SdkTestBase;
import com.drarotia.sdk.bean.RoleInfo;
import com.drarotia.sdk.listener.LoginResult;
import com.drarotia.sdk.listener.OnExitListener;
import com.drarotia.sdk.listener.OnLoginListener;
import com.drarotia.sdk.listener.OnUserLogoutListener;
import com.drarotia.sdk.widget.DyProgressDialog;
import com.drarotia.sdk.widget.DyUpdateDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What YTSDKManager does for DrarotiaSDK, started through DYSDKManager as a game starts them. */
public class SdkManagerTest extends SdkTestBase {

	private Activity game;
	private DYSDKManager sdk;
	/**
	 * Shared record of listener callbacks; tests compare exact strings such as "logout 1", so
	 * changing a listener's wording breaks them.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Must run before any other sdk call in a test, since sdk stays null until then, and init also
	 * starts the update check.
	 */
	private void initGame() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = DYSDKManager.getInstance(game);
		sdk.init(game);
	}

	/** Logs in through the login screen, as a player does. */
	private void login(String name, String pwd) throws Exception {
		// The account is registered at the server first, so the name and password typed below are
		// accepted.
		account(name, pwd);
		sdk.login(game, false, new OnLoginListener() {
			@Override
			public void onLoginSuccess(LoginResult result) {
				calls.add("login " + result.username);
			}

			@Override
			public void onLoginFailure(int code, String msg) {
				calls.add("login failed " + msg);
			}
		});
		// sdk.login only starts LoginActivity by intent; Robolectric does not launch it, so the
		// test builds that activity from the started intent.
		Activity screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		waitFor(() -> screen.findViewById(id("ll_login")).getVisibility() == View.VISIBLE);
		logIn(screen, name, pwd);
		// Success is known only once the listener has recorded it, which happens asynchronously.
		waitFor(() -> calls.contains("login " + name));
	}

	/**
	 * Ids are resolved by name at run time, as the SDK's own code does through MResource.
	 */
	private int id(String name) {
		return MResource.getIdByName(game, "id", name);
	}

	private void listenLogout() {
		sdk.setUserLogoutListener(new OnUserLogoutListener() {
			@Override
			public void onLogoutSuccess(int code, String msg) {
				// The code is recorded so tests can check it; a successful logout is expected to
				// report 1.
				calls.add("logout " + code);
			}

			@Override
			public void onLogoutFailure(int code, String msg) {
				calls.add("logout failed");
			}
		});
	}

	@Test
	public void logoutEndsTheSessionAtTheServerAndTellsTheGame() throws Exception {
		initGame();
		listenLogout();
		login("player01", "secret01");
		assertTrue(server.isLoggedIn("player01"));

		sdk.logout();
		waitFor(() -> calls.contains("logout 1"));
		assertFalse(server.isLoggedIn("player01"));
		// After success the SDK's static login state is cleared: isLogin false and userinfo null.
		assertFalse(YTAppService.isLogin);
		assertNull(YTAppService.userinfo);
	}

	@Test
	public void logoutRefusedByTheServerReportsFailure() throws Exception {
		initGame();
		listenLogout();
		login("player02", "secret02");
		// Ends the session at the server directly, around the SDK, so the later logout is refused
		// while the client still believes it is logged in.
		GetDataImpl.getInstance(game).loginOut(YTAppService.userinfo.outInfoToJson().toString());

		sdk.logout();
		waitFor(() -> calls.contains("logout failed"));
		// A refused logout leaves the static login flag untouched.
		assertTrue(YTAppService.isLogin);
	}

	@Test
	public void roleUploadReachesTheServer() throws Exception {
		initGame();
		login("player03", "secret03");
		RoleInfo role = new RoleInfo();
		role.setServerID("s1");
		role.setServerName("一区");
		role.setRoleID("r9");
		role.setRoleName("剑客");
		role.setRoleLevel("12");
		role.setCreateRole(true);

		// The server keeps the last role per user; the assertions show keys a, c, d, g and j
		// carrying serverID, roleName, roleID, roleLevel and isCreateRole.
		sdk.updateGameRoleData(game, role);
		waitFor(() -> server.lastRole("player03") != null);
		JSONObject sent = server.lastRole("player03");
		assertEquals("s1", sent.getString("a"));
		assertEquals("剑客", sent.getString("c"));
		assertEquals("r9", sent.getString("d"));
		assertEquals("12", sent.getString("g"));
		assertTrue(sent.getBoolean("j"));

		// When the server fails, both tries and their pauses pass and the upload ends without a crash.
		server.breakPath("roleinfo.php");
		sdk.updateGameRoleData(game, role);
		// Nothing can be awaited here, so a fixed 8 second sleep covers the retries; shortening it
		// could let the method end before they run.
		Thread.sleep(8000);
	}

	@Test
	public void realNameQueryAnswersForVerifiedAndUnverifiedUsers() throws Exception {
		initGame();
		account("checked1", "secret04");
		account("unchecked1", "secret05");
		// Verifies checked1 at the server before any query, leaving unchecked1 unverified.
		GetDataImpl.getInstance(game).realNameVerify(YTAppService.appid, "checked1", "张三", "110101199001011234", "0");

		for (String name : new String[] { "checked1", "unchecked1" }) {
			// Both queries run at once and may answer in either order, hence contains instead of
			// an ordered list; code 1 means verified, 0 not, and the json echoes the username.
			sdk.queryRealNameVerify(name, (code, text, json) -> calls.add(name + " " + code + " " + json.optString("username")));
		}
		waitFor(() -> calls.size() == 2);
		assertTrue(calls.contains("checked1 1 checked1"));
		assertTrue(calls.contains("unchecked1 0 unchecked1"));
	}

	@Test
	public void backOnTheExitDialogCancelsTheExit() throws Exception {
		initGame();
		sdk.exit(game, new OnExitListener() {
			@Override
			public void onSuccess() {
				calls.add("exit");
			}

			@Override
			public void onFailure() {
				calls.add("stay");
			}
		});
		// exit shows a dialog instead of finishing at once; the latest dialog is the one it just
		// showed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.onBackPressed();
		// Draining the looper lets any posted dismissal and callback run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Back counts as a refusal: onFailure runs once and onSuccess never.
		assertEquals("[stay]", calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void newerChannelVersionIsDownloadedAndOpenedForInstall() throws Exception {
		// A 20000 byte body marked at both ends, so a truncated or shifted download fails the byte
		// comparison.
		byte[] apk = new byte[20000];
		apk[0] = 'P';
		apk[19999] = 'K';
		// The newer version must be offered before initGame, because init runs the update check.
		server.offerVersion("9.9", apk);
		initGame();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DyUpdateDialog);

		// Confirming swaps the update dialog for a progress dialog, which becomes the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(id("btn_confirm")).performClick();
		DyProgressDialog progress = (DyProgressDialog) ShadowDialog.getLatestDialog();
		View install = progress.findViewById(id("btn_install"));
		// The install button turns visible only after the download completes, when the bar reads
		// 100.
		waitFor(() -> install.getVisibility() == View.VISIBLE);
		assertEquals(100, ((ProgressBar) progress.findViewById(id("progress_bar"))).getProgress());

		install.performClick();
		// Install starts its activity through the application rather than the game activity,
		// opening the saved file as a package archive.
		Intent open = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
	}

	@Test
	public void noUpdateDialogWhenTheServerNamesNoNewerVersion() throws Exception {
		initGame();
		CountDownLatch checked = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);// runs after the update check
		// Ten seconds bounds the wait so a stuck check fails instead of hanging.
		assertTrue(checked.await(10, TimeUnit.SECONDS));
		// The check's result is posted to the main looper; draining it brings up any dialog it
		// would open.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
