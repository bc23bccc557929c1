// Stand-in for the CSMaster aggregator framework's paying role.
package com.cs.master.entity.user;

public class CSMasterCpUserInfo {
	private String roleId;
	private String roleName;
	private String gameLevel;

	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getGameLevel() { return gameLevel; }
	public void setGameLevel(String gameLevel) { this.gameLevel = gameLevel; }
}
