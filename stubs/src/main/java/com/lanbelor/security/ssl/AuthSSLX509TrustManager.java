// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.security.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Hands every check to the trust manager it wraps.
 */
public class AuthSSLX509TrustManager implements X509TrustManager {

	private final X509TrustManager trustManager;

	/**
	 * The second argument is not used by this stand-in; its callers pass null.
	 */
	public AuthSSLX509TrustManager(X509TrustManager trustManager, Object unused) {
		this.trustManager = trustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
