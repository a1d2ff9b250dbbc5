// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.interfaces.security;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

public interface TrustStoreCfg {
	KeyStore trustStore();

	String trustStoreAlias();

	List<X509Certificate> trustedCertificates();
}
