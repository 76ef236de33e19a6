/*
 * Keeps the running plug-in instance in a static field from start to stop, so getDefault can reach
 * its preference store; outside that span it returns null.
 */
package com.ibm.debug.breakpoints.java.earlystart;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class: its preference store holds the trace defaults.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
