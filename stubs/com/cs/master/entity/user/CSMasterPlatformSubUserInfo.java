// Stand-in for the CSMaster aggregator framework's submitted role info.
package com.cs.master.entity.user;

public class CSMasterPlatformSubUserInfo {
	private String roleId;
	private String roleName;
	private String gameLevel;
	private String balance;
	private long roleCTime;
	private String zoneId;
	private String zoneName;
	private String vipLevel;

	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getGameLevel() { return gameLevel; }
	public void setGameLevel(String gameLevel) { this.gameLevel = gameLevel; }
	public String getBalance() { return balance; }
	public void setBalance(String balance) { this.balance = balance; }
	public long getRoleCTime() { return roleCTime; }
	public void setRoleCTime(long roleCTime) { this.roleCTime = roleCTime; }
	public String getZoneId() { return zoneId; }
	public void setZoneId(String zoneId) { this.zoneId = zoneId; }
	public String getZoneName() { return zoneName; }
	public void setZoneName(String zoneName) { this.zoneName = zoneName; }
	public String getVipLevel() { return vipLevel; }
	public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
}
