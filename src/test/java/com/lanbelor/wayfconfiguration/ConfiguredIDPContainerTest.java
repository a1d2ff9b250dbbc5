/*
 * Tests how ConfiguredIDPContainer fetches and reads providers' documents: OIDC discovery plus
 * JWKS, SAML 2.0 metadata, the logout endpoint, TLS trust and failure handling. Each test starts a
 * local HTTP or HTTPS server that answers from the documents map and counts requests. It then
 * points containers at that server, and the server is stopped after each test. base64Decode is
 * checked on its own.
 */
package com.lanbelor.wayfconfiguration;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Fetches providers' documents from a server on a free localhost port. The documents are built
 * from the certificates of src/test/resources/server.p12, whose "localhost" certificate alone is
 * in the trust store of the test configuration.
 */
class ConfiguredIDPContainerTest {

	/**
	 * Password of server.p12 and of each key in it; the one-key stores built for HTTPS reuse it.
	 */
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static KeyStore keys;

	private static X509Certificate localhost, other;

	/**
	 * Maps a request path to its body; a path not in the map gets 404.
	 */
	private final Map<String, String> documents = new HashMap<>();

	/**
	 * Counts every request, 404s included, so tests can show whether a container fetched.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	/**
	 * The last server started; only this one is stopped after each test.
	 */
	private HttpServer server;

	@BeforeAll
	static void loadKeys() throws Exception {
		keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = ConfiguredIDPContainerTest.class.getResourceAsStream("/server.p12")) {
			keys.load(in, PASSWORD);
		}
		localhost = (X509Certificate) keys.getCertificate("localhost");
		other = (X509Certificate) keys.getCertificate("other");
	}

	@AfterEach
	void stop() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * Serves the documents by path, 404 for any other path, and gives the server's base URL.
	 */
	private String serve(HttpServer server) {
		this.server = server;
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			String body = documents.get(exchange.getRequestURI().getPath());
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body; for 200 the exact byte length is
			// sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// The server was bound to port 0, so the port the system picked is read back here.
		return (server instanceof HttpsServer ? "https" : "http") + "://localhost:" + server.getAddress().getPort();
	}

	private String serve() throws IOException {
		return serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
	}

	private String serveHttps(String alias) throws Exception {
		// A store holding only the chosen alias, so the server can present no other certificate.
		KeyStore only = KeyStore.getInstance("PKCS12");
		only.load(null, null);
		only.setKeyEntry(alias, keys.getKey(alias, PASSWORD), PASSWORD, keys.getCertificateChain(alias));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(only, PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		return serve(https);
	}

	/**
	 * Both document URLs get the same value; the type decides which one the container reads, so
	 * one helper serves every type.
	 */
	private static ConfiguredIDPContainer container(IDPTypes type, String url) {
		ConfiguredIDPContainer ci = new ConfiguredIDPContainer();
		ci.setType(type);
		ci.setUrlOfOpenIDDiscoveryDocument(url);
		ci.setUrlOfMetadataDocument(url);
		return ci;
	}

	private static String base64(X509Certificate certificate) throws CertificateEncodingException {
		return Base64.getEncoder().encodeToString(certificate.getEncoded());
	}

	/**
	 * JWK form of an RSA number: the big-endian bytes of toByteArray in URL-safe base64 without
	 * padding.
	 */
	private static String base64url(BigInteger value) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value.toByteArray());
	}

	private void putDiscovery(String base, String jwks) {
		// Holds the fields the OIDC test reads back, with jwks_uri pointing at the served /jwks
		// path.
		documents.put("/oidc", "{\"issuer\":\"" + base + "\",\"authorization_endpoint\":\"" + base + "/auth\",\"token_endpoint\":\"" + base
				+ "/token\",\"jwks_uri\":\"" + base + "/jwks\",\"response_types_supported\":[\"code\"],\"subject_types_supported\":[\"public\"],"
				+ "\"id_token_signing_alg_values_supported\":[\"RS256\",\"PS256\"]}");
		documents.put("/jwks", jwks);
	}

	private static String keyDescriptor(String use, X509Certificate certificate) throws CertificateEncodingException {
		// use is spliced in as raw attribute text with its leading space, or empty for none; the
		// MIME encoder wraps the base64 into lines that the parser must skip.
		return "<md:KeyDescriptor" + use + "><ds:KeyInfo><ds:X509Data><ds:X509Certificate>\n"
				+ Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
				+ "\n</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>";
	}

	private static String metadata(String descriptor) {
		return "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"
				+ descriptor + "</md:EntityDescriptor>";
	}

	/**
	 * Metadata whose signing certificates are localhost, then other; an encryption key comes first.
	 */
	private void putMetadata(String base) throws CertificateEncodingException {
		// Expected signing list: localhost, then other, since the encryption descriptor is skipped
		// and the one with no use counts as signing.
		documents.put("/md", metadata("<md:IDPSSODescriptor>" + keyDescriptor(" use=\"encryption\"", other) + keyDescriptor(" use=\"signing\"", localhost)
				+ keyDescriptor("", other) + "<md:SingleLogoutService Location=\"" + base + "/slo\"/></md:IDPSSODescriptor>"));
	}

	@Test
	void oidcGivesTheFirstX5cCertificateAndTheBareKey() throws Exception {
		String base = serve();
		// The first key has only n and e, the second only an x5c chain; the asserts show the
		// certificate coming from the x5c key and the public key from the bare one.
		RSAPublicKey bare = (RSAPublicKey) other.getPublicKey();
		putDiscovery(base, "{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"bare\",\"n\":\"" + base64url(bare.getModulus()) + "\",\"e\":\""
				+ base64url(bare.getPublicExponent()) + "\"},{\"kty\":\"RSA\",\"use\":\"sig\",\"kid\":\"cert\",\"x5c\":[\"" + base64(localhost) + "\"]}]}");
		ConfiguredIDPContainer ci = container(IDPTypes.OIDC, base + "/oidc");
		assertEquals(localhost, ci.getCertificate());
		assertEquals(bare, ci.getPublicKey());
		assertEquals(base, ci.getOpenidConfigurationFile().getString("issuer"));
		ConfiguredIDPContainer.ConfigurationItems items = ci.getOpenidConfigurationItems();
		assertEquals(List.of(base, base + "/auth", base + "/token", base + "/jwks"),
				List.of(items.getIssuer(), items.getAuthorizationEndpoint(), items.getTokenEndpoint(), items.getJwksUri()));
		assertEquals(List.of(List.of("code"), List.of("public"), List.of("RS256", "PS256")),
				List.of(items.getResponseTypesSupported(), items.getSubjectTypesSupported(), items.getIdTokenSigningAlgValuesSupported()));
		// Lookup by kid gives that key's certificate; the bare key has none, and the lookup ends
		// in a NullPointerException.
		assertThrows(NullPointerException.class, () -> ci.getCertificate("bare"));
		assertEquals(localhost, container(IDPTypes.OIDC, base + "/oidc").getCertificate("cert"));
	}

	@Test
	void saml2GivesEverySigningCertificate() throws Exception {
		String base = serve();
		putMetadata(base);
		ConfiguredIDPContainer ci = container(IDPTypes.SAML2, base + "/md");
		assertEquals(localhost, ci.getCertificate());
		assertEquals(List.of(localhost, other), ci.getAdditionalCertificates());
		// Even with two certificates in the metadata, a SAML2 lookup by name throws.
		assertThrows(NullPointerException.class, () -> ci.getCertificate("any"));
	}

	@Test
	void logoutEndpointIsConfiguredOrReadFromTheMetadataOnce() throws Exception {
		String base = serve();
		putMetadata(base);
		ConfiguredIDPContainer configured = container(IDPTypes.SAML2, base + "/md");
		configured.setSamlSLOendpoint("https://configured/slo");
		assertEquals("https://configured/slo", configured.getSamlSLOendpoint());
		// A configured endpoint is returned without any fetch.
		assertEquals(0, requests.get());
		assertEquals(base + "/slo", container(IDPTypes.SAML2, base + "/md").getSamlSLOendpoint());
		// Without one, asking for the endpoint fetches the metadata once.
		assertEquals(1, requests.get());
		ConfiguredIDPContainer fetched = container(IDPTypes.SAML2, base + "/md");
		fetched.getCertificate();
		assertEquals(base + "/slo", fetched.getSamlSLOendpoint());
		// After getCertificate the endpoint comes from the same fetch: one request for this
		// container, two in total.
		assertEquals(2, requests.get());
	}

	@Test
	void httpsTrustsOnlyTheConfiguredClientTrustStore() throws Exception {
		String trusted = serveHttps("localhost");
		putMetadata(trusted);
		assertEquals(localhost, container(IDPTypes.SAML2, trusted + "/md").getCertificate());
		// Stopped here because the field will hold the next server, and only that one is stopped
		// after the test.
		server.stop(0);
		String refused = serveHttps("other");
		// The other certificate is not in the client trust store, so the handshake fails and
		// arrives wrapped in IllegalStateException.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> container(IDPTypes.SAML2, refused + "/md").getCertificate());
		assertInstanceOf(SSLHandshakeException.class, e.getCause());
	}

	@Test
	void fetchFailuresThrowIllegalStateException() throws Exception {
		String base = serve();
		IllegalStateException status = assertThrows(IllegalStateException.class, () -> container(IDPTypes.SAML2, base + "/none").getCertificate());
		// An HTTP error status is reported with its code in the message.
		assertTrue(status.getMessage().contains("404"));
		documents.put("/md", metadata(""));
		IllegalStateException noDescriptor = assertThrows(IllegalStateException.class, () -> container(IDPTypes.SAML2, base + "/md").getCertificate());
		// Metadata without an IDPSSODescriptor fails in the parser, and its GeneralSAMLException
		// is kept as the cause.
		assertInstanceOf(GeneralSAMLException.class, noDescriptor.getCause());
		String jwk = "{\"kty\":\"RSA\",\"kid\":\"same\",\"x5c\":[\"" + base64(localhost) + "\"]}";
		putDiscovery(base, "{\"keys\":[" + jwk + "," + jwk + "]}");
		// Two keys with the same kid are refused.
		assertThrows(IllegalStateException.class, () -> container(IDPTypes.OIDC, base + "/oidc").getCertificate());
		// Counted before the next three cases, which must fail without any request: a null URL for
		// OIDC or SAML2, and the KERBEROS type.
		int fetched = requests.get();
		assertThrows(IllegalStateException.class, () -> container(IDPTypes.OIDC, null).getCertificate());
		assertThrows(IllegalStateException.class, () -> container(IDPTypes.SAML2, null).getCertificate());
		assertThrows(IllegalStateException.class, () -> container(IDPTypes.KERBEROS, base + "/md").getCertificate());
		assertEquals(fetched, requests.get());
	}

	@Test
	void base64DecodeRestoresThePadding() throws Exception {
		ConfiguredIDPContainer ci = new ConfiguredIDPContainer();
		// AQAB has four characters and needs no padding; -_8 is URL-safe and lacks one pad, _w
		// lacks two.
		assertArrayEquals(new byte[] { 1, 0, 1 }, ci.base64Decode("AQAB"));
		assertArrayEquals(new byte[] { (byte) 0xfb, (byte) 0xff }, ci.base64Decode("-_8"));
		assertArrayEquals(new byte[] { (byte) 0xff }, ci.base64Decode("_w"));
		// Five characters leave a remainder of one, which no padding can complete, so decoding
		// throws.
		assertThrows(RuntimeException.class, () -> ci.base64Decode("AQABA"));
	}
}
