// Stand-in for the installer host's (com.ibm.cic) selection expression type: only what 001 and 003 use.
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

/**
 * An expression the installer host evaluates when it decides whether to select something.
 */
public interface ISelectionExpression {

    /**
     * What the host hands to an expression. A host's context may also be IAdaptable, to a profile for example.
     */
    interface EvaluationContext {
    }

    IStatus evaluate(EvaluationContext context);
}
