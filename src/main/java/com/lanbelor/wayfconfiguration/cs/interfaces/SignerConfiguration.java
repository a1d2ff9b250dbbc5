/*
 * Read-only view of signing material: a key store, trusted certificates, a signature method, a
 * signing password or symmetric key, and the private signing key with its certificate.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

public interface SignerConfiguration {
	KeyStore getKeyStore();
	List<X509Certificate> getTrustedCertificates();
	String getSignatureMethod();
	String getSigningPassword();
	String getSigningSymmetricKey();
	PrivateKey getSigningKey();
	X509Certificate getSigningCertificate();
}
