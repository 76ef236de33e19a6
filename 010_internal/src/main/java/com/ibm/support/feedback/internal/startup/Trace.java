package com.ibm.support.feedback.internal.startup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes timestamped trace lines to standard output. Callers check TRACE before calling.
 */
public class Trace {
	
	public static boolean TRACE = false;
	
	private static final SimpleDateFormat TRACE_TIMESTAMP_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS z");

	/**
	 * Synchronized, since the shared formatter is not thread-safe. Output format: [timestamp|class#method]: message, for example [01/02/2020 13:45:06.789
	 * UTC|Foo#bar]: started.
	 */
	public static synchronized void trace(String className, String methodName, String message) {

		StringBuffer traceMessage = new StringBuffer("["); //$NON-NLS-1$

		// Timestamp
		traceMessage.append(TRACE_TIMESTAMP_FORMAT.format(new Date()));

		// Class and method names
		traceMessage.append("|");//$NON-NLS-1$
		traceMessage.append(className);
		traceMessage.append("#");//$NON-NLS-1$
		traceMessage.append(methodName);
		traceMessage.append("]: ");//$NON-NLS-1$

		// Message
		traceMessage.append(message);

		// Goes to standard output, not to the platform log.
		System.out.println(traceMessage.toString());
	}
	
}
