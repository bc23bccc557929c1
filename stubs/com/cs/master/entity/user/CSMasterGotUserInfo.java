// Stand-in for the CSMaster aggregator framework's logged-in user.
package com.cs.master.entity.user;

public class CSMasterGotUserInfo {
	private final String userName;
	private final String uid;
	private final boolean register;

	public CSMasterGotUserInfo(String userName, String uid, boolean register) {
		this.userName = userName;
		this.uid = uid;
		this.register = register;
	}

	public String getUserName() {
		return userName;
	}

	public String getUid() {
		return uid;
	}

	public boolean getRegister() {
		return register;
	}
}
