/*
 * Extends the Eclipse framework log so that it can be added to the OSGi base adaptor as a hook,
 * drops entries whose severity is outside a static bit mask, and puts a unique id from
 * MappingService in front of each message. addHooks registers this object as an adaptor hook.
 * initialize must run before frameworkStart, because frameworkStart reads the adaptor it stores to
 * register the framework log as a service. Output goes through the parent log's writeSession,
 * writeEntry and writeMessage.
 */
package com.ibm.support.feedback.internal;

import com.ibm.support.uid.MappingService;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseLog;
import org.eclipse.osgi.baseadaptor.BaseAdaptor;
import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;
import org.eclipse.osgi.baseadaptor.hooks.AdaptorHook;
import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.eclipse.osgi.internal.baseadaptor.AdaptorUtil;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class RationalLog extends EclipseLog implements HookConfigurator, AdaptorHook, FrameworkLog {

	private BaseAdaptor adaptor;
	/**
	 * Bit mask of severities to write, where 0 turns filtering off; it is static, so setSeverity
	 * changes it for every instance at once.
	 */
	private static int SEVERITY_TO_BE_LOGGED = 0;	// Indicates ALL severity levels

	public void initialize(BaseAdaptor newAdaptor) {
		adaptor = newAdaptor;
	}
	
	public void frameworkStart(BundleContext context) throws BundleException {
		AdaptorUtil.register(
				FrameworkLog.class.getName(), adaptor.getFrameworkLog(), context);
	}

	public void frameworkStop(BundleContext context) throws BundleException {
	}

	public void frameworkStopping(BundleContext context) {
	}

	public void addProperties(Properties properties) {
	}

	public URLConnection mapLocationToURLConnection(String location) throws IOException {
		return null;
	}

	public void handleRuntimeError(Throwable error) {
	}

	public boolean matchDNChain(String pattern, String[] dnChain) {
		return false;
	}

	public FrameworkLog createFrameworkLog() {
		return this;
	}

	public void addHooks(HookRegistry hookRegistry) {
		hookRegistry.addAdaptorHook(this);
	}
	
	@Override
	protected void writeSession() throws IOException {
		writeln(Messages.logTitle);
		super.writeSession();
	}
	
	@Override
	protected void writeEntry(int depth, FrameworkLogEntry entry) throws IOException {
		if (!isLoggable(entry)) {
			return;
		}
		super.writeEntry(depth, entry);
	}

	
	/**
	 * An entry passes when the mask is 0 or shares a bit with its severity: with the WARNING mask
	 * 6, severity 2 gives 2 & 6 = 2 and is written, while severity 1 gives 0 and is dropped;
	 * severity 0 never passes a non-zero mask.
	 */
	private boolean isLoggable(FrameworkLogEntry entry) {

		if (SEVERITY_TO_BE_LOGGED == 0) 
			// Pass-through, everything will be logged
			return true;
		else if ((entry.getSeverity() & SEVERITY_TO_BE_LOGGED) != 0)
			return true;
		else 
			return false;
	}
	
	protected void writeMessage(FrameworkLogEntry entry) throws IOException {
		write("!MESSAGE"); //$NON-NLS-1$
		writeSpace();
		// With a uid the line reads "!MESSAGE <uid>:<message>", otherwise "!MESSAGE <message>".
		String s = getUniqueIdentifier(entry);
		if (s != null) {	// Include unique id
			write(s);
			write(":");
		}
		writeln(entry.getMessage());
	}

	private String getUniqueIdentifier(FrameworkLogEntry entry) {
		
		// Entries with no plug-in id, or with one shorter than five characters, get no lookup and
		// yield null.
		if (entry.getEntry() == null || entry.getEntry().length() < 5)
			return null;

		return MappingService.getInstance().getUid(entry.getEntry(), entry.getMessage()); 

	}
	
	public static void setSeverity (String newLogLevel) {
		
		if (newLogLevel == null)
			return;
		
		// Any other name, including a misspelling, sets 0 and logs everything, while null leaves
		// the current mask as it is.
		if (newLogLevel.equals("ERROR"))
			SEVERITY_TO_BE_LOGGED = 4;
		else if (newLogLevel.equals("WARNING"))
			SEVERITY_TO_BE_LOGGED = 6;
		else if (newLogLevel.equals("INFO"))
			SEVERITY_TO_BE_LOGGED = 15;
		else if (newLogLevel.equals("NONE"))	// A bit that no severity has, so nothing is logged
			SEVERITY_TO_BE_LOGGED = 16;
		else	// Pass-through, everything will be logged
			SEVERITY_TO_BE_LOGGED = 0;
	}
}
