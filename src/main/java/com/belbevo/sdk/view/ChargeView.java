/*
 * Builds the payment screen from the ChargeActivity start intent and shows the product, the
 * original amount and the ptb price, then asks the server for a discounted ptb price in the
 * background. After that query it opens a real-name dialog when ChargeActivity.certificate is 1,
 * which can be closed, or 2, which must be completed. The ptb button forwards the role and product
 * extras to PtbActivity, together with the original amount cut to an int and the price, which may
 * be discounted. ischarge is static and is reset by every new ChargeView; it decides whether
 * backing out reports a cancel.
 */
package com.belbevo.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.domain.ResultCode;
import com.belbevo.sdk.ui.ChargeActivity;
import com.belbevo.sdk.ui.PtbActivity;
import com.belbevo.sdk.util.GetDataImpl;
import com.belbevo.sdk.util.MResource;
import com.drarotia.sdk.widget.CertificateDialog;

/**
 * 充值界面视图：商品、金额、平台币价格与平台币支付
 */
public class ChargeView extends BaseView {

	/** 平台币支付成功后为true，返回时不再回调取消 */
	public static boolean ischarge = false;
	private final Activity activity;
	private final Intent intent;
	private double money;// 原价（元）
	private double price;// 平台币价格（元）
	private TextView tv_ptb_price;
	private CertificateDialog certificateDialog;

	public ChargeView(Activity activity) {
		this.activity = activity;
		this.intent = activity.getIntent();
		// Reset here so that a success from an earlier payment cannot suppress the cancel callback
		// for this one.
		ischarge = false;
		// The money extra must be a decimal string; null or non-numeric text throws here.
		money = Double.parseDouble(intent.getStringExtra("money"));
		// Until the discount query returns, the ptb price equals the original amount.
		price = money;
		inflater = LayoutInflater.from(activity);
		content_view = inflater.inflate(MResource.getIdByName(activity, "layout", "dysdk_charge"), null);
		text("tv_product").setText(intent.getStringExtra("productname"));
		// Shows the double as Java prints it, so "6" appears as "6.0元".
		text("tv_amount").setText(money + "元");
		tv_ptb_price = text("tv_ptb_price");
		tv_ptb_price.setText(price + "元");
		content_view.findViewById(id("btn_ptb")).setOnClickListener(this);
		content_view.findViewById(id("iv_back")).setOnClickListener(this);
		queryPrice();
	}

	private int id(String name) {
		return MResource.getIdByName(activity, "id", name);
	}

	private TextView text(String name) {
		return (TextView) content_view.findViewById(id(name));
	}

	public double getMoney() {
		return money;
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	private void queryPrice() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Clearing the shared amount first stops a discount left over from an earlier
				// charge from being taken for this one.
				ChargeActivity.PAY.setAmount(ChargeActivity.PAY.MGPTB.name, Double.NaN);
				// Needs a logged-in user. The returned boolean only says whether a price was
				// found; the price itself is read back from PAY.MGPTB.amount in onPostExecute.
				return GetDataImpl.getInstance(activity).queryDiscountedPrice(money,
						YTAppService.userinfo.username, YTAppService.gameid);
			}

			@Override
			protected void onPostExecute(Boolean found) {
				double amount = ChargeActivity.PAY.MGPTB.amount;
				// Found with an amount of 45.0 shows "45.0元" and sends 45.0 to PtbActivity; not
				// found, or NaN, keeps the original price.
				if (found && !Double.isNaN(amount)) {
					price = amount;
					tv_ptb_price.setText(price + "元");
				}
				// Runs after the price update, so the dialog opens over a screen that already
				// shows the final price.
				if (ChargeActivity.certificate == 1 || ChargeActivity.certificate == 2) {
					showCertificate(ChargeActivity.certificate == 1);
				}
			}
		}.execute();
	}

	/**
	 * canClose is true only for certificate 1. Confirming sends appid, the username, the name, the
	 * id number and the current Unix time in seconds.
	 */
	private void showCertificate(boolean canClose) {
		certificateDialog = new CertificateDialog(activity, canClose,
				new CertificateDialog.OnCertificateListener() {
					@Override
					public void onConfirm(final String realName, final String idNo) {
						new AsyncTask<Void, Void, ResultCode>() {
							@Override
							protected ResultCode doInBackground(Void... params) {
								return GetDataImpl.getInstance(activity).realNameVerify(YTAppService.appid,
										YTAppService.userinfo.username, realName, idNo,
										String.valueOf(System.currentTimeMillis() / 1000));
							}

							@Override
							protected void onPostExecute(ResultCode result) {
								if (result != null && result.code == 1) {
									// Setting certificate to 0 keeps the dialog from appearing on
									// later ChargeViews in this process. A failure leaves the
									// dialog open so the user can retry.
									ChargeActivity.certificate = 0;
									certificateDialog.dismiss();
									Toast.makeText(activity, "恭喜您，实名认证成功!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(activity, "实名认证失败,请重试!", Toast.LENGTH_SHORT).show();
								}
							}
						}.execute();
					}
				});
		if (canClose) {
			// The close listener does nothing, so closing a closable dialog simply lets the
			// payment continue.
			certificateDialog.setOnDismissListener(new CertificateDialog.OnDismissListener() {
				@Override
				public void onClose() {
				}
			});
		}
		certificateDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == id("iv_back")) {
			// Going through onBackPressed lets ChargeActivity send the cancel callback when no ptb
			// payment succeeded.
			activity.onBackPressed();
		} else if (v.getId() == id("btn_ptb")) {
			Intent ptb = new Intent(activity, PtbActivity.class);
			ptb.putExtra("roleid", intent.getStringExtra("roleid"));
			ptb.putExtra("rolename", intent.getStringExtra("rolename"));
			ptb.putExtra("rolelevel", intent.getStringExtra("rolelevel"));
			ptb.putExtra("serverid", intent.getStringExtra("serverid"));
			// omoney is the original amount truncated, so 6.5 becomes 6, while money carries the
			// price as a double.
			ptb.putExtra("omoney", (int) money);
			ptb.putExtra("money", price);
			ptb.putExtra("productname", intent.getStringExtra("productname"));
			ptb.putExtra("productdesc", intent.getStringExtra("productdesc"));
			ptb.putExtra("attach", intent.getStringExtra("attach"));
			activity.startActivity(ptb);
		}
	}
}
