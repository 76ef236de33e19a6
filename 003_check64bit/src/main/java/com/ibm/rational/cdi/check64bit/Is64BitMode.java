/*
 * Decides whether a selection is allowed by checking the architecture of the install profile
 * reached through the evaluation context. evaluate asks getProfile to adapt the context;
 * getProfile returns null unless the context is adaptable and yields an IProfile, and a missing
 * profile or architecture leaves the OK result.
 */
package com.ibm.rational.cdi.check64bit;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks for 64 bit mode.
 */
public class Is64BitMode implements ISelectionExpression {
    private static final String PLUGIN_ID = "com.ibm.rational.cdi.check64bit"; //$NON-NLS-1$

    @Override
    public IStatus evaluate(EvaluationContext context) {
        IStatus status = Status.OK_STATUS;
        if (!(context instanceof IAdaptable)) {
            return status;
        }
        IProfile profile = getProfile(context);
        if (profile != null && profile.getArch() != null) {
            // Exact, case-sensitive match, so only "x86_64" yields the error; any other
            // architecture string stays OK.
            if (profile.getArch().equals("x86_64")) { //$NON-NLS-1$
                status = new Status(IStatus.ERROR, PLUGIN_ID, 1,
                        Messages.FEATURE_DISABLED, null);
            }
        }
        return status;
    }

    public IProfile getProfile(EvaluationContext context) {
        if (!(context instanceof IAdaptable)) {
            return null;
        }
        IAdaptable adaptable = (IAdaptable) context;
        Object adapter = adaptable.getAdapter(IProfile.class);
        if (!(adapter instanceof IProfile)) {
            return null;
        }
        return (IProfile) adapter;
    }

}
