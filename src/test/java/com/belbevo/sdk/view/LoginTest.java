/*
 * Drives LoginActivity the way a game does: DYSDKManager.login is called with a listener, and the
 * activity it asks for is built from the recorded Intent. The test then types into the screen's
 * fields and presses its buttons. Every answer to the game's listener, or to the switch listener,
 * is appended to calls as a short text, so tests can compare the exact order and number of
 * answers. Replies from ApiServer arrive on background threads, so any check that depends on one
 * goes through waitFor.
 */
package com.belbevo.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.db.impl.UserLoginInfodao;
import com.belbevo.sdk.ui.LoginActivity;
import com.belbevo.sdk.util.DialogUtil;
import com.belbevo.sdk.util.GetDataImpl;
import com.drarotia.sdk.DYSDKManager;
import com.drarotia.sdk.R;
import com.drarotia.sdk.SdkTestBase;
import com.drarotia.sdk.listener.LoginResult;
import com.drarotia.sdk.listener.OnLoginListener;
import com.drarotia.sdk.listener.OnSwitchAccountListener;
import com.drarotia.sdk.widget.CertificateDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The login, registration, real-name and switch screens, started as a game starts them. */
public class LoginTest extends SdkTestBase {

	/**
	 * A bare Activity standing in for the game. LoginActivity is started from it, so its shadow
	 * holds the Intent to build the screen from.
	 */
	private Activity game;
	private DYSDKManager sdk;
	/**
	 * Holds entries such as "login player01" or "failed 0 <msg>". Several tests compare the whole
	 * list, so an extra or repeated callback fails them.
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * The newest successful LoginResult, kept so tests can inspect its fields and the generated
	 * guest name.
	 */
	private LoginResult last;

	private final OnLoginListener listener = new OnLoginListener() {
		@Override
		public void onLoginSuccess(LoginResult result) {
			last = result;
			calls.add("login " + result.username);
		}

		@Override
		public void onLoginFailure(int code, String msg) {
			calls.add("failed " + code + " " + msg);
		}
	};

	@Before
	public void initGame() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = DYSDKManager.getInstance(game);
		sdk.init(game);
	}

	/**
	 * login only records a start request; Robolectric does not create the activity, so the Intent
	 * is taken from the game's shadow and the screen is set up here.
	 */
	private LoginActivity openLogin() {
		sdk.login(game, true, listener);
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/**
	 * Turns the saved-account auto login off. After this,
	 * savedAccountsArePickedFromTheListOrDeleted expects the quick-login panel to stay hidden and
	 * the form to be filled instead.
	 */
	private void quickLoginOff() {
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isquick_login_config", false).commit();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper for a while of real time. */
	private static void idle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The float window is added through the WindowManager rather than to an activity, so the views
	 * held by the window manager's shadow are searched for a visible one containing item_lay.
	 */
	private boolean floatShown() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.item_lay) != null && v.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	private static CertificateDialog certificateDialog() throws InterruptedException {
		// The dialog appears only after the login or registration reply arrives, so it is waited
		// for instead of read at once.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CertificateDialog);
		CertificateDialog d = (CertificateDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void typedAccountLogsInIsSavedAndShowsTheFloatWindow() throws Exception {
		account("player01", "secret01");
		LoginActivity screen = openLogin();
		logIn(screen, "player01", "secret01");
		waitFor(() -> calls.contains("login player01"));

		assertTrue(last.logintime > 0);
		// The test pins sign to exactly 32 characters.
		assertEquals(32, last.sign.length());
		assertEquals(YTAppService.ptbkey, last.memkey);
		// The password is stored with the account, which lets a later screen refill it from the
		// saved list.
		assertEquals("secret01", UserLoginInfodao.getInstance(game).getUserInfoLast().password);
		assertTrue(floatShown());
		// getNextStartedService returns the oldest start request not yet taken, here the
		// YTAppService start made on success.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(YTAppService.class.getName(), service.getComponent().getClassName());
		assertEquals("login_success", service.getStringExtra("login_success"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void badInputIsRefusedWrongPasswordAndBackFail() throws Exception {
		account("player01", "secret01");
		LoginActivity screen = openLogin();
		// Each row holds account, password and the expected toast. All are refused before any
		// request is sent, so no progress dialog opens and no callback is recorded.
		String[][] bad = { { "", "secret01", "请输入账号" }, { "player01", "", "请输入密码" },
				{ "pl01", "secret01", "账号只能由6至16位英文或数字组成" }, { "玩家player01", "secret01", "账号只能由6至16位英文或数字组成" },
				{ "player01", "secret01secret012", "密码只能由6至16位16位英文或数字组成" },
				{ "player01", "密码secret01", "密码只能由6至16位16位英文或数字组成" } };
		for (String[] c : bad) {
			logIn(screen, c[0], c[1]);
			assertEquals(c[2], toast());
			assertFalse(DialogUtil.isShowing());
		}

		// A wrong password does reach the server. The failure goes to the listener, but the screen
		// stays open so the player can try again.
		logIn(screen, "player01", "wrong001");
		waitFor(() -> !calls.isEmpty());
		assertEquals("密码错误", toast());
		assertFalse(screen.isFinishing());

		// Backing out reports a second failure, with the cancel message. Both failures carry code
		// 0, so the game hears once per failed attempt and once for leaving.
		screen.onBackPressed();
		assertEquals(Arrays.asList("failed 0 密码错误", "failed 0 取消登录"), calls);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lastSavedAccountLogsInByItselfUnlessSwitchIsPressed() throws Exception {
		account("player01", "secret01");
		UserLoginInfodao.getInstance(game).saveUserLoginInfo("player01", "secret01");
		LoginActivity back = openLogin();
		// With a saved account the quick-login panel shows first, and the actual login only
		// follows after a delay.
		waitFor(() -> back.findViewById(R.id.ll_quick_login).getVisibility() == View.VISIBLE);
		back.onBackPressed();
		// 3.5 s of real time passes after back. Only the cancel may be recorded, and the server
		// must hold no session, so back stopped the pending automatic login.
		idle(3500);
		assertEquals(Arrays.asList("failed 0 取消登录"), calls);
		assertFalse(server.isLoggedIn("player01"));

		calls.clear();
		LoginActivity screen = openLogin();
		waitFor(() -> screen.findViewById(R.id.ll_quick_login).getVisibility() == View.VISIBLE);
		assertEquals("player01", text(screen, R.id.tv_quick_username));
		// Nothing is reported at the moment the panel appears; the automatic login comes later,
		// which the next line waits for.
		assertTrue(calls.isEmpty());
		waitFor(() -> calls.contains("login player01"));
		assertTrue(screen.isFinishing());

		LoginActivity again = openLogin();
		waitFor(() -> again.findViewById(R.id.ll_quick_login).getVisibility() == View.VISIBLE);
		// btn_cut_login swaps to the typed form. The wait that follows shows the automatic login
		// is dropped: calls still holds just the one login from the previous screen.
		click(again, R.id.btn_cut_login);
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_login).getVisibility());
		idle(3500);
		assertEquals(1, calls.size());
		assertFalse(again.isFinishing());
	}

	@Test
	public void savedAccountsArePickedFromTheListOrDeleted() throws Exception {
		account("player01", "secret01");
		UserLoginInfodao dao = UserLoginInfodao.getInstance(game);
		dao.saveUserLoginInfo("player01", "secret01");
		// player02 is saved last, so it fills the form and sits at position 0 in the picker list.
		dao.saveUserLoginInfo("player02", "secret02");
		quickLoginOff();
		LoginActivity screen = openLogin();
		waitFor(() -> "player02".equals(text(screen, R.id.et_username)));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_quick_login).getVisibility());

		click(screen, R.id.iv_userselect);
		ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pw);
		assertEquals(2, list.getCount());
		// A freshly made item view is passed in. Picking position 1 copies both the name and the
		// stored password into the form.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("player01", text(screen, R.id.et_username));
		assertEquals("secret01", text(screen, R.id.et_pwd));

		click(screen, R.id.iv_userselect);
		View player02 = list.getAdapter().getView(0, null, list);
		assertEquals("player02", ((TextView) player02.findViewById(R.id.tv_username)).getText().toString());
		// The delete button on a row removes the account from the list and from the database
		// alike.
		player02.findViewById(R.id.ib_delete).performClick();
		assertEquals(1, list.getCount());
		assertFalse(dao.findUserLoginInfoByName("player02"));

		// The form still holds player01 from the earlier pick, so pressing login uses that
		// account.
		click(screen, R.id.btn_login);
		waitFor(() -> calls.contains("login player01"));
	}

	@Test
	public void guestLoginMakesAnAccountAndLogsIn() throws Exception {
		LoginActivity screen = openLogin();
		click(screen, R.id.tv_visitor_login);
		waitFor(() -> !calls.isEmpty());
		// The server makes up the guest account name, so only its start is checked. The exact name
		// is then read back from last.
		assertTrue(calls.get(0).startsWith("login guest"));
		assertTrue(server.isLoggedIn(last.username));
		assertEquals(last.username, UserLoginInfodao.getInstance(game).getUserInfoLast().username);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void accountRegistrationWithOneKeyOrTypedNameLogsIn() throws Exception {
		quickLoginOff();
		LoginActivity screen = openLogin();
		click(screen, R.id.tv_register);
		// The register link keeps the same activity and changes the title in tv_copy.
		assertEquals("用户注册", text(screen, R.id.tv_copy));
		click(screen, R.id.tv_user_aggrement);
		assertTrue(screen.findViewById(R.id.tv_agreement).isShown());
		click(screen, R.id.iv_back);
		// iv_back removes the agreement view from the hierarchy rather than hiding it, so the
		// lookup returns null.
		assertNull(screen.findViewById(R.id.tv_agreement));

		// On the account page this button asks for a ready-made name, which lands in et_code.
		// et_code is the account field here, not a code field.
		click(screen, R.id.btn_sendcode_register);
		waitFor(() -> !text(screen, R.id.et_code).isEmpty());
		String name = text(screen, R.id.et_code);
		type(screen, R.id.et_pwd, "secret01");
		click(screen, R.id.btn_game_in);
		waitFor(() -> calls.contains("login " + name));
		assertTrue(server.isLoggedIn(name));
		assertTrue(screen.isFinishing());

		LoginActivity again = openLogin();
		click(again, R.id.tv_register);
		type(again, R.id.et_code, "player09");
		type(again, R.id.et_pwd, "secret09");
		click(again, R.id.btn_game_in);
		waitFor(() -> calls.contains("login player09"));
	}

	@Test
	public void phoneRegistrationWithTheSentCodeLogsIn() throws Exception {
		LoginActivity screen = openLogin();
		click(screen, R.id.btn_phoneRegister);
		type(screen, R.id.et_username, "13800138000");
		click(screen, R.id.btn_sendcode_register);
		// After the SMS request the button counts down as text like "60s" and stays disabled until
		// the countdown ends.
		waitFor(() -> text(screen, R.id.btn_sendcode_register).matches("\\d+s"));
		assertFalse(screen.findViewById(R.id.btn_sendcode_register).isEnabled());

		type(screen, R.id.et_code, server.smsCode("13800138000"));
		type(screen, R.id.et_pwd, "secret01");
		click(screen, R.id.btn_game_in);
		waitFor(() -> calls.contains("login 13800138000"));
		assertTrue(server.isLoggedIn("13800138000"));
	}

	@Test
	public void registrationRefusesBadInputTakenNameAndWrongCode() throws Exception {
		account("player01", "secret01");
		LoginActivity screen = openLogin();
		click(screen, R.id.tv_register);
		// The last row passes every local check and is refused by the server, which answers after
		// a delay. That is why each row waits for its toast instead of asserting at once.
		String[][] bad = { { "", "secret01", "请输入账号" }, { "player02", "", "请输入密码" },
				{ "pl02", "secret01", "账号只能由6至16位英文或数字组成" }, { "player02", "秘密secret", "密码只能由6至16位英文或数字组成" },
				{ "player01", "secret02", "用户名已存在" } };
		for (String[] c : bad) {
			type(screen, R.id.et_code, c[0]);
			type(screen, R.id.et_pwd, c[1]);
			click(screen, R.id.btn_game_in);
			waitFor(() -> c[2].equals(toast()));
		}

		click(screen, R.id.btn_back);
		click(screen, R.id.btn_phoneRegister);
		type(screen, R.id.et_username, "12345");
		click(screen, R.id.btn_sendcode_register);
		// A number that fails the phone check is refused locally, so no SMS is asked for.
		assertEquals("请填写有效的手机号码", toast());
		type(screen, R.id.et_username, "13800138000");
		click(screen, R.id.btn_sendcode_register);
		waitFor(() -> server.smsCode("13800138000") != null);
		// Chooses whichever of two codes differs from the one sent, so the code entered is always
		// wrong.
		type(screen, R.id.et_code, server.smsCode("13800138000").equals("000000") ? "111111" : "000000");
		type(screen, R.id.et_pwd, "secret01");
		click(screen, R.id.btn_game_in);
		waitFor(() -> "验证码错误".equals(toast()));
		assertTrue(calls.isEmpty());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void requiredRealNameIsCheckedVerifiedThenTheGameIsTold() throws Exception {
		// Mode 2 makes real-name verification required: the dialog has no close button, and the
		// game hears nothing until verification succeeds.
		server.setCertificate(2);
		account("player01", "secret01");
		LoginActivity screen = openLogin();
		logIn(screen, "player01", "secret01");
		CertificateDialog d = certificateDialog();
		assertEquals(View.GONE, d.findViewById(R.id.btn_close).getVisibility());
		assertFitsItsWindow(d.findViewById(R.id.btn_confirm));
		assertEquals(View.GONE, d.findViewById(R.id.ll_verify).getVisibility());
		// The first confirm only reveals the verification form; the later presses submit it.
		d.findViewById(R.id.btn_confirm).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_verify).getVisibility());

		String[][] bad = { { "", "110101199003071234", "请填写完整信息" }, { "Tom", "110101199003071234", "请输入2位以上中文" },
				{ "张三", "11010119900307123X", "身份证号格式或位数有误" } };
		for (String[] c : bad) {
			((EditText) d.findViewById(R.id.et_real_name)).setText(c[0]);
			((EditText) d.findViewById(R.id.et_id_no)).setText(c[1]);
			d.findViewById(R.id.btn_confirm).performClick();
			assertEquals(c[2], toast());
		}
		// Gives any request wrongly sent by the refused entries time to come back, before
		// asserting that the game still has no answer.
		idle(200);
		assertTrue(calls.isEmpty());

		((EditText) d.findViewById(R.id.et_id_no)).setText("110101199003071234");
		d.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> calls.contains("login player01"));
		assertEquals("恭喜您，实名认证成功!", toast());
		assertFalse(d.isShowing());
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("login player01"), calls);
		// Afterwards the server reports code 1 for this account's verification under app id 1001.
		assertEquals(1, GetDataImpl.getInstance(game).queryRealNameVerify("1001", "player01").code);
	}

	@Test
	public void realNameThatMayBeSkippedClosesAndLogsIn() throws Exception {
		// Mode 1 lets the player skip: closing the dialog reports the login at once, and the
		// server keeps code 0 because nothing was verified.
		server.setCertificate(1);
		LoginActivity screen = openLogin();
		click(screen, R.id.tv_register);
		type(screen, R.id.et_code, "player01");
		type(screen, R.id.et_pwd, "secret01");
		click(screen, R.id.btn_game_in);
		CertificateDialog d = certificateDialog();
		assertTrue(calls.isEmpty());
		assertFitsItsWindow(d.findViewById(R.id.btn_close));
		d.findViewById(R.id.btn_close).performClick();
		assertEquals(Arrays.asList("login player01"), calls);
		assertFalse(d.isShowing());
		assertTrue(screen.isFinishing());
		assertEquals(0, GetDataImpl.getInstance(game).queryRealNameVerify("1001", "player01").code);
	}

	@Test
	public void switchModeLogsInTheNewAccountOrTellsTheSwitchListener() throws Exception {
		account("player01", "secret01");
		account("player02", "secret02");
		logIn(openLogin(), "player01", "secret01");
		waitFor(() -> calls.contains("login player01"));
		sdk.setSwitchAccountListener(new OnSwitchAccountListener() {
			@Override
			public void onSuccess(LoginResult result) {
				calls.add("switched " + result.username);
			}

			@Override
			public void onFailure(int code, String msg) {
				calls.add("switch failed " + code + " " + msg);
			}

			@Override
			public void onCancel() {
				calls.add("switch cancelled");
			}
		});
		// The isSwitchAccount extra puts LoginActivity into switch mode, where failures and cancel
		// go to the switch listener. The screen starts with the current account filled in.
		Intent intent = new Intent(game, LoginActivity.class).putExtra("isSwitchAccount", true);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		waitFor(() -> "player01".equals(text(screen, R.id.et_username)));

		server.setCertificate(2);
		logIn(screen, "player02", "wrong002");
		// In switch mode a wrong password reaches the switch listener's onFailure, not the login
		// listener.
		waitFor(() -> calls.contains("switch failed 0 密码错误"));
		logIn(screen, "player02", "secret02");
		CertificateDialog d = certificateDialog();
		d.findViewById(R.id.btn_confirm).performClick();
		((EditText) d.findViewById(R.id.et_real_name)).setText("张三");
		((EditText) d.findViewById(R.id.et_id_no)).setText("110101199003071234");
		d.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> calls.contains("login player02"));
		// Only one entry ends with player02, so the success after verification is reported once,
		// through the login listener, and never also as "switched".
		assertEquals(1, calls.stream().filter(c -> c.endsWith("player02")).count());
		assertTrue(server.isLoggedIn("player02"));
		assertFalse(server.isLoggedIn("player01"));
		assertTrue(screen.isFinishing());

		LoginActivity register = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		click(register, R.id.tv_register);
		type(register, R.id.et_code, "player03");
		type(register, R.id.et_pwd, "secret03");
		click(register, R.id.btn_game_in);
		// A registration made in switch mode is reported through the switch listener's onSuccess.
		waitFor(() -> calls.contains("switched player03"));
		assertTrue(register.isFinishing());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		again.onBackPressed();
		// Backing out of switch mode calls onCancel rather than a failure.
		assertEquals("switch cancelled", calls.get(calls.size() - 1));
		assertTrue(again.isFinishing());
	}
}
