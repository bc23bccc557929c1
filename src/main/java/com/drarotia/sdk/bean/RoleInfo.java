/*
 * Holds a game role's server, identity, level, balance, party and creation details as plain values
 * that callers fill through setters and read back through getters, with toString printing all of
 * them in one line.
 */
package com.drarotia.sdk.bean;

/**
 * 游戏角色信息
 */
public class RoleInfo {

	/**
	 * Every field starts as null and no setter checks or converts its value, so numeric facts such
	 * as a level of 12 are kept as the text "12".
	 */
	private String serverID;
	private String serverName;
	private String roleName;
	private String roleID;
	private String roleBalance;
	private String vipLevel;
	private String roleLevel;
	private String partyName;
	private String roleCreateTime;
	/**
	 * A boolean defaults to false, so a role counts as not newly created unless
	 * setCreateRole(true) is called.
	 */
	private boolean isCreateRole;

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleBalance() {
		return roleBalance;
	}

	public void setRoleBalance(String roleBalance) {
		this.roleBalance = roleBalance;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getRoleCreateTime() {
		return roleCreateTime;
	}

	public void setRoleCreateTime(String roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public boolean isCreateRole() {
		return isCreateRole;
	}

	public void setCreateRole(boolean isCreateRole) {
		this.isCreateRole = isCreateRole;
	}

	@Override
	public String toString() {
		// Prints every field, null ones as the word null, including the role balance and the
		// create flag, which suits it to logging a whole role at once.
		return "RoleInfo [serverID=" + serverID + ", serverName=" + serverName + ", roleName=" + roleName
				+ ", roleID=" + roleID + ", roleBalance=" + roleBalance + ", vipLevel=" + vipLevel
				+ ", roleLevel=" + roleLevel + ", partyName=" + partyName + ", roleCreateTime="
				+ roleCreateTime + ", isCreateRole=" + isCreateRole + "]";
	}
}
