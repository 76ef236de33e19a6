package com.ibm.debug.breakpoints.java.earlystart.util;

import com.ibm.debug.breakpoints.java.earlystart.Messages;
import com.ibm.debug.breakpoints.java.earlystart.internal.BreakpointAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;

/**
 * This class manipulates the breakpoint's actions.
 */
public class BreakpointActionsUtils {
	/**
	 * TRACE_ACTION's delegate id: actionTraceExists searches for this string, while append and
	 * remove use TRACE_ACTION.
	 */
	private static final String ID_TRACE_ACTION_DELEGATE = "com.ibm.debug.breakpoints.java.trace"; //$NON-NLS-1$
	private static final BreakpointAction TRACE_ACTION = new BreakpointAction(
			ID_TRACE_ACTION_DELEGATE, Messages.JavaTraceConstants_0);

	/**
	 * Marker attribute holding text appended to the breakpoint label; several actions may share
	 * it, so it is appended to and edited, not overwritten.
	 */
	private static final String HIDDEN_BREAKPOINT_SUFFIX = "JDT_BREAKPOINT_LABEL_SUFFIX"; //$NON-NLS-1$

	/**
	 * Placeholder for inserting an action delegate in breakpointListeners at
	 * the index; currently does nothing.
	 * 
	 * @param brkpt
	 *            breakpoint to insert the action into
	 * @param action
	 *            action delegate id
	 * @param index
	 *            index to insert into the breakpointListeners
	 */
	public static void insertAction(IBreakpoint brkpt, String action,
			int index) {
	}

	/**
	 * Appends a trace action to a java breakpoint's list of breakpointListeners.
	 * 
	 * @param brkpt - breakpoint to append an action to
	 */
	public static void appendTraceAction(IBreakpoint brkpt) {
		// CoreException is swallowed, so a failure can leave the listener added without the label
		// suffix.
		try {
			if (brkpt instanceof IJavaBreakpoint) {
				IJavaBreakpoint jbrkpt = (IJavaBreakpoint) brkpt;
				
				jbrkpt.addBreakpointListener(TRACE_ACTION.getActionDelegateId());
				
				// Now we have to add the suffix to the label of the breakpoint
				String labelSuffix = brkpt.getMarker().getAttribute(HIDDEN_BREAKPOINT_SUFFIX, ""); //$NON-NLS-1$
				// For example, an empty suffix becomes just the action name; an existing suffix
				// gets the name added at its end.
				labelSuffix += TRACE_ACTION.getName();
				brkpt.getMarker().setAttribute(HIDDEN_BREAKPOINT_SUFFIX, labelSuffix);
			}
		} catch (CoreException e) {
		}		
	}
	
	/**
	 * Removes a trace action from a java breakpoint's list of breakpointListeners.
	 * 
	 * @param brkpt - breakpoint to remove an action from
	 */
	public static void removeTraceAction(IBreakpoint brkpt) {
		try {
			if (brkpt instanceof IJavaBreakpoint) {
				IJavaBreakpoint jbrkpt = (IJavaBreakpoint) brkpt;
				
				// Remove the action delegate from the breakpoint listeners
				jbrkpt.removeBreakpointListener(TRACE_ACTION.getActionDelegateId());
				
				// Now we have to remove the suffix from the label of the breakpoint
				String labelSuffix = brkpt.getMarker().getAttribute(HIDDEN_BREAKPOINT_SUFFIX, ""); //$NON-NLS-1$
				// Removes every occurrence of the name, so other text in the suffix is kept, but a
				// copy of the name contributed by another action would also be removed.
				labelSuffix = labelSuffix.replace(TRACE_ACTION.getName(), ""); //$NON-NLS-1$
				brkpt.getMarker().setAttribute(HIDDEN_BREAKPOINT_SUFFIX, labelSuffix);
			}
		} catch (CoreException e) {
		}		
	}

	/**
	 * Returns whether the breakpoint already has the trace action.
	 */
	public static boolean actionTraceExists(IBreakpoint brkpt) {
        // Substring test on the raw attribute; any delegate id that contains this id also counts
        // as a match.
        String actionDelegates = brkpt.getMarker().getAttribute("breakpointListeners", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (actionDelegates.indexOf(ID_TRACE_ACTION_DELEGATE) > -1)
        	return true;
        
        return false;                               		
	}

}
