/*
 * Holds the settings of one configured identity provider and fetches its signing material on first
 * use. For an OIDC provider, getCertificate() downloads the discovery JSON, turns it into
 * ConfigurationItems, then downloads the JWKS named there into a map keyed by kid. For a SAML2
 * provider it downloads the metadata XML and takes the signing certificates from its
 * IDPSSODescriptor. Results are cached in fields (certificate, kidToKeyHolder,
 * samlMetadataDocument), so later calls reuse them and getSamlSLOendpoint() can parse metadata
 * that getCertificate() already fetched. Remote files come through obtainRemoteFile(), which for
 * https uses a TLSv1.2 context built on the client truststore from WAYFCSConfiguration, and
 * failures mostly surface as unchecked exceptions.
 */
package com.lanbelor.wayfconfiguration;

import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.security.ssl.AuthSSLX509TrustManager;
import com.lanbelor.wayfconfiguration.cs.WAYFCSConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ConfiguredIDPContainer {

	private static final Logger logger = Logger.getLogger(ConfiguredIDPContainer.class.getName());

	private String samlSLOendpoint;

	/**
	 * Filled by populateCertificates from a JWK given as modulus and exponent; a JWK that carries
	 * x5c yields no public key, because getSingleKeyHolder builds one only when x5c is absent.
	 */
	private PublicKey publicKey;

	private String urlOfMetadataDocument;

	private String urlOfOpenIDDiscoveryDocument;

	private URL samlEndpoint;

	private String tokenTypeToBuild;

	/**
	 * Checked first by getCertificate(); once non-null, whether from setCertificate or an earlier
	 * fetch, no remote document is read for it again.
	 */
	private X509Certificate certificate;

	private String samlAuthnIssuer;

	private String value;

	private String displayName;

	private IDPTypes type;

	private String samlHttpPostEndpoint;

	private String endpoint;

	/**
	 * A tolerance of 0 is the default when no value is configured; the same holds for the SAML one.
	 */
	private long jWTValidationTolerance = 0;

	private long sAMLValidationTolerance = 0;

	private String authorizationEndpoint;

	private String tokenEndpoint;

	private String clientId;

	private char[] clientSecret;

	private String resource;

	private String remoteIssuer;

	private JsonObject openidConfigurationFile;

	/**
	 * Null until populateCertificates has read the JWKS; each entry is keyed by the JWK's kid.
	 */
	private Map<String, KeyHolder> kidToKeyHolder;

	/**
	 * TreeMap keeps the attribute names sorted; the setter replaces it with whatever map the
	 * caller passes.
	 */
	private Map<String, Function<Object, Object>> attributesToBeReadFromTheReceivedToken = new TreeMap<String, Function<Object, Object>>();

	private ConfigurationItems openidConfigurationItems;

	/**
	 * Filled only on the SAML2 path of getCertificate(), from the parser's list of signing
	 * certificates.
	 */
	private LinkedList<X509Certificate> additionalCertificates;

	/**
	 * Raw metadata text shared by the SAML2 path of getCertificate() and getSamlSLOendpoint(); the
	 * latter reuses it when present, while getCertificate() downloads it again whenever no
	 * certificate is cached.
	 */
	private String samlMetadataDocument;

	public ConfiguredIDPContainer() {
		super();
	}

	public final Map<String, Function<Object, Object>> getAttributesToBeReadFromTheReceivedToken() {
		return attributesToBeReadFromTheReceivedToken;
	}

	public final void setAttributesToBeReadFromTheReceivedToken(
			Map<String, Function<Object, Object>> attributesToBeReadFromTheReceivedToken) {
		this.attributesToBeReadFromTheReceivedToken = attributesToBeReadFromTheReceivedToken;
	}

	public final long getjWTValidationTolerance() {
		return jWTValidationTolerance;
	}

	public final void setjWTValidationTolerance(long jWTValidationTolerance) {
		this.jWTValidationTolerance = jWTValidationTolerance;
	}

	public final long getSAMLValidationTolerance() {
		return sAMLValidationTolerance;
	}

	public final void setSAMLValidationTolerance(long sAMLValidationTolerance) {
		this.sAMLValidationTolerance = sAMLValidationTolerance;
	}

	public final ConfigurationItems getOpenidConfigurationItems() {
		return openidConfigurationItems;
	}

	public final void setOpenidConfigurationItems(ConfigurationItems openidConfigurationItems) {
		this.openidConfigurationItems = openidConfigurationItems;
	}

	public final JsonObject getOpenidConfigurationFile() {
		return openidConfigurationFile;
	}

	public final String getSamlHttpPostEndpoint() {
		return samlHttpPostEndpoint;
	}

	public final void setSamlHttpPostEndpoint(String samlHttpPostEndpoint) {
		this.samlHttpPostEndpoint = samlHttpPostEndpoint;
	}

	public final void setOpenidConfigurationFile(JsonObject openidConfigurationFile) {
		this.openidConfigurationFile = openidConfigurationFile;
	}

	public final String getUrlOfMetadataDocument() {
		return urlOfMetadataDocument;
	}

	public final void setUrlOfMetadataDocument(String urlOfMetadataDocument) {
		this.urlOfMetadataDocument = urlOfMetadataDocument;
	}

	public final String getUrlOfOpenIDDiscoveryDocument() {
		return urlOfOpenIDDiscoveryDocument;
	}

	public final void setUrlOfOpenIDDiscoveryDocument(String urlOfOpenIDDiscoveryDocument) {
		this.urlOfOpenIDDiscoveryDocument = urlOfOpenIDDiscoveryDocument;
	}

	/**
	 * Looks up the first certificate of the JWK whose kid equals keyId. An unknown kid, or a kid
	 * whose key carries no x5c certificates, ends in a NullPointerException. If no key map exists
	 * yet, the no-argument getCertificate() runs first to fill it; if it fills none (SAML2, or a
	 * certificate set beforehand), that too ends in a NullPointerException.
	 */
	public final X509Certificate getCertificate(String keyId) {
		Objects.requireNonNull(keyId, "KeyId must not be null here. Use getCertificate() instead");

		if (this.kidToKeyHolder != null) {
			KeyHolder kh = this.kidToKeyHolder.get(keyId);
			if (kh != null) {
				if (kh.getCerts() != null && !kh.getCerts().isEmpty()) {
					return kh.getCerts().get(0);
				} else {
					throw new NullPointerException("No certificates can be found for the key ID " + keyId
							+ ". Probably the foreign idp is not configured.");
				}
			} else {
				throw new NullPointerException("No key holder can be found for the key ID " + keyId
						+ ". Probably the foreign idp is not configured.");
			}
		} else {
			// This has not yet been initialized
			getCertificate();
			if (this.kidToKeyHolder == null) {
				throw new NullPointerException("No key holder can be found for the key ID " + keyId
						+ ". Probably the foreign idp is not configured.");
			}
			// I will try again.
			return getCertificate(keyId);
		}
	}

	/**
	 * Returns the cached certificate if there is one; otherwise the provider type decides which
	 * remote document is downloaded and parsed.
	 */
	public final X509Certificate getCertificate() {
		logger.fine("Trying to obtain a certificate for this identity provider");
		if (this.certificate != null) {
			logger.fine("The certificate has been found");
			return this.certificate;
		} else {
			// Only OIDC and SAML2 are handled; any other type, null included, reaches the final
			// IllegalStateException with the type in its message.
			if (type == IDPTypes.OIDC) {
				logger.fine("Found an OIDC identity provider type. Let's fetch the OpenID Discovery Document");
				if (urlOfOpenIDDiscoveryDocument != null) {
					logger.log(Level.FINE,
							() -> "I have a valid endpoint for the openid discovery document, let's use it: "
									+ urlOfOpenIDDiscoveryDocument);
					URL url;
					try {
						url = new URL(urlOfOpenIDDiscoveryDocument);
					} catch (MalformedURLException e) {
						logger.log(Level.SEVERE, "The URL provided is malformed", e);
						throw new IllegalStateException(e);
					}
					String metadataDocument = obtainRemoteFile(url);

					ConfigurationItems confItems = processOidcConfigurationFile(metadataDocument);
					// Stored before the JWKS is fetched, so the discovery endpoints stay available
					// even if loading the keys fails.
					this.openidConfigurationItems = confItems;

					// Must follow processOidcConfigurationFile, because the JWKS address comes
					// from its jwks_uri.
					populateCertificates(confItems);
					// When the JWKS has a keys array in which no JWK carries x5c, this returns
					// null and the key is only in publicKey.
					return this.certificate;
				} else {
					String error = "This is an OIDC identity provider, but the url of the openid discovery document is null, so I can't fetch the document. Giving up.";
					logger.severe(error);
					throw new IllegalStateException(error);
				}

			} else if (type == IDPTypes.SAML2) {
				logger.info("Found a SAML2 identity provider type. Let's fetch the metadata document");
				if (urlOfMetadataDocument != null) {
					logger.log(Level.FINE,
							() -> "I have a valid endpoint. Going to fetch federation from: " + urlOfMetadataDocument);
					URL url = null;
					try {
						url = new URL(urlOfMetadataDocument);
					} catch (MalformedURLException e) {
						logger.log(Level.SEVERE, "The URL provided is malformed", e);
						throw new IllegalStateException(e);
					}
					// Kept in samlMetadataDocument so getSamlSLOendpoint() can parse it without
					// another download.
					samlMetadataDocument = obtainRemoteFile(url);
					logger.log(Level.FINE, () -> "Obtained metadtaDocument:  " + samlMetadataDocument);
					ByteArrayInputStream bais = new ByteArrayInputStream(samlMetadataDocument.getBytes());
					WSFedDocumentParser parser = new WSFedDocumentParser();
					try {
						Document wsFedDocument = parseSAMLMetadata(bais);
						logger.log(Level.FINE, () -> "Created SAML metadata parser");
						parser.parseIDPSSODescriptor(wsFedDocument);
					} catch (GeneralSAMLException e) {
						String error = "Unable to parse the saml metadata file " + e.getMessage() + "/" + e.getCause();
						logger.severe(error);
						throw new IllegalStateException(error, e);
					}
					logger.log(Level.FINE, () -> "Returned with the SAML metadata parser, parsed idpsso descriptor");

					// The first certificate is what later calls return from the cache; the list
					// keeps all signing certificates the parser found.
					this.certificate = parser.getSigningCert();

					this.additionalCertificates = parser.getSigningCertificateList();

					return this.certificate;

				} else {
					String error = "This is a SAML2 identity provider, but the URL of the metadata document is null, so I can't fetch the document. Giving up.";
					logger.severe(error);
					throw new IllegalStateException(error);
				}
			} else {
				throw new IllegalStateException("TO IMPLEMENT" + type);
			}
		}
	}

	public final String getSamlSLOendpoint() {
		// A value given through setSamlSLOendpoint, or found by an earlier call, is returned
		// without any parsing.
		if (samlSLOendpoint == null) {
			// Downloads the metadata only when neither getCertificate() nor an earlier call here
			// has stored it.
			if (samlMetadataDocument == null) {
				if (urlOfMetadataDocument != null) {
					logger.log(Level.FINE,
							() -> "I have a valid endpoint. Going to fetch federation from: " + urlOfMetadataDocument);
					URL url = null;
					try {
						url = new URL(urlOfMetadataDocument);
					} catch (MalformedURLException e) {
						logger.log(Level.SEVERE, "The URL provided is malformed", e);
						throw new IllegalStateException(e);
					}
					samlMetadataDocument = obtainRemoteFile(url);
				} else {
					String error = "This is a SAML2 identity provider, but the URL of the metadata document is null, so I can't fetch the document. Giving up.";
					logger.severe(error);
					throw new IllegalStateException(error);
				}
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(samlMetadataDocument.getBytes());
			WSFedDocumentParser parser = new WSFedDocumentParser();
			try {
				Document wsFedDocument = parseSAMLMetadata(bais);
				parser.parseIDPSSODescriptor(wsFedDocument);
			} catch (GeneralSAMLException e) {
				logger.log(Level.SEVERE, () -> "Unable to parse the sso descriptor " + e.getMessage());
				throw new IllegalStateException(e);
			}
			// Only a non-null URI is cached, so when the metadata names none, each call parses the
			// stored document again and returns null.
			if (parser.getSloUri() != null) {
				logger.log(Level.FINE, () -> "Using the slo uri provided in the metadata");
				this.samlSLOendpoint = parser.getSloUri();
			}
		}
		return samlSLOendpoint;
	}

	private Document parseSAMLMetadata(ByteArrayInputStream bais) {
		// A fresh namespace-aware parser is built per call; any setup or parse failure becomes
		// IllegalStateException carrying the cause's message.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		try {
			// The metadata comes from a remote host: never resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			return dbf.newDocumentBuilder().parse(bais);
		} catch (SAXException | IOException | ParserConfigurationException e) {
			String error = "Unable to read the saml metadata file " + e.getMessage() + "/" + e.getCause();
			logger.severe(error);
			throw new IllegalStateException(error, e);
		}
	}

	private void populateCertificates(ConfigurationItems confItems) {

		try {
			// A malformed jwks_uri is reported by the outer catch, while fetch failures from
			// obtainRemoteFile propagate as their own IllegalStateException.
			String jwks = obtainRemoteFile(new URL(confItems.getJwksUri()));

			// Everything inside, including certificate errors from getSingleKeyHolder, is caught
			// as Throwable below and rethrown as IllegalStateException.
			try (JsonReader rdr = Json.createReader(new ByteArrayInputStream(jwks.getBytes("UTF-8")))) {
				JsonObject jwkso = rdr.readObject();

				JsonArray keys = jwkso.getJsonArray("keys");

				// Without a keys array the whole object is read as one bare JWK; it then needs an
				// x5c entry, since get(0) on an empty list fails and is wrapped below.
				if (keys == null) {
					KeyHolder kh = getSingleKeyHolder(jwkso);
					this.kidToKeyHolder = new HashMap<>();
					kidToKeyHolder.put(kh.getKeyId(), kh);
					this.certificate = kh.getCerts().get(0);
					this.publicKey = kh.getPublicKey();
				} else {
					// Only JWKs processed while certificate is still null can set certificate or
					// publicKey. Example: keys [B with n and e, A with x5c] give publicKey from B
					// and certificate from A; in the order [A, B], A sets the certificate first
					// and B's public key is never stored.
					this.kidToKeyHolder = keys.stream().map(x -> {
						KeyHolder kh;
						try {
							kh = getSingleKeyHolder((JsonObject) x);
						} catch (CertificateException e2) {
							throw new IllegalStateException("Unable to build the kh!", e2);
						}
						if (certificate == null) {
							if (!kh.getCerts().isEmpty()) {
								this.certificate = kh.getCerts().get(0);
							}
							if (kh.getPublicKey() != null) {
								this.publicKey = kh.publicKey;
							}
						}
						// Collectors.toMap throws IllegalStateException when two JWKs share a kid;
						// a JWK with no kid already fails in getSingleKeyHolder.
						return kh;
					}).collect(Collectors.toMap(t -> t.getKeyId(), u -> u));

				}

			} catch (Throwable e) {
				logger.log(Level.SEVERE, "Unable to parse the json of the jwk", e);
				throw new IllegalStateException(e);
			}
		} catch (MalformedURLException e) {
			throw new IllegalStateException("Invalid URL where to fetch the jwks: " + confItems.getJwksUri(), e);
		}
	}

	private KeyHolder getSingleKeyHolder(JsonObject jwkso) throws CertificateException {
		KeyHolder kh = new KeyHolder();
		// getString throws NullPointerException when kty or kid is missing and ClassCastException
		// when it isn't a string; use is optional and becomes Optional.empty() when absent.
		kh.setKeyType(jwkso.getString("kty"));
		kh.setUse(Optional.ofNullable(jwkso.getString("use", null)));
		kh.setKeyId(jwkso.getString("kid"));
		JsonArray array = jwkso.getJsonArray("x5c");
		// x5c entries are standard base64 DER certificates; the MIME decoder skips line breaks and
		// other characters outside the alphabet, and array entries that aren't JSON strings are
		// skipped.
		if (array != null) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			array.stream().forEach(x -> {
				if (x instanceof JsonString) {
					try {
						String token = ((JsonString) x).getString();
						byte[] certBytes = Base64.getMimeDecoder().decode(token.getBytes());
						kh.getCerts()
								.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes)));
					} catch (CertificateException e1) {
						throw new IllegalStateException("Unable to build a certificate out of the jwks", e1);
					}
				}
			});
		} else {
			// Without x5c the key is rebuilt as RSA from n and e, and no certificate is added, so
			// certs stays empty.
			logger.fine("The jwkso contains no x5c, let me get modulus and exponent");
			String exponentStr = jwkso.getString("e");
			String modulusStr = jwkso.getString("n");
			try {
				// Signum 1 reads the big-endian bytes as a positive number even when the first
				// byte has its top bit set.
				BigInteger modulus = new BigInteger(1, base64Decode(modulusStr));
				BigInteger publicExponent = new BigInteger(1, base64Decode(exponentStr));
				KeyFactory kf = KeyFactory.getInstance("RSA");
				PublicKey pubKey = kf.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
				kh.setPublicKey(pubKey);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return kh;
	}

	public byte[] base64Decode(String base64) throws IOException {
		// Maps the base64url characters '-' and '_' to the standard '+' and '/', then restores the
		// padding that JWK values omit, so the plain decoder accepts them.
		base64 = base64.replaceAll("-", "+");
		base64 = base64.replaceAll("_", "/");

		// Example: 7 characters get one '=' and decode to 5 bytes, 6 characters get '==' and
		// decode to 4 bytes; a length of 1 mod 4, such as 5, can never be valid base64 and is
		// rejected.
		switch (base64.length() % 4) {
		case 0:
			// No pad chars in this case
			break;
		case 2:
			// Two pad chars
			base64 += "==";
			break;
		case 3:
			// One pad char
			base64 += "=";
			break;
		default:
			throw new RuntimeException("Illegal base64url string!");
		}

		return Base64.getDecoder().decode(base64);
	}

	private ConfigurationItems processOidcConfigurationFile(String metadataDocument) {
		Objects.requireNonNull(metadataDocument);

		try (JsonReader rdr = Json.createReader(new ByteArrayInputStream(metadataDocument.getBytes("UTF-8")))) {
			// The raw JSON is stored before any member is read, so it stays set even when a later
			// required member is missing.
			this.openidConfigurationFile = rdr.readObject();
			ConfigurationItems ci = new ConfigurationItems();

			logger.fine("Getting the issuer");
			// All four members are required: getString throws NullPointerException when one is
			// missing and ClassCastException when it isn't a string.
			ci.setIssuer(this.openidConfigurationFile.getString("issuer"));
			logger.fine("Getting the authorization_endpoint");
			ci.setAuthorizationEndpoint(this.openidConfigurationFile.getString("authorization_endpoint"));
			logger.fine("Getting the token_endpoint");
			ci.setTokenEndpoint(this.openidConfigurationFile.getString("token_endpoint"));
			logger.fine("Getting the jwks_uri");
			ci.setJwksUri(this.openidConfigurationFile.getString("jwks_uri"));

			logger.fine("Getting the response_type_supported");
			// getJsonArray returns null for a missing member, so each of the three arrays is
			// required as well; any element that isn't a string aborts with RuntimeException.
			JsonArray responseTypesArray = this.openidConfigurationFile.getJsonArray("response_types_supported");

			List<String> responseTypes = responseTypesArray.stream().map(x -> {
				if (x instanceof JsonString) {
					return ((JsonString) x).getString();
				} else {
					throw new RuntimeException("Invalid response type received");
				}
			}).collect(Collectors.toList());

			ci.setResponseTypesSupported(responseTypes);

			logger.fine("Getting the subject_types_supported");
			JsonArray subjectTypesArray = this.openidConfigurationFile.getJsonArray("subject_types_supported");

			List<String> subjectTypes = subjectTypesArray.stream().map(x -> {
				if (x instanceof JsonString) {
					return ((JsonString) x).getString();
				} else {
					throw new RuntimeException("Invalid subject type received");
				}
			}).collect(Collectors.toList());

			ci.setSubjectTypesSupported(subjectTypes);

			logger.fine("Getting the id_token_signing_alg_values_supported");
			JsonArray signingAlgValuesArray = this.openidConfigurationFile.getJsonArray("id_token_signing_alg_values_supported");

			List<String> signingAlgValues = signingAlgValuesArray.stream().map(x -> {
				if (x instanceof JsonString) {
					return ((JsonString) x).getString();
				} else {
					throw new RuntimeException("Invalid id_token_signing_alg_values_supported received");
				}
			}).collect(Collectors.toList());

			ci.setIdTokenSigningAlgValuesSupported(signingAlgValues);

			logger.fine("All is good");
			return ci;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("The received openid-configuration file is malformed or not standard", e);
		}

	}

	private String obtainRemoteFile(URL url) {
		logger.fine("Attempting connection");
		try {

			logger.fine("Getting protocol " + url.getProtocol());

			HttpURLConnection con = null;

			// Only https gets the configured truststore; any other scheme opens a connection
			// through the URL's own handler.
			if (url.getProtocol().equals("https")) {
				logger.fine("Going HTTPS");
				logger.fine("Let's hope that at this time the configuration is already loaded ... ");
				con = setupSsl(url, con);

			} else {
				logger.fine("Going HTTP");
				con = (HttpURLConnection) url.openConnection();

			}

			// The 5-second connect and read limits bound how long a slow host can block the
			// caller; redirects are not followed, so a 301 or 302 is rejected by the status check
			// below.
			con.setRequestMethod("GET");

			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setInstanceFollowRedirects(false);
			int status = con.getResponseCode();
			logger.fine(() -> "Connection returned value" + status);

			// Only 200 is accepted; any other status closes the connection and raises
			// IllegalStateException with the status.
			if (status != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				throw new IllegalStateException("Invalid status returned from the remote endpoint: " + status);
			}

			String inputLine;
			StringBuilder content = new StringBuilder();
			// readLine drops line terminators, so the lines are joined without separators; the
			// reader uses the platform default charset.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
				while ((inputLine = in.readLine()) != null) {
					content.append(inputLine);
				}
			}

			con.disconnect();
			logger.fine("All is good");
			return content.toString();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Unable to fetch the document", e);
			throw new IllegalStateException(e);

		}
	}

	/**
	 * Builds trust managers from the keystore with the platform's default algorithm, then swaps
	 * each X509TrustManager for an AuthSSLX509TrustManager wrapping it with a null second
	 * argument; other manager types stay as they are.
	 */
	static TrustManager[] createTrustManagers(final KeyStore keystore)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
		if (keystore == null) {
			throw new IllegalArgumentException("Truststore may not be null");
		}

		TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmfactory.init(keystore);

		TrustManager[] trustmanagers = tmfactory.getTrustManagers();

		for (int i = 0; i < trustmanagers.length; i++) {
			if (trustmanagers[i] instanceof X509TrustManager) {
				trustmanagers[i] = new AuthSSLX509TrustManager((X509TrustManager) trustmanagers[i], null);
			}
		}
		return trustmanagers;
	}

	private HttpURLConnection setupSsl(URL url, HttpURLConnection con) {
		try {
			// The truststore is read from the WAYFCSConfiguration singleton's client SSL settings
			// on each call, so that configuration must be loaded before any https fetch.
			KeyStore truststore = WAYFCSConfiguration.getInstance().getConfiguration().getTCPEndpoint()
					.sslConfig(SSLConfigType.Client).trustStore().trustStore();
			logger.fine("establishing a tlsv1.2 connection with " + url);
			SSLContext ctx = SSLContext.getInstance("TLSv1.2");
			// Null key managers mean no client certificate is offered; null randomness lets the
			// JDK pick its default source.
			ctx.init(null, createTrustManagers(truststore), null);
			SSLSocketFactory sslFactory = ctx.getSocketFactory();
			// The con argument is not used; a new connection is opened, and the cast holds because
			// only https URLs reach this method.
			con = (HttpsURLConnection) url.openConnection();
			((HttpsURLConnection) con).setSSLSocketFactory(sslFactory);

			return con;
		} catch (Exception e) {
			// Any failure here, a missing configuration included, becomes IllegalStateException.
			throw new IllegalStateException("Unable to setup SSL for url " + url);

		}
	}

	public final void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public final String getResource() {
		return resource;
	}

	public final void setResource(String resource) {
		this.resource = resource;
	}

	public final String getClientId() {
		return clientId;
	}

	public final void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public final String getAuthorizationEndpoint() {
		return authorizationEndpoint;
	}

	public final void setAuthorizationEndpoint(String authorizationEndpoint) {
		this.authorizationEndpoint = authorizationEndpoint;
	}

	public final String getTokenEndpoint() {
		return tokenEndpoint;
	}

	public final void setTokenEndpoint(String tokenEndpoint) {
		this.tokenEndpoint = tokenEndpoint;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final IDPTypes getType() {
		return type;
	}

	public final void setType(IDPTypes type) {
		this.type = type;
	}

	public final String getEndpoint() {
		return endpoint;
	}

	public final void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public char[] getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(char[] clientSecret) {
		this.clientSecret = clientSecret;
	}

	/**
	 * One parsed JWK: key type, optional use, kid, and either the x5c certificates or an RSA
	 * public key built from n and e.
	 */
	private class KeyHolder {

		private PublicKey publicKey;
		private String keyType;

		private Optional<String> use = Optional.empty();

		private String keyId;

		private String x509Thumbprint;
		private String x509certificateChain;

		/**
		 * Starts empty so getCertificate(String) and populateCertificates can call isEmpty() or
		 * get(0) without a null check.
		 */
		private List<X509Certificate> certs = new LinkedList<>();

		public final String getKeyType() {
			return keyType;
		}

		public final void setKeyType(String keyType) {
			this.keyType = keyType;
		}

		public final Optional<String> getUse() {
			return use;
		}

		public final void setUse(Optional<String> use) {
			this.use = use;
		}

		public final String getKeyId() {
			return keyId;
		}

		public final void setKeyId(String keyId) {
			this.keyId = keyId;
		}

		public final String getX509Thumbprint() {
			return x509Thumbprint;
		}

		public final void setX509Thumbprint(String x509Thumbprint) {
			this.x509Thumbprint = x509Thumbprint;
		}

		public final String getX509certificateChain() {
			return x509certificateChain;
		}

		public final void setX509certificateChain(String x509certificateChain) {
			this.x509certificateChain = x509certificateChain;
		}

		public final List<X509Certificate> getCerts() {
			return certs;
		}

		public final void setCerts(List<X509Certificate> certs) {
			this.certs = certs;
		}

		public PublicKey getPublicKey() {
			return publicKey;
		}

		public void setPublicKey(PublicKey publicKey) {
			this.publicKey = publicKey;
		}

	}

	/**
	 * The discovery-document members read by processOidcConfigurationFile; being a non-static
	 * inner class, it can only be created through a container instance.
	 */
	public class ConfigurationItems {
		private String issuer;

		private String authorizationEndpoint;
		private String tokenEndpoint;
		private String jwksUri;

		private List<String> responseTypesSupported;

		private List<String> subjectTypesSupported;

		private List<String> idTokenSigningAlgValuesSupported;

		public final String getIssuer() {
			return issuer;
		}

		public final void setIssuer(String issuer) {
			this.issuer = issuer;
		}

		public final String getAuthorizationEndpoint() {
			return authorizationEndpoint;
		}

		public final void setAuthorizationEndpoint(String authorizationEndpoint) {
			this.authorizationEndpoint = authorizationEndpoint;
		}

		public final String getTokenEndpoint() {
			return tokenEndpoint;
		}

		public final void setTokenEndpoint(String tokenEndpoint) {
			this.tokenEndpoint = tokenEndpoint;
		}

		public final String getJwksUri() {
			return jwksUri;
		}

		public final void setJwksUri(String jwksUri) {
			this.jwksUri = jwksUri;
		}

		public final List<String> getResponseTypesSupported() {
			return responseTypesSupported;
		}

		public final void setResponseTypesSupported(List<String> responseTypesSupported) {
			this.responseTypesSupported = responseTypesSupported;

		}

		public final List<String> getSubjectTypesSupported() {
			return subjectTypesSupported;
		}

		public final void setSubjectTypesSupported(List<String> subjectTypesSupported) {
			this.subjectTypesSupported = subjectTypesSupported;
		}

		public final List<String> getIdTokenSigningAlgValuesSupported() {
			return idTokenSigningAlgValuesSupported;
		}

		public final void setIdTokenSigningAlgValuesSupported(List<String> idTokenSigningAlgValuesSupported) {
			this.idTokenSigningAlgValuesSupported = idTokenSigningAlgValuesSupported;
		}

	}

	public final String getSamlAuthnIssuer() {
		return samlAuthnIssuer;
	}

	public final void setSamlAuthnIssuer(String samlAuthnIssuer) {
		this.samlAuthnIssuer = samlAuthnIssuer;
	}

	public final URL getSamlEndpoint() {
		return samlEndpoint;
	}

	public final void setSamlEndpoint(URL samlEndpoint) {
		this.samlEndpoint = samlEndpoint;
	}

	public final LinkedList<X509Certificate> getAdditionalCertificates() {
		return additionalCertificates;
	}

	public final void setAdditionalCertificates(LinkedList<X509Certificate> additionalCertificates) {
		this.additionalCertificates = additionalCertificates;
	}

	/**
	 * For an OIDC provider this stays null until getCertificate() has loaded the JWKS, unless
	 * setPublicKey was called.
	 */
	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public String getTokenTypeToBuild() {
		return tokenTypeToBuild;
	}

	public void setTokenTypeToBuild(String tokenTypeToBuild) {
		this.tokenTypeToBuild = tokenTypeToBuild;
	}

	/**
	 * A non-null value here makes getSamlSLOendpoint() return it without fetching or parsing
	 * metadata.
	 */
	public final void setSamlSLOendpoint(String samlSLOendpoint) {
		this.samlSLOendpoint = samlSLOendpoint;
	}

	public String getRemoteIssuer() {
		return remoteIssuer;
	}

	public void setRemoteIssuer(String remoteIssuer) {
		this.remoteIssuer = remoteIssuer;
	}

}
