/*
 * Registers the default values for the connection preferences that the preference page and the
 * REST client both read through these key constants. Each key is the plugin id plus a suffix; for
 * example, PORT is "com.vd.jenerateit-eclipse-client-rest.port".
 */
package com.vd.cc.eclipse.client.rest.preferences;

import com.vd.cc.eclipse.client.rest.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class Initializer extends AbstractPreferenceInitializer {

	// preference keys ---------------------------
	public static final String PLUGIN_VERSION  = Activator.PLUGIN_ID + ".plugin_version";
	
	public static final String PROTOCOL = Activator.PLUGIN_ID + ".protocol";
	public static final String HOST = Activator.PLUGIN_ID + ".host";
	public static final String PORT = Activator.PLUGIN_ID + ".port";
	public static final String CONNECT_TIMEOUT = Activator.PLUGIN_ID + ".connect.timeout";
	public static final String READ_TIMEOUT = Activator.PLUGIN_ID + ".read.timeout";

	public Initializer() {
	}

	
	public void initializeDefaultPreferences() {
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		
		// Taken from the bundle's Bundle-Version manifest header, so the read-only page field
		// shows the installed bundle's version unless a value has been stored.
		prefStore.setDefault(
			PLUGIN_VERSION, 
			Activator.getDefault().getBundle().getHeaders().get("Bundle-Version").toString() //$NON-NLS-1$
		);

		prefStore.setDefault(
			PROTOCOL,
			"https" //$NON-NLS-1$
		);

		prefStore.setDefault(
			HOST,
			"connector.example" //$NON-NLS-1$
		);

		// 443 matches the https default protocol.
		prefStore.setDefault(
			PORT,
			443
		);
		
		prefStore.setDefault(
			CONNECT_TIMEOUT,
			10000
		);

		prefStore.setDefault(
			READ_TIMEOUT,
			30000
		);
		
	}

}
