/*
 * Loads one foreign identity provider's settings from the attributes of its configuration resource
 * into fields, which the ForeignIdentityProvider getters then return unchanged. afterInitCS does
 * all the reading. Strings and integers are taken as they are. Each URL is parsed on its own, so a
 * malformed value only leaves that field unset and logs at debug level. Two further resources are
 * looked up by keys built from the provider name.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.cs.interfaces.AttributesToBeReceivedConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.ForeignIdentityProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;

import org.apache.log4j.Logger;

/**
 * State is filled only by afterInitCS; getters called before it return null or 0.
 */
public class IdentityProviderImpl extends SusiResourceImpl implements ForeignIdentityProvider {

	private static final long serialVersionUID = -2087855557839435373L;

	private String name, displayName, type;

	private URL authorizationEndpoint, tokenEndpoint;

	private String clientId, clientSecret, metadataDocument;
	private URL samlSLOEndpoint, urlOfOpenIDDiscoveryDocument, endpoint;
	private URL samlHttpPostEndpoint;
	private int jwtValidationTolerance, samlValidationTolerance;

	private String samlAuthnIssuer;

	private String tokenTypeToBuild;

	private TrustStoreCfg truststore;

	private URL samlEndpoint;

	private String truststorealias, remoteIssuer;

	private AttributesToBeReceivedConfiguration attributesToBeReceived;

	private final Logger logger = Logger.getLogger(IdentityProviderImpl.class);

	/**
	 * The name is read before anything that needs it, because log messages and both resource keys
	 * are built from it; with name "idp1" the keys become "TRUSTSTORE_idp1" and "ATBR_idp1".
	 */
	public void afterInitCS() throws CodeSystemException {

		try {

			// Only this attribute is read through the overload that also receives a value, here
			// "JWT".
			this.setTokenTypeToBuild(this.getAttrVal("tokenTypeToBuild", "JWT"));
			this.name = this.getAttrVal("name");
			this.displayName = this.getAttrVal("displayName");
			this.remoteIssuer = this.getAttrVal("remoteIssuer");
			try {
				// If the attribute value cannot be parsed as a URL, MalformedURLException is
				// caught right here, the field keeps null and loading continues; every URL field
				// below follows the same pattern.
				this.samlSLOEndpoint = new URL(this.getAttrVal("samlSLOEndpoint"));
			}
			catch (MalformedURLException e) {
				logger.debug("IDP " + this.name + ": Unable to read the SAML SLO endpoint - probably the one from the Metdata will be used", e);
			}

			try {
				this.endpoint = new URL(this.getAttrVal("endpoint"));
			}
			catch (MalformedURLException e) {
				logger.debug("IDP " + this.name + ": Unable to read the default endpoint - NONE will be used", e);
			}

			// Unlike the URLs, any exception from reading these integers aborts the whole load.
			this.jwtValidationTolerance = this.getAttrValInt("jwtValidationTolerance");
			this.samlValidationTolerance = this.getAttrValInt("samlValidationTolerance");
			this.samlAuthnIssuer = this.getAttrVal("samlAuthnIssuer");
			this.type = this.getAttrVal("type");

			try {
				this.authorizationEndpoint = new URL(this.getAttrVal("authorizationEndpoint"));
			}
			catch (MalformedURLException e) {
				logger.debug("IDP " + this.name + ": Unable to read the authroization endpoint - NONE will be used", e);
			}
			try {
				this.samlEndpoint = new URL(this.getAttrVal("samlEndpoint"));
			}
			catch (MalformedURLException e) {
				logger.debug("IDP " + this.name + ": Unable to read the samlEndpoint - NONE will be used", e);
			}
			try {
				this.samlHttpPostEndpoint = new URL(this.getAttrVal("samlHttpPostEndpoint"));
			}
			catch (MalformedURLException e) {
				logger.debug("IDP " + this.name + ": Unable to read the samlHttpPostEndpoint endpoint - NONE will be used", e);
			}
			try {
				this.tokenEndpoint = new URL(this.getAttrVal("tokenEndpoint"));
			}
			catch (MalformedURLException e) {
				logger.debug("IDP " + this.name + ": Unable to read the tokenEndpoint endpoint  - NONE will be used", e);
			}
			this.clientId = this.getAttrVal("clientId");
			this.clientSecret = this.getAttrVal("clientSecret");
			this.metadataDocument = this.getAttrVal("metadataDocument");
			try {
				this.urlOfOpenIDDiscoveryDocument = new URL(this.getAttrVal("urlOfOpenIDDiscoveryDocument"));
			}
			catch (MalformedURLException e) {
				logger.debug("IDP " + this.name + ": Unable to read the urlOfOpenIDDiscoveryDocument endpoint - NONE will be used", e);
			}

			// The second argument false is passed only on this lookup; when it yields null,
			// truststorealias stays null and getTruststore returns null.
			this.truststore = this.filter().resource("TRUSTSTORE_" + this.name, false);

			if (this.truststore != null)
				this.truststorealias = this.truststore.trustStoreAlias();

		}
		catch (Exception e) {
			throw new CodeSystemException(e);
		}

		// This lookup sits outside the try block, so whatever it throws is not wrapped, and it
		// runs only when everything above succeeded.
		this.attributesToBeReceived = this.filter().resource("ATBR_" + this.name);
	}

	@Override
	public final String getSamlAuthnIssuer() {
		return samlAuthnIssuer;
	}

	public final void setSamlAuthnIssuer(String samlAuthnIssuer) {
		this.samlAuthnIssuer = samlAuthnIssuer;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public URL getAuthorizationEndpoint() {
		return authorizationEndpoint;
	}

	@Override
	public URL getTokenEndpoint() {
		return tokenEndpoint;
	}

	@Override
	public String getClientId() {
		return clientId;
	}

	@Override
	public String getClientSecret() {
		return clientSecret;
	}

	@Override
	public String getMedataDocument() {
		return metadataDocument;
	}

	@Override
	public URL getUrlOfOpenIDDiscoveryDocument() {
		return urlOfOpenIDDiscoveryDocument;
	}

	@Override
	public KeyStore getTruststore() {
		// Fetches the KeyStore from the truststore configuration on each call rather than keeping
		// it in a field.
		if (this.truststore != null) return truststore.trustStore();
		return null;
	}

	@Override
	public String getTruststoreAlias() {
		return truststorealias;
	}

	@Override
	public AttributesToBeReceivedConfiguration getAttributesToBeReceived() {
		return this.attributesToBeReceived;
	}

	@Override
	public String getIdpType() {
		return this.type;
	}

	@Override
	public final URL getEndpoint() {
		return this.endpoint;
	}

	/**
	 * Setters replace values read by afterInitCS; calling afterInitCS again would overwrite them.
	 */
	public final void setEndpoint(URL endpoint) {
		this.endpoint = endpoint;
	}

	@Override
	public final int getJWTValidationTolerance() {
		return this.jwtValidationTolerance;
	}

	@Override
	public final int getSAMLValidationTolerance() {
		return this.samlValidationTolerance;
	}

	public final void setJwtValidationTolerance(int jwtValidationTolerance) {
		this.jwtValidationTolerance = jwtValidationTolerance;
	}

	@Override
	public final URL getSamlHttpPostEndpoint() {
		return this.samlHttpPostEndpoint;
	}

	public final void setSamlHttpPostEndpoint(URL samlHttpPostEndpoint) {
		this.samlHttpPostEndpoint = samlHttpPostEndpoint;
	}

	@Override
	public final URL getSamlEndpoint() {
		return this.samlEndpoint;
	}

	@Override
	public final URL getSamlSLOEndpoint() {
		return samlSLOEndpoint;
	}

	public final void setSamlSLOEndpoint(URL samlSLOEndpoint) {
		this.samlSLOEndpoint = samlSLOEndpoint;
	}

	public final void setSamlEndpoint(URL samlEndpoint) {
		this.samlEndpoint = samlEndpoint;
	}

	@Override
	public String getTokenTypeToBuild() {
		return tokenTypeToBuild;
	}

	public void setTokenTypeToBuild(String tokenTypeToBuild) {
		this.tokenTypeToBuild = tokenTypeToBuild;
	}

	@Override
	public String getRemoteIssuer() {
		return remoteIssuer;
	}

	public void setRemoteIssuer(String remoteIssuer) {
		this.remoteIssuer = remoteIssuer;
	}

}
