/*
 * Holds the code, amount and message passed to paymentError.
 */
package com.belbevo.sdk.domain;

public class PaymentErrorMsg {
	public int code;
	public double money;
	public String msg;
}
