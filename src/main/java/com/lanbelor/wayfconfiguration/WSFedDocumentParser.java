/*
 * Extracts the signing certificates and single logout address from the IDPSSODescriptor of a SAML
 * 2.0 metadata document. A call to parseIDPSSODescriptor fills the instance state, and the getters
 * then read it. Before that call they give an empty list and null.
 */
package com.lanbelor.wayfconfiguration;

import com.lanbelor.saml.assertion.builders.GeneralSAMLException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the IDPSSODescriptor of SAML 2.0 metadata: its signing certificates and its single logout
 * endpoint.
 */
public class WSFedDocumentParser {

	/**
	 * Elements are matched by namespace URI and local name, so any prefix the metadata uses works.
	 */
	private static final String METADATA_NS = "urn:oasis:names:tc:SAML:2.0:metadata";

	private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * Each parse call appends to this list and none clears it; the getter hands out this list
	 * itself.
	 */
	private LinkedList<X509Certificate> signingCertificateList = new LinkedList<>();

	private String sloUri;

	/**
	 * Every KeyDescriptor whose use is signing, or which has no use, gives the certificates of its
	 * ds:KeyInfo/ds:X509Data, in document order. The document must be parsed namespace aware.
	 */
	public void parseIDPSSODescriptor(Document document) throws GeneralSAMLException {
		// Only the first IDPSSODescriptor is read; item(0) gives null when there is none.
		Element descriptor = (Element) document.getElementsByTagNameNS(METADATA_NS, "IDPSSODescriptor").item(0);
		if (descriptor == null) {
			throw new GeneralSAMLException("The metadata holds no IDPSSODescriptor");
		}
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			NodeList keyDescriptors = descriptor.getElementsByTagNameNS(METADATA_NS, "KeyDescriptor");
			for (int i = 0; i < keyDescriptors.getLength(); i++) {
				Element keyDescriptor = (Element) keyDescriptors.item(i);
				String use = keyDescriptor.getAttribute("use");
				// An absent use attribute reads as an empty string and counts as signing. With
				// encryption, signing and no-use descriptors holding A, B and C, the list becomes
				// B, C.
				if (!use.isEmpty() && !use.equals("signing")) {
					continue;
				}
				NodeList certificates = keyDescriptor.getElementsByTagNameNS(DSIG_NS, "X509Certificate");
				for (int j = 0; j < certificates.getLength(); j++) {
					// The MIME decoder skips line breaks inside wrapped base64 text; bad base64
					// throws IllegalArgumentException, which is caught below.
					byte[] der = Base64.getMimeDecoder().decode(certificates.item(j).getTextContent().trim());
					signingCertificateList.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der)));
				}
			}
		} catch (CertificateException | IllegalArgumentException e) {
			// Certificates read before the failing one stay in the list.
			throw new GeneralSAMLException("Unable to read a signing certificate of the metadata", e);
		}
		// Only the first SingleLogoutService is read, whatever its binding; a missing Location
		// gives an empty string, not null.
		Element slo = (Element) descriptor.getElementsByTagNameNS(METADATA_NS, "SingleLogoutService").item(0);
		if (slo != null) {
			sloUri = slo.getAttribute("Location");
		}
	}

	public LinkedList<X509Certificate> getSigningCertificateList() {
		return signingCertificateList;
	}

	/**
	 * The first signing certificate, null when there is none.
	 */
	public X509Certificate getSigningCert() {
		// peekFirst gives null on an empty list instead of throwing.
		return signingCertificateList.peekFirst();
	}

	public String getSloUri() {
		return sloUri;
	}
}
