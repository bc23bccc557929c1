// Stand-in for the CSMaster aggregator framework's created order.
package com.cs.master.entity.pay;

public class CSMasterGotPayInfo {
	private final String orderId;
	private final String ext;

	public CSMasterGotPayInfo(String orderId, String ext) {
		this.orderId = orderId;
		this.ext = ext;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getExt() {
		return ext;
	}
}
