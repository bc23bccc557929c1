/*
 * Holds the amount and message passed to paymentSuccess.
 */
package com.belbevo.sdk.domain;

public class PaymentCallbackInfo {
	public double money;
	public String msg;
}
