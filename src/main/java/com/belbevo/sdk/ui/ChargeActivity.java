/*
 * Hosts the payment screen. It registers itself with ActivityTaskManager as "ChargeActivity" so
 * other code can close it, then shows a single ChargeView. paymentListener and certificate are
 * static and are read by ChargeView while this screen is open.
 */
package com.belbevo.sdk.ui;

import android.os.Bundle;

import com.belbevo.sdk.domain.OnPaymentListener;
import com.belbevo.sdk.domain.PaymentErrorMsg;
import com.belbevo.sdk.util.ActivityTaskManager;
import com.belbevo.sdk.view.ChargeView;

/**
 * 充值界面：显示商品、金额与平台币价格，选择平台币支付后进入PtbActivity
 */
public class ChargeActivity extends BaseActivity {

	/** 支付方式及其特价金额 */
	public enum PAY {
		MGPTB("ptb"), WXPAY("wxpay"), ALIPAY("alipay");

		public final String name;
		/**
		 * NaN means no special price is known; ChargeView resets MGPTB to NaN before each price
		 * query.
		 */
		public double amount = Double.NaN;

		PAY(String name) {
			this.name = name;
		}

		/**
		 * Matches on the name string, so setAmount("ptb", 45.0) sets MGPTB.amount to 45.0 and an
		 * unknown name changes nothing. Enum fields are global, so the amount is shared by every
		 * charge.
		 */
		public static void setAmount(String name, double amount) {
			for (PAY pay : values()) {
				if (pay.name.equals(name)) {
					pay.amount = amount;
				}
			}
		}
	}

	/** 充值实名标识：0不需要，1可跳过，2必须实名 */
	public static int certificate;
	public static OnPaymentListener paymentListener;
	private ChargeView chargeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTaskManager.getInstance().putActivity("ChargeActivity", this);
		chargeView = new ChargeView(this);
		pushView2Stack(chargeView.getContentView());
	}

	@Override
	public void onBackPressed() {
		// Unless ChargeView.ischarge is set, reports a cancel with code -1 and the original amount
		// before finishing, so paymentListener must be set.
		if (!ChargeView.ischarge) {
			PaymentErrorMsg msg = new PaymentErrorMsg();
			msg.code = -1;
			msg.msg = "用户取消充值！";
			msg.money = chargeView.getMoney();
			paymentListener.paymentError(msg);
		}
		finish();
	}
}
