package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import java.io.File;

import org.eclipse.core.expressions.PropertyTester;

/**
 * A property tester that tells whether crash files have been found.
 */
public class CrashPropertyTester extends PropertyTester {
	
	/**
	 * Fixed at construction from the java.vm.vendor property. It is true only when the vendor
	 * starts with "IBM".
	 */
	final boolean isIBMJVM;
	
	public CrashPropertyTester() {
		super();
		
		boolean isIBM = false;
		
		String vendor = System.getProperty("java.vm.vendor"); //$NON-NLS-1$
		if (vendor != null && vendor.startsWith("IBM")) { //$NON-NLS-1$
			isIBM = true;
		}
		
		this.isIBMJVM = isIBM;
	}

	/**
	 * Tests a property of the receiver. The only supported property is 'filesExist', which is true when the crash report
	 * locator has found crash files.
	 * 
	 * @param receiver The class for which to test the property.
	 * @param property The property to test.
	 * @param args The arguments for the property.
	 * @param expectedValue The expected value of the property.
	 * @return Boolean value representing whether the property test has passed  
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		
		boolean result = false;
		
		if ("filesExist".equals(property)) { //$NON-NLS-1$
			// Reads the locator's last published result without scanning. The array is empty until
			// a scan has found files.
			File[] javacores = CrashReportLocator.getInstance().getCrashFiles();

			if (javacores.length > 0) {
				result = true;
			}
		} 
		
		return result;
	}

}
