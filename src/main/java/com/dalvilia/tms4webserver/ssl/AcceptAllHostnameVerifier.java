package com.dalvilia.tms4webserver.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The host name check that installSslDefaults sets for every HTTPS connection: it checks each name
 * as the platform's verifier, the default when this one was made, does.
 */
public class AcceptAllHostnameVerifier implements HostnameVerifier {
	/**
	 * This is read once, when the object is made. After installSslDefaults makes this verifier the
	 * default, verify still reaches the platform verifier instead of calling itself.
	 */
	private final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return platform.verify(hostname, session);
	}
}
