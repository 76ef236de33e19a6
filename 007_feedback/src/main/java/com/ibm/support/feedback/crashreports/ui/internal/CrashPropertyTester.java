/*
 * Answers the "filesExist" property with true only on a JVM whose vendor begins with "IBM" and
 * when at least one javacore file exists in the directories from the shared CrashReporterUtil.
 */
package com.ibm.support.feedback.crashreports.ui.internal;

import java.io.File;

import org.eclipse.core.expressions.PropertyTester;

public class CrashPropertyTester extends PropertyTester {

	private final boolean isIBMJVM;
	
	public CrashPropertyTester() {
		boolean isIBM = false; 
		// The vendor is read once, at construction, and a missing property counts as a JVM from
		// another vendor.
		String vendor = System.getProperty("java.vm.vendor");
		if (vendor != null && vendor.startsWith("IBM")) {
			isIBM = true;
		}
		isIBMJVM = isIBM;
	}
	
	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		
		// javacore files are only produced by IBM JVMs
		if (!isIBMJVM) {
			return false;
		}
		
		boolean result = false;
		// Any other property name yields false.
		if ("filesExist".equals(property)) {
			File[] locations = CrashReporterUtil.instance().getCrashLocations();
			
			if (locations.length > 0) {
				File[] javacores = CrashReporterUtil.getCrashFiles(locations);
				
				if (javacores.length > 0) {
					result = true;
				}
				
			}
		}
		return result;
	}

}
