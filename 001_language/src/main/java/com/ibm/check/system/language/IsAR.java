/*
 * Reports OK when the JVM's user.language property equals "ar", ignoring case, and CANCEL
 * otherwise.
 */
package com.ibm.check.system.language;

import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IsAR implements ISelectionExpression{
	
	
	private static final String LANGUAGE_CHECK_FOR = "ar";

	public IStatus evaluate(EvaluationContext context) {
		// Cancel is the default, so an unset or non-matching language never passes.
		IStatus returnStatus = Status.CANCEL_STATUS;
    	String userLanguage = System.getProperty("user.language");
    	// The null check covers an unset property.
    	if(userLanguage != null && userLanguage.toLowerCase().equals(LANGUAGE_CHECK_FOR)) {
    		returnStatus = Status.OK_STATUS;
    	}
        return returnStatus;
	}

}
