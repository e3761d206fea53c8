/*
 * Holds the localized texts for the preference page; at class load NLS fills each public static
 * field from the messages properties bundle, matching field name to key.
 */
package com.vd.cc.eclipse.client.rest.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.vd.cc.eclipse.client.rest.preferences.messages"; //$NON-NLS-1$

	public static String CloudConnectorPropertyPage_0;
	public static String DebugServerPage_0;
	public static String DebugServerPage_1;
	public static String DebugServerPage_10;
	public static String DebugServerPage_11;
	public static String DebugServerPage_15;
	public static String DebugServerPage_2;
	public static String DebugServerPage_7;
	public static String DebugServerPage_8;
	public static String DebugServerPage_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
