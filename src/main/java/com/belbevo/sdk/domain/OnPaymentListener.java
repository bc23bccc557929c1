/*
 * Callback receiving either a payment error or a success info object.
 */
package com.belbevo.sdk.domain;

public interface OnPaymentListener {
	public void paymentError(PaymentErrorMsg errorBack);

	public void paymentSuccess(PaymentCallbackInfo callbackInfo);
}
