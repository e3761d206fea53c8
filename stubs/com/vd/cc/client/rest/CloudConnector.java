/*
 * Stand-in for the maker's Cloud Connector REST library, which no registry serves. It holds what a
 * connector is built with: the base URI, both timeouts and the credentials.
 */
package com.vd.cc.client.rest;

import java.net.URI;

import org.apache.http.auth.Credentials;

public class CloudConnector {

	private final URI baseUri;
	private int connectionTimeout;
	private int readTimeout;
	private final Credentials credentials;

	public CloudConnector(URI baseUri, int connectionTimeout, int readTimeout, Credentials credentials) {
		this.baseUri = baseUri;
		this.connectionTimeout = connectionTimeout;
		this.readTimeout = readTimeout;
		this.credentials = credentials;
	}

	public URI getBaseUri() {
		return baseUri;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public Credentials getCredentials() {
		return credentials;
	}
}
