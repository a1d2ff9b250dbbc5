// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.impl;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Elements KeyStore and TrustStore: attributes file (relative to the configuration's directory),
 * password, alias and type (PKCS12 when absent).
 */
public class StoreCfg extends SusiResourceImpl implements KeyStoreCfg, TrustStoreCfg {

	private static final long serialVersionUID = 1L;

	private transient KeyStore store;

	@Override
	public void afterInitCS() throws CodeSystemException {
		try (InputStream in = new FileInputStream(new File(getCS().getCsDir(), getAttrVal("file")))) {
			store = KeyStore.getInstance(getAttrVal("type", "PKCS12"));
			store.load(in, keyStorePwd().toCharArray());
		} catch (IOException | GeneralSecurityException | NullPointerException e) {
			throw new CodeSystemException(e);
		}
	}

	@Override
	public KeyStore keyStore() {
		return store;
	}

	@Override
	public String keyStoreAlias() {
		return getAttrVal("alias");
	}

	@Override
	public String keyStorePwd() {
		return getAttrVal("password");
	}

	@Override
	public KeyStore trustStore() {
		return store;
	}

	@Override
	public String trustStoreAlias() {
		return getAttrVal("alias");
	}

	@Override
	public List<X509Certificate> trustedCertificates() {
		List<X509Certificate> certificates = new ArrayList<>();
		try {
			for (String alias : Collections.list(store.aliases())) {
				Certificate certificate = store.getCertificate(alias);
				if (certificate instanceof X509Certificate) {
					certificates.add((X509Certificate) certificate);
				}
			}
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
		return certificates;
	}
}
