/*
 * Accessors for the WAYF service's configuration: persistence and journal limits, service,
 * error-page and redirect addresses, token issuer and expiry, attribute, client-id and foreign
 * identity provider sections, SSL and signer settings, two TCP endpoints, a data source and
 * several boolean flags. Only the foreign IdP map and the authorize implementation name have
 * setters.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.wayfconfiguration.ConfiguredIDPContainer;

import java.util.Map;

public interface WAYFCSConfigurationInterface
{

	
	public String getRfc6749Section443Implementation();
	
	
	public boolean isPersisting();


	public int getTimerValueDeleteJournalEvents();


	public int getMaxNumOfPersistedEvent();


	public String getAddressOfTheWayfService();


	public String getAuthoriza41Implementation();


	public String getTokenIssuerName();


	public String getRedirectUrlUsedInReceivingAuthorizationCode();


	public String getAddressOfErrorPage();


	public String getClientIdAuthenticator();


	public String getDefaultRedirectUri();


	public int getAccessTokenExpiryTime();


	public AttributesToBeAddedConfiguration getAttributesToBeAdded();


	public ForeignIdentityProvidersConfiguration getForeignIdentityProviders();


	public SSLConfig getSSLConfig();
	
	public SignerConfiguration getSignerConfiguration();


	/**
	 * getTCPEndpoint and getTCPEndpointNONSSL return the same TCPE type, so callers choose between
	 * the two endpoints by which method they call.
	 */
	public com.lanbelor.config.interfaces.TCPE getTCPEndpoint();


	public com.lanbelor.config.interfaces.TCPE getTCPEndpointNONSSL();


	/**
	 * Keyed by String; setForeignIdPMap below lets the whole map be replaced after the
	 * configuration object exists.
	 */
	public Map<String, ConfiguredIDPContainer> getForeignIdPMap();


	public void setForeignIdPMap(Map<String, ConfiguredIDPContainer> foreignIdPMap);


	public String getAudienceRestriction();


	public ClientIdsConfiguration getClientIds();


	public void setAuthorize41Implementation(String authorize41Implementation);


	public boolean getStartInternalIdp();

	public boolean getDBAssertionStorage();

	public WAYFDataSourceConfiguration getDataSourceConfiguration();


	public boolean isAuthRequestUnsigned();


	public boolean isAccessToken();

	public boolean isIUACompliant();


	public String htmlTemplatePath();

}
