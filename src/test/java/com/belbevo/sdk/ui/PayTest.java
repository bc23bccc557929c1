/*
 * Runs a 6 yuan purchase from a logged-in game through ChargeActivity and PtbActivity and checks
 * prices, balance handling, server refusals and faults, cancels from each screen and the real-name
 * gate. login() signs in through the real login screen, pay() starts the purchase and returns once
 * ChargeActivity's price query has answered, and ptb() opens the coin payment screen from it.
 * Payment outcomes reach the game's OnPaymentListener, whose calls are collected as text in calls.
 */
package com.belbevo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.util.DialogUtil;
import com.belbevo.sdk.util.MResource;
import com.drarotia.sdk.DYSDKManager;
import com.drarotia.sdk.SdkTestBase;
import com.drarotia.sdk.listener.LoginResult;
import com.drarotia.sdk.listener.OnLoginListener;
import com.drarotia.sdk.listener.OnPaymentListener;
import com.drarotia.sdk.listener.PaymentResult;
import com.drarotia.sdk.widget.CertificateDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A logged-in game pays with platform coins through ChargeActivity and PtbActivity. */
public class PayTest extends SdkTestBase {

	private static final String USER = "payer01";
	private Activity game;
	private DYSDKManager sdk;
	/**
	 * Holds "paid <money> <msg>" on success and "<code> <msg> <reMsg>" on failure, in the order
	 * they arrive.
	 */
	private final List<String> calls = new ArrayList<String>();

	/** Starts as a game and logs in through the login screen. */
	private void login() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = DYSDKManager.getInstance(game);
		sdk.init(game);
		account(USER, "secret01");
		sdk.login(game, false, new OnLoginListener() {
			@Override
			public void onLoginSuccess(LoginResult result) {
				calls.add("login");
			}

			@Override
			public void onLoginFailure(int code, String msg) {
			}
		});
		Activity screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		waitFor(() -> screen.findViewById(id("ll_login")).getVisibility() == View.VISIBLE);
		logIn(screen, USER, "secret01");
		// remove both waits for the login callback and takes it out, so calls is empty when the
		// payment checks begin.
		waitFor(() -> calls.remove("login"));
		// Forgets services started during login, so the next started service read later is the one
		// the payment started.
		shadowOf(app).clearStartedServices();
	}

	/** The game pays 6 yuan; returns the ChargeActivity once its price query has come back. */
	private Activity pay() throws Exception {
		// The price goes in as the text "6"; the screens show it as 6.0元.
		sdk.pay(game, "r1", "hero", "9", "6", "s1", "gem", "60 gems", "x1", new OnPaymentListener() {
			@Override
			public void onPaySuccess(PaymentResult result) {
				calls.add("paid " + result.money + " " + result.msg);
			}

			@Override
			public void onPayFailure(int code, String msg, String reMsg) {
				calls.add(code + " " + msg + " " + reMsg);
			}
		});
		Activity charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		// The price query is an AsyncTask: once a later task on the same serial executor ran, its answer is posted.
		AtomicBoolean queried = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> queried.set(true));
		waitFor(queried::get);
		// Drains the main looper so the posted answer is applied to the screen before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return charge;
	}

	private Activity ptb(Activity charge) {
		charge.findViewById(id("btn_ptb")).performClick();
		// PtbActivity is started from ChargeActivity, so its intent is taken from charge.
		return Robolectric.buildActivity(PtbActivity.class, shadowOf(charge).getNextStartedActivity()).setup().get();
	}

	private int id(String name) {
		return MResource.getIdByName(app, "id", name);
	}

	private static String text(Object parent, String name) {
		int id = MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
		// Accepts an Activity or a Dialog; any other parent throws ClassCastException.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	@Test
	public void tooFewCoinsToastThenPayingTakesThemAtTheServerAndTellsTheGame() throws Exception {
		// Landscape qualifiers make the screens inflate their land layouts.
		RuntimeEnvironment.setQualifiers("land");
		login();
		Activity charge = pay();
		assertEquals("gem", text(charge, "tv_product"));
		assertEquals("6.0元", text(charge, "tv_amount"));
		assertEquals("6.0元", text(charge, "tv_ptb_price"));

		Activity ptb = ptb(charge);
		assertEquals(USER, text(ptb, "tv_ptb_username"));
		assertEquals("0.0", text(ptb, "tv_ttb_rest"));
		assertEquals("6.0元", text(ptb, "tv_ptb_money"));
		// At 10 coins per yuan, 6 yuan costs 60 coins, shown beside it as (60.0逗币).
		assertEquals("(1人民币=10逗币)", text(ptb, "tv_ttb_tip"));
		assertEquals(" (60.0逗币)", text(ptb, "tv_db_money"));
		ptb.findViewById(id("btn_pay")).performClick();
		// With a balance of 0 the pay button only toasts, and the screen stays open with nothing
		// sent to the game.
		assertEquals("貌似逗币不够！快去充值吧，骚年", ShadowToast.getTextOfLatestToast());
		assertFalse(ptb.isFinishing());
		assertTrue(calls.isEmpty());

		// Each press compares the price in coins with the balance, and the game is told the price in yuan.
		server.credit(USER, 100);
		ptb.findViewById(id("tv_refresh")).performClick();
		// Refresh fetches the balance from the server; the credited 100 shows as 100.0.
		waitFor(() -> text(ptb, "tv_ttb_rest").equals("100.0"));
		ptb.findViewById(id("tv_refresh")).performClick();
		// A second refresh right away is turned down with a rate-limit toast.
		assertEquals("您点击频率太快，请休息几秒钟", ShadowToast.getTextOfLatestToast());

		ptb.findViewById(id("btn_pay")).performClick();
		waitFor(() -> calls.contains("paid 6.0 逗币充值成功！"));
		// 100 coins less the 60 for 6 yuan leaves 40 at the server, and success finishes both
		// screens.
		assertEquals(40, server.balance(USER), 0);
		assertTrue(ptb.isFinishing());
		assertTrue(charge.isFinishing());
		// Kept so the balance refresh the payment started can be run by hand at the end.
		Intent refresh = shadowOf(app).getNextStartedService();

		// Paying again before the balance is refreshed: the server refuses and the tell-service dialog says why.
		Activity charge2 = pay();
		Activity again = ptb(charge2);
		again.findViewById(id("btn_pay")).performClick();
		// The refusal arrives asynchronously in a dialog whose tv_qq holds the server's reason.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(id("tv_qq")) != null);
		Dialog told = ShadowDialog.getLatestDialog();
		assertEquals("平台币余额不足", text(told, "tv_qq"));
		told.findViewById(id("btn_sure")).performClick();
		// Confirming the dialog finishes both screens without telling the game, so calls still
		// holds only the first success.
		assertTrue(again.isFinishing());
		assertTrue(charge2.isFinishing());
		assertEquals(1, calls.size());

		// Running the saved refresh service sets the static YTAppService.ttb to the server's 40.
		Robolectric.buildService(YTAppService.class, refresh).create().startCommand(0, 1);
		waitFor(() -> YTAppService.ttb == 40);
	}

	@Test
	public void serverFaultsKeepTheListedPriceAndAskToPayAgain() throws Exception {
		login();
		// With the discount query broken, the listed 6 yuan price is kept.
		server.breakPath("queryPayDiscountAmount.php");
		Activity charge = pay();
		assertEquals("6.0元", text(charge, "tv_ptb_price"));
		server.credit(USER, 100);
		Activity ptb = ptb(charge);
		ptb.findViewById(id("tv_refresh")).performClick();
		waitFor(() -> text(ptb, "tv_ttb_rest").equals("100.0"));
		server.breakPath("ttbpay/ttbnew.php");
		ptb.findViewById(id("btn_pay")).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(id("tv_qq")) != null);
		// A failed pay call shows a timeout message and closes the progress dialog; no coins are
		// taken and the game hears nothing.
		assertEquals("网络超时,请重试！", text(ShadowDialog.getLatestDialog(), "tv_qq"));
		assertFalse(DialogUtil.isShowing());
		assertEquals(100, server.balance(USER), 0);
		assertTrue(calls.isEmpty());
	}

	@Test
	public void cancellingFromEachScreenTellsTheGame() throws Exception {
		login();
		Activity charge = pay();
		Activity ptb = ptb(charge);
		ptb.findViewById(id("iv_close")).performClick();
		// A cancel reports code -1, the cancel message and the amount as 6.0.
		assertEquals("[-1 用户取消充值！ 6.0]", calls.toString());
		assertTrue(ptb.isFinishing());
		assertTrue(charge.isFinishing());

		calls.clear();
		charge = pay();
		ptb = ptb(charge);
		// The system back key cancels the whole payment, unlike PtbActivity's back arrow.
		ptb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[-1 用户取消充值！ 6.0]", calls.toString());
		assertTrue(ptb.isFinishing());
		assertTrue(charge.isFinishing());

		// PtbActivity's own back arrow only returns to ChargeActivity, whose back arrow cancels.
		calls.clear();
		charge = pay();
		ptb = ptb(charge);
		ptb.findViewById(id("iv_back")).performClick();
		assertTrue(ptb.isFinishing());
		assertFalse(charge.isFinishing());
		assertTrue(calls.isEmpty());
		charge.findViewById(id("iv_back")).performClick();
		assertEquals("[-1 用户取消充值！ 6.0]", calls.toString());
		assertTrue(charge.isFinishing());
	}

	@Test
	public void realNameGateComesFirstThenThePayGoesThrough() throws Exception {
		// This server setting makes pay open a CertificateDialog before the purchase can go on.
		server.setPayCertificate(2);
		login();
		server.credit(USER, 60);
		Activity charge = pay();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CertificateDialog);
		Dialog gate = ShadowDialog.getLatestDialog();
		// The close button is hidden, so confirming is the only way through the gate.
		assertEquals(View.GONE, gate.findViewById(id("btn_close")).getVisibility());
		// The first confirm comes before the fields are filled; the gate is passed by the second,
		// with a name and ID number.
		gate.findViewById(id("btn_confirm")).performClick();
		((EditText) gate.findViewById(id("et_real_name"))).setText("张三");
		((EditText) gate.findViewById(id("et_id_no"))).setText("110101199001011234");
		gate.findViewById(id("btn_confirm")).performClick();
		waitFor(() -> !gate.isShowing());
		assertEquals("恭喜您，实名认证成功!", ShadowToast.getTextOfLatestToast());
		// Passing the gate sets the static ChargeActivity.certificate to 0.
		assertEquals(0, ChargeActivity.certificate);

		Activity ptb = ptb(charge);
		ptb.findViewById(id("tv_refresh")).performClick();
		waitFor(() -> text(ptb, "tv_ttb_rest").equals("60.0"));
		ptb.findViewById(id("btn_pay")).performClick();
		waitFor(() -> calls.contains("paid 6.0 逗币充值成功！"));
		// 60 coins credited and 60 taken for 6 yuan leave 0.
		assertEquals(0, server.balance(USER), 0);
	}
}
