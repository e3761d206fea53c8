package com.vd.cc.eclipse.client.rest;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin lifecycle holder. The shared instance and the credentials node are only available between
 * start and stop; before start and after stop, getDefault and getCredentialsNode return null.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.vd.jenerateit-eclipse-client-rest";

	// The shared instance
	private static Activator plugin;

	/**
	 * Root node for per-host credentials; the REST client looks up a child node named after the
	 * host.
	 */
	private ISecurePreferences jenerateITNode = null;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start succeeds, so callers never see a half-started plugin.
		plugin = this;

		// secure storage node holding the server credentials
		this.jenerateITNode = SecurePreferencesFactory.getDefault().node("cc/server");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		this.jenerateITNode = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public final ISecurePreferences getCredentialsNode() {
		return this.jenerateITNode;
	}

}
