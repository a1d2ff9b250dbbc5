/*
 * Configuration resource for the WAYF service, read from its SUSI code-system attributes and
 * sub-resources. afterInitCS reads plain values, defaults, sub-resources and TCP endpoints once
 * into fields, and most getters then return those cached values. The foreign identity provider map
 * is not read here; WAYFCSConfiguration.reload builds it and passes it in through
 * setForeignIdPMap. isAccessToken is the exception, because it reads its attribute on every call.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.ConfiguredIDPContainer;
import com.lanbelor.wayfconfiguration.cs.interfaces.AttributesToBeAddedConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.ClientIdsConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.ForeignIdentityProvidersConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.SignerConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFCSConfigurationInterface;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFDataSourceConfiguration;

import java.util.Map;

public class WAYFCSConfigurationImpl extends SusiResourceImpl implements WAYFCSConfigurationInterface  {

	private String rfc6749Section443Implementation;

	private static final long serialVersionUID = -6108223364249515673L;

	private String addressOfTheWayfService;

	private String authorize41implementation;

	private String tokenIssuerName;

	private String redirectUrlUsedInReceivingAuthorizationCode;

	private String addressOfErrorPage;

	private String clientIdAuthenticator;

	private AttributesToBeAddedConfiguration attributesToBeAdded;

	private ForeignIdentityProvidersConfiguration foreignIdentityproviders;

	private SSLConfig sslConfig;

	private ClientIdsConfiguration clientIds;

	private SignerConfiguration signerConfiguration;
	
	private TCPE tcp;
	
	private TCPE tcpnonssl;
	
	private WAYFDataSourceConfiguration dataSourceConfiguration;
	
	private String defaultRedirectUri;
	
	private int accessTokenExpiryTime;
	
	/**
	 * Stays null until setForeignIdPMap is called, and it holds whatever map the caller passes in.
	 */
	private Map<String,ConfiguredIDPContainer> foreignIdPMap;
	
	private String audienceRestriction;
	
	/**
	 * These Boolean fields are unboxed by boolean getters, so each must be non-null when its
	 * getter is called, or the getter throws NullPointerException.
	 */
	private Boolean startInternalIdp;
	
	private int timerValueDeleteJournalEvents;

	private int maxNumOfPersistedEvent;

	private Boolean persisting;
	private Boolean dBAssertionStorage;
	
	private Boolean isAuthRequestUnsigned;
	private Boolean isIUACompliant;
	private String htmlTemplatePath;

	/**
	 * Defaults apply only where a default argument is given: cqrsPersistEvents false,
	 * accessTokenExpiryTime 20000, isAuthRequestUnsigned false, isIUACompliant false, and
	 * htmlTemplatePath under the code-system directory. The other keys are read with no fallback.
	 */
	public void afterInitCS() throws CodeSystemException {
		rfc6749Section443Implementation = getAttrVal("rfc6749Section443Implementation");
		// The attribute key "cqrsPersistEvents" differs from the field name persisting.
		persisting = getAttrValBool("cqrsPersistEvents", false);
		maxNumOfPersistedEvent = getAttrValInt("maxNumOfPersistedEvent");
		timerValueDeleteJournalEvents = getAttrValInt("timerValueDeleteJournalEvents");
		startInternalIdp = getAttrValBool("startInternalIdp");
		defaultRedirectUri = getAttrVal("defaultRedirectUri");
		accessTokenExpiryTime = getAttrValInt("accessTokenExpiryTime",20000);
		addressOfTheWayfService = getAttrVal("addressOfTheWayfService");
		authorize41implementation=getAttrVal("authorize41implementation");
		tokenIssuerName=getAttrVal("tokenIssuerName");
		redirectUrlUsedInReceivingAuthorizationCode = getAttrVal("redirectUrlUsedInReceivingAuthorizationCode");
		addressOfErrorPage = getAttrVal("addressOfErrorPage");
		clientIdAuthenticator = getAttrVal("clientIdAuthenticator");
		attributesToBeAdded=filter().resource("attributesToBeAdded");
		dataSourceConfiguration = filter().resource("WAYFDataSources",false);
		audienceRestriction = getAttrVal("audienceRestriction");
		foreignIdentityproviders = filter().resource("foreignIdentityProviders");
		clientIds=filter().resource("clientIds");
		// Picks the signer configuration by matching objects that pass both the active filter and
		// the SignerConfiguration class filter together.
		signerConfiguration = filter().findObject(new COBIteratorFilterGroup(new COBIteratorFilter[]{new COBIteratorFilterActive(),new COBIteratorFilterClass(SignerConfiguration.class)}), false, true);
		this.tcpnonssl = this.filter().tcpEndpoint("WAYF_ENDPOINT");
		// The SSL endpoint must be read before the next line, which takes the client SSL settings
		// from it; reading them from the non-SSL endpoint would give different settings.
		this.tcp = this.filter().tcpEndpoint("WAYF_ENDPOINT_SSL");
		this.sslConfig = this.tcp.sslConfig(SSLConfigType.Client);
		dBAssertionStorage = getAttrValBool("dBAssertionStorage");
		isAuthRequestUnsigned = getAttrValBool("isAuthRequestUnsigned",false);
		isIUACompliant = getAttrValBool("isIUACompliant",false);
		// For example, a code-system directory "/srv/cs" with no htmlTemplatePath attribute gives
		// "/srv/cs/wayf/templates".
		htmlTemplatePath = getAttrVal("htmlTemplatePath",getCS().getCsDir()+"/wayf/templates");
	}

	/**
	 * Says if events should be persisted or not
	 */
	@Override
	public final boolean isPersisting() {
		// Unboxes persisting, which is read with a false default in afterInitCS.
		return this.persisting;
	}

	/**
	 * Says if all assertions issued needs to be stored on the db
	 */
	@Override
	public final boolean getDBAssertionStorage() {
		// Unboxes a value read with no default, so a missing attribute that yields null makes this
		// call throw.
		return this.dBAssertionStorage;
	}

	@Override
	public final ClientIdsConfiguration getClientIds() {
		return clientIds;
	}

	/**
	 * Only the field changes; the underlying attribute is left as it was.
	 */
	public final void setClientIds(ClientIdsConfiguration clientIds) {
		this.clientIds = clientIds;
	}

	@Override
	public String getAddressOfTheWayfService() {
		return this.addressOfTheWayfService;
	}

	@Override
	public String getAuthoriza41Implementation() {
		return this.authorize41implementation;
	}

	@Override
	public String getTokenIssuerName() {
		return this.tokenIssuerName;
	}

	@Override
	public String getRedirectUrlUsedInReceivingAuthorizationCode() {
		return this.redirectUrlUsedInReceivingAuthorizationCode;
	}

	@Override
	public String getAddressOfErrorPage() {
		return this.addressOfErrorPage;
	}

	@Override
	public String getClientIdAuthenticator() {
		return this.clientIdAuthenticator;
	}

	@Override
	public AttributesToBeAddedConfiguration getAttributesToBeAdded() {
		return this.attributesToBeAdded;
	}

	@Override
	public ForeignIdentityProvidersConfiguration getForeignIdentityProviders() {
		return this.foreignIdentityproviders;
	}

	@Override
	public SSLConfig getSSLConfig() {
		return this.sslConfig;
	}

	@Override
	public SignerConfiguration getSignerConfiguration() {
		return this.signerConfiguration;
	}

	@Override
	public TCPE getTCPEndpoint() {
		return tcp;
	}

	@Override
	public TCPE getTCPEndpointNONSSL() {
		return tcpnonssl;
	}


	@Override
	public final String getDefaultRedirectUri() {
		return defaultRedirectUri;
	}

	public final void setDefaultRedirectUri(String defaultRedirectUri) {
		this.defaultRedirectUri = defaultRedirectUri;
	}

	@Override
	public final int getAccessTokenExpiryTime() {
		return accessTokenExpiryTime;
	}
	
	/**
	 * Overrides the value read from accessTokenExpiryTime or its default of 20000.
	 */
	public final void setAccessTokenExpiryTime(int accessTokenExpiryTime) {
		this.accessTokenExpiryTime = accessTokenExpiryTime;
	}
	@Override
	public Map<String, ConfiguredIDPContainer> getForeignIdPMap() {
		return foreignIdPMap;
	}

	@Override
	public void setForeignIdPMap(Map<String, ConfiguredIDPContainer> foreignIdPMap) {
		// Keeps the caller's map by reference, so later changes the caller makes to that map are
		// visible through getForeignIdPMap.
		this.foreignIdPMap = foreignIdPMap;
		
	}

	@Override
	public String getAudienceRestriction() {
		return audienceRestriction;
	}

	public void setAudienceRestriction(String audienceRestriction) {
		this.audienceRestriction = audienceRestriction;
	}

	@Override
	public void setAuthorize41Implementation(String authorize41Implementation) {
		this.authorize41implementation = authorize41Implementation;		
	}

	/**
	 * Says if an internal IDP has to be starter or not.
	 */
	@Override
	public final boolean getStartInternalIdp() {
		// Unboxes startInternalIdp, which is read with no default, so the same null rule as
		// getDBAssertionStorage applies.
		return this.startInternalIdp;
	}
	
	public final void setStartInternalIdp(Boolean startInternalIdp) {
		this.startInternalIdp = startInternalIdp;
	}

	@Override
	public WAYFDataSourceConfiguration getDataSourceConfiguration() {
		return dataSourceConfiguration;
	}

	public void setDataSourceConfiguration(WAYFDataSourceConfiguration dataSourceConfiguration) {
		this.dataSourceConfiguration = dataSourceConfiguration;
	}


	/**
	 * Returns the timer's value to be used for deleting events passed the expiration time from the db.
	 */
	@Override
	public final int getTimerValueDeleteJournalEvents() {
		return this.timerValueDeleteJournalEvents;
	}

	public final void setTimerValueDeleteJournalEvents(int timerValueDeleteJournalEvents) {
			this.timerValueDeleteJournalEvents = timerValueDeleteJournalEvents;
	}

	/**
	 * Returns the max allowed number of events persisted.
	 */
	@Override
	public final int getMaxNumOfPersistedEvent() {
		return this.maxNumOfPersistedEvent;
	}	

	public final void setMaxNumOfPersistedEvent(int maxNumOfPersistedEvent) {
		this.maxNumOfPersistedEvent = maxNumOfPersistedEvent;
	}

	@Override
	public String getRfc6749Section443Implementation() {
		return rfc6749Section443Implementation;
	}

	public void setRfc6749Section443Implementation(String rfc6749Section443Implementation) {
		this.rfc6749Section443Implementation = rfc6749Section443Implementation;
	}

	@Override
	public boolean isAuthRequestUnsigned() {
		return this.isAuthRequestUnsigned;
	}
	
	@Override
	public boolean isAccessToken() {
		// Reads the attribute on every call instead of caching it, with true as the default, so it
		// follows the current attribute value.
		return getAttrValBool("isAccessToken", true);
	}
	
	@Override
	public boolean isIUACompliant() {
		return this.isIUACompliant;
	}

	@Override 
	public String htmlTemplatePath() {
		// Returns the attribute value or the default path built in afterInitCS.
		return htmlTemplatePath;
	}
}
