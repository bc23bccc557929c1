// Stand-in for the CSMaster aggregator framework's role actions.
package com.cs.master.contacts;

public enum CSMasterGameAction {
	CREATE_ROLE, LEVEL_UP, ENTER_SERVER, EXIT_SERVER
}
