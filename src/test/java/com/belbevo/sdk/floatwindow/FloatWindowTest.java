/*
 * Exercises the SDK's floating icon after login: it is added to the WindowManager, opens signed
 * web pages from its menu, hides and returns with the game's lifecycle calls, snaps to a screen
 * edge after a drag, turns to an edge icon after 4 seconds and shows a red icon while a gift is
 * ready. Each test logs in with login(), finds the float among the views Robolectric's
 * WindowManager holds and drives it with synthetic touches, draining the main looper after each so
 * posted work runs. Pages opened from the menu are built from the started intent, and their
 * JavaScript bridge is called directly as page script would.
 */
package com.belbevo.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.domain.CloseWindowJavaScriptInterface;
import com.belbevo.sdk.ui.LoginActivity;
import com.belbevo.sdk.util.DimensionUtil;
import com.belbevo.sdk.util.MResource;
import com.belbevo.sdk.util.Md5Util;
import com.drarotia.sdk.DYSDKManager;
import com.drarotia.sdk.SdkTestBase;
import com.drarotia.sdk.listener.LoginResult;
import com.drarotia.sdk.listener.OnLoginListener;
import com.drarotia.sdk.listener.OnSwitchAccountListener;
import com.drarotia.sdk.listener.OnUserLogoutListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatWindowTest extends SdkTestBase {

	/**
	 * Every listener call in order, as text; tests wait on exact strings such as "logout 1
	 * 用户退出登录成功".
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity game;
	private DYSDKManager sdk;

	/** The game's listeners: every call is noted in events. */
	private class Game implements OnLoginListener, OnUserLogoutListener, OnSwitchAccountListener {
		public void onLoginSuccess(LoginResult r) { events.add("login " + r.username); }
		public void onLoginFailure(int code, String msg) { events.add("login failed " + msg); }
		public void onLogoutSuccess(int code, String msg) { events.add("logout " + code + " " + msg); }
		public void onLogoutFailure(int code, String msg) { events.add("logout failed " + msg); }
		/**
		 * onSuccess, onFailure and onCancel are the switch-account callbacks, so one Game serves
		 * as login, logout and switch listener wherever one is needed.
		 */
		public void onSuccess(LoginResult r) { events.add("switch " + r.username); }
		public void onFailure(int code, String msg) { events.add("switch failed " + msg); }
		public void onCancel() { events.add("switch cancel"); }
	}

	private int id(String name) {
		return MResource.getIdByName(app, "id", name);
	}

	/** Inits the SDK as a game does, registers name at the server and logs it in on the real login screen. */
	private void login(String name) throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = DYSDKManager.getInstance(game);
		sdk.init(game);
		// Listeners are set before login so logout and switch events from later steps are
		// recorded.
		sdk.setUserLogoutListener(new Game());
		sdk.setSwitchAccountListener(new Game());
		account(name, "pass1234");
		sdk.login(game, false, new Game());
		// sdk.login only starts LoginActivity by intent, so the test builds that activity itself
		// and types the name and password in.
		logIn(Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get(), name, "pass1234");
		waitFor(() -> events.contains("login " + name));
	}

	/** The float layout as added to the WindowManager, or null. */
	private View floatLayout() {
		// The float is added straight to the WindowManager, not to an activity, so it is found by
		// its iv_float child; null means it is not added, as after onPause or onStop.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(id("iv_float")) != null) {
				return v;
			}
		}
		return null;
	}

	private View find(String name) {
		// Throws NullPointerException when the float is not added at that moment.
		return floatLayout().findViewById(id(name));
	}

	private void touch(int action, int rawX) {
		// Only the raw x varies between calls; y stays at 200.
		find("iv_float").dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, 200, 0));
		// Draining the looper runs whatever the touch posted before the next step checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int rawX) {
		// A down and an up at the same x with no move between count as a tap, which toggles the
		// menu.
		touch(MotionEvent.ACTION_DOWN, rawX);
		touch(MotionEvent.ACTION_UP, rawX);
	}

	private void drag(int fromX, int toX) {
		touch(MotionEvent.ACTION_DOWN, fromX);
		// The move in between makes this a drag, and the release point decides which edge the
		// float snaps to.
		touch(MotionEvent.ACTION_MOVE, toX);
		touch(MotionEvent.ACTION_UP, toX);
	}

	private void after4s() {
		// Advances the main looper's clock by 4 seconds, after which the open menu hides and the
		// icon turns to its edge form.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	private String icon() {
		// Returns the entry name of the resource the icon drawable was created from, such as
		// dysdk_fload_right.
		int res = shadowOf(((ImageView) find("iv_float")).getDrawable()).getCreatedFromResId();
		return app.getResources().getResourceEntryName(res);
	}

	private boolean shown(String name) {
		return find(name).getVisibility() == View.VISIBLE;
	}

	/** Clicks a float item and returns the FloatWebActivity it starts. */
	private Activity open(String item) {
		find(item).performClick();
		// Menu items start FloatWebActivity through the application, so the intent is taken from
		// app rather than the game activity.
		return Robolectric.buildActivity(FloatWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private CloseWindowJavaScriptInterface bridge(Activity page) {
		// The page registers its bridge on the WebView under the name dysdk; fetching it here lets
		// the test call it as the page would.
		return (CloseWindowJavaScriptInterface) shadowOf((WebView) page.findViewById(id("wv_web"))).getJavascriptInterface("dysdk");
	}

	private String url(Activity page) {
		return shadowOf((WebView) page.findViewById(id("wv_web"))).getLastLoadedUrl();
	}

	private void assertSigned(String base, String url) {
		// A signed URL carries gameid, username and logintime, then a sign equal to the MD5 of
		// username, app key and logintime; for logintime 1700 the sign must be
		// md5("username=player01&appkey=YOUR_APP_KEY&logintime=1700").
		Matcher m = Pattern.compile(Pattern.quote(base) + "\\?gameid=2002&username=player01&logintime=(\\d+)&sign=(\\w+)").matcher(url);
		assertTrue(url, m.matches());
		assertEquals(Md5Util.md5("username=player01&appkey=YOUR_APP_KEY&logintime=" + m.group(1)), m.group(2));
	}

	@Test
	public void floatAppearsAfterLoginItsItemsOpenSignedPagesAndItFollowsTheGameLifecycle() throws Exception {
		login("player01");
		// Ten pixels in from the right edge, where the float sits after login.
		int right = DimensionUtil.getWidth(app) - 10;
		assertNotNull(floatLayout());
		tap(right);
		assertTrue(shown("item_lay"));
		Activity page = open("float_item_user_lay");
		// The float hides while a page is open and shows again only when the game calls onResume.
		assertFalse(floatLayout().isShown());
		assertEquals("用户中心", ((TextView) page.findViewById(id("tv_title"))).getText().toString());
		assertSigned("http://api.example/cysdkfloat/user.php", url(page));
		assertTrue(((WebView) page.findViewById(id("wv_web"))).getSettings().getJavaScriptEnabled());
		// The bridge's ctx is the page itself, which lets bridge calls finish that page.
		assertSame(page, bridge(page).ctx);
		page.findViewById(id("iv_back")).performClick();
		assertTrue(page.isFinishing());

		sdk.onResume();
		assertTrue(floatLayout().isShown());
		page = open("float_item_gift_lay");
		assertEquals("福利中心", ((TextView) page.findViewById(id("tv_title"))).getText().toString());
		assertSigned("http://api.example/cysdkfloat/giftList.php", url(page));
		page = open("float_item_server_lay");
		assertEquals("客服中心", ((TextView) page.findViewById(id("tv_title"))).getText().toString());
		// The service page is the only one loaded without a signature.
		assertEquals("http://api.example/cysdkfloat/kefu.php", url(page));
		page = open("float_item_bbs_lay");
		assertEquals("论坛", ((TextView) page.findViewById(id("tv_title"))).getText().toString());
		assertSigned("http://forum.example/forum.php", url(page));

		// onPause and onStop remove the float from the WindowManager; onResume and onRestart put
		// it back shown.
		sdk.onPause();
		assertNull(floatLayout());
		sdk.onResume();
		assertTrue(floatLayout().isShown());
		sdk.onStop();
		assertNull(floatLayout());
		sdk.onRestart();
		assertTrue(floatLayout().isShown());
	}

	@Test
	public void tapTogglesTheMenuWhichHidesAfter4sAsTheIconTurnsToItsEdge() throws Exception {
		login("player01");
		int right = DimensionUtil.getWidth(app) - 10;
		tap(right);
		assertTrue(shown("item_lay"));
		// At the right edge the menu opens as item_lay, while r_item_lay stays hidden.
		assertFalse(shown("r_item_lay"));
		tap(right);
		assertFalse(shown("item_lay"));
		tap(right);
		assertTrue(shown("item_lay"));
		// While the menu is open the icon is plain dysdk_fload; 4 seconds later the menu hides and
		// the icon becomes dysdk_fload_right.
		assertEquals("dysdk_fload", icon());
		after4s();
		assertFalse(shown("item_lay"));
		assertEquals("dysdk_fload_right", icon());
		// A tap after the timeout opens the menu again from the hidden state.
		tap(right);
		assertTrue(shown("item_lay"));
	}

	@Test
	public void dragPastTheMiddleSnapsToTheOtherEdgeWhereTheMenuOpens() throws Exception {
		login("player01");
		int width = DimensionUtil.getWidth(app);
		drag(width - 10, 40);
		// Released at x 40, left of the middle, the window's x after the snap equals the full
		// width; after the drag back to width - 40 it is 0.
		assertEquals(width, ((WindowManager.LayoutParams) floatLayout().getLayoutParams()).x);
		tap(10);
		// On this side the menu opens as r_item_lay, and its r_float_item_id closes it.
		assertTrue(shown("r_item_lay"));
		assertFalse(shown("item_lay"));
		find("r_float_item_id").performClick();
		assertFalse(shown("r_item_lay"));
		tap(10);
		assertTrue(shown("r_item_lay"));
		after4s();
		// This side's edge icon is dysdk_fload_left.
		assertEquals("dysdk_fload_left", icon());

		drag(10, width - 40);
		assertEquals(0, ((WindowManager.LayoutParams) floatLayout().getLayoutParams()).x);
		after4s();
		assertEquals("dysdk_fload_right", icon());
	}

	@Test
	public void iconIsRedWhileAGiftIsReadyAndThePageCanClearIt() throws Exception {
		// Set before login, because the gift state is read after login and ends up in
		// YTAppService.isCanGetGift.
		server.setGiftReady(true);
		login("player01");
		waitFor(() -> YTAppService.isCanGetGift);
		after4s();
		// With a gift ready the right-edge icon is the red dysdk_fload_right_red.
		assertEquals("dysdk_fload_right_red", icon());

		int right = DimensionUtil.getWidth(app) - 10;
		tap(right);
		// The page clears the gift flag through its bridge; after onResume and a fresh timeout the
		// icon loses its red.
		bridge(open("float_item_gift_lay")).setCanGetGift(false);
		sdk.onResume();
		tap(right);
		after4s();
		assertEquals("dysdk_fload_right", icon());
	}

	@Test
	public void logoutItemOpensTheDialogWhoseButtonsCloseOpenPagesAndLogOut() throws Exception {
		// The static flag is set before login so the float is built with the logout item shown.
		FloatViewImpl.float_logout_visible = true;
		login("player01");
		tap(DimensionUtil.getWidth(app) - 10);
		assertTrue(shown("float_item_user_out"));
		find("float_item_user_out").performClick();
		assertFalse(floatLayout().isShown());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFitsItsWindow(dialog.findViewById(id("btn_close")));
		// Close dismisses the dialog and brings the float back.
		dialog.findViewById(id("btn_close")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(floatLayout().isShown());

		find("float_item_user_out").performClick();
		// The gift and forum buttons hide the float and start the page with the matching title
		// extra.
		ShadowDialog.getLatestDialog().findViewById(id("btn_gift")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(floatLayout().isShown());
		assertEquals("福利中心", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
		find("float_item_user_out").performClick();
		ShadowDialog.getLatestDialog().findViewById(id("btn_bbs")).performClick();
		assertEquals("论坛", shadowOf(app).getNextStartedActivity().getStringExtra("title"));

		find("float_item_user_out").performClick();
		// The exit button logs out at the server; success reaches the listener with code 1 and its
		// message, clears isLogin and removes the float.
		ShadowDialog.getLatestDialog().findViewById(id("btn_exit")).performClick();
		waitFor(() -> events.contains("logout 1 用户退出登录成功"));
		assertFalse(server.isLoggedIn("player01"));
		assertFalse(YTAppService.isLogin);
		assertNull(floatLayout());
	}

	@Test
	public void pageBridgeClosesOpensTheSiteKeepsTheQuickLoginChoiceAndCopiesGiftCodes() throws Exception {
		login("player01");
		tap(DimensionUtil.getWidth(app) - 10);
		Activity page = open("float_item_user_lay");
		CloseWindowJavaScriptInterface js = bridge(page);

		// goToLeyou opens the site by a VIEW intent, outside the SDK's own page.
		js.goToLeyou();
		Intent site = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.gamesite.example/", site.getDataString());

		// goToGift copies the code to the clipboard and confirms with a toast.
		js.goToGift("GIFT-2024");
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功，请尽快使用", ShadowToast.getTextOfLatestToast());

		// Quick login starts on; once turned off, the next login screen shows the ll_login form
		// with the last name and hides ll_quick_login.
		assertTrue(js.getQuickLogin());
		js.setQuickLogin(false);
		assertFalse(js.getQuickLogin());
		sdk.login(game, true, new Game());
		Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		EditText name = (EditText) login.findViewById(id("et_username"));
		// The screen fills in the last user's name asynchronously, hence the wait.
		waitFor(() -> name.getText().toString().equals("player01"));
		assertEquals(View.VISIBLE, login.findViewById(id("ll_login")).getVisibility());
		assertEquals(View.GONE, login.findViewById(id("ll_quick_login")).getVisibility());

		// goToGame and closeOneself both finish the page they were called on.
		js.goToGame();
		assertTrue(page.isFinishing());
		page = open("float_item_user_lay");
		bridge(page).closeOneself();
		assertTrue(page.isFinishing());
	}

	@Test
	public void switchAccountFromThePageOpensTheLoginScreenInSwitchMode() throws Exception {
		login("player01");
		account("player02", "pass1234");
		tap(DimensionUtil.getWidth(app) - 10);
		Activity page = open("float_item_user_lay");
		// switchAccount finishes the page and starts LoginActivity with isSwitchAccount set to
		// true.
		bridge(page).switchAccount();
		assertTrue(page.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isSwitchAccount", false));

		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		EditText name = (EditText) login.findViewById(id("et_username"));
		waitFor(() -> name.getText().toString().equals("player01"));
		// Logging in as another user in switch mode ends player01's session at the server.
		logIn(login, "player02", "pass1234");
		waitFor(() -> server.isLoggedIn("player02"));
		assertFalse(server.isLoggedIn("player01"));
	}
}
