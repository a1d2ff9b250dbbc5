/*
 * Read-only accessors for one external identity provider's settings: its names and type,
 * authorization and token endpoints with client id and secret, SAML endpoints and issuer, a
 * truststore and alias, and separate JWT and SAML validation tolerances.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import java.net.URL;
import java.security.KeyStore;

public interface ForeignIdentityProvider
{

	public String getName();
	
	public String getDisplayName();
	
	public String getIdpType();
	
	public URL getAuthorizationEndpoint();
	
	public URL getTokenEndpoint();
	
	public URL getEndpoint();

	/**
	 * Both tolerances are plain ints, and this interface fixes no unit for them.
	 */
	public int getJWTValidationTolerance();
	
	public int getSAMLValidationTolerance();
	
	public String getClientId();
	
	public String getClientSecret();
	
	public String getMedataDocument();
	
	public URL getUrlOfOpenIDDiscoveryDocument();
	
	public KeyStore getTruststore();
	
	public String getTruststoreAlias();
	
	public URL getSamlHttpPostEndpoint();
	
	public String getSamlAuthnIssuer();
	
	public URL getSamlEndpoint();

	public AttributesToBeReceivedConfiguration getAttributesToBeReceived();

	public String getTokenTypeToBuild();
	
	public URL getSamlSLOEndpoint();
	
	public String getRemoteIssuer();

}
