/*
 * Holds, without setters, an action delegate id registered as a breakpoint listener and a name
 * appended to the breakpoint's label suffix.
 */
package com.ibm.debug.breakpoints.java.earlystart.internal;

public class BreakpointAction {
	private String fActionDelegateId;
	private String fName;

	public BreakpointAction(String actionDelegateId, String name) {
		fActionDelegateId = actionDelegateId;
		fName = name;
	}

	public String getActionDelegateId() {
		return fActionDelegateId;
	}

	public String getName() {
		return fName;
	}
}
