/*
 * Tests the configuration held by the WAYFCSConfiguration singleton: plain settings, the provider
 * map, the signer, the HPD data source, client ids and attributes. Tests that change the
 * configuration rewrite the file under cs.dir and reload it through the framework object. After
 * each test the file is restored and reloaded again, so every test starts from the same text.
 */
package com.lanbelor.wayfconfiguration.cs;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.wayfconfiguration.AttributeSources;
import com.lanbelor.wayfconfiguration.ConfiguredIDPContainer;
import com.lanbelor.wayfconfiguration.IDPTypes;
import com.lanbelor.wayfconfiguration.cs.interfaces.Attribute;
import com.lanbelor.wayfconfiguration.cs.interfaces.ClientId;
import com.lanbelor.wayfconfiguration.cs.interfaces.SignerConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFCSConfigurationInterface;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFHPDConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Loads src/test/resources/wayf.xml through WAYFCSConfiguration.getInstance().
 */
class WAYFCSConfigurationTest {

	/**
	 * The cs.dir system property must be set, because Path.of throws on a null first segment.
	 */
	private static final Path FILE = Path.of(System.getProperty("cs.dir"), "wayf.xml");

	/**
	 * Goes through the singleton each time, so after a reload it gives whatever the singleton now
	 * holds.
	 */
	private static WAYFCSConfigurationInterface cfg() {
		return WAYFCSConfiguration.getInstance().getConfiguration();
	}

	private static CS cs() {
		// The configuration object is also the framework's CodeObject, whose CS loaded it and can
		// reload it.
		return ((CodeObject) cfg()).getCS();
	}

	/**
	 * File text before the pending edit; non-null means restore still has to write it back.
	 */
	private static String original;

	/**
	 * Writes the test configuration with one change and gives the framework that reads it.
	 */
	private static CS edit(String from, String to) throws Exception {
		CS cs = cs();
		original = Files.readString(FILE);
		// replace changes every occurrence, so editing samlIdp also renames ATBR_samlIdp to
		// ATBR_samlRenamed; the file is written here but not reloaded.
		Files.writeString(FILE, original.replace(from, to));
		return cs;
	}

	@AfterEach
	void restore() throws Exception {
		if (original != null) {
			Files.writeString(FILE, original);
			// Cleared before the reload, so a later call does nothing unless edit ran again.
			original = null;
			cs().reload();
		}
	}

	@Test
	void settingsAreReadWithTheirDefaults() {
		WAYFCSConfigurationInterface c = cfg();
		assertEquals("https://wayf.test/wayf", c.getAddressOfTheWayfService());
		assertEquals("test.Authorize41", c.getAuthoriza41Implementation());
		assertEquals("test.Section443", c.getRfc6749Section443Implementation());
		assertEquals("https://app.test", c.getAudienceRestriction());
		assertEquals(50, c.getMaxNumOfPersistedEvent());
		assertEquals(600, c.getTimerValueDeleteJournalEvents());
		assertTrue(c.getStartInternalIdp());
		assertFalse(c.isPersisting());
		assertFalse(c.getDBAssertionStorage());
		assertFalse(c.isAuthRequestUnsigned());
		assertTrue(c.isIUACompliant());
		assertEquals(20000, c.getAccessTokenExpiryTime());
		assertTrue(c.isAccessToken());
		// The template path is resolved against the directory of the configuration file.
		assertEquals(FILE.getParent().resolve("wayf/templates").toString(), c.htmlTemplatePath());
		assertNotNull(c.getTCPEndpoint().sslConfig(SSLConfigType.Client).trustStore());
		// getSSLConfig gives the very object held as the TCP endpoint's client SSL configuration.
		assertSame(c.getTCPEndpoint().sslConfig(SSLConfigType.Client), c.getSSLConfig());
		assertNull(c.getTCPEndpointNONSSL().sslConfig(SSLConfigType.Client));
	}

	@Test
	void providerMapHoldsEachIdentityProvider() {
		Map<String, ConfiguredIDPContainer> map = cfg().getForeignIdPMap();
		ConfiguredIDPContainer oidc = map.get("oidcIdp");
		assertEquals(IDPTypes.OIDC, oidc.getType());
		assertEquals("https://localhost/oidc", oidc.getUrlOfOpenIDDiscoveryDocument());
		assertEquals(30, oidc.getjWTValidationTolerance());
		assertEquals(40, oidc.getSAMLValidationTolerance());
		assertEquals("wayf", oidc.getClientId());
		assertArrayEquals("s3cret".toCharArray(), oidc.getClientSecret());
		assertEquals("CN=localhost", oidc.getCertificate().getSubjectX500Principal().getName());
		// email maps to a function that here returns its input; a name not listed maps to nothing.
		assertEquals("x", oidc.getAttributesToBeReadFromTheReceivedToken().get("email").apply("x"));
		assertNull(oidc.getAttributesToBeReadFromTheReceivedToken().get("phone"));
		ConfiguredIDPContainer saml = map.get("samlIdp");
		assertEquals(IDPTypes.SAML2, saml.getType());
		assertEquals("https://localhost/md", saml.getUrlOfMetadataDocument());
		assertEquals("https://localhost/slo", saml.getSamlSLOendpoint());
		assertEquals(90, saml.getSAMLValidationTolerance());
		// a malformed URL leaves its field null and the load goes on
		assertNull(saml.getEndpoint());
	}

	@Test
	void reloadOfTheFileShowsInTheMapWithOneReloader() throws Exception {
		edit("samlIdp", "samlRenamed").reload();
		assertEquals("SAML", cfg().getForeignIdPMap().get("samlRenamed").getDisplayName());
		assertNull(cfg().getForeignIdPMap().get("samlIdp"));
		// Reloading must not register a second reloader listener on the framework object.
		assertEquals(1, cs().listeners().stream().filter(l -> l instanceof WAYFServerCSConfigurationReloader).count());
	}

	@Test
	void unsupportedTypeOrMissingResourceFailsTheReload() throws Exception {
		// An unknown type fails the whole reload, and the map keeps the provider it held before.
		RuntimeException e = assertThrows(RuntimeException.class, edit("type=\"SAML2\"", "type=\"SAML3\"")::reload);
		assertInstanceOf(IllegalStateException.class, e.getCause());
		assertEquals(IDPTypes.SAML2, cfg().getForeignIdPMap().get("samlIdp").getType());
		// Restores and reloads before the second edit, so that edit starts from the unchanged
		// text.
		restore();
		// Renaming ATBR_samlIdp alone fails the reload with the framework's checked exception.
		assertThrows(CodeSystemException.class, edit("ATBR_samlIdp", "ATBR_other")::reload);
	}

	@Test
	void signerComesFromTheActiveSignerConfiguration() throws Exception {
		SignerConfiguration signer = cfg().getSignerConfiguration();
		assertEquals("RSA_SHA256", signer.getSignatureMethod());
		assertEquals("signpwd", signer.getSigningPassword());
		assertEquals("c2VjcmV0", signer.getSigningSymmetricKey());
		assertEquals("CN=localhost", signer.getSigningCertificate().getSubjectX500Principal().getName());
		// The signing key is the localhost key of the signer's key store, opened with the test
		// password.
		assertEquals(signer.getKeyStore().getKey("localhost", "changeit".toCharArray()), signer.getSigningKey());
		// The only trusted certificate is the signing certificate itself.
		assertEquals(List.of(signer.getSigningCertificate()), signer.getTrustedCertificates());
	}

	@Test
	void dataSourcesGiveTheHpdConfiguration() {
		WAYFHPDConfiguration hpd = cfg().getDataSourceConfiguration().getHPDConfiguration();
		assertEquals("https://hpd.test/query", hpd.getHpdEndpoint().url());
		assertEquals("test.HpdClient", hpd.getImplementingClass());
	}

	@Test
	void inactiveClientIdsAndAttributesAreLeftOut() {
		List<ClientId> clients = cfg().getClientIds().getClientIds();
		// Inactive client entries are not returned, leaving one.
		assertEquals(1, clients.size());
		ClientId c = clients.get(0);
		assertEquals(List.of("portal", "pw", "basic", "https://app.test/cb"), List.of(c.getName(), c.getPassword(), c.getAuthnType(), c.getRedirectUri()));
		List<Attribute> attributes = cfg().getAttributesToBeAdded().getAttributesToBeAdded();
		assertEquals(List.of("email", "gln"), attributes.stream().map(Attribute::getName).toList());
		Attribute a = attributes.get(0);
		assertEquals(List.of("noop", "urn:oid:0.9.2342.19200300.100.1.3", "mail", "uri", "xs:string", "string"),
				List.of(a.getFunction(), a.getSamlName(), a.getSamlFriendlyName(), a.getSamlAttributeFormat(), a.getSamlAttributeType(), a.getJwtType()));
		// source is parsed into the enum: RECEIVED_TOKEN for email, HPD for gln.
		assertEquals(AttributeSources.RECEIVED_TOKEN, a.getSource());
		assertEquals(AttributeSources.HPD, attributes.get(1).getSource());
	}
}
