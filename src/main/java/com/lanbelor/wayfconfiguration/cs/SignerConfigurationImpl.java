/*
 * Collects signing settings from a configuration resource. The signature method, password and
 * symmetric key come from attributes. The private key, certificate, key store and trusted
 * certificates come from child elements. afterInitCS walks the children once, using a "KeyStore"
 * child for key material and a "TrustStore" child for certificates; other children are ignored,
 * and a repeated kind replaces the earlier one.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.cs.interfaces.SignerConfiguration;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SignerConfigurationImpl extends SusiResourceImpl implements SignerConfiguration {

	private static final long serialVersionUID = 2847596507522932218L;
	private String signatureMethod;
	private List<X509Certificate> truststore;
	private PrivateKey signingKey;
	private KeyStore keystore;
	private X509Certificate signingCertificate;
	private String symmetricKey, password;

	public void afterInitCS() throws CodeSystemException {

		this.signatureMethod = this.getAttrVal("signatureMethod");
		this.password = this.getAttrVal("password");
		this.symmetricKey = this.getAttrVal("symmetrickey");

		// loop over the child-elements
		ArrayList<CodeObject> arList = this.getChilds();
		Iterator<CodeObject> arListIte = arList.iterator();

		while (arListIte.hasNext()) {
			CodeObject obj = arListIte.next();
			// Element names are compared exactly and case-sensitively, and the cast to KeyStoreCfg
			// relies on a child named "KeyStore" being one.
			if (obj.getElemName().equals("KeyStore")) {
				KeyStoreCfg ks = (KeyStoreCfg) obj;

				// The key store field is assigned before key extraction, so it is already set if
				// the exception below is thrown.
				this.setKeystore(ks);

				try {
					// Key and certificate are both taken from the same alias; the password string
					// is turned into a char array for KeyStore.getKey.
					this.setSigningKey(ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray()));
					this.setSigningCertificate(ks.keyStore().getCertificate(ks.keyStoreAlias()));
				}
				catch (NullPointerException | UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException e) {
					// The caught exception is not passed on as cause, so only this message reaches
					// the caller.
					throw new CodeSystemException("Unable to load the keys. Are all the parameters set (alias, password)?");
				}
			} else if (obj.getElemName().equals("TrustStore")) {
				TrustStoreCfg ts = (TrustStoreCfg) obj;
				this.setTruststore(ts);
			}
		}

	}

	private void setSigningCertificate(Certificate certificate) {
		// A ClassCastException from this cast, or the one in setSigningKey, is not among the
		// exceptions caught in afterInitCS.
		this.signingCertificate = (X509Certificate) certificate;

	}

	private void setSigningKey(Key key) {
		this.signingKey = (PrivateKey) key;
	}

	private void setTruststore(TrustStoreCfg ts) {
		this.truststore = ts.trustedCertificates();
	}

	private void setKeystore(KeyStoreCfg ks) {
		this.keystore = ks.keyStore();
	}

	@Override
	public KeyStore getKeyStore() {
		return keystore;
	}

	@Override
	public List<X509Certificate> getTrustedCertificates() {
		return truststore;
	}

	@Override
	public String getSignatureMethod() {
		return this.signatureMethod;
	}

	@Override
	public PrivateKey getSigningKey() {
		return this.signingKey;
	}

	@Override
	public X509Certificate getSigningCertificate() {
		return this.signingCertificate;
	}

	@Override
	public String getSigningPassword() {
		return this.password;
	}

	@Override
	public String getSigningSymmetricKey() {
		return this.symmetricKey;
	}

}
