package com.drarotia.sdk.listener;

/**充值信息**/
public class PaymentResult {
	/**支付返回的提示信息**/
	public String msg;
	/**支付充值的金额**/
	public String money;
}
