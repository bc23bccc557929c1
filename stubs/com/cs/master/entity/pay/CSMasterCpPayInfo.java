// Stand-in for the CSMaster aggregator framework's game-side pay request.
package com.cs.master.entity.pay;

import com.cs.master.entity.user.CSMasterCpUserInfo;

public class CSMasterCpPayInfo {
	private String amount;
	private String zoneId;
	private String productName;
	private String ext;
	private CSMasterCpUserInfo cpUserInfo;

	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getZoneId() { return zoneId; }
	public void setZoneId(String zoneId) { this.zoneId = zoneId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getExt() { return ext; }
	public void setExt(String ext) { this.ext = ext; }
	public CSMasterCpUserInfo getCpUserInfo() { return cpUserInfo; }
	public void setCpUserInfo(CSMasterCpUserInfo cpUserInfo) { this.cpUserInfo = cpUserInfo; }
}
