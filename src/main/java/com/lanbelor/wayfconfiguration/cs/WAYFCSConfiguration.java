/*
 * Holds one process-wide WAYF configuration built from the SUSI configuration named "wayf", and
 * turns each configured foreign identity provider into a ConfiguredIDPContainer keyed by provider
 * name. Construction runs the first reload, and later reloads can be started through the
 * registered WAYFServerCSConfigurationReloader or through reload(SusiCfg). Each reload builds a
 * fresh provider map, attaches it to the freshly read configuration resource, and only then
 * publishes that resource through getConfiguration. The SusiCfg source is static and shared across
 * calls, while synchronized reloads keep two rebuilds from interleaving.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.model.CS;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.wayfconfiguration.ConfiguredIDPContainer;
import com.lanbelor.wayfconfiguration.IDPTypes;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFCSConfigurationInterface;

import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WAYFCSConfiguration {


	private Logger logger = LogManager.getLogger(WAYFCSConfiguration.class);

	private static final String CONFIG_NAME = "wayf";

	/**
	 * Volatile so that the double-checked read in getInstance sees a fully constructed object.
	 */
	private static volatile WAYFCSConfiguration instance;

	private WAYFCSConfigurationInterface configuration;

	/**
	 * Static source shared by every reload; the first no-argument reload fills it, and
	 * reload(SusiCfg) replaces it.
	 */
	private static SusiCfg susiCfg = null;

	/**
	 * Built anew on each reload. Entries are put by provider name, so a later provider with the same
	 * name replaces the earlier one.
	 */
	private Map<String,ConfiguredIDPContainer> foreignIdp = new HashMap<>();

	/**
	 * The source is resolved and the listener added only when no source exists yet, so repeated
	 * reloads reuse the same SusiCfg.
	 */
	public synchronized void reload() throws Exception {
		if(susiCfg==null) {
			susiCfg = new SUSICfgAccess(CONFIG_NAME).cfg();
			addListener(susiCfg, new WAYFServerCSConfigurationReloader());
		}
		WAYFCSConfigurationInterface wayfConfig = susiCfg.filter().resource("WayfConfiguration");
		foreignIdp = new HashMap<>();
		// Any exception thrown inside this loop leaves the whole reload unfinished, so one bad
		// provider entry blocks every provider.
		wayfConfig.getForeignIdentityProviders().getIdentityProviders().stream().forEach(x -> {
			ConfiguredIDPContainer ci = new ConfiguredIDPContainer();
			ci.setUrlOfMetadataDocument(x.getMedataDocument());
			
			if(x.getUrlOfOpenIDDiscoveryDocument()!=null)
				ci.setUrlOfOpenIDDiscoveryDocument(x.getUrlOfOpenIDDiscoveryDocument().toString());
			
			// A KeyStoreException or NullPointerException while reading the certificate becomes an
			// IllegalStateException that names the provider.
			if(x.getTruststore() != null)
				try {
					ci.setCertificate((X509Certificate) x.getTruststore().getCertificate(x.getTruststoreAlias()));
				} catch (KeyStoreException|NullPointerException e) {
					throw new IllegalStateException("Unable to find a valid truststore's certificate for this idp: "+ x.getName());
				}
			ci.setValue(x.getName());
			if (x.getSamlSLOEndpoint()!=null)
				ci.setSamlSLOendpoint(x.getSamlSLOEndpoint().toString());
			ci.setRemoteIssuer(x.getRemoteIssuer());
			ci.setDisplayName(x.getDisplayName());
			// The match is exact and case-sensitive, so "saml2" throws "Unsupported IDP type", and
			// a null type throws NullPointerException from equals.
			IDPTypes type = null;
			if(x.getIdpType().equals("SAML1")) {
				type = IDPTypes.SAML1;
			} else if (x.getIdpType().equals("SAML2")) {
				type = IDPTypes.SAML2;
			} else if (x.getIdpType().equals("OIDC")) {
				type = IDPTypes.OIDC;
			} else if(x.getIdpType().equals("KERBEROS"))
				type = IDPTypes.KERBEROS;
			else {
				throw new IllegalStateException("Unsupported IDP type");
			}
			ci.setType(type);
			
			if(x.getEndpoint()!=null)
				ci.setEndpoint(x.getEndpoint().toString());
			
			ci.setjWTValidationTolerance(x.getJWTValidationTolerance());
			ci.setSAMLValidationTolerance(x.getSAMLValidationTolerance());
			
			if(x.getAuthorizationEndpoint()!= null)
				ci.setAuthorizationEndpoint(x.getAuthorizationEndpoint().toString());
			
			if(x.getTokenEndpoint()!= null)
				ci.setTokenEndpoint(x.getTokenEndpoint().toString());
			
			ci.setTokenTypeToBuild(x.getTokenTypeToBuild());
			
			ci.setClientId(x.getClientId());
			
			if(x.getClientSecret()!=null)
				ci.setClientSecret(x.getClientSecret().toCharArray());
			
			if(x.getSamlHttpPostEndpoint()!=null)
				ci.setSamlHttpPostEndpoint(x.getSamlHttpPostEndpoint().toString());
			
			if(x.getSamlAuthnIssuer()!=null)
				ci.setSamlAuthnIssuer(x.getSamlAuthnIssuer());
			
			if(x.getSamlEndpoint()!=null)
				ci.setSamlEndpoint(x.getSamlEndpoint());
			
			// Each attribute name maps to the result of resolveFunction, so with "noop" the value
			// is an identity function and with any other name it is null.
			if(x.getAttributesToBeReceived()!=null)
				x.getAttributesToBeReceived().getAttributesToBeReceived().stream().forEach(t->ci.getAttributesToBeReadFromTheReceivedToken().put(t.getName(), resolveFunction(t.getFunction())));
			
			foreignIdp.put(x.getName(), ci);
		});
		
		// The map is handed over by reference, not copied. A reload that fails above keeps the
		// previous configuration.
		wayfConfig.setForeignIdPMap(foreignIdp);
		this.configuration = wayfConfig;
	}

	/**
	 * A null function name throws NullPointerException here, because equals is called on it.
	 */
	private Function<Object,Object> resolveFunction(String function){
		if(function.equals("noop")) {
			return (whatever)->whatever;
		}
		return null;
	}

	public WAYFCSConfigurationInterface getConfiguration() {
		return configuration;
	}

	/**
	 * Swaps the shared source before reloading, so every later no-argument reload reads from cs.
	 */
	public synchronized void reload(SusiCfg cs) throws Exception {
		susiCfg = cs;
		addListener(susiCfg, new WAYFServerCSConfigurationReloader());
		reload();
	}

	/**
	 * Duplicates are detected by listener class, not by instance. If the cast to CS or the
	 * listener lookup throws, found stays false and the listener is added anyway.
	 */
	private void addListener(SusiCfg susiCfg, WAYFServerCSConfigurationReloader listener) {
		boolean found = false;
		try {
			found = ((CS) susiCfg).listeners().stream().filter(x-> x instanceof WAYFServerCSConfigurationReloader).findAny().isPresent();
		}catch(Exception e) {}
		if(!found)
			susiCfg.addListener(listener);
	}

	/**
	 * COBClassModelWayfConfiguration.init() runs before the first reload reads any resource.
	 */
	private WAYFCSConfiguration() {
		logger.debug("Starting loading a configuration for the WAYF service");
		COBClassModelWayfConfiguration.init();
		try {
			reload();
		} catch (Exception e) {
			logger.error(e);
			// A failed load leaves instance null, so the next getInstance call tries again.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once an instance exists, and
	 * the second check stops two threads from both constructing one.
	 */
	public static WAYFCSConfiguration getInstance() {

		if (instance == null) {
			synchronized (WAYFCSConfiguration.class) {
				if (instance == null) {
					instance = new WAYFCSConfiguration();
				}
			}
		}
		return instance;
	}
}
