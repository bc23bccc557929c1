/*
 * Serializable callback reporting a charge outcome with its amount.
 */
package com.belbevo.sdk.domain;

import java.io.Serializable;

public interface OnChargerListener extends Serializable{
	void chargerFail(String msg, double money);

	void chargerSuccess(double money);
}
