/*
 * Builds a CloudConnector whose endpoint, timeouts and credentials come from the plugin's
 * preference store and secure storage, so the Activator must already be started. The constructor
 * builds the URI and timeouts from the store and supplies a Credentials object that looks up the
 * user name and password on every call. It then registers a listener that passes later timeout
 * edits to the inherited setters.
 */
package com.vd.cc.eclipse.client.rest;

import com.vd.cc.client.rest.CloudConnector;
import com.vd.cc.eclipse.client.rest.preferences.Initializer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Principal;

import org.apache.http.auth.Credentials;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class CloudConnectorRestClient extends CloudConnector {

	private final IPropertyChangeListener propertyListener = new IPropertyChangeListener() {
		/* (non-Javadoc)
		 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent event) {
			// Only the timeouts are applied live. Protocol, host and port are fixed in the URI at
			// construction. The store sends Integer values from setValue and String values from
			// setToDefault.
			if (event.getProperty().compareTo(Initializer.CONNECT_TIMEOUT) == 0) {
				setConnectionTimeout(Integer.parseInt(event.getNewValue().toString()));
			} else if (event.getProperty().compareTo(Initializer.READ_TIMEOUT) == 0) {
				setReadTimeout(Integer.parseInt(event.getNewValue().toString()));
			}
		}
	};

	public CloudConnectorRestClient() throws CoreException, URISyntaxException, IOException {
		super(
			new URI(
				Activator.getDefault().getPreferenceStore().getString(Initializer.PROTOCOL),
				null,
				Activator.getDefault().getPreferenceStore().getString(Initializer.HOST),
				Activator.getDefault().getPreferenceStore().getInt(Initializer.PORT),
				new StringBuilder().
					append("/ccdelegate").
					append("/").
					append("1.0").
					append("/").
					append("jaxrs").
					append("/").
				toString(),
				null,
				null
			), 
			Activator.getDefault().getPreferenceStore().getInt(Initializer.CONNECT_TIMEOUT),
			Activator.getDefault().getPreferenceStore().getInt(Initializer.READ_TIMEOUT),
			new Credentials() {
				final ISecurePreferences credentialsNode = Activator.getDefault().getCredentialsNode();
				// Read once here, so the credentials stay tied to the host the client was built
				// with, even if the host preference changes later.
				final String targetHostName = Activator.getDefault().getPreferenceStore().getString(Initializer.HOST);

				// Looks up the child node named after the host; when none exists it returns null,
				// and both getters then return null.
				private ISecurePreferences getHostNode() {
					if (credentialsNode.nodeExists(targetHostName)) {
						return (credentialsNode.node(targetHostName));
					} else {
						return (null);
					}
				}

				@Override
				public Principal getUserPrincipal() {
					return new Principal() {
						@Override
						public String getName() {
							ISecurePreferences hostNode = getHostNode();
							try {
								// An existing host node without a username key yields "developer";
								// a StorageException yields null instead of propagating.
								return (hostNode != null ? hostNode.get("username", "developer") : null); //$NON-NLS-1$ //$NON-NLS-2$
							} catch (StorageException e) {
								return (null);
							}
						}
					};
				}

				@Override
				public String getPassword() {
					ISecurePreferences hostNode = getHostNode();
					try {
						return (hostNode != null ? hostNode.get("password", "developer") : null); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (StorageException e) {
						return (null);
					}
				}
			}
		);
		// Registered only after super has run, so from here on every CONNECT_TIMEOUT or
		// READ_TIMEOUT change in the store reaches this instance.
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(propertyListener);
	}

}
