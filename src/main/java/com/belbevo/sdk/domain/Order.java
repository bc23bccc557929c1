/*
 * Holds an order's id, amount, payment type and creation time as strings.
 */
package com.belbevo.sdk.domain;

public class Order {
	public String orderid;
	public String amount;
	public String paytype;
	public String create_time;
}
